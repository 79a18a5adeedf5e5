/*
 * Runs a prize wheel screen. On open it presses the start button automatically, and once the wait
 * stored in AppSettings has run out, it asks LotteryPrizeRequest for a prize while the wheel spins
 * six turns. The reply reaches mMainHandler as MSG_PRIZE and sets prizeType. stopRunnable then
 * fixes that choice through animationEnded and adds a settle rotation, so the wheel rests on the
 * quarter that matches the prize. When the settle ends, postAfterSpin opens the filter, gift card
 * or VIP panel; for the ad prize it starts a balloon overlay and a 20 second countdown that shows
 * an ad loaded through AdManager2. Every path toggles spinning, panel visibility and startButton's
 * enabled state, and onStop resets them.
 */
package com.jalvanex.camera.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.background.network.ConnectionUtils;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.filterstore.bean.FilterContentInfo;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.filterstore.download.DownloadListener;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gift.LotteryPrizeRequest.PrizeCallback;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.media.DynamicMediaUtil;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.ui.ShuffleView;
import com.jalvanex.camera.utils.ActivityLauncher;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.CountdownTimer;
import com.jalvanex.camera.utils.MarketUtils;
import com.jalvanex.camera.vip.VipManager;
import com.jalvanex.camera.vip.subscription.SubscriptionHelper;
import com.rey.material.widget.ProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly all state is read and written from main-thread callbacks. The card-saving task's
 * background step only handles the bitmap and the file, and it returns to the views through
 * runOnUiThread.
 */
public class LotteryWheelActivity extends CustomThemeActivity implements View.OnClickListener {

    /**
     * Intent extra key read into fromEntrance. When true, ad statistics and ad clicks are reported
     * under the lottery-exit entrance instead of the plain lottery one.
     */
    public static final String ENTRANCE_EXIT = "entrance_exit";
    /**
     * Root view whose background MSG_BOTTOM_UPDATE flips between two drawables.
     */
    private View backgroundView;

    /**
     * Which of the two backgrounds is current. It is flipped before each swap, so the first swap
     * shows the second drawable.
     */
    private boolean bgToggle = false;

    private ImageView backButton;
    private ImageView wheelView;
    private ImageView startButton;

    private ProgressView progressView;
    /**
     * Mirrors whether the filter download spinner is running: set in startDownloadProgress and
     * cleared in stopDownloadProgress.
     */
    private boolean isDownloading;
    /**
     * Built on the first card save and reused for later saves; the media-scan callback dismisses
     * it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Gift card number from the prize reply, drawn onto the card by PrizeCardRenderer. Only prize
     * type 2 sets it.
     */
    private String nameNumber = null;

    /**
     * Each dialog is built on first use and reused afterwards; the dialog for each ad kind is
     * filled again every time it is shown.
     */
    private AlertDialog nativeDialog;
    private AlertDialog admobBannerDialog;
    private AlertDialog offlineDialog;
    private AlertDialog gosmsDialog;

    /**
     * Ad slots filled by adListener. destroyAds clears all four before each load, and showAd uses
     * the first one set, in the order native, interstitial, banner, offline.
     */
    private NativeAd mNativeAd;
    private InterstitialAd admobInterstitialAd;
    private com.google.android.gms.ads.AdView admobBannerAdView;
    private AdInfoBean offlineAdBean;

    /**
     * Read from the launching intent. When true, a finished filter download also opens the camera
     * with that filter.
     */
    private boolean fromWecloud;

    /**
     * Prize panels are inflated from ViewStubs the first time each prize is shown, then shown and
     * hidden through visibility.
     */
    private View saveCardView;
    private View vipView;
    private View filterView;

    /**
     * Decelerating rotation that carries the wheel from the end of the spin to the prize's
     * quarter. It is the only animator with animatorListener attached.
     */
    private ObjectAnimator settleAnimator;

    private KPNetworkImageView filterIconView;
    private Button filterCloseButton;
    private Button filterUseButton;
    private ImageView cardImageView;

    /**
     * Balloon overlay shown while an ad prize waits for its ad. Non-null means a balloon session
     * is active, which stops startBalloonAnimation from starting another.
     */
    private ShuffleView mShuffleView;

    // 可选的转动圈数
    private int[] prizeWeights = {6, 6, 6, 6};

    /**
     * Carries the prize server reply. arg1 is the result type: 1 means obj holds the JSON reply,
     * and any other value resets to the ad prize.
     */
    private static final int MSG_PRIZE = 101;
    /**
     * Self-reposting 700 ms tick that animates the background.
     */
    private static final int MSG_BOTTOM_UPDATE = 102;

