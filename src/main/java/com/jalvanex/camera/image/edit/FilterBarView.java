/*
 * Shows a horizontal list of image filters and, when an entry is chosen, builds that filter
 * through FilterLoader and hands it to the hosting AbsMediaEditActivity, which renders it and
 * shows either the filter's name or an intensity slider in its bottom bar. Taps, swipes through
 * switchToPreviousFilter and switchToAfterFilter, and results returned from the filter store all
 * update the same three pieces of state: selectedPosition, currentFilterName and currentFilter.
 * The no-filter entry sits at originalPosition, which depends on whether the store has its own
 * button or occupies list index 0. The view must be inflated, so that onFinishInflate runs init,
 * before any method that touches the adapter or the list.
 */
package com.jalvanex.camera.image.edit;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.IDynamicFilter;
import com.jalvanex.camera.R;
import com.jalvanex.camera.Styleables;
import com.jalvanex.camera.background.EditBarHelper;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.image.filter.FilterLoader;
import com.jalvanex.camera.store.util.StoreNavigator;
import com.jalvanex.camera.ui.HorizontalListView;
import com.jalvanex.camera.utils.AppSettings;

import java.util.ArrayList;

public class FilterBarView extends LinearLayout {

	private HorizontalListView listView;
	private FilterAdapter adapter;
	private AbsMediaEditActivity activity;
	private GPUImageFilter currentFilter, originalFilter;
	/**
	 * Kept by name rather than index so that, after the store changes the list, the same filter
	 * can be found again at its new position.
	 */
	private String currentFilterName = "Original";
	/**
	 * Index of the entry that applies originalFilter, fixed at construction; everything below it
	 * is either nothing (0) or the store item (1).
	 */
	private final int originalPosition;
	private int selectedPosition;
	private boolean initialized = false;
	private Bitmap baseBitmap;
	/**
	 * Read from the first attribute of the FilterBarView styleable, defaulting to 2; a value of 3
	 * changes the remark value sent on store clicks, and 2 turns off updates on dynamic filters.
	 */
	private int filterStyle = 2;
	private EditBarHelper barHelper;

	public FilterBarView(Context context) {
		this(context, null);
	}

