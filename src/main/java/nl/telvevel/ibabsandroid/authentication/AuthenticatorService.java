/*
 * Android bound service that, on each bind, builds a new Authenticator around itself and returns
 * that object's binder.
 */
package nl.telvevel.ibabsandroid.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that runs to handle the authentication.
 **/
public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Authenticator authenticator = new Authenticator(this);
        return authenticator.getIBinder();
    }
}
