/*
 * An abstract page of the store pager, a FrameLayout that subclasses fill in. A subclass loads a
 * category page, shows center or bottom progress and error or empty views, and updates item states
 * after a purchase, install or uninstall. setShowData takes the same six values that the store
 * client's onDataLoaded answers carry, so a load result can be passed straight through. pageSelect
 * and pageUnselect tell the page when the pager moves onto it or away from it.
 */
package com.jalvanex.camera.store.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.store.module.StoreCategory;

import java.util.ArrayList;

/** One page of the store pager: loads its category's items and keeps their states current. */
public abstract class IStorePage extends FrameLayout {

    public IStorePage(Context context) {
        super(context);
    }

    public abstract void getData(int categoryId, int page, boolean refresh);

    public abstract void destory();

    public abstract void startCenterProgressView();

    public abstract void stopCenterProgressView();

    public abstract void startBottomProgressView();

    public abstract void stopBottomProgressView();

    public abstract void showErrorView();

    public abstract void showNoDataView();

    public abstract void dealPayOver(String productId);

    public abstract void dealInstall(String packageName, boolean isSticker);

    public abstract void dealUninstall(String packageName, boolean isSticker);

    /**
     * result follows the store client's codes: 1 when values were loaded, 0 on failure.
     */
    public abstract void setShowData(int result, ArrayList<StoreCategory> values, int categoryId, int page,
                                     int totalCount, boolean isRefresh);

    public abstract void pageSelect();

    public abstract void pageUnselect();

    /** Taps on a store item: the item itself, or its download/apply button. */
    public interface ItemClickListener {
        void onItemClick(ExtraItem item, ImageView view, boolean banner);

        void onDownloadClick(ExtraItem item, ImageView view);
    }
}
