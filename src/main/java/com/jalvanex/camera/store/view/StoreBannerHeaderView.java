/*
 * Shows one banner image at a time in a frame as tall as half the screen width, and moves to the
 * next banner every four seconds on the main thread. setData replaces the list and restarts the
 * cycle, the posted runnable reposts itself after each step, and destroy cancels the pending step.
 * A tap on the image reports the banner now shown to the click listener.
 */
package com.jalvanex.camera.store.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.store.module.StoreModuleItem;

import java.util.ArrayList;

/** The store list's header: shows the banners one after another, every few seconds. */
public class StoreBannerHeaderView extends FrameLayout {
    private static final long ROTATE_MS = 4000;
    private final KPNetworkImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<StoreModuleItem> banners = new ArrayList<StoreModuleItem>();
    private BannerClickListener listener;
    private int index;
    /**
     * Steps the index with wrap-around: with three banners it goes 0, 1, 2, 0. If the list has
     * become empty it shows nothing new and does not repost, which ends the cycle.
     */
    private final Runnable rotate = new Runnable() {
        @Override
        public void run() {
            if (!banners.isEmpty()) {
                index = (index + 1) % banners.size();
                imageView.setImageUrl(banners.get(index).getBannerUrl());
                handler.postDelayed(this, ROTATE_MS);
            }
        }
    };

    public StoreBannerHeaderView(Context context) {
        super(context);
        imageView = new KPNetworkImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Half the display width, so at full width the banner frame keeps a 2:1 shape.
        int height = context.getResources().getDisplayMetrics().widthPixels / 2;
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && index < banners.size()) {
                    listener.onBannerClick(banners.get(index));
                }
            }
        });
    }

    public void setBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<StoreModuleItem> data) {
        // Cancelling first keeps only one rotation chain running. The list is kept as given, not
        // copied, and it is read at once, so it must not be null.
        handler.removeCallbacks(rotate);
        banners = data;
        index = 0;
        if (!banners.isEmpty()) {
            imageView.setImageUrl(banners.get(0).getBannerUrl());
            if (banners.size() > 1) {
                handler.postDelayed(rotate, ROTATE_MS);
            }
        }
    }

    public void destroy() {
        handler.removeCallbacks(rotate);
    }

    public interface BannerClickListener {
        void onBannerClick(StoreModuleItem item);
    }
}
