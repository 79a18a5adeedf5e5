/*
 * Shows media entries (photos, GIFs, tiled large images, motion clips and videos) one per
 * ViewPager page, with action bars, and splices ad pages into the same list. Entries come from a
 * background load of the library, the private store or one bucket, or from setData. Each non-empty
 * load ends on the main thread by setting the adapter and current item and calling
 * onPositionSelected, which refreshes the title, the buttons and clip playback. bitmapBeans is
 * shared by the adapter, the handlers and the callbacks under lock, while hasAdType and adPosition
 * track the ad page. onStart, onStop and onDestroy are public and are not called from within the
 * class.
 */
package com.jalvanex.camera.image;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.activity.VideoEditActivity;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.ad.AdFillerView;
import com.jalvanex.camera.ad.AdManager;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.AdMediaView;
import com.jalvanex.camera.ad.AdMoPubView;
import com.jalvanex.camera.ad.AdPositionHolder;
import com.jalvanex.camera.ad.AdStateListener;
import com.jalvanex.camera.ad.AdmobView;
import com.jalvanex.camera.ad.AdmobViewFactory;
import com.jalvanex.camera.ad.IPreviewAdView;
import com.jalvanex.camera.ad.WeakAdDataListener;
import com.jalvanex.camera.ad.wrapper.AdmobAdWrapper;
import com.jalvanex.camera.ad.wrapper.AdmobContentAdWrapper;
import com.jalvanex.camera.ad.wrapper.AdmobInstallAdWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.ad.wrapper.MoPubAdWrapper;
import com.jalvanex.camera.task.AuxiliaryTaskManager;
import com.jalvanex.camera.av.edit.GifConverter;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.CameraHelper;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.media.DynamicMediaUtil;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.UriChangeListener;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gallery.util.BitmapCache;
import com.jalvanex.camera.gallery.util.BitmapCacheManager;
import com.jalvanex.camera.image.activity.MoreInfoActivity;
import com.jalvanex.camera.image.gl.TileCache;
import com.jalvanex.camera.image.gl.TileDecoderCache;
import com.jalvanex.camera.image.gl.TileImageView;
import com.jalvanex.camera.image.gl.TiledBitmapView;
import com.jalvanex.camera.image.shareimage.FileReadyListener;
import com.jalvanex.camera.image.shareimage.ShareImageInfo;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.DeviceUtils;
import com.jalvanex.camera.utils.FeatureUtil;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so one onClick serves every bar button and the more-menu
 * entries, dispatching on view id. The inner ImagePagerAdapter builds one page per entry of
 * bitmapBeans, and DeleteCurrentClickListener is handed to ad views as their close action.
 */
public class ImagePreviewView extends RelativeLayout implements View.OnClickListener {
    /**
     * Host activity. It supplies theme drawables and colours and the entrance code that many
     * branches test, it is finished from several paths, and it receives refresh codes through
     * setIsNeedRefresh.
     */
    private PictureViewActivity pictureActivity;
    /**
     * Chooses layout fo when true and fn otherwise. Only fn has the top bar, the bottom background
     * and the view-and-share button, so those fields stay null in library mode and every use of
     * them sits behind an isLibrary check.
     */
    private boolean isLibrary;
    /**
     * True when the entries come from the private store. It selects the decrypting export, the
     * private delete routine, private GIF loading and the move-out icon, and it is passed on to
     * the image loader and the tile cache.
     */
    public boolean mIsPrivate;
    private boolean isOtherBucket;
    /**
     * Bucket id read from the bucket_id extra of the activity intent when the view is built for
     * one bucket; exposed through getOtherBucketId.
     */
    private String otherBucketId;
    private RelativeLayout overlayLayout;
    private View panel;
    /**
     * Tip overlay that taps, page scrolls, key-ups and clickMenu dismiss before doing anything
     * else. Every use checks it for null first.
     */
    private View tipView;
    private ImageView backButton;
    private TextView titleView;
    private ImageView moreButton;
    private ImageView photoButton;
    private ImageView galleryButton;
    private ImageView movePrivateButton;
    private ImageView shareButton;
    private ImageView editViewButton;
    private ImageView editButton;
    private ImageView editHintIcon;
    private ImageView deleteButton;
    /**
     * Custom pager; setPagingEnabled(false) blocks swiping until setData supplies entries.
     */
    private PreViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private CameraHelper cameraHelper;
    /**
     * The pager's data, one entry per page, with an ad stored as its own entry at adPosition.
     * Loaders and setData replace it; deletes, moves, ad inserts and removals, and addUri edit it
     * in place; onDestroy clears it and sets it to null. Read or change it only while holding
     * lock.
     */
    private ArrayList<BitmapBean> bitmapBeans;
    /**
     * Direction of the latest drag, set by the page listener. The adapter uses it to decide
     * whether to preload the entries after or before the page it is building.
     */
    private boolean isForward = true;
    private boolean hasInit = false;
    /**
     * Decoder cache for tiled images. It is passed to TileImageView.setBitmapPath, loadNeighbors
     * prefetches into it, and releaseData and onDestroy clear it.
     */
    private TileDecoderCache bitmapCache;
    /**
     * Created anew by every data-loading entry point and also when the view starts without data,
     * so releaseData and onDestroy can call release on it without a null check. It loads pages
     * immediately, in the background, or as preloads.
     */
    private  ImageLoaderInterface imageLoader;
    /**
     * Supplies TiledBitmapView instances through obtainTiled. It is given the container and the
     * current item after every page is built or destroyed.
     */
    private TileCache viewRecycler;
    /**
     * Monitor for bitmapBeans and for the mIsAble, mWidth and mHeight fields that load callbacks
     * write on entries.
     */
    private Object lock = new Object();
    /**
     * Message codes for handler: the first hides the bars, the second writes an n/total title from
     * arg1, and the third writes the text carried in obj.
     */
    private final int hideBarsWhat = 291;
    private final int titleWhat = 564;
    private final int positionWhat = 837;
    private View topBar;
    private View bottomBackground;
    private View bottomBar;
    /**
     * Top bar animations are loaded once and then kept; bottom bar animations are reloaded on
     * every initAnimation call.
     */
    private Animation topEnterAnim;
    private Animation bottomEnterAnim;
    private Animation topExitAnim;
    private Animation bottomExitAnim;
    /**
     * Alpha animators on typeSignIcon, built in initViews. The icon fades together with the bars
     * instead of changing its visibility.
     */
    private ObjectAnimator fadeInAnim;
    private ObjectAnimator fadeOutAnim;
    private ImageView typeSignIcon;
    private ViewStub dynamicHintStub;
    private View dynamicHintView;
    private View hintFirst;
    private View hintSecond;
    /**
     * Current index, saved just before releaseData when the gallery or the private setup is
     * opened, so the index survives the emptied list.
     */
    public int mLastPosition;
    /**
     * Mode codes for initAnimation: top bar, bottom bar, and the type icon animators.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    /**
     * Share target remembered for dealStartWXFailed, which compares it with the current index and
     * URI before retrying.
     */
    private ShareImageInfo shareInfo;
    private ProgressDialog progressDialog;
    private ProgressDialog loadingDialog;
    private View viewShareButton;
    private AlertDialog viewShareDialog;
    private AlertDialog privateConfirmDialog;
    private AlertDialog deleteDialog;
    private SubscriptionDialog subscriptionDialog;
    private ImageView noAdButton;
    private ImageView saleIcon;
    /**
     * 0 means no ad page. Otherwise it holds the kind that was inserted: 1 Facebook native, 2
     * AdMob banner, 4 native content, 5 app install, 6 filler, 7 MoPub, as set by the add methods.
     */
    private int hasAdType = 0;
    /**
     * Index of the ad entry in bitmapBeans while hasAdType is non-zero; reset to 0 whenever an
     * insert is refused.
     */
    private int adPosition = 0;
    /**
     * Accessed through the synchronized getter and setter because ad SDK callbacks reach it.
     */
    private AdStateListener adListener;
    /**
     * Native ads received by advertListener are kept in these fields, while Facebook and banner
     * ads go to AdManager's static slots.
     */
    private AdmobContentAdWrapper nativeContentAd;
    private AdmobInstallAdWrapper nativeAppInstallAd;
    private FillerAdWrapper fillerAd;
    private MoPubAdWrapper moPubAd;
    /**
     * True from the start of a remote ad request until the listener runs onAdShown or onAdHidden.
     * Loaders skip loadAd while it is set.
     */
    private boolean adLoading = false;
    /**
     * Set by setData(list). In this mode, removing the last entry finishes the activity instead of
     * showing the empty view, edits use REQUEST_EDIT_SINGLE, and the gallery and private moves
     * start activities without expecting a result.
     */
    private boolean isSingleMode = false;
    private View emptyGalleryView;
    private Dialog moreMenuDialog;
    private ProgressDialog encryptDialog;
    private ProgressDialog convertDialog;
    /**
     * Handler on the main looper, so messages sent from any thread touch views on the UI thread.
     * toggleBars and setOprationVisible remove pending hide messages before they send a new one.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Hides every visible bar, after first closing the more menu.
            if (msg.what == hideBarsWhat) {
                dismissMoreMenu();
                // The top bar exists only in the non-library layout.
                if (!isLibrary) {
                    if (topBar.getVisibility() == View.VISIBLE) {
                        // initAnimation with modeOne loads topExitAnim on the first call and
                        // reuses it afterwards.
                        initAnimation(modeOne, false);
                        topBar.setVisibility(View.GONE);
                        topBar.startAnimation(topExitAnim);
                        if (typeSignIcon.getVisibility() == View.VISIBLE) {
                            // The type icon is faded rather than hidden, so setOprationVisible and
                            // later checks still see it as visible.
                            fadeOutAnim.start();
                        }
                    }
                }
                // The panel's visibility gates the bottom bar exit, and a new bottomExitAnim is
                // loaded each time.
                if (panel.getVisibility() == View.VISIBLE) {
                    initAnimation(modeTwo, false);
                    bottomBar.startAnimation(bottomExitAnim);
                    bottomBar.setVisibility(View.GONE);
                    if (typeSignIcon.getVisibility() == View.VISIBLE) {
                        fadeOutAnim.start();
                    }
                }
            } else if (msg.what == titleWhat) {
                // arg1 is the 1-based index from onPositionSelected, clamped to the size: with 5
                // entries an arg1 of 6 reads 5/5. The total counts the ad entry as well.
                synchronized (lock) {
                    if (bitmapBeans != null) {
                        int position = msg.arg1;
                        if (position > bitmapBeans.size()) {
                            position = bitmapBeans.size();
                        }
                        titleView.setText(position + "/" + bitmapBeans.size());
                    }
                }
            } else if (msg.what == positionWhat) {
                // Plain-text title used by setData(list) for the file name; a null obj clears the
                // title.
                titleView.setText(msg.obj != null ? msg.obj.toString() : null);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a public-library viewer, loads its entries and opens at position.
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isLibrary, int position) {
        super(activity);
        this.pictureActivity = activity;
        this.isLibrary = isLibrary;
        this.mIsPrivate = false;
        this.isOtherBucket = false;
        initViews(true, position, mIsPrivate, isOtherBucket);
    }

    /**
     * Same as above, but it can load the private store or one bucket instead. isPrivate wins when
     * both flags are true.
     */
    public ImagePreviewView(PictureViewActivity activity, boolean isLibrary, int position, boolean isPrivate, boolean isOtherBucket) {
        super(activity);
        this.pictureActivity = activity;
        this.isLibrary = isLibrary;
        this.mIsPrivate = isPrivate;
        this.isOtherBucket = isOtherBucket;
        initViews(true, position, mIsPrivate, isOtherBucket);
    }

    /**
     * With loadData false nothing is fetched, the initial position is 0, and paging stays disabled
     * until setData supplies entries.
     */
    public ImagePreviewView(PictureViewActivity activity, boolean loadData, boolean isLibrary, boolean isPrivate, boolean isOtherBucket) {
        super(activity);
        this.pictureActivity = activity;
        this.isLibrary = isLibrary;
        this.mIsPrivate = isPrivate;
        this.isOtherBucket = isOtherBucket;
        initViews(loadData, 0, mIsPrivate, isOtherBucket);
    }

    /**
     * Only passes the change on to the superclass.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Order matters here. Views are looked up before the type icon animators, which target
     * typeSignIcon. pagerAdapter and bitmapCache exist before any load starts. Listeners are set
     * before doThemeChanged, which styles the gallery and photo buttons by their current
     * visibility.
     */
    private void initViews(boolean loadData, int position, boolean isPrivate, boolean isOtherBucket) {
        cameraHelper = new CameraHelper(pictureActivity);
        // Location updates run for the whole lifetime of the view and are stopped in onDestroy.
        cameraHelper.startLocating();
        viewRecycler = new TileCache(pictureActivity);
        // The library layout has no top bar, bottom background or view-and-share button.
        if (isLibrary) {
            LayoutInflater.from(getContext()).inflate(R.layout.fo, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.fn, this, true);
            bottomBackground = findViewById(R.id.mg);
            topBar = findViewById(R.id.a4x);
            viewShareButton = findViewById(R.id.a55);
        }
        bottomBar = findViewById(R.id.a4s);
        panel = findViewById(R.id.gv);
        backButton = (ImageView) findViewById(R.id.k3);
        titleView = (TextView) findViewById(R.id.title);
        overlayLayout = (RelativeLayout) findViewById(R.id.wc);
        noAdButton = (ImageView) findViewById(R.id.a4t);
        galleryButton = (ImageView) findViewById(R.id.a4u);
        photoButton = (ImageView) findViewById(R.id.wm);
        moreButton = (ImageView) findViewById(R.id.wn);
        typeSignIcon = (ImageView) findViewById(R.id.a4w);
        // Both alpha animators are created up front because the show and hide paths start them
        // without a null check.
        initAnimation(modeThree, true);
        initAnimation(modeThree, false);
        dynamicHintStub = (ViewStub) findViewById(R.id.a57);
        editViewButton = (ImageView) findViewById(R.id.a56);
        // The sale badge is added at the top-right corner of the overlay. onStart adds it, re-adds
        // it or removes it as the sale flag changes.
        if (AuxiliaryTaskManager.getInstance().isSaleEnabled()) {
            saleIcon = new ImageView(pictureActivity);
            saleIcon.setScaleType(ImageView.ScaleType.CENTER);
            Drawable drawable = pictureActivity.getThemeDrawable(R.drawable.preview_sale_icon);
            saleIcon.setImageDrawable(drawable);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            overlayLayout.addView(saleIcon, params);
        }
        viewPager = (PreViewPager) findViewById(R.id.is);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        movePrivateButton = (ImageView) findViewById(R.id.ws);
        shareButton = (ImageView) findViewById(R.id.wr);
        editButton = (ImageView) findViewById(R.id.a52);
        editHintIcon = (ImageView) findViewById(R.id.a51);
        if (AppSettings.isShowEditNewSign()) {
            editHintIcon.setVisibility(View.VISIBLE);
        }
        deleteButton = (ImageView) findViewById(R.id.wt);
        pagerAdapter = new ImagePagerAdapter(this.getContext());
        bitmapCache = new TileDecoderCache();
        // Exactly one loader runs: private store, bucket or library. The library path is told to
        // skip restoring an ad.
        if (loadData) {
            if (isPrivate) {
                startGettingPrivateDataTask(position);
            } else if (isOtherBucket) {
                // The bucket id comes from the bucket_id extra of the activity's intent.
                otherBucketId = pictureActivity.getIntent().getStringExtra("bucket_id");
                startGettingOtherDataTask(position, otherBucketId);
            } else {
                gettingData(position, true);
            }
        } else {
            // There are no entries yet, but a loader is still created so that later release calls
            // find one.
            imageLoader = new DefaultImageLoader();
            viewPager.setPagingEnabled(false);
        }
        setupClickListeners(isPrivate);
        doThemeChanged(pictureActivity.getPrimaryColor(), pictureActivity.getEmphasisColor());
    }

