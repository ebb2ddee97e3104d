// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: the wrapped app's
// class loading. init wraps another package's context; waitUntilDone returns once no init runs.
package com.syravex;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

public class SyravexClassLoader {
    public static synchronized Context init(Context context) {
        return new ContextWrapper(context);
    }

    public static synchronized void waitUntilDone() {
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
