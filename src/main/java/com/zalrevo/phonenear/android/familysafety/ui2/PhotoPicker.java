package com.zalrevo.phonenear.android.familysafety.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.zalrevo.phonenear.android.familysafety.activities.ImageCropActivity;

/**
 * Starts the gallery pick (request code 9162) and the crop screen (request code 6709) whose
 * results AvatarPicker handles.
 */
public class PhotoPicker {

    static final int REQUEST_PICK = 9162;
    static final int REQUEST_CROP = 6709;

    /**
     * The same intent carries every setting: each with... call adds extras to it and start sets
     * its class, so later calls change what a repeated start sends.
     */
    private final Intent cropIntent;

    private PhotoPicker(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        // The crop screen reads the output Uri from this extra, and getOutputUri reads the same
        // key back from the result.
        cropIntent.putExtra("output", destination);
    }

    /**
     * The cropped image is written to destination.
     */
    public static PhotoPicker createCrop(Uri source, Uri destination) {
        return new PhotoPicker(source, destination);
    }

    /**
     * Caps the cropped image at width by height. Returns this so the calls can be chained before
     * start.
     */
    public PhotoPicker withMaxSize(int width, int height) {
        cropIntent.putExtra("max_x", width);
        cropIntent.putExtra("max_y", height);
        return this;
    }

    /**
     * Avatars are square.
     */
    public PhotoPicker withDefaultOptions() {
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getCropIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getCropIntent(context), REQUEST_CROP);
    }

    private Intent getCropIntent(Context context) {
        // The class is set here because the Context is only known at start time.
        cropIntent.setClass(context, ImageCropActivity.class);
        return cropIntent;
    }

    /**
     * The Uri of the cropped image in the crop screen's result.
     */
    public static Uri getOutputUri(Intent result) {
        return result.getParcelableExtra("output");
    }

    public static void startGalleryPick(Activity activity) {
        activity.startActivityForResult(createGalleryIntent(), REQUEST_PICK);
    }

    public static void startGalleryPick(Context context, Fragment fragment) {
        fragment.startActivityForResult(createGalleryIntent(), REQUEST_PICK);
    }

    private static Intent createGalleryIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
}
