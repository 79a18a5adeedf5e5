/*
 * Manages a share panel inside the anchor view's layout. show() builds the panel on first use from
 * a ViewStub, or finds one already inflated, fills its GridView through a ShareImageAdapter with a
 * short list of share targets, and makes it visible. Tapping the item with no package name
 * switches the same grid to a taller full list. Tapping an installed app shares the current image
 * URI, notifies the ShareCallback and uploads a click event. show() and the click listener share
 * imageUri, callback, shareView and adapter, so a tap uses whatever show() stored last.
 */
package com.jalvanex.camera.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.background.pro.BgDataUploader;
import com.jalvanex.camera.image.BitmapBean;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.shareimage.ShareImageAdapter;
import com.jalvanex.camera.image.shareimage.ShareImageInfo;
import com.jalvanex.camera.image.shareimage.ShareImageItem;
import com.jalvanex.camera.image.shareimage.ShareImageTools;
import com.jalvanex.camera.utils.EnvUtils;

/**
 * Popup for sharing images
 */
public class SharePopup {
    private Context context;
    private View anchorView;
    private View shareView;
    private GridView shareGrid;
    private ShareImageAdapter adapter;
    private Uri imageUri;
    private ShareCallback callback;
    private ShareImageInfo shareImageData;
    /**
     * Set to true after the compact layout (18dp bottom padding) is applied, and to false after
     * the expanded one (10dp).
     */
    private boolean isLarge = false;

    public SharePopup(Activity activity) {
        this.context = activity;
    }

    /**
     * Returns true only when a visible panel was actually hidden, so the caller can tell whether
     * anything changed.
     */
    public boolean tryHide() {
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void hide() {
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
        }
    }

    /**
     * The URI, anchor and callback are stored before the early return, so even while the panel is
     * already showing, later taps share the new URI and notify the new callback. anchorView must
     * be set here, because inflateSharePanel looks the panel up through it.
     */
    public void show(View anchor, Uri uri, final ShareCallback callback) {
        imageUri = uri;
        anchorView = anchor;
        this.callback = callback;

        // A panel that is VISIBLE or INVISIBLE is left as it is; only a missing or GONE panel is
        // rebuilt.
        if (shareView != null && shareView.getVisibility() != View.GONE) {
            return;
        }

        // On the first show, updateShareTools creates the adapter and it is then attached to the
        // grid. On later shows the existing adapter gets fresh data and the grid scrolls back to
        // the first item.
        if (shareView == null) {
            inflateSharePanel(true, imageUri, callback);
            updateShareTools(true, true);
            shareGrid.setAdapter(adapter);
        } else {
            inflateSharePanel(true, imageUri, callback);
            updateShareTools(true, true);
            adapter.notifyDataSetInvalidated();
            shareGrid.setSelection(0);
        }
        shareView.setVisibility(View.VISIBLE);
    }

