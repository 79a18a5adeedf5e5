/*
 * Loads one ad for a sticker-store placement and shows it over an Activity, either as a custom
 * dialog or as an SDK-run interstitial. releaseIfUnused frees the ad slots and starts a new
 * request through AdManager2 only when no slot can still be shown. The result comes back through
 * adListener, which fills one slot according to the type of ad object returned. showAd later picks
 * the first usable slot in a fixed order: Facebook native, Facebook interstitial, AdMob
 * interstitial, offline filler, MoPub native. The slots, the SDK wrapper and module item used for
 * statistics, and the open dialog are all shared across these calls, so a load must finish before
 * showAd has anything to show, and releaseAll frees everything at the end.
 */
package com.jalvanex.camera.store.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import com.mopub.nativeads.NativeAd.MoPubNativeEventListener;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdChoiceBinder;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.WeakAdDataListener;
import com.jalvanex.camera.ad.wrapper.AdMobInterstitialWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FbInterstitialAdWrapper;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.ad.wrapper.MoPubAdWrapper;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.ui.ShapeUrlImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for displaying stickers store ads.
 */
public class AdDialogHelper {

    /**
     * Ad slots. One load result fills at most one of them, and each carries its own shown and
     * expired flags, which allAdsUnavailable reads.
     */
    private FacebookAdWrapper nativeAdWrapper = null;
    private FbInterstitialAdWrapper interstitialAdWrapper = null;
    private AdMobInterstitialWrapper admobInterstitialWrapper = null;
    private FillerAdWrapper offlineAdWrapper = null;
    private MoPubAdWrapper mopubAdWrapper = null;
    /**
     * The first SDK wrapper and module item from the last SDK result. They are needed for show and
     * click statistics, and neither release method clears them.
     */
    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean moduleDataItem;
    /**
     * The dialog that is currently open, or null once it has been dismissed.
     */
    private AlertDialog dialog;
    private Activity activity;

    /**
     * The activity is used as the parent of every dialog and as the tag for several log lines.
     */
    public AdDialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Show ad dialog.
     */
    public void showAd() {
        showAdDialog(activity);
    }

