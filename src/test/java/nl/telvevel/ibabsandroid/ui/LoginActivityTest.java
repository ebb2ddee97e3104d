package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The system registers the app's authenticator from its manifest; Robolectric doesn't. */
    @Before
    public void registerAuthenticator() {
        Support.registerAuthenticator();
    }

    @Test
    public void signInStoresAccountAndOpensMain() throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.sitename, "westdorp");
        type(a, R.id.email, "anna@westdorp.test");
        type(a, R.id.password, "anna1234");
        type(a, R.id.apiurl, Support.apiUrl());
        a.findViewById(R.id.sign_in_button).performClick();
        idleUntil(() -> shadowOf(a).getNextStartedActivity() != null || a.isFinishing());

        assertEquals(true, a.isFinishing());
        AccountManager am = AccountManager.get(a);
        Account[] accounts = am.getAccountsByType(a.getString(R.string.accountType));
        assertEquals(1, accounts.length);
        assertEquals("westdorp", accounts[0].name);
        assertEquals("anna@westdorp.test", am.getUserData(accounts[0], "emailaddress"));
        assertEquals("", am.getPassword(accounts[0]));
    }
}
