package com.jalvanex.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jb.zcamera.imagefilter.GPUImage;
import com.jb.zcamera.imagefilter.core.GPUScaleType;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Shows an image through a filter. The filters render on the CPU (see GPUImageFilter), so no GL
 * surface is needed: each render draws the filtered copy of the image.
 */
public class AdjustGPUImageView extends ImageView {

	private final GPUImage gpuImage = new GPUImage();
	private boolean selectiveBlurEnable, tiltShiftEnable;
	private Bitmap rendered;

	public AdjustGPUImageView(Context context) {
		this(context, null);
	}

	public AdjustGPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setScaleType(GPUScaleType type) {
		setScaleType(type == GPUScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
	}

	public void setImage(Bitmap bitmap) {
		gpuImage.setImage(bitmap);
		requestRender();
	}

	public void setFilter(GPUImageFilter filter) {
		gpuImage.setFilter(filter);
		requestRender();
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	/**
	 * Draws the image again through the current filter (after its parameters changed).
	 */
	public void requestRender() {
		Bitmap old = rendered;
		rendered = gpuImage.getBitmapWithFilterApplied();
		setImageBitmap(rendered);
		if (old != null && old != rendered) {
			old.recycle();
		}
	}

	/**
	 * A new bitmap: the image through the current filter.
	 */
	public Bitmap getCurrentBitmap() {
		return gpuImage.getBitmapWithFilterApplied();
	}

	/**
	 * A new bitmap: src through the given filter (used to render the full-size image).
	 */
	public Bitmap getCurrentBitmap(Bitmap src, GPUImageFilter filter) {
		return (filter != null ? filter : new GPUImageFilter()).apply(src);
	}

	public boolean isSelectiveBlurEnable() {
		return selectiveBlurEnable;
	}

	public void setSelectiveBlurEnable(boolean enable) {
		selectiveBlurEnable = enable;
	}

	public boolean isTiltShiftEnable() {
		return tiltShiftEnable;
	}

	public void setTiltShiftEnable(boolean enable) {
		tiltShiftEnable = enable;
	}

	/** There is no GL surface to take away or give back. */
	public void removeSurfaceView() {
	}

	public void resetSurfaceView() {
	}
}
