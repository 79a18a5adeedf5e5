// Stand-in for the maker's push/notification SDK entry com.commerce.notification.a.a_2 (the vendor
// notification service is not available here). It keeps the set-up it is given and whether it was
// started: c = enable log, a(ctx, params) = set up, a(ctx) = start, b(ctx) = stop,
// a(ctx, key, data) = refresh key and data. Start before set-up is ignored.
package com.commerce.notification.a;

import android.content.Context;
import android.os.Bundle;

public class a_2 {
    private static com.commerce.notification.a.b.a_2 sParams;
    private static boolean sLogEnabled;
    private static boolean sRunning;
    private static int sStarts;
    private static int sStops;

    public static synchronized void c(Context context) {
        sLogEnabled = true;
    }

    public static synchronized void a(Context context, com.commerce.notification.a.b.a_2 params) {
        sParams = params;
    }

    public static synchronized void a(Context context) {
        if (sParams != null) {
            sRunning = true;
            sStarts++;
        }
    }

    public static synchronized void b(Context context) {
        sRunning = false;
        sStops++;
    }

    public static synchronized void a(Context context, int key, Bundle data) {
        if (sParams != null) {
            sParams.a(key).a(data);
        }
    }

    public static synchronized boolean isRunning() {
        return sRunning;
    }

    public static synchronized int getStartCount() {
        return sStarts;
    }

    public static synchronized int getStopCount() {
        return sStops;
    }
}
