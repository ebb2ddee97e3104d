/*
 * Empty Activity subclass that MainActivity and LoginActivity both extend.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;

public class MSIActivity extends Activity {
}
