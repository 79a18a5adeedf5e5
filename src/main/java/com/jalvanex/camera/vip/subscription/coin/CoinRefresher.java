/*
 * Posts the three plan ids to the points shop. When the answer holds a "prices" object, the price
 * of each plan is written into the "coin_prices" preferences, where SubscriptionManager reads
 * them. The listener, if there is one, hears success only after that write; it hears failure on an
 * exception or on an answer without prices.
 */
package com.jalvanex.camera.vip.subscription.coin;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrotia.commerce.tokencoin.integralshop.http.base.BaseConnectListener;
import com.evrotia.commerce.tokencoin.integralshop.http.base.PostRequestHandler;
import com.gau.a.a.d.a_2;
import com.gau.a.a.e.b;
import com.jalvanex.camera.CameraApp;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Loads the coin price of each VIP plan (9 monthly, 10 season, 11 yearly) from the points shop into
 * the "coin_prices" preferences, under the plan id. The shop's answer is cached for 8 hours.
 */
public class CoinRefresher {
    private static final String URL = "https://integralshop.api.service.example/integralshop/coin_prices";

    public interface CoinRefreshListener {
        void onRefreshSuccess();

        void onRefreshFailed();
    }

    /**
     * Wraps the request handler so that every task goes to the one fixed price address.
     */
    private static class PriceRequest extends PostRequestHandler {
        PriceRequest(Context context) {
            super(context);
        }

        void send(HashMap<String, Object> map, BaseConnectListener listener) {
            addHttpRequestTask(URL, map, listener, true);
        }
    }

    /** listener may be null. */
    public static void updatePrices(final CoinRefreshListener listener) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ids", "9,10,11");
        new PriceRequest(CameraApp.getApplication()).send(map, new BaseConnectListener() {
            @Override
            public void onFinish(a_2 request, b result, JSONObject jsonObject) {
                JSONObject prices = jsonObject == null ? null : jsonObject.optJSONObject("prices");
                if (prices == null) {
                    // A null body, or one without "prices", takes the same failure path as a
                    // network error, with error code 0, and nothing is written.
                    onException(request, 0);
                    return;
                }
                SharedPreferences.Editor editor = CameraApp.getApplication().getSharedPreferences("coin_prices", 0).edit();
                for (String id : new String[]{"9", "10", "11"}) {
                    // optInt gives 0 for an id the answer lacks: {"9":120,"10":300} stores 120,
                    // 300 and 0 for plan 11. That is the same 0 getCoinPrice returns when nothing
                    // was ever stored.
                    editor.putInt(id, prices.optInt(id));
                }
                editor.commit();
                if (listener != null) listener.onRefreshSuccess();
            }

            @Override
            public void onException(a_2 request, int ecp) {
                if (listener != null) listener.onRefreshFailed();
            }
        });
    }
}
