/*
 * Configures and starts the ad SDK once per process, then builds one request per ad placement and
 * hands it to AdSdkApi.loadAdBean. getInstance creates the single instance, whose constructor sets
 * the logging and test-server switches and then calls AdSdkApi.initSDK. Every load method is an
 * instance method, so initialization always comes before any request made through this class. Each
 * load method except loadAdWithConfig first asks AdEligibility.canShowAds and returns quietly when
 * it is false. It then fills an AdSdkParamsBuilder with the shared channel, use-from and
 * install-day values, a placement id, an optional Admob size and a MoPub native layout binding.
 * Every load method ends with applyBuilderOptions, which narrows the allowed ad types using the
 * static adType or AdFilterHelper, and may turn off VPN detection.
 */
package com.jalvanex.camera.ad;

import android.content.Context;
import android.util.DisplayMetrics;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.google.android.gms.ads.AdSize;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.params.AdSdkParamsBuilder;
import com.evrotia.commerce.ad.params.AdSet;
import com.evrotia.commerce.ad.params.ClientParams;
import com.evrotia.commerce.ad.sdk.AdmobAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubAdConfig;
import com.evrotia.commerce.ad.sdk.MoPubNativeConfig;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.adfilter.AdFilterManager;
import com.jalvanex.camera.config.AppConfig;
import com.jalvanex.camera.flags.FeatureFlags;
import com.jalvanex.camera.recommend.RecommendManager;
import com.jalvanex.camera.utils.DeviceInfo;
import com.jalvanex.camera.utils.DeviceUtils;
import com.jalvanex.camera.version.AppVersion;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 广告 SDK 初始化与各广告位的请求管理
 */
public class AdManager2 {

    /**
     * Lazily created single instance, written only inside the synchronized getInstance. Its
     * constructor, and with it SDK initialization, therefore runs at most once; if the constructor
     * throws, the field stays null and the next call tries again.
     */
    private static AdManager2 instance;
    /**
     * Forced ad-type mode from 0 to 9, set once by the static block below and read by
     * applyAdTypeSupport on every request. It is public and non-final, so a later assignment from
     * elsewhere affects every request built after it.
     */
    public static int adType;

    static {
        // 根据功能标志设置强制使用的广告类型，0 表示不限制
        if (FeatureFlags.forceAdTypes2And11()) {
            // Flags are tested in this fixed order and only the first true one counts. For
            // example, with both forceAdType8 and forceAdType0 on, adType becomes 5 and the
            // forceAdType0 flag is never looked at.
            adType = 1;
        } else if (FeatureFlags.forceAdType2Source1()) {
            adType = 2;
        } else if (FeatureFlags.forceAdType2Source2()) {
            adType = 3;
        } else if (FeatureFlags.forceAdType2Source3()) {
            adType = 4;
        } else if (FeatureFlags.forceAdType8()) {
            adType = 5;
        } else if (FeatureFlags.forceAdType0()) {
            adType = 6;
        } else if (FeatureFlags.forceAdType36()) {
            adType = 7;
        } else if (FeatureFlags.forceAdTypes0And36()) {
            adType = 8;
        } else if (FeatureFlags.forceAdType39()) {
            adType = 9;
        } else {
            // No flag is set, so applyAdTypeSupport adds no type restriction and the builder keeps
            // whatever type setting the load method gave it.
            adType = 0;
        }
    }

