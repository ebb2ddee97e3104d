package nl.telvevel.ibabsandroid.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import nl.telvevel.ibabsandroid.R;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

public class LoginActivity extends MSIActivity {

  /**
   * Set in onCreate from a resource. The static logout reads the resource itself, as it can run in
   * a process where no LoginActivity was created.
   */
  private static String       ACCOUNT_TYPE;
  private static final String ACCOUNT_KEY_EMAIL  = "emailaddress";
  private static final String ACCOUNT_KEY_APIURL = "apiurl";

  /**
   * Keep track of the login task to ensure only one attempt runs at a time.
   */
  private UserLoginTask       mAuthTask          = null;

  // Values for email and password at the time of the login attempt.
  private String              mSiteName;
  private String              mEmail;
  private String              mPassword;
  private String              mUrl;

  // UI references.
  private EditText            mSiteNameView;
  private EditText            mUrlView;
  private EditText            mEmailView;
  private EditText            mPasswordView;
  private CheckBox            mSavePasswordCheckbox;
  private View                mLoginFormView;
  private View                mLoginStatusView;
  private TextView            mLoginStatusMessageView;


  @Override
  protected void onCreate (Bundle aSavedInstanceState) {
    super.onCreate(aSavedInstanceState);

    ACCOUNT_TYPE = App.getMyString(R.string.accountType);

    setContentView(R.layout.activity_login);
    if (getActionBar() != null) {
      getActionBar().hide();
    }

    // Set up the login form.
    mSiteNameView = (EditText) findViewById(R.id.sitename);
    mUrlView = (EditText) findViewById(R.id.apiurl);

    mEmailView = (EditText) findViewById(R.id.email);
    mEmailView.setText(mEmail);

    mPasswordView = (EditText) findViewById(R.id.password);
    mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction (TextView aTextView, int aId, KeyEvent aKeyEvent) {
        if (aId == R.id.login || aId == EditorInfo.IME_NULL) {
          attemptLogin(false);
          return true;
        }
        return false;
      }
    });
    mSavePasswordCheckbox = (CheckBox) findViewById(R.id.savepassword);

    mLoginFormView = findViewById(R.id.login_form);
    mLoginStatusView = findViewById(R.id.login_status);
    mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

    findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View aView) {
        attemptLogin(false);
      }
    });

    findViewById(R.id.sign_in_demo).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View aView) {
        attemptLogin(true);
      }
    });

    AccountManager am = AccountManager.get(this);
    Account[] aryAccounts = am.getAccountsByType(ACCOUNT_TYPE);
    // Only the first account of this type is read. A "demo" account never prefills the form.
    if ((aryAccounts.length > 0) && (!aryAccounts[0].name.equals("demo"))) {
      Account a = aryAccounts[0];
      mSiteNameView.setText(a.name);
      mPasswordView.setText(am.getPassword(a));
      mEmailView.setText(am.getUserData(a, ACCOUNT_KEY_EMAIL));

      String url = am.getUserData(a, ACCOUNT_KEY_APIURL);
      // The default URL is kept out of the field. An empty field later falls back to the default
      // in doInBackground.
      if (url != null && (!url.equals(App.getMyString(R.string.default_api_url)))) {
        mUrlView.setText(url);
      }
    }

    // A stored non-empty password means saving was chosen, so the box is ticked and login starts
    // at once.
    mSavePasswordCheckbox.setChecked(mPasswordView.getText().length() > 0);

    if (mSavePasswordCheckbox.isChecked()) {
      attemptLogin(false);
    }
  }


  /**
   * Attempts to sign in the account specified by the login form. If there are form errors (missing fields, too short password), the errors are presented and no actual login attempt is made.
   */
  public void attemptLogin (Boolean aDemo) {
    // Only one attempt runs at a time. mAuthTask is cleared in onPostExecute and onCancelled.
    if (mAuthTask != null) {
      return;
    }

    // Reset errors.
    mEmailView.setError(null);
    mPasswordView.setError(null);

    if (aDemo) {
      mSiteName = "demo";
      mEmail = "demo";
      mPassword = "demo";
      mUrl = App.getContext().getString(R.string.default_api_url);
    } else {
      // Store values at the time of the login attempt.
      mSiteName = mSiteNameView.getText().toString();
      mEmail = mEmailView.getText().toString();
      mPassword = mPasswordView.getText().toString();
      mUrl = mUrlView.getText().toString();
    }

    // All fields are checked so every error shows at once. Focus ends on the last failing field:
    // password, then email, then site name.
    boolean cancel = false;
    View focusView = null;

    // Check for a valid site name.
    if (TextUtils.isEmpty(mSiteName)) {
      mSiteNameView.setError(getString(R.string.error_field_required));
      focusView = mSiteNameView;
      cancel = true;
    }

    // Check for a valid email address.
    if (TextUtils.isEmpty(mEmail)) {
      mEmailView.setError(getString(R.string.error_field_required));
      focusView = mEmailView;
      cancel = true;
    }

    // Check for a valid password.
    if (TextUtils.isEmpty(mPassword)) {
      mPasswordView.setError(getString(R.string.error_field_required));
      focusView = mPasswordView;
      cancel = true;
    } else if (mPassword.length() < 4) {
      mPasswordView.setError(getString(R.string.error_invalid_password));
      focusView = mPasswordView;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt login and focus the last form field with an error.
      focusView.requestFocus();
    } else {
      // Show a progress spinner, and kick off a background task to perform the user login attempt.
      mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
      showProgress(true);
      mAuthTask = new UserLoginTask();
      mAuthTask.execute((Void) null);
    }
  }


  /**
   * Shows the progress UI and hides the login form.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void showProgress (final boolean aShow) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow for very easy animations. If available, use these APIs to fade-in the progress spinner.
      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

      // Both views are made visible before fading so the outgoing one animates. The final
      // visibility is set in onAnimationEnd.
      mLoginStatusView.setVisibility(View.VISIBLE);
      mLoginStatusView.animate().setDuration(shortAnimTime).alpha(aShow ? 1 : 0).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd (Animator animation) {
          mLoginStatusView.setVisibility(aShow ? View.VISIBLE : View.GONE);
        }
      });

      mLoginFormView.setVisibility(View.VISIBLE);
      mLoginFormView.animate().setDuration(shortAnimTime).alpha(aShow ? 0 : 1).setListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd (Animator animation) {
          mLoginFormView.setVisibility(aShow ? View.GONE : View.VISIBLE);
        }
      });
    } else {
      // The ViewPropertyAnimator APIs are not available, so simply show and hide the relevant UI components.
      mLoginStatusView.setVisibility(aShow ? View.VISIBLE : View.GONE);
      mLoginFormView.setVisibility(aShow ? View.GONE : View.VISIBLE);
    }
  }


  /**
   * Represents an asynchronous login task used to authenticate the user.
   */
  public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground (Void... aParams) {

      String apiUrl = mUrl;
      // A null or empty URL means the default API URL.
      if (apiUrl == null || apiUrl.length() == 0) {
        apiUrl = App.getContext().getString(R.string.default_api_url);
      }

      Credentials c = new Credentials(mSiteName, mEmail, mPassword);
      return App.getSession().authenticate(c, apiUrl);
    }


    @Override
    protected void onPostExecute (final Boolean aSuccess) {
      // Cleared first so a failed attempt can be retried.
      mAuthTask = null;

      if (aSuccess) {
        finishLogin();
        finish();
      } else {
        showProgress(false);
        mPasswordView.setError(getString(R.string.error_incorrect_password));
        mPasswordView.requestFocus();
      }
    }


    @Override
    protected void onCancelled () {
      mAuthTask = null;
      showProgress(false);
    }
  }


  public void finishLogin () {
    storeAccount();
    final Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
  }


  private void storeAccount () {
    // Demo logins are never stored. This check ignores case, while onCreate compares "demo"
    // exactly.
    if (!mSiteName.toLowerCase().equals("demo")) {
      AccountManager am = AccountManager.get(this);
      Account[] aryAccounts = am.getAccountsByType(ACCOUNT_TYPE);
      // An unticked box stores an empty password, which stops the automatic login on the next
      // start.
      String pwd = mSavePasswordCheckbox.isChecked() ? mPassword : "";
      Account a = null;

      if (aryAccounts.length > 0) {
        a = aryAccounts[0];
        // Same site and email: the account is updated in place, and the URL is stored as given.
        if (a.name.equals(mSiteName) && am.getUserData(a, ACCOUNT_KEY_EMAIL).equals(mEmail)) {
          am.setPassword(a, pwd);
          am.setUserData(a, ACCOUNT_KEY_APIURL, mUrl);
          return;
        }

        // remove the previous account that doesn't match this login
        am.removeAccount(a, null, null);
      }

      a = new Account(mSiteName, ACCOUNT_TYPE);
      am.addAccountExplicitly(a, pwd, null);
      am.setUserData(a, ACCOUNT_KEY_EMAIL, mEmail);
      // The default URL is stored as an empty string.
      if (mUrl.equals(App.getMyString(R.string.default_api_url))) {
        am.setUserData(a, ACCOUNT_KEY_APIURL, "");
      } else {
        am.setUserData(a, ACCOUNT_KEY_APIURL, mUrl);
      }
    }
  }


  /**
   * Clears the password but keeps the account, so the form is prefilled without logging in
   * automatically. The login screen opens only if an account exists.
   */
  public static void logout (Activity aActivity) {
    AccountManager am = AccountManager.get(aActivity);
    Account[] aryAccounts = am.getAccountsByType(App.getMyString(R.string.accountType));

    if (aryAccounts.length != 0) {
      // remove password

      am.setPassword(aryAccounts[0], "");
      Intent intent = new Intent(aActivity, LoginActivity.class);
      aActivity.startActivity(intent);
    }

  }
}
