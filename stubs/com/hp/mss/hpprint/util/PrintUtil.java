// Stand-in for the HP mobile print SDK's entry point (printer host): accepts the job; no printer is driven.
package com.hp.mss.hpprint.util;

import android.app.Activity;

import com.hp.mss.hpprint.model.PrintJobData;

public final class PrintUtil {

    private static PrintJobData printJobData;
    private static PrintJobData lastPrinted;

    private PrintUtil() {
    }

    public static void setPrintJobData(PrintJobData data) {
        printJobData = data;
    }

    /** Accepts the job set before. */
    public static void print(Activity activity) {
        lastPrinted = printJobData;
    }

    /** The last job accepted. */
    public static PrintJobData getLastPrinted() {
        return lastPrinted;
    }
}
