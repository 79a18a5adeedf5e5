package com.jalvanex.camera.image.edit;

import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jb.zcamera.imagefilter.filter.GPUImageFilter;

/**
 * Base of the media editors: the edit bars drive the preview and the bottom bar through it.
 */
public abstract class AbsMediaEditActivity extends CustomThemeActivity {

	/** isShow: the main bottom bar; otherwise the inside bar of the given type (1 name, 2 progress). */
	public abstract void showBottomBar(boolean isShow, int type);

	public abstract void showInsideBottomBarWithName(String name);

	public abstract void showInsideBottomBarWithProgress(int progress, int color);

	public abstract int getSeekBarProgress();

	protected abstract void setGPUFilter(GPUImageFilter filter);

	protected abstract void requestGPURender();

	public void applyFilter(GPUImageFilter filter) {
		setGPUFilter(filter);
	}

	public void requestRender() {
		requestGPURender();
	}
}
