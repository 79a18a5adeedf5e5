// Replacement for the maker's API configuration (com.tortetix.api.ApiConfig): the app, access, secret and cipher
// keys of this build. They are local values shared with the local server (LocalServer), not the maker's keys.
package com.tortetix.api;

import android.content.Context;

public class ApiConfig {
    private static String sAppKey = "";

    public static void init(Context context) {
        sAppKey = context.getPackageName();
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getAccessKey() {
        return "local-access";
    }

    public static String getSecretKey() {
        return "local-secret";
    }

    public static String getCipherKey() {
        return "local-cipher";
    }
}
