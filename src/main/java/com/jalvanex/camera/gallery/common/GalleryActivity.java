/*
 * Hosts a three-page gallery (device album, other albums and a password-protected private box) in
 * a ViewPager, and acts both as the plain gallery and as a picker for many intent actions.
 * parseIntent turns the launch action into intentType, which then decides the visible buttons, the
 * collage banner, the titles and what happens to picked items. Fragments call back through
 * ActionCallbackImp and SelectionCallbackImp, which drive tab refreshes, the selection banner and
 * button states. Tab changes go through showFragment when code moves the pager, or through
 * switchTab when a swipe already moved it, while PageScrollListener slides the indicator. The
 * activity also backs up and restores the private box as zip archives on a background executor,
 * decrypts private files on demand, groups thumbnails under date headers for the fragments, and
 * holds back finish() until a preloaded exit ad has been shown.
 */
package com.jalvanex.camera.gallery.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.AppLockActivity;
import com.jalvanex.camera.activity.GOSpeedActivity;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.PrestrainAdUtil;
import com.jalvanex.camera.ad.SimpleAdInterceptor;
import com.jalvanex.camera.ad.wrapper.AdMobInterstitialWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FbInterstitialAdWrapper;
import com.jalvanex.camera.background.BackgroundInfoProvider;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.MediaUris;
import com.jalvanex.camera.gallery.other.OtherGalleryCallback;
import com.jalvanex.camera.gallery.other.OtherGalleryFragment;
import com.jalvanex.camera.gallery.preview.ImagePreviewer;
import com.jalvanex.camera.gallery.privatebox.MoreOptionsDialog;
import com.jalvanex.camera.gallery.privatebox.PasswordHolder;
import com.jalvanex.camera.gallery.privatebox.PrivateBoxFragment;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gallery.util.BitmapCacheManager;
import com.jalvanex.camera.gallery.util.MediaTypeUtil;
import com.jalvanex.camera.gallery.util.PathUtil;
import com.jalvanex.camera.gallery.util.SelectionCallback;
import com.jalvanex.camera.gallery.view.GalleryPaths;
import com.jalvanex.camera.gallery.view.ScreenStateHolder;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.collage.CollageActivity;
import com.jalvanex.camera.image.folder.FolderSelectActivity;
import com.jalvanex.camera.image.folder.FolderUtils;
import com.jalvanex.camera.image.shareimage.FileReadyListener;
import com.jalvanex.camera.screenlock.setting.ScreenLockSettings;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.PackageUtils;
import com.jalvanex.camera.utils.ZipUtils;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Gallery activity, contains 3 tabs(android.support.v4.app.Fragment) to show the
 * album contents,also the entrance to move images into private box,the preview
 * activity of each image also start from here.
 */
public class GalleryActivity extends CustomThemeActivity implements OnClickListener {

    /** Action to refresh gallery. */
    public static final String ACTION_REFRESH_GALLERY = "action_refresh_gallery";
    /**
     * Extra key for a single BitmapBean parcelable. initViews reads it only when the WITH_DATA
     * extra is true, and turns it into a one-item list that the private tab shows on its first
     * refresh.
     */
    public static final String DATA = "data";
    /**
     * Values of EXTRA_ENTRANCE. onCreate compares the extra against the widget and shortcut values
     * to pick which launch event to upload; any other value, including a missing extra, counts as
     * the normal entrance.
     */
    public static final String ENTRANCE_NORMAL = "normal";
    public static final String ENTRANCE_SHORTCUT = "shortcut";
    public static final String ENTRANCE_WIDGET = "widget";
    /**
     * Param "extra_backup_path": the backup path to backup content.
     */
    public static final String EXTRA_BACKUP_PATH = "extra_backup_path";
    /**
     * Intent entrance, indicate where startup this activity.
     */
    public static final String EXTRA_ENTRANCE = "entrance";
    /**
     * Boolean extra checked in onNewIntent. When it is true, the private-box fragment is told that
     * the password was confirmed.
     */
    public static final String EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY = "extra_from_confirm_pwd_activity";
    /**
     * Param "extra_recovery_path": the recover path to recover content from.
     */
    public static final String EXTRA_RECOVERY_PATH = "extra_recovery_path";

    /** Intent types. */
    public static final int INTENT_ACTION_CHANGE_TO_COLLAGE = 5;
    /**
     * parseIntent sets each non-zero type from one intent action, and isPickMode accepts every one
     * of them. The numbers are only compared for equality, so a new type needs its own value and
     * an entry in both places.
     */
    public static final int INTENT_ACTION_GET_CONTENT = 2;
    // Default type.
    public static final int INTENT_ACTION_NONE = 0;
    public static final int INTENT_ACTION_PICK = 1;
    public static final int INTENT_ACTION_PICK_SCREEN_LOCK_BG = 8;
    public static final int INTENT_ACTION_PICK_TO_ADD_STICKER = 9;
    public static final int INTENT_ACTION_PICK_TO_COLLAGE = 4;
    public static final int INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE = 12;
    public static final int INTENT_ACTION_PICK_TO_EDIT = 6;
    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH = 7;
    public static final int INTENT_ACTION_PICK_TO_EDIT_AND_SHARE = 3;
    public static final int INTENT_ACTION_PICK_TO_FUNCTION_EDIT = 11;
    public static final int INTENT_ACTION_PICK_TO_PIP_EDIT = 10;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. The subscription
     * dialog is offered each result first, so a result it claims never reaches those branches.
     */
    public static final int REQUEST_CODE_BACKUP = 104;
    public static final int REQUEST_CODE_COLLAGE = 106;
    public static final int REQUEST_CODE_MODIFY_PASSWORD = 102;
    public static final int REQUEST_CODE_PICK_TO_EDIT = 107;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_RECOVERY = 105;
    public static final int REQUEST_CODE_RESET_PASSWORD = 103;

    /**
     * Param "type": indicate the type of current opened tab.
     */
    public final static String TYPE = "type";
    /**
     * Tab indexes. They serve both as positions in the fragments list and as ViewPager page
     * numbers, so initViews must add the fragments in this order: gallery, other albums, private
     * box.
     */
    public final static int TYPE_FRAGMENT_GALLERY = 0;
    public final static int TYPE_FRAGMENT_OTHER_GALLERY = 1;
    public final static int TYPE_FRAGMENT_PRIVATE_GALLERY = 2;
    /**
     * Boolean extra; when it is true, initViews tries to read one item from the DATA extra.
     */
    public final static String WITH_DATA = "with_data";

    /** The pick type. */
    private String dataType;

    /** The entrance intent type. */
    private int intentType = INTENT_ACTION_NONE;

    /** Fragments of the three tabs. */
    private ArrayList<BaseGalleryFragment> fragments;

    /** id: "my_album_tab */
    private TextView myAlbumTab;
    /** id: "private_tab" */
    private TextView privateTab;
    /** id: "other_album_tab" */
    private TextView otherAlbumTab;

    /** Indicate current tab index. */
    private int currentTab = TYPE_FRAGMENT_GALLERY;

    /**
     * One-item list built from the DATA extra. onTabRefresh hands it to the private tab the first
     * time that tab refreshes, then clears hasInitialData so the item is shown only once.
     */
    private ArrayList<ThumbnailBean> initialThumbnails;
    private boolean hasInitialData;

    /** The view that slides when the tab changes. */
    private View slideView;
    /** The indicator under tab. */
    private View indicatorView;

    /** Select mode indicator. */
    private boolean isEdit = false;
    /** Currently video selection count. */
    private int checkedVideoCount = 0;
    /** Currently selection count. */
    private int checkedTotalCount = 0;

    /**
     * Fragments call back into the activity through these two objects. ActionCallbackImp handles
     * tab refreshes and reloads; SelectionCallbackImp keeps the selection banner, the counters and
     * the button states in step.
     */
    private ActionCallback modeListener = new ActionCallbackImp();
    private SelectionCallback selectionListener = new SelectionCallbackImp();

    /**
     * Spinner shown while decryptImage runs; created on first use and reused afterwards.
     */
    private ProgressDialog decryptDialog;

    /** Progress bar of backup and recovery. */
    private ProgressDialog progressDialog;

    private TextView selectedCountText;
    private ImageView selectedSuperscript;
    /**
     * Tab label colours. updateTitleForTab paints the current tab with selectedTextColor and the
     * other two with textColor. onThemeChanged reloads both colours, while onColorChanged replaces
     * only selectedTextColor.
     */
    private int selectedTextColor;
    private int textColor;

    /**
     * Registered in onCreate for screen-off and gallery-refresh broadcasts, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver();
    /**
     * Confirmation dialogs for backup and restore. Each is built on first use and reused, and
     * onStart dismisses any that are still showing.
     */
    private AlertDialog backupDialog;
    private AlertDialog recoveryDialog;

    /**
     * Items picked for a collage or a lock-screen background. parseIntent creates this list only
     * for the two collage actions and the screen-lock action, and the collage banner and its start
     * button are wired up only in those modes. addCollageBitmap caps it at nine entries.
     */
    private ArrayList<BitmapBean> collageBitmaps;

    /**
     * Bottom banner for collage picking. The container holds one box per picked item, the scroll
     * view is pushed to its right end after each add, and the count text shows
     * collageBitmaps.size().
     */
    private LinearLayout collageBanner;
    private View collageBannerFrame;
    private HorizontalScrollView collageScrollView;
    private LinearLayout collageContainer;
    private TextView collageCountText;
    private Button collageStartButton;

    /**
     * Kept as a field so showFragment and showFragmentWithData can snap the indicator straight to
     * a tab.
     */
    private PageScrollListener currentPageChangeListener;
    private RelativeLayout rootLayout;
    /**
     * Created on the first tap of the no-ads entry and released in onDestroy. onActivityResult
     * gives it the first chance at every result.
     */
    private SubscriptionDialog vipDialog;

    /**
     * Built lazily by getMoreDialog; setMoreBtType changes its type when the tab changes.
     */
    private MoreOptionsDialog moreDialog;

    private ImageView photoButton;
    private ImageView duplicateButton;
    /**
     * Exit-ad holders. Each load fills at most one of them, chosen by the class of the returned ad
     * object. They are destroyed or cleared after an ad has been shown through loadExitAdIfNeeded,
     * and in onDestroy.
     */
    private FacebookAdWrapper nativeAdWrapper;
    private FbInterstitialAdWrapper interstitialAdWrapper;
    private AdMobInterstitialWrapper admobAdWrapper;
    /** Current ad data. */
    private SdkAdSourceAdWrapper adWrapper;
    /**
     * Module data of the last loaded ad; it is passed with adWrapper to the show and click
     * statistics.
     */
    private BaseModuleDataItemBean adModuleData;
    /** Ad exit dialog. */
    private android.app.AlertDialog exitAdDialog;
    private GalleryPagerAdapter pagerAdapter;
    /**
     * Pager whose paging is switched off while an image preview overlay is open (see
     * showImageView).
     */
    private GalleryViewPager viewPager;
    private TextView titleView;
    private ImageView backButton;
    private View topPanel;
    private ImageView moreButton;
    /**
     * The selection banner and its panel take the place of topPanel while select mode is on;
     * onBannerVisibilityChanged toggles them.
     */
    private View selectBanner;
    private View selectBannerPanel;
    private ImageView cancelButton;
    private View selectToggleButton;
    private ImageView shareButton;
    private ImageView moveButton;
    private ImageView deleteButton;

    /**
     * Created on the first call to showImageView.
     */
    private ImagePreviewer imagePreviewer;

    /**
     * Full-screen tips overlay, added to rootLayout once. A tap on it or the back key hides it.
     */
    private View longPressTipsView;


