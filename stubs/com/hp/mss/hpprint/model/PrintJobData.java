// Stand-in for the HP mobile print SDK's print job (printer host): a named job of one print item.
package com.hp.mss.hpprint.model;

import android.content.Context;

public class PrintJobData {

    private final ImagePrintItem item;
    private String jobName;

    public PrintJobData(Context context, ImagePrintItem item) {
        this.item = item;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobName() {
        return jobName;
    }

    public ImagePrintItem getItem() {
        return item;
    }
}
