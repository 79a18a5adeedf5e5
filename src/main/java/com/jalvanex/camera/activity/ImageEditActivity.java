/*
 * Runs the single-image editor. It loads one picture from the launching intent into
 * currentDrawable, shows it in a crop view and a GPU preview, and lets the user move between the
 * filter, adjust and tool tabs and the tool modes under the tool tab. currentMode holds the view
 * id of the active tab or tool. switchMode enters a mode, and applyCurrentEdit or
 * cancelCurrentEdit leave it and return to a tab. All of them swap the visible canvases and bars
 * through showModeViews and showModeBar, and syncEditor pushes currentDrawable into the canvas the
 * next mode edits. Saving runs an AsyncTask that stamps the chosen watermark and writes a plain,
 * encrypted or temporary publish file; onImageSaved then picks the next screen from the launch
 * flags.
 */
package com.jalvanex.camera.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.gosms.ui.graffito.GraffitoView;
import com.jb.zcamera.imagefilter.core.GPUScaleType;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.community.activity.ConfirmReleaseActivity;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.UriChangeListener;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gallery.view.PrivateLockHelper;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageProcessor;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.beauty.BigEyesView;
import com.jalvanex.camera.image.beauty.TailImageView;
import com.jalvanex.camera.image.collage.CollageTouchCallback;
import com.jalvanex.camera.image.collage.templet.ClassicTemplet;
import com.jalvanex.camera.image.collage.templet.MagazineTemplet;
import com.jalvanex.camera.image.collage.templet.MagazineTempletRegistry;
import com.jalvanex.camera.image.collage.util.BackgroundDrawableItem;
import com.jalvanex.camera.image.collage.util.BackgroundItem;
import com.jalvanex.camera.image.collage.util.BackgroundResourceItem;
import com.jalvanex.camera.image.collage.util.CollageCallback;
import com.jalvanex.camera.image.collage.util.CollageRatios;
import com.jalvanex.camera.image.collage.util.MagazineCallback;
import com.jalvanex.camera.image.collage.view.CollagePathView;
import com.jalvanex.camera.image.collage.view.CollageRelativeLayout;
import com.jalvanex.camera.image.collage.view.MagazineChildRectfView;
import com.jalvanex.camera.image.compose.CanvasEditTextView;
import com.jalvanex.camera.image.edit.AbsMediaEditActivity;
import com.jalvanex.camera.image.edit.AdjustBarView;
import com.jalvanex.camera.image.edit.BeautyBarView;
import com.jalvanex.camera.image.edit.BottomInsideBarView;
import com.jalvanex.camera.image.edit.CheckableImageView;
import com.jalvanex.camera.image.edit.CropBarView;
import com.jalvanex.camera.image.edit.CustomNumSeekBar;
import com.jalvanex.camera.image.edit.DoodleBarView;
import com.jalvanex.camera.image.edit.EditBarCallback;
import com.jalvanex.camera.image.edit.EmojiBarView;
import com.jalvanex.camera.image.edit.FilterBarView;
import com.jalvanex.camera.image.edit.FrameBarView;
import com.jalvanex.camera.image.edit.MirrorBarView;
import com.jalvanex.camera.image.edit.OtherBarView;
import com.jalvanex.camera.image.edit.RotateBarView;
import com.jalvanex.camera.image.edit.SeekBarChangeListener;
import com.jalvanex.camera.image.edit.TextBarView;
import com.jalvanex.camera.image.edit.TileShiftBarView;
import com.jalvanex.camera.image.emoji.CanvasEditEmojiView;
import com.jalvanex.camera.image.emoji.StickerLoadListener;
import com.jalvanex.camera.image.emoji.util.EmojiDataListener;
import com.jalvanex.camera.image.emoji.util.StickerDownloadHelper;
import com.jalvanex.camera.image.emoji.util.StickerManager;
import com.jalvanex.camera.image.hair.Color_view;
import com.jalvanex.camera.image.lip.LipView;
import com.jalvanex.camera.image.magazine.EditMagazineCollageRelativeLayout;
import com.jalvanex.camera.image.magazine.EditMagazineTempletBar;
import com.jalvanex.camera.image.mirror.CollageTempletRegistry;
import com.jalvanex.camera.image.photoframe.FrameCallback;
import com.jalvanex.camera.image.photoframe.view.PhotoFrameView;
import com.jalvanex.camera.image.rotate.RotationImageView;
import com.jalvanex.camera.image.shareimage.FileReadyListener;
import com.jalvanex.camera.image.shareimage.ShareImageAdManager;
import com.jalvanex.camera.media.DynamicMediaUtil;
import com.jalvanex.camera.pip.activity.pip.fragment.PipProcessTask;
import com.jalvanex.camera.pip.activity.pip.view.PipProcessListener;
import com.jalvanex.camera.pip.activity.pip.view.PipProcessView;
import com.jalvanex.camera.tracker.DownloadTracker;
import com.jalvanex.camera.ui.AdjustGPUImageView;
import com.jalvanex.camera.ui.AnimationCropImageView;
import com.jalvanex.camera.ui.CircleProgressView;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.DateMarkUtils;
import com.jalvanex.camera.utils.DeviceUtils;
import com.jalvanex.camera.utils.LoadingDialogs;
import com.jalvanex.camera.utils.RecycleBitmapDrawable;
import com.jalvanex.camera.utils.RectUtils;
import com.jalvanex.camera.utils.WatermarkUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑-image编辑主界面
 */
