/*
 * Loads a tab's media off the main thread through the subclass's loadThumbnails and groups it by
 * date with the hosting GalleryActivity's uniformData. The result is shown in a ListView whose
 * rows are either a date header or a line of up to four thumbnails. What a tap does depends on
 * select mode, which a long press enters, or else on the gallery's pick mode. The SelectionHandler
 * and SelectionCallback keep the gallery's banner and counters in step with the checked items.
 * Share, delete and move-to-private act on the checked items and then tell ActionCallback which
 * tabs must reload.
 */
package com.jalvanex.camera.gallery.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.UriChangeListener;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gallery.util.SelectionCallback;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.MediaTypes;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.collage.CollageActivity;
import com.jalvanex.camera.pip.activity.PipProcessActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A gallery tab: its media as a date-grouped grid (GalleryActivity.uniformData), tap to open or
 * pick, long press to select; share and delete of the selection.
 */
public abstract class BaseGalleryFragment extends Fragment {

    /**
     * Sets the number of thumbnails per grid row; it also divides the row width into cells.
     */
    protected static final int COLUMNS = 4;

    protected final SelectionCallback selectionCallback;
    protected final ActionCallback actionCallback;

    /**
     * Replaced wholesale by each finished load. The checked state lives on these beans, so
     * getChecked and clearChecked only see the current load's items.
     */
    protected ArrayList<ThumbnailBean> thumbnails = new ArrayList<ThumbnailBean>();
    protected ListView listView;
    protected TextView emptyView;
    protected boolean selectMode;

    /**
     * Holds the flattened uniformData output. Each entry is either a DateHeaderItem or an
     * ArrayList of ThumbnailBean, and RowAdapter tells them apart by type.
     */
    private final ArrayList<Object> rows = new ArrayList<Object>();
    private final RowAdapter adapter = new RowAdapter();
    /**
     * Holds the last load started, whose status refreshData checks to drop a reload while a load
     * is still running.
     */
    private AsyncTask<Void, Void, ArrayList<ThumbnailBean>> loadTask;

    /**
     * Handed out by getSelectionCallback; onCancelClick also passes it to the gallery's doCancel.
     */
    private final SelectionHandler selectionHandler = new SelectionHandler() {
        @Override
        public void setBannerVisible(boolean visible) {
            if (!visible) { // the gallery's cancel (tab left, selection down to 0) ends select mode
                selectMode = false;
                clearChecked();
            }
            selectionCallback.onBannerVisibilityChanged(visible);
        }

        @Override
        public void setSelectMode(boolean mode) {
            selectMode = mode;
            if (!mode) {
                clearChecked();
            }
            selectionCallback.onSelectModeChanged(mode);
            selectionCallback.onBannerVisibilityChanged(mode);
            if (!mode) { // entering, nothing is checked yet: a count of 0 would read as a cancel
                reportChecked();
            }
        }
    };

    /**
     * Both callbacks are called without null checks, so they must be non-null.
     */
    protected BaseGalleryFragment(SelectionCallback selectionCallback, ActionCallback actionCallback) {
        this.selectionCallback = selectionCallback;
        this.actionCallback = actionCallback;
    }

    /** This tab's index in GalleryActivity. */
    protected abstract int getTabIndex();

    /** This tab's media, newest first (runs in the background). */
    protected abstract ArrayList<ThumbnailBean> loadThumbnails();

    /** The PictureViewActivity entrance of this tab. */
    protected abstract int getEntrance();