    /**
     * Runs once, from getInstance. It takes the application context, so nothing tied to an
     * activity's lifetime is handed to the SDK.
     */
    private AdManager2() {
        Context context = CameraApp.getApplication();
        
        // 设置广告SDK Log开关
        if (AdFilterManager.getInstance().isEnabled("广告日志开关")) {
            // Logging is only ever switched on here; when the filter entry is disabled, no call is
            // made and the SDK keeps its own default.
            AdSdkApi.setEnableLog(true);
        }
        
        // 使用测试服务器（如果需要）
        if (FeatureFlags.isTestServer()) {
            // Set before initSDK is called, so the server choice is already in place when the SDK
            // starts.
            AdSdkApi.setTestServer(true);
        }
        
        // 初始化广告SDK
        boolean isOnline = !DeviceInfo.isOffline();
        // The client parameters combine the purchase channel, the install time and an online flag
        // that is the negation of DeviceInfo.isOffline at construction time. The flag is never
        // refreshed, because the constructor runs only once.
        ClientParams clientParams = new ClientParams(
            AppConfig.getInstance().getBuyChannel(), 
            DeviceInfo.getInstallTime(), 
            isOnline
        );
        // The use-from value is converted to text for the client parameters, while the request
        // builders below receive getUseFrom() unconverted.
        clientParams.setUseFrom(String.valueOf(AppConfig.getInstance().getUseFrom()));
        
        // Package name, statistics id, device id and app version identify this install to the SDK.
        // This call comes last, after every switch and parameter above has been set.
        AdSdkApi.initSDK(
            context,
            context.getPackageName(),
            StatisticsManager.getGOID(context),
            DeviceUtils.getDeviceId(),
            AppVersion.getVersionString(),
            clientParams
        );
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and
     * initialize the SDK twice. The first caller pays for SDK initialization on its own thread.
     */
    public static synchronized AdManager2 getInstance() {
        if (instance == null) {
            instance = new AdManager2();
        }
        return instance;
    }

    /**
     * 预加载广告
     */
    public void prefetchAds() {
        // Unlike the load methods, prefetching does not consult AdEligibility, so it requests data
        // even when canShowAds would return false. Any Throwable, including one from
        // RecommendManager or the SDK, is dropped, and nothing retries.
        try {
            // The fixed ids include every placement id hard-coded in the load methods of this
            // class (3484, 3462, 1472, 3480, 3474, 3460, 3478, 3482), plus 3470, which
            // loadAdaptiveBannerById treats specially, and others not used elsewhere in this
            // class.
            List<Integer> adIds = new ArrayList<>();
            adIds.add(3484);
            adIds.add(3470);
            adIds.add(3480);
            adIds.add(3462);
            adIds.add(3464);
            adIds.add(3466);
            adIds.add(3460);
            adIds.add(3472);
            adIds.add(3474);
            adIds.add(3478);
            adIds.add(3482);
            adIds.add(3476);
            adIds.add(1472);
            adIds.add(3526);
            
            // 添加推荐位置
            adIds.addAll(RecommendManager.getInstance().getAdModuleIds());
                
            // Ids appended from RecommendManager are not de-duplicated against the fixed list, so
            // an overlapping id is sent twice. The parameters carry only channel, install days and
            // use-from, and no listener is passed, so the caller gets no callback from this
            // request.
            AdSdkApi.requestAdData(
                CameraApp.getApplication(),
                adIds,
                AdSdkParamsBuilder.createEmptyBuilder(
                    AppConfig.getInstance().getBuyChannel(),
                    AppInstallInfo.getInstallDays(),
                    AppConfig.getInstance().getUseFrom()).build()
            );
        } catch (Throwable e) {
            // 忽略预加载错误
        }
    }

    /**
     * 加载自适应横幅广告
     * 
     * @param listener 广告监听器
     * @param largeSize 为 true 时使用 gv 布局，否则使用 gu 布局
     */
    public void loadAdaptiveBanner(AdSdkManager.ILoadAdvertDataListener listener, boolean largeSize) {
        // When ads are not allowed, the method returns without calling the listener, so a caller
        // must not wait for a callback in that case. The same guard opens every other load method
        // except loadAdWithConfig.
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Display metrics are read on each call, so the width follows the orientation the screen
        // has at that moment.
        DisplayMetrics metrics = CameraApp.getApplication().getResources().getDisplayMetrics();
        // Width in density-independent pixels, using float division and then truncation by the
        // cast. For example, 1080 px at density 2.625 gives 411.43, so 411; at density 3.0 it
        // gives exactly 360.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        
        // The height is fixed at 320 whatever the screen, so on a 1080 px, density 3.0 screen the
        // Admob request asks for 360 x 320.
        AdSize adSize = new AdSize(adWidth, 320);
        AdmobAdConfig admobConfig = new AdmobAdConfig(adSize);
        
        MoPubAdConfig moPubConfig;
        // The two branches differ only in the layout resource. The bound view ids and the five
        // requested assets are the same, so a change to the binding has to be made in both.
        if (largeSize) {
            moPubConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.gv)
                            .titleId(R.id.title)
                            .iconImageId(R.id.dv)
                            .textId(R.id.gc)
                            .mainImageId(R.id.image)
                            .callToActionId(R.id.dh)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)));
        } else {
            moPubConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.gu)
                            .titleId(R.id.title)
                            .iconImageId(R.id.dv)
                            .textId(R.id.gc)
                            .mainImageId(R.id.image)
                            .callToActionId(R.id.dh)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)));
        }

        // Placement 3484 with a null position argument, unlike the other fixed-id methods, which
        // pass an AdConstants position. Pre-resolve before show is on and the shown filter is off,
        // as in every request built in this class.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3484,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            null,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .admobAdConfig(admobConfig)
            .needShownFilter(false)
            .moPubAdConfig(moPubConfig);

        // Options are applied after all explicit settings, so a type restriction or VPN setting
        // from applyBuilderOptions is the last one made on this builder before build().
        applyBuilderOptions(builder);
        // build() fixes the collected parameters into one request; results reach the caller only
        // through listener.
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载全屏广告（Facebook 或 Admob 全屏）
     */
    public void loadInterstitialAd(
        AdSdkManager.ILoadAdvertDataListener listener,
        AdSdkManager.IAdControlInterceptor interceptor) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Placement 3462. The builder first restricts the request to ad types 2 and 8, each with
        // second value 2. applyBuilderOptions runs afterwards and, when the ad filter is on or
        // adType is non-zero, calls supportAdTypeArray again on the same builder, so which set
        // then applies depends on how the builder treats a repeated call.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3462,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.exitAdPosition,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .supportAdTypeArray(new AdSet.Builder()
                .add(new AdSet.AdType(2, 2))
                .add(new AdSet.AdType(8, 2))
                .build())
            .adControlInterceptor(interceptor);

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载拦截型广告
     */
    public void loadInterceptedAd(
        AdSdkManager.ILoadAdvertDataListener listener,
        AdSdkManager.IAdControlInterceptor interceptor) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Placement 1472, with no Admob size and no MoPub layout. Beyond the shared settings, only
        // the caller's interceptor and listener shape this request.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            1472,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.INTERCEPTED_AD_POSITION,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .adControlInterceptor(interceptor);

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载原生广告
     */
    public void loadNativeAd(AdSdkManager.ILoadAdvertDataListener listener) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Placement 3480. The jg layout binds title, text, icon, main image, call-to-action and
        // privacy icon, and the five requested assets match the first five of these; the privacy
        // icon is bound but not requested.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3480,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.NATIVE_AD_POSITION,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.jg)
                            .iconImageId(R.id.dv)
                            .mainImageId(R.id.a5z)
                            .textId(R.id.a61)
                            .titleId(R.id.title)
                            .callToActionId(R.id.t1)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载指定ID的原生广告
     */
    public void loadNativeAdById(
        AdSdkManager.ILoadAdvertDataListener listener, 
        int resId, 
        String adPosId) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Same request shape as loadNativeAd, but with the caller's placement id and position and
        // the dc layout. Neither resId nor adPosId is checked here before being passed on.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            resId,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            adPosId,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.dc)
                            .iconImageId(R.id.s6)
                            .mainImageId(R.id.s5)
                            .textId(R.id.s_)
                            .titleId(R.id.s7)
                            .callToActionId(R.id.sa)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载中矩形广告
     */
    public void loadMediumRectAd(
        AdSdkManager.ILoadAdvertDataListener listener,
        AdSdkManager.IAdControlInterceptor interceptor) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Fixed 300 x 250 Admob size whatever the screen density, unlike the screen-width banners.
        AdSize adSize = new AdSize(300, 250);
        AdmobAdConfig admobConfig = new AdmobAdConfig(adSize);
        
        // Placement 3474 with the caller's interceptor. The jv layout binds no icon view and
        // ICON_IMAGE is left out of the asset set, so the binding and the request agree.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3474,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.MEDIUM_RECT_AD_POSITION,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .admobAdConfig(admobConfig)
            .adControlInterceptor(interceptor)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.jv)
                            .mainImageId(R.id.ad_cormImage)
                            .textId(R.id.ad_context)
                            .titleId(R.id.ad_title)
                            .callToActionId(R.id.ad_download)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载替代版中矩形广告
     * 
     * @param listener 广告监听器
     * @param interceptor 控制拦截器
     */
    public void loadMediumRectAdAlt(
        AdSdkManager.ILoadAdvertDataListener listener,
        AdSdkManager.IAdControlInterceptor interceptor) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        AdSize adSize = new AdSize(300, 250);
        AdmobAdConfig admobConfig = new AdmobAdConfig(adSize);
        
        // Same size, layout and assets as loadMediumRectAd; only placement 3460 and
        // MEDIUM_RECT_AD_ALT_POSITION differ.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3460,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.MEDIUM_RECT_AD_ALT_POSITION,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .admobAdConfig(admobConfig)
            .adControlInterceptor(interceptor)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.jv)
                            .mainImageId(R.id.ad_cormImage)
                            .textId(R.id.ad_context)
                            .titleId(R.id.ad_title)
                            .callToActionId(R.id.ad_download)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载指定ID的自适应横幅广告
     * 
     * @param listener 广告监听器
     * @param resId 资源ID
     * @param adPosId 广告位ID
     */
    public void loadAdaptiveBannerById(
        AdSdkManager.ILoadAdvertDataListener listener, 
        int resId, 
        String adPosId) {
        // Computed before the eligibility check. Only resId 3470 selects the e_ layout; every
        // other id, including 3484, gets the k1 layout.
        boolean useAltLayout = 3470 == resId;
        
        if (!AdEligibility.canShowAds()) {
            return;
        }
        
        DisplayMetrics metrics = CameraApp.getApplication().getResources().getDisplayMetrics();
        // Same width formula as loadAdaptiveBanner: widthPixels divided by density, then
        // truncated, with the height fixed at 320.
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        AdSize adSize = new AdSize(adWidth, 320);
        
        AdmobAdConfig admobConfig = new AdmobAdConfig(adSize);
        
        MoPubAdConfig moPubConfig;
        // The two layouts bind the same ids except for the main image view. Both request the same
        // five assets, only listed in a different order, which EnumSet ignores.
        if (useAltLayout) {
            moPubConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.e_)
                            .mainImageId(R.id.ad_bannar)
                            .iconImageId(R.id.ad_icon)
                            .titleId(R.id.ad_title)
                            .textId(R.id.ad_content)
                            .privacyInformationIconImageId(R.id.s9)
                            .callToActionId(R.id.ad_button)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)));
        } else {
            moPubConfig = new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.k1)
                            .iconImageId(R.id.ad_icon)
                            .mainImageId(R.id.ad_cormImage)
                            .titleId(R.id.ad_title)
                            .textId(R.id.ad_content)
                            .callToActionId(R.id.ad_button)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT)));
        }

        // Unlike loadAdaptiveBanner, the caller chooses both placement and position, and no
        // interceptor is attached.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            resId,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            adPosId,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .admobAdConfig(admobConfig)
            .needShownFilter(false)
            .moPubAdConfig(moPubConfig);

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载小型原生广告
     * 
     * @param listener 广告监听器
     */
    public void loadSmallNativeAd(AdSdkManager.ILoadAdvertDataListener listener) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Placement 3478. The jn layout has no main image view and MAIN_IMAGE is not requested, so
        // this request asks for four assets.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3478,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.SMALL_NATIVE_AD_POSITION,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.jn)
                            .iconImageId(R.id.ad_icon)
                            .titleId(R.id.ad_title)
                            .textId(R.id.ad_content)
                            .callToActionId(R.id.ad_button)
                            .privacyInformationIconImageId(R.id.s9)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载卡片式原生广告
     * 
     * @param listener 广告监听器
     */
    public void loadCardNativeAd(AdSdkManager.ILoadAdvertDataListener listener) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // Placement 3482 with the dq layout; loadMediumRectById reuses this exact binding and
        // asset set.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            3482,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            AdConstants.CARD_NATIVE_AD_POSITION,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.dq)
                            .iconImageId(R.id.ad_icon)
                            .titleId(R.id.ad_title)
                            .textId(R.id.ad_context)
                            .mainImageId(R.id.ad_cormImage)
                            .privacyInformationIconImageId(R.id.s9)
                            .callToActionId(R.id.ad_download)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载指定ID、屏幕宽度 x 320 尺寸的广告
     * 
     * @param listener 广告监听器
     * @param resId 资源ID
     * @param adPosId 广告位ID
     */
    public void loadMediumRectById(
        AdSdkManager.ILoadAdvertDataListener listener, 
        int resId, 
        String adPosId) {
        if (!AdEligibility.canShowAds()) {
            return;
        }

        // The Admob size here is screen width in dp by 320, the same formula as the adaptive
        // banners. For example, a 720 px screen at density 2.0 gives 360 x 320.
        DisplayMetrics metrics = CameraApp.getApplication().getResources().getDisplayMetrics();
        int adWidth = (int) (metrics.widthPixels / metrics.density);
        AdSize adSize = new AdSize(adWidth, 320);
        AdmobAdConfig admobConfig = new AdmobAdConfig(adSize);

        // The caller supplies placement and position. There is no interceptor, and the MoPub part
        // is the same dq card binding used by loadCardNativeAd.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            resId,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            adPosId,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .cdays(AppInstallInfo.getInstallDays())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .needShownFilter(false)
            .admobAdConfig(admobConfig)
            .moPubAdConfig(new MoPubAdConfig()
                .moPubNativeConfig(new MoPubNativeConfig(
                    new MoPubStaticNativeAdRenderer(
                        new ViewBinder.Builder(R.layout.dq)
                            .iconImageId(R.id.ad_icon)
                            .titleId(R.id.ad_title)
                            .textId(R.id.ad_context)
                            .mainImageId(R.id.ad_cormImage)
                            .privacyInformationIconImageId(R.id.s9)
                            .callToActionId(R.id.ad_download)
                            .build()),
                    EnumSet.of(
                        RequestParameters.NativeAdAsset.ICON_IMAGE,
                        RequestParameters.NativeAdAsset.TITLE,
                        RequestParameters.NativeAdAsset.TEXT,
                        RequestParameters.NativeAdAsset.MAIN_IMAGE,
                        RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT))));

        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 加载带自定义配置的广告
     * 
     * @param listener 广告监听器
     * @param resId 资源ID
     * @param adPosId 广告位ID
     * @param moPubConfig MoPub配置
     * @param isNativeAd 未使用
     */
    public void loadAdWithConfig(
        AdSdkManager.ILoadAdvertDataListener listener, 
        int resId, 
        String adPosId,
        MoPubAdConfig moPubConfig,
        boolean isNativeAd) {
        // There is no AdEligibility check and no Admob size, so the request is sent on every call,
        // using whatever MoPub configuration the caller built.
        AdSdkParamsBuilder.Builder builder = new AdSdkParamsBuilder.Builder(
            CameraApp.getApplication(),
            resId,
            AppConfig.getInstance().getBuyChannel(),
            AppConfig.getInstance().getUseFrom(),
            adPosId,
            listener)
            .buyuserchannel(AppConfig.getInstance().getBuyChannel())
            .isNeedPreResolve(true)
            .isPreResolveBeforeShow(true)
            .cdays(AppInstallInfo.getInstallDays())
            .needShownFilter(false)
            .moPubAdConfig(moPubConfig);
            
        // Even with a caller-built configuration, the shared type restriction and VPN option still
        // apply.
        applyBuilderOptions(builder);
        AdSdkApi.loadAdBean(builder.build());
    }

    /**
     * 应用广告构建器选项
     * 
     * @param builder 广告参数构建器
     */
    private void applyBuilderOptions(AdSdkParamsBuilder.Builder builder) {
        // 应用广告类型支持
        applyAdTypeSupport(builder);
        
        // 禁用VPN检测（根据需要）
        disableVpnDetection(builder);
    }
    
    /**
     * 应用广告类型支持设置
     * 根据不同广告类型配置广告SDK
     * 
     * @param builder 广告参数构建器
     */
    private void applyAdTypeSupport(AdSdkParamsBuilder.Builder builder) {
        // Returns before touching AdFilterHelper when given null. Within this class, every caller
        // passes a builder it has just created.
        if (builder == null) {
            return;
        }
        
        // When the ad filter is on, its settings replace the adType switch entirely: the method
        // returns early and adType is ignored for this request.
        if (AdFilterHelper.isAdFilterEnabled()) {
            // 使用广告过滤器
            AdFilterHelper.applyAdFilters(builder);
            return;
        }

        // 应用广告类型过滤，adType 为 0 时不限制
        if (adType == 1) {
            // Mode 1 allows types 2 and 11. Every mode uses -1 as the second value except modes 2
            // to 4, which allow type 2 with second values 1, 2 and 3 respectively.
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(2, -1))
                .add(new AdSet.AdType(11, -1))
                .build());
        } else if (adType == 2) {
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(2, 1))
                .build());
        } else if (adType == 3) {
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(2, 2))
                .build());
        } else if (adType == 4) {
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(2, 3))
                .build());
        } else if (adType == 5) {
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(8, -1))
                .build());
        } else if (adType == 6) {
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(0, -1))
                .build());
        } else if (adType == 7) {
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(36, -1))
                .build());
        } else if (adType == 8) {
            // Mode 8 is the union of modes 6 and 7: types 0 and 36 together.
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(0, -1))
                .add(new AdSet.AdType(36, -1))
                .build());
        } else if (adType == 9) {
            // Mode 9 allows only type 39. An adType of 0, or any value outside 1 to 9, matches no
            // branch and leaves the builder's type setting as it was, for example the
            // interstitial's own 2 and 8 restriction.
            builder.supportAdTypeArray(new AdSet.Builder().add(
                    new AdSet.AdType(39, -1))
                .build());
        }
    }

    /**
     * 禁用VPN检测
     * 可以通过FeatureFlags配置是否禁用
     * 
     * @param builder 广告参数构建器
     */
    private void disableVpnDetection(AdSdkParamsBuilder.Builder builder) {
        // Detection is only ever switched off. With the flag off, detectVpn is not called and the
        // builder keeps its default. Unlike applyAdTypeSupport there is no null check, which holds
        // because applyBuilderOptions always passes a newly created builder.
        if (FeatureFlags.isVpnDetectionDisabled()) {
            builder.detectVpn(false);
        }
    }
}
