/*
 * Loads a source image into a picture-in-picture editor view and lets the user save or leave.
 * onCreate reads the launching intent for a URI string, a selected item name, a private flag and
 * an entrance value. It passes them to a PipProcessTask that renders into PipProcessView; if no
 * URI was given, the task takes the bitmap held in SharedImageStore. When the view's listener
 * receives a finished bitmap, the bitmap is written to a new media file, encrypted if the private
 * flag is set. The resulting URI reaches handleResult, which opens the image editor or the picture
 * viewer and then finishes. Back and the cancel button both open a confirmation dialog.
 */
package com.jalvanex.camera.pip.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvanex.camera.R;
import com.jalvanex.camera.activity.ImageEditActivity;
import com.jalvanex.camera.SharedImageStore;
import com.jalvanex.camera.media.DynamicMediaUtil;
import com.jalvanex.camera.gallery.encrypt.EncryptedFileStore;
import com.jalvanex.camera.gallery.encrypt.UriChangeListener;
import com.jalvanex.camera.image.PictureViewActivity;
import com.jalvanex.camera.image.ImageUtils;
import com.jalvanex.camera.image.shareimage.ShareImageAdManager;
import com.jalvanex.camera.pip.activity.pip.fragment.PipProcessTask;
import com.jalvanex.camera.pip.activity.pip.view.PipProcessView;
import com.jalvanex.camera.pip.activity.pip.view.PipProcessListener;
import com.jalvanex.camera.theme.CustomThemeActivity;
import com.jalvanex.camera.ui.CircleProgressView;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that process the image using PIP and present it.
 * User can either discard it or save it to gallery.
 */
public class PipProcessActivity extends CustomThemeActivity implements View.OnClickListener {
    /**
     * Intent extra keys used by the two static starters and read back in onCreate. Only the String
     * starter sets the URI extra, so when it is absent onCreate uses the shared-bitmap path.
     */
    public static final String EXTRA_NAME_URI = "SelectedImageUri";
    public static final String EXTRA_NAME_PK_NAME = "SelectedPIPPkName";
    public static final String EXTRA_NAME_IS_PRIVATE = "IsPrivate";
    public static final String EXTRA_NAME_ENTRANCE = "Entrance";

    private ImageButton cancelButton;
    private ImageButton saveButton;
    private PipProcessView processView;
    /**
     * Used only to delay the picture-viewer launch in handleResult. onDestroy clears its pending
     * callbacks so a delayed launch cannot run after the activity is destroyed.
     */
    private Handler handler;

    /**
     * Decides between an encrypted save and a plain gallery save in onProcessFinish. Only the
     * encrypted path reports isFromPrivate as true to the next screen.
     */
    private boolean isPrivate;
    /**
     * Passed unchanged to processView.init; it is 0 when the extra is missing.
     */
    private int entrance;

