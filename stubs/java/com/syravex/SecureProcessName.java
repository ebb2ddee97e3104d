// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: a process is
// "combined" when the wrapped app runs in it under its secure (".SEC_APP") name.
package com.syravex;

public class SecureProcessName {
    public static boolean isCombined(String processName) {
        return processName != null && processName.endsWith(SecurePackageName.SUFFIX);
    }
}
