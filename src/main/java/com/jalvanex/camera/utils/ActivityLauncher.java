package com.jalvanex.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalvanex.camera.camera.MainActivity;
import com.jalvanex.camera.gallery.common.GalleryActivity;

/**
 * Opens the camera and the gallery with the actions and extras they read.
 */
public class ActivityLauncher {
    public static final String EXTRA_SELECT_TAB = "com.jalvanex.camera.extra.SELECT_TAB";
    public static final String EXTRA_FILTER_NAME = "com.jalvanex.camera.extra.FILTER_NAME";
    public static final String EXTRA_PACKAGE_NAME = "com.jalvanex.camera.extra.PACKAGE_NAME";
    public static final String EXTRA_TOPIC_ID = "com.jalvanex.camera.extra.TOPIC_ID";
    public static final String EXTRA_FUNCTION_ID = "com.jalvanex.camera.extra.FUNCTION_ID";

    /** Back to the running camera screen (or a new one), above nothing else of the app. */
    public static void openMainScreen(Activity activity) {
        activity.startActivity(mainIntent(activity));
    }

    /** The camera on the photo tab with a filter picked in the store. A cloud filter comes as a pip package. */
    public static void launchWithFilter(Activity activity, boolean isCloudFilter, String packageName, String filterName) {
        returnToCaller(activity, isCloudFilter, packageName, filterName);
    }

    public static void startCameraWithFilter(Activity activity, boolean isCloudFilter, String packageName, String filterName) {
        returnToCaller(activity, isCloudFilter, packageName, filterName);
    }

    /** The camera with what was picked in the store: a pip scene (motion tab) or a filter (photo tab). */
    public static void returnToCaller(Activity activity, boolean isPip, String packageName, String name) {
        Intent intent = mainIntent(activity);
        if (isPip) {
            intent.putExtra(EXTRA_SELECT_TAB, 2);
            intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        } else {
            intent.putExtra(EXTRA_SELECT_TAB, 1);
            intent.putExtra(EXTRA_FILTER_NAME, name);
        }
        activity.startActivity(intent);
    }

    /** Picks a photo in the gallery to put the sticker pack on it in the editor. */
    public static void applySticker(Activity activity, String packageName) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.setAction("com.jalvanex.camera.action.PICK_TO_ADD_STICKER_EDIT");
        intent.setType("image/*");
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        activity.startActivity(intent);
    }

    public static void launchWithSticker(Activity activity, String packageName) {
        applySticker(activity, packageName);
    }

    /** Picks one photo to replace a collage piece; the result comes back to requestCode. */
    public static void startPickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.setAction("com.jalvanex.camera.action.CHANGE_IMAGE_TO_COLLAGE");
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Picks a photo to edit and publish to a community topic. */
    public static void openGallery(Context context, int topicId) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.setAction("com.jalvanex.camera.action.PICK_TO_EDIT_AND_PUBLISH");
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Takes a picture (or a motion one) to edit and publish to a topic. cameraType 1 and 2 pick the
     * photo and motion tabs; functionId goes to the editor after the capture.
     */
    public static void openCamera(Activity activity, boolean motion, int cameraType, int topicId, int functionId) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction(motion ? "com.jalvanex.camera.action.MOTION_CAPTURE_TO_EDIT_AND_PUBLISH"
                : "com.jalvanex.camera.action.CAPTURE_TO_EDIT_AND_PUBLISH");
        if (cameraType == 1 || cameraType == 2) {
            intent.putExtra(EXTRA_SELECT_TAB, cameraType);
        }
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_FUNCTION_ID, functionId);
        activity.startActivity(intent);
    }

    public static void openDynamicCamera(Activity activity, int cameraType, int topicId, int functionId) {
        openCamera(activity, true, 2, topicId, functionId);
    }

    private static Intent mainIntent(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