    /**
     * Made visible with a timed fill when save is pressed. It is hidden again only in the failure
     * paths.
     */
    private CircleProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ht);

        processView = (PipProcessView) findViewById(R.id.a__);
        cancelButton = (ImageButton) findViewById(R.id.ov);
        saveButton = (ImageButton) findViewById(R.id.a_9);
        progressView = (CircleProgressView) findViewById(R.id.io);
        // Created on the main thread, so runnables posted to it run on the UI thread.
        handler = new Handler();

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // This is null when the activity was started through the Bitmap starter, and that null
            // decides the image source below.
            String uriString = intent.getStringExtra(EXTRA_NAME_URI);
            String selectedPIPPkName = intent.getStringExtra(EXTRA_NAME_PK_NAME);
            isPrivate = intent.getBooleanExtra(EXTRA_NAME_IS_PRIVATE, false);
            entrance = intent.getIntExtra(EXTRA_NAME_ENTRANCE, 0);
            // Init with selected PIP item
            processView.init(selectedPIPPkName, new PipProcessListener() {
                @Override
                public void onProcessStart() {

                }

                @Override
                public void onProcessFinish(Bitmap result) {
                    // This only supplies a fresh file location. Its parent directory and name are
                    // passed separately to whichever save helper is chosen.
                    File dataFile = DynamicMediaUtil.getOutputMediaFile(PipProcessActivity.this, DynamicMediaUtil.MEDIA_TYPE_IMAGE);
                    // Each helper's boolean result is negated, so the toast block below runs only
                    // when the chosen save call returns false. A successful save reports later
                    // through its callback, which calls handleResult.
                    if ((isPrivate ? !EncryptedFileStore.saveEncryptedBitmap(PipProcessActivity.this, result, 100, dataFile.getParent(),
                                                           dataFile.getName(), false, new UriChangeListener() {
                                @Override
                                public void onUriChanged(Uri oldUri, Uri newUri) {
                                    // The encrypted save reports only the new URI. The path is
                                    // therefore null, the type is 0, and the result is flagged as
                                    // private.
                                    handleResult(null, newUri, 0, true);
                                }
                            })
                                   : !ImageUtils.saveBitmap(PipProcessActivity.this, result, dataFile.getParent(),
                                                   dataFile.getName(), new DynamicMediaUtil.MediaScanCallback() {
                                @Override
                                public void onScanCompleted(String path, Uri uri, int type) {
                                    // Passes on the scanned path, URI and media type. A null URI
                                    // here still ends in handleResult's failure branch.
                                    handleResult(path, uri, type, false);
                                }
                            }))) {
                        // runOnUiThread keeps the view and Toast calls on the main thread,
                        // whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.GONE);
                                Toast.makeText(PipProcessActivity.this,getResources().getString(R.string.lz),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                // This is the only listener callback that closes the activity directly; the exit
                // dialog relies on it.
                @Override
                public void onProcessCancel() {
                    // Cancel when process task
                    finish();
                }
            }, entrance);


            // Execute it
            PipProcessTask processTask = new PipProcessTask();
            // A non-empty URI takes priority. Otherwise the task uses whatever bitmap
            // SharedImageStore currently holds, as placed there by the Bitmap starter.
            if (!TextUtils.isEmpty(uriString)) {
                // The task takes a list of URIs, so the single selected image is wrapped in a
                // one-element list.
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                uriList.add(Uri.parse(uriString));
                processTask.setUris(uriList);
            } else {
                processTask.setSrcBitmap(SharedImageStore.getInstance().getBitmap());
            }
            processTask.setCropImageSize(processView.getCropImageSize());
            processTask.setPipProcessView(processView);
            processTask.setMaxSize(1000);

            // All setters run before execute, so the task is fully configured when it starts. The
            // view was initialised above before its crop size was read.
            processTask.execute();

        } else {
            // Does not have intent, finish the PIPProcessActivity
            finish();
        }
    }

    /**
     * Called from the save callbacks, so both branches post their work through runOnUiThread. A
     * null URI counts as a failed save: the progress ring is hidden and the error toast is shown.
     * Otherwise RESULT_OK is set and the flow continues to the next screen.
     */
    private void handleResult(String path, final Uri uri, final int type, final boolean isFromPrivate) {
        if (uri == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.GONE);
                    Toast.makeText(PipProcessActivity.this,getResources().getString(R.string.lz),Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    // A launch with the edit-and-publish action goes to the image editor instead.
                    // It passes the topic and function IDs from the intent, each -1 when absent,
                    // and then finishes at once.
                    if ("com.jalvanex.camera.action.PIP_CAPTURE_TO_EDIT_AND_PUBLISH".equals(getIntent().getAction())) {
                        ImageEditActivity.startImageEditActivityAndPublish(PipProcessActivity.this, uri, type,
                                                                           isFromPrivate, getIntent().getIntExtra(
                                        "com.jalvanex.camera.extra.TOPIC_ID", -1), getIntent().getIntExtra(
                                        "com.jalvanex.camera.extra.FUNCTION_ID", -1));
                        finish();
                    } else {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                PictureViewActivity.startPictureViewActivityAndStartShare(PipProcessActivity.this,
                                                                                          isFromPrivate, uri);
                                finish();
                            }
                        };
                        // The share ad was requested when save was pressed. If it is not yet
                        // available, the viewer launch waits 2000 ms. The activity finishes right
                        // after the launch in both cases.
                        if (ShareImageAdManager.getInstance().isAdAvailable()) {
                            runnable.run();
                        } else {
                            handler.postDelayed(runnable, 2000);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes any pending delayed viewer launch, then lets the view release its own resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        processView.onDestroy();
    }

    /**
     * Back is consumed and replaced by the exit dialog. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Confirm before leaving
            showExitDialog();
            result = true;
        }
        return result;
    }

    /**
     * Every activity result is passed to processView.handleActivityResult after the default
     * handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        processView.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * The positive button only asks processView to cancel; the activity finishes only through the
     * listener's onProcessCancel. The negative button just dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.jh)
                                                          .setMessage(R.string.jf)
                                                          .setPositiveButton(R.string.jg,
                                                                             new DialogInterface.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(
                                                                                         DialogInterface dialog,
                                                                                         int which) {
                                                                                     processView.onCancel();
                                                                                 }
                                                                                              })
                                                          .setNegativeButton(R.string.je,
                                                                             new DialogInterface.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(
                                                                                         DialogInterface dialog,
                                                                                         int which) {

                                                                                 }
                                                                                              })
                                                          .show();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel button shows the same exit dialog as Back.
        if (id == R.id.ov) {
            showExitDialog();
        } else if (id == R.id.a_9) {
            // The share ad is requested before saving so that handleResult may find it ready. The
            // 1500 ms animation fills the ring from 0 to 100 on a timer; it does not follow the
            // real save progress.
            ShareImageAdManager.getInstance().loadAd(this, false);
            processView.onSave();
            progressView.setVisibility(View.VISIBLE);
            ObjectAnimator
                    .ofInt(progressView, "progress", new int[] { 0, 100 })
                    .setDuration(1500).start();
        }
    }

    /**
     * Starter for an image given as a URI string. The string is stored as is, so a null or empty
     * value sends onCreate down the shared-bitmap path. The item name extra is added only when it
     * is non-empty.
     */
    public static void startPipProcessActivity(Context context, String uriString, boolean isPrivate,
                                               String selectedPIPPkName, int entrance) {

        Intent intent = new Intent(context, PipProcessActivity.class);
        intent.putExtra(EXTRA_NAME_URI, uriString);

        if (!TextUtils.isEmpty(selectedPIPPkName)) {
            intent.putExtra(EXTRA_NAME_PK_NAME, selectedPIPPkName);
        }
        intent.putExtra(EXTRA_NAME_IS_PRIVATE, isPrivate);
        intent.putExtra(EXTRA_NAME_ENTRANCE, entrance);
        context.startActivity(intent);
    }

    /**
     * Starter for an in-memory bitmap. The bitmap is placed in SharedImageStore instead of the
     * intent, and no URI extra is set, so onCreate reads it back from the store.
     */
    public static void startPipProcessActivity(Context context, Bitmap bitmap, boolean isPrivate,
                                               String selectedPIPPkName, int entrance) {

        Intent intent = new Intent(context, PipProcessActivity.class);
        SharedImageStore.getInstance().setBitmap(bitmap);

        if (!TextUtils.isEmpty(selectedPIPPkName)) {
            intent.putExtra(EXTRA_NAME_PK_NAME, selectedPIPPkName);
        }
        intent.putExtra(EXTRA_NAME_IS_PRIVATE, isPrivate);
        intent.putExtra(EXTRA_NAME_ENTRANCE, entrance);
        context.startActivity(intent);
    }

}
