/*
 * Lists the device's media folders other than the camera's own, and opens one as a thumbnail grid,
 * both in the same list view from BaseGalleryFragment. albumMode picks the view: 0 shows album
 * titles, 1 shows the open album's thumbnails through the base class's loading. In mode 0,
 * refreshData queries MediaStore on AsyncTask.executor and fills two parallel lists. A tap calls
 * openAlbum, which switches to mode 1 and reloads; onLeaveAlbum or the back press returns to mode
 * 0. Selection and moving items go through the base class and the SelectionCallback.
 */
package com.jalvanex.camera.gallery.other;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvanex.camera.camera.CameraSettings;
import com.jalvanex.camera.gallery.common.ActionCallback;
import com.jalvanex.camera.gallery.common.BaseGalleryFragment;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.common.ThumbnailBean;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gallery.util.SelectionCallback;
import com.jalvanex.camera.image.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "Other albums": the list of the device's other media folders (mode 0), and one of them opened
 * (mode 1).
 */
public class OtherGalleryFragment extends BaseGalleryFragment implements OtherGalleryCallback {

    /** Scrolls the tab's list. */
    public class ScrollHelper {
        /**
         * A negative position or offset is clamped to 0, and nothing happens before the list view
         * exists.
         */
        public void scrollTo(int position, int offset) {
            if (listView != null) {
                listView.setSelectionFromTop(Math.max(position, 0), Math.max(offset, 0));
            }
        }
    }

    public final ScrollHelper scrollHelper = new ScrollHelper();

    /**
     * albumIds and albumTitles are parallel: index i of each names the same bucket, and a list
     * row's position indexes both.
     */
    private final ArrayList<String> albumIds = new ArrayList<String>();
    private final ArrayList<String> albumTitles = new ArrayList<String>();
    private ArrayAdapter<String> albumAdapter;
    /**
     * 0 while the album list shows, 1 while an album is open.
     */
    private int albumMode;
    /**
     * Index into albumIds of the open album, or -1 in mode 0.
     */
    private int currentAlbumIndex = -1;

    public OtherGalleryFragment(SelectionCallback selectionCallback, ActionCallback actionCallback) {
        super(selectionCallback, actionCallback);
    }

    @Override
    protected int getTabIndex() {
        return GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY;
    }

    @Override
    protected int getEntrance() {
        return 4;
    }

    @Override
    protected void addPreviewExtras(Intent intent) {
        // Valid only while an album is open; with currentAlbumIndex at -1 the get throws.
        intent.putExtra("bucket_id", albumIds.get(currentAlbumIndex));
        intent.putExtra("is_other_bucket", true);
    }

    @Override
    protected ArrayList<ThumbnailBean> loadThumbnails() {
        // Outside mode 1, or with an index out of range, the grid gets an empty list, so a stale
        // index can't load another bucket.
        if (albumMode == 1 && currentAlbumIndex >= 0 && currentAlbumIndex < albumIds.size()) {
            return toThumbnails(ImageUtils.getBucketBitmapBeans(getGallery(), albumIds.get(currentAlbumIndex)));
        }
        return new ArrayList<ThumbnailBean>();
    }

