// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: a broadcast may
// reach a receiver when it names no package or this app's package, with or without the suffix.
package com.syravex.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syravex.SecurePackageName;

public class SyravexBroadcastReceiver {
    public static boolean initOnReceive(BroadcastReceiver receiver, Context context, Intent intent) {
        if (receiver == null || context == null || intent == null) {
            return false;
        }
        String target = intent.getPackage();
        return target == null || SecurePackageName.unensurePackageName(target)
                .equals(SecurePackageName.unensurePackageName(context.getPackageName()));
    }
}
