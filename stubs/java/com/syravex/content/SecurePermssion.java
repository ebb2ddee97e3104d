// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: only a wrapped
// (".SEC_APP") package may have its code loaded into this app.
package com.syravex.content;

import android.content.Context;

import com.syravex.SecurePackageName;

public class SecurePermssion {
    public static boolean hasSecAppPermission(Context context, String packageName) {
        return context != null && packageName != null && packageName.endsWith(SecurePackageName.SUFFIX);
    }
}
