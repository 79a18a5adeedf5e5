/*
 * A store banner tile that shows one item's title, a static or GIF preview, a "new" badge and a
 * download/status button. setData binds the first extra of a BannerGroupData through bindData.
 * bindData picks the button label, background and colour from dataType, payment, installed and VIP
 * state. For types 1 and 3, and for type 2 in download mode 1, it also registers a fresh
 * DownloadListener with the DownloadManager singleton. That listener sends progress to
 * updateProgress on the UI thread and re-runs bindData on state changes, so the button follows a
 * running download.
 */
package com.jalvanex.camera.store.view.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.droidsonroids.gif.GifImageView;
import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.filterstore.download.DownloadListener;
import com.jalvanex.camera.filterstore.download.DownloadManager;
import com.jalvanex.camera.filterstore.gif.GifLoader;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.filterstore.sticker.PayableSticker;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.store.theme.StoreThemeItem;
import com.jalvanex.camera.store.filter.StoreFilterItem;
import com.jalvanex.camera.store.view.IStorePage;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.theme.ThemeManager;
import com.jalvanex.camera.utils.DensityUtils;
import com.jalvanex.camera.utils.EnvUtils;

public class StoreBannerItem extends RelativeLayout {
	private TextView titleView; 
	private KPNetworkImageView bannerImage;
	private GifImageView gifImage;
	private ImageView newBadge; // New 标识
	
	
	private LinearLayout downLayout; // 下载
	private TextView downText;
	private ProgressBar progressBar;
	private ImageView downIcon;
	
	/**
	 * The item currently bound; the click handlers and the download listener read this field when
	 * they fire, so they always act on the latest bind, and before any bind they see null.
	 */
	private ExtraItem data;
	/**
	 * The one listener this view keeps registered with DownloadManager; a bind that reaches the
	 * download branch removes any previous one and registers a replacement.
	 */
	private DownloadListener downloadListener;
	private CustomThemeActivity activity;
	/**
	 * Kept so that onStateChanged can rebind the same item with the same type.
	 */
	private int dataType;
	
	private IStorePage.ItemClickListener listener;
	
	public StoreBannerItem(Context context, IStorePage.ItemClickListener listener) {
		super(context);
		
		// The cast throws ClassCastException unless the view is built from a CustomThemeActivity,
		// which is later needed for runOnUiThread, isFinishing and the listener tag.
		activity = (CustomThemeActivity) context;
		this.listener = listener;
		
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.jr, this, true);
		// Descendants never take focus, so focus stays on this layout itself.
		setDescendantFocusability(RelativeLayout.FOCUS_BLOCK_DESCENDANTS);
		setBackgroundResource(R.color.transpant);
		
		titleView = (TextView) findViewById(R.id.act);
		bannerImage = (KPNetworkImageView) findViewById(R.id.acr);
		gifImage = (GifImageView) findViewById(R.id.acs);
		newBadge = (ImageView) findViewById(R.id.acx);
		downLayout = (LinearLayout) findViewById(R.id.u_);
		downText = (TextView) findViewById(R.id.acw);
		progressBar = (ProgressBar) findViewById(R.id.acv);
		downIcon = (ImageView) findViewById(R.id.aca);
		
		bannerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(data, bannerImage, false);
				}
			}
		});
		gifImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(data, gifImage, false);
				}
			}
		});
		downText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The download click always passes bannerImage as the view, even when the GIF
					// view is the one shown.
					listener.onDownloadClick(data, bannerImage);
				}
			}
		});
	}
	
	/**
	 * Only BannerGroupData is bound; any other BannerItemData leaves the view unchanged, and a
	 * group with no extras throws on get(0).
	 */
	public void setData(BannerItemData itemData) {
		if (itemData instanceof BannerGroupData) {
			BannerGroupData data = (BannerGroupData) itemData;
			ExtraItem item = data.getExtras().get(0);
			bindData(item, data.getDataType());
		}
	}
	
	private void bindData(ExtraItem data, int dataType) {
		this.data = data;
		this.dataType = dataType;
		
		if (data != null) {
			
			// Types 1 and 3 always take this tracked-download branch, and type 2 does only when
			// its download mode is 1; every other case takes the else branch, which hides the
			// progress bar and labels items by installed state and the current theme.
			if (dataType == 1 || dataType == 3 || (dataType == 2 && data.getDownloadMode() == 1)) {
				/** 下载状态显示 */
				if (dataType == 2) {
					// For type 2 items that need payment: paid and installed shows oc with white
					// text; paid and not installed shows oh; unpaid and installed shows oj; unpaid
					// and not installed shows oh for a VIP user and oj otherwise, all with
					// accent-coloured text.
					if (data.needsPayment(1)) {
						if (data.isPaid()) {
							if (data.isInstalled()) {
								setDownText(R.string.oc, R.drawable.store_download_complete_button_selector, Color.WHITE);
							} else {
								setDownText(R.string.oh, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color));
							}
						} else {
							if (data.isInstalled()) {
								setDownText(R.string.oj, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color));
							} else {
								if (EnvUtils.isVipUser()) {
									setDownText(R.string.oh, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color));
								} else {
									setDownText(R.string.oj, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color));
								}
							}
						}
					} else {
						if (data.isInstalled()) {
							setDownText(R.string.oc, R.drawable.store_download_complete_button_selector, Color.WHITE);
						} else {
							setDownText(R.string.oh, R.drawable.store_download_button_selector, getContext().getResources().getColor(R.color.accent_color));
						}
					}
				} else {
					// Installed is checked before payment here, so an installed item shows oc
					// whatever its payment state; only the unpaid, non-VIP case passes true to
					// show the icon.
					if (data.isInstalled()) {
						setDownText(R.string.oc, R.drawable.filter_store_download_begin, Color.WHITE);
					} else if (data.needsPayment(1)) {
						if (data.isPaid()) {
							setDownText(R.string.oh, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white));
						} else {
							if (EnvUtils.isVipUser()) {
								setDownText(R.string.oh, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white));
							} else {
								setDownText(R.string.oj, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white), true);
							}
						}
					} else {
						setDownText(R.string.oh, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white));
					}
				}
				
				// Download state and progress are looked up by the package name, matching
				// getPackageName in the listener.
				String itemId = data.getPackageName();
				// The old listener is removed before a new one is registered; without that, every
				// rebind, including the one triggered by onStateChanged, would stack another
				// listener on the manager for this same view.
				if (downloadListener == null) {
					downloadListener = createDownloadListener();
				} else {
					DownloadManager.getInstance().removeListener(downloadListener);
					downloadListener = createDownloadListener();
				}
				DownloadManager.getInstance().addListener(downloadListener);
				int downloadState = DownloadManager.getInstance().getState(itemId);
				// STATE_IDLE hides the bar; any other state shows it with the manager's current
				// progress, so a download already running when the view is rebound is picked up.
				if (downloadState == DownloadManager.STATE_IDLE) {
					hideProgress();
				} else {
					showProgress();
					int progress = DownloadManager.getInstance().getProgress(itemId);
					updateProgress(progress);
				}
				
			} else {
				hideProgress();
				if (data.needsPayment(1)) {
					if (data.isPaid()) {
						if (data.isInstalled()) {
							// 当前正在使用的主题显示不同文字
							if (ThemeManager.getInstance().getCurrentThemeId().equals(data.getId())) {
								setDownText(R.string.ob, R.drawable.filter_store_download_begin, Color.WHITE);
							} else {
								setDownText(R.string.oc, R.drawable.filter_store_download_begin, Color.WHITE);
							}
						} else {
							setDownText(R.string.oh, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white));
						}
					} else {
						setDownText(R.string.oj, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white), true);
					}
				} else if (data.isInstalled()) {
					if (ThemeManager.getInstance().getCurrentThemeId().equals(data.getId())) {
						setDownText(R.string.ob, R.drawable.filter_store_download_begin, Color.WHITE);
					} else {
						setDownText(R.string.oc, R.drawable.filter_store_download_begin, Color.WHITE);
					}
				} else {
					setDownText(R.string.oh, R.drawable.filter_store_download_finish, getContext().getResources().getColor(R.color.white));
				}
			}
			
			titleView.setText(data.getName());
			
			// Done after the label so the preview and badge reflect the same item.
			loadImage(data, dataType, gifImage, bannerImage);
			
			if (this.data.getNewFlag() == 1) {
				newBadge.setVisibility(View.VISIBLE);
			} else {
				newBadge.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Chooses one preview URL by dataType and shows it in either the GIF view or the network image
	 * view, hiding the other. Preview strings are split on "##".
	 */
	private void loadImage(ExtraItem data, int dataType, GifImageView giView, KPNetworkImageView imageView) {
				
		if (dataType == 1) { // 取出部分图片
			StoreThemeItem theme = (StoreThemeItem) data;
			String multiStr = theme.getPreviewUrls();
			String[] imgStrs = null;
			// An empty preview string falls back to the FilterLoader.thumbUrls entry for the theme
			// id, which is also written back onto the theme so later binds use it directly.
			if (!TextUtils.isEmpty(multiStr))
				imgStrs = multiStr.split("##");
			else {
				String thumbImg = FilterLoader.thumbUrls.get(theme.getId());
				theme.setPreviewUrls(thumbImg);
				imgStrs = thumbImg.split("##");
			}
			
			// Only a split with exactly two parts is used, and only its second part:
			// "a.png##b.gif" shows b.gif in the GIF view. Any other count shows just the default
			// placeholder.
			if (imgStrs != null && imgStrs.length == 2) {
				String url = imgStrs[1];
				giView.setTag(url);
				if (url.endsWith(".gif")) {
					giView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.GONE);
					
					GifLoader.getInstance().loadGif(url, giView);
				} else {
					giView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
					
					imageView.setDefaultImageResId(R.drawable.filter_store_details_default);
					imageView.setErrorImageResId(R.drawable.filter_store_details_default);
					imageView.setImageUrl(url);
				}
			} else {
				giView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setDefaultImageResId(R.drawable.filter_store_details_default);
			}
			
		} else if (dataType == 2) {
			// Type 2 uses the first of the sticker's image URLs.
			String imgs[] = ((PayableSticker) data).getImageUrls();
			if (imgs != null && imgs.length > 0) {
				String url = imgs[0];
				giView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setDefaultImageResId(R.drawable.filter_store_details_default);
				imageView.setErrorImageResId(R.drawable.filter_store_details_default);
				imageView.setImageUrl(url);
			} else {
				giView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setDefaultImageResId(R.drawable.filter_store_details_default);
			}
		} else if (dataType == 3) {
			// Type 3 uses the first "##" part of any non-empty preview string, with no two-part
			// requirement and no fallback.
			String imgStr = ((StoreFilterItem) data).getPreviewUrls();
			String[] images = null;
			if (!TextUtils.isEmpty(imgStr)) {
				images = imgStr.split("##");
			}
			if (images != null && images.length > 0) {
				giView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setDefaultImageResId(R.drawable.filter_store_details_default);
				imageView.setErrorImageResId(R.drawable.filter_store_details_default);
				imageView.setImageUrl(images[0]);
			} else {
				giView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setDefaultImageResId(R.drawable.filter_store_details_default);
			}
		}
	}
	
	public ExtraItem getData() {
		return data;
	}
	
	/**
	 * showIcon true shows downIcon and keeps only right padding beside it; false hides the icon
	 * and pads both sides. Either way the padding is 4dp converted to pixels.
	 */
	public void setDownText(int resId, int backgroudId, int textColor, boolean showIcon) {
		downText.setText(resId);
		downText.setTextColor(textColor);
		downLayout.setBackgroundResource(backgroudId);
		int padding = DensityUtils.dpToPx(getContext(), 4.0F); // 4dp
		
		if (showIcon) {
			downIcon.setVisibility(View.VISIBLE);
			downText.setPadding(0, 0, padding, 0); // right
		} else {
			downIcon.setVisibility(View.GONE);
			downText.setPadding(padding, 0, padding, 0);
		}
	}
	
	public void setDownText(String text, int backgroudId, int textColor, boolean showIcon) {
		downText.setText(text);
		downText.setTextColor(textColor);
		downLayout.setBackgroundResource(backgroudId);
		int padding = DensityUtils.dpToPx(getContext(), 4.0F); // 4dp
		
		if (showIcon) {
			downIcon.setVisibility(View.VISIBLE);
			downText.setPadding(0, 0, padding, 0); // right
		} else {
			downIcon.setVisibility(View.GONE);
			downText.setPadding(padding, 0, padding, 0);
		}
	}
	
	/**
	 * The three-argument overloads always hide the icon.
	 */
	public void setDownText(int resId, int backgroudId, int textColor) {
		setDownText(resId, backgroudId, textColor, false);
	}
	
	public void setDownText(String text, int backgroudId, int textColor) {
		setDownText(text, backgroudId, textColor, false);
	}

	/**
	 * Enabling the text again lets its click handler fire; showProgress disables it so download
	 * clicks are ignored while the bar is visible.
	 */
	public void hideProgress() {
		downText.setEnabled(true);
		progressBar.setVisibility(View.GONE);
	}

	public void showProgress() {
		downText.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The callbacks read the data field at call time rather than a captured item.
	 */
	private DownloadListener createDownloadListener() {
		return new DownloadListener() {

			@Override
			public String getPackageName() {
				return data.getPackageName();
			}

			@Override
			public String getTag() {
				// The tag is the hosting activity's canonical class name.
				return activity.getClass().getCanonicalName();
			}

			@Override
			public void onProgress(String itemId, final int progress) {

				// Events for other packages or an empty id are dropped. Progress is moved onto the
				// UI thread with runOnUiThread, and dropped once the activity is finishing.
				if (TextUtils.isEmpty(itemId) || !data.getPackageName().equals(itemId)) {
					return;
				}
				if (!activity.isFinishing())
					activity.runOnUiThread(new Runnable() {
						public void run() {
							updateProgress(progress);
						}
					});
			}

			@Override
			public void onStateChanged(String itemId) {

				// Posting to this view's queue runs the rebind on the UI thread; the rebind
				// re-reads state and progress and replaces this listener.
				post(new Runnable() {

					@Override
					public void run() {
						bindData(data, dataType);
					}
				});
			}
		};
	}

	/**
	 * Maps progress to the button: negative resets to oh; 0 shows the bar with "0%"; 1 to 99 shows
	 * "N%" over a transparent background, so 42 gives "42%" with the bar at 42; 100 or more hides
	 * the bar and shows oc.
	 */
	public void updateProgress(int progress) {
		Resources resources = getResources();
		if (progress < 0) {
			String text = resources.getString(R.string.oh);
			progressBar.setBackgroundResource(R.drawable.filter_store_download_finish);
			setDownText(text, R.drawable.filter_store_download_finish, resources.getColor(R.color.white));
		} else if (progress == 0) {
			// Only the 0 case calls showProgress, so a download that reports 0 first also disables
			// the button.
			showProgress();
			String text = progress + "%";
			progressBar.setProgress(progress);

			progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));
			
			setDownText(text, R.drawable.filter_store_download_finish, resources.getColor(R.color.white));
		} else if (progress >= 0 && progress < 100) {
			String text = progress + "%";
			progressBar.setProgress(progress);

			progressBar.setBackgroundResource(R.drawable.filter_store_download_default);
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.filter_details_progress_selector));

			setDownText(text, R.drawable.filter_store_download_transpate, resources.getColor(R.color.white));
		} else if (progress >= 100) {
			hideProgress();
			progressBar.setBackgroundResource(R.drawable.filter_store_download_begin);
			setDownText(R.string.oc, R.drawable.filter_store_download_begin, Color.WHITE);
		}
	}
}
