/*
 * Builds statistics lines and sends them through StatisticsManager along two paths. Some methods
 * format a "||"-separated line and upload it at once. The Upload41Bean methods only hand a record
 * and a ContentValues condition to UploadDbWriter, which stores them through UploadDataStore for
 * later. uploadCachedRecords drains that store, turning each bean back into a 21-field line and
 * deleting it after its send. uploadScanSettings, uploadBasicInfo and uploadCachedRecords back the
 * scheduler's timed tasks and report success as a boolean.
 */
package com.jalvanex.camera.background.pro;

import android.content.ContentValues;
import android.text.TextUtils;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.gau.go.gostaticsdk.beans.OptionBean;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.background.BackgroundInfoProvider;
import com.jalvanex.camera.background.util.AndroidIdProvider;
import com.jalvanex.camera.background.util.DateFormatUtils;
import com.jalvanex.camera.background.bean.Upload41Bean;
import com.jalvanex.camera.background.bean.UploadDataStore;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.extra.util.ExtraUtils;
import com.jalvanex.camera.firebase.event.FirebaseEventLogger;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.theme.RandomThemeManager;
import com.jalvanex.camera.theme.ThemeManager;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.DateMarkUtils;
import com.jalvanex.camera.utils.DeviceInfo;
import com.jalvanex.camera.utils.DeviceUtils;
import com.jalvanex.camera.utils.EnvUtils;
import com.jalvanex.camera.version.AppVersion;
import com.jalvanex.camera.version.VersionConstants;
import com.jalvanex.camera.screenlock.setting.LockerSettings;

import java.util.ArrayList;

public class BgDataUploader {

    /**
     * Has no trailing CRLF, unlike the other builders, and its line goes to
     * uploadStaticDataForOptions rather than upLoadStaticData. Java's append writes a null
     * argument as the text "null".
     */
    private static String buildLogLine5(int a, String b, String c, String d, String e) {
        StringBuffer sb = new StringBuffer();
        sb.append(a).append("||");
        sb.append(b).append("||");
        sb.append(c).append("||");
        sb.append(d).append("||");
        sb.append(e);
        return sb.toString();
    }