    /**
     * True from startSpin until the settle animation ends or is cancelled, or until onStop. It
     * blocks a second spin and a second prize request.
     */
    private boolean spinning = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, the main thread. Prize results, the background loop and stopRunnable
     * are all handled here, one after another.
     */
    private Handler mMainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_PRIZE) {
                // Once stopRunnable has chosen the landing angle, a late server result is
                // dropped and the prize the wheel lands on stands.
                if (!animationEnded) {
                    // arg1 of 1 means a reply arrived. handlePrize can still downgrade it to the
                    // ad prize if its content is unusable.
                    if (msg.arg1 == 1) {
                        handlePrize((JSONObject) msg.obj);
                    } else {
                        resetPrizeType();
                    }
                }
            } else if (msg.what == MSG_BOTTOM_UPDATE) {
                // Flip first, then pick: true shows the second background.
                bgToggle = !bgToggle;
                if (bgToggle) {
                    backgroundView.setBackgroundResource(R.drawable.lottery_wheel_bg2);
                } else {
                    backgroundView.setBackgroundResource(R.drawable.lottery_wheel_bg);
                }

                // Reposts itself, so the loop keeps running until onStop removes
                // MSG_BOTTOM_UPDATE.
                sendEmptyMessageDelayed(MSG_BOTTOM_UPDATE, 700);
            }
        }

    };
    /**
     * Forwards a prize reply from LotteryPrizeRequest into mMainHandler. handlePrize therefore
     * runs on the main thread, in sequence with stopRunnable.
     */
    private PrizeCallback mPrizeCallback = new PrizeCallback() {

        @Override
        public void onResult(int msgType, JSONObject data) {
            Message msg = mMainHandler.obtainMessage(MSG_PRIZE);
            msg.arg1 = msgType;
            msg.obj = data;
            // Placing the message at the front of the queue moves the result ahead of everything
            // already queued, including a pending stopRunnable that is already due.
            mMainHandler.sendMessageAtFrontOfQueue(msg);
        }
    };

    /**
     * Accelerating full-turn spin. It has no listener, so ending it never triggers postAfterSpin.
     */
    private ObjectAnimator spinAnimator;

    /**
     * Prize to land on. Per the inline labels: 1 filter, 2 gift card, 3 VIP, 4 ad. It is reset to
     * 4 on each spin request, so the wheel lands on the ad prize unless a usable reply arrives
     * before stopRunnable.
     */
    private int prizeType = 4;
    /**
     * Set by stopRunnable and postAfterSpin. From then on MSG_PRIZE results are ignored until the next spin clears
     * it.
     */
    private boolean animationEnded;

    /**
     * Views are wired before fromWecloud is read. The automatic spin posted in initViews runs
     * later, so it sees both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g8);

        initViews();
        fromWecloud = getIntent().getBooleanExtra("extra_is_wecloud_enter", false);
    }

    /**
     * Looks up the views, reads fromEntrance and posts an automatic click on startButton. The
     * click therefore runs once the current main-thread work is done and the view is attached.
     */
    private void initViews() {
        backgroundView = findViewById(R.id.p6);
        backButton = (ImageView) findViewById(R.id.a6g);
        wheelView = (ImageView) findViewById(R.id.a6f);
        startButton = (ImageView) findViewById(R.id.a6d);
        progressView = (ProgressView) findViewById(R.id.a6n);

        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        fromEntrance = getIntent().getBooleanExtra(ENTRANCE_EXIT, false);

        startButton.post(new Runnable() {

            @Override
            public void run() {
                // 在开始页面，直接开始抽奖
                autoSpin = true;
                // performClick goes through onClick, so the wait check and the prize request apply
                // to the automatic spin too. autoSpin makes back presses be swallowed until the
                // prize is shown.
                startButton.performClick();
            }

        });
    }

    private final long delayMillis = 3;
    /**
     * Turns in the current spin, kept so stopRunnable can work out the settle distance.
     */
    private int pendingRotations = 0;
    /**
     * True while an automatically started spin has not yet shown its prize; onKeyUp swallows back
     * while it is set.
     */
    private boolean autoSpin = false;
    /**
     * Chooses the entrance constant passed with every ad statistic and click.
     */
    private boolean fromEntrance = false;

    /**
     * Starts the accelerating spin and schedules stopRunnable 5 ms before the spin would end.
     * Example: 6 turns give a 2160 degree animation lasting 6 * 400 = 2400 ms, with stopRunnable
     * due at 2395 ms.
     */
    private void startSpin() {
        // Guards against re-entry while a spin or settle is running.
        if (spinning) {
            return;
        }

        spinning = true;
        // Clearing animationEnded reopens the window in which MSG_PRIZE may change prizeType.
        animationEnded = false;
        // Stays disabled until the settle animation ends, a prize panel is closed, or a balloon
        // session stops.
        startButton.setEnabled(false);
        float currentRotation;

        // 根据随机数选择转动圈数
        int rotations = (int) (Math.random() * 4);
        // The index runs from 0 to 3 and picks an entry. With the current table, every draw gives
        // 6 turns.
        rotations = prizeWeights[rotations];

        // Starting from the current angle keeps the wheel's motion continuous from one spin to the
        // next.
        currentRotation = wheelView.getRotation();
        spinAnimator = ObjectAnimator.ofFloat(wheelView, "rotation",
                currentRotation, currentRotation + rotations * 360);
        spinAnimator.setDuration(rotations * 400L);
        // The accelerating curve is stopped at full speed by stopRunnable and continued by the
        // decelerating settle animation.
        spinAnimator.setInterpolator(new AccelerateInterpolator());
        spinAnimator.start();
        // Stored for stopRunnable, which reads it up to 2.4 s later.
        pendingRotations = rotations;
        // 延迟减速
        mMainHandler.postDelayed(stopRunnable, rotations * 400L
                - 5L);
    }

    /**
     * Countdown of the active balloon session. It is non-null only between startBalloonAnimation
     * and stopBalloonAnimation.
     */
    private PrizeCountdown countdown;
    /**
     * Set once an ad dialog or interstitial is shown, so showAd acts at most once per balloon
     * session. onFinish also reads it, and destroyAds resets it.
     */
    private boolean adShown = false;

    /**
     * Back finishes the activity. Start only proceeds when AppSettings reports no minutes left to
     * wait; it then fires the prize request and the spin together, so the reply races the 2395 ms
     * spin.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == startButton) {
            if (spinning) {
                return;
            }

            // Minutes still to wait before another draw; zero or less means a draw is allowed.
            final int timeLeft = AppSettings.getLotteryWaitMinutes();
            if (timeLeft <= 0) {
                // Reset before the request so a result from the previous draw cannot carry over.
                // Without a timely reply, the wheel lands on the ad prize.
                prizeType = 4;

                // The callback is passed inside a WeakReference. Once onDestroy nulls
                // mPrizeCallback, this activity keeps no strong reference to it.
                LotteryPrizeRequest.requestPrize(
                        this,
                        new WeakReference<PrizeCallback>(mPrizeCallback),
                        VipManager.getVipLevel(),
                        AppSettings.getLotteryCount());

                // The spin starts at once without waiting for the reply; stopRunnable uses
                // whatever prizeType holds when it fires.
                startSpin();

                // The draw time is stored as soon as the spin starts, before any prize is known.
                AppSettings.setLastLotteryTime(System.currentTimeMillis());

                BgDataUploader.uploadOperatorEvent("custom_start_lottery");
            } else {

                // Two string resources choose the wording for more than one minute versus one
                // minute; both get timeLeft as the format argument.
                if (timeLeft > 1) {
                    Toast.makeText(this, getString(R.string.l_, timeLeft),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.l9, timeLeft),
                            Toast.LENGTH_SHORT).show();
                }

                BgDataUploader.uploadRemarkEvent("custom_start_lottery_fail", timeLeft + "分钟");
            }
        }
    }

    /**
     * Filters from the last filter-prize reply, narrowed to those not already stored locally.
     * showFilterPrize and its use button take the first entry.
     */
    private List<FilterContentInfo> prizeFilters;

    /**
     * Source of the SDK ad from the last load, kept for show and click statistics. Statistics are
     * sent only when both this and moduleDataItem are non-null.
     */
    private SdkAdSourceAdWrapper sdkAdWrapper;
    private BaseModuleDataItemBean moduleDataItem;

    /**
     * Attached only to settleAnimator. End and cancel both clear spinning, re-enable start and
     * schedule postAfterSpin.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            spinning = false;
            startButton.setEnabled(true);
            postAfterSpin();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            spinning = false;
            startButton.setEnabled(true);
            postAfterSpin();
        }
    };

    /**
     * Ends the spin, then starts a settle animation sized to land the wheel on prizeType's
     * quarter. The spin ends after whole turns, so prevRotation % 360 equals the angle the spin
     * started from. The offsets bring the resting angle mod 360 to 270 for a filter, 180 for a
     * gift card, 90 for VIP and 0 for the ad prize. When the wheel is already at that angle, only
     * the whole turns are added.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            // Whole turns kept in the settle; for example, 6 turns give 2160 degrees.
            int rotations = pendingRotations * 360;
            // The landing angle is fixed from here, so later results must not change the prize.
            animationEnded = true;
            // end() jumps the spin to its final value, the start angle plus 2160, so the read
            // below is a whole-turn offset from the start angle.
            spinAnimator.end();

            float prevRotation = wheelView.getRotation();
            if (prizeType == 1) {// 过滤器奖品
                // Example: a wheel at 90 gets 2160 + 180 = 2340 and rests at 2430, which is 270
                // mod 360.
                if ((prevRotation % 360) == 0) {
                    rotations += 270;
                } else if ((prevRotation % 360) == 90) {
                    rotations += 180;
                } else if ((prevRotation % 360) == 180) {
                    rotations += 90;
                }
                BgDataUploader.uploadOperatorEvent("custom_l_filter");
            } else if (prizeType == 2) {// 礼品卡奖品
                // Example: a wheel at 270 gets 2160 + 270 and rests at 2700, which is 180 mod 360.
                if ((prevRotation % 360) == 0) {
                    rotations += 180;
                } else if ((prevRotation % 360) == 90) {
                    rotations += 90;
                } else if ((prevRotation % 360) == 270) {
                    rotations += 270;
                }
                BgDataUploader.uploadOperatorEvent("custom_l_gift_card");
            } else if (prizeType == 3) {// VIP奖品
                // Example: a wheel at 180 gets 2160 + 270 and rests at 2610, which is 90 mod 360.
                if ((prevRotation % 360) == 0) {
                    rotations += 90;
                } else if ((prevRotation % 360) == 180) {
                    rotations += 270;
                } else if ((prevRotation % 360) == 270) {
                    rotations += 180;
                }
                BgDataUploader.uploadOperatorEvent("custom_l_discount_vip");
            } else {// 广告奖品
                // Example: a wheel at 90 gets 2160 + 270 and rests at 2520, which is 0 mod 360.
                if ((prevRotation % 360) == 90) {
                    rotations += 270;
                } else if ((prevRotation % 360) == 180) {
                    rotations += 180;
                } else if ((prevRotation % 360) == 270) {
                    rotations += 90;
                }
                BgDataUploader.uploadOperatorEvent("custom_l_ad");
            }

            // Detaches the previous settle animator's listener before the animator is replaced, so
            // only the new one reports to animatorListener.
            if (settleAnimator != null) {
                settleAnimator.removeAllListeners();
            }

            settleAnimator = ObjectAnimator.ofFloat(wheelView, "rotation",
                    prevRotation, prevRotation + rotations);
            // Keeps 400 ms per turn: 2430 degrees give 2430 / 360 * 400 = 2700 ms.
            settleAnimator.setDuration((long) (rotations * 1.0f / 360 * 400));

            settleAnimator.setInterpolator(new DecelerateInterpolator());
            settleAnimator.addListener(animatorListener);
            settleAnimator.start();
        }
    };

    /**
     * Applies a prize reply: reads prizetype and lottryinterval and stores the interval when it is
     * not negative. The draw is counted through increaseLotteryCount only when the prize is usable
     * or its type is unknown. A filter prize with no new filters, or a gift card with an empty
     * number, falls back to the ad prize without counting.
     */
    private void handlePrize(JSONObject jsonobject) {
        // getInt/getString throw on missing keys. The catch swallows that and falls back to the
        // ad prize.
        try {
            prizeType = jsonobject.getInt("prizetype");
            int prizeInteral = jsonobject.getInt("lottryinterval");
            // A negative interval leaves the stored wait unchanged.
            if (prizeInteral >= 0) {
                AppSettings.setLotteryInterval(prizeInteral);
            }

            if (prizeType == 1) {
                JSONArray filterArray = jsonobject.getJSONArray("filter");
                parsePrizeFilters(filterArray);
                // parsePrizeFilters has already removed filters the user owns, so an empty list
                // means there is nothing new to give.
                if (prizeFilters != null && prizeFilters.size() > 0) {
                    AppSettings.increaseLotteryCount();
                } else {
                    prizeType = 4;
                }
            } else if (prizeType == 2) {// 礼品卡奖品
                // getString throws if prizenumber is missing, and the catch turns that into the ad
                // prize.
                nameNumber = jsonobject.getString("prizenumber");

                if (TextUtils.isEmpty(nameNumber)) {
                    prizeType = 4;
                } else {
                    AppSettings.increaseLotteryCount();
                }
            } else if (prizeType == 3) {
                AppSettings.increaseLotteryCount();
            } else if (prizeType == 4) {
                AppSettings.increaseLotteryCount();
            } else {
                // Unknown types are counted as a draw but shown as the ad prize.
                AppSettings.increaseLotteryCount();
                prizeType = 4;
            }

        } catch (Throwable t) {
            // A null reply object also ends here through the NullPointerException, leaving the ad
            // prize.
            prizeType = 4;
        }
    }

    /**
     * Used for replies that did not succeed; the ad prize is the fallback on every failure path.
     */
    private void resetPrizeType() {
        prizeType = 4;
    }

    /**
     * Countdown for one balloon session. The third onTick asks showAd for a loaded ad, and
     * onFinish shows the promotion dialog if no ad was shown, then ends the session.
     */
    class PrizeCountdown extends CountdownTimer {

        /**
         * Counts ticks. adListener also reads it, so an ad that loads after the third tick is
         * shown at once.
         */
        int tickCount = 0;

        public PrizeCountdown(long millis, long interval) {
            super(millis, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;
            // Only the third tick tries. If no ad is loaded yet, adListener tries again when one
            // arrives.
            if (tickCount == 3) {
                showAd();
            }
        }

        @Override
        public void onFinish() {
            // isFinishing keeps a dialog from opening on an activity that is closing.
            if (!adShown && !isFinishing()) {
                showGosmsDialog();
            }
            // Ends the balloon session whether or not a dialog opened.
            stopBalloonAnimation();
        }

    }

    /**
     * Registers a DownloadListener tied to this filter's package and tagged with this class name,
     * then starts the download with a progress spinner. At 100 percent the activity returns result
     * code 123 with the filter's name and package, then finishes; a failure only stops the
     * spinner.
     */
    private void downloadFilter(final FilterContentInfo contentInfo) {
        DownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onProgress(String packageName, int percent) {
                // 更新状态
                if (packageName != null
                        && packageName.equals(contentInfo.getPackageName())) {
                    // The manager's callbacks for other packages are filtered out by the package
                    // check above.
                    if (percent >= 100) {
                        stopDownloadProgress();

                        Activity activity = LotteryWheelActivity.this;
                        Intent result = new Intent();
                        result.putExtra("extra_name", contentInfo.getName());
                        result.putExtra("extra_package_name",
                                contentInfo.getPackageName());
                        // Set before finish() so the caller receives the filter name and package
                        // in onActivityResult.
                        activity.setResult(123, result);

                        BgDataUploader.uploadOperatorEvent("custom_l_use_filter_s");

                        finish();

                        // 需跳转到相机的逻辑
                        if (fromWecloud) {
                            // Runs after finish(), which only schedules the close, so this
                            // activity can still start the camera.
                            ActivityLauncher.startCameraWithFilter(activity, false,
                                    contentInfo.getPackageName(), contentInfo.getName());
                        }
                    }
                }
            }

            @Override
            public void onFailed(String packageName) {
                // 失败的状态
                if (packageName != null
                        && packageName.equals(contentInfo.getPackageName())) {
                    stopDownloadProgress();
                }
            }

            @Override
            public String getPackageName() {
                // Lets the manager route progress for this package to this listener.
                return contentInfo.getPackageName();
            }

            @Override
            public String getTag() {
                // onDestroy uses this tag to remove every listener this class registered.
                return LotteryWheelActivity.class.getCanonicalName();
            }
        });
        // The spinner and the disabled use button stay until 100 percent, a failure, or the panel
        // being closed.
        startDownloadProgress();
        DownloadManager.getInstance().startDownload(contentInfo, 1);
    }

    /**
     * Disabling the use button stops a second tap from starting a duplicate download. The button
     * is null before the filter panel exists.
     */
    private void startDownloadProgress() {
        isDownloading = true;
        progressView.start();
        if (filterUseButton != null) {
            filterUseButton.setEnabled(false);
        }
    }

    /**
     * Also called when the filter panel is closed or back is pressed, whether or not a download is
     * running.
     */
    private void stopDownloadProgress() {
        isDownloading = false;
        progressView.stop();
        if (filterUseButton != null) {
            filterUseButton.setEnabled(true);
        }
    }

    /**
     * Returns a new list of the prizeFilters entries whose package name matches no locally stored
     * filter, in their original order. Each prize filter is checked against every local one. An
     * empty local store keeps all entries.
     */
    private List<FilterContentInfo> filterUnowned() {
        List filterInfos = FilterLocalStore.getInstance().getLocalFilters();
        List<FilterContentInfo> filters = new ArrayList<>();
        for (FilterContentInfo filterContentInfo : prizeFilters) {
            boolean exists = false;
            for (Object item : filterInfos) {
                // The local store returns a raw list, and each item is treated as FilterInfo.
                FilterInfo filterInfo = (FilterInfo) item;
                if (TextUtils.equals(filterInfo.getPackageName(), filterContentInfo.getPackageName())) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                filters.add(filterContentInfo);
            }
        }
        return filters;
    }

    /**
     * Builds FilterContentInfo entries from the reply array, then replaces prizeFilters with only
     * the unowned ones. optString and optInt yield an empty string and zero for missing keys, so a
     * sparse entry still parses. An element that is not an object makes getJSONObject throw up to
     * handlePrize.
     */
    private void parsePrizeFilters(JSONArray filterArray) throws Throwable {
        // Reuses the list when present, though filterUnowned below assigns a new list in any case.
        if (prizeFilters == null) {
            prizeFilters = new ArrayList<>(3);
        } else {
            prizeFilters.clear();
        }
        int length = filterArray.length();
        for (int i = 0; i < length; i++) {
            FilterContentInfo contentInfo = new FilterContentInfo();
            JSONObject object = filterArray.getJSONObject(i);
            contentInfo.setDescription("");

            contentInfo.setName(object.optString("name"));
            contentInfo.setMapId(object.optInt("mapid"));
            String pkgName = object.optString("packagename");
            if (!TextUtils.isEmpty(pkgName)) {
                // Example: x.y.new loses its last 4 characters and becomes x.y before the
                // ownership check.
                if (pkgName.endsWith(".new")) {
                    pkgName = pkgName.substring(0, pkgName.length() - 4);
                }
            }
            contentInfo.setPackageName(pkgName);
            contentInfo.setIconUrl(object.optString("icon"));
            contentInfo.setSize(object.optString("size"));
            contentInfo.setImageUrl(object.optString("image"));
            contentInfo.setCategory(1);

            // The image name is the text after the last '#'. With no '#', lastIndexOf gives -1 and
            // the whole URL is kept; for example, a#b#c gives c.
            int index = contentInfo.getImageUrl().lastIndexOf("#");
            String tempString = contentInfo.getImageUrl().substring(
                    index + 1, contentInfo.getImageUrl().length());
            contentInfo.setImageName(tempString);

            contentInfo.setSubType(object.optInt("stype"));
            contentInfo.setType(object.optInt("type"));
            contentInfo.setLock(object.optInt("haslock"));

            // Every parsed prize starts as not installed; owned ones are dropped just below.
            contentInfo.setInstalled(false);
            contentInfo.setColor(object.optString("color"));
            contentInfo.setDownloadUrl(object.optString("downloadurl"));

            prizeFilters.add(contentInfo);
        }

        // 过滤已经拥有的滤镜
        prizeFilters = filterUnowned();
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
    }

    /**
     * Starts an ad-prize session only when none is running. It shows the balloon overlay, clears
     * the ads of the last session, starts a new 20 s countdown with 1 s ticks, and requests a
     * native ad whose result arrives in adListener.
     */
    public void startBalloonAnimation() {
        if (mShuffleView == null) {

            mShuffleView = new ShuffleView(this);
            mShuffleView.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mShuffleView.attatchActivity(this);
            mShuffleView.start();

            // Clearing before the load stops showAd from reusing an ad from an earlier session,
            // and resets adShown.
            destroyAds();

            // Cancels any leftover countdown so two cannot tick at once.
            if (countdown != null) {
                countdown.cancel();
            }
            // "抽中广告奖品时，需要等够20秒钟"
            countdown = new PrizeCountdown(20 * 1000, 1000);
            countdown.start();
            AdManager2.getInstance().loadNativeAd(adListener);
        }
    }

    /**
     * Ends the balloon session: re-enables start, detaches the overlay and cancels the countdown.
     * Nulling mShuffleView lets the next ad prize start a new session. Calling it again only
     * re-enables start.
     */
    private void stopBalloonAnimation() {
        startButton.setEnabled(true);

        if (mShuffleView != null) {
            mShuffleView.stop();
            mShuffleView.deattach(this);
            mShuffleView = null;
        }

        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    /**
     * Starts the background flip loop each time the screen becomes visible; onStop removes it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMainHandler.sendEmptyMessageDelayed(MSG_BOTTOM_UPDATE, 700);
    }

    /**
     * Stops every running part when the screen leaves view. stopRunnable is removed first, so a
     * spin ended here jumps to its final angle with no settle and no prize display. Ending a
     * running settle animation instead goes through animatorListener, which still schedules
     * postAfterSpin.
     */
    @Override
    protected void onStop() {
        super.onStop();

        stopBalloonAnimation();

        mMainHandler.removeCallbacks(stopRunnable);
        mMainHandler.removeMessages(MSG_BOTTOM_UPDATE);

        // 如果正在滚动则立即停止
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.end();
        }
        // 如果正在调整位置则立即停止
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.end();
        }
        spinning = false;
        startButton.setEnabled(true);
        // Clearing autoSpin lets back leave the screen when it returns.
        autoSpin = false;
    }

    /**
     * Releases the ads held here and drops the download listeners tagged with this class before
     * the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (admobBannerAdView != null) {
            admobBannerAdView.destroy();
        }

        // Must match getTag() in downloadFilter, or the listener outlives this activity.
        DownloadManager.getInstance().removeListeners(getClass().getCanonicalName());

        // The request was handed only a WeakReference, so clearing this field leaves the activity
        // holding no reference to the callback.
        mPrizeCallback = null;

        super.onDestroy();
    }

    /**
     * Releases the native and banner ads and clears all four ad slots, so the next load starts
     * empty. Also resets adShown for the new session.
     */
    private void destroyAds() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        if (admobBannerAdView != null) {
            admobBannerAdView.destroy();
        }
        admobInterstitialAd = null;
        mNativeAd = null;
        admobBannerAdView = null;
        offlineAdBean = null;
        adShown = false;
    }

    /**
     * Shows the result 100 ms after the wheel settles, and keeps animationEnded set so a late
     * reply cannot change the prize on show. Types 1 to 3 open their panels. The ad prize starts a
     * balloon session only for users without VIP level 1 and with ads not removed; it needs a
     * network, or the promotion dialog appears instead. Everyone else gets a toast.
     */
    private void postAfterSpin() {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationEnded = true;
                if (!isFinishing()) {
                    autoSpin = false;

                    if (prizeType == 1) {// 过滤器奖品
                        showFilterPrize();
                    } else if (prizeType == 2) {// 礼品卡奖品
                        showCardPrize();
                    } else if (prizeType == 3) {// VIP奖品
                        showVipPrize();
                    } else if (VipManager.getVipLevel() != 1 && !CameraSettings.isAdRemoved()) {// 广告奖品
                        if (ConnectionUtils.isNetworkAvailable(LotteryWheelActivity.this)) {
                            startBalloonAnimation();
                        } else {
                            startButton.setEnabled(true);
                            showGosmsDialog();
                        }
                    } else {
                        Toast.makeText(LotteryWheelActivity.this, R.string.h9, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 100);
    }

    /**
     * Inflates the filter panel once, wires its close and use buttons, then shows the first prize
     * filter's icon. prizeType stays 1 only when handlePrize found at least one unowned filter, so
     * index 0 exists.
     */
    private void showFilterPrize() {
        if (filterView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.a6l);
            filterView = stub.inflate();

            filterIconView = (KPNetworkImageView) filterView.findViewById(R.id.a68);
            filterCloseButton = (Button) filterView.findViewById(R.id.a6b);
            filterUseButton = (Button) filterView.findViewById(R.id.a6c);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    // Closing only stops the spinner. A download already started keeps its
                    // listener, which still finishes the activity at 100 percent.
                    if (id == R.id.a6b) {
                        startButton.setEnabled(true);
                        stopDownloadProgress();
                        filterView.setVisibility(View.GONE);
                    } else if (id == R.id.a6c) {
                        BgDataUploader.uploadOperatorEvent("custom_l_use_filter");

                        final FilterContentInfo contentInfo = prizeFilters.get(0);
                        // The first prize filter is the one downloaded; the download listener
                        // finishes the activity when it completes.
                        downloadFilter(contentInfo);

                        BgDataUploader.uploadTabPosition("n_store_cli_down",
                                contentInfo.getPackageName(), String.valueOf(-1),
                                String.valueOf(1),
                                String.valueOf(4), "-1",
                                String.valueOf(-1), String.valueOf(-1));
                    }
                }
            };
            filterCloseButton.setOnClickListener(onClickListener);
            filterUseButton.setOnClickListener(onClickListener);
        }

        filterIconView.setDefaultImageResId(R.drawable.ad_default);
        FilterContentInfo contentInfo = prizeFilters.get(0);
        filterIconView.setImageUrl(contentInfo.getIconUrl());

        // Start stays disabled while the panel is up; the close button or back re-enables it.
        startButton.setEnabled(false);
        filterView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the card panel once, renders the card from nameNumber through PrizeCardRenderer on
     * every show, and displays it. Its close button saves the rendered bitmap as a PNG in the
     * background, and the panel closes when the media scan reports back.
     */
    private void showCardPrize() {
        if (saveCardView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.a6h);
            saveCardView = stub.inflate();
            cardImageView = (ImageView) saveCardView.findViewById(R.id.a68);

            final Button closeButton = (Button) saveCardView
                    .findViewById(R.id.a6a);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled during the save so repeated taps cannot start several saves; the
                    // scan callback re-enables it.
                    closeButton.setEnabled(false);
                    Drawable drawable = cardImageView.getDrawable();
                    if (drawable != null) {
                        // The card comes from setImageBitmap below, so the drawable is read back
                        // as a BitmapDrawable.
                        final BitmapDrawable bd = (BitmapDrawable) drawable;

                        new AsyncTask<String, Integer, Boolean>() {

                            @Override
                            protected void onPreExecute() {
                                // The dialog and its layout are built on the first save and only
                                // shown again afterwards.
                                if (mProgressDialog == null) {
                                    View view = getLayoutInflater()
                                            .inflate(
                                                    R.layout.ic,
                                                    null, false);
                                    mProgressDialog = new ProgressDialog(
                                            LotteryWheelActivity.this,
                                            ProgressDialog.THEME_TRADITIONAL);
                                    mProgressDialog
                                            .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                    // Not cancelable, so it stays until the scan callback
                                    // dismisses it.
                                    mProgressDialog.setCancelable(false);
                                    ViewGroup.LayoutParams params = new WindowManager.LayoutParams();
                                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    ((WindowManager.LayoutParams) params).gravity = Gravity.CENTER;
                                    mProgressDialog.show();
                                    mProgressDialog.setContentView(view, params);
                                } else {
                                    mProgressDialog.show();
                                }
                            }

                            @Override
                            protected Boolean doInBackground(String... params) {
                                // Runs off the main thread. The file name is PCamera- followed by
                                // the formatted current time and .png.
                                boolean stored = ImageUtils.saveBitmap(
                                        LotteryWheelActivity.this,
                                        bd.getBitmap(),
                                        DynamicMediaUtil.getSaveDirectory(),
                                        "PCamera-" + ImageUtils.formatTime(System
                                                .currentTimeMillis())
                                                + ".png",
                                        new DynamicMediaUtil.MediaScanCallback() {

                                            @Override
                                            public void onScanCompleted(
                                                    String path, Uri uri,
                                                    int count) {
                                                // The view changes are posted to the main thread,
                                                // because views may only be changed there.
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        closeButton
                                                                .setEnabled(true);
                                                        startButton
                                                                .setEnabled(true);

                                                        saveCardView
                                                                .setVisibility(View.GONE);
                                                        mProgressDialog
                                                                .dismiss();
                                                        BgDataUploader.uploadOperatorEvent("custom_l_save_card");
                                                    }
                                                });
                                            }
                                        });

                                // The toast in onPostExecute depends only on this result; closing
                                // the panel waits for the scan callback.
                                return stored;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {

                                if (result) {
                                    Toast.makeText(
                                            LotteryWheelActivity.this,
                                            R.string.jp,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(
                                            LotteryWheelActivity.this,
                                            R.string.jo,
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }

                            }
                        }.execute();
                    } else {
                        // Without a drawable there is nothing to save, so it reports failure and
                        // closes the panel.
                        Toast.makeText(LotteryWheelActivity.this,
                                R.string.jo, Toast.LENGTH_SHORT).show();
                        startButton.setEnabled(true);
                        saveCardView.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Rendered on every show, so a new card number replaces the old image.
        cardImageView.setImageBitmap(PrizeCardRenderer.createCard(
                R.drawable.google_card, nameNumber));

        startButton.setEnabled(false);
        saveCardView.setVisibility(View.VISIBLE);
    }

    private SubscriptionHelper subscriptionHelper;

    /**
     * Inflates the VIP panel once and shows it, logging an entry event every time. Its VIP button
     * sets up SubscriptionHelper and buys the yearly product once setup succeeds. The helper is
     * released after a purchase success, a purchase failure or a failed setup.
     */
    private void showVipPrize() {
        if (vipView == null) {
            vipView = ((ViewStub) findViewById(R.id.a6j)).inflate();

            Button closeButton = (Button) vipView.findViewById(R.id.a6b);
            Button vipButton = (Button) vipView.findViewById(R.id.a6c);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.a6b) {
                        startButton.setEnabled(true);
                        vipView.setVisibility(View.GONE);
                    } else if (id == R.id.a6c) {
                        // Reuses a helper that is still waiting on a purchase; a new one is made
                        // only after the previous one was released.
                        if (subscriptionHelper == null) {
                            subscriptionHelper = new SubscriptionHelper(
                                    LotteryWheelActivity.this,
                                    new SubscriptionHelper.Callback(LotteryWheelActivity.this) {

                                        @Override
                                        public void onSetupFinished(boolean success) {
                                            if(success){
                                                subscriptionHelper.purchase("com.jalvanex.camera.subst.yearlyviponsales", true);
                                                // 订阅年，统计入口
                                                BgDataUploader.uploadRemarkEvent("svip_click", String.valueOf(8));
                                                BgDataUploader.uploadRemarkEvent("svip_click_sl_yearly", String.valueOf(8));
                                            } else {
                                                subscriptionHelper.release();
                                                subscriptionHelper = null;
                                            }
                                        }

                                        @Override
                                        public void onPurchaseSuccess(String productId,
                                                      boolean isSub) {
                                            if (subscriptionHelper != null) {
                                                subscriptionHelper.release();
                                                subscriptionHelper = null;
                                            }
                                            BgDataUploader.uploadOperatorEvent("custom_l_buy_vip_s");
                                            BgDataUploader.uploadRemarkEvent("svip_purchase", String.valueOf(8));
                                            if (isSub) {
                                                BgDataUploader.uploadRemarkEvent("svip_purchase_sl_yearly", String.valueOf(8));
                                            }
                                        }
                                        @Override
                                        public void onPurchaseFailed(String productId) {
                                            if (subscriptionHelper != null) {
                                                subscriptionHelper.release();
                                                subscriptionHelper = null;
                                            }
                                        }
                                    }, 8);
                        }
                        // The panel hides right after setup starts; purchase results arrive
                        // through onActivityResult and the callback.
                        subscriptionHelper.startSetup();
                        startButton.setEnabled(true);
                        vipView.setVisibility(View.GONE);
                    }
                }
            };

            closeButton.setOnClickListener(onClickListener);
            vipButton.setOnClickListener(onClickListener);
        }
        startButton.setEnabled(false);
        vipView.setVisibility(View.VISIBLE);

        BgDataUploader.uploadRemarkEvent("svip_enter", String.valueOf(8));
    }

    /**
     * Passes purchase results to the helper while one is active; its return value is not used
     * further.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (subscriptionHelper != null) {
            if (subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {
                // 无需处理
            }
        }
    }

    /**
     * Back closes the topmost visible prize panel, checked in the order card, VIP, filter, and
     * re-enables start. With no panel open, an automatic spin whose prize is not yet shown
     * consumes back so the screen stays; otherwise the default handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (saveCardView != null
                    && saveCardView.getVisibility() == View.VISIBLE) {
                saveCardView.setVisibility(View.GONE);
                startButton.setEnabled(true);
                return true;
            }

            if (vipView != null && vipView.getVisibility() == View.VISIBLE) {
                vipView.setVisibility(View.GONE);
                startButton.setEnabled(true);
                return true;
            }

            if (filterView != null
                    && filterView.getVisibility() == View.VISIBLE) {
                stopDownloadProgress();
                filterView.setVisibility(View.GONE);
                startButton.setEnabled(true);
                return true;
            }

            // 如果直接进入（没点击按钮）抽奖轮盘，则不让用户继续回退其他页面
            if (autoSpin) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Fills the native ad layout from mNativeAd and registers the container for click handling. A
     * missing icon passes a null URL to the image view.
     */
    private void fillNativeAdView(Window window) {
        KPNetworkImageView adIcon = (KPNetworkImageView) window
                .findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
        TextView adContext = (TextView) window.findViewById(R.id.ad_context);
        MediaView coverImageView = (MediaView) window
                .findViewById(R.id.ad_cormImage);
        Button downButton = (Button) window.findViewById(R.id.ad_download);

        NativeAd.Image image = mNativeAd.getAdIcon();
        String url = null;
        if (image != null) {
            url = image.getUrl();
        }
        adIcon.setImageUrl(url);
        adTitle.setText(mNativeAd.getAdTitle());
        adContext.setText(mNativeAd.getAdBody());
        coverImageView.setNativeAd(mNativeAd);
        downButton.setText(mNativeAd.getAdCallToAction());
        // Register the ad container as clickable
        View nativeAdViewConainer = window.findViewById(R.id.ra);
        mNativeAd.registerViewForInteraction(nativeAdViewConainer);
    }

    /**
     * Removes any AdView already in the container, walking backwards so removals do not shift the
     * indexes still to visit, then adds the current banner centred. The reused dialog thus holds
     * one banner, and the close icon, which is not an AdView, stays.
     */
    private void fillBannerAdView(Window window) {
        RelativeLayout container = (RelativeLayout) window.findViewById(R.id.a6v);
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof AdView) {
                container.removeViewAt(i);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(admobBannerAdView, params);
    }

    /**
     * Fills the offline ad layout from offlineAdBean. The download button reports a click through
     * AdSdkApi with the entrance that matches fromEntrance.
     */
    private void fillOfflineAdView(Window window) {
        KPNetworkImageView adIcon = (KPNetworkImageView) window
                .findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
        TextView adContext = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView coverImageView = (KPNetworkImageView) window
                .findViewById(R.id.ad_cormImage);
        TextView adDownloadCount = (TextView) window
                .findViewById(R.id.ad_download_count);
        Button downButton = (Button) window.findViewById(R.id.ad_download);

        adIcon.setImageUrl(offlineAdBean.getIcon());
        adTitle.setText(offlineAdBean.getName());
        adContext.setText(offlineAdBean.getRemdMsg());
        coverImageView.setDefaultImageResId(R.drawable.ad_default);
        coverImageView.setImageUrl(offlineAdBean.getBanner());
        adDownloadCount.setText(offlineAdBean.getDownloadCountStr());
        downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked at click time because destroyAds may clear the bean after the dialog was
                // filled.
                if (offlineAdBean != null) {
                    AdSdkApi.clickAdvertWithToast(CameraApp.getApplication(),
                            offlineAdBean,
                            fromEntrance?AdConstants.ENTRANCE_LOTTERY_EXIT:AdConstants.ENTRANCE_LOTTERY,
                            null, false);
                }
            }
        });
    }

    /**
     * Shows at most one ad per balloon session, trying in order a loaded native ad, a loaded
     * interstitial, a banner, then an offline ad. Each branch sets adShown, ends the balloon
     * session and reports the show. With nothing loaded it returns unchanged, leaving onFinish or
     * adListener to act.
     */
    private void showAd() {
        if (isFinishing() || adShown) {
            return;
        }

        if (mNativeAd != null && mNativeAd.isAdLoaded()) {// Facebook Native
            adShown = true;
            // On first use the dialog is shown before its window gets content and size, then
            // filled; later uses only show it and fill it again.
            if (nativeDialog == null) {
                nativeDialog = new AlertDialog.Builder(LotteryWheelActivity.this,
                        R.style.d3).create();
                // 设置Dialog可被取消
                nativeDialog.setCancelable(true);
                nativeDialog.setCanceledOnTouchOutside(false);

                nativeDialog.show();
                Window window = nativeDialog.getWindow();
                window.setContentView(R.layout.gc);

                WindowManager.LayoutParams attributes = window
                        .getAttributes();
                // 90 percent of the screen width; for example, 1080 px gives 972 px.
                attributes.width = (int) (ImageUtils.screenWidth * 0.9f);
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);

                fillNativeAdView(window);
            } else {
                nativeDialog.show();

                Window window = nativeDialog.getWindow();

                fillNativeAdView(window);
            }
            stopBalloonAnimation();

            // SDK show statistics need both the wrapper and the module item from the same load.
            if (sdkAdWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(
                        CameraApp.getApplication(),
                        moduleDataItem,
                        sdkAdWrapper,
                        fromEntrance?AdConstants.ENTRANCE_LOTTERY_EXIT:AdConstants.ENTRANCE_LOTTERY);
            }
        } else if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {// Admob Fullscreen Interstitial
            adShown = true;
            admobInterstitialAd.show();
            stopBalloonAnimation();
            if (sdkAdWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(
                        CameraApp.getApplication(),
                        moduleDataItem,
                        sdkAdWrapper,
                        fromEntrance?AdConstants.ENTRANCE_LOTTERY_EXIT:AdConstants.ENTRANCE_LOTTERY);
            }
        } else if (admobBannerAdView != null) {// Admob Banner Native
            // Unlike the interstitial, the banner only has to exist; its loaded state is not
            // checked.
            adShown = true;
            if (admobBannerDialog == null) {
                admobBannerDialog = new AlertDialog.Builder(LotteryWheelActivity.this, R.style.d3).create();
                // 设置Dialog可被取消
                admobBannerDialog.setCancelable(true);
                admobBannerDialog.setCanceledOnTouchOutside(false);

                admobBannerDialog.show();
                Window window = admobBannerDialog.getWindow();
                window.setContentView(R.layout.gd);

                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = (int) (ImageUtils.screenWidth * 0.9f);
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);

                RelativeLayout container = (RelativeLayout) window.findViewById(R.id.a6v);
                // The close icon is added only when the dialog is first built; fillBannerAdView
                // leaves it alone because it removes only AdView children.
                ImageView closeView = new ImageView(LotteryWheelActivity.this);
                closeView.setScaleType(ImageView.ScaleType.CENTER);
                closeView.setImageResource(R.drawable.admob_ad_close);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                container.addView(closeView, params);
                closeView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        admobBannerDialog.dismiss();
                    }
                });

                fillBannerAdView(window);
            } else {
                admobBannerDialog.show();
                Window window = admobBannerDialog.getWindow();
                fillBannerAdView(window);
            }
            stopBalloonAnimation();
            if (sdkAdWrapper != null && moduleDataItem != null) {
                AdSdkApi.sdkAdShowStatistic(
                        CameraApp.getApplication(),
                        moduleDataItem,
                        sdkAdWrapper,
                        fromEntrance?AdConstants.ENTRANCE_LOTTERY_EXIT:AdConstants.ENTRANCE_LOTTERY);
            }
        } else if (offlineAdBean != null) {// 离线广告
            adShown = true;
            if (offlineDialog == null) {
                offlineDialog = new AlertDialog.Builder(
                        LotteryWheelActivity.this, R.style.d3).create();
                // 设置Dialog可被取消
                offlineDialog.setCancelable(true);
                offlineDialog.setCanceledOnTouchOutside(false);

                offlineDialog.show();
                Window window = offlineDialog.getWindow();
                window.setContentView(R.layout.gj);

                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = (int) (ImageUtils.screenWidth * 0.9f);
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);

                fillOfflineAdView(window);
            } else {
                offlineDialog.show();
                Window window = offlineDialog.getWindow();
                fillOfflineAdView(window);
            }
            stopBalloonAnimation();
            // Offline ads report the show through showAdvert rather than through the SDK
            // statistic.
            AdSdkApi.showAdvert(CameraApp.getApplication(), offlineAdBean ,
                    fromEntrance?AdConstants.ENTRANCE_LOTTERY_EXIT:AdConstants.ENTRANCE_LOTTERY,
                    "");
        }
    }

    /**
     * Shows a fixed app-promotion dialog, built on first use with the offline-ad layout and the
     * same 90 percent width. It appears when the ad prize has no network, or when no ad was shown
     * during the countdown.
     */
    private void showGosmsDialog() {
        if (gosmsDialog == null) {
            gosmsDialog = new AlertDialog.Builder(LotteryWheelActivity.this,
                    R.style.d3).create();
            // 设置Dialog可被取消
            gosmsDialog.setCancelable(true);
            gosmsDialog.setCanceledOnTouchOutside(false);

            gosmsDialog.show();
            Window window = gosmsDialog.getWindow();
            window.setContentView(R.layout.gj);

            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int) (ImageUtils.screenWidth * 0.9f);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);

            fillGosmsView(window);
        } else {
            gosmsDialog.show();
            Window window = gosmsDialog.getWindow();
            fillGosmsView(window);
        }
    }

    /**
     * Fills the shared layout with a fixed icon, texts and cover from resources, and hides the
     * mask view. The button opens a store page through MarketUtils and logs a click.
     */
    private void fillGosmsView(Window window) {
        KPNetworkImageView adIcon = (KPNetworkImageView) window
                .findViewById(R.id.ad_icon);
        TextView adTitle = (TextView) window.findViewById(R.id.ad_title);
        TextView adContext = (TextView) window.findViewById(R.id.ad_context);
        KPNetworkImageView coverImageView = (KPNetworkImageView) window
                .findViewById(R.id.ad_cormImage);
        Button downButton = (Button) window.findViewById(R.id.ad_download);
        ((ImageView) window.findViewById(R.id.ad_mask)).setVisibility(View.GONE);

        adIcon.setImageResource(R.drawable.home_page_icon_gosms);
        adTitle.setText(R.string.fn);
        adContext.setText(R.string.fm);
        coverImageView.setImageResource(R.drawable.gosms_down_logo);
        downButton.setText(R.string.fl);
        downButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MarketUtils.openMarketPage(LotteryWheelActivity.this, "market://details?id=com.jb.gosms&referrer="
                        + "utm_source%3Dcom.pteam.camera_wheelHyperlink%26utm_campaign%3Dtraffic");

                BgDataUploader.uploadOperatorEvent("cus_lottery_d_gosms");
            }
        });
    }
    /**
     * Receives the result of the ad load started by startBalloonAnimation. For SDK results (ad
     * type 2) it takes the first wrapper and stores its object in the slot for its runtime class.
     * Other results keep the first offline ad only if it has an icon. If the countdown has already
     * passed its third tick, the ad is shown at once on the main thread.
     */
    private AdSdkManager.ILoadAdvertDataListener adListener = new AdSdkManager.ILoadAdvertDataListener() {
        @Override
        public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {
            if (adModuleInfoBean != null) {
                if (adModuleInfoBean.getAdType() == 2) {// SDK广告
                    SdkAdSourceAdInfoBean sdkAdSourceAdInfoBean = adModuleInfoBean
                            .getSdkAdSourceAdInfoBean();
                    moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
                    if (sdkAdSourceAdInfoBean != null) {
                        List<SdkAdSourceAdWrapper> sourceList = sdkAdSourceAdInfoBean
                                .getAdViewList();
                        // Only the first source in the list is used; a null or empty list leaves
                        // no SDK ad.
                        sdkAdWrapper = (sourceList != null && !sourceList.isEmpty()) ? sourceList.get(0) : null;
                        Object object = sdkAdWrapper != null ? sdkAdWrapper.getAdObject() : null;
                        if (object instanceof NativeAd) {
                            mNativeAd = (NativeAd) object;
                            if (DebugLog.isDebug()) {
                                DebugLog.d("LotteryWheelActivity", "试试手气Native广告位FB广告加载成功" + mNativeAd.getId());
                            }
                        } else if (object instanceof InterstitialAd) {
                            admobInterstitialAd = (InterstitialAd) object;
                            if (DebugLog.isDebug()) {
                                DebugLog.d("LotteryWheelActivity", "试试手气Native广告位Admob全屏广告加载成功" + admobInterstitialAd.getAdUnitId());
                            }
                        } else if (object instanceof com.google.android.gms.ads.AdView) {
                            admobBannerAdView = (com.google.android.gms.ads.AdView) object;
                            if (DebugLog.isDebug()) {
                                DebugLog.d("LotteryWheelActivity", "试试手气Native广告位Admob Native广告加载成功" + admobBannerAdView.getAdUnitId());
                            }
                        }
                    }
                } else {
                    if (DebugLog.isDebug()) {
                        DebugLog.d("LotteryWheelActivity", "试试手气Native广告位离线广告加载成功");
                    }
                    // An offline entry is kept only when the list, its first entry and that
                    // entry's icon are all non-null.
                    if (adModuleInfoBean.getAdInfoList() != null && adModuleInfoBean.getAdInfoList().size() > 0) {
                        if (adModuleInfoBean.getAdInfoList().get(0) != null) {
                            if (adModuleInfoBean.getAdInfoList().get(0).getIcon() != null) {
                                offlineAdBean = adModuleInfoBean.getAdInfoList().get(0);
                            }
                        }
                    }
                }
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tickCount of 3 or more means the countdown's own attempt has
                            // already happened, so this is the second try. A null countdown means
                            // the session has ended and nothing is shown.
                            if (countdown != null && countdown.tickCount >= 3) {
                                showAd();
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onAdImageFinish(AdModuleInfoBean adModuleInfoBean) {

        }

        @Override
        public void onAdFail(int statusCode) {
        }

        @Override
        public void onAdShowed(Object object) {
        }

        // Reports the click for the SDK ad and closes the native dialog if it is showing. Any
        // exception in this part is caught and dropped, so the debug log still runs.
        @Override
        public void onAdClicked(Object object) {
            try {
                if (sdkAdWrapper != null && moduleDataItem != null) {
                    AdSdkApi.sdkAdClickStatistic(
                            CameraApp.getApplication(),
                            moduleDataItem,
                            sdkAdWrapper,
                            fromEntrance?AdConstants.ENTRANCE_LOTTERY_EXIT:AdConstants.ENTRANCE_LOTTERY);
                }
                if (!isFinishing() && nativeDialog != null && nativeDialog.isShowing()) {
                    nativeDialog.dismiss();
                }
            } catch (Exception e) {

            }
            if (DebugLog.isDebug()) {
                DebugLog.d("LotteryWheelActivity", "试试手气Native广告位SDK广告onAdClicked()");
            }
        }

        @Override
        public void onAdClosed(Object object) {

        }
    };

}
