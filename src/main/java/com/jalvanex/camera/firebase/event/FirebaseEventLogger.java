package com.jalvanex.camera.firebase.event;

import com.jalvanex.camera.log.DebugLog;

/**
 * The app's analytics events (operator codes, remarks, the VIP user property); this build has no
 * analytics SDK, so they go to the debug log.
 */
public class FirebaseEventLogger {
    private static final FirebaseEventLogger sInstance = new FirebaseEventLogger();

    public static FirebaseEventLogger getInstance() {
        return sInstance;
    }

    public void logOperator(String operatorCode) {
        DebugLog.debug("FirebaseEvent", operatorCode);
    }

    public void logRemark(String operatorCode, String remark) {
        DebugLog.debug("FirebaseEvent", operatorCode + " " + remark);
    }

    public void setVipUser(boolean vip) {
        DebugLog.debug("FirebaseEvent", "vip_user=" + vip);
    }
}
