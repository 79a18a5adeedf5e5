/*
 * Shows one store filter (preview image or GIF, name, count line, cover colour) and gates it
 * behind an unlock step unless the user already owns it. The unlock step is a reward-video dialog,
 * a share, or an ad polled for while a balloon animation runs. onCreate takes the filter from the
 * intent or requests it by map id. bindContent fills the views, and updateDownloadState chooses
 * between the unlock panel and the download panel. Every unlock path ends in onUnlocked, which
 * records the unlock, broadcasts it and calls startDownloadAction. That either starts a
 * DownloadManager download, whose listener drives updateViewProgress, or hands the filter back
 * through setResult and finish. The ad listener, both countdown timers and the balloon view share
 * the adLoaded and adShown flags, and cancelBalloonAnimation tears them down together.
 */
package com.jalvanex.camera.filterstore.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.InterstitialAd;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdInfoBean;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.extra.util.PurchaseRecordManager;
import com.jalvanex.camera.facebooksdk.FacebookShareCallback;
import com.jalvanex.camera.facebooksdk.FacebookShareHelper;
import com.jalvanex.camera.filterstore.FilterStatsReporter;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterCloudStore;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.filterstore.download.DownloadListener;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.filterstore.gif.GifLoader;
import com.jalvanex.camera.filterstore.imageloade.BitmapFileSaver;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkRenderingView;
import com.jalvanex.camera.filterstore.utils.DisplayUtils;
import com.jalvanex.camera.filterstore.utils.StoreHttpUtil;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.shareimage.ShareImageRenderer;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.purchase.PurchaseDialog;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.camera.share.ShareCallback;
import com.jalvanex.camera.share.SharePopup;
import com.jalvanex.camera.store.util.StoreImageHolder;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.ui.ShuffleView;
import com.jalvanex.camera.utils.ActivityLauncher;
import android.os.CountDownTimer;
import com.jalvanex.camera.utils.EnvUtils;
import com.jalvanex.camera.utils.MarketUtils;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;
import com.jalvanex.camera.vip.subscription.SubscriptionManager;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows the details of a store filter and handles unlocking and downloading it.
 */
public class FilterDetailsActivity extends CustomThemeActivity {

    public final static int DETAILS_DOWNLOADING_REQ = 1001;
    /**
     * Compared against msg.arg1 in imageHandler; a message carrying this value unlocks the filter
     * there, as if a reward had been earned.
     */
    public final static int REFRESH_VIDEO_FINISH_CODE = 1002;
    private TextView titleView;
    private KPNetworkRenderingView renderingView;
    private GifImageView gifView;
    private LinearLayout unlockLayout;
    private RelativeLayout actionLayout;
    private TextView actionText;
    private ImageView shareButton;
    private Context appContext;
    /**
     * Filter on screen, set from the intent extra in onCreate or from downloadHandler's message;
     * most methods after bindContent dereference it without a null check, so they rely on it being
     * set.
     */
    private FilterContentInfo contentInfo;
    private ProgressView loadingView;
    private RelativeLayout contentLayout;
    /**
     * True when the filter arrived as an intent extra; exitDetails reopens the store only when
     * this is false, that is, when the screen was opened by map id.
     */
    private boolean hasContentExtra;
    private ShuffleView balloonView;
    /**
     * Second-precision time of the last completed share, written by ShareCompletionCallback and
     * consumed in onResume, which unlocks once at least 3 seconds have passed since it.
     */
    private Date pauseTime;
    /**
     * Used in a format-then-parse round trip to drop milliseconds, so pauseTime and resumeTime
     * compare in whole seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Date resumeTime;

    private TextView nameView;
    private TextView subtitleView;
    private ImageView coverView;

    private Button downloadButton;
    private ProgressBar progressBar;
    private DownloadManager downloadManager;

    private FilterStatsReporter statsReporter;
    private FacebookShareHelper facebookHelper;
    private CallbackManager callbackManager;

    /**
     * Entrance codes from the intent (defaults -1, -1 and 0); they are forwarded to the upload
     * events and tested in showShareDialog to decide whether to launch a follow-up screen.
     */
    private int storeEntrance;
    private int moreStoreEntrance;
    private int detailStoreEntrance;
    private android.support.v7.app.AlertDialog shareDialog;
    private GifLoader gifLoader;
    private LinearLayout tapHintLayout;
    /**
     * Created lazily when the reward dialog reports action type 1; onActivityResult forwards
     * request code 1009 to it.
     */
    private PurchaseHelper sharePopup;
    private PurchaseDialog videoRewardHelper;
    private SharePopup shareHelper;
    ProgressDialog progressDialog;
    private Bitmap shareBitmap;
    /**
     * Cleared on every onResume; AdDelayTimer only starts a new ad poll while it is false.
     */
    private boolean reshowBlocked;
    private AdPollTimer adPollTimer;

    private AlertDialog gosmsDialog;
    private NativeAd nativeAd;
    private AdInfoBean adInfo;
    private InterstitialAd interstitialAd;
    private AlertDialog adInfoDialog;
    private SubscriptionDialog subscriptionDialog;
    private AlertDialog nativeAdDialog;

    private SdkAdSourceAdWrapper adWrapper;
    private BaseModuleDataItemBean adModuleItem;

    /**
     * adShown limits showAdIfReady to one ad per poll cycle, and adLoaded is set by adListener
     * once a usable ad is stored; resetAdState clears both when a new cycle starts.
     */
    private boolean adShown = false;
    private boolean adLoaded = false;

