/*
 * Parses one page of a topic's posts from the server's JSON. It keeps the topic, the page numbers
 * and the posts in their JSON order.
 */
package com.jalvanex.camera.community.bean;

import com.jalvanex.camera.community.model.CommunityItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a topic's posts as the community server answers it, with the topic itself.
 */
public class PostPageResult {
    private TopicInfo topic;
    private int currentPage;
    private int totalPages;
    /**
     * Starts empty and only fromJson fills it, so it is never null, even when the answer has no
     * items.
     */
    private ArrayList<CommunityItem> items = new ArrayList<CommunityItem>();

    public static PostPageResult fromJson(JSONObject json) {
        PostPageResult result = new PostPageResult();
        JSONObject topic = json.optJSONObject("topic");
        // The topic stays null when the answer carries none.
        result.topic = topic == null ? null : TopicInfo.fromJson(topic);
        // A missing page number reads as 0.
        result.currentPage = json.optInt("currentPage");
        result.totalPages = json.optInt("totalPages");
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            result.items.add(CommunityItem.fromJson(items.optJSONObject(i)));
        }
        return result;
    }

    public TopicInfo getTopic() {
        return topic;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<CommunityItem> getItems() {
        return items;
    }
}
