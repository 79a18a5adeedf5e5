// Stand-in for the maker's coin service (com.evrotia.commerce.tokencoin.TokenCoinApi). It answers unpaid: the
// balance is zero and nothing is bought, so opening the coin wall ends with a failed purchase. Prices come from
// its table of services. Only a test's own call (setUserIntegral, markPurchased) gives coins or marks a
// commodity bought.
package com.evrotia.commerce.tokencoin;

import android.content.Context;

import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.databean.ServicePrice;
import com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler;
import com.evrotia.commerce.tokencoin.integralwall.IntegralwallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TokenCoinApi {
    /** Price in points of each service: 1032 an item, 1033 a sticker, 1034 a VIP item. */
    private static final Map<Integer, Integer> PRICES = new HashMap<Integer, Integer>();

    static {
        PRICES.put(1032, 300);
        PRICES.put(1033, 200);
        PRICES.put(1034, 500);
    }

    private static TokenCoinApi sInstance;
    private int mUserIntegral;
    private final Set<String> mPurchased = new HashSet<String>();

    public static synchronized TokenCoinApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TokenCoinApi();
        }
        return sInstance;
    }

    /** For tests only: the user's balance. */
    public synchronized void setUserIntegral(int integral) {
        mUserIntegral = integral;
    }

    /** For tests only: marks a commodity bought. */
    public synchronized void markPurchased(String commodityId) {
        mPurchased.add(commodityId);
    }

    public synchronized int getUserIntegral() {
        return mUserIntegral;
    }

    public synchronized boolean isIntegralEnough(int points) {
        return mUserIntegral >= points;
    }

    /** One price per (type, service) pair; a service it does not sell fails the query. */
    public void queryServicePrice(int[] priceTypes, int[] serviceIds,
                                  ServicePriceHttpHandler.IServicePriceQueryListener listener) {
        List<ServicePrice> prices = new ArrayList<ServicePrice>();
        for (int i = 0; i < serviceIds.length; i++) {
            Integer price = PRICES.get(serviceIds[i]);
            if (price == null) {
                listener.onServicePriceQueryFail(404);
                return;
            }
            prices.add(new ServicePrice(priceTypes[i], serviceIds[i], price));
        }
        listener.onServicePriceQuerySuccess(prices);
    }

    public void queryCommoditysIsPuchased(Context context, List<String> commodityIds, boolean refresh,
                                          PurchasedCommodityHttpRequest.IPurchasedCommodityRequestListener listener) {
        List<PurchasedCommodity> result = new ArrayList<PurchasedCommodity>();
        synchronized (this) {
            for (String id : commodityIds) {
                result.add(new PurchasedCommodity(id, mPurchased.contains(id)));
            }
        }
        listener.onPurchasedCommodityReqSuccess(result);
    }

    /** Pays the commodity from the balance; a balance too small fails the purchase. */
    public void purchaseCommodityI(CommodityInfo info, IntegralwallManager.IIntegralPurchaseListener listener) {
        boolean paid;
        synchronized (this) {
            paid = mUserIntegral >= info.mPoints;
            if (paid) {
                mUserIntegral -= info.mPoints;
                mPurchased.add(info.mCommodityId);
            }
        }
        if (paid) {
            listener.onIntegralPurchaseSuccess(info);
        } else {
            listener.onIntegralPurchaseFailed(info, IntegralwallManager.ERROR_NOT_ENOUGH);
        }
    }

    /** The wall where coins are earned: none are earned here, so the purchase is tried on the balance as it is. */
    public void openIntegralwall(Context context, int serviceId, CommodityInfo info,
                                 IntegralwallManager.IIntegralPurchaseListener listener) {
        purchaseCommodityI(info, listener);
    }
}
