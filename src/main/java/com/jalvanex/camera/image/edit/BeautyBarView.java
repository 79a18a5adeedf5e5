/*
 * Hosts the image editor's beauty toolbar: a horizontal strip of eight tabs. Each tab opens a
 * lazily inflated panel that edits one shared source bitmap. One-key and smooth run
 * BeautyProcessor on a background task while a loading animation plays, and Handler messages plus
 * four flags decide when the result is swapped in. Whiten and complexion re-render GPU filters
 * live from a seek bar, while hair, lip, eyes and tail hand the bitmap to dedicated views supplied
 * by the host through setters. Confirm commits the open tab's output into srcBitmap and returns to
 * the strip, and cancel discards it. The host must be an ImageEditActivity and must call the view
 * setters and init() before any tab is clicked.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.gosms.ui.graffito.IndicativeHorizontalScrollView;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceAndToneCurveFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageWhiteBalanceFilter;
import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.BeutyActivity;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.beauty.BeautyProcessor;
import com.jalvanex.camera.image.beauty.BigEyesView;
import com.jalvanex.camera.image.beauty.CustomSeekButton;
import com.jalvanex.camera.image.beauty.OperationListener;
import com.jalvanex.camera.image.beauty.StatusListener;
import com.jalvanex.camera.image.beauty.TailImageView;
import com.jalvanex.camera.image.collage.util.BackgroundItem;
import com.jalvanex.camera.image.hair.Color_view;
import com.jalvanex.camera.image.hair.CustomSizeSeekBar;
import com.jalvanex.camera.image.hair.HairColorAdapter;
import com.jalvanex.camera.image.hair.HairColorData;
import com.jalvanex.camera.image.hair.HairColorItem;
import com.jalvanex.camera.image.hair.StrokeChangeListener;
import com.jalvanex.camera.image.lip.LipColorData;
import com.jalvanex.camera.image.lip.LipColorItem;
import com.jalvanex.camera.image.lip.LipView;
import com.jalvanex.camera.ui.AdjustGPUImageView;
import com.jalvanex.camera.ui.HorizontalListView;
import com.jalvanex.camera.utils.AppSettings;
import com.jalvanex.camera.utils.ToastUtil;

/**
 * Registered as the click listener for every tab button, the hair and lip pen and eraser buttons,
 * the undo button and the tail reset button, so onClick dispatches all of them by view id.
 */
