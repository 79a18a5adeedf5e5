/*
 * Shows the encrypted private box behind a password panel drawn over the base gallery grid. mode
 * selects what shows: MODE_CONTENT hides the panel, and the other two show it with an enter or
 * set-up prompt; locked records whether the box must be unlocked again. submitPassword checks or
 * stores the password through PasswordHolder, and a match leads to setMode(MODE_CONTENT), which
 * reloads the grid and encrypts any items queued by showPreviewList. refreshState runs on host
 * start unless one of our own launches is pending, and locks the box again after the screen went
 * off. setPasswordHolder must be called before submitPassword or refreshState runs.
 */
package com.jalvanex.camera.gallery.privatebox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.gallery.common.ActionCallback;
import com.jalvanex.camera.gallery.common.BaseGalleryFragment;
import com.jalvanex.camera.gallery.common.GalleryActivity;
import com.jalvanex.camera.gallery.common.ThumbnailBean;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.UriChangeListener;
import com.jalvanex.camera.gallery.util.AsyncTask;
import com.jalvanex.camera.gallery.util.SelectionCallback;
import com.jalvanex.camera.gallery.view.ScreenStateHolder;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.MediaTypes;
import com.jalvanex.camera.image.shareimage.FileReadyListener;
import com.jalvanex.camera.image.shareimage.ShareImageTools;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * The private box tab. Mode 0 shows its items; mode 1 asks for the password; mode 2 sets a first
 * password. The box locks again when the screen goes off.
 */
public class PrivateBoxFragment extends BaseGalleryFragment {

    public static final int MODE_CONTENT = 0;
    public static final int MODE_ENTER_PASSWORD = 1;
    public static final int MODE_SET_PASSWORD = 2;

    /** Switches the tab's mode, with a hint of why (3: a reset was cancelled). */
    public class ModeController {
        private int hint;

        /**
         * The hint is stored before the mode changes, so anything reacting to the change can read
         * it.
         */
        public void setState(int mode, int hint) {
            this.hint = hint;
            setMode(mode);
        }

        public int getHint() {
            return hint;
        }
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ModeController modeController = new ModeController();
    private PasswordHolder passwordHolder;
    /**
     * The box starts locked in enter-password mode until refreshState chooses between asking and
     * setting up.
     */
    private boolean locked = true;
    /**
     * Set by prepareForActivityLaunch and consumed by the next onHostStart.
     */
    private boolean launching;
    private int mode = MODE_ENTER_PASSWORD;
    /**
     * Items waiting to be encrypted into the box; null or empty when there are none.
     */
    private ArrayList<ThumbnailBean> pendingItems;

    private LinearLayout lockPanel;
    private TextView lockMessage;
    private EditText passwordField;

    public PrivateBoxFragment(SelectionCallback selectionCallback, ActionCallback actionCallback) {
        super(selectionCallback, actionCallback);
    }

    @Override
    protected int getTabIndex() {
        return GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY;
    }

    @Override
    protected int getEntrance() {
        return 3;
    }

    @Override
    protected void addPreviewExtras(Intent intent) {
        intent.putExtra("is_private", true);
    }

