/*
 * Launches the login screen under Robolectric with native graphics so it can be inspected by hand;
 * it asserts nothing. It starts ApiServer, registers the account authenticator, creates
 * LoginActivity and prints the texts of the visible views. It then lays the window out at 480 by
 * 800 and saves it as a PNG. A failure while drawing is printed instead of failing the run, and
 * the server is stopped afterwards.
 */
package nl.telvevel.ibabsandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;
import nl.telvevel.ibabsandroid.ui.LoginActivity;

/**
 * Starts the app: the API stand-in on the default API URL's port, then the manifest's LAUNCHER
 * activity under Robolectric. Prints what the screen shows and writes target/start.png.
 * Run with {@code mvn -q test -Dtest=Start}; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Uses a fixed port, unlike the free port that Support.apiUrl requests with 0, so the
        // app's default API URL reaches this server.
        ApiServer server = new ApiServer(8080);
        server.start();
        System.out.println("API stand-in: " + server.getApiUrl());
        // Must come before the activity starts, because Robolectric does not read the
        // authenticator from the manifest.
        Support.registerAuthenticator();
        Activity screen = Robolectric.setupActivity(LoginActivity.class);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        try {
            // A decor view has no size until it is measured and laid out. Exact specs make it the
            // same 480 by 800 as the bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } catch (Throwable e) {
            System.out.println("No picture: native graphics did not load here (" + e + ")");
        }
        server.stop();
    }

    private static void print(View v) {
        // A view that is not visible is skipped, together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The order of the checks matters: CheckBox is itself a Button, so it has to be tested
            // first to get its own label.
            String kind = v instanceof CheckBox ? "[ ] " : v instanceof android.widget.Button ? "[button] "
                    : v instanceof android.widget.EditText ? "[field] " : "";
            // When the text is empty the hint is shown instead. A view with neither prints "null".
            String text = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint());
            System.out.println("  " + kind + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
