package nl.telvevel.ibabsandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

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
