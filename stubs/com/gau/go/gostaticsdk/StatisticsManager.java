// Stand-in for the maker's statistics SDK com.gau.go.gostaticsdk.StatisticsManager (smallest form:
// only the member the ad code calls). getGOID gives this install's id, made once and kept.
package com.gau.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatisticsManager {
    public static synchronized String getGOID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gostaticsdk", Context.MODE_PRIVATE);
        String goid = prefs.getString("goid", null);
        if (goid == null) {
            goid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("goid", goid).apply();
        }
        return goid;
    }
}
