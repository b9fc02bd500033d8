/*
 * Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper), which no
 * reachable registry serves: only what this app uses. activity(uri)...start(context, fragment)
 * opens CropImageActivity on the image for CROP_IMAGE_ACTIVITY_REQUEST_CODE; the result intent
 * carries the Uri of the kept part (a JPEG in the cache) with RESULT_OK, or the error with
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, which getActivityResult reads back.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_BUTTON_TITLE = "CROP_IMAGE_EXTRA_BUTTON_TITLE";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_MIN_SIZE = "CROP_IMAGE_EXTRA_MIN_SIZE";
    static final String EXTRA_MAX_SIZE = "CROP_IMAGE_EXTRA_MAX_SIZE";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of CropImageActivity, or null when it returned no data (cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {

        private final Uri source;
        private CharSequence title;
        private CharSequence buttonTitle;
        /**
         * Guidelines default to OFF in this stub, while the library's default is ON_TOUCH.
         */
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private int[] minSize = {40, 40};
        private int[] maxSize = {99999, 99999};

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** The crop window is always a rectangle. */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            buttonTitle = title;
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int width, int height) {
            minSize = new int[]{width, height};
            return this;
        }

        public ActivityBuilder setMaxCropResultSize(int width, int height) {
            maxSize = new int[]{width, height};
            return this;
        }

        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_BUTTON_TITLE, buttonTitle)
                    .putExtra(EXTRA_GUIDELINES, guidelines == CropImageView.Guidelines.ON)
                    .putExtra(EXTRA_MIN_SIZE, minSize)
                    .putExtra(EXTRA_MAX_SIZE, maxSize);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * Holds only the cropped Uri and the error. The library's result also gives the original Uri,
     * the crop rectangle, the rotation and the sample size.
     */
    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
