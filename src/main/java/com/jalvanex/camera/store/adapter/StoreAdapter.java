/*
 * Feeds a store page's list from BannerItemData rows, picking one of three row types by class. A
 * StoreHeaderItem becomes a text header and a StoreAdItem an ad view; anything else is cast to
 * BannerGroupData. A group shows as one StoreBannerItem in list layout or when it has at most one
 * cell. Otherwise it shows as a StoreContentItem row whose cell width is worked out from the
 * parent's width. Header and row views are reused when the recycled view has the right type, while
 * ad views are always built new.
 */
package com.jalvanex.camera.store.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.sticker.AdCloseListener;
import com.jalvanex.camera.store.activity.StoreBaseActivity;
import com.jalvanex.camera.store.util.StoreAdHelper;
import com.jalvanex.camera.store.view.IStorePage;
import com.jalvanex.camera.store.view.item.BannerGroupData;
import com.jalvanex.camera.store.view.item.BannerItemData;
import com.jalvanex.camera.store.view.item.StoreAdItem;
import com.jalvanex.camera.store.view.item.StoreBannerItem;
import com.jalvanex.camera.store.view.item.StoreContentItem;
import com.jalvanex.camera.store.view.item.StoreHeaderItem;

import java.util.ArrayList;

/**
 * Rows of a store page: section headers (tap = "more"), groups of items (one wide banner cell
 * each in list layout, else a row of cells) and the ad row.
 */
public class StoreAdapter extends BaseAdapter {
    /**
     * These three values match getViewTypeCount; the list only hands back a recycled view of the
     * same type, so adding a type means changing both.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_AD = 2;

    private final Activity activity;
    /**
     * Not copied. setItems swaps the list, and the list view only shows the change after
     * notifyDataSetChanged.
     */
    private ArrayList<BannerItemData> items;
    private final IStorePage.ItemClickListener listener;
    private final AdCloseListener adCloseListener;
    private boolean listLayout;

    public StoreAdapter(Activity activity, ArrayList<BannerItemData> items, IStorePage.ItemClickListener listener,
                        AdCloseListener adCloseListener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.adCloseListener = adCloseListener;
    }

    public void setListLayout(boolean listLayout) {
        this.listLayout = listLayout;
    }

    public void setItems(ArrayList<BannerItemData> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public BannerItemData getItemData(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the items change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        BannerItemData data = items.get(position);
        if (data instanceof StoreHeaderItem) return TYPE_HEADER;
        if (data instanceof StoreAdItem) return TYPE_AD;
        return TYPE_GROUP;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BannerItemData data = items.get(position);
        if (data instanceof StoreHeaderItem) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            int pad = activity.getResources().getDimensionPixelSize(R.dimen.store_item_margin);
            header.setPadding(pad, pad, pad, pad);
            // A header with no tab shows empty text, and tapping it does nothing.
            header.setText(((StoreHeaderItem) data).getTab() == null ? "" : ((StoreHeaderItem) data).getTab().getTitle());
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickMore is reached only when the adapter's activity is a
                    // StoreBaseActivity.
                    if (activity instanceof StoreBaseActivity && ((StoreHeaderItem) data).getTab() != null) {
                        ((StoreBaseActivity) activity).clickMore((StoreHeaderItem) data);
                    }
                }
            });
            return header;
        }
        if (data instanceof StoreAdItem) {
            // If no ad view can be made, an empty View is returned instead so the row still
            // exists. A long press on either one hides the ad through adCloseListener.
            View ad = StoreAdHelper.createAdHeaderView(activity, ((StoreAdItem) data).getAd().getAdObject(), null);
            if (ad == null) {
                ad = new View(activity);
            }
            ad.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    adCloseListener.onAdClose();
                    return true;
                }
            });
            return ad;
        }
        BannerGroupData group = (BannerGroupData) data;
        // Before layout the parent reports a width of 0, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.store_item_margin);
        int titleHeight = activity.getResources().getDimensionPixelSize(R.dimen.store_item_title_height);
        if (listLayout || group.getCompositeNum() <= 1) {
            StoreBannerItem banner = convertView instanceof StoreBannerItem ? (StoreBannerItem) convertView
                    : new StoreBannerItem(activity, listener);
            banner.setData(group);
            return banner;
        }
        int count = group.getCompositeNum();
        // count cells share the width with count+1 margins. For example, width 1080, margin 20 and
        // count 3 give (1080 - 80) / 3 = 333 px per cell; integer division drops any remainder.
        int itemWidth = (width - margin * (count + 1)) / count;
        StoreContentItem row;
        // A recycled row is reused only if it has the same number of children as count. Otherwise
        // a new row is built with count cells.
        if (convertView instanceof StoreContentItem && ((StoreContentItem) convertView).getChildCount() == count) {
            row = (StoreContentItem) convertView;
            // A reused row still has its sizes reset, because the parent width may differ from
            // when the row was built.
            row.resetViewHeight(count, itemWidth, itemWidth + titleHeight, titleHeight, itemWidth, margin);
        } else {
            row = new StoreContentItem(activity, count, itemWidth, itemWidth + titleHeight, titleHeight, itemWidth, margin, listener);
        }
        row.setData(group);
        return row;
    }
}
