/*
 * Shows up to maxCount device pictures as square thumbnails in a single ListView row, and opens
 * the editor on the one tapped. getCount reports one row or none, and getView builds that row
 * afresh each time. It sizes the thumbnails to fill the width after the set spacing and padding. A
 * tap calls pick, which chooses the editor call by mode and then asks the callback to reload.
 */
package com.jalvanex.camera.community.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.community.activity.TopicDetailsActivity;
import com.jalvanex.camera.community.bean.LocalImageItem;

import java.io.File;
import java.util.ArrayList;

/**
 * The newest pictures on the device in one row of the topic's picker. Tapping one opens it in the
 * editor to publish to the topic (in banner mode, 1, with the banner's jump type as the function).
 */
public class ImagePickerPanel extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<LocalImageItem> items;
    private final ListView listView;
    private final int topicId;
    private final TopicDetailsActivity.ReloadCallback callback;
    /**
     * Thumbnails per row; it is also the divisor for each thumbnail's width.
     */
    private int maxCount = 4;
    private int mode;
    private int jumpType;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int itemPadding;

    public ImagePickerPanel(Activity activity, ArrayList<LocalImageItem> items, ListView listView, int topicId,
            TopicDetailsActivity.ReloadCallback callback) {
        this.activity = activity;
        // A null list becomes empty, so the count methods never see null.
        this.items = items == null ? new ArrayList<LocalImageItem>() : items;
        this.listView = listView;
        this.topicId = topicId;
        this.callback = callback;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Both the thumbnail count and their size depend on it, so the row is redrawn.
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public void setHorizontalSpacing(int spacing) {
        this.horizontalSpacing = spacing;
    }

    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
        // The list's divider also takes the spacing, on top of the half of it used as the row's
        // top and bottom padding.
        listView.setDividerHeight(spacing);
    }

    public void setItemPadding(int padding) {
        this.itemPadding = padding;
    }

    /** The pictures shown: at most maxCount of them. */
    public int getShownCount() {
        return Math.min(maxCount, items.size());
    }

    @Override
    public int getCount() {
        // All pictures share one row, so there is one row when any picture shows and none
        // otherwise.
        return getShownCount() == 0 ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(itemPadding, verticalSpacing / 2, itemPadding, verticalSpacing / 2);
        // Before layout the parent may have no width yet, so the screen width is used instead.
        int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        // The width left after side padding and the gaps, split over maxCount. For example, width
        // 1080, padding 20, spacing 10 and maxCount 4 give (1080 - 40 - 30) / 4 = 252. Both
        // Math.max calls keep the divisor and the size at least 1.
        int size = Math.max(1, (width - 2 * itemPadding - (maxCount - 1) * horizontalSpacing) / Math.max(1, maxCount));
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size + verticalSpacing));
        for (int i = 0; i < getShownCount(); i++) {
            final LocalImageItem item = items.get(i);
            ImageView thumb = new ImageView(activity);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setImageBitmap(decode(item.getPath(), size));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Only the gaps between thumbnails get spacing; there is none before the first.
            params.leftMargin = i == 0 ? 0 : horizontalSpacing;
            row.addView(thumb, params);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(item);
                }
            });
        }
        return row;
    }

    private void pick(LocalImageItem item) {
        Uri uri = Uri.fromFile(new File(item.getPath()));
        // Mode 1 passes the jump type on, and every other mode uses the call without it.
        if (mode == 1) {
            ImageEditActivity.startImageEditActivityAndPublish(activity, uri, item.getOrientation(), false, topicId, jumpType);
        } else {
            ImageEditActivity.startImageEditActivityAndPublish(activity, uri, item.getOrientation(), false, topicId);
        }
        // The reload is asked for right after the editor is started.
        if (callback != null) {
            callback.onReload();
        }
    }

    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the picture's dimensions, not its pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving still leaves both sides at least size. A
        // 4000x3000 picture at size 252 stops at 8 (500x375), because 16 would give 250. If the
        // bounds could not be read (zero or negative), the loop never runs.
        while (bounds.outWidth / (options.inSampleSize * 2) >= size && bounds.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
