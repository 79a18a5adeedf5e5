/*
 * Loads the images passed in the intent on a background task, then lays them out in one of two
 * collage layouts: classic, driven by templets and ratio styles, or magazine, driven by magazine
 * templets. The fields currentMode and currentTab are shared by every handler and decide which
 * layout receives rotate, flip, filter, replace and save commands, and which lazily inflated
 * bottom bar is visible. Cells talk back through the CollageCallback methods to show the floating
 * pop menu and the drag cover. initViews may run only after the load task has filled
 * mSourceBitmaps. Saving goes from onClick to createSaveTask, then a media scan callback calls
 * notifySavedAndFinish, which closes the screen and opens the share or picture view.
 */
package com.jalvanex.camera.image.collage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.community.activity.ConfirmReleaseActivity;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageProcessor;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.collage.templet.ClassicTemplet;
import com.jalvanex.camera.image.collage.templet.ClassicTempletRegistry;
import com.jalvanex.camera.image.collage.templet.MagazineTemplet;
import com.jalvanex.camera.image.collage.templet.MagazineTempletRegistry;
import com.jalvanex.camera.image.collage.util.BackgroundDrawableItem;
import com.jalvanex.camera.image.collage.util.BackgroundItem;
import com.jalvanex.camera.image.collage.util.BackgroundResourceItem;
import com.jalvanex.camera.image.collage.util.CollageEditCallback;
import com.jalvanex.camera.image.collage.util.CollageRatios;
import com.jalvanex.camera.image.collage.util.CoverStateListener;
import com.jalvanex.camera.image.collage.util.MagazineCallback;
import com.jalvanex.camera.image.collage.view.BackgroundBarView;
import com.jalvanex.camera.image.collage.view.CollageCoverView;
import com.jalvanex.camera.image.collage.view.CollageFilterBarView;
import com.jalvanex.camera.image.collage.view.CollagePathView;
import com.jalvanex.camera.image.collage.view.CollageRelativeLayout;
import com.jalvanex.camera.image.collage.view.MagazineChildRectfView;
import com.jalvanex.camera.image.collage.view.MagazineCollageRelativeLayout;
import com.jalvanex.camera.image.collage.view.MagazineTempletBar;
import com.jalvanex.camera.image.collage.view.ProgressBarView;
import com.jalvanex.camera.image.collage.view.TempletBarView;
import com.jalvanex.camera.image.edit.BottomInsideBarView;
import com.jalvanex.camera.image.edit.CheckableImageView;
import com.jalvanex.camera.image.shareimage.ShareImageAdManager;
import com.jalvanex.camera.media.DynamicMediaUtil;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.tracker.DownloadTracker;
import com.jalvanex.camera.ui.CircleProgressView;
import com.jalvanex.camera.utils.ActivityLauncher;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.RectUtils;

import java.util.ArrayList;

/**
 * 拼图编辑页面
 */
public class CollageActivity extends CustomThemeActivity implements View.OnClickListener, CollageCallback {
    /**
     * Extra key for the list of BitmapBean passed in, and also for the single BitmapBean read back
     * from the pick-image result in onActivityResult.
     */
    public static final String IMAGE_DATA = "images";
    /**
     * Request code given to the image picker; onActivityResult matches it to swap the picture in
     * the selected cell.
     */
    public static final int REQUEST_CODE_CHANGE_IMAGE = 101;
    /**
     * Chooses which layout gets edit and save commands; starts in classic mode, and only the mode
     * buttons and restoreBottomTab change it.
     */
    private int currentMode = MODE_CLASSIC;
    public static final int MODE_CLASSIC = 0;
    public static final int MODE_MAGAZINE = 1;
    /**
     * Holds the view id of the last chosen bottom control, starting at the style toggle's id;
     * selectTab dispatches on it, and the color and theme handlers compare it with the style
     * toggle and magazine ids to pick label colors.
     */
    private int currentTab = R.id.a0c;
    /**
     * Number of loaded bitmaps, set once in initViews; it picks the templet lists and the
     * one-image path.
     */
    private int sourceCount;
    private TextView classicModeText;
    private TextView magazineModeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the extras, finishes at once when no images arrived, and otherwise starts decoding
        // every image off the main thread; the views are built only when decoding succeeds.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        imageDataList = intent.getParcelableArrayListExtra(IMAGE_DATA);
        // Only startCollageActivityShare sets this flag; it swaps the save icon for a share icon
        // and adds share processing and a release screen after saving.
        needShare = intent.getBooleanExtra("com.jalvanex.camera.extra.IS_NEED_SHARE", false);
        // A missing extra yields null, so both null and an empty list end the screen before any
        // layout is set.
        if (imageDataList == null || imageDataList.size() == 0) {
            finish();
            BgDataUploader.uploadOperatorEvent("col_enter_collage");
            return;
        }
        setContentView(R.layout.f1);
        // Created on the main thread; it delays the post-save action and is cleared in onDestroy.
        handler = new Handler();

