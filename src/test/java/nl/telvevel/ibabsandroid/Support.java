package nl.telvevel.ibabsandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

/** The API stand-in for the tests, and waiting for the app's background tasks. */
public final class Support {
    private static ApiServer server;

    /** The stand-in's API URL; the server starts once, on a free loopback port. */
    public static synchronized String apiUrl() throws Exception {
        if (server == null) {
            server = new ApiServer(0);
            server.start();
        }
        return server.getApiUrl();
    }

    /** The system registers the app's authenticator from its manifest; Robolectric doesn't. */
    public static void registerAuthenticator() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(context)).addAuthenticator(context.getString(R.string.accountType));
    }

    /** Signs the session in (site westdorp unless given), as LoginActivity does. */
    public static void signIn(String email, String password) throws Exception {
        signIn("westdorp", email, password);
    }

    public static void signIn(String site, String email, String password) throws Exception {
        App.getSession().authenticate(new Credentials(site, email, password), apiUrl());
    }

    /** What each row of {@code list} shows: the texts of its visible text views. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            StringBuilder b = new StringBuilder();
            collect(adapter.getView(i, null, list), b);
            rows.add(b.length() == 0 ? "" : b.substring(0, b.length() - 3));
        }
        return rows;
    }

    public static void collect(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Taps row {@code position} of the list fragment tagged {@code tag}, as a user taps it. */
    public static void tapRow(Activity activity, int tag, int position) {
        ListFragment f = (ListFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
        f.getListView().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the fragment tagged {@code tag}, once its rows are there. */
    public static ListView list(Activity activity, int tag) {
        idleUntil(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(activity.getString(tag));
            return f != null && f.getView() != null && ((ListFragment) f).getListAdapter() != null
                    && ((ListFragment) f).getListAdapter().getCount() > 0;
        });
        return ((ListFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(tag))).getListView();
    }

    /** A day as the lists show it. */
    public static String day(int offset, int style) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return DateFormat.getDateInstance(style).format(c.getTime());
    }

    /** Runs the main looper until {@code done} holds, as the app's AsyncTasks finish. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }

    private Support() {
    }
}