public class ImageEditActivity extends AbsMediaEditActivity
        implements View.OnClickListener, CollageTouchCallback {
    /**
     * The three top-level tabs. Their view ids double as mode ids, so checking a tab and setting
     * currentMode to its id always go together. When the watermark mode is left, cancelCurrentEdit
     * and applyCurrentEdit read which tab is still checked to decide which mode to return to.
     */
    private CheckableImageView adjustTabButton, filterTabButton, toolTabButton;// 滤镜调整、滤镜、工具
    private FilterBarView filterBar;// 滤镜布局
    private AdjustBarView adjustBar;// 图像调整布局
    private CropBarView cropBar;// 裁剪布局
    private RotateBarView rotateBar;// 旋转布局
    private DoodleBarView doodleBar;// 涂鸦布局
    private EmojiBarView emojiBar;// 贴纸布局
    private TextBarView textBar;// 文字布局
    private TileShiftBarView tileShiftBar;// 移轴布局
    private BeautyBarView beautyBar;// 美颜布局
    private MirrorBarView mirrorBar;// 镜像布局
    private OtherBarView otherBar;// 其他布局
    /**
     * Receives the picture-in-picture view that showPipProcess inflates. It is emptied again when
     * that process finishes or is cancelled.
     */
    private LinearLayout pipContainer;// 画中画布局
    private ImageView confirmButton, cancelButton;
    /**
     * Inflated from a ViewStub on first use by initBottomBar and null until then. Every show
     * method checks it first, and setConfirmEnable does nothing while it is still null.
     */
    private BottomInsideBarView bottomInsideBar;// 底部下纵栏布局
    private CircleProgressView saveProgressView;
    private TextView progressText;
    private ImageView vipIcon;
    private PipProcessView pipProcessView;

    /**
     * progressPanel holds the large numeric readout. The seek bar listener shows it while a slider
     * is dragged and hides it again afterwards.
     */
    private View bottomBgView, progressPanel, mainBgView;
    private LinearLayout bottomBarLayout;
    /**
     * The watermark chooser row. getSecondBar inflates it on first use, and onThemeChanged only
     * restyles it once it exists.
     */
    private View secondBarView;
    private RelativeLayout watermarkLayout, guideView;
    private ImageView watermarkImage;
    private RelativeLayout contentRoot;
    private ViewGroup toolBarContainer;
    /**
     * Main display of currentDrawable in most modes. Its on-screen drawable rect is the reference
     * for placing the watermark box and for sizing the GPU preview.
     */
    private AnimationCropImageView imageCropView;
    /**
     * Last drawable rect seen by the layout listener in initWatermark. Keeping it lets the
     * watermark be laid out again only when the rect actually changes, not on every layout pass.
     */
    private RectF drawableRect;

    /**
     * Magazine templates taken from registry entry 1 in initViews. magazineCallback indexes into
     * this list with the template index it receives.
     */
    private ArrayList<MagazineTemplet> templetList;
    private EditMagazineTempletBar magazineTempletBar;
    private EditMagazineCollageRelativeLayout magazineLayout;
    private ProgressBar magazineProgressBar;

    private RotationImageView rotationImageView;
    private ImageView coverImageView;
    private View animatorView;
    private GraffitoView graffitoView;
    private AdjustGPUImageView gpuImageView;
    private CanvasEditEmojiView emojiCanvasView;
    private CanvasEditTextView textCanvasView;
    private CollageRelativeLayout collageLayout;
    private Color_view hairColorView;
    private BigEyesView bigEyesView;
    private TailImageView tailImageView;
    private LipView lipView;
    private PhotoFrameView photoFrameView;
    private FrameBarView frameBar;
    /**
     * Frame image already scaled to the frame view's size. On the first entry into the frame mode
     * it is built from a default resource; after that frameCallback replaces it. applyCurrentEdit
     * passes it to getDestBitmap.
     */
    private Drawable frameDrawable;

    /**
     * Describes the source image, including its path and rotation. It is the only image state
     * written in onSaveInstanceState.
     */
    private BitmapBean bitmapBean;
    /**
     * currentDrawable is the committed working image that every mode starts from and that saving
     * writes out; this activity recycles it whenever it is replaced. pendingDrawable is a
     * candidate result handled only through barCallback, which either promotes it or recycles it.
     */
    private RecycleBitmapDrawable currentDrawable, pendingDrawable;
    /**
     * Pixel size of the frame view, set by computeFrameSize and used to scale the default frame
     * drawable.
     */
    private int frameWidth, frameHeight;
    /**
     * Chooses the mode opened at start for publish and function-edit launches. It is read with a
     * default of 10, which handleActionMode maps to the filter tab.
     */
    private int functionId;
    /**
     * Id of the active tab or tool; it starts as the filter tab's id. Almost every branch in the
     * class compares it against view ids.
     */
    private int currentMode = R.id.a0a;
    /**
     * Set when an edit is applied and never cleared in this class. While true, back and cancel ask
     * before leaving, and the save button stays available.
     */
    private boolean imageChanged;
    /**
     * Makes the first entry into the magazine mode select the first template automatically, once
     * per activity.
     */
    private boolean firstMagazineClick = true;
    /**
     * Makes the first entry into the frame mode build and apply the default frame drawable, once
     * per activity.
     */
    private boolean firstFrameDraw = true;
    /**
     * True whenever watermarkId is nonzero. It can enable saving on its own, and it decides
     * whether the saved bitmap gets a watermark.
     */
    private boolean watermarkEnabled;
    /**
     * Index into watermark_res and watermark_size; 0 means no watermark.
     */
    private int watermarkId;
    /**
     * Becomes true once a watermark choice has been confirmed and stored. Cancelling the watermark
     * mode later then reverts to that stored value even for gifs.
     */
    private boolean watermarkChanged;
    /**
     * Last magazine template index reported by magazineCallback. It is sent with the analytics
     * event when a magazine layout is confirmed.
     */
    private int selectedTempletIndex;
    /**
     * Cached animations. Each getter creates its animation once and resets it on later calls.
     */
    private Animation bottomInAnim, bottomOutAnim, alphaInAnim, alphaOutAnim,
             topInAnim, topOutAnim;
    /**
     * Runs the delayed post-save step in onImageSaved. onDestroy clears its callbacks so that step
     * cannot run after the activity is gone.
     */
    private Handler uiHandler;
    /**
     * Created in bindListeners. Before that, getLoadEmojiFinish reports false and the sticker
     * refresh paths skip it.
     */
    public StickerManager mStickerManager;

    /**
     * Launch flags derived from the intent action in onCreate. They decide how the image is
     * loaded, which icon the confirm button shows, and where onImageSaved goes. isGifImage forces
     * the watermark off at start and gives the saved file a gif name.
     */
    private boolean isPrivate, isShareIntent, shareFromOutside, pickToEdit, publishMode, addStickerMode,
            functionEditMode, isGifImage;
    /**
     * Sticker package to open in the sticker bar, taken from the intent.
     * setCheckedStickerPkgNameNull clears it once it has been used.
     */
    private String stickerPkgName;
    /**
     * Each dialog is built on first need and reused, so later calls only show it again.
     */
    private AlertDialog exitDialog, publishDialog;
    private ProgressDialog saveProgressDialog, encryptProgressDialog;
    /**
     * Listener given to the inside bar's seek bar. It routes user-driven progress to the filter,
     * adjust or tilt-shift bar according to currentMode.
     */
    private SeekBarChangeListener seekBarListener;

    /**
     * Preference holding the last confirmed watermark index. Reads default to 1 when the key is
     * absent.
     */
    private static final String pref_key_watermark_id = "pref_watermark_id";
    /**
     * Watermark drawables indexed by watermarkId; entry 0 is the no-watermark image. The array
     * length bounds valid ids, and any stored id outside 0 to length-1 is reset to 1.
     */
    private static final int[] watermark_res = new int[] {
            R.drawable.no_watermark, R.drawable.watermark_1,
            R.drawable.watermark_2, R.drawable.watermark_3,
            R.drawable.watermark_4, R.drawable.watermark_5,
            R.drawable.watermark_6
    };
    /**
     * Width and height for each watermark, in the same order as watermark_res and with the same
     * seven rows. They go to WatermarkUtils both to place the on-screen box and to draw onto the
     * saved bitmap, so both arrays must grow together.
     */
    private static final int[][] watermark_size = new int[][] {
            new int[] {
                    196, 96
            }, new int[] {
                    264, 144
            },
            new int[] {
                    264, 144
            },
            new int[] {
                    264, 144
            },
            new int[] {
                    264, 144
            },
            new int[] {
                    264, 144
            },
            new int[] {
                    264, 144
            }
    };

    /**
     * Commit and rollback pair for pendingDrawable. Several cancel branches call onCancel just to
     * put currentDrawable back into the crop view after a tool changed what it displays.
     */
    private EditBarCallback barCallback = new EditBarCallback() {
        @Override
        public void onConfirm() {
            // Promotes only a different drawable. If the pending drawable were the current one,
            // recycling current first would destroy the very image being kept.
            if (pendingDrawable != null && pendingDrawable != currentDrawable) {
                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }

                // Ownership moves to currentDrawable, and pendingDrawable is cleared so the same
                // drawable cannot be recycled twice later.
                currentDrawable = pendingDrawable;
                imageChanged = true;
                pendingDrawable = null;
            }
        }

        @Override
        public void onCancel() {
            // Restores the committed image in the crop view before the candidate is discarded, so
            // the view never keeps a recycled bitmap.
            imageCropView.setImageDrawable(currentDrawable);

            // A discarded candidate is recycled here, because nothing else holds it once the field
            // is cleared.
            if (pendingDrawable != null) {
                pendingDrawable.recycle();
            }
            pendingDrawable = null;
        }
    };

    /**
     * Handed to download helpers through setDownloadSuccessListener. The result may arrive off the
     * UI thread, so the refresh is posted with runOnUiThread, and failed downloads refresh
     * nothing.
     */
    private EmojiDataListener stickerCallback = new EmojiDataListener() {
        @Override
        public void onDownloadResult(boolean bSuccess) {
            if (bSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both targets may not exist yet: the manager is created in bindListeners,
                        // and the sticker bar only on first use.
                        if (mStickerManager != null) {
                            mStickerManager.refresh();
                        }

                        if (emojiBar != null) {
                            emojiBar.checkEmojiData();
                        }
                    }
                });
            }
        }
    };

    /**
     * Resolves the image, sets the launch flags, builds the views, and then decodes the bitmap in
     * the background. Listeners are bound only after the decoded bitmap is on screen, because
     * bindListeners reads currentDrawable and may switch modes straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent there is no image to edit, so the activity closes before any view is
        // created.
        if (intent == null) {
            finish();
            return;
        }

        isPrivate = intent.getBooleanExtra("isPrivate", false);

        Uri imageUri = null;
        String action = intent.getAction();
        // A share delivers the image as EXTRA_STREAM. Other launches put it in the intent data,
        // which is also the fallback when a share has no stream.
        if (action != null && Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
                imageUri = extras.getParcelable(Intent.EXTRA_STREAM);
            }
        }

        if (imageUri == null) {
            imageUri = intent.getData();
        }

        if (imageUri == null) {
            finish();
            return;
        }

        // Maps the action to one flag. SEND and EDIT both count as share launches, the package
        // actions set their own modes, and any other or missing action leaves every flag false and
        // behaves as a plain edit.
        if (action != null) {
            if (action.equals(Intent.ACTION_SEND)) {
                BgDataUploader.uploadOperatorEvent("custom_others_share");
                isShareIntent = true;
            } else if (action.equals(Intent.ACTION_EDIT)) {
                BgDataUploader.uploadOperatorEvent("custom_others_edit");
                isShareIntent = true;
            } else if (action.equals("com.jalvanex.camera.action.IAMGE_EDIT_AND_SHARE")) {
                shareFromOutside = true;
            } else if (action.equals("com.jalvanex.camera.action.IAMGE_EDIT_AND_PUBLISH")) {
                publishMode = true;
                // Publish and function-edit launches both fill functionId, which handleActionMode
                // reads after listeners are bound.
                functionId = intent.getIntExtra("com.jalvanex.camera.extra.FUNCTION_ID", 10);
            } else if (action.equals("com.jalvanex.camera.action.PICK_TO_EDIT")) {
                pickToEdit = true;
            } else if (action.equals("com.jalvanex.camera.action.PICK_TO_ADD_STICKER_EDIT")) {
                addStickerMode = true;
                stickerPkgName = intent.getStringExtra("com.jalvanex.camera.extra.PACKAGE_NAME");
            } else if (action.equals("com.jalvanex.camera.action.PICK_TO_FUNCTION_EDIT")) {
                functionEditMode = true;
                functionId = intent.getIntExtra("com.jalvanex.camera.extra.FUNCTION_ID", 10);
            }
        }

        try {
            // Both branches load the same bean. Only non-share launches take the rotation from the
            // degree extra, which defaults to 0.
            if (isShareIntent) {
                bitmapBean = ImageUtils.getBitmapBean(this, imageUri);
            } else {
                bitmapBean = ImageUtils.getBitmapBean(this, imageUri);
                if (bitmapBean != null) {
                    bitmapBean.mDegree = intent.getIntExtra("degree",
                            0);
                }
            }

            if (bitmapBean == null) {
                finish();
                return;
            }

            // For private images the gif check uses the path resolved from the private store, not
            // the bean's path.
            String path = bitmapBean.mPath;
            if (isPrivate) {
                path = ImageUtils.getPrivateImagePath(this, imageUri);
            }

            // Computed before initViews, because initViews reads it to force the watermark off for
            // gifs.
            isGifImage = DateMarkUtils.isGif(path);

            setContentView(R.layout.f6);// image编辑主界面

            // Needs isGifImage already set, and must run before the load below, whose callback
            // uses the views found here.
            initViews();

            // Decoding runs off the UI thread, and private images go through loadPrivateBitmap.
            // The drawable is built even when decoding yields no bitmap, so onPostExecute checks
            // getBitmap as well.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (isPrivate) {
                        currentDrawable = new RecycleBitmapDrawable(
                                getResources(), ImageUtils
                                        .loadPrivateBitmap(bitmapBean));
                    } else {
                        currentDrawable = new RecycleBitmapDrawable(
                                getResources(), ImageUtils
                                        .loadBitmap(bitmapBean));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // A failed decode, or a crop view that was never found, ends with an error
                    // toast and closes the editor.
                    if (currentDrawable == null
                            || currentDrawable.getBitmap() == null
                            || imageCropView == null) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.ji),
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // fitGpuView sizes the preview from the bitmap's aspect ratio before the
                    // preview becomes visible.
                    gpuImageView.setScaleType(GPUScaleType.CENTER_INSIDE);
                    fitGpuView();
                    // Posted so the image is set after the GPU view has applied its new layout
                    // size. bindListeners runs last because it reads currentDrawable's bitmap and
                    // may switch modes.
                    gpuImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageCropView.setImageDrawable(currentDrawable);

                            gpuImageView.setImage(currentDrawable.getBitmap());
                            gpuImageView.setVisibility(View.VISIBLE);

                            bindListeners();
                        }
                    });

                }
            }.execute(new Void[] {});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up every fixed view, resolves the starting watermark and applies the theme. Tool bars
     * are not created here; each is inflated from its ViewStub on first use.
     */
    private void initViews() {
        currentMode = R.id.a0a;// 滤镜模式

        contentRoot = (RelativeLayout) findViewById(R.id.gc);
        bottomBgView = findViewById(R.id.zi);
        mainBgView = findViewById(R.id.zu);
        toolBarContainer = (ViewGroup) findViewById(R.id.zy);
        imageCropView = (AnimationCropImageView) findViewById(R.id.ij);
        rotationImageView = (RotationImageView) findViewById(R.id.a0u);
        coverImageView = (ImageView) findViewById(R.id.a0t);
        animatorView = findViewById(R.id.ik);
        graffitoView = (GraffitoView) findViewById(R.id.a0w);
        textCanvasView = (CanvasEditTextView) findViewById(R.id.a0v);
        emojiCanvasView = (CanvasEditEmojiView) findViewById(R.id.j7);
        gpuImageView = (AdjustGPUImageView) findViewById(R.id.ii);
        // The GPU preview stays hidden until the decoded bitmap has been given to it.
        gpuImageView.setVisibility(View.GONE);
        collageLayout = (CollageRelativeLayout) findViewById(R.id.a0x);
        hairColorView = (Color_view) findViewById(R.id.a0y);
        bigEyesView = (BigEyesView) findViewById(R.id.a11);
        tailImageView = (TailImageView) findViewById(R.id.a12);
        lipView = (LipView) findViewById(R.id.a13);

        photoFrameView = (PhotoFrameView) findViewById(R.id.a0z);
        magazineLayout = (EditMagazineCollageRelativeLayout) findViewById(R.id.a10);
        guideView = (RelativeLayout) findViewById(R.id.a1m);
        // The guide overlay gets a dismiss listener only when the guide still needs showing.
        if (AppSettings.needShowGuide()) {
            guideView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissGuideView();
                }
            });
        }
        filterBar = (FilterBarView) findViewById(R.id.a17);
        bottomBarLayout = (LinearLayout) findViewById(R.id.zj);
        cancelButton = (ImageView) findViewById(R.id.zk);
        confirmButton = (ImageView) findViewById(R.id.in);
        saveProgressView = (CircleProgressView) findViewById(R.id.io);// 保存进度条
        adjustTabButton = (CheckableImageView) findViewById(R.id.a0q);
        filterTabButton = (CheckableImageView) findViewById(R.id.a0a);
        toolTabButton = (CheckableImageView) findViewById(R.id.a0r);
        vipIcon = (ImageView) findViewById(R.id.a0s);
        progressPanel = findViewById(R.id.sv);
        progressText = (TextView) findViewById(R.id.a16);
        magazineProgressBar = (ProgressBar) findViewById(R.id.zx);

        // Gifs always start without a watermark. Other images reuse the last confirmed choice, or
        // 1 if none was stored.
        if (isGifImage) {
            watermarkId = 0;
        } else {
            watermarkId = PreferenceManager.getDefaultSharedPreferences(this)
                    .getInt(pref_key_watermark_id, 1);
        }

        // Out-of-range stored values fall back to 1; for example, a stored 9 with seven entries
        // becomes 1. This keeps later indexing of watermark_res and watermark_size within bounds.
        if (watermarkId > watermark_res.length - 1 || watermarkId < 0) {
            watermarkId = 1;
        }

        if (watermarkId == 0) {
            watermarkEnabled = false;
        } else {
            watermarkEnabled = true;
        }

        // With a watermark on, the save button is enabled even before any edit has been made.
        updateConfirmButton(watermarkEnabled);

        pipContainer = (LinearLayout) findViewById(R.id.a1k);// 画中画

        // Must follow the watermarkId choice above, because it picks the initial watermark image
        // from it.
        initWatermark();// 水印信息

        uiHandler = new Handler();

        // Registry entry 1 supplies the magazine templates that magazineCallback later indexes.
        templetList = MagazineTempletRegistry.TEMPLETS.get(1);

        // Applies theme drawables to the tab, cancel and confirm buttons found above. It
        // dereferences them without null checks, so it must run after the lookups.
        onThemeChanged();
    }

    /**
     * Runs once, after the first bitmap is on screen. It wires the clicks, routes GPU-view
     * touches, places the watermark, creates the sticker manager, gives the filter bar its base
     * bitmap and finally opens any mode the launch asked for.
     */
    private void bindListeners() {
        watermarkLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        adjustTabButton.setOnClickListener(this);// 调整
        filterTabButton.setOnClickListener(this);// 滤镜
        toolTabButton.setOnClickListener(this);// 其他
        // In filter and beauty modes, touches on the GPU preview go to that bar and are consumed.
        // In any other mode the handler returns false, so the event is not consumed here.
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = true;

                if (currentMode == R.id.a0a) {
                    if (filterBar != null) {
                        filterBar.dealOnTouch(v, event);
                    }
                } else if (currentMode == R.id.a9b) {
                    if (beautyBar != null) {
                        beautyBar.dealOnTouch(v, event);
                    }
                } else {
                    consumed = false;
                }

                return consumed;
            }
        });
        // Posted so the crop view has laid out the drawable first, since the watermark box is
        // derived from the on-screen drawable rect.
        imageCropView.post(new Runnable() {
            @Override
            public void run() {
                watermarkLayout.setVisibility(View.VISIBLE);

                if (currentDrawable != null && watermarkLayout != null) {
                    RectF containerRect = RectUtils
                            .getViewRect((View) imageCropView.getParent());
                    RectF imageRect = getDrawableRect(imageCropView);
                    layoutWatermarkBox(containerRect, imageRect);
                }
            }
        });

        mStickerManager = new StickerManager(this);
        mStickerManager.setLoadListener(new StickerLoadListener() {
            @Override
            public void onLoadFinish() {
                if (emojiBar != null) {
                    emojiBar.dismissWaitingDailog();
                }
            }
        });

        // The filter bar renders its previews from this bitmap. switchMode and applyCurrentEdit
        // refresh it whenever currentDrawable has changed.
        filterBar.setBaseBitmap(currentDrawable.getBitmap());

        // A sticker launch goes to the tool tab first, so the tab buttons show the right state,
        // and then to the sticker mode. The package tab is opened only if stickers have already
        // finished loading.
        if (addStickerMode && !TextUtils.isEmpty(stickerPkgName)) {
            switchMode(toolTabButton.getId());
            switchMode(R.id.a9a);
            if (getLoadEmojiFinish()) {
                emojiBar.dealSelectEmojiTab(stickerPkgName, true);
            }
        }

        // Runs after the bars and the sticker manager exist, because several function ids switch
        // straight into tool modes.
        handleActionMode();
    }

    /**
     * Handles a sticker launch delivered to the running editor;
     * startImageEditActivityGoToAddEmojiNewIntent uses CLEAR_TOP and SINGLE_TOP for this. Any
     * other action is ignored, and the new intent's data is not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)
                    && action.equals("com.jalvanex.camera.action.PICK_TO_ADD_STICKER_EDIT")) {
                addStickerMode = true;
                stickerPkgName = intent
                        .getStringExtra("com.jalvanex.camera.extra.PACKAGE_NAME");
                // With no package name nothing else happens, but addStickerMode stays set.
                if (TextUtils.isEmpty(stickerPkgName)) {
                    return;
                }

                // Already in sticker mode, only the package tab changes. From the filter tab, its
                // unapplied preview is discarded first; from other modes the tab switch happens
                // without a cancel.
                if (currentMode != R.id.a9a) {
                    if (currentMode == R.id.a0a) {
                        cancelCurrentEdit();
                    }
                    switchMode(toolTabButton.getId());
                    switchMode(R.id.a9a);
                }

                if (getLoadEmojiFinish() && emojiBar != null) {
                    emojiBar.dealSelectEmojiTab(stickerPkgName, true);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Only the image source and the privacy flag are saved. Edits are not saved, so a restore
     * reloads the source image.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("bean", bitmapBean);
        outState.putBoolean("isPrivate", isPrivate);
    }

    /**
     * Reloads the bitmap synchronously on the UI thread and returns to the filter tab. An
     * OutOfMemoryError is swallowed, and the null check below then decides whether to close.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentMode = R.id.a0a;
        bitmapBean = savedInstanceState.getParcelable("bean");
        isPrivate = savedInstanceState.getBoolean("isPrivate", false);

        if (bitmapBean == null) {
            finish();
        } else {
            try {
                if (isPrivate) {
                    currentDrawable = new RecycleBitmapDrawable(
                            getResources(), ImageUtils
                                    .loadPrivateBitmap(bitmapBean));
                } else {
                    currentDrawable = new RecycleBitmapDrawable(
                            getResources(), ImageUtils
                                    .loadBitmap(bitmapBean));
                }
            } catch (OutOfMemoryError oom) {
            }

            if (currentDrawable == null || currentDrawable.getBitmap() == null) {
                finish();
            } else {
                imageCropView.setImageDrawable(currentDrawable);

                // The tab states are set to match the filter mode chosen above, since switchMode
                // is not used here.
                adjustTabButton.setChecked(false);
                filterTabButton.setChecked(true);
                toolTabButton.setChecked(false);

                setConfirmEnable(true);

                showModeViews(currentMode);
                showModeBar(currentMode);
                syncEditor();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The tool badge stays visible while either the magazine or the beauty feature is still
        // flagged as new.
        if (vipIcon != null) {
            if (AppSettings.isMagazineNew() || AppSettings.isBeautyNew()) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
        }

        // Private images ask for verification again once onStop has set needVerify while the app
        // was in the background.
        if (isPrivate && PrivateLockHelper.needVerify) {
            PrivateLockHelper.startVerify(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only leaving the app, not moving to another of its screens, marks private content as
        // needing verification on return.
        if (isPrivate && !DeviceUtils.isAppOnForeground(this)) {
            PrivateLockHelper.needVerify = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        BgDataUploader.uploadEntrance("3");
    }

    /**
     * Results are offered to the picture-in-picture view first and then to the sticker bar. The
     * first one that claims the result stops all further handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (pipProcessView != null && pipProcessView.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (emojiBar != null
                && emojiBar.onSVipDialogActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Request 1006 with result 123 and a named extra switches to the filter tab (cancelling
        // sticker mode first) and lets the filter bar apply the result. Any other outcome of 1006
        // only refreshes the filter list, and sticker data is refreshed in every case.
        if (requestCode == 1006) {
            if (resultCode == 123) {
                if (data != null && data.getStringExtra("extra_name") != null) {
                    if (currentMode != R.id.a0a) {
                        if (currentMode == R.id.a9a) {
                            cancelCurrentEdit();
                        }
                        switchMode(R.id.a0a);
                    }
                    if (filterBar != null) {
                        filterBar.onActivityResult(requestCode, resultCode, data);
                    }
                } else {
                    filterBar.onRefreshActivityResult(requestCode, resultCode, data);
                }
            } else {
                filterBar.onRefreshActivityResult(requestCode, resultCode, data);
            }

            if (mStickerManager != null) {
                mStickerManager.refresh();
            }

            if (emojiBar != null) {
                emojiBar.checkEmojiData();
            }
        } else if (requestCode == 1009) {
            if (emojiBar != null) {
                emojiBar.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1007) {
            if (data != null
                    && data.getIntExtra("fail_entrance", 0) == 1008) {
                Toast.makeText(this, R.string.qr, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first call builds the loading dialog through LoadingDialogs, and later calls show the
     * same instance. Cancelling it closes the editor, opening ChristmasActivity first for
     * outside-share launches.
     */
    private void showEncryptProgress() {
        if (encryptProgressDialog == null) {
            encryptProgressDialog = LoadingDialogs.showLoadingDialog(this, true,
                    false);
            encryptProgressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isFinishing()) {
                                if (shareFromOutside) {
                                    Intent intent = new Intent(ImageEditActivity.this,
                                            ChristmasActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }
                    });
        } else {
            encryptProgressDialog.show();
        }
    }

    private void hideEncryptProgress() {
        if (encryptProgressDialog != null && encryptProgressDialog.isShowing()) {
            encryptProgressDialog.dismiss();
        }
    }

    /**
     * Decrypts a private image to a plain file in the background and hands the File to the
     * listener on the UI thread. A null uri reports null at once without starting a task. unlink
     * is passed straight to EncryptedFileStore.decryptToFile.
     */
    public void decryptImage(final Uri uri, final FileReadyListener listener,
            final boolean unlink) {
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
                showEncryptProgress();
                // Relies on showEncryptProgress having created the dialog. It is made
                // non-cancellable so the cancel-to-exit path cannot run during decryption.
                encryptProgressDialog.setCancelable(false);
            }

            @Override
            protected File doInBackground(Void... params) {
                return EncryptedFileStore.decryptToFile(ImageEditActivity.this, uri, unlink);
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);

                // The dialog is hidden before the listener runs, so the listener can start another
                // screen without the dialog in the way.
                hideEncryptProgress();
                if (listener != null) {
                    listener.onFileReady(result);
                }
            }
        }.executeOnExecutor(AsyncTask.executor, new Void[] {
        });
    }

    /**
     * One click handler for the tabs, the top bar buttons, the watermark area, and the bars that
     * register this activity (the inside bottom bar and the other-tools bar). Any id not handled
     * explicitly goes to switchMode.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        boolean changed;
        // Cancel leaves the editor, asking first only when the image was changed. Outside-share
        // launches reopen ChristmasActivity on the way out.
        if (id == R.id.zk) {// 取消按钮
            if (imageChanged) {
                confirmExit();
            } else {
                if (shareFromOutside) {
                    Intent intent = new Intent(ImageEditActivity.this,
                            ChristmasActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        } else if (id == R.id.in) {
            // Saving needs a change, a watermark, or publish mode. For example, an untouched photo
            // with watermark 0 outside publish mode does nothing.
            changed = this.imageChanged || this.watermarkEnabled || this.publishMode;
            if (!changed || currentDrawable == null) {// 保存
                return;
            }

            // Disabled before any task starts, so repeated taps do not start more saves.
            confirmButton.setEnabled(false);
            String dir = DynamicMediaUtil.getSaveDirectory();

            if (watermarkEnabled) {
                BgDataUploader.uploadRemarkEvent(
                        "custom_edit_save_watermark", "1");// 保存图片时是否设置水印
                BgDataUploader.uploadRemarkEvent(
                        "custom_save_watermark_name",
                        watermarkId + "");// 水印样式Id
            } else {
                BgDataUploader.uploadRemarkEvent(
                        "custom_edit_save_watermark", "0");
            }

            // The share-page ad is preloaded only for normal saves, because publish and
            // outside-share launches end elsewhere.
            if (!publishMode && !shareFromOutside) {
                // 实例化二次页面
                ShareImageAdManager.getInstance().loadAd(this, false);
            }

            // Publishing ignores the directory and writes its own temporary file.
            if (publishMode) {
                AsyncTask<String, Integer, Boolean> publishTask = createPublishTask();
                publishTask.execute(new String[] {});
            } else {
                // Private saves pass a timestamp as the name to the encrypted store. Public saves
                // use a timestamped JPEG name, which is converted to a gif name for gif sources.
                if (isPrivate) {
                    AsyncTask<String, Integer, Boolean> saveTask = createSaveTask();
                    saveTask.execute(new String[] {
                            dir, "" + System.currentTimeMillis()
                    });
                } else {
                    String name = "PCamera-" + ImageUtils.formatTime(System.currentTimeMillis())
                            + ".jpg";
                    if (isGifImage) {
                        name = DateMarkUtils.toGifName(name);
                    }
                    AsyncTask<String, Integer, Boolean> saveTask = createSaveTask();
                    saveTask.execute(new String[] {
                            dir, name
                    });
                }
            }

            BgDataUploader.uploadOperator("lib_cli_save");
        } else if (id == R.id.im) {// 取消
            // Cancel and confirm from the inside bottom bar act on the active tool.
            cancelCurrentEdit();
        } else if (id == R.id.rj) {// Confirm确定
            applyCurrentEdit();
        } else if (id == R.id.a14) {
            // Tapping the watermark area enters the watermark mode without touching the tabs, so
            // leaving it later returns to whichever tab is checked. With no watermark chosen, a
            // placeholder is shown while the user picks one.
            BgDataUploader.uploadOperator("lib_cli_watermark");
            if (currentMode != R.id.a15) {
                currentMode = R.id.a15;
                showModeBar(R.id.a15);
                setConfirmEnable(true);
                showInsideBottomBarWithName(R.string.kw);
                if (watermarkId == 0) {
                    watermarkImage
                            .setImageResource(R.drawable.watermark_default);
                }
                layoutWatermark();
            }
        } else {
            switchMode(id);
        }
    }

    /**
     * Discards the active tool's preview without touching currentDrawable, then returns to a tab.
     * The watermark mode goes back to the checked tab, any other tool goes to the tool tab, and
     * the filter and adjust tabs stay where they are.
     */
    private void cancelCurrentEdit() {

        // Adjust and filter clear their GPU preview state, and onCancel puts currentDrawable back
        // into the crop view.
        if (currentMode == R.id.a0q) {//调整
            getAdjustBar().cancelFilter();
            barCallback.onCancel();
        } else if (currentMode == R.id.a0a) {//滤镜
            filterBar.reset();
            barCallback.onCancel();
        } else if (currentMode == R.id.a9_) {//裁剪
            // The crop selection lives only in the crop view, so restoring its drawable is enough.
            barCallback.onCancel();
        } else if (currentMode == R.id.a09) {//旋转
            if (rotateBar != null) {
                rotateBar.restore();
            }
            barCallback.onCancel();
        } else if (currentMode == R.id.a9a) {//贴纸
            if (emojiBar != null) {
                if (emojiBar.getEmojiPanelButNotInit() != null) {
                    emojiBar.setEmojiPanelVisible(false, false);
                    emojiBar.restore(true);
                }
            }

            emojiCanvasView.reset();
            barCallback.onCancel();
        } else if (currentMode == R.id.a9d) {//涂鸦
            graffitoView.reset();
            barCallback.onCancel();
        } else if (currentMode == R.id.a9e) {//移轴
            getTileShiftBar().cancel();
            barCallback.onCancel();

            BgDataUploader.uploadOperator("lib_tt_cancel");
        } else if (currentMode == R.id.a9f) {//文字
            textCanvasView.reset();
            barCallback.onCancel();
        } else if (currentMode == R.id.a9h) {//相框
            // Frame and magazine only release their bar state. Their canvases are hidden when the
            // mode changes below.
            if (frameBar != null) {
                frameBar.onDestory(false);
            }
        } else if (currentMode == R.id.a9i) {//杂志
            if (magazineTempletBar != null) {
                magazineTempletBar.onDestory(false);
            }
        } else if (currentMode == R.id.a9b) {//美颜
            // If the beauty bar declines the cancel, the method returns before changing the mode
            // or any views.
            if (!beautyBar.onCancelClick()) {
                return;
            }
            resizeGpuView();
            barCallback.onCancel();
        } else if (currentMode == R.id.a15) {// 水印
            // Reverts to the stored choice. After a confirm, the stored value is used even for
            // gifs; before any confirm, gifs revert to 0 just as in initViews.
            if (watermarkChanged) {
                watermarkId = PreferenceManager
                        .getDefaultSharedPreferences(this).getInt(
                                pref_key_watermark_id, 1);
            } else {
                if (isGifImage) {
                    watermarkId = 0;
                } else {
                    watermarkId = PreferenceManager
                            .getDefaultSharedPreferences(this).getInt(
                                    pref_key_watermark_id, 1);
                }
            }
            // Same bounds rule as initViews, so the image lookup below stays inside watermark_res.
            if (watermarkId > watermark_res.length - 1 || watermarkId < 0) {
                watermarkId = 1;
            }

            // On cancel, id 0 shows the add-watermark image rather than the placeholder used while
            // choosing.
            if (watermarkId == 0) {
                watermarkEnabled = false;
                watermarkImage
                        .setImageResource(R.drawable.add_watermark_selector);
            } else {
                watermarkEnabled = true;
                watermarkImage.setImageResource(watermark_res[watermarkId]);
            }
            layoutWatermark();
        }  else if (currentMode == R.id.a0_) {//镜像
            // Mirror only resets its bar; the collage canvas is hidden when the mode changes
            // below.
            mirrorBar.reset();
        } else {
            barCallback.onCancel();
        }

        // Captured before currentMode is reassigned, so the picture-in-picture check below still
        // sees the mode being left.
        int leavingMode = currentMode;
        // Return rule: cancelling crop, for example, returns to the tool tab, while cancelling the
        // watermark with the filter tab checked returns to the filter tab. Adjust and filter keep
        // their own mode.
        if (currentMode != R.id.a0q && currentMode != R.id.a0a) {
            if (currentMode == R.id.a15) {
                if (adjustTabButton.isChecked()) {
                    currentMode = R.id.a0q;
                } else if (filterTabButton.isChecked()) {
                    currentMode = R.id.a0a;
                } else if (toolTabButton.isChecked()) {
                    currentMode = R.id.a0r;
                }
            } else {
                currentMode = R.id.a0r;
            }
        }

        // Only a cancelled picture-in-picture session needs its view told to stop.
        if (leavingMode == R.id.a9g && pipProcessView != null) {// 画中画
            pipProcessView.onCancel();
        }

        // The main bottom bar comes back, and the save button is enabled again when there is
        // anything to save.
        showModeViews(currentMode);
        showModeBar(currentMode);
        showBottomBar(true, 1);

        if (imageChanged == false && watermarkEnabled == false) {
            updateConfirmButton(false);
        } else {
            updateConfirmButton(true);
        }

    }

    /**
     * Commits the active tool. Each branch takes the tool's result bitmap; when it is non-null and
     * differs from the current bitmap, it is wrapped in a new drawable, shown, the old drawable is
     * recycled and the new one becomes current. Otherwise the crop view simply shows
     * currentDrawable again. The method then returns to a tab as cancelCurrentEdit does and syncs
     * the editor.
     */
    private void applyCurrentEdit() {

        if (currentMode == R.id.a0q) {// 调整完成
            // The adjusted bitmap is read before cancelFilter and clearImage reset the GPU state
            // it comes from.
            Bitmap bitmap = gpuImageView.getCurrentBitmap();
            getAdjustBar().cancelFilter();
            gpuImageView.getGPUImage().clearImage();

            // The identity check keeps the current bitmap from being recycled when the tool handed
            // it back unchanged.
            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);

                // The new drawable is displayed before the old one is recycled, so the view never
                // draws a recycled bitmap.
                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }
                currentDrawable = result;
            }

            // Marked changed even when the tool returned the same bitmap.
            imageChanged = true;
        } else if (currentMode == R.id.a0a) { // 滤镜
            // Renders the committed bitmap with a fresh instance of the selected filter, rather
            // than reading back the preview surface.
            Bitmap src = currentDrawable.getBitmap();
            Bitmap bitmap = gpuImageView.getCurrentBitmap(src,
                    filterBar.newCurrentFilter());
            gpuImageView.getGPUImage().clearImage();

            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }

                currentDrawable = result;
            }

            // The name is read before reset, so the analytics event reports the filter actually
            // applied.
            String appliedFilterName = getCurrentFilterName();
            filterBar.reset();
            // Future filter previews must be built from the new image, so the base bitmap is
            // replaced whenever it is not already the current one.
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != currentDrawable.getBitmap()) {
                filterBar.setBaseBitmap(currentDrawable.getBitmap());
            }

            imageChanged = true;
            BgDataUploader.uploadOperatorReferrer("lib_cli_filter_save",
                    appliedFilterName);
        } else if (currentMode == R.id.a9_) { // 裁剪
            // Posted to run after the new drawable is laid out, so the GPU preview takes the size
            // of the cropped image.
            resizeGpuView();
            Bitmap bitmap = imageCropView.getCroppedImage();

            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                // The cropped bitmap is scaled down by ImageUtils.resizeBitmap before it becomes
                // the working image.
                Bitmap compress = ImageUtils.resizeBitmap(bitmap);

                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        compress);
                imageCropView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }
                currentDrawable = result;
            }

            imageChanged = true;
        } else if (currentMode == R.id.a09) { // 旋转
            // The rotated bitmap is read before restore resets the rotate bar. The rotation view
            // also receives the result, so its next session starts from it.
            resizeGpuView();
            Bitmap bitmap = rotationImageView.getCurrentBitmap();

            if (rotateBar != null) {
                rotateBar.restore();
            }

            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);
                rotationImageView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }
                currentDrawable = result;
            }

            imageChanged = true;
        } else if (currentMode == R.id.a9a) { // 贴纸
            // The sticker panel is closed first. The canvas is flattened only when the bar reports
            // something to keep; otherwise it is just reset.
            if (emojiBar != null) {
                if (emojiBar.getEmojiPanelButNotInit() != null) {
                    emojiBar.setEmojiPanelVisible(false, false);
                    emojiBar.restore(true);
                }
            }

            if (emojiBar != null && emojiBar.getEmojiIsNeedSave()) {
                Bitmap bitmap = emojiCanvasView.getDstBitmap();
                emojiCanvasView.reset();

                if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                    imageCropView.setImageDrawable(currentDrawable);
                } else {
                    RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(), bitmap);
                    imageCropView.setImageDrawable(result);
                    // The canvas gets the flattened bitmap too, so a later sticker session starts
                    // from the committed image.
                    emojiCanvasView.setImageBitmap(bitmap);

                    if (currentDrawable != null) {
                        currentDrawable.recycle();
                    }

                    currentDrawable = result;
                }

                imageChanged = true;
            } else {
                emojiCanvasView.reset();
            }

        } else if (currentMode == R.id.a9d) { // 涂鸦
            Bitmap bitmap = graffitoView.getContentBitmap();

            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }
                currentDrawable = result;
            }

            graffitoView.reset();
            imageChanged = true;
        } else if (currentMode == R.id.a9e) { // 移轴
            // The analytics event records whichever of the two blur effects was active before the
            // GPU image is cleared.
            Bitmap bitmap = gpuImageView.getCurrentBitmap();

            if (gpuImageView.isSelectiveBlurEnable()) {
                BgDataUploader.uploadOperator("lib_tt_radial");
            } else if (gpuImageView.isTiltShiftEnable()) {
                BgDataUploader.uploadOperator("lib_tt_linear");
            }
            gpuImageView.getGPUImage().clearImage();

            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }
                currentDrawable = result;
            }

            getTileShiftBar().cancel();
            imageChanged = true;
        } else if (currentMode == R.id.a9f) { // 文字
            // Same pattern as stickers: text is flattened into the image only when the text bar
            // reports something to keep.
            if (textBar != null && textBar.getTextIsNeedSave()) {
                Bitmap bitmap = textCanvasView.getDstBitmap();
                textCanvasView.reset();

                if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                    imageCropView.setImageDrawable(currentDrawable);
                } else {
                    RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(), bitmap);
                    imageCropView.setImageDrawable(result);
                    textCanvasView.setImageBitmap(bitmap);

                    if (currentDrawable != null) {
                        currentDrawable.recycle();
                    }
                    currentDrawable = result;
                }

                imageChanged = true;
            } else {
                textCanvasView.reset();
            }
        } else if (currentMode == R.id.a15) { // 水印
            // Confirming stores the choice in preferences and sets watermarkChanged, so a later
            // cancel reverts to this stored value. It does not change imageChanged.
            if (watermarkId == 0) {
                watermarkImage.setImageResource(R.drawable.add_watermark_selector);
            } else {
                watermarkImage.setImageResource(watermark_res[watermarkId]);
            }

            layoutWatermark();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt(pref_key_watermark_id, watermarkId).commit();
            watermarkChanged = true;
        } else if (currentMode == R.id.a9b) { // 美颜
            // If the beauty bar declines the confirm, the method returns without leaving the mode.
            if (!beautyBar.onConfirmClick()) {
                return;
            }
            Bitmap bitmap = beautyBar.getCurrentBitmap();
            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }
                currentDrawable = result;
            }
            beautyBar.reset();
            imageChanged = true;
        } else if (currentMode == R.id.a0_) { // 镜像
            // The mirror collage is flattened to a single bitmap, and the GPU preview is resized
            // after it is shown.
            resizeGpuView();
            Bitmap bitmap = collageLayout.getCollageBitmap();

            if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                imageCropView.setImageDrawable(currentDrawable);
            } else {
                RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                        bitmap);
                imageCropView.setImageDrawable(result);

                if (currentDrawable != null) {
                    currentDrawable.recycle();
                }

                currentDrawable = result;
            }

            mirrorBar.reset();
            imageChanged = true;
        } else if (currentMode == R.id.a9g) { // 画中画
            // Picture-in-picture applies its result later through onProcessFinish in
            // showPipProcess, not in this branch.
            pipProcessView.onSave();
        } else if (currentMode == R.id.a9h) { // 相框
            // The frame is composed onto the image only while a frame bar exists; the frame view
            // is reset and the bar released once the bitmap has been read.
            if (frameBar != null) {
                // 获取相框Bitmap
                Bitmap bitmap = photoFrameView.getDestBitmap(frameDrawable);
                photoFrameView.reset();
                if (frameBar != null) {
                    frameBar.onDestory(false);
                }

                if (bitmap == null || bitmap == currentDrawable.getBitmap()) {
                    imageCropView.setImageDrawable(currentDrawable);
                } else {
                    RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(), bitmap);
                    imageCropView.setImageDrawable(result);

                    if (currentDrawable != null) {
                        currentDrawable.recycle();
                    }
                    currentDrawable = result;
                }

                imageChanged = true;
                BgDataUploader.uploadOperator("lib_save_cli_frame");
            }
        } else if (currentMode == R.id.a9i) {// 杂志

            // The magazine layout is flattened into one bitmap, and the chosen template index is
            // reported.
            resizeGpuView();

            Bitmap bitmap;
            if (magazineLayout != null) {
                // 获得最终的bitmap
                bitmap = magazineLayout.getCollageBitmap();

                if (bitmap == null
                        || bitmap == currentDrawable.getBitmap()) {
                    imageCropView.setImageDrawable(currentDrawable);
                } else {
                    RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                            bitmap);
                    imageCropView.setImageDrawable(result);

                    if (currentDrawable != null) {
                        currentDrawable.recycle();
                    }
                    currentDrawable = result;
                }
                    
                if (magazineTempletBar != null) {
                    magazineTempletBar.onDestory(false);
                }
                imageChanged = true;
                BgDataUploader.uploadOperator("lib_save_cli_magazine");
                BgDataUploader.uploadRemarkEvent(
                        "edit_cli_magazine_confirm",
                        selectedTempletIndex + "");
            }
        } else {
            // Modes without a branch fall back to promoting any pending drawable.
            barCallback.onConfirm();
        }

        // Same return rule as in cancelCurrentEdit.
        if (currentMode != R.id.a0q && currentMode != R.id.a0a) {
            if (currentMode == R.id.a15) {
                if (adjustTabButton.isChecked()) {
                    currentMode = R.id.a0q;
                } else if (filterTabButton.isChecked()) {
                    currentMode = R.id.a0a;
                } else if (toolTabButton.isChecked()) {
                    currentMode = R.id.a0r;
                }
            } else {
                currentMode = R.id.a0r;
            }
        }

        // The bar is shown first, then syncEditor hands the updated currentDrawable to the canvas
        // of the mode being returned to, and only then are the canvases swapped.
        showModeBar(currentMode);
        syncEditor();
        showModeViews(currentMode);
        showBottomBar(true, 1);

        if (imageChanged == false && watermarkEnabled == false) {
            updateConfirmButton(false);
        } else {
            updateConfirmButton(true);
        }

    }

    /**
     * Enters the given tab or tool; a call for the mode already active is ignored. Tabs only swap
     * the bar and the checked state. Tools also open the inside bottom bar with their title, set
     * whether confirm starts enabled, and then show their canvas, bar and image. An id matching no
     * branch still becomes currentMode and takes the tool path with none of the tool-specific
     * steps.
     */
    private void switchMode(int mode) {
        if (currentMode == mode) {
            return;
        }

        currentMode = mode;

        if (currentMode == R.id.a0q) {// 调整
            BgDataUploader.uploadOperator("lib_cli_adjust");
            showModeBar(currentMode);
            adjustTabButton.setChecked(true);
            filterTabButton.setChecked(false);
            toolTabButton.setChecked(false);
            setConfirmEnable(true);

        } else if (currentMode == R.id.a0a) {// 滤镜
            BgDataUploader.uploadOperator("lib_cli_filter");
            showModeBar(currentMode);
            adjustTabButton.setChecked(false);
            filterTabButton.setChecked(true);
            toolTabButton.setChecked(false);
            setConfirmEnable(true);
            // The filter bar is given a new base bitmap when currentDrawable has changed since it
            // last built its previews.
            Bitmap baseBitmap = filterBar.getBaseBitmap();
            if (baseBitmap == null || baseBitmap != currentDrawable.getBitmap()) {
                filterBar.setBaseBitmap(currentDrawable.getBitmap());
            }
        } else if (currentMode == R.id.a0r) {// 其他
            BgDataUploader.uploadOperator("lib_cli_others");
            showModeBar(currentMode);
            adjustTabButton.setChecked(false);
            filterTabButton.setChecked(false);
            toolTabButton.setChecked(true);
            setConfirmEnable(true);

            // Opening the tool tab hides the new-feature badge on it.
            if (vipIcon != null) {
                vipIcon.setVisibility(View.GONE);
            }
        } else {
            if (currentMode == R.id.a9_) {// 裁剪
                BgDataUploader.uploadOperator("lib_cli_cut");
                showInsideBottomBarWithName(R.string.j8);
                setConfirmEnable(true);
            } else if (currentMode == R.id.a09) {// 旋转
                BgDataUploader.uploadOperator("lib_cli_spin");
                showInsideBottomBarWithName(R.string.jn);
                // Rotate, sticker, doodle, text and beauty start with confirm disabled. Crop,
                // tilt-shift, mirror, picture-in-picture, frame and magazine start with it
                // enabled.
                setConfirmEnable(false);
            } else if (currentMode == R.id.a9a) {// 贴纸
                BgDataUploader.uploadOperator("lib_cli_emoji");
                showInsideBottomBarWithName(R.string.jq);
                setConfirmEnable(false);
            } else if (currentMode == R.id.a9d) {// 涂鸦
                BgDataUploader.uploadOperator("lib_cli_doodle");
                showInsideBottomBarWithName(R.string.j_);
                setConfirmEnable(false);
            } else if (currentMode == R.id.a9e) {// 移轴
                BgDataUploader.uploadOperator("lib_cli_tiltshift");
                showInsideBottomBarWithName(R.string.im);
                setConfirmEnable(true);
            } else if (currentMode == R.id.a9f) {// 文字
                BgDataUploader.uploadOperator("lib_cli_addtext");
                showInsideBottomBarWithName(R.string.jv);
                setConfirmEnable(false);
            } else if (currentMode == R.id.a9b) {// 美颜
                BgDataUploader.uploadOperator("lib_cli_beauty");
                showInsideBottomBarWithName(R.string.c7);
                setConfirmEnable(false);

                // The first visit clears the beauty new-flag and stops its animation. The badge is
                // hidden once neither new-flag remains.
                if (otherBar != null && AppSettings.isBeautyNew()) {
                    AppSettings.setBeautyNew(false);
                    otherBar.stopBeautyAnimation();
                }

                if (!AppSettings.isMagazineNew() && !AppSettings.isBeautyNew()) {
                     if (vipIcon != null) {
                         vipIcon.setVisibility(View.GONE);
                     }
                }
            } else if (currentMode == R.id.a0_) {// 镜像
                BgDataUploader.uploadOperator("lib_cli_mirror");
                showInsideBottomBarWithName(R.string.jl);
                setConfirmEnable(true);
                if (mirrorBar != null) {
                    // The mirror bar rebuilds from the current bitmap whenever it differs from the
                    // one it holds.
                    if (mirrorBar.getBaseBitmap() != currentDrawable.getBitmap()) {
                        mirrorBar.setBaseBitmap(currentDrawable.getBitmap());
                    }
                }
            } else if (currentMode == R.id.a9g) {// 画中画
                BgDataUploader.uploadOperator("lib_cli_pip");
                showInsideBottomBarWithName(R.string.jm);
                setConfirmEnable(true);
            } else if (currentMode == R.id.a9h) {// 相框
                BgDataUploader.uploadOperator("lib_cli_frame");
                showInsideBottomBarWithName(R.string.jj);
                setConfirmEnable(true);

                // The frame size is recomputed on every entry, but the default frame drawable is
                // built only the first time, at that size.
                computeFrameSize();
                if (firstFrameDraw) {
                    frameDrawable = ImageUtils.scaleDrawable(getResources()
                                    .getDrawable(R.drawable.frame_m),
                            frameWidth, frameHeight);

                    photoFrameView.setBackgroundDrawable(frameDrawable);
                    firstFrameDraw = false;
                }

            } else if (currentMode == R.id.a9i) {// 杂志
                BgDataUploader.uploadOperator("lib_cli_magazine");
                showInsideBottomBarWithName(R.string.jk);
                setConfirmEnable(true);

                if (otherBar != null && AppSettings.isMagazineNew()) {
                    AppSettings.setMagazineNew(false);
                    otherBar.stopMagazineAnimation();
                }

                if (!AppSettings.isMagazineNew() && !AppSettings.isBeautyNew()) {
                    if (vipIcon != null) {
                        vipIcon.setVisibility(View.GONE);
                    }
                }
            }

            // Canvases are swapped before the bar is shown and the image is synced, so the new
            // canvas is visible when it receives the bitmap.
            showModeViews(currentMode);
            showModeBar(currentMode);
            syncEditor();
        }
    }

    /**
     * Posted so it measures the crop view after the new drawable is laid out. The GPU view takes
     * the drawable's displayed size, or falls back to fitGpuView while that size still reads as
     * zero.
     */
    private void resizeGpuView() {
        imageCropView.post(new Runnable() {
            @Override
            public void run() {
                float[] sizes = getCurrentSize(imageCropView);
                if (sizes[0] != 0 && sizes[1] != 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView
                            .getLayoutParams();
                    layoutParams.width = (int) sizes[0];
                    layoutParams.height = (int) sizes[1];
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    gpuImageView.setLayoutParams(layoutParams);
                } else {
                    fitGpuView();
                }
            }
        });
    }

    /**
     * Fits a content size into the crop view's box while keeping its aspect ratio, then centres
     * the GPU view. Example: a 1000x800 view (ratio 1.25) and sizes 2000x1000 (ratio 2.0) give a
     * wider content, so the width becomes 1000 and the height 0.5*1000+0.5, that is 500.
     */
    public void resetGPUImageView(int[] sizes) {

        int w = imageCropView.getWidth();
        int h = imageCropView.getHeight();

        int newW = sizes[0];
        int newH = sizes[1];

        float ratio1 = newW * 1.0F / newH;
        float ratio2 = w * 1.0F / h;

        if (ratio1 >= ratio2) {

            float ratio = w * 1.0F / newW;
            newW = w;
            newH = (int) (ratio * newH + 0.5F);

        } else {
            float ratio = h * 1.0F / newH;
            newW = (int) (ratio * newW + 0.5F);
            newH = h;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView
                .getLayoutParams();
        layoutParams.width = newW;
        layoutParams.height = newH;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(layoutParams);

    }

    // 计算相框的宽高
    private void computeFrameSize() {
        // Fits the current bitmap into the screen area left after the margins, like fitGpuView,
        // but adds one pixel to the derived side. Example: a 1000x1500 area (ratio 0.667) and a
        // 3000x2000 image (ratio 1.5) are width-bound, so frameWidth is 1000 and frameHeight is
        // (int)(666.67+0.5)+1, that is 668.
        Resources res = getResources();
        int imageWidth = currentDrawable.getBitmap().getWidth();
        int imageHeight = currentDrawable.getBitmap().getHeight();
        // The available width is the screen less two side margins. The available height is the
        // screen less two vertical margins and two more dimensions.
        int maxWidth = ImageUtils.screenWidth
                - res.getDimensionPixelSize(R.dimen.ia) * 2;
        int maxHeight = ImageUtils.screenHeight
                - res.getDimensionPixelSize(R.dimen.ib) * 2
                - res.getDimensionPixelSize(R.dimen.hz)
                - res.getDimensionPixelSize(R.dimen.in);
        float imageRatio = imageWidth * 1.0f / imageHeight;
        float maxRatio = maxWidth * 1.0f / maxHeight;
        if (imageRatio >= maxRatio) {// 重新调整宽高比例
            frameWidth = maxWidth;
            frameHeight = (int) (frameWidth * 1.0f / imageWidth * imageHeight + 0.5f) + 1;
        } else {
            frameHeight = maxHeight;
            frameWidth = (int) (frameHeight * 1.0f / imageHeight * imageWidth + 0.5f) + 1;
        }

        ViewGroup.LayoutParams lp = photoFrameView.getLayoutParams();
        lp.width = frameWidth;
        lp.height = frameHeight;
        photoFrameView.setLayoutParams(lp);

    }

    /**
     * Sizes the GPU view to the largest box with the bitmap's aspect ratio inside the editing
     * area. Example: a 1000x2000 image (ratio 0.5) in a 1000x1500 area (ratio 0.667) is
     * height-bound, so it gets 1500 high and 1500/2000*1000+0.5, that is 750, wide.
     */
    private void fitGpuView() {
        Resources resources = getResources();

        int imageWidth = currentDrawable.getBitmap().getWidth();
        int imageHeight = currentDrawable.getBitmap().getHeight();

        int dx = resources.getDimensionPixelSize(R.dimen.ia);
        int dy = resources.getDimensionPixelSize(R.dimen.ib);

        int bottomHeight = ImageUtils.screenHeight - dy
                * 2 - resources.getDimensionPixelSize(R.dimen.hz)
                - resources.getDimensionPixelSize(R.dimen.in);

        int edittingWidth = ImageUtils.screenWidth - dx * 2;

        float imageRatio = imageWidth * 1.0f / imageHeight;
        float editRatio = edittingWidth * 1.0f / bottomHeight;

        int finalWidth;
        int finalHeight;
        if (imageRatio >= editRatio) {
            finalWidth = edittingWidth;
            finalHeight = (int) (finalWidth * 1.0f / imageWidth * imageHeight + 0.5f);
        } else {
            finalHeight = bottomHeight;
            finalWidth = (int) (finalHeight * 1.0f / imageHeight * imageWidth + 0.5f);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gpuImageView
                .getLayoutParams();
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        gpuImageView.setLayoutParams(layoutParams);

    }

    /**
     * For outside-share and publish launches the button always ends up enabled with the share
     * icon, even when asked to disable it. Otherwise it switches between the save icon and its
     * disabled icon.
     */
    private void updateConfirmButton(boolean enabled) {

        if (enabled) {
            confirmButton.setEnabled(true);
            if (shareFromOutside || this.publishMode) {
                confirmButton.setImageDrawable(getThemeDrawable(
                        R.drawable.share_icon));
            } else {
                confirmButton.setImageDrawable(getThemeDrawable(
                        R.drawable.image_edit_button_selector,
                        R.drawable.save_icon));

            }
        } else {
            confirmButton.setEnabled(false);
            if (shareFromOutside || this.publishMode) {
                confirmButton.setImageDrawable(getThemeDrawable(
                        R.drawable.share_icon));
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setImageDrawable(getThemeDrawable(
                        R.drawable.save_icon_unenable));

            }
        }

    }

    /**
     * Affects only the inside bar's confirm button, not the top save button handled by
     * updateConfirmButton.
     */
    public void setConfirmEnable(boolean enabled) {
        if (bottomInsideBar != null) {
            bottomInsideBar.setConfirmEnable(enabled);
        }
    }

    /**
     * Swaps the main bottom bar and the inside bar with slide animations only when the target bar
     * is hidden; otherwise only the inside bar's type is updated. Callers pass type 1 with a title
     * and type 2 with a progress bar. The watermark box follows the main bar, but stays visible
     * while the watermark mode is open.
     */
    @Override
    public void showBottomBar(boolean isShow, int type) {
        if (bottomInsideBar == null) {
            initBottomBar();
        }

        if (isShow && bottomBarLayout.getVisibility() == View.GONE) {
            bottomBarLayout.setVisibility(View.VISIBLE);
            bottomInsideBar.setVisibility(View.GONE);

            bottomBarLayout.startAnimation(getBottomIn());
            bottomInsideBar.startAnimation(getTopOut());
        } else if (!isShow && bottomInsideBar.getVisibility() == View.GONE) {
            // Entering a tool swaps the bars with the opposite pair of animations and sets the
            // inside bar's type first.
            bottomInsideBar.setType(type);
            bottomInsideBar.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.GONE);

            bottomBarLayout.startAnimation(getBottomOut());
            bottomInsideBar.startAnimation(getTopIn());
        } else {
            // When the inside bar is already showing, a repeat call only refreshes its type.
            if (!isShow) {
                bottomInsideBar.setType(type);
            }
        }
        if (isShow) {
            setWatermarkLayoutVisible(true);
        } else {
            if (currentMode != R.id.a15) {
                setWatermarkLayoutVisible(false);
            }
        }
    }

    @Override
    public void showInsideBottomBarWithName(String name) {
        if (bottomInsideBar == null) {
            initBottomBar();
        }
        bottomInsideBar.setNameText(name);
        showBottomBar(false, 1);
    }

    /**
     * Int-resource overload of the title variant; both inflate the bar when needed before setting
     * the text.
     */
    public void showInsideBottomBarWithName(int resId) {
        if (bottomInsideBar == null) {
            initBottomBar();
        }
        bottomInsideBar.setNameText(resId);
        showBottomBar(false, 1);
    }

    /**
     * Tints the slider and the big readout with the given color before showing the progress bar
     * with its start value.
     */
    @Override
    public void showInsideBottomBarWithProgress(int defaultValue, int colorId) {
        if (bottomInsideBar == null) {
            initBottomBar();
        }
        bottomInsideBar.setSeekBarColor(colorId);

        tintProgressBackground(colorId);
        bottomInsideBar.setProgress(defaultValue);
        showBottomBar(false, 2);
    }

    /**
     * Resets the slider to its default color and the readout to the emphasis color, for tools
     * without their own color.
     */
    public void showInsideBottomBarWithProgress(int defaultValue) {
        if (bottomInsideBar == null) {
            initBottomBar();
        }

        bottomInsideBar.setSeekBarDefaultColor();
        retintProgressBackground(getEmphasisColor());
        bottomInsideBar.setProgress(defaultValue);

        showBottomBar(false, 2);
    }

    /**
     * Assumes the inside bar was already inflated, because it reads the bar without a null check.
     */
    @Override
    public int getSeekBarProgress() {
        return bottomInsideBar.getProgress();
    }

    @Override
    protected void setGPUFilter(GPUImageFilter filter) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(filter);
        }
    }

    @Override
    protected void requestGPURender() {
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }

    }

    /**
     * Inflates the inside bar from its stub. A ViewStub can inflate only once, which is why every
     * caller checks for null first. While the slider is dragged, the tool bars fade out and the
     * big readout shows.
     */
    private void initBottomBar() {
        bottomInsideBar = (BottomInsideBarView) ((ViewStub) findViewById(R.id.zt))
                .inflate();
        seekBarListener = new SeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                toolBarContainer.startAnimation(getAlphaIn());
                toolBarContainer.setVisibility(View.VISIBLE);
                progressPanel.setVisibility(View.GONE);
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                toolBarContainer.startAnimation(getAlphaOut());
                toolBarContainer.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress,
                    boolean fromUser) {

                // The readout follows every change, but only user-driven changes reach the filter,
                // adjust or tilt-shift bar.
                progressText.setText(progress + "");

                if (fromUser) {
                    if (currentMode == R.id.a0a) {
                        filterBar.onProgressChange(progress);
                    } else if (currentMode == R.id.a0q) {
                        adjustBar.onProgressChange(progress);
                    } else if (currentMode == R.id.a9e) {
                        tileShiftBar.onProgressChange(progress);
                    }
                }
            }
        };
        bottomInsideBar.setOnProgressChangeListener(seekBarListener);
        bottomInsideBar.setOnClickListener(this);
    }

    /**
     * Each animation getter loads or builds its animation once and resets it on later calls, so it
     * replays from the start.
     */
    public Animation getBottomIn() {
        if (bottomInAnim == null) {
            bottomInAnim = AnimationUtils.loadAnimation(this,
                    R.anim.k);
        } else {
            bottomInAnim.reset();
        }
        return bottomInAnim;
    }

    public Animation getBottomOut() {
        if (bottomOutAnim == null) {
            bottomOutAnim = AnimationUtils.loadAnimation(this,
                    R.anim.l);
        } else {
            bottomOutAnim.reset();
        }
        return bottomOutAnim;
    }

    public Animation getTopIn() {
        if (topInAnim == null) {
            topInAnim = AnimationUtils.loadAnimation(this,
                    R.anim.af);
        } else {
            topInAnim.reset();
        }
        return topInAnim;
    }

    public Animation getTopOut() {
        if (topOutAnim == null) {
            topOutAnim = AnimationUtils.loadAnimation(this,
                    R.anim.ag);
        } else {
            topOutAnim.reset();
        }
        return topOutAnim;
    }

    /**
     * The fade animations last 180 ms and are built in code rather than loaded from resources.
     */
    public Animation getAlphaIn() {
        if (alphaInAnim == null) {
            alphaInAnim = new AlphaAnimation(0.f, 1.f);
            alphaInAnim.setDuration(180);
        } else {
            alphaInAnim.reset();
        }
        return alphaInAnim;
    }

    public Animation getAlphaOut() {
        if (alphaOutAnim == null) {
            alphaOutAnim = new AlphaAnimation(1.f, 0.f);
            alphaOutAnim.setDuration(180);
        } else {
            alphaOutAnim.reset();
        }
        return alphaOutAnim;
    }

    /**
     * Binds the watermark views, picks the initial image from watermarkId, and places the box
     * again whenever a layout change moves the on-screen drawable rect.
     */
    private void initWatermark() {
        watermarkLayout = (RelativeLayout) findViewById(R.id.a14);
        watermarkImage = (ImageView) findViewById(R.id.a15);
        if (watermarkId == 0) {
            watermarkImage.setImageResource(R.drawable.add_watermark_selector);
        } else {
            watermarkImage.setImageResource(watermark_res[watermarkId]);
        }

        imageCropView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {

                        // A layout that leaves the drawable rect unchanged does not trigger a new
                        // watermark layout.
                        RectF rect = getDrawableRect(imageCropView);
                        if (drawableRect == null
                                || drawableRect.equals(rect) == false) {
                            drawableRect = rect;
                            layoutWatermark();
                        }
                    }
                });
    }

    /**
     * Posted to run after pending layout. It places the box only while the watermark area is
     * visible and an image is loaded.
     */
    private void layoutWatermark() {
        imageCropView.post(new Runnable() {
            @Override
            public void run() {
                if (currentDrawable != null && watermarkLayout != null) {
                    if (watermarkLayout.getVisibility() == View.VISIBLE) {

                        RectF containerRect = RectUtils
                                .getViewRect((View) imageCropView.getParent());
                        RectF imageRect = getDrawableRect(imageCropView);
                        layoutWatermarkBox(containerRect, imageRect);
                    }
                }
            }
        });
    }

    /**
     * The outer, tappable box is the watermark rect grown by 5 dp on each side and clipped to the
     * image rect, with margins relative to the crop view's parent. The watermark image keeps the
     * unpadded rect, offset inside the box. Example: rect (100,200)-(300,300), padding 10 px and
     * an image left edge at 95 give box left 95 instead of 90 and top 190, so the image sits 5 px
     * from the box's left and 10 px from its top.
     */
    private void layoutWatermarkBox(RectF containerRect, RectF imageRect) {

        RectF rect = WatermarkUtils.getWatermarkRect(this,
                imageRect, watermark_size[watermarkId][0],
                watermark_size[watermarkId][1]);

        int padding = ImageUtils.dpToPx(
                getResources(), 5);

        float left = rect.left - padding;
        float top = rect.top - padding;
        float right = rect.right + padding;
        float bottom = rect.bottom + padding;

        if (left < imageRect.left) {
            left = imageRect.left;
        }
        if (top < imageRect.top) {
            top = imageRect.top;
        }
        if (right > imageRect.right) {
            right = imageRect.right;
        }
        if (bottom > imageRect.bottom) {
            bottom = imageRect.bottom;
        }

        RectF rectFinal = new RectF(left, top, right, bottom);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) watermarkLayout
                .getLayoutParams();
        layoutParams.width = (int) (rectFinal.width() + 0.5f);
        layoutParams.height = (int) (rectFinal.height() + 0.5f);

        // The box is positioned by margins from the container's window rect, so both rects must
        // come from the same coordinate space.
        layoutParams.topMargin = (int) (rectFinal.top - containerRect.top);
        layoutParams.leftMargin = (int) (rectFinal.left - containerRect.left);

        watermarkLayout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) watermarkImage
                .getLayoutParams();
        layoutParams.width = (int) rect.width();
        layoutParams.height = (int) rect.height();

        // The watermark image is placed by its offset from the clipped box, so clipping shifts
        // only the box, not the watermark.
        layoutParams.topMargin = (int) (rect.top - rectFinal.top);
        layoutParams.leftMargin = (int) (rect.left - rectFinal.left);

        watermarkImage.setLayoutParams(layoutParams);
    }

    /**
     * Posted like the layout calls, so a visibility change takes effect after any layout already
     * queued.
     */
    private void setWatermarkLayoutVisible(final boolean visible) {
        imageCropView.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    watermarkLayout.setVisibility(View.VISIBLE);
                } else {
                    watermarkLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The chooser row is inflated on first use and filled with one cell per watermark.
     */
    private View getSecondBar() {
        if (secondBarView == null) {
            inflateSecondBar();
        }

        return secondBarView;
    }

    private void inflateSecondBar() {
        secondBarView = ((ViewStub) findViewById(R.id.a1f))
                .inflate();
        LinearLayout parent = (LinearLayout) secondBarView
                .findViewById(R.id.a3x);
        fillWatermarkOptions(parent);
    }

    /**
     * Adds one cell per watermark_res entry, tagged with its index. A tap reads the tag back as
     * the new watermarkId (1 if untagged) and previews it at once; confirm or cancel in the
     * watermark mode then decides whether it is stored.
     */
    private void fillWatermarkOptions(LinearLayout parent) {
        secondBarView.setBackgroundDrawable(getThemeDrawable(
                R.drawable.image_edit_sencond_bg,
                R.drawable.main_bg_color));
        int len = watermark_res.length;
        int width = getResources().getDimensionPixelSize(
                R.dimen.n4);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int which = 1;
                if (view.getTag() != null) {
                    which = Integer.valueOf(view.getTag().toString());
                }

                watermarkId = which;

                // Choosing 0 turns the watermark off but shows a placeholder in the box, so the
                // area stays tappable while choosing.
                if (which == 0) {
                    watermarkEnabled = false;
                    watermarkImage
                            .setImageResource(R.drawable.watermark_default);
                } else {
                    watermarkEnabled = true;
                    watermarkImage.setImageResource(watermark_res[watermarkId]);
                }

                layoutWatermark();
            }
        };

        for (int i = 0; i < len; i++) {
            RelativeLayout layout = new RelativeLayout(this);
            layout.setTag(i);
            layout.setBackgroundResource(R.drawable.image_edit_sencond_bg_selector);
            layout.setOnClickListener(onClickListener);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT,
                    RelativeLayout.TRUE);

            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(watermark_res[i]);

            layout.addView(imageView, imageParams);
            parent.addView(layout, layoutParams);
        }
    }

    /**
     * Returns the drawable's displayed size as its bounds multiplied by the image matrix's x and y
     * scale, or 0,0 when there is no drawable. Example: 2000x1000 bounds at scale 0.5 give
     * 1000x500.
     */
    public float[] getCurrentSize(AnimationCropImageView view) {
        float[] finalSize = {
                0, 0
        };
        Drawable drawable = view.getDrawable();

        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            int width = bounds.width();
            int height = bounds.height();

            Matrix matrix = view.getImageMatrix();
            float[] values = new float[10];
            matrix.getValues(values);

            finalSize[0] = width * values[Matrix.MSCALE_X];
            finalSize[1] = height * values[Matrix.MSCALE_Y];

        }
        return finalSize;
    }

    /**
     * Returns the drawable's rect in window coordinates, taking the drawable to be centred in the
     * view. Example: a 1080x1200 view at (0,100) showing a 1000x500 drawable gives left 40, top
     * 350+100 = 450, and the rect (40,450)-(1040,950).
     */
    public RectF getDrawableRect(AnimationCropImageView v) {
        float[] sizes = getCurrentSize(v);
        float width = v.getWidth();
        float height = v.getHeight();

        int[] location = new int[2];
        v.getLocationInWindow(location);

        int left = location[0];
        int top = location[1];

        float ldx = (width - sizes[0]) / 2;
        float rdy = (height - sizes[1]) / 2;

        int finalLeft = (int) (ldx + left + 0.5);
        int finalTop = (int) (rdy + top + 0.5);

        int finalright = (int) (finalLeft + sizes[0] + 0.5f);
        int finalbottom = (int) (finalTop + sizes[1] + 0.5f);

        return new RectF(finalLeft, finalTop, finalright, finalbottom);
    }

    /**
     * Back first closes an open overlay of the current tool (the sticker panel, a doodle brush or
     * eraser popup, or the guide in beauty mode) and stops there. Otherwise it leaves like the
     * cancel button, asking first when the image was changed. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {

        if (keycode == KeyEvent.KEYCODE_BACK) {

            // The sticker panel must be visible, not merely created, for back to close it.
            if (currentMode == R.id.a9a) {
                if (emojiBar != null) {
                    if (emojiBar.getEmojiPanelButNotInit() != null && emojiBar.getEmojiPanelButNotInit().getVisibility() == View.VISIBLE) {
                        emojiBar.setEmojiPanelVisible(false, true);
                        emojiBar.restore(true);
                        return true;
                    }
                }
            } else if (currentMode == R.id.a9d) {// 添加涂鸦画笔选择popupwindow

                if (doodleBar != null) {
                    View brushesPopupView = doodleBar.getBrushesPopupView();// 涂鸦画笔View
                    View eraserPopupView = doodleBar.getEraserPopupView();// 涂鸦橡皮擦View

                    if (brushesPopupView != null && brushesPopupView.getVisibility() == View.VISIBLE) {// 涂鸦画笔View
                        doodleBar.setBrushesPopupView(View.GONE);// 隐藏涂鸦画笔View
                        return true;
                    } else if (eraserPopupView != null && eraserPopupView.getVisibility() == View.VISIBLE) {// 涂鸦橡皮擦View
                        doodleBar.setEraserPopupView(View.GONE);// 隐藏涂鸦橡皮擦View
                        return true;
                    }
                }
            } else if (currentMode == R.id.a9b) {
                // 美颜
                if (isTipsOn()) {
                    dismissGuideView();
                    return true;
                }
            }

            // Reached when no overlay was open; back then behaves exactly like the cancel button.
            if (imageChanged) {
                confirmExit();
            } else {
                if (shareFromOutside) {
                    Intent intent = new Intent(ImageEditActivity.this,
                            ChristmasActivity.class);
                    startActivity(intent);
                }
                finish();
            }
            return true;
        } else {
            return super.onKeyUp(keycode, event);
        }

    }

    /**
     * Drops a pending delayed post-save step, then lets each inflated bar and the sticker manager
     * release their resources. The magazine and frame bars are told this is the final teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        if (filterBar != null) {
            filterBar.onDestory();
        }

        if (mStickerManager != null) {
            mStickerManager.destroy();
        }

        if (magazineTempletBar != null) {
            magazineTempletBar.onDestory(true);
        }

        if (frameBar != null) {
            frameBar.onDestory(true);
        }

        StickerDownloadHelper.clear();
        if (emojiBar != null) {
            emojiBar.destory();
        }

        if (collageLayout != null) {
            collageLayout.destory();
        }

    }

    /**
     * Builds the exit dialog once and shows it again on later calls. The negative button only
     * dismisses it; the positive button leaves, opening ChristmasActivity first for outside-share
     * launches.
     */
    private void confirmExit() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setNegativeButton(R.string.je,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.jg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (shareFromOutside) {
                                Intent intent = new Intent(ImageEditActivity.this,
                                        ChristmasActivity.class);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
            builder.setTitle(R.string.jh);
            builder.setMessage(R.string.jf);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    /**
     * Expects exactly two parameters, directory and name; any other count returns false. On
     * failure it shows a toast, dismisses the dialog and closes the editor. On success the closing
     * is left to onImageSaved, which the save call reaches through the callback passed to it.
     */
    private AsyncTask<String, Integer, Boolean> createSaveTask() {// 保存文件dir, name
        AsyncTask<String, Integer, Boolean> saveTask = new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                if (saveProgressDialog == null) {
                    saveProgressDialog = LoadingDialogs.createSaveDialog(ImageEditActivity.this);
                } else {
                    saveProgressDialog.show();
                }
                // The circular progress runs from 0 to 100 over 1.5 seconds on a timer,
                // independent of the actual write.
                saveProgressView.setVisibility(View.VISIBLE);

                ObjectAnimator anim = ObjectAnimator.ofInt(saveProgressView,
                        "progress", new int[] {
                                0, 100
                        });
                anim.setDuration(1500);
                anim.start();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = false;
                if (params != null && params.length == 2) {

                    // Reads currentDrawable from the background thread, so currentDrawable must
                    // not be replaced or recycled while a save runs.
                    Bitmap bitmap = currentDrawable.getBitmap();

                    // The watermark is drawn onto the bitmap that gets written, using the same
                    // index and size arrays as the on-screen box.
                    if (watermarkEnabled) {

                        bitmap = WatermarkUtils.addWatermark(
                                ImageEditActivity.this, bitmap,
                                watermark_res[watermarkId],
                                watermark_size[watermarkId][0],
                                watermark_size[watermarkId][1]);
                    }

                    // Private saves go to the encrypted store at quality 100, with the gif flag
                    // passed along. Its uri callback reports the new uri with no file path.
                    if (isPrivate) {
                        result = EncryptedFileStore.saveEncryptedBitmap(
                                ImageEditActivity.this,
                                bitmap, 100,
                                params[0], params[1], isGifImage,
                                new UriChangeListener() {
                                    @Override
                                    public void onUriChanged(Uri oldUri,
                                            Uri newUri) {
                                        onImageSaved(newUri,
                                                null);
                                    }
                                });
                    } else {
                        result = ImageUtils.saveBitmap(
                                ImageEditActivity.this, bitmap, 100,
                                params[0], params[1],
                                new DynamicMediaUtil.MediaScanCallback() {
                                    @Override
                                    public void onScanCompleted(String path,
                                            Uri uri, int type) {
                                        onImageSaved(uri, path);
                                    }
                                });
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A successful save updates the save record and shows a success toast; the rest is
                // left to onImageSaved.
                if (result) {
                    AppSettings.updateSaveRecord(AppSettings.getSaveRecord());

                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.jp),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.jo),
                            Toast.LENGTH_SHORT).show();

                    try {
                        saveProgressDialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    finish();
                }

            }
        };
        return saveTask;
    }

    /**
     * Writes a compressed, optionally watermarked copy to a fixed temporary file name, then passes
     * its path and the topic id to the release screen. The editor closes on both success and
     * failure.
     */
    private AsyncTask<String, Integer, Boolean> createPublishTask() {
        AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

            private String fName;
            private String fPath;

            @Override
            protected void onPreExecute() {
                if (saveProgressDialog == null) {
                    saveProgressDialog = LoadingDialogs.showLoadingDialog(ImageEditActivity.this, false,
                            false);
                } else {
                    saveProgressDialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                fName = "temp_publish.jpg";
                fPath = DynamicMediaUtil.getTempDir(
                        ImageEditActivity.this).getAbsolutePath();

                // The image is compressed for publishing before the watermark is added, so the
                // watermark is drawn at the compressed size.
                Bitmap bitmap = ImageProcessor
                        .compressForPublish(currentDrawable.getBitmap());

                Bitmap dstBitmap;
                if (watermarkEnabled) {
                    dstBitmap = WatermarkUtils.addWatermark(
                            ImageEditActivity.this, bitmap,
                            watermark_res[watermarkId],
                            watermark_size[watermarkId][0],
                            watermark_size[watermarkId][1]);
                } else {
                    dstBitmap = bitmap;
                }

                return ImageUtils.saveBitmapToPath(
                        ImageEditActivity.this, dstBitmap, fPath,
                        fName);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    saveProgressDialog.dismiss();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The path handed on is the temporary directory joined with the fixed file name
                // set in doInBackground.
                if (result) {
                    ConfirmReleaseActivity.startConfirmReleaseActivity(
                            ImageEditActivity.this, fPath + "/" + fName,
                            getIntent().getIntExtra("com.jalvanex.camera.extra.TOPIC_ID", 0),
                            imageChanged);
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.jo),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        };
        return task;
    }

    /**
     * May be called from a background callback, so it moves to the UI thread first. The finishing
     * step runs at once if the share ad is ready, or two seconds later through uiHandler, which
     * onDestroy clears. It then branches: outside share shows a dialog that opens the main page on
     * dismissal; publish opens the release screen; otherwise the saved uri is returned as
     * RESULT_OK.
     */
    private void onImageSaved(final Uri imageUri, final String fPath) {// 保存成功后的调用
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Runnable immediate = new Runnable() {// 二次页面未就绪时延迟2秒执行
                    @Override
                    public void run() {
                        try {//取消进度条
                            saveProgressDialog.dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // Download tracking counts the save unless it is turned off.
                        if (!DownloadTracker.isDisabled()) {
                            DownloadTracker.onSaveClick();
                        }
                        if (shareFromOutside) {
                            if (publishDialog == null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        ImageEditActivity.this);
                                builder.setTitle(R.string.ue);
                                builder.setMessage(R.string.ud);
                                builder.setNegativeButton(R.string.le,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                // The dismiss listener runs for both the button and a back cancel,
                                // so either way the main page opens and the editor finishes.
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        DeviceUtils
                                                .openMainPage(ImageEditActivity.this);
                                        finish();
                                    }
                                });
                                publishDialog = builder.create();
                                publishDialog.setCancelable(true);
                                publishDialog.setCanceledOnTouchOutside(false);
                                publishDialog.show();
                            } else {
                                publishDialog.show();
                            }
                        } else if (publishMode) {
                            ConfirmReleaseActivity
                                    .startConfirmReleaseActivity(
                                            ImageEditActivity.this, fPath,
                                            getIntent().getIntExtra(
                                                    "com.jalvanex.camera.extra.TOPIC_ID", 0),
                                            imageChanged);
                            finish();
                        } else {
                            // The saved uri goes back to a caller that used
                            // startActivityForResult. Share, pick, sticker and function launches
                            // also open the picture viewer to share it.
                            Intent data = new Intent();
                            data.setData(imageUri);
                            setResult(RESULT_OK, data);
                            if (isShareIntent || pickToEdit || addStickerMode
                                    || functionEditMode) {
                                PictureViewActivity
                                        .startPictureViewActivityAndStartShare(
                                                ImageEditActivity.this,
                                                isPrivate, imageUri);
                            }

                            finish();
                        }
                    }
                };

                // Already on the UI thread here, so runOnUiThread runs the step at once.
                if (ShareImageAdManager.getInstance().isAdAvailable()) {
                    runOnUiThread(immediate);
                } else {
                    uiHandler.postDelayed(immediate, 2000);
                }
            }
        });
    }

    /**
     * Shows the canvas a mode edits and hides the others. Tabs and unknown ids take the last
     * branch, which shows both the crop view and the GPU view. The frame mode keeps the crop view
     * visible under the frame view, and only the crop mode shows the crop overlay.
     */
    private void showModeViews(int mode) {
        if (mode == R.id.a9d) {// 涂鸦
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a9e) {// 移轴
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a9f) {// 文字
            textCanvasView.setVisibility(View.VISIBLE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);

        } else if (mode == R.id.a9a) {// 贴纸
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.VISIBLE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a9_) {// 裁剪
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a09) {// 旋转
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.VISIBLE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
            // Each time the rotation canvas is shown, the rotate bar's state is reset.
            if (rotateBar != null) {
                rotateBar.restore();
            }
        } else if (mode == R.id.a9b) {// 美颜
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a0_) {// 镜像
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.VISIBLE);
            // Each time the mirror canvas is shown it returns to template 0.
            collageLayout.setTemplet(CollageTempletRegistry.TEMPLETS.get(0));
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a9g) {// 画中画
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            // The GPU surface is removed while picture-in-picture runs; both endings in
            // showPipProcess call resetSurfaceView to restore it.
            gpuImageView.removeSurfaceView();
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);

            showPipProcess();
        } else if (mode == R.id.a9h) {// 相框
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.VISIBLE);
            magazineLayout.setVisibility(View.GONE);
        } else if (mode == R.id.a9i) {// 杂志
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.GONE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.GONE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.VISIBLE);
        } else {
            // Tab modes show the crop view and the GPU preview together; the GPU preview carries
            // the filter or adjust output.
            textCanvasView.setVisibility(View.GONE);
            emojiCanvasView.setVisibility(View.GONE);
            imageCropView.setVisibility(View.VISIBLE);
            graffitoView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            rotationImageView.setVisibility(View.GONE);
            collageLayout.setVisibility(View.GONE);
            photoFrameView.setVisibility(View.GONE);
            magazineLayout.setVisibility(View.GONE);

        }

        if (mode == R.id.a9_) {//裁剪
            imageCropView.setCropOverlayViewVisibility(View.VISIBLE);
        } else {
            imageCropView.setCropOverlayViewVisibility(View.GONE);
        }

    }

    /**
     * Pushes currentDrawable into the canvas of the current mode. The GPU modes (adjust,
     * tilt-shift, filter and the tool tab) clear the previous GPU image first. It must follow any
     * change of currentDrawable that the next mode should see.
     */
    private void syncEditor() {
        if (currentMode == R.id.a9d) {
            graffitoView.setExtraBitmap(currentDrawable.getBitmap(), true);
            if (doodleBar != null) {
                // The doodle canvas is reset with the bar's mosaic type only once the doodle bar
                // exists.
                graffitoView.reset(doodleBar.getMosaicType());
            }
        } else if (currentMode == R.id.a0q || currentMode == R.id.a9e
                || currentMode == R.id.a0a) {
            gpuImageView.getGPUImage().clearImage();
            gpuImageView.setImage(currentDrawable.getBitmap());
        } else if (currentMode == R.id.a9b) {
            beautyBar.setSrcBitmap(currentDrawable.getBitmap());
        } else if (currentMode == R.id.a9f) {
            textCanvasView.setImageDrawable(currentDrawable);
        } else if (currentMode == R.id.a9a) {
            emojiCanvasView.setImageDrawable(currentDrawable);
        } else if (currentMode == R.id.a09) {
            rotationImageView.setImageDrawable(currentDrawable);
        } else if (currentMode == R.id.a0r) {
            gpuImageView.getGPUImage().clearImage();
            gpuImageView.setImage(currentDrawable.getBitmap());
        } else if (currentMode == R.id.a0_) {
            collageLayout.setSourceBitmaps(currentDrawable.getBitmap());
        } else if (currentMode == R.id.a9h) {
            photoFrameView.setSrcImage(currentDrawable);
        } else if (currentMode == R.id.a9i) {
            magazineLayout.setSourceBitmap(currentDrawable
                    .getBitmap());
        }
    }

    private void showModeBar(int mode) {
        // Hides every bar in the container and then shows the one for the mode. Each getter
        // inflates its bar on first use, so showing a mode is also what creates its bar.
        int count = toolBarContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            toolBarContainer.getChildAt(i).setVisibility(View.GONE);
        }

        if (mode == R.id.a9_) {
            getCropBar().setVisibility(View.VISIBLE);
            imageCropView.setCropOverlayViewVisibility(View.VISIBLE);
        } else if (mode == R.id.a09) {
            getRotateBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a0a) {
            if (filterBar != null) {
                // The filter bar is reset whenever the filter tab is shown, which drops any
                // unapplied selection.
                filterBar.reset();
            }
            filterBar.setVisibility(View.VISIBLE);
        } else if (mode == R.id.a0q) {
            getAdjustBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9d) {
            getDoodleBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9f) {
            getTextBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9a) {
            getAddEmojiBarView().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a15) {
            getSecondBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9e) {
            getTileShiftBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a0r) {
            getOtherBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9b) {
            getBeautyBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a0_) {
            getMirrorBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9h) {// 相框
            getFrameBar().setVisibility(View.VISIBLE);
        } else if (mode == R.id.a9i) {// 杂志
            View v = getMagazineBar();
            v.setVisibility(View.VISIBLE);
            // 默认第一个
            if (firstMagazineClick) {
                // On the first magazine entry a tap on the first template is simulated, once per
                // activity.
                magazineTempletBar.mListView.performItemClick(
                        magazineTempletBar.mListView.getChildAt(0),
                        0,
                        magazineTempletBar.mListView.getItemIdAtPosition(0));
                firstMagazineClick = false;
            }
        }
    }

    /**
     * Like the other bar getters, it inflates its ViewStub on the first call and wires the bar to
     * the canvas or callback it drives. The field stays null until then, which is why other
     * methods check these bars for null.
     */
    private FrameBarView getFrameBar() {
        if (frameBar == null) {
            frameBar = (FrameBarView) ((ViewStub) findViewById(R.id.a1j))
                    .inflate();
            frameBar.init(frameCallback);
        }
        return frameBar;
    }

    private OtherBarView getOtherBar() {
        if (otherBar == null) {
            otherBar = (OtherBarView) (((ViewStub) findViewById(R.id.a19))
                    .inflate());
            otherBar.setOnClickListener(this);
        }
        return otherBar;
    }

    private AdjustBarView getAdjustBar() {
        if (adjustBar == null) {
            adjustBar = (AdjustBarView) (((ViewStub) findViewById(R.id.a1b))
                    .inflate());
            // The adjust bar drives the shared GPU preview, so the view is attached before init.
            adjustBar.setmAdjustGPUImageView(gpuImageView);
            adjustBar.init();
        }
        return adjustBar;
    }

    private DoodleBarView getDoodleBar() {
        if (doodleBar == null) {
            doodleBar = (DoodleBarView) (((ViewStub) findViewById(R.id.a1c))
                    .inflate());
            doodleBar.setGraffitoView(graffitoView);
            doodleBar.init();
        }
        return doodleBar;
    }

    /**
     * The rotate bar is tied to the rotation canvas, whose bitmap applyCurrentEdit reads.
     */
    private void initRotateBar() {
        rotateBar = (RotateBarView) (((ViewStub) findViewById(R.id.a1a))
                .inflate());
        rotateBar.setRotationImageView(rotationImageView);
        rotateBar.init();
    }

    private View getRotateBar() {
        if (rotateBar == null) {
            initRotateBar();
        }
        return rotateBar;
    }

    private void initCropBar() {
        cropBar = (CropBarView) (((ViewStub) findViewById(R.id.a1_))
                .inflate());
        cropBar.setAnimationCropImageView(imageCropView);
        cropBar.init();
    }

    private View getCropBar() {
        if (cropBar == null) {
            initCropBar();
        }
        return cropBar;
    }

    public View getAddEmojiBarView() {
        if (emojiBar == null) {
            initEmojiBar();
        }
        return emojiBar;
    }

    /**
     * The sticker bar gets the sticker canvas and the root view for any panels it adds.
     */
    private void initEmojiBar() {
        emojiBar = (EmojiBarView) (((ViewStub) findViewById(R.id.a1e))
                .inflate());
        emojiBar.setCanvasEditEmojiView(emojiCanvasView);
        emojiBar.setContentView(contentRoot);
        emojiBar.init();
    }

    /**
     * Exposes currentMode so bars can tell which mode is active.
     */
    public int getCurId() {
        return currentMode;
    }

    private View getTextBar() {
        if (textBar == null) {
            initTextBar();
        }
        return textBar;
    }

    private void initTextBar() {
        textBar = (TextBarView) (((ViewStub) findViewById(R.id.a1d))
                .inflate());
        textBar.setContentView(contentRoot);
        textBar.setCanvasEditEmojiView(textCanvasView);
        textBar.init();
    }

    private TileShiftBarView getTileShiftBar() {
        if (tileShiftBar == null) {
            initTileShiftBar();
        }
        return tileShiftBar;
    }

    private void initTileShiftBar() {
        tileShiftBar = (TileShiftBarView) (((ViewStub) findViewById(R.id.a1g))
                .inflate());
        tileShiftBar.setmAdjustGPUImageView(gpuImageView);
        tileShiftBar.init();
    }

    /**
     * Returns null before the first bitmap has loaded.
     */
    public Bitmap getSrcBitmap() {
        Bitmap src = null;

        if (currentDrawable != null) {
            src = currentDrawable.getBitmap();
        }

        return src;
    }

    /**
     * The beauty bar is wired to the GPU preview and to every overlay view it animates or edits
     * before init runs.
     */
    private BeautyBarView getBeautyBar() {
        if (beautyBar == null) {
            beautyBar = (BeautyBarView) (((ViewStub) findViewById(R.id.a1h))
                    .inflate());
            beautyBar.setmAdjustGPUImageView(gpuImageView);
            beautyBar.setHairColorView(hairColorView);
            beautyBar.setLipColorView(lipView);
            beautyBar.setBigEyesView(bigEyesView);
            beautyBar.setTailView(tailImageView);
            beautyBar.setAnimatorView(animatorView);
            beautyBar.setImageViewCover(coverImageView);
            beautyBar.init();
        }

        return beautyBar;
    }

    /**
     * Sets the collage layout to the 1:1 style and mode 1 before the bar is initialised, then
     * seeds the bar with the bitmap current at that moment; switchMode refreshes it on later
     * entries.
     */
    private MirrorBarView getMirrorBar() {
        if (mirrorBar == null) {
            mirrorBar = (MirrorBarView) ((ViewStub) findViewById(R.id.a1i))
                    .inflate();

            CollageRatios.CollageStyle type = CollageRatios.CollageStyle.RATIO_1_1;

            collageLayout.setType(type);
            collageLayout
                    .setMode(1);
            collageLayout.setShareOperation(true);
            mirrorBar.init(
                    CollageTempletRegistry.TEMPLETS,
                    type, collageCallback);
            mirrorBar.setBaseBitmap(getSrcBitmap());
        }

        return mirrorBar;
    }

    /**
     * Connects the template bar to the magazine layout and to magazineCallback.
     */
    private View getMagazineBar() {// 杂志初始化界面

        if (magazineTempletBar == null) {
            magazineTempletBar = ((EditMagazineTempletBar) ((ViewStub) findViewById(R.id.a06)).inflate());
            magazineTempletBar.setMagazineView(magazineLayout);
            magazineTempletBar.init(magazineCallback);
        }
        return magazineTempletBar;
    }

    /**
     * Forwards the mirror bar's choices to the collage layout. Background items are handled by
     * concrete type, and any other type is ignored.
     */
    private CollageCallback collageCallback = new CollageCallback() {

        @Override
        public void onTempletSelected(ClassicTemplet templet) {
            collageLayout.setTemplet(templet);
        }

        @Override
        public void onStyleSelected(CollageRatios.CollageStyle style) {
            collageLayout.setType(style);
        }

        @Override
        public void onBackgroundSelected(BackgroundItem bgItem) {//拼图背景Item
            if (bgItem instanceof BackgroundDrawableItem) {
                BackgroundDrawableItem item = (BackgroundDrawableItem) bgItem;
                collageLayout.setBgDrawable(item.getBgDrawable());
            } else if (bgItem instanceof BackgroundResourceItem) {
                BackgroundResourceItem item = (BackgroundResourceItem) bgItem;
                collageLayout.setBgResource(item.getResId());
            }
        }

    };

    /**
     * Scales the chosen frame to the frame view's current size and makes the scaled copy both the
     * view's background and the drawable later passed to getDestBitmap. The parameter shadows the
     * field, so the field is written through ImageEditActivity.this, and the incoming drawable's
     * callback is cleared.
     */
    private FrameCallback frameCallback = new FrameCallback() {//相框

        @Override
        public void onFrameSelected(Drawable frameDrawable) {
            ImageEditActivity.this.frameDrawable = ImageUtils
                    .scaleDrawable(frameDrawable, photoFrameView.getWidth(),
                            photoFrameView.getHeight());
            frameDrawable.setCallback(null);
            photoFrameView
                    .setBackgroundDrawable(ImageEditActivity.this.frameDrawable);
        }
    };

    /**
     * Applies the chosen template with its background and ratio, and records the index for the
     * confirm event.
     */
    private MagazineCallback magazineCallback = new MagazineCallback() {

        @Override
        public void onTempletSelected(Bitmap bg, int index, float ratio) {//杂志模板

            // index points into templetList, so it must lie within that list.
            selectedTempletIndex = index;
            magazineLayout.setRatioAnTempletAndBg(ratio,
                    index,
                    templetList.get(index), bg);

        }
    };

    /**
     * Replaces the container's content with a fresh picture-in-picture view and starts a
     * PipProcessTask on the current bitmap with a maximum size of 1000. Cancel or finish removes
     * the view, restores the GPU surface, drops the view reference and syncs the editor again.
     */
    private void showPipProcess() {
        pipContainer.removeAllViews();
        getLayoutInflater().inflate(R.layout.hu,
                pipContainer);
        pipProcessView = (PipProcessView) pipContainer
                .findViewById(R.id.a__);

        pipProcessView.init(null, new PipProcessListener() {

            @Override
            public void onProcessCancel() {
                imageCropView.setImageDrawable(currentDrawable);
                pipContainer.removeAllViews();
                gpuImageView.resetSurfaceView();
                pipProcessView = null;
                syncEditor();
            }

            @Override
            public void onProcessStart() {

            }

            @Override
            public void onProcessFinish(Bitmap dstBitmap) {
                // The finished result replaces currentDrawable with the same identity check and
                // recycling order used by applyCurrentEdit.
                if (dstBitmap == null || dstBitmap == currentDrawable.getBitmap()) {
                    imageCropView.setImageDrawable(currentDrawable);
                } else {
                    RecycleBitmapDrawable result = new RecycleBitmapDrawable(getResources(),
                            dstBitmap);
                    imageCropView.setImageDrawable(result);

                    if (currentDrawable != null) {
                        currentDrawable.recycle();
                    }
                    currentDrawable = result;
                }

                pipContainer.removeAllViews();
                gpuImageView.resetSurfaceView();
                pipProcessView = null;
                syncEditor();
                resizeGpuView();

                // Once the result has been applied the image counts as changed, and the save
                // button is updated.
                imageChanged = true;
                if (imageChanged || watermarkEnabled) {
                    updateConfirmButton(true);
                } else {
                    updateConfirmButton(false);
                }
            }
        }, 2);

        PipProcessTask task = new PipProcessTask();

        task.setSrcBitmap(getSrcBitmap());
        task.setCropImageSize(pipProcessView.getCropImageSize());
        task.setPipProcessView(pipProcessView);
        task.setMaxSize(1000);

        task.execute(new Void[] {});
    }

    /**
     * 获取当前滤镜名称
     *
     * @return 滤镜名称
     */
    public String getCurrentFilterName() {
        // Falls back to the literal name Original when the filter bar has not been created.
        if (filterBar != null) {
            return filterBar.getCurrentFilterName();
        } else {
            return "Original";
        }
    }

    /**
     * Tints the readout's background drawable in place with SRC_IN, so only its shape takes the
     * color.
     */
    private void tintProgressBackground(int colorId) {

        Drawable background = progressText.getBackground();
        background.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);

        progressText.setBackgroundDrawable(background);
    }

    /**
     * Clears any earlier tint before applying the new color.
     */
    private void retintProgressBackground(int colorId) {
        Drawable background = progressText.getBackground();
        background.clearColorFilter();

        background.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);

        progressText.setBackgroundDrawable(background);
    }

    /**
     * Pushes the primary and emphasis colors to each view or bar that exists so far; bars not yet
     * inflated are skipped here. The inside bar is recolored only in adjust mode.
     */
    @Override
    public void onColorChanged() {
        super.onColorChanged();

        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();

        if (adjustTabButton != null) {
            adjustTabButton.doColorUIChange(primaryColor, emphasisColor);
        }
        if (toolTabButton != null) {
            toolTabButton.doColorUIChange(primaryColor, emphasisColor);
        }

        if (rotateBar != null) {
            rotateBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (adjustBar != null) {
            adjustBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (cropBar != null) {
            cropBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (doodleBar != null) {
            doodleBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (tileShiftBar != null) {
            tileShiftBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (textBar != null) {
            textBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (beautyBar != null) {
            beautyBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (emojiBar != null) {
            emojiBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (bottomBgView != null) {
            bottomBgView.setBackgroundColor(primaryColor);
        }

        if (collageLayout != null) {
            collageLayout.doColorUIChange(primaryColor, emphasisColor);
        }

        if (mirrorBar != null) {
            mirrorBar.doColorUIChange(primaryColor, emphasisColor);
        }

        if (currentMode == R.id.a0q) {
            if (bottomInsideBar != null) {
                bottomInsideBar.doColorUIChange(primaryColor, emphasisColor);
            }
        }

        if (progressText != null) {// progressText进度条背景
            retintProgressBackground(emphasisColor);
        }
    }

    /**
     * Applies theme drawables and colors. initViews calls it before any bar is inflated, and it
     * dereferences the tab, cancel and confirm buttons without null checks.
     */
    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        int primaryColor = getPrimaryColor();
        int emphasisColor = getEmphasisColor();

        if (adjustBar != null) {
            adjustBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (filterBar != null) {
            filterBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (otherBar != null) {
            otherBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (cropBar != null) {
            cropBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (rotateBar != null) {
            rotateBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (emojiBar != null) {
            emojiBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (beautyBar != null) {
            beautyBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (doodleBar != null) {
            doodleBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (tileShiftBar != null) {
            tileShiftBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (textBar != null) {
            textBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (collageLayout != null) {
            collageLayout.doThemeChanged(primaryColor, emphasisColor);
        }

        if (mirrorBar != null) {
            mirrorBar.doThemeChanged(primaryColor, emphasisColor);
        }

        if (secondBarView != null) {
            secondBarView.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_sencond_bg,
                    R.drawable.main_bg_color));
        }

        if (progressPanel != null) {
            progressPanel.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_sencond_bg,
                    R.drawable.main_bg_color));
        }

        if (progressText != null) {
            progressText.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_big_progress_bg));
            progressText.setTextColor(getThemeColor(
                    R.color.image_edit_big_progress_text_color,
                    R.color.default_color));
        }

        if (mainBgView != null) {
            contentRoot.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_main_bg,
                    R.drawable.main_bg_color));
            mainBgView.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_main_bg,
                    R.drawable.main_bg_color));
        }

        if (bottomBgView != null) {
            bottomBgView.setBackgroundDrawable(getThemeDrawable(
                    R.drawable.image_edit_bottom_bg,
                    R.drawable.primary_color));
        }

        filterTabButton.setThemeImageDrawable(
                getThemeDrawable(R.drawable.filter_icon),
                getThemeDrawable(R.drawable.filter_checked_icon));
        filterTabButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));
        adjustTabButton.setThemeImageDrawable(
                getThemeDrawable(R.drawable.adjust_icon),
                getThemeDrawable(R.drawable.adjust_checked_icon));
        adjustTabButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));
        toolTabButton.setThemeImageDrawable(
                getThemeDrawable(R.drawable.tool_icon),
                getThemeDrawable(R.drawable.tool_checked_icon));
        toolTabButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));
        cancelButton.setImageDrawable(
                getThemeDrawable(R.drawable.cancel_icon));
        cancelButton.setBackgroundDrawable(
                getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
                        R.drawable.top_panel_button_bg_selector));
        // Keeps the button's current enabled state while swapping to the themed icon; share and
        // publish launches still end up enabled.
        updateConfirmButton(confirmButton.isEnabled());

        if (bottomInsideBar != null) {
            bottomInsideBar.doThemeChanged(primaryColor, emphasisColor);
        }
    }

    /**
     * Sticker installs and uninstalls refresh the manager and the sticker bar's data, like a
     * successful download.
     */
    @Override
    public void onStickerUninstalled(String packageName, boolean isEyes) {
        super.onStickerUninstalled(packageName, isEyes);

        if (mStickerManager != null) {
            mStickerManager.refresh();
        }

        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }
    }

    @Override
    public void onStickerInstalled(String packageName, boolean isEyes) {
        super.onStickerInstalled(packageName, isEyes);

        if (mStickerManager != null) {
            mStickerManager.refresh();
        }

        if (emojiBar != null) {
            emojiBar.checkEmojiData();
        }
    }

    /**
     * The launchers fill the extras that onCreate reads: the uri as data, degree, isPrivate, and,
     * per action, the topic, function or sticker package. The result-returning variants use
     * startActivityForResult, so the RESULT_OK set in onImageSaved reaches the caller.
     */
    public static void startImageEditActivity(Activity activity, Uri uri,
            int degree, String action, int requestCode, boolean isPrivate) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction(action);
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        activity.startActivityForResult(i, requestCode);
    }

    public static void startImageEditActivity(Activity activity, Uri uri,
            int degree, String action, int requestCode, boolean isPrivate,
            int topicId) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction(action);
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        i.putExtra("com.jalvanex.camera.extra.TOPIC_ID", topicId);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Sets no action, so onCreate treats it as a plain edit and applies the degree extra.
     */
    public static void startImageEditActivity(Activity activity, Uri uri,
            int degree, int requestCode, boolean isPrivate) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        activity.startActivityForResult(i, requestCode);
    }

    public static void startImageEditActivityAndShare(Activity activity,
            Uri uri, int degree, boolean isPrivate) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction("com.jalvanex.camera.action.IAMGE_EDIT_AND_SHARE");
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        activity.startActivity(i);
    }

    public static void startImageEditActivityAndPublish(Activity activity,
            Uri uri, int degree, boolean isPrivate, int topicId) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction("com.jalvanex.camera.action.IAMGE_EDIT_AND_PUBLISH");
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        i.putExtra("com.jalvanex.camera.extra.TOPIC_ID", topicId);
        activity.startActivity(i);
    }

    public static void startImageEditActivityGoToAddEmoji(Activity activity,
            Uri uri, int degree, boolean isPrivate, String pkgName) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction("com.jalvanex.camera.action.PICK_TO_ADD_STICKER_EDIT");
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        i.putExtra("com.jalvanex.camera.extra.PACKAGE_NAME", pkgName);
        activity.startActivity(i);
    }

    public static void startImageEditActivityFunctionEdit(Activity activity,
            Uri uri, int degree, boolean isPrivate, int functionId) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction("com.jalvanex.camera.action.PICK_TO_FUNCTION_EDIT");
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        i.putExtra("com.jalvanex.camera.extra.FUNCTION_ID", functionId);
        activity.startActivity(i);
    }

    public static void startImageEditActivityAndPublish(Activity activity,
            Uri uri, int degree, boolean isPrivate, int topicId,
            int functionId) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction("com.jalvanex.camera.action.IAMGE_EDIT_AND_PUBLISH");
        i.setData(uri);
        i.putExtra("degree", degree);
        i.putExtra("isPrivate", isPrivate);
        i.putExtra("com.jalvanex.camera.extra.TOPIC_ID", topicId);
        i.putExtra("com.jalvanex.camera.extra.FUNCTION_ID", functionId);
        activity.startActivity(i);
    }

    /**
     * Carries no uri and relies on CLEAR_TOP and SINGLE_TOP delivering it to a running editor
     * through onNewIntent. If a new instance were created instead, onCreate would find no uri and
     * finish.
     */
    public static void startImageEditActivityGoToAddEmojiNewIntent(
            Activity activity, String pkgName) {
        Intent i = new Intent(activity, ImageEditActivity.class);
        i.setAction("com.jalvanex.camera.action.PICK_TO_ADD_STICKER_EDIT");
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("com.jalvanex.camera.extra.PACKAGE_NAME", pkgName);
        activity.startActivity(i);
    }

    /**
     * Registers stickerCallback with a download helper, so finished downloads refresh the sticker
     * data.
     */
    public void setDownloadSuccessListener(StickerDownloadHelper.DataListenerHost host) {
        host.setDataListener(stickerCallback);
    }

    /**
     * Maps functionId to a starting mode for function-edit and publish launches. Ids 10 and 11 go
     * straight to the filter and adjust tabs; every other listed id first selects the tool tab and
     * then the tool. Several beauty ids also pick a sub-tool on the bar that the switch just
     * inflated. Unlisted ids leave the filter tab.
     */
    private void handleActionMode() {
        if (functionEditMode || publishMode) {
            // currentMode already holds the filter tab's id at this point, so for 10 this switch
            // is ignored and the filter tab simply stays.
            if (functionId == 10) {
                switchMode(R.id.a0a);
            } else if (functionId == 11) {
                switchMode(R.id.a0q);
            } else if (functionId == 12) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9_);
            } else if (functionId == 13) {
                switchMode(R.id.a0r);
                switchMode(R.id.a09);
            } else if (functionId == 14) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9a);
                // stickerPkgName can be null for function launches; it is passed on as it is.
                if (getLoadEmojiFinish()) {
                    emojiBar.dealSelectEmojiTab(stickerPkgName, true);
                }
            } else if (functionId == 15) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
            } else if (functionId == 16) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                // beautyBar is set here because switchMode into beauty called showModeBar, which
                // inflates it.
                beautyBar.switchToOneKeyBeauty();
            } else if (functionId == 17) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToHairColor();
            } else if (functionId == 18) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9d);
            } else if (functionId == 19) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9e);
            } else if (functionId == 20) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9f);
            } else if (functionId == 21) {
                switchMode(R.id.a0r);
                switchMode(R.id.a0_);
            } else if (functionId == 22) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9g);
            } else if (functionId == 23) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9h);
            } else if (functionId == 24) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9i);
            } else if (functionId == 25) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToSmooth();
            } else if (functionId == 26) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToBrighten();
            } else if (functionId == 27) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToSkinTone();
            } else if (functionId == 28) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToBigEyes();
            } else if (functionId == 29) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToTaller();
            } else if (functionId == 33) {
                switchMode(R.id.a0r);
                switchMode(R.id.a9b);
                beautyBar.switchToLip();
            }
        }
    }

    /**
     * Reports false until bindListeners has created the sticker manager.
     */
    public boolean getLoadEmojiFinish() {
        if (mStickerManager != null) {
            return mStickerManager.isLoadFinish();
        }

        return false;
    }

    /**
     * True only for a sticker launch whose package name has not yet been cleared.
     */
    public boolean needGoToPkg() {
        if (addStickerMode && !TextUtils.isEmpty(stickerPkgName)) {
            return true;
        }
        return false;
    }

    public void setCheckedStickerPkgNameNull() {
        stickerPkgName = null;
    }

    public String getStickerPkgName() {
        return stickerPkgName;
    }

    /**
     * The guide overlay is shown by callers; dismissing it also records that the edit guide should
     * no longer be shown.
     */
    public RelativeLayout showGuideView() {
        guideView.setVisibility(View.VISIBLE);

        return guideView;
    }

    public RelativeLayout dismissGuideView() {
        AppSettings.setShowEditGuide(false);
        guideView.setVisibility(View.GONE);

        return guideView;
    }

    /**
     * The collage touch callbacks are required by CollageTouchCallback and have empty bodies in
     * this editor.
     */
    @Override
    public void showMoveCover(CollagePathView cpView,
            MagazineChildRectfView touchMcrView, float diffx,
            float diffy, float downX, float downY) {

    }

    @Override
    public void closePopView() {

    }

    @Override
    public void showCollageCover(CollagePathView cpView, MagazineChildRectfView touchMcrView,
            float x, float y) {

    }

    @Override
    public void moveCollageCover(float x, float y) {

    }

    @Override
    public void showPopView(CollagePathView cpView) {

    }

    @Override
    public void showPopView(MagazineChildRectfView touchMcrView) {

    }

    @Override
    public void closeCollageCoverAndChangBitmap() {

    }

    @Override
    public void closeCollageCover() {

    }

    /**
     * Spinner shown while magazine resources load; its visibility doubles as the loading state
     * that isLoadingMagazineProgressShowing reports.
     */
    public void showLoadingMagazineProgress() {
        magazineProgressBar.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingMagazineProgress() {
        magazineProgressBar.setVisibility(View.GONE);
    }

    public boolean isLoadingMagazineProgressShowing() {
        return magazineProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Back handling in beauty mode uses this to close the guide instead of leaving.
     */
    public boolean isTipsOn() {
        return guideView.getVisibility() == View.VISIBLE;
    }

}
