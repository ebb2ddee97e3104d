/*
 * Static helpers that reach other com.syravex classes by reflection, so callers need no
 * compile-time link to them. Most wrappers pass their arguments to invokeStaticMethod by class and
 * method name and cast the result. Any reflective failure surfaces as a RuntimeException. The
 * class also reads and writes private fields, builds package contexts through a rewritten package
 * name, and maps shared-preference file names per process.
 */
package com.syravex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SmaliTemplateHelper {
    @Deprecated
    public static PackageManager getPackageManager(Application application) {
        return application.getBaseContext().getPackageManager();
    }

    public static Context createPackageContext(Application application, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // The lookup uses the name returned by ensurePackageName, not the caller's value.
        packageName = ensurePackageName(packageName);
        Context context = application.getBaseContext().createPackageContext(packageName, flags);
        // The context is swapped only when code is included and the target is another package.
        // Because `&&` short-circuits, hasSecAppPermission runs only when both of those checks
        // already hold.
        if ((flags & Context.CONTEXT_INCLUDE_CODE) != 0 &&
                !application.getBaseContext().getPackageName().equals(packageName) &&
                hasSecAppPermission(context, packageName)) {
            context = SyravexClassLoader.init(context);
        }
        return context;
    }

    public static Object invokeStaticMethod(String className, String methodName,
                                            Class<?>[] parameterTypes, Object... parameters) {
        Object retObj;
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // A null receiver works only for static methods. An instance method makes invoke
            // throw, and that error is wrapped below.
            retObj = method.invoke(null,parameters);
        } catch (Exception e) {
            // Lookup errors, access errors and exceptions thrown by the target method all become
            // this unchecked exception, so callers declare nothing.
            throw new RuntimeException("invokeStaticMethod exception",e);
        }
        return retObj;
    }

    public static boolean isMockPackageManager(PackageManager pm) {
        boolean isMock = false;
        try {
            // The mock class may be absent at runtime. In that case the result stays false.
            Class<?> clazz = Class.forName("android.test.mock.MockPackageManager");
            isMock = clazz.isInstance(pm);
        } catch (ClassNotFoundException e) {
        }
        return isMock;
    }

    public static Object getField(Object object, String fieldName) {
        Object retObj;
        try {
            Class<?> clazz = object.getClass();
            // getDeclaredField searches only the runtime class itself. A field declared in a
            // superclass raises NoSuchFieldException, which is wrapped below.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            retObj = field.get(object);
            // The accessible flag is cleared again after the read.
            field.setAccessible(false);
        } catch (Exception e) {
            throw new RuntimeException("getField",e);
        }
        return retObj;
    }

    public static void setField(Object object, Object value, String fieldName) {
        try {
            Class<?> clazz = object.getClass();
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object,value);
            field.setAccessible(false);
        } catch (Exception e) {
            throw new RuntimeException("getField",e);
        }
    }

    public static String ensureProviderHost(String authority) {
        return (String) SmaliTemplateHelper.invokeStaticMethod("com.syravex.content.SecureUri",
                "ensureProviderHost", new Class[]{String.class},authority);
    }

    public static Uri unensureProviderHost(Uri uri) {
        return (Uri) SmaliTemplateHelper.invokeStaticMethod("com.syravex.content.SecureUri",
                "unensureProviderHost", new Class[]{Uri.class}, uri);
    }

    public static String unensureProviderHost(String data) {
        return (String) SmaliTemplateHelper.invokeStaticMethod("com.syravex.content.SecureUri",
                "unensureProviderHost", new Class[]{String.class}, data);
    }

    public static String unensurePackageName(String packageName) {
        return (String) SmaliTemplateHelper.invokeStaticMethod("com.syravex.SecurePackageName",
                "unensurePackageName", new Class[]{String.class},packageName);
    }

    public static String ensurePackageName(String packageName) {
        return (String) SmaliTemplateHelper.invokeStaticMethod("com.syravex.SecurePackageName",
                "ensurePackageName", new Class[]{String.class},packageName);
    }

    private static boolean hasSecAppPermission(Context context, String packageName) {
        // The cast unboxes the result, so a null return would throw NullPointerException here.
        return (boolean) SmaliTemplateHelper.invokeStaticMethod(
                "com.syravex.content.SecurePermssion", "hasSecAppPermission",
                new Class[]{Context.class, String.class}, context, packageName);
    }

    public static void verifyComponentAllowed() {
        // The same fixed argument set is always sent: null context, null intent, 2 and true.
        SmaliTemplateHelper.invokeStaticMethod("com.syravex.security.WipeData",
                "verifyComponentAllowed",
                new Class[]{Context.class, Intent.class, int.class, boolean.class},
                null, null, 2, true);
    }

    public static boolean verifyReceiver(BroadcastReceiver receiver, Context context,
                                         Intent intent) {
        // Returns the boolean from initOnReceive for the given receiver, context and intent.
        return (boolean) SmaliTemplateHelper.invokeStaticMethod(
                "com.syravex.content.SyravexBroadcastReceiver", "initOnReceive", new Class[]
                { BroadcastReceiver.class, Context.class, Intent.class }, receiver, context, intent);
    }

    public static void waitUntilDone() {
        SmaliTemplateHelper.invokeStaticMethod("com.syravex.SyravexClassLoader", "waitUntilDone", new Class[0]);
    }

    public static String getSharedPrefsFile(String name) {
        // The process name is read before isCombined is asked, and that call gets the unstripped
        // name.
        String processName = (String) SmaliTemplateHelper.invokeStaticMethod("com.syravex.SyravexClassLoader",
                "getCurrentProcessName", new Class[0]);
        boolean isCombined = (boolean) SmaliTemplateHelper.invokeStaticMethod("com.syravex.SecureProcessName",
                "isCombined", new Class[]{String.class}, processName);
        // Example, combined case: process "com.example.SEC_APP" becomes "com.example", so
        // "settings" turns into "com.example.settings". A name already starting with "com.example"
        // is left alone. Non-combined case: only "com.example_preferences" is renamed, to
        // "com.example.SEC_APP_preferences". Any other name passes through unchanged.
        processName = processName.replace(".SEC_APP", "");
        if (isCombined) {
            if (!name.startsWith(processName)) {
                name = processName + "." + name;
            }
        } else {
            if (TextUtils.equals(name, processName + "_preferences")) {
                name = processName + ".SEC_APP_preferences";
            }
        }
        return name;
    }

    public static Class getRealClass(Class clazz) {
        // Only one level is unwrapped, so a subclass of an "Syravex"-prefixed class is still
        // reported as that prefixed class.
        if (clazz != null && clazz.getName().startsWith("com.syravex.seclib.Syravex")) {
            clazz = clazz.getSuperclass();
        }
        return clazz;
    }
}