    /**
     * Parameter order matches the getter order used in uploadCachedRecords, so inserting or
     * reordering a parameter shifts every later field of the uploaded line. Example: a first
     * argument of 41 and a second of "x" start the line with "41||x||".
     */
    public static String buildLineFull21(int a, String b, String c, int d,
            String e, String f, int g, String h,
            String i, String j, String k, String l,
            String m, String n, String o, String p,
            String q, String r, String s, String t, String u) {
        StringBuffer sb = new StringBuffer();
        sb.append(a).append("||");
        sb.append(b).append("||");
        sb.append(c).append("||");
        sb.append(d).append("||");
        sb.append(e).append("||");
        sb.append(f).append("||");
        sb.append(g).append("||");
        sb.append(h).append("||");
        sb.append(i).append("||");
        sb.append(j).append("||");
        sb.append(k).append("||");
        sb.append(l).append("||");
        sb.append(m).append("||");
        sb.append(n).append("||");
        sb.append(o).append("||");
        sb.append(p).append("||");
        sb.append(q).append("||");
        sb.append(r).append("||");
        sb.append(s).append("||");
        sb.append(t).append("||");
        sb.append(u);
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Used by uploadScanEvent. The ints sit in the first, fourth, seventh and twelfth places, and
     * the line ends with CRLF like the other multi-field builders.
     */
    public static String buildLine18(int a, String b, String c, int d,
            String e, String f, int g,
            String h, String i, String j, String k,
            int l, String m, String n,
            String o, String p, String q, String r) {
        StringBuffer sb = new StringBuffer();
        sb.append(a).append("||");
        sb.append(b).append("||");
        sb.append(c).append("||");
        sb.append(d).append("||");
        sb.append(e).append("||");
        sb.append(f).append("||");
        sb.append(g).append("||");
        sb.append(h).append("||");
        sb.append(i).append("||");
        sb.append(j).append("||");
        sb.append(k).append("||");
        sb.append(l).append("||");
        sb.append(m).append("||");
        sb.append(n).append("||");
        sb.append(o).append("||");
        sb.append(p).append("||");
        sb.append(q).append("||");
        sb.append(r);
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Seventeen fields, only the first an int. uploadSimpleStatic passes null in the second and
     * twelfth places, and both appear as the text "null".
     */
    public static String buildLine17(int a, String b,
                                      String c, String d,
                                      String e, String f,
                                      String g, String h,
                                      String i, String j,
                                      String k, String l,
                                      String m, String n,
                                      String o, String p,
                                      String q) {
        StringBuffer sb = new StringBuffer();
        sb.append(a).append("||");
        sb.append(b).append("||");
        sb.append(c).append("||");
        sb.append(d).append("||");
        sb.append(e).append("||");
        sb.append(f).append("||");
        sb.append(g).append("||");
        sb.append(h).append("||");
        sb.append(i).append("||");
        sb.append(j).append("||");
        sb.append(k).append("||");
        sb.append(l).append("||");
        sb.append(m).append("||");
        sb.append(n).append("||");
        sb.append(o).append("||");
        sb.append(p).append("||");
        sb.append(q);
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Ten fields with ints in the first and fourth places. uploadOptionsStatic passes nulls in the
     * sixth, eighth and ninth, which append as "null".
     */
    public static String buildLine10(int a, String b, String c,
                                      int d, String e, String f,
                                      String g, String h, String i, String j) {
        StringBuffer sb = new StringBuffer();
        sb.append(a).append("||");
        sb.append(b).append("||");
        sb.append(c).append("||");
        sb.append(d).append("||");
        sb.append(e).append("||");
        sb.append(f).append("||");
        sb.append(g).append("||");
        sb.append(h).append("||");
        sb.append(i).append("||");
        sb.append(j);
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Sends one setting as a five-field line of 732, value, key, "-1", "-1"; the value comes
     * before the key. Upload errors are caught here, so a caller cannot tell whether a flag went
     * out.
     */
    public static void uploadSettingFlag(String key, String value) {
        String line = buildLogLine5(732, value, key, "-1", "-1");
        if (!TextUtils.isEmpty(line)) {
            try {
                StatisticsManager.getInstance(CameraApp.getApplication()).uploadStaticDataForOptions(102, 732, line, null, new OptionBean(3, Boolean.valueOf(true)));
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Sends each setting in its own uploadSettingFlag call, mostly as "1" or "0". Because
     * uploadSettingFlag catches its own upload errors, this returns false only when reading a
     * setting throws. For example, a null from getCompLineStyle() makes equals throw, the catch
     * runs, and the result is false.
     */
    public static boolean uploadScanSettings() {
        boolean z = true;
        boolean facebookInstalled = false;
        try {
            String value;
            String key = "scan_comp_line";
            // An empty style string reports "0"; any other style reports "1".
            if (CameraSettings.getCompLineStyle().equals("")) {
                value = "0";
            } else {
                value = "1";
            }
            uploadSettingFlag(key, value);
            key = "scan_touch_photo";
            if (CameraSettings.isTouchPhoto()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            key = "scan_hdr";
            if (CameraSettings.isHdrOn()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            key = "scan_squre";
            if (CameraSettings.isSquarePicture()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            key = "scan_light";
            if (CameraSettings.isLightOn()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            key = "scan_mirror_front";
            if (CameraSettings.isMirrorFront()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            key = "scan_facebook";
            // Either of two package names counts as installed. z then mirrors that check, and
            // besides this spot it is only cleared in the catch.
            if (DeviceUtils.isAppInstalled(CameraApp.getApplication(), "com.facebook.katana") || DeviceUtils.isAppInstalled(CameraApp.getApplication(), "com.facebook.lite")) {
                facebookInstalled = true;
            }
            if (!facebookInstalled) {
                z = false;
            }
            if (z) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            key = "scan_new_fflag";
            if (ExtraUtils.isNewFlagEnabled()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            // Timer and collage delay are sent as a number with an "s" suffix; a timer value of 3
            // gives "3s".
            uploadSettingFlag("scan_fixed_photo", CameraSettings.getTimerValue() + "s");
            uploadSettingFlag("scan_collage_delay", AppSettings.getCollageDelay() + "s");
            key = "scan_random_theme";
            if (RandomThemeManager.getInstance().isEnabled()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            boolean lockerEnabled = LockerSettings.isEnabled();
            key = "scan_locker_enable";
            if (lockerEnabled) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            // The background is reported only while the locker is enabled, so a disabled locker
            // produces no scan_locker_bg line.
            if (lockerEnabled) {
                uploadSettingFlag("scan_locker_bg", String.valueOf(LockerSettings.getBackground()));
            }
            key = "custom_scan_set_theme";
            // Any theme id other than the default one reports "1".
            if (ThemeManager.getInstance().getCurrentThemeId().equals("com.jalvanex.camera.default_theme")) {
                value = "0";
            } else {
                value = "1";
            }
            uploadSettingFlag(key, value);
            key = "scan_date_mark";
            if (DateMarkUtils.isEnabled()) {
                value = "1";
            } else {
                value = "0";
            }
            uploadSettingFlag(key, value);
            // Unlike the flags above, the date format and homepage index are sent as their raw
            // values.
            uploadSettingFlag("scan_date_format", DateMarkUtils.getFormat());
            uploadSettingFlag("scan_homepage", String.valueOf(AppSettings.getHomepageIndex()));
            // Reached only when every read succeeded; the scheduler then stamps
            // last_static_scan_time.
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            z = false;
        }
        return z;
    }

    public static boolean uploadBasicInfo() {
        DebugLog.log("BgDataPro", "19协议，开始上传");
        boolean success = true;
        try {
            String extraInfo = EnvUtils.getExtraInfo();
            String phoneInfo = DeviceUtils.getPhoneInfo(CameraApp.getApplication());
            boolean collectFlag = DeviceInfo.getCollectFlag();
            // The last argument joins device id, extra info and phone info with "||".
            // String.valueOf turns a null device id into "null".
            StatisticsManager.getInstance(CameraApp.getApplication()).upLoadBasicInfoStaticData(CameraApp.getApplication().getPackageName(), AppVersion.getVersionString(), false, true, BackgroundInfoProvider.getInstance().getBackgroundInfo(), collectFlag, VersionConstants.getBuildNumber(), VersionConstants.getVersionName(), new StringBuilder(String.valueOf(DeviceUtils.getDeviceId())).append("||").append(extraInfo).append("||").append(phoneInfo).toString());
            // Cleared only after the SDK call returned, so a throwing upload leaves the collect
            // flag set for the next attempt.
            DeviceInfo.setCollectFlag(false);
            DebugLog.log("BgDataPro", "19协议，上传成功");
            return success;
        } catch (Throwable th) {
            DebugLog.log("BgDataPro", "19协议，上传失败");
            success = false;
        }
        return success;
    }

    /**
     * Like the other Upload41Bean methods, this does not upload. It fills a bean with 41, the
     * current time formatted as "yyyy-MM-dd HH:mm:ss", country, version strings and GOID. It then
     * queues the bean with a ContentValues condition built from the caller-supplied fields. Here
     * the operator code is fixed to "g001" and the entrance is the caller's string.
     */
    public static void uploadEntrance(String entrance) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                        DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 729, null, "g001", 1,
                        EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                        VersionConstants.getVersionName(), entrance, null, null, null,
                        StatisticsManager.getGOID(CameraApp.getApplication()), null, null,
                        null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", "g001");
        condition.put("entrance", entrance);
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }

    /**
     * Entrance is "-1" and the referrer slot is null; only the operator code goes into the
     * condition.
     */
    public static void uploadOperator(String operatorCode) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 729, null, operatorCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), "-1", null, null, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), null, null,
                null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", operatorCode);
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }

    /**
     * The referrer is passed in the slot right after 729 and also under the "referrer" condition
     * key.
     */
    public static void uploadOperatorReferrer(String opCode, String referrer) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 729, referrer, opCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), "-1", null, null, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), null, null,
                null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode",opCode);
        condition.put("referrer", referrer);
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }

    /**
     * Builds the same bean and condition as uploadOperatorReferrer, argument for argument.
     */
    public static void uploadReferrerAlt(String opCode, String referrer) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 729, referrer, opCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), "-1", null, null, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), null, null,
                null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", opCode);
        condition.put("referrer", referrer);
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }

    /**
     * The int entrance becomes text by concatenation, so 5 becomes "5". That same text goes into
     * both the bean and the "entrance" condition.
     */
    public static void uploadEntranceWithId(String opCode, String referrer, int entranceId) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 729, referrer, opCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), entranceId + "", null, null, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), null, null,
                null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", opCode);
        condition.put("referrer", referrer);
        condition.put("entrance", entranceId + "");
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }

    /**
     * The remark goes into the bean and under the "remark1" condition key; entrance stays "-1".
     */
    public static void uploadRemark(String operatorCode, String remarkValue) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 729, null, operatorCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), "-1", null, null, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), null, remarkValue,
                null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", operatorCode);
        condition.put("remark1", remarkValue);
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }

    /**
     * Same as uploadOperator except the bean carries 730 instead of 729. After queuing, the
     * operator code is also passed to FirebaseEventLogger.
     */
    public static void uploadOperatorEvent(String operatorCode) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 730, null, operatorCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), "-1", null, null, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), null, null,
                null, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", operatorCode);
        UploadDbWriter.getInstance().enqueue(bean, condition);
        FirebaseEventLogger.getInstance().logOperator(operatorCode);
    }

    /**
     * Remark counterpart of uploadOperatorEvent: a 730 bean carrying the remark, which is also
     * passed with the operator code to the event logger.
     */
    public static void uploadRemarkEvent(String operatorCode, String remarkValue) {
        Upload41Bean upload41 = new Upload41Bean(41, AndroidIdProvider.getAndroidId(), DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 730, null, operatorCode, 1, EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(), VersionConstants.getVersionName(), "-1", null, null, null, StatisticsManager.getGOID(CameraApp.getApplication()), null, remarkValue, null, null, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("operatorCode", operatorCode);
        contentValues.put("remark1", remarkValue);
        UploadDbWriter.getInstance().enqueue(upload41, contentValues);
        FirebaseEventLogger.getInstance().logRemark(operatorCode, remarkValue);
    }
    /**
     * The 730 form of uploadOperatorReferrer, with no event-logger call.
     */
    public static void uploadReferrerOnly(String operatorCode, String referrerValue) {
        Upload41Bean upload41 = new Upload41Bean(41, AndroidIdProvider.getAndroidId(), DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 730, referrerValue, operatorCode, 1, EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(), VersionConstants.getVersionName(), "-1", null, null, null, StatisticsManager.getGOID(CameraApp.getApplication()), null, null, null, null, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("operatorCode", operatorCode);
        contentValues.put("referrer", referrerValue);
        UploadDbWriter.getInstance().enqueue(upload41, contentValues);
    }

    /**
     * Entrance here is a caller string, stored as given, rather than an int as in
     * uploadEntranceWithId.
     */
    public static void uploadEntranceReferrer(String operatorCode, String referrerValue, String entranceValue) {
        Upload41Bean upload41 = new Upload41Bean(41, AndroidIdProvider.getAndroidId(), DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 730, referrerValue, operatorCode, 1, EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(), VersionConstants.getVersionName(), entranceValue, null, null, null, StatisticsManager.getGOID(CameraApp.getApplication()), null, null, null, null, null);
        ContentValues contentValues = new ContentValues();
        contentValues.put("operatorCode", operatorCode);
        contentValues.put("referrer", referrerValue);
        contentValues.put("entrance", entranceValue);
        UploadDbWriter.getInstance().enqueue(upload41, contentValues);
    }


    /**
     * Returns true when there are no records too, so the caller's timestamp still advances. Any
     * throwable ends the loop and returns false; records sent before it are already deleted.
     */
    public static boolean uploadCachedRecords() {
        boolean success = false;
        try {
            // The records are loaded once up front, so records UploadDbWriter stores during the
            // loop wait for the next run.
            ArrayList<Upload41Bean> records = UploadDataStore.getInstance().loadRecords();
            int size = records.size();
            for (int i = 0; i < size; i++) {
                Upload41Bean item = records.get(i);
                // Each bean is turned back into a 21-field line in getter order. getGadId comes
                // last, the value UploadDbWriter set on the bean before storing it.
                String upLoadStaticData = buildLineFull21(
                        item.getLogId(),
                        item.getAndroidId(),
                        item.getDate(),
                        item.getFunctionId(),
                        item.getReferrer(),
                        item.getOperationCode(),
                        item.getOperationResult(),
                        item.getCountry(),
                        item.getUid(),
                        item.getVersionCode(),
                        item.getVersionName(),
                        item.getEntrance(),
                        item.getTab(),
                        item.getPosition(),
                        item.getImei(),
                        item.getGoid(),
                        item.getRelationObject(),
                        item.getRemark1(),
                        item.getRemark2(),
                        item.getRemark3(),
                        item.getGadId()
                );
                if (!TextUtils.isEmpty(upLoadStaticData)) {
                    // Deleted once its line is sent, so a send that throws keeps the record.
                    StatisticsManager.getInstance(CameraApp.getApplication()).upLoadStaticData(upLoadStaticData);
                    // Deletion is by the record's own id, so two records with identical fields are
                    // sent and removed separately.
                    UploadDataStore.getInstance().delete(item.getId());
                }
            }

            success = true;
        } catch (Throwable th) {
        }
        return success;
    }

    public static void uploadScanEvent(String referrer, int result, int entrance, String remark1, String remark2, String remark3) {
        try {
            // Sent at once rather than queued, with 59, 727 and operation code "j005". remark3
            // goes in the fourteenth field, before the GOID, and remark1 and remark2 close the
            // line.
            String buildLine18 = buildLine18(59, AndroidIdProvider.getAndroidId(), DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 727, referrer, "j005", result, EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(), VersionConstants.getVersionName(), entrance, null, remark3, null, StatisticsManager.getGOID(CameraApp.getApplication()), remark1, remark2);
            if (!TextUtils.isEmpty(buildLine18)) {
                StatisticsManager.getInstance(CameraApp.getApplication()).upLoadStaticData(buildLine18);
            }
        } catch (Throwable th) {
        }
    }

    public static void uploadSimpleStatic(String remark1, String remark2, String remark3, String appName, String sourceApp) {
        try {
            // Sent at once; the second field is always null and goes out as "null". The time
            // appears twice, once from DateFormatUtils and once from ImageUtils.formatTime.
            String buildLine17 = buildLine17(27, null, AndroidIdProvider.getAndroidId(), StatisticsManager.getGOID(CameraApp.getApplication()), EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getVersionName(), "158", DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), ImageUtils.formatTime(System.currentTimeMillis()), remark1, null, remark2, remark3, appName, DeviceUtils.getDeviceId(), sourceApp);
            if (!TextUtils.isEmpty(buildLine17)) {
                StatisticsManager.getInstance(CameraApp.getApplication()).upLoadStaticData(buildLine17);
            }
        } catch (Throwable th) {
        }
    }

    public static void uploadOptionsStatic(String entrance, String position, String tab, String relatedObject, String operationCode) {
        try {
            // Unlike uploadSettingFlag, this passes no OptionBean and has no empty check. A
            // throwable from building or uploading the line is caught here.
            String buildLine10 = buildLine10(733, entrance, position, 1, tab, null, relatedObject, null, null, operationCode);
            StatisticsManager.getInstance(CameraApp.getApplication()).uploadStaticDataForOptions(103, 733, buildLine10, null);
        } catch (Throwable th) {
        }
    }

    /**
     * Every caller-supplied field is also a condition key, so the ContentValues holds eight
     * entries; any null argument is stored under its key as a null value.
     */
    public static void uploadTabPosition(String operatorCode, String referrer, String entrance,
            String tab, String position, String relatedObject, String remark1, String remark2) {
        Upload41Bean bean = new Upload41Bean(41, AndroidIdProvider.getAndroidId(),
                DateFormatUtils.format("yyyy-MM-dd HH:mm:ss"), 730, referrer, operatorCode, 1,
                EnvUtils.getCountry(), AppVersion.getVersionString(), VersionConstants.getBuildNumberString(),
                VersionConstants.getVersionName(), entrance, tab, position, null,
                StatisticsManager.getGOID(CameraApp.getApplication()), relatedObject, remark1,
                remark2, null, null);
        ContentValues condition = new ContentValues();
        condition.put("operatorCode", operatorCode);
        condition.put("referrer", referrer);
        condition.put("entrance", entrance);
        condition.put("tab", tab);
        condition.put("position", position);
        condition.put("relationObject", relatedObject);
        condition.put("remark1", remark1);
        condition.put("remark2", remark2);
        UploadDbWriter.getInstance().enqueue(bean, condition);
    }
}