    /**
     * Builds a new cancellable spinner dialog on each call. Cancelling it, for example with back,
     * closes the activity: entrances 2, 3 and 4 use finishAfterTransition on API 21 and above, and
     * the others finish with the a2/a3 transition.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = pictureActivity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.ic, null, false);
        loadingDialog = new ProgressDialog(this.getContext(), ProgressDialog.THEME_TRADITIONAL);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        // The inflated layout replaces the dialog content after show, full width and centred.
        loadingDialog.setContentView(view, lp);
        loadingDialog.setOnCancelListener(new Dialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pictureActivity.getEntrance() != 2 && pictureActivity.getEntrance() != 3 && pictureActivity.getEntrance() != 4) {
                    pictureActivity.finish();
                    pictureActivity.overridePendingTransition(R.anim.a2, R.anim.a3);
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        pictureActivity.finishAfterTransition();
                    } else {
                        pictureActivity.finish();
                    }
                }
            }
        });
    }

    /**
     * Returns an unstarted task; gettingData runs it with the data path as its only parameter. The
     * result replaces bitmapBeans and closes the loading dialog. An ad may be restored, and the
     * pager opens at the chosen index.
     */
    public AsyncTask<String, Integer, ArrayList<BitmapBean>> getGettingDataTask(
            final int position, final boolean skipAd) {
        return new AsyncTask<String, Integer, ArrayList<BitmapBean>>() {
            @Override
            protected ArrayList<BitmapBean> doInBackground(String... params) {
                // API 16 and above use a separate query helper; both return the entries under
                // params[0].
                return Build.VERSION.SDK_INT >= 16 ? ImageUtils.getBitmapBeansApi16(getContext(), params[0])
                        : ImageUtils.getBitmapBeans(getContext(), params[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> result) {
                synchronized (lock) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    bitmapBeans = result;
                    boolean scroll = false;
                    boolean beforeAdPosition = false;
                    // An empty or null result shows the empty view and leaves the pager as it was.
                    if (bitmapBeans == null || bitmapBeans.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                    } else {
                        // When the caller keeps the ad, addAd re-inserts the recorded kind at
                        // adPosition, using the position - 1 anchor rule of the add methods.
                        if (!skipAd && getHasAd() != 0) {
                            beforeAdPosition = position >= adPosition;
                            addAd();
                            // the saved position counted the ad page, which could not be restored
                            scroll = getHasAd() == 0 && beforeAdPosition;
                        }
                        setEmptyGalleryViewVisibility(false);
                        int selected;
                        // Example: with an ad recorded at 3 and a saved position of 5, a failed
                        // re-insert selects 4, one step back for the absent ad page. A saved
                        // position of 2 stays 2.
                        if (scroll) {
                            selected = Math.min(bitmapBeans.size() - 1, position - 1);
                        } else {
                            // When the ad is skipped, getAdjustedPosition shifts the index past a
                            // recorded ad. The result is then clamped to the last entry.
                            selected = skipAd ? getAdjustedPosition(position) : position;
                            selected = Math.min(bitmapBeans.size() - 1, selected);
                        }
                        // The adapter is set again so the pager rebuilds every page for the new
                        // list.
                        if (viewPager != null) {
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(selected);
                        }
                        // Updates the title, the buttons and clip playback for the chosen page.
                        onPositionSelected(selected);
                        // A fresh ad request starts when the ad was skipped or none survived,
                        // unless a request is already in flight.
                        if ((skipAd || getHasAd() == 0) && !adLoading) {
                            loadAd();
                        }
                    }
                }
            }
        };
    }

    /**
     * Loads the private store's entries and opens at position, shifted past a recorded ad. No ad
     * is re-inserted, but a new one is requested when none is loading.
     */
    public void startGettingPrivateDataTask(final int position) {

        imageLoader = new DefaultImageLoader();

        new AsyncTask<Void, Integer, ArrayList<BitmapBean>>() {
            @Override
            protected ArrayList<BitmapBean> doInBackground(Void... voids) {
                return ImageUtils.getPrivateBitmapBeans(getContext());
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> bitmapBeans) {
                synchronized (lock) {
                    ImagePreviewView.this.bitmapBeans = bitmapBeans;
                    if (ImagePreviewView.this.bitmapBeans == null || ImagePreviewView.this.bitmapBeans.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                    } else {
                        setEmptyGalleryViewVisibility(false);
                        int adjusted = getAdjustedPosition(position);
                        adjusted = Math.min(ImagePreviewView.this.bitmapBeans.size() - 1, adjusted);
                        if (viewPager != null) {
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(adjusted);
                        }
                        onPositionSelected(adjusted);
                        if (!adLoading) {
                            loadAd();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Same flow as the private loader, for the entries of one bucket, using the API 16 query
     * helper where available.
     */
    public void startGettingOtherDataTask(final int position, final String bucketId) {

        imageLoader = new DefaultImageLoader();

        new AsyncTask<Void, Integer, ArrayList<BitmapBean>>() {
            @Override
            protected ArrayList<BitmapBean> doInBackground(Void... voids) {
                return Build.VERSION.SDK_INT >= 16 ? ImageUtils.getBucketBitmapBeansApi16(getContext(),
                        bucketId) : ImageUtils.getBucketBitmapBeans(getContext(), bucketId);
            }

            @Override
            protected void onPostExecute(ArrayList<BitmapBean> bitmapBeans) {
                synchronized (lock) {
                    ImagePreviewView.this.bitmapBeans = bitmapBeans;
                    if (ImagePreviewView.this.bitmapBeans == null || ImagePreviewView.this.bitmapBeans.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                    } else {
                        setEmptyGalleryViewVisibility(false);
                        int adjusted = getAdjustedPosition(position);
                        adjusted = Math.min(ImagePreviewView.this.bitmapBeans.size() - 1, adjusted);
                        if (viewPager != null) {
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(adjusted);
                        }
                        onPositionSelected(adjusted);
                        if (!adLoading) {
                            loadAd();
                        }
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Decrypts a private entry to a plain file and hands it to listener on the main thread. A null
     * URI answers null at once, synchronously, with no dialog. The spinner dialog is created once
     * and reused; listeners must handle a null file.
     */
    void exportFile(final Uri uri, final FileReadyListener listener, final boolean isPhoto) {
        if (uri == null) {
            if (listener != null) {
                listener.onFileReady(null);
            }
            return;
        }
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The first export builds and shows the dialog; later ones dismiss a still-showing
                // instance and show it again.
                if (encryptDialog == null) {
                    LayoutInflater inflater = pictureActivity.getLayoutInflater();
                    final View layout = inflater.inflate(R.layout.ic, null, false);
                    encryptDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
                    encryptDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    encryptDialog.setCancelable(true);
                    encryptDialog.setCanceledOnTouchOutside(false);
                    encryptDialog.show();
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.height = LayoutParams.WRAP_CONTENT;
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.CENTER;
                    encryptDialog.setContentView(layout, lp);
                } else {
                    if (encryptDialog.isShowing()) {
                        encryptDialog.dismiss();
                    }
                    encryptDialog.show();
                }
            }

            @Override
            protected File doInBackground(Void... voids) {
                return EncryptedFileStore.decryptToFile(pictureActivity, uri, isPhoto);
            }

            @Override
            protected void onPostExecute(File file) {
                // encryptDialog was set in onPreExecute, so it is non-null here.
                if (encryptDialog.isShowing()) {
                    encryptDialog.dismiss();
                }
                super.onPostExecute(file);
                if (listener != null) {
                    listener.onFileReady(file);
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Retries the remembered share when it matches the current page. Private entries are decrypted
     * first and shared from the listener, so that path counts as success as soon as the export
     * starts. Public entries take their success from startCommonShareActivity, and a false result
     * shows a toast.
     */
    public void dealStartWXFailed() {
        synchronized (lock) {
            if (bitmapBeans == null) {
                return;
            }
            int currentItem = viewPager.getCurrentItem();
            final BitmapBean bean = bitmapBeans.get(currentItem);
            boolean isSuccess = false;
            // matches takes both the index and the URI, so a share remembered for another page is
            // ignored.
            if (shareInfo != null && shareInfo.matches(currentItem, bean.mUri)) {
                if (mIsPrivate) {
                    final boolean isPhoto = MediaTypes.isImage(bean.mType);
                    exportFile(bean.mUri, new FileReadyListener() {
                        @Override
                        public void onFileReady(File file) {
                            if (file != null) {
                                // One specific package name gets its own private share helper;
                                // every other target uses the general helper.
                                if ("com.instagram.android".equals(shareInfo.getPath())) {
                                    ShareImageTools.startInstagramPrivateShareActivity(getContext(), shareInfo.getPath(),
                                            shareInfo.getName(), file, isPhoto);
                                } else {
                                    ShareImageTools.startPrivateShareActivity(getContext(), shareInfo.getPath(),
                                            shareInfo.getName(), file, isPhoto);
                                }
                            }
                        }
                    }, isPhoto);
                    isSuccess = true;
                } else {
                    isSuccess = ShareImageTools.startCommonShareActivity(getContext(), shareInfo.getPath(), shareInfo.getName()
                            , shareInfo.getUri(), MediaTypes.isImage(bean.mType));
                }
                tipView.setVisibility(View.GONE);
                if (isSuccess) {
                    tipView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getContext(), R.string.la, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public boolean getIsPrivate() {
        return this.mIsPrivate;
    }

    public String getOtherBucketId() {
        return this.otherBucketId;
    }

    /**
     * Wires the buttons to onClick and chooses which ones are shown. Entrances 0 and 1 show the
     * gallery button and the others the photo button. View-and-share mode hides the editing
     * actions and shows a single edit or view-share button. Finally the page listener is added.
     */
    private void setupClickListeners(boolean isPrivate) {
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        if (pictureActivity.getEntrance() == 1 || pictureActivity.getEntrance() == 0) {
            galleryButton.setOnClickListener(this);
            galleryButton.setVisibility(View.VISIBLE);
            photoButton.setVisibility(View.GONE);
        } else {
            photoButton.setVisibility(View.VISIBLE);
            photoButton.setOnClickListener(this);
            galleryButton.setVisibility(View.GONE);
        }
        // In view-and-share mode the library layout shows editViewButton and the other layout
        // shows viewShareButton; onClick sends both to the same closing dialog.
        if (pictureActivity.getIsViewAndShare()) {
            if (isLibrary) {
                editViewButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                movePrivateButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                findViewById(R.id.a4v).setVisibility(View.GONE);
                photoButton.setVisibility(View.GONE);
                galleryButton.setVisibility(View.GONE);
                editViewButton.setOnClickListener(this);
            } else {
                viewShareButton.setVisibility(View.VISIBLE);
                findViewById(R.id.a4y).setVisibility(View.GONE);
                findViewById(R.id.a50).setVisibility(View.GONE);
                findViewById(R.id.a53).setVisibility(View.GONE);
                findViewById(R.id.a54).setVisibility(View.GONE);
                findViewById(R.id.a4v).setVisibility(View.GONE);
                photoButton.setVisibility(View.GONE);
                galleryButton.setVisibility(View.GONE);
                viewShareButton.setOnClickListener(this);
            }
        }
        movePrivateButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        noAdButton.setOnClickListener(this);
        // Tracks page changes and the drag direction for the adapter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int lastOffset = 0;
            private boolean wasDragging = false;

            // Landing on the ad index while an ad is recorded reports an impression each time the
            // ad page is selected.
            @Override
            public void onPageSelected(int position) {
                onPositionSelected(position);
                if (hasAd() && position == adPosition) {
                    reportAdImpression();
                }
            }

            // Any scroll hides the tip. While the finger drags, a falling pixel offset sets
            // isForward to false and a rising one sets it to true, so offsets of 120 then 80 mean
            // backward. Equal offsets keep the last direction.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                    tipView.setVisibility(View.GONE);
                }
                if (wasDragging) {
                    if (lastOffset > positionOffsetPixels) {
                        isForward = false;
                    } else if (lastOffset < positionOffsetPixels) {
                        isForward = true;
                    }
                }
                // Stored on every call, so the first comparison of a new drag uses the offset left
                // by the previous scroll.
                lastOffset = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only DRAGGING counts. Settling and idle reset the flag, so a fling's settle does
                // not flip the direction.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    wasDragging = true;
                } else {
                    wasDragging = false;
                }
            }
        });
        // Resets to the first page without animation, before any data has arrived.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * Consumes any key-up while the motion hint or the tip is visible. The hint steps back one
     * screen per key: from the second screen to the first, then from the first to hidden. Returns
     * false otherwise, so the caller can handle the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (dynamicHintView != null && dynamicHintView.getVisibility() == View.VISIBLE) {
            if (hintFirst.getVisibility() == View.VISIBLE) {
                dynamicHintView.setVisibility(View.GONE);
            } else {
                hintSecond.setVisibility(View.GONE);
                hintFirst.setVisibility(View.VISIBLE);
            }
            return true;
        } else if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Dispatches on view id. Each bar action accepts two ids, the button held in a field and a
     * second view with the same action, and both lead to the same branch. Menu entries aa0 to aa4
     * arrive here through showMoreMenu.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Share opens the activity's share dialog for usable entries. Unusable ones show the image
        // or video failure message, chosen by type. setOprationVisible disables this button on ad
        // pages.
        if (id == R.id.a4y || id == R.id.wr) {
            synchronized (lock) {
                if (bitmapBeans != null && bitmapBeans.size() != 0) {
                    int currentItem = viewPager.getCurrentItem();
                    final BitmapBean bean = bitmapBeans.get(currentItem);
                    boolean isAble = bean.mIsAble;
                    boolean isPhoto = MediaTypes.isImage(bean.mType);
                    if (isAble) {
                        pictureActivity.showShareDialog(null, bean, mIsPrivate);
                    } else {
                        Toast.makeText(getContext(), isPhoto ? R.string.ie : R.string.q3, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setEmptyGalleryViewVisibility(true);
                }
            }
        } else if (id == R.id.a50 || id == R.id.a52) {
            // Edit sends photos to the image editor and motion clips to the video editor. Plain
            // videos do nothing here, and setOprationVisible disables their edit button.
            synchronized (lock) {
                if (bitmapBeans == null || bitmapBeans.size() == 0) {
                    setEmptyGalleryViewVisibility(true);
                    return;
                } else {
                    int currentItem = viewPager.getCurrentItem();
                    BitmapBean bean = bitmapBeans.get(currentItem);
                    boolean isAble = bean.mIsAble;
                    boolean isPhoto = MediaTypes.isImage(bean.mType);
                    if (isAble) {
                        if (isPhoto) {
                            if (!isSingleMode) {
                                ImageEditActivity.startImageEditActivity(pictureActivity, bitmapBeans.get(currentItem).mUri,
                                        bitmapBeans.get(currentItem).mDegree, PictureViewActivity.REQUEST_EDIT, mIsPrivate);
                            } else {
                                ImageEditActivity.startImageEditActivity(pictureActivity, bitmapBeans.get(currentItem).mUri,
                                        bitmapBeans.get(currentItem).mDegree, PictureViewActivity.REQUEST_EDIT_SINGLE, mIsPrivate);
                            }
                            BgDataUploader.uploadRemark("lib_cli_beautify", "1");
                        } else if (MediaTypes.isVideo(bean.mType) && DynamicMediaUtil.isDynamicPhoto(bean.mPath)) {
                            VideoEditActivity.startVideoEditActivity(pictureActivity, bean.mPath, PictureViewActivity.REQUEST_EDIT, mIsPrivate);
                            BgDataUploader.uploadRemark("lib_cli_beautify", "2");
                        }
                        if (pictureActivity.getEntrance() == 1) {
                            BgDataUploader.uploadOperatorEvent("custom_click_lib_edit");
                        }
                    } else {
                        Toast.makeText(getContext(), isPhoto ? R.string.ie : R.string.q3, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            // The edit badge is cleared on the first edit tap, even when the entry was unusable.
            if (AppSettings.isShowEditNewSign()) {
                AppSettings.setShowEditNewSign(false);
                editHintIcon.setVisibility(View.GONE);
            }
        } else if (id == R.id.a54 || id == R.id.wt) {
            // Pending hide-bars messages are dropped so the bars stay visible while the confirm
            // dialog is open.
            synchronized (lock) {
                if (bitmapBeans == null || bitmapBeans.size() == 0) {
                    setEmptyGalleryViewVisibility(true);
                } else {
                    int currentItem = viewPager.getCurrentItem();
                    boolean isPhoto = MediaTypes.isImage(bitmapBeans.get(currentItem).mType);
                    BgDataUploader.uploadRemark("lib_cli_delete", isPhoto ? "1" : "2");
                    handler.removeMessages(hideBarsWhat);
                    showDeleteDialog(isPhoto, mIsPrivate);
                    if (pictureActivity.getEntrance() == 1) {
                        BgDataUploader.uploadOperatorEvent("custom_click_lib_delete");
                    }
                }
            }
        } else if (id == R.id.k3) {
            // Entrances 2, 3 and 4 finish with the shared-element return transition where
            // supported; the others finish with the a2/a3 slide.
            if (pictureActivity.getEntrance() == 1) {
                BgDataUploader.uploadOperatorEvent("custom_click_lib_back");
            }
            if (pictureActivity.getEntrance() == 2 || pictureActivity.getEntrance() == 3
                    || pictureActivity.getEntrance() == 4) {
                if (Build.VERSION.SDK_INT >= 21) {
                    pictureActivity.finishAfterTransition();
                } else {
                    pictureActivity.finish();
                }
            } else {
                pictureActivity.finish();
                pictureActivity.overridePendingTransition(R.anim.a2, R.anim.a3);
            }
        } else if (id == R.id.a4u) {
            // For entrances 2 to 4 the gallery button just closes the viewer. Otherwise, outside
            // single mode, the index is saved and the data released before the gallery opens for a
            // result. Single mode starts the gallery without a result.
            if (pictureActivity.getEntrance() == 2 || pictureActivity.getEntrance() == 3
                    || pictureActivity.getEntrance() == 4) {
                if (Build.VERSION.SDK_INT >= 21) {
                    pictureActivity.finishAfterTransition();
                } else {
                    pictureActivity.finish();
                }
            } else {
                if (!isSingleMode) {
                    mLastPosition = getPosition();
                    releaseData();
                    Intent intent = new Intent(pictureActivity, GalleryActivity.class);
                    pictureActivity.startActivityForResult(intent, PictureViewActivity.REQUEST_GALLERY);
                } else {
                    Intent intent = new Intent(pictureActivity, GalleryActivity.class);
                    pictureActivity.startActivity(intent);
                }
                BgDataUploader.uploadOperatorEvent("custom_click_gallery_bt");
            }
        } else if (id == R.id.wm) {
            // Brings the main activity forward with page extra 1, reusing an existing instance
            // through CLEAR_TOP and SINGLE_TOP.
            Intent intent = new Intent(pictureActivity, MainActivity.class);
            intent.putExtra("com.jalvanex.camera.extra.PAGE", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            pictureActivity.startActivity(intent);
            pictureActivity.overridePendingTransition(R.anim.a2, R.anim.a3);
            BgDataUploader.uploadOperatorEvent("custom_click_p_gmain");
        } else if (id == R.id.ws || id == R.id.a53) {
            // The entry moves into private storage when it is public and the entrance is not 3;
            // otherwise it moves out. Moving in needs an initialized private space. Without one,
            // the gallery opens in type 2 with the entry attached, and in single mode this
            // activity then finishes.
            synchronized (lock) {
                if (bitmapBeans == null || bitmapBeans.size() == 0) {
                    setEmptyGalleryViewVisibility(true);
                } else {
                    int currentItem = viewPager.getCurrentItem();
                    final BitmapBean bean = bitmapBeans.get(currentItem);
                    boolean isPhoto = MediaTypes.isImage(bean.mType);
                    if (bean.mIsAble) {
                        if (pictureActivity.getEntrance() != 3 && !mIsPrivate) {
                            if (EncryptConfig.getInstance().getPrivateSpace().isInitialized()) {
                                showPrivateConfirmDialog(true);
                            } else {
                                if (!isSingleMode) {
                                    mLastPosition = getPosition();
                                    releaseData();
                                    Intent intent = new Intent(pictureActivity, GalleryActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("with_data", true);
                                    intent.putExtra("data", bean);
                                    pictureActivity.startActivityForResult(intent, PictureViewActivity.REQUEST_GALLERY);
                                } else {
                                    Intent intent = new Intent(pictureActivity, GalleryActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("with_data", true);
                                    intent.putExtra("data", bean);
                                    pictureActivity.startActivity(intent);
                                    pictureActivity.finish();
                                }
                            }
                            BgDataUploader.uploadOperatorEvent("custom_click_private");
                        } else {
                            showPrivateConfirmDialog(false);
                            BgDataUploader.uploadOperatorEvent("custom_click_move_out");
                        }
                    } else {
                        Toast.makeText(getContext(), isPhoto ? R.string.ie : R.string.q3, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (id == R.id.wn) {
            // Toggles the more menu for the current entry. The statistics event is sent on both
            // open and close.
            BgDataUploader.uploadOperatorEvent("custom_cli_preview_more");
            if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
                dismissMoreMenu();
            } else {
                synchronized (lock) {
                    if (bitmapBeans == null || bitmapBeans.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                    } else {
                        int currentItem = viewPager.getCurrentItem();
                        BitmapBean bean = bitmapBeans.get(currentItem);
                        showMoreMenu(bean);
                    }
                }
            }
        } else if (id == R.id.aa0) {
            // Each menu entry closes the menu before it acts.
            BgDataUploader.uploadOperatorEvent("custom_cli_print_as");
            dismissMoreMenu();
            printCurrent();
        } else if (id == R.id.aa2) {
            BgDataUploader.uploadOperatorEvent("custom_cli_set_as");
            dismissMoreMenu();
            shareImage();
        } else if (id == R.id.aa4) {
            BgDataUploader.uploadOperatorEvent("custom_cli_more_info");
            dismissMoreMenu();
            synchronized (lock) {
                if (bitmapBeans == null || bitmapBeans.size() == 0) {
                    setEmptyGalleryViewVisibility(true);
                } else {
                    int currentItem = viewPager.getCurrentItem();
                    BitmapBean bean = bitmapBeans.get(currentItem);
                    if (bean != null) {
                        Intent intent = new Intent(pictureActivity, MoreInfoActivity.class);
                        intent.putExtra("extra_bean", bean);
                        intent.putExtra("extra_private", mIsPrivate);
                        pictureActivity.startActivity(intent);
                    }
                }
            }
        } else if (id == R.id.a4t) {
            // The subscription dialog is built on first use and kept. onDestroy releases it, and
            // handleActivityResult forwards results to it.
            BgDataUploader.uploadOperatorEvent("custom_cli_no_ad");
            if (subscriptionDialog == null) {
                subscriptionDialog = new SubscriptionDialog(pictureActivity);
            }
            subscriptionDialog.show(3);
        } else if (id == R.id.a56 || id == R.id.a55) {
            // The dialog is built once. Its dismiss listener clears temporary files and ends the
            // activity, so the negative button, back and any other dismissal all close the viewer.
            if (pictureActivity.getIsViewAndShare()) {
                if (viewShareDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(pictureActivity);
                    builder.setTitle(R.string.ue);
                    builder.setMessage(R.string.ud);
                    builder.setNegativeButton(R.string.le, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DeviceUtils.clearTempFiles(pictureActivity);
                            pictureActivity.finishWithNothing();
                        }
                    });
                    viewShareDialog = builder.create();
                    viewShareDialog.setCancelable(true);
                    viewShareDialog.setCanceledOnTouchOutside(false);
                    viewShareDialog.show();
                } else {
                    viewShareDialog.show();
                }
            }
        } else if (id == R.id.aa3) {
            // Menu entry for GIF conversion; showMoreMenu shows it only for usable motion clips.
            dismissMoreMenu();
            convertToGif();
        }
    }

    /**
     * Built on the first call; later calls only swap the message text before showing the same
     * dialog. The positive button runs movePicture and then closes the dialog.
     */
    private void showPrivateConfirmDialog(final boolean isMoveToPrivate) {
        if (privateConfirmDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pictureActivity);
            builder.setTitle(R.string.pi);
            builder.setMessage(!isMoveToPrivate ? R.string.kx : R.string.l0);
            builder.setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    privateConfirmDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.f7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    movePicture(isMoveToPrivate);
                    privateConfirmDialog.dismiss();
                }
            });
            privateConfirmDialog = builder.create();
            privateConfirmDialog.setCancelable(true);
            privateConfirmDialog.setCanceledOnTouchOutside(false);
            privateConfirmDialog.show();
            return;
        }
        privateConfirmDialog.setMessage(getResources().getString(!isMoveToPrivate ? R.string.kx : R.string.l0));
        privateConfirmDialog.show();
    }

    /**
     * Close action for ad pages. It removes whichever entry is current, which is the ad page when
     * its own close control is tapped, clears the ad state and rebuilds the pager. An emptied list
     * shows the empty view, or finishes the activity in single mode.
     */
    public class DeleteCurrentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            synchronized (lock) {
                int currentPosition = viewPager.getCurrentItem();
                bitmapBeans.remove(currentPosition);
                setHasAd(0);
                pagerAdapter.notifyDataSetChanged();
                if (bitmapBeans.size() == 0) {
                    if (!isSingleMode) {
                        setEmptyGalleryViewVisibility(true);
                    } else {
                        pictureActivity.finish();
                    }
                } else {
                    viewPager.setAdapter(pagerAdapter);
                    // Example: with three entries and current index 2 removed, two remain, so the
                    // pager moves to 1.
                    if (currentPosition > bitmapBeans.size() - 1) {
                        currentPosition = bitmapBeans.size() - 1;
                    }
                    viewPager.setCurrentItem(currentPosition, true);
                    onPositionSelected(currentPosition);
                }
            }
        }
    }

    /**
     * Encrypts the current entry into private storage or decrypts it back out, on the task
     * executor. The index and entry are captured before the task starts. The storage callback
     * reports through publishProgress, and on success the main-thread handler removes the entry at
     * that captured index.
     */
    private void movePicture(final boolean isMoveToPrivate) {
        synchronized (lock) {
            if (bitmapBeans == null || bitmapBeans.size() == 0) {
                setEmptyGalleryViewVisibility(true);

            } else {
                final int currentIndex = viewPager.getCurrentItem();
                final BitmapBean originalBean = bitmapBeans.get(currentIndex);
                new AsyncTask<Void, Integer, Void>() {
                    // Summed from the progress updates. The dialog's maximum is 1, so the first
                    // update completes the operation.
                    private int progress;

                    // values[0] is the step, and values[1] is 1 for success and 0 for failure; a
                    // third value is not read. Returns early when the activity is finishing or the
                    // data was released.
                    protected void updateProgress(Integer... values) {
                        if (pictureActivity.isFinishing()) {
                            return;
                        }
                        if (bitmapBeans == null) {
                            return;
                        }
                        progress += values[0];
                        progressDialog.setProgress(progress);
                        if (progress >= 1) {
                            boolean isSucced = values[1] == 1;
                            dismissProgressDialog();
                            if (isSucced) {
                                // Entrances 2 and 3 set refresh code 5 and entrance 4 sets code 2;
                                // other entrances set none.
                                if (pictureActivity.getEntrance() == 3) {
                                    pictureActivity.setIsNeedRefresh(5);
                                } else if (pictureActivity.getEntrance() == 2) {
                                    pictureActivity.setIsNeedRefresh(5);
                                } else if (pictureActivity.getEntrance() == 4) {
                                    pictureActivity.setIsNeedRefresh(2);
                                }
                                bitmapBeans.remove(currentIndex);
                                pagerAdapter.notifyDataSetChanged();
                                // An emptied list shows the empty view, or finishes the activity
                                // in single mode, and skips the success toast.
                                if (bitmapBeans.size() == 0) {
                                    if (!isSingleMode) {
                                        setEmptyGalleryViewVisibility(true);
                                    } else {
                                        pictureActivity.finish();
                                    }
                                    return;
                                }
                                viewPager.setAdapter(pagerAdapter);
                                int index = currentIndex;
                                // Clamps like the delete path: removing the last of four entries,
                                // at index 3, selects 2.
                                if (currentIndex > bitmapBeans.size() - 1) {
                                    index = bitmapBeans.size() - 1;
                                }
                                viewPager.setCurrentItem(index, true);
                                onPositionSelected(index);
                                Toast.makeText(pictureActivity, isMoveToPrivate ?
                                        R.string.l2 : R.string.kz, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(pictureActivity, isMoveToPrivate ?
                                        R.string.l1 : R.string.ky, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Forwards to the base implementation after handling.
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(pictureActivity.getString(isMoveToPrivate ?
                                R.string.fk : R.string.fj), 1, false, true);
                        progress = 0;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        updateProgress(values);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (isMoveToPrivate) {
                            if (MediaTypes.isVideo(originalBean.mType)) {
                                // Encrypted files are named by the current time in milliseconds,
                                // and motion clips get DYNAMIC_PREFIX in front of that name.
                                String fileName = "" + System.currentTimeMillis();
                                if (DynamicMediaUtil.isDynamicPhoto(originalBean.mPath)) {
                                    fileName = DynamicMediaUtil.DYNAMIC_PREFIX + fileName;
                                }
                                EncryptedFileStore.encryptVideo(pictureActivity, originalBean.mUri, originalBean.mPath, fileName, new UriChangeListener() {
                                    @Override
                                    public void onUriChanged(Uri srcUri, Uri destUri) {
                                        // A null destination URI is the failure signal; either
                                        // way, one step of progress is published.
                                        if (destUri == null) {
                                            publishProgress(1, 0);
                                        } else {
                                            publishProgress(1, 1);
                                        }
                                    }
                                });
                            } else {
                                EncryptedFileStore.encryptImage(pictureActivity, originalBean.mUri, originalBean.mPath,
                                        "" + System.currentTimeMillis(), new UriChangeListener() {
                                            @Override
                                            public void onUriChanged(Uri srcUri, Uri destUri) {
                                                if (destUri == null) {
                                                    publishProgress(1, 0);
                                                } else {
                                                    publishProgress(1, 1);
                                                }
                                            }
                                        });
                            }
                        } else {
                            // Decrypt callbacks also publish the captured index, which
                            // updateProgress does not use.
                            if (MediaTypes.isVideo(originalBean.mType)) {
                                EncryptedFileStore.decryptVideo(pictureActivity, originalBean.mUri, new UriChangeListener() {
                                    @Override
                                    public void onUriChanged(Uri srcUri, Uri destUri) {
                                        if (destUri == null) {
                                            publishProgress(1, 0, currentIndex);
                                        } else {
                                            publishProgress(1, 1, currentIndex);
                                        }
                                    }
                                });
                            } else {
                                EncryptedFileStore.decryptImage(pictureActivity, originalBean.mUri, new UriChangeListener() {
                                    @Override
                                    public void onUriChanged(Uri srcUri, Uri destUri) {
                                        if (destUri == null) {
                                            publishProgress(1, 0, currentIndex);
                                        } else {
                                            publishProgress(1, 1, currentIndex);
                                        }
                                    }
                                });
                            }
                        }
                        // Nothing is returned; the outcome arrives only through publishProgress.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }
                }.executeOnExecutor(AsyncTask.executor);
            }
        }
    }

    /**
     * Builds the confirm dialog once; later calls only swap the message for photo or video.
     * Confirming deletes the current entry through the private or public routine, sets the refresh
     * code for the entrance, removes the entry and rebuilds the pager. A failed delete shows a
     * toast.
     */
    private void showDeleteDialog(boolean isPhoto, final boolean isPrivate) {
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.jt);
            builder.setMessage(!isPhoto ? R.string.js : R.string.jr);
            builder.setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.f7, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    synchronized (lock) {
                        int currentItem = viewPager.getCurrentItem();
                        BitmapBean bean = bitmapBeans.get(currentItem);
                        // Private media are deleted by URI and media kind, public media by URI and
                        // path.
                        boolean deleted = isPrivate
                                ? ImageUtils.deletePrivateMedia(getContext(), bean.mUri, null, MediaTypes.isImage(bean.mType))
                                : ImageUtils.deleteMedia(getContext(), bean.mUri, bean.mPath);
                        if (deleted) {
                            // Entrances 3 and 4 set refresh code 1 and entrance 2 sets code 4;
                            // other entrances set none.
                            if (pictureActivity.getEntrance() != 3 && pictureActivity.getEntrance() != 4) {
                                if (pictureActivity.getEntrance() == 2) {
                                    pictureActivity.setIsNeedRefresh(4);
                                }
                            } else {
                                pictureActivity.setIsNeedRefresh(1);
                            }
                            bitmapBeans.remove(currentItem);
                            pagerAdapter.notifyDataSetChanged();
                            // Deleting the only remaining photo (an ad page may be left) shows the
                            // empty view, or closes the activity in single mode, and leaves the pager as it was.
                            if (bitmapBeans.size() == 0 || bitmapBeans.size() == 1 && bitmapBeans.get(0).isAd()) {
                                deleteDialog.dismiss();
                                if (!isSingleMode) {
                                    setEmptyGalleryViewVisibility(true);
                                    return;
                                }
                                pictureActivity.finish();
                                return;
                            }
                            // The adapter is set again so the pager rebuilds from the shortened
                            // list.
                            viewPager.setAdapter(pagerAdapter);
                            // Example: deleting index 2 of three entries leaves two, so the
                            // current index becomes 1.
                            if (currentItem > bitmapBeans.size() - 1) {
                                currentItem = bitmapBeans.size() - 1;
                            }
                            viewPager.setCurrentItem(currentItem, true);
                            onPositionSelected(currentItem);
                            Toast.makeText(getContext(), R.string.ff, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), R.string.fe, Toast.LENGTH_SHORT).show();
                        }
                    }
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.setMessage(getResources().getString(!isPhoto ? R.string.js : R.string.jr));
            deleteDialog.show();
        }
    }

    /**
     * A single horizontal dialog is reused for every move. It is dismissed before being
     * reconfigured. The number format shows current/max when showNumber is true, and a null format
     * hides the numbers.
     */
    private void showProgressDialog(String title, int max, boolean cancelable, boolean showNumber) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(pictureActivity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dismissProgressDialog();
        progressDialog.setProgressNumberFormat(showNumber ? "%1d/%2d" : null);
        progressDialog.setCancelable(cancelable);
        progressDialog.setTitle(title);
        progressDialog.setMax(max);
        progressDialog.show();
        // Progress is reset after show, so a reused dialog does not start from its last value.
        progressDialog.setProgress(0);
    }

    /**
     * Any Throwable from dismiss is logged and swallowed.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable e) {
            DebugLog.error("ImagePreviewView", "", e);
        }
    }

    /**
     * Same reuse pattern as showProgressDialog, for GIF conversion on a 0 to 100 scale.
     */
    private void showConvertDialog(String title, int max, boolean cancelable, boolean showNumber) {
        if (convertDialog == null) {
            convertDialog = new ProgressDialog(pictureActivity, ProgressDialog.THEME_HOLO_LIGHT);
            convertDialog.setCanceledOnTouchOutside(false);
            convertDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dismissConvertDialog();
        convertDialog.setProgressNumberFormat(showNumber ? "%1d/%2d" : null);
        convertDialog.setCancelable(cancelable);
        convertDialog.setTitle(title);
        convertDialog.setMax(max);
        convertDialog.show();
        convertDialog.setProgress(0);
    }

    private void dismissConvertDialog() {
        try {
            // Skips the dismiss once the activity is finishing.
            if (convertDialog != null && convertDialog.isShowing() && !pictureActivity.isFinishing()) {
                convertDialog.dismiss();
            }
        } catch (Throwable e) {
            DebugLog.error("ImagePreviewView", "", e);
        }
    }

    /**
     * Runs three steps. It drops the ad page when AdEligibility no longer allows ads; otherwise it
     * adds, re-adds or removes the sale badge to match the sale flag. It then starts the motion
     * clip on the current page.
     */
    public void onStart() {
        if (!AdEligibility.canShowAds()) {
            // ads may no longer be shown: drop the ad page
            if (getHasAd() != 0) {
                synchronized (lock) {
                    setHasAd(0);
                    // The ad state is cleared first, so it stays cleared even when no ad entry is
                    // found at adPosition.
                    if (bitmapBeans != null && adPosition < bitmapBeans.size() && bitmapBeans.get(adPosition).isAd()) {
                        // The current index is read before the removal so the shift can be worked
                        // out.
                        int currentPosition = viewPager.getCurrentItem();
                        bitmapBeans.remove(adPosition);
                        if (bitmapBeans.size() == 0) {
                            if (!isSingleMode) {
                                setEmptyGalleryViewVisibility(true);
                                return;
                            }
                            pictureActivity.finish();
                            return;
                        } else {
                            pagerAdapter.notifyDataSetChanged();
                            // Example: with the ad at 3 and current at 5, the removal makes the
                            // current index 4. When standing on the ad at 3, the index stays 3 and
                            // now shows the next entry.
                            if (currentPosition > adPosition) {
                                currentPosition = currentPosition - 1;
                            }
                            if (currentPosition > bitmapBeans.size() - 1) {
                                currentPosition = bitmapBeans.size() - 1;
                            }
                            viewPager.setCurrentItem(currentPosition, true);
                            onPositionSelected(currentPosition);
                        }
                    }
                }
            }
        } else if (AuxiliaryTaskManager.getInstance().isSaleEnabled()) {
            if (saleIcon == null) {
                saleIcon = new ImageView(pictureActivity);
                saleIcon.setScaleType(ImageView.ScaleType.CENTER);
                Drawable drawable = pictureActivity.getThemeDrawable(R.drawable.preview_sale_icon);
                saleIcon.setImageDrawable(drawable);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                overlayLayout.addView(saleIcon, params);
            } else if (saleIcon.getParent() == null) {
                // A badge removed earlier is re-attached with fresh layout params.
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                overlayLayout.addView(saleIcon, params);
            }
        } else {
            if (saleIcon != null && saleIcon.getParent() != null) {
                overlayLayout.removeView(saleIcon);
            }
        }
        // The empty-list returns above skip this step.
        final int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView playImageView = (PlayImageView) view;
                // getPosition is the index the adapter recorded when it built the page.
                if (playImageView.getPosition() == viewPager.getCurrentItem()) {
                    playImageView.start();
                }
            }
        }
    }

    /**
     * Stops every motion clip view the pager holds, current or not.
     */
    public void onStop() {
        final int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView playImageView = (PlayImageView) view;
                playImageView.stop();
            }
        }
    }

    /**
     * Releases everything in order: the subscription dialog, location updates and the cache-ready
     * callback left by gettingData, then, under lock, the tiles, the adapter and the list.
     * bitmapBeans becomes null, so later callbacks such as updateProgress return early and
     * getCount reports 0. The loader, tile cache, native ads and AdManager's shared state go last.
     */
    public void onDestroy() {
        if (subscriptionDialog != null) {
            subscriptionDialog.release();
        }
        cameraHelper.stopLocating();
        ImageCacheManager.getInstance().setReadyCallback(null);
        synchronized (lock) {
            if (viewPager != null) {
                recycleTiles();
                viewPager.setAdapter(null);
            }
            if (bitmapBeans != null) {
                bitmapBeans.clear();
                bitmapBeans = null;
            }
        }
        imageLoader.release();
        bitmapCache.clear();
        if (nativeContentAd != null) {
            nativeContentAd.destroy();
        }
        if (nativeAppInstallAd != null) {
            nativeAppInstallAd.destroy();
        }
        if (moPubAd != null) {
            moPubAd.destroy();
        }
        setAdListener(null);
        AdManager.clearCurrentBeans();
        AdManager.clearAllAds();
    }

    /**
     * Frees the tile images of tiled pages still attached to the pager; other page types are left
     * to destroyItem.
     */
    private void recycleTiles() {
        final int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = viewPager.getChildAt(i);
            if (view != null && view instanceof TiledBitmapView) {
                TiledBitmapView tiledBitmapView = (TiledBitmapView) view;
                TileImageView imageView = tiledBitmapView.getImageView();
                imageView.recycle();
            }
        }
    }

    /**
     * Loads the animation for a mode. Top animations are cached after the first load and never
     * made in library mode. Bottom ones are reloaded on every call, and mode three builds a new
     * alpha animator each time. Bar animations last 200 ms.
     */
    private void initAnimation(int modeNo, boolean isEnter) {
        if (modeNo == modeOne) {
            if (!isLibrary) {
                if (isEnter) {
                    if (topEnterAnim == null) {
                        topEnterAnim = AnimationUtils.loadAnimation(pictureActivity, R.anim.k);
                        topEnterAnim.setDuration(200);
                    }
                } else {
                    if (topExitAnim == null) {
                        topExitAnim = AnimationUtils.loadAnimation(pictureActivity, R.anim.l);
                        topExitAnim.setDuration(200);
                    }
                }
            }
        } else if (modeNo == modeTwo) {
            if (isEnter) {
                bottomEnterAnim = AnimationUtils.loadAnimation(pictureActivity, R.anim.af);
                bottomEnterAnim.setDuration(200);
            } else {
                bottomExitAnim = AnimationUtils.loadAnimation(pictureActivity, R.anim.ag);
                bottomExitAnim.setDuration(200);
            }
        } else if (modeNo == modeThree) {
            if (isEnter) {
                fadeInAnim = ObjectAnimator.ofFloat(typeSignIcon, "alpha", 0f, 1);
            } else {
                fadeOutAnim = ObjectAnimator.ofFloat(typeSignIcon, "alpha", 1, 0f);
            }
        }
    }

    /**
     * Shows hidden bars with their enter animations, otherwise queues a single hide message.
     * Library mode has only the bottom bar. The other layout shows both bars only when both are
     * hidden.
     */
    private void toggleBars() {
        if (isLibrary) {
            if (bottomBar.getVisibility() == View.GONE) {
                initAnimation(modeTwo, true);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(bottomEnterAnim);
                if (typeSignIcon.getVisibility() == View.VISIBLE) {
                    fadeInAnim.start();
                }
            } else {
                // Pending hide messages are removed first so that only one runs.
                handler.removeMessages(hideBarsWhat);
                handler.sendEmptyMessage(hideBarsWhat);
            }
        } else {
            if (topBar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
                initAnimation(modeOne, true);
                topBar.setVisibility(View.VISIBLE);
                topBar.startAnimation(topEnterAnim);
                initAnimation(modeTwo, true);
                bottomBar.setVisibility(View.VISIBLE);
                bottomBar.startAnimation(bottomEnterAnim);
                if (typeSignIcon.getVisibility() == View.VISIBLE) {
                    fadeInAnim.start();
                }
            } else {
                handler.removeMessages(hideBarsWhat);
                handler.sendEmptyMessage(hideBarsWhat);
            }
        }
    }

    /**
     * Menu key: closes the tip if it is shown, otherwise toggles the bars.
     */
    public void clickMenu() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
        } else {
            toggleBars();
        }
    }

    /**
     * Refreshes the page-dependent UI. The title goes through handler with a 1-based index, so
     * position 0 shows 1/N. The buttons go through setOprationVisible. For playback, every
     * PlayImageView except the one at position is paused, and that one starts.
     */
    private void onPositionSelected(final int position) {
        Message msg = Message.obtain(handler, titleWhat);
        msg.arg1 = position + 1;
        handler.sendMessage(msg);
        setOprationVisible(position);
        final int childCount = viewPager.getChildCount();
        PlayImageView currentPlayView = null;
        for (int i = 0; i < childCount; i++) {
            final View view = viewPager.getChildAt(i);
            if (view instanceof PlayImageView) {
                PlayImageView playImageView = (PlayImageView) view;
                if (playImageView.getPosition() != position) {
                    playImageView.pause();
                } else {
                    currentPlayView = playImageView;
                }
            }
        }
        if (currentPlayView != null) {
            currentPlayView.start();
        }
    }

    /**
     * Sets the buttons and badges for the entry at position. Ad pages show the overlay and disable
     * every action and the more button, and a banner ad in library mode also hides the bars at
     * once. Media pages enable the actions, except edit for plain videos, and show the GIF or
     * motion badge.
     */
    private void setOprationVisible(int position) {
        synchronized (lock) {
            final BitmapBean bitmapBean = bitmapBeans.get(position);
            if (bitmapBean.isAdmobAd() && isLibrary) {
                handler.removeMessages(hideBarsWhat);
                handler.sendEmptyMessage(hideBarsWhat);
            }
            
            if (bitmapBean.isAd()) {
                overlayLayout.setVisibility(View.VISIBLE);
                if (isLibrary) {
                    if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon_unenable));
                    } else {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon_unenable));
                    }
                    movePrivateButton.setEnabled(false);
                    shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon_unenable));
                    shareButton.setEnabled(false);
                    editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon_unenable));
                    editButton.setEnabled(false);
                    deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon_unenable));
                    deleteButton.setEnabled(false);
                } else {
                    if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon_unenable));
                    } else {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon_unenable));
                    }
                    movePrivateButton.setEnabled(false);
                    shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon_unenable));
                    shareButton.setEnabled(false);
                    editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon_unenable));
                    editButton.setEnabled(false);
                    deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon_unenable));
                    deleteButton.setEnabled(false);
                }
                moreButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_more_unenable));
                moreButton.setEnabled(false);
                typeSignIcon.setVisibility(View.GONE);
            } else {
                overlayLayout.setVisibility(View.GONE);
                if (isLibrary) {
                    if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon));
                    } else {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon));
                    }
                    movePrivateButton.setEnabled(true);
                    shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon));
                    shareButton.setEnabled(true);
                    // Plain videos cannot be edited. Motion clips go to the video editor, so their
                    // edit button stays enabled.
                    if (MediaTypes.isVideo(bitmapBean.mType) && !DynamicMediaUtil.isDynamicPhoto(bitmapBean.mPath)) {
                        editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon_unenable));
                        editButton.setEnabled(false);
                    } else {
                        editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
                        editButton.setEnabled(true);
                    }
                    deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon));
                    deleteButton.setEnabled(true);
                } else {
                    if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon));
                    } else {
                        movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon));
                    }
                    movePrivateButton.setEnabled(true);
                    shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon));
                    shareButton.setEnabled(true);
                    if (MediaTypes.isVideo(bitmapBean.mType) && !DynamicMediaUtil.isDynamicPhoto(bitmapBean.mPath)) {
                        editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon_unenable));
                        editButton.setEnabled(false);
                    } else {
                        editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
                        editButton.setEnabled(true);
                    }
                    deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon));
                    deleteButton.setEnabled(true);
                }
                moreButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_more));
                moreButton.setEnabled(true);

                if (MediaTypes.isGif(bitmapBean.mType)) {
                    typeSignIcon.setImageResource(R.drawable.gif_sign_large);
                    typeSignIcon.setVisibility(View.VISIBLE);
                } else if (MediaTypes.isVideo(bitmapBean.mType) && DynamicMediaUtil.isDynamicPhoto(bitmapBean.mPath)) {
                    typeSignIcon.setImageResource(R.drawable.dynamic_sign_large);
                    typeSignIcon.setVisibility(View.VISIBLE);
                    // The badge starts transparent when the bars are hidden, so the next time the
                    // bars show it fades in.
                    if (bottomBar.getVisibility() == View.GONE) {
                        typeSignIcon.setAlpha(0f);
                    } else {
                        typeSignIcon.setAlpha(1f);
                    }
                    // The flag is cleared before the hint is shown, so it appears only once.
                    if (AppSettings.isShowDynamicHint()) {
                        AppSettings.setShowDynamicHint(false);
                        showDynamicHint();
                    }
                } else {
                    typeSignIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Inflates the two-step hint on the first call only; later calls leave it as it is. A down
     * touch closes the hint from the first step or goes back from the second. Other events are
     * consumed while the hint is visible, so the pager beneath does not get them.
     */
    private void showDynamicHint() {
        if (dynamicHintView == null) {
            dynamicHintView = dynamicHintStub.inflate();
            hintFirst = findViewById(R.id.a5b);
            hintSecond = findViewById(R.id.a5c);
            dynamicHintView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (hintFirst.getVisibility() == View.VISIBLE) {
                            dynamicHintView.setVisibility(View.GONE);
                        } else {
                            hintSecond.setVisibility(View.GONE);
                            hintFirst.setVisibility(View.VISIBLE);
                        }
                        return true;
                    } else {
                        return dynamicHintView.getVisibility() == View.VISIBLE;
                    }
                }
            });
        }
    }

    /**
     * Puts a newly created entry at the front and opens it. A recorded ad moves one step down, so
     * an ad at 3 becomes 4. When the data was released or destroyed, the activity finishes; a URI
     * that yields no entry changes nothing.
     */
    public void addUri(Uri uri) {
        synchronized (lock) {
            if (bitmapBeans == null) {
                pictureActivity.finish();
            } else {
                BitmapBean bitmapBean = ImageUtils.getBitmapBean(getContext(), uri);
                if (bitmapBean != null) {
                    if (getHasAd() != 0) {
                        adPosition++;
                    }
                    bitmapBeans.add(0, bitmapBean);
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0, true);
                    onPositionSelected(0);
                }
            }
        }
    }

    /**
     * Returns a new list holding the same entry objects, or null when no data is loaded, so
     * changes to the entries are shared.
     */
    public ArrayList<BitmapBean> getData() {
        synchronized (lock) {
            ArrayList<BitmapBean> result = null;
            if (bitmapBeans != null) {
                int count = bitmapBeans.size();
                result = new ArrayList<BitmapBean>(count);
                for (int i = 0; i < count; i++) {
                    result.add(bitmapBeans.get(i));
                }
            }
            return result;
        }
    }

    /**
     * Returns 0 when there is no pager.
     */
    public int getPosition() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * Restores a list saved elsewhere, with its ad kind and index. Kinds 1 and 2 are kept as they
     * are. For kinds 3 to 7, the entry at adPosition is removed if it is a native, filler or MoPub
     * ad, the ad state is cleared and a fresh ad is requested. Paging is then enabled.
     */
    public void setData(ArrayList<BitmapBean> data, int position, int type, int adPosition) {
        synchronized (lock) {
            bitmapBeans = data;
            if (bitmapBeans == null || bitmapBeans.size() == 0) {
                setEmptyGalleryViewVisibility(true);
            } else {
                setHasAd(type);
                this.adPosition = adPosition;
                // Ads of these kinds are not carried over: the stored entry is dropped and a new
                // request is made.
                if (type == 3 || type == 4 || type == 5 || type == 6 || type == 7) {
                    if (bitmapBeans.size() > this.adPosition) {
                        BitmapBean bean = bitmapBeans.get(this.adPosition);
                        if (bean.isNativeContentAd() || bean.isNativeAppInstallAd() ||
                                bean.isFillerAd() || bean.isMoPubAd()) {
                            bitmapBeans.remove(this.adPosition);
                        }
                    }
                    setHasAd(0);
                    this.adPosition = 0;
                    if (bitmapBeans.size() == 0) {
                        setEmptyGalleryViewVisibility(true);
                        return;
                    } else {
                        loadAd();
                    }
                }
                setEmptyGalleryViewVisibility(false);
                // Clamped to the last entry, so restoring position 9 into six entries opens 5.
                position = Math.min(bitmapBeans.size() - 1, position);
                viewPager.setPagingEnabled(true);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(position);
                onPositionSelected(position);
            }
        }
    }

    /**
     * Single-entry mode: enables paging, opens the first entry and titles the view with its file
     * name, so /a/b/c.jpg gives c.jpg and a path without a separator is used whole. Null or empty
     * data, a null first entry or a null path finish the activity.
     */
    public void setData(ArrayList<BitmapBean> data) {
        synchronized (lock) {
            isSingleMode = true;
            bitmapBeans = data;
            if (bitmapBeans == null || bitmapBeans.size() == 0) {
                pictureActivity.finish();
            } else {
                setEmptyGalleryViewVisibility(false);
                viewPager.setPagingEnabled(true);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                BitmapBean bean = bitmapBeans.get(0);
                if (bean != null && bean.mPath != null) {
                    int index = bean.mPath.lastIndexOf(File.separator);
                    String title = index == -1 ? bean.mPath: bean.mPath.substring(index + 1, bean.mPath.length());
                    Message msg = Message.obtain(handler, positionWhat, title);
                    handler.sendMessage(msg);
                }else {
                    pictureActivity.finish();
                }
            }
        }
    }

    /**
     * True only when the subscription dialog exists and takes the result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return subscriptionDialog != null && subscriptionDialog.handleActivityResult(requestCode, resultCode, data);
    }

    public void dealActionViewActivityResult() {
    }

    /**
     * Like the first half of onDestroy, but it keeps the list object, now empty, so later setData
     * or addUri calls can reuse the view.
     */
    private void releaseData() {
        synchronized (lock) {
            if (viewPager != null) {
                recycleTiles();
                viewPager.setAdapter(null);
            }
            if (bitmapBeans != null) {
                bitmapBeans.clear();
            }
        }
        imageLoader.release();
        bitmapCache.clear();
    }

    /**
     * Starts the library loader while holding the cache manager's lock. When isReady reports
     * false, the task runs at once. Otherwise a ReadyCallback is registered and the loading dialog
     * shown, and onReady runs the task on the UI thread unless the activity is finishing.
     */
    public void gettingData(final int position, final boolean skipAd) {

        imageLoader = new DefaultImageLoader();

        synchronized (ImageCacheManager.getInstance()) {
            if (!ImageCacheManager.getInstance().isReady()) {
                getGettingDataTask(position, skipAd).executeOnExecutor(AsyncTask.executor, CameraSettings.getDataPath());
            } else {
                ImageCacheManager.getInstance().setReadyCallback(new ImageCacheManager.ReadyCallback() {
                    @Override
                    public void onReady() {
                        if (pictureActivity.isFinishing()) {
                            return;
                        }
                        pictureActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getGettingDataTask(position, skipAd).executeOnExecutor(AsyncTask.executor, CameraSettings.getDataPath());
                            }
                        });
                    }
                });
                showLoadingDialog();
            }
        }
    }

    /**
     * Inflates the empty view from its stub the first time. Once inflated, the stub has left the
     * tree, so the lookup by wf finds the view. Its camera button opens the main activity with
     * page extra 1.
     */
    private View getEmptyGalleryView() {
        if (emptyGalleryView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.we);
            if (stub != null) {
                emptyGalleryView = stub.inflate();
            } else {
                emptyGalleryView = findViewById(R.id.wf);
            }
            if (emptyGalleryView != null) {
                TextView bigInfo = (TextView) emptyGalleryView.findViewById(R.id.t3);
                TextView smallInfo = (TextView) emptyGalleryView.findViewById(R.id.t4);
                View cameraButton = emptyGalleryView.findViewById(R.id.t5);
                bigInfo.setText(R.string.h7);
                smallInfo.setText(R.string.h6);
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(pictureActivity, MainActivity.class);
                        intent.putExtra("com.jalvanex.camera.extra.PAGE", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        pictureActivity.startActivity(intent);
                        BgDataUploader.uploadOperatorEvent("custom_click_n_gmain");
                    }
                });
            }
        }
        return emptyGalleryView;
    }

    /**
     * When shown, it disables every action, clears the title and shows the empty view. When
     * hidden, it re-enables the actions and hides the view, but only if the view was ever created;
     * otherwise nothing changes.
     */
    private void setEmptyGalleryViewVisibility(boolean isShown) {
        if (isShown) {
            if (isLibrary) {
                if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon_unenable));
                } else {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon_unenable));
                }
                movePrivateButton.setEnabled(false);
                shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon_unenable));
                shareButton.setEnabled(false);
                editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon_unenable));
                editButton.setEnabled(false);
                deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon_unenable));
                deleteButton.setEnabled(false);
            } else {
                if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon_unenable));
                } else {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon_unenable));
                }
                movePrivateButton.setEnabled(false);
                shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon_unenable));
                shareButton.setEnabled(false);
                editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon_unenable));
                editButton.setEnabled(false);
                deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon_unenable));
                deleteButton.setEnabled(false);
            }
            titleView.setText(null);
            moreButton.setEnabled(false);
            moreButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_more_unenable));
            getEmptyGalleryView().setVisibility(View.VISIBLE);
        } else if (emptyGalleryView != null) {
            if (isLibrary) {
                if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon));
                } else {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon));
                }
                movePrivateButton.setEnabled(true);
                shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon));
                shareButton.setEnabled(true);
                editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
                editButton.setEnabled(true);

                deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon));
                deleteButton.setEnabled(true);
            } else {
                if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon));
                } else {
                    movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon));
                }
                movePrivateButton.setEnabled(true);
                shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon));
                shareButton.setEnabled(true);
                editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
                editButton.setEnabled(true);
                deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon));
                deleteButton.setEnabled(true);
            }
            moreButton.setEnabled(true);
            moreButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_more));
            emptyGalleryView.setVisibility(View.GONE);
        }
    }

    public int getHasAd() {
        return hasAdType;
    }

    public void setHasAd(int hasAd) {
        this.hasAdType = hasAd;
    }

    /**
     * True when any ad kind is recorded.
     */
    public boolean hasAd() {
        return getHasAd() != 0;
    }

    public int getAdPosition() {
        return adPosition;
    }

    /**
     * Re-inserts the recorded ad kind at adPosition: 1 Facebook, 2 AdMob banner, 4 native content,
     * 5 app install, 6 filler, 7 MoPub. 0 and other values insert nothing. Skipped while the
     * activity is finishing.
     */
    public void addAd() {
        int type = getHasAd();
        if (pictureActivity.isFinishing()) {
            return;
        }
        if (type == 1) {
            addFacebookAd(adPosition);
        } else if (type == 2) {
            addAdmobAd(adPosition);
        } else if (type == 4) {
            addNativeContentAd(adPosition);
        } else if (type == 5) {
            addNativeAppInstallAd(adPosition);
        } else if (type == 6) {
            addFillerAd(adPosition);
        } else if (type == 7) {
            addMoPubAd(adPosition);
        }
    }

    /**
     * Inserts a Facebook native ad entry after an anchor. A position of 0 or less anchors at the
     * current item; a positive position anchors at position - 1, so the ad lands back at position.
     * The anchor is clamped to the last entry. Example: ten entries, current 4 and position 0 put
     * the ad at 5; with two entries, position 7 puts it at 2, the end.
     */
    public void addFacebookAd(int position) {
        synchronized (lock) {
            if (viewPager == null || bitmapBeans == null || pictureActivity == null
                    || bitmapBeans.size() <= 0) {
                setHasAd(0);
                adPosition = 0;
                return;
            }
            int currentPosition = position <= 0 ? viewPager.getCurrentItem() : position - 1;
            currentPosition = bitmapBeans.size() <= currentPosition ? bitmapBeans.size() - 1
                    : currentPosition;
            // The ad must exist and report that it is loaded; otherwise the ad state is cleared.
            if (AdManager.getFacebookAd() == null || AdManager.getFacebookAd().getAd() == null || !AdManager
                    .getFacebookAd().getAd().isAdLoaded()) {
                setHasAd(0);
                adPosition = 0;
                return;
            }

            BitmapBean bean = new BitmapBean();
            bean.setIsFaceBookAd();
            setHasAd(1);
            adPosition = currentPosition + 1;
            bitmapBeans.add(adPosition, bean);
            // Rebuilds only the page at the new index; every other page keeps its view.
            pagerAdapter.notifyAdInserted(adPosition);
            // Passes the anchor index so the title total and the buttons refresh; for position 0
            // that index is the current page.
            onPositionSelected(currentPosition);
        }
    }

    /**
     * Same anchor rule and failure handling as addFacebookAd, for the banner held by AdManager.
     */
    public void addAdmobAd(int position) {
        synchronized (lock) {
            if (viewPager == null || bitmapBeans == null || pictureActivity == null
                    || bitmapBeans.size() <= 0) {
                setHasAd(0);
                adPosition = 0;
                return;
            }
            int currentPosition = position <= 0 ? viewPager.getCurrentItem() : position - 1;
            currentPosition = bitmapBeans.size() <= currentPosition ? bitmapBeans.size() - 1
                    : currentPosition;
            if (AdManager.getAdmobAd() == null || AdManager.getAdmobAd().getAd() == null || AdManager
                    .getAdmobAd().getAd() == null) {
                setHasAd(0);
                adPosition = 0;
                return;
            }

            BitmapBean bean = new BitmapBean();
            bean.setIsAdmobAd();
            setHasAd(2);
            adPosition = currentPosition + 1;
            bitmapBeans.add(adPosition, bean);
            pagerAdapter.notifyAdInserted(adPosition);
            onPositionSelected(currentPosition);
        }
    }

    /**
     * Same anchor rule and failure handling as addFacebookAd, for the native content ad held in
     * nativeContentAd.
     */
    public void addNativeContentAd(int position) {
        synchronized (lock) {
            if (viewPager == null || bitmapBeans == null || pictureActivity == null
                    || bitmapBeans.size() <= 0) {
                setHasAd(0);
                adPosition = 0;
                return;
            }
            int currentPosition = position <= 0 ? viewPager.getCurrentItem() : position - 1;
            currentPosition = bitmapBeans.size() <= currentPosition ? bitmapBeans.size() - 1
                    : currentPosition;
            if (nativeContentAd == null || nativeContentAd.getAd() == null) {
                setHasAd(0);
                adPosition = 0;
                return;
            }

            BitmapBean bean = new BitmapBean();
            bean.setIsNativeContentAd();
            setHasAd(4);
            adPosition = currentPosition + 1;
            bitmapBeans.add(adPosition, bean);
            pagerAdapter.notifyAdInserted(adPosition);
            onPositionSelected(currentPosition);
        }
    }

    /**
     * Same anchor rule and failure handling as addFacebookAd, for the app install ad held in
     * nativeAppInstallAd.
     */
    public void addNativeAppInstallAd(int position) {
        synchronized (lock) {
            if (viewPager == null || bitmapBeans == null || pictureActivity == null
                    || bitmapBeans.size() <= 0) {
                setHasAd(0);
                adPosition = 0;
                return;
            }
            int currentPosition = position <= 0 ? viewPager.getCurrentItem() : position - 1;
            currentPosition = bitmapBeans.size() <= currentPosition ? bitmapBeans.size() - 1
                    : currentPosition;
            if (nativeAppInstallAd == null || nativeAppInstallAd.getAd() == null) {
                setHasAd(0);
                adPosition = 0;
                return;
            }

            BitmapBean bean = new BitmapBean();
            bean.setIsNativeAppInstallAd();
            setHasAd(5);
            adPosition = currentPosition + 1;
            bitmapBeans.add(adPosition, bean);
            pagerAdapter.notifyAdInserted(adPosition);
            onPositionSelected(currentPosition);
        }
    }

    /**
     * Same anchor rule and failure handling as addFacebookAd, for the filler ad held in fillerAd.
     */
    public void addFillerAd(int position) {
        synchronized (lock) {
            if (viewPager == null || bitmapBeans == null || pictureActivity == null
                    || bitmapBeans.size() <= 0) {
                setHasAd(0);
                adPosition = 0;
                return;
            }
            int currentPosition = position <= 0 ? viewPager.getCurrentItem() : position - 1;
            currentPosition = bitmapBeans.size() <= currentPosition ? bitmapBeans.size() - 1
                    : currentPosition;
            if (fillerAd == null || fillerAd.getAd() == null) {
                setHasAd(0);
                adPosition = 0;
                return;
            }

            BitmapBean bean = new BitmapBean();
            bean.setIsFillerAd();
            setHasAd(6);
            adPosition = currentPosition + 1;
            bitmapBeans.add(adPosition, bean);
            pagerAdapter.notifyAdInserted(adPosition);
            onPositionSelected(currentPosition);
        }
    }

    /**
     * Same anchor rule and failure handling as addFacebookAd, for the MoPub ad held in moPubAd.
     */
    public void addMoPubAd(int position) {
        synchronized (lock) {
            if (viewPager == null || bitmapBeans == null || pictureActivity == null
                    || bitmapBeans.size() <= 0) {
                setHasAd(0);
                adPosition = 0;
                return;
            }
            int currentPosition = position <= 0 ? viewPager.getCurrentItem() : position - 1;
            currentPosition = bitmapBeans.size() <= currentPosition ? bitmapBeans.size() - 1
                    : currentPosition;
            if (moPubAd == null || moPubAd.getAd() == null) {
                setHasAd(0);
                adPosition = 0;
                return;
            }

            BitmapBean bean = new BitmapBean();
            bean.setIsMoPubAd();
            setHasAd(7);
            adPosition = currentPosition + 1;
            bitmapBeans.add(adPosition, bean);
            pagerAdapter.notifyAdInserted(adPosition);
            onPositionSelected(currentPosition);
        }
    }

    /**
     * Clears the ad state, then either requests an ad from the SDK or, when remote ads are off,
     * inserts a Facebook or banner ad already held by AdManager. The listener is created once and
     * reused. Its onAdShown only clears adLoading, while onAdHidden picks the first ready source
     * and inserts it after the current page on the UI thread.
     */
    private void loadAd() {
        setHasAd(0);
        if (AdManager.isAdsEnabled()) {
            adLoading = true;
            if (getAdListener() == null) {
                setAdListener(new AdStateListener() {
                    @Override
                    public void onAdShown() {
                        adLoading = false;
                    }

                    @Override
                    public void onAdHidden() {
                        if (pictureActivity != null && !pictureActivity.isFinishing()) {
                            // Preference order is Facebook, banner, then content, app install,
                            // filler and MoPub. Facebook and banner count as ready when held and
                            // neither loading nor failed.
                            if (AdManager.getFacebookAd() != null && AdManager
                                    .getFacebookAd().getAd() != null && !AdManager
                                    .getFacebookAd().isLoading() && !AdManager
                                    .getFacebookAd().isFailed()) {
                                pictureActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Position 0 anchors the ad after the current page.
                                        addFacebookAd(0);
                                    }
                                });
                            } else if (AdManager.getAdmobAd() != null && AdManager
                                    .getAdmobAd().getAd() != null && !AdManager
                                    .getAdmobAd().isLoading() && !AdManager
                                    .getAdmobAd().isFailed()) {
                                pictureActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addAdmobAd(0);
                                    }
                                });
                            } else {
                                pictureActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (nativeContentAd != null) {
                                            addNativeContentAd(0);
                                        } else if (nativeAppInstallAd != null) {
                                            addNativeAppInstallAd(0);
                                        } else if (fillerAd != null) {
                                            addFillerAd(0);
                                        } else if (moPubAd != null) {
                                            addMoPubAd(0);
                                        }
                                    }
                                });
                            }
                        }
                        // Cleared at once, before the posted insert runs.
                        adLoading = false;
                    }
                });
            }
            // The listener is wrapped in WeakAdDataListener, and isLibrary is passed along with
            // the request.
            AdManager2.getInstance().loadAdaptiveBanner(new WeakAdDataListener(advertListener), isLibrary);
        } else {
            // Only a Facebook ad that reports loaded, or any held banner, is inserted here.
            if (AdManager.getFacebookAd() != null && AdManager
                    .getFacebookAd().getAd() != null && AdManager
                    .getFacebookAd().getAd().isAdLoaded()) {
                addFacebookAd(0);
            } else if (AdManager.getAdmobAd() != null && AdManager
                    .getAdmobAd().getAd() != null) {
                addAdmobAd(0);
            }
        }
    }

    /**
     * Receives SDK results. On success it records the current module bean and wrapper, stores the
     * ad object in the matching slot, then calls onAdHidden on the ad listener to insert it. A
     * failure calls onAdShown, which only clears adLoading.
     */
    private AdSdkManager.ILoadAdvertDataListener advertListener =
            new AdSdkManager.ILoadAdvertDataListener() {

                @Override
                public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean adInfoBean) {
                    if (adInfoBean != null) {
                        // Modules that pass this first check only record the bean and the first
                        // wrapper; no ad slot is filled for them here.
                        if (AdModuleInfoBean.isCheetahVideoAd(adInfoBean.getModuleDataItemBean())) {
                            SdkAdSourceAdInfoBean adSourceInfoBean = adInfoBean
                                    .getSdkAdSourceAdInfoBean();
                            AdManager.setCurrentBean(adInfoBean.getModuleDataItemBean());
                            if (adSourceInfoBean != null) {
                                List<SdkAdSourceAdWrapper> adList = adSourceInfoBean
                                        .getAdViewList();
                                if (adList != null && adList.size() > 0) {
                                    AdManager.setCurrentWrapper(adList.get(0));
                                }
                            }
                        } else {
                            // Ad type 2 carries SDK ad objects. Other types fall through to the
                            // filler check, which uses the first offline ad info that has an icon.
                            if (adInfoBean.getAdType() == 2) {
                                SdkAdSourceAdInfoBean sourceBean = adInfoBean
                                        .getSdkAdSourceAdInfoBean();
                                AdManager.setCurrentBean(adInfoBean.getModuleDataItemBean());
                                if (sourceBean != null && sourceBean.getAdViewList() != null && sourceBean.getAdViewList().size() > 0) {
                                    AdManager.setCurrentWrapper(sourceBean.getAdViewList().get(0));
                                    // Holds whichever SDK object the wrapper carries; the
                                    // instanceof chain below picks its slot.
                                    Object facebookAd = AdManager.getCurrentAdWrapper().getAdObject();
                                    if (facebookAd instanceof NativeAd) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.debug(PictureViewActivity.class.getSimpleName(),
                                                    "PREVIEW Native广告位FB广告加载成功");
                                        }
                                        NativeAd ad = (NativeAd) facebookAd;
                                        if (ad != null) {
                                            AdManager.setFacebookAd(new FacebookAdWrapper(ad));
                                        }
                                    } else if (facebookAd instanceof AdView) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.debug("ImagePreviewView",
                                                    "PREVIEW Native广告位Admob Native广告加载成功");
                                        }
                                        AdView ad = (AdView) facebookAd;
                                        if (ad != null) {
                                            AdManager.setAdmobAd(new AdmobAdWrapper(ad));
                                        }
                                    } else if (facebookAd instanceof NativeContentAd) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.debug("ImagePreviewView",
                                                    "PREVIEW Native广告位NativeContentAd广告加载成功");
                                        }
                                        nativeContentAd = new AdmobContentAdWrapper((NativeContentAd) facebookAd);
                                    } else if (facebookAd instanceof NativeAppInstallAd) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.debug("ImagePreviewView",
                                                    "PREVIEW Native广告位NativeAppInstallAd广告加载成功");
                                        }
                                        nativeAppInstallAd = new AdmobInstallAdWrapper((NativeAppInstallAd) facebookAd);
                                    } else if (facebookAd instanceof com.mopub.nativeads.NativeAd) {
                                        if (DebugLog.isEnabled()) {
                                            DebugLog.debug("ImagePreviewView",
                                                    "PREVIEW Native广告位MoPub NativeAd广告加载成功");
                                        }
                                        moPubAd = new MoPubAdWrapper((com.mopub.nativeads.NativeAd) facebookAd);
                                        // MoPub reports its own impressions and clicks through
                                        // this listener, which is why reportAdImpression skips
                                        // MoPub.
                                        moPubAd.getAd().setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
                                            @Override
                                            public void onImpression(View view) {
                                                SdkAdSourceAdWrapper wrapper = AdManager.getCurrentAdWrapper();
                                                BaseModuleDataItemBean bean = AdManager.getCurrentBean();
                                                if (wrapper != null && bean != null) {
                                                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), bean, wrapper, null);
                                                }
                                            }

                                            @Override
                                            public void onClick(View view) {
                                                SdkAdSourceAdWrapper wrapper = AdManager.getCurrentAdWrapper();
                                                BaseModuleDataItemBean bean = AdManager.getCurrentBean();
                                                if (wrapper != null && bean != null) {
                                                    AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), bean, wrapper, null);
                                                }
                                            }
                                        });
                                    }
                                }
                            } else if (adInfoBean.getAdInfoList() != null
                                    && adInfoBean.getAdInfoList().size() > 0
                                    && adInfoBean.getAdInfoList().get(0) != null
                                    && adInfoBean.getAdInfoList().get(0).getIcon() != null) {
                                fillerAd = new FillerAdWrapper(adInfoBean.getAdInfoList().get(0));
                                if (DebugLog.isEnabled()) {
                                    DebugLog.debug(getClass().getSimpleName(),
                                            "PREVIEW Native广告位离线广告加载成功" + fillerAd.getAd().getModuleId());
                                }
                            }
                        }

                        // Runs even when nothing matched, in which case onAdHidden inserts from
                        // whatever slots are already filled.
                        if (getAdListener() != null) {
                            getAdListener().onAdHidden();
                        }
                    }
                }

                @Override
                public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {

                }

                // A failed request only ends the loading state through onAdShown.
                @Override
                public void onAdFail(int reason) {
                    if (getAdListener() != null) {
                        getAdListener().onAdShown();
                    }
                }

                @Override
                public void onAdShowed(Object o) {

                }

                @Override
                public void onAdClosed(Object o) {
                }

                @Override
                public void onAdClicked(Object o) {
                    // Click statistics use the same bean and wrapper pair that was recorded on
                    // load.
                    SdkAdSourceAdWrapper wrapper = AdManager.getCurrentAdWrapper();
                    BaseModuleDataItemBean bean = AdManager.getCurrentBean();
                    if (wrapper != null && bean != null) {
                        AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), bean, wrapper, null);
                    }
                }
            };

    /**
     * Marks the ad at adPosition as shown in its wrapper, then reports the impression. Filler ads
     * go through showAdvert and MoPub is not reported here; every other kind goes through
     * sdkAdShowStatistic with the recorded bean and wrapper.
     */
    private void reportAdImpression() {
        synchronized (lock) {
            final BitmapBean bean = bitmapBeans.get(adPosition);
            if (bean.isFaceBookAd()) {
                FacebookAdWrapper wrapper = AdManager.getFacebookAd();
                if (wrapper != null) {
                    wrapper.setShown(true);
                }
            } else if (bean.isAdmobAd()) {
                AdmobAdWrapper wrapper = AdManager.getAdmobAd();
                if (wrapper != null) {
                    wrapper.setShown(true);
                }
            } else if (bean.isNativeContentAd()) {
                if (nativeContentAd != null) {
                    nativeContentAd.setShown(true);
                }
            } else if (bean.isNativeAppInstallAd()) {
                if (nativeAppInstallAd != null) {
                    nativeAppInstallAd.setShown(true);
                }
            } else if (bean.isFillerAd()) {
                if (fillerAd != null) {
                    fillerAd.setShown(true);
                }
            } else if (bean.isMoPubAd()) {
                if (moPubAd != null) {
                    moPubAd.setShown(true);
                }
            }

            if (bean.isFillerAd()) {
                AdSdkApi.showAdvert(CameraApp.getApplication(), fillerAd.getAd(), null, "");
            } else if (!bean.isMoPubAd()) {
                SdkAdSourceAdWrapper wrapper = AdManager.getCurrentAdWrapper();
                BaseModuleDataItemBean bean1 = AdManager.getCurrentBean();
                if (wrapper != null && bean1 != null) {
                    AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), bean1, wrapper, null);
                }
            }
        }
    }

    /**
     * Maps an index that ignores the ad to one that counts it: with an ad at 3, index 3 becomes 4
     * and index 2 stays 2.
     */
    private int getAdjustedPosition(int position) {
        return (getHasAd() != 0 && position >= adPosition) ? position + 1 : position;
    }

    /**
     * Applies the primary colour to the bottom background and the panel; emphasis is not used.
     */
    public void doColorUIChange(int primary, int emphasis) {
        if (bottomBackground != null) {
            bottomBackground.setBackgroundColor(primary);
        }
        if (panel != null) {
            panel.setBackgroundColor(primary);
        }
    }

    /**
     * Reapplies theme drawables and colours. The gallery and photo buttons are styled only while
     * visible, so setupClickListeners must run first. Library mode uses top-panel backgrounds for
     * the action buttons; the other layout uses bottom-bar backgrounds, each with a fallback
     * drawable.
     */
    public void doThemeChanged(int primary, int emphasis) {
        backButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));

        noAdButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_no_ad));
        noAdButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));

        titleView.setTextColor(pictureActivity.getThemeColor(R.color.top_panel_title_color, R.color.default_color));
        if (galleryButton.getVisibility() == View.VISIBLE) {
            galleryButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_icon));
            galleryButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        }
        if (photoButton.getVisibility() == View.VISIBLE) {
            photoButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.photo_icon));
            photoButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        }

        if (saleIcon != null) {
            saleIcon.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_sale_icon));
        }

        moreButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.gallery_more));
        moreButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
        if (pictureActivity.getEntrance() == 3 || mIsPrivate) {
            movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_out_private_icon));
        } else {
            movePrivateButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.move_to_private_icon));
        }
        shareButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.share_icon));
        editButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
        deleteButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.delete_icon));
        panel.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_bg, R.drawable.primary_color));

        viewPager.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_main_bg, R.drawable.main_bg_color));

        if (isLibrary) {
            shareButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            editButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            movePrivateButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            deleteButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            if (editViewButton.getVisibility() == View.VISIBLE) {
                editViewButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
                editViewButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.top_panel_button_bg_selector));
            }
        } else {
            bottomBackground.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_bottom_bg, R.drawable.primary_color));
            shareButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
            editButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
            movePrivateButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
            deleteButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
            if (editViewButton.getVisibility() == View.VISIBLE) {
                editViewButton.setImageDrawable(pictureActivity.getThemeDrawable(R.drawable.edit_icon));
                editViewButton.setBackgroundDrawable(pictureActivity.getThemeDrawable(R.drawable.preview_bottom_button_bg_selector, R.drawable.top_panel_button_bg_selector));
            }
        }
    }

    /**
     * Builds one page per entry. Each page view records its index through setPosition. Views that
     * implement AdPositionHolder expose that index to getItemPosition, and PlayImageView positions
     * drive clip playback.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        /**
         * -1 means a full refresh; any other value is the index of the last inserted ad and holds
         * until the next notifyDataSetChanged.
         */
        private int cachedPosition;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            cachedPosition = -1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Stops a clip, detaches the view and frees tile bitmaps, then passes the container and
         * the current item to viewRecycler.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final View view = (View) object;
            if (view instanceof PlayImageView) {
                PlayImageView playImageView = (PlayImageView) view;
                playImageView.stop();
            }
            container.removeView(view);
            if (view instanceof TiledBitmapView) {
                TiledBitmapView tiledBitmapView = (TiledBitmapView) view;
                tiledBitmapView.recycle();
            }
            viewRecycler.recycle(container, viewPager.getCurrentItem());
        }

        /**
         * Builds the view for position under lock. Ad entries get an ad view whose close action
         * deletes the current entry; media entries get a view chosen by type. The current page is
         * appended and the others are inserted at index 0. Every branch then prefetches tiled
         * neighbours and calls viewRecycler.recycle.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout view = null;
            synchronized (lock) {
                final BitmapBean bean = bitmapBeans.get(position);
                if (bean.isFaceBookAd()) {
                    // The Facebook ad view shows the ad keyed by the entry's mId.
                    IPreviewAdView adMediaView = new AdMediaView(context, isLibrary);
                    adMediaView.show(bean.mId);
                    adMediaView.setCloseListener(new DeleteCurrentClickListener());
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adMediaView);
                        view = adMediaView;
                    } else {
                        container.addView(adMediaView, 0);
                        view = adMediaView;
                    }
                    adMediaView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    loadNeighbors(position, isForward, mIsPrivate);
                    adMediaView.setPosition(position);
                    viewRecycler.recycle(container, viewPager.getCurrentItem());
                } else if (bean.isAdmobAd()) {
                    AdmobView admobView = new AdmobView(context);
                    admobView.setBackgroundResource(R.color.preview_main_bg);

                    RelativeLayout layout = new RelativeLayout(context);
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    LayoutParams adViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    adViewParams.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

                    AdmobAdWrapper admobAdWrapper = AdManager.getAdmobAd();
                    if (admobAdWrapper != null) {
                        AdView admobAdView = admobAdWrapper.getAd();
                        // The ad view takes a framework id so the close button can align to its
                        // right edge. It is detached from any earlier parent first, because a view
                        // can have only one parent.
                        admobAdView.setId(android.R.id.closeButton);
                        if (admobAdView.getParent() != null) {
                            ((ViewGroup) admobAdView.getParent()).removeView(admobAdView);
                        }
                        ImageView closeBtn = new ImageView(context);
                        closeBtn.setScaleType(ImageView.ScaleType.CENTER);
                        closeBtn.setImageResource(R.drawable.admob_ad_close);
                        LayoutParams foLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        foLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        foLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, admobAdView.getId());
                        layout.addView(admobAdView, adViewParams);
                        layout.addView(closeBtn, foLayoutParams);
                        closeBtn.setOnClickListener(new DeleteCurrentClickListener());
                    }

                    admobView.addView(layout, layoutParams);
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(admobView);
                        view = admobView;
                    } else {
                        container.addView(admobView, 0);
                        view = admobView;
                    }
                    admobView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    loadNeighbors(position, isForward, mIsPrivate);
                    admobView.setPosition(position);
                    viewRecycler.recycle(container, viewPager.getCurrentItem());
                } else if (bean.isNativeContentAd()) {
                    AdmobContentAdWrapper adWrapper = nativeContentAd;
                    AdmobView bannerInMainPageView;
                    // Without a loaded content ad, an empty AdmobView is used so the page still
                    // has a view.
                    if (adWrapper == null) {
                        bannerInMainPageView = new AdmobView(pictureActivity);
                    } else {
                        bannerInMainPageView = AdmobViewFactory.getInstance().createContentViewWithListener(nativeContentAd.getAd(),
                                pictureActivity, isLibrary, new DeleteCurrentClickListener());
                    }
                    bannerInMainPageView.setBackgroundResource(R.color.preview_main_bg);

                    if (viewPager.getCurrentItem() == position) {
                        container.addView(bannerInMainPageView);
                        view = bannerInMainPageView;
                    } else {
                        container.addView(bannerInMainPageView, 0);
                        view = bannerInMainPageView;
                    }
                    bannerInMainPageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    loadNeighbors(position, isForward, mIsPrivate);
                    bannerInMainPageView.setPosition(position);
                    viewRecycler.recycle(container, viewPager.getCurrentItem());
                } else if (bean.isNativeAppInstallAd()) {
                    AdmobInstallAdWrapper adWrapper = nativeAppInstallAd;
                    AdmobView bannerInMainPageView;
                    if (adWrapper == null) {
                        bannerInMainPageView = new AdmobView(pictureActivity);
                    } else {
                        bannerInMainPageView = AdmobViewFactory.getInstance().createAppInstallViewWithListener(nativeAppInstallAd.getAd(),
                                pictureActivity, isLibrary, new DeleteCurrentClickListener());
                    }
                    bannerInMainPageView.setBackgroundResource(R.color.preview_main_bg);

                    if (viewPager.getCurrentItem() == position) {
                        container.addView(bannerInMainPageView);
                        view = bannerInMainPageView;
                    } else {
                        container.addView(bannerInMainPageView, 0);
                        view = bannerInMainPageView;
                    }
                    bannerInMainPageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    loadNeighbors(position, isForward, mIsPrivate);
                    bannerInMainPageView.setPosition(position);
                    viewRecycler.recycle(container, viewPager.getCurrentItem());
                } else if (bean.isFillerAd()) {
                    AdFillerView adFillerView = new AdFillerView(context, isLibrary);
                    adFillerView.load(fillerAd);
                    adFillerView.setCloseListener(new DeleteCurrentClickListener());
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adFillerView);
                        view = adFillerView;
                    } else {
                        container.addView(adFillerView, 0);
                        view = adFillerView;
                    }
                    adFillerView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    loadNeighbors(position, isForward, mIsPrivate);
                    adFillerView.setPosition(position);
                    viewRecycler.recycle(container, viewPager.getCurrentItem());
                } else if (bean.isMoPubAd()) {
                    // The MoPub view is created on the application context, then prepared and
                    // rendered from the held ad.
                    com.mopub.nativeads.NativeAd moPubNativeAd = moPubAd.getAd();
                    AdMoPubView adMoPubView = (AdMoPubView) moPubNativeAd.createAdView(CameraApp.getApplication(), null);
                    adMoPubView.setBackgroundResource(R.color.preview_main_bg);
                    moPubNativeAd.prepare(adMoPubView);
                    moPubNativeAd.renderAdView(adMoPubView);
                    adMoPubView.setCloseListener(new DeleteCurrentClickListener());
                    if (viewPager.getCurrentItem() == position) {
                        container.addView(adMoPubView);
                        view = adMoPubView;
                    } else {
                        container.addView(adMoPubView, 0);
                        view = adMoPubView;
                    }
                    adMoPubView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                tipView.setVisibility(View.GONE);
                            } else {
                                toggleBars();
                            }
                        }
                    });
                    loadNeighbors(position, isForward, mIsPrivate);
                    adMoPubView.setPosition(position);
                    viewRecycler.recycle(container, viewPager.getCurrentItem());
                } else {
                    int type = bean.mType;
                    if (MediaTypes.isImage(type)) {
                        // GIFs are set straight from the file; private GIFs go through ImageUtils.
                        if (MediaTypes.isGif(type)) {
                            BitmapImageView bitmapImageView = new BitmapImageView(context);
                            boolean loaded;
                            if (mIsPrivate) {
                                loaded = ImageUtils.setPrivateGifFile(bitmapImageView.getImageView(), bean.mPath);
                            } else {
                                loaded = bitmapImageView.getImageView().setImageFile(bean.mPath);
                            }
                            bitmapImageView.getImageView().setOnViewTapListener(new ImageViewHelper.ViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        tipView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }
                            });
                            if (viewPager.getCurrentItem() == position) {
                                container.addView(bitmapImageView);
                                view = bitmapImageView;
                            } else {
                                container.addView(bitmapImageView, 0);
                                view = bitmapImageView;
                            }
                            // If the GIF cannot be set, the bean's type is overwritten with IMAGE and
                            // the page falls back to a thumbnail and a regular bitmap load.
                            if (!loaded) {
                                bean.mType = MediaTypes.IMAGE;
                                loadThumbnail(bitmapImageView, bean);
                                setForcedPosition(position, bitmapImageView, isForward, mIsPrivate);
                            }
                            loadNeighbors(position, isForward, mIsPrivate);
                            bitmapImageView.setPosition(position);
                            viewRecycler.recycle(container, viewPager.getCurrentItem());
                        } else if (MediaTypes.isTiledImage(type)) {
                            // Tiled images reuse recycled views. The thumbnail shows until the
                            // tiles decode, and the decode result either hides the thumbnail or
                            // shows the failure view.
                            final TiledBitmapView tiledBitmapView = viewRecycler.obtainTiled(pictureActivity);
                            loadThumbnail(tiledBitmapView, bean);
                            tiledBitmapView.getImageView().setBitmapPath(bean.mPath, bean.mDegree, mIsPrivate, bitmapCache);
                            tiledBitmapView.getImageView().setOnViewTapListener(new TileImageView.OnTapListener() {
                                @Override
                                public void onTap(View view, float x, float y) {
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        tipView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }
                            });
                            tiledBitmapView.getImageView().setDecodeListener(new TileImageView.DecodeListener() {
                                @Override
                                public void onDecodeResult(View view, boolean isSuccess) {
                                    // The result can arrive after the view was detached, so the
                                    // parent is checked before use.
                                    if (view != null && view.getParent() != null) {
                                        View parentView = (View) view.getParent();
                                        if (parentView instanceof TiledBitmapView) {
                                            TiledBitmapView viewGroup = (TiledBitmapView) parentView;
                                            if (isSuccess) {
                                                viewGroup.setDisplayViewGone();
                                            } else {
                                                showLoadFailed(viewGroup);
                                            }
                                        }
                                    }
                                }
                            });
                            if (viewPager.getCurrentItem() == position) {
                                container.addView(tiledBitmapView);
                                view = tiledBitmapView;
                            } else {
                                container.addView(tiledBitmapView, 0);
                                view = tiledBitmapView;
                            }
                            loadNeighbors(position, isForward, mIsPrivate);
                            tiledBitmapView.setPosition(position);
                            viewRecycler.recycle(container, viewPager.getCurrentItem());
                        } else {
                            // Ordinary images show a cached thumbnail first, then load the full
                            // bitmap through setForcedPosition.
                            final BitmapImageView bitmapImageView = new BitmapImageView(context);
                            loadThumbnail(bitmapImageView, bean);
                            bitmapImageView.getImageView().setOnViewTapListener(new ImageViewHelper.ViewTapListener() {
                                @Override
                                public void onViewTap(View view, float x, float y) {
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        tipView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }
                            });
                            if (viewPager.getCurrentItem() == position) {
                                container.addView(bitmapImageView);
                                view = bitmapImageView;
                            } else {
                                container.addView(bitmapImageView, 0);
                                view = bitmapImageView;
                            }
                            setForcedPosition(position, bitmapImageView, isForward, mIsPrivate);
                            loadNeighbors(position, isForward, mIsPrivate);
                            bitmapImageView.setPosition(position);
                            viewRecycler.recycle(container, viewPager.getCurrentItem());
                        }
                    } else {
                        // Motion clips differ from the other branches: the view is not added here,
                        // and the container and the isCurrent flag are passed to setup instead.
                        // The clip starts only when its page is current.
                        if (DynamicMediaUtil.isDynamicPhoto(bean.mPath)) {
                            final PlayImageView playImageView = new PlayImageView(context);
                            loadThumbnail(playImageView, bean);
                            playImageView.setVideoImageViewListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        tipView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }
                            });
                            boolean isCurrent = viewPager.getCurrentItem() == position;
                            playImageView.setup(container, bean, isCurrent);
                            setForcedPosition(position, playImageView, isForward, mIsPrivate);
                            loadNeighbors(position, isForward, mIsPrivate);
                            playImageView.setPosition(position);
                            if (position == viewPager.getCurrentItem()) {
                                playImageView.start();
                            }
                            viewRecycler.recycle(container, viewPager.getCurrentItem());
                            view = playImageView;
                        } else {
                            // Plain videos play in an external player when the play control is
                            // tapped; private ones are played from their file path.
                            final VideoImageView videoImageView = new VideoImageView(context);
                            loadThumbnail(videoImageView, bean);
                            videoImageView.setPlayVideoListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mIsPrivate) {
                                        // The entry is read at tap time, from the index the page
                                        // was built for.
                                        ImageUtils.playVideo(context, Uri.fromFile(new File(bitmapBeans.get(position).mPath)));
                                    } else {
                                        ImageUtils.playVideo(context, bitmapBeans.get(position).mUri);
                                    }
                                }
                            });
                            videoImageView.setVideoImageViewListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
                                        tipView.setVisibility(View.GONE);
                                    } else {
                                        toggleBars();
                                    }
                                }
                            });
                            if (viewPager.getCurrentItem() == position) {
                                container.addView(videoImageView);
                                view = videoImageView;
                            } else {
                                container.addView(videoImageView, 0);
                                view = videoImageView;
                            }
                            setForcedPosition(position, videoImageView, isForward, mIsPrivate);
                            loadNeighbors(position, isForward, mIsPrivate);
                            videoImageView.setPosition(position);
                            viewRecycler.recycle(container, viewPager.getCurrentItem());
                        }
                    }
                }
                return view;
            }
        }

        /**
         * Loads the full bitmap for position unless it is an ad, tiled or a GIF, then preloads up
         * to three entries ahead or behind depending on isForward. Index 0 uses loadImageNow and
         * preloads nothing; the others use loadImageAsync. Callbacks mark failed entries as
         * unusable and record decoded sizes under lock.
         */
        private void setForcedPosition(final int position, final View currentView,
                                       boolean isForward, final boolean isPrivate) {
            if (position == 0) {
                BitmapBean bean = bitmapBeans.get(position);
                if (!bean.isAd() && !MediaTypes.isTiledImage(bean.mType) && !MediaTypes.isGif(bean.mType)) {
                    if (bean.mIsAble) {
                        imageLoader.loadImageNow(bean, currentView, new BitmapLoadCallback() {
                            @Override
                            public void onLoadFailed(BitmapBean bitmapBean) {
                                synchronized (lock) {
                                    bitmapBean.mIsAble = false;
                                }
                            }

                            @Override
                            public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                synchronized (lock) {
                                    bitmapBean.mWidth = width;
                                    bitmapBean.mHeight = height;
                                }
                            }
                        }, isPrivate);
                    } else {
                        showLoadFailed(currentView);
                    }
                }
            } else {
                BitmapBean bean = bitmapBeans.get(position);
                if (!bean.isAd() && !MediaTypes.isTiledImage(bean.mType) && !MediaTypes.isGif(bean.mType)) {
                    if (bean.mIsAble) {
                        imageLoader.loadImageAsync(bean, currentView, new BitmapLoadCallback() {
                            @Override
                            public void onLoadFailed(BitmapBean bitmapBean) {
                                synchronized (lock) {
                                    bitmapBean.mIsAble = false;
                                }
                            }

                            @Override
                            public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                synchronized (lock) {
                                    bitmapBean.mWidth = width;
                                    bitmapBean.mHeight = height;
                                }
                            }
                        }, isPrivate);
                    } else {
                        showLoadFailed(currentView);
                    }
                }

                // Farthest first: from 5 with eight entries, +3 is out of range, so 7 and then 6
                // are preloaded.
                if (isForward) {
                    BitmapBean neighbor = null;
                    if (position + 3 < bitmapBeans.size()) {
                        neighbor = bitmapBeans.get(position + 3);
                        if (!neighbor.isAd() && !MediaTypes.isTiledImage(neighbor.mType) && !MediaTypes.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapLoadCallback() {
                                    @Override
                                    public void onLoadFailed(BitmapBean bitmapBean) {
                                        synchronized (lock) {
                                            bitmapBean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                        synchronized (lock) {
                                            bitmapBean.mWidth = width;
                                            bitmapBean.mHeight = height;
                                        }
                                    }
                                }, isPrivate);

                            }
                        }
                    }

                    if (position + 2 < bitmapBeans.size()) {
                        neighbor = bitmapBeans.get(position + 2);
                        if (!neighbor.isAd() && !MediaTypes.isTiledImage(neighbor.mType) && !MediaTypes.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapLoadCallback() {
                                    @Override
                                    public void onLoadFailed(BitmapBean bitmapBean) {
                                        synchronized (lock) {
                                            bitmapBean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                        synchronized (lock) {
                                            bitmapBean.mWidth = width;
                                            bitmapBean.mHeight = height;
                                        }
                                    }
                                }, isPrivate);

                            }
                        }
                    }

                    if (position + 1 < bitmapBeans.size()) {
                        neighbor = bitmapBeans.get(position + 1);
                        if (!neighbor.isAd() && !MediaTypes.isTiledImage(neighbor.mType) && !MediaTypes.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapLoadCallback() {
                                    @Override
                                    public void onLoadFailed(BitmapBean bitmapBean) {
                                        synchronized (lock) {
                                            bitmapBean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                        synchronized (lock) {
                                            bitmapBean.mWidth = width;
                                            bitmapBean.mHeight = height;
                                        }
                                    }
                                }, isPrivate);

                            }
                        }
                    }
                } else {
                    // Backward direction: from 5, entries 2, 3 and 4 are preloaded in that order.
                    BitmapBean neighbor = null;
                    if (position - 3 > 0) {
                        neighbor = bitmapBeans.get(position - 3);
                        if (!neighbor.isAd() && !MediaTypes.isTiledImage(neighbor.mType) && !MediaTypes.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapLoadCallback() {
                                    @Override
                                    public void onLoadFailed(BitmapBean bitmapBean) {
                                        synchronized (lock) {
                                            bitmapBean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                        synchronized (lock) {
                                            bitmapBean.mWidth = width;
                                            bitmapBean.mHeight = height;
                                        }
                                    }
                                }, isPrivate);

                            }
                        }
                    }

                    if (position - 2 > 0) {
                        neighbor = bitmapBeans.get(position - 2);
                        if (!neighbor.isAd() && !MediaTypes.isTiledImage(neighbor.mType) && !MediaTypes.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapLoadCallback() {
                                    @Override
                                    public void onLoadFailed(BitmapBean bitmapBean) {
                                        synchronized (lock) {
                                            bitmapBean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                        synchronized (lock) {
                                            bitmapBean.mWidth = width;
                                            bitmapBean.mHeight = height;
                                        }
                                    }
                                }, isPrivate);
                            }
                        }
                    }

                    if (position - 1 > 0) {
                        neighbor = bitmapBeans.get(position - 1);
                        if (!neighbor.isAd() && !MediaTypes.isTiledImage(neighbor.mType) && !MediaTypes.isGif(neighbor.mType)) {
                            if (neighbor.mIsAble) {
                                imageLoader.preloadImage(neighbor, new BitmapLoadCallback() {
                                    @Override
                                    public void onLoadFailed(BitmapBean bitmapBean) {
                                        synchronized (lock) {
                                            bitmapBean.mIsAble = false;
                                        }
                                    }

                                    @Override
                                    public void onSizeKnown(BitmapBean bitmapBean, int width, int height) {
                                        synchronized (lock) {
                                            bitmapBean.mWidth = width;
                                            bitmapBean.mHeight = height;
                                        }
                                    }
                                }, isPrivate);

                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns 0 after onDestroy has set the list to null.
         */
        @Override
        public int getCount() {
            synchronized (lock) {
                return bitmapBeans == null ? 0 : bitmapBeans.size();
            }
        }

        /**
         * Returns PagerAdapter.POSITION_NONE or POSITION_UNCHANGED. With cachedPosition
         * at -1, meaning a full refresh, every page answers POSITION_NONE, so ViewPager destroys and rebuilds
         * all of them. After notifyAdInserted(p), only a page that implements AdPositionHolder and
         * reports position p is rebuilt. Every other page answers POSITION_UNCHANGED and keeps its view. A page
         * that is not an AdPositionHolder reports -2, which can never equal an inserted ad index
         * (always at least 1), so it is always kept on an ad insert.
         */
        @Override
        public int getItemPosition(Object object) {
            int itemPosition = POSITION_NONE;
            if (cachedPosition != -1) {
                int currentPosition = (object instanceof AdPositionHolder) ? ((AdPositionHolder) object)
                        .getPosition() : -2;
                itemPosition = currentPosition == cachedPosition ? POSITION_NONE : POSITION_UNCHANGED;
            }
            return itemPosition;
        }

        /**
         * Marks one index for rebuilding, then lets the base class ask getItemPosition about every
         * page.
         */
        private void notifyAdInserted(int position) {
            cachedPosition = position;
            super.notifyDataSetChanged();
        }

        /**
         * Every outside refresh is a full refresh.
         */
        @Override
        public void notifyDataSetChanged() {
            cachedPosition = -1;
            super.notifyDataSetChanged();
        }

        /**
         * Prefetches tile decoders for tiled entries two and three pages away in the drag
         * direction; unusable entries are skipped.
         */
        private void loadNeighbors(int position, boolean isForward, boolean isPrivate) {
            if (isForward) {
                BitmapBean neighbor = null;
                if (position + 3 < bitmapBeans.size()) {
                    neighbor = bitmapBeans.get(position + 3);
                    if (MediaTypes.isTiledImage(neighbor.mType)) {
                        if (neighbor.mIsAble) {
                            bitmapCache.prefetch(neighbor.mPath, isPrivate);
                        }
                    }
                }

                if (position + 2 < bitmapBeans.size()) {
                    neighbor = bitmapBeans.get(position + 2);
                    if (MediaTypes.isTiledImage(neighbor.mType)) {
                        if (neighbor.mIsAble) {
                            bitmapCache.prefetch(neighbor.mPath, isPrivate);
                        }
                    }
                }
            } else {
                BitmapBean neighbor = null;
                if (position - 3 > 0) {
                    neighbor = bitmapBeans.get(position - 3);
                    if (MediaTypes.isTiledImage(neighbor.mType)) {
                        if (neighbor.mIsAble) {
                            bitmapCache.prefetch(neighbor.mPath, isPrivate);
                        }
                    }
                }

                if (position - 2 > 0) {
                    neighbor = bitmapBeans.get(position - 2);
                    if (MediaTypes.isTiledImage(neighbor.mType)) {
                        if (neighbor.mIsAble) {
                            bitmapCache.prefetch(neighbor.mPath, isPrivate);
                        }
                    }
                }
            }
        }

        /**
         * Turns a page into a failure view: a message below the display view, the broken-image
         * icon at its natural size, the main image cleared and extra bottom padding. Images and
         * tiled images use the image message; videos use the video message and also hide the play
         * control. Other view types are left untouched.
         */
        private void showLoadFailed(View convertView) {
            TextView tv = null;
            if (convertView instanceof BitmapImageView) {
                final BitmapImageView scaleView = (BitmapImageView) convertView;
                tv = new TextView(context);
                tv.setText(R.string.ie);
                tv.setTextColor(Integer.MAX_VALUE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ir);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.iu);
                scaleView.getDisplayLayout().addView(tv, layoutParams);
                final ImageView imageView = scaleView.getDisplayView();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(lp);
                imageView.setBackgroundDrawable(null);
                imageView.setImageResource(R.drawable.load_image_broken);
                scaleView.getImageView().setImageResource(R.color.transpant);
                scaleView.setDisplayLayoutPaddingBottom(R.dimen.iv);
            } else if (convertView instanceof VideoImageView) {
                final VideoImageView videoImageView = (VideoImageView) convertView;
                tv = new TextView(context);
                tv.setText(R.string.q3);
                tv.setTextColor(Integer.MAX_VALUE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ir);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.iu);
                videoImageView.getDisplayLayout().addView(tv, layoutParams);
                final ImageView imageView = videoImageView.getDisplayView();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(lp);
                imageView.setBackgroundDrawable(null);
                imageView.setImageResource(R.drawable.load_image_broken);
                videoImageView.getVideoImageView().setImageResource(R.color.transpant);
                videoImageView.setDisplayLayoutPaddingBottom(R.dimen.iv);
                videoImageView.setPlayViewGone();
            } else if (convertView instanceof TiledBitmapView) {
                final TiledBitmapView scaleView = (TiledBitmapView) convertView;
                tv = new TextView(context);
                tv.setText(R.string.ie);
                tv.setTextColor(Integer.MAX_VALUE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.ir);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.iu);
                scaleView.getDisplayLayout().addView(tv, layoutParams);
                final ImageView imageView = scaleView.getDisplayView();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView
                        .getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                imageView.setLayoutParams(lp);
                imageView.setBackgroundDrawable(null);
                imageView.setImageResource(R.drawable.load_image_broken);
                scaleView.setDisplayLayoutPaddingBottom(R.dimen.iv);
            }
        }

        /**
         * Shows a quick preview. With an unknown size (mHeight -1 or 0) it shows a memory-cache
         * hit or reads the disk cache, and does nothing without a cache. With a known size, a miss
         * reads the disk cache with a callback, and without a cache it shows a placeholder at
         * once.
         */
        private void loadThumbnail(ThumbnailHolder holder, final BitmapBean image) {
            if (image.mHeight == -1 || image.mHeight == 0) {
                BitmapCache cache = BitmapCacheManager.getInstance().getCache();
                final ImageView displayView = holder.getDisplayView();
                if (cache != null) {
                    Bitmap bitmap = cache.get(image.mPath);
                    if (bitmap == null || bitmap.isRecycled()) {
                        holder.loadDiskCache(cache, image.mPath, null);
                    } else {
                        displayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        displayView.setImageBitmap(bitmap);
                    }
                }
            } else {
                final BitmapCacheManager cacheManager
                        = BitmapCacheManager.getInstance();
                final BitmapCache cache = cacheManager.getCache();
                final ImageView imageView = holder.getDisplayView();
                final ImageLoadCallback callback = new ImageLoadCallback() {
                    @Override
                    public void onLoaded() {
                        // Only when nothing was drawn: a default image, centred on a background
                        // sized by getDisplaySize for the screen.
                        if (imageView.getDrawable() == null) {
                            final int mWidth = PictureViewActivity.SCREEN_WIDTH;
                            int mHeight = PictureViewActivity.SCREEN_HEIGHT;
                            int[] size = ImageUtils.getDisplaySize(image, mWidth, mHeight);
                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            layoutParams.height = size[1];
                            layoutParams.width = size[0];
                            imageView.setLayoutParams(layoutParams);
                            imageView.setBackgroundResource(R.color.image_background);
                            imageView.setImageResource(R.drawable.image_default);
                        }

                    }
                };
                if (cache != null) {
                    Bitmap bitmap = cache.get(image.mPath);
                    if (bitmap == null || bitmap.isRecycled()) {
                        holder.loadDiskCache(cache, image.mPath, callback);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    callback.onLoaded();
                }
            }
        }


    }

    /**
     * The dialog is built once, placed at the top right at moreButton's top and dimmed by half.
     * Every call rewires the four entries. Print shows only for usable tiled images when printing
     * is supported, set-as for usable images, and GIF conversion for usable motion clips; more
     * info always shows.
     */
    private void showMoreMenu(BitmapBean currentBean) {
        if (moreMenuDialog == null) {
            moreMenuDialog = new Dialog(pictureActivity, R.style.nf);
            moreMenuDialog.setCancelable(true);
            moreMenuDialog.setCanceledOnTouchOutside(true);
            moreMenuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    moreMenuDialog.dismiss();
                }
            });
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View menuLayout = inflater.inflate(R.layout.i5, null);
            moreMenuDialog.getWindow().setContentView(menuLayout);
            WindowManager.LayoutParams wl = moreMenuDialog.getWindow().getAttributes();

            wl.width = LayoutParams.WRAP_CONTENT;
            wl.height = LayoutParams.WRAP_CONTENT;
            wl.format = PixelFormat.TRANSPARENT;
            wl.alpha = 1.0f;
            wl.dimAmount = 0.5f;
            wl.gravity = Gravity.TOP | Gravity.RIGHT;
            wl.x = 0;
            wl.y = moreButton.getTop();

            moreMenuDialog.getWindow().setAttributes(wl);
            moreMenuDialog.show();
        } else {
            moreMenuDialog.show();
        }
        Window menuLayout = moreMenuDialog.getWindow();
        final View printAsContainer = menuLayout.findViewById(R.id.aa0);
        final View setAsContainer = menuLayout.findViewById(R.id.aa2);
        final View moreInfoContainer = menuLayout.findViewById(R.id.aa4);
        final View convertToGifContainer = menuLayout.findViewById(R.id.aa3);
        printAsContainer.setOnClickListener(this);
        setAsContainer.setOnClickListener(this);
        moreInfoContainer.setOnClickListener(this);
        convertToGifContainer.setOnClickListener(this);
        printAsContainer.setVisibility(FeatureUtil.isPrintSupported() && MediaTypes.isTiledImage(currentBean.mType) && currentBean.mIsAble ? View.VISIBLE : View.GONE);
        setAsContainer.setVisibility(MediaTypes.isImage(currentBean.mType) && currentBean.mIsAble ? View.VISIBLE : View.GONE);
        convertToGifContainer.setVisibility(MediaTypes.isVideo(currentBean.mType) && DynamicMediaUtil.isDynamicPhoto(currentBean.mPath) && currentBean.mIsAble ? View.VISIBLE : View.GONE);
    }

    private void dismissMoreMenu() {
        if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
            moreMenuDialog.dismiss();
        }
    }

    /**
     * Prints the current usable image from a new thread, so the bitmap load stays off the UI
     * thread.
     */
    private void printCurrent() {
        if (FeatureUtil.isPrintSupported()) {
            synchronized (lock) {
                if (bitmapBeans == null || bitmapBeans.size() == 0) {
                    setEmptyGalleryViewVisibility(true);
                } else {
                    int currentItem = viewPager.getCurrentItem();
                    final BitmapBean current = bitmapBeans.get(currentItem);
                    boolean isAble = current.mIsAble;
                    boolean isPhoto = MediaTypes.isImage(current.mType);
                    if (isAble && isPhoto) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                printBitmap(current, mIsPrivate);
                            }
                        }.start();
                    }
                }
            }
        }
    }

    /**
     * Loads the full bitmap, decrypting it for private entries, sizes it as a 4 by 6 inch asset
     * and starts the print job. A null bitmap prints nothing.
     */
    private void printBitmap(BitmapBean bean, boolean isPrivate) {
        Bitmap bitmap;
        if (isPrivate) {
            bitmap = ImageUtils.loadPrivateBitmap(bean);
        } else {
            bitmap = ImageUtils.loadBitmap(bean);
        }
        if (bitmap != null) {
            ImageAsset asset = new ImageAsset(pictureActivity, bitmap, ImageAsset.MeasurementUnits.INCHES, 4.0f, 6.0f);
            ImagePrintItem item = new ImagePrintItem(ImagePrintItem.DEFAULT_SCALE_TYPE, asset);
            PrintJobData data = new PrintJobData(pictureActivity, item);
            data.setJobName("Z Camera");
            PrintUtil.setPrintJobData(data);
            PrintUtil.print(pictureActivity);
        }
    }

    /**
     * Set-as: opens a chooser for ACTION_ATTACH_DATA on the current usable image. Private images
     * are decrypted first and offered through the FileProvider with a read grant. Public ones use
     * their URI or, lacking one, a file URI. Errors from starting the chooser are swallowed.
     */
    private void shareImage() {
        synchronized (lock) {
            if (bitmapBeans == null || bitmapBeans.size() == 0) {
                setEmptyGalleryViewVisibility(true);
            } else {
                int currentItem = viewPager.getCurrentItem();
                final BitmapBean bean = bitmapBeans.get(currentItem);
                boolean mIsPhoto = MediaTypes.isImage(bean.mType);
                boolean mIsAble = bean.mIsAble;
                if (mIsPhoto && mIsAble) {
                    if (mIsPrivate) {
                        exportFile(bean.mUri, new FileReadyListener() {
                            @Override
                            public void onFileReady(File file) {
                                if (file != null) {
                                    try {
                                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                                        attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                        attachIntent.setDataAndType(FileProvider.getUriForFile(pictureActivity,
                                                ShareImageTools.FILE_PROVIDER_AUTHORITY, file), "image/*");
                                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        attachIntent.putExtra("mimeType", "image/*");
                                        pictureActivity.startActivity(Intent.createChooser(attachIntent,
                                                pictureActivity.getString(R.string.n4)));
                                    } catch (Throwable ignored) {
                                    }
                                }
                            }
                        }, mIsPhoto);
                    } else {
                        // Without a URI or a path nothing is offered.
                        if (bean.mUri == null && bean.mPath == null) {
                            return;
                        }
                        try {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            attachIntent.setDataAndType(bean.mUri != null ? bean.mUri : Uri.fromFile(new File(bean.mPath)), "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            pictureActivity.startActivity(Intent.createChooser(attachIntent,
                                    pictureActivity.getString(R.string.n4)));
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts the current usable motion clip to a GIF behind a progress dialog. Success reads the
     * GIF's bounds only, then stores it privately or in the gallery and puts it at the front with
     * addUri. Failures show a toast.
     */
    private void convertToGif() {
        synchronized (lock) {
            if (bitmapBeans == null || bitmapBeans.size() == 0) {
                setEmptyGalleryViewVisibility(true);
            } else {
                int currentItem = viewPager.getCurrentItem();
                final BitmapBean bean = bitmapBeans.get(currentItem);
                final boolean isPrivate = mIsPrivate;
                if (MediaTypes.isVideo(bean.mType) && DynamicMediaUtil.isDynamicPhoto(bean.mPath) && bean.mIsAble) {
                    BgDataUploader.uploadOperator("lib_cli_conv_gif");
                    try {
                        GifConverter gifConverter = new GifConverter(new File(bean.mPath), DynamicMediaUtil.getGifOutputFile(pictureActivity, DynamicMediaUtil.MEDIA_TYPE_GIF), new GifConverter.GifConvertListener() {
                            @Override
                            public void onFailed(final File file) {
                                file.delete();
                                pictureActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (file != null) {
                                            file.delete();
                                        }
                                        dismissConvertDialog();
                                        Toast.makeText(pictureActivity, R.string.q5, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final float progress) {
                                pictureActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (convertDialog != null) {
                                            // Progress runs from 0 to 1 and becomes a rounded
                                            // percent: 0.337 gives 34.
                                            convertDialog.setProgress((int) (100 * progress + 0.5f));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final File file) {
                                // inJustDecodeBounds reads width, height and MIME type without
                                // decoding the pixels.
                                final BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 1;
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                if (isPrivate) {
                                    EncryptedFileStore.saveGifToPrivate(pictureActivity, file.getAbsolutePath(),
                                            String.valueOf(System.currentTimeMillis()), DynamicMediaUtil.getGifMimeType(), file.length(),
                                            options.outWidth, options.outHeight, 0,
                                            new UriChangeListener() {
                                                @Override
                                                public void onUriChanged(Uri srcUri, final Uri destUri) {
                                                    pictureActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissConvertDialog();
                                                            if (destUri == null) {
                                                                Toast.makeText(pictureActivity, R.string.q5, Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                            addUri(destUri);
                                                            // Entrance 2 sets refresh code 4 and entrance 3 sets
                                                            // code 1.
                                                            if (pictureActivity.getEntrance() == 2) {
                                                                pictureActivity.setIsNeedRefresh(4);
                                                            } else if (pictureActivity.getEntrance() == 3) {
                                                                pictureActivity.setIsNeedRefresh(1);
                                                            }
                                                            Toast.makeText(pictureActivity, getResources().getString(R.string.jp), Toast.LENGTH_SHORT).show();
                                                            BgDataUploader.uploadOperator("lib_save_conv_gif");
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    // Copying into the gallery and inserting the media record run
                                    // on their own thread; UI work returns to the UI thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // A null gallery file gives a null URI, which leads to
                                            // the failure toast.
                                            final File gifFile = DynamicMediaUtil.saveToGallery(pictureActivity, file, options.outMimeType);
                                            final Uri uri = gifFile == null ? null : DynamicMediaUtil.insertMedia(pictureActivity, gifFile.getName(),
                                                    options.outMimeType, System.currentTimeMillis(),
                                                    null, 0, (int) gifFile.length(), gifFile.getAbsolutePath(), options.outWidth, options.outHeight);
                                            if (uri != null) {
                                                pictureActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissConvertDialog();
                                                        addUri(uri);
                                                        if (pictureActivity.getEntrance() == 2) {
                                                            pictureActivity.setIsNeedRefresh(4);
                                                        } else if (pictureActivity.getEntrance() == 3) {
                                                            pictureActivity.setIsNeedRefresh(1);
                                                        }
                                                        Toast.makeText(pictureActivity, getResources().getString(R.string.jp), Toast.LENGTH_SHORT).show();
                                                        BgDataUploader.uploadOperator("lib_save_conv_gif");
                                                    }
                                                });
                                            } else {
                                                pictureActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissConvertDialog();
                                                        Toast.makeText(pictureActivity, R.string.q5, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }.start();
                                }
                            }
                        });
                        // The dialog is shown before the converter starts, so the first progress
                        // update finds it; max is 100 with numbers shown.
                        showConvertDialog(pictureActivity.getString(R.string.kt), 100, false, true);
                        gifConverter.start();
                    } catch (Exception e) {
                        // An exception while building or starting the converter is logged and
                        // shown as a toast.
                        DebugLog.error("ImagePreviewView", "", e);
                        Toast.makeText(pictureActivity, R.string.q4, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Synchronized on this view, not on lock.
     */
    public synchronized AdStateListener getAdListener() {
        return adListener;
    }

    public synchronized void setAdListener(AdStateListener adListener) {
        this.adListener = adListener;
    }
}