    /**
     * Passed to loadMediumRectById wrapped in a WeakAdDataListener. Only onAdInfoFinish and
     * onAdClicked do any work; the other callbacks are empty.
     */
    private AdSdkManager.ILoadAdvertDataListener adListener = new AdSdkManager.ILoadAdvertDataListener() {

        @Override
        public void onAdInfoFinish(boolean isServiceCance, AdModuleInfoBean moduleInfoBean) {
            // A null result is ignored, so the slots keep whatever state they already had, which
            // is null right after releaseIfUnused.
            if (moduleInfoBean != null) {
                // 2: the ad comes from a third-party SDK source
                if (moduleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean bean = moduleInfoBean
                            .getSdkAdSourceAdInfoBean();
                    // The module item is stored even when the SDK bean is null, so statistics can
                    // only be sent once adWrapper is also set.
                    moduleDataItem = moduleInfoBean.getModuleDataItemBean();
                    if (bean != null) {
                        List<SdkAdSourceAdWrapper> adViewList = bean.getAdViewList();
                        // Only the first wrapper is used.
                        adWrapper = (adViewList != null && !adViewList.isEmpty()) ? adViewList.get(0) : null;
                        // With no wrapper or no ad object, none of the type checks below matches
                        // and no slot is filled.
                        Object adObject = adWrapper != null ? adWrapper.getAdObject() : null;
                        // The imported NativeAd and InterstitialAd are the Facebook classes. The
                        // Google and MoPub classes are named in full, so each branch matches
                        // exactly one SDK type.
                        if (adObject instanceof NativeAd) {
                            nativeAdWrapper = new FacebookAdWrapper((NativeAd) adObject);
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(this.getClass().getSimpleName(), "Sticker support Native广告位FB广告加载成功"
                                        + nativeAdWrapper.getAd().getId());
                            }

                        } else if (adObject instanceof InterstitialAd) {
                            interstitialAdWrapper = new FbInterstitialAdWrapper((InterstitialAd) adObject);
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(activity.getClass().getSimpleName(), "Sticker support Native广告位Admob "
                                        + "NativeContentAd广告加载成功");
                            }

                        } else if (adObject instanceof com.google.android.gms.ads.InterstitialAd) {
                            admobInterstitialWrapper = new AdMobInterstitialWrapper((com.google.android.gms
                                    .ads.InterstitialAd) adObject);
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(activity.getClass().getSimpleName(), "Sticker support Native广告位Admob "
                                        + "NativeAppInstallAd广告加载成功");
                            }

                        } else if (adObject instanceof com.mopub.nativeads.NativeAd) {
                            mopubAdWrapper = new MoPubAdWrapper((com.mopub.nativeads.NativeAd) adObject);
                            if (DebugLog.isEnabled()) {
                                DebugLog.d(activity.getClass().getSimpleName(), "Sticker support Native广告位MoPub "
                                        + "NativeAd广告加载成功");
                            }
                        }
                    }
                } else if (moduleInfoBean.getAdInfoList() != null && moduleInfoBean.getAdInfoList().size() > 0
                        && moduleInfoBean.getAdInfoList().get(0) != null
                        && moduleInfoBean.getAdInfoList().get(0).getIcon() != null) {
                    // For a non-SDK result, the first ad info becomes the offline filler, but only
                    // when it has an icon; otherwise nothing is stored.
                    offlineAdWrapper = new FillerAdWrapper(moduleInfoBean.getAdInfoList().get(0));
                    if (DebugLog.isEnabled()) {
                        DebugLog.d(activity.getClass().getSimpleName(), "Sticker support Native广告位离线广告加载成功"
                                + offlineAdWrapper.getAdInfo().getModuleId());
                    }
                }
            }

        }

        @Override
        public void onAdFail(int reason) {

        }

        @Override
        public void onAdClicked(Object adObj) {
            // Any failure in the click statistic is swallowed, so the callback still reaches its
            // log line.
            try {
                if (adWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
                            AdConstants.AD_MODULE_ID);
                }
            } catch (Exception e) {

            }

            if (DebugLog.isEnabled()) {
                DebugLog.d(this.getClass().getSimpleName(), "Sticker support Native广告位SDK广告onAdClicked()");
            }
        }

        @Override
        public void onAdClosed(Object adObj) {

        }

        @Override
        public void onAdShowed(Object adObj) {

        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {

        }
    };

    /**
     * Returns true only when all five slots are unusable, each being empty, unloaded, already
     * shown or expired. For example, if the native slot is shown but the offline slot is neither
     * shown nor expired, the result is false. MoPub gets no loaded check, only null, shown and
     * expired.
     */
    private boolean allAdsUnavailable() {
        return (nativeAdWrapper == null || nativeAdWrapper.getAd() == null || !nativeAdWrapper.getAd().isAdLoaded()
                || nativeAdWrapper.isShown() || nativeAdWrapper.isExpired())
                && (interstitialAdWrapper == null || interstitialAdWrapper.getAd() == null
                        || !interstitialAdWrapper.getAd().isAdLoaded()
                        || interstitialAdWrapper.isShown() || interstitialAdWrapper.isExpired())
                && (admobInterstitialWrapper == null || admobInterstitialWrapper.getAd() == null
                        || !admobInterstitialWrapper.getAd().isLoaded() || admobInterstitialWrapper.isShown()
                        || admobInterstitialWrapper.isExpired())
                && (offlineAdWrapper == null || offlineAdWrapper.getAdInfo() == null
                        || offlineAdWrapper.isShown() || offlineAdWrapper.isExpired())
                && (mopubAdWrapper == null || mopubAdWrapper.getAd() == null
                || mopubAdWrapper.isShown() || mopubAdWrapper.isExpired());
    }

    /**
     * Releases the ads if none of them can be shown and requests a new one.
     */
    public void releaseIfUnused() {
        // If any slot can still be shown, nothing is freed and no new request is made.
        if (allAdsUnavailable()) {
            if (nativeAdWrapper != null) {
                nativeAdWrapper.destroy();
                nativeAdWrapper = null;
            }
            if (interstitialAdWrapper != null) {
                interstitialAdWrapper.destroy();
                interstitialAdWrapper = null;
            }
            if (admobInterstitialWrapper != null) {
                // Only the reference is dropped; unlike the other slots, destroy() is not called
                // here.
                admobInterstitialWrapper = null;
            }
            // The offline slot only holds an info bean, so dropping the reference is all the
            // release it needs.
            offlineAdWrapper = null;
            if (mopubAdWrapper != null) {
                mopubAdWrapper.destroy();
                mopubAdWrapper = null;
            }

            // Starts a new request, whose result arrives in adListener.onAdInfoFinish and fills
            // one slot.
            AdManager2.getInstance().loadMediumRectById(new WeakAdDataListener(adListener),
                    3476, AdConstants.AD_MODULE_ID);
        }
    }

    private void showAdDialog(Activity activity) {
        // A finishing activity gets no dialog, and no slot is marked as shown.
        if (activity.isFinishing()) {
            return;
        }
        // Only the first branch whose slot is ready runs, so each call shows at most one ad.
        if (nativeAdWrapper != null && nativeAdWrapper.getAd().isAdLoaded()) {
            // Marking the slot shown lets allAdsUnavailable count it as used, so the next
            // releaseIfUnused can replace it.
            nativeAdWrapper.setShown(true);
            dialog = new AlertDialog.Builder(activity, R.style.d3).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            // The content is set after show() because AlertDialog installs its own layout on first
            // show, which would replace content set earlier. The layout params are applied after
            // that.
            dialog.show();
            dialog.setContentView(R.layout.k6);
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            // The dialog wraps its content horizontally and fills the screen vertically.
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the dialog field and undoes registerViewForInteraction from
                    // bindNativeAdView. A failure while unregistering is logged and then dropped.
                    AdDialogHelper.this.dialog = null;
                    if (nativeAdWrapper != null && nativeAdWrapper.getAd() != null) {
                        try {
                            nativeAdWrapper.getAd().unregisterView();
                        } catch (Throwable e) {
                            DebugLog.e("PrestrainAdUtil", "", e);
                        }
                        AdDialogHelper.this.dialog = null;
                    }
                }
            });
            // Tapping close dismisses the dialog, which runs the dismiss listener above.
            ImageView close = (ImageView) window.findViewById(R.id.s3);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Puts the ad's choice badge into ad_choice_layout.
            AdChoiceBinder.bind(activity, nativeAdWrapper.getAd(), (FrameLayout)
                    window.findViewById(R.id.ad_choice_layout));
            bindNativeAdView(window);
            // The impression statistic is sent as soon as the dialog is shown, and only when SDK
            // data from the last result exists.
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
                        AdConstants.AD_MODULE_ID);
            }
        } else if (interstitialAdWrapper != null && interstitialAdWrapper.getAd().isAdLoaded()) {
            interstitialAdWrapper.setShown(true);
            // The SDK draws its own interstitial here, so no dialog is created and the dialog
            // field stays unchanged.
            interstitialAdWrapper.getAd().show();
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
                        AdConstants.AD_MODULE_ID);
            }
        } else if (admobInterstitialWrapper != null && admobInterstitialWrapper.getAd().isLoaded()) {
            admobInterstitialWrapper.setShown(true);
            admobInterstitialWrapper.getAd().show();
            if (adWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
                        AdConstants.AD_MODULE_ID);
            }
        } else if (offlineAdWrapper != null) {
            offlineAdWrapper.setShown(true);
            // The offline ad gets a dialog sized to the full screen dimensions held in ImageUtils.
            dialog = new AlertDialog.Builder(activity, R.style.f7).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setContentView(R.layout.dp);
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.width = ImageUtils.screenWidth;
            params.height = ImageUtils.screenHeight;
            window.setAttributes(params);
            final View closeView = window.findViewById(R.id.ad_close);
            final ImageView adImage = (ImageView) window.findViewById(R.id.u2);
            adImage.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(CameraApp.getApplication(), R.anim.z);

            // Self-repeating animation loop. The first message arrives after 200 ms, and each
            // handled message posts the next one 1500 ms later, so animations start at about 200,
            // 1700 and 3200 ms and continue until the dismiss listener removes message 1.
            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    adImage.startAnimation(animation);
                    sendEmptyMessageDelayed(1, 1500);
                }
            };
            handler.sendEmptyMessageDelayed(1, 200);
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    AdDialogHelper.this.dialog = null;
                    // Without removing the message, the handler would keep posting and animating
                    // after the dialog is gone.
                    handler.removeMessages(1);
                    adImage.clearAnimation();
                    adImage.setVisibility(View.INVISIBLE);
                }
            });
            bindOfflineAd(window);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Reports the offline ad as displayed, right after its views are bound.
            AdSdkApi.showAdvert(CameraApp.getApplication(), offlineAdWrapper.getAdInfo(), AdConstants.AD_MODULE_ID, "");
        } else if (mopubAdWrapper != null) {
            mopubAdWrapper.setShown(true);
            // The MoPub view is built from the application context, then prepared and rendered
            // before it becomes the dialog content. Impression and click statistics come from its
            // event listener rather than being sent at show time.
            com.mopub.nativeads.NativeAd ad = mopubAdWrapper.getAd();
            View bindingView = ad.createAdView(CameraApp.getApplication(), null);
            ad.prepare(bindingView);
            ad.renderAdView(bindingView);
            ad.setMoPubNativeEventListener(new MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    // Impression Tracking
                    if (adWrapper != null && moduleDataItem != null) {
                        AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
                                AdConstants.AD_MODULE_ID);
                    }
                }

                @Override
                public void onClick(View view) {
                    // Click Tracking
                    if (adWrapper != null && moduleDataItem != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, adWrapper,
                                AdConstants.AD_MODULE_ID);
                    }

                }
            });
            dialog = new AlertDialog.Builder(activity, R.style.f7).create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Because the MoPub view is the whole content, the lookups of ad_close and u2 below
            // search only that view, so its layout has to contain both ids.
            dialog.setContentView(bindingView);
            Window window = dialog.getWindow();
            LayoutParams params = window.getAttributes();
            params.width = ImageUtils.screenWidth;
            params.height = ImageUtils.screenHeight;
            window.setAttributes(params);
            final View closeView = window.findViewById(R.id.ad_close);
            final ImageView adImage = (ImageView) window.findViewById(R.id.u2);
            adImage.setVisibility(View.VISIBLE);
            final Animation animation = AnimationUtils.loadAnimation(CameraApp.getApplication(), R.anim.z);

            final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    adImage.startAnimation(animation);
                    sendEmptyMessageDelayed(1, 1500);
                }
            };
            handler.sendEmptyMessageDelayed(1, 200);
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    AdDialogHelper.this.dialog = null;
                    handler.removeMessages(1);
                    adImage.clearAnimation();
                    adImage.setVisibility(View.INVISIBLE);
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }


    /**
     * Fills the offline layout from the stored ad info. The views tx and g9 and the download
     * button all share one click handler, which reads offlineAdWrapper at click time and calls
     * clickAdvertWithToast.
     */
    private void bindOfflineAd(Window window) {
        KPNetworkImageView ai = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView at = (TextView) window.findViewById(R.id.ad_title);
        TextView ac = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView banner = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        TextView ad = (TextView) window.findViewById(R.id.ad_download);
        AdInfoBean adInfo = offlineAdWrapper.getAdInfo();
        ai.setImageUrl(adInfo.getIcon());
        at.setText(adInfo.getName());
        ac.setText(adInfo.getRemdMsg());
        banner.setImageUrl(adInfo.getBanner());
        ad.setText(R.string.fq);
        OnClickListener click = new OnClickListener() {

            @Override
            public void onClick(View v) {
                AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), offlineAdWrapper.getAdInfo(),
                        AdConstants.AD_MODULE_ID, null, false);
            }
        };
        window.findViewById(R.id.tx).setOnClickListener(click);
        window.findViewById(R.id.g9).setOnClickListener(click);
        ad.setOnClickListener(click);
    }

    /**
     * Fills the Facebook native layout. A missing cover image falls back to ad_default. The
     * button, image, title and body are registered as click targets inside ad_layout, and the
     * dismiss listener undoes this registration.
     */
    private void bindNativeAdView(Window window) {
        TextView at = (TextView) window.findViewById(R.id.ad_title);
        TextView ac = (TextView) window.findViewById(R.id.ad_context);
        ShapeUrlImageView cImage = (ShapeUrlImageView) window.findViewById(R.id.ad_cormImage);
        cImage.setShapeResouce(R.drawable.dialogs_ad_mark_outside);
        TextView cButton = (TextView) window.findViewById(R.id.ad_download);
        NativeAd nativeAd = nativeAdWrapper.getAd();
        at.setText(nativeAd.getAdTitle());
        ac.setText(nativeAd.getAdBody());
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        cImage.setDefaultImageResId(R.drawable.ad_default);
        cImage.setImageUrl(adCoverImage != null ? adCoverImage.getUrl() : null);
        cButton.setText(nativeAd.getAdCallToAction());
        List<View> clickViews = new ArrayList<>();
        clickViews.add(cButton);
        clickViews.add(cImage);
        clickViews.add(at);
        clickViews.add(ac);
        nativeAd.registerViewForInteraction(window.findViewById(R.id.ad_layout), clickViews);
    }

    /**
     * Frees every slot whether or not it was shown. Unlike releaseIfUnused, it neither dismisses
     * an open dialog nor requests a new ad.
     */
    public void releaseAll() {
        if (nativeAdWrapper != null) {
            nativeAdWrapper.destroy();
            nativeAdWrapper = null;
        }
        if (interstitialAdWrapper != null) {
            interstitialAdWrapper.destroy();
            interstitialAdWrapper = null;
        }
        if (admobInterstitialWrapper != null) {
            admobInterstitialWrapper = null;
        }
        offlineAdWrapper = null;
        if (mopubAdWrapper != null) {
            mopubAdWrapper.destroy();
            mopubAdWrapper = null;
        }
    }
}
