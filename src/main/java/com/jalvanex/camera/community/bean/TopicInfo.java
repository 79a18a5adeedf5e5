/*
 * Holds a contest topic read from server JSON and is Serializable. Only fromJson fills most
 * fields; the id, title and banner also have setters.
 */
package com.jalvanex.camera.community.bean;

import com.jalvanex.camera.mainbanner.BannerItem;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A community contest topic. Times are "yyyy-MM-dd HH:mm:ss". Status 0 and 1 are open or
 * running, above 1 is closed. cameraType: 1 front, 2 back, 3 the dynamic camera.
 */
public class TopicInfo implements Serializable {
    /**
     * 0 when the JSON lacks an id.
     */
    private int id;
    private String title;
    private String description;
    private String tags;
    private String prize;
    private String startTime;
    private String endTime;
    private int status;
    private int cameraType;
    private String coverUrl;
    private String imageUrl;
    /**
     * Null unless the JSON has a banner object; setBanner can set it later.
     */
    private BannerItem banner;

    /**
     * Absent string keys read as empty strings and absent numbers as 0, as org.json's opt methods
     * return. So no string field comes back null, and only banner can.
     */
    public static TopicInfo fromJson(JSONObject json) {
        TopicInfo topic = new TopicInfo();
        topic.id = json.optInt("id");
        topic.title = json.optString("title");
        topic.description = json.optString("description");
        topic.tags = json.optString("tags");
        topic.prize = json.optString("prize");
        topic.startTime = json.optString("startTime");
        topic.endTime = json.optString("endTime");
        topic.status = json.optInt("status");
        topic.cameraType = json.optInt("cameraType");
        topic.coverUrl = json.optString("coverUrl");
        topic.imageUrl = json.optString("imageUrl");
        JSONObject banner = json.optJSONObject("banner");
        if (banner != null) {
            // The banner's jump type, jump value and jump params go into the BannerItem in that
            // order.
            topic.banner = new BannerItem(banner.optInt("jumpType"), banner.optString("jumpValue"),
                    banner.optString("jumpParams"));
        }
        return topic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    public String getPrize() {
        return prize;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public int getCameraType() {
        return cameraType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BannerItem getBanner() {
        return banner;
    }

    public void setBanner(BannerItem banner) {
        this.banner = banner;
    }
}