        // Kept in a field so onDestroy can cancel it; onActivityResult reuses the same field for
        // the replacement-image task.
        loadTask = new AsyncTask<Object, Object, ArrayList<Bitmap>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The load dialog is built on first use and reused, including by the
                // replacement-image task, so it is configured only once.
                if (loadDialog == null) {
                    View content = getLayoutInflater().inflate(
                            R.layout.ic, null, false);

                    loadDialog = new ProgressDialog(CollageActivity.this, ProgressDialog.THEME_TRADITIONAL);
                    loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadDialog.setCancelable(false);

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.CENTER;
                    // The dialog is shown first and its content is then replaced by the inflated
                    // layout, full width with wrapped height, centered.
                    loadDialog.show();
                    loadDialog.setContentView(content, lp);
                } else {
                    loadDialog.show();
                }
            }

            @Override
            protected ArrayList<Bitmap> doInBackground(Object... params) {
                // params[0] is imageDataList, handed to executeOnExecutor below; the decoding runs
                // on the task's background thread.
                return ImageUtils.loadBitmaps((ArrayList<BitmapBean>) params[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
                super.onPostExecute(bitmaps);
                try {
                    // A failure to dismiss is caught and logged, so the result below is still
                    // handled.
                    loadDialog.dismiss();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // The result is used only when there is one bitmap per BitmapBean; for example, 3
                // beans giving 2 bitmaps ends the screen. This keeps imageDataList and
                // mSourceBitmaps index-aligned, which onActivityResult relies on when it replaces
                // both at one index.
                if (bitmaps != null && bitmaps.size() == imageDataList.size()) {
                    mSourceBitmaps = bitmaps;
                    initViews();
                } else {
                    finish();
                }

            }
        };

        // Runs on the task class's own executor instead of the default execute path.
        loadTask.executeOnExecutor(AsyncTask.executor, imageDataList);
        BgDataUploader.uploadOperatorEvent("col_enter_collage");
    }

    private void initViews() {
        // Binds every view, wires clicks to onClick, and sets up the classic layout with the first
        // classic templet for the image count; the magazine layout is filled only when its mode is
        // first chosen.
        classicModeView = findViewById(R.id.zl);
        magazineModeView = findViewById(R.id.zo);
        modeSwitchView = findViewById(R.id.a0b);
        modeSwitchView.setVisibility(View.VISIBLE);
        bottomBackground = findViewById(R.id.zi);
        beautyBadge = (ImageView) findViewById(R.id.zs);
        bottomMenuContainer = (LinearLayout) findViewById(R.id.zy);
        bottomBar = (LinearLayout) findViewById(R.id.zj);
        templetBar = (TempletBarView) findViewById(R.id.zz);
        touchLayout = (RelativeLayout) findViewById(R.id.zu);
        classicCollageLayout = (CollageRelativeLayout) findViewById(R.id.zv);
        magazineCollageLayout = (MagazineCollageRelativeLayout) findViewById(R.id.zw);
        // A lifted finger on the background closes the pop menu and clears cell selection, except
        // while either layout is in filter mode. Returning true consumes every event here.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!classicCollageLayout.isInFilterMode() && !magazineCollageLayout.isInFilterMode()) {
                        cancelPopMenu();
                    }
                }
                return true;
            }
        });
        mPopMenu = (LinearLayout) findViewById(R.id.a07);
        galleryButton = (ImageView) findViewById(R.id.a08);
        rotateButton = (ImageView) findViewById(R.id.a09);
        flipButton = (ImageView) findViewById(R.id.a0_);
        filterButton = (ImageView) findViewById(R.id.a0a);
        shareOrSaveButton = (ImageView) findViewById(R.id.in);
        progressView = (CircleProgressView) findViewById(R.id.io);
        cancelButton = (ImageView) findViewById(R.id.zk);
        classicModeIcon = (CheckableImageView) findViewById(R.id.zm);
        // Classic starts checked; restoreBottomTab reads the two mode icons' checked state to
        // decide which mode to return to.
        classicModeIcon.setChecked(true);
        magazineModeIcon = (CheckableImageView) findViewById(R.id.zq);
        styleToggle = (ToggleButton) findViewById(R.id.a0c);
        frameToggle = (ToggleButton) findViewById(R.id.a0d);
        backgroundToggle = (ToggleButton) findViewById(R.id.a0e);
        classicModeText = (TextView) findViewById(R.id.zn);
        magazineModeText = (TextView) findViewById(R.id.zr);
        coverView = (CollageCoverView) findViewById(R.id.a0f);
        magazineProgressBar = (ProgressBar) findViewById(R.id.zx);
        coverView.setListener(coverStateListener);
        classicModeView.setOnClickListener(this);
        magazineModeView.setOnClickListener(this);
        styleToggle.setOnClickListener(this);
        frameToggle.setOnClickListener(this);
        backgroundToggle.setOnClickListener(this);
        shareOrSaveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);

        sourceCount = mSourceBitmaps.size();
        // Both registries are indexed by image count; the classic list must hold at least one
        // templet for that count, because its first entry is applied below.
        ArrayList<ClassicTemplet> list = ClassicTempletRegistry.TEMPLETS
                .get(sourceCount);
        // Kept so ratioSelectListener can look up the magazine templet at the index the magazine
        // bar reports.
        templetList = MagazineTempletRegistry.TEMPLETS.get(sourceCount);


        // Ratio 1:1 is the default, applied to both the classic layout and the templet bar so they
        // agree.
        CollageRatios.CollageStyle style = CollageRatios.CollageStyle.RATIO_1_1;

        classicCollageLayout.setType(style);
        // With one image the classic layout gets its own one-element list. Filter and replace
        // updates in that case write to this list, while the magazine layout keeps using
        // mSourceBitmaps.
        singleSourceBitmaps = new ArrayList<>();
        if (sourceCount == 1) {
            singleSourceBitmaps.add(mSourceBitmaps.get(0));
            classicCollageLayout.setSourceBitmaps(singleSourceBitmaps);
        } else {
            classicCollageLayout.setSourceBitmaps(mSourceBitmaps);
        }
        classicCollageLayout.setTemplet(list.get(0));
        // Starting spacing value for the classic layout; setDistanceProgress can change it later.
        classicCollageLayout.setDistanceProgress(15);
        templetBar.init(list, style, templetSelectListener);

        // Theme drawables are applied first; the color pass runs only for the default theme.
        onThemeChanged();
        if (isDefaultTheme()) {
            onColorChanged();
        }
        // The badge stays visible while the magazine "new" flag is set; the first switch to
        // magazine mode clears the flag and hides it.
        if (AppSettings.isMagazineNew()){
            beautyBadge.setVisibility(View.VISIBLE);
        } else {
            beautyBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards the corner rounding value to the classic layout; before initViews runs the layout
     * is null and the call does nothing.
     */
    public void setRoundProgress(int progress) {
        if (classicCollageLayout != null) {
            classicCollageLayout.setRoundProgress(progress);
        }
    }

    /**
     * Forwards the spacing value to the classic layout, with the same no-op before initViews.
     */
    public void setDistanceProgress(int progress) {
        if (classicCollageLayout != null) {
            classicCollageLayout.setDistanceProgress(progress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                // A null token removes every pending post, including the delayed post-save action,
                // so none can run after destruction.
                handler.removeCallbacksAndMessages(null);
            }
            if (loadTask != null) {
                // cancel(true) also asks the background thread to stop if decoding is still in
                // progress.
                loadTask.cancel(true);
            }
            if (mSourceBitmaps != null) {
                mSourceBitmaps.clear();
            }
            if (singleSourceBitmaps != null){
                singleSourceBitmaps.clear();
            }
            if (classicCollageLayout != null) {
                classicCollageLayout.destory();
            }
            if (magazineCollageLayout != null) {
                magazineCollageLayout.destory();
                // The magazine bar exists only if magazine mode was opened, hence the separate
                // null check.
                if (magazineTempletBar != null) {
                    magazineTempletBar.mMagazineListAdapter.dataList.clear();
                }
            }
            if (filterBar != null){
                filterBar.destory();
            }
            System.gc();
        } catch (Throwable ignored){

        }
    }

    @Override
    public void onColorChanged() {
        super.onColorChanged();
        int color = getPrimaryColor();
        int accentColor = getEmphasisColor();


        if (bottomBackground != null) {
            bottomBackground.setBackgroundColor(color);
        }
        if (insideBottomBar != null) {
            insideBottomBar.doColorUIChange(color, accentColor);
        }

        if (classicCollageLayout != null) {
            classicCollageLayout.doColorUIChange(color, accentColor);
        }
        if (filterBar != null) {
            filterBar.doColorUIChange(color, accentColor);
        }
        if (progressBarView != null) {
            progressBarView.doColorUIChange(color, accentColor);
        }
        if (backgroundBar != null) {
            backgroundBar.doColorUIChange(color, accentColor);
        }

        if (templetBar != null) {
            templetBar.doColorUIChange(color, accentColor);
        }
        if (templetBar != null){
            templetBar.doColorUIChange(color, accentColor);
        }
        if (magazineModeIcon != null){
            magazineModeIcon.doColorUIChange(color, accentColor);
        }
        if (classicModeIcon != null){
            classicModeIcon.doColorUIChange(color, accentColor);
        }
        // Only the label of the active mode gets the accent color; the other label is left as it
        // is.
        if (magazineModeText != null && currentTab == R.id.zo){
            magazineModeText.setTextColor(accentColor);
        }
        if (classicModeText != null && currentTab == R.id.a0c){
            classicModeText.setTextColor(accentColor);
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        int color = getPrimaryColor();
        int accentColor = getEmphasisColor();
        if (bottomBackground != null) {
            bottomBackground.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg,
                    R.drawable.primary_color));
        }

        if (insideBottomBar != null) {
            insideBottomBar.doThemeChanged(color, accentColor);
        }

        if (classicCollageLayout != null) {
            classicCollageLayout.doThemeChanged(color, accentColor);
        }
        if (filterBar != null) {
            filterBar.doThemeChanged(color, accentColor);
        }
        if (progressBarView != null) {
            progressBarView.doThemeChanged(color, accentColor);
        }
        if (backgroundBar != null) {
            backgroundBar.doThemeChanged(color, accentColor);
        }

        if (templetBar != null) {
            templetBar.doThemeChanged(color, accentColor);
        }
        if (cancelButton != null) {
            cancelButton.setImageDrawable(getThemeDrawable(R.drawable.cancel_icon));
            cancelButton.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
                    R.drawable.top_panel_button_bg_selector));
        }
        if (shareOrSaveButton != null) {
            if (needShare) {
                shareOrSaveButton.setImageDrawable(getThemeDrawable(R.drawable.share_icon));
            } else {
                shareOrSaveButton.setImageDrawable(getThemeDrawable(R.drawable.save_icon));
            }
            shareOrSaveButton.setBackgroundDrawable(
                    getThemeDrawable(R.drawable.image_edit_bottom_bg_selector,
                            R.drawable.top_panel_button_bg_selector));
        }
        if (magazineModeIcon != null){
            magazineModeIcon.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_magazine_icon),
                    getThemeDrawable(R.drawable.collage_magazine_select_icon));
        }
        if (classicModeIcon != null){
            classicModeIcon.setThemeImageDrawable(getThemeDrawable(R.drawable.collage_frame_icon),
                    getThemeDrawable(R.drawable.collage_frame_checked_icon));
        }
        if (magazineTempletBar != null){
            magazineTempletBar.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg,R.drawable.primary_color));
        }
        // The normal and checked label colors; whichever label matches currentTab gets the checked
        // color.
        int normalColor = getThemeColor(R.color.collage_bottom_text_color, R.color.default_color);
        int checkedColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);
        if (magazineModeText != null){
            if (currentTab == R.id.zo){
                magazineModeText.setTextColor(checkedColor);
            } else {
                magazineModeText.setTextColor(normalColor);
            }
        }
        if (classicModeText != null){
            if (currentTab == R.id.a0c){
                classicModeText.setTextColor(checkedColor);
            }else{
                classicModeText.setTextColor(normalColor);
            }
        }
        if (mPopMenu != null){
            mPopMenu.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_bg,R.drawable.main_bg_color));
        }
        if (filterButton != null){
            filterButton.setImageDrawable(getThemeDrawable(R.drawable.filter_icon));
            filterButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,R.drawable.image_edit_sencond_bg_selector));
        }
        if (galleryButton != null){
            galleryButton.setImageDrawable(getThemeDrawable(R.drawable.gallery_icon));
            galleryButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,R.drawable.image_edit_sencond_bg_selector));
        }
        if (rotateButton != null){
            rotateButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_left));
            rotateButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,R.drawable.image_edit_sencond_bg_selector));
        }
        if (flipButton != null){
            flipButton.setImageDrawable(getThemeDrawable(R.drawable.image_edit_tool_rotate_flip));
            flipButton.setBackgroundDrawable(getThemeDrawable(R.drawable.collage_pop_menu_button_bg_selector,R.drawable.image_edit_sencond_bg_selector));
        }
    }

    /**
     * Floating menu over a selected cell. Its tag holds the cell it was opened for, so tapping the
     * same cell again closes it.
     */
    public LinearLayout mPopMenu;
    private ImageView galleryButton;
    private ImageView rotateButton;
    private ImageView flipButton;
    private ImageView filterButton;
    private ImageView shareOrSaveButton;
    private CircleProgressView progressView;
    private ImageView cancelButton;
    private RelativeLayout touchLayout;
    private CollageRelativeLayout classicCollageLayout;
    private MagazineCollageRelativeLayout magazineCollageLayout;
    private CollageCoverView coverView;
    /**
     * BitmapBeans in the same order as mSourceBitmaps; onActivityResult replaces both at the same
     * index.
     */
    private ArrayList<BitmapBean> imageDataList;
    /**
     * Decoded images, one per BitmapBean; the magazine layout always uses this list, and the
     * classic layout uses it when there is more than one image.
     */
    public ArrayList<Bitmap> mSourceBitmaps;
    private ArrayList<Bitmap> singleSourceBitmaps;
    /**
     * Raw type because it holds either the initial list loader or the single-image loader from
     * onActivityResult.
     */
    private AsyncTask loadTask;
    private ProgressDialog loadDialog;
    /**
     * Built on the first save and reused; it is dismissed either when a save fails or in
     * notifySavedAndFinish.
     */
    private ProgressDialog saveDialog;
    private ToggleButton styleToggle;
    private ToggleButton frameToggle;
    private ToggleButton backgroundToggle;
    private Handler handler;
    private BackgroundBarView backgroundBar;
    private TempletBarView templetBar;
    private CollageFilterBarView filterBar;
    private ProgressBarView progressBarView;
    private AlertDialog exitDialog;
    private View bottomBackground;
    private BottomInsideBarView insideBottomBar;
    private boolean needShare;
    private LinearLayout bottomBar;
    /**
     * The four panel animations are loaded once and reset before each reuse by their getters.
     */
    private Animation bottomInAnimation;
    private Animation bottomOutAnimation;
    private Animation topInAnimation;
    private Animation topOutAnimation;
    private ImageView beautyBadge;
    private LinearLayout bottomMenuContainer;
    private CheckableImageView classicModeIcon;
    private CheckableImageView magazineModeIcon;
    private MagazineTempletBar magazineTempletBar;
    private ProgressBar magazineProgressBar;

    /**
     * Launches for a result with only the image list, so needShare stays false and the screen
     * saves rather than shares.
     */
    public static void startCollageActivity(Activity context, ArrayList<BitmapBean> imageDatas,
                                            int requestCode) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(IMAGE_DATA, imageDatas);
        intent.setClass(context, CollageActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Launches in share mode; the topic id is read back in notifySavedAndFinish and passed on to
     * the release screen.
     */
    public static void startCollageActivityShare(Activity context,
                                                 ArrayList<BitmapBean> imageDatas, int requestCode, int topicId) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(IMAGE_DATA, imageDatas);
        intent.setClass(context, CollageActivity.class);
        intent.putExtra("com.jalvanex.camera.extra.IS_NEED_SHARE", true);
        intent.putExtra("com.jalvanex.camera.extra.TOPIC_ID", topicId);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Hides the pop menu and clears cell selection in both layouts. It dereferences the menu and
     * both layouts, so it must not run before initViews.
     */
    public void cancelPopMenu() {
        closePopView();
        classicCollageLayout.cancelSelectEdit();
        magazineCollageLayout.cancelSelectEdit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                break;
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.in) {
            // Preloads an ad, takes the composed bitmap from the layout of the current mode, and
            // names the file from the current time, as "PCamera-" plus the formatted time plus
            // ".jpg". The three task arguments match the length check in doInBackground.
            DownloadTracker.onSaveClick();
            ShareImageAdManager.getInstance().loadAd(this, false);
            String albumDirectory = DynamicMediaUtil.getSaveDirectory();
            Bitmap bitmap;
            if (currentMode == MODE_CLASSIC) {
                bitmap = classicCollageLayout.getCollageBitmap();
            } else {
                bitmap = magazineCollageLayout.getCollageBitmap();
            }
            String fileName = ImageUtils.formatTime(System.currentTimeMillis());
            // The composed bitmap is taken on the main thread; only the optional share processing
            // and the file write run on the task.
            createSaveTask().execute(bitmap, albumDirectory, "PCamera-" + fileName + ".jpg");
            recordSaveStats();
        } else if (viewId == R.id.zk) {
            showExitDialog();
        } else if (viewId == R.id.rj) {
            applyFilterChange();
        } else if (viewId == R.id.im) {
            cancelFilterEdit();
        } else if (viewId == R.id.a0c) {
            currentTab = R.id.a0c;
            selectTab(currentTab);
            cancelPopMenu();
            BgDataUploader.uploadOperatorEvent("col_cli_style");
        } else if (viewId == R.id.a0e) {
            currentTab = R.id.a0e;
            selectTab(currentTab);
            cancelPopMenu();
            BgDataUploader.uploadOperatorEvent("col_cli_background");
        } else if (viewId == R.id.a0d) {
            currentTab = R.id.a0d;
            selectTab(currentTab);
            cancelPopMenu();
            BgDataUploader.uploadOperatorEvent("col_cli_frame");
        } else if (viewId == R.id.a0a) {
            // Filter hides the mode switcher and puts the active layout in filter mode, which also
            // stops background taps from closing the pop menu.
            currentTab = R.id.a0a;
            selectTab(currentTab);
            modeSwitchView.setVisibility(View.GONE);
            if (currentMode == MODE_CLASSIC) {
                classicCollageLayout.setFilterMode(true);
            } else {
                magazineCollageLayout.setFilterMode(true);
            }
            BgDataUploader.uploadOperatorEvent("col_cli_filter");
        } else if (viewId == R.id.a08) {
            // Opens the image picker; the chosen picture arrives in onActivityResult under
            // REQUEST_CODE_CHANGE_IMAGE.
            ActivityLauncher.startPickImage(this, REQUEST_CODE_CHANGE_IMAGE);
            BgDataUploader.uploadOperatorEvent("col_cli_replace");
        } else if (viewId == R.id.a09) {
            // Rotates the selected cell by -90 in whichever layout is active.
            if (currentMode == MODE_CLASSIC) {
                classicCollageLayout.rotation(-90);
                BgDataUploader.uploadOperatorEvent("col_cli_rotation");
            } else {
                magazineCollageLayout.rotation(-90);
                BgDataUploader.uploadOperatorEvent("col_cli_rotation");
            }
        } else if (viewId == R.id.a0_) {
            if (currentMode == MODE_CLASSIC) {
                classicCollageLayout.flip(true);
            } else {
                magazineCollageLayout.flip(true);
            }
            BgDataUploader.uploadOperatorEvent("col_cli_flip");
        } else if (viewId == R.id.zl) {
            // Switching to classic reloads mSourceBitmaps when there are several images, so
            // replacements and filters done in magazine mode, which write to that list, reach the
            // classic layout. selectTab here ends by clicking the style toggle, so currentTab
            // finishes as the style toggle's id.
            currentMode = MODE_CLASSIC;
            currentTab = R.id.zl;
            selectTab(currentTab);
            if (sourceCount > 1) {
                classicCollageLayout.setSourceBitmaps(mSourceBitmaps);
            }
            BgDataUploader.uploadOperatorEvent("col_cli_classic_collage");
        } else if (viewId == R.id.zo) {
            // A repeated tap on the magazine button is ignored, so the layout is not rebuilt.
            if (currentTab == R.id.zo) {
                return;
            }
            currentTab = R.id.zo;
            currentMode = MODE_MAGAZINE;
            if (mPopMenu.getVisibility() == View.VISIBLE) {
                mPopMenu.setVisibility(View.GONE);
            }
            modeSwitchView.setVisibility(View.GONE);
            selectTab(currentTab);
            magazineCollageLayout.setSourceBitmaps(mSourceBitmaps);
            // On the first magazine entry only, a click on the first list item is simulated to
            // apply the first magazine templet; clearing the flag keeps the user's later choice on
            // return visits.
            if (magazineInitialized){
                magazineTempletBar.mListView.performItemClick(magazineTempletBar.mListView.getChildAt(0), 0, magazineTempletBar.mListView.getItemIdAtPosition(0));
                magazineInitialized = false;
            }
            BgDataUploader.uploadOperatorEvent("col_cli_magazine_collage");
            // The first magazine visit clears the stored "new" flag and hides the badge for good.
            if (AppSettings.isMagazineNew()){
                AppSettings.setMagazineNew(false);
                stopBeautyAnimation();
            }
        }
    }

    /**
     * Only hides the badge; there is no running animation to stop here.
     */
    public void stopBeautyAnimation(){
        beautyBadge.setVisibility(View.GONE);
    }
    
    /**
     * When the drag cover hides, both layouts take every cell out of its change state.
     */
    private CoverStateListener coverStateListener = new CoverStateListener() {
        @Override
        public void onShowStateChanged(boolean showing) {
            if (!showing) {
                classicCollageLayout.setAllViewNotInChange();
                magazineCollageLayout.setAllViewNotInChange();
            }
        }
    };

    /**
     * Sends save statistics for the active mode. For classic it sends the ratio name plus rounding
     * and spacing in buckets of 20: 15 gives "1", 45 gives "3" and 100 gives "5", negatives give
     * "1", and values above 100 send nothing. For magazine it sends the image count.
     */
    private void recordSaveStats() {
        if (currentMode == MODE_CLASSIC){
            BgDataUploader.uploadOperatorEvent("save_classic_collage");
            BgDataUploader.uploadRemarkEvent("cus_c_save_ratio", CollageRatios.RATIO_NAMES[templetBar.getRatioIndex()]);
            int roundProgress = classicCollageLayout.getRoundProgress();
            int distanceProgress = classicCollageLayout.getDistanceProgress();

            if (roundProgress < 20) {
                BgDataUploader.uploadRemarkEvent("cus_c_save_r_p", "1");
            } else if (roundProgress < 40) {
                BgDataUploader.uploadRemarkEvent("cus_c_save_r_p", "2");
            } else if (roundProgress < 60) {
                BgDataUploader.uploadRemarkEvent("cus_c_save_r_p", "3");
            } else if (roundProgress < 80) {
                BgDataUploader.uploadRemarkEvent("cus_c_save_r_p", "4");
            } else if (roundProgress <= 100) {
                BgDataUploader.uploadRemarkEvent("cus_c_save_r_p", "5");
            }

            if (distanceProgress<20){
                BgDataUploader.uploadRemarkEvent("cus_c_save_d_p", "1");
            } else if (distanceProgress < 40) {
                BgDataUploader.uploadRemarkEvent("cus_c_save_d_p", "2");
            }else if (distanceProgress <60){
                BgDataUploader.uploadRemarkEvent("cus_c_save_d_p", "3");
            }else if (distanceProgress <80){
                BgDataUploader.uploadRemarkEvent("cus_c_save_d_p", "4");
            }else if (distanceProgress <=100){
                BgDataUploader.uploadRemarkEvent("cus_c_save_d_p", "5");
            }
        } else {
            BgDataUploader.uploadOperatorEvent("sava_magazine_collage");
            BgDataUploader.uploadRemarkEvent("custom_save_magazine_num", mSourceBitmaps.size()+ "");
        }
    }

    /**
     * Only acts while the filter tab is current. changeBitmap swaps the filter's source bitmap for
     * the filtered one and returns the cell index, or a negative value when nothing matched, in
     * which case no list is touched.
     */
    private void applyFilterChange() {
        if (currentTab == R.id.a0a) {
            Bitmap bitmap = filterBar.getCurrentBitmap();
            int index = -1;
            if (currentMode == MODE_CLASSIC) {
                if ((index = classicCollageLayout.changeBitmap(
                        filterBar.getSourceBitmap(), bitmap)) >= 0) {
                    // With one image the classic layout reads the separate single list, so the
                    // filtered bitmap goes there instead of mSourceBitmaps.
                    if (sourceCount == 1){
                        singleSourceBitmaps.set(index, bitmap);
                    } else {
                        mSourceBitmaps.set(index, bitmap);
                    }
                }
                classicCollageLayout.cancelSelectEdit();
            } else {
                if (( index = magazineCollageLayout.changeBitmap(
                        filterBar.getSourceBitmap(), bitmap)) >= 0) {
                    mSourceBitmaps.set(index, bitmap);
                }
                magazineCollageLayout.cancelSelectEdit();
            }
            // getFilterBar also brings up the inside bar, so the main bottom bar is reopened right
            // after, and the mode tab is then reselected.
            getFilterBar().setVisibility(View.GONE, null);
            showBottomBar(true, 0);
            restoreBottomTab();
        }
    }

    /**
     * Puts the unfiltered source bitmap back into the cell, leaves filter mode, and restores the
     * bars as applyFilterChange does.
     */
    private void cancelFilterEdit() {
        if (currentTab == R.id.a0a) {
            Bitmap bitmap = filterBar.getSourceBitmap();
            setFilterBitmap(bitmap);

            if (currentMode == MODE_CLASSIC) {
                classicCollageLayout.setFilterMode(false);
                classicCollageLayout.cancelSelectEdit();
            } else {
                magazineCollageLayout.setFilterMode(false);
                magazineCollageLayout.cancelSelectEdit();
            }
            getFilterBar().setVisibility(View.GONE,null);
            showBottomBar(true, 0);
            restoreBottomTab();
        }
    }

    /**
     * Maps the checked mode icon back to its mode id; when classic is checked, selectTab's style
     * click leaves currentTab on the style toggle. The pop menu is closed afterwards.
     */
    private void restoreBottomTab() {
        // 恢复之前的选中项
        if (classicModeIcon.isChecked()){
            currentTab = R.id.zl;
        } else if (magazineModeIcon.isChecked()){
            currentTab = R.id.zo;
        }
        selectTab(currentTab);
        cancelPopMenu();
    }

    /**
     * Shows a preview bitmap in the selected cell of the active layout.
     */
    public void setFilterBitmap(Bitmap bitmap) {
        if (currentMode == MODE_CLASSIC) {
            classicCollageLayout.setFilterBitmap(bitmap);
        } else {
            magazineCollageLayout.setFilterBitmap(bitmap);
        }
    }

    /**
     * Hides every child of the bottom menu container first, so at most one bar from this method
     * stays visible, then shows the one for the id. The two mode ids instead swap which layout is
     * visible and update the mode labels and icons.
     */
    private void selectTab(int id) {
        int count = bottomMenuContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            bottomMenuContainer.getChildAt(i).setVisibility(View.GONE);
        }
        if (id == R.id.a0c) {
            getTempletBar().setVisibility(View.VISIBLE);
            styleToggle.setChecked(true);
            backgroundToggle.setChecked(false);
            frameToggle.setChecked(false);
        } else if (id == R.id.a0e) {
            getBackgroundBar().setVisibility(View.VISIBLE);
            backgroundToggle.setChecked(true);
            styleToggle.setChecked(false);
            frameToggle.setChecked(false);
        } else if (id == R.id.a0d) {
            getProgressBarView().setVisibility(View.VISIBLE);
            frameToggle.setChecked(true);
            styleToggle.setChecked(false);
            backgroundToggle.setChecked(false);
        } else if (id == R.id.a0a) {
            // The filter bar is handed the selected cell's source bitmap from the active layout,
            // after any pop menu is closed.
            closePopView();
            if (currentMode == MODE_CLASSIC) {
                getFilterBar().setVisibility(View.VISIBLE, classicCollageLayout.getCurrentSourceBitmap());
            } else {
                getFilterBar().setVisibility(View.VISIBLE, magazineCollageLayout.getCurrentSourceBitmap());
            }
        } else if (id == R.id.zl){
            magazineCollageLayout.setVisibility(View.GONE);
            classicCollageLayout.setVisibility(View.VISIBLE);
            modeSwitchView.setVisibility(View.VISIBLE);
            // performClick goes back through onClick with the style toggle's id, which selects the
            // templet bar, sets currentTab and closes the pop menu.
            styleToggle.performClick();
            updateTabTextColor(R.id.zl);
        } else if (id == R.id.zo){
            classicCollageLayout.setVisibility(View.GONE);
            magazineCollageLayout.setVisibility(View.VISIBLE);
            modeSwitchView.setVisibility(View.GONE);
            getMagazineTempletBar().setVisibility(View.VISIBLE);
            updateTabTextColor(R.id.zo);
        }
    }


    /**
     * A ViewStub can be inflated only once, so the inflated bar is cached and later calls return
     * it.
     */
    private View getProgressBarView() {
        if (progressBarView == null) {
            progressBarView = (ProgressBarView) ((ViewStub) findViewById(R.id.a04)).inflate();
        }
        return progressBarView;
    }

    private View getTempletBar() {
        return templetBar;
    }


    /**
     * Each call, including ones that then hide the bar, also shows the inside bar with the name
     * "Original".
     */
    private CollageFilterBarView getFilterBar() {
        if (filterBar == null) {
            filterBar = (CollageFilterBarView) ((ViewStub) findViewById(R.id.a03)).inflate();
        }
        showInsideBottomBarWithName("Original");
        return filterBar;
    }

    /**
     * Inflated on first use; its selections reach templetSelectListener, which applies backgrounds
     * to the classic layout only.
     */
    private View getBackgroundBar() {
        if (backgroundBar == null) {
            backgroundBar = (BackgroundBarView) ((ViewStub) findViewById(R.id.a05)).inflate();
            backgroundBar.init(templetSelectListener);

        }
        return backgroundBar;
    }

    /**
     * Inflated once from its stub, with this activity handling its clicks, which include the
     * filter confirm and cancel ids.
     */
    private void initInsideBottomBar() {
        insideBottomBar = (BottomInsideBarView) ((ViewStub) findViewById(R.id.zt)).inflate();
        insideBottomBar.setOnClickListener(this);
    }

    /**
     * Sets the label text, then swaps to the inside bar in type 1; the int overload below does the
     * same with a string resource.
     */
    public void showInsideBottomBarWithName(String name) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(name);
        showBottomBar(false, 1);
    }

    public void showInsideBottomBarWithName(int resId) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setNameText(resId);
        showBottomBar(false, 1);
    }

    /**
     * Sets the seek bar color and value, then swaps to the inside bar in type 2; the next overload
     * uses the default bar color.
     */
    public void showInsideBottomBarWithProgress(int progress, int color) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarColor(color);
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    public void showInsideBottomBarWithProgress(int progress) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        insideBottomBar.setSeekBarDefaultColor();
        insideBottomBar.setProgress(progress);
        showBottomBar(false, 2);
    }

    /**
     * Three cases. Opening while the main bar is hidden swaps it in with animations. Closing while
     * the inside bar is hidden sets its type and swaps it in. Closing while it already shows only
     * changes its type. Opening while the main bar already shows does nothing.
     */
    public void showBottomBar(boolean openBottomBar, int type) {
        if (insideBottomBar == null) {
            initInsideBottomBar();
        }
        //底部栏打开
        if (openBottomBar && bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
            insideBottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(getBottomIn());
            insideBottomBar.startAnimation(getTopOut());
        }
        //文字名称打开,并且还没显示
        else if (!openBottomBar && insideBottomBar.getVisibility() == View.GONE) {
            insideBottomBar.setType(type);
            insideBottomBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
            bottomBar.startAnimation(getBottomOut());
            insideBottomBar.startAnimation(getTopIn());
        }
        //文字名称已展示,只更新类型
        else if (!openBottomBar) {
            insideBottomBar.setType(type);
        }
    }

    /**
     * Touch point from the last cover show; moveCollageCover measures drag offsets from it.
     */
    private float lastTouchX;
    private float lastTouchY;
    @Override
    public void showCollageCover(CollagePathView view, MagazineChildRectfView childView, float mousePointX, float mousePointY) {
        if (coverView != null){
            if (view != null){
                lastTouchX = mousePointX;
                lastTouchY = mousePointY;
                RectF rect = RectUtils.getViewRect(view);
                Matrix matrix = new Matrix();
                // 以触摸点为中心放大 1.1 倍
                RectF collageRect = classicCollageLayout.getViewRect();
                matrix.postScale(1.1f,1.1f,collageRect.left + mousePointX,collageRect.top + mousePointY);
                RectF dst = new RectF();
                matrix.mapRect(dst,rect);
                Bitmap coverBitmap = view.getCurrentBitmap(200);
                coverView.setImageBitmap(coverBitmap);
                coverView.startShowAnimation(rect,dst,rect);
            } else {
                lastTouchX = mousePointX;
                lastTouchY = mousePointY;
                RectF rect = RectUtils.getViewRect(childView);
                Matrix matrix = new Matrix();
                // 以触摸点为中心放大 1.1 倍
                RectF collageRect = magazineCollageLayout.getViewRect();
                matrix.postScale(1.1f,1.1f, collageRect.left + mousePointX, collageRect.top + mousePointY);
                RectF dst = new RectF();
                matrix.mapRect(dst,rect);
                Bitmap coverBitmap = childView.getCurrentBitmap(200);
                coverView.setImageBitmap(coverBitmap);
                coverView.startShowAnimation(rect,dst,rect);
            }
        }
    }

    @Override
    public void showMoveCover(CollagePathView view, MagazineChildRectfView childView, float mousePointX, float mousePointY, float moveX, float moveY) {
        if (coverView != null){
            if (view != null) {
                lastTouchX = mousePointX;
                lastTouchY = mousePointY;
                //要显示的部分
                RectF difRect = RectUtils.getViewRect(view);
                final RectF srcRect = new RectF(difRect);
                difRect.offset(moveX,moveY);
                float width = difRect.width();
                float height = difRect.height();
                RectF cRect = classicCollageLayout.getViewRect();
                RectF dst = new RectF(mousePointX - width / 2, mousePointY - height / 2,
                        width / 2 + mousePointX, height / 2 + mousePointY);
                dst.offset(cRect.left,cRect.top);
                Bitmap coverBitmap = view.getCurrentBitmap(200);
                coverView.setImageBitmap(coverBitmap);
                coverView.startShowAnimation(difRect, dst, srcRect);
            } else {
                lastTouchX = mousePointX;
                lastTouchY = mousePointY;
                //要显示的部分
                RectF difRect = RectUtils.getViewRect(childView);
                final RectF srcRect = new RectF(difRect);
                difRect.offset(moveX,moveY);
                float width = difRect.width();
                float height = difRect.height();
                RectF cRect = magazineCollageLayout.getViewRect();
                RectF dst = new RectF(mousePointX - width / 2, mousePointY - height / 2,
                        width / 2 + mousePointX, height / 2 + mousePointY);
                dst.offset(cRect.left,cRect.top);
                Bitmap coverBitmap = childView.getCurrentBitmap(200);
                coverView.setImageBitmap(coverBitmap);
                coverView.startShowAnimation(difRect, dst, srcRect);
            }
        }
    }

    @Override
    public void moveCollageCover(float mousePointX, float mousePointY) {
        float moveX = mousePointX - lastTouchX;
        float moveY = mousePointY - lastTouchY;
        coverView.setAddMargin(moveX,moveY);
    }

    @Override
    public void closeCollageCoverAndChangBitmap() {
        if (coverView != null){
            coverView.setShow(false);
        }
    }

    @Override
    public void closeCollageCover() {
        if (coverView != null){
            coverView.startGoneAnimation();
        }
    }

    @Override
    public void showPopView(CollagePathView view) {
        if (mPopMenu.getVisibility() == View.VISIBLE && mPopMenu.getTag() == view){
            cancelPopMenu();
        } else {
            RectF rect = classicCollageLayout.getAllChildRect();
            RectF viewRect = classicCollageLayout.getViewRect();
            rect.offset(viewRect.left,viewRect.top);
            RectF childRect = RectUtils.getViewRect(view);
            RectF popRect = RectUtils.getViewRect(mPopMenu);
            float x,y;
            // Example with a 300 by 80 menu, bounds top 100 and bottom 900, and a cell from 150 to
            // 400 centered at x 200: 150 is less than 180, and 480 fits under 900, so the center
            // is at y 440, giving a top margin of 400 and a left margin of 50 when bounds left is
            // 0.
            if (childRect.top < rect.top + popRect.height()){
                if (childRect.bottom + popRect.height() <= rect.bottom){
                    x = childRect.centerX();
                    y = childRect.bottom + popRect.height() / 2;
                } else {
                    x = childRect.centerX();
                    y = childRect.top + popRect.height() / 2;
                }
            } else {
                x = childRect.centerX();
                y = childRect.top - popRect.height() / 2;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
            params.leftMargin = (int) (x - popRect.width() / 2);
            params.topMargin = (int) (y - popRect.height() / 2);
            if (params.leftMargin + popRect.width() > rect.right){
                params.leftMargin = (int) (rect.right - popRect.width());
            }
            if (params.topMargin + popRect.height() > rect.bottom){
                params.topMargin = (int) (rect.bottom - popRect.height());
            }
            params.leftMargin = Math.max((int)rect.left, params.leftMargin);
            params.topMargin = Math.max((int)rect.top, params.topMargin);
            mPopMenu.setLayoutParams(params);
            mPopMenu.setVisibility(View.VISIBLE);
            mPopMenu.setTag(view);
        }
    }

    private Animation popAnimation;
    @Override
    public void showPopView(MagazineChildRectfView view) {
        if (mPopMenu.getTag() == view && mPopMenu.getVisibility() == View.VISIBLE){
            cancelPopMenu();
        } else {
            popAnimation = AnimationUtils.loadAnimation(this, R.anim.n);
            view.startAnimation(popAnimation);
            RectF rect = magazineCollageLayout.getAllChildRect();
            RectF viewRect = magazineCollageLayout.getViewRect();
            rect.offset(viewRect.left,viewRect.top);
            RectF childRect = RectUtils.getViewRect(view);
            RectF popRect = RectUtils.getViewRect(mPopMenu);
            float x,y;
            if (childRect.top < rect.top + popRect.height()){
                if (childRect.bottom + popRect.height() <= rect.bottom){
                    x = childRect.centerX();
                    y = childRect.bottom + popRect.height() / 2;
                } else {
                    x = childRect.centerX();
                    y = childRect.top + popRect.height() / 2;
                }
            } else {
                x = childRect.centerX();
                y = childRect.top - popRect.height() / 2;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopMenu.getLayoutParams();
            params.leftMargin = (int) (x - popRect.width() / 2);
            params.topMargin = (int) (y - popRect.height() / 2);
            if (params.leftMargin + popRect.width() > rect.right){
                params.leftMargin = (int) (rect.right - popRect.width());
            }
            if (params.topMargin + popRect.height() > rect.bottom){
                params.topMargin = (int) (rect.bottom - popRect.height());
            }
            params.leftMargin = Math.max((int)rect.left, params.leftMargin);
            params.topMargin = Math.max((int)rect.top, params.topMargin);
            mPopMenu.setLayoutParams(params);
            mPopMenu.setVisibility(View.VISIBLE);
            mPopMenu.setTag(view);
        }
    }

    @Override
    public void closePopView() {
        mPopMenu.setVisibility(View.INVISIBLE);
        mPopMenu.setTag(null);
    }

    /**
     * Each getter loads its animation once and resets it on later calls so it plays again from the
     * start.
     */
    public Animation getBottomIn() {
        if (bottomInAnimation == null) {
            bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.k);
        } else {
            bottomInAnimation.reset();
        }
        return bottomInAnimation;
    }

    public Animation getBottomOut() {
        if (bottomOutAnimation == null) {
            bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.l);
        } else {
            bottomOutAnimation.reset();
        }
        return bottomOutAnimation;
    }

    public Animation getTopIn() {
        if (topInAnimation == null) {
            topInAnimation = AnimationUtils.loadAnimation(this, R.anim.af);
        } else {
            topInAnimation.reset();
        }
        return topInAnimation;
    }

    public Animation getTopOut() {
        if (topOutAnimation == null) {
            topOutAnimation = AnimationUtils.loadAnimation(this, R.anim.ag);
        } else {
            topOutAnimation.reset();
        }
        return topOutAnimation;
    }

    /**
     * Built on first use and then reshown. Cancel dismisses it, confirm finishes the screen, and
     * Back can close it, but an outside touch cannot.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.je, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.jg, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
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
     * A fresh task is built for each save. The dialog's content is hidden, so it only blocks input
     * while progressView animates from 0 to 100 over 1500 ms. On success the dialog stays up until
     * notifySavedAndFinish dismisses it; on failure it is dismissed here and the screen finishes.
     */
    private AsyncTask createSaveTask() {
        AsyncTask<Object, Object, Boolean> task = new AsyncTask<Object, Object, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (saveDialog == null) {
                    View content = getLayoutInflater().inflate(
                            R.layout.ic, null, false);
                    saveDialog = new ProgressDialog(CollageActivity.this, R.style.f7);
                    saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    saveDialog.setCancelable(false);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.gravity = Gravity.CENTER;
                    saveDialog.show();
                    // Hiding the inflated content leaves the dialog without a visible spinner; the
                    // circle progress view is the visible indicator.
                    content.setVisibility(View.GONE);
                    saveDialog.setContentView(content, lp);
                } else {
                    saveDialog.show();
                }
                progressView.setVisibility(View.VISIBLE);
                final ObjectAnimator animator = ObjectAnimator.ofInt(progressView,
                        "progress", 0, 100);
                animator.setDuration(1500).start();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Fails when the caller did not pass exactly bitmap, directory and file name.
                if (params == null || params.length != 3) {
                    return false;
                }
                Bitmap bitmap = (Bitmap) params[0];
                if (needShare) {
                    // Share mode passes the bitmap through share processing before it is written.
                    bitmap = ImageProcessor.processShareBitmap(bitmap);
                }
                // The scan callback carries the saved path and uri on to notifySavedAndFinish.
                return ImageUtils.saveBitmap(CollageActivity.this, bitmap, (String) params[1],
                        (String) params[2], new DynamicMediaUtil.MediaScanCallback() {

                            @Override
                            public void onScanCompleted(String path, Uri uri,
                                                        int type) {
                                notifySavedAndFinish(uri, path);
                            }
                        });
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Success only shows a toast and updates the save record; closing the screen waits
                // for the scan callback.
                if (result) {
                    AppSettings.updateSaveRecord(AppSettings.getSaveRecord());
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.jp), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.jo), Toast.LENGTH_SHORT).show();
                    try {
                        saveDialog.dismiss();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    finish();
                }
            }

        };
        return task;
    }

    /**
     * Posts to the main thread because the scan callback may arrive on another thread. The action
     * dismisses the dialog, sets RESULT_OK, finishes, and then opens the release screen with the
     * path and topic id (0 if absent) in share mode, or the picture view with the uri otherwise.
     * It runs at once when an ad is ready; otherwise it waits 2000 ms on the handler.
     */
    private void notifySavedAndFinish(final Uri uri, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveDialog.dismiss();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        setResult(RESULT_OK);
                        finish();
                        if (needShare) {
                            ConfirmReleaseActivity
                                    .startConfirmReleaseActivity(
                                            CollageActivity.this, path,
                                            getIntent().getIntExtra(
                                                    "com.jalvanex.camera.extra.TOPIC_ID", 0), true);
                            finish();
                        } else {
                            PictureViewActivity.startPictureViewActivityAndStartShare(CollageActivity.this, false, uri);
                        }
                    }
                };
                if (ShareImageAdManager.getInstance().isAdAvailable()) {
                    runOnUiThread(action);
                } else {
                    handler.postDelayed(action, 2000);
                }
            }
        });
    }




    /**
     * Shared by the templet bar and the background bar; every change it makes goes to the classic
     * layout only.
     */
    private CollageEditCallback templetSelectListener = new CollageEditCallback() {
        @Override
        public void onTempletSelected(ClassicTemplet templet) {
            classicCollageLayout.setTemplet(templet);
            cancelPopMenu();
        }

        @Override
        public void onStyleSelected(CollageRatios.CollageStyle style) {
            // The templet bar gets the same style so its previews match the layout's ratio.
            classicCollageLayout.setType(style);
            templetBar.setType(style);
            cancelPopMenu();
        }

        @Override
        public void onBackgroundSelected(BackgroundItem item) {
            // Only drawable and resource backgrounds are handled; any other BackgroundItem is
            // ignored.
            if (item instanceof BackgroundDrawableItem){
                BackgroundDrawableItem drawableItem = (BackgroundDrawableItem) item;
                classicCollageLayout.setBgDrawable(drawableItem.getBgDrawable());
            } else if (item instanceof BackgroundResourceItem){
                BackgroundResourceItem resourceItem = (BackgroundResourceItem) item;
                classicCollageLayout.setBgResource(resourceItem.getResId());
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHANGE_IMAGE && resultCode == RESULT_OK) {
            if (classicCollageLayout != null && data != null) {
                final BitmapBean bitmapBean = data
                        .getParcelableExtra("images");
                if (bitmapBean != null) {
                    loadTask = new AsyncTask<Object, Object, Bitmap>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            if (loadDialog == null) {
                                View content = getLayoutInflater().inflate(
                                        R.layout.ic, null, false);

                                loadDialog = new ProgressDialog(CollageActivity.this, ProgressDialog.THEME_TRADITIONAL);
                                loadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                loadDialog.setCancelable(false);

                                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                lp.gravity = Gravity.CENTER;
                                loadDialog.show();
                                loadDialog.setContentView(content, lp);
                            } else {
                                loadDialog.show();
                            }
                        }

                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            return ImageUtils.loadBitmap((BitmapBean) params[0], ((Integer) params[1]).intValue());
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            super.onPostExecute(bitmap);
                            try {
                                loadDialog.dismiss();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            // A null decode leaves every cell and list unchanged.
                            if (bitmap != null){
                                int index = -1;
                                if (currentMode == MODE_CLASSIC){
                                    if (classicCollageLayout != null ){
                                        index = classicCollageLayout.changeBitmap(bitmap);
                                    }
                                } else {
                                    if (magazineCollageLayout != null){
                                        index = magazineCollageLayout.changeBitmap(bitmap);
                                        // With one image in magazine mode, the classic layout's
                                        // separate list is updated too and the classic collage
                                        // redrawn, so both modes show the new picture.
                                        if (mSourceBitmaps.size() == 1){
                                            singleSourceBitmaps.set(index, bitmap);
                                            classicCollageLayout.invalidateCollage();
                                        }
                                    }
                                }
                                // The returned index keeps both lists aligned, so later saves and
                                // mode switches use the new picture; a negative index changes
                                // neither list.
                                if (index >= 0) {
                                    imageDataList.set(index, bitmapBean);
                                    mSourceBitmaps.set(index, bitmap);
                                }
                            }
                        }

                    };
                    loadTask.executeOnExecutor(AsyncTask.executor, bitmapBean, classicCollageLayout.getTempletNumber());
                }
            }
        } else if (requestCode == 1006 && filterBar != null) {
            filterBar.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The id of the classic mode view marks classic as chosen, and any other id marks magazine;
     * the labels and icons are set to match.
     */
    private void updateTabTextColor(int checkId){
        if (isDefaultTheme()) {
            int normalColor = getThemeColor(R.color.collage_bottom_text_color, R.color.default_color);
            int checkedColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);
            classicModeText.setTextColor(checkId == R.id.zl ? checkedColor : normalColor);
            magazineModeText.setTextColor(checkId == R.id.zl ? normalColor : checkedColor);
        } else {
            int normalColor = getThemeColor(R.color.collage_bottom_text_color, R.color.default_color);
            int checkedColor = getThemeColor(R.color.collage_bottom_text_checked_color, R.color.accent_color);
            classicModeText.setTextColor(checkId == R.id.zl ? checkedColor : normalColor);
            magazineModeText.setTextColor(checkId == R.id.zl ? normalColor : checkedColor);
        }
        classicModeIcon.setChecked(checkId == R.id.zl);
        magazineModeIcon.setChecked(checkId != R.id.zl);
    }

    private View classicModeView;
    private View magazineModeView;
    private View modeSwitchView;
    private ArrayList<MagazineTemplet> templetList;
    /**
     * When a magazine templet is picked, the layout gets the ratio, the index, the templet from
     * templetList at that index, and the bitmap from the bar.
     */
    private MagazineCallback ratioSelectListener = new MagazineCallback() {
        @Override
        public void onTempletSelected(Bitmap bitmap, int index, float ratio) {
            magazineCollageLayout.setRatioAnTempletAndBg(ratio, index, templetList.get(index), bitmap);
        }
    };
    /**
     * Stays true until the first magazine entry applies the first templet.
     */
    private boolean magazineInitialized = true;

    /**
     * Inflated from its stub on first use, wired to ratioSelectListener, and given the themed
     * background at once, because onThemeChanged skips it while it is null.
     */
    private MagazineTempletBar getMagazineTempletBar(){
        if (magazineTempletBar == null){
            magazineTempletBar = (MagazineTempletBar) ((ViewStub)findViewById(R.id.a06)).inflate();
            magazineTempletBar.init(ratioSelectListener);
            magazineTempletBar.setBackgroundDrawable(getThemeDrawable(R.drawable.image_edit_sencond_bg, R.drawable.primary_color));
        }
        return magazineTempletBar;
    }

    /**
     * Shows, hides and reports the magazine loading spinner; all three need initViews to have
     * bound it.
     */
    public void showLoadingMagazineProgress(){
        magazineProgressBar.setVisibility(View.VISIBLE);
    }

    public void dismissLoadingMagazineProgress(){
        magazineProgressBar.setVisibility(View.GONE);
    }

    public boolean isLoadingMagazineProgressShowing(){
        return magazineProgressBar.getVisibility() == View.VISIBLE;
    }
}
