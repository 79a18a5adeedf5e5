package com.jb.zcamera.imagefilter.filter;

/**
 * A filter whose effect changes over time (animated); setUpdateOn(false) freezes it.
 */
public interface IDynamicFilter {
	void setUpdateOn(boolean updateOn);
}