    protected GalleryActivity getGallery() {
        return (GalleryActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        listView = new ListView(inflater.getContext());
        listView.setDivider(null);
        listView.setAdapter(adapter);
        root.addView(listView);
        // The empty text is stacked over the list in the same frame. setEmptyView makes the list
        // show it only while the adapter has no rows.
        emptyView = new TextView(inflater.getContext());
        emptyView.setText(R.string.gallery_empty);
        emptyView.setTextColor(0xFFBBBBBB);
        emptyView.setGravity(Gravity.CENTER);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(emptyView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here because the activity now exists, and refreshData does nothing
        // without one. The host is then told this tab is ready.
        refreshData(false);
        actionCallback.onTabRefresh(getTabIndex());
    }

    /** Reloads the tab's media in the background. */
    public void refreshData(boolean force) {
        // Without force, a call made while the previous load is unfinished is dropped. With force,
        // cancel(false) is called on the previous task and a new load is started. A detached
        // fragment never loads.
        if (getActivity() == null || (loadTask != null && !force
                && loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            return;
        }
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        loadTask = new AsyncTask<Void, Void, ArrayList<ThumbnailBean>>() {
            @Override
            protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                return loadThumbnails();
            }

            @Override
            protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                showThumbnails(result);
            }
        };
        loadTask.executeOnExecutor(AsyncTask.executor);
    }

    protected void showThumbnails(ArrayList<ThumbnailBean> result) {
        // A load that finishes after the fragment has detached is ignored, since getGallery would
        // return null.
        if (getActivity() == null) {
            return;
        }
        thumbnails = result;
        rows.clear();
        // uniformData gets a fresh map and a DateGroup(0) each time, so grouping starts from
        // scratch on every load.
        rows.addAll(getGallery().uniformData(thumbnails, new HashMap<String, Integer>(), new DateGroup(0), COLUMNS));
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies each BitmapBean's path, date, uri, rotation and type into an unchecked ThumbnailBean,
     * keeping the input order.
     */
    protected static ArrayList<ThumbnailBean> toThumbnails(ArrayList<BitmapBean> beans) {
        ArrayList<ThumbnailBean> list = new ArrayList<ThumbnailBean>(beans.size());
        for (BitmapBean b : beans) {
            list.add(new ThumbnailBean(b.mPath, b.mDate, false, b.mUri, b.mDegree, b.mType));
        }
        return list;
    }

    /** Tap: toggles in select mode; adds to the collage; opens the editor or PIP screen; hands the item back to a picker; else previews. */
    protected void onThumbnailClick(ThumbnailBean bean, GalleryItem item) {
        GalleryActivity gallery = getGallery();
        // This flag is passed on so the editor and PIP screens are told whether the item came from
        // the private tab.
        boolean isPrivate = getTabIndex() == GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY;
        // The order of the checks matters. Select mode wins over every pick mode, and the collage
        // checks come before the edit modes, so a gallery in several modes takes the first branch
        // that matches.
        if (selectMode) {
            bean.setChecked(!bean.isChecked());
            item.refreshChecked();
            // Recounts after every toggle so the banner's checked and video totals stay current.
            reportChecked();
        } else if (gallery.isPickToCollageMode() || gallery.isPickToCollageShareMode() || gallery.isPickScreenLockBg()) {
            gallery.addCollageBitmap(bean, true);
        } else if (gallery.isPickToEditMode()) {
            ImageEditActivity.startImageEditActivity(gallery, bean.getUri(), bean.getDegree(),
                    GalleryActivity.REQUEST_CODE_PICK_TO_EDIT, isPrivate);
        } else if (gallery.isPickToEditModeAndShare()) {
            ImageEditActivity.startImageEditActivityAndShare(gallery, bean.getUri(), bean.getDegree(), isPrivate);
        } else if (gallery.isPickToEditAndPublishMode()) {
            ImageEditActivity.startImageEditActivityAndPublish(gallery, bean.getUri(), bean.getDegree(), isPrivate,
                    gallery.getTopicIdFromIntent());
        } else if (gallery.isPickToAddSticker()) {
            ImageEditActivity.startImageEditActivityGoToAddEmoji(gallery, bean.getUri(), bean.getDegree(), isPrivate,
                    gallery.getStickerPkgName());
        } else if (gallery.isPickToFunctionEdit()) {
            ImageEditActivity.startImageEditActivityFunctionEdit(gallery, bean.getUri(), bean.getDegree(), isPrivate,
                    gallery.getEditFunctionId());
        } else if (gallery.isPickToPipEditMode()) {
            Intent intent = new Intent(gallery, PipProcessActivity.class);
            intent.putExtra(PipProcessActivity.EXTRA_NAME_URI, bean.getUri().toString());
            intent.putExtra(PipProcessActivity.EXTRA_NAME_IS_PRIVATE, isPrivate);
            gallery.startActivityForResult(intent, GalleryActivity.REQUEST_CODE_PICK_TO_EDIT);
        } else if (gallery.isPickMode()) {
            // The picked item goes back to the caller as the result Intent's data uri, and the
            // gallery then closes.
            Intent data = new Intent();
            data.setData(bean.getUri());
            if (gallery.isChangeToCollageMode()) { // the collage reads the picked item as a BitmapBean
                BitmapBean picked = new BitmapBean();
                picked.mUri = bean.getUri();
                picked.mType = bean.getType();
                picked.mPath = bean.getPath();
                picked.mDegree = bean.getDegree();
                data.putExtra(CollageActivity.IMAGE_DATA, picked);
            }
            gallery.setResult(Activity.RESULT_OK, data);
            gallery.finish();
        } else {
            gallery.startImagePreviewActivity(bean);
        }
    }

    protected boolean onThumbnailLongClick(ThumbnailBean bean, GalleryItem item) {
        // Returns false, leaving the event unconsumed, when items are already being selected or
        // when the gallery is picking a single item.
        if (selectMode || getGallery().isPickMode()) {
            return false;
        }
        selectionHandler.setSelectMode(true);
        // Select mode is entered first, so the click below checks the pressed item instead of
        // opening it.
        onThumbnailClick(bean, item);
        return true;
    }

    /** Opens the preview pager of this tab at the item. */
    public void openPreview(ThumbnailBean bean, int requestCode) {
        Intent intent = new Intent(getActivity(), PictureViewActivity.class);
        intent.putExtra(PictureViewActivity.EXTRA_ENTRANCE, getEntrance());
        // indexOf gives -1 for an item no longer in the list, which is clamped to position 0.
        intent.putExtra(PictureViewActivity.EXTRA_POSITION, Math.max(0, thumbnails.indexOf(bean)));
        addPreviewExtras(intent);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * Subclasses use this hook to add tab-specific extras before the preview starts; it does
     * nothing here.
     */
    protected void addPreviewExtras(Intent intent) {
    }

    protected ArrayList<ThumbnailBean> getChecked() {
        ArrayList<ThumbnailBean> checked = new ArrayList<ThumbnailBean>();
        for (ThumbnailBean b : thumbnails) {
            if (b.isChecked()) {
                checked.add(b);
            }
        }
        return checked;
    }

    protected void clearChecked() {
        for (ThumbnailBean b : thumbnails) {
            b.setChecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reports the video count first, then the total. For example, three checked items with one
     * video give onVideoCountChanged(true, 1), then onCheckedCountChanged(true, 3).
     */
    protected void reportChecked() {
        ArrayList<ThumbnailBean> checked = getChecked();
        int videos = 0;
        for (ThumbnailBean b : checked) {
            if (MediaTypes.isVideo(b.getType())) {
                videos++;
            }
        }
        selectionCallback.onVideoCountChanged(videos > 0, videos);
        selectionCallback.onCheckedCountChanged(!checked.isEmpty(), checked.size());
    }

    public SelectionHandler getSelectionCallback() {
        return selectionHandler;
    }

    public boolean onBackClick(View v) {
        // Back leaves select mode instead of the screen. Returning false lets the host handle back
        // itself.
        if (selectMode) {
            onCancelClick(v);
            return true;
        }
        return false;
    }

    public void onCancelClick(View v) {
        // Select mode is left here first, then the gallery runs its own cancel with this handler.
        selectionHandler.setSelectMode(false);
        getGallery().doCancel(selectionHandler);
    }

    /** Sends the checked items to another app. */
    public void onShareClick(View v) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (ThumbnailBean b : getChecked()) {
            uris.add(b.getUri());
        }
        // When nothing is checked, no chooser is shown.
        if (uris.isEmpty()) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type is used because the selection may mix images and videos.
        send.setType("*/*");
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startActivity(Intent.createChooser(send, null));
    }

    public void onMoveClick(View v) {
    }

    /** Moves the given items into the private box, on the calling (worker) thread. */
    protected void encryptAll(ArrayList<ThumbnailBean> items) {
        // URI change notices are not needed here, because both tabs reload once the move is done.
        UriChangeListener ignore = new UriChangeListener() {
            @Override
            public void onUriChanged(Uri oldUri, Uri newUri) {
            }
        };
        for (ThumbnailBean b : items) {
            String name = String.valueOf(System.currentTimeMillis());
            if (MediaTypes.isVideo(b.getType())) {
                EncryptedFileStore.encryptVideo(getGallery(), b.getUri(), b.getPath(), name, ignore);
            } else {
                EncryptedFileStore.encryptImage(getGallery(), b.getUri(), b.getPath(), name, ignore);
            }
        }
    }

    /** Moves the checked items into the private box, then reloads both tabs. */
    protected void moveCheckedToPrivate() {
        // The checked list is captured on the main thread before the work moves to the background.
        final ArrayList<ThumbnailBean> checked = getChecked();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                encryptAll(checked);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // onCancelClick accepts null because it never reads the view.
                onCancelClick(null);
                // Both the source tab and the private tab reload, since the items left one and
                // entered the other.
                actionCallback.onTabDataChanged(getTabIndex());
                actionCallback.onTabDataChanged(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY);
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /** Shows the date grid again (after another list used the view). */
    protected void restoreGrid() {
        // Puts the grid adapter back on the list; the rows are kept, so no reload is needed.
        listView.setAdapter(adapter);
    }

    /** Deletes the checked items. */
    public void onDeleteClick(View v) {
        // Captured before the background work starts, so the items deleted are the ones checked at
        // the time of the click.
        final ArrayList<ThumbnailBean> checked = getChecked();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (ThumbnailBean b : checked) {
                    deleteItem(b);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onCancelClick(null);
                actionCallback.onTabDataChanged(getTabIndex());
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /**
     * Runs on the background thread of onDeleteClick, once per checked item; subclasses may
     * override it.
     */
    protected void deleteItem(ThumbnailBean b) {
        ImageUtils.deleteMedia(getGallery(), b.getUri(), b.getPath());
    }

    public void onHostStart() {
    }

    public void onTabShown() {
    }

    public int getItemCount() {
        // Counts all loaded items, not grid rows.
        return thumbnails.size();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /** Rows of uniformData: a DateHeaderItem or a list of at most COLUMNS thumbnails. */
    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the list recycle header TextViews separately from thumbnail rows.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof DateHeaderItem ? 0 : 1;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (row instanceof DateHeaderItem) {
                TextView header = convertView instanceof TextView ? (TextView) convertView
                        : new TextView(parent.getContext());
                header.setPadding(24, 16, 24, 8);
                header.setTextColor(0xFFFFFFFF);
                header.setText(((DateHeaderItem) row).getLabel());
                return header;
            }
            // Thumbnail rows are built anew on every call rather than recycled, so each row gets
            // fresh GalleryItems bound to its current beans.
            LinearLayout line = new LinearLayout(parent.getContext());
            // The cell size is the list's width divided by COLUMNS, falling back to the screen
            // width before the list is measured. For example, 1080 px / 4 gives 270 px per cell.
            int size = parent.getWidth() > 0 ? parent.getWidth() / COLUMNS : ImageUtils.screenWidth / COLUMNS;
            line.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            for (final ThumbnailBean bean : (ArrayList<ThumbnailBean>) row) {
                final GalleryItem item = new GalleryItem(parent.getContext());
                item.bind(bean);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onThumbnailClick(bean, item);
                    }
                });
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onThumbnailLongClick(bean, item);
                    }
                });
                // Each cell is 4 px smaller than its slot and has 2 px margins on every side, so a
                // 270 px slot holds a 266 px item.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size - 4, size - 4);
                lp.setMargins(2, 2, 2, 2);
                line.addView(item, lp);
            }
            return line;
        }
    }
}
