/*
 * Holds one topic post, built from server JSON by fromJson or filled through setters, and is
 * Serializable. Identity rests on the id alone. equals and hashCode ignore every other field, so a
 * post whose likes or text changed still matches its older copy.
 */
package com.jalvanex.camera.community.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One post of a community topic: a picture (or video) with its author. Two items are the same
 * post when their ids match.
 */
public class CommunityItem implements Serializable {
    /**
     * The values the type field takes. 1 is the default both here and when the JSON lacks a type.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_OTHER = 2;
    public static final int TYPE_VIDEO = 3;

    private String id;
    private int type = TYPE_IMAGE;
    private String url;
    private String userName;
    private String description;
    private int likes;
    private int topicId;

    public static CommunityItem fromJson(JSONObject json) {
        CommunityItem item = new CommunityItem();
        // A missing id reads as an empty string, not null.
        item.id = json.optString("id");
        // A missing type falls back to TYPE_IMAGE.
        item.type = json.optInt("type", TYPE_IMAGE);
        item.url = json.optString("url");
        item.userName = json.optString("userName");
        item.description = json.optString("description");
        item.likes = json.optInt("likes");
        item.topicId = json.optInt("topicId");
        return item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    @Override
    public boolean equals(Object o) {
        // An item with a null id equals no item, and a null argument fails the instanceof test.
        return o instanceof CommunityItem && id != null && id.equals(((CommunityItem) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
