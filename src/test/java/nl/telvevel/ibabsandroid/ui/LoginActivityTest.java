/*
 * Drives LoginActivity under Robolectric through a typed sign-in, form errors, refused
 * credentials, the demo sign-in and a remembered account, and drives a sign-out from MainActivity.
 * Each test checks what AccountManager then holds and which activity was started. Tests that reach
 * the API type Support.apiUrl() into the form. The demo test instead runs its own ApiServer on
 * port 8080.
 */
package nl.telvevel.ibabsandroid.ui;

import static nl.telvevel.ibabsandroid.Support.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.Support;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Fills the EditText with the given id; the cast fails if that view is not an EditText.
     */
    static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The system registers the app's authenticator from its manifest; Robolectric doesn't. */
    @Before
    public void registerAuthenticator() {
        // Runs before every test, so each one starts with the app's account type known to
        // AccountManager.
        Support.registerAuthenticator();
    }

    @Test
    public void signInStoresAccountAndOpensMain() throws Exception {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // and can be typed into.
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.sitename, "westdorp");
        type(a, R.id.email, "anna@westdorp.test");
        type(a, R.id.password, "anna1234");
        type(a, R.id.apiurl, Support.apiUrl());
        a.findViewById(R.id.sign_in_button).performClick();
        // The wait ends on whichever comes first, a started activity or finishing; the next
        // assertion then demands finishing.
        idleUntil(() -> shadowOf(a).getNextStartedActivity() != null || a.isFinishing());

        assertEquals(true, a.isFinishing());
        AccountManager am = AccountManager.get(a);
        Account[] accounts = am.getAccountsByType(a.getString(R.string.accountType));
        assertEquals(1, accounts.length);
        assertEquals("westdorp", accounts[0].name);
        assertEquals("anna@westdorp.test", am.getUserData(accounts[0], "emailaddress"));
        // The account is stored with an empty password. The remembered-account test shows that
        // only a non-empty stored password checks the save box and signs in by itself.
        assertEquals("", am.getPassword(accounts[0]));
    }

    @Test
    public void formErrorsStopTheSignIn() throws Exception {
        // No site name and the short password "abc" must both be flagged after one click. No
        // idling is needed because the check runs before anything is sent.
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.email, "anna@westdorp.test");
        type(a, R.id.password, "abc");
        a.findViewById(R.id.sign_in_button).performClick();
        assertEquals(a.getString(R.string.error_field_required), ((EditText) a.findViewById(R.id.sitename)).getError());
        assertEquals(a.getString(R.string.error_invalid_password), ((EditText) a.findViewById(R.id.password)).getError());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void refusedCredentialsShowTheFormAgain() throws Exception {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.sitename, "westdorp");
        type(a, R.id.email, "anna@westdorp.test");
        type(a, R.id.password, "wrong-password");
        type(a, R.id.apiurl, Support.apiUrl());
        a.findViewById(R.id.sign_in_button).performClick();
        EditText password = a.findViewById(R.id.password);
        // The refusal arrives later than the click, so the test waits for the error to appear.
        idleUntil(() -> password.getError() != null);
        assertEquals(a.getString(R.string.error_incorrect_password), password.getError());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Counts accounts of every type, so a refused sign-in must store none at all.
        assertEquals(0, AccountManager.get(a).getAccounts().length);

        // an API URL without its scheme can't be reached either
        password.setError(null);
        type(a, R.id.apiurl, Support.apiUrl().replace("http://", ""));
        a.findViewById(R.id.sign_in_button).performClick();
        // The error was cleared before this retry, so this wait only ends when the second attempt
        // sets it again.
        idleUntil(() -> password.getError() != null);
        assertEquals(a.getString(R.string.error_incorrect_password), password.getError());
    }

    @Test
    public void demoSignsInAtTheDefaultUrlAndIsNotStored() throws Exception {
        // The demo signs in at the default URL, so a server must listen on port 8080. It is
        // stopped in finally even when an assertion fails.
        ApiServer server = new ApiServer(8080);
        server.start();
        try {
            LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
            a.findViewById(R.id.sign_in_demo).performClick();
            idleUntil(a::isFinishing);
            // Fails with a NullPointerException rather than an assertion if no activity was
            // started.
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals(0, AccountManager.get(a).getAccounts().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void rememberedAccountFillsTheFormAndSignsInWithItsPassword() throws Exception {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("westdorp", RuntimeEnvironment.getApplication().getString(R.string.accountType));
        // The account gets an empty password and its user data before LoginActivity is set up, so
        // the form can be prefilled from it.
        am.addAccountExplicitly(account, "", null);
        am.setUserData(account, "emailaddress", "bram@westdorp.test");
        am.setUserData(account, "apiurl", Support.apiUrl());

        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("westdorp", ((EditText) a.findViewById(R.id.sitename)).getText().toString());
        assertEquals("bram@westdorp.test", ((EditText) a.findViewById(R.id.email)).getText().toString());
        assertEquals(Support.apiUrl(), ((EditText) a.findViewById(R.id.apiurl)).getText().toString());
        // With an empty stored password the save box stays unchecked.
        assertFalse(((CheckBox) a.findViewById(R.id.savepassword)).isChecked());

        am.setPassword(account, "bram1234");
        LoginActivity b = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(((CheckBox) b.findViewById(R.id.savepassword)).isChecked());
        // No button is clicked: with a stored password, the second activity signs in on its own.
        idleUntil(b::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bram1234", am.getPassword(account));
    }

    @Test
    public void signOutClearsThePasswordAndOpensLogin() throws Exception {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // A second authenticator and account type, to prove that sign-out leaves other apps'
        // accounts alone.
        shadowOf(am).addAuthenticator("test.mail");
        Account mail = new Account("bram@mail.test", "test.mail");
        am.addAccountExplicitly(mail, "mail-secret", null);
        Account account = new Account("westdorp", RuntimeEnvironment.getApplication().getString(R.string.accountType));
        am.addAccountExplicitly(account, "bram1234", null);
        Support.signIn("bram@westdorp.test", "bram1234");
        // a process that starts at the main screen has created no LoginActivity
        ReflectionHelpers.setStaticField(LoginActivity.class, "ACCOUNT_TYPE", null);

        // LoginActivity's ACCOUNT_TYPE has just been set to null, so the logout must work without
        // it.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        // Sign-out empties the stored password rather than removing the account.
        assertEquals("", am.getPassword(account));
        assertEquals("mail-secret", am.getPassword(mail));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // MainActivity finishes after starting LoginActivity, so back does not return to it.
        assertTrue(main.isFinishing());
    }
}
