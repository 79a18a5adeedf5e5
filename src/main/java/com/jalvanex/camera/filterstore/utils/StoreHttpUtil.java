package com.jalvanex.camera.filterstore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.store.pip.PipStoreItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests of the filter detail screen to the store server. Each answer is a Message to the
 * caller's Handler: arg1 1 with the result in obj, or arg1 0 on failure.
 */
public class StoreHttpUtil {

    private static void send(Handler handler, Object result) {
        Message message = handler.obtainMessage();
        message.arg1 = result == null ? 0 : 1;
        message.obj = result;
        handler.sendMessage(message);
    }

    /** The FilterContentInfo of a filter (or pip) pack by its store id. */
    public static void requestFilterDetail(Context context, final Handler handler, final int mapId, final boolean pip) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FilterContentInfo info = null;
                try {
                    JSONObject json = new JSONObject(StoreNetUtil.request("/store/detail?id=" + mapId, null));
                    json.put("kind", pip ? 4 : 3);
                    StoreFilterItem item = (StoreFilterItem) StoreNetUtil.parseItem(json);
                    info = pip ? FilterContentInfo.fromPipItem((PipStoreItem) item) : FilterContentInfo.fromStoreItem(item);
                } catch (Exception e) {
                    info = null;
                }
                send(handler, info);
            }
        }).start();
    }

    /** The preview images of a zip pack: [still] or [still, gif]. */
    public static void requestPreviewImages(Context context, final Handler handler, final int zipId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] previews = null;
                try {
                    JSONArray array = new JSONObject(StoreNetUtil.request("/store/previews?id=" + zipId, null)).getJSONArray("previews");
                    previews = new String[Math.min(array.length(), 2)];
                    for (int i = 0; i < previews.length; i++) {
                        previews[i] = array.getString(i);
                    }
                } catch (Exception e) {
                    previews = null;
                }
                send(handler, previews);
            }
        }).start();
    }
}
