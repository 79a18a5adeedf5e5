package com.jalvanex.camera.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.bean.FilterInfo;
import com.jalvanex.camera.filterstore.data.FilterLocalStore;
import com.jalvanex.camera.utils.AppSettings;
import com.jb.zcamera.imagefilter.filter.GPUImageColorMatrixFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;
import com.jb.zcamera.imagefilter.filter.GPUImageLookupFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The filter list (the store entry first in the old layout, "Original", the built-in filters,
 * then the enabled filters from the store) and the filters made from its entries. Built-in
 * filters are colour matrices; store filters are lookup-table images (FilterInfo.getPath()).
 */
public class FilterLoader {

	public static final String ORIGINAL = "Original";
	public static final String STORE = "Store";

	/** FilterInfo type of the entries made here (the store types start at 1). */
	private static final int TYPE_BUILT_IN = 0;

	/** Store preview images by theme id ("still##animated"), for store items without their own. */
	public static final HashMap<Integer, String> thumbUrls = new HashMap<Integer, String>();

	private static final String[] BUILT_IN_NAMES = { "Mono", "Sepia", "Warm", "Cool", "Vivid", "Fade" };
	private static final int[] BUILT_IN_LABELS = { R.string.editor_filter_mono, R.string.editor_filter_sepia,
			R.string.editor_filter_warm, R.string.editor_filter_cool, R.string.editor_filter_vivid,
			R.string.editor_filter_fade };
	private static final float[][] BUILT_IN_MATRICES = {
			{ 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0.3f, 0.59f, 0.11f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 },
			{ 1.1f, 0, 0, 0, 10, 0, 1.0f, 0, 0, 5, 0, 0, 0.85f, 0, -10, 0, 0, 0, 1, 0 },
			{ 0.9f, 0, 0, 0, -10, 0, 1.0f, 0, 0, 0, 0, 0, 1.15f, 0, 15, 0, 0, 0, 1, 0 },
			{ 1.4f, -0.2f, -0.2f, 0, 0, -0.2f, 1.4f, -0.2f, 0, 0, -0.2f, -0.2f, 1.4f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.8f, 0.1f, 0.1f, 0, 30, 0.1f, 0.8f, 0.1f, 0, 30, 0.1f, 0.1f, 0.8f, 0, 30, 0, 0, 0, 1, 0 } };

	public static ArrayList<FilterInfo> getFilterList(Context context) {
		ArrayList<FilterInfo> list = new ArrayList<FilterInfo>();
		if (!AppSettings.isNewFilterLayout()) {
			list.add(new FilterInfo(STORE, STORE, TYPE_BUILT_IN, null, R.string.editor_filter_store));
		}
		list.add(new FilterInfo(ORIGINAL, ORIGINAL, TYPE_BUILT_IN, null, R.string.editor_filter_original));
		for (int i = 0; i < BUILT_IN_NAMES.length; i++) {
			list.add(new FilterInfo(BUILT_IN_NAMES[i], BUILT_IN_NAMES[i], TYPE_BUILT_IN, null,
					BUILT_IN_LABELS[i]));
		}
		for (FilterInfo info : FilterLocalStore.getInstance().getLocalFilters()) {
			if (info.getState() == FilterInfo.STATE_ENABLED && info.getPath() != null) {
				list.add(info);
			}
		}
		return list;
	}

	/** A new filter for the entry; "Original", the store entry and an unreadable file give the plain one. */
	public static GPUImageFilter createFilter(Context context, FilterInfo info) {
		if (info == null) {
			return new GPUImageFilter();
		}
		if (info.getType() == TYPE_BUILT_IN) {
			for (int i = 0; i < BUILT_IN_NAMES.length; i++) {
				if (BUILT_IN_NAMES[i].equals(info.getName())) {
					return new GPUImageColorMatrixFilter(BUILT_IN_MATRICES[i]);
				}
			}
			return new GPUImageFilter();
		}
		Bitmap lookup = info.getPath() != null ? BitmapFactory.decodeFile(info.getPath()) : null;
		return lookup != null ? new GPUImageLookupFilter(lookup) : new GPUImageFilter();
	}

	public static void releaseFilter(GPUImageFilter filter) {
		if (filter != null) {
			filter.destroy();
		}
	}

	/** Whether the filter has a strength the slider sets. */
	public static boolean isAdjustable(GPUImageFilter filter) {
		return hasIntensityParam(filter) || hasMixParam(filter);
	}

	public static boolean hasIntensityParam(GPUImageFilter filter) {
		return filter instanceof GPUImageColorMatrixFilter;
	}

	/** Lookup filters mix the looked-up colour with the original. */
	public static boolean hasMixParam(GPUImageFilter filter) {
		return filter instanceof GPUImageLookupFilter;
	}

	/**
	 * Filters that are costly to set up again (lookup tables): to compare with the original
	 * their strength goes to 0 instead of swapping the filter.
	 */
	public static boolean isBadFilter(GPUImageFilter filter) {
		return filter instanceof GPUImageLookupFilter;
	}

	public static float getIntensity(GPUImageFilter filter) {
		if (filter instanceof GPUImageColorMatrixFilter) {
			return ((GPUImageColorMatrixFilter) filter).getIntensity();
		} else if (filter instanceof GPUImageLookupFilter) {
			return ((GPUImageLookupFilter) filter).getIntensity();
		}
		return 1f;
	}

	public static void setIntensity(GPUImageFilter filter, float intensity) {
		if (filter instanceof GPUImageColorMatrixFilter) {
			((GPUImageColorMatrixFilter) filter).setIntensity(intensity);
		} else if (filter instanceof GPUImageLookupFilter) {
			((GPUImageLookupFilter) filter).setIntensity(intensity);
		}
	}
}
