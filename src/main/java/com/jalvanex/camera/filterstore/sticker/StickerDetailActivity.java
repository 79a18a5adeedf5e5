/*
 * Shows one sticker pack's detail screen, with a swipeable preview pager, a grid of single
 * stickers, a download-or-use button, a share panel, a native ad inside the sticker popup and up
 * to three recommended store items. onCreate reads entrance codes and either a serialized sticker
 * or a map id; with only a map id it fetches the sticker first, and initViews runs only once
 * stickerData is set. updateDownloadState sets the button label from install and payment state,
 * and updateViewProgress sets it from download progress. clickDownload branches on product type,
 * payment need and the paid and installed flags to use the sticker, open a market page, start a
 * download or show the purchase dialog. Listeners added in onCreate, initViews and loadAd are torn
 * down in onDestroy.
 */
package com.jalvanex.camera.filterstore.sticker;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;
import com.jalvanex.camera.CameraApp;
import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.ad.AdConstants;
import com.jalvanex.camera.ad.AdEligibility;
import com.jalvanex.camera.ad.AdManager2;
import com.jalvanex.camera.ad.AdmobViewFactory;
import com.jalvanex.camera.ad.WeakAdDataListener;
import com.jalvanex.camera.ad.wrapper.AdmobContentAdWrapper;
import com.jalvanex.camera.ad.wrapper.AdmobInstallAdWrapper;
import com.jalvanex.camera.ad.wrapper.FacebookAdWrapper;
import com.jalvanex.camera.ad.wrapper.FillerAdWrapper;
import com.jalvanex.camera.ad.wrapper.MoPubAdWrapper;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.camera.StickerLauncher;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.extra.bean.StatisticEvent;
import com.jalvanex.camera.extra.util.DataCallback;
import com.jalvanex.camera.extra.util.LocalStickerRegistry;
import com.jalvanex.camera.extra.util.PayManager;
import com.jalvanex.camera.extra.util.PurchaseRecordManager;
import com.jalvanex.camera.filterstore.FilterStatsReporter;
import com.jalvanex.camera.filterstore.download.DownloadListener;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.filterstore.store.ResourceStoreManager;
import com.jalvanex.camera.filterstore.pager.ViewPagerAdapter;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.shareimage.ShareImageAdapter;
import com.jalvanex.camera.image.shareimage.ShareImageItem;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.log.DebugLog;
import com.jalvanex.camera.purchase.PurchaseDialog;
import com.jalvanex.camera.store.bean.StoreItem;
import com.jalvanex.camera.store.module.StoreNetUtil;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.camera.theme.ZipInstalledNotifyActivity;
import com.jalvanex.camera.tracker.DownloadTracker;
import com.jalvanex.camera.utils.ActivityLauncher;
import com.jalvanex.camera.utils.LoadingDialogs;
import com.jalvanex.camera.utils.MarketUtils;
import com.jalvanex.camera.vip.subscription.SubscriptionDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸详情
 */
public class StickerDetailActivity extends ZipInstalledNotifyActivity implements View.OnClickListener {

	/**
	 * View the sticker popup is shown against with Gravity.CENTER and zero offsets.
	 */
	private View anchorView;
	private ScrollView scrollView;
	/**
	 * Built in initViews from previewViews; stays null when the sticker has no preview images.
	 */
	protected ViewPagerAdapter imagePagerAdapter;
	private ImageView closeButton;
	private ViewPager imagePager;
	private LinearLayout recommendContainer;
	private LinearLayout previewContainer;
	private TextView authorText;
	private TextView nameText;
	private ImageView shareButton;
	private GridView previewGrid;
	/**
	 * Created only when the sticker has a sticker list; the ad callback builds an ad view only if
	 * this is non-null, and onDestroy destroys it.
	 */
	private StickerPreviewAdapter previewAdapter;

	private ProgressBar downloadProgressBar;
	private LinearLayout downloadButton;
	private ImageView downloadIcon;
	private TextView downloadText;
	/**
	 * Comes from the intent extra or, when only a map id was passed, from the detail request;
	 * initViews and the click handlers assume it is non-null, while the download listener checks
	 * for null.
	 */
	private PayableSticker stickerData;
	/**
	 * One page view per preview image, in the order of getPreviewImages().
	 */
	private ArrayList<View> previewViews;

	// 推荐
	private DataCallback<List<StoreItem>> storeListCallback;
	/**
	 * Created in onCreate; it preloads its ad there, shows the download ad on click, receives
	 * progress and failure from this screen and is released in onDestroy.
	 */
	private FilterStatsReporter downloadHelper;
	// 商店入口
	private int storeEntrance;
	/**
	 * With storeEntrance above these are read from the intent with defaults -1, -1 and 0;
	 * detailStoreEntrance is overwritten in onCreate for cloud and push launches, and all three
	 * feed the upload statistics, useSticker's routing and the recommendation clicks.
	 */
	private int moreStoreEntrance;
	private int detailStoreEntrance;
	// 贴纸item
	private int mapId;

	/**
	 * Shown only while the sticker is fetched by map id; cancelling it finishes the activity.
	 */
	private ProgressDialog loadingDialog;

	// 解锁
	private PayManager unlockHelper;
	/**
	 * Created lazily when the purchase dialog reports action code 0, and asked first to handle
	 * activity results.
	 */
	private SubscriptionDialog subscriptionHelper;
	/**
	 * Registered with PayManager once the views exist and removed in onDestroy; this anonymous
	 * class adds no overrides of its own.
	 */
	private PayManager.PayCallback unlockCallback = new PayManager.PayCallback() {
	};

