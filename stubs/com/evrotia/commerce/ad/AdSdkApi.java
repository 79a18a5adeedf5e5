// Stand-in for the maker's ad SDK facade com.evrotia.commerce.ad.AdSdkApi (its ad server and the ad
// networks are not available here). A request loads one plain placeholder ad of the first ad type
// the request allows that the stand-in serves: 2 = Facebook (sub 2 interstitial, else native),
// 8 = AdMob (sub 2 interstitial, 1/4 app-install, else content), 39 = MoPub native (needs the
// request's renderer), 0 = the maker's own offline ad; with no restriction an offline ad. It
// reports through the request's listener on a later turn of the main looper (as a network answer
// comes after the request); a request its interceptor refuses, before initSDK, or with no
// servable type loads nothing (onAdFail). Shows and clicks it is told of are kept in
// getStatistics().
package com.evrotia.commerce.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdSdkApi {
    public static final int FAIL_NO_FILL = 21;
    static final String PLACEHOLDER_IMAGE = "android.resource://com.jalvanex.camera/drawable/ad_default";

    private static String sProduct;
    private static ClientParams sClientParams;
    private static boolean sLogEnabled;
    private static boolean sTestServer;
    private static final List<AdSdkParamsBuilder> sRequests = new ArrayList<AdSdkParamsBuilder>();
    private static final List<Integer> sPrefetched = new ArrayList<Integer>();
    private static final List<String> sStatistics = new ArrayList<String>();

    public static synchronized void initSDK(Context context, String packageName, String goid, String deviceId,
                                            String version, ClientParams clientParams) {
        sProduct = packageName + "/" + version;
        sClientParams = clientParams;
    }

    public static void setEnableLog(boolean enable) {
        sLogEnabled = enable;
    }

    public static void setTestServer(boolean testServer) {
        sTestServer = testServer;
    }

    /** Prefetch: the module ids are noted as requested; nothing is handed to anyone. */
    public static synchronized void requestAdData(Context context, List<Integer> moduleIds, AdSdkParamsBuilder params) {
        sPrefetched.addAll(moduleIds);
    }

    public static void loadAdBean(final AdSdkParamsBuilder params) {
        synchronized (AdSdkApi.class) {
            sRequests.add(params);
        }
        BaseModuleDataItemBean module = new BaseModuleDataItemBean(params.moduleId, 0, 1, 1, 0);
        if (sProduct == null || (params.interceptor != null && !params.interceptor.isLoadAd(module))) {
            answer(params.listener, null);
            return;
        }
        AdModuleInfoBean result = null;
        if (params.supportAdTypeArray == null) {
            result = offlineAd(params, module);
        } else {
            for (AdSet.AdType t : params.supportAdTypeArray.getAdTypes()) {
                result = t.type == 0 ? offlineAd(params, module) : sdkAd(params, module, t);
                if (result != null) {
                    break;
                }
            }
        }
        answer(params.listener, result);
    }

    /** Hands the answer (null: no fill) to the listener on a later turn of the main looper. */
    private static void answer(final AdSdkManager.ILoadAdvertDataListener listener, final AdModuleInfoBean result) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    listener.onAdFail(FAIL_NO_FILL);
                } else {
                    listener.onAdInfoFinish(true, result);
                }
            }
        });
    }

    private static AdModuleInfoBean offlineAd(AdSdkParamsBuilder params, BaseModuleDataItemBean module) {
        AdInfoBean ad = new AdInfoBean(params.moduleId, "Sample ad", "A plain placeholder ad",
                PLACEHOLDER_IMAGE, PLACEHOLDER_IMAGE);
        return new AdModuleInfoBean(AdModuleInfoBean.AD_TYPE_OFFLINE, module, null, Collections.singletonList(ad));
    }

    private static AdModuleInfoBean sdkAd(final AdSdkParamsBuilder params, BaseModuleDataItemBean module, AdSet.AdType t) {
        String placement = String.valueOf(params.moduleId);
        Object adObject = null;
        if (t.type == 2) {
            AdListener forward = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    if (params.listener != null) {
                        params.listener.onAdClicked(ad);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (params.listener != null) {
                        params.listener.onAdShowed(ad);
                    }
                }
            };
            if (t.subType == 2) {
                com.facebook.ads.InterstitialAd ad = new com.facebook.ads.InterstitialAd(params.context, placement);
                ad.loadAd();
                ad.setAdListener(forward);
                adObject = ad;
            } else {
                com.facebook.ads.NativeAd ad = new com.facebook.ads.NativeAd(params.context, placement);
                ad.loadAd();
                ad.setAdListener(forward);
                adObject = ad;
            }
        } else if (t.type == 8) {
            if (t.subType == 2) {
                com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(params.context);
                ad.setAdUnitId(placement);
                ad.loadAd();
                adObject = ad;
            } else if (t.subType == 1 || t.subType == 4) {
                adObject = new NativeAppInstallAd();
            } else {
                adObject = new NativeContentAd();
            }
        } else if (t.type == 39 && params.moPubAdConfig != null && params.moPubAdConfig.nativeConfig != null) {
            adObject = new com.mopub.nativeads.NativeAd(placement, params.moPubAdConfig.nativeConfig.renderer);
        }
        if (adObject == null) {
            return null;
        }
        SdkAdSourceAdInfoBean info = new SdkAdSourceAdInfoBean(
                Collections.singletonList(new SdkAdSourceAdWrapper(adObject)));
        return new AdModuleInfoBean(AdModuleInfoBean.AD_TYPE_SDK, module, info, null);
    }

    public static synchronized void clickAdvertWithToast(Context context, AdInfoBean ad, String position,
                                                         String remark, boolean isShowToast) {
        sStatistics.add("click offline " + ad.getModuleId() + " " + position);
    }

    public static synchronized void showAdvert(Context context, AdInfoBean ad, String position, String remark) {
        sStatistics.add("show offline " + ad.getModuleId() + " " + position);
    }

    public static synchronized void sdkAdShowStatistic(Context context, BaseModuleDataItemBean module,
                                                       SdkAdSourceAdWrapper wrapper, String position) {
        sStatistics.add("show sdk " + module.getVirtualModuleId() + " " + position);
    }

    public static synchronized void sdkAdClickStatistic(Context context, BaseModuleDataItemBean module,
                                                        SdkAdSourceAdWrapper wrapper, String position) {
        sStatistics.add("click sdk " + module.getVirtualModuleId() + " " + position);
    }

    /** The load requests received, oldest first. */
    public static synchronized List<AdSdkParamsBuilder> getRequests() {
        return new ArrayList<AdSdkParamsBuilder>(sRequests);
    }

    public static synchronized List<Integer> getPrefetchedModuleIds() {
        return new ArrayList<Integer>(sPrefetched);
    }

    public static synchronized List<String> getStatistics() {
        return new ArrayList<String>(sStatistics);
    }
}
