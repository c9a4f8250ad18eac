// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper): the builder that starts
// the crop screen (CropImageActivity) for a result, and the result it hands back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry point of the cropper: activity() builds the request, getActivityResult reads the answer.
 */
public final class CropImage {
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** Intent extra: the image to crop (a Uri); without it the crop screen asks for a pick. */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    /** Intent extra: a Bundle with the options set on the builder (the keys below). */
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    /** Result extra: the ActivityResult. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    public static final String OPTION_GUIDELINES = "guidelines";
    public static final String OPTION_CROP_SHAPE = "cropShape";
    public static final String OPTION_MIN_RESULT_WIDTH = "minCropResultWidth";
    public static final String OPTION_MIN_RESULT_HEIGHT = "minCropResultHeight";
    public static final String OPTION_REQUESTED_WIDTH = "outputRequestWidth";
    public static final String OPTION_REQUESTED_HEIGHT = "outputRequestHeight";
    public static final String OPTION_FIX_ASPECT_RATIO = "fixAspectRatio";
    public static final String OPTION_ACTIVITY_TITLE = "activityTitle";
    public static final String OPTION_CROP_BUTTON_TITLE = "cropMenuCropButtonTitle";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The crop screen's answer, or null when there is none (no data, e.g. cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /**
     * Collects the crop options and starts the crop screen for CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public static final class ActivityBuilder {
        public final Bundle options = new Bundle();

        ActivityBuilder() {
            options.putString(OPTION_GUIDELINES, CropImageView.Guidelines.ON_TOUCH.name());
            options.putString(OPTION_CROP_SHAPE, CropImageView.CropShape.RECTANGLE.name());
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putString(OPTION_GUIDELINES, guidelines.name());
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            options.putString(OPTION_CROP_SHAPE, cropShape.name());
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
            options.putInt(OPTION_MIN_RESULT_WIDTH, minCropResultWidth);
            options.putInt(OPTION_MIN_RESULT_HEIGHT, minCropResultHeight);
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            options.putInt(OPTION_REQUESTED_WIDTH, reqWidth);
            options.putInt(OPTION_REQUESTED_HEIGHT, reqHeight);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putBoolean(OPTION_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence activityTitle) {
            options.putCharSequence(OPTION_ACTIVITY_TITLE, activityTitle);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            options.putCharSequence(OPTION_CROP_BUTTON_TITLE, title);
            return this;
        }

        /**
         * The options go as a plain Bundle copy and are never checked here, whereas the library
         * validates its crop options (rejecting, for instance, negative sizes) before it builds
         * the intent.
         */
        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_OPTIONS, new Bundle(options));
            return intent;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The crop screen's answer: the written image (a file:// Uri) or the error.
     */
    public static class ActivityResult implements Parcelable {
        /**
         * This stub's result holds only the written Uri and the error; the library's
         * ActivityResult also gives the original Uri, the crop rectangle, the rotation and the
         * sample size.
         */
        public final Uri uri;
        public final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                Uri uri = in.readParcelable(Uri.class.getClassLoader());
                return new ActivityResult(uri, (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