	// 付费
	private PurchaseDialog purchaseManager;
	/**
	 * Reacts to purchases reported through PurchaseDialog's listener list; it posts to the UI
	 * thread before touching the button views.
	 */
	private PurchaseDialog.PurchaseListener purchaseStateListener = new PurchaseDialog.PurchaseListener() {

		@Override
		public void onPurchased(Object object) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Purchases of any other item are ignored; a match marks the sticker paid and
					// redraws the button so it offers download or use instead of buying.
					if (object != null && object instanceof ExtraItem && ((ExtraItem) object).getPackageName().equals(stickerData.getPackageName())) {
						stickerData.setPaid(true);
						updateDownloadState();
					}
				}
			});
		}

		@Override
		public void onPurchaseFailed(Object object) {
		}

	};

	/**
	 * Receives the purchase dialog's choice: code 0 opens the subscription dialog, code 1 with an
	 * ExtraItem result starts PayManager payment, and any other code does nothing.
	 */
	private PurchaseDialog.ActionListener purchaseResultListener = new PurchaseDialog.ActionListener() {

		@Override
		public void onAction(int code, Object result) {
			if (code == 0) {
				if (subscriptionHelper == null) {
					subscriptionHelper = new SubscriptionDialog(StickerDetailActivity.this);
				}
				subscriptionHelper.show(11);
			} else if (code == 1 && result instanceof ExtraItem) {
				if (unlockHelper == null) {
					unlockHelper = new PayManager(StickerDetailActivity.this);
				}
				// Pays for stickerData itself, not for the result object passed in.
				unlockHelper.pay(stickerData);
			}

		}

	};

	// 下载监听
	private DownloadListener downloadListener = new DownloadListener() {

		// Progress reports for other packages are ignored; unlike onFailed, this calls
		// updateViewProgress without posting to the UI thread.
		@Override
		public void onProgress(String string, int progress) {
			String packageName = null;
			if (stickerData != null) {
				packageName = stickerData.getPackageName();
			}
			if (packageName != null && packageName.equals(string)) {
				updateViewProgress(progress);
			}
		}

		@Override
		public void onFailed(String packageName) {
			// The reported package name is not compared here, so any failure delivered to this
			// listener resets the button.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					onDownloadFailed();
				}
			});
		}

		// Returns null until stickerData is set, which happens late when the sticker is fetched by
		// map id.
		@Override
		public String getPackageName() {
			return stickerData != null ? stickerData.getPackageName() : null;
		}

		// Tags this listener with the activity's canonical class name.
		@Override
		public String getTag() {
			return StickerDetailActivity.class.getCanonicalName();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view by id.
		setContentView(R.layout.jk);
		Intent intent = getIntent();
		// 商店入口
		storeEntrance = intent.getIntExtra("extra_store_entrance", -1);
		moreStoreEntrance = intent.getIntExtra("extra_more_store_entrance", -1);
		// Unlike the other two entrance codes, the detail entrance defaults to 0 rather than -1.
		detailStoreEntrance = intent.getIntExtra("extra_detail_store_entrance", 0);

		// Null when the caller passed only a map id; the detail request below fills it in.
		stickerData = (PayableSticker) intent.getSerializableExtra("extra_data");
		mapId = intent.getIntExtra("extra_map_id", -1);

		// The helper is created and its ad preloaded here, before any download click can ask it to
		// show that ad.
		downloadHelper = new FilterStatsReporter(this);
		downloadHelper.preloadAd();
		// A cloud launch flag and a push type travel as separate extras; both only change
		// detailStoreEntrance and the enter-detail statistic below.
		boolean isWecloudEnter = intent.getBooleanExtra("extra_is_wecloud_enter", false);
		int pushType = intent.getIntExtra("com.jalvanex.camera.extra.PUSH_TYPE", 0);
		// A wecloud launch wins over push type 1. Each of these three cases reports the same
		// enter-detail statistic with its own entrance value.
		if (isWecloudEnter || pushType == 1) {
			if (isWecloudEnter) {
				detailStoreEntrance = StoreNavigator.DETAIL_CLOUD;
			} else {
				detailStoreEntrance = StoreNavigator.DETAIL_PUSH;
			}
			// Arguments are the store entrance, a fixed 2, the adjusted detail entrance, "-1", the
			// more-store entrance and the map id, all as strings.
			BgDataUploader.uploadTabPosition("n_store_enter_detail", null, String.valueOf(storeEntrance), String.valueOf(2),
					String.valueOf(detailStoreEntrance), "-1", String.valueOf(moreStoreEntrance), mapId + "");
		} else if (pushType == 2) {
			detailStoreEntrance = StoreNavigator.DETAIL_PUSH_STICKER;
			BgDataUploader.uploadTabPosition("n_store_enter_detail", null, String.valueOf(storeEntrance), String.valueOf(2),
					String.valueOf(detailStoreEntrance), "-1", String.valueOf(moreStoreEntrance), mapId + "");
		}
		// With neither a sticker nor a map id there is nothing to show; finish() does not return
		// early, but no later branch runs.
		if (stickerData == null && mapId == -1) {
			finish();
		} else if (stickerData == null) {
			// The dialog is cancellable, and cancelling it finishes the screen while the request
			// keeps running.
			loadingDialog = LoadingDialogs.showLoadingDialog(this, true, false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			// On result the dialog is dismissed first so it is never left on screen; a finishing
			// activity then ignores the data.
			StoreNetUtil.getInstance().requestStickerDetail(this, mapId, new DataCallback<PayableSticker>() {
				@Override
				public void onResult(int code, PayableSticker data) {
					// Any Throwable raised while dismissing the dialog or building the views is
					// caught and dropped here.
					try {
						StickerDetailActivity.this.loadingDialog.dismiss();
						if (isFinishing()) {
							return;
						}
						// Code 1 is the success case; only then are the views built and the
						// purchase listeners registered.
						if (code == 1) {
							stickerData = data;
							initViews();
							// The listeners are registered only after initViews, because
							// purchaseStateListener redraws the download button and needs its
							// views.
							PayManager.addPayCallback(unlockCallback);
							PurchaseDialog.addListener(purchaseStateListener);
						} else {
							// On failure the caller gets result code 100 with fail_entrance 1008,
							// after a short toast.
							Toast.makeText(StickerDetailActivity.this, R.string.qr, Toast.LENGTH_SHORT).show();
							Intent intent = new Intent();
							intent.putExtra("fail_entrance", 1008);
							setResult(100, intent);
							finish();
						}
					} catch (Throwable e) {
					}
				}
			});
		} else {
			// The sticker came with the intent, so views and listeners are set up at once.
			initViews();
			// 解锁商店物品
			PayManager.addPayCallback(unlockCallback);
			PurchaseDialog.addListener(purchaseStateListener);
		}
	}

	/**
	 * Requires stickerData to be non-null; it binds all views, fills the pager and grid, starts
	 * the ad and recommendation loads and adds the download listener.
	 */
	private void initViews() {

		// Recommendations load only for product type 1; local stickers test this with
		// isProductType, remote ones compare getProductType.
		if (stickerData instanceof LocalStickerInfo) {
			if (stickerData.isProductType(1)) {
				loadRecommendList();
			}
		} else {
			if (stickerData.getProductType() == 1) {
				loadRecommendList();
			}
		}

		anchorView = findViewById(R.id.g9);

		scrollView = (ScrollView) findViewById(R.id.acb);
		closeButton = (ImageView) findViewById(R.id.ach);
		imagePager = (ViewPager) findViewById(R.id.acc);
		recommendContainer = (LinearLayout) findViewById(R.id.acg);
		// The pager is sized to the full screen width and two thirds of it as height, e.g. 1080 px
		// wide gives 720 px tall.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imagePager.getLayoutParams();
		params.height = ImageUtils.screenWidth * 2 / 3;
		params.width = ImageUtils.screenWidth;
		imagePager.setLayoutParams(params);
		previewContainer = (LinearLayout) findViewById(R.id.acd);
		authorText = (TextView) findViewById(R.id.acf);
		nameText = (TextView) findViewById(R.id.tm);
		shareButton = (ImageView) findViewById(R.id.ace);
		previewGrid = (GridView) findViewById(R.id.ti);
		downloadProgressBar = (ProgressBar) findViewById(R.id.ac_);
		downloadButton = (LinearLayout) findViewById(R.id.u_);
		downloadIcon = (ImageView) findViewById(R.id.aca);
		downloadText = (TextView) findViewById(R.id.sx);
		// The dim overlay sits behind the share panel; touching it closes both.
		dimOverlay = findViewById(R.id.wg);

		closeButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Returns true so the touch is consumed and does not reach the views underneath.
		dimOverlay.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sharePanel.setVisibility(View.GONE);
				dimOverlay.setVisibility(View.GONE);
				return true;
			}
		});

		nameText.setText(stickerData.getName());
		// With no author, a fixed string is shown; otherwise the author name is joined by a space
		// to a suffix string.
		if (TextUtils.isEmpty(stickerData.getAuthor())) {
			authorText.setText(R.string.u7);
		} else {
			authorText.setText(stickerData.getAuthor() + " " + getResources().getString(R.string.u8));
		}

		// Sets the initial label; a download already in progress overrides it at the end of this
		// method.
		updateDownloadState();

		// 效果预览（大图可左右滑动）
		if (stickerData.getPreviewImages() != null) {
			// previewViews gets one slot per preview name or URL.
			int count = stickerData.getPreviewImages().length;
			previewViews = new ArrayList<View>(count);
			// Local stickers read their preview drawables from an installed package (product type
			// 0) or from a resource file, looking each name up as a drawable in the sticker's
			// package.
			if (stickerData instanceof LocalStickerInfo) {
				LocalStickerInfo sticker = (LocalStickerInfo) stickerData;
				Resources resources = null;
				if (sticker.isProductType(0)) {
					resources = ResourceStoreManager.getInstance().getPackageResources(sticker.getPackageName());
				} else {
					resources = ResourceStoreManager.getInstance().getFileResources(sticker.getFilePath(), sticker.getPackageName());
				}
				// If no resources are found, previewViews stays empty and the pager still gets an
				// adapter with no pages.
				if (resources != null) {
					for (int i = 0; i < count; i++) {
						ImageView view = new ImageView(this);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						view.setImageDrawable(resources.getDrawable(resources.getIdentifier(stickerData.getPreviewImages()[i], "drawable",
								(sticker.getPackageName()))));
						previewViews.add(view);
					}
				}
			} else {
				// Remote stickers load each preview URL into a network image view that shows the
				// store default colour until loaded.
				for (int i = 0; i < count; i++) {
					KPNetworkImageView view = new KPNetworkImageView(this);
					view.setScaleType(ImageView.ScaleType.CENTER_CROP);
					view.setDefaultImageResId(R.color.store_default_color);
					view.setImageUrl(stickerData.getPreviewImages()[i]);
					previewViews.add(view);
				}
			}
			imagePagerAdapter = new ViewPagerAdapter(previewViews);
			imagePager.setAdapter(imagePagerAdapter);
		}

		// 装饰贴图
		if (stickerData.getStickers() != null) {
			// The ad is requested only when there is a sticker grid, since the ad is shown only
			// inside that grid's popup.
			loadAd();
			// Four columns with five gaps of R.dimen.m_: with a 1080 px screen and a 12 px gap,
			// (1080 - 60) / 4 = 255 px per square cell.
			int itemSize = (ImageUtils.screenWidth - getResources().getDimensionPixelSize(R.dimen.m_) * 5) / 4;
			previewAdapter = new StickerPreviewAdapter(this, stickerData, itemSize, itemSize);
			previewGrid.setAdapter(previewAdapter);
			// popupShowing stops a second popup opening while one is visible; the dismiss listener
			// clears it.
			previewGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (!popupShowing) {
						popupShowing = true;
						// adView may still be null here if the ad has not loaded, in which case
						// the popup gets no ad.
						final MainPagePopGifPopup popup = new MainPagePopGifPopup(StickerDetailActivity.this, stickerData.getStickers(), position, adView);
						popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								popupShowing = false;
							}
						});
						// Local stickers tell the popup where to read their images from.
						if (previewAdapter.isLocal()) {
							popup.setLocal(true, previewAdapter.getLocalSource());
						}
						popup.showMainPagePopGif(anchorView, Gravity.CENTER, 0, 0);
						// The popup's download button copies the main button's current label and
						// runs the same clickDownload, then closes the popup.
						popup.setDownloadClickTextAndListener(downloadText.getText(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								clickDownload(stickerData instanceof LocalStickerInfo);
								popup.dismiss();
							}
						});

						// insert ad
						if (adView != null && adView instanceof StickerAdView) {
							// When the user closes the ad, adView is cleared so later popups open
							// without it; the same field is passed to a StickerAdView built later
							// in the ad callback.
							adCloseListener = new AdCloseListener() {

								@Override
								public void onAdClose() {
									adView = null;
									popup.setAdCloseClickListener();
								}
							};
							((StickerAdView) adView).setAdCloseListner(adCloseListener);
						}

						// The impression is reported once per loadAd call: a filler ad reports
						// through showAdvert, a MoPub ad through its own listener, and other SDK
						// ads through sdkAdShowStatistic.
						if (adView != null && !adShownOnce) {
							adShownOnce = true;
							if (fillerAdWrapper != null && fillerAdWrapper.getAdInfo() != null) {
								AdSdkApi.showAdvert(CameraApp.getApplication(), fillerAdWrapper.getAdInfo(), AdConstants.STICKER_DETAIL_POSITION, "");
							} else if (mopubAdWrapper != null) {
								; // MoPub reports its impression through its own event listener
							} else if (sdkAdWrapper != null && moduleDataItem != null) {
								AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.STICKER_DETAIL_POSITION);
							}
						}

					}
				}
			});
		}

		// Posted so it runs after the grid's pending layout, putting the scroll view back at its
		// top.
		previewGrid.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		// 设置下载监听
		DownloadManager.getInstance().addListener(downloadListener);
		// The package name is the key the download manager uses for state and progress.
		String id = stickerData.getPackageName();
		final int downloadStatus = DownloadManager.getInstance().getState(stickerData.getPackageName());
		// For any status other than STATE_IDLE, the current progress is read so that a download already
		// running shows its percentage.
		if (downloadStatus != DownloadManager.STATE_IDLE) {
			// 获取下载进度并更新View
			int progress = DownloadManager.getInstance().getProgress(id);
			updateViewProgress(progress);
		}

	}

	/**
	 * Re-reads whether the sticker app is installed and whether a zip copy is registered, then
	 * chooses the button label, icon and background from install and payment state.
	 */
	private void updateDownloadState() {
		stickerData.setInstalled(ShareImageTools.getAppIsInstalled(this, stickerData.getPackageName()));
		stickerData.setZipInstalled(LocalStickerRegistry.getInstance().find(stickerData.getPackageName(), 1) != null);
		// Holds the app-installed flag, not a purchase record.
		boolean isPurchased = stickerData.isInstalled();
		// For a paid item, an unlock found in PurchaseRecordManager is copied into the paid flag,
		// so clickDownload later treats it as paid.
		if (stickerData.needsPayment(1)) {
			// Installed paid item: paid or unlocked for use shows R.string.oc; otherwise the icon
			// stays visible with R.string.oj.
			if (isPurchased) {
				if (stickerData.isPaid()) {
					downloadIcon.setVisibility(View.GONE);
					downloadText.setText(R.string.oc);
				} else if (PurchaseRecordManager.getInstance().isUnlockedForUse(stickerData.getPackageName())) {
					downloadIcon.setVisibility(View.GONE);
					stickerData.setPaid(true);
					downloadText.setText(R.string.oc);
				} else {
					downloadIcon.setVisibility(View.VISIBLE);
					showDownloadingState();
				}
				downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
			} else {
				// Not installed: paid or unlocked for download shows R.string.oh; otherwise
				// R.string.oj with the icon.
				if (stickerData.isPaid()) {
					downloadIcon.setVisibility(View.GONE);
					downloadText.setText(R.string.oh);
				} else if (PurchaseRecordManager.getInstance().isUnlockedForDownload(stickerData.getPackageName())) {
					downloadIcon.setVisibility(View.GONE);
					stickerData.setPaid(true);
					downloadText.setText(R.string.oh);
				} else {
					downloadIcon.setVisibility(View.VISIBLE);
					showDownloadingState();
				}
				downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
			}
		} else {
			// Free items show no icon, only R.string.oc when installed or R.string.oh when not.
			downloadIcon.setVisibility(View.GONE);
			if (isPurchased) {
				downloadText.setText(R.string.oc);
				downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
			} else {
				downloadText.setText(R.string.oh);
				downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
			}
		}
	}

	/**
	 * Only sets the label to R.string.oj; updateDownloadState uses it for items that still need
	 * payment.
	 */
	private void showDownloadingState() {
		downloadText.setText(R.string.oj);
	}

	/**
	 * Close finishes the screen, share opens the share panel and logs a share click, and the
	 * button starts clickDownload with whether the sticker is local.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ach) {
			finish();
		} else if (vid == R.id.ace) {
			onShareClicked();
			BgDataUploader.uploadOperatorEvent("custom_cli_s_sticker");
		} else if (vid == R.id.u_) {
			clickDownload(stickerData instanceof LocalStickerInfo);
		}
	}

	/**
	 * 点击下载并应用按钮
	 * @param playStore
	 */
	public void clickDownload(boolean playStore) {
		// Install flags are re-read at click time, since the app may have been installed or
		// removed since the last redraw.
		stickerData.setInstalled(ShareImageTools.getAppIsInstalled(this, stickerData.getPackageName()));
		stickerData.setZipInstalled(LocalStickerRegistry.getInstance().find(stickerData.getPackageName(), 1) != null);
		String packageName = stickerData.getPackageName();
		// As in updateDownloadState, this holds the app-installed flag.
		boolean isPurchased = stickerData.isInstalled();
		// True selects the market path: a local sticker needs product type 0; a remote one is
		// false only for product type 1, e.g. type 3 or 2 gives true and type 1 gives false, which
		// leads to the in-app download path.
		boolean isInstalled = playStore ? stickerData.isProductType(0) : (stickerData.getProductType() == 3 ? true
				: (stickerData.getProductType() == 1 ? false : true));
		if (isInstalled) {
			// Market path for a paid item: paid and installed uses it, paid but not installed
			// opens a market page, and unpaid opens the purchase dialog.
			if (stickerData.needsPayment(1)) {
				if (stickerData.isPaid()) {
					if (isPurchased) {
						useSticker();
					} else {
						DownloadTracker.trackDownloadClick();
						if (playStore) {
							// Local stickers open their Play Store listing built from the package
							// name; remote ones open their own download URL.
							MarketUtils.openMarketPage(this, "https://play.google.com/store/apps/details?id=" + packageName);
						} else {
							MarketUtils.openMarketPage(this, stickerData.getDownloadUrl());
						}
						BgDataUploader.uploadOperatorEvent("custom_d_cli_d_sticker");
						BgDataUploader.uploadReferrerOnly("custom_cli_down_sticker", packageName);
						// The click statistic carries the package, the store entrance, fixed 2 and
						// 3, "-1", the more-store entrance and the detail entrance.
						BgDataUploader.uploadTabPosition("n_store_cli_down", packageName, String.valueOf(storeEntrance), String.valueOf(2),
								String.valueOf(3), "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
					}
				} else {
					// The purchase dialog is created once and reused; its listener routes the
					// chosen action to subscription or payment.
					if (purchaseManager == null) {
						purchaseManager = new PurchaseDialog(StickerDetailActivity.this);
						purchaseManager.setListener(purchaseResultListener);
					}
					purchaseManager.show(stickerData);
					BgDataUploader.uploadOperatorEvent("custom_d_cli_b_sticker");
					BgDataUploader.uploadTabPosition("n_store_cli_down", packageName, String.valueOf(storeEntrance), String.valueOf(2),
							String.valueOf(3), "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
				}
			} else {
				// Free item on the market path: installed uses it, otherwise the market page
				// opens.
				if (isPurchased) {
					useSticker();
				} else {
					DownloadTracker.trackDownloadClick();
					if (playStore) {
						MarketUtils.openMarketPage(this, "https://play.google.com/store/apps/details?id=" + stickerData.getPackageName());
					} else {
						MarketUtils.openMarketPage(this, stickerData.getDownloadUrl());
					}
					BgDataUploader.uploadOperatorEvent("custom_d_cli_d_sticker");
					BgDataUploader.uploadReferrerOnly("custom_cli_down_sticker", stickerData.getPackageName());
					BgDataUploader.uploadTabPosition("n_store_cli_down", packageName, String.valueOf(storeEntrance), String.valueOf(2),
							String.valueOf(3), "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
				}
			}
		} else {
			// In-app download path; it downloads only when the sticker is not local, while the tab
			// statistic is uploaded in both cases.
			if (stickerData.needsPayment(1)) {
				if (stickerData.isPaid()) {
					if (isPurchased) {
						useSticker();
					} else {
						if (!playStore) {
							DownloadTracker.trackDownloadClick();
							// When ads may be shown, the download ad is shown first and the
							// download starts 1000 ms later through the button's handler;
							// otherwise it starts at once.
							if (AdEligibility.canShowAds()) {
								// The first preview image, if any, is handed to the ad as its
								// picture; otherwise null.
								String imageUrl = null;
								if (stickerData.getPreviewImages() != null && stickerData.getPreviewImages().length > 0) {
									imageUrl = stickerData.getPreviewImages()[0];
								}
								if (stickerData.needsPayment(1)) {
									downloadHelper.showDownloadAd(2, imageUrl);
								} else {
									downloadHelper.showFreeDownloadAd(true, 2, imageUrl);
								}
								downloadButton.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Reads the stickerData field when the delay ends.
										DownloadManager.getInstance().startDownload(stickerData, 2);
									}
								}, 1000);
							} else {
								DownloadManager.getInstance().startDownload(stickerData, 2); // 开始下载
							}
							BgDataUploader.uploadOperatorEvent("custom_d_cli_d_sticker");
							BgDataUploader.uploadReferrerOnly("custom_cli_down_sticker", stickerData.getPackageName());
						}
						BgDataUploader.uploadTabPosition("n_store_cli_down", packageName, String.valueOf(storeEntrance), String.valueOf(2),
								String.valueOf(3), "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
					}
				} else {
					if (purchaseManager == null) {
						purchaseManager = new PurchaseDialog(StickerDetailActivity.this);
						purchaseManager.setListener(purchaseResultListener);
					}
					purchaseManager.show(stickerData);
					BgDataUploader.uploadOperatorEvent("custom_d_cli_b_sticker");
					BgDataUploader.uploadTabPosition("n_store_cli_down", packageName, String.valueOf(storeEntrance), String.valueOf(2),
							String.valueOf(3), "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
				}
			} else {
				// Free item: installed uses it, otherwise the same ad-then-download sequence as
				// the paid branch.
				if (isPurchased) {
					useSticker();
				} else {
					if (!playStore) {
						DownloadTracker.trackDownloadClick();
						if (AdEligibility.canShowAds()) {
							String imageUrl = null;
							if (stickerData.getPreviewImages() != null && stickerData.getPreviewImages().length > 0) {
								imageUrl = stickerData.getPreviewImages()[0];
							}
							if (stickerData.needsPayment(1)) {
								downloadHelper.showDownloadAd(2, imageUrl);
							} else {
								downloadHelper.showFreeDownloadAd(true, 2, imageUrl);
							}
							downloadButton.postDelayed(new Runnable() {
								@Override
								public void run() {
									DownloadManager.getInstance().startDownload(stickerData, 2);
								}
							}, 1000);
						} else {
							DownloadManager.getInstance().startDownload(stickerData, 2); // 开始下载
						}
						BgDataUploader.uploadOperatorEvent("custom_d_cli_d_sticker");
						BgDataUploader.uploadReferrerOnly("custom_cli_down_sticker", stickerData.getPackageName());
					}
					BgDataUploader.uploadTabPosition("n_store_cli_down", packageName, String.valueOf(storeEntrance), String.valueOf(2),
							String.valueOf(3), "-1", String.valueOf(moreStoreEntrance), String.valueOf(detailStoreEntrance));
				}
			}
		}
	}

	/**
	 * Opens the sticker in the editor or camera, chosen by entrance; the editor checks come first,
	 * either the source or the detail entrance can match, and anything else uses the default
	 * launcher.
	 */
	private void useSticker() {
		if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isEditorEntrance(storeEntrance) || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isEditorEntrance(detailStoreEntrance)) {
			ImageEditActivity.startImageEditActivityGoToAddEmojiNewIntent(this, stickerData.getPackageName());
		} else if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isCameraEntrance(storeEntrance) || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isCameraEntrance(detailStoreEntrance)) {
			StickerLauncher.launchWithSticker(this, stickerData.getPackageName());
		} else {
			ActivityLauncher.launchWithSticker(this, stickerData.getPackageName());
		}
		BgDataUploader.uploadOperatorEvent("custom_d_cli_a_sticker");
	}

	/**
	 * Maps progress to the button: below 0 resets to R.string.oh and enables it, 0 shows "0%" with
	 * the bar hidden and disabled, 1 to 99 shows e.g. "42%" with the bar visible and disabled, and
	 * 100 or more shows R.string.gq and enables it.
	 */
	public void updateViewProgress(int progress) {
		String text = "";
		if (progress < 0) {
			text = getResources().getString(R.string.oh);
			downloadProgressBar.setVisibility(View.GONE);
			downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
			downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
			downloadButton.setEnabled(true);
		} else if (progress == 0) {
			text = progress + "%";
			downloadProgressBar.setVisibility(View.GONE);
			downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_default);
			downloadProgressBar.setProgress(progress);
			downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
			downloadButton.setEnabled(false);
		} else if (progress >= 0 && progress < 100) {
			text = progress + "%";
			downloadProgressBar.setVisibility(View.VISIBLE);
			downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_default);
			downloadProgressBar.setProgress(progress);
			downloadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
			downloadButton.setBackgroundResource(R.drawable.filter_store_btn_selector);
			downloadButton.setEnabled(false);
		} else if (progress >= 100) {
			text = getResources().getString(R.string.gq);
			downloadProgressBar.setVisibility(View.GONE);
			downloadProgressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
			downloadButton.setBackgroundResource(R.drawable.filter_store_download_begin);
			downloadButton.setEnabled(true);
		}
		downloadText.setText(text);

		// The helper gets every progress value, including negative and finished ones.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				downloadHelper.onProgress(progress);
			}

		});
	}

	/**
	 * Resets the button to its not-downloaded look, tells the helper and shows a failure toast.
	 */
	private void onDownloadFailed() {
		downloadButton.setEnabled(true);
		downloadText.setText(R.string.oh);
		downloadButton.setBackgroundResource(R.drawable.filter_store_download_finish);
		downloadHelper.onDownloadFailed();
		Toast.makeText(this, R.string.fp, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onColorChanged() {
		super.onColorChanged();
	}

	@Override
	public void onThemeChanged() {
		super.onThemeChanged();
	}

	/**
	 * The subscription dialog gets first chance at any result; if it takes it, nothing else runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(subscriptionHelper != null && subscriptionHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		// Request code 1009 results go to PayManager, which exists only if a payment was started.
		if (requestCode == 1009){
			if (unlockHelper != null) {
				unlockHelper.onActivityResult(requestCode, resultCode, data);
			}
		} 
	}

	// 分享图片部分↓↓↓
	private View sharePanel;
	/**
	 * The share grid and its adapter are created the first time the panel opens.
	 */
	private GridView shareGrid;
	private ShareImageAdapter shareAdapter;
	/**
	 * Found in initViews; it is shown and hidden together with the share panel.
	 */
	private View dimOverlay;

	private void onShareClicked() {
		openSharePanel();
	}

	/**
	 * Opens the panel with the larger bottom padding and the short list of top share targets.
	 */
	private void openSharePanel() {
		showSharePanel(true);
		updateShareList(true);
	}

	/**
	 * A prefix string followed by the sticker's download URL, or by its Play Store listing when
	 * the URL is empty; the prefix is R.string.ox for true and R.string.oy for false, and this
	 * class passes false.
	 */
	public String getShareMessage(boolean default_common) {
		String shareUrl = stickerData.getDownloadUrl();
		if (!TextUtils.isEmpty(shareUrl)) {
			return default_common ? getResources().getString(R.string.ox) + shareUrl : getResources().getString(R.string.oy) + shareUrl;
		} else {
			return default_common ? getResources().getString(R.string.ox) + "https://play.google.com/store/apps/details?id=" + stickerData.getPackageName()
					: getResources().getString(R.string.oy) + "https://play.google.com/store/apps/details?id=" + stickerData.getPackageName();
		}
	}
	
	/**
	 * Same URL choice as getShareMessage, without the prefix.
	 */
	public String getUrl(){
		String shareUrl = stickerData.getDownloadUrl();
		return TextUtils.isEmpty(shareUrl) ? "https://play.google.com/store/apps/details?id=" + stickerData.getPackageName() : shareUrl;
	}

	/**
	 * Inflates the share panel from its ViewStub on first use; if the stub is gone, the already
	 * inflated panel is found by id. Listeners are attached only on that first call.
	 */
	private void showSharePanel(boolean moreFlag) {
		if (sharePanel == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.mh);
			if (stub == null) {
				sharePanel = findViewById(R.id.mi);
			} else {
				sharePanel = stub.inflate();
			}
			shareGrid = (GridView) sharePanel.findViewById(R.id.p9);
			shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (view instanceof ShareImageItem) {
						ShareImageItem.ShareItemData itemData = ((ShareImageItem) view).getItemData();
						// An entry with no package name expands the grid to every share target
						// instead of sharing.
						if (itemData.getPackageName() == null) {
							updateShareList(false);
						} else if (ShareImageTools.getAppIsInstalled(StickerDetailActivity.this, itemData.getPackageName())) {
							// Shares the text message to the chosen app, closes the panel and
							// shows a toast if no activity handled it.
							boolean hasActivity = ShareImageTools.startCommonShareTextActivity(StickerDetailActivity.this, itemData.getPackageName(),
									itemData.getClassName(), getShareMessage(false));
							sharePanel.setVisibility(View.GONE);
							dimOverlay.setVisibility(View.GONE);
							if (!hasActivity) {
								Toast.makeText(StickerDetailActivity.this, R.string.la, Toast.LENGTH_SHORT).show();
							}
						} else {
							// A listed app that is no longer installed only gets the same toast.
							Toast.makeText(StickerDetailActivity.this, R.string.la, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			// Replaces the overlay touch listener set in initViews with one of the same behaviour.
			dimOverlay.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sharePanel.setVisibility(View.GONE);
					dimOverlay.setVisibility(View.GONE);
					return true;
				}
			});
		}
		// A bottom padding of 18 dp with moreFlag, 10 dp without.
		if (moreFlag) {
			shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(), shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 18));
		} else {
			shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(), shareGrid.getPaddingRight(), ImageUtils.dpToPx(getResources(), 10));
		}
		sharePanel.setVisibility(View.VISIBLE);
		dimOverlay.setVisibility(View.VISIBLE);
	}

	/**
	 * The first call creates the adapter with the top three targets whatever the flag; later calls
	 * pick the short list at wrap-content height (true) or every share target at a fixed height
	 * (false).
	 */
	private void updateShareList(boolean flag) {
		if (shareAdapter == null) {
			shareAdapter = new ShareImageAdapter(this, ShareImageTools.getTop3ShareTools(this, 3, false, false));
			shareGrid.setAdapter(shareAdapter);
		} else {
			if (flag) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				shareGrid.setLayoutParams(layoutParams);
				shareAdapter.setData(ShareImageTools.getTop3ShareTools(this, 3, false, false));
				shareAdapter.notifyDataSetChanged();
			} else {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
				// Two thirds of the screen height minus R.dimen.m0, e.g. 1920 px gives 1280 px
				// minus that dimension.
				layoutParams.height = ImageUtils.screenHeight * 2 / 3
						- getResources().getDimensionPixelSize(R.dimen.m0);
				shareGrid.setLayoutParams(layoutParams);
				shareAdapter.setData(ShareImageTools.getAllShareTextTools(this));
				shareAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open share panel and consumes the key; otherwise normal back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && sharePanel != null && sharePanel.getVisibility() == View.VISIBLE) {
			sharePanel.setVisibility(View.GONE);
			dimOverlay.setVisibility(View.GONE);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	// ↑↑↑
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These are static registries, so the activity removes its listeners here along with
		// releasing the dialogs and helpers.
		PayManager.removePayCallback(unlockCallback);
		PurchaseDialog.removeListener(purchaseStateListener);
		if (unlockHelper != null) {
			unlockHelper.release();
		}
		if (purchaseManager != null) {
			purchaseManager.release();
		}
		if (previewAdapter != null) {
			previewAdapter.destroy();
		}
		if (subscriptionHelper != null) {
			subscriptionHelper.release();
		}
		// Each ad wrapper that was loaded is destroyed; the filler wrapper has no destroy step
		// here.
		if (fbAdWrapper != null) {
			fbAdWrapper.destroy();
		}
		if (admobContentAdWrapper != null) {
			admobContentAdWrapper.destroy();
		}
		if (admobInstallAdWrapper != null) {
			admobInstallAdWrapper.destroy();
		}
		if (mopubAdWrapper != null) {
			mopubAdWrapper.destroy();
		}
		if (downloadHelper != null) {
			downloadHelper.release();
		}
		// Removes the listener added in initViews so the download manager stops calling into this
		// activity.
		DownloadManager.getInstance().removeListener(downloadListener);
	}

	/**
	 * An app uninstall clears the installed flag and removes the registry entry of kind 0; any
	 * other removal clears only the zip flag.
	 */
	@Override
	public void onStickerUninstalled(String packageName, boolean isPlugedIn) {
		super.onStickerUninstalled(packageName, isPlugedIn);
		if (stickerData != null && packageName.equals(stickerData.getPackageName())) {
			if (isPlugedIn) {
				stickerData.setInstalled(false);
				LocalStickerRegistry.getInstance().remove(stickerData.getPackageName(), 0);
			} else {
				stickerData.setZipInstalled(false);
			}
			updateDownloadState();
			// A local sticker with no installed app closes the screen, since its previews came
			// from that package.
			if (stickerData instanceof LocalStickerInfo && !stickerData.isInstalled()) {
				finish();
			}
		}
	}

	/**
	 * An app install sets the installed flag and adds a registry entry with name, package, icon
	 * and paid state; otherwise only the zip flag is set.
	 */
	@Override
	public void onStickerInstalled(String packageName, final boolean isPlugedIn) {
		super.onStickerInstalled(packageName, isPlugedIn);
		if (stickerData != null && packageName.equals(stickerData.getPackageName())) {
			if (isPlugedIn) {
				stickerData.setInstalled(true);
					LocalStickerRegistry.getInstance().add(
						StatisticEvent.create(stickerData.getName(), stickerData.getPackageName(),
								stickerData.getIcon(), stickerData.isPaid())
					);
			} else {
				stickerData.setZipInstalled(true);
			}
			updateDownloadState();
		}
	}
	
	/**
	 * True while a sticker popup is open; it stops a second popup opening over it.
	 */
	private boolean popupShowing = false;

	// 广告部分↓↓↓

	private FacebookAdWrapper fbAdWrapper;
	/**
	 * Each wrapper is set by the ad callback according to the ad object's class, and the
	 * non-filler ones are destroyed in onDestroy.
	 */
	private AdmobContentAdWrapper admobContentAdWrapper;
	private AdmobInstallAdWrapper admobInstallAdWrapper;
	private MoPubAdWrapper mopubAdWrapper;
	private FillerAdWrapper fillerAdWrapper;
	/**
	 * Rendered ad handed to each new popup; null until an ad view is built and again after the
	 * user closes it.
	 */
	private View adView;
	/**
	 * SDK wrapper and module data kept for impression and click statistics.
	 */
	private SdkAdSourceAdWrapper sdkAdWrapper;
	private BaseModuleDataItemBean moduleDataItem;
	/**
	 * Reset by loadAd and set by the first popup that shows the ad, so the impression is reported
	 * once per load.
	 */
	private boolean adShownOnce;
	/**
	 * Set when a popup opens with a StickerAdView.
	 */
	private AdCloseListener adCloseListener;

	/**
	 * When getAdType() is 2, the first entry of the SDK source list is wrapped by the class of its
	 * ad object; otherwise a filler wrapper is made from the first ad info if it has an icon.
	 * Then, if a usable ad exists and the activity is not finishing, the ad view is built on the
	 * UI thread.
	 */
	private AdSdkManager.ILoadAdvertDataListener advertListener = new AdSdkManager.ILoadAdvertDataListener() {
		@Override
		public void onAdInfoFinish(boolean success, AdModuleInfoBean adModuleInfoBean) {

			if (adModuleInfoBean != null) {
				if (adModuleInfoBean.getAdType() == 2) {
					SdkAdSourceAdInfoBean adInfoBean = adModuleInfoBean
							.getSdkAdSourceAdInfoBean();
					moduleDataItem = adModuleInfoBean.getModuleDataItemBean();
					if (adInfoBean != null) {
						List<SdkAdSourceAdWrapper> adWrapperList = adInfoBean
								.getAdViewList();
						// An empty or null list leaves sdkAdWrapper null, so no SDK wrapper is
						// created.
						sdkAdWrapper = (adWrapperList != null && !adWrapperList.isEmpty()) ? adWrapperList.get(0) : null;
						Object baseObject = sdkAdWrapper != null ? sdkAdWrapper.getAdObject() : null;
						if (baseObject instanceof NativeAd) {
							if (DebugLog.isDebug()) {
								DebugLog.d(getClass().getSimpleName(),
										"sticker detail Native广告位FB广告加载成功");
							}
							fbAdWrapper = new FacebookAdWrapper((NativeAd) baseObject);
						} else if (baseObject instanceof NativeContentAd) {
							admobContentAdWrapper = new AdmobContentAdWrapper(
									(NativeContentAd) baseObject);
							if (DebugLog.isDebug()) {
								DebugLog.d(getClass().getSimpleName(),
										"sticker detail Native广告位Admob NativeContentAd广告加载成功");
							}
						} else if (baseObject instanceof NativeAppInstallAd) {
							admobInstallAdWrapper = new AdmobInstallAdWrapper(
									(NativeAppInstallAd) baseObject);
							if (DebugLog.isDebug()) {
								DebugLog.d(getClass().getSimpleName(),
										"sticker detail Native广告位Admob NativeAppInstallAd广告加载成功");
							}
						} else if (baseObject instanceof com.mopub.nativeads.NativeAd) {
							mopubAdWrapper = new MoPubAdWrapper(
									(com.mopub.nativeads.NativeAd) baseObject);
							if (DebugLog.isDebug()) {
								DebugLog.d(getClass().getSimpleName(),
										"sticker detail Native广告位MoPub NativeAd广告加载成功");
							}
						}
					}
				} else {
					// A filler ad needs a non-empty list whose first entry and its icon are
					// non-null.
					if (adModuleInfoBean.getAdInfoList() != null
							&& adModuleInfoBean.getAdInfoList().size() > 0
							&& adModuleInfoBean.getAdInfoList().get(0) != null
							&& adModuleInfoBean.getAdInfoList().get(0).getIcon() != null) {
						fillerAdWrapper = new FillerAdWrapper(adModuleInfoBean
								.getAdInfoList().get(0));

						if (DebugLog.isDebug()) {
							DebugLog.d(getClass().getSimpleName(),
									"sticker detail Native广告位离线广告加载成功"
											+ fillerAdWrapper.getAdInfo().getModuleId());
						}
					}
				}
					
				// Goes on when the Facebook ad is loaded or any other wrapper exists, e.g. an
				// unloaded Facebook ad with every other wrapper null builds nothing.
				if (!((fbAdWrapper == null || !fbAdWrapper.getNativeAd().isAdLoaded()) &&
					admobContentAdWrapper == null &&
					admobInstallAdWrapper == null &&
					fillerAdWrapper == null &&
					mopubAdWrapper == null) && !isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Tried in a fixed order: loaded Facebook, AdMob content, AdMob
							// install, filler, then MoPub; each view is made 80 dp tall.
							if (previewAdapter != null) {
								if (fbAdWrapper != null && fbAdWrapper.getNativeAd().isAdLoaded()) {
									StickerAdView adView = new StickerAdView(
											StickerDetailActivity.this);
									// Gets the current adCloseListener, which may still be null if
									// no popup has opened yet.
									adView.setAdCloseListner(adCloseListener);
									adView.load(fbAdWrapper.getNativeAd(),
											ImageUtils
											.dpToPx(getResources(), 80));
									StickerDetailActivity.this.adView = adView;
								} else if (admobContentAdWrapper != null) {
									StickerAdmobAdView adView = AdmobViewFactory.getInstance()
											.createStickerView(admobContentAdWrapper.getAd(),
													StickerDetailActivity.this);
									adView.load(ImageUtils
											.dpToPx(getResources(), 80));
									StickerDetailActivity.this.adView = adView;
								} else if (admobInstallAdWrapper != null) {
									StickerAdmobAdView adView = AdmobViewFactory.getInstance()
											.createStickerView(admobInstallAdWrapper.getAd(),
													StickerDetailActivity.this);
									adView.load(ImageUtils
											.dpToPx(getResources(), 80));
									StickerDetailActivity.this.adView = adView;
								} else if (fillerAdWrapper != null) {
									StickerFillerAdView adView = new StickerFillerAdView(
											StickerDetailActivity.this);
									adView.load(fillerAdWrapper.getAdInfo(),
											ImageUtils
											.dpToPx(getResources(), 80));
									StickerDetailActivity.this.adView = adView;
								} else if(mopubAdWrapper != null) {
									com.mopub.nativeads.NativeAd mopubAd = mopubAdWrapper.getAd();
									// The MoPub view is created, prepared and rendered, and its
									// listener reports impressions and clicks with the stored SDK
									// data.
									View mopubView = mopubAd.createAdView(CameraApp.getApplication(), null);
									mopubAd.prepare(mopubView);
									mopubAd.renderAdView(mopubView);
									mopubAd.setMoPubNativeEventListener(new com.mopub.nativeads.NativeAd.MoPubNativeEventListener() {
										
										@Override
										public void onImpression(View arg0) {
											if (sdkAdWrapper != null && moduleDataItem != null) {
												AdSdkApi.sdkAdShowStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper,
														AdConstants.STICKER_DETAIL_POSITION);
											}
										}
										
										@Override
										public void onClick(View arg0) {
											if (sdkAdWrapper != null && moduleDataItem != null) {
												AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.STICKER_DETAIL_POSITION);
											}
										}
									});

									// The ad layout's container is resized to 80 dp to match the
									// other ad views.
									RelativeLayout container = (RelativeLayout) mopubView
											.findViewById(R.id.g9);
									LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container
											.getLayoutParams();
									params.height = ImageUtils
											.dpToPx(
													getResources(),
													80);
									container.setLayoutParams(params);

									// This branch has no local adView, so this sets the activity's
									// field.
									adView = mopubView;
								}
							}
						}
					});
				}

			}
		}

		@Override
		public void onAdImageFinish(
				AdModuleInfoBean adModuleInfoBean) {
		}

		@Override
		public void onAdFail(int statusCode) {
		}

		@Override
		public void onAdShowed(Object adObject) {
		}

		// Reports the click only when both the SDK wrapper and module data were stored.
		@Override
		public void onAdClicked(Object adObject) {
			if (sdkAdWrapper != null && moduleDataItem != null) {
				AdSdkApi.sdkAdClickStatistic(CameraApp.getApplication(), moduleDataItem, sdkAdWrapper, AdConstants.STICKER_DETAIL_POSITION);
			}
		}

		@Override
		public void onAdClosed(Object adObject) {
		}

	};

	/**
	 * Clears the once-only impression flag, then asks for a small native ad whose result arrives
	 * through advertListener.
	 */
	private void loadAd() {
		adShownOnce = false;
		AdManager2.getInstance().loadSmallNativeAd(
				new WeakAdDataListener(advertListener));
	}

	// ↑↑↑

	// 推荐部分↓↓↓
	private void loadRecommendList() {
		// The result is posted to the UI thread because it adds views.
		storeListCallback = new DataCallback<List<StoreItem>>() {

			@Override
			public void onResult(int code, final List<StoreItem> data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addRecommendedItems(data);
					}
				});
			}
		};
		StoreNetUtil.getInstance().requestRecommendList(new WeakReference<DataCallback<List<StoreItem>>>(storeListCallback));
	}

	/**
	 * Keeps at most three items whose package differs from this sticker, e.g. [self, A, B, C, D]
	 * gives A, B, C; a null or empty list, or one holding only this sticker, adds nothing and
	 * leaves the container hidden.
	 */
	private void addRecommendedItems(List<StoreItem> items) {
		ArrayList<StoreItem> recommends = new ArrayList<StoreItem>(3);
		if (items == null || items.size() == 0) {
			return;
		}
		int count = items.size();
		for (int i = 0; i < count; i++) {
			StoreItem item = items.get(i);
			if (!stickerData.getPackageName().equals(item.getPackageName())) {
				recommends.add(item);
				if (recommends.size() == 3) {// 仅展示三个
					break;
				}
			}
		}
		if (recommends.size() == 0) { // 全都是本身，没有更多的推荐
			return;
		}
		count = recommends.size();
		for (int i = 0; i < count; i++) {
			StoreItem item = recommends.get(i);
			// Inflated with no parent; the row is added to the container below.
			View itemView = getLayoutInflater().inflate(R.layout.jq, null,
					false);
			KPNetworkImageView thumbView = (KPNetworkImageView) itemView
					.findViewById(R.id.acn);
			TextView titleView = (TextView) itemView.findViewById(R.id.aco);
			TextView descView = (TextView) itemView.findViewById(R.id.acp);
			ImageView downloadView = (ImageView) itemView.findViewById(R.id.acq);
			thumbView.setImageUrl(item.getImageUrl());
			titleView.setText(item.getTitle());
			descView.setText(item.getDescription());
			// The item is stored as the tag so the click handler can read its map id.
			itemView.setTag(item);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag instanceof StoreItem) {
						// All three entrance cases currently open the detail page with the same
						// arguments.
						if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isEditorEntrance(storeEntrance) || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isEditorEntrance(detailStoreEntrance)) {
							StoreNavigator.openStoreDetail(StickerDetailActivity.this, ((StoreItem) tag).getMapId(), storeEntrance, moreStoreEntrance,
									StoreNavigator.DETAIL_RECOMMEND);
						} else if (StoreNavigator.StoreEntranceChecks.EntranceSourceChecks.isCameraEntrance(storeEntrance) || StoreNavigator.StoreEntranceChecks.EntranceKindChecks.isCameraEntrance(detailStoreEntrance)) {
							StoreNavigator.openStoreDetail(StickerDetailActivity.this, ((StoreItem) tag).getMapId(), storeEntrance, moreStoreEntrance,
									StoreNavigator.DETAIL_RECOMMEND);
						} else {
							StoreNavigator.openStoreDetail(StickerDetailActivity.this, ((StoreItem) tag).getMapId(), storeEntrance, moreStoreEntrance,
									StoreNavigator.DETAIL_RECOMMEND);
						}
					}
				}
			});
			// The container is made visible when its first row is added.
			recommendContainer.addView(itemView);
			if (recommendContainer.getVisibility() != View.VISIBLE) {
				recommendContainer.setVisibility(View.VISIBLE);
			}
		}
	}

}
