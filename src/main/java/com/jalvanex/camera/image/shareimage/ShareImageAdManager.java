/*
 * Holds one ad for the share screen. loadAd drops any ad it holds and asks AdManager2 for a card
 * native ad; the callback then places the returned object into at most one of five slots (Facebook
 * native, Facebook interstitial, AdMob interstitial, MoPub native, or an offline AdInfoBean) and
 * notifies the listeners. showAd picks the first held slot in that same order. It either shows the
 * SDK's own interstitial or builds an AlertDialog and binds the ad's fields into it. isAdEmpty
 * decides whether a new load is needed, so a load callback must have filled a slot before showAd
 * has anything to display. Most methods synchronize on the instance because the slots, the loading
 * flag and the dialog are shared between the load callback and the UI calls.
 */
package com.jalvanex.camera.image.shareimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdChoiceBinder;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.wrapper.AdMobInterstitialWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FbInterstitialAdWrapper;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.ad.wrapper.MoPubAdWrapper;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.ui.ShapeUrlImageView;

import java.util.ArrayList;
import java.util.List;

public class ShareImageAdManager {

    /**
     * Created lazily by getInstance; because it is static, the slots and listeners outlive any
     * single activity.
     */
    private static ShareImageAdManager instance;

    /**
     * Set when loadAd starts a request and cleared by either load callback; while true, further
     * loadAd calls return at once, so only one request runs at a time.
     */
    private boolean loading = false;

    /**
     * Ad slots. After a load callback at most one of these is non-null, and showAd tries them in
     * this declaration order: native, interstitial, AdMob, offline, MoPub.
     */
    private FacebookAdWrapper nativeAd;
    private FbInterstitialAdWrapper interstitialAd;
    private AdMobInterstitialWrapper admobAd;
    private FillerAdWrapper offlineAd;
    private MoPubAdWrapper mopubAd;
    /**
     * Taken from the last SDK-type result; show and click statistics are sent only when both this
     * and moduleData are non-null.
     */
    private SdkAdSourceAdWrapper sdkAdWrapper;
    private BaseModuleDataItemBean moduleData;
    /**
     * The dialog now on screen, if any; each dismiss listener sets it back to null.
     */
    private AlertDialog dialog;

    private ArrayList<AdLoadListener> listeners = new ArrayList<AdLoadListener>();
    /**
     * Position key passed with every show and click statistic and with the offline show and click
     * calls.
     */
    private String adPosition = AdConstants.AD_POSITION;

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private ShareImageAdManager() {
    }

    /**
     * Static synchronized, so two threads making the first call at the same time still create a
     * single instance.
     */
    public static synchronized ShareImageAdManager getInstance() {
        if (instance == null) {
            instance = new ShareImageAdManager();
        }
        return instance;
    }

    /**
     * Returns without doing anything if a request is running, or if isForceRefresh is false and
     * isAdEmpty reports a usable ad; a forced refresh therefore discards an unused loaded ad.
     */
    public synchronized void loadAd(final Activity activity, boolean isForceRefresh) {
        if (loading || (!isForceRefresh && !isAdEmpty())) {
            return;
        }

        // Set before the request is issued, so calls that arrive before a callback are rejected by
        // the check above.
        loading = true;

        // Every slot is emptied before the request, so the callback's result is the only ad held.
        // Facebook and MoPub wrappers are destroyed; the AdMob and offline slots and the SDK data
        // are only set to null.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (admobAd != null) {
            admobAd = null;
        }
        offlineAd = null;
        if (mopubAd != null) {
            mopubAd.destroy();
            mopubAd = null;
        }
        sdkAdWrapper = null;
        moduleData = null;

