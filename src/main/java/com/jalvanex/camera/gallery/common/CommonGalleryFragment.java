/*
 * Runs the gallery tab that lists the media found in the camera's data folder. The shared base
 * fragment asks it for its tab index, entrance value and thumbnail list. Selection clearing and
 * the move action are passed to the base's checked-item helpers, and moving sends the checked
 * items to the private box.
 */
package com.jalvanex.camera.gallery.common;

import android.view.View;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.gallery.util.SelectionCallback;
import com.jalvanex.camera.image.ImageUtils;

import java.util.ArrayList;

/**
 * "My album": the media of the camera's folder.
 */
public class CommonGalleryFragment extends BaseGalleryFragment {

    public CommonGalleryFragment(SelectionCallback selectionCallback, ActionCallback actionCallback) {
        super(selectionCallback, actionCallback);
    }

    @Override
    protected int getTabIndex() {
        return GalleryActivity.TYPE_FRAGMENT_GALLERY;
    }

    @Override
    protected int getEntrance() {
        return 2;
    }

    @Override
    protected ArrayList<ThumbnailBean> loadThumbnails() {
        // The beans come from the folder that CameraSettings.getDataPath() names, and are
        // converted into grid beans by the base class.
        return toThumbnails(ImageUtils.getBitmapBeans(getGallery(), CameraSettings.getDataPath()));
    }

    public void clearSelection() {
        clearChecked();
    }

    /** Moves the checked items into the private box. */
    @Override
    public void onMoveClick(View v) {
        moveCheckedToPrivate();
    }
}
