// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: refuses an intent
// aimed at a component of another package; with no intent there is nothing to refuse.
package com.syravex.security;

import android.content.Context;
import android.content.Intent;

import com.syravex.SecurePackageName;

public class WipeData {
    public static void verifyComponentAllowed(Context context, Intent intent, int level, boolean wipe) {
        if (context == null || intent == null || intent.getComponent() == null) {
            return;
        }
        String target = SecurePackageName.unensurePackageName(intent.getComponent().getPackageName());
        if (!target.equals(SecurePackageName.unensurePackageName(context.getPackageName()))) {
            throw new SecurityException("component not allowed: " + intent.getComponent());
        }
    }
}
