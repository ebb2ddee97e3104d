// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: a wrapped app's
// package carries the ".SEC_APP" suffix; these add it to a package name and strip it again.
package com.syravex;

public class SecurePackageName {
    public static final String SUFFIX = ".SEC_APP";

    public static String ensurePackageName(String packageName) {
        if (packageName == null || packageName.endsWith(SUFFIX)) {
            return packageName;
        }
        return packageName + SUFFIX;
    }

    public static String unensurePackageName(String packageName) {
        if (packageName != null && packageName.endsWith(SUFFIX)) {
            return packageName.substring(0, packageName.length() - SUFFIX.length());
        }
        return packageName;
    }
}
