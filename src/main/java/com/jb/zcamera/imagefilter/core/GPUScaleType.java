package com.jb.zcamera.imagefilter.core;

/**
 * How a GPU image view fits its image into the view.
 */
public enum GPUScaleType {
	CENTER_INSIDE, CENTER_CROP
}
