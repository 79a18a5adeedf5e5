package com.jalvanex.camera.recommend;

import android.app.Activity;

import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.utils.MarketUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks the store server for the app it recommends and opens that app's page; reports the steps
 * to the listener (from a worker thread).
 */
public class RecommendManager {
    private static RecommendManager instance;
    private final List<Integer> adModuleIds = new ArrayList<Integer>();

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    /** The recommendation slots' ad module ids, prefetched with the fixed ad slots. */
    public synchronized Collection<Integer> getAdModuleIds() {
        return new ArrayList<Integer>(adModuleIds);
    }

    /** Called by the background scheduler on each run; no recommendation list is kept to reload. */
    public void refresh() {
    }

    public void start(final Activity activity, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                try {
                    final String url = new JSONObject(StoreNetUtil.request("/store/recommend/app", null)).optString("url");
                    if (listener.isCancelled()) {
                        return;
                    }
                    if (url.isEmpty()) {
                        listener.onNoUpdate();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MarketUtils.openMarketPage(activity, url);
                            }
                        });
                    }
                } catch (Exception e) {
                    listener.onError();
                } finally {
                    listener.onFinish();
                }
            }
        }).start();
    }

    public interface Listener {
        void onStart();

        void onFinish();

        void onNoUpdate();

        void onError();

        boolean isCancelled();
    }
}
