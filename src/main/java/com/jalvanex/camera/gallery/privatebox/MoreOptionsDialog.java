/*
 * Builds the gallery's overflow popup from a layout, wires all six items to one click listener,
 * and shows or hides items by tab type. setType can be called again on the same instance when the
 * tab changes. show places the popup against the window's top right, and the click handler uses
 * the getters to tell which item was tapped. showInfo opens an alert built from the stored
 * password state.
 */
package com.jalvanex.camera.gallery.privatebox;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.encrypt.EncryptConfig;
import com.jalvanex.camera.image.ImageUtils;

/**
 * The gallery's "more" menu. The private-box type offers the password items, backup and restore;
 * the other tabs offer the app lock.
 */
public class MoreOptionsDialog {

    private final Activity activity;
    private final PopupWindow popup;
    private final View modifyPasswordItem;
    private final View passwordOptionItem;
    private final View infoItem;
    private final View appLockItem;
    private final View backupItem;
    private final View restoreItem;

    public MoreOptionsDialog(Activity activity, View.OnClickListener listener, int type) {
        this.activity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.gallery_more_options, null);
        modifyPasswordItem = content.findViewById(R.id.gallery_modify_password);
        passwordOptionItem = content.findViewById(R.id.gallery_password_option);
        infoItem = content.findViewById(R.id.gallery_info_item);
        appLockItem = content.findViewById(R.id.a7o);
        backupItem = content.findViewById(R.id.a7p);
        restoreItem = content.findViewById(R.id.a7q);
        // Every item shares the caller's listener, which tells them apart by the view it receives.
        for (View item : new View[] {modifyPasswordItem, passwordOptionItem, infoItem, appLockItem, backupItem,
                restoreItem}) {
            item.setOnClickListener(listener);
        }
        // A focusable popup that closes on a touch outside it.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popup.setOutsideTouchable(true);
        setType(type);
    }

    public void setType(int type) {
        // Any type other than the private gallery counts as non-private.
        boolean isPrivate = type == GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY;
        int privateItems = isPrivate ? View.VISIBLE : View.GONE;
        modifyPasswordItem.setVisibility(privateItems);
        passwordOptionItem.setVisibility(privateItems);
        infoItem.setVisibility(privateItems);
        backupItem.setVisibility(privateItems);
        restoreItem.setVisibility(privateItems);
        // App lock is the only item shown outside the private box, and the one item hidden inside
        // it.
        appLockItem.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
    }

    /** Shows the menu with its top right corner at (x, y) of the screen's content. */
    public void show(int x, int y) {
        // With RIGHT gravity, the x offset counts from the right edge: for a screenWidth of 1080
        // and x of 1000, the popup's right edge sits 80 pixels from the right.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT,
                ImageUtils.screenWidth - x, y);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public View getModifyPasswordItem() {
        return modifyPasswordItem;
    }

    public View getPasswordOptionItem() {
        return passwordOptionItem;
    }

    public View getInfoItem() {
        return infoItem;
    }

    /** Tells what the private box is and whether its password is set. */
    public void showInfo() {
        // Reads whether a digest is stored, not whether the box is currently unlocked.
        boolean set = EncryptConfig.getInstance().getPassword().isPasswordSet();
        new AlertDialog.Builder(activity).setTitle(R.string.m3)
                .setMessage(set ? R.string.gallery_private_info_locked : R.string.gallery_private_info_open)
                .setPositiveButton(R.string.f7, null).show();
    }
}
