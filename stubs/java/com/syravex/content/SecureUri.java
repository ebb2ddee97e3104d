// Stand-in for the app-wrapping layer that SmaliTemplateHelper calls by name: content provider
// authorities of a wrapped app carry the ".SEC_APP" suffix; these add and strip it.
package com.syravex.content;

import android.net.Uri;

import com.syravex.SecurePackageName;

public class SecureUri {
    public static String ensureProviderHost(String authority) {
        return SecurePackageName.ensurePackageName(authority);
    }

    public static Uri unensureProviderHost(Uri uri) {
        if (uri == null || uri.getAuthority() == null) {
            return uri;
        }
        return uri.buildUpon().encodedAuthority(
                SecurePackageName.unensurePackageName(uri.getEncodedAuthority())).build();
    }

    /** A URI's text loses the suffix on its host; any other text at its end. */
    public static String unensureProviderHost(String data) {
        if (data != null && data.contains("://")) {
            return unensureProviderHost(Uri.parse(data)).toString();
        }
        return SecurePackageName.unensurePackageName(data);
    }
}
