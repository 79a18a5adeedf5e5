package com.jalvanex.camera.community.utils;

import com.jalvanex.camera.community.model.CommunityItem;

import java.util.ArrayList;

/**
 * Updates post lists by post id.
 */
public class PostListUtils {

    /** Replaces the post with the item's id by the item; a null list or item changes nothing. */
    public static void updateItem(ArrayList<CommunityItem> list, CommunityItem item) {
        if (list == null || item == null) {
            return;
        }
        int index = list.indexOf(item);
        if (index >= 0) {
            list.set(index, item);
        }
    }

    /** A new list without the post with the item's id (an empty list for a null one). */
    public static ArrayList<CommunityItem> removeItem(ArrayList<CommunityItem> list, CommunityItem item) {
        ArrayList<CommunityItem> result = list == null ? new ArrayList<CommunityItem>() : new ArrayList<CommunityItem>(list);
        if (item != null) {
            while (result.remove(item)) {
                // every copy of the post goes
            }
        }
        return result;
    }
}
