/*
 * Builds the viewer from the intent. With a data Uri it shows that one item and can open the share
 * chooser at once; without one, ImagePreviewView loads a list using the entrance, position,
 * private and other-bucket extras. Lifecycle, key, theme and activity-result calls are forwarded
 * to the preview view, which sees results first. Sharing sends the item's own Uri, or, for private
 * items, exports a file and sends a FileProvider Uri for it.
 */
package com.jalvanex.camera.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import com.jalvanex.camera.gallery.encrypt.MediaUris;
import com.jalvanex.camera.image.shareimage.FileReadyListener;
import com.jalvanex.camera.image.shareimage.ShareImageAdManager;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.theme.CustomThemeActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen picture viewer: hosts an ImagePreviewView. Started bare from the camera (the
 * library of the camera folder), from the gallery grids (entrance 2/3/4, with a position), or on
 * one saved item to share it.
 */
public class PictureViewActivity extends CustomThemeActivity {

    public static final String EXTRA_ENTRANCE = "entrance";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_PRIVATE = "is_private";
    public static final String EXTRA_OTHER_BUCKET = "is_other_bucket";
    public static final String EXTRA_START_SHARE = "start_share";
    public static final String EXTRA_VIEW_AND_SHARE = "view_and_share";
    /** Result extra: what the caller has to refresh (see setIsNeedRefresh). */
    public static final String EXTRA_NEED_REFRESH = "need_refresh";

    public static final int REQUEST_EDIT = 256;
    public static final int REQUEST_GALLERY = 257;
    public static final int REQUEST_EDIT_SINGLE = 258;

    /**
     * Static copies taken from ImageUtils when this class is initialised; the shown code never
     * updates them.
     */
    public static int SCREEN_WIDTH = ImageUtils.screenWidth;
    public static int SCREEN_HEIGHT = ImageUtils.screenHeight;

    private ImagePreviewView previewView;
    private int entrance;
    private boolean isViewAndShare;
    private int needRefresh;

    /** Opens the viewer on one saved item and offers to share it. */
    public static void startPictureViewActivityAndStartShare(Activity activity, boolean isPrivate, Uri uri) {
        // The Uri becomes the intent data, so onCreate takes the single-item path, and
        // EXTRA_START_SHARE makes it offer sharing right away.
        Intent intent = new Intent(activity, PictureViewActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_PRIVATE, isPrivate);
        intent.putExtra(EXTRA_START_SHARE, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing entrance defaults to 0, which the list branch treats as the library.
        entrance = intent.getIntExtra(EXTRA_ENTRANCE, 0);
        isViewAndShare = intent.getBooleanExtra(EXTRA_VIEW_AND_SHARE, false);
        boolean isPrivate = intent.getBooleanExtra(EXTRA_PRIVATE, false);
        Uri uri = intent.getData();
        if (uri != null) {
            // A Uri that MediaUris recognises is handled as private even without the extra.
            isPrivate |= MediaUris.isMediaUri(uri.toString());
            previewView = new ImagePreviewView(this, false, false, isPrivate, false);
            setContentView(previewView);
            // If no bean can be built from the Uri, an empty list is still set and no sharing is
            // offered.
            BitmapBean bean = ImageUtils.getBitmapBean(this, uri);
            ArrayList<BitmapBean> list = new ArrayList<BitmapBean>();
            if (bean != null) {
                list.add(bean);
            }
            previewView.setData(list);
            if (bean != null && intent.getBooleanExtra(EXTRA_START_SHARE, false)) {
                showShareDialog(null, bean, isPrivate);
                // The ad is tried only when the item exists and sharing was requested, and only if
                // the manager reports one available.
                if (ShareImageAdManager.getInstance().isAdAvailable()) {
                    ShareImageAdManager.getInstance().showAd(this);
                }
            }
        } else {
            // Entrance 0 or 1 selects the library mode, and entrance 3 forces private mode
            // whatever the extra says. Position defaults to 0.
            boolean isLibrary = entrance == 0 || entrance == 1;
            previewView = new ImagePreviewView(this, isLibrary, intent.getIntExtra(EXTRA_POSITION, 0),
                    isPrivate || entrance == 3, intent.getBooleanExtra(EXTRA_OTHER_BUCKET, false));
            setContentView(previewView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        previewView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        previewView.onStop();
    }

    @Override
    protected void onDestroy() {
        // The preview view is torn down before the superclass teardown runs.
        previewView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The preview view sees the key first; the activity's default handling runs only when it
        // returns false.
        return previewView.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results the preview view claims stop here; only the rest reach the gallery and edit
        // cases.
        if (previewView.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_GALLERY) {
            // The gallery may have changed the folder: reload where the user left.
            previewView.gettingData(previewView.mLastPosition, true);
        } else if ((requestCode == REQUEST_EDIT || requestCode == REQUEST_EDIT_SINGLE) && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            // An edit result is added only with RESULT_OK and a non-null data Uri.
            previewView.addUri(data.getData());
        }
    }

    @Override
    public void onThemeChanged() {
        previewView.doThemeChanged(getPrimaryColor(), getEmphasisColor());
    }

    @Override
    public void onColorChanged() {
        previewView.doColorUIChange(getPrimaryColor(), getEmphasisColor());
    }

    /** 0/1: the camera library; 2, 3 (private box), 4: the gallery grids. */
    public int getEntrance() {
        return entrance;
    }

    public boolean getIsViewAndShare() {
        return isViewAndShare;
    }

    /** Remembers what the caller must refresh; handed back as the result. */
    public void setIsNeedRefresh(int needRefresh) {
        // Each call replaces the result, so the last value set is the one returned when the
        // activity finishes.
        this.needRefresh = needRefresh;
        Intent data = new Intent();
        data.putExtra(EXTRA_NEED_REFRESH, needRefresh);
        setResult(RESULT_OK, data);
    }

    public void finishWithNothing() {
        // Overrides any result set earlier by setIsNeedRefresh.
        setResult(RESULT_CANCELED);
        finish();
    }

    /** Offers the item to the apps that take it. */
    public void showShareDialog(Object anchor, final BitmapBean bean, boolean isPrivate) {
        // An item without a Uri is ignored without any message.
        if (bean == null || bean.mUri == null) {
            return;
        }
        if (isPrivate) { // the stored form is for the box alone: a plain copy is sent
            previewView.exportFile(bean.mUri, new FileReadyListener() {
                @Override
                public void onFileReady(File file) {
                    // Nothing is sent if the export gives no file or the activity is already
                    // finishing when the callback arrives.
                    if (file != null && !isFinishing()) {
                        send(bean, FileProvider.getUriForFile(PictureViewActivity.this,
                                ShareImageTools.FILE_PROVIDER_AUTHORITY, file));
                    }
                }
            }, MediaTypes.isImage(bean.mType));
        } else {
            send(bean, bean.mUri);
        }
    }

    private void send(BitmapBean bean, Uri uri) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(MediaTypes.isVideo(bean.mType) ? "video/*" : "image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open a content Uri such as the FileProvider one.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title leaves the chooser with its default title.
        startActivity(Intent.createChooser(send, null));
    }
}