    /** Reloads the album list (mode 0) or the open album. */
    @Override
    public void refreshData(boolean force) {
        if (albumMode == 1) {
            super.refreshData(force);
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // The query runs off the main thread, and onPostExecute replaces both lists on the main
        // thread.
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... params) {
                return queryAlbums();
            }

            @Override
            protected void onPostExecute(Map<String, String> albums) {
                albumIds.clear();
                albumTitles.clear();
                // keySet and values of the same LinkedHashMap iterate in the same order, which
                // keeps the two lists parallel.
                albumIds.addAll(albums.keySet());
                albumTitles.addAll(albums.values());
                // The user may have opened an album while the query ran; in that case the list is
                // not redrawn over the grid.
                if (albumMode == 0) {
                    showAlbumList();
                }
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /** bucket id to name of every folder holding media, but the camera's own. */
    private Map<String, String> queryAlbums() {
        // LinkedHashMap keeps first-seen order and collapses a bucket that appears in both images
        // and videos, or in many rows, to one entry; a later put replaces the name but keeps the
        // position.
        Map<String, String> albums = new LinkedHashMap<String, String>();
        String cameraDir = new File(CameraSettings.getDataPath()).getAbsolutePath();
        for (android.net.Uri uri : new android.net.Uri[] {MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI}) {
            // The column indexes below follow this projection: 0 is the bucket id, 1 the display
            // name, 2 the file path.
            Cursor c = getGallery().getContentResolver().query(uri, new String[] {"bucket_id",
                    "bucket_display_name", MediaStore.MediaColumns.DATA}, null, null, null);
            if (c == null) {
                continue;
            }
            try {
                while (c.moveToNext()) {
                    String path = c.getString(2);
                    String id = c.getString(0);
                    // Rows in the camera's own data folder are skipped by comparing the file's
                    // parent with it, so a file in a subfolder of that folder still counts.
                    if (id == null || path == null || cameraDir.equals(new File(path).getParent())) {
                        continue;
                    }
                    String name = c.getString(1);
                    // Without a display name, the parent folder's name is used; for example,
                    // /sdcard/Trips/a.jpg gives "Trips".
                    albums.put(id, name != null ? name : new File(path).getParentFile().getName());
                }
            } finally {
                c.close();
            }
        }
        return albums;
    }

    private void showAlbumList() {
        if (listView == null) {
            return;
        }
        // The adapter reads albumTitles directly, so it shows the lists as they are now, drawn in
        // white text.
        albumAdapter = new ArrayAdapter<String>(getGallery(), android.R.layout.simple_list_item_1, albumTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((android.widget.TextView) v).setTextColor(0xFFFFFFFF);
                return v;
            }
        };
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbum(position);
            }
        });
    }

    /**
     * albumMode is set before the reload so that loadThumbnails serves this bucket; the click
     * listener is removed so taps on the grid no longer open albums.
     */
    private void openAlbum(int index) {
        albumMode = 1;
        currentAlbumIndex = index;
        listView.setOnItemClickListener(null);
        restoreGrid();
        getGallery().changUIForMode(1, index);
        // Calls the base refresh directly, skipping this class's mode-0 album query.
        super.refreshData(true);
    }

    /** Back to the album list. */
    public void onLeaveAlbum() {
        // Does nothing in mode 0.
        if (albumMode == 1) {
            albumMode = 0;
            currentAlbumIndex = -1;
            // Empties the grid's items so the closed album's thumbnails do not linger.
            thumbnails = new ArrayList<ThumbnailBean>();
            showAlbumList();
            // The activity's mode UI is changed only when this tab is the one showing.
            if (getActivity() != null && getGallery().getType() == GalleryActivity.TYPE_FRAGMENT_OTHER_GALLERY) {
                getGallery().changUIForMode(0, -1);
            }
        }
    }

    @Override
    public boolean onBackClick(View v) {
        // The base class gets the first chance; if it doesn't consume the press, an open album
        // closes, and false leaves the press to the caller.
        if (super.onBackClick(v)) {
            return true;
        }
        if (albumMode == 1) {
            onLeaveAlbum();
            return true;
        }
        return false;
    }

    public int getAlbumMode() {
        return albumMode;
    }

    public String getAlbumTitle(int index) {
        // Returns "" for any index outside the list, including -1.
        return index >= 0 && index < albumTitles.size() ? albumTitles.get(index) : "";
    }

    public int getCurrentAlbumIndex() {
        return currentAlbumIndex;
    }

    public void refreshCurrentAlbum(boolean force) {
        // Goes straight to the base reload; in mode 0, loadThumbnails yields an empty list.
        super.refreshData(force);
    }

    public void resetSelectionState() {
        clearChecked();
    }

    public void applySelectState(boolean selectMode) {
        getSelectionCallback().setSelectMode(selectMode);
    }

    @Override
    public void setSelectBannerVisible(boolean visible) {
        getSelectionCallback().setBannerVisible(visible);
    }

    @Override
    public void onMoveClick(View v) {
        moveCheckedToPrivate();
    }
}
