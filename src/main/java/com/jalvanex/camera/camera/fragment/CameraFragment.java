/*
 * Drives the main camera screen. It binds and themes the views in its layout, and sends button
 * clicks, swipes, hardware keys and lifecycle callbacks to a CameraController. The controller
 * reports back through public methods such as onFlashModeChanged, updateZoomBar and
 * onRecordingStateChanged, which update icons, panels and masks. The launching intent decides
 * which capture modes are offered, any forced camera facing, a preselected filter or mode-2 item,
 * and whether the window shows over the lock screen. Filter, sticker, collage, tilt-shift tip and
 * extra top-bar views come from ViewStubs on first need, so their fields stay null until then.
 * Short texts, countdowns, zoom-bar hiding and gallery refreshes go through a Handler keyed by
 * message codes.
 */
package com.jalvanex.camera.camera.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.CustomTabLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.SettingActivity;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.background.BackgroundInfoProvider;
import com.jalvanex.camera.background.EditBarHelper;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.CameraConfig;
import com.jalvanex.camera.camera.CameraController;
import com.jalvanex.camera.camera.CameraHelper;
import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.camera.FocusGuide;
import com.jalvanex.camera.camera.FocusOverlay;
import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.camera.SensorHelper;
import com.jalvanex.camera.camera.TiltShiftHelper;
import com.jalvanex.camera.camera.size.PreviewSize;
import com.jalvanex.camera.camera.photostick.StickerManager;
import com.jalvanex.camera.camera.photostick.view.PhotoStickerCanvasEditEmojiView;
import com.jalvanex.camera.camera.photostick.view.StickBarView;
import com.jalvanex.camera.camera.view.CameraContainer;
import com.jalvanex.camera.camera.view.ScrollTextLine;
import com.jalvanex.camera.camera.view.ZoomBarLayout;
import com.jalvanex.camera.extra.util.DeviceUtils;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageCacheManager;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.MediaTypes;
import com.jalvanex.camera.image.collage.view.ShapeImageView;
import com.jalvanex.camera.image.edit.FilterAdapter;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.image.filter.RandomFilterPicker;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.pip.PipConfig;
import com.jalvanex.camera.pip.PipSceneLoader;
import com.jalvanex.camera.pip.activity.pip.PipRealTimeCameraActivity;
import com.jalvanex.camera.pip.model.scene.info.PipItem;
import com.jalvanex.camera.pip.view.PipItemSelectListener;
import com.jalvanex.camera.pip.view.TPipStyleListScrollView;
import com.jalvanex.camera.share.PrefsHelper;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.camera.task.AuxiliaryTaskManager;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.tracker.DownloadTracker;
import com.jalvanex.camera.ui.CollageView;
import com.jalvanex.camera.ui.HorizontalListView;
import com.jalvanex.camera.ui.MainRelativeLayout;
import com.jalvanex.camera.ui.MultiToggleImageButton;
import com.jalvanex.camera.ui.MySeekBar;
import com.jalvanex.camera.ui.ParameterAdvanceSettingView2;
import com.jalvanex.camera.ui.PreviewMaskView;
import com.jalvanex.camera.ui.SlidingGestureHelper;
import com.jalvanex.camera.ui.arcseekbar.ParamOptions;
import com.jalvanex.camera.ui.dialog.LoadingDialog;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.DensityUtils;
import com.jalvanex.camera.utils.DeviceFeatures;
import com.jalvanex.camera.utils.RotationUtils;
import com.jalvanex.camera.view.ChristmasDragView;
import com.jalvanex.camera.vip.subscription.SVipActivity;
import com.jalvanex.camera.wecloudpush.PushRegistrar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CameraFragment extends BaseFragment {
    /**
     * Countdown choices in seconds. timerIndex points into this array, and clickedTimer steps
     * through it in order, wrapping from "10" back to "0".
     */
    private static final String[] TIMER_VALUES = {"0", "3", "5", "10"};
    private MultiToggleImageButton mirrorToggle;
    private MultiToggleImageButton gridToggle;
    private MultiToggleImageButton hdrToggle;
    private ImageView settingsButton;
    private ImageView videoSettingsButton;
    private ImageView motionSettingsButton;
    private MultiToggleImageButton flashToggle;
    private MultiToggleImageButton videoFlashToggle;
    private MultiToggleImageButton motionFlashToggle;
    private MultiToggleImageButton delayToggle;
    private MultiToggleImageButton motionDelayToggle;
    private ImageView switchCameraButton;
    private ImageView videoSwitchCameraButton;
    private ImageView motionSwitchCameraButton;
    private View motionTopContent;
    private ViewStub filterPanelStub;
    private ViewStub stickerBarStub;
    private ViewStub videoTopBarStub;
    private ViewStub motionTopBarStub;
    private View photoTopBar;
    private View motionTopBar;
    private ImageView filterButton;
    private ImageView takePhotoButton;
    private ImageView takeVideoButton;
    private ImageView takeMotionButton;
    private ImageView videoPauseButton;
    private ImageView videoCaptureButton;
    private View galleryLayout;
    /**
     * Set true when a newest media item or a captured bitmap is found, and false when the gallery
     * query finds nothing. The background thread in updateGalleryIcon(boolean) also writes it.
     */
    private boolean hasGalleryMedia;
    private MainRelativeLayout mainLayout;
    private CameraContainer cameraContainer;
    private GLSurfaceView glSurfaceView;
    private FocusOverlay focusOverlay;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomControlPanel;
    private PreviewMaskView topMask;
    private PreviewMaskView bottomMask;
    private PreviewMaskView leftMask;
    private PreviewMaskView rightMask;
    private View tiltShiftTipView;
    private TextView tiltShiftTipText;
    private ImageView tiltShiftTipImage;
    private View.OnTouchListener tiltShiftTipTouchListener;
    private int screenWidth;
    private int screenHeight;
    private float density;
    private int densityDpi;
    /**
     * Converted in onActivityCreated from smallSizeDp using the display density; largeSizePx is
     * converted the same way from largeSizeDp.
     */
    private int smallSizePx;
    private ZoomBarLayout zoomBar;
    /**
     * The current top-bar swap. switchTopBar ends a running one before building the next, so two
     * swaps never overlap.
     */
    private AnimatorSet topBarAnimator;
    private MultiToggleImageButton beautyToggle;
    private MultiToggleImageButton vignetteToggle;
    private MultiToggleImageButton tiltShiftToggle;
    private CollageView collageButton;
    private ViewStub collagePanelStub;
    private RelativeLayout collagePanel;
    private RelativeLayout collageTopPanel;
    private ImageView ratioNormalButton;
    private ImageView ratioSquareButton;
    private ImageView ratioRectButton;
    private View ratioDivider;
    private LinearLayout collageListLayout;
    private MultiToggleImageButton collageDelayToggle;
    private MultiToggleImageButton collageSwitchToggle;
    private ViewGroup previewContainer;
    private ImageView randomFilterButton;
    private ImageView stickerButtonImage;
    private FocusGuide focusGuide;
    private ScrollTextLine captureModeTabs;
    private int largeSizePx;
    /**
     * Chooses between the _new and _normal filter button drawables. It is refreshed from
     * DeviceUtils on start and cleared when the user opens the filter store.
     */
    private boolean newFilterStyle;
    private RandomFilterPicker randomFilterPicker;
    /**
     * Set in onActivityCreated before setWindowFlagsForCamera, which reads it to show the window
     * over the lock screen and register screenOffReceiver. onDestroyView unregisters that receiver
     * only when this flag is true, which keeps registration and unregistration paired.
     */
    private boolean secureCamera;
    private ViewStub pipListStub;
    private View pipListView;
    private TPipStyleListScrollView pipStyleList;
    private ImageView pipStoreButton;
    /**
     * The item chosen for mode 2. It is set by the list callback, by an intent extra or by a store
     * result, and is always passed on to the controller.
     */
    private PipItem pipItem;
    private AnimationDrawable stickerAnimation;
    private View stickerButton;
    private View coverView;
    /**
     * Fade animators for coverView. showCover and hideCover each cancel the other's animator, so
     * only one fade drives the cover's alpha at a time.
     */
    private ObjectAnimator coverShowAnimator;
    private ObjectAnimator coverHideAnimator;
    private ChristmasDragView christmasDragView;
    // parameter setting view
    private ParameterAdvanceSettingView2 paramSettingView;
    private View guideView;
    private LoadingDialog loadingDialog;
    // filter bar
    private EditBarHelper editBarHelper;
    // sale vip tip animation
    private AnimationDrawable saleVipAnimation;
    public StickBarView stickBarView;
    public PhotoStickerCanvasEditEmojiView stickerCanvasView;
    private MainActivity mainActivity;
    private SensorHelper sensorHelper;
    private CameraHelper cameraHelper;
    // main parent view
    private View mainView;
    private ImageView storeButton;
    private ImageView videoStoreButton;
    private ImageView motionStoreButton;
    private ImageView storeBadge;
    private ImageView videoStoreBadge;
    private ImageView motionStoreBadge;
    // toggle settings view btn
    private ImageView settingsToggleButton;
    private View settingsPanel;
    /**
     * An adapter position, not the controller's filter index. In the new layout position 0 is the
     * unfiltered entry; in the old layout position 1 is. The controller gets the position minus 1
     * or minus 2 respectively.
     */
    public int currentFilterIndex = 1;
    /**
     * reloadFilters matches this name against the freshly loaded list to restore the selection
     * after the list changes.
     */
    public String currentFilterName = "Original";
    private CameraController cameraController = null;
    /** Used to track the current camera orientation value */
    private int currentOrientation = 0;
    private ImageView recordTimeIcon = null;
    private TextView recordTimeText = null;
    /**
     * Guards for toggleFilterPanel and toggleStickerPanel. While a guard is true, further toggle
     * calls are ignored; animation end listeners clear it.
     */
    private boolean filterPanelAnimating = false;
    private boolean stickerPanelAnimating = false;
    private OrientationEventListener orientationListener = null;
    private HorizontalListView filterListView = null;
    private View filterPanel = null;
    private View spareView = null;
    private View videoTopBar = null;
    // close filter panel
    private ImageView closeFilterPanelButton = null;
    // close sticker panel
    private ImageView closeStickerPanelButton = null;
    private FilterAdapter filterAdapter = null;
    /**
     * Index into TIMER_VALUES. It is also the state shown on the photo delay toggle and, once
     * inflated, the motion delay toggle.
     */
    private int timerIndex = 0;
    /**
     * Updated as soon as a toggle starts rather than when its animation ends, so swipes and the
     * back key act on the requested state.
     */
    private boolean filterPanelShown = false;
    private boolean stickerPanelShown = false;
    private TextView toastText = null;
    private ShapeImageView galleryIcon = null;
    private ShapeImageView galleryIconBackground = null;
    /**
     * Both sizes are in dp and are turned into pixels in onActivityCreated.
     */
    private float smallSizeDp = 55.0F;
    private float largeSizeDp = 90.0F;
    private CustomTabLayout.OnTabSelectedListener tabSelectedListener = new CustomTabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(CustomTabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(CustomTabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(CustomTabLayout.Tab tab) {
        }
    };
    /**
     * Plays the four mask size animations together. It is replaced on every animatePreviewLayout
     * call, after any running set has been ended.
     */
    private AnimatorSet previewMaskAnimator = new AnimatorSet();
    /**
     * Registered only for a secure camera. It finishes the activity when the screen turns off.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraFragment.this.mainActivity.finish();
        }
    };
    /**
     * This listener and gyroListener forward raw sensor events to the controller. onResume
     * registers them and onPause unregisters them.
     */
    private SensorEventListener accelListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            CameraFragment.this.cameraController.onAccelChanged(event);
        }

    };
    private SensorEventListener gyroListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            CameraFragment.this.cameraController.onGyroChanged(event);
        }

    };
    private boolean spareFlag = false;
    /**
     * Counts random-filter picks until the fifth one, which shows the store dialog; it is reset to
     * 0 at that point.
     */
    private int randomFilterCount = 0;
    private boolean resumedOnce = false;
    /**
     * Posts UI work by message code; see CameraUIHanlder.handleMessage for the codes.
     */
    private Handler uiHandler = new CameraUIHanlder(this);
    private BroadcastReceiver galleryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("action_update_gallary_icon".equals(intent.getAction())) {
                    // Skipping the send when message 5 is already queued collapses a burst of
                    // broadcasts into one gallery refresh.
                    if (!uiHandler.hasMessages(5)) {
                        uiHandler.sendEmptyMessage(5);
                    }
                } else if ("action_activity_result".equals(intent.getAction())) {
                    // A result delivered as a broadcast goes back to the caller as RESULT_OK with
                    // the uri as data, and the activity closes. A missing uri leaves everything
                    // unchanged.
                    Uri uri = (Uri) intent.getParcelableExtra("data");
                    if (uri != null) {
                        Intent data = new Intent();
                        data.setData(uri);
                        mainActivity.setResult(Activity.RESULT_OK, data);
                        mainActivity.finish();
                    }
                }
            }
        }
    };
    /**
     * Maps swipe gestures from MainRelativeLayout to actions. Each method returns true only when
     * it consumed the swipe.
     */
    private SlidingGestureHelper.SlidingListener slidingListener = new SlidingGestureHelper.SlidingListener() {

        @Override
        public boolean onSwipeLeft() {
            boolean handled = false;
            if (BackgroundInfoProvider.getInstance().isSwipeEnabled()) {
                // With the filter panel open, horizontal swipes walk the filter list instead of
                // changing mode. With the sticker panel open they do nothing and report not
                // handled.
                if (filterPanelShown) {
                    // A filter change still pending in the controller is cancelled before the
                    // neighbouring filter is chosen.
                    cameraController.cancelFilterChange();
                    selectPreviousFilter();
                    BgDataUploader.uploadOperator("pic_switch_filter");
                    handled = true;
                } else if (!stickerPanelShown) {
                    handled = captureModeTabs.selectLeftMode();
                }
            }
            return handled;
        }

        @Override
        public boolean onSwipeRight() {
            boolean handled = false;
            if (BackgroundInfoProvider.getInstance().isSwipeEnabled()) {
                if (filterPanelShown) {
                    cameraController.cancelFilterChange();
                    selectNextFilter();
                    BgDataUploader.uploadOperator("pic_switch_filter");
                    handled = true;
                } else if (!stickerPanelShown) {
                    handled = captureModeTabs.selectRightMode();
                }
            }
            return handled;
        }

        @Override
        public boolean onSwipeCamera() {
            // Switching cameras is refused while recording, and the swipe is then reported as not
            // handled.
            if (!cameraController.isRecordingActive()) {
                clickedSwitchCamera(null);
                BgDataUploader.uploadOperator("pic_swipe_front");
                return true;
            }
            return false;
        }

        @Override
        public boolean onSwipeParams() {
            showParamAdvanceView();
            BgDataUploader.uploadOperator("pic_swipe_advan_param");
            return true;
        }

    };
    /**
     * The list callback records the chosen item and hands it to the controller at once, without a
     * cover fade.
     */
    private PipItemSelectListener pipItemSelectListener = new PipItemSelectListener() {

        @Override
        public void onPipItemSelected(PipItem item) {
            pipItem = item;
            cameraController.setPipItem(item);
        }
    };

    /**
     * Called when a capture mode tab is selected.
     */
    private ScrollTextLine.OnTabClickListener tabClickListener = new ScrollTextLine.OnTabClickListener() {

        @Override
        public void onTabClick(int tabIndex, final int tabType) {
            // The layout change is applied first. The controller switch then happens behind the
            // cover: showCover fades it in and runs the action when the fade ends. Tab types 0, 1
            // and 2 call switchToVideo, disableBeauty and switchToMotion.
            setCaptureMode(tabIndex, tabType);
            if (tabType == 0) {
                showCover(new Runnable() {

                    @Override
                    public void run() {
                        cameraController.switchToVideo();
                        BgDataUploader.uploadOperator("pic_switch_video");
                    }
                });
            } else if (tabType == 1) {
                showCover(new Runnable() {

                    @Override
                    public void run() {
                        cameraController.disableBeauty();
                    }
                });
            } else if (tabType == 2) {
                showCover(new Runnable() {

                    @Override
                    public void run() {
                        cameraController.switchToMotion();
                        BgDataUploader.uploadOperator("pic_switch_motion");
                    }
                });
            }
            // The zoom bar's bottom margin depends on whether mode 2 is active, so it is
            // recomputed after every tab change.
            updateZoomBarMargin();
        }

    };

    public boolean isStickerPanelShown() {
        return stickerPanelShown;
    }

    /**
     * Shows the sticker canvas only when asked to and only if it holds at least one sticker;
     * otherwise it is set gone. Does nothing before the canvas view has been found.
     */
    public void updateStickerVisibility(boolean isShow) {
        if (stickerCanvasView != null) {
            if (isShow) {
                if (stickerCanvasView.getBeans() != null && stickerCanvasView.getBeans().size() > 0) {
                    stickerCanvasView.setVisibility(View.VISIBLE);
                } else {
                    stickerCanvasView.setVisibility(View.GONE);
                }
            } else {
                stickerCanvasView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hit test used by the swipe detector. Returns true when the view is visible and the event's x
     * and y fall inside its on-screen rectangle, edges included. A null or non-visible view never
     * counts.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            if (event.getX() < x || event.getX() > x + view.getWidth()
                    || event.getY() < y
                    || event.getY() > y + view.getHeight()) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Must be called before onActivityCreated. The activity is cast to MainActivity, so any other
     * Activity type throws ClassCastException here.
     */
    public void setActivity(Activity activity) {
        this.mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedBundle) {
        return inflater
                .inflate(R.layout.ap, container, false);
    }

    /**
     * Builds the whole screen once the activity exists. It reads the intent, sets window flags,
     * creates the controller around the GL surface, and binds views and listeners. It then applies
     * the theme, the toggle states and the intent extras. Views behind ViewStubs are not touched
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onCreate");
        }
        long startTime = System.currentTimeMillis();
        String action = this.mainActivity.getIntent().getAction();
        // These flags are checked in order only for logging. They later also decide whether the
        // focus guide may appear.
        boolean isPictureCapture = isImageCaptureIntent();
        boolean isVideoCapture = isVideoCaptureIntent();
        boolean isMotionCapture = isMotionCaptureIntent() || isMotionCaptureToEditAndPublish()
                || isMotionCaptureAndShare();
        if (isPictureCapture) {
            BgDataUploader.uploadOperatorEvent("custom_capt_image");
        } else if (isVideoCapture) {
            BgDataUploader.uploadOperatorEvent("custom_capt_video");
        } else if (isMotionCapture) {
            BgDataUploader.uploadOperatorEvent("custom_capt_motion");
        }

        // Either secure action turns on secure mode. Any other launch may still request it through
        // the secure_camera extra, which defaults to false.
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            secureCamera = true;
        } else {
            secureCamera = this.mainActivity.getIntent().getBooleanExtra("secure_camera", false);
        }

        if (secureCamera) {
            BgDataUploader.uploadOperatorEvent("custom_capt_secure");
        }

        // Must follow the secureCamera decision above, because the lock-screen flag and the
        // screen-off receiver depend on it.
        setWindowFlagsForCamera();

        this.sensorHelper = new SensorHelper(this.mainActivity);
        this.cameraHelper = new CameraHelper(this.mainActivity);

        // Find all the various views in the layout
        this.mainView = getView().findViewById(R.id.g9);

        this.galleryIcon = (ShapeImageView) getView().findViewById(R.id.a74);
        this.galleryIconBackground = (ShapeImageView) getView().findViewById(R.id.a73);

        this.takePhotoButton = (ImageView) getView().findViewById(R.id.a77);
        this.takeVideoButton = (ImageView) getView().findViewById(R.id.a78);
        this.takeMotionButton = (ImageView) getView().findViewById(R.id.a79);
        this.videoPauseButton = (ImageView) getView().findViewById(R.id.a7d);
        this.videoCaptureButton = (ImageView) getView().findViewById(R.id.a75);
        this.galleryLayout = getView().findViewById(R.id.a72);

        this.cameraContainer = (CameraContainer) getView()
                .findViewById(R.id.j3);
        this.previewContainer = (ViewGroup) getView().findViewById(R.id.j4);
        this.glSurfaceView = (GLSurfaceView) getView()
                .findViewById(R.id.j5);
        this.focusOverlay = (FocusOverlay) getView()
                .findViewById(R.id.j6);

        // Create our Preview view and set it as the content of our interface.
        int cameraSource = isVideoCapture ? 0 : 1;
        // The controller gets 0 for a video-capture intent and 1 otherwise, plus the saved state
        // bundle, which may be null on a fresh start.
        this.cameraController = new CameraController(this, savedInstanceState,
                this.glSurfaceView, this.focusOverlay,
                cameraSource);
        this.cameraContainer.setPreview(this.cameraController);
        // Set up a listener for orientation changes.
        this.orientationListener = new OrientationEventListener(this.mainActivity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleOrientation(orientation);
            }
        };
        // bottom buttons
        this.takePhotoButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press hands over to startLongCapture, whose boolean result becomes the
                // long-click result. When it returns false the press is not consumed.
                BgDataUploader.uploadOperatorReferrer("pic_long_photo", getCurrentFilterName());
                return cameraController.startLongCapture();
            }
        });

        // The platform click sound is turned off on both the photo and motion shutter buttons.
        this.takePhotoButton.setSoundEffectsEnabled(false);
        this.takeMotionButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BgDataUploader.uploadOperatorReferrer("pic_long_photo", getCurrentFilterName());
                return cameraController.startLongCapture();
            }
        });
        this.takeMotionButton.setSoundEffectsEnabled(false);

        this.storeButton = (ImageView) getView().findViewById(R.id.xn);
        this.storeBadge = (ImageView) getView().findViewById(R.id.xo);
        this.settingsToggleButton = (ImageView) getView().findViewById(R.id.xu);
        this.settingsPanel = getView().findViewById(R.id.xv);

        this.mirrorToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xy);
        this.gridToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xz);
        this.hdrToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.y0);
        this.settingsButton = (ImageView) getView().findViewById(R.id.y1);
        this.toastText = (TextView) getView().findViewById(R.id.jb);

        this.flashToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xp);
        this.switchCameraButton = (ImageView) getView().findViewById(R.id.xt);
        this.delayToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xr);
        // Maps the stored timer string back to its index in TIMER_VALUES; for example "5" gives 2.
        // An unknown value falls back to index 0, the "0" entry.
        String timerSetting = CameraSettings.getTimerValue();
        if (timerSetting.equals("10")) {
            this.timerIndex = 3;
        } else if (timerSetting.equals("3")) {
            this.timerIndex = 1;
        } else if (timerSetting.equals("5")) {
            this.timerIndex = 2;
        } else {
            this.timerIndex = 0;
        }

        this.filterButton = (ImageView) getView().findViewById(R.id.a7b);
        this.randomFilterButton = (ImageView) getView().findViewById(R.id.a7c);
        // long press clears the filter
        this.randomFilterButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press jumps to the unfiltered entry, whose adapter position is 0 in the
                // new layout and 1 in the old one.
                if (AppSettings.isNewFilterLayout()) {
                    selectFilter(0);
                } else {
                    selectFilter(1);
                }
                BgDataUploader.uploadOperator("pic_clean_filter");
                return true;
            }

        });

        this.mainLayout = (MainRelativeLayout) getView();
        // A swipe may start only with one finger and only outside controls that handle their own
        // touches: the drag view, all three top bars, the zoom bar, the mode-2 list and a touched
        // sticker. It is also blocked while the guide, the focus guide, the collage panel, a
        // touched filter list or the parameter view is active.
        this.mainLayout.setSlidingDetector(new MainRelativeLayout.SlidingDetector(this.mainActivity, slidingListener) {

            @Override
            public boolean canStartSliding(MotionEvent event) {
                // In capture mode 1, a touch inside the rectangle of the sticker being touched
                // blocks the swipe, so dragging a sticker does not change filter or mode.
                return event.getPointerCount() <= 1
                        && !CameraFragment.isTouchInside(CameraFragment.this.christmasDragView, event)
                        && !CameraFragment.isTouchInside(CameraFragment.this.photoTopBar, event)
                        && !CameraFragment.isTouchInside(CameraFragment.this.videoTopBar, event)
                        && !CameraFragment.isTouchInside(CameraFragment.this.motionTopBar, event)
                        && !CameraFragment.isTouchInside(CameraFragment.this.zoomBar, event)
                        && (CameraFragment.this.guideView == null
                                || CameraFragment.this.guideView.getVisibility() != View.VISIBLE)
                        && !CameraFragment.this.focusGuide.isVisible()
                        && !CameraFragment.this.isCollagePanelShown()
                        && (CameraFragment.this.filterListView == null
                                || !CameraFragment.this.filterListView.isTouch())
                        && (CameraFragment.this.paramSettingView == null
                                || !CameraFragment.this.paramSettingView.isVisible())
                        && (CameraFragment.this.cameraController.getCaptureMode() != 1
                                || CameraFragment.this.stickerCanvasView == null
                                || CameraFragment.this.stickerCanvasView.getBeans() == null
                                || CameraFragment.this.stickerCanvasView.getBeans().size() <= 0
                                || CameraFragment.this.stickerCanvasView.getCurrentTouchRectf() == null
                                || !CameraFragment.this.stickerCanvasView.getCurrentTouchRectf()
                                        .contains(event.getX(), event.getY()))
                        && (CameraFragment.this.pipListView == null
                                || !CameraFragment.isTouchInside(CameraFragment.this.pipListView, event));
            }

        });

        this.bottomLayout = (RelativeLayout) getView().findViewById(R.id.je);
        this.bottomControlPanel = (RelativeLayout) getView().findViewById(R.id.a71);

        this.photoTopBar = getView().findViewById(R.id.xm);

        // preview mask
        this.topMask = (PreviewMaskView) getView().findViewById(R.id.j8);
        this.bottomMask = (PreviewMaskView) getView().findViewById(R.id.j9);
        this.leftMask = (PreviewMaskView) getView().findViewById(R.id.j_);
        this.rightMask = (PreviewMaskView) getView().findViewById(R.id.ja);

        // 避免滑动的时候穿透
        View.OnTouchListener consumeTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        this.bottomLayout.setOnTouchListener(consumeTouchListener);
        this.topMask.setOnTouchListener(consumeTouchListener);
        this.leftMask.setOnTouchListener(consumeTouchListener);
        this.rightMask.setOnTouchListener(consumeTouchListener);
        this.bottomMask.setOnTouchListener(consumeTouchListener);

        // device info
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen size and density are read once here. The dp sizes below become pixels using this
        // density.
        this.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.density = metrics.density;
        this.densityDpi = metrics.densityDpi;

        // For example, 55 dp and 90 dp become 165 px and 270 px at a density of 3.0.
        this.smallSizePx = DensityUtils.dpToPx(this.density, this.smallSizeDp);
        this.largeSizePx = DensityUtils.dpToPx(this.density, this.largeSizeDp);

        this.newFilterStyle = DeviceUtils.isNewFilterStyle();

        // Must come after the controller is created, because the icon depends on whether a filter
        // is applied.
        updateFilterIcon();

        // Panels and top bars behind these stubs are inflated lazily, so the matching fields stay
        // null until then.
        this.filterPanelStub = (ViewStub) getView().findViewById(R.id.ji);
        this.stickerBarStub = (ViewStub) getView().findViewById(R.id.jj);
        this.videoTopBarStub = (ViewStub) getView().findViewById(R.id.jf);
        this.motionTopBarStub = (ViewStub) getView().findViewById(R.id.jg);

        MySeekBar.OnPercentChangeListener onPercentChangeListener = new MySeekBar.OnPercentChangeListener() {

            @Override
            public void onPercentChanged(float percent) {
                // Dragging the zoom bar sends a percentage straight to the controller.
                // updateZoomBar moves the bar in the opposite direction of flow.
                cameraController.setZoomPercent(percent);
            }

        };

        this.zoomBar = (ZoomBarLayout) getView()
                .findViewById(R.id.aml);
        this.zoomBar.setOnSeekBarChangeListener(onPercentChangeListener);

        this.beautyToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xs);
        this.vignetteToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xw);
        this.tiltShiftToggle = (MultiToggleImageButton) getView()
                .findViewById(R.id.xx);

        this.collageButton = (CollageView) getView().findViewById(R.id.xq);
        // The collage button starts from the default collage and shares the controller's collage
        // manager, which updateCollage later uses to redraw it.
        this.collageButton.setCollage(CameraConfig.defaultCollage,
                this.cameraController.getCollageManager());

        // collage
        this.collagePanelStub = (ViewStub) getView().findViewById(R.id.jk);

        this.stickerCanvasView = (PhotoStickerCanvasEditEmojiView) getView().findViewById(R.id.j7);
        this.coverView = getView().findViewById(R.id.jd);
        // The cover starts fully transparent. showCover fades it in before mode or camera
        // switches.
        this.coverView.setAlpha(0.0F);

        this.captureModeTabs = (ScrollTextLine) getView().findViewById(
                R.id.jn);

        // 点击可切换拍摄类型
        this.captureModeTabs
                .setOnTabClickListener(tabClickListener);
        // parameter setting view
        this.paramSettingView = (ParameterAdvanceSettingView2) getView().findViewById(
                R.id.it);
        this.paramSettingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finger-down on the parameter view closes it and consumes that event; other
                // event types pass through.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideParamAdvanceView();
                    return true;
                }
                return false;
            }
        });

        this.pipListStub = (ViewStub) getView().findViewById(R.id.jc);
        this.setupStickerButton();
        this.showSaleVipBanner();
        // The focus guide is anchored to storeButton, so that button must already be found. It is
        // shown only on a first ordinary launch, never for a picture, video or motion capture
        // intent.
        this.focusGuide = new FocusGuide(getView(), this.storeButton);
        if (!AppSettings.isGuideShown() && !isPictureCapture && !isVideoCapture && !isMotionCapture) {
            this.focusGuide.show();
        }

        // Theme drawables are applied once all fixed views are bound. Each toggle then takes its
        // initial state from settings or the controller.
        this.onThemeChanged();

        this.updateGridIcon();

        this.updateMirrorIcon(false);

        this.refreshFlashState();

        this.updateHdrIcon(false);

        this.updateTimerIcon();

        // Intent extras are handled last, after every view they can touch exists.
        this.handleIntent(this.mainActivity.getIntent());

        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "time for Activity startup: "
                    + (System.currentTimeMillis() - startTime));
        }

    }

    /**
     * Binds the sticker button, makes its image visible and starts its looping background
     * animation.
     */
    private void setupStickerButton() {

        this.stickerButton = getView().findViewById(R.id.a7_);
        this.stickerButtonImage = (ImageView) getView().findViewById(R.id.a7a);
        this.stickerButtonImage.setVisibility(View.VISIBLE);
        // click and anim
        startStickerAnimation();
    }

    /**
     * Applies launch extras in a fixed order: capture modes, tab, beauty, camera facing, filter
     * name, mode-2 package. The filter name applies only outside mode 2 and the package only
     * inside it, so both depend on the tab chosen just before.
     */
    public void handleIntent(Intent intent) {

        updateCaptureModes();

        int tabIndex = intent.getIntExtra(
                "com.jalvanex.camera.extra.SELECT_TAB", -1);
        // A missing extra gives -1, which selects no tab; 0, 1 and 2 select modes 0, 1 and 2.
        if (tabIndex == 0) {
            this.selectVideoTab();
        } else if (tabIndex == 1) {
            this.selectPhotoTab();
        } else if (tabIndex == 2) {
            this.selectPipTab();
        }

        // Turning beauty on also forces photo mode first.
        if (intent.getBooleanExtra("com.jalvanex.camera.extra.BEAUTY_ON", false)) {
            this.selectPhotoTab();
            this.enableBeauty();
        }

        int cameraFacing = intent.getIntExtra(
                "com.jalvanex.camera.extra.CAMERA_FACING", 0);
        // 1 requests the back camera and 2 the front; any other value leaves the facing alone. The
        // same codes later make clickedSwitchCamera and clickedBeauty refuse with a toast.
        if (cameraFacing == 1) {
            this.cameraController.setFacingBack();
        } else if (cameraFacing == 2) {
            this.cameraController.setFacingFront();
        }

        String filterName = intent
                .getStringExtra("com.jalvanex.camera.extra.FILTER_NAME");
        if (!TextUtils.isEmpty(filterName) && !this.captureModeTabs.isPipMode()) {
            setFilterByName(filterName);
        }

        String pipPackageName = intent
                .getStringExtra("com.jalvanex.camera.extra.PACKAGE_NAME");
        if (!TextUtils.isEmpty(pipPackageName) && this.captureModeTabs.isPipMode()) {
            this.pipItem = PipSceneLoader.loadItem(mainActivity, pipPackageName);
            this.loadPipItems();
        }

    }

    /**
     * Image capture, capture-and-share and capture-and-edit intents offer only photo mode. A video
     * capture intent offers only video. Every other launch offers all modes.
     */
    private void updateCaptureModes() {
        if (isImageCaptureIntent() || isCaptureAndShare() || isCaptureAndEdit()) {
            this.captureModeTabs.setPhotoCaptureMode();
        } else if (isVideoCaptureIntent()) {
            this.captureModeTabs.setVideoCaptureMode();
        } else {
            this.captureModeTabs.setAllCaptureMode();
        }
    }

    /**
     * The banner animates and becomes clickable only when sales and ads are allowed, the saved
     * preference shows no earlier dismissal, and AuxiliaryTaskManager also allows it. A click
     * hides the banner, saves the dismissal so later launches skip it, and opens the subscription
     * screen.
     */
    private void showSaleVipBanner() {
        final RelativeLayout banner = (RelativeLayout) getView().findViewById(R.id.jh);

        boolean bannerDismissed = PrefsHelper.getBoolean("pref_sale_vip_top");
        if (DeviceFeatures.isSaleEnabled() && AdEligibility.canShowAds()
                && !bannerDismissed && AuxiliaryTaskManager.getInstance().isSaleEnabled()) {
            banner.setBackgroundResource(R.drawable.sale_vip_animation);
            saleVipAnimation = (AnimationDrawable) (banner.getBackground());
            saleVipAnimation.setOneShot(false);
            // start() has no effect on a running AnimationDrawable, so stopping first makes the
            // loop restart from its first frame.
            if (saleVipAnimation.isRunning()) {
                saleVipAnimation.stop();
            }
            saleVipAnimation.start();
            banner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    banner.setVisibility(View.GONE);
                    PrefsHelper.saveBoolean("pref_sale_vip_top", Boolean.valueOf(true));
                    SVipActivity.startSVipActivity(mainActivity, 2, false);
                }
            });

        }
    }

    /**
     * Shows a two-step tip over the preview. The first tap replaces the first message and image
     * with the second; the next tap hides the tip and resets tilt-shift in the controller. The
     * view is inflated on first use and reused afterwards, always restarting at step one.
     */
    public void showTiltShiftTip() {
        if (this.tiltShiftTipView == null) {
            this.tiltShiftTipView = ((ViewStub) getView().findViewById(R.id.jm)).inflate();
            this.tiltShiftTipText = (TextView) this.tiltShiftTipView.findViewById(R.id.aex);
            this.tiltShiftTipImage = (ImageView) this.tiltShiftTipView.findViewById(R.id.aey);
        }
        this.tiltShiftTipText.setText(R.string.pg);
        this.tiltShiftTipImage.setImageResource(R.drawable.tiltshift_click_tip);
        this.tiltShiftTipView.setVisibility(View.VISIBLE);
        this.tiltShiftTipTouchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch, even a move, marks the tip as no longer visible before the event is
                // looked at.
                TiltShiftHelper.setTipVisible(false);
                // The back key calls this listener with a null view and event. This null check
                // lets that call act like a finger-down.
                if (event != null) {
                    // Only finger-down advances the tip. Later events of the same gesture are
                    // consumed without effect.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
                        return true;
                    }
                }
                // The current step is read from the displayed text, so the two strings must differ
                // for the steps to alternate.
                if (tiltShiftTipText.getText().toString()
                        .equals(getString(R.string.pg))) {
                    tiltShiftTipText.setText(R.string.ph);
                    tiltShiftTipImage.setImageResource(R.drawable.tiltshift_scale_tip);
                } else {
                    // finish showing tip
                    tiltShiftTipView.setVisibility(View.GONE);
                    cameraController.resetTiltShift();
                }
                return true;
            }
        };
        this.tiltShiftTipView.setOnTouchListener(this.tiltShiftTipTouchListener);
    }

    /**
     * Posts the mask update to the UI thread's queue. In square, rect or collage mode it masks the
     * preview down to a width-to-height ratio: 1.0, 0.75, or the collage's ratio for the current
     * orientation. In video mode, before a preview size is known, or when the ratio is not
     * positive, every mask animates back to zero.
     */
    public void updatePreviewMask() {
        this.uiHandler.post(new Runnable() {

            @Override
            public void run() {
                cameraContainer.requestLayout();
                if (CameraSettings.isSquarePicture()
                        || CameraSettings.isRectPicture()
                        || cameraController.getCollageManager().isCollageMode()) {
                    // width / height
                    float ratio;
                    if (cameraController.getCollageManager().isCollageMode()) {
                        ratio = cameraController.getCollageManager().getCollageRatio(currentOrientation);
                    } else if (CameraSettings.isSquarePicture()) {
                        ratio = 1.0f;
                    } else if (CameraSettings.isRectPicture()) {
                        ratio = 0.75f;
                    } else {
                        ratio = 0.0f;
                    }
                    PreviewSize size = cameraController.getPreviewSize();
                    if (!cameraController.isVideoMode()
                            && size != null
                            && ratio > 0) {
                        // A preview narrower than the target ratio gets top and bottom masks; a
                        // wider one gets side masks. For example, a 1080x1440 preview with ratio
                        // 1.0 gives (1440 - 1080) / 2 = 180 px top and bottom. A 1080x1080 preview
                        // with ratio 0.75 gives (1080 - 810) / 2 = 135 px on each side.
                        if ((float) size.getWidth()
                                / size.getHeight() <= ratio) {
                            // top/bottom
                            int margin = (int) ((size
                                    .getHeight() - size
                                    .getWidth() / ratio) / 2.0f);
                            animatePreviewLayout(0,
                                    margin);
                        } else {
                            // left/right
                            int margin = (int) ((size
                                    .getWidth() - ratio
                                    * size.getHeight()) / 2.0f);
                            animatePreviewLayout(margin,
                                    0);
                        }
                    } else {
                        resetPreviewMask();
                    }
                    collageButton.postInvalidate();
                } else {
                    resetPreviewMask();
                }
            }
        });
    }

    /**
     * Animates the preview masks to the given side widths and top/bottom heights.
     */
    private void animatePreviewLayout(int sideWidth, int edgeHeight) {
        // Ending a running set first jumps its masks to their final sizes, so the new animation
        // starts from settled widths and heights.
        if (previewMaskAnimator.isRunning()) {
            previewMaskAnimator.end();
        }
        previewMaskAnimator = new AnimatorSet();
        // ObjectAnimator drives these through setLayoutWidth and setLayoutHeight on
        // PreviewMaskView, starting from each mask's current measured size.
        ObjectAnimator animatorLeft = ObjectAnimator.ofInt(leftMask, "layoutWidth", leftMask.getWidth(),
                sideWidth);
        ObjectAnimator animatorRight = ObjectAnimator.ofInt(rightMask, "layoutWidth", rightMask.getWidth(),
                sideWidth);
        ObjectAnimator animatorTop = ObjectAnimator.ofInt(topMask, "layoutHeight", topMask.getHeight(),
                edgeHeight);
        ObjectAnimator animatorBottom = ObjectAnimator.ofInt(bottomMask, "layoutHeight",
                bottomMask.getHeight(),
                edgeHeight);
        previewMaskAnimator.playTogether(animatorLeft, animatorRight, animatorTop, animatorBottom);
        previewMaskAnimator.start();
    }

    /**
     * Animates all four masks to zero size, uncovering the whole preview.
     */
    private void resetPreviewMask() {
        animatePreviewLayout(0, 0);

    }

    /**
     * Swaps the bottom control panel and the filter panel by moving them vertically; isShow true
     * brings the filter panel in. A call made while an earlier toggle is animating is dropped
     * entirely, including its state change. The first call inflates the panel and runs the show
     * sequence.
     */
    private void toggleFilterPanel(boolean isShow) {
        if (this.filterPanelAnimating) {
            return;
        } else {
            this.filterPanelAnimating = true;
        }
        // Any toggle refreshes the vignette and tilt-shift toggles, without toasts.
        updateVignetteIcon(false);
        updateTiltShiftIcon(false);
        if (this.filterPanel == null) {
            this.initFilterPanel();
            // createSlideInAnimator moves a view down by its own height and createSlideOutAnimator
            // moves it up by its own height, both starting from its current y.
            ObjectAnimator panelAnimator = createSlideInAnimator(bottomControlPanel);
            panelAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The filter panel moves only after the control panel is out of the way.
                    // slideOutFilterPanel also clears filterPanelAnimating when its move ends.
                    CameraFragment.this.slideOutFilterPanel();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            panelAnimator.start();
            this.filterPanelShown = isShow;
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator hidePanelAnimator;
            ObjectAnimator showPanelAnimator;
            // Showing moves the control panel down, then the filter panel up, and scrolls the list
            // to the current filter. Hiding moves the filter panel down, then the control panel
            // up.
            if (isShow) {
                hidePanelAnimator = createSlideOutAnimator(filterPanel);
                showPanelAnimator = createSlideInAnimator(bottomControlPanel);
                this.filterAdapter.scrollToCurrent();
            } else {
                hidePanelAnimator = createSlideOutAnimator(bottomControlPanel);
                showPanelAnimator = createSlideInAnimator(filterPanel);
            }
            animatorSet.playSequentially(showPanelAnimator,
                    hidePanelAnimator);
            animatorSet.start();
            // The listener is added right after start() but still receives the end event, which is
            // what releases the guard.
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterPanelAnimating = false;

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

            });
            this.filterPanelShown = isShow;
        }
    }

    public FilterAdapter getFilterAdapter() {
        return this.filterAdapter;
    }

    /**
     * Fills the filter list from FilterLoader and handles taps. Tapping the selected entry takes a
     * picture, tapping another entry selects it, and in the old layout position 0 opens the filter
     * store instead.
     */
    private void setupFilterList() {
        filterAdapter = new FilterAdapter(mainActivity, FilterLoader.getFilterList(mainActivity),
                1);

        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // A second tap on the selected filter works as a shutter. In video mode it also
                // closes the panel. The tap is logged only when not in video mode.
                if (position == filterAdapter.getSelectedPosition()) {
                    cameraController.takePicture(false);
                    if (!cameraController.isVideoMode()) {
                        BgDataUploader.uploadOperatorReferrer("pic_cli_photo",
                                getFilterName(position));
                        BgDataUploader
                                .uploadOperator("pic_f_item_photo");
                    }
                    if (cameraController.isVideoMode()) {
                        toggleFilterPanel(false);
                    }
                } else {
                    if (AppSettings.isNewFilterLayout()) {
                        BgDataUploader.uploadOperatorReferrer("pic_cli_filter_pre",
                                getFilterName(position));
                        FilterInfo info = filterAdapter.getFilterInfo(position);
                        // A downloaded filter whose file is gone opens the store, and the entry is
                        // still picked afterwards.
                        if (info.getType() == FilterInfo.TYPE_DOWNLOADED) {
                            if (!new File(info.getPath()).exists()) {
                                StoreNavigator.open(mainActivity, 1006, 1);
                            }
                        }
                        pickFilter(position, view, true);
                    } else {
                        // In the old layout position 0 is the store entry. It opens the store with
                        // request code 1006, which onActivityResult handles, marks the tapped
                        // view, and switches the filter button to the normal style.
                        if (position == 0) {
                            StoreNavigator.open(mainActivity, 1006, 1, 2);
                            filterAdapter.setSelectedView(view);
                            newFilterStyle = false;
                            updateFilterIcon();
                            BgDataUploader.uploadRemarkEvent("custom_cli_fstore_c", "1");
                            BgDataUploader.uploadEntranceWithId("click_fstore", "-1", 1);
                            BgDataUploader.uploadOperatorEvent("custom_click_main_fstore");
                        } else {
                            BgDataUploader.uploadOperatorReferrer("pic_cli_filter_pre",
                                    getFilterName(position));
                            FilterInfo info = filterAdapter.getFilterInfo(position);
                            if (info.getType() == FilterInfo.TYPE_DOWNLOADED) {
                                if (!new File(info.getPath()).exists()) {
                                    StoreNavigator.open(mainActivity, 1006, 1);
                                }
                            }
                            pickFilter(position, view, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Releases the controller and stops the banner animation. The receiver is unregistered only in
     * secure mode, matching setWindowFlagsForCamera; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.cameraController.release();
        if (secureCamera) {
            this.mainActivity.unregisterReceiver(screenOffReceiver);
        }
        if (saleVipAnimation != null) {
            if (saleVipAnimation.isRunning()) {
                saleVipAnimation.stop();
            }
        }
    }

    /**
     * Volume keys are consumed on release as well as on press. The focus key's release goes to the
     * controller. Every other key returns false so the caller handles it.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onKeyUp: " + keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                break;
            case KeyEvent.KEYCODE_FOCUS:
                this.cameraController.setCameraKeyPressed(false);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Back closes one layer per press, in this order: the guide, the tilt-shift tip, the settings
     * panel, the collage panel, the filter panel, the sticker panel, the download prompt, the
     * focus guide, the parameter view, a pending capture, then a chosen collage. Only when none
     * applies does it return false, leaving back to the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onKeyDown: " + keyCode);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                    guideView.setVisibility(View.GONE);
                    return true;
                }
                if (tiltShiftTipView != null && tiltShiftTipView.getVisibility() == View.VISIBLE) {
                    // Calling the tip's listener with nulls advances or closes the tip exactly as
                    // a finger-down would.
                    this.tiltShiftTipTouchListener.onTouch(null, null);
                    return true;
                }
                if (isSettingsPanelShown()) {
                    hideSettingsPanel();
                    return true;
                }
                if (isCollagePanelShown()) {
                    hideCollagePanel();
                    return true;
                }
                if (filterPanelShown) {
                    toggleFilterPanel(false);
                    return true;
                }
                if (stickerPanelShown) {
                    toggleStickerPanel(false);
                    return true;
                }
                if (!DownloadTracker.isDisabled() && DownloadTracker.shouldShow(mainActivity)) {
                    DownloadTracker.show(mainActivity);
                    return true;
                }
                // When dismiss() returns true the press is consumed. Otherwise the remaining
                // checks run, and falling through all of them breaks out to return false.
                if (!focusGuide.dismiss()) {
                    if (paramSettingView.isVisible()) {
                        hideParamAdvanceView();
                        return true;
                    }
                    if (this.cameraController.hasPendingCapture()) {
                        this.cameraController.cancelPendingCapture();
                        return true;
                    }
                    if (this.cameraController.getCollageManager().isCollageMode()) {
                        // Back while in collage mode selects collage 0 instead of leaving the
                        // screen.
                        this.cameraController.selectCollage(0);
                        return true;
                    }
                    break;
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                // Volume keys and the camera key act as shutters. Outside video mode the capture
                // is also logged with the current filter name.
                this.cameraController.takePicture(false);
                if (!this.cameraController.isVideoMode()) {
                    BgDataUploader.uploadOperatorReferrer("pic_volume_photo", getCurrentFilterName());
                }
                return true;
            case KeyEvent.KEYCODE_FOCUS:
                // Only the first down event of a held focus key reaches the controller;
                // auto-repeats are swallowed but still consumed.
                if (event.getRepeatCount() == 0) {
                    this.cameraController.setCameraKeyPressed(true);
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                return false;
            case KeyEvent.KEYCODE_ZOOM_IN:
                this.cameraController.zoomIn();
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                this.cameraController.zoomOut();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * The last location known to CameraHelper. Locating runs only between onResume and onPause.
     */
    public Location getLocation() {
        return this.cameraHelper.getLastLocation();
    }

    /**
     * Reads the new-filter-style flag again and redraws the filter button only when the value
     * changed.
     */
    private void refreshFilterStyle() {
        boolean newStyle = DeviceUtils.isNewFilterStyle();
        if (newStyle != newFilterStyle) {
            newFilterStyle = newStyle;
            updateFilterIcon();
        }
    }

    /**
     * Shows the store badges on every inflated top bar while DeviceUtils reports a pending item,
     * and hides them otherwise. A pending item combined with the new filter style also marks the
     * edit bar and the filter button. onStart creates editBarHelper through initFilterPanel before
     * calling this.
     */
    private void refreshGalleryIcons() {
        if (DeviceUtils.isPending()) {
            if (this.storeBadge != null) {
                this.storeBadge.setVisibility(View.VISIBLE);
            }
            if (this.videoStoreBadge != null) {
                this.videoStoreBadge.setVisibility(View.VISIBLE);
            }
            if (this.motionStoreBadge != null) {
                this.motionStoreBadge.setVisibility(View.VISIBLE);
            }
            if (DeviceUtils.isNewFilterStyle()) {
                editBarHelper.showNewMark();
                newFilterStyle = true;
                updateFilterIcon();
            }
        } else {
            if (this.storeBadge != null) {
                this.storeBadge.setVisibility(View.GONE);
            }
            if (this.videoStoreBadge != null) {
                this.videoStoreBadge.setVisibility(View.GONE);
            }
            if (this.motionStoreBadge != null) {
                this.motionStoreBadge.setVisibility(View.GONE);
            }
        }

    }

    /**
     * For share, edit and motion intents, a filter name in the intent replaces the current one.
     * The filter panel is then built, the controller started, and reloadFilters reapplies the
     * selection by name. Push registration runs on every start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Intent intent = this.mainActivity.getIntent();
        if (this.isCaptureAndShare() || this.isCaptureAndEdit() || this.isMotionCaptureAndShare()
                || this.isMotionCaptureIntent()) {
            String filterName = intent
                    .getStringExtra("com.jalvanex.camera.extra.FILTER_NAME");
            if (filterName != null) {
                this.currentFilterName = filterName;
            }
        }
        // initFilterPanel creates the adapter that reloadFilters needs. It does nothing after its
        // first call.
        if (this.currentFilterName != null) {
            initFilterPanel();
        }
        cameraController.onStart();
        refreshFilterStyle();
        reloadFilters();

        refreshGalleryIcons();

        PushRegistrar.register(mainActivity, "1");
    }

    /**
     * Stops the controller and drops a queued message 13, which onResume posts.
     */
    @Override
    public void onStop() {
        super.onStop();
        cameraController.onStop();
        uiHandler.removeMessages(13);
    }

    /**
     * Both arguments are ignored; any record-state change refreshes the store badges.
     */
    public void onRecordStateChanged(int recordState, String errorMessage) {
        refreshGalleryIcons();
    }

    /**
     * Registers everything that onPause undoes: both sensor listeners, the orientation listener,
     * location updates and the gallery receiver. It also lays out the icons for the current
     * rotation and reloads the gallery thumbnail without animation.
     */
    @Override
    public void onResume() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onResume");
        }
        super.onResume();

        this.sensorHelper.registerAccelListener(this.accelListener);
        this.sensorHelper.registerGyroListener(this.gyroListener);
        this.orientationListener.enable();
        this.cameraHelper.startLocating();
        this.layoutUi();
        updateGalleryIcon(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_gallary_icon");
        intentFilter.addAction("action_activity_result");
        this.mainActivity.registerReceiver(galleryReceiver, intentFilter);
        this.cameraController.onResume();

        this.resumedOnce = true;
        // Removing first keeps at most one message 13 queued across repeated resumes.
        uiHandler.removeMessages(13);
        uiHandler.sendEmptyMessageDelayed(13, 0L);
    }

    /**
     * Returns at once while isStateActive() is true. Otherwise it tells the controller the screen
     * is hidden and, for launches that are not external capture intents, shows the focus guide
     * again once a view exists.
     */
    @Override
    public void onHiddenChanged() {
        if (isStateActive()) {
            return;
        }
        super.onHiddenChanged();
        if (this.cameraController != null) {
            this.cameraController.onHidden();
        }
        if (getView() != null && !isExternalCaptureIntent()) {
            this.focusGuide.show();
        }
    }

    /**
     * Acts only while isStateActive() is true. The cover goes to full opacity immediately, so the
     * preview stays covered until hideCover is called.
     */
    @Override
    public void onVisibleChanged() {
        if (!isStateActive()) {
            return;
        }
        super.onVisibleChanged();
        if (this.cameraController != null) {
            showCoverImmediately();
            this.cameraController.onVisible();
        }
    }

    /**
     * Undoes onResume, so no sensor, orientation, location or broadcast callback reaches the
     * fragment while it is paused.
     */
    @Override
    public void onPause() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onPause");
        }
        super.onPause();

        this.sensorHelper.unregisterAccelListener(this.accelListener);
        this.sensorHelper.unregisterGyroListener(this.gyroListener);
        this.orientationListener.disable();
        this.cameraHelper.stopLocating();
        this.cameraController.onPause();
        this.mainActivity.unregisterReceiver(this.galleryReceiver);
    }

    /**
     * Works out how far the icons must turn to stay upright, from the display rotation and the
     * last snapped device orientation. It gives that angle to the controller and rotates every
     * icon by it, including icons on optional bars that have been inflated.
     */
    public void layoutUi() {
        int degrees = 0;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "layoutUI");
        }

        // Handle the rotation of the buttons.
        switch (mainActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        // Find out the current rotation of the Camera, calculate the
        // relative rotation and set the UI accordingly.
        int relativeOrientation = (this.currentOrientation + degrees) % 360;

        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment",
                    "    mCurrentOrientation = " + this.currentOrientation);
            DebugLog.debug("CameraFragment", "    degrees = " + degrees);
            DebugLog.debug("CameraFragment", "    relative_orientation = "
                    + relativeOrientation);
        }

        // Example: display rotation 90 and device orientation 90 give a relative 180 and an icon
        // rotation of (360 - 180) % 360 = 180.
        int degree = (360 - relativeOrientation) % 360;
        this.cameraController.setDisplayRotation(degree);

        // Every icon is assumed to share the shutter's rotation, which serves as the start angle
        // for all of them.
        float current = this.takePhotoButton.getRotation();

        // rotate the icons.
        if (degree - current > 180.0f) {
            // This takes the short way round: from a current rotation of 0, a target of 270
            // becomes -90, so icons turn 90 degrees back instead of 270 forward.
            degree -= 360;
        }

        RotationUtils.rotate(this.takePhotoButton, current, degree);
        RotationUtils.rotate(this.storeButton, current, degree);

        RotationUtils.rotate(this.mirrorToggle, current, degree);
        RotationUtils.rotate(this.gridToggle, current, degree);
        RotationUtils.rotate(this.hdrToggle, current, degree);
        RotationUtils.rotate(this.settingsButton, current, degree);

        RotationUtils.rotate(this.toastText, current, degree);

        RotationUtils.rotate(this.switchCameraButton, current, degree);
        RotationUtils.rotate(this.galleryLayout, current, degree);
        RotationUtils.rotate(this.flashToggle, current, degree);
        // The video and motion bars exist only after their stubs are inflated. Each bar's
        // switch-camera button shows whether its whole set is present.
        if (this.videoSwitchCameraButton != null) {
            RotationUtils.rotate(this.videoStoreButton, current, degree);
            RotationUtils.rotate(this.videoSwitchCameraButton, current, degree);
            RotationUtils.rotate(this.videoFlashToggle, current, degree);
            RotationUtils.rotate(this.videoSettingsButton, current, degree);
        }

        if (this.motionSwitchCameraButton != null) {
            RotationUtils.rotate(this.motionStoreButton, current, degree);
            RotationUtils.rotate(this.motionSwitchCameraButton, current, degree);
            RotationUtils.rotate(this.motionFlashToggle, current, degree);
            RotationUtils.rotate(this.motionSettingsButton, current, degree);
        }

        RotationUtils.rotate(this.delayToggle, current, degree);
        if (this.motionDelayToggle != null) {
            RotationUtils.rotate(this.motionDelayToggle, current, degree);
        }
        RotationUtils.rotate(this.filterButton, current, degree);
        RotationUtils.rotate(this.randomFilterButton, current, degree);
        RotationUtils.rotate(this.videoPauseButton, current, degree);
        RotationUtils.rotate(this.beautyToggle, current, degree);
        RotationUtils.rotate(this.vignetteToggle, current, degree);
        RotationUtils.rotate(this.tiltShiftToggle, current, degree);
        RotationUtils.rotate(this.collageButton, current, degree);

        // rotate collage image
        cameraController.getCollageManager().rotate(current, degree);

        if (this.collageDelayToggle != null) {
            RotationUtils.rotate(this.collageDelayToggle, current, degree);
        }
        if (this.collageSwitchToggle != null) {
            RotationUtils.rotate(this.collageSwitchToggle, current, degree);
        }

    }

    /**
     * Snaps sensor readings to 0, 90, 180 or 270, with a dead band of 60 degrees around the
     * current value, so small wobbles never relayout the icons. The controller receives the
     * reading either way.
     */
    private void handleOrientation(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky, we still have
        // the correct orientation.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
        // Distance is measured round the circle: 340 against 0 gives 20, not 340.
        int diff = Math.abs(orientation - this.currentOrientation);
        if (diff > 180) {
            diff = 360 - diff;
        }
        // avoid repeated relayout on small changes
        if (diff > 60) {
            // Rounds to the nearest multiple of 90. For example, 75 becomes (75 + 45) / 90 * 90 =
            // 90, and 350 becomes 360, which % 360 turns into 0.
            orientation = (orientation + 45) / 90 * 90;
            orientation = orientation % 360;
            if (orientation != this.currentOrientation) {
                this.currentOrientation = orientation;
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment",
                            "mCurrentOrientation is now: "
                                    + this.currentOrientation);
                }
                layoutUi();
                // A new orientation also changes the collage ratio, and so the preview masks,
                // through updateCollage.
                updateCollage();
            }
        }
        // When the change is 60 degrees or less, the raw reading is passed on; the controller rounds it.
        this.cameraController.setOrientation(orientation);

    }

    /**
     * The controller learns of the change before the base class handles it.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onConfigurationChanged()");
        }

        this.cameraController.onConfigChanged();
        super.onConfigurationChanged(config);
    }

    /**
     * Keeps the photo delay toggle and, once inflated, the motion delay toggle in step with
     * timerIndex. State n shows the nth delay image set in onThemeChanged.
     */
    private void updateTimerIcon() {
        this.delayToggle.setState(this.timerIndex);
        if (this.motionDelayToggle != null) {
            this.motionDelayToggle.setState(this.timerIndex);
        }
    }

    /**
     * Maps a flash mode to a toggle state that indexes the image list set in onThemeChanged: torch
     * 3, on 1, auto 2, and anything else, including null, 0. The video toggle is made visible in
     * every case; refreshFlashState hides it again during recording or motion.
     */
    private void updateFlashIcon(String mode) {
        if ("flash_torch".equals(mode)) {
            this.flashToggle.setState(3);
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setState(3);
                this.videoFlashToggle.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashToggle != null) {
                this.motionFlashToggle.setState(3);
            }

        } else if ("flash_on".equals(mode)) {
            this.flashToggle.setState(1);
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setState(1);
                this.videoFlashToggle.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashToggle != null) {
                this.motionFlashToggle.setState(1);
            }
        } else if ("flash_auto".equals(mode)) {
            this.flashToggle.setState(2);
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setState(2);
                this.videoFlashToggle.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashToggle != null) {
                this.motionFlashToggle.setState(2);
            }
        } else {
            this.flashToggle.setState(0);
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setState(0);
                this.videoFlashToggle.setVisibility(View.VISIBLE);
            }
            if (this.motionFlashToggle != null) {
                this.motionFlashToggle.setState(0);
            }
        }
    }

    /**
     * Devices with a light use states 4 and 5, which are the light-off and light-on images at the
     * end of the same six-image list.
     */
    private void updateLightIcon(boolean isOn) {
        if (isOn) {
            this.flashToggle.setState(5);
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setState(5);
            }
            if (this.motionFlashToggle != null) {
                this.motionFlashToggle.setState(5);
            }
        } else {
            this.flashToggle.setState(4);
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setState(4);
            }

            if (this.motionFlashToggle != null) {
                this.motionFlashToggle.setState(4);
            }
        }
    }

    /**
     * Writes the window's brightness override and applies it. refreshFlashState uses full
     * brightness while the light is on.
     */
    private void setMaxBrightness(boolean isOn) {
        WindowManager.LayoutParams lp = this.mainActivity.getWindow()
                .getAttributes();
        if (isOn) {
            lp.screenBrightness = 1.0f;
        } else {
            // screen is restored to "use system setting"
            lp.screenBrightness = -1.0f;
        }
        this.mainActivity.getWindow().setAttributes(lp);
    }

    /**
     * May be called from any thread; the icon refresh and the optional text both happen on the UI
     * thread.
     */
    public void onFlashModeChanged(final String mode, final boolean showToast) {
        this.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshFlashState();
                if (showToast) {
                    // Message code 0 makes the handler show msg.obj as short on-screen text for
                    // one second.
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getFlashModeText(mode);
                    uiHandler.sendMessage(msg);
                }
            }

        });

    }

    /**
     * Uses the same mode strings as updateFlashIcon, and any other value falls through to the off
     * text.
     */
    private String getFlashModeText(String mode) {
        if ("flash_torch".equals(mode)) {
            return this.getString(R.string.gx);
        } else if ("flash_on".equals(mode)) {
            return this.getString(R.string.gw);
        } else if ("flash_auto".equals(mode)) {
            return this.getString(R.string.gu);
        } else {
            return this.getString(R.string.gv);
        }
    }

    /**
     * On devices with a light, the button flips the stored light setting and shows text only when
     * turning it on. Otherwise it asks the controller to step to the next flash mode.
     */
    public void clickedFlash(View v) {
        if (this.cameraController.hasLight()) {
            BgDataUploader.uploadOperator("pic_click_light");
            boolean isOn = !CameraSettings.isLightOn();
            CameraSettings.setLightOn(isOn);
            if (isOn) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = this.getString(R.string.gi);
                this.uiHandler.sendMessage(msg);
            }
            this.refreshFlashState();
        } else {
            BgDataUploader.uploadOperator("pic_cli_lights");
            this.cameraController.switchFlashMode();
        }
    }

    /**
     * Ratio changes are refused in collage mode once a collage shot has been captured. Otherwise
     * square is set, rect cleared and the icons refreshed.
     */
    public void clickedSquareRatio(View v) {
        if (!this.cameraController.getCollageManager().isCollageMode()
                || this.cameraController.getCollageManager().getCapturedCount() == 0) {
            BgDataUploader.uploadOperator("pic_cli_squre");
            CameraSettings.setSquarePicture(true);
            CameraSettings.setRectPicture(false);
            this.updateRatioIcons();
        }
    }

    /**
     * Same guard as clickedSquareRatio; here rect is set and square cleared.
     */
    public void clickedRectRatio(View v) {
        if (!this.cameraController.getCollageManager().isCollageMode()
                || this.cameraController.getCollageManager().getCapturedCount() == 0) {
            BgDataUploader.uploadOperator("pic_cli_rect");
            CameraSettings.setSquarePicture(false);
            CameraSettings.setRectPicture(true);
            this.updateRatioIcons();
        }
    }

    /**
     * Same guard; here both square and rect flags are cleared.
     */
    public void clickedNormalRatio(View v) {
        if (!this.cameraController.getCollageManager().isCollageMode()
                || this.cameraController.getCollageManager().getCapturedCount() == 0) {
            BgDataUploader.uploadOperator("pic_cli_normal");
            CameraSettings.setSquarePicture(false);
            CameraSettings.setRectPicture(false);
            this.updateRatioIcons();
        }
    }

    /**
     * Picks the normal-ratio icon from the inverse of the controller's ratio, compared within 0.01
     * with 9:16, 2:3, 3:4 and 1:1. It hides the square or rect button when the normal ratio
     * already equals it. For example, a ratio of 1.7778 gives 0.5625 and the 9:16 icons. A ratio
     * of 0 or less keeps the "other" icons and leaves visibility unchanged.
     */
    public void updateRatioIcons() {
        int drawableIconNormal = R.drawable.main_top_ratio_other;
        int drawableIconChecked = R.drawable.main_top_ratio_other_checked;
        if (this.cameraController.getRatio() > 0.0) {
            double ratio = 1.0d / this.cameraController.getRatio();
            if (Math.abs(ratio - 0.5625) <= 0.01f) {
                drawableIconNormal = R.drawable.main_top_ratio_9_16;
                drawableIconChecked = R.drawable.main_top_ratio_9_16_checked;
                this.ratioSquareButton.setVisibility(View.VISIBLE);
                this.ratioRectButton.setVisibility(View.VISIBLE);
                this.ratioDivider.setVisibility(View.VISIBLE);
            } else if (Math.abs(ratio - 0.6666666865348816) <= 0.01f) {
                drawableIconNormal = R.drawable.main_top_ratio_2_3;
                drawableIconChecked = R.drawable.main_top_ratio_2_3_checked;
                this.ratioSquareButton.setVisibility(View.VISIBLE);
                this.ratioRectButton.setVisibility(View.VISIBLE);
                this.ratioDivider.setVisibility(View.VISIBLE);
            } else if (Math.abs(ratio - 0.75) <= 0.01f) {
                drawableIconChecked = R.drawable.main_top_ratio_3_4_checked;
                this.ratioRectButton.setVisibility(View.GONE);
                this.ratioDivider.setVisibility(View.GONE);
                drawableIconNormal = R.drawable.main_top_ratio_3_4;
            } else if (Math.abs(ratio - 1.0) <= 0.01f) {
                drawableIconChecked = R.drawable.main_top_ratio_1_1_checked;
                this.ratioSquareButton.setVisibility(View.GONE);
                this.ratioDivider.setVisibility(View.GONE);
                drawableIconNormal = R.drawable.main_top_ratio_1_1;
            } else {
                drawableIconNormal = R.drawable.main_top_ratio_other;
                drawableIconChecked = R.drawable.main_top_ratio_other_checked;
                this.ratioSquareButton.setVisibility(View.VISIBLE);
                this.ratioRectButton.setVisibility(View.VISIBLE);
                this.ratioDivider.setVisibility(View.VISIBLE);
            }
        }
        // A square or rect choice is drawn checked only while its button is visible. If that
        // button is hidden, for example because 1:1 is the normal ratio, the normal button is
        // drawn checked instead. The preview is refreshed at the end in every case.
        if (ratioSquareButton.getVisibility() == View.VISIBLE
                && CameraSettings.isSquarePicture()) {
            this.ratioNormalButton.setImageDrawable(getThemeDrawable(drawableIconNormal));
            this.ratioSquareButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1_checked));
            this.ratioRectButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4));
        } else if (this.ratioRectButton.getVisibility() == View.VISIBLE
                && CameraSettings.isRectPicture()) {
            this.ratioNormalButton.setImageDrawable(getThemeDrawable(drawableIconNormal));
            this.ratioSquareButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1));
            this.ratioRectButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4_checked));
        } else {
            this.ratioNormalButton.setImageDrawable(getThemeDrawable(drawableIconChecked));
            this.ratioSquareButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_1_1));
            this.ratioRectButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_ratio_3_4));
        }
        this.cameraController.refreshPreview();
    }

    /**
     * Runs on the UI thread. State 1 requires HDR to be both supported and enabled, and only then
     * is the optional text sent.
     */
    public void updateHdrIcon(final boolean showToast) {
        this.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (cameraController.isHdrSupported() && cameraController.isHdrEnabled()) {
                    if (cameraController.isHdrSupported()) {
                        hdrToggle.setState(1);
                        if (showToast) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = getString(R.string.i5);
                            uiHandler.sendMessage(msg);
                        }
                    } else {
                        hdrToggle.setState(0);
                    }
                } else {
                    hdrToggle.setState(0);
                }
            }
        });

    }

    /**
     * Ignored in video mode. Unless isHdrBlocked() is true, HDR is refused with a toast while the
     * light, vignette, either tilt-shift or a filter is active, checked in that order. Otherwise
     * the stored HDR flag is flipped through the controller and the icon refreshed with text.
     */
    public void clickedHdr(View v) {
        if (this.cameraController.isVideoMode()) {
            return;
        }

        if (!this.cameraController.isHdrBlocked()) {
            if (this.cameraController.hasLight()) {
                Toast.makeText(mainActivity, R.string.i3, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (this.cameraController.isVignetteOn()) {
                Toast.makeText(mainActivity, R.string.i4, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (this.cameraController.isLinearTiltShiftOn()
                    || this.cameraController.isRadialTiltShiftOn()) {
                Toast.makeText(mainActivity, R.string.i1, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (this.cameraController.isFilterApplied()) {
                Toast.makeText(mainActivity, R.string.i2, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        BgDataUploader.uploadOperator("pic_cli_hdr");

        this.cameraController.setHdr(!CameraSettings.isHdrOn());
        updateHdrIcon(true);
    }

    /**
     * Steps through TIMER_VALUES and wraps: index 3 ("10") plus 1, mod 4, gives 0 ("0"). The new
     * value is saved and shown briefly, for example as "5s".
     */
    public void clickedTimer(View v) {
        BgDataUploader.uploadOperator("pic_cli_timer");
        this.timerIndex = (this.timerIndex + 1) % TIMER_VALUES.length;
        CameraSettings.setTimerValue(TIMER_VALUES[this.timerIndex]);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = TIMER_VALUES[this.timerIndex] + "s";
        uiHandler.sendMessage(msg);
        this.updateTimerIcon();
    }

    /**
     * A launch that fixes the facing through the intent extra blocks switching with a toast.
     * Otherwise the switch runs behind the cover once it has faded in.
     */
    public void clickedSwitchCamera(View v) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "clickedSwitchCamera");
        }
        if (isFacingBackRequested()) {
            Toast.makeText(mainActivity, R.string.cg, Toast.LENGTH_SHORT).show();
        } else if (isFacingFrontRequested()) {
            Toast.makeText(mainActivity, R.string.cf, Toast.LENGTH_SHORT).show();
        } else {
            this.showCover(new Runnable() {

                @Override
                public void run() {
                    BgDataUploader.uploadOperator("pic_cli_front");
                    cameraController.switchCamera();
                }
            });
        }
    }

    /**
     * Text is shown only when mirroring is on and the caller asks for it.
     */
    public void updateMirrorIcon(boolean toast) {
        if (this.cameraController.isMirrorOn()) {
            this.mirrorToggle.setState(1);
            if (toast) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = this.getString(R.string.ht);
                this.uiHandler.sendMessage(msg);
            }
        } else {
            this.mirrorToggle.setState(0);
        }
    }

    public void clickedMirror(View v) {
        if (this.cameraController.isMirrorOn()) {
            this.cameraController.setMirror(false);
        } else {
            this.cameraController.setMirror(true);
        }
        this.updateMirrorIcon(true);
    }

    /**
     * The focus overlay is invalidated so it redraws for the new grid setting.
     */
    public void updateGridIcon() {
        if (CameraSettings.isGridOn()) {
            this.gridToggle.setState(1);
        } else {
            this.gridToggle.setState(0);
        }
        this.focusOverlay.invalidate();
    }

    /**
     * Flips the stored grid setting, showing text only when turning it on.
     */
    public void clickedGrid(View v) {
        if (CameraSettings.isGridOn()) {
            CameraSettings.setGridOn(false);
        } else {
            CameraSettings.setGridOn(true);

            Message msg = new Message();
            msg.what = 0;
            msg.obj = this.getString(R.string.pp);
            this.uiHandler.sendMessage(msg);
        }
        this.updateGridIcon();
    }

    /**
     * Brings the flash button and screen brightness in line with the device, on the UI thread.
     * With a light, the icon and brightness follow the light setting. Otherwise the flash mode
     * picks the icon, the video toggle is hidden during recording or motion, and brightness
     * returns to the system value.
     */
    public void refreshFlashState() {
        this.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (cameraController.hasLight()) {
                    updateLightIcon(CameraSettings.isLightOn());
                    setMaxBrightness(CameraSettings.isLightOn());
                } else {
                    updateFlashIcon(cameraController.getFlashMode());
                    if ((cameraController.isRecordingActive() || cameraController.isMotionActive())
                            && videoFlashToggle != null) {
                        videoFlashToggle.setVisibility(View.GONE);
                    }
                    setMaxBrightness(false);
                }
            }

        });
    }

    /**
     * An open collage panel is closed before the settings panel is considered, so one tap never
     * jumps straight from one panel to the other.
     */
    private void clickedSettingsToggle(View v) {
        BgDataUploader.uploadOperator("pic_cli_switch");
        if (isCollagePanelShown()) {
            hideCollagePanel();
        } else if (isSettingsPanelShown()) {
            hideSettingsPanel();
        } else {
            showSettingsPanel();
        }
    }

    /**
     * Starts the settings activity through runOnUiThread, so any thread may call this;
     * openPipCamera below works the same way.
     */
    public void openSettings() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "openSettings");
        }
        BgDataUploader.uploadOperator("pic_cli_ca_setting");
        this.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mainActivity, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    // open pip camera
    public void openPipCamera() {
        this.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mainActivity,
                        PipRealTimeCameraActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Locks portrait, keeps the screen on and requests fullscreen low-profile system UI on both
     * the window and the root view. In secure mode the window also shows over the lock screen and
     * screenOffReceiver is registered. It uses getView(), so it needs the view created by
     * onCreateView.
     */
    private void setWindowFlagsForCamera() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "setWindowFlagsForCamera");
        }
        this.mainActivity
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.mainActivity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams lp = this.mainActivity.getWindow()
                .getAttributes();

        // Set full screen.
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (secureCamera) {
            lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

            IntentFilter lockIntentFilter = new IntentFilter(
                    Intent.ACTION_SCREEN_OFF);
            this.mainActivity.registerReceiver(screenOffReceiver,
                    lockIntentFilter);
        }
        this.mainActivity.getWindow().setAttributes(lp);
        getView().setSystemUiVisibility(lp.systemUiVisibility);
    }

    /**
     * Clears any bitmap first, then puts the default drawable on both icon layers.
     */
    public void updateGalleryIconToBlank() {
        this.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment",
                            "updateGalleryIconToBlank");
                }
                galleryIcon.setImageBitmap(null);
                galleryIcon.setImageResource(R.drawable.gallery);
                galleryIconBackground.setImageResource(R.drawable.gallery);
            }
        });

    }

    /**
     * Rotates the given bitmap by degree and crops it to the icon's current size, then slides it
     * in. A null bitmap leaves the icon unchanged.
     */
    public void updateGalleryIcon(Bitmap bitmap, int degree) {
        if (bitmap != null) {
            this.hasGalleryMedia = true;
            // Re-size to shape image view.
            updateGalleryIconToBitmap(ImageUtils.rotateAndCrop(bitmap, degree,
                    this.galleryIcon.getWidth(), this.galleryIcon.getHeight(), true), true);
        }

    }

    /**
     * With animation, the front icon takes the new bitmap at once and slides down from one icon
     * width above. The background layer switches only when the 500 ms slide ends, so the old
     * thumbnail stays visible behind it.
     */
    public void updateGalleryIconToBitmap(final Bitmap bitmap, final boolean isAnimate) {
        this.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment",
                            "updateGalleryIconToBitmap");
                }
                if (isAnimate) {
                    Animation anim = new TranslateAnimation(0.0F, 0.0F,
                            -galleryIcon.getWidth(), 0.0F);
                    anim.setDuration(500L);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            galleryIconBackground.setImageBitmap(bitmap);
                        }
                    });
                    galleryIcon.setImageBitmap(bitmap);
                    galleryIcon.startAnimation(anim);
                } else {
                    galleryIcon.setImageBitmap(bitmap);
                    galleryIconBackground.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 更新用户的video和image缩略图
     */
    public void updateGalleryIcon(final boolean isAnimate) {
        // The media query and thumbnail decoding run on a new thread, and both result paths post
        // back with runOnUiThread. Images are rotated by their stored degree, videos are used as
        // returned, and a missing item or thumbnail falls back to the default icon.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Bitmap bitmap = null;
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment", "updateGalleryIcon");
                }

                long updateStartTime = System.currentTimeMillis();

                BitmapBean mediaData = ImageUtils.getLatestMedia(mainActivity,
                        CameraSettings.getDataPath());
                if (mediaData != null) {
                    hasGalleryMedia = true;
                    if (MediaTypes.isImage(mediaData.mType)) {
                        bitmap = ImageUtils.rotateBitmap(MediaStore.Images.Thumbnails
                                .getThumbnail(mainActivity.getContentResolver(),
                                        mediaData.mId,
                                        MediaStore.Images.Thumbnails.MINI_KIND,
                                        null), mediaData.mDegree);
                    } else {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(mainActivity.getContentResolver(),
                                mediaData.mId,
                                MediaStore.Video.Thumbnails.MINI_KIND, null);
                    }
                } else {
                    hasGalleryMedia = false;
                }
                if (bitmap != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("CameraFragment",
                                "set gallery button to thumbnail");
                    }
                    updateGalleryIconToBitmap(bitmap, isAnimate);
                } else {
                    if (DebugLog.isEnabled()) {
                        DebugLog.debug("CameraFragment",
                                "set gallery button to blank");
                    }
                    updateGalleryIconToBlank();
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.debug("CameraFragment", "time to update gallery icon: "
                            + (System.currentTimeMillis() - updateStartTime));
                }
            }
        })
                .start();
    }

    /**
     * External capture launches may not open the gallery and get a toast instead. Other launches
     * open the picture viewer by component name with a custom transition.
     */
    public void clickedGallery(View v) {
        if (isExternalCaptureIntent()) {
            Toast.makeText(mainActivity, R.string.lb, Toast.LENGTH_SHORT)
                    .show();
        } else {
            ComponentName compName = new ComponentName("com.jalvanex.camera",
                    "com.jalvanex.camera.image.PictureViewActivity");
            Intent intent = new Intent();
            intent.setComponent(compName);
            startActivity(intent);
            this.mainActivity.overridePendingTransition(R.anim.a4,
                    R.anim.a5);
            BgDataUploader.uploadOperator("pic_cli_lib");
        }
    }

    public void pauseImageCache() {
        ImageCacheManager.getInstance().pause();
    }

    public void resumeImageCache() {
        ImageCacheManager.getInstance().resume();
    }

    /**
     * The controller writes its own state into the bundle, which onActivityCreated later passes to
     * a new controller.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("CameraFragment", "onSaveInstanceState");
        }
        super.onSaveInstanceState(outState);
        if (this.cameraController != null) {
            this.cameraController.saveState(outState);
        }
    }

    public Handler getUiHandler() {
        return this.uiHandler;
    }

    /**
     * A single item makes the options menu available to the menu key, which onMenuOpened turns
     * into a settings-panel toggle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add("menu");
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only in photo mode does the menu key toggle the settings panel; false is returned either
     * way.
     */
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (this.captureModeTabs.isPhotoMode()) {
            this.clickedSettingsToggle(null);
        }
        return false;
    }

    /**
     * Reshapes the screen for tabType 0 (video), 1 (photo) or 2 (motion): shutter buttons, filter
     * and sticker buttons, then the top bar. tabIndex picks the bar to slide away: 0 video, 2
     * motion, otherwise photo. The video and motion bars are inflated on first use and swapped in
     * after their first layout, once their heights are known.
     */
    public void setCaptureMode(final int tabIndex, final int tabType) {
        if (tabType == 1) {
            // photo
            this.filterButton.setVisibility(View.VISIBLE);
            this.randomFilterButton.setVisibility(View.VISIBLE);
            this.takePhotoButton.setVisibility(View.VISIBLE);
            this.takeVideoButton.setVisibility(View.GONE);
            this.takeMotionButton.setVisibility(View.GONE);
            this.videoPauseButton.setVisibility(View.GONE);
            this.videoCaptureButton.setVisibility(View.GONE);
            this.galleryLayout.setVisibility(View.VISIBLE);
            this.updateStickerVisibility(true);
            if (this.stickerButton != null) {
                this.stickerButton.setVisibility(View.VISIBLE);
            }
            // Coming from video (0) or motion (2) swaps that bar out for the photo bar; tabIndex 1
            // leaves the bars unchanged.
            if (tabIndex == 0) {
                this.switchTopBar(this.videoTopBar, this.photoTopBar);
            } else if (tabIndex == 2) {
                this.switchTopBar(this.motionTopBar, this.photoTopBar);
            }

        } else if (tabType == 0) {
            // video
            this.filterButton.setVisibility(View.VISIBLE);
            this.randomFilterButton.setVisibility(View.VISIBLE);
            this.takePhotoButton.setVisibility(View.GONE);
            this.takeVideoButton.setVisibility(View.VISIBLE);
            this.takeMotionButton.setVisibility(View.GONE);
            this.updateStickerVisibility(false);
            if (this.stickerButton != null) {
                this.stickerButton.setVisibility(View.GONE);
            }
            if (this.videoTopBar == null) {
                this.videoTopBarStub.inflate();
                this.videoTopBar = getView().findViewById(R.id.y_);
                this.recordTimeIcon = (ImageView) getView().findViewById(
                        R.id.yd);
                this.recordTimeText = (TextView) getView().findViewById(
                        R.id.ye);
                this.videoStoreButton = (ImageView) getView()
                        .findViewById(R.id.ya);
                this.videoStoreBadge = (ImageView) getView()
                        .findViewById(R.id.yb);
                // A bar inflated while a store item is pending shows its badge at once, since
                // earlier badge refreshes skipped the missing view.
                if (DeviceUtils.isPending()) {
                    this.videoStoreBadge.setVisibility(View.VISIBLE);
                }
                this.videoFlashToggle = (MultiToggleImageButton) getView()
                        .findViewById(R.id.yc);
                this.videoSwitchCameraButton = (ImageView) getView().findViewById(
                        R.id.yf);
                this.videoSettingsButton = (ImageView) getView().findViewById(
                        R.id.yg);

                // switchTopBar needs the bar's measured height, so the swap waits for the first
                // global layout. The listener removes itself so it runs only once.
                ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoTopBar.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        switchTopBar(tabIndex == 1 ? photoTopBar : motionTopBar, videoTopBar);
                    }
                };
                this.videoTopBar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                // The new bar is themed immediately; later theme changes reach it through
                // onThemeChanged.
                this.applyVideoTopBarTheme();

            } else {
                // 动画切换隐藏和展开
                switchTopBar(tabIndex == 1 ? photoTopBar : motionTopBar, videoTopBar);
            }

        } else if (tabType == 2) {
            // motion
            this.resetFilter();
            // Motion mode runs unfiltered. resetFilter has just cleared the selection, and open
            // filter or sticker panels are closed before their buttons disappear.
            if (this.filterPanelShown) {
                this.toggleFilterPanel(false);
            }
            if (this.stickerPanelShown) {
                this.toggleStickerPanel(false);
            }

            this.filterButton.setVisibility(View.GONE);
            this.randomFilterButton.setVisibility(View.GONE);
            this.takePhotoButton.setVisibility(View.GONE);
            this.takeVideoButton.setVisibility(View.GONE);
            this.takeMotionButton.setVisibility(View.VISIBLE);

            this.updateStickerVisibility(false);
            if (this.stickerButton != null) {
                this.stickerButton.setVisibility(View.GONE);
            }
            if (this.motionTopBar == null) {
                this.motionTopBarStub.inflate();
                this.motionTopBar = getView().findViewById(R.id.y2);
                this.motionTopContent = getView().findViewById(R.id.y3);
                this.motionStoreButton = (ImageView) getView()
                        .findViewById(R.id.y4);
                this.motionStoreBadge = (ImageView) getView()
                        .findViewById(R.id.y5);
                if (DeviceUtils.isPending()) {
                    this.motionStoreBadge.setVisibility(View.VISIBLE);
                }
                this.motionFlashToggle = (MultiToggleImageButton) getView()
                        .findViewById(R.id.y6);
                this.motionDelayToggle = (MultiToggleImageButton) getView().findViewById(R.id.y7);
                // The new motion delay toggle takes the current timer state directly.
                this.motionDelayToggle.setState(this.timerIndex);
                this.motionSwitchCameraButton = (ImageView) getView().findViewById(
                        R.id.y8);
                this.motionSettingsButton = (ImageView) getView().findViewById(
                        R.id.y9);
                ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        motionTopBar.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        switchTopBar(tabIndex == 1 ? photoTopBar : videoTopBar, motionTopBar);
                    }
                };
                this.motionTopBar.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

                this.applyMotionTopBarTheme();

            } else {
                switchTopBar(tabIndex == 1 ? photoTopBar : videoTopBar, motionTopBar);
            }

        }
        // Which flash toggle is visible depends on mode and recording state, so flash state is
        // recomputed after every mode change.
        this.refreshFlashState();
    }

    /**
     * Requires the video bar to be inflated; onThemeChanged calls this only when it is.
     */
    public void applyVideoTopBarTheme() {
        this.videoTopBar.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));

        this.recordTimeIcon.setImageDrawable(getThemeDrawable(R.drawable.main_top_record_time_icon));

        this.recordTimeText.setTextColor(getThemeColor(R.color.main_top_text_color,
                R.color.default_color));

        if (BackgroundInfoProvider.getInstance().isHomepageEntry()) {
            this.videoStoreButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
        } else {
            this.videoStoreButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_store_icon));
        }
        videoStoreButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

        // This six-image flash list has the same order as the photo bar's, so a given state number
        // shows the same kind of image on every bar.
        this.videoFlashToggle.overrideImageIds(new int[] {
                R.drawable.main_top_flash_off,
                R.drawable.main_top_flash_on,
                R.drawable.main_top_flash_auto,
                R.drawable.main_top_flash_torch,
                R.drawable.main_top_light_off, R.drawable.main_top_light_on});
        videoFlashToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

        this.videoSwitchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
        this.videoSwitchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        this.videoSettingsButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
        videoSettingsButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    }

    /**
     * Same as applyVideoTopBarTheme, for the motion bar; its background goes on the inner content
     * view rather than the bar itself.
     */
    public void applyMotionTopBarTheme() {
        this.motionTopContent.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));

        if (BackgroundInfoProvider.getInstance().isHomepageEntry()) {
            this.motionStoreButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
        } else {
            this.motionStoreButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_store_icon));
        }
        motionStoreButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

        this.motionFlashToggle.overrideImageIds(new int[] {
                R.drawable.main_top_flash_off,
                R.drawable.main_top_flash_on,
                R.drawable.main_top_flash_auto,
                R.drawable.main_top_flash_torch,
                R.drawable.main_top_light_off, R.drawable.main_top_light_on});
        motionFlashToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

        this.motionSwitchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
        this.motionSwitchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        this.motionSettingsButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
        this.motionSettingsButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));

    }

    /**
     * True while either the photo or the motion shutter is held down.
     */
    public boolean isShutterPressed() {
        return this.takePhotoButton.isPressed() || this.takeMotionButton.isPressed();
    }

    /**
     * Formats elapsed milliseconds as hours, minutes and seconds on the UI thread; 3723000 gives
     * "01:02:03". Hours are not wrapped, so 100 hours prints as "100:00:00". Nothing happens
     * before the video bar exists.
     */
    public void updateRecordTime(final long millis) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recordTimeText != null) {
                    long hour = millis / 1000L / 60L / 60L;
                    long minute = millis / 1000L / 60L % 60L;
                    long seconds = millis / 1000L % 60L;
                    String timeText = String.format("%02d:%02d:%02d",
                            Long.valueOf(hour), Long.valueOf(minute), Long.valueOf(seconds));
                    recordTimeText.setText(timeText);
                }
            }
        });
    }

    /**
     * Runs on the UI thread; 0 hides the text, and any other value is shown as the number.
     */
    public void updateCountdown(final int countdown) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countdown == 0) {
                    toastText.setVisibility(View.GONE);
                } else {
                    if (toastText.getVisibility() != View.VISIBLE) {
                        toastText.setVisibility(View.VISIBLE);
                    }
                    toastText.setText("" + countdown);
                }
            }
        });
    }

    /**
     * Selects adapter position index, converts it to the controller's filter index, scrolls the
     * list there and shows the filter name. It does nothing when the position is already current
     * or the adapter does not exist yet. New layout: 0 becomes -1 and n becomes n - 1. Old layout:
     * 1 becomes -1 and n becomes n - 2, so old position 5 becomes filter 3.
     */
    public void selectFilter(int index) {
        if (currentFilterIndex == index || filterAdapter == null) {
            return;
        }
        filterAdapter.setCurrent(index);
        currentFilterIndex = index;
        // The name is read after currentFilterIndex changes, so it is the new filter's name.
        currentFilterName = getCurrentFilterName();
        if (AppSettings.isNewFilterLayout()) {
            if (index == 0) {
                cameraController.setFilterIndex(-1);
            } else {
                cameraController.setFilterIndex(index - 1);
            }
        } else {
            if (index == 1) {
                cameraController.setFilterIndex(-1);
            } else {
                cameraController.setFilterIndex(index - 2);
            }
        }
        updateFilterIcon();
        this.filterListView.setSelection(currentFilterIndex);
        filterAdapter.notifyDataSetChanged();
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = currentFilterName;
        uiHandler.sendMessage(msg);
    }

    /**
     * Tap-path version of selectFilter. The adapter is told which view was tapped, the layout
     * style comes from the caller, and the adapter is not asked to redraw the whole list.
     */
    public void pickFilter(int index, View view, boolean isNewLayout) {
        if (currentFilterIndex == index) {
            return;
        }
        filterAdapter.select(index, view);
        currentFilterIndex = index;
        currentFilterName = getCurrentFilterName();
        if (isNewLayout) {
            if (index == 0) {
                cameraController.setFilterIndex(-1);
            } else {
                cameraController.setFilterIndex(index - 1);
            }
        } else {
            if (index == 1) {
                cameraController.setFilterIndex(-1);
            } else {
                cameraController.setFilterIndex(index - 2);
            }
        }
        updateFilterIcon();
        this.filterListView.setSelection(currentFilterIndex);
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = currentFilterName;
        uiHandler.sendMessage(msg);
    }

    /**
     * Moves the selection back to the unfiltered position without showing text. The button always
     * gets the off icon directly rather than through updateFilterIcon.
     */
    public void resetFilter() {
        if (AppSettings.isNewFilterLayout()) {
            currentFilterIndex = 0;
        } else {
            currentFilterIndex = 1;
        }

        if (filterAdapter != null) {
            filterAdapter.setCurrent(currentFilterIndex);
            this.filterListView.setSelection(currentFilterIndex);
            filterAdapter.notifyDataSetChanged();
        }
        currentFilterName = "Original";
        cameraController.setFilterIndex(-1);
        if (newFilterStyle) {
            this.filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_new));
        } else {
            this.filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_normal));
        }

    }

    /**
     * The filter button has four drawables: filter applied or not, in the new or normal style.
     */
    public void updateFilterIcon() {
        if (this.cameraController.isFilterApplied()) {
            if (newFilterStyle) {
                this.filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_on_new));
            } else {
                this.filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_on_normal));
            }
        } else {
            if (newFilterStyle) {
                this.filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_new));
            } else {
                this.filterButton.setImageDrawable(getThemeDrawable(R.drawable.main_filter_off_normal));
            }
        }
    }

    /**
     * Falls back to "Original" until the adapter exists; getFilterName below does the same.
     */
    public String getCurrentFilterName() {
        if (filterAdapter != null) {
            return filterAdapter.getFilterInfo(currentFilterIndex).getName();
        }
        return "Original";
    }

    public String getFilterName(int position) {
        if (filterAdapter != null) {
            return filterAdapter.getFilterInfo(position).getName();
        }
        return "Original";
    }

    /**
     * Moves the bar to a zoom percentage on the UI thread, so any thread may call it; it does
     * nothing before the bar is bound.
     */
    public void updateZoomBar(final float percent) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zoomBar != null) {
                    zoomBar.updateOffsetByPercent(percent);
                }
            }
        });
    }

    /**
     * Recording in video mode swaps the shutter to its stop image and shows the pause and extra
     * capture buttons. In every mode, recording hides the top-bar controls, the gallery and the
     * filter buttons. Stopping reverses this, restoring the store badge only if an item is pending
     * and the filter buttons only outside mode 2.
     */
    public void onRecordingStateChanged(boolean recording) {
        if (recording) {
            if (cameraController.isVideoMode()) {
                this.takeVideoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_stop_selector));
                if (this.videoPauseButton != null) {
                    this.videoPauseButton.setVisibility(View.VISIBLE);
                    this.videoPauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause_selector));
                }
                if (this.videoCaptureButton != null) {
                    this.videoCaptureButton.setVisibility(View.VISIBLE);
                }
            }
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setVisibility(View.GONE);
            }
            if (this.videoSwitchCameraButton != null) {
                this.videoSwitchCameraButton.setVisibility(View.GONE);
            }
            if (this.videoStoreButton != null) {
                this.videoStoreButton.setVisibility(View.GONE);
            }
            if (this.videoStoreBadge != null) {
                this.videoStoreBadge.setVisibility(View.GONE);
            }
            if (this.videoSettingsButton != null) {
                this.videoSettingsButton.setVisibility(View.GONE);
            }
            if (this.motionTopContent != null) {
                this.motionTopContent.setVisibility(View.GONE);
            }
            if (this.galleryLayout != null) {
                this.galleryLayout.setVisibility(View.GONE);
            }
            this.filterButton.setVisibility(View.GONE);
            this.randomFilterButton.setVisibility(View.GONE);
        } else {
            if (cameraController.isVideoMode()) {
                this.takeVideoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_selector));
                if (this.videoPauseButton != null) {
                    this.videoPauseButton.setVisibility(View.GONE);
                }
                if (this.videoCaptureButton != null) {
                    this.videoCaptureButton.setVisibility(View.GONE);
                }
            }
            if (this.videoFlashToggle != null) {
                this.videoFlashToggle.setVisibility(View.VISIBLE);
            }
            if (this.videoSwitchCameraButton != null) {
                this.videoSwitchCameraButton.setVisibility(View.VISIBLE);
            }
            if (this.videoStoreButton != null) {
                this.videoStoreButton.setVisibility(View.VISIBLE);
            }
            if (this.videoStoreBadge != null && DeviceUtils.isPending()) {
                this.videoStoreBadge.setVisibility(View.VISIBLE);
            }
            if (this.videoSettingsButton != null) {
                this.videoSettingsButton.setVisibility(View.VISIBLE);
            }
            if (this.motionTopContent != null) {
                this.motionTopContent.setVisibility(View.VISIBLE);
            }
            if (this.galleryLayout != null) {
                this.galleryLayout.setVisibility(View.VISIBLE);
            }
            if (!this.captureModeTabs.isPipMode()) {
                this.filterButton.setVisibility(View.VISIBLE);
                this.randomFilterButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updatePauseIcon(boolean pause) {
        if (cameraController.isVideoMode()) {
            if (pause) {
                this.videoPauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause_selector));
            } else {
                this.videoPauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_resume_selector));
            }
        }
    }

    /**
     * Slides one top bar up out of view, then another down into place, using y = 0 for shown and y
     * = minus the bar's height for hidden. Either view being null makes it do nothing, which skips
     * swaps involving a bar that was never inflated.
     */
    private void switchTopBar(View hide, View show) {
        if (hide == null || show == null) {
            return;
        }
        // end() jumps a running swap to its final positions before the new one reads them.
        if (topBarAnimator != null && topBarAnimator.isRunning()) {
            topBarAnimator.end();
            topBarAnimator = null;
        }

        List<Animator> animators = new ArrayList<Animator>(2);

        // The hide animates only from the shown position. A measured bar resting anywhere else
        // jumps straight to hidden.
        if (hide.getHeight() > 0 && hide.getY() == 0.0F) {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(hide, "y",
                    hide.getY(), hide.getY() - hide.getHeight());
            hideAnimator.setDuration(200L);
            animators.add(hideAnimator);
        } else if (hide.getHeight() > 0) {
            hide.setY(-hide.getHeight());
        }
        // The show animates only from the exact hidden position. Any other position, including a
        // bar with no height yet, is snapped to 0.
        if (show.getHeight() > 0 && show.getY() == -show.getHeight()) {
            ObjectAnimator showAnimator = ObjectAnimator.ofFloat(show, "y",
                    show.getY(), show.getY() + show.getHeight());
            showAnimator.setDuration(100L);
            animators.add(showAnimator);
        } else {
            show.setY(0.0F);
        }
        if (animators.size() > 0) {
            topBarAnimator = new AnimatorSet();
            topBarAnimator.playSequentially(animators);
            topBarAnimator.start();
        }

    }

    /**
     * Moves a view up by its own height in 200 ms from wherever it currently is.
     */
    private ObjectAnimator createSlideOutAnimator(View panel) {
        ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(panel, "y",
                panel.getY(), panel.getY() - panel.getHeight());
        hideAnimator.setDuration(200L);
        return hideAnimator;
    }

    /**
     * Moves a view down by its own height in 100 ms from wherever it currently is.
     */
    private ObjectAnimator createSlideInAnimator(View panel) {
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(panel, "y",
                panel.getY(), panel.getY() + panel.getHeight());
        showAnimator.setDuration(100L);
        return showAnimator;
    }

    /**
     * Raises the freshly inflated filter panel by its height and clears filterPanelAnimating when
     * the move ends. A y of 0 defers the move to the next global layout, and that listener removes
     * itself after one call.
     */
    private void slideOutFilterPanel() {
        if (filterPanel.getY() == 0.0F) {
            // wait for the first layout before animating
            this.filterPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    filterPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(filterPanel,
                            "y",
                            filterPanel.getY(),
                            filterPanel.getY() - filterPanel.getHeight());
                    hideAnimator.setDuration(200L);
                    hideAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            filterPanelAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    hideAnimator.start();
                }
            });
        } else {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(filterPanel,
                    "y",
                    filterPanel.getY(),
                    filterPanel.getY() - filterPanel.getHeight());
            hideAnimator.setDuration(200L);
            hideAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterPanelAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            hideAnimator.start();
        }
    }

    /**
     * The same screen-rectangle test as isTouchInside, applied to the filter close button. It
     * requires the filter panel, and so the button, to exist.
     */
    private boolean isTouchOnFilterClose(MotionEvent event) {
        int[] location = new int[2];
        this.closeFilterPanelButton.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (event.getX() < x
                || event.getX() > x + this.closeFilterPanelButton.getWidth()
                || event.getY() < y
                || event.getY() > y + this.closeFilterPanelButton.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True only for a move event over the close button while the filter panel is shown.
     */
    public boolean isMovingOnFilterClose(MotionEvent event) {
        if (this.filterPanelShown) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (isTouchOnFilterClose(event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows, on the UI thread, a non-cancelable dialog whose only button finishes the activity. A
     * failure to show it is only logged.
     */
    public void showCameraErrorDialog() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mainActivity);
                builder.setCancelable(false)
                        .setMessage(R.string.ce)
                        .setPositiveButton(R.string.le,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        mainActivity.finish();
                                    }
                                });
                try {
                    builder.show();
                } catch (Throwable t) {
                    DebugLog.error("CameraFragment", "", t);
                }
            }
        });
    }

    public boolean isZoomBarTouched() {
        if (zoomBar != null) {
            return zoomBar.isTouch();
        } else {
            return false;
        }
    }

    /**
     * Reloads the filter list, finds currentFilterName in it and makes that the selection in the
     * adapter, the list and the controller. A missing name falls back to the unfiltered position
     * and resets the name to "Original". For example, in the old layout a name found at position 4
     * sets filter index 2. Does nothing before the adapter exists.
     */
    private void reloadFilters() {
        if (filterAdapter != null) {
            ArrayList<FilterInfo> filters = FilterLoader.getFilterList(mainActivity);
            filterAdapter.setData(filters);
            if (AppSettings.isNewFilterLayout()) {
                currentFilterIndex = 0;
            } else {
                currentFilterIndex = 1;
            }
            for (int i = 0; i < filters.size(); i++) {
                if (filters.get(i).getName().equals(currentFilterName)) {
                    currentFilterIndex = i;
                    break;
                }
            }
            if (AppSettings.isNewFilterLayout()) {
                // Both layouts end with index -1 for the unfiltered entry, since 0 - 1 and 1 - 2
                // are both -1.
                if (currentFilterIndex == 0) {
                    currentFilterName = "Original";
                    cameraController.setFilterIndex(-1);
                }
                filterAdapter.setCurrent(currentFilterIndex);
                cameraController.setFilterIndex(currentFilterIndex - 1);
            } else {
                if (currentFilterIndex == 1) {
                    currentFilterName = "Original";
                    cameraController.setFilterIndex(-1);
                }
                filterAdapter.setCurrent(currentFilterIndex);
                cameraController.setFilterIndex(currentFilterIndex - 2);
            }
            updateFilterIcon();
            filterListView.setSelection(currentFilterIndex);
            // The new-filter mark is hidden once the new filter style is off, on the edit bar or
            // the adapter depending on the layout.
            if (AppSettings.isNewFilterLayout()) {
                if (!newFilterStyle) {
                    editBarHelper.hideNewMark();
                }
            } else if (!newFilterStyle) {
                filterAdapter.hideNewMark();
            }
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request 1001 with RESULT_OK forwards its result to the caller and finishes. Request 1006
     * returns from the store: type 0 with a filter name selects that filter, leaving mode 2 first;
     * type 3 with a package name selects that mode-2 item. Any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            mainActivity.setResult(resultCode, data);
            mainActivity.finish();
        } else if (requestCode == 1006 && data != null) {
            String filterName = data.getStringExtra("extra_name");
            String packageName = data.getStringExtra("extra_package_name");
            int returnType = data.getIntExtra("extra_return_type", -1);
            if (!TextUtils.isEmpty(filterName) && returnType == 0) {
                if (captureModeTabs.isPipMode()) {
                    selectPhotoTab();
                }
                setFilterByName(filterName);
            } else if (!TextUtils.isEmpty(packageName) && returnType == 3) {
                // Outside mode 2, the item is loaded before the tab switch. Inside mode 2, with
                // the list already built, the list is reloaded to include the new package and that
                // item is selected directly.
                if (!captureModeTabs.isPipMode()) {
                    pipItem = PipSceneLoader.loadItem(mainActivity, packageName);
                    selectPipTab();
                } else if (pipStyleList != null) {
                    loadPipItems();
                    pipStyleList.setItemSelected(packageName, true);
                    pipItem = pipStyleList.getTDFSceneInfo(packageName);
                    cameraController.setPipItem(pipItem);
                }
            }
        }
    }

    /**
     * Stores the name and, once the controller exists, builds the panel and applies the name
     * through reloadFilters. Before that, onStart picks up the stored name. Empty or null names
     * are ignored.
     */
    public void setFilterByName(String filterName) {
        if (!TextUtils.isEmpty(filterName)) {
            if (cameraController != null) {
                this.currentFilterName = filterName;
                initFilterPanel();
                reloadFilters();
            } else {
                this.currentFilterName = filterName;
            }
        }
    }

    private View ensureStickBarView() {
        if (stickBarView == null) {
            inflateStickBar();
        }
        return stickBarView;
    }

    /**
     * Inflates the sticker bar stub and links the bar, the canvas, the main view and this fragment
     * in both directions. A ViewStub can be inflated only once, so callers go through
     * ensureStickBarView.
     */
    private void inflateStickBar() {
        stickerBarStub.inflate();
        stickBarView = (StickBarView) getView().findViewById(R.id.akl);
        stickBarView.setCanvasEditEmojiView(stickerCanvasView);
        stickerCanvasView.setCameraFragment(this);
        stickBarView.setContentView(mainView);
        stickBarView.setCameraFragment(this);
        closeStickerPanelButton = (ImageView) getView().findViewById(R.id.akm);
        closeStickerPanelButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
        // Closing the panel here also clears the canvas's selection bounds.
        closeStickerPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickerPanel(false);
                if (stickerCanvasView != null) {
                    stickerCanvasView.clearBound();
                }
            }
        });
        stickBarView.init();
    }

    /**
     * One-time setup of the filter panel. It creates the edit-bar helper, resets the selection to
     * the unfiltered position, inflates the stub, and wires the store entry (new layout only) and
     * the close button. It then fills the list. Later calls return at once because filterPanel is
     * set; the activity must be a CustomThemeActivity.
     */
    public void initFilterPanel() {
        if (filterPanel == null) {
            editBarHelper = new EditBarHelper((CustomThemeActivity) getActivity(), 1);
            if (AppSettings.isNewFilterLayout()) {
                currentFilterIndex = 0;
            } else {
                currentFilterIndex = 1;
            }
            filterPanelStub.inflate();
            filterPanel = getView().findViewById(R.id.akj);
            filterListView = (HorizontalListView) getView().findViewById(R.id.a18);
            if (AppSettings.isNewFilterLayout()) {
                RelativeLayout layout = (RelativeLayout) filterPanel.findViewById(R.id.a0h);
                editBarHelper.init(layout, filterListView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreNavigator.open(mainActivity, 1006, 1, 2);
                        editBarHelper.clearNewMark();
                        newFilterStyle = false;
                        updateFilterIcon();
                        BgDataUploader.uploadRemarkEvent("custom_cli_fstore_d", "1");
                        BgDataUploader.uploadEntranceWithId("click_fstore", "-1", 1);
                        BgDataUploader.uploadOperatorEvent("custom_click_main_fstore");
                    }
                });
            }
            closeFilterPanelButton = (ImageView) getView().findViewById(R.id.akk);
            closeFilterPanelButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
            closeFilterPanelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterPanel(false);
                }
            });
            setupFilterList();
        }
    }

    /**
     * Picks a random filter after the fixed leading entries: 1 in the new layout, 2 in the old.
     * With no such filters it offers the store dialog. A pick that repeats the current filter is
     * drawn again once, so a repeat is still possible. A downloaded filter whose file is missing
     * opens the store instead. Example: 10 old-layout entries give 8 candidates, and a draw of 3
     * selects position 5.
     */
    private void selectRandomFilter() {
        initFilterPanel();
        int offset;
        if (AppSettings.isNewFilterLayout()) {
            offset = 1;
        } else {
            offset = 2;
        }
        int count = filterAdapter.getCount() - offset;
        if (count <= 0) {
            showFilterStoreDialog();
        } else {
            if (randomFilterPicker == null) {
                randomFilterPicker = new RandomFilterPicker();
            }
            int index = randomFilterPicker.nextIndex(count);
            if (count > 1 && index + offset == currentFilterIndex) {
                index = randomFilterPicker.nextIndex(count);
            }
            FilterInfo info = filterAdapter.getFilterInfo(index + offset);
            if (info.getType() == FilterInfo.TYPE_DOWNLOADED && !new File(info.getPath()).exists()) {
                StoreNavigator.open(mainActivity, 1006, 1);
            } else {
                selectFilter(offset + index);
                // Until the tip is recorded as shown, the fifth random pick opens the store
                // dialog; after that it never appears from here again.
                if (!AppSettings.isRandomFilterTipShown()) {
                    randomFilterCount++;
                    if (randomFilterCount >= 5) {
                        randomFilterCount = 0;
                        showFilterStoreDialog();
                        AppSettings.setRandomFilterTipShown(true);
                    }
                }
            }
        }
    }

    /**
     * Stops at the unfiltered entry, which is position 0 in the new layout and 1 in the old; there
     * is no wrap-around.
     */
    private void selectPreviousFilter() {
        initFilterPanel();
        if (AppSettings.isNewFilterLayout()) {
            if (currentFilterIndex > 0) {
                selectFilter(currentFilterIndex - 1);
            }
        } else if (currentFilterIndex > 1) {
            selectFilter(currentFilterIndex - 1);
        }
    }

    /**
     * Stops at the last entry; there is no wrap-around.
     */
    private void selectNextFilter() {
        initFilterPanel();
        int count = filterAdapter.getCount();
        if (currentFilterIndex < count - 1) {
            selectFilter(currentFilterIndex + 1);
        }
    }

    /**
     * The positive button opens the store with request 1006 and clears the new-filter marks. The
     * negative button only closes the dialog.
     */
    private void showFilterStoreDialog() {
        new AlertDialog.Builder(mainActivity).setTitle(R.string.pi).setMessage(R.string.hm)
                .setNegativeButton(R.string.ch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.hl, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoreNavigator.open(mainActivity, 1006, 1, 12);
                        if (AppSettings.isNewFilterLayout()) {
                            editBarHelper.clearNewMark();
                        } else {
                            filterAdapter.setSelectedView(null);
                        }
                        newFilterStyle = false;
                        updateFilterIcon();
                        BgDataUploader.uploadEntranceWithId("click_fstore", "-1", 3);
                        BgDataUploader.uploadOperatorEvent("custom_click_enter_filter_store");
                    }
                }).show();
    }

    /**
     * Does nothing before the vignette toggle is bound.
     */
    public void updateVignetteIcon(boolean showToast) {
        if (vignetteToggle != null) {
            if (cameraController.isVignetteOn()) {
                vignetteToggle.setState(1);
                if (showToast) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = getString(R.string.q6);
                    uiHandler.sendMessage(msg);
                }
            } else {
                vignetteToggle.setState(0);
            }
        }
    }

    public void clickedVignette(View v) {
        cameraController.toggleVignette();
        BgDataUploader.uploadOperator("pic_cli_vignette");
    }

    public void clickedCollage(View v) {
        if (isCollagePanelShown()) {
            hideCollagePanel();
        } else {
            BgDataUploader.uploadOperator("pic_cli_collage");
            showCollagePanel();
        }
    }

    /**
     * A launch that forces the front camera shows a toast instead. Otherwise beauty is flipped
     * behind the cover, once the cover has faded in.
     */
    public void clickedBeauty(View v) {
        if (isFacingFrontRequested()) {
            Toast.makeText(mainActivity, R.string.cf, Toast.LENGTH_SHORT).show();
        } else if (cameraController.isBeautyOn()) {
            showCover(new Runnable() {
                @Override
                public void run() {
                    cameraController.disableBeauty();
                }
            });
        } else {
            showCover(new Runnable() {
                @Override
                public void run() {
                    cameraController.enableBeauty();
                    BgDataUploader.uploadOperator("pic_switch_beauty");
                }
            });
        }
    }

    /**
     * Cycles the stored collage delay 2, 4, 0, 2; any unexpected stored value restarts at 2.
     */
    public void clickedCollageDelay(View v) {
        if (AppSettings.getCollageDelay() == 2) {
            AppSettings.setCollageDelay(4);
        } else if (AppSettings.getCollageDelay() == 4) {
            AppSettings.setCollageDelay(0);
        } else {
            AppSettings.setCollageDelay(2);
        }
        updateCollageDelayIcon();
        BgDataUploader.uploadOperator("pic_cli_cl_delay");
    }

    /**
     * Delays 2 and 4 map to states 1 and 2, the 2s and 4s images set when the panel was inflated;
     * anything else is state 0. Requires the collage panel to have been inflated.
     */
    public void updateCollageDelayIcon() {
        int delay = AppSettings.getCollageDelay();
        if (delay == 2) {
            collageDelayToggle.setState(1);
        } else if (delay == 4) {
            collageDelayToggle.setState(2);
        } else {
            collageDelayToggle.setState(0);
        }
    }

    public void clickedCollageSwitch(View v) {
        AppSettings.setCollageSwitchOn(!AppSettings.isCollageSwitchOn());
        updateCollageSwitchIcon();
    }

    /**
     * Requires the collage panel to have been inflated, since the toggle is bound there.
     */
    public void updateCollageSwitchIcon() {
        if (AppSettings.isCollageSwitchOn()) {
            collageSwitchToggle.setState(1);
        } else {
            collageSwitchToggle.setState(0);
        }
    }

    public void updateBeautyIcon() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameraController.isBeautyOn()) {
                    beautyToggle.setState(1);
                } else {
                    beautyToggle.setState(0);
                }
            }
        });
    }

    /**
     * Redraws the collage button for the current collage, without the current-collage highlight at
     * index 0, then recomputes the preview masks for its ratio.
     */
    public void updateCollage() {
        if (collageButton != null) {
            collageButton.setCollage(cameraController.getCollageManager().getCurrentCollage(),
                    cameraController.getCollageManager());
            if (cameraController.getCollageManager().getCurrentIndex() == 0) {
                collageButton.setDrawCurrent(false);
            } else {
                collageButton.setDrawCurrent(true);
            }
            collageButton.postInvalidate();
        }
        updatePreviewMask();
    }

    /**
     * Closes the settings panel, inflates the collage panel on first use, shows it, and switches
     * the toggle button to its close image. Tapping the backdrop or choosing a collage closes the
     * panel again; choosing one calls selectCollage with that collage's id.
     */
    private void showCollagePanel() {
        if (isSettingsPanelShown()) {
            hideSettingsPanel();
        }
        if (collagePanel == null) {
            collagePanelStub.inflate();
            collagePanel = (RelativeLayout) getView().findViewById(R.id.kd);
            collageTopPanel = (RelativeLayout) collagePanel.findViewById(R.id.akb);
            collageTopPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
            collagePanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideCollagePanel();
                    return true;
                }
            });
            collageListLayout = (LinearLayout) getView().findViewById(R.id.akc);
            cameraController.getCollageManager().setupCollageList(collageListLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollageView collageView = (CollageView) v;
                    cameraController.selectCollage(collageView.getCollage().getId());
                    if (collageView.getCollage().getId() != 0) {
                        BgDataUploader.uploadOperator("pic_select_collage");
                    }
                    hideCollagePanel();
                }
            });
            collageDelayToggle = (MultiToggleImageButton) getView().findViewById(R.id.akh);
            collageDelayToggle.overrideImageIds(new int[] {R.drawable.collage_delay_off,
                    R.drawable.collage_delay_2s, R.drawable.collage_delay_4s});
            collageDelayToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
            collageSwitchToggle = (MultiToggleImageButton) getView().findViewById(R.id.aki);
            collageSwitchToggle.overrideImageIds(new int[] {R.drawable.collage_switch_off,
                    R.drawable.collage_switch_on});
            collageSwitchToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
            ratioNormalButton = (ImageView) getView().findViewById(R.id.akd);
            ratioSquareButton = (ImageView) getView().findViewById(R.id.ake);
            ratioRectButton = (ImageView) getView().findViewById(R.id.akg);
            ratioDivider = getView().findViewById(R.id.akf);
            updateCollageDelayIcon();
            updateCollageSwitchIcon();
        }
        collagePanel.setVisibility(View.VISIBLE);
        settingsToggleButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
        // Ratio icons are refreshed on every open, which also refreshes the preview.
        updateRatioIcons();
    }

    /**
     * Does nothing if the panel was never inflated.
     */
    private void hideCollagePanel() {
        if (collagePanel != null) {
            collagePanel.setVisibility(View.GONE);
            settingsToggleButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
        }
    }

    private boolean isCollagePanelShown() {
        return collagePanel != null && collagePanel.getVisibility() == View.VISIBLE;
    }

    public boolean isSecureCamera() {
        return secureCamera;
    }

    public void clickedTiltShift(View v) {
        cameraController.toggleTiltShift();
    }

    /**
     * States 0, 1 and 2 are off, radial and linear, matching the image order set in
     * onThemeChanged. Radial is checked first.
     */
    public void updateTiltShiftIcon(boolean showToast) {
        if (cameraController.isRadialTiltShiftOn()) {
            tiltShiftToggle.setState(1);
            if (showToast) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = getString(R.string.c5);
                uiHandler.sendMessage(msg);
            }
        } else if (cameraController.isLinearTiltShiftOn()) {
            tiltShiftToggle.setState(2);
            if (showToast) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = getString(R.string.c4);
                uiHandler.sendMessage(msg);
            }
        } else {
            tiltShiftToggle.setState(0);
        }
    }

    /**
     * Fades in the cover over the preview, then runs the given action.
     */
    public void showCover(final Runnable action) {
        // Cancelling a running fade-out still fires its end listener, which leaves the cover at
        // alpha 0 and gone, so a fade-in below starts from clear.
        if (coverHideAnimator != null) {
            coverHideAnimator.cancel();
        }
        // If a fade-in is already running, its listeners are replaced so only this action runs
        // when it ends. An action queued by the earlier call is dropped.
        if (coverShowAnimator != null && coverShowAnimator.isRunning()) {
            coverShowAnimator.removeAllListeners();
            coverShowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (action != null) {
                        action.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else if (coverView.getVisibility() == View.VISIBLE && coverView.getAlpha() == 1.0F) {
            // When already fully covered, the action runs at once on the caller's thread.
            if (action != null) {
                action.run();
            }
        } else {
            // Otherwise the cover fades from 0 to 1 over 300 ms, and the action runs when the fade
            // ends.
            coverView.setVisibility(View.VISIBLE);
            coverShowAnimator = ObjectAnimator.ofFloat(coverView, "alpha", 0.0F, 1.0F);
            coverShowAnimator.setDuration(300L);
            coverShowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (action != null) {
                        action.run();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            coverShowAnimator.start();
        }
    }

    /**
     * Ending a running fade-in fires its end listener, so its pending action runs now rather than
     * later.
     */
    public void showCoverImmediately() {
        if (coverHideAnimator != null) {
            coverHideAnimator.cancel();
        }
        if (coverShowAnimator != null && coverShowAnimator.isRunning()) {
            coverShowAnimator.end();
        }
        coverView.setAlpha(1.0F);
        coverView.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the cover out over 300 ms on the UI thread, then sets it gone. Cancelling a running
     * fade-in still fires its end listener, so an action waiting on it runs first. A fade-out
     * already in progress is left alone.
     */
    public void hideCover() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (coverView.getVisibility() == View.VISIBLE) {
                    if (coverShowAnimator != null) {
                        coverShowAnimator.cancel();
                    }
                    if (coverHideAnimator == null || !coverHideAnimator.isRunning()) {
                        coverHideAnimator = ObjectAnimator.ofFloat(coverView, "alpha", 1.0F, 0.0F);
                        coverHideAnimator.setDuration(300L);
                        coverHideAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                coverView.setAlpha(0.0F);
                                coverView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        coverHideAnimator.start();
                    }
                }
            }
        });
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        getEmphasisColor();
        getPrimaryColor();
    }

    /**
     * Reapplies theme drawables and colors to every bound view, including optional panels and bars
     * that have been inflated; views still behind stubs are themed when first inflated. The image
     * lists given to the toggles fix what each state number shows, for example flash state 3 is
     * the torch image and delay state 2 the 5s image.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        mainView.setBackgroundDrawable(getThemeBackground(R.drawable.main_bg, R.drawable.primary_color));
        if (BackgroundInfoProvider.getInstance().isHomepageEntry()) {
            storeButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_homepage_icon));
        } else {
            storeButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_store_icon));
        }
        storeButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        flashToggle.overrideImageIds(new int[] {R.drawable.main_top_flash_off,
                R.drawable.main_top_flash_on, R.drawable.main_top_flash_auto,
                R.drawable.main_top_flash_torch, R.drawable.main_top_light_off,
                R.drawable.main_top_light_on});
        flashToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        collageButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        delayToggle.overrideImageIds(new int[] {R.drawable.main_top_delay_off,
                R.drawable.main_top_delay_3s, R.drawable.main_top_delay_5s,
                R.drawable.main_top_delay_10s});
        delayToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        beautyToggle.overrideImageIds(new int[] {R.drawable.main_top_beauty_off,
                R.drawable.main_top_beauty_on});
        beautyToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        switchCameraButton.setImageDrawable(getThemeDrawable(R.drawable.camera_swtich_camera));
        switchCameraButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsToggleButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
        } else {
            settingsToggleButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
        }
        vignetteToggle.overrideImageIds(new int[] {R.drawable.main_top_vignette_off,
                R.drawable.main_top_vignette_on});
        vignetteToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        tiltShiftToggle.overrideImageIds(new int[] {R.drawable.main_top_tiltshift_off,
                R.drawable.main_top_tiltshift_radial,
                R.drawable.main_top_tiltshift_linear});
        tiltShiftToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        mirrorToggle.overrideImageIds(new int[] {R.drawable.main_top_mirror_off,
                R.drawable.main_top_mirror_on});
        mirrorToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        gridToggle.overrideImageIds(new int[] {R.drawable.main_top_grid_off,
                R.drawable.main_top_grid_on});
        gridToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        hdrToggle.overrideImageIds(new int[] {R.drawable.main_top_hdr_off,
                R.drawable.main_top_hdr_on});
        hdrToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        settingsButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_setting));
        settingsButton.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        if (collageDelayToggle != null) {
            collageDelayToggle.overrideImageIds(new int[] {R.drawable.collage_delay_off,
                    R.drawable.collage_delay_2s, R.drawable.collage_delay_4s});
            collageDelayToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        }
        if (collageSwitchToggle != null) {
            collageSwitchToggle.overrideImageIds(new int[] {R.drawable.collage_switch_off,
                    R.drawable.collage_switch_on});
            collageSwitchToggle.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_icon_bg_selector));
        }
        if (collagePanel != null) {
            updateRatioIcons();
        }
        cameraController.refreshTheme();
        takePhotoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
        randomFilterButton.setImageDrawable(getThemeDrawable(R.drawable.main_random_filter_selector));
        updateFilterIcon();
        if (filterAdapter != null) {
            filterAdapter.applyColors(getPrimaryColor(), getEmphasisColor());
        }
        // The video shutter image follows the recording state, so a theme change during recording
        // keeps the stop image.
        if (!cameraController.isRecordingActive() && !cameraController.isMotionActive()) {
            takeVideoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_selector));
        } else {
            takeVideoButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_stop_selector));
        }
        takeMotionButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_photo_selector));
        videoCaptureButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_capture_selector));
        videoPauseButton.setImageDrawable(getThemeDrawable(R.drawable.main_take_video_pause_selector));
        galleryIcon.setShapeDrawable(getThemeDrawable(R.drawable.main_gallery_icon));
        galleryIconBackground.setShapeDrawable(getThemeDrawable(R.drawable.main_gallery_icon));
        if (closeFilterPanelButton != null) {
            closeFilterPanelButton.setImageDrawable(getThemeDrawable(R.drawable.main_bottom_filter_layout_close));
        }
        topMask.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
        bottomMask.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
        leftMask.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
        rightMask.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
        coverView.setBackgroundDrawable(getThemeBackground(R.drawable.main_cover_bg, R.drawable.primary_color));
        photoTopBar.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
        if (collageTopPanel != null) {
            collageTopPanel.setBackgroundDrawable(getThemeDrawable(R.drawable.main_top_bg));
        }
        if (videoTopBar != null) {
            applyVideoTopBarTheme();
        }
        if (motionTopBar != null) {
            applyMotionTopBarTheme();
        }
        if (editBarHelper != null) {
            editBarHelper.applyColors(getPrimaryColor(), getEmphasisColor());
        }
        if (pipStoreButton != null) {
            pipStoreButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_filter_store_selector_e));
        }
    }

    /**
     * These helpers read the activity's current intent on each call and treat a null intent as no
     * match.
     */
    public boolean isCaptureAndShare() {
        Intent intent = mainActivity.getIntent();
        return intent != null && "com.jalvanex.camera.action.IMAGE_CAPTURE_AND_SHARE".equals(intent.getAction());
    }

    public boolean isCaptureAndEdit() {
        Intent intent = mainActivity.getIntent();
        return intent != null && "com.jalvanex.camera.action.IMAGE_CAPTURE_AND_EDIT".equals(intent.getAction());
    }

    public boolean isMotionCaptureAndShare() {
        Intent intent = mainActivity.getIntent();
        return intent != null && "com.jalvanex.camera.action.MOTION_CAPTURE_AND_SHARE".equals(intent.getAction());
    }

    public boolean isCaptureToEditAndPublish() {
        Intent intent = mainActivity.getIntent();
        return intent != null && "com.jalvanex.camera.action.CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction());
    }

    public boolean isMotionCaptureToEditAndPublish() {
        Intent intent = mainActivity.getIntent();
        return intent != null
                && "com.jalvanex.camera.action.MOTION_CAPTURE_TO_EDIT_AND_PUBLISH".equals(intent.getAction());
    }

    /**
     * True only when the intent asks for facing 1. A missing intent or extra gives false.
     */
    public boolean isFacingBackRequested() {
        boolean requested = true;
        Intent intent = mainActivity.getIntent();
        if (intent != null) {
            if (1 != intent.getIntExtra("com.jalvanex.camera.extra.CAMERA_FACING", 0)) {
                requested = false;
            }
        } else {
            requested = false;
        }
        return requested;
    }

    public boolean isFacingFrontRequested() {
        Intent intent = mainActivity.getIntent();
        return intent != null && 2 == intent.getIntExtra("com.jalvanex.camera.extra.CAMERA_FACING", 0);
    }

    public int getTopicId() {
        Intent intent = mainActivity.getIntent();
        return intent != null ? intent.getIntExtra("com.jalvanex.camera.extra.TOPIC_ID", 0) : 0;
    }

    public int getFunctionId() {
        Intent intent = mainActivity.getIntent();
        return intent != null ? intent.getIntExtra("com.jalvanex.camera.extra.FUNCTION_ID", 0) : 0;
    }

    public boolean isImageCaptureIntent() {
        String action = mainActivity.getIntent().getAction();
        return "android.media.action.IMAGE_CAPTURE".equals(action)
                || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action);
    }

    public boolean isVideoCaptureIntent() {
        String action = mainActivity.getIntent().getAction();
        return "android.media.action.VIDEO_CAPTURE".equals(action)
                || "android.media.action.VIDEO_CAMERA".equals(action);
    }

    public boolean isMotionCaptureIntent() {
        return "com.jalvanex.camera.action.MOTION_CAPTURE".equals(mainActivity.getIntent().getAction());
    }

    /**
     * True for any of the eight external actions. Such launches skip the focus guide and cannot
     * open the gallery.
     */
    public boolean isExternalCaptureIntent() {
        return isCaptureToEditAndPublish() || isMotionCaptureToEditAndPublish() || isCaptureAndShare()
                || isImageCaptureIntent() || isVideoCaptureIntent() || isMotionCaptureIntent()
                || isMotionCaptureAndShare() || isCaptureAndEdit();
    }

    /**
     * Binds the parameter view to option lists built from the controller, shows the current white
     * balance, ISO and exposure, and sends each dial change to the controller. The adapter
     * rebuilds its lists on every call, so each change is looked up in fresh lists. Type 1 is
     * white balance, 2 exposure and 3 ISO.
     */
    private void showParamAdvanceView() {
        final ParameterAdvanceSettingView2.ParamAdapter adapter = new ParameterAdvanceSettingView2.ParamAdapter() {
            @Override
            public ParamOptions getExposureOptions() {
                return CameraFragment.this.getExposureOptions();
            }

            @Override
            public ParamOptions getIsoOptions() {
                return CameraFragment.this.getIsoOptions();
            }

            @Override
            public ParamOptions getWhiteBalanceOptions() {
                return CameraFragment.this.getWhiteBalanceOptions();
            }
        };
        paramSettingView.setAdapter(adapter);
        if (adapter.getWhiteBalanceOptions() != null) {
            paramSettingView.setWhiteBalance(getWhiteBalanceText(cameraController.getWhiteBalance()));
        }
        if (adapter.getIsoOptions() != null) {
            String iso = cameraController.getIso();
            // ISO strings such as "ISO400" are shown as "400"; any other value passes through
            // unchanged, null included.
            String isoValue = iso != null && iso.startsWith("ISO") ? iso.substring(3) : iso;
            paramSettingView.setISO(isoValue);
        }
        if (adapter.getExposureOptions() != null) {
            paramSettingView.setExposureValue(String.valueOf(cameraController.getExposure()));
        }
        paramSettingView.setOnParamScaleChangedListener(new ParameterAdvanceSettingView2.OnParamScaleChangedListener() {
            @Override
            public void onParamScaleChanged(int type, int index, int oldIndex, int total) {
                ParamOptions.Option option = null;
                if (type == 1) {
                    // white balance
                    ParamOptions options = adapter.getWhiteBalanceOptions();
                    if (options != null) {
                        option = options.getOption(index);
                    }
                    if (option != null) {
                        // The displayed label is turned back into a camera mode string; an
                        // unrecognized label changes nothing.
                        String whiteBalance = getWhiteBalanceValue(option.getLabel());
                        if (!TextUtils.isEmpty(whiteBalance)) {
                            paramSettingView.updateTip(getString(R.string.pm), option.getLabel());
                            cameraController.setWhiteBalance(whiteBalance);
                            BgDataUploader.uploadOperator("pic_cha_white_blance");
                        }
                    }
                } else if (type == 3) {
                    // ISO
                    ParamOptions options = adapter.getIsoOptions();
                    if (options != null) {
                        option = options.getOption(index);
                    }
                    if (option != null && !TextUtils.isEmpty(option.getLabel())) {
                        paramSettingView.updateTip(getString(R.string.pl), option.getLabel());
                        cameraController.setIso(option.getLabel());
                        BgDataUploader.uploadOperator("pic_cha_iso");
                    }
                } else if (type == 2) {
                    // exposure
                    ParamOptions options = adapter.getExposureOptions();
                    if (options != null) {
                        option = options.getOption(index);
                    }
                    if (option != null && !TextUtils.isEmpty(option.getLabel())) {
                        paramSettingView.updateTip(getString(R.string.pk), option.getLabel());
                        cameraController.setExposure(option.getLabel());
                        BgDataUploader.uploadOperator("pic_cha_ev");
                    }
                }
            }
        });
        paramSettingView.showParamAdvanceView(getResources().getDimensionPixelSize(R.dimen.cw));
    }

    private void hideParamAdvanceView() {
        paramSettingView.hideWithAnimation(0.0F, null);
    }

    /**
     * Builds a dial list from the supported white-balance modes, keeping the eight known ones in
     * the camera's order, each with its icon and label. Returns null when fewer than two modes are
     * supported or fewer than two are recognized.
     */
    public ParamOptions getWhiteBalanceOptions() {
        List<String> supported = cameraController.getSupportedWhiteBalance();
        ParamOptions options;
        if (supported != null && supported.size() > 1) {
            final List<Integer> icons = new ArrayList<Integer>();
            final List<String> labels = new ArrayList<String>();
            for (String mode : supported) {
                if ("auto".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_auto);
                    labels.add(getString(R.string.r2));
                    continue;
                }
                if ("incandescent".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_incandescent);
                    labels.add(getString(R.string.r6));
                    continue;
                }
                if ("fluorescent".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_fluorescent);
                    labels.add(getString(R.string.r5));
                    continue;
                }
                if ("warm-fluorescent".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_warm_fluorescent);
                    labels.add(getString(R.string.r9));
                    continue;
                }
                if ("daylight".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_daylight);
                    labels.add(getString(R.string.r4));
                    continue;
                }
                if ("cloudy-daylight".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_cloudy_daylight);
                    labels.add(getString(R.string.r3));
                    continue;
                }
                if ("twilight".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_twilight);
                    labels.add(getString(R.string.r8));
                    continue;
                }
                if ("shade".equals(mode)) {
                    icons.add(R.drawable.ic_camera_wb_shade);
                    labels.add(getString(R.string.r7));
                }
            }
            options = icons.size() <= 1 ? null : new ParamOptions() {
                @Override
                public ParamOptions.Option getOption(final int position) {
                    return new ParamOptions.Option() {
                        @Override
                        public int getIconResId() {
                            return icons.get(position);
                        }

                        @Override
                        public String getLabel() {
                            return labels.get(position);
                        }
                    };
                }

                @Override
                public int getCount() {
                    return icons.size();
                }

                @Override
                public int getMaxCount() {
                    return icons.size();
                }
            };
        } else {
            options = null;
        }
        return options;
    }

    /**
     * Keeps at most seven ISO values, with any "ISO" prefix stripped: "auto" and positive whole
     * numbers. For example, auto, ISO100, ISO200 and ISO0 give auto, 100 and 200; ISO0 is dropped
     * as not positive. Values that do not parse are dropped in the catch. Fewer than two kept
     * values give null.
     */
    public ParamOptions getIsoOptions() {
        List<String> supported = cameraController.getSupportedIso();
        ParamOptions options;
        if (supported != null && supported.size() >= 2) {
            final List<String> values = new ArrayList<String>();
            for (int i = 0; i < supported.size() && values.size() < 7; i++) {
                String value = supported.get(i);
                if (value.startsWith("ISO")) {
                    value = value.substring(3);
                }
                if ("auto".equals(value)) {
                    values.add("auto");
                } else {
                    try {
                        if (Integer.valueOf(value).intValue() > 0) {
                            values.add(value);
                        }
                    } catch (Throwable t) {
                    }
                }
            }
            options = values.size() < 2 ? null : new ParamOptions() {
                @Override
                public ParamOptions.Option getOption(final int position) {
                    return new ParamOptions.Option() {
                        @Override
                        public int getIconResId() {
                            return 0;
                        }

                        @Override
                        public String getLabel() {
                            return values.get(position);
                        }
                    };
                }

                @Override
                public int getCount() {
                    return values.size();
                }

                @Override
                public int getMaxCount() {
                    return values.size();
                }
            };
        } else {
            options = null;
        }
        return options;
    }

    /**
     * Uses the supported exposure strings unchanged, in order, as labels; fewer than two give
     * null.
     */
    public ParamOptions getExposureOptions() {
        List<String> supported = cameraController.getSupportedExposure();
        ParamOptions options;
        if (supported != null && supported.size() >= 2) {
            final String[] values = new String[supported.size()];
            supported.toArray(values);
            options = new ParamOptions() {
                @Override
                public ParamOptions.Option getOption(final int position) {
                    return new ParamOptions.Option() {
                        @Override
                        public int getIconResId() {
                            return 0;
                        }

                        @Override
                        public String getLabel() {
                            return values[position];
                        }
                    };
                }

                @Override
                public int getCount() {
                    return values.length;
                }

                @Override
                public int getMaxCount() {
                    return values.length;
                }
            };
        } else {
            options = null;
        }
        return options;
    }

    /**
     * Maps a camera mode to its label; unknown modes give null.
     */
    private String getWhiteBalanceText(String mode) {
        return "auto".equals(mode) ? getString(R.string.r2)
                : "incandescent".equals(mode) ? getString(R.string.r6)
                : "fluorescent".equals(mode) ? getString(R.string.r5)
                : "warm-fluorescent".equals(mode) ? getString(R.string.r9)
                : "daylight".equals(mode) ? getString(R.string.r4)
                : "cloudy-daylight".equals(mode) ? getString(R.string.r3)
                : "twilight".equals(mode) ? getString(R.string.r8)
                : "shade".equals(mode) ? getString(R.string.r7) : null;
    }

    /**
     * The inverse of getWhiteBalanceText, matching on the localized labels; unknown text gives
     * null.
     */
    private String getWhiteBalanceValue(String text) {
        return getString(R.string.r2).equals(text) ? "auto"
                : getString(R.string.r6).equals(text) ? "incandescent"
                : getString(R.string.r5).equals(text) ? "fluorescent"
                : getString(R.string.r9).equals(text) ? "warm-fluorescent"
                : getString(R.string.r4).equals(text) ? "daylight"
                : getString(R.string.r3).equals(text) ? "cloudy-daylight"
                : getString(R.string.r8).equals(text) ? "twilight"
                : getString(R.string.r7).equals(text) ? "shade" : null;
    }

    private boolean isSettingsPanelShown() {
        return settingsPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * The toggle button's image tracks the panel: the close image while shown, the open image
     * while hidden.
     */
    private void showSettingsPanel() {
        settingsToggleButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_close));
        settingsPanel.setVisibility(View.VISIBLE);
    }

    private void hideSettingsPanel() {
        settingsToggleButton.setImageDrawable(getThemeDrawable(R.drawable.main_top_open));
        settingsPanel.setVisibility(View.GONE);
    }

    public void releaseCapture() {
        cameraController.releaseCapture();
    }

    /**
     * Routes clicks by view id. Shared actions such as flash, camera switch, timer and settings
     * accept ids from the photo bar and from the extra bars. The three shutters all call
     * takePicture(false); the photo and motion ones also record the capture with DownloadTracker.
     */
    @Override
    public void clickedButton(View view) {
        int id = view.getId();

        if (id == R.id.xs) {
            this.clickedBeauty(view);
        } else if (id == R.id.xq) {
            this.clickedCollage(view);
        } else if (id == R.id.y6 || id == R.id.yc
                || id == R.id.xp) {
            this.clickedFlash(view);
        } else if (id == R.id.y8 || id == R.id.xt
                || id == R.id.yf) {
            this.clickedSwitchCamera(view);
        } else if (id == R.id.a72) {
            this.clickedGallery(view);
        } else if (id == R.id.xx) {
            this.clickedTiltShift(view);
        } else if (id == R.id.xw) {
            this.clickedVignette(view);
        } else if (id == R.id.xr || id == R.id.y7) {
            this.clickedTimer(view);
        } else if (id == R.id.xy) {
            this.clickedMirror(view);
        } else if (id == R.id.xz) {
            this.clickedGrid(view);
        } else if (id == R.id.y0) {
            this.clickedHdr(view);
        } else if (id == R.id.xu) {
            clickedSettingsToggle(view);
        } else if (id == R.id.y1 || id == R.id.yg
                || id == R.id.y9) {
            cameraController.openSettings();
        } else if (id == R.id.a77) {
            BgDataUploader.uploadOperatorReferrer("pic_cli_photo", getCurrentFilterName());
            if (!DownloadTracker.isDisabled()) {
                DownloadTracker.recordCapture();
            }
            this.cameraController.takePicture(false);
        } else if (id == R.id.a79) {
            BgDataUploader.uploadOperatorEvent("pip_camera_take_photo");
            if (pipItem != null) {
                BgDataUploader.uploadRemarkEvent("pip_scene_take_photo", pipItem.getPackageName());
            }
            if (!DownloadTracker.isDisabled()) {
                DownloadTracker.recordCapture();
            }
            this.cameraController.takePicture(false);
        } else if (id == R.id.a78) {
            this.cameraController.takePicture(false);
        } else if (id == R.id.a7d) {
            this.cameraController.toggleVideoPause();
        } else if (id == R.id.a75) {
            this.cameraController.toggleVideoRecording();
        } else if (id == R.id.a7b) {
            BgDataUploader.uploadOperator("pic_cli_filter");
            this.toggleFilterPanel(true);
        } else if (id == R.id.a7c) {
            this.selectRandomFilter();
            BgDataUploader.uploadOperator("pic_random_filter");
        } else if (id == R.id.a7_) {
            // The sticker button hides the zoom bar and shows the canvas before opening the panel.
            if (this.stickerButton != null) {
                if (zoomBar != null && zoomBar.getVisibility() == View.VISIBLE) {
                    zoomBar.setVisibility(View.GONE);
                }
                stickerCanvasView.setVisibility(View.VISIBLE);
                this.toggleStickerPanel(true);
                BgDataUploader
                        .uploadOperator("pic_cli_photosticker");
            }
        } else if (id == R.id.akh) {
            this.clickedCollageDelay(view);
        } else if (id == R.id.aki) {
            this.clickedCollageSwitch(view);
        } else if (id == R.id.akd) {
            this.clickedNormalRatio(view);
        } else if (id == R.id.ake) {
            this.clickedSquareRatio(view);
        } else if (id == R.id.akg) {
            this.clickedRectRatio(view);
        } else if (id == R.id.xn || id == R.id.ya) {
            // store
            if (DeviceUtils.isPending()) {
                int functionId = DeviceUtils.getPendingPosition();
                DeviceUtils.setPending(false);
                StoreNavigator.open(this, 1006, functionId, 1);
            } else {
                StoreNavigator.open(this, 1006, 1, 1);
            }
            refreshGalleryIcons();
            BgDataUploader.uploadOperator("home_cli_store");
            BgDataUploader.uploadEntranceWithId("click_fstore",
                    "-1",
                    6);
        } else if (id == R.id.y4) {
            // store
            if (DeviceUtils.isPending()) {
                int functionId = DeviceUtils.getPendingPosition();
                DeviceUtils.setPending(false);
                StoreNavigator.open(this,
                        1006,
                        functionId,
                        1);
            } else {
                // Without a pending item, the motion bar's store entry passes 3 where the photo
                // bar passes 1.
                StoreNavigator.open(this,
                        1006,
                        3,
                        1);
            }
            refreshGalleryIcons();
            BgDataUploader.uploadOperator("home_cli_store");
            BgDataUploader.uploadEntranceWithId("click_fstore",
                    "-1",
                    6);
        } else if (id == R.id.akp) {
            StoreNavigator.open(this, 1006,
                    3, 6);
            BgDataUploader.uploadEntranceWithId("click_fstore",
                    "-1",
                    8);
        }

    }

    /**
     * Restarts the sticker button's looping background animation. Stopping first is needed because
     * start() has no effect on a running AnimationDrawable.
     */
    private void startStickerAnimation() {
        if (stickerButtonImage != null) {
            this.stickerButtonImage.setImageResource(R.drawable.sticker_click_test2_selector);
            this.stickerButtonImage.setBackgroundResource(R.drawable.sticker_animator_test2);
            stickerAnimation = (AnimationDrawable) (this.stickerButtonImage.getBackground());
            stickerAnimation.setOneShot(false);
            if (stickerAnimation.isRunning()) {
                stickerAnimation.stop();
            }
            stickerAnimation.start();
        }
    }

    /**
     * Swaps the bottom control panel and the sticker bar, as toggleFilterPanel does for filters,
     * guarded by stickerPanelAnimating. The first call only moves the control panel down, then
     * inflates the bar and hands it to the activity and the controller. Showing reselects the
     * remembered sticker package if it still exists, else the first one. Hiding shows the first
     * package's tab but keeps the remembered name, and hides a canvas with no stickers.
     */
    public void toggleStickerPanel(boolean isShow) {
        if (this.stickerPanelAnimating) {
            return;
        } else {
            this.stickerPanelAnimating = true;
        }
        if (this.stickBarView == null) {
            ObjectAnimator panelAnimator = createSlideInAnimator(bottomControlPanel);

            panelAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ensureStickBarView();
                    mainActivity.setStickBarView(stickBarView);
                    mainActivity.setCanvasEditEmojiView(stickerCanvasView);
                    stickerPanelAnimating = false;
                    cameraController.setStickerView(stickerCanvasView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            panelAnimator.start();
            this.stickerPanelShown = isShow;
        } else {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator hidePanelAnimator;
            ObjectAnimator showPanelAnimator;
            if (isShow) {
                hidePanelAnimator = createSlideOutAnimator(stickBarView);
                showPanelAnimator = createSlideInAnimator(bottomControlPanel);
            } else {
                hidePanelAnimator = createSlideOutAnimator(bottomControlPanel);
                showPanelAnimator = createSlideInAnimator(stickBarView);
            }

            animatorSet.playSequentially(showPanelAnimator,
                    hidePanelAnimator);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    stickerPanelAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            this.stickerPanelShown = isShow;
            if (isShow) {
                if (stickBarView != null) {
                    // The package list must not be empty here, since the fallback reads element 0.
                    if (StickerManager.getInstance().getPackageNames().contains(stickBarView
                            .getCurrentselectPackageName())) {
                        stickBarView.dealSelectEmojiTab(stickBarView
                                .getCurrentselectPackageName(), true);
                    } else {
                        stickBarView.dealSelectEmojiTab(
                                StickerManager.getInstance().getPackageNames()
                                        .get(0), true);
                    }
                }
            } else {
                if (stickBarView != null) {
                    // 记录当前选中的packageName, 关闭的时候切换到默认的表情列表
                    String currentSelectPackageName = stickBarView
                            .getCurrentselectPackageName();
                    stickBarView.dealSelectEmojiTab(StickerManager.getInstance()
                                    .getPackageNames().get(0),
                            true);
                    stickBarView.setCurrentselectPackageName(currentSelectPackageName);
                }
                if (stickerCanvasView.getBeans() != null
                        && stickerCanvasView.getBeans().size() <= 0) {
                    stickerCanvasView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removing a pending message 1 first gives each new text a full second before the hide.
     */
    private void showToastText(String text) {
        this.uiHandler.removeMessages(1);
        if (!TextUtils.isEmpty(text)) {
            this.toastText.setText(text);
            this.toastText.setVisibility(View.VISIBLE);
            this.uiHandler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    private void hideToastText() {
        this.toastText.setVisibility(View.GONE);
    }

    /**
     * Shows the count and schedules message 2 with one less, one second later. So 3 shows 3, then
     * 2, then 1, then hides at 0.
     */
    private void showCountdown(int countdown) {
        if (countdown > 0) {
            this.toastText.setText("" + countdown);
            this.toastText.setVisibility(View.VISIBLE);
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = countdown - 1;
            this.uiHandler.sendMessageDelayed(msg, 1000L);
        } else {
            this.toastText.setVisibility(View.GONE);
        }
    }

    /**
     * Each call restarts the two-second auto-hide. Nothing is shown while the sticker panel is
     * open.
     */
    private void showZoomBar() {
        if (!this.stickerPanelShown) {
            this.uiHandler.removeMessages(4);
            zoomBar.setVisibility(View.VISIBLE);
            this.uiHandler.sendEmptyMessageDelayed(4, 2000L);
        }
    }

    private void hideZoomBar() {
        zoomBar.setVisibility(View.GONE);
    }

    private void refreshGalleryIcon() {
        updateGalleryIcon(true);
    }

    private void showToast(String msg) {
        Toast.makeText(this.mainActivity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the dialog once and reuses it; this method and dismissLoadingDialog both run on the
     * UI thread.
     */
    public void showLoadingDialog() {
        this.mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(mainActivity);
                }
                loadingDialog.show();
            }
        });
    }

    public void dismissLoadingDialog() {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void selectVideoTab() {
        this.captureModeTabs.selectMode(0, true);
    }

    public void selectPhotoTab() {
        this.captureModeTabs.selectMode(1, true);
    }

    public void selectPipTab() {
        this.captureModeTabs.selectMode(2, true);
    }

    public void enableBeauty() {
        this.cameraController.enableBeauty();
    }

    /**
     * Inflates the mode-2 list on first show and wires item selection. When the gap between width
     * and height exceeds the bar height plus minimum padding, it lifts the list by half the spare
     * space plus the bar height. Example: a 1080x1920 view gives a gap of 840; with bar height 100
     * and padding 40 the bottom margin is (840 - 100 - 40) / 2 + 100 = 450 px.
     */
    private void showPipList() {
        if (pipListView == null) {
            pipListView = this.pipListStub.inflate();
            pipStyleList = (TPipStyleListScrollView) pipListView
                    .findViewById(R.id.ako);
            pipStoreButton = (ImageView) pipListView.findViewById(R.id.akp);
            this.pipStoreButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_filter_store_selector_e));

            pipStyleList.setCallback(pipItemSelectListener);

            View parent = this.getView();
            if (parent != null) {
                int heightDiff = Math.abs(parent.getWidth() - parent.getHeight());
                int barHeight = this.getResources()
                        .getDimensionPixelSize(R.dimen.j6);
                int minPadding = this.getResources().getDimensionPixelSize(R.dimen.j9);
                if (heightDiff - barHeight - minPadding > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pipListView
                            .getLayoutParams();
                    // bar height plus centering offset
                    params.setMargins(0, 0, 0,
                            (int) ((heightDiff - barHeight - minPadding) / 2.0f + barHeight));
                    pipListView.setLayoutParams(params);
                }
            }
        }
        pipListView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts from the default bottom margin. In mode 2, when the width-height gap exceeds it, the
     * margin becomes a second dimension plus the whole gap, so the bar clears the list area.
     */
    public void updateZoomBarMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomBar
                .getLayoutParams();
        int bottomMargin = this.getResources().getDimensionPixelSize(
                R.dimen.js);
        if (this.captureModeTabs.isPipMode()) {
            View parent = this.getView();
            if (parent != null) {
                int heightDiff = Math.abs(parent.getWidth() - parent.getHeight());
                if (heightDiff - bottomMargin > 0) {
                    bottomMargin = this.getResources().getDimensionPixelSize(
                            R.dimen.jt) + heightDiff;
                }
            }
        }
        lp.setMargins(0, 0, 0, bottomMargin);
        this.zoomBar.setLayoutParams(lp);
    }

    private void hidePipList() {
        if (pipListView != null) {
            pipListView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list in mode 2 and hides it otherwise, on the UI thread.
     */
    public void updatePipListVisibility() {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (captureModeTabs.isPipMode()) {
                    showPipList();
                } else {
                    hidePipList();
                }
            }

        });
    }

    /**
     * Rebuilds the list from the configured scenes, skipping nulls and repeated ids. It keeps
     * pipItem when the list finds it, otherwise takes the first loaded scene, and selects that
     * item in both the list and the controller. Does nothing until showPipList has built the list.
     */
    public void loadPipItems() {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (pipStyleList != null) {
                    pipStyleList.removeAllItems();
                    List<Object> loadedIds = new ArrayList<Object>();
                    List<PipItem> items = PipSceneLoader.loadScenes(PipConfig.getScenes());
                    for (PipItem item : items) {
                        if (item != null && !loadedIds.contains(item.getId())) {
                            pipStyleList.addPipItem(item);
                            loadedIds.add(item.getId());
                        }
                    }
                    if (pipStyleList.getTDFSceneInfoIndex(pipItem) < 0 && items.size() > 0) {
                        pipItem = items.get(0);
                    }
                    if (pipItem != null) {
                        pipStyleList.setItemSelected(pipItem.getPackageName(), true);
                        cameraController.setPipItem(pipItem);
                    }
                }
            }

        });
    }

    public PipItem getPipItem() {
        return pipItem;
    }

    public void clearPipItem() {
        pipItem = null;
    }

    public void requestPreviewLayout() {
        mainActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                cameraContainer.requestLayout();
            }
        });
    }

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep it reachable, and
     * drops messages once it is collected. Codes: 0 shows text from obj, 1 hides it, 2 shows a
     * countdown from arg1, 3 and 4 show and hide the zoom bar, 5 reloads the gallery icon, and 10
     * shows a Toast from obj. Any other code is ignored.
     */
    private static class CameraUIHanlder extends Handler {

        private final WeakReference<CameraFragment> fragmentRef;

        public CameraUIHanlder(CameraFragment fragment) {
            this.fragmentRef = new WeakReference<CameraFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraFragment fragment = this.fragmentRef.get();

            if (fragment != null) {
                switch (msg.what) {
                    case 0:
                        fragment.showToastText((String) msg.obj);
                        break;
                    case 1:
                        fragment.hideToastText();
                        break;
                    case 2:
                        fragment.showCountdown(msg.arg1);
                        break;
                    case 3:
                        fragment.showZoomBar();
                        break;
                    case 4:
                        fragment.hideZoomBar();
                        break;
                    case 5:
                        fragment.refreshGalleryIcon();
                        break;
                    case 10:
                        fragment.showToast((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
