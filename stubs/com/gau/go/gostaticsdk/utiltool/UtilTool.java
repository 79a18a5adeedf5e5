// Replacement for the maker's statistics SDK (com.gau.go.gostaticsdk.utiltool.UtilTool).
package com.gau.go.gostaticsdk.utiltool;

import android.content.Context;

import com.gau.go.gostaticsdk.StatisticsManager;

public class UtilTool {
    public static String getGOId(Context context) {
        return StatisticsManager.getGOID(context);
    }
}
