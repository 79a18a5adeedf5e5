package com.jalvanex.camera.filterstore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.store.pip.PipStoreItem;

import java.net.URLEncoder;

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

    /** Sends an activation code for the account: arg1 1 when the server accepts it (the account is then VIP). */
    public static void placeholderSend(Context context, String code, String account, Handler handler, int what) {
        requestVip("/vip/activate?code=" + encode(code) + "&account=" + encode(account), handler, what);
    }

    /** Asks the server whether one of the accounts owns the VIP: arg1 1 when one does. */
    public static void sendFailure(Context context, String[] accounts, Handler handler, int what) {
        requestVip("/vip/owned?accounts=" + encode(accounts == null ? "" : android.text.TextUtils.join(",", accounts)), handler, what);
    }

    /** Asks whether one of the accounts is activated already, before a code is asked for. */
    public static void placeholderLoad(Context context, String[] accounts, Handler handler, int what) {
        sendFailure(context, accounts, handler, what);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A VIP answer of the server is stored in the settings and sent as message what. */
    private static void requestVip(final String path, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean vip;
                try {
                    vip = new JSONObject(StoreNetUtil.request(path, null)).optBoolean("vip");
                } catch (Exception e) {
                    vip = false;
                }
                CameraSettings.savePurchases(vip, false, false);
                Message message = handler.obtainMessage(what);
                message.arg1 = vip ? 1 : 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * A page of a community topic's posts (with the topic) from the community server. Answers
     * Message what 1 (ok, obj a PostPageResult) or 0, with arg1 the caller's token.
     */
    public static void fetchTopicDetails(final int topicId, final Handler handler, final int token, final int page) {
        communityRequest("/community/topic?id=" + topicId + "&page=" + page, handler, token);
    }

    /** The winning posts of a topic, as a PostPageResult, answered like fetchTopicDetails. */
    public static void fetchWinners(final int topicId, final Handler handler, final int token) {
        communityRequest("/community/winners?id=" + topicId, handler, token);
    }

    /**
     * Asks the community server whether the user may post; a barred user gets the preference
     * "community_forbidden_public" set (and cleared again when no longer barred).
     */
    public static void checkForbidden(final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(StoreNetUtil.request("/community/forbidden?user="
                            + java.net.URLEncoder.encode(userId, "UTF-8"), null));
                    com.jalvanex.camera.share.PrefsHelper.saveBoolean("community_forbidden_public", json.optBoolean("forbidden"));
                } catch (Exception e) {
                    // no answer: the last known state stays
                }
            }
        }).start();
    }

    /**
     * Publishes a picture (its bytes) to a topic for the user. Answers Message what 1 (ok, obj the
     * new post as a CommunityItem) or 0, with arg1 the caller's token.
     */
    public static void publishPost(final int topicId, final String userId, final byte[] picture, final Handler handler,
            final int token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.jalvanex.camera.community.model.CommunityItem item = null;
                try {
                    JSONObject json = new JSONObject(StoreNetUtil.request("/community/publish?id=" + topicId + "&user="
                            + java.net.URLEncoder.encode(userId, "UTF-8"), android.util.Base64.encodeToString(picture,
                            android.util.Base64.NO_WRAP)));
                    item = com.jalvanex.camera.community.model.CommunityItem.fromJson(json);
                } catch (Exception e) {
                    item = null;
                }
                handler.sendMessage(handler.obtainMessage(item == null ? 0 : 1, token, 0, item));
            }
        }).start();
    }

    private static void communityRequest(final String path, final Handler handler, final int token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.jalvanex.camera.community.bean.PostPageResult result = null;
                try {
                    result = com.jalvanex.camera.community.bean.PostPageResult.fromJson(
                            new JSONObject(StoreNetUtil.request(path, null)));
                } catch (Exception e) {
                    result = null;
                }
                Message message = handler.obtainMessage(result == null ? 0 : 1, token, 0, result);
                handler.sendMessage(message);
            }
        }).start();
    }
}
