/*
 * Exercises SmaliTemplateHelper's static helpers under Robolectric: reflective field access,
 * adding and removing the ".SEC_APP" suffix on package names and provider hosts, naming the
 * shared-preferences file, creating package contexts, and checking broadcast receivers. Each test
 * builds its own inputs and asserts only on what the helper returns, so the tests share no state
 * beyond the Robolectric application.
 */
package com.syravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmaliTemplateHelperTest {

    /**
     * Base and Child provide one field declared on the runtime class and one that is only
     * inherited, to show which of the two the helper can reach.
     */
    static class Base {
        private String inherited = "base";
    }

    static class Child extends Base {
        private String own = "child";
    }

    @Test
    public void fieldsAreReadAndWrittenOnTheRuntimeClassOnly() {
        Child c = new Child();
        assertEquals("child", SmaliTemplateHelper.getField(c, "own"));
        // The value comes before the field name.
        SmaliTemplateHelper.setField(c, "changed", "own");
        assertEquals("changed", SmaliTemplateHelper.getField(c, "own"));
        try {
            // getField looks only at the object's own class, so the inherited field raises a
            // RuntimeException that wraps NoSuchFieldException.
            SmaliTemplateHelper.getField(c, "inherited");
            fail("an inherited field is refused");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof NoSuchFieldException);
        }
    }

    @Test
    public void namesGainAndLoseTheSecureSuffix() {
        assertEquals("a.b.SEC_APP", SmaliTemplateHelper.ensurePackageName("a.b"));
        // Adding the suffix is idempotent: a name that already ends in it comes back unchanged.
        assertEquals("a.b.SEC_APP", SmaliTemplateHelper.ensurePackageName("a.b.SEC_APP"));
        assertEquals("a.b", SmaliTemplateHelper.unensurePackageName("a.b.SEC_APP"));
        assertEquals("a.b.files.SEC_APP", SmaliTemplateHelper.ensureProviderHost("a.b.files"));
        // The Uri and String overloads both drop the suffix from the authority and keep the path.
        assertEquals(Uri.parse("content://a.b.files/doc/1"),
                SmaliTemplateHelper.unensureProviderHost(Uri.parse("content://a.b.files.SEC_APP/doc/1")));
        assertEquals("content://a.b.files/doc/1",
                SmaliTemplateHelper.unensureProviderHost("content://a.b.files.SEC_APP/doc/1"));
    }

    @Test
    public void sharedPrefsFileOfANonCombinedProcess() {
        String process = Application.getProcessName();
        // The expected name below depends on this: the default preferences file of the process
        // gets the suffix, and any other name, such as "settings", is left alone.
        assertFalse(process.endsWith(".SEC_APP"));
        assertEquals(process + ".SEC_APP_preferences", SmaliTemplateHelper.getSharedPrefsFile(process + "_preferences"));
        assertEquals("settings", SmaliTemplateHelper.getSharedPrefsFile("settings"));
    }

    @Test
    public void packageContextWithCodeIsWrappedForASecureApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.SEC_APP";
        // Only the suffixed package is installed, so the lookup for "com.other" can succeed only
        // through the suffixed name.
        shadowOf(app.getPackageManager()).installPackage(info);

        Context plain = SmaliTemplateHelper.createPackageContext(app, "com.other", 0);
        assertEquals("com.other.SEC_APP", plain.getPackageName());
        // Without CONTEXT_INCLUDE_CODE the context is not a bare ContextWrapper. With that flag
        // the result is exactly a ContextWrapper.
        assertFalse(plain.getClass() == ContextWrapper.class);
        Context withCode = SmaliTemplateHelper.createPackageContext(app, "com.other", Context.CONTEXT_INCLUDE_CODE);
        assertSame(ContextWrapper.class, withCode.getClass());
        assertFalse(SmaliTemplateHelper.isMockPackageManager(app.getPackageManager()));
    }

    @Test
    public void receiverCheckAllowsOnlyThisAppsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // An intent with no package is accepted, and so is one aimed at this app's suffixed
        // package. An intent for any other package is refused.
        assertTrue(SmaliTemplateHelper.verifyReceiver(r, app, new Intent("x")));
        assertTrue(SmaliTemplateHelper.verifyReceiver(r, app, new Intent("x").setPackage(app.getPackageName() + ".SEC_APP")));
        assertFalse(SmaliTemplateHelper.verifyReceiver(r, app, new Intent("x").setPackage("com.other")));
        // These calls are checked only to return without throwing. getRealClass returns a plain
        // class unchanged.
        SmaliTemplateHelper.verifyComponentAllowed();
        SmaliTemplateHelper.waitUntilDone();
        assertSame(String.class, SmaliTemplateHelper.getRealClass(String.class));
    }
}
