package com.jalvanex.camera.gift;

import android.content.Context;

import com.jalvanex.camera.background.network.ConnectionUtils;
import com.jalvanex.camera.store.module.StoreNetUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Asks the prize server which prize a lottery spin wins. The answer goes to the callback, if it is
 * still held, from a worker thread: msgType 1 with the server's JSON, or 0 when there is no network
 * or the request failed.
 */
public class LotteryPrizeRequest {

    public interface PrizeCallback {
        void onResult(int msgType, JSONObject data);
    }

    /** vipLevel: the user's VIP level; count: the prizes won today. */
    public static void requestPrize(Context context, final WeakReference<PrizeCallback> callback,
            final int vipLevel, final int count) {
        final boolean online = ConnectionUtils.isNetworkAvailable(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int msgType = 0;
                JSONObject data = null;
                if (online) {
                    try {
                        data = new JSONObject(StoreNetUtil.request("/lottery/prize",
                                "viplevel=" + vipLevel + "&count=" + count));
                        msgType = 1;
                    } catch (Exception e) {
                        data = null;
                    }
                }
                PrizeCallback prizeCallback = callback.get();
                if (prizeCallback != null) {
                    prizeCallback.onResult(msgType, data);
                }
            }
        }).start();
    }
}
