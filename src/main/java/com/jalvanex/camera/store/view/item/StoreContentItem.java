/*
 * A horizontal row of StoreItem children, each with a left margin and the last one also with a
 * right margin. The constructor and resetView rebuild the row with count new children.
 * resetViewHeight resizes the existing children in place. setData fills the children in order from
 * a BannerGroupData and hides the children it has no extras for.
 */
package com.jalvanex.camera.store.view.item;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.store.view.IStorePage;

import java.util.ArrayList;

public class StoreContentItem extends LinearLayout {
	public StoreContentItem(Context context, int count, int width, int height, int titleHeight, int itemWidth, int margin, IStorePage.ItemClickListener listener) {
		super(context);
		
		addItems(context, count, width, height, titleHeight, itemWidth, margin, listener);
	}
	
	private void addItems(Context context, int count, int width, int height, int titleHeight, int itemWidth, int margin, IStorePage.ItemClickListener listener) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			StoreItem item = new StoreItem(context, titleHeight, itemWidth, listener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.leftMargin = margin;
			// With count 3 and margin 8, each child gets an 8 left margin and the third also gets
			// an 8 right margin, insetting the row at both ends.
			if (i == count -1) {
				params.rightMargin = margin;
			}
			addView(item, params);
		}
	}
	
	public void resetView(int count, int width, int height, int titleHeight, int itemWidth, int margin, IStorePage.ItemClickListener listener) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			StoreItem item = new StoreItem(getContext(), titleHeight, itemWidth, listener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.leftMargin = margin;
			if (i == count -1) {
				params.rightMargin = margin;
			}
			addView(item, params);
		}
	}
	
	/**
	 * Resizes the existing children; count only decides which index gets the right margin.
	 */
	public void resetViewHeight(int count, int width, int height, int titleHeight, int itemWidth, int leftMargin) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			StoreItem item = (StoreItem) getChildAt(i);
			item.resetViewHeight(titleHeight, itemWidth);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
			lp.width = width;
			lp.height = height;
			lp.leftMargin = leftMargin;
			if (i == count -1) {
				lp.rightMargin = leftMargin;
			}
			item.setLayoutParams(lp);
		}
	}
	
	/**
	 * Extra i goes to child i. With 4 children and 2 extras, children 2 and 3 become GONE and take
	 * no space, and any extras beyond the child count are not shown.
	 */
	public void setData(BannerGroupData groupData) {
		ArrayList<ExtraItem> items = groupData.getExtras();
		int dataType = groupData.getDataType();
		int size = items.size();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			StoreItem item = (StoreItem) getChildAt(i);
			
			if (i < size) {
				ExtraItem banner = items.get(i);
				item.setVisibility(View.VISIBLE);
				item.setDataType(banner, dataType);
			} else {
				item.setVisibility(View.GONE);
			}
		}
	}
}
