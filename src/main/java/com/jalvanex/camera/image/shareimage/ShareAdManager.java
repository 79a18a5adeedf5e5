/*
 * Loads and holds one native ad for the share screen, and builds its view on request. loadAd first
 * clears every stored ad and asks AdManager2 for a card native ad. Its callback wraps whichever
 * result arrives (Facebook, AdMob content, AdMob install, MoPub, or an offline filler bean) in the
 * matching wrapper field. It then tells the registered AdStateListeners whether the load succeeded
 * or failed. getAdView later turns the stored wrapper into a View, marks it shown and reports the
 * show, which makes needsReload true again. All state lives in one lazily created singleton, and
 * nearly every method synchronizes on that instance.
 */
package com.jalvanex.camera.image.shareimage;

import android.app.Activity;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.AdmobViewFactory;
import com.jalvanex.camera.ad.wrapper.AdmobContentAdWrapper;
import com.jalvanex.camera.ad.wrapper.AdmobInstallAdWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.ad.wrapper.MoPubAdWrapper;
import com.jalvanex.camera.filterstore.sticker.AdCloseListener;
import com.jalvanex.camera.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ShareAdManager
{
    /**
     * Each load fills at most one of these five wrappers. In needsReload, a wrapper that is null,
     * empty, expired or already shown counts as unusable.
     */
    private FillerAdWrapper fillerAd;
    private FacebookAdWrapper facebookAd;
    private AdmobContentAdWrapper admobContentAd;
    private AdmobInstallAdWrapper admobInstallAd;
    private MoPubAdWrapper mopubAd;
    /**
     * The SDK source wrapper and the module bean from the last type-2 result. Show and click
     * statistics are sent only when both are present, and loadAd resets both to null.
     */
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean moduleDataItem;
    /**
     * Guards against overlapping loads. loadAd sets it, and only the loader's finish or failure
     * callbacks clear it.
     */
    private boolean loading = false;

    /**
     * Listeners are notified in insertion order. ArrayList keeps duplicates, so a listener added
     * twice is called twice.
     */
    private ArrayList<AdStateListener> listeners = new ArrayList<AdStateListener>();
    /**
     * Passed as the position argument to every statistic and show call. Nothing in this class
     * reassigns it.
     */
    private String adPosition = AdConstants.ENTRANCE;

    private ShareAdManager()
    {

    }

    private static ShareAdManager instance;

    /**
     * Lazy singleton. Because the static method is synchronized, two threads calling it at the
     * same moment still get the same single instance.
     */
    public synchronized static ShareAdManager getInstance()
    {
        if(instance == null)
        {
            instance = new ShareAdManager();
        }
        return instance;
    }

    /**
     * Returns true only when no wrapper can be shown. That means each one is null, holds no ad, is
     * expired or is already shown, and the Facebook ad must also report isAdLoaded. Example: a
     * shown Facebook ad with all other wrappers null gives true. A single unexpired, unshown AdMob
     * content ad makes it false.
     */
    public synchronized boolean needsReload()
    {

        return (facebookAd == null || facebookAd.getAd() == null || !(facebookAd.getAd().isAdLoaded()) || facebookAd.isExpired() || facebookAd.isShown())
                && (fillerAd == null || fillerAd.getAd() == null || fillerAd.isExpired() || fillerAd.isShown())
                && (admobContentAd == null || admobContentAd.getAd() == null || admobContentAd.isExpired() || admobContentAd.isShown())
                && (admobInstallAd == null || admobInstallAd.getAd() == null || admobInstallAd.isExpired() || admobInstallAd.isShown())
                && (mopubAd == null || mopubAd.getAd() == null || mopubAd.isExpired() || mopubAd.isShown());
    }

    public synchronized boolean hasAd()
    {
        return !needsReload();
    }

    private synchronized void setLoading(boolean loading)
    {
        this.loading = loading;
    }

    /**
     * A load already in flight always wins, even when isForce is true. isForce only skips the
     * check that the current ad is still usable.
     */
    public synchronized void loadAd(final Activity activity, boolean isForce)
    {
        if(loading)
        {
            return;
        }
        if(!isForce && !needsReload())
        {
            return;
        }
        // The flag is set here and cleared inside the callbacks, so a second call made before a
        // result arrives returns at the first check.
        setLoading(true);

        // Old ads are destroyed and dropped before the request, so the callback starts from an
        // empty state. The filler wrapper has no destroy call and is simply released.
        if(facebookAd != null)
        {
            facebookAd.destroy();
            facebookAd = null;
        }
        if(fillerAd != null)
        {
            fillerAd = null;
        }

        if(admobContentAd != null)
        {
            admobContentAd.destroy();
            admobContentAd = null;
        }
        if(admobInstallAd != null)
        {
            admobInstallAd.destroy();
            admobInstallAd = null;
        }

        if(mopubAd != null)
        {
            mopubAd.destroy();
            mopubAd = null;
        }

        // Cleared so that statistics for the previous SDK ad are not sent against whatever the new
        // load returns.
        adWrapper = null;
        moduleDataItem = null;
        // Results arrive through the listener below. onAdInfoFinish takes this instance's lock
        // before touching any field, so it cannot interleave with getAdView or another loadAd.
        AdManager2.getInstance().loadCardNativeAd(new AdSdkManager.ILoadAdvertDataListener()
        {
            @Override
            public void onAdInfoFinish(boolean success, AdModuleInfoBean mAdModuleInfo)
            {
                synchronized (ShareAdManager.this)
                {
                    setLoading(false);
                    // Stays true unless a branch stores a usable ad. Any path that finds nothing
                    // (an empty wrapper list, an unloaded Facebook ad, an unknown ad object type)
                    // therefore ends in a single notifyAdFailed at the bottom.
                    boolean needNotify = true;
                    // A null info bean fails at once. The early return skips the needNotify check,
                    // so listeners still hear exactly one failure.
                    if(mAdModuleInfo == null)
                    {
                        notifyAdFailed();
                        return;
                    }
                    // Ad type 2: the ad comes from an SDK ad source
                    if(mAdModuleInfo.getAdType() == 2)
                    {
                        SdkAdSourceAdInfoBean sdkBean = mAdModuleInfo.getSdkAdSourceAdInfoBean();
                        moduleDataItem = mAdModuleInfo.getModuleDataItemBean();
                        if(sdkBean != null)
                        {
                            List<SdkAdSourceAdWrapper> wrapperList = sdkBean.getAdViewList();
                            // Only the first wrapper is used.
                            adWrapper = (wrapperList != null && !wrapperList.isEmpty()) ? wrapperList.get(0) : null;
                            Object nativeAdObj = adWrapper != null ? adWrapper.getAdObject() : null;
                            // The runtime type of the SDK ad object decides which wrapper field is
                            // filled.
                            if(nativeAdObj instanceof NativeAd)
                            {
                                facebookAd = new FacebookAdWrapper((NativeAd)nativeAdObj);
                                // A Facebook ad that is present but not loaded stays in
                                // facebookAd, yet this load counts as a failure, and needsReload
                                // treats that ad as unusable.
                                if(facebookAd.getAd() == null || !facebookAd.getAd().isAdLoaded())
                                {

                                }
                                else
                                {
                                    if(DebugLog.isEnabled())
                                    {
                                        DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位FB Native广告加载成功" + facebookAd.getAd().getId());
                                    }
                                    needNotify = false;
                                    notifyAdLoaded();
                                }
                            }
                            else if(nativeAdObj instanceof NativeContentAd)
                            {
                                admobContentAd = new AdmobContentAdWrapper((NativeContentAd)nativeAdObj);
                                if(admobContentAd.getAd() == null)
                                {

                                }
                                else
                                {
                                    needNotify = false;
                                    if(DebugLog.isEnabled())
                                    {
                                        DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位Admob NativeContentAd广告加载成功");
                                    }
                                    notifyAdLoaded();
                                }
                            }
                            else if(nativeAdObj instanceof NativeAppInstallAd)
                            {
                                admobInstallAd = new AdmobInstallAdWrapper((NativeAppInstallAd)nativeAdObj);
                                if(admobInstallAd.getAd() == null)
                                {

                                }
                                else
                                {
                                    needNotify = false;
                                    if(DebugLog.isEnabled())
                                    {
                                        DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位Admob NativeAppInstallAd广告加载成功");
                                    }
                                    notifyAdLoaded();
                                }
                            }
                            else
                            {
                                if(nativeAdObj instanceof com.mopub.nativeads.NativeAd)
                                {
                                    mopubAd = new MoPubAdWrapper((com.mopub.nativeads.NativeAd)nativeAdObj);

                                    // MoPub reports impressions and clicks through this listener.
                                    // The show and click statistics for this ad are therefore sent
                                    // here rather than in getAdView, and still only when both
                                    // source beans are set.
                                    mopubAd.getAd().setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener()
                                    {
                                        @Override
                                        public void onImpression(View view)
                                        {
                                            if(adWrapper != null && moduleDataItem != null)
                                            {
                                                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, adPosition);
                                            }
                                        }

                                        @Override
                                        public void onClick(View view)
                                        {
                                            if(adWrapper != null && moduleDataItem != null)
                                            {
                                                AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, adPosition);
                                            }
                                        }
                                    });
                                    if(DebugLog.isEnabled())
                                    {
                                        DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位MoPub NativeAd广告加载成功");
                                    }
                                    needNotify = false;
                                    notifyAdLoaded();
                                }
                            }
                        }
                    }
                    else
                    {

                        // Results that are not type 2 use the first AdInfoBean as an offline
                        // filler ad, but only if it has an icon. An empty list, a null first entry
                        // or a missing icon leaves needNotify true.
                        if(mAdModuleInfo.getAdInfoList() == null || mAdModuleInfo.getAdInfoList().size() <= 0
                                || mAdModuleInfo.getAdInfoList().get(0) == null || mAdModuleInfo.getAdInfoList().get(0).getIcon() == null)
                        {
                            ;
                        }
                        else
                        {
                            fillerAd = new FillerAdWrapper(mAdModuleInfo.getAdInfoList().get(0));
                            if(fillerAd.getAd() == null)
                            {

                            }
                            else
                            {
                                if(DebugLog.isEnabled())
                                {
                                    DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位离线广告加载成功" + fillerAd.getAd().getModuleId());
                                }
                                needNotify = false;
                                notifyAdLoaded();
                            }
                        }
                    }

                    if(needNotify)
                    {
                        notifyAdFailed();
                    }
                }

            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean adModuleInfo)
            {

            }

            @Override
            public void onAdFail(int errorCode)
            {
                // Clears the busy flag so a later loadAd can retry, then reports the failure. The
                // error code is not inspected.
                setLoading(false);
                notifyAdFailed();
            }

            @Override
            public void onAdShowed(Object extra)
            {

            }

            @Override
            public void onAdClicked(Object extra)
            {
                // Any exception from click reporting is caught and dropped, so the debug log line
                // below still runs when reporting throws.
                try
                {
                    if(adWrapper != null && moduleDataItem != null)
                    {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, adPosition);
                    }
                }
                catch (Exception e)
                {
                }
                if(DebugLog.isEnabled())
                {
                    DebugLog.debug(ShareAdManager.class.getSimpleName(), "分享界面广告位SDK广告onAdClicked()");
                }
            }

            @Override
            public void onAdClosed(Object extra)
            {

            }
        });
    }

    /**
     * Returns null when the activity is finishing or no wrapper is stored. Otherwise it checks the
     * wrappers in a fixed order: a loaded Facebook ad, then the filler, AdMob content, AdMob
     * install and MoPub. Each onAdInfoFinish call stores at most one of them. Each branch marks
     * its wrapper shown, which makes needsReload report true for it.
     */
    public synchronized View getAdView(Activity activity, AdCloseListener listener)
    {
        View view = null;
        if(activity.isFinishing())
        {
            return null;
        }
        if(facebookAd != null && facebookAd.getAd().isAdLoaded())
        {
            facebookAd.setShown(true);
            view = new ShareImageFacebookNativeView(activity, listener);
            ((ShareImageFacebookNativeView)view).setFbInfo(facebookAd.getAd());
            if(adWrapper != null && moduleDataItem != null)
            {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, adPosition);
            }
        }
        else if(fillerAd != null)
        {
            view = new ShareImageFillerAdView(activity);
            ((ShareImageFillerAdView)view).setFillerAdInfo(fillerAd.getAd());
            fillerAd.setShown(true);
            // Filler ads report their show through AdSdkApi.showAdvert instead of the SDK
            // statistic call, because adWrapper is only set for type-2 results.
            AdSdkApi.showAdvert(CameraApp.getApplication(), fillerAd.getAd(), adPosition, "");
        }
        else if(admobContentAd != null)
        {
            view = AdmobViewFactory.getInstance().createContentView(admobContentAd.getAd(), activity);
            admobContentAd.setShown(true);
            if(adWrapper != null)
            {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, adPosition);
            }
        }
        else if(admobInstallAd != null)
        {
            view = AdmobViewFactory.getInstance().createAppInstallView(admobInstallAd.getAd(), activity);
            admobInstallAd.setShown(true);
            if(adWrapper != null && moduleDataItem != null)
            {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper, adPosition);
            }
        }
        else if(mopubAd != null)
        {
            mopubAd.setShown(true);
            com.mopub.nativeads.NativeAd mAd = mopubAd.getAd();

            // MoPub builds its own view from the application context with no parent, and prepare
            // and renderAdView are then called on that same view. This ad's show statistic comes
            // from the impression listener set in loadAd.
            view = mAd.createAdView(CameraApp.getApplication(), null);
            mAd.prepare(view);
            mAd.renderAdView(view);
        }

        return view;
    }

    /**
     * Duplicates are not filtered. Pair each add with removeListener, or the singleton keeps the
     * listener reachable.
     */
    public synchronized void addListener(AdStateListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeListener(AdStateListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Iterates by index, with the size read once at the start. Within this class it is called only
     * from onAdInfoFinish, while the instance lock is held.
     */
    public void notifyAdLoaded()
    {
        if(!listeners.isEmpty())
        {
            int length = listeners.size();
            for(int index = 0; index < length; index++)
            {
                listeners.get(index).onAdLoaded();
            }
        }
    }

    /**
     * Called from onAdInfoFinish under the instance lock, and from onAdFail without it.
     */
    public void notifyAdFailed()
    {
        if(!listeners.isEmpty())
        {
            int length = listeners.size();
            for(int index = 0; index < length; index++)
            {
                listeners.get(index).onAdFailed();
            }
        }
    }

    /**
     * Receives one callback per completed load: onAdLoaded when a usable wrapper was stored,
     * onAdFailed otherwise.
     */
    public interface AdStateListener
    {
        public void onAdFailed();

        public void onAdLoaded();
    }
}