    /**
     * Receives ad load results. For ad type 2 it keeps the first SDK wrapper and stores its object
     * as either a NativeAd or an InterstitialAd. For any other type it keeps the first offline
     * AdInfoBean that has an icon. adLoaded becomes true only when one of these was stored, and
     * AdPollTimer's ticks pick that up.
     */
    private AdSdkManager.ILoadAdvertDataListener adListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean moduleInfoBean) {

            if (moduleInfoBean != null) {
                // Type 2 is the SDK ad source branch; adModuleItem is kept even when no ad object
                // follows, for the click and show statistics.
                if (moduleInfoBean.getAdType() == 2) {
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
                    adModuleItem = moduleInfoBean.getModuleDataItemBean();
                    if (sdkAdSourceAdInfoBean != null) {
                        List<SdkAdSourceAdWrapper> adList = sdkAdSourceAdInfoBean.getAdViewList();
                        // Only the first wrapper is used; a null or empty list leaves adWrapper
                        // null, so the instanceof checks fail and adLoaded stays false.
                        adWrapper = (adList != null && !adList.isEmpty()) ? adList.get(0) : null;
                        Object ad = adWrapper != null ? adWrapper.getAdObject() : null;
                        if (ad instanceof NativeAd) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("FilterDetailsActivity", "滤镜商店视频广告位FB广告加载成功");
                            }
                            adLoaded = true;
                            nativeAd = (NativeAd) ad;
                        } else if (ad instanceof InterstitialAd) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("FilterDetailsActivity", "滤镜商店视频广告位Admob全屏广告加载成功" + ((InterstitialAd) ad).getAdUnitId());
                            }
                            adLoaded = true;
                            interstitialAd = (InterstitialAd) ad;
                        }
                    }
                } else {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("FilterDetailsActivity", "滤镜商店视频广告位离线广告加载成功");
                    }
                    // An offline result counts only when its first entry is non-null and has an
                    // icon; otherwise adLoaded stays false, and the poll timer will end with the
                    // fallback dialog.
                    if(moduleInfoBean.getAdInfoList()!=null&&moduleInfoBean.getAdInfoList().size()>0){
                        if(moduleInfoBean.getAdInfoList().get(0)!=null&&moduleInfoBean.getAdInfoList().get(0).getIcon() !=null){
                            adLoaded = true;
                            adInfo = moduleInfoBean.getAdInfoList().get(0);
                        }
                    }
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {
        }

        @Override
        public void onAdClicked(Object adData) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("FilterDetailsActivity", "试试手气Native广告位SDK广告onAdClicked()");
            }
            // Click statistics are sent only when both the wrapper and module item are known; the
            // native ad dialog is then closed, which through its dismiss listener unlocks the
            // filter. Exceptions are swallowed.
            try {
                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdConstants.FILTER_STORE_AD_CLICK_POSITION);
                }
                if (!isFinishing() && nativeAdDialog != null) {
                    if (nativeAdDialog.isShowing()) {
                        nativeAdDialog.dismiss();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAdShowed(Object adData) {
        }

        @Override
        public void onAdFail(int statusCode) {
        }

        @Override
        public void onAdClosed(Object adData) {
        }
    };

    /**
     * Set in onDestroy; timer callbacks check it so that no dialog is shown after the activity is
     * gone.
     */
    private boolean destroyed;
    /**
     * Starts true and is cleared whenever updateDownloadState shows the unlock panel;
     * showShareDialog uses it to choose the tip text.
     */
    private boolean freeAccessAllowed = true;
    /**
     * Set while a local share is being prepared or shown, and cleared when the share completes,
     * the preview is touched, or back closes the share panel.
     */
    private boolean shareInProgress;
    /**
     * Set by unlockFilter and cleared at the end of onUnlocked; while it is true,
     * startDownloadAction does not return the result and finish for a filter that is already
     * enabled.
     */
    private boolean unlockGranted;

    private AdDelayTimer adDelayTimer;

    // preview image url used for sharing
    private String shareImagePath = "";

    /**
     * Source of the preview: TYPE_ZIP requests preview images by zip id, TYPE_ONLINE uses the
     * preview URL directly. It comes from the intent extra (default -1), or is TYPE_ONLINE when
     * the filter is loaded by map id.
     */
    int resType;

    /**
     * Download callbacks for this filter only. getTag returns the class name, which onDestroy uses
     * to drop every listener registered under it, and onStop removes this instance directly.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onProgress(String url, int recordProgress) {
            String packageName = null;
            if (contentInfo != null) {
                packageName = contentInfo.getPackageName();
            }
            // The manager reports progress keyed by package name, so updates for any other
            // download are ignored.
            if (packageName != null && packageName.equals(url)) {
                updateViewProgress(recordProgress);
            }
        }

        @Override
        public String getPackageName() {
            if (contentInfo != null) {
                return contentInfo.getPackageName();
            }
            return null;
        }

        @Override
        public String getTag() {
            return FilterDetailsActivity.class.getCanonicalName();
        }

        @Override
        public void onFailed(String s) {
            // Failure is posted to the UI thread because onDownloadFinished changes views and
            // shows a toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDownloadFinished();
                }
            });
        }

    };

    /**
     * Starts the waiting animation and an ad poll of 20 s that ticks every second, so at most
     * about 20 checks. Ad state is reset so that an ad from an earlier cycle is not reused. A
     * second call while a balloon view exists does nothing.
     */
    public void startBalloonAnimation() {
        if (balloonView == null) {
            balloonView = new ShuffleView(FilterDetailsActivity.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            balloonView.setLayoutParams(params);
            balloonView.attatchActivity(FilterDetailsActivity.this);
            balloonView.start();

            adPollTimer = new AdPollTimer(20000L, 1000L);
            adPollTimer.start();
            resetAdState();
        }
    }

    /**
     * Teardown of the view is posted to its own queue, and the field is nulled only inside that
     * runnable; the inner null check covers a second call made before the first runnable ran. Both
     * timers are cancelled at once, so calling this from a timer callback also stops that timer.
     */
    private void cancelBalloonAnimation() {
        try {
            if (balloonView != null) {
                // Runs later on the view's thread, so balloonView can already have been nulled by
                // an earlier posted runnable.
                balloonView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (balloonView != null) {
                            balloonView.setVisibility(View.GONE);
                            balloonView.stop();
                            balloonView.deattach(FilterDetailsActivity.this);
                        }
                        balloonView = null;
                    }
                });
            }

            // Cancel before nulling so a pending onFinish of the delay timer cannot start another
            // poll.
            if (adDelayTimer != null) {
                adDelayTimer.cancel();
                adDelayTimer = null;
            }

            if (adPollTimer != null) {
                adPollTimer.cancel();
                adPollTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy; it overrides no callbacks.
     */
    private PurchaseHelper.PurchaseListener shareListener = new PurchaseHelper.PurchaseListener() {
    };

    /**
     * Registered through PurchaseDialog.addListener, so it can receive rewards for other filters;
     * the package comparison makes only a reward for the shown filter unlock it. Work is moved to
     * the UI thread because onUnlocked touches views.
     */
    private PurchaseDialog.PurchaseListener videoListener = new PurchaseDialog.PurchaseListener() {
        @Override
        public void onPurchased(Object extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (extra != null) {
                        if (extra instanceof FilterContentInfo) {
                            String packageName = ((FilterContentInfo) extra).getPackageName();
                            // On a match the content is marked unlocked before onUnlocked, so the
                            // later download path sees it as unlocked.
                            if (packageName.equals(contentInfo.getPackageName())) {
                                contentInfo.setUnlocked(true);
                                onUnlocked();
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onPurchaseFailed(Object extra) {

        }
    };

    /**
     * Action callback of the reward dialog: type 0 opens the subscription dialog with argument 10,
     * and type 1 with a FilterContentInfo extra passes the current contentInfo, not the extra, to
     * a lazily created PurchaseHelper. Any other type is ignored.
     */
    private PurchaseDialog.ActionListener videoCallback = new PurchaseDialog.ActionListener() {
        @Override
        public void onAction(int type, Object extra) {
            // The subscription dialog is created once and reused; onDestroy releases it and
            // onActivityResult offers results to it first.
            if (type == 0) {
                //vip page
                if (subscriptionDialog == null) {
                    subscriptionDialog = new SubscriptionDialog(FilterDetailsActivity.this);
                }
                subscriptionDialog.show(10);
            } else if (type == 1) {
                if (extra instanceof FilterContentInfo) {
                    if (sharePopup == null) {
                        sharePopup = new PurchaseHelper(FilterDetailsActivity.this);
                    }
                    sharePopup.onSelectFilter(contentInfo);
                }
            }
        }
    };

    /**
     * The Facebook SDK is initialised before FacebookShareHelper is built, and the purchase
     * listeners are registered before the content is bound, so a reward arriving during setup is
     * not lost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(FilterDetailsActivity.this);
        setContentView(R.layout.du);
        appContext = FilterDetailsActivity.this;
        downloadManager = DownloadManager.getInstance();
        statsReporter = new FilterStatsReporter(FilterDetailsActivity.this);
        facebookHelper = new FacebookShareHelper(FilterDetailsActivity.this);
        callbackManager = facebookHelper.getCallbackManager();
        shareHelper = new SharePopup(FilterDetailsActivity.this);
        PurchaseHelper.addListener(shareListener);
        PurchaseDialog.addListener(videoListener);
        titleView = (TextView) findViewById(R.id.v6);
        gifView = (GifImageView) findViewById(R.id.u9);
        renderingView = (KPNetworkRenderingView) findViewById(R.id.u8);
        tapHintLayout = (LinearLayout) findViewById(R.id.uk);
        unlockLayout = (LinearLayout) findViewById(R.id.ue);
        actionText = (TextView) findViewById(R.id.uf);
        actionLayout = (RelativeLayout) findViewById(R.id.uh);
        downloadButton = (Button) findViewById(R.id.uj);
        progressBar = (ProgressBar) findViewById(R.id.ui);
        downloadButton.setTextSize(21);
        shareButton = (ImageView) findViewById(R.id.uc);
        nameView = (TextView) findViewById(R.id.ub);
        subtitleView = (TextView) findViewById(R.id.ud);
        coverView = (ImageView) findViewById(R.id.ua);
        loadingView = (ProgressView) findViewById(R.id.u4);
        contentLayout = (RelativeLayout) findViewById(R.id.u5);

        // Touching the preview closes the share panel; returning false lets the view still handle
        // the touch itself.
        findViewById(R.id.u8).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                shareInProgress = false;
                shareHelper.hideSharePanel();
                return false;
            }
        });

        // Back control: finishes with the shared-element transition, then exitDetails may reopen
        // the store.
        findViewById(R.id.ug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAfterTransition(FilterDetailsActivity.this);
                exitDetails();
            }
        });

        setupUnlockClick();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareButtonClick();
            }
        });

        // Entrance values are read before content binding because startDownloadAction and
        // showShareDialog report and branch on them.
        Intent intent = getIntent();
        contentInfo = (FilterContentInfo) intent.getSerializableExtra("extra_contentInfoBO");
        String mapId = intent.getStringExtra("extra_map_id");
        storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
        moreStoreEntrance = intent.getIntExtra("extra_more_store_entrance", -1);
        detailStoreEntrance = intent.getIntExtra("extra_detail_store_entrance", 0);
        boolean isPipEntry = intent.getBooleanExtra("extra_type_is_pip", false);
        boolean isWecloudEntry = intent.getBooleanExtra("extra_is_wecloud_enter",false);
        int pushType = intent.getIntExtra("com.jalvanex.camera.extra.PUSH_TYPE",0);

        // Entry-point override: a wecloud entry sets detail entrance 6, push type 1 sets 12 and
        // push type 2 sets 13, and each of these uploads an enter-detail event. Other entries keep
        // the intent value and upload nothing here.
        if(isWecloudEntry||pushType==1){
            if(isWecloudEntry){
                detailStoreEntrance = 6;
            }else{
                detailStoreEntrance = 12;
            }
            // The fourth argument is 4 for a picture-in-picture entry and 1 otherwise; mapId + ""
            // turns a null id into the text "null".
            BgDataUploader.uploadTabPosition("n_store_enter_detail", null, String.valueOf(storeEntrance), isPipEntry ? String.valueOf(4) : String.valueOf
                            (1), String.valueOf(detailStoreEntrance), "-1",
                    String.valueOf(moreStoreEntrance), mapId + "");
        }else if(pushType == 2){
            detailStoreEntrance = 13;
            BgDataUploader.uploadTabPosition("n_store_enter_detail", null, String.valueOf(storeEntrance), isPipEntry ? String.valueOf(4) : String.valueOf
                            (1), String.valueOf(detailStoreEntrance), "-1",
                    String.valueOf(moreStoreEntrance), mapId + "");
        }

        // Three starts: content in the intent is shown at once, taking the preview drawable from
        // StoreImageHolder and clearing it there so it is not reused. A map id triggers a detail
        // request answered through downloadHandler. Otherwise an error toast and finish.
        if (contentInfo != null) {
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // Showing the handed-over drawable first lets the preview appear before the rendering
            // view loads its own image.
            renderingView.setImageDrawable(StoreImageHolder.previewDrawable);
            StoreImageHolder.previewDrawable = null;
            hasContentExtra = true;
            resType = intent.getIntExtra("extra_res_type", -1);
            bindContent();
        } else if(!TextUtils.isEmpty(mapId)&&!"null".equals(mapId)){
            hasContentExtra = false;
            resType = FilterInfo.TYPE_ONLINE;
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            renderingView.setImageDrawable(null);
            // The spinner stays up until downloadHandler receives the reply and calls bindContent.
            StoreHttpUtil.requestFilterDetail(FilterDetailsActivity.this, downloadHandler, Integer.parseInt(mapId), isPipEntry);
        }else {
            showLoadError();
        }
    }

    /**
     * Fills every view from contentInfo and installs the download click; it finishes with
     * updateDownloadState, which decides which of the unlock and download panels is visible. A
     * null contentInfo, as from a failed detail request, shows the error and finishes.
     */
    private void bindContent() {
        if (contentInfo == null) {
            showLoadError();
        } else {

            setupTapHint();

            // A filter not flagged unlocked is checked against purchase records, cloud and local
            // filters separately, so a past purchase skips the unlock panel.
            if (!contentInfo.isUnlocked()) {

                boolean result = false;
                if (contentInfo.isCloudFilter()) {
                    result = PurchaseRecordManager.getInstance().isCloudFilterPurchased(contentInfo.getPackageName());
                } else {
                    result = PurchaseRecordManager.getInstance().isFilterPurchased(contentInfo.getPackageName());
                }
                if(result){
                    contentInfo.setUnlocked(true);
                }
            }

            if (DebugLog.isEnabled()) {
                DebugLog.info(getClass().getName(), contentInfo.toString());
            }
            nameView.setText(contentInfo.getName());
            // Without a count the resource text is shown with its "/" removed; with one the count
            // is prefixed, so "12" produces "12" followed by the full resource text.
            if (TextUtils.isEmpty(contentInfo.getCountText())) {
                subtitleView.setText(getResources().getString(R.string.u8).replace("/", ""));
            } else {
                subtitleView.setText(contentInfo.getCountText() + getResources().getString(R.string.u8));
            }

            // Color.parseColor throws on a malformed colour string, which would abort binding.
            if (TextUtils.isEmpty(contentInfo.getBackgroundColor())) {
                coverView.setBackgroundColor(appContext.getResources().getColor(R.color.filter_store_default_color));
            } else {
                coverView.setBackgroundColor(Color.parseColor(contentInfo.getBackgroundColor()));
            }

            // Unlock type 3 with video unlock enabled gets the video label; every other case gets
            // the share label, matching the branch in setupUnlockClick.
            if (contentInfo.getUnlockType() == 3 && !EnvUtils.isVideoUnlockDisabled()) {
                actionText.setText(getResources().getString(R.string.oj));
            } else {
                actionText.setText(getResources().getString(R.string.gt));
            }

            // Cloud filters always use the square rendering view and never the GIF view or cover.
            if (contentInfo.isCloudFilter()) {
                layoutPreviewImage();
                coverView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                renderingView.setVisibility(View.VISIBLE);
                // A zip filter asks the server for preview images, answered through imageHandler;
                // an online cloud filter uses the whole preview URL as the image address with an
                // empty cache name.
                if (resType == FilterInfo.TYPE_ZIP) {
                    int zipId = contentInfo.getZipId();
                    StoreHttpUtil.requestPreviewImages(FilterDetailsActivity.this, imageHandler, zipId);
                } else if(resType == FilterInfo.TYPE_ONLINE){
                    String shareUrl = contentInfo.getPreviewUrl();
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareImagePath = shareUrl;
                        loadPreviewImage("",shareUrl);
                    }
                }
            } else {
                coverView.setVisibility(View.VISIBLE);
                // Local preview URLs hold two parts joined by "##"; when there are exactly two and
                // the second ends with ".gif", as in "still.png##anim.gif", the GIF view is used.
                String[] result = contentInfo.getPreviewUrl().split("##");
                if (result.length == 2 && result[1].endsWith(".gif") ) {
                    gifView.setVisibility(View.VISIBLE);
                    renderingView.setVisibility(View.GONE);
                    setupGifPreview();
                } else {
                    gifView.setVisibility(View.GONE);
                    renderingView.setVisibility(View.VISIBLE);
                    if (resType == FilterInfo.TYPE_ZIP) {
                        int zipId = contentInfo.getZipId();
                        StoreHttpUtil.requestPreviewImages(FilterDetailsActivity.this, imageHandler, zipId);
                    } else if(resType == FilterInfo.TYPE_ONLINE){
                        String shareUrl = contentInfo.getPreviewUrl();
                        if (!TextUtils.isEmpty(shareUrl)) {
                            // For an online filter the first part is passed as the cache file name
                            // and the second as the image URL; a URL without "##" loads nothing.
                            String[] results = shareUrl.split("##");
                            if(results.length==2){
                                shareImagePath = results[1];
                                loadPreviewImage(shareUrl.split("##")[0], shareUrl.split("##")[1]);
                            }
                        }
                    }else {
                        showLoadError();
                    }
                }
            }

            // Installed after binding, so a click always acts on the contentInfo bound here.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownloadAction();
                }
            });

            // Must run last, after the unlock flag has been settled from the purchase records
            // above.
            updateDownloadState();
        }
    }

    /**
     * Sizes the preview container, rendering view and GIF view to the same square from
     * DisplayUtils, then places the info block below the preview container with side and top
     * margins taken from dimensions.
     */
    private void layoutPreviewImage() {
        RelativeLayout previewLayout = (RelativeLayout) findViewById(R.id.u6);
        RelativeLayout bottomInfoLayout = (RelativeLayout) findViewById(R.id.u7);

        // For example, a preview size of 900 gives 900 by 900 params, shared by all three views.
        int previewSize = DisplayUtils.getPreviewSize();
        int infoLayoutHeight = (int) getResources().getDimension(R.dimen.fi);
        int infoLayoutMargin = (int) getResources().getDimension(R.dimen.fm);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(previewSize, previewSize);
        previewLayout.setLayoutParams(previewParams);
        renderingView.setLayoutParams(previewParams);
        gifView.setLayoutParams(previewParams);

        // The info block gets its own params so the margins and BELOW rule do not alter the
        // preview's params.
        RelativeLayout.LayoutParams bottomInfoParams = new RelativeLayout.LayoutParams(previewSize, previewSize);
        bottomInfoParams.setMargins(infoLayoutMargin, infoLayoutHeight, infoLayoutMargin, 0);
        bottomInfoParams.addRule(RelativeLayout.BELOW, R.id.u6);
        bottomInfoLayout.setLayoutParams(bottomInfoParams);
    }

    /**
     * The tap hint never appears for cloud filters; for local ones it is hidden once the
     * preference has been saved, so it shows until the first tap.
     */
    private void setupTapHint() {
        if (contentInfo.isCloudFilter()) {
            tapHintLayout.setVisibility(View.GONE);
        } else {
            // A missing preference reads as false here, so a first visit keeps the hint visible.
            boolean tapHintShown = PrefsHelper.getBoolean("pref_filter_details_tap_effect");
            if (tapHintShown) {
                tapHintLayout.setVisibility(View.GONE);
            }

            // Tapping the hint plays the render animation only for non-GIF previews, since the GIF
            // view animates by itself, then hides the hint and stores the preference.
            tapHintLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] result = contentInfo.getPreviewUrl().split("##");
                    // Mirrors the GIF test in bindContent; the two must agree or the animation
                    // plays on a hidden view.
                    if (result.length != 2 || !result[1].endsWith(".gif")) {
                        renderingView.startAnimator();
                    }
                    tapHintLayout.setVisibility(View.GONE);
                    PrefsHelper.saveBoolean("pref_filter_details_tap_effect", true);
                }
            });
        }
    }

    /**
     * Unlock panel click: type 3 with video enabled opens the reward dialog, and every other case
     * starts a share, matching the label chosen in bindContent.
     */
    private void setupUnlockClick() {
        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // contentInfo is read at click time, so a filter loaded later by map id is handled
                // too.
                if (contentInfo.getUnlockType() == 3 && !EnvUtils.isVideoUnlockDisabled()) {

                    // Ignored while the balloon animation is showing, so a second reward flow
                    // cannot start during an ad wait.
                    if (balloonView == null || !balloonView.isShowing()) {
                        BgDataUploader.uploadOperatorEvent("fstore_click_video");

                        // The reward dialog is created once with videoCallback and reused on later
                        // clicks.
                        if (videoRewardHelper == null) {
                            videoRewardHelper = new PurchaseDialog(FilterDetailsActivity.this);
                            videoRewardHelper.setListener(videoCallback);
                        }

                        videoRewardHelper.show(contentInfo);
                    }

                } else {
                    onShareButtonClick();
                }
            }
        });
    }

    /**
     * Loads the GIF from the second "##" part and records it as the share path. Pressing swaps in
     * the still image from the first part; a click, which follows release, reloads the GIF.
     * Exceptions, including a URL without "##", are printed and ignored.
     */
    private void setupGifPreview() {
        try {
            final String[] result = contentInfo.getPreviewUrl().split("##");
            if (result.length == 2 && result[1].endsWith(".gif") ) {
                gifLoader = GifLoader.getInstance();
                String filePath = result[1];
                // The tag is set to the path being loaded just before each loader call, both here
                // and in the touch and click handlers.
                gifView.setTag(filePath);
                gifLoader.loadGif(filePath, gifView);
                shareImagePath = filePath;
                gifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifView.setTag(result[1]);
                        gifLoader.loadGif(result[1], gifView);
                    }
                });

                // Returning false keeps the click listener working, so press shows the still image
                // and the click restores the animation.
                gifView.setOnTouchListener(new View.OnTouchListener() {
                    @Override public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            gifView.setTag(result[0]);
                            gifLoader.loadImage(result[0], gifView);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            break;

                        case MotionEvent.ACTION_UP:
                            break;

                        default:
                            break;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls for a loaded ad once per interval. Each tick shows an ad if adLoaded is true and the
     * activity is alive. When the time runs out with nothing loaded, it stops the animation and
     * shows the fallback dialog, whose dismiss also unlocks the filter.
     */
    private class AdPollTimer extends CountDownTimer {

        public AdPollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * showAdIfReady ends by calling cancelBalloonAnimation, which cancels this timer, so a
         * shown ad ends the poll early.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (adLoaded && !destroyed) {
                    showAdIfReady();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The field is nulled here as well, so a later startBalloonAnimation begins a fresh poll.
         */
        @Override
        public void onFinish() {
            if (!adLoaded) {
                cancelBalloonAnimation();
                if (!destroyed) {
                    showGosmsDialog();
                }
            }
            if (adPollTimer != null) {
                adPollTimer.cancel();
                adPollTimer = null;
            }
        }
    }

    /**
     * One-shot timer; when it finishes and reshowBlocked is false, it starts a shorter 15 s poll
     * on its activity and resets the ad state.
     */
    private class AdDelayTimer extends CountDownTimer {
        FilterDetailsActivity activity;

        protected AdDelayTimer() {
            super(0L, 0L);
        }

        @Override public void onTick(long millisUntilFinished) {
        }

        /**
         * Goes through the activity field because it changes that instance's poll timer and flags.
         */
        @Override public void onFinish() {
            if (!activity.reshowBlocked) {
                activity.adPollTimer = activity.new AdPollTimer(15000L, 1000L);
                activity.adPollTimer.start();
                activity.resetAdState();
            }
        }

    }

    /**
     * Shows the first available ad in this order: NativeAd in a custom dialog, InterstitialAd full
     * screen, then offline AdInfoBean in a custom dialog. Every branch sets adShown, stops the
     * animation and sends a show statistic. Closing either dialog unlocks the filter, while the
     * interstitial unlocks immediately after show.
     */
    private void showAdIfReady() {
        // adShown keeps repeated ticks from showing a second ad in the same cycle.
        if (!isFinishing() && !adShown) {
            // The native dialog is built once and reused; later cycles only show it again and
            // rebind the current ad.
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                adShown = true;
                if (nativeAdDialog == null) {
                    nativeAdDialog = new AlertDialog.Builder(this, R.style.d3).create();
                    nativeAdDialog.setCancelable(true);
                    nativeAdDialog.setCanceledOnTouchOutside(false);
                    nativeAdDialog.show();
                    Window window = nativeAdDialog.getWindow();
                    window.setContentView(R.layout.dt);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // The dialog is 90% of the screen width, so 1080 px gives 972 px; attributes
                    // are set after show because the window is configured then.
                    lp.width = (int) (0.9f * ImageUtils.screenWidth);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    // Dismissing the ad, by click or back, is what grants the unlock on this path.
                    nativeAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            onUnlocked();
                        }
                    });
                    bindNativeAdView(window);
                } else {
                    nativeAdDialog.show();
                    Window window = nativeAdDialog.getWindow();
                    bindNativeAdView(window);
                }
                cancelBalloonAnimation();
                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdConstants.FILTER_STORE_AD_POSITION);
                }
            } else if ((interstitialAd != null) && interstitialAd.isLoaded()) {
                adShown = true;
                interstitialAd.show();
                cancelBalloonAnimation();
                onUnlocked();
                if (adWrapper != null && adModuleItem != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleItem, adWrapper, AdConstants.FILTER_STORE_AD_POSITION);
                }
            } else if (adInfo != null) {
                adShown = true;
                if (adInfoDialog == null) {
                    adInfoDialog = new AlertDialog.Builder(this, R.style.d3).create();
                    adInfoDialog.setCancelable(true);
                    adInfoDialog.setCanceledOnTouchOutside(false);
                    adInfoDialog.show();
                    Window window = adInfoDialog.getWindow();
                    window.setContentView(R.layout.gj);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = (int) (0.9f * ImageUtils.screenWidth);
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    adInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialogInterface) {
                            onUnlocked();
                        }
                    });
                    bindAdInfoView(window);
                } else {
                    adInfoDialog.show();
                    Window window = adInfoDialog.getWindow();
                    bindAdInfoView(window);
                }
                cancelBalloonAnimation();
                AdSdkApi.showAdvert(CameraApp.getApplication(), adInfo, AdConstants.FILTER_STORE_AD_POSITION, "");
            }
        }
    }

    /**
     * Binds the native ad's icon, title, body, media and call-to-action text.
     * registerViewForInteraction lets the ad SDK handle clicks on the container, which reach
     * adListener.onAdClicked.
     */
    private void bindNativeAdView(Window window) {
        final KPNetworkImageView icon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        final TextView title = (TextView) window.findViewById(R.id.ad_title);
        final TextView body = (TextView) window.findViewById(R.id.ad_context);
        final MediaView coverImage = (MediaView) window.findViewById(R.id.ad_cormImage);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);

        // A missing icon passes a null URL to the image view.
        NativeAd.Image imageUrl = nativeAd.getAdIcon();
        icon.setImageUrl(imageUrl != null ? imageUrl.getUrl() : null);
        title.setText(nativeAd.getAdTitle());
        body.setText(nativeAd.getAdBody());
        coverImage.setNativeAd(nativeAd);
        downloadBtn.setText(nativeAd.getAdCallToAction());
        View container = window.findViewById(R.id.ra);
        // Registration on the whole container makes every part of the dialog clickable as the ad.
        nativeAd.registerViewForInteraction(container);
    }

    /**
     * Fills the offline ad dialog: icon, name, message, banner with a default image, and download
     * count. The button click goes through AdSdkApi with a toast.
     */
    private void bindAdInfoView(Window window) {
        final KPNetworkImageView icon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        final TextView title = (TextView) window.findViewById(R.id.ad_title);
        final TextView body = (TextView) window.findViewById(R.id.ad_context);
        final KPNetworkImageView coverImage = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        final TextView count = (TextView) window.findViewById(R.id.ad_download_count);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);

        icon.setImageUrl(adInfo.getIcon());
        title.setText(adInfo.getName());
        body.setText(adInfo.getRemdMsg());
        coverImage.setDefaultImageResId(R.drawable.ad_default);
        coverImage.setImageUrl(adInfo.getBanner());
        count.setText(adInfo.getDownloadCountStr());
        // The null check guards against the button being pressed after the ad field was cleared.
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adInfo != null) {
                    AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(), adInfo, AdConstants.FILTER_STORE_AD_POSITION, null,false);
                }
            }
        });
    }

    /**
     * Fallback shown when the poll timer ends without an ad; it uses the same layout as the
     * offline ad, and dismissing it unlocks the filter, so the user gets the filter either way. It
     * is built once and reused, and exceptions are printed.
     */
    private void showGosmsDialog() {
        try {
            if (gosmsDialog == null) {
                gosmsDialog = new AlertDialog.Builder(this, R.style.d3).create();
                gosmsDialog.setCancelable(true);
                gosmsDialog.setCanceledOnTouchOutside(false);
                // The dismiss listener is set before the first show so that no dismissal is
                // missed.
                gosmsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onUnlocked();
                    }
                });
                gosmsDialog.show();
                Window window = gosmsDialog.getWindow();
                window.setContentView(R.layout.gj);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (0.9f * ImageUtils.screenWidth);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                bindGosmsView(window);
            } else {
                gosmsDialog.show();
                Window window = gosmsDialog.getWindow();
                bindGosmsView(window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the fallback dialog with fixed resources, hides the mask view, and makes the button
     * open a market page and log an event.
     */
    private void bindGosmsView(Window window) {
        final KPNetworkImageView icon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        final TextView title = (TextView) window.findViewById(R.id.ad_title);
        final TextView body = (TextView) window.findViewById(R.id.ad_context);
        final KPNetworkImageView coverImage = (KPNetworkImageView) window.findViewById(R.id.ad_cormImage);
        Button downloadBtn = (Button) window.findViewById(R.id.ad_download);

        ((ImageView) window.findViewById(R.id.ad_mask)).setVisibility(View.GONE);
        icon.setImageResource(R.drawable.home_page_icon_gosms);
        title.setText(R.string.fn);
        body.setText(R.string.fm);
        coverImage.setImageResource(R.drawable.gosms_down_logo);
        downloadBtn.setText(R.string.fl);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the market page does not dismiss the dialog, so the unlock waits for the
                // user to close it.
                MarketUtils.openMarketPage(FilterDetailsActivity.this, "market://details?id=com.jb.gosms&referrer=utm_source%3Dcom.pteam.camera_unlockfilterHyperlink%26utm_campaign%3Dtraffic");
                BgDataUploader.uploadOperatorEvent("cus_d_filter_d_gosms");
            }
        });
    }

    /**
     * Clears the SDK ads and both flags before a new poll cycle; adInfo, adWrapper and
     * adModuleItem are left as they are.
     */
    private void resetAdState() {
        interstitialAd = null;
        nativeAd = null;
        adShown = false;
        adLoaded = false;
    }

    /**
     * A share starts only once a preview path is known; before the preview is resolved the click
     * does nothing.
     */
    private void onShareButtonClick() {
        shareInProgress = false;
        if(!TextUtils.isEmpty(shareImagePath))
            shareLocalImage();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Returning from a share unlocks the filter once at least 3 whole seconds have passed since
     * the share completed. For example, 10:00:00 to 10:00:04 gives 4 and unlocks, while 10:00:02
     * does nothing and keeps pauseTime for a later resume. Video-unlock filters never unlock this
     * way.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here so that an ad poll may be started again after the activity returns.
        reshowBlocked = false;

        try {
            if (contentInfo.getUnlockType() == 3 && !EnvUtils.isVideoUnlockDisabled()) {

            } else {
                // Same format-parse round trip as pauseTime, so the difference is counted in whole
                // seconds.
                resumeTime = dateFormat.parse(dateFormat.format(new Date()));
                if (resumeTime != null && pauseTime != null) {
                    // pauseTime is cleared only on success, so one share unlocks at most once.
                    long diffSeconds = (resumeTime.getTime() - pauseTime.getTime())/(1000);
                    if(diffSeconds>=3){
                        pauseTime = null;
                        onUnlocked();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any exception in onResume, including when no content has been bound, is caught there; this
     * teardown unregisters the static purchase listeners and stops all timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PurchaseHelper.removeListener(shareListener);
        PurchaseDialog.removeListener(videoListener);
        // Set before cancelBalloonAnimation so that a timer callback still queued sees the
        // activity as gone.
        destroyed = true;
        cancelBalloonAnimation();
        if (statsReporter != null) {
            statsReporter.release();
        }
        if (subscriptionDialog != null) {
            subscriptionDialog.release();
        }
        // Removes every download listener registered under this class's tag, matching
        // downloadListener.getTag.
        DownloadManager.getInstance().removeListeners(getClass().getCanonicalName());
    }

    /**
     * The argument becomes the broadcast action, while the packageName extra always holds the
     * shown filter's package.
     */
    public void sendUnlockBroadcast(String packageName){
        Intent intent = new Intent();
        intent.setAction(packageName);
        // Receivers read the filter from this extra, not from the action.
        intent.putExtra("packageName", contentInfo.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 刷新本地下载情况
     */
    private void updateDownloadState() {
        // Sets the download button and the visible panel from local state. A filter already in the
        // local or cloud store hides the unlock panel and shows open (100), re-download (-1), or
        // leaves the button as it is for other states. Otherwise the download manager's state sets
        // the button, and entitlement decides the panel.
        FilterInfo localFilterInfo = null;
        if (contentInfo.isCloudFilter()) {
            localFilterInfo = FilterCloudStore.getInstance().find(contentInfo.getPackageName());
        } else {
            localFilterInfo = FilterLocalStore.getInstance().find(contentInfo.getPackageName());
        }
        // Online type or an enabled zip shows the finished label; a disabled one shows the
        // re-download label.
        if (localFilterInfo != null) {
            //已经在本地列表当中存在
            if (FilterInfo.TYPE_ONLINE == localFilterInfo.getType()) {
                updateViewProgress(100);
            } else if(localFilterInfo.getState() == FilterInfo.STATE_ENABLED){
                updateViewProgress(100);
            } else if(localFilterInfo.getState() == FilterInfo.STATE_DISABLED){
                updateViewProgress(-1);
            }
            // A stored filter never shows the unlock panel, whatever its pay type.
            unlockLayout.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
        } else {

            // An idle download manager state shows the re-download state. In every other case the
            // current progress is shown and the listener is registered to receive further updates.
            if ((DownloadManager.STATE_IDLE==downloadManager.getState(contentInfo.getPackageName()))) {
                updateViewProgress(-1);
            } else {
                //检查下载状态
                int progress = downloadManager.getProgress(contentInfo.getPackageName());
                updateViewProgress(progress);
                DownloadManager.getInstance().addListener(downloadListener);
            }

            // Cloud filters are free for VIP users or any pay type other than 1; otherwise the
            // unlock flag decides.
            if (contentInfo.isCloudFilter()) {
                if (SubscriptionManager.isVip() || contentInfo.getPayType() != 1 ) {
                    unlockLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    if (contentInfo.isUnlocked()) {
                        unlockLayout.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Showing the unlock panel clears freeAccessAllowed, which changes the
                        // share dialog's tip text.
                        freeAccessAllowed = false;
                        unlockLayout.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Local filters are also free when all filters are unlocked, the filter pack or
                // premium was bought, or the user is VIP.
                if (CameraSettings.isAllFiltersUnlocked() || CameraSettings.isFilterPackPurchased()
                    || SubscriptionManager.isVip() || CameraSettings.isPremiumPurchased() || contentInfo.getPayType() != 1) {
                    unlockLayout.setVisibility(View.GONE);
                    actionLayout.setVisibility(View.VISIBLE);
                } else {
                    if (contentInfo.isUnlocked()) {
                        unlockLayout.setVisibility(View.GONE);
                        actionLayout.setVisibility(View.VISIBLE);
                    } else {
                        freeAccessAllowed = false;
                        unlockLayout.setVisibility(View.VISIBLE);
                        actionLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Back first closes an open share panel and consumes the key; otherwise it finishes with the
     * transition and may reopen the store.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // tryHide reports whether a panel was open, so one back press closes only the panel.
            if (shareHelper.tryHide()) {
                shareInProgress = false;
                return true;
            } else {
                ActivityCompat.finishAfterTransition(this);
                exitDetails();
                return false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Reopens the store only when the screen was opened by map id: with argument 3 for a cloud
     * filter, otherwise 1.
     */
    private void exitDetails() {
        if (!hasContentExtra) {
            if (contentInfo != null && contentInfo.isCloudFilter()) {
                StoreNavigator.openStore(this, 3);
            } else {
                StoreNavigator.openStore(this, 1);
            }
        }
    }

    /**
     * Builds the image to share and hands its path to ShareImageTask. For a GIF, frame 0 is drawn
     * into a bitmap and saved; otherwise the rendering view's cache file for shareImagePath is
     * used. If the GIF drawable is not loaded yet, the path stays empty. Exceptions are printed.
     */
    private void shareLocalImage() {
        try {
            BgDataUploader.uploadOperatorEvent("fstore_share_local");

            shareInProgress = true;
            String filePath = "";
            // Uses the same "##" GIF test as bindContent so the share matches the preview that is
            // shown.
            final String[] result = contentInfo.getPreviewUrl().split("##");
            if (result.length == 2 && result[1].endsWith(".gif") ) {
                if(gifView.getDrawable() instanceof GifDrawable){
                    GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                    if (gifDrawable != null) {
                        // Seeking to frame 0 first makes the shared still the first frame,
                        // whatever frame is currently playing.
                        gifDrawable.seekToFrame(0);
                        Bitmap bitmap = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(),
                                gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        gifDrawable.draw(canvas);
                        filePath = BitmapFileSaver.save(bitmap);
                    }
                }
            } else {
                // The cached file is the downloaded preview, which ShareImageTask later overwrites
                // with the decorated share image.
                filePath = renderingView.getCacheBitmapFileName(shareImagePath);
            }
            ShareImageTask task = new ShareImageTask();
            task.execute(new String[] { filePath });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares the cached preview file to Instagram and unlocks the filter before the share activity
     * opens, only when the file exists; otherwise nothing happens.
     */
    private void shareToInstagram() {
        String shareFile = renderingView.getCacheBitmapFileName(shareImagePath);
        File shareFile2 = new File(shareFile);
        // The unlock is granted on launching the share, not on its completion.
        if (shareFile2.exists()) {
            unlockFilter();

            Uri fileUri = Uri.fromFile(shareFile2);
            ShareImageTools.startInstagramShareActivity(appContext,
                "com.instagram.android", "com.instagram.android.activity.ShareHandlerActivity",
                fileUri, true);
        }
    }

    /**
     * Sets unlockGranted, records the unlock in the cloud or local store by package name, and
     * broadcasts the unlock action.
     */
    private void unlockFilter() {
        unlockGranted = true;
        if (contentInfo.isCloudFilter()) {
            FilterCloudStore.getInstance().unlock(contentInfo.getPackageName());
        } else {
            FilterLocalStore.getInstance().unlock(contentInfo.getPackageName());
        }
        sendUnlockBroadcast("com.jalvanex.camera.filterstore.unlock");
    }

    /**
     * Confirmation dialog for share type 1 (Facebook) or 2 (Instagram) with a thumbnail of the
     * preview. The positive button logs an event and starts the matching share. The thumbnail is
     * sized and filled after show. Exceptions are printed.
     */
    private void showShareDialog(final int shareType) {
        try {
            BgDataUploader.uploadOperatorEvent("fstore_share_fb_dia");

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

            String contentText = "";
            // Tip text exists only for type 1: the free text when free access is allowed or the
            // unlock type is 3, otherwise the locked text; type 2 keeps it empty.
            if(shareType==1)
                contentText = freeAccessAllowed ? getResources().getString(R.string.g7) : (contentInfo.getUnlockType() == 3 ? getResources().getString(R.string.g7) : getResources().getString(R.string.g6));
            View view = getLayoutInflater().inflate(R.layout.dx, null, false);
            TextView tipsText = (TextView) view.findViewById(R.id.um);
            tipsText.setText(contentText);
            builder.setView(view);

            // The dialog field is assigned below, before the button can be pressed, so the
            // listener can dismiss it.
            builder.setPositiveButton(R.string.f7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BgDataUploader.uploadOperatorEvent("fstore_share_fb");
                    shareDialog.dismiss();
                    if (shareType == 1) {
                        shareDialog.dismiss();
                        shareToFacebook();
                    } else if (shareType == 2){
                        shareToInstagram();
                    }
                }
            });

            builder.setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareDialog.dismiss();
                }
            });
            shareDialog = builder.create();
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.show();

            ImageView iconView = (ImageView) view.findViewById(R.id.un);
            TextView descText = (TextView) view.findViewById(R.id.uo);
            // The thumbnail is the preview size minus a margin on each side, for example 900 - 2 *
            // 30 = 840 px square.
            int deltaSpace = (int) this.getResources().getDimension(R.dimen.g8);
            int imageSize = DisplayUtils.getPreviewSize() - 2*deltaSpace;
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            iconView.setLayoutParams(iconParams);
            String opQuality = getResources().getString(R.string.g3);
            descText.setText(contentInfo.isCloudFilter() ? getResources().getString(R.string.g4) : opQuality);
                // Same GIF or cached-file choice as shareLocalImage, but the bitmap only fills the
                // icon and is not saved.
                String filePath = null;
                final String[] result = contentInfo.getPreviewUrl().split("##");
                if (result.length == 2 && result[1].endsWith(".gif") ) {
                    if(gifView.getDrawable() instanceof GifDrawable){
                        GifDrawable gifDrawable = (GifDrawable) gifView.getDrawable();
                        if (gifDrawable != null) {
                            gifDrawable.seekToFrame(0);
                            Bitmap bitmap = Bitmap.createBitmap(gifDrawable.getIntrinsicWidth(),
                                    gifDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            gifDrawable.draw(canvas);
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    filePath = renderingView.getCacheBitmapFileName(shareImagePath);
                    if (!TextUtils.isEmpty(filePath)) {
                        iconView.setImageBitmap(BitmapFactory.decodeFile(filePath));
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares shareImagePath to Facebook with a fixed link and a caption that depends on the filter
     * kind. Success unlocks unless the filter uses video unlock; failure falls back to a local
     * share.
     */
    private void shareToFacebook() {
        String opQuality = getResources().getString(R.string.g3);
        String shareString = contentInfo.isCloudFilter() ? getResources().getString(R.string.g4) : opQuality;
        facebookHelper.share(shareImagePath, "http://filters.example/#fb_filter", shareString, new FacebookShareCallback() {
            @Override public void onShared() {
                // Video-unlock filters must earn the reward, so a Facebook share alone does not
                // unlock them.
                if (contentInfo.getUnlockType() == 3 && !EnvUtils.isVideoUnlockDisabled()) {
                } else {
                    onUnlocked();
                }
            }

            // On failure the user is still offered the system share panel.
            @Override public void onShareFailed() {
                shareLocalImage();
            }
        });
    }

    /**
     * Results are routed in order: the subscription dialog first, then request 1009 to the
     * purchase helper, then everything else to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the subscription dialog handles the result, no other handler sees it.
        if (subscriptionDialog != null && subscriptionDialog.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Request 1009 never reaches the Facebook branch, so it opens no share dialog.
        if (requestCode == 1009) {

            if (sharePopup != null) {
                sharePopup.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            // The callback manager is fed first so that Facebook's own callbacks run before this
            // screen reacts to the result code.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            // Any other result falls back to a local share.
            if (resultCode == RESULT_OK) {
                showShareDialog(1);
            } else {
                shareLocalImage();
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();
    }

    /**
     * Re-checks store, download and entitlement state after the activity was stopped; it also
     * re-adds the download listener that onStop removed if a download is running.
     */
    @Override protected void onRestart() {
        super.onRestart();
        if (contentInfo != null) {
            updateDownloadState();
        }
    }

    /**
     * Share completion callback: clears the in-progress flag and stamps pauseTime in whole seconds
     * for the check in onResume.
     */
    private class ShareCompletionCallback implements ShareCallback {
        @Override public void onShared() {
            shareInProgress = false;
            try {
                // Format then parse drops milliseconds, matching resumeTime.
                pauseTime = dateFormat.parse(dateFormat.format(new Date()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Common end of every unlock path: records the unlock, swaps the panels and continues into the
     * download. unlockFilter sets unlockGranted first, so an already enabled filter is not
     * returned and finished here; the flag is cleared afterwards.
     */
    private void onUnlocked() {
        unlockFilter();
        unlockLayout.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
        startDownloadAction();
        // Resetting here lets a later download-button click return the filter normally.
        unlockGranted = false;
    }

    /**
     * Called by the download button and by onUnlocked. A filter already in a store is either
     * returned to the caller or enabled locally without a network download. A new filter is
     * returned if the manager says it is complete, and otherwise downloaded.
     */
    private void startDownloadAction() {
        FilterInfo localFilterInfo = null;
        if (contentInfo.isCloudFilter()) {
            localFilterInfo = FilterCloudStore.getInstance().find(contentInfo.getPackageName());
        } else {
            localFilterInfo = FilterLocalStore.getInstance().find(contentInfo.getPackageName());
        }
        // Read before branching; only the not-stored branch uses it.
        int progress = downloadManager.getProgress(contentInfo.getPackageName());
        // A stored online filter, or a stored zip that is enabled, is ready to use.
        if (localFilterInfo != null) { //已经在本地列表当中存在
            // The ready filter is returned through setResult and finish, unless the unlock was
            // just granted.
            if (FilterInfo.TYPE_ONLINE == localFilterInfo.getType()
                || (FilterInfo.TYPE_ZIP == localFilterInfo.getType() && localFilterInfo.getState() == FilterInfo.STATE_ENABLED)) { // enabled
                // Suppressed during onUnlocked so that an unlock does not close the screen at
                // once.
                if (!unlockGranted) {
                    showShareDialog(contentInfo.getName(), contentInfo.getPackageName(), contentInfo.isCloudFilter());
                }
            } else {
                // A stored but disabled filter is enabled without downloading; when ads may show,
                // the finished state appears after a 1 s delay following the download-start
                // statistic.
                if(AdEligibility.canShowAds()){
                    String filePath = contentInfo.getPreviewUrl();
                    String packageName = null;
                    if (filePath != null) {
                        String[] result = filePath.split("##");
                        // The reported name is the last "##" part, so "still.png##anim.gif" gives
                        // "anim.gif" and a URL without "##" gives the whole URL.
                        if (result.length > 0) {
                            packageName = result[result.length-1];
                        }
                    }
                    statsReporter.onDownloadStart(contentInfo.isCloudFilter()? 3:0, packageName);
                    // The delayed update runs on the button's queue, which is the UI thread.
                    downloadButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateViewProgress(100);
                        }
                    },  1000L);
                }else{
                    updateViewProgress(100);
                }

                // The manager is told the download is complete so that later state checks read
                // 100.
                downloadManager.setProgress(contentInfo.getPackageName(), 100);
                if (contentInfo.isCloudFilter()) {
                    FilterCloudStore.getInstance().enable(contentInfo.getPackageName());
                } else {
                    FilterLocalStore.getInstance().enable(contentInfo.getPackageName());
                }

                // Informs the manager that the filter can be used now that it is enabled in its
                // store.
                DownloadManager.getInstance().onFilterReady(appContext, contentInfo.getPackageName());
            }
        } else {
            // A finished download that is not in either store is returned to the caller directly.
            if (progress >= 100) {
                showShareDialog(contentInfo.getName(), contentInfo.getPackageName(), contentInfo.isCloudFilter());
            } else {
                // Marked unlocked with download state 0 before the download starts, and the
                // listener is added so progress reaches updateViewProgress.
                contentInfo.setUnlocked(true);
                contentInfo.setDownloadState(0);
                DownloadManager.getInstance().addListener(downloadListener);
                // When ads may show, the download start is delayed 1 s after the download-start
                // statistic; otherwise it starts at once.
                if (AdEligibility.canShowAds()) {
                    String filePath = contentInfo.getPreviewUrl();
                    String packageName = null;
                    if (filePath != null) {
                        String[] result = filePath.split("##");
                        if (result.length > 0) {
                            packageName = result[result.length-1];
                        }
                    }
                    statsReporter.onDownloadStart(contentInfo.isCloudFilter()? 3:0, packageName);
                    downloadButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance().startDownload(contentInfo, 2);
                        }
                    },  1000L);
                } else {
                    DownloadManager.getInstance().startDownload(contentInfo, 2);
                }

                // Logs the download click with the three entrance codes; the fourth argument is 4
                // for cloud filters and 1 otherwise.
                BgDataUploader.uploadTabPosition("n_store_cli_down", contentInfo.getPackageName(), String.valueOf(storeEntrance),
                        String.valueOf((contentInfo.isCloudFilter() ? 4 : 1)),
                        String.valueOf(3), "-1",
                        String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
            }
        }
    }

    /**
     * Despite the name, it shows no dialog: it returns result code 123 with the filter name,
     * package and return type (3 for cloud, 0 otherwise), finishes, and, if any entrance check
     * matches, launches ActivityLauncher.launchWithFilter with the filter.
     */
    private void showShareDialog(String filterName, String packageName, boolean isCloudFilter) {
        Intent intent = new Intent();
        intent.putExtra("extra_name", filterName);
        intent.putExtra("extra_package_name", packageName);
        intent.putExtra("extra_return_type", isCloudFilter ? 3 : 0);
        // The result is set before finish so the caller receives it.
        setResult(123, intent);
        finish();
        // The follow-up launch depends only on the three entrance codes read in onCreate, possibly
        // overridden there.
        if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isFromCamera(storeEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isFromGallery(storeEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isFromEdit(storeEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isFromPip(storeEntrance)
            || StoreNavigator.StoreEntranceChecks.StoreMoreEntry.isFromCameraMore(moreStoreEntrance)
            || StoreNavigator.StoreEntranceChecks.StoreMoreEntry.isFromEditMore(moreStoreEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isFromBanner(detailStoreEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isFromList(detailStoreEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isFromPush(detailStoreEntrance)
            || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isFromCloud(detailStoreEntrance)) {
            ActivityLauncher.launchWithFilter(this, isCloudFilter, packageName, filterName);
        }
    }

    /**
     * Progress callbacks stop while the activity is not visible; onRestart re-registers through
     * updateDownloadState.
     */
    @Override protected void onStop() {
        super.onStop();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    /**
     * Preview-image replies. arg1 REFRESH_VIDEO_FINISH_CODE unlocks, arg1 1 carries a String array
     * of previews in obj, and any other value hides the share button.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Lets a posted message grant the unlock just as the reward listener does.
            if (msg.arg1 == REFRESH_VIDEO_FINISH_CODE) {
                onUnlocked();
            } else if (msg.arg1 == 1) {
                // One entry is a URL used with an empty cache name; two entries are a cache name
                // and a URL, or a still image and a GIF.
                String[] prev = (String[]) msg.obj;
                if (prev != null && prev.length == 1) {
                    shareButton.setVisibility(View.VISIBLE);
                    shareImagePath = prev[0];
                    loadPreviewImage("",prev[0]);
                } else if (prev != null && prev.length == 2 ) {
                    // The GIF test matches the one in bindContent and setupGifPreview.
                    if(prev.length == 2&& prev[1].endsWith(".gif") ){
                        gifView.setVisibility(View.VISIBLE);
                        renderingView.setVisibility(View.GONE);
                        // previewUrl is rebuilt as "first##second" so setupGifPreview,
                        // shareLocalImage and showShareDialog can split it the same way.
                        contentInfo.setPreviewUrl(prev[0] + "##" + prev[1]);
                        setupGifPreview();
                    }else {
                        shareButton.setVisibility(View.VISIBLE);
                        shareImagePath = prev[1];
                        loadPreviewImage(prev[0],prev[1]);
                    }
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Reply to the detail request from onCreate: arg1 1 carries the filter in obj and binds it,
     * and any other value finishes the screen without a message.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                loadingView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                loadingView.stop();
                // A null obj reaches bindContent, which shows the error toast and finishes.
                contentInfo = (FilterContentInfo) msg.obj;
                bindContent();
            } else {
                // A failed detail request closes the screen silently, unlike showLoadError.
                finish();
            }
        }
    };


    /**
     * Decorates the preview file into a share image off the UI thread, then opens the share panel.
     * A spinner dialog is shown before, and dismissed after unless the activity is destroyed.
     */
    class ShareImageTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner dialog is built once and reused by later shares.
            if (progressDialog == null) {
                View progressContentView = getLayoutInflater().inflate(R.layout.ic, null, false);
                progressDialog = new ProgressDialog(appContext, 1);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity =  Gravity.CENTER;

                progressDialog.show();
                // setContentView is called after show because the dialog's window content exists
                // only once it has been shown.
                progressDialog.setContentView(progressContentView, lp);
            } else {
                progressDialog.show();
            }
        }

        /**
         * Decodes the given file, draws the share layout with texts and logo around it, and writes
         * it back over the same file as PNG; the quality value 100 has no effect for PNG. On any
         * exception the path is still returned, so the undecorated file is shared.
         */
        @Override
        protected String doInBackground(String... paths) {
            try {

                // An empty path, as when the GIF was not ready in shareLocalImage, yields no
                // bitmap, and the later steps fail into the catch.
                shareBitmap = BitmapFactory.decodeFile(paths[0]);

                String subText = appContext.getResources().getString(R.string.g3);
                String mainText = contentInfo.isCloudFilter() ? FilterDetailsActivity.this.getResources().getString(R.string.g4) : subText;
                String promotionText = appContext.getResources().getString(R.string.ny);
                String opQuality = appContext.getResources().getString(R.string.g2);
                shareBitmap = ShareImageRenderer.createShareBitmap(appContext, shareBitmap, mainText, R.drawable.share_logo,
                        promotionText, opQuality);

                // try-with-resources closes the stream even if compress throws.
                try (FileOutputStream fos = new FileOutputStream(new File(paths[0]))) {
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is returned in all cases, so onPostExecute always tries to share it.
            return paths[0];
        }

        /**
         * The share panel is anchored to the root view, and its completion callback records the
         * time used by onResume's unlock check.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                Uri fileUri = Uri.fromFile(new File(s));
                // Shown before the spinner is dismissed so the panel replaces it without a gap.
                shareHelper.show(renderingView.getRootView(), fileUri, new ShareCompletionCallback());
                if(progressDialog!=null&&!destroyed){
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * An empty URL is ignored; note the view takes the URL first and the cache name second, the
     * reverse of this method's parameters.
     */
    private void loadPreviewImage(String cacheFileName, String fileUrl) {
        if (!TextUtils.isEmpty(fileUrl)) {
            renderingView.setImageUrl(fileUrl, cacheFileName);
            renderingView.startDownloadAndRender(null);
        }
    }

    /**
     * Shows a short error toast and closes the screen; used when no filter can be bound.
     */
    private void showLoadError() {
        Toast.makeText(FilterDetailsActivity.this, "Error", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Maps a progress value to the button: below 0 the re-download label, 0 "0%" with the bar
     * hidden, 1 to 99 "n%" with the bar shown and the button disabled, 100 or more the finished
     * label. For example, 42 shows "42%". Every value is also passed to the statistics reporter on
     * the UI thread.
     */
    public void updateViewProgress(final int progress) {

        String btnText = "";
        // -1 is the value the callers pass for a filter that is idle or disabled.
        if (progress < 0) {
            btnText = appContext.getResources().getString(R.string.oh);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            hideProgress();
        } else if (progress == 0) {
            btnText = progress + "%";
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
            hideProgress();
        } else if (progress >= 0 && progress < 100) {
            btnText = progress + "%";
            progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
            progressBar.setProgress(progress);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
            downloadButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
            showProgress();
        } else if (progress >= 100) {
            btnText = appContext.getResources().getString(R.string.gq);
            progressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
            downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
            hideProgress();
        }
        downloadButton.setText(btnText);
         // Posted through runOnUiThread because listener callbacks may arrive from another thread.
         runOnUiThread(new Runnable() {
             @Override public void run() {
                 statsReporter.onProgress(progress);
             }
         });
    }

    /**
     * showProgress and hideProgress keep the button's enabled state opposite to the bar's
     * visibility.
     */
    public void showProgress() {
        downloadButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        downloadButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called only from the download listener's onFailed: resets the button and bar to the
     * re-download state, reports the failure and shows a toast.
     */
    private void onDownloadFinished() {
        downloadButton.setEnabled(true);
        downloadButton.setText(R.string.oh);
        downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
        progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
        statsReporter.onDownloadFailed();
        Toast.makeText(this, R.string.fp, Toast.LENGTH_SHORT).show();
    }
}
