/*
 * Holds one protocol-41 usage record and converts it both ways between ContentValues, the form
 * UploadDataStore reads and writes, and a Parcel, which carries the same ContentValues plus the
 * row id. The row id stays -1 until a record is rebuilt from values that hold an "id". Apart from
 * id, gadId is the only field that can change after construction.
 */
package com.jalvanex.camera.background.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One usage record of protocol 41, as queued by BgDataUploader and stored by UploadDataStore. The
 * column names are the field names (the operation code is stored as "operatorCode").
 */
public class Upload41Bean implements Parcelable {
    /**
     * -1 marks a record not rebuilt from a stored row; fromValues sets the id only when an "id"
     * key is present, and rows from loadRecords have one.
     */
    private long id = -1;
    private final int logId;
    private final String androidId;
    private final String date;
    private final int functionId;
    private final String referrer;
    private final String operationCode;
    /**
     * UploadDataStore adds this to a matching row rather than replacing it, so it works as a
     * count.
     */
    private final int operationResult;
    private final String country;
    private final String uid;
    private final String versionCode;
    private final String versionName;
    private final String entrance;
    private final String tab;
    private final String position;
    private final String imei;
    private final String goid;
    private final String relationObject;
    private final String remark1;
    private final String remark2;
    private final String remark3;
    private String gadId;

    public Upload41Bean(int logId, String androidId, String date, int functionId, String referrer,
            String operationCode, int operationResult, String country, String uid, String versionCode,
            String versionName, String entrance, String tab, String position, String imei, String goid,
            String relationObject, String remark1, String remark2, String remark3, String gadId) {
        this.logId = logId;
        this.androidId = androidId;
        this.date = date;
        this.functionId = functionId;
        this.referrer = referrer;
        this.operationCode = operationCode;
        this.operationResult = operationResult;
        this.country = country;
        this.uid = uid;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.entrance = entrance;
        this.tab = tab;
        this.position = position;
        this.imei = imei;
        this.goid = goid;
        this.relationObject = relationObject;
        this.remark1 = remark1;
        this.remark2 = remark2;
        this.remark3 = remark3;
        this.gadId = gadId;
    }

    /**
     * logId, functionId and operationResult are unboxed to int, so values missing any of them
     * throw NullPointerException; absent string columns just become null.
     */
    public static Upload41Bean fromValues(ContentValues v) {
        Upload41Bean bean = new Upload41Bean(v.getAsInteger("logId"), v.getAsString("androidId"), v.getAsString("date"),
                v.getAsInteger("functionId"), v.getAsString("referrer"), v.getAsString("operatorCode"),
                v.getAsInteger("operationResult"), v.getAsString("country"), v.getAsString("uid"),
                v.getAsString("versionCode"), v.getAsString("versionName"), v.getAsString("entrance"),
                v.getAsString("tab"), v.getAsString("position"), v.getAsString("imei"), v.getAsString("goid"),
                v.getAsString("relationObject"), v.getAsString("remark1"), v.getAsString("remark2"),
                v.getAsString("remark3"), v.getAsString("gadId"));
        // Keeping the stored id lets UploadDataStore.delete remove this exact row later.
        if (v.containsKey("id")) bean.id = v.getAsLong("id");
        return bean;
    }

    /**
     * Leaves out id so that inserting these values gets a fresh AUTOINCREMENT key; the operation
     * code goes under the column name "operatorCode".
     */
    public ContentValues toValues() {
        ContentValues v = new ContentValues();
        v.put("logId", logId);
        v.put("androidId", androidId);
        v.put("date", date);
        v.put("functionId", functionId);
        v.put("referrer", referrer);
        v.put("operatorCode", operationCode);
        v.put("operationResult", operationResult);
        v.put("country", country);
        v.put("uid", uid);
        v.put("versionCode", versionCode);
        v.put("versionName", versionName);
        v.put("entrance", entrance);
        v.put("tab", tab);
        v.put("position", position);
        v.put("imei", imei);
        v.put("goid", goid);
        v.put("relationObject", relationObject);
        v.put("remark1", remark1);
        v.put("remark2", remark2);
        v.put("remark3", remark3);
        v.put("gadId", gadId);
        return v;
    }

    public long getId() { return id; }
    public int getLogId() { return logId; }
    public String getAndroidId() { return androidId; }
    public String getDate() { return date; }
    public int getFunctionId() { return functionId; }
    public String getReferrer() { return referrer; }
    public String getOperationCode() { return operationCode; }
    public int getOperationResult() { return operationResult; }
    public String getCountry() { return country; }
    public String getUid() { return uid; }
    public String getVersionCode() { return versionCode; }
    public String getVersionName() { return versionName; }
    public String getEntrance() { return entrance; }
    public String getTab() { return tab; }
    public String getPosition() { return position; }
    public String getImei() { return imei; }
    public String getGoid() { return goid; }
    public String getRelationObject() { return relationObject; }
    public String getRemark1() { return remark1; }
    public String getRemark2() { return remark2; }
    public String getRemark3() { return remark3; }
    public String getGadId() { return gadId; }

    /**
     * Only gadId can be filled in after construction; every other record field is final.
     */
    public void setGadId(String gadId) {
        this.gadId = gadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ContentValues values = toValues();
        // Adds the id that toValues leaves out, so a parcelled record keeps its row id through
        // fromValues.
        values.put("id", id);
        // The whole record travels as one ContentValues, so the parcel follows column names, not
        // field order.
        dest.writeParcelable(values, flags);
    }

    public static final Creator<Upload41Bean> CREATOR = new Creator<Upload41Bean>() {
        @Override
        public Upload41Bean createFromParcel(Parcel in) {
            // ContentValues' own class loader is passed so the nested parcelable can be recreated.
            return fromValues(in.readParcelable(ContentValues.class.getClassLoader()));
        }

        @Override
        public Upload41Bean[] newArray(int size) {
            return new Upload41Bean[size];
        }
    };
}
