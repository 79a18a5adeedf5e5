package com.jalvanex.camera.community.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalvanex.camera.R;
import com.jalvanex.camera.image.PhotoView;
import com.jalvanex.camera.image.RotatableImageView;
import com.jalvanex.camera.theme.CustomThemeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the community's network pictures into the preview pages (through Glide, which caches
 * them) and cancels the loads still running when the pages go.
 */
public class CommunityCacheManager {
    private static final CommunityCacheManager INSTANCE = new CommunityCacheManager();
    private final List<ImageView> loading = new ArrayList<ImageView>();

    public static CommunityCacheManager getInstance() {
        return INSTANCE;
    }

    public void loadImage(String url, PhotoView view) {
        load(url, view);
    }

    /** isPrivate pictures are not on the network, so only public ones are loaded. */
    public void loadImage(CustomThemeActivity activity, boolean isPrivate, String url, RotatableImageView view) {
        if (!isPrivate) {
            load(url, view);
        }
    }

    private synchronized void load(String url, ImageView view) {
        loading.add(view);
        Glide.with(view.getContext()).load(url).placeholder(R.drawable.filter_store_details_default)
                .error(R.drawable.filter_store_details_default).into(view);
    }

    /** Cancels the loads of the pages this manager filled. */
    public synchronized void clear() {
        for (ImageView view : loading) {
            Glide.clear(view);
        }
        loading.clear();
    }
}
