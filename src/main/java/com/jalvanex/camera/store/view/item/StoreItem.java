/*
 * Lays out a square preview, itemWidth by itemWidth, above a single-line title of the same width
 * and titleHeight tall. setDataType binds an item to the cell and starts loading its resource URL.
 * Until an item is bound, a tap on the preview does nothing; after that, a tap passes the bound
 * item and the preview view to the listener.
 */
package com.jalvanex.camera.store.view.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.extra.bean.ExtraItem;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.store.view.IStorePage;

/** One store cell of a row: the item's preview over its title; a tap opens the item. */
public class StoreItem extends LinearLayout {
    private final KPNetworkImageView imageView;
    private final TextView titleView;
    private ExtraItem data;

    public StoreItem(Context context, int titleHeight, int itemWidth, final IStorePage.ItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        imageView = new KPNetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This colour resource is the preview's default image.
        imageView.setDefaultImageResId(R.color.store_default_color);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        addView(imageView, new LayoutParams(itemWidth, itemWidth));
        addView(titleView, new LayoutParams(itemWidth, titleHeight));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && data != null) {
                    listener.onItemClick(data, imageView, false);
                }
            }
        });
    }

    /**
     * Replaces both layout params, so a reused cell can take new sizes without being rebuilt.
     */
    public void resetViewHeight(int titleHeight, int itemWidth) {
        imageView.setLayoutParams(new LayoutParams(itemWidth, itemWidth));
        titleView.setLayoutParams(new LayoutParams(itemWidth, titleHeight));
    }

    public void setDataType(ExtraItem item, int dataType) {
        data = item;
        // item must not be null, since its name is read at once.
        titleView.setText(item.getName());
        imageView.setImageUrl(item.getResourceUrl());
    }
}