	public FilterBarView(Context context, final AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					Styleables.Styleable.FilterBarView);
			this.filterStyle = typedArray.getInt(0, 2);
			typedArray.recycle();
		}
		// The context must be an AbsMediaEditActivity, or this cast throws.
		activity = (AbsMediaEditActivity) context;
		// with a separate store button the list starts with "Original", otherwise with the store entry
		originalPosition = AppSettings.isNewFilterLayout() ? 0 : 1;
		selectedPosition = originalPosition;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The helper must exist before init, because init hands it the store button in the new
		// layout.
		barHelper = new EditBarHelper(activity, 1);
		init();
		// Set only after init, so a bitmap given to setBaseBitmap before inflation is just stored
		// and passed to the adapter by init.
		initialized = true;
	}

	public void init() {
		listView = (HorizontalListView) findViewById(R.id.a18);
		if (AppSettings.isNewFilterLayout()) {
			RelativeLayout storeLayout = (RelativeLayout) findViewById(R.id.a0h);
			// In the new layout the store has its own button outside the list, so list taps never
			// open the store.
			barHelper.init(storeLayout, listView, new OnClickListener() {

						@Override
						public void onClick(View v) {
							barHelper.onStoreClick();
							StoreNavigator.openStore(activity, 1006, 1, 3);
							if (filterStyle == 3) {
								BgDataUploader.uploadRemarkEvent(
										"custom_cli_fstore_d", "5");

							} else {
								BgDataUploader.uploadRemarkEvent(
										"custom_cli_fstore_d", "3");
							}
							BgDataUploader.uploadEntranceWithId(
									"click_fstore",
									"-1",
									2);
							BgDataUploader
									.uploadOperatorEvent("custom_click_edit_fstore");
						}
					});
		}
		// Applied whenever the entry at originalPosition is selected, and used as the unfiltered
		// image in dealOnTouch.
		originalFilter = new GPUImageFilter();
		adapter = new FilterAdapter(activity, FilterLoader.getFilterList(activity),
				filterStyle);
		// Hands over a bitmap that setBaseBitmap stored before the adapter existed.
		if (baseBitmap != null)
			adapter.setBaseBitmap(baseBitmap);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// Tapping the entry that is already selected does nothing.
						if (selectedPosition != position) {
							if (AppSettings.isNewFilterLayout()) {
								selectedPosition = position;
								currentFilterName = adapter.getFilterInfo(position).getName();
								adapter.select(position, view);
								listView.setSelection(selectedPosition);
								if (position == originalPosition) {
									activity.applyFilter(originalFilter);
									activity.showInsideBottomBarWithName(currentFilterName);
								} else {
									// The old filter is released before the new one is built; if
									// createFilter returns null, nothing is applied and the bottom
									// bar is left unchanged.
									if (currentFilter != null)
										FilterLoader.releaseFilter(currentFilter);

									FilterInfo info = adapter.getFilterInfo(position);
									GPUImageFilter filter = FilterLoader
											.createFilter(activity, info);
									if (filter != null) {
										currentFilter = filter;
										setFilterUpdateOn(currentFilter);
										activity.applyFilter(currentFilter);
										// Adjustable filters get a slider seeded from the filter's
										// intensity, for example 0.75 becomes 75, labelled with
										// the display name; other filters show only the name.
										if (!FilterLoader.isAdjustable(currentFilter)) {
											activity.showInsideBottomBarWithName(currentFilterName);
										} else {
											activity.showInsideBottomBarWithProgress(
													(int) (FilterLoader
															.getIntensity(filter) * 100),
													info.getDisplayName());
										}
									}
								}
							} else {
								// position 0 is the filter store entry
								if (position == 0) {
									// Opening the store leaves selectedPosition, currentFilterName
									// and currentFilter untouched, so the applied filter survives
									// the trip.
									adapter.clickStoreItem(view);
									StoreNavigator
											.openStore(activity, 1006, 1, 3);
									if (filterStyle == 3) {
										BgDataUploader
												.uploadRemarkEvent("custom_cli_fstore_c",
														"5");
									} else {
										BgDataUploader
												.uploadRemarkEvent("custom_cli_fstore_c",
														"3");
									}
									BgDataUploader
											.uploadEntranceWithId("click_fstore",
													"-1",
													2);
									BgDataUploader
											.uploadOperatorEvent("custom_click_edit_fstore");
								} else {
									// From here on the steps are the same as in the new-layout
									// branch.
									selectedPosition = position;
									currentFilterName = adapter.getFilterInfo(position)
											.getName();
									adapter.select(position, view);
									listView.setSelection(selectedPosition);
									if (position == originalPosition) {
										activity.applyFilter(originalFilter);
										activity.showInsideBottomBarWithName(currentFilterName);
									} else {
										if (currentFilter != null) {
											FilterLoader.releaseFilter(currentFilter);
										}
										FilterInfo info = adapter
												.getFilterInfo(position);
										GPUImageFilter filter = FilterLoader
												.createFilter(activity, info);
										if (filter != null) {
											currentFilter = filter;
											setFilterUpdateOn(currentFilter);
											activity.applyFilter(currentFilter);
											if (!FilterLoader
													.isAdjustable(currentFilter)) {
												activity.showInsideBottomBarWithName(currentFilterName);
											} else {
												activity.showInsideBottomBarWithProgress(
														(int) (FilterLoader
																.getIntensity(filter) * 100),
														info.getDisplayName());
											}
										}
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Moves only the index and the adapter's highlight back to the original entry;
	 * currentFilterName and currentFilter keep their values and no filter is applied.
	 */
	public void reset() {
		if (adapter != null) {
			selectedPosition = originalPosition;
			adapter.reset(listView);
		}
	}

	/**
	 * Before init there is no adapter, so "Original" is returned.
	 */
	public String getCurrentFilterName() {
		return adapter != null ? adapter.getFilterInfo(selectedPosition).getName() : "Original";
	}

	/**
	 * Handles a return from the store: the list is reloaded and currentFilterName, or the
	 * "extra_name" string if the result carries one, is looked up again to find its index.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (adapter != null) {
			boolean changeFilter = false;
			if (data != null) {
				String name = data.getStringExtra("extra_name");
				if (name != null) {
					currentFilterName = name;
					changeFilter = true;
				}
			}
			final ArrayList<FilterInfo> filters = FilterLoader
					.getFilterList(activity);
			adapter.setData(filters);

			// A name not found in the reloaded list falls back to originalPosition; for example,
			// if the current filter was removed, the original image is applied and the name is
			// reset to "Original".
			selectedPosition = originalPosition;
			for (int i = 0; i < filters.size(); i++) {
				if (filters.get(i).getName().equals(currentFilterName)) {
					selectedPosition = i;
					break;
				}
			}
			if (selectedPosition == originalPosition) {
				activity.applyFilter(originalFilter);
				currentFilterName = "Original";
				activity.showBottomBar(true, 2);
			}
			// A filter is rebuilt only when the store returned a name; otherwise the existing
			// currentFilter stays applied and only the highlight moves to its new index.
			if (changeFilter) {
				if (selectedPosition == originalPosition) {
					activity.applyFilter(originalFilter);
					activity.showBottomBar(true, 2);
				} else {
					if (currentFilter != null)
						FilterLoader.releaseFilter(currentFilter);

					FilterInfo info = adapter.getFilterInfo(selectedPosition);
					GPUImageFilter filter = FilterLoader
							.createFilter(activity, info);
					if (filter != null) {
						currentFilter = filter;
						setFilterUpdateOn(currentFilter);
						activity.applyFilter(currentFilter);
						if (!FilterLoader.isAdjustable(currentFilter)) {
							activity.showInsideBottomBarWithName(currentFilterName);
						} else {
							activity.showInsideBottomBarWithProgress(
									(int) (FilterLoader.getIntensity(filter) * 100),
									info.getDisplayName());
						}
					}
				}

			}
			// The adapter's highlight, the list's scroll position and the redraw are updated
			// together so that they match selectedPosition.
			adapter.setCurrent(selectedPosition);
			listView.setSelection(selectedPosition);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Refreshes the list and the highlight only; no filter is applied. An unmatched name falls
	 * back to originalPosition.
	 */
	public void onRefreshActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (adapter != null) {
			ArrayList<FilterInfo> filters = FilterLoader
					.getFilterList(activity);
			int position = originalPosition;
			for (int i = 0, length = filters.size(); i < length; i++) {
				if (filters.get(i).getName().equals(currentFilterName)) {
					position = i;
					break;
				}
			}
			adapter.setData(filters);
			// The highlight is touched only when the index actually shifted.
			if (position != selectedPosition) {
				selectedPosition = position;
				adapter.setCurrent(selectedPosition);
				listView.setSelection(selectedPosition);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Each time the bar becomes visible the unfiltered image is applied, whatever entry is
		// selected.
		if (visibility == View.VISIBLE) {
			if (activity != null) {
				activity.applyFilter(originalFilter);
			}
		}
	}

	/**
	 * Lets the user compare with the original image: while pressed the image is unfiltered, and on
	 * release the selected filter comes back at the slider's intensity, for example progress 60
	 * gives 0.6. For filters that FilterLoader reports as bad, the intensity is set to 0 and the
	 * view re-rendered instead of swapping filters.
	 */
	public void dealOnTouch(View v, MotionEvent event) {
		if (selectedPosition != originalPosition) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (FilterLoader.isBadFilter(currentFilter)) {
					FilterLoader.setIntensity(currentFilter, 0);
					activity.requestRender();
				} else {
					activity.applyFilter(originalFilter);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (currentFilter != null) {
					if (FilterLoader.isBadFilter(currentFilter)) {
						FilterLoader.setIntensity(currentFilter,
								activity.getSeekBarProgress() / 100f);
						activity.requestRender();
					} else if (FilterLoader.hasIntensityParam(currentFilter)
							|| FilterLoader.hasMixParam(currentFilter)) {
						FilterLoader.setIntensity(currentFilter,
								activity.getSeekBarProgress() / 100f);
						activity.applyFilter(currentFilter);
					} else {
						activity.applyFilter(currentFilter);
					}
				}
			}
		}
	}

	public boolean isBadFilter() {
		if (currentFilter != null) {
			return FilterLoader.isBadFilter(currentFilter);
		}

		return false;
	}

	/**
	 * Builds a second instance of the selected filter at the slider's intensity; it is not stored
	 * in currentFilter and is not released by this view.
	 */
	public GPUImageFilter newCurrentFilter() {
		GPUImageFilter filter = FilterLoader.createFilter(activity, adapter.getFilterInfo(selectedPosition));
		setFilterUpdateOn(filter);
		FilterLoader.setIntensity(filter, activity.getSeekBarProgress() / 100f);
		return filter;
	}

	/**
	 * The slider value is divided by 100, so 50 gives 0.5; only a re-render is requested because
	 * the applied filter object is the same one.
	 */
	public void onProgressChange(int value) {
		if (currentFilter != null) {
			FilterLoader.setIntensity(currentFilter, value / 100f);
			activity.requestRender();
		}
	}

	public void setBaseBitmap(Bitmap baseBitmap) {
		this.baseBitmap = baseBitmap;
		// Before init the adapter does not exist yet; init passes the stored bitmap on.
		if (initialized) {
			adapter.setBaseBitmap(baseBitmap);
		}
	}

	public Bitmap getBaseBitmap() {
		return baseBitmap;
	}

	public void onDestory() {
		if (adapter != null)
			adapter.destroy();
	}

	public boolean switchToPreviousFilter() {
		// Never goes below originalPosition, so in the old layout swiping stops at index 1 and
		// never reaches the store item at 0.
		if (selectedPosition > originalPosition) {
			swtichToPosition(selectedPosition - 1);
			return true;
		}
		return false;
	}

	public boolean switchToAfterFilter() {
		int count = adapter.getCount();
		// Stops at the last list entry; requires init to have created the adapter.
		if (selectedPosition < count - 1) {
			swtichToPosition(selectedPosition + 1);
			return true;
		}
		return false;
	}

	/**
	 * Follows the same path as a tap but updates the highlight through setCurrent and
	 * notifyDataSetChanged instead of select, which needs the item's view.
	 */
	public void swtichToPosition(final int position) {
		selectedPosition = position;
		currentFilterName = adapter.getFilterInfo(position).getName();
		adapter.setCurrent(selectedPosition);
		listView.setSelection(selectedPosition);
		adapter.notifyDataSetChanged();
		if (position == originalPosition) {
			activity.applyFilter(originalFilter);
			activity.showInsideBottomBarWithName(currentFilterName);
		} else {
			if (currentFilter != null)
				FilterLoader.releaseFilter(currentFilter);

			FilterInfo info = adapter.getFilterInfo(position);
			GPUImageFilter filter = FilterLoader.createFilter(activity,
					info);
			if (filter != null) {
				currentFilter = filter;
				setFilterUpdateOn(currentFilter);
				activity.applyFilter(currentFilter);
				if (!FilterLoader.isAdjustable(currentFilter)) {
					activity.showInsideBottomBarWithName(currentFilterName);
				} else {
					activity.showInsideBottomBarWithProgress((int) (FilterLoader
							.getIntensity(filter) * 100), info.getDisplayName());

				}
			}
		}
	}

	/**
	 * Only when filterStyle is 2 are IDynamicFilter instances switched to setUpdateOn(false);
	 * other styles leave them unchanged.
	 */
	private void setFilterUpdateOn(GPUImageFilter filter) {
		if (filterStyle == 2
				&& filter instanceof IDynamicFilter) {
			((IDynamicFilter) filter).setUpdateOn(false);
		}
	}

	public void doColorUIChange(int primaryColor, int emphasisColor) {
	}

	/**
	 * Repaints the background and lets the adapter and the store helper pick up the new theme
	 * colours.
	 */
	public void doThemeChanged(int primaryColor, int emphasisColor) {
		setBackgroundDrawable(activity.getThemeDrawable(
				R.drawable.image_edit_sencond_bg, R.drawable.main_bg_color));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (barHelper != null) {
			barHelper.doThemeChanged(primaryColor, emphasisColor);
		}
	}

}