    @Override
    protected ArrayList<ThumbnailBean> loadThumbnails() {
        return toThumbnails(ImageUtils.getPrivateBitmapBeans(getGallery()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is a FrameLayout, so the lock panel, added last at MATCH_PARENT, lies over
        // the grid and hides it.
        FrameLayout root = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        lockPanel = new LinearLayout(inflater.getContext());
        lockPanel.setOrientation(LinearLayout.VERTICAL);
        lockPanel.setGravity(Gravity.CENTER);
        lockPanel.setBackgroundColor(0xFF111111);
        lockMessage = new TextView(inflater.getContext());
        lockMessage.setTextColor(0xFFFFFFFF);
        lockPanel.addView(lockMessage);
        passwordField = new EditText(inflater.getContext());
        // Accepts digits only and masks them as a password.
        passwordField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        passwordField.setTextColor(0xFFFFFFFF);
        passwordField.setMinWidth(400);
        lockPanel.addView(passwordField);
        Button ok = new Button(inflater.getContext());
        ok.setText(R.string.f7);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        lockPanel.addView(ok);
        root.addView(lockPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Applies a mode that was set before the view existed.
        applyMode();
        return root;
    }

    private void submitPassword() {
        byte[] password = passwordField.getText().toString().getBytes(UTF8);
        // The field is cleared before the check, so a wrong entry isn't left on screen.
        passwordField.setText("");
        // An empty field does nothing: it is neither counted as wrong nor stored.
        if (password.length == 0) {
            return;
        }
        // In set-up mode, the input is stored without comparing it to any old password, and then
        // the box opens.
        if (mode == MODE_SET_PASSWORD) {
            passwordHolder.setPassword(password);
            onPasswordConfirmed();
        } else if (passwordHolder.checkPassword(password)) {
            onPasswordConfirmed();
        } else {
            Toast.makeText(getActivity(), R.string.gallery_private_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    private void applyMode() {
        // setMode may run before onCreateView; the mode is then applied once the panel is built.
        if (lockPanel == null) {
            return;
        }
        lockPanel.setVisibility(mode == MODE_CONTENT ? View.GONE : View.VISIBLE);
        lockMessage.setText(mode == MODE_SET_PASSWORD ? R.string.gallery_private_setup
                : R.string.gallery_private_enter);
    }

    public void setPasswordHolder(PasswordHolder holder) {
        passwordHolder = holder;
    }

    public PasswordHolder getPasswordHolder() {
        return passwordHolder;
    }

    /** True while the box must ask for (mode 1) or set up (mode 2) a password before showing items. */
    public boolean isPasswordSet() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Only entering MODE_CONTENT unlocks; other modes leave locked as it was.
        if (mode == MODE_CONTENT) {
            locked = false;
            refreshData(true);
            // Pending items are moved only once the box is open.
            movePendingItems();
        }
        applyMode();
    }

    public ModeController getModeController() {
        return modeController;
    }

    /** Unlocks the box. */
    public void onPasswordConfirmed() {
        locked = false;
        setMode(MODE_CONTENT);
        // Brings the private tab to the front after unlocking.
        getGallery().showFragment(GalleryActivity.TYPE_FRAGMENT_PRIVATE_GALLERY);
    }

    /** Locks again when needed (screen went off, or a password exists and the box is not open). */
    public void refreshState() {
        // The screen-off flag is consumed, so one screen-off causes one relock.
        if (ScreenStateHolder.screenOff) {
            ScreenStateHolder.screenOff = false;
            locked = true;
        }
        if (locked) {
            // Asks for the password when a digest is stored, and otherwise offers set-up; an
            // unlocked box keeps its mode.
            mode = passwordHolder.isPasswordSet() ? MODE_ENTER_PASSWORD : MODE_SET_PASSWORD;
        }
        applyMode();
    }

    @Override
    public void onHostStart() {
        // After one of our own activity launches, the box stays open once and the flag is reset.
        if (!launching) {
            refreshState();
        }
        launching = false;
    }

    /** The next leave of the screen is to an activity of ours: keep the box open. */
    public void prepareForActivityLaunch() {
        launching = true;
    }

    /** Drops the selection. */
    public void onHostPaused() {
        clearChecked();
    }

    /** Items to be moved into the box once it is open (from the preview's move button). */
    public void showPreviewList(int type, ArrayList<ThumbnailBean> list, int position) {
        pendingItems = list;
        // While locked, the items stay queued and the panel is brought up to date;
        // setMode(MODE_CONTENT) moves them after unlock.
        if (!locked) {
            movePendingItems();
        } else {
            refreshState();
        }
    }

    private void movePendingItems() {
        if (pendingItems == null || pendingItems.isEmpty()) {
            return;
        }
        // The field is cleared before the task starts, so a second call can't encrypt the same
        // list again.
        final ArrayList<ThumbnailBean> items = pendingItems;
        pendingItems = null;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                encryptAll(items);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                refreshData(true);
                // Tells the main gallery tab that its contents changed, since the items left it.
                actionCallback.onTabDataChanged(GalleryActivity.TYPE_FRAGMENT_GALLERY);
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    /** Forgotten password: asks for a new one. */
    public void launchResetScreen(int requestCode) {
        // Same steps as changing the password: the box locks and the next entry becomes the new
        // password.
        locked = true;
        setMode(MODE_SET_PASSWORD);
    }

    /** Asks for a new password. */
    public void launchModifyPasswordScreen(int requestCode) {
        locked = true;
        setMode(MODE_SET_PASSWORD);
    }

    public void openPasswordOption() {
        launchModifyPasswordScreen(GalleryActivity.REQUEST_CODE_MODIFY_PASSWORD);
    }

    @Override
    public void onTabShown() {
        applyMode();
    }

    /** Sends the one checked item as a plain file: its stored form is for the box alone. */
    @Override
    public void onShareClick(View v) {
        ArrayList<ThumbnailBean> checked = getChecked();
        // Only exactly one checked item is shared; otherwise nothing happens.
        if (checked.size() != 1) {
            return;
        }
        final boolean isImage = MediaTypes.isImage(checked.get(0).getType());
        getGallery().decryptImage(checked.get(0).getUri(), new FileReadyListener() {
            @Override
            public void onFileReady(File file) {
                // Nothing is sent if decryption gave no file or the fragment is no longer
                // attached.
                if (file != null && getActivity() != null) {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType(isImage ? "image/*" : "video/*");
                    // The file goes out as a content URI from the app's FileProvider, with read
                    // permission granted to the receiver.
                    send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                            ShareImageTools.FILE_PROVIDER_AUTHORITY, file));
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(send, null));
                }
            }
        }, isImage);
    }

    /** Moves the checked items back to the gallery. */
    @Override
    public void onMoveClick(View v) {
        final ArrayList<ThumbnailBean> checked = getChecked();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The new URIs produced by decryption are not needed here, since the box and the
                // gallery are reloaded afterwards.
                UriChangeListener ignore = new UriChangeListener() {
                    @Override
                    public void onUriChanged(Uri oldUri, Uri newUri) {
                    }
                };
                for (ThumbnailBean b : checked) {
                    // Videos and images are decrypted by separate calls, chosen by type.
                    if (MediaTypes.isVideo(b.getType())) {
                        EncryptedFileStore.decryptVideo(getGallery(), b.getUri(), ignore);
                    } else {
                        EncryptedFileStore.decryptImage(getGallery(), b.getUri(), ignore);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Once every item is decrypted, on the main thread: onCancelClick runs, the box
                // reloads and the main gallery tab is told.
                onCancelClick(null);
                refreshData(true);
                actionCallback.onTabDataChanged(GalleryActivity.TYPE_FRAGMENT_GALLERY);
            }
        }.executeOnExecutor(AsyncTask.executor);
    }

    @Override
    protected void deleteItem(ThumbnailBean b) {
        // Deletes through the private-media path, passing whether the item is an image.
        ImageUtils.deletePrivateMedia(getGallery(), b.getUri(), b.getPath(), MediaTypes.isImage(b.getType()));
    }
}
