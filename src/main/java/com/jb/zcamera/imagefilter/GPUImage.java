package com.jb.zcamera.imagefilter;

import android.graphics.Bitmap;

import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Holds the image and the filter of a GPU image view and renders the filtered bitmap on the CPU.
 */
public class GPUImage {

	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter != null ? filter : new GPUImageFilter();
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	/**
	 * A new bitmap with the current filter applied, or null without an image.
	 */
	public Bitmap getBitmapWithFilterApplied() {
		return image == null || image.isRecycled() ? null : filter.apply(image);
	}

	/**
	 * Forgets the image (the caller owns and recycles it).
	 */
	public void clearImage() {
		image = null;
	}
}