    public void hideSharePanel() {
        if (shareView != null && shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.GONE);
        }
    }

    /**
     * The views and click listener are set up only on the first call. Every call resets the grid's
     * bottom padding for the chosen mode. The listener reads the image URI and callback from the
     * fields, so their values at tap time are used.
     */
    private void inflateSharePanel(boolean large, final Uri imageUri, final ShareCallback callback) {
        if (shareView == null) {
            shareImageData = new ShareImageInfo();
            ViewStub viewStub = (ViewStub) anchorView.findViewById(R.id.mh);
            // Once a ViewStub is inflated it leaves the hierarchy, so a null lookup means the
            // panel already exists under its own id.
            if (viewStub == null) {
                shareView = anchorView.findViewById(R.id.mi);
            } else {
                shareView = viewStub.inflate();
            }
            shareGrid = (GridView) shareView.findViewById(R.id.p9);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    if (view instanceof ShareImageItem) {
                        ShareImageItem shareImageItem = (ShareImageItem) view;
                        // Expanding keeps the same adapter and grid; only the padding, height and
                        // data change.
                        if (shareImageItem.getItemData().getPackageName() == null) {
                            // "More" item: expand to the full list of share targets
                            inflateSharePanel(false, SharePopup.this.imageUri, callback);
                            updateShareTools(false, true);
                            adapter.notifyDataSetChanged();
                            return;
                        }

                        if (ShareImageTools.getAppIsInstalled(context, shareImageItem.getItemData().getPackageName())) {
                            ShareImageItem.ShareItemData shareItemInfo = shareImageItem.getItemData();
                            boolean start;
                            BitmapBean bitmapBean = new BitmapBean();
                            // The generic share path takes the image wrapped in a BitmapBean,
                            // while the Instagram path takes the URI directly.
                            bitmapBean.mType = 0;
                            bitmapBean.mUri = SharePopup.this.imageUri;

                            if ("com.instagram.android".equals(shareItemInfo.getPackageName())) {
                                start = ShareImageTools.startInstagramShareActivity(context, shareItemInfo.getPackageName(), shareItemInfo.getClassName(), SharePopup.this.imageUri, true);
                            } else {
                                start = ShareImageTools.startShareActivity(context, shareItemInfo.getPackageName(), shareItemInfo.getClassName(), bitmapBean);
                            }

                            // Once the target app is installed, the panel is hidden and the
                            // callback fires whether or not the launch succeeded; a failed launch
                            // only adds a toast.
                            shareView.setVisibility(View.GONE);
                            if (SharePopup.this.callback != null) {
                                SharePopup.this.callback.onShared();
                            }
                            if (start) {
                                shareView.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(context, R.string.la, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.la, Toast.LENGTH_SHORT).show();
                        }

                        // Each tap on an installed or missing target is uploaded with its class
                        // name, under an event name that depends on EnvUtils.isCnUser(). The
                        // "More" tap returns earlier and is not recorded.
                        String className = shareImageItem.getItemData().getClassName();
                        if (EnvUtils.isCnUser()) {
                            BgDataUploader.uploadRemarkEvent("photo_click_other_cn", className);
                        } else {
                            BgDataUploader.uploadRemarkEvent("photo_click_other", className);
                        }
                    }
                }
            });
        }

        if (large) {
            isLarge = true;
            shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(), shareGrid.getPaddingRight(), ImageUtils.dpToPx(context.getResources(), 18));
        } else {
            isLarge = false;
            shareGrid.setPadding(shareGrid.getPaddingLeft(), shareGrid.getPaddingTop(), shareGrid.getPaddingRight(), ImageUtils.dpToPx(context.getResources(), 10));
        }
    }

    /**
     * The adapter is created only once, and later calls replace its data through setData.
     * loadToolsList selects the argument given to getTop3ShareTools (1 when true, 3 when false)
     * and, in expanded mode, selects getAllShareTools over getAllShareTextTools. The grid's parent
     * must be a LinearLayout for the casts below.
     */
    private void updateShareTools(boolean large, boolean loadToolsList) {
        if (adapter == null) {
            adapter = new ShareImageAdapter(context, ShareImageTools.getTop3ShareTools(context, loadToolsList ? 1 : 3, false, false));
        }

        if (large) {
            // In compact mode the grid wraps its content.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            shareGrid.setLayoutParams(params);
            adapter.setData(ShareImageTools.getTop3ShareTools(context, loadToolsList ? 1 : 3, false, false));
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
            // Example: on a screen 1920px tall with the dimension at 120px, 1920 * 2 / 3 = 1280,
            // minus 120 gives 1160px. Multiplying before dividing keeps integer truncation to a
            // single step.
            params.height = context.getResources().getDisplayMetrics().heightPixels * 2 / 3 - context.getResources().getDimensionPixelSize(R.dimen.m0);
            shareGrid.setLayoutParams(params);
            if (loadToolsList) {
                adapter.setData(ShareImageTools.getAllShareTools(context, loadToolsList));
            } else {
                adapter.setData(ShareImageTools.getAllShareTextTools(context));
            }
        }
    }
}
