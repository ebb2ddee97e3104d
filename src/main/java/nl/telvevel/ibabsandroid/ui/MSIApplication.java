/*
 * Empty Application subclass adding nothing to the platform Application class.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Application;

public class MSIApplication extends Application {
}