public class BeautyBarView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Id of the open tab's button, or -1 while the tab strip is showing; undo, compare,
	 * dealOnTouch, confirm, cancel and the panel listeners all branch on it.
	 */
	private int currentTab = -1;
	private IndicativeHorizontalScrollView scrollView;
	private LinearLayout optionBar;
	private CustomTabButton oneKeyTab, smoothTab, whitenTab, complexionTab,
			hairColorTab, lipTab, bigEyesTab, tailTab;
	private FrameLayout tabContainer;
	private AdjustGPUImageView adjustImageView; // 所有美化控件的显示区
	private View oneKeyPanel;
	private CustomSeekButton oneKeySeekButton;
	private View smoothPanel;
	private TextView smoothTitle, smoothSubTitle;
	private CustomNumSeekBar smoothSeekBar;
	private View whitenPanel;
	private TextView whitenTitle, whitenSubTitle;
	private CustomNumSeekBar whitenSeekBar;
	private View complexionPanel;
	private TextView complexionTitle, complexionSubTitle;
	private CustomNumSeekBar complexionSeekBar;
	private View hairPanel;
	private ImageView undoButton, compareButton;
	private CustomSizeSeekBar hairSizeSeekBar;
	private CheckableImageView hairPenButton, hairEraserButton;
	private HorizontalListView hairColorList;
	private View lipPanel;
	private CustomSizeSeekBar lipSizeSeekBar;
	private CheckableImageView lipPenButton, lipEraserButton;
	private HorizontalListView lipColorList;
	private View eyesPanel; // 大眼
	private TextView eyesTitleText, eyesSubText;
	private CustomNumSeekBar eyesSeekBar;
	private View tailPanel; // 大长腿编辑器
	private ImageView tailShortIcon, tailHighIcon;
	private ImageView tailResetButton, tailSwitchButton;
	private CustomNumSeekBar tailSeekBar;
	/**
	 * Both adapters are HairColorAdapter instances; the lip one is fed LipColorData items and
	 * yields LipColorItem entries instead of HairColorItem.
	 */
	private HairColorAdapter hairColorAdapter, lipColorAdapter;
	/**
	 * Each GPU filter is paired with a BeautyFilterController that writes its parameters; the
	 * pairs are built once in the constructor and reused on every visit to their tab.
	 */
	private GPUImageToneCurveFilter toneCurveFilter;
	private BeutyActivity.BeautyFilterController toneCurveHelper;
	private GPUImageWhiteBalanceFilter whiteBalanceFilter;
	private BeutyActivity.BeautyFilterController whiteBalanceHelper;
	private GPUImageWhiteBalanceAndToneCurveFilter whiteBalanceToneCurveFilter;
	private BeutyActivity.BeautyFilterController whiteBalanceToneCurveHelper;
	/**
	 * Neutral filter installed by resetTab and by the smooth tab, so the processed bitmap is shown
	 * without any colour adjustment on top.
	 */
	private GPUImageFilter plainFilter;
	private Color_view hairColorView; // 染发
	private LipView lipView; // 唇彩
	private BigEyesView bigEyesView; // 大眼
	private TailImageView tailView; // 大长腿
	private ImageView coverImage; // 美化界面图片的上层显示区
	private View animatorView;
	private AnimationDrawable loadingAnimation;
	/**
	 * Latest background run, kept only so resetTab can cancel it when the one-key or smooth tab is
	 * left or restarted.
	 */
	private AsyncTask beautyTask;
	/**
	 * srcBitmap holds the last committed result and stays null until a confirm (getSrcBitmap then
	 * falls back to the activity's bitmap); beautyBitmap holds the background result waiting for
	 * MSG_APPLY_RESULT.
	 */
	private Bitmap srcBitmap, beautyBitmap;
	/**
	 * True once any tab has been confirmed since the last reset(); it gates getCurrentBitmap and
	 * decides whether cancel leaves the confirm button enabled.
	 */
	private boolean confirmed;
	private ImageEditActivity editActivity;
	/**
	 * Message codes for handler: start the loading animation, swap in the processed bitmap, and
	 * launch the one-key or smooth background task.
	 */
	private final int MSG_START_ANIM = 1001;
	private final int MSG_APPLY_RESULT = 1002;
	private final int MSG_ONE_KEY_START = 1003;
	private final int MSG_SMOOTH_START = 1004;
	/**
	 * Handshake flags for one run: processedReady means the task has delivered, animRunning means
	 * the animation has started, applyScheduled ensures only one MSG_APPLY_RESULT is posted, and
	 * resultReady means it has been shown.
	 */
	private boolean resultReady = false;
	private boolean processedReady = false;
	private boolean animRunning = false;
	private boolean applyScheduled = false;
	/**
	 * Runs on the thread that constructs the view, so the background task's result is applied on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Final step of a run: stops the animation, replaces the GPU image with the processed
			// bitmap, and re-enables the smooth seek bar and the activity's confirm button.
			if (msg.what == MSG_APPLY_RESULT) {
				if (loadingAnimation != null) {
					loadingAnimation.stop();
					animatorView.setVisibility(GONE);
				}
				// beautyBitmap is null when the task hit OutOfMemoryError; the GPU view then keeps
				// the unprocessed source, yet confirm is still re-enabled below.
				if (beautyBitmap != null && !beautyBitmap.isRecycled()) {
					adjustImageView.getGPUImage().clearImage();
					adjustImageView.setImage(beautyBitmap);
				}
				resultReady = true;
				// smoothSeekBar is null until the smooth panel is first inflated, which a one-key
				// run does not require.
				if (smoothSeekBar != null) {
					smoothSeekBar.setEnabled(true);
				}
				editActivity.setConfirmEnable(true);
			} else if (msg.what == MSG_START_ANIM) {
				// Fires 200 ms after a run is scheduled; if the task has already delivered, the
				// result is applied 700 ms later, otherwise onPostExecute posts the apply once it
				// finishes.
				animatorView.setBackgroundResource(R.drawable.magic_animator);
				loadingAnimation = (AnimationDrawable) animatorView
						.getBackground();
				loadingAnimation.start();
				animRunning = true;
				if (!applyScheduled && processedReady) {
					applyScheduled = true;
					handler.sendEmptyMessageDelayed(MSG_APPLY_RESULT, 700);
				}
			} else if (msg.what == MSG_ONE_KEY_START) {
				runBeautyTask(true);
			} else if (msg.what == MSG_SMOOTH_START) {
				runBeautyTask(false);
			}
		}
	};

	public BeautyBarView(Context context) {
		this(context, null);
	}

	public BeautyBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Casts the context to ImageEditActivity, so inflating this view under any other context
	 * throws ClassCastException.
	 */
	public BeautyBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		editActivity = (ImageEditActivity) context;
		whiteBalanceToneCurveFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
		whiteBalanceToneCurveHelper = new BeutyActivity.BeautyFilterController(
				whiteBalanceToneCurveFilter);
		whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
		whiteBalanceHelper = new BeutyActivity.BeautyFilterController(whiteBalanceFilter);
		toneCurveFilter = new GPUImageToneCurveFilter();
		toneCurveHelper = new BeutyActivity.BeautyFilterController(toneCurveFilter);
		plainFilter = new GPUImageFilter();
		// Nothing is committed at construction, so getCurrentBitmap returns null until a confirm.
		confirmed = false;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		scrollView = (IndicativeHorizontalScrollView) findViewById(R.id.a2e);
		optionBar = (LinearLayout) findViewById(R.id.a2f);
		oneKeyTab = (CustomTabButton) findViewById(R.id.a2g);
		smoothTab = (CustomTabButton) findViewById(R.id.a2h);
		whitenTab = (CustomTabButton) findViewById(R.id.a2i);
		complexionTab = (CustomTabButton) findViewById(R.id.a2j);
		hairColorTab = (CustomTabButton) findViewById(R.id.a2k);
		bigEyesTab = (CustomTabButton) findViewById(R.id.a2m);
		tailTab = (CustomTabButton) findViewById(R.id.a2n);
		lipTab = (CustomTabButton) findViewById(R.id.a2l);
		tabContainer = (FrameLayout) findViewById(R.id.a2o);
		undoButton = (ImageView) findViewById(R.id.a2x);
		compareButton = (ImageView) findViewById(R.id.a2y);
		undoButton.setOnClickListener(this);
		// While pressed, the compare button shows the untouched image in the hair, eyes or lip
		// view, and releasing or cancelling restores the effect; other tabs only swap the icon.
		compareButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (currentTab == R.id.a2k) {
						hairColorView.showOriginalBitmap();

					} else if (currentTab == R.id.a2m) {
						bigEyesView.showOriginalBitmap();
					} else if (currentTab == R.id.a2l) {
						lipView.showOriginalBitmap();
					}
					compareButton
							.setImageResource(R.drawable.image_edit_hair_switch_click);
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (currentTab == R.id.a2k) {
						hairColorView.showEffect();
					} else if (currentTab == R.id.a2m) {
						bigEyesView.showEffect();
					} else if (currentTab == R.id.a2l) {
						lipView.showEffect();
					}
					compareButton
							.setImageResource(R.drawable.image_edit_hair_switch);
				}
				// Consumes every event so the matching ACTION_UP or ACTION_CANCEL is delivered
				// here and the effect is always restored.
				return true;
			}
		});
		// Each strip cell gets screenWidth / 5.58, e.g. 1080 px gives (int)193.5 = 193 px, so
		// about 5.58 cells span the screen and the remaining tabs need horizontal scrolling.
		int childWidth = (int) (ImageUtils.screenWidth / 5.58f);
		int count = optionBar.getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = optionBar.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child
					.getLayoutParams();
			lp.width = childWidth;
			child.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.a2g) {
			initOneKeyPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_retouch");
		} else if (id == R.id.a2h) {
			initSmoothPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_mopi");
		} else if (id == R.id.a2i) {
			initWhitenPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_whiten");
		} else if (id == R.id.a2j) {
			initComplexionPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_complexion");
		} else if (id == R.id.a2k) {
			initHairPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_hair");
		} else if (id == R.id.a2l) {
			initLipPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_lip");
		} else if (id == R.id.a2m) {
			initBigEyesPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_eyes");
		} else if (id == R.id.a2n) {
			initTailPanel();
			switchPanel(id);
			applyTabEffect(id);
			BgDataUploader.uploadOperatorEvent("beauty_cli_tail");
		} else if (id == R.id.i5) {
			hairEraserButton.setChecked(false);
			hairColorView.switchToDraw();
		} else if (id == R.id.i7) {
			hairPenButton.setChecked(false);
			hairColorView.switchToErase();
		} else if (id == R.id.i_) {
			lipEraserButton.setChecked(false);
			lipView.switchToDraw();
		} else if (id == R.id.ib) {
			lipPenButton.setChecked(false);
			lipView.switchToErase();
		} else if (id == R.id.a2x) {
			if (currentTab == R.id.a2k) {
				hairColorView.undo();
			} else if (currentTab == R.id.a2m) {
				bigEyesView.undo();
			} else if (currentTab == R.id.a2l) {
				lipView.undo();
			}
		} else if (id == R.id.ih) {
			tailView.reset();
			tailResetButton.setEnabled(false);
			tailSwitchButton.setEnabled(false);
		}
	}

	/**
	 * Records the tab, then shows only its panel and the surface it draws on; the tab strip is
	 * hidden whenever a tab is open, so tabs are only entered from the -1 state, which already hid
	 * the four dedicated views.
	 */
	private void switchPanel(int tabId) {
		currentTab = tabId;
		// Clears every panel in tabContainer first, so at most the selected panel is visible
		// afterwards.
		int count = tabContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			tabContainer.getChildAt(i).setVisibility(GONE);
		}
		// One-key, whiten, complexion and smooth all render through adjustImageView with a GPU
		// filter.
		if (currentTab == R.id.a2g) {
			adjustImageView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			oneKeyPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2i) {
			adjustImageView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			whitenPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2j) {
			adjustImageView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			complexionPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2h) {
			adjustImageView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			smoothPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2k) {
			// Hair, lip, eyes and tail draw in their own views, so the GPU view is hidden to let
			// that view show through.
			adjustImageView.setVisibility(GONE);
			hairColorView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			hairPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2l) {
			adjustImageView.setVisibility(GONE);
			lipView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			lipPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2m) {
			adjustImageView.setVisibility(GONE);
			bigEyesView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			eyesPanel.setVisibility(VISIBLE);
		} else if (currentTab == R.id.a2n) {
			adjustImageView.setVisibility(GONE);
			tailView.setVisibility(VISIBLE);
			scrollView.setVisibility(GONE);
			tailPanel.setVisibility(VISIBLE);
		} else {
			hairColorView.setVisibility(GONE);
			lipView.setVisibility(GONE);
			bigEyesView.setVisibility(GONE);
			tailView.setVisibility(GONE);
			adjustImageView.setVisibility(VISIBLE);
			scrollView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Loads the current source into the surface the tab draws on and starts that tab's effect;
	 * callers run switchPanel first, and -1 simply reloads the source into the GPU view.
	 */
	private void applyTabEffect(int tabId) {
		// One-key: clears the run flags, shows the source in coverImage and the animator, installs
		// the combined white balance and tone curve filter, then schedules the animation at 200 ms
		// and the task at 400 ms; confirm stays disabled until MSG_APPLY_RESULT.
		if (tabId == R.id.a2g) {
			resultReady = false;
			processedReady = false;
			// coverImage always gets the unedited source so dealOnTouch can show it for
			// before/after comparison while the screen is pressed.
			coverImage.setImageBitmap(getSrcBitmap());
			animatorView.setVisibility(VISIBLE);
			setSrcBitmap(getSrcBitmap());
			adjustImageView.setFilter(whiteBalanceToneCurveFilter);
			handler.sendEmptyMessageDelayed(MSG_START_ANIM, 200);
			handler.sendEmptyMessageDelayed(MSG_ONE_KEY_START, 400);
			editActivity.setConfirmEnable(false);
			editActivity.showInsideBottomBarWithName(R.string.iy);
		} else if (tabId == R.id.a2i) {
			coverImage.setImageBitmap(getSrcBitmap());
			whitenSeekBar.setDefaultColorStyle();
			setSrcBitmap(getSrcBitmap());
			adjustImageView.setFilter(toneCurveFilter);
			applyToneCurve(whitenSeekBar.getProgress());
			adjustImageView.requestRender();
			editActivity.setConfirmEnable(true);
			editActivity.showInsideBottomBarWithName(R.string.j6);
		} else if (tabId == R.id.a2j) {
			coverImage.setImageBitmap(getSrcBitmap());
			complexionSeekBar.setDefaultColorStyle();
			setSrcBitmap(getSrcBitmap());
			adjustImageView.setFilter(whiteBalanceFilter);
			applyWhiteBalance(complexionSeekBar.getProgress());
			adjustImageView.requestRender();
			editActivity.setConfirmEnable(true);
			editActivity.showInsideBottomBarWithName(R.string.is);
		} else if (tabId == R.id.a2h) {
			resultReady = false;
			processedReady = false;
			smoothSeekBar.setDefaultColorStyle();
			smoothSeekBar.setEnabled(false);
			coverImage.setImageBitmap(getSrcBitmap());
			animatorView.setVisibility(VISIBLE);
			setSrcBitmap(getSrcBitmap());
			adjustImageView.setFilter(plainFilter);
			handler.sendEmptyMessageDelayed(MSG_START_ANIM, 200);
			handler.sendEmptyMessageDelayed(MSG_SMOOTH_START, 400);
			editActivity.setConfirmEnable(false);
			editActivity.showInsideBottomBarWithName(R.string.ix);
		} else if (tabId == R.id.a2k) {
			if (hairColorView.isChanged()) {
				undoButton.setVisibility(VISIBLE);
				compareButton.setVisibility(VISIBLE);
			} else {
				undoButton.setVisibility(GONE);
				compareButton.setVisibility(GONE);
			}
			// getColorItem may return a BackgroundItem that is not a HairColorItem; in that case
			// create is skipped.
			BackgroundItem item = hairColorAdapter.getColorItem(0);
			if (item instanceof HairColorItem) {
				int id = ((HairColorItem) item).getColor();
				hairColorView.create(srcBitmap, id);
			}
			editActivity.setConfirmEnable(true);
			editActivity.showInsideBottomBarWithName(R.string.it);
			// When AppSettings asks for a guide, the R.layout.fa view is inflated and centred in
			// the activity's guide overlay.
			if (AppSettings.needShowGuide()) {
				RelativeLayout guideView = editActivity.showGuideView();
				View confirmView = editActivity.getLayoutInflater().inflate(
						R.layout.fa, null);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				guideView.addView(confirmView, lp);
			}
		} else if (tabId == R.id.a2l) {
			if (lipView.isChanged()) {
				undoButton.setVisibility(VISIBLE);
				compareButton.setVisibility(VISIBLE);
			} else {
				undoButton.setVisibility(GONE);
				compareButton.setVisibility(GONE);
			}
			BackgroundItem item = lipColorAdapter.getColorItem(0);
			if (item instanceof LipColorItem) {
				LipColorItem cItem = (LipColorItem) item;
				int center = cItem.getCenter();
				int gap = cItem.getGap();
				lipView.create(srcBitmap, center, gap);
			}
			editActivity.setConfirmEnable(true);
			editActivity.showInsideBottomBarWithName(R.string.iw);

			if (AppSettings.needShowGuide()) {
				RelativeLayout guideView = editActivity.showGuideView();
				View confirmView = editActivity.getLayoutInflater().inflate(
						R.layout.fa, null);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
				guideView.addView(confirmView, lp);
			}
		} else if (tabId == R.id.a2m) {
			if (bigEyesView.isChanged()) {
				undoButton.setVisibility(VISIBLE);
				compareButton.setVisibility(VISIBLE);
			} else {
				undoButton.setVisibility(GONE);
				compareButton.setVisibility(GONE);
			}
			eyesSeekBar.setDefaultColorStyle();
			bigEyesView.setOriginalBitmap(srcBitmap);
			bigEyesView.setImageBitmap(srcBitmap, true);
			editActivity.setConfirmEnable(true);
			editActivity.showInsideBottomBarWithName(R.string.iq);
			ToastUtil.getInstance().show(R.string.ir);
		} else if (tabId == R.id.a2n) {
			if (tailView.isChanged()) {
				tailResetButton.setEnabled(true);
				tailSwitchButton.setEnabled(true);
			} else {
				tailResetButton.setEnabled(false);
				tailSwitchButton.setEnabled(false);
			}
			tailSeekBar.setDefaultColorStyle();
			tailView.setImageBitmap(srcBitmap, true);
			editActivity.setConfirmEnable(true);
			editActivity.showInsideBottomBarWithName(R.string.j2);
		} else {
			adjustImageView.getGPUImage().clearImage();
			adjustImageView.setImage(getSrcBitmap());
		}
	}

	/**
	 * Undoes the working state of one tab without committing anything; -1 instead closes any open
	 * tab and returns to the strip.
	 */
	private void resetTab(int tabId) {
		if (tabId == R.id.a2g) {
			// Cancelling the task stops a late onPostExecute from storing a stale result; removing
			// the pending messages stops a queued animation, run or apply from firing after the
			// tab closes.
			if (beautyTask != null && !beautyTask.isCancelled()) {
				beautyTask.cancel(true);
			}
			handler.removeMessages(MSG_START_ANIM);
			handler.removeMessages(MSG_ONE_KEY_START);
			handler.removeMessages(MSG_APPLY_RESULT);
			if (loadingAnimation != null && loadingAnimation.isRunning()) {
				loadingAnimation.stop();
				animatorView.setVisibility(GONE);
			}
			// Restores the neutral filter and reloads the source, discarding any processed bitmap
			// or filter effect still on screen.
			adjustImageView.setFilter(plainFilter);
			setSrcBitmap(getSrcBitmap());
			beautyBitmap = null;
			resultReady = false;
			processedReady = false;
			animRunning = false;
			applyScheduled = false;
		} else if (tabId == R.id.a2i) {
			adjustImageView.setFilter(plainFilter);
			setSrcBitmap(getSrcBitmap());
		} else if (tabId == R.id.a2j) {

			adjustImageView.setFilter(plainFilter);
			setSrcBitmap(getSrcBitmap());
		} else if (tabId == R.id.a2h) {
			if (beautyTask != null && !beautyTask.isCancelled()) {
				beautyTask.cancel(true);
			}
			handler.removeMessages(MSG_START_ANIM);
			handler.removeMessages(MSG_SMOOTH_START);
			handler.removeMessages(MSG_APPLY_RESULT);
			if (loadingAnimation != null && loadingAnimation.isRunning()) {
				loadingAnimation.stop();
				animatorView.setVisibility(GONE);
			}
			adjustImageView.setFilter(plainFilter);
			setSrcBitmap(getSrcBitmap());
			beautyBitmap = null;
			resultReady = false;
			processedReady = false;
			animRunning = false;
			applyScheduled = false;
		} else if (tabId == R.id.a2k) {
			hairSizeSeekBar.setProgress(50);
			hairColorAdapter.selectPosition(0);
			hairColorView.reset();
			hairEraserButton.setChecked(false);
			hairPenButton.setChecked(true);
			undoButton.setVisibility(GONE);
			compareButton.setVisibility(GONE);
		} else if (tabId == R.id.a2l) {
			lipSizeSeekBar.setProgress(50);
			lipColorAdapter.selectPosition(0);
			lipView.reset();
			lipEraserButton.setChecked(false);
			lipPenButton.setChecked(true);
			undoButton.setVisibility(GONE);
			compareButton.setVisibility(GONE);
		} else if (tabId == R.id.a2m) {
			bigEyesView.reset();
			undoButton.setVisibility(GONE);
			compareButton.setVisibility(GONE);
		} else if (tabId == R.id.a2n) {

			tailView.reset();
			tailResetButton.setEnabled(false);
			tailSwitchButton.setEnabled(false);
		} else {
			currentTab = -1;
			switchPanel(-1);
			applyTabEffect(-1);
		}
	}

	/**
	 * Forgets all confirmed work, so getCurrentBitmap returns null again, then returns to the
	 * strip.
	 */
	public void reset() {
		confirmed = false;
		resetTab(-1);
	}

	// 美化里点击确定时做的处理
	public boolean onConfirmClick() {
		// Returns false when an open tab handled the click and true only when the strip was
		// showing. Each tab branch also reports a distinct remark code from 1 to 8 to
		// BgDataUploader, with 0 for the strip.
		boolean result = true;
		if (currentTab == R.id.a2g) {
			// The output must be taken before resetTab, which swaps in plainFilter and reloads the
			// old source; reversed, the filtered or processed result would be lost.
			setSrcBitmap(adjustImageView.getCurrentBitmap());
			confirmed = true;
			editActivity.setConfirmEnable(true);
			// Each branch resets its own tab, restores its control defaults, then calls
			// resetTab(-1) to return to the strip with the newly committed source.
			resetTab(R.id.a2g);
			oneKeySeekButton.setCurSelectIndex(1, false);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "1");
			result = false;
		} else if (currentTab == R.id.a2i) {
			setSrcBitmap(adjustImageView.getCurrentBitmap());
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2i);
			whitenSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "3");
			result = false;
		} else if (currentTab == R.id.a2j) {
			setSrcBitmap(adjustImageView.getCurrentBitmap());
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2j);
			complexionSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "4");
			result = false;
		} else if (currentTab == R.id.a2h) {
			setSrcBitmap(adjustImageView.getCurrentBitmap());
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2h);
			smoothSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "2");
			result = false;
		} else if (currentTab == R.id.a2k) {
			// Hair and lip commit the colour view's final result; eyes and tail commit their
			// view's current bitmap, which setSrcBitmap checks for a size change.
			setSrcBitmap(hairColorView.getFinalResult(true));
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2k);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "5");
			result = false;
		} else if (currentTab == R.id.a2l) {
			setSrcBitmap(lipView.getFinalResult(true));
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2l);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "8");
			result = false;
		} else if (currentTab == R.id.a2m) {
			setSrcBitmap(bigEyesView.getCurBitmap());
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2m);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			eyesSeekBar.setProgress(20);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "6");
			result = false;
		} else if (currentTab == R.id.a2n) {
			setSrcBitmap(tailView.getCurBitmap());
			confirmed = true;
			editActivity.setConfirmEnable(true);
			resetTab(R.id.a2n);
			tailSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "7");
			result = false;
		} else {
			BgDataUploader.uploadRemarkEvent("beauty_cli_confirm", "0");
		}
		return result;
	}

	// 美化里点击取消时做的处理
	public boolean onCancelClick() {
		// Like onConfirmClick, returns false when an open tab handled the click and true only when
		// the strip was showing.
		boolean result = true;
		// After a cancel, the confirm button stays enabled only if some earlier tab was confirmed,
		// so there is still work to keep.
		if (!confirmed) {
			editActivity.setConfirmEnable(false);
		} else {
			editActivity.setConfirmEnable(true);
		}
		// Each tab branch resets that tab without touching srcBitmap, so the last committed result
		// stays on screen.
		if (currentTab == R.id.a2g) {
			resetTab(R.id.a2g);
			oneKeySeekButton.setCurSelectIndex(1, false);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "1");
			result = false;
		} else if (currentTab == R.id.a2i) {
			resetTab(R.id.a2i);
			whitenSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "3");
			result = false;
		} else if (currentTab == R.id.a2j) {
			resetTab(R.id.a2j);
			complexionSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "4");
			result = false;
		} else if (currentTab == R.id.a2h) {
			resetTab(R.id.a2h);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			smoothSeekBar.setProgress(50);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "2");
			result = false;
		} else if (currentTab == R.id.a2k) {
			resetTab(R.id.a2k);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "5");
			result = false;
		} else if (currentTab == R.id.a2l) {
			resetTab(R.id.a2l);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "8");
			result = false;
		} else if (currentTab == R.id.a2m) {
			resetTab(R.id.a2m);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			eyesSeekBar.setProgress(20);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "6");
			result = false;
		} else if (currentTab == R.id.a2n) {
			resetTab(R.id.a2n);
			tailSeekBar.setProgress(50);
			editActivity.showInsideBottomBarWithName(R.string.ip);
			resetTab(-1);
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "7");
			result = false;
		} else {
			setSrcBitmap(null);
			reset();
			BgDataUploader.uploadRemarkEvent("beauty_cli_cancel", "0");
		}
		return result;
	}

	// 初始化
	public void init() {
		// Must run after onFinishInflate and after the host has set the adjust, hair, lip, eyes,
		// tail, cover and animator views, because tab clicks use them directly.
		oneKeyTab.setOnClickListener(this);
		smoothTab.setOnClickListener(this);
		whitenTab.setOnClickListener(this);
		complexionTab.setOnClickListener(this);
		hairColorTab.setOnClickListener(this);
		bigEyesTab.setOnClickListener(this);
		tailTab.setOnClickListener(this);
		lipTab.setOnClickListener(this);
		// Only the strip and tabs exist yet; each panel applies the theme again when it is
		// inflated.
		doThemeChanged(editActivity.getPrimaryColor(),
				editActivity.getEmphasisColor());
		if (editActivity.isDefaultTheme()) {
			doColorUIChange(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
		}
	}

	// 美化的“一键”panel
	private void initOneKeyPanel() {
		// The panel's ViewStub is inflated on the first visit only; later visits reuse the stored
		// views.
		if (oneKeyPanel == null) {
			oneKeyPanel = ((ViewStub) findViewById(R.id.a2p)).inflate();
			oneKeySeekButton = (CustomSeekButton) oneKeyPanel
					.findViewById(R.id.id);
			Resources res = getResources();
			CustomSeekButton.SeekButtonBuilder builder = new CustomSeekButton.SeekButtonBuilder();
			String light = res.getString(R.string.iz);
			String normal = res.getString(R.string.j0);
			String strong = res.getString(R.string.j1);
			// Items are added in the order read from R.string.iz, j0 and j1, so indexes 0, 1 and 2
			// map to 20, 50 and 75 in getOneKeyBeautyProgress; index 1 is the default.
			builder.addItem(light).addItem(normal).addItem(strong);
			oneKeySeekButton.create(builder);
			oneKeySeekButton.setCurSelectIndex(1, false);
			// A click while a result is showing restarts the pipeline with the new strength, going
			// through the same staging as applyTabEffect.
			oneKeySeekButton.setSelectedListener(new CustomSeekButton.SelectedListener() {
				public boolean onSelected(boolean clickMode, int position) {
					if (clickMode) {
						if (resultReady) {
							beautyBitmap = null;
							resultReady = false;
							processedReady = false;
							animRunning = false;
							applyScheduled = false;
							animatorView.setVisibility(VISIBLE);
							handler.sendEmptyMessageDelayed(MSG_START_ANIM, 200);
							handler.sendEmptyMessageDelayed(MSG_ONE_KEY_START,
									400);
							editActivity.setConfirmEnable(false);
							return true;
						} else {
							// Returns false while a run is still pending, so no second task is
							// started on top of it.
							return false;
						}
					}
					return true;
				}
			});
			// doThemeChanged and doColorUIChange skip null panels, so they must run again now that
			// this panel exists.
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的“磨皮”panel
	private void initSmoothPanel() {
		if (smoothPanel == null) {
			smoothPanel = ((ViewStub) findViewById(R.id.a2q)).inflate();
			smoothTitle = (TextView) smoothPanel.findViewById(R.id.i1);
			smoothSubTitle = (TextView) smoothPanel.findViewById(R.id.i3);
			smoothSeekBar = (CustomNumSeekBar) smoothPanel.findViewById(R.id.i2);
			// Smoothing reruns only when the drag ends: resetTab cancels any pending run and
			// clears the flags, then applyTabEffect starts a new run with the released value.
			smoothSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
					resetTab(R.id.a2h);
					applyTabEffect(R.id.a2h);
				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekbar, int progress,
						boolean fromUser) {

				}
			});
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的“美白”panel
	private void initWhitenPanel() {
		if (whitenPanel == null) {
			whitenPanel = ((ViewStub) findViewById(R.id.a2r)).inflate();
			whitenTitle = (TextView) whitenPanel.findViewById(R.id.i1);
			whitenSubTitle = (TextView) whitenPanel.findViewById(R.id.i3);
			whitenSeekBar = (CustomNumSeekBar) whitenPanel.findViewById(R.id.i2);
			whitenSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekbar, int progress,
						boolean fromUser) {
					// Whitening is live: each progress change updates the tone curve and asks the
					// GPU view to redraw.
					applyToneCurve(progress);
					adjustImageView.requestRender();
				}
			});
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的 “肤色”panel
	private void initComplexionPanel() {
		if (complexionPanel == null) {
			complexionPanel = ((ViewStub) findViewById(R.id.a2s)).inflate();
			complexionTitle = (TextView) complexionPanel.findViewById(R.id.i1);
			complexionSubTitle = (TextView) complexionPanel.findViewById(R.id.i3);
			complexionSeekBar = (CustomNumSeekBar) complexionPanel.findViewById(R.id.i2);
			// Hides the value text on the complexion seek bar.
			complexionSeekBar.setShowText(false);
			complexionSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekbar, int progress,
						boolean fromUser) {
					applyWhiteBalance(progress);
					adjustImageView.requestRender();
				}
			});
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的“染发”panel
	private void initHairPanel() {
		if (hairPanel == null) {
			hairPanel = ((ViewStub) findViewById(R.id.a2t)).inflate();
			hairSizeSeekBar = (CustomSizeSeekBar) hairPanel
					.findViewById(R.id.i6);
			hairPenButton = (CheckableImageView) hairPanel
					.findViewById(R.id.i5);
			hairEraserButton = (CheckableImageView) hairPanel
					.findViewById(R.id.i7);
			hairColorList = (HorizontalListView) hairPanel
					.findViewById(R.id.i8);

			// The stroke count drives the shared undo and compare buttons, but only while the hair
			// tab is open, since lip and eyes use the same buttons.
			hairColorView.setStrokenChangeListener(new StrokeChangeListener() {
				@Override
				public void onStrokeChanged(int stroke) {
					if (currentTab == R.id.a2k) {
						if (stroke == 0) {
							undoButton.setVisibility(GONE);
							compareButton.setVisibility(GONE);
						} else {
							undoButton.setVisibility(VISIBLE);
							compareButton.setVisibility(VISIBLE);
						}
					}
				}
			});
			hairColorAdapter = new HairColorAdapter(getContext(),
					HairColorData.getItems());
			hairColorList.setAdapter(hairColorAdapter);
			// Selecting a colour recolours the existing strokes through changeColor, and skips
			// items that are not HairColorItem.
			hairColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					hairColorAdapter.selectItem(position, view);
					BackgroundItem item = hairColorAdapter.getColorItem(position);
					if (item instanceof HairColorItem) {
						int id2 = ((HairColorItem) item).getColor();
						hairColorView.changeColor(id2);
					}
				}
			});
			hairSizeSeekBar.setProgress(50);
			// The colour view itself listens to the size bar, so brush width follows it directly;
			// 50 is also the value resetTab restores.
			hairSizeSeekBar.setOnSeekBarChangeListener(hairColorView);
			hairPenButton.setChecked(true);
			hairPenButton.setOnClickListener(this);
			hairEraserButton.setOnClickListener(this);
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的“唇彩”panel
	private void initLipPanel() {
		if (lipPanel == null) {
			lipPanel = ((ViewStub) findViewById(R.id.a2u)).inflate();
			lipSizeSeekBar = (CustomSizeSeekBar) lipPanel
					.findViewById(R.id.ia);
			lipPenButton = (CheckableImageView) lipPanel
					.findViewById(R.id.i_);
			lipEraserButton = (CheckableImageView) lipPanel
					.findViewById(R.id.ib);
			lipColorList = (HorizontalListView) lipPanel
					.findViewById(R.id.ic);

			// Same stroke-driven visibility rule as hair, limited to the lip tab.
			lipView.setStrokenChangeListener(new StrokeChangeListener() {
				@Override
				public void onStrokeChanged(int stroke) {
					if (currentTab == R.id.a2l) {
						if (stroke == 0) {
							undoButton.setVisibility(GONE);
							compareButton.setVisibility(GONE);
						} else {
							undoButton.setVisibility(VISIBLE);
							compareButton.setVisibility(VISIBLE);
						}
					}
				}
			});
			lipColorAdapter = new HairColorAdapter(getContext(),
					LipColorData.getItems());
			lipColorList.setAdapter(lipColorAdapter);
			lipColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					lipColorAdapter.selectItem(position, view);
					BackgroundItem item = lipColorAdapter.getColorItem(position);
					if (item instanceof LipColorItem) {
						LipColorItem cItem = (LipColorItem) item;
						int center = cItem.getCenter();
						int gap = cItem.getGap();
						// A lip colour is passed as the center and gap values of the selected
						// LipColorItem.
						lipView.changeColor(center, gap);
					}
				}
			});
			lipSizeSeekBar.setProgress(50);
			lipSizeSeekBar.setOnSeekBarChangeListener(lipView);
			lipPenButton.setChecked(true);
			lipPenButton.setOnClickListener(this);
			lipEraserButton.setOnClickListener(this);
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的“大眼”panel
	private void initBigEyesPanel() {
		if (eyesPanel == null) {
			eyesPanel = ((ViewStub) findViewById(R.id.a2v)).inflate();
			eyesTitleText = (TextView) eyesPanel.findViewById(R.id.i1);
			eyesSubText = (TextView) eyesPanel.findViewById(R.id.i3);
			eyesSeekBar = (CustomNumSeekBar) eyesPanel.findViewById(R.id.i2);

			// The operation count drives undo and compare: zero operations hides both buttons, any
			// other count shows them, and only while the eyes tab is open.
			bigEyesView.setOperationListener(new OperationListener() {
				@Override
				public void onOperationChanged(int operationCount) {
					if (currentTab == R.id.a2m) {
						if (operationCount == 0) {
							undoButton.setVisibility(GONE);
							compareButton.setVisibility(GONE);
						} else {
							undoButton.setVisibility(VISIBLE);
							compareButton.setVisibility(VISIBLE);
						}
					}
				}
			});
			// Status true hides undo and compare and false shows them; only the eyes tab reacts.
			bigEyesView.setStatusListener(new StatusListener() {
				@Override
				public void onStatusChanged(boolean status) {
					if (currentTab == R.id.a2m) {
						if (status) {
							undoButton.setVisibility(GONE);
							compareButton.setVisibility(GONE);
						} else {
							undoButton.setVisibility(VISIBLE);
							compareButton.setVisibility(VISIBLE);
						}
					}
				}
			});
			// While dragging, the eyes view draws its centre circle and a hint toast appears; each
			// progress value goes straight to the view.
			eyesSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekbar) {
					bigEyesView.setDrawCenterCircle(true);
					ToastUtil.getInstance().show(R.string.ir);
				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekbar) {
					bigEyesView.setDrawCenterCircle(false);
				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekbar, int progress,
						boolean fromUser) {
					bigEyesView.setProgress(progress);
				}
			});
			// 20 is the eyes default, and confirm and cancel restore the same value.
			eyesSeekBar.setProgress(20);
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	// 美化的大长腿panel
	private void initTailPanel() {
		if (tailPanel == null) {
			tailPanel = ((ViewStub) findViewById(R.id.a2w)).inflate();
			tailShortIcon = (ImageView) tailPanel.findViewById(R.id.editor_tail_short);
			tailHighIcon = (ImageView) tailPanel.findViewById(R.id.ig);
			tailResetButton = (ImageView) tailPanel.findViewById(R.id.ih);
			tailSwitchButton = (ImageView) tailPanel.findViewById(R.id.ie);
			tailResetButton.setOnClickListener(this);
			// Holding the switch shows the unstretched image and locks the seek bar so it cannot
			// change while hidden; releasing or cancelling restores both.
			tailSwitchButton.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (currentTab == R.id.a2n) {
							tailView.showOriginalBitmap();
							tailSeekBar.setEnabled(false);
						}
						tailSwitchButton
								.setImageResource(R.drawable.image_edit_tail_switch_unenabled);
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (currentTab == R.id.a2n) {
							tailView.showEffect();
							tailSeekBar.setEnabled(true);
						}
						tailSwitchButton
								.setImageResource(R.drawable.image_edit_tail_switch_selector);
					}
					return true;
				}
			});
			tailSeekBar = (CustomNumSeekBar) tailPanel.findViewById(R.id.i2);
			// Only user drags are forwarded, so progress pushed back by the tail view or set in
			// code does not call setProgress on the view again.
			tailSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekbar) {

				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekbar, int progress,
						boolean fromUser) {
					if (fromUser) {
						int newP = tailView.setProgress(progress);
						// The tail view returns the progress it actually applied; if it differs,
						// the bar snaps back and a toast shows which limit was hit, j4 when
						// isMin() is true and j3 otherwise.
						if (newP != progress) {
							tailSeekBar.setProgress(newP);
							if (tailView.isMin()) {
								ToastUtil.getInstance().show(R.string.j4);
							} else {
								ToastUtil.getInstance().show(R.string.j3);
							}
						}
						// Changes only ever enable reset and switch here; disabling them is left
						// to reset and resetTab.
						if (tailView.isChanged()) {
							tailResetButton.setEnabled(true);
							tailSwitchButton.setEnabled(true);
						}
					}
				}
			});
			// Keeps the seek bar in step when the tail view changes its own progress.
			tailView.setProgressListener(new TailImageView.ProgressListener() {
				@Override
				public void onProgressChanged(int progress) {
					tailSeekBar.setProgress(progress);
				}
			});
			doThemeChanged(editActivity.getPrimaryColor(),
					editActivity.getEmphasisColor());
			if (editActivity.isDefaultTheme()) {
				doColorUIChange(editActivity.getPrimaryColor(),
						editActivity.getEmphasisColor());
			}
		}
	}

	public AdjustGPUImageView getAdjustGPUImageView() {
		return adjustImageView;
	}

	/**
	 * Setters for views owned by the host layout; all must be called before init() and the first
	 * tab click, since the panels and listeners dereference them.
	 */
	public void setmAdjustGPUImageView(AdjustGPUImageView mAdjustGPUImageView) {
		this.adjustImageView = mAdjustGPUImageView;
	}

	public void setHairColorView(Color_view hairColorView) {
		this.hairColorView = hairColorView;
	}

	public void setLipColorView(LipView lipColorView) {
		this.lipView = lipColorView;
	}

	public void setBigEyesView(BigEyesView bigEyesView) {
		this.bigEyesView = bigEyesView;
	}

	public void setTailView(TailImageView tailView) {
		this.tailView = tailView;
	}

	public void setImageViewCover(ImageView coverImage) {
		this.coverImage = coverImage;
	}

	public void setAnimatorView(View animatorView) {
		this.animatorView = animatorView;
	}

	// 运行美化的算法，这个算法非常耗时
	private void runBeautyTask(final boolean isOneKey) {
		// Each call makes a new task and overwrites beautyTask, so resetTab can cancel only the
		// most recent one.
		beautyTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return createBeautyBitmap(params);
			}

			@Override
			protected void onPostExecute(final Object result) {
				onPostExecute((Bitmap) result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// params[0] is the source bitmap and params[1] the 0-100 progress, matching the
			// execute call below.
			protected Bitmap createBeautyBitmap(Object... params) {
				Bitmap srcBitmap = null, resultBitmap = null;
				try {
					srcBitmap = (Bitmap) params[0];
					int progress = (Integer) params[1];
					if (srcBitmap != null && !srcBitmap.isRecycled()) {
						// Progress maps onto a 0-20 strength truncated to int, e.g. one-key
						// strengths 20, 50 and 75 become 4, 10 and 15, and smooth 100 becomes 20.
						resultBitmap = BeautyProcessor.process(srcBitmap,
								(int) (progress / 100.f * 20));
					}
				} catch (OutOfMemoryError e) {
					resultBitmap = null;
					System.gc();
				}
				return resultBitmap;
			}

			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Results arriving while this bar is not visible are dropped, and processedReady
				// then stays false.
				if (getVisibility() == View.VISIBLE) {
					beautyBitmap = result;
					processedReady = true;
					// One-key also sets the combined filter's white balance and tone curve to the
					// same strength on top of the processed bitmap.
					if (isOneKey) {
						applyOneKeyBeauty();
					}
					// If the animation is already running, the apply is posted after 100 ms;
					// otherwise MSG_START_ANIM posts it once the animation starts.
					if (!applyScheduled && animRunning) {
						applyScheduled = true;
						handler.sendEmptyMessageDelayed(MSG_APPLY_RESULT, 100);
					}
				}
			}
		};
		// The strength is read now, when the task starts, so later seek bar or button changes do
		// not affect this run.
		beautyTask.execute(getSrcBitmap(),
				(isOneKey? getOneKeyBeautyProgress() : smoothSeekBar.getProgress()));
	}

	// 在一键、磨皮、美白、肤色tab中,用户按下时显示覆盖图,抬起时去掉
	public void dealOnTouch(View v, MotionEvent event) {
		// Holding a finger down in the four GPU-filter tabs shows coverImage, which holds the
		// unedited source, and lifting or cancelling shows the result again.
		if (currentTab == R.id.a2g || currentTab == R.id.a2h
				|| currentTab == R.id.a2i || currentTab == R.id.a2j) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				coverImage.setVisibility(VISIBLE);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				coverImage.setVisibility(GONE);
			}
		}
	}

	// 如果没有确定,则返回null
	public Bitmap getCurrentBitmap() {
		// Null until at least one tab has been confirmed since the last reset.
		return confirmed ? adjustImageView.getCurrentBitmap() : null;
	}

	public Bitmap getSrcBitmap() {
		// Falls back to the activity's bitmap when nothing has been committed, so every tab starts
		// from the image being edited.
		return srcBitmap != null ? srcBitmap : editActivity.getSrcBitmap();
	}

	public void setSrcBitmap(Bitmap srcBitmap) {
		// When both the old and new bitmaps exist and their size differs, e.g. 800x600 to 800x720,
		// the activity resizes the GPU view first; equal sizes or a null old bitmap skip that
		// step.
		if (srcBitmap != null && this.srcBitmap != null) {
			if (this.srcBitmap.getHeight() != srcBitmap.getHeight()
					|| this.srcBitmap.getWidth() != srcBitmap.getWidth()) {
				editActivity.resetGPUImageView(new int[] {
						srcBitmap.getWidth(), srcBitmap.getHeight() });
			}
		}
		this.srcBitmap = srcBitmap;
		// A null bitmap only clears the field; the GPU view keeps its current image until
		// something loads a new one.
		if (this.srcBitmap != null) {
			adjustImageView.getGPUImage().clearImage();
			adjustImageView.setImage(this.srcBitmap);
		}
	}

	/**
	 * Applies the accent colours only to panels already inflated; the others get them from their
	 * own init method.
	 */
	public void doColorUIChange(int primaryColor, int emphasisColor) {
		if (oneKeyPanel != null) {
			oneKeySeekButton.doColorUIChange(primaryColor, emphasisColor);
		}
		if (whitenPanel != null) {
			whitenSeekBar.setDefaultColorStyle(emphasisColor);
		}
		if (complexionPanel != null) {
			complexionSeekBar.setDefaultColorStyle(emphasisColor);
		}

		if (tailPanel != null) {
			tailSeekBar.setDefaultColorStyle(emphasisColor);
		}
		if (smoothPanel != null) {
			smoothSeekBar.setDefaultColorStyle(emphasisColor);
		}
		if (eyesPanel != null) {
			eyesSeekBar.setDefaultColorStyle(emphasisColor);
		}
		if (hairPanel != null) {
			hairColorAdapter.doColorUIChange(primaryColor, emphasisColor);
		}
		if (lipPanel != null) {
			lipColorAdapter.doColorUIChange(primaryColor, emphasisColor);
		}
	}

	/**
	 * Themes the strip, every inflated panel and all eight tab buttons, reading drawables and
	 * colours from the activity; it needs scrollView, so it must not run before onFinishInflate.
	 */
	public void doThemeChanged(int primaryColor, int emphasisColor) {
		int textColor = editActivity
				.getThemeColor(R.color.image_edit_sencond_text_color);

		scrollView.setBackgroundDrawable(editActivity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));

		if (oneKeyPanel != null) {
			oneKeyPanel.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			oneKeySeekButton.doThemeChanged(primaryColor, emphasisColor);
		}

		if (smoothPanel != null) {
			smoothPanel.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			smoothTitle.setTextColor(textColor);
			smoothSubTitle.setTextColor(textColor);
			smoothSeekBar.setNumBgTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			smoothSeekBar.setTouchTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			smoothSeekBar.setProgressTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			smoothSeekBar.setProgressBgTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			smoothSeekBar.setTextColor(editActivity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		if (whitenPanel != null) {
			whitenPanel.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			whitenTitle.setTextColor(textColor);
			whitenSubTitle.setTextColor(textColor);
			whitenSeekBar.setNumBgTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			whitenSeekBar.setTouchTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			whitenSeekBar.setProgressTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			whitenSeekBar.setProgressBgTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			whitenSeekBar.setTextColor(editActivity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		if (complexionPanel != null) {
			complexionPanel.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			complexionTitle.setTextColor(textColor);
			complexionSubTitle.setTextColor(textColor);
			complexionSeekBar.setNumBgTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			complexionSeekBar.setTouchTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			complexionSeekBar.setProgressTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			complexionSeekBar.setProgressBgTumb(editActivity
					.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			complexionSeekBar.setTextColor(editActivity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		if (hairPanel != null) {
			hairColorList.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			hairColorAdapter.doThemeChanged(primaryColor, emphasisColor);
			hairPenButton
					.setThemeImageDrawable(
							editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_pen),
							editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_pen_selected));
			hairEraserButton
					.setThemeImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_earser),
							editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_earser_selected));
		}
		if(lipPanel != null){
			lipColorList.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			lipColorAdapter.doThemeChanged(primaryColor, emphasisColor);
			lipPenButton.setThemeImageDrawable(
					editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_pen),
					editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_pen_selected));
			lipEraserButton.setThemeImageDrawable(
					editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_earser),
					editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_hair_earser_selected));
		}

		if (eyesPanel != null) {
			eyesPanel.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			eyesTitleText.setTextColor(textColor);
			eyesSubText.setTextColor(textColor);
			eyesSeekBar
					.setNumBgTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			eyesSeekBar
					.setTouchTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			eyesSeekBar
					.setProgressTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			eyesSeekBar
					.setProgressBgTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			eyesSeekBar.setTextColor(editActivity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		if (tailPanel != null) {
			tailPanel.setBackgroundDrawable(editActivity.getThemeDrawable(
					R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
			tailShortIcon
					.setImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_tail_short));
			tailHighIcon
					.setImageDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_tool_beauty_tail_high));
			tailSeekBar
					.setNumBgTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_num_bg));
			tailSeekBar
					.setTouchTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_touch_bg));
			tailSeekBar
					.setProgressTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress));
			tailSeekBar
					.setProgressBgTumb(editActivity
							.getThemeDrawable(R.drawable.image_edit_seekbar_progress_bg));
			tailSeekBar.setTextColor(editActivity.getThemeColor(
					R.color.image_edit_seekbar_text_color,
					R.color.default_color));
		}

		// Tab labels use the theme's secondary text colour, with transparent as the second colour.
		oneKeyTab.setTextColor(textColor, Color.TRANSPARENT);
		hairColorTab.setTextColor(textColor, Color.TRANSPARENT);
		smoothTab.setTextColor(textColor, Color.TRANSPARENT);
		whitenTab.setTextColor(textColor, Color.TRANSPARENT);
		complexionTab.setTextColor(textColor, Color.TRANSPARENT);
		bigEyesTab.setTextColor(textColor, Color.TRANSPARENT);
		tailTab.setTextColor(textColor, Color.TRANSPARENT);
		lipTab.setTextColor(textColor, Color.TRANSPARENT);

		oneKeyTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_onekey,
				-1);
		oneKeyTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		hairColorTab
				.setThemeImageRes(R.drawable.image_edit_tool_beauty_hair, -1);
		hairColorTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		smoothTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_mopi, -1);
		smoothTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		whitenTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_whitening, -1);
		whitenTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		complexionTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_complexion, -1);
		complexionTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		bigEyesTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_eyes, -1);
		bigEyesTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		tailTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_tail, -1);
		tailTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));

		lipTab.setThemeImageRes(R.drawable.image_edit_tool_beauty_lip, -1);
		lipTab.setBackgroundDrawable(editActivity.getThemeDrawable(R.drawable.image_edit_sencond_bg_selector));
	}

	/**
	 * Public shortcuts that click a tab programmatically, so they take the same onClick path,
	 * including panel inflation and the operator event.
	 */
	public void switchToOneKeyBeauty() {
		oneKeyTab.performClick();
	}

	public void switchToHairColor() {
		hairColorTab.performClick();
	}

	public void switchToSmooth() {
		smoothTab.performClick();
	}

	public void switchToSkinTone() {
		complexionTab.performClick();
	}

	public void switchToBrighten() {
		whitenTab.performClick();
	}

	public void switchToBigEyes() {
		bigEyesTab.performClick();
	}

	public void switchToTaller() {
		tailTab.performClick();
	}

	public void switchToLip() {
		lipTab.performClick();
	}

	/**
	 * Both helpers feed a raw 0-100 seek value to the controller of the filter currently installed
	 * by the whiten or complexion tab.
	 */
	private void applyToneCurve(int value) {
		toneCurveHelper.setToneCurve(value);
	}

	private void applyWhiteBalance(int value) {
		whiteBalanceHelper.setWhiteBalance(value);
	}

	// 应用一键美化的效果
	private void applyOneKeyBeauty() {
		// The same strength drives both white balance and tone curve, e.g. strong sets both to 75.
		int progress = getOneKeyBeautyProgress();
		whiteBalanceToneCurveHelper.setWhiteBalance(progress);
		whiteBalanceToneCurveHelper.setToneCurve(progress);
	}

	/**
	 * Maps the selected button index 0, 1 or 2 to strength 20, 50 or 75; any other index falls
	 * back to 50.
	 */
	private int getOneKeyBeautyProgress() {
		int progress = 50;
		if (oneKeySeekButton.getCurSelectIndex() == 0) {
			progress = 20;
		} else if (oneKeySeekButton.getCurSelectIndex() == 1) {
			progress = 50;
		} else if (oneKeySeekButton.getCurSelectIndex() == 2) {
			progress = 75;
		}
		return progress;
	}
}