    @Override
    protected void onDestroy() {
        // Releases what the activity holds: the ad preloader listener, the subscription dialog,
        // the exit-ad wrappers, the thumbnail cache and the broadcast receiver. The last two run
        // inside a try block, so a failure there, such as unregistering a receiver that is not
        // registered, is only printed.
        super.onDestroy();

        PrestrainAdUtil.getInstance().clearListener(this);

        if (vipDialog != null) {
            vipDialog.release();
        }
        if (nativeAdWrapper != null) {
        	nativeAdWrapper.destroy();
        }
        if (interstitialAdWrapper != null) {
        	interstitialAdWrapper.destroy();
        }
        admobAdWrapper = null;

        try {
            ThumbnailLoader.getInstance().clearCache();
            unregisterReceiver(screenReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the base class from restoring saved
        // fragments, so after recreation the activity uses only the fragments built fresh in
        // initViews.
        super.onCreate(null);
        setContentView(R.layout.em);
        // parseIntent must run before initViews, which reads intentType to choose buttons and the
        // collage banner. addPickedImages then needs the collageBitmaps list that parseIntent
        // created and the collage views that initViews found.
        parseIntent();
        initViews();
        addPickedImages();

        // Screen-off sets a shared flag, and the refresh action reloads the two album tabs; see
        // ScreenReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_REFRESH_GALLERY);
        registerReceiver(screenReceiver, filter);

        Intent intent=getIntent();
        // Uploads one launch event, chosen by the entrance extra; a missing extra falls into the
        // normal-entrance branch.
        if(ENTRANCE_WIDGET.equals(intent.getStringExtra(EXTRA_ENTRANCE))){
            BgDataUploader.uploadOperatorEvent("custom_gallery_c_wg");
        }else if(ENTRANCE_SHORTCUT.equals(intent.getStringExtra(EXTRA_ENTRANCE))){
            BgDataUploader.uploadOperatorEvent("custom_gallery_c_sc");
        }else{
            BgDataUploader.uploadOperatorEvent("custom_gallery_c_no");
        }
        
        PrestrainAdUtil.getInstance().showAdIfReady(this, false);
    }

    /**
     * Acts only in screen-lock-background mode, adding the URIs from the URI_ARRAY extra to the
     * picked list. Bitmap beans are read on a plain background thread, and each one that loads is
     * posted to the UI thread, because addCollageBitmap creates views. These adds skip the
     * duplicate warning, and past nine items addCollageBitmap shows its limit toast instead. A
     * null or empty URI list does nothing.
     */
    private void addPickedImages() {
        if (isPickScreenLockBg()) {
            final ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra(
                    "com.jalvanex.camera.extra.URI_ARRAY");
            if (uris != null && uris.size() > 0) {
                new Thread() {
                    public void run() {
                        super.run();
                        for (final Uri uri : uris) {
                            if (uri != null) {
                                MediaUris.startsWithImageUri(uri.toString());
                            }
                            final BitmapBean bean = ImageUtils.getBitmapBean(
                                    CameraApp.getApplication(), uri);
                            // URIs whose bean comes back null are skipped without any message.
                            if (bean != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addCollageBitmap(new ThumbnailBean(
                                                bean.mPath, bean.mDate, true,
                                                bean.mUri, bean.mDegree,
                                                bean.mType), false);
                                    }
                                });
                            }

                        }
                    };
                }.start();
            }
        }
    }

    /**
     * Get pick type code.
     * 
     * @return
     */
    public String getPickTypeCode() {
        String code = "0";
        if (isPickMode()) {
            if (isPickToPipEditMode()) {
                code = "1";
            } else if (isPickToEditMode() || isPickToEditAndPublishMode()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    code = "1";
                } else {
                    code = "3";
                }
            } else {
                String type = getDataType();
                if (!TextUtils.isEmpty(type)) {
                    if (type.equalsIgnoreCase("image/*")
                            || MediaTypeUtil.isImage(MediaTypeUtil.normalize(type))) {
                        code = "1";
                    } else if (type.equalsIgnoreCase("video/*")
                            || MediaTypeUtil.isVideo(MediaTypeUtil.normalize(type))) {
                        code = "2";
                    } else if (type.equalsIgnoreCase("pcameraDynamic/*")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            code = "1";
                        } else {
                            code = "4";
                        }
                    } else if (type.equalsIgnoreCase("editMedia/*")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            code = "1";
                        } else {
                            code = "3";
                        }
                    }
                }
            }

        }

        return code;
    }

    public String getDataType() {
        return dataType;
    }

    public int getIntentType() {
        return intentType;
    }

    /**
     * This is a chooser mode.
     * 
     * @return
     */
    public boolean isPickMode() {
        // Lists every non-zero INTENT_ACTION constant, so among the defined values only
        // INTENT_ACTION_NONE gives false. In effect it is true exactly when parseIntent matched
        // one of its known actions.
        return intentType == INTENT_ACTION_GET_CONTENT
                || intentType == INTENT_ACTION_PICK
                || intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE
                || intentType == INTENT_ACTION_PICK_TO_COLLAGE
                || intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE
                || intentType == INTENT_ACTION_CHANGE_TO_COLLAGE
                || intentType == INTENT_ACTION_PICK_TO_EDIT
                || intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH
                || intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG
                || intentType == INTENT_ACTION_PICK_TO_ADD_STICKER
                || intentType == INTENT_ACTION_PICK_TO_PIP_EDIT
                || intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
    }

    public boolean isPickToEditModeAndShare() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
    }

    public boolean isPickToEditMode() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT;
    }

    public boolean isPickToPipEditMode() {
        return intentType == INTENT_ACTION_PICK_TO_PIP_EDIT;
    }

    public boolean isPickToEditAndPublishMode() {
        return intentType == INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
    }

    public boolean isPickToCollageMode() {
        // True for both collage actions, the plain one and the share one.
        return intentType == INTENT_ACTION_PICK_TO_COLLAGE || intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
    }

    public boolean isPickToCollageShareMode() {
        return intentType == INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
    }

    public boolean isChangeToCollageMode() {
        return intentType == INTENT_ACTION_CHANGE_TO_COLLAGE;
    }

    public boolean isPickScreenLockBg() {
        return intentType == INTENT_ACTION_PICK_SCREEN_LOCK_BG;
    }

    public boolean isPickToAddSticker() {
        return intentType == INTENT_ACTION_PICK_TO_ADD_STICKER;
    }

    public boolean isPickToFunctionEdit() {
        return intentType == INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
    }

    public boolean isNeedShare() {
        Intent intent = getIntent();
        // Reads the launch intent; a missing intent or a missing extra gives false.
        return intent != null ? intent.getBooleanExtra("com.jalvanex.camera.extra.IS_NEED_SHARE", false) : false;
    }

    /**
     * @return Returns the type of current select tab, value could be 0,1,2.
     */
    public int getType() {
        // The tab index, which equals the position in the fragments list and the pager page.
        return currentTab;
    }

    /**
     * Maps the launch action to intentType and, for most actions, copies the intent's MIME type
     * into dataType. The edit, publish and PIP actions leave dataType untouched, which is null on
     * a fresh activity. A null or unknown action resets both fields to the non-pick defaults.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            intentType = INTENT_ACTION_GET_CONTENT;
            dataType = intent.getType();
            // intentType and dataType must be set before this call, because getPickTypeCode reads
            // both. Here the code only chooses which analytics event to upload.
            String code = getPickTypeCode();
            if (code.equals("1")) {
                BgDataUploader.uploadOperatorEvent("custom_intent_getcontent_i");
            } else if (code.equals("2")) {
                BgDataUploader.uploadOperatorEvent("custom_intent_getcontent_v");
            }
        } else if (Intent.ACTION_PICK.equals(action)) {
            intentType = INTENT_ACTION_PICK;
            dataType = intent.getType();
            String code = getPickTypeCode();
            if (code.equals("1")) {
                BgDataUploader.uploadOperatorEvent("custom_intent_pick_i");
            } else if (code.equals("2")) {
                BgDataUploader.uploadOperatorEvent("custom_intent_pick_v");
            }
        } else if ("com.jalvanex.camera.action.IMAGE_PICK_TO_EDIT_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_SHARE;
            dataType = intent.getType();
            String code = getPickTypeCode();
            if (code.equals("1")) {
                BgDataUploader.uploadOperatorEvent("custom_pick_image_edit");
            }
        } else if ("com.jalvanex.camera.action.SELECT_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE;
            dataType = intent.getType();
            // The picked-items list is created only for the collage and screen-lock actions.
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.jalvanex.camera.action.SELECT_IMAGE_TO_COLLAGE_AND_SHARE".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_COLLAGE_AND_SHARE;
            dataType = intent.getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.jalvanex.camera.action.SELECT_SCREEN_LOCK_BG".equals(action)) {
            intentType = INTENT_ACTION_PICK_SCREEN_LOCK_BG;
            dataType = intent.getType();
            collageBitmaps = new ArrayList<BitmapBean>();
        } else if ("com.jalvanex.camera.action.CHANGE_IMAGE_TO_COLLAGE".equals(action)) {
            intentType = INTENT_ACTION_CHANGE_TO_COLLAGE;
            dataType = intent.getType();
        } else if ("com.jalvanex.camera.action.PICK_TO_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT;
            BgDataUploader.uploadOperatorEvent("custom_pick_to_edit");
        } else if ("com.jalvanex.camera.action.PICK_TO_EDIT_AND_PUBLISH".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_EDIT_AND_PUBLISH;
        } else if ("com.jalvanex.camera.action.PICK_TO_ADD_STICKER_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_ADD_STICKER;
            dataType = intent.getType();
            // Read only for the sticker action; getStickerPkgName returns null otherwise.
            stickerPkgName = intent.getStringExtra("com.jalvanex.camera.extra.PACKAGE_NAME");
        } else if ("com.jalvanex.camera.action.PICK_TO_PIP_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_PIP_EDIT;
        } else if ("com.jalvanex.camera.action.PICK_TO_FUNCTION_EDIT".equals(action)) {
            intentType = INTENT_ACTION_PICK_TO_FUNCTION_EDIT;
            dataType = intent.getType();
            // Defaults to 10 when the extra is absent.
            editFunctionId = intent.getIntExtra("com.jalvanex.camera.extra.FUNCTION_ID", 10);
        } else {
            intentType = INTENT_ACTION_NONE;
            dataType = null;
        }
    }

    /**
     * Finds the views, wires the listeners, builds the three fragments and the pager, and reads
     * the tab and initial-item extras. The title and tab colours are first applied by
     * onThemeChanged at the end.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.gc);
        viewPager = (GalleryViewPager) findViewById(R.id.wj);
        titleView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.k3);
        topPanel = findViewById(R.id.gv);
        moreButton = (ImageView) findViewById(R.id.wn);
        photoButton = (ImageView)findViewById(R.id.wm);
        duplicateButton = (ImageView)findViewById(R.id.wl);
        moreButton.setOnClickListener(this);
        // The camera shortcut appears only in the plain gallery; every pick mode hides it.
        if(intentType==INTENT_ACTION_NONE){
        	photoButton.setOnClickListener(this);
        }else{
        	photoButton.setVisibility(View.GONE);
        }
        
        duplicateButton.setOnClickListener(this);
        // The duplicate-photo button is shown only when ads may be shown and the background
        // feature is enabled.
        if(AdEligibility.canShowAds() && BackgroundInfoProvider.getInstance().isBackgroundEnabled()){
        	duplicateButton.setVisibility(View.VISIBLE);
        }else{
        	duplicateButton.setVisibility(View.GONE);
        }

        selectBanner = findViewById(R.id.vc);
        selectBannerPanel = findViewById(R.id.wo);
        cancelButton = (ImageView) findViewById(R.id.im);
        selectToggleButton = findViewById(R.id.wp);
        selectedCountText = (TextView) findViewById(R.id.w3);
        selectedSuperscript = (ImageView) findViewById(R.id.wq);
        shareButton = (ImageView) findViewById(R.id.wr);
        moveButton = (ImageView) findViewById(R.id.ws);
        deleteButton = (ImageView) findViewById(R.id.wt);

        collageBanner = (LinearLayout) findViewById(R.id.x2);
        collageBannerFrame = findViewById(R.id.x6);
        collageScrollView = (HorizontalScrollView) findViewById(R.id.e4);
        collageContainer = (LinearLayout) findViewById(R.id.x5);
        collageCountText = (TextView) findViewById(R.id.x3);
        collageStartButton = (Button) findViewById(R.id.x4);
        // Collage and screen-lock picking show the bottom banner with a count of zero; only
        // screen-lock mode relabels the start button.
        if (isPickToCollageMode() || isPickScreenLockBg()) {
            // initial
            collageBanner.setVisibility(View.VISIBLE);
            collageBannerFrame.setVisibility(View.VISIBLE);
            collageCountText.setText(getString(R.string.n2, 0));
            collageStartButton.setOnClickListener(this);
            if (isPickScreenLockBg()) {
                collageStartButton.setText(R.string.n5);
            }
        }

        cancelButton.setOnClickListener(this);
        selectToggleButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        myAlbumTab = (TextView) findViewById(R.id.wv);
        privateTab = (TextView) findViewById(R.id.wx);
        otherAlbumTab = (TextView) findViewById(R.id.ww);

        myAlbumTab.setOnClickListener(this);
        privateTab.setOnClickListener(this);
        otherAlbumTab.setOnClickListener(this);

        slideView = findViewById(R.id.wy);
        indicatorView = findViewById(R.id.wz);

        // PageScrollListener reads currentTab in its field initialisers. At this point currentTab
        // still holds its declared default, TYPE_FRAGMENT_GALLERY, because the TYPE extra is read
        // further down.
        currentPageChangeListener = new PageScrollListener();
        viewPager.setOnPageChangeListener(currentPageChangeListener);

        selectedTextColor = getThemeColor(R.color.gallery_select_banner_selected_text_color,
                R.color.accent_color);
        textColor = getThemeColor(R.color.gallery_select_banner_text_color);
        backButton.setOnClickListener(this);

        // The add order must match the TYPE_FRAGMENT_ constants, because every lookup indexes this
        // list by those constants and casts to the concrete fragment class.
        fragments = new ArrayList<BaseGalleryFragment>();

        fragments.add(new CommonGalleryFragment(selectionListener, modeListener));
        fragments.add(new OtherGalleryFragment(selectionListener, modeListener));

        PrivateBoxFragment privateBoxFragment = new PrivateBoxFragment(selectionListener,
                modeListener);

        // The private fragment uses the password holder kept by EncryptConfig; restoreFrom
        // installs it again after a restore.
        PasswordHolder ph = EncryptConfig.getInstance().getPassword();
        privateBoxFragment.setPasswordHolder(ph);
        fragments.add(privateBoxFragment);

        pagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), fragments);
        // Keeps up to getCount() - 1 pages alive on each side of the current one, so with three
        // pages none of the fragments is dropped while the user swipes.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanScroll(true);

        Intent intent = getIntent();
        // The TYPE extra chooses the starting tab. It is only stored here; this method does not
        // move the pager.
        currentTab = intent.getIntExtra(TYPE, TYPE_FRAGMENT_GALLERY);
        hasInitialData = intent.getBooleanExtra(WITH_DATA, false);

        // private box start from intent.
        if (hasInitialData) {
            // A missing DATA extra turns the flag off and drops the list, so the private tab is
            // never handed an empty list under a true flag.
            initialThumbnails = new ArrayList<ThumbnailBean>(1);
            BitmapBean bean = intent.getParcelableExtra(DATA);
            if (bean != null) {
                ThumbnailBean tb = new ThumbnailBean();
                tb.setUri(bean.mUri);
                tb.setType(bean.mType);
                tb.setDate(bean.mDate);
                tb.setDegree(bean.mDegree);
                tb.setPath(bean.mPath);
                initialThumbnails.add(tb);
            } else {
                hasInitialData = false;
                initialThumbnails = null;
            }
        }

        // In pick mode, when the setting asks for the tips, the setting is written first and the
        // overlay is then added.
        if (isPickMode() && AppSettings.shouldShowLongPressTips()) {
            AppSettings.setLongPressTipsShown(false);
            showLongPressPreviewTips();
        }

        // Applies themed backgrounds, icons and colours, and ends with updateTitleForTab, which
        // sets the first title.
        onThemeChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the confirm-password extra is handled here; any other new intent is ignored.
        // setIntent is not called, so getIntent() keeps returning the launch intent.
        if (intent != null
                && intent.getBooleanExtra(EXTRA_IS_FROM_CONFIRM_PWD_ACTIVITY, false)) {
            PrivateBoxFragment fragment = (PrivateBoxFragment) fragments
                    .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
            fragment.onPasswordConfirmed();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles every click wired in initViews by comparing the view against the stored fields,
        // plus two checks by view id. Selection actions go to the current tab's fragment, which
        // decides what back, cancel, share, move and delete mean on that tab.
        if (v == selectToggleButton) {
            // Selections on all three tabs are cleared before the mode flips, so entering or
            // leaving select mode starts with nothing checked.
            resetFragmentSelections();

            isEdit = !isEdit;
            setSelectMode(isEdit);
        } else if (v == backButton) {
            BaseGalleryFragment fragment = fragments.get(currentTab);
            // The current fragment handles back first; the activity finishes only when the
            // fragment returns false.
            if (!fragment.onBackClick(v)) {
                finish();
            }
        }else if (v == moreButton) {
            MoreOptionsDialog dialog = getMoreDialog(currentTab);
            // The more dialog is anchored at the right edge and top of the more button.
            dialog.show(moreButton.getRight(), moreButton.getTop());
            BgDataUploader.uploadRemarkEvent("gallery_cli_more", "" + currentTab);
        } else if (v == cancelButton) {
            BaseGalleryFragment fragment = fragments.get(currentTab);
            fragment.onCancelClick(v);
        } else if (v == shareButton) {
            BaseGalleryFragment fragment = fragments.get(currentTab);
            fragment.onShareClick(v);
        } else if (v == moveButton) {
            BaseGalleryFragment fragment = fragments.get(currentTab);
            fragment.onMoveClick(v);

            // The fragment acts first, then every tab's selection is reset.
            resetFragmentSelections();
        } else if (v == deleteButton) {
            BaseGalleryFragment fragment = fragments.get(currentTab);
            fragment.onDeleteClick(v);

            resetFragmentSelections();
        } else if (v == myAlbumTab) {
            // Tapping the tab that is already current does nothing. Unlike the other two tabs,
            // this one does not reset selections first, though showFragment still cancels the
            // current tab's selection handler when it has one.
            if (currentTab != TYPE_FRAGMENT_GALLERY) {
                showFragment(TYPE_FRAGMENT_GALLERY);
            }
        } else if (v == privateTab) {

            if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
                resetFragmentSelections();
                showFragment(TYPE_FRAGMENT_PRIVATE_GALLERY);
            }
        } else if (v == photoButton){
        	// Brings the camera screen forward with NEW_TASK, SINGLE_TOP and CLEAR_TOP, passing
        	// page 1, and asks both album tabs to reload.
        	Intent i = new Intent(this, MainActivity.class);
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
        	        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	i.putExtra("com.jalvanex.camera.extra.PAGE", 1);
        	startActivity(i);
        	
        	modeListener.onTabDataChanged(GalleryActivity.TYPE_FRAGMENT_GALLERY);
        	modeListener.onTabDataChanged(GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY);
        	overridePendingTransition(R.anim.a2,R.anim.a3);
        	
        	BgDataUploader.uploadOperatorEvent("custom_click_g_gmain");
            
        } else if (v == otherAlbumTab) {
            if (currentTab != TYPE_FRAGMENT_OTHER_GALLERY) {
                resetFragmentSelections();
                showFragment(TYPE_FRAGMENT_OTHER_GALLERY);

            }
        } else if (v == collageStartButton) {
            // With no item picked, this only shows a toast. Screen-lock mode saves the list and
            // closes; the collage modes open the collage editor for a result, and onActivityResult
            // finishes this activity when the editor returns RESULT_OK.
            if (collageBitmaps.size() > 0) {
                if (isPickScreenLockBg()) {
                    ScreenLockSettings.getInstance().saveBitmaps(collageBitmaps);
                    finish();
                } else {
                    if (isPickToCollageShareMode()) {
                    	CollageActivity.startCollageActivityShare(this, collageBitmaps, REQUEST_CODE_COLLAGE, getTopicIdFromIntent());
                    } else {
                    	CollageActivity.startCollageActivity(this, collageBitmaps,REQUEST_CODE_COLLAGE);
                    }

                    BgDataUploader.uploadRemarkEvent("cus_enter_c_number", "" + collageBitmaps.size());
                }
            } else {
            	Toast.makeText(CameraApp.getApplication(), R.string.bu, Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.wc) {
            BgDataUploader.uploadOperatorEvent("custom_cli_g_no_ad");
            if (vipDialog == null) {
                vipDialog = new SubscriptionDialog(this);
            }
            vipDialog.show(4);
        } else if(v.getId()==R.id.wl){
            BgDataUploader.uploadOperatorEvent("duplicate_p_cli_button");
            if(!PackageUtils.isInstalled(this)){
                Intent intent=new Intent(this,GOSpeedActivity.class);
                intent.putExtra("com.jalvanex.camera.extra.GA_LINK", "market://details?id=com.gto.zero.zboost&referrer=utm_source%3Dcom.pteam.camera_duplicatephoto%26utm_medium%3DHyperlink%26utm_campaign%3Dduplicatephoto");
                startActivity(intent);
            }
        }
    }

    /**
     * Each fragment type has its own reset: the album tab clears its selection, the other-albums
     * tab resets its selection state, and the private tab gets onHostPaused. Callers run this
     * before switching tabs or toggling select mode, and after a move or delete.
     */
    private void resetFragmentSelections() {

        ((CommonGalleryFragment) fragments.get(TYPE_FRAGMENT_GALLERY)).clearSelection();

        ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY))
                .resetSelectionState();

        ((PrivateBoxFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY)).onHostPaused();
    }

    private void resetOtherAlbum() {
        OtherGalleryFragment otherFragment = (OtherGalleryFragment) fragments
                .get(TYPE_FRAGMENT_OTHER_GALLERY);
        // showFragment and switchTab call this on every tab change, resetting the other-albums
        // fragment through its scrollHelper.
        otherFragment.scrollHelper.scrollTo(0, -1);
    }

    public void doCancel(SelectionHandler fragment) {
        // Leaves select mode for a fragment that implements SelectionHandler. The overload below
        // does the same for the other-albums callback, whose banner method has a different name.
        isEdit = false;
        fragment.setBannerVisible(false);
    }

    public void doCancel(OtherGalleryCallback fragment) {
        isEdit = false;
        fragment.setSelectBannerVisible(false);
    }

    private void setSelectMode(boolean isEdit) {

        // The other-albums tab is driven through applySelectState. The other tabs go through their
        // SelectionHandler, and a tab without one ignores the request.
        if (currentTab == TYPE_FRAGMENT_OTHER_GALLERY) {
            ((OtherGalleryFragment) fragments.get(TYPE_FRAGMENT_OTHER_GALLERY)).applySelectState(isEdit);
        } else {
            BaseGalleryFragment frag = fragments.get(currentTab);
            SelectionHandler fragment = frag.getSelectionCallback();
            if (fragment != null) {
                fragment.setSelectMode(isEdit);
            }

        }
    }

    @Override
    protected void onStart() {
        // Reloads the date labels, starts the current tab and the private tab, closes any dialogs
        // left open, then loads or shows the exit ad.
        super.onStart();

        PrestrainAdUtil.getInstance().showAdIfReady(this,true);
        
        // The instance labels and the static keys are both reset from current resources, so
        // uniformData's header labels and its recondPositionMap keys stay equal to each other.
        todayLabel = getString(R.string.pn);
        yesterdayLabel = getString(R.string.ra);
        monthLabel = getString(R.string.pf);
        TODAY_KEY = todayLabel;
        YESTERDAY_KEY = yesterdayLabel;
        Month_KEY = monthLabel;

        fragments.get(currentTab).onHostStart();
        // The private tab gets onHostStart even when it is not shown; the check only stops it from
        // getting the call twice.
        if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY).onHostStart();
        }

        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }

        if (backupDialog != null && backupDialog.isShowing()) {
            backupDialog.dismiss();
        }

        if (recoveryDialog != null && recoveryDialog.isShowing()) {
            recoveryDialog.dismiss();
        }
        
        loadExitAdIfNeeded();
    }

    public void startImagePreviewActivity(ThumbnailBean file) {
        // When the preview opens from a tab other than the private box, the private fragment is
        // first told through prepareForActivityLaunch. The current tab then opens the preview with
        // REQUEST_CODE_PREVIEW, and onActivityResult sends that result back to the current tab.
        if (currentTab != TYPE_FRAGMENT_PRIVATE_GALLERY) {
            PrivateBoxFragment pbFragment = (PrivateBoxFragment) fragments
                    .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
            pbFragment.prepareForActivityLaunch();
        }

        BaseGalleryFragment fragment = fragments.get(currentTab);
        fragment.openPreview(file, REQUEST_CODE_PREVIEW);
    }

    /**
     * Show fragment.
     * 
     * @param index
     */
    public void showFragment(int index) {

        // cancel current works.
        SelectionHandler callback = fragments.get(currentTab).getSelectionCallback();
        // Whichever tab is left or entered, the tab being left exits select mode when it has a
        // selection handler, and the other-albums fragment leaves its album and resets its scroll.
        if (callback != null) {
            doCancel(callback);
        }
        OtherGalleryFragment othFragment = (OtherGalleryFragment) fragments
                .get(TYPE_FRAGMENT_OTHER_GALLERY);
        othFragment.onLeaveAlbum();
        resetOtherAlbum();
        // action the tab show
        currentPageChangeListener.scrollToTab(index);
        // Unlike switchTab, this method moves the pager itself. currentTab is assigned before
        // setCurrentItem in every branch, so the onPageSelected that follows sees position equal
        // to currentTab and does not run switchTab a second time.
        if (index == TYPE_FRAGMENT_GALLERY) {
            currentTab = TYPE_FRAGMENT_GALLERY;
            viewPager.setCurrentItem(currentTab, false);
            BaseGalleryFragment gallery = fragments.get(currentTab);
            gallery.onTabShown();
            setMoreBtType(TYPE_FRAGMENT_GALLERY);
            updateTitleForTab(index);

            BgDataUploader.uploadOperatorEvent("custom_click_gallery");
            // Get-content and pick launches upload one more event per tab.
            if(intentType == INTENT_ACTION_GET_CONTENT){
                BgDataUploader.uploadOperatorEvent("custom_gc_my_album");
            }else if(intentType == INTENT_ACTION_PICK){
                BgDataUploader.uploadOperatorEvent("custom_pick_my_album");
            }
        } else if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {

            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateBoxFragment privateBoxFragment = (PrivateBoxFragment) fragments
                    .get(currentTab);
            privateBoxFragment.refreshState();
            // refreshState runs first so that isPasswordSet reflects the current state. When the
            // fragment's isPasswordSet is true, the mode comes from the holder (1 if it has a
            // password, 2 if not) and the more dialog gets the gallery type. Otherwise no mode is
            // set and the dialog gets the private type.
            if (privateBoxFragment.isPasswordSet()) {
                PasswordHolder ph = privateBoxFragment.getPasswordHolder();

                if (ph.isPasswordSet()) {
                    viewPager.setCurrentItem(currentTab, false);
                    privateBoxFragment.setMode(1);
                    privateBoxFragment.onTabShown();

                    updateTitleForTab(index);
                } else {
                    viewPager.setCurrentItem(currentTab, false);
                    privateBoxFragment.setMode(2);
                    privateBoxFragment.onTabShown();
                    updateTitleForTab(index);
                }
                setMoreBtType(TYPE_FRAGMENT_GALLERY);
            } else {
                viewPager.setCurrentItem(currentTab, false);
                privateBoxFragment.onTabShown();
                setMoreBtType(TYPE_FRAGMENT_PRIVATE_GALLERY);
                updateTitleForTab(index);

            }

            BgDataUploader.uploadOperatorEvent("custom_click_private_gallery");
            if(intentType == INTENT_ACTION_GET_CONTENT){
                BgDataUploader.uploadOperatorEvent("custom_gc_private_album");
            }else if(intentType == INTENT_ACTION_PICK){
                BgDataUploader.uploadOperatorEvent("custom_pick_private_album");
            }
        } else if (index == TYPE_FRAGMENT_OTHER_GALLERY) {

            currentTab = TYPE_FRAGMENT_OTHER_GALLERY;
            viewPager.setCurrentItem(currentTab, false);
            BaseGalleryFragment gallery = fragments.get(currentTab);

            gallery.onTabShown();
            setMoreBtType(TYPE_FRAGMENT_OTHER_GALLERY);
            updateTitleForTab(index);
            BgDataUploader.uploadOperatorEvent("custom_click_other_gallery");
            if(intentType == INTENT_ACTION_GET_CONTENT){
                BgDataUploader.uploadOperatorEvent("custom_gc_other_album");
            }else if(intentType == INTENT_ACTION_PICK){
                BgDataUploader.uploadOperatorEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Makes the same state changes as showFragment, minus setCurrentItem and the indicator snap.
     * It is called from onPageSelected after a swipe has already moved the pager, and
     * PageScrollListener snaps the indicator once scrolling goes idle. Keep the per-tab logic of
     * both methods in step.
     */
    private void switchTab(int index) {

        // cancel current works.
        SelectionHandler callback = fragments.get(currentTab).getSelectionCallback();
        if (callback != null) {
            doCancel(callback);
        }
        OtherGalleryFragment othFragment = (OtherGalleryFragment) fragments
                .get(TYPE_FRAGMENT_OTHER_GALLERY);
        othFragment.onLeaveAlbum();
        resetOtherAlbum();

        if (index == TYPE_FRAGMENT_GALLERY) {
            currentTab = TYPE_FRAGMENT_GALLERY;
            BaseGalleryFragment gallery = fragments.get(currentTab);

            gallery.onTabShown();
            setMoreBtType(TYPE_FRAGMENT_GALLERY);
            updateTitleForTab(index);

            BgDataUploader.uploadOperatorEvent("custom_click_gallery");
            if(intentType == INTENT_ACTION_GET_CONTENT){
                BgDataUploader.uploadOperatorEvent("custom_gc_my_album");
            }else if(intentType == INTENT_ACTION_PICK){
                BgDataUploader.uploadOperatorEvent("custom_pick_my_album");
            }
        } else if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {

            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateBoxFragment privateBoxFragment = (PrivateBoxFragment) fragments
                    .get(currentTab);
            privateBoxFragment.refreshState();
            if (privateBoxFragment.isPasswordSet()) {
                PasswordHolder ph = privateBoxFragment.getPasswordHolder();

                if (ph.isPasswordSet()) {
                    privateBoxFragment.setMode(1);
                    privateBoxFragment.onTabShown();

                    updateTitleForTab(index);
                } else {

                    privateBoxFragment.setMode(2);
                    privateBoxFragment.onTabShown();
                    updateTitleForTab(index);
                }
                setMoreBtType(TYPE_FRAGMENT_GALLERY);
            } else {

                privateBoxFragment.onTabShown();
                setMoreBtType(TYPE_FRAGMENT_PRIVATE_GALLERY);
                updateTitleForTab(index);

            }

            BgDataUploader.uploadOperatorEvent("custom_click_private_gallery");
            if(intentType == INTENT_ACTION_GET_CONTENT){
                BgDataUploader.uploadOperatorEvent("custom_gc_private_album");
            }else if(intentType == INTENT_ACTION_PICK){
                BgDataUploader.uploadOperatorEvent("custom_pick_private_album");
            }
        } else if (index == TYPE_FRAGMENT_OTHER_GALLERY) {

            currentTab = TYPE_FRAGMENT_OTHER_GALLERY;
            BaseGalleryFragment gallery = fragments.get(currentTab);

            gallery.onTabShown();
            setMoreBtType(TYPE_FRAGMENT_OTHER_GALLERY);
            updateTitleForTab(index);
            BgDataUploader.uploadOperatorEvent("custom_click_other_gallery");
            if(intentType == INTENT_ACTION_GET_CONTENT){
                BgDataUploader.uploadOperatorEvent("custom_gc_other_album");
            }else if(intentType == INTENT_ACTION_PICK){
                BgDataUploader.uploadOperatorEvent("custom_pick_ohter_album");
            }
        }
    }

    /**
     * Show fragment with the given data list.
     * 
     * @param index
     */
    public void showFragmentWithData(int index, ArrayList<ThumbnailBean> list, int position) {

        // Only the private tab is handled; any other index does nothing. currentTab is set before
        // the pager moves, so onPageSelected skips switchTab. The list is then shown from the
        // given position, and the indicator is snapped last.
        if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {

            currentTab = TYPE_FRAGMENT_PRIVATE_GALLERY;
            PrivateBoxFragment pb = (PrivateBoxFragment) fragments
                    .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
            pb.refreshState();

            viewPager.setCurrentItem(TYPE_FRAGMENT_PRIVATE_GALLERY, false);

            pb.showPreviewList(TYPE_FRAGMENT_PRIVATE_GALLERY, list, position);
            updateTitleForTab(index);

            currentPageChangeListener.scrollToTab(currentTab);
        }
    }

    /**
     * Sets the title, the visibility of share and move, the move icon and the tab label colours
     * for a tab. On the other-albums tab the fragment's album mode decides: 0 hides share and move
     * and uses the fixed title, 1 shows them with the current album's title, and any other mode
     * changes nothing for that tab.
     */
    private void updateTitleForTab(int index) {
        if (index == TYPE_FRAGMENT_GALLERY) {
            titleView.setText(R.string.h3);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            myAlbumTab.setTextColor(selectedTextColor);
            privateTab.setTextColor(textColor);
            otherAlbumTab.setTextColor(textColor);
        } else if (index == TYPE_FRAGMENT_PRIVATE_GALLERY) {
            titleView.setText(R.string.m3);
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_out_private_icon));
            myAlbumTab.setTextColor(textColor);
            privateTab.setTextColor(selectedTextColor);
            otherAlbumTab.setTextColor(textColor);

        } else if (index == TYPE_FRAGMENT_OTHER_GALLERY) {
            OtherGalleryFragment othFragment = (OtherGalleryFragment) fragments
                    .get(TYPE_FRAGMENT_OTHER_GALLERY);
            if (othFragment.getAlbumMode() == 0) {
                titleView.setText(R.string.lf);
                shareButton.setVisibility(View.GONE);
                moveButton.setVisibility(View.GONE);
                myAlbumTab.setTextColor(textColor);
                privateTab.setTextColor(textColor);
                otherAlbumTab.setTextColor(selectedTextColor);
            } else if (othFragment.getAlbumMode() == 1) {
                titleView.setText(othFragment.getAlbumTitle(othFragment.getCurrentAlbumIndex()));
                shareButton.setVisibility(View.VISIBLE);
                moveButton.setVisibility(View.VISIBLE);
                moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
                myAlbumTab.setTextColor(textColor);
                privateTab.setTextColor(textColor);
                otherAlbumTab.setTextColor(selectedTextColor);
            }
        }

        // Every pick mode except collage replaces the title set above.
        if (isPickMode() && !isPickToCollageMode()) {
            titleView.setText(R.string.n3);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The subscription dialog sees each result first. The branches below run only when there
        // is no dialog or the dialog declines the result.
        if (vipDialog == null || !vipDialog.handleActivityResult(requestCode, resultCode, data)) {

            // Preview results go to the current tab, which opened the preview.
            if (requestCode == REQUEST_CODE_PREVIEW) {
                BaseGalleryFragment fragment = fragments.get(currentTab);
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == REQUEST_CODE_MODIFY_PASSWORD && resultCode == RESULT_OK) {
                // password modification complete.
                if (data != null) {
                    // The new password arrives as a byte-array extra named password; without it,
                    // the holder keeps its old value.
                    byte[] passwd = data.getByteArrayExtra("password");
                    if (passwd != null) {
                        PrivateBoxFragment fragment = (PrivateBoxFragment) fragments
                                .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                        PasswordHolder ph = fragment.getPasswordHolder();
                        ph.setPassword(passwd);
                    }
                }
            } else if (requestCode == REQUEST_CODE_RESET_PASSWORD) {
                // A successful reset with data unlocks the private tab, stores the returned
                // password if present and switches to mode 0; RESULT_OK with null data changes
                // nothing. Any other result code locks the tab and sets the mode controller state
                // to (1, 3).
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // reset complete.
                        PrivateBoxFragment fragment = (PrivateBoxFragment) fragments
                                .get(TYPE_FRAGMENT_PRIVATE_GALLERY);

                        fragment.setLocked(false);

                        byte[] passwd = data.getByteArrayExtra("password");

                        if (passwd != null) {
                            PasswordHolder ph = fragment.getPasswordHolder();
                            ph.setPassword(passwd);
                        }

                        fragment.setMode(0);
                    }
                } else {
                    PrivateBoxFragment fragment = (PrivateBoxFragment) fragments
                            .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    fragment.setLocked(true);

                    fragment.getModeController().setState(1, 3);
                }
            } else if (requestCode == REQUEST_CODE_BACKUP && resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra(EXTRA_BACKUP_PATH);
                    if (!TextUtils.isEmpty(path)) {
                        // The chosen path gets the .pcamerabackup extension appended; for example,
                        // dir/backup becomes dir/backup.pcamerabackup.
                        backupTo(path + ".pcamerabackup");
                    }
                }
            } else if (requestCode == REQUEST_CODE_RECOVERY && resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra(EXTRA_RECOVERY_PATH);
                    if (!TextUtils.isEmpty(path)) {
                        // The path is used as returned; restoreFrom reads the item count from its
                        // name.
                        restoreFrom(path);
                    }
                }
            } else if (requestCode == REQUEST_CODE_COLLAGE && resultCode == RESULT_OK) {
                // A finished collage or edit closes the picker, though finish may first show the
                // exit ad.
                finish();
            } else if (requestCode == REQUEST_CODE_PICK_TO_EDIT && resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    public boolean isEncryption() {
        PrivateBoxFragment pbFragment = (PrivateBoxFragment) fragments
                .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
        PasswordHolder ph = pbFragment.getPasswordHolder();

        // Reports whether the private box's password holder holds a password.
        return ph.isPasswordSet();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes the tips overlay and is consumed. Otherwise the current tab may
        // consume the key before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && hideLongPressTips()) {
            return true;
        }

        if (fragments.get(currentTab).onKeyUp(keyCode, event)) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    public void setMoreBtType(int type) {
        // Before the dialog exists, this creates it with the given type instead of setting the
        // type.
        if (moreDialog != null) {
            moreDialog.setType(type);
        } else {
            getMoreDialog(type);
        }
    }

    public void resetPassword() {
        PrivateBoxFragment fragment = (PrivateBoxFragment) fragments
                .get(TYPE_FRAGMENT_PRIVATE_GALLERY);

        // The result comes back to onActivityResult under REQUEST_CODE_RESET_PASSWORD.
        fragment.launchResetScreen(REQUEST_CODE_RESET_PASSWORD);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uploads the entrance event on every resume, not only when the activity is created.
        BgDataUploader.uploadEntrance("2");
    }

    public void changUIForMode(int mode, int albumIndex) {
        // The other-albums counterpart of updateTitleForTab for an explicit mode and album index;
        // it leaves the tab colours alone. Modes other than 0 and 1 get only the pick-mode title
        // override.
        if (mode == 0) {
            titleView.setText(R.string.lf);
            shareButton.setVisibility(View.GONE);
            moveButton.setVisibility(View.GONE);
        } else if (mode == 1) {
            shareButton.setVisibility(View.VISIBLE);
            moveButton.setVisibility(View.VISIBLE);
            moveButton.setImageDrawable(getThemeDrawable(R.drawable.move_to_private_icon));
            OtherGalleryFragment othFragment = (OtherGalleryFragment) fragments
                    .get(TYPE_FRAGMENT_OTHER_GALLERY);
            titleView.setText(othFragment.getAlbumTitle(albumIndex));
        }

        if (isPickMode() && !isPickToCollageMode()) {
            titleView.setText(R.string.n3);
        }
    }

    public MoreOptionsDialog getMoreDialog(int type) {
        // Creates the dialog once. The type argument is used only at creation; later calls return
        // the existing dialog unchanged, so a type change must go through setMoreBtType.
        if (moreDialog == null) {
            moreDialog = new MoreOptionsDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The password entries and the info entry are matched through the dialog's
                    // getters, the rest by view id. Each handled click dismisses the dialog.
                    if (v == moreDialog.getModifyPasswordItem()) {
                        ((PrivateBoxFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY))
                                .launchModifyPasswordScreen(REQUEST_CODE_MODIFY_PASSWORD);
                        moreDialog.dismiss();
                        BgDataUploader.uploadOperatorEvent("custom_click_modify_pwd");
                    } else if (v == moreDialog.getPasswordOptionItem()) {
                        ((PrivateBoxFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY))
                                .openPasswordOption();
                        moreDialog.dismiss();
                    } else if (v == moreDialog.getInfoItem()) {
                        moreDialog.showInfo();
                        moreDialog.dismiss();
                    } else if (v.getId() == R.id.a7o) {
                        Intent intent = new Intent(GalleryActivity.this, AppLockActivity.class);
                        startActivity(intent);
                        moreDialog.dismiss();
                        BgDataUploader.uploadRemarkEvent("custom_g_cli_applock", "" + currentTab);
                    } else if (v.getId() == R.id.a7p) {
                        showBackupConfirm();
                        moreDialog.dismiss();
                        BgDataUploader.uploadOperatorEvent("custom_cli_g_bkup");
                    } else if (v.getId() == R.id.a7q) {
                        showRecoveryDialog();
                        moreDialog.dismiss();
                        BgDataUploader.uploadOperatorEvent("custom_cli_g_rst");
                    }
                }
            }, type);
        }
        return moreDialog;
    }

    /**
     * Decrypt the given private file in background and hand the result to the listener.
     */
    public void decryptImage(final Uri uri, final FileReadyListener listener, final boolean decryptFlag) {
        // A null uri reports null to the listener at once, on the calling thread, without showing
        // the dialog.
        if (uri == null) {
            if (listener != null) {
                listener.onFileReady(null);
            }
        } else {
            new AsyncTask<Void, Integer, File>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The spinner is built on first use with a custom layout at full width. Later
                    // calls show it again, dismissing it first if an earlier call left it up.
                    if (decryptDialog == null) {
                        View view = getLayoutInflater().inflate(R.layout.ic, null, false);
                        decryptDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_TRADITIONAL);
                        decryptDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        decryptDialog.setCancelable(true);
                        decryptDialog.setCanceledOnTouchOutside(false);
                        decryptDialog.show();
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.gravity = Gravity.CENTER;
                        decryptDialog.setContentView(view, params);
                    } else {
                        if (decryptDialog.isShowing()) {
                            decryptDialog.dismiss();
                        }
                        decryptDialog.show();
                    }
                }

                @Override
                protected File doInBackground(Void... params) {
                    // Runs on AsyncTask.executor; the flag is passed unchanged to
                    // EncryptedFileStore.
                    return EncryptedFileStore.decryptToFile(GalleryActivity.this, uri, decryptFlag);
                }

                @Override
                protected void onPostExecute(File file) {
                    super.onPostExecute(file);
                    // The dialog is closed before the listener receives the file.
                    if (decryptDialog.isShowing()) {
                        decryptDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onFileReady(file);
                    }
                }
            }.executeOnExecutor(AsyncTask.executor);
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off only sets the shared ScreenStateHolder.screenOff flag. The refresh
            // broadcast reloads the album and other-albums tabs but not the private tab.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                ScreenStateHolder.screenOff = true;
            } else if (intent.getAction().equals(ACTION_REFRESH_GALLERY)) {
                modeListener.onTabDataChanged(TYPE_FRAGMENT_GALLERY);
                modeListener.onTabDataChanged(TYPE_FRAGMENT_OTHER_GALLERY);
            }
        }
    }

    /** Mode callback for fragments. */
    private class ActionCallbackImp implements ActionCallback {

        @Override
        public void onTabRefresh(int tabIndex) {
            // For the private tab, the first refresh with initial data clears the flag, passes the
            // item to showFragmentWithData at position 0 and returns early; that call acts only
            // when currentTab is the private tab. Otherwise the private tab's mode is recomputed
            // with the same 1 or 2 rule as showFragment.
            if (tabIndex == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                if (hasInitialData && initialThumbnails != null
                        && initialThumbnails.size() != 0) {
                    hasInitialData = false;
                    showFragmentWithData(currentTab, initialThumbnails, 0);
                    return;
                } else {

                    // The private tab to check in particular.
                    PrivateBoxFragment fragment = (PrivateBoxFragment) fragments
                            .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    if (fragment.isPasswordSet()) {
                        PasswordHolder ph = fragment.getPasswordHolder();
                        if (ph != null && ph.isPasswordSet()) {
                            fragment.setMode(1);
                        } else {
                            fragment.setMode(2);
                        }
                    }
                }
            }

            // Refreshing the visible tab re-runs showFragment for it, which also cancels select
            // mode and resets the other-albums scroll.
            if (tabIndex == currentTab) {
                showFragment(currentTab);
            }

        }

        @Override
        public void onTabDataChanged(int tabIndex) {
            // In mode 1 the other-albums tab reloads only the open album; in any other mode it
            // reloads its full list. The other tabs reload their data.
            if (tabIndex == TYPE_FRAGMENT_OTHER_GALLERY) {
                OtherGalleryFragment othFragment = (OtherGalleryFragment) fragments
                        .get(TYPE_FRAGMENT_OTHER_GALLERY);
                int mode = othFragment.getAlbumMode();

                if (mode == 1) {
                    othFragment.refreshCurrentAlbum(true);
                } else {
                    othFragment.refreshData(true);
                }
            } else {
                BaseGalleryFragment otherFragment = fragments.get(tabIndex);
                otherFragment.refreshData(true);
            }
        }

    }

    /** Selection callback for fragments. */
    private class SelectionCallbackImp implements SelectionCallback {

        @Override
        public void onVideoCountChanged(boolean isSelected, int videoCount) {
            // Stored for getCheckedVideoNum and getCheckedImageNum.
            checkedVideoCount = videoCount;
        }

        @Override
        public void onCheckedCountChanged(boolean isSelected, int totalCount) {
            checkedTotalCount = totalCount;
            // Shows the selected count over the current tab's item count, for example 3/20.
            selectedCountText.setText(totalCount + "/"
                    + fragments.get(currentTab).getItemCount());

            // Disabled buttons are drawn at 0.6 alpha and enabled ones at 1.0. On the album tab, a
            // count of zero disables share, move and delete and leaves select mode through
            // doCancel.
            if (currentTab == TYPE_FRAGMENT_GALLERY) {
                if (totalCount == 0) {
                    shareButton.setAlpha(0.6F);
                    moveButton.setAlpha(0.6F);
                    shareButton.setEnabled(false);
                    moveButton.setEnabled(false);

                    deleteButton.setAlpha(0.6F);
                    deleteButton.setEnabled(false);

                    SelectionHandler fragment = fragments.get(currentTab)
                            .getSelectionCallback();
                    if (fragment != null) {
                        doCancel(fragment);
                    }
                } else {
                    moveButton.setAlpha(1.0F);
                    moveButton.setEnabled(true);

                    shareButton.setAlpha(1.0F);
                    deleteButton.setAlpha(1.0F);

                    shareButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                }
            } else if (currentTab == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                // A count of zero also leaves select mode here; the share button is left as it
                // was.
                if (totalCount == 0) {
                    moveButton.setAlpha(0.6F);
                    moveButton.setEnabled(false);

                    deleteButton.setAlpha(0.6F);
                    deleteButton.setEnabled(false);

                    SelectionHandler fragment = fragments.get(currentTab)
                            .getSelectionCallback();
                    if (fragment != null) {
                        doCancel(fragment);
                    }
                } else {

                    // The private tab allows sharing only when exactly one item is selected; with
                    // two selected, share stays disabled.
                    if (totalCount == 1) {
                        shareButton.setAlpha(1.0F);
                        shareButton.setEnabled(true);
                    } else {
                        shareButton.setAlpha(0.6F);
                        shareButton.setEnabled(false);
                    }

                    moveButton.setAlpha(1.0F);
                    moveButton.setEnabled(true);

                    deleteButton.setAlpha(1.0F);
                    deleteButton.setEnabled(true);
                }
            } else if (currentTab == TYPE_FRAGMENT_OTHER_GALLERY) {

                OtherGalleryFragment frag = (OtherGalleryFragment) fragments.get(currentTab);

                // In album mode 1 the buttons follow the album-tab rules; in any other mode only
                // delete is toggled. In both cases a count of zero calls onLeaveAlbum rather than
                // doCancel.
                if (frag.getAlbumMode() == 1) {
                    if (totalCount == 0) {
                        shareButton.setAlpha(0.6F);
                        moveButton.setAlpha(0.6F);

                        shareButton.setEnabled(false);
                        moveButton.setEnabled(false);

                        deleteButton.setAlpha(0.6F);
                        deleteButton.setEnabled(false);
                        frag.onLeaveAlbum();
                    } else {
                        moveButton.setAlpha(1.0F);
                        moveButton.setEnabled(true);

                        shareButton.setAlpha(1.0F);
                        deleteButton.setAlpha(1.0F);

                        shareButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                } else {
                    if (totalCount == 0) {
                        deleteButton.setAlpha(0.6F);
                        deleteButton.setEnabled(false);
                        frag.onLeaveAlbum();
                    } else {
                        deleteButton.setAlpha(1.0F);
                        deleteButton.setEnabled(true);
                    }
                }
            }
        }

        @Override
        public void onBannerVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                // INVISIBLE rather than GONE keeps topPanel's space in the layout while the banner
                // covers it.
                topPanel.setVisibility(View.INVISIBLE);
                selectBanner.setVisibility(View.VISIBLE);
                selectBannerPanel.setVisibility(View.VISIBLE);

            } else {
                topPanel.setVisibility(View.VISIBLE);
                selectBanner.setVisibility(View.GONE);
                selectBannerPanel.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSelectModeChanged(boolean isEdit) {
            // Keeps the activity's flag in step when a fragment changes select mode on its own.
            GalleryActivity.this.isEdit = isEdit;
        }
    }

    /**
     * The instance labels start from the static keys, which are already set when the class is
     * initialised; onStart reloads both from resources.
     */
    private String todayLabel = TODAY_KEY;
    private String yesterdayLabel = YESTERDAY_KEY;
    private String monthLabel = Month_KEY;
    /**
     * uniformData uses these as header keys and as recondPositionMap keys; they are read from the
     * application's resources when the class is first loaded.
     */
    public static String TODAY_KEY = CameraApp.getApplication()
            .getString(R.string.pn);
    public static String YESTERDAY_KEY = CameraApp.getApplication()
            .getString(R.string.ra);
    public static String Month_KEY = CameraApp.getApplication()
            .getString(R.string.pf);

    /**
     * Groups the thumbnails under date headers (today, yesterday, this week, this month,
     * then by date) and splits each group into rows of colNum items. The number of items
     * of each group is recorded in recondPositionMap.
     */
    public ArrayList<Object> uniformData(ArrayList<ThumbnailBean> thumbnails,
            HashMap<String, Integer> recondPositionMap, DateGroup tempDate,
            int colNum) {
        ArrayList<Object> children = new ArrayList<Object>();
        int thumbnailSize = thumbnails.size();
        // An empty input returns an empty list and leaves the map untouched.
        if (thumbnailSize == 0) {
            return children;
        }
        // The first item decides where the walk starts: today, a week label, this month or its own
        // date label. The phases below then run in order (today, yesterday, the rest of the week
        // day by day, then month by month), each passing index, the open row and the counters on
        // to the next. Items are taken in input order, so each group is a run of consecutive
        // items.
        final ThumbnailBean value = thumbnails.get(0);
        DateGroup firstDate = new DateGroup(value.getDate());
        // tempDate is reused as the current time, so the caller's instance is overwritten.
        tempDate.setTime(System.currentTimeMillis());
        // This is the same clock time one day earlier.
        DateGroup yesterdayDate = new DateGroup(tempDate.getTime() - DateUtils.DAY_IN_MILLIS);
        boolean isStartWithToday = false;
        boolean isEndWithYes = false;
        boolean isEndWithWeek = false;
        // All remaining photos are from today.
        boolean isEndWithToday = false;
        if (firstDate.isSameDay(tempDate)) {
            children.add(new DateHeaderItem(todayLabel, TODAY_KEY));
            isStartWithToday = true;
        } else if (firstDate.isWithinDays(tempDate, 7)) {
            children.add(new DateHeaderItem(firstDate.getWeekLabel()));
            isEndWithWeek = true;
        } else if (firstDate.isSameMonth(tempDate)) {
            children.add(new DateHeaderItem(monthLabel, Month_KEY));
        } else {
            children.add(new DateHeaderItem(firstDate.getDateLabel()));
        }
        // The output alternates a header with one or more row lists, and each row holds at most
        // colNum items. dateCount counts the items in the open group and rowCount those in the
        // open row.
        ArrayList<ThumbnailBean> chs = new ArrayList<ThumbnailBean>();
        children.add(chs);
        chs.add(value);
        int index = 1;
        int dateCount = 1;
        int rowCount = 1;
        // Date of the group currently being filled.
        DateGroup groupDate = firstDate;
        if (isStartWithToday) {
            for (; index < thumbnailSize; index++) {
                DateGroup date = new DateGroup(thumbnails.get(index).getDate());
                if (date.isSameDay(tempDate)) {
                    // Rows split like this: with colNum 3, five items from today give rows of
                    // three and two, and TODAY_KEY is recorded as 5.
                    if (rowCount < colNum) {
                        chs.add(thumbnails.get(index));
                    } else {
                        chs = new ArrayList<ThumbnailBean>();
                        rowCount = 0;
                        children.add(chs);
                        chs.add(thumbnails.get(index));
                    }
                    dateCount++;
                    rowCount++;
                } else {
                    // The first item that is not from today closes the today group, opens its own
                    // header and row, and moves index past itself before leaving the loop. The
                    // yesterday header is produced only here, so a list whose first item is from
                    // yesterday starts under a week, month or date header instead.
                    recondPositionMap.put(TODAY_KEY, dateCount);
                    if (date.isSameDay(yesterdayDate)) {
                        isEndWithYes = true;
                        children.add(new DateHeaderItem(yesterdayLabel, YESTERDAY_KEY));
                    } else if (date.isWithinDays(tempDate, 7)) {
                        isEndWithWeek = true;
                        children.add(new DateHeaderItem(date.getWeekLabel()));
                    } else if (date.isSameMonth(tempDate)) {
                        children.add(new DateHeaderItem(monthLabel, Month_KEY));
                    } else {
                        children.add(new DateHeaderItem(date.getDateLabel()));
                    }
                    chs = new ArrayList<ThumbnailBean>();
                    children.add(chs);
                    chs.add(thumbnails.get(index));
                    groupDate = date;
                    dateCount = 1;
                    index++;
                    rowCount = 1;
                    break;
                }
            }
            // A missing TODAY_KEY means the loop ran to the end without a break, so every item was
            // from today; this test relies on the caller passing a map with no TODAY_KEY entry.
            // isEndWithToday then skips the month phase.
            if (recondPositionMap.get(TODAY_KEY) == null) {
                recondPositionMap.put(TODAY_KEY, dateCount);
                isEndWithToday = true;
            }
        }
        boolean isDoneWithYes = false;
        if (isEndWithYes) {
            for (; index < thumbnailSize; index++) {
                DateGroup date = new DateGroup(thumbnails.get(index).getDate());
                // The same-day test compares against yesterdayDate, which is the current clock
                // time one day earlier.
                if (date.isSameDay(yesterdayDate)) {
                    if (rowCount < colNum) {
                        chs.add(thumbnails.get(index));
                    } else {
                        chs = new ArrayList<ThumbnailBean>();
                        rowCount = 0;
                        children.add(chs);
                        chs.add(thumbnails.get(index));
                    }
                    rowCount++;
                    dateCount++;
                } else {
                    // As in the today phase, the next group's header is a week label, the month
                    // header or a date label.
                    recondPositionMap.put(YESTERDAY_KEY, dateCount);
                    if (date.isWithinDays(tempDate, 7)) {
                        isEndWithWeek = true;
                        children.add(new DateHeaderItem(date.getWeekLabel()));
                    } else if (date.isSameMonth(tempDate)) {
                        children.add(new DateHeaderItem(monthLabel, Month_KEY));
                    } else {
                        children.add(new DateHeaderItem(date.getDateLabel()));
                    }
                    chs = new ArrayList<ThumbnailBean>();
                    children.add(chs);
                    chs.add(thumbnails.get(index));
                    groupDate = date;
                    dateCount = 1;
                    index++;
                    rowCount = 1;
                    break;
                }
            }
            // The same null test as for today. Setting isDoneWithYes here means the input ended
            // inside yesterday, which skips every later phase.
            if (recondPositionMap.get(YESTERDAY_KEY) == null) {
                recondPositionMap.put(YESTERDAY_KEY, dateCount);
                isDoneWithYes = true;
            }
        }
        // Photos of the current week, grouped per day.
        boolean isDoneWithWeek = false;
        // Entered when an earlier step opened a week-labelled group and the input did not end in
        // yesterday. Each new day within seven days closes the old group under its week label and
        // opens another. The first older item opens a month or date group, clears isDoneWithWeek
        // and hands over to the month phase. If the input runs out first, the open day group is
        // recorded after the loop.
        if (!isDoneWithYes && isEndWithWeek) {
            isDoneWithWeek = true;
            for (; index < thumbnailSize; index++) {
                final DateGroup date = new DateGroup(thumbnails.get(index).getDate());
                if (date.isSameDay(groupDate)) {
                    if (rowCount < colNum) {
                        chs.add(thumbnails.get(index));
                    } else {
                        chs = new ArrayList<ThumbnailBean>();
                        rowCount = 0;
                        children.add(chs);
                        chs.add(thumbnails.get(index));
                    }
                    rowCount++;
                    dateCount++;
                } else {
                    recondPositionMap.put(groupDate.getWeekLabel(), dateCount);
                    boolean isInWeek = date.isWithinDays(tempDate, 7);
                    if (isInWeek) {
                        children.add(new DateHeaderItem(date.getWeekLabel()));
                    } else if (date.isSameMonth(tempDate)) {
                        children.add(new DateHeaderItem(monthLabel, Month_KEY));
                    } else {
                        children.add(new DateHeaderItem(date.getDateLabel()));
                    }
                    chs = new ArrayList<ThumbnailBean>();
                    children.add(chs);
                    chs.add(thumbnails.get(index));
                    groupDate = date;
                    dateCount = 1;
                    rowCount = 1;
                    if (!isInWeek) {
                        index++;
                        isDoneWithWeek = false;
                        break;
                    }
                }
            }
            if (isDoneWithWeek) {
                recondPositionMap.put(groupDate.getWeekLabel(), dateCount);
            }
        }

        // Remaining photos grouped by month.
        if (!isEndWithToday && !isDoneWithYes && !isDoneWithWeek) {
            // Runs unless an earlier phase used up the whole input. An item joins the open group
            // while it is in the same month as the item before it. A new month closes the group
            // under Month_KEY when it is the current month, or under its date label otherwise, and
            // always opens a date-label header, not the month header.
            for (; index < thumbnailSize; index++) {
                final DateGroup date = new DateGroup(thumbnails.get(index).getDate());
                if (date.isSameMonth(groupDate)) {
                    if (rowCount < colNum) {
                        chs.add(thumbnails.get(index));
                    } else {
                        chs = new ArrayList<ThumbnailBean>();
                        children.add(chs);
                        chs.add(thumbnails.get(index));
                        rowCount = 0;
                    }
                    rowCount++;
                    dateCount++;
                } else {
                    if (groupDate.isSameMonth(tempDate)) {
                        recondPositionMap.put(Month_KEY, dateCount);
                    } else {
                        recondPositionMap.put(groupDate.getDateLabel(), dateCount);
                    }
                    children.add(new DateHeaderItem(date.getDateLabel()));
                    chs = new ArrayList<ThumbnailBean>();
                    children.add(chs);
                    chs.add(thumbnails.get(index));
                    rowCount = 1;
                    dateCount = 1;
                }
                groupDate = date;
            }
            // Records the last open group. A worked case with colNum 4: six items from today, two
            // from yesterday and three from one older month more than a week back give a today
            // header with rows of 4 and 2, a yesterday header with a row of 2, and a date header
            // with a row of 3, with map counts 6, 2 and 3.
            if (groupDate.isSameMonth(tempDate)) {
                recondPositionMap.put(Month_KEY, dateCount);
            } else {
                recondPositionMap.put(groupDate.getDateLabel(), dateCount);
            }
        }

        return children;
    }

    public void setIsStartActivity() {
        PrivateBoxFragment pb = (PrivateBoxFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
        // The same prepareForActivityLaunch call that startImagePreviewActivity and the backup and
        // restore dialogs make.
        pb.prepareForActivityLaunch();
    }

    public int getTopicIdFromIntent() {
        // Returns 0 when the intent or the extra is missing. In this class it is used only for the
        // collage-and-share launch.
        int topicId = 0;
        Intent intent = getIntent();
        if (intent != null) {
            topicId = intent.getIntExtra("com.jalvanex.camera.extra.TOPIC_ID", 0);
        }
        return topicId;
    }

    public void addCollageBitmap(ThumbnailBean thumbBean, boolean isShowDuplicateWarning) {
        // Holds at most nine items; a tenth shows a limit toast. The duplicate check uses the
        // list's contains method, so it depends on BitmapBean equality, and it is skipped when
        // isShowDuplicateWarning is false.
        if (collageBitmaps.size() < 9) {
            BitmapBean bean = new BitmapBean();
            bean.mUri = thumbBean.getUri();
            bean.mType = thumbBean.getType();
            bean.mPath = thumbBean.getPath();
            bean.mDegree = thumbBean.getDegree();
            if (isShowDuplicateWarning && collageBitmaps.contains(bean)) {
            	Toast.makeText(CameraApp.getApplication(), R.string.o1,Toast.LENGTH_SHORT).show();
            } else {
                collageBitmaps.add(bean);
                collageCountText.setText(getString(R.string.n2, collageBitmaps.size()));

                RelativeLayout box = new RelativeLayout(this);
                // Each item is a box tagged with its bean. The delete listener finds the bean
                // through the tapped view's parent, so both clickable children must stay direct
                // children of the box.
                box.setTag(bean);
                int imageSize = getResources().getDimensionPixelSize(R.dimen.h0);
                int closeSize = getResources().getDimensionPixelSize(R.dimen.h1);

                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                        imageSize, imageSize);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The image is inset by half the close icon's size so that the icon, pinned to the
                // box's top-left corner, overlaps the image corner; a 20 px icon, for example,
                // gives 10 px top and left margins.
                imageParams.topMargin = closeSize / 2;
                imageParams.leftMargin = closeSize / 2;
                box.addView(imageView, imageParams);
                BitmapCacheManager.getInstance().loadBitmap(bean.mPath, bean.mDegree,
                        imageView, true);

                ImageView closeIcon = new ImageView(this);
                // onThemeChanged finds the icon again by this tag to re-theme it.
                closeIcon.setTag("close");
                closeIcon.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                        closeSize, closeSize);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                box.addView(closeIcon, closeParams);

                OnClickListener deleteListener = new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        RelativeLayout rl = (RelativeLayout) v.getParent();
                        // Tapping either the image or the close icon removes the item from the
                        // list and from the banner, then updates the count.
                        collageBitmaps.remove(rl.getTag());
                        collageContainer.removeView(rl);
                        collageCountText.setText(getString(R.string.n2, collageBitmaps.size()));
                    }
                };
                imageView.setOnClickListener(deleteListener);
                closeIcon.setOnClickListener(deleteListener);

                int boxWidth = getResources().getDimensionPixelSize(R.dimen.h3);
                int boxHeight = getResources().getDimensionPixelSize(R.dimen.h2);
                LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(boxWidth,
                        boxHeight);
                collageContainer.addView(box, boxParams);
                // Posted so the scroll runs after the new box has been laid out, which brings it
                // into view at the right end.
                collageContainer.post(new Runnable() {

                    @Override
                    public void run() {
                        collageScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        } else {
        	Toast.makeText(CameraApp.getApplication(), R.string.bk,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
    	// The first finish is held back while a loaded exit ad has not been shown. showExitAd is
    	// tried, and if nothing was shown the activity closes at once. Otherwise the close comes
    	// later, from the native ad dialog's dismiss listener or from onAdClosed, and that second
    	// call passes straight to super.finish because exitAdShown is now true.
    	if(exitAdLoaded && !exitAdShown){
    		showExitAd();
    		if(!exitAdShown){
    			super.finish();
    		}
    	}else{
    		super.finish();
    	}
    }

    /**
     * Once set, exitAdShown is never cleared in this class. A successful load sets exitAdLoaded,
     * and each loadAd resets it first. adLoading blocks overlapping requests from
     * loadExitAdIfNeeded.
     */
    private boolean exitAdShown = false;
    private boolean exitAdLoaded = false;
    private boolean adLoading = false;

    private void loadExitAdIfNeeded() {
    	// Runs from onStart. Exit ads are loaded or shown only when this activity is the root of
    	// its task, and not while a request is in flight.
    	if(!isTaskRoot() || adLoading){
    		return;
    	}
    	// An ad loaded on an earlier start is shown now through its wrapper, trying the native ad
    	// first, then the Facebook interstitial, then AdMob. Once one reports it was shown, the
    	// wrappers are released and a new load begins.
    	if(exitAdLoaded){
    		boolean adIsShown = false;
    		if (nativeAdWrapper != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
    			adIsShown = nativeAdWrapper.showAd();
    		} else if (interstitialAdWrapper != null && interstitialAdWrapper.getAd().isAdLoaded()) {
    			adIsShown = interstitialAdWrapper.showAd();
    		} else if(admobAdWrapper != null && admobAdWrapper.getAd().isLoaded()){
    			adIsShown = admobAdWrapper.showAd();
    		}
    		if(adIsShown){//用完广告后清空引用，防止已展示过的广告再次展示
        		if (nativeAdWrapper != null) {
                	nativeAdWrapper.destroy();
                }
                if (interstitialAdWrapper != null) {
                	interstitialAdWrapper.destroy();
                }
                nativeAdWrapper = null;
                interstitialAdWrapper = null;
                admobAdWrapper = null;
                loadAd();
        	}
    	}else{
    		loadAd();
    	}
    }
    
    /**
     * 请求广告数据
     */
    public void loadAd() {
    	// Clears exitAdLoaded and marks a request in flight before asking AdManager2 for an
    	// interstitial. The loading flag is reset through setIsLoading, which posts to the UI
    	// thread, and onAdClosed likewise posts finish.
    	exitAdLoaded = false;
    	adLoading = true;
    	AdManager2.getInstance().loadInterstitialAd(new AdSdkManager.ILoadAdvertDataListener() {
    		@Override
    		public void onAdInfoFinish(boolean isSuccess, AdModuleInfoBean moduleInfoBean) {
    			setIsLoading(false);
    			// Only results of ad type 2 are used. The first wrapper in the list supplies the
    			// ad object, and its class decides which wrapper field is filled. exitAdLoaded
    			// becomes true only when that ad reports itself loaded.
    			if (null != moduleInfoBean && moduleInfoBean.getAdType() == 2) {
        			SdkAdSourceAdInfoBean sdkInfoBean = moduleInfoBean.getSdkAdSourceAdInfoBean();
        			adModuleData = moduleInfoBean.getModuleDataItemBean();
        			if (sdkInfoBean != null) {
        				List<SdkAdSourceAdWrapper> adWrapperList = sdkInfoBean.getAdViewList();
        				adWrapper = (adWrapperList != null && !adWrapperList.isEmpty()) ? adWrapperList.get(0) : null;
        				Object adObj = adWrapper != null ? adWrapper.getAdObject() : null;
        				if (adObj instanceof NativeAd) {
        				    nativeAdWrapper = new FacebookAdWrapper((NativeAd) adObj);
        					if (nativeAdWrapper.getNativeAd() != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
        						exitAdLoaded = true;
        						if (DebugLog.isEnabled()) {
    								DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位FB Native广告加载成功"+nativeAdWrapper.getNativeAd().getId());
    							}
        				    }
        				} else if (adObj instanceof InterstitialAd) {
        				    interstitialAdWrapper = new FbInterstitialAdWrapper((InterstitialAd) adObj);
        					if (interstitialAdWrapper.getAd() != null && interstitialAdWrapper.getAd().isAdLoaded()) {
        						exitAdLoaded = true;
        						if (DebugLog.isEnabled()) {
    								DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位FB全屏广告加载成功");
    							}
        					}
        				} else if(adObj instanceof com.google.android.gms.ads.InterstitialAd){
        					admobAdWrapper = new AdMobInterstitialWrapper((com.google.android.gms.ads.InterstitialAd) adObj);
        					if (admobAdWrapper.getAd() != null && admobAdWrapper.getAd().isLoaded()) {
        						exitAdLoaded = true;
        						if (DebugLog.isEnabled()) {
    								DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位Admob全屏广告加载成功"+admobAdWrapper.getAd().getAdUnitId());
    							}
        					}
        				}
        			}
                }
    		}

    		@Override
    		public void onAdImageFinish(AdModuleInfoBean moduleInfoBean) {
    		}

    		@Override
    		public void onAdFail(int statusCode) {
    			setIsLoading(false);
    		}

    		@Override
    		public void onAdShowed(Object adInfo){
    			
    		}
    		@Override
    		public void onAdClicked(Object adInfo) {
    			//sdk点击
    			try {
    				// The click statistic is reported with the stored module data. Any exception
    				// from it is swallowed, so the method still goes on to the logging.
    				if (adWrapper != null && adModuleData != null) {
    					AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), adModuleData, adWrapper, AdConstants.exitAdPosition);
    				}
        		} catch (Exception e) {
        		}
    			if (DebugLog.isEnabled()) {
					DebugLog.log(GalleryActivity.class.getSimpleName(), "Gallery exit广告位SDK广告onAdClicked()");
				}
    		}

    		@Override
    		public void onAdClosed(Object adInfo){
    			// Closing a shown interstitial finishes the activity, and finish goes straight
    			// through because exitAdShown is already true.
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					finish();
    				}
    			});
    		}

    	}, new SimpleAdInterceptor());

    }
    
    /**
     * Writes adLoading on the UI thread, which is where loadExitAdIfNeeded reads it.
     */
    public void setIsLoading(final boolean isLoading){
    	runOnUiThread(new Runnable(){

			@Override
			public void run() {
				adLoading = isLoading;
			}
    		
    	});
    	
    }
    
    private void showExitAd() {
    	// Does nothing once the activity is finishing or an ad has been shown. The order is the
    	// native ad in a full-screen dialog, then the Facebook interstitial, then AdMob.
    	// exitAdShown is set before showing, and a show statistic is sent when module data is
    	// present. If no ad is loaded, exitAdShown stays false.
    	if (isFinishing() || exitAdShown) {
			return;
		}
        if (nativeAdWrapper != null && nativeAdWrapper.getNativeAd().isAdLoaded()) {
        	exitAdShown = true;
        	if(exitAdDialog == null){
        		// The dialog is built once and sized to the screen dimensions held in ImageUtils.
        		// Its dismiss listener finishes the activity, and the close button dismisses it.
        		exitAdDialog = new android.app.AlertDialog.Builder(this, R.style.f7).create();
        		exitAdDialog.setCancelable(true);
        		exitAdDialog.setCanceledOnTouchOutside(false);
                exitAdDialog.show();
                exitAdDialog.setContentView(R.layout.cp);

                Window window = exitAdDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                
                layoutParams.width = ImageUtils.screenWidth;
                layoutParams.height = ImageUtils.screenHeight;
                window.setAttributes(layoutParams);
                
                exitAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
            
                window.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						exitAdDialog.dismiss();
					}
				});
                fillNativeAdView(window);
                
        	}else{
        		// A reused dialog is shown again and its views are re-bound to the current native
        		// ad.
        		exitAdDialog.show();
        		fillNativeAdView(exitAdDialog.getWindow());
        	}
            
            if (adWrapper != null && adModuleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData, adWrapper, AdConstants.exitAdPosition);
            }
        } else if(interstitialAdWrapper != null && interstitialAdWrapper.getAd().isAdLoaded()){
        	exitAdShown = true;
        	interstitialAdWrapper.getAd().show();
        	if (adWrapper != null && adModuleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData, adWrapper, AdConstants.exitAdPosition);
            }
        } else if(admobAdWrapper != null && admobAdWrapper.getAd().isLoaded()){
        	exitAdShown = true;
        	admobAdWrapper.getAd().show();
        	if (adWrapper != null && adModuleData != null) {
                AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), adModuleData, adWrapper, AdConstants.exitAdPosition);
            }
        }
    }
    
    private void fillNativeAdView(Window window) {
    	// Binds the icon, title, body, media and call-to-action text from the native ad, then
    	// registers the R.id.ra view as the ad's clickable area. nativeAdWrapper must be non-null;
    	// showExitAd checks this before calling.
    	KPNetworkImageView imageIcon = (KPNetworkImageView) window.findViewById(R.id.ad_icon);
        TextView textTitle = (TextView) window.findViewById(R.id.ad_title);
        TextView textContent = (TextView) window.findViewById(R.id.ad_context);
        MediaView mediaView = (MediaView) window.findViewById(R.id.ad_cormImage);
        Button bttDownload = (Button) window.findViewById(R.id.ad_download);
        
        NativeAd ad = nativeAdWrapper.getNativeAd();
        
        NativeAd.Image adIcon = ad.getAdIcon();
        if(adIcon != null) {
            imageIcon.setImageUrl(adIcon.getUrl());
        } else {
            imageIcon.setImageUrl(null);
        }
        textTitle.setText(ad.getAdTitle());
        textContent.setText(ad.getAdBody());
        mediaView.setNativeAd(ad);
        bttDownload.setText(ad.getAdCallToAction());
        
        View adClickZone = window.findViewById(R.id.ra);
        ad.registerViewForInteraction(adClickZone);
	}

    /**
     * Moves slideView in step with the pager, using thirds of W = ImageUtils.screenWidth. Tab 0
     * rests at x 0, tab 1 at -W/3 and tab 2 at -2W/3, and while dragging the view moves by a third
     * of the page offset. With W 1080, resting on tab 1 gives -360, and halfway from tab 1 to tab
     * 2 (offset 540) gives -360 - 180 = -540.
     */
    class PageScrollListener implements ViewPager.OnPageChangeListener {
        /**
         * Initialised from currentTab when initViews builds the listener.
         */
        int currentPosition = currentTab;

        boolean isDragging = false;

        boolean isOnFirstTab = (currentTab == 0);

        /**
         * -1 marks that scrollToTab has just snapped the view; the next onPageScrolled call then
         * only records the offset and does not move the view.
         */
        int lastScrollOffset = isOnFirstTab ? 0 : ImageUtils.screenWidth;

        @Override
        public void onPageSelected(int position) {
            // A swipe that lands on a new page switches tabs through switchTab. Pages selected by
            // showFragment already match currentTab and are skipped.
            if (position != currentTab) {
                currentPosition = position;
                switchTab(currentPosition);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, a falling offset clears isOnFirstTab and a rising one sets it; an
            // equal offset leaves it unchanged.
            if (isDragging && lastScrollOffset != -1) {
                if (lastScrollOffset > positionOffsetPixels) {
                    isOnFirstTab = false;
                } else if (lastScrollOffset < positionOffsetPixels) {
                    isOnFirstTab = true;
                }
            }

            // A zero offset, reported when a page is fully settled, leaves the view where
            // scrollToTab put it.
            if (lastScrollOffset != -1 && positionOffsetPixels != 0) {
                if (currentPosition == 0) {
                    slideView.scrollTo(-positionOffsetPixels / 3, 0);
                } else if (currentPosition == 1) {
                    if (isOnFirstTab) {
                        if (position == 0) {
                            slideView.scrollTo(-positionOffsetPixels / 3, 0);
                        } else if (position == 1) {
                            slideView.scrollTo(-ImageUtils.screenWidth / 3 - positionOffsetPixels
                                    / 3, 0);
                        }
                    } else {
                        if (position == 0) {
                            slideView.scrollTo(-positionOffsetPixels / 3, 0);
                        } else if (position == 1) {
                            slideView.scrollTo(-ImageUtils.screenWidth / 3 - positionOffsetPixels
                                    / 3, 0);
                        }
                    }
                } else if (currentPosition == 2) {
                    slideView.scrollTo(-ImageUtils.screenWidth / 3 - positionOffsetPixels / 3, 0);
                }
            }

            lastScrollOffset = positionOffsetPixels;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;

            // Once scrolling settles, the view snaps to currentTab's exact rest position.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(currentTab);
            }
        }

        /**
         * Snaps to a tab's rest position and sets the -1 marker; any other tab value does nothing.
         */
        public void scrollToTab(int tab) {
            if (tab == TYPE_FRAGMENT_GALLERY) {
                currentPosition = 0;
                slideView.scrollTo(0, 0);
                lastScrollOffset = -1;
            } else if (tab == TYPE_FRAGMENT_OTHER_GALLERY) {
                currentPosition = 1;
                slideView.scrollTo(-ImageUtils.screenWidth / 3, 0);
                lastScrollOffset = -1;
            } else if (tab == TYPE_FRAGMENT_PRIVATE_GALLERY) {
                currentPosition = 2;
                slideView.scrollTo(-ImageUtils.screenWidth * 2 / 3, 0);
                lastScrollOffset = -1;
            }
        }
    }

    /**
     * Zips the temp directories of EncryptedFileStore and GalleryPaths into targetFile on
     * AsyncTask.executor, updating a horizontal progress dialog from a ProgressCounter. The
     * progress maximum is the private tab's item count but at least 1, so 0 items gives a maximum
     * of 1. A failed zip deletes the partial target file before the result toast.
     */
    private void backupTo(final String targetFile) {

        PrivateBoxFragment pb = (PrivateBoxFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY);
        final int fileCount = Math.max(pb.getItemCount(), 1);

        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

            protected void onProgressUpdate(Integer... values) {
                // progressDialog is shared with restoreFrom. onPreExecute has already created it
                // by the time any progress arrives.
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            };

            protected void onPreExecute() {
                super.onPreExecute();
                // Created once, non-cancellable, and reused by both backup and restore. A reused
                // dialog is dismissed and shown again with the new title and maximum.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.jw);
                    progressDialog.setMax(fileCount);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setTitle(R.string.jw);
                    progressDialog.setMax(fileCount);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }
            };

            @Override
            protected Boolean doInBackground(Void... params) {
                ProgressCounter counter = new ProgressCounter() {
                    @Override
                    public void increment() {
                        super.increment();
                        // Each counted file publishes the running count, which onProgressUpdate
                        // applies on the UI thread.
                        publishProgress(this.count);
                    }
                };
                boolean success = ZipUtils.zipFiles(new String[] {
                        EncryptedFileStore.tempDir, GalleryPaths.tempDir
                }, targetFile, counter,"PCamera#"+fileCount);
                if (!success) {
                    FolderUtils.deletePath(targetFile);
                }

                return success;
            }

            protected void onPostExecute(Boolean result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!result) {
                    BgDataUploader.uploadOperatorEvent("custom_cli_g_bkup_f");
                    Toast.makeText(GalleryActivity.this, R.string.by, Toast.LENGTH_SHORT).show();
                } else {
                    BgDataUploader.uploadOperatorEvent("custom_cli_g_bkup_s");
                    Toast.makeText(GalleryActivity.this, R.string.c1, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(result);
            };
        };

        task.executeOnExecutor(AsyncTask.executor);

    }

    private void restoreFrom(final String sourceFile) {
        // The progress maximum comes from the number after the first '#' in the file's display
        // name. A name ending in #12 gives 12; no '#', or a tail that is not a plain number (for
        // example one that still carries an extension), gives 1.
        int fileCount = 1;
        String fileName = PathUtil.getDisplayName(sourceFile);
        if (!TextUtils.isEmpty(fileName)) {
            int idx = fileName.indexOf('#');
            if (idx != -1) {
                try {
                    fileCount = Integer.valueOf(fileName.substring(idx + 1, fileName.length()));
                } catch (Throwable t) {
                    fileCount = 1;
                }
            }
        }

        final int fc = fileCount;

        AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected void onProgressUpdate(Integer... values) {
                progressDialog.setProgress(values[0]);
                super.onProgressUpdate(values);
            }

            protected void onPreExecute() {
                super.onPreExecute();
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(GalleryActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setTitle(R.string.jx);
                    progressDialog.setMax(fc);
                    progressDialog.show();
                    progressDialog.setProgress(0);

                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setTitle(R.string.jx);
                    progressDialog.setMax(fc);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }

                // The file store reference is released before unzipping and acquired again in
                // onPostExecute on both success and failure, so these two calls must stay paired.
                EncryptConfig.getInstance().getFileStore().releaseReference();
            };

            @Override
            protected Boolean doInBackground(Void... params) {

                ProgressCounter counter = new ProgressCounter() {
                    @Override
                    public void increment() {
                        super.increment();
                        publishProgress(this.count);
                    }
                };

                // Extracts into privateDir first. On success the old temp directories are deleted,
                // the extracted tree is moved to restoreDir and privateDir is emptied. On failure
                // only privateDir is emptied, so the temp directories are left as they were.
                boolean success = ZipUtils.unzipFile(sourceFile, EncryptedFileStore.privateDir, counter);
                if (success) {
                    // first clean up the old files.
                    FolderUtils.deleteFile(new File(EncryptedFileStore.tempDir));
                    FolderUtils.deleteFile(new File(GalleryPaths.tempDir));
                    FolderUtils.movePath(EncryptedFileStore.privateDir, EncryptedFileStore.restoreDir);
                    FolderUtils.cleanupDir(EncryptedFileStore.privateDir);
                } else {
                    FolderUtils.cleanupDir(EncryptedFileStore.privateDir);
                }

                return success;
            }

            protected void onPostExecute(Boolean result) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                EncryptConfig.getInstance().getFileStore().acquireReference();

                // After a successful restore, the private tab reloads, takes the password holder
                // that EncryptConfig now holds, and a password-update broadcast is sent through
                // the application context.
                if (result) {
                    PrivateBoxFragment fg = ((PrivateBoxFragment) fragments.get(TYPE_FRAGMENT_PRIVATE_GALLERY));
                    fg.refreshData(true);
                    fg.onTabShown();
                    PasswordHolder ph = EncryptConfig.getInstance().getPassword();
                    if (ph != null) {
                        fg.setPasswordHolder(ph);
                    }
                    Intent intent = new Intent("com.jalvanex.camera.update.password_action");
                    CameraApp.getApplication().sendBroadcast(intent);
                    BgDataUploader.uploadOperatorEvent("custom_cli_g_rst_s");
                    Toast.makeText(GalleryActivity.this, R.string.mt, Toast.LENGTH_SHORT).show();
                } else {
                    BgDataUploader.uploadOperatorEvent("custom_cli_g_rst_f");
                    Toast.makeText(GalleryActivity.this, R.string.mr, Toast.LENGTH_SHORT).show();
                }

                super.onPostExecute(result);
            };
        };

        task.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Show backup confirmation dialog.
     */
    private void showBackupConfirm() {
        // Built once and reused. Confirming calls prepareForActivityLaunch on the private fragment
        // and opens the folder picker in backup mode. Its result reaches onActivityResult as
        // REQUEST_CODE_BACKUP, which calls backupTo.
        if (backupDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.pi);
            builder.setMessage(R.string.c0);
            builder.setPositiveButton(R.string.f7, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    PrivateBoxFragment pb = (PrivateBoxFragment) fragments
                            .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    pb.prepareForActivityLaunch();

                    Intent intent = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                    intent.putExtra(FolderSelectActivity.EXTRA_MODE, FolderSelectActivity.MODE_BACKUP);
                    startActivityForResult(intent, REQUEST_CODE_BACKUP);
                }
            });

            builder.setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setCancelable(true);
            backupDialog = builder.create();
            backupDialog.setCanceledOnTouchOutside(false);
            backupDialog.show();
        } else {
            backupDialog.show();
        }
    }

    /**
     * Show recover dialog box.
     */
    public void showRecoveryDialog() {
        // Follows the backup dialog's pattern, using recovery mode and REQUEST_CODE_RECOVERY,
        // which lead to restoreFrom.
        if (recoveryDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(R.string.pi);
            builder.setMessage(R.string.ms);
            builder.setPositiveButton(R.string.f7, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    PrivateBoxFragment pb = (PrivateBoxFragment) fragments
                            .get(TYPE_FRAGMENT_PRIVATE_GALLERY);
                    pb.prepareForActivityLaunch();

                    Intent intent = new Intent(GalleryActivity.this, FolderSelectActivity.class);
                    intent.putExtra(FolderSelectActivity.EXTRA_MODE, FolderSelectActivity.MODE_RECOVERY);
                    startActivityForResult(intent, REQUEST_CODE_RECOVERY);

                }
            });
            builder.setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            recoveryDialog = builder.create();
            recoveryDialog.setCanceledOnTouchOutside(false);
            recoveryDialog.show();
        } else {
            recoveryDialog.show();
        }
    }

    /**
     * Counts the files processed by the zip helpers. The anonymous subclasses in backupTo and
     * restoreFrom override increment to publish the new count after the base increment.
     */
    public static abstract class ProgressCounter {
        public int count = 0;

        public void increment() {
            count++;
        }
    }

    public void showLongPressPreviewTips() {
        // Adds the animated tips overlay over the whole root layout the first time it is called.
        // Later calls do nothing, even after the overlay has been hidden.
        if (longPressTipsView == null) {
            LayoutInflater inflater = getLayoutInflater();
            longPressTipsView = inflater.inflate(R.layout.g3, null, false);
            GifImageView gifImageView = (GifImageView) longPressTipsView.findViewById(R.id.image);
            gifImageView.setImageResource(R.drawable.long_press_preview_tip);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(longPressTipsView, params);

            longPressTipsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    longPressTipsView.setVisibility(View.GONE);
                }
            });
        }
    }

    public boolean hideLongPressTips() {
        // Returns true only when it hid a visible overlay, which lets onKeyUp consume the back
        // key.
        boolean hide = false;
        if (longPressTipsView != null && longPressTipsView.getVisibility() == View.VISIBLE) {
            longPressTipsView.setVisibility(View.GONE);
            hide = true;
        }
        return hide;
    }

    public int getCheckedImageNum() {
        // Images are the selected items that are not videos; 5 selected with 2 videos gives 3.
        return checkedTotalCount - checkedVideoCount;
    }

    public int getCheckedVideoNum() {
        return checkedVideoCount;
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();

        // Only the accent colour replaces selectedTextColor; textColor keeps its themed value.
        // updateTitleForTab then repaints the tab labels with the new colour.
        int primaryColor = getPrimaryColor();
        int accentColor = getEmphasisColor();
        selectedTextColor = accentColor;
        selectBanner.setBackgroundColor(primaryColor);
        topPanel.setBackgroundColor(primaryColor);
        selectBannerPanel.setBackgroundColor(primaryColor);
        indicatorView.setBackgroundColor(accentColor);

        updateTitleForTab(currentTab);
    }

    @Override
    public void onThemeChanged() {
        // Re-applies the themed drawables and colours, re-themes the close icons of any collage
        // boxes already added, and repaints the title and tab labels through updateTitleForTab.
        // The move button's icon is not set here, because updateTitleForTab picks it for each tab.
        super.onThemeChanged();
        topPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg,
                R.drawable.primary_color));
        selectBannerPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_panel_bg,
                R.drawable.primary_color));
        backButton.setImageDrawable(getThemeDrawable(R.drawable.top_panel_back));
        backButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));

        int titleColor = getThemeColor(R.color.top_panel_title_color, R.color.default_color);
        titleView.setTextColor(titleColor);

        photoButton.setImageDrawable(getThemeDrawable(R.drawable.photo_icon));
        photoButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector,
            R.drawable.top_panel_button_bg_selector));

        duplicateButton.setImageDrawable(getThemeDrawable(R.drawable.duplicate_photo_icon));
        duplicateButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector,
            R.drawable.top_panel_button_bg_selector));
        
        moreButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_more));
        moreButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        shareButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
        shareButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        deleteButton.setImageDrawable(getThemeDrawable(R.drawable.delete_icon));
        deleteButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));

        moveButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_top_button_bg_selector,
                R.drawable.top_panel_button_bg_selector));

        selectToggleButton.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_top_button_bg_selector, R.drawable.top_panel_button_bg_selector));

        selectedCountText.setTextColor(titleColor);
        selectedSuperscript.setImageDrawable(getThemeDrawable(R.drawable.gallery_checked_top_panel_superscript));
        selectBanner.setBackgroundDrawable(getThemeDrawable(
                R.drawable.gallery_select_banner_bg, R.drawable.primary_color));
        selectedTextColor = getThemeColor(
                R.color.gallery_select_banner_selected_text_color, R.color.accent_color);
        textColor = getThemeColor(R.color.gallery_select_banner_text_color);

        indicatorView.setBackgroundColor(getThemeColor(R.color.gallery_select_banner_indicator_color, R.color.accent_color));

        collageBanner.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_bottom_banner_bg));
        collageCountText.setTextColor(getThemeColor(R.color.gallery_collage_bottom_banner_text_color));
        collageStartButton.setTextColor(getThemeColor(R.color.gallery_collage_start_text_color));
        collageStartButton.setBackgroundDrawable(getThemeDrawable(R.drawable.gallery_collage_start_selector));
        // The boxes come from addCollageBitmap, which tags each close icon with "close".
        int childCount = collageContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View box = collageContainer.getChildAt(i);
            ImageView closeIcon = (ImageView) box.findViewWithTag("close");
            closeIcon.setImageDrawable(getThemeDrawable(R.drawable.gallery_collage_close_icon));
        }

        updateTitleForTab(currentTab);
    }

	public void showImageView(ViewGroup layout, GalleryItem item, ThumbnailBean tb, RectF src, Bitmap bitmap) {
		// Opens the in-place preview overlay. The item's parent is told not to intercept touches
		// and the pager stops paging, so the preview keeps the gesture; hideImageView undoes both.
		// The private flag follows the current tab.
		if(imagePreviewer == null){
			imagePreviewer= new ImagePreviewer();
		}
		ViewParent parent = item.getParent();
		if(parent != null){
			parent.requestDisallowInterceptTouchEvent(true);
		}
		viewPager.setCanScroll(false);
		boolean isPrivate = getType() == TYPE_FRAGMENT_PRIVATE_GALLERY;
		imagePreviewer.show(this,layout, item, tb, src, bitmap, null, isPrivate,false);
	}

	public void hideImageView(GalleryItem item) {
		ViewParent parent = item.getParent();
		if(parent != null){
			parent.requestDisallowInterceptTouchEvent(false);
		}
		viewPager.setCanScroll(true);
		if(imagePreviewer != null){
			imagePreviewer.hide();
		}
	}

	public String getStickerPkgName() {
		return stickerPkgName;
	}

	public int getEditFunctionId() {
		return editFunctionId;
	}

	/**
	 * parseIntent fills these for the function-edit and sticker actions; otherwise they stay 0 and
	 * null.
	 */
	private int editFunctionId;
	private String stickerPkgName;


}
