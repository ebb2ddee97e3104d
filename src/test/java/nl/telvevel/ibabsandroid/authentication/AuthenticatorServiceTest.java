/*
 * Checks, under Robolectric, that the account authenticator service answers an add-account request
 * with an intent for the login screen. The test binds the service with the authenticator action
 * and wraps the returned binder as the platform authenticator interface. It then calls that
 * interface as the account settings would and catches the reply in a stub response.
 */
package nl.telvevel.ibabsandroid.authentication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.ui.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    /** The account settings bind the service and ask to add an account: the answer is the login screen. */
    @Test
    public void addAccountAnswersWithTheLoginScreen() throws Exception {
        // The add-account call below comes from the app's own process, so the app itself is
        // granted the account-manager permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        AuthenticatorService service = Robolectric.setupService(AuthenticatorService.class);
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        // One-element array so the anonymous callback can hand back the bundle. It is read right
        // after addAccount, so the reply must arrive before that call returns; otherwise result[0]
        // stays null.
        final Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, RuntimeEnvironment.getApplication().getString(R.string.accountType), null, null, new Bundle());

        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }
}
