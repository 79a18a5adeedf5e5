package com.jalvanex.camera.image.gl;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Reuses the tiled pages the pager has let go of.
 */
public class TileCache {

    private static final int MAX_FREE = 3;

    private final ArrayList<TiledBitmapView> pages = new ArrayList<TiledBitmapView>();

    public TileCache(Activity activity) {
    }

    /** A detached page, recycled, or a new one. */
    public TiledBitmapView obtainTiled(Activity activity) {
        for (TiledBitmapView page : pages) {
            if (page.getParent() == null) {
                page.recycle();
                return page;
            }
        }
        TiledBitmapView page = new TiledBitmapView(activity);
        pages.add(page);
        return page;
    }

    /** Forgets detached pages beyond a few spare ones. */
    public void recycle(ViewGroup container, int currentPosition) {
        int free = 0;
        for (int i = pages.size() - 1; i >= 0; i--) {
            TiledBitmapView page = pages.get(i);
            if (page.getParent() == null && ++free > MAX_FREE) {
                page.recycle();
                pages.remove(i);
            }
        }
    }
}
