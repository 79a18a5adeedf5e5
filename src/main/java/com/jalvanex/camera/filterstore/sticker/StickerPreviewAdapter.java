/*
 * Feeds a grid with one cell per entry of a pack's sticker array, each sized to the width and
 * height passed in. For a LocalStickerInfo the constructor resolves a Resources object once. Each
 * cell then looks up its entry as a drawable name in that package. For any other pack, or when no
 * Resources could be resolved, each entry is loaded as a URL into a KPNetworkImageView.
 */
package com.jalvanex.camera.filterstore.sticker;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.filterstore.imageloade.KPNetworkImageView;
import com.jalvanex.camera.filterstore.store.ResourceStoreManager;

/**
 * The stickers of a pack in a grid: image URLs for a store pack, drawable names in the pack's
 * own resources for a pack on the device.
 */
public class StickerPreviewAdapter extends BaseAdapter {
    private final Activity activity;
    private final String[] stickers;
    private final int width;
    private final int height;
    private final Resources localSource;
    private final String packageName;

    public StickerPreviewAdapter(Activity activity, PayableSticker sticker, int width, int height) {
        this.activity = activity;
        this.stickers = sticker.getStickers();
        this.width = width;
        this.height = height;
        this.packageName = sticker.getPackageName();
        // Product type 0 reads an installed app's resources by package name, and any other type
        // reads the package file at the pack's path. Either lookup can return null, which makes
        // isLocal false and sends getView down the URL path.
        if (sticker instanceof LocalStickerInfo) {
            LocalStickerInfo local = (LocalStickerInfo) sticker;
            localSource = local.isProductType(0)
                    ? ResourceStoreManager.getInstance().getPackageResources(packageName)
                    : ResourceStoreManager.getInstance().getFileResources(local.getFilePath(), packageName);
        } else {
            localSource = null;
        }
    }

    public boolean isLocal() {
        return localSource != null;
    }

    public Resources getLocalSource() {
        return localSource;
    }

    @Override
    public int getCount() {
        // A pack with no sticker array shows an empty grid rather than failing.
        return stickers == null ? 0 : stickers.length;
    }

    @Override
    public Object getItem(int position) {
        return stickers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (localSource != null) {
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(activity);
            view.setLayoutParams(new AbsListView.LayoutParams(width, height));
            view.setImageDrawable(localSource.getDrawable(localSource.getIdentifier(stickers[position], "drawable", packageName)));
            return view;
        }
        KPNetworkImageView view = convertView instanceof KPNetworkImageView ? (KPNetworkImageView) convertView
                : new KPNetworkImageView(activity);
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));
        // The store's placeholder colour shows until the image at the URL arrives.
        view.setDefaultImageResId(R.color.store_default_color);
        view.setImageUrl(stickers[position]);
        return view;
    }

    public void destroy() {
        notifyDataSetInvalidated();
    }
}