        AdManager2.getInstance().loadCardNativeAd(new AdSdkManager.ILoadAdvertDataListener() {

            @Override
            public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean moduleInfoBean) {
                // Takes the manager's monitor so slot writes cannot interleave with showAd or
                // isAdEmpty. loading is cleared first, so a listener notified below may call
                // loadAd again on the same thread; the monitor is reentrant.
                synchronized (ShareImageAdManager.this) {
                    setLoading(false);
                    if (moduleInfoBean == null) {
                        notifyAdFailed();
                        return;
                    }
                    // Any value other than 2 goes to the offline branch.
                    int adType = moduleInfoBean.getAdType();
                    if (adType == 2) { // SDK广告
                        SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
                        moduleData = moduleInfoBean.getModuleDataItemBean();
                        if (sdkAdSourceAdInfoBean != null) {
                            List<SdkAdSourceAdWrapper> wrapperList = sdkAdSourceAdInfoBean.getAdViewList();
                            // Only the first wrapper is used; a null or empty list leaves
                            // sdkAdWrapper null, and control falls through to notifyAdFailed at
                            // the end.
                            sdkAdWrapper = (wrapperList != null && !wrapperList.isEmpty()) ? wrapperList.get(0) : null;
                            Object object = sdkAdWrapper != null ? sdkAdWrapper.getAdObject() : null;
                            // The runtime class of the ad object picks the slot. Facebook and
                            // AdMob ads count only if already loaded; otherwise the wrapper stays
                            // in its slot, control falls through to notifyAdFailed, and isAdEmpty
                            // still reports empty because it checks the same loaded flag.
                            if (object instanceof NativeAd) {
                                nativeAd = new FacebookAdWrapper((NativeAd) object);
                                if (nativeAd.getAd() != null && nativeAd.getAd().isAdLoaded()) {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.d(ShareImageAdManager.class.getSimpleName(), "分享界面广告位FB Native广告加载成功" + nativeAd.getAd().getId());
                                    }
                                    notifyAdLoaded();
                                    return;
                                }
                            } else if (object instanceof InterstitialAd) {
                                interstitialAd = new FbInterstitialAdWrapper((InterstitialAd) object);
                                if (interstitialAd.getAd() != null && interstitialAd.getAd().isAdLoaded()) {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.d(ShareImageAdManager.class.getSimpleName(), "分享全屏广告位FB全屏广告加载成功");
                                    }
                                    notifyAdLoaded();
                                    return;
                                }
                            } else if (object instanceof com.google.android.gms.ads.InterstitialAd) {
                                admobAd = new AdMobInterstitialWrapper((com.google.android.gms.ads.InterstitialAd) object);
                                if (admobAd.getAd() != null && admobAd.getAd().isLoaded()) {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.d(ShareImageAdManager.class.getSimpleName(), "分享全屏广告位Admob全屏广告加载成功" + admobAd.getAd().getAdUnitId());
                                    }
                                    notifyAdLoaded();
                                    return;
                                }
                            } else if (object instanceof com.mopub.nativeads.NativeAd) {
                                mopubAd = new MoPubAdWrapper((com.mopub.nativeads.NativeAd) object);
                                if (DebugLog.isEnabled()) {
                                    DebugLog.d(ShareImageAdManager.class.getSimpleName(), "分享全屏广告位MoPub Native广告加载成功" + mopubAd.getAd().getAdUnitId());
                                }
                                notifyAdLoaded();
                                return;
                            }
                        }
                    } else { // 离线广告
                        // Fails unless the first AdInfoBean exists and has an icon; entries after
                        // the first are ignored.
                        if (moduleInfoBean.getAdInfoList() == null || moduleInfoBean.getAdInfoList().size() <= 0
                                || moduleInfoBean.getAdInfoList().get(0) == null || moduleInfoBean.getAdInfoList().get(0).getIcon() == null) {
                            notifyAdFailed();
                            return;
                        }

                        offlineAd = new FillerAdWrapper(moduleInfoBean.getAdInfoList().get(0));
                        if (DebugLog.isEnabled()) {
                            DebugLog.d(getClass().getSimpleName(), "分享界面广告位离线广告加载成功" + offlineAd.getAd().getModuleId());
                        }
                        notifyAdLoaded();
                        return;
                    }
                    // Reached for an SDK result with no info bean, no wrapper, an unloaded
                    // Facebook or AdMob ad, or an object of any other class.
                    notifyAdFailed();
                }
            }

            @Override
            public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {

            }

            // This callback does not take the monitor itself, so it clears loading through the
            // synchronized setter.
            @Override
            public void onAdFail(int statusCode) {
                setLoading(false);
                notifyAdFailed();
            }

            @Override
            public void onAdShowed(Object adObject) {
            }

            // The statistic needs the wrapper and module data saved in onAdInfoFinish; any
            // Exception from the statistic call is discarded, so the click handling goes on to
            // log.
            @Override
            public void onAdClicked(Object adObject) {
                if (sdkAdWrapper != null && moduleData != null) {
                    try {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleData, sdkAdWrapper, adPosition);
                    } catch (Exception e) {

                    }
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.d(ShareImageAdManager.class.getSimpleName(), "分享界面广告位SDK广告onAdClicked()");
                }
            }

            @Override
            public void onAdClosed(Object adObject) {

            }
        });
    }

    /**
     * True only when no slot holds a displayable ad. A slot is displayable if it is non-null, has
     * an ad object, is loaded (checked for Facebook and AdMob only) and is neither shown nor
     * expired. Example: once showAd marks a Facebook native ad shown, its clause becomes true;
     * with the other slots null the result is true, and the next loadAd refreshes.
     */
    public synchronized boolean isAdEmpty() {
        return (nativeAd == null || nativeAd.getAd() == null || !nativeAd.getAd().isAdLoaded() || nativeAd.isShown() || nativeAd.isExpired())
                && (interstitialAd == null || interstitialAd.getAd() == null || !interstitialAd.getAd().isAdLoaded() || interstitialAd.isShown() || interstitialAd.isExpired())
                && (admobAd == null || admobAd.getAd() == null || !admobAd.getAd().isLoaded() || admobAd.isShown() || admobAd.isExpired())
                && (offlineAd == null || offlineAd.getAd() == null || offlineAd.isShown() || offlineAd.isExpired())
                && (mopubAd == null || mopubAd.getAd() == null || mopubAd.isShown() || mopubAd.isExpired());
    }

    /**
     * The inverse of isAdEmpty, read under the same lock.
     */
    public synchronized boolean isAdAvailable() {
        return !isAdEmpty();
    }

    /**
     * Synchronized so a write from onAdFail, which runs outside the monitor, is seen by loadAd on
     * other threads.
     */
    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Shows the first slot that holds a ready ad, in the order Facebook native, Facebook
     * interstitial, AdMob, offline, MoPub, and marks it shown so that isAdEmpty treats it as used.
     * Nothing happens if every slot is null or not loaded.
     */
    public synchronized void showAd(final Activity activity) {
        // A finishing activity is not given a dialog, and no slot is marked shown.
        if (activity.isFinishing()) {
            return;
        }
        if (nativeAd != null && nativeAd.getAd().isAdLoaded()) {
            nativeAd.setShown(true);
            dialog = new AlertDialog.Builder(activity, R.style.d3).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // setContentView runs after show(), so the custom layout replaces the content that the
            // AlertDialog installs when it is first shown.
            dialog.show();
            dialog.setContentView(R.layout.k6);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width wraps the layout while the height fills the window.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // On dismiss the Facebook ad is unregistered from the views registered in
            // bindNativeAd; any Throwable is logged rather than rethrown, so the dismiss still
            // completes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                    if (nativeAd != null && nativeAd.getAd() != null) {
                        try {
                            nativeAd.getAd().unregisterView();
                        } catch (Throwable e) {
                            DebugLog.e("PrestrainAdUtil", "", e);
                        }
                        dialog = null;
                    }
                }
            });

            // The close button dismisses through the field; the listener above then clears it.
            ImageView closeBtn = (ImageView) window.findViewById(R.id.s3);
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            // Fills the views and registers them for clicks, then AdChoiceBinder places the ad
            // choices control into ad_choice_layout.
            bindNativeAd(window);

            AdChoiceBinder.bind(activity, nativeAd.getAd(), (FrameLayout) window.findViewById(R.id.ad_choice_layout));

            // The show statistic is sent when the dialog opens, and only for an ad that came from
            // an SDK result with module data.
            if (sdkAdWrapper != null && moduleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleData, sdkAdWrapper, adPosition);
            }
        } else if (interstitialAd != null && interstitialAd.getAd().isAdLoaded()) {
            interstitialAd.setShown(true);
            interstitialAd.getAd().show();

            if (sdkAdWrapper != null && moduleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleData, sdkAdWrapper, adPosition);
            }
        } else if (admobAd != null && admobAd.getAd().isLoaded()) {
            admobAd.setShown(true);
            admobAd.getAd().show();

            if (sdkAdWrapper != null && moduleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleData, sdkAdWrapper, adPosition);
            }
        } else if (offlineAd != null) {
            offlineAd.setShown(true);
            dialog = new AlertDialog.Builder(activity, R.style.f7).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setContentView(R.layout.dp);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ImageUtils.screenWidth;
            lp.height = ImageUtils.screenHeight;
            window.setAttributes(lp);

            View closeBtn = window.findViewById(R.id.ad_close);
            final ImageView closeBtnIcon = (ImageView) window.findViewById(R.id.u2);
            closeBtnIcon.setVisibility(View.VISIBLE);

            // Replays the close icon animation until the dialog is dismissed
            final Animation animation = AnimationUtils.loadAnimation(CameraApp.getApplication(), R.anim.z);
            // Each message starts the animation and posts message 1 again after 1500 ms; the first
            // is posted after 200 ms. The icon therefore animates at 200, 1700, 3200 ms and so on
            // until removeMessages in the dismiss listener ends the chain.
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    closeBtnIcon.startAnimation(animation);
                    this.sendEmptyMessageDelayed(1, 1500);
                }
            };
            handler.sendEmptyMessageDelayed(1, 200);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                    handler.removeMessages(1);
                    closeBtnIcon.clearAnimation();
                    closeBtnIcon.setVisibility(View.INVISIBLE);
                }
            });

            // bindOfflineAd reads offlineAd, which is non-null in this branch.
            bindOfflineAd(window);

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            AdSdkApi.showAdvert(CameraApp.getApplication(), offlineAd.getAd(), adPosition, "");
        } else if (mopubAd != null) {
            mopubAd.setShown(true);
            com.mopub.nativeads.NativeAd ad = mopubAd.getAd();
            View view = ad.createAdView(CameraApp.getApplication(), null);
            ad.prepare(view);
            ad.renderAdView(view);
            ad.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    if (sdkAdWrapper != null && moduleData != null) {
                        AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleData, sdkAdWrapper, adPosition);
                    }
                }

                @Override
                public void onClick(View view) {
                    if (sdkAdWrapper != null && moduleData != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleData, sdkAdWrapper, adPosition);
                    }
                }
            });

            // Uses the same full-screen dialog and close-icon loop as the offline branch, but the
            // content is the MoPub view, and ad_close and u2 are looked up in the window that
            // holds it.
            dialog = new AlertDialog.Builder(activity, R.style.f7).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setContentView(view);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ImageUtils.screenWidth;
            lp.height = ImageUtils.screenHeight;
            window.setAttributes(lp);

            View closeBtn = window.findViewById(R.id.ad_close);
            final ImageView closeBtnIcon = (ImageView) window.findViewById(R.id.u2);
            closeBtnIcon.setVisibility(View.VISIBLE);

            final Animation animation = AnimationUtils.loadAnimation(CameraApp.getApplication(), R.anim.z);
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    closeBtnIcon.startAnimation(animation);
                    this.sendEmptyMessageDelayed(1, 1500);
                }
            };
            handler.sendEmptyMessageDelayed(1, 200);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                    handler.removeMessages(1);
                    closeBtnIcon.clearAnimation();
                    closeBtnIcon.setVisibility(View.INVISIBLE);
                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Copies the icon, name, recommendation message and banner of the offline AdInfoBean into the
     * dialog and makes three views open the ad through clickAdvertWithToast. The listener reads
     * offlineAd when a click happens, not when it is bound.
     */
    private void bindOfflineAd(Window window) {
        KPNetworkImageView iconView = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView titleView = (TextView) window.findViewById(R.id.ad_title);
        TextView contextView = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView cormImageView = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        TextView downloadBtn = (TextView) window.findViewById(R.id.ad_download);

        AdInfoBean ad = offlineAd.getAd();
        iconView.setImageUrl(ad.getIcon());
        titleView.setText(ad.getName());
        contextView.setText(ad.getRemdMsg());
        cormImageView.setImageUrl(ad.getBanner());
        downloadBtn.setText(R.string.fq);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), offlineAd.getAd(), adPosition, null, false);
            }
        };
        // One listener serves the tx view, the g9 view and the download button, so each of them
        // opens the same ad.
        window.findViewById(R.id.tx).setOnClickListener(onClickListener);
        window.findViewById(R.id.g9).setOnClickListener(onClickListener);
        downloadBtn.setOnClickListener(onClickListener);
    }

    /**
     * Fills title, body, cover image and call to action from the Facebook NativeAd and registers
     * the g9 container with four child views, so the SDK handles their clicks; the dismiss
     * listener in showAd undoes this registration.
     */
    private synchronized void bindNativeAd(Window window) {

        TextView titleView = (TextView) window.findViewById(R.id.ad_title);
        TextView contextView = (TextView) window.findViewById(R.id.ad_context);
        ShapeUrlImageView cormImageView = (ShapeUrlImageView) window.findViewById(R.id.ad_cormImage);
        cormImageView.setShapeResouce(R.drawable.dialogs_ad_mark_outside);
        TextView downloadBtn = (TextView) window.findViewById(R.id.ad_download);

        NativeAd ad = nativeAd.getAd();
        titleView.setText(ad.getAdTitle());
        contextView.setText(ad.getAdBody());
        NativeAd.Image image = ad.getAdCoverImage();
        // The default image is set before the URL, which stays null when the ad has no cover
        // image.
        cormImageView.setDefaultImageResId(R.drawable.ad_default);
        String imageUrl = null;
        if (image != null) {
            imageUrl = image.getUrl();
        }
        cormImageView.setImageUrl(imageUrl);
        downloadBtn.setText(ad.getAdCallToAction());

        List<View> clickViews = new ArrayList<View>();
        clickViews.add(titleView);
        clickViews.add(contextView);
        clickViews.add(cormImageView);
        clickViews.add(downloadBtn);

        ad.registerViewForInteraction(window.findViewById(R.id.g9), clickViews);
    }

    /**
     * Outcome callbacks for a load; they run on whatever thread the AdManager2 callback uses, and
     * onAdInfoFinish holds the manager's monitor while calling them.
     */
    public static interface AdLoadListener {

        public void onAdLoaded();

        public void onAdFailed();
    }

    /**
     * The listener count is read once before the loop, so a listener appended during dispatch is
     * not called this time.
     */
    public void notifyAdLoaded() {
        if (!listeners.isEmpty()) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onAdLoaded();
            }
        }
    }

    /**
     * Same index-based dispatch as notifyAdLoaded, for failures.
     */
    public void notifyAdFailed() {
        if (!listeners.isEmpty()) {
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onAdFailed();
            }
        }
    }

}
