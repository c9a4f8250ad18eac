// Stand-in for the image cropper library (com.theartofdev.edmodo.cropper): the crop screen. It takes
// the picked image, crops and scales it to the requested options, writes a JPEG into the cache dir
// and answers with CropImage.ActivityResult.
package com.theartofdev.edmodo.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen: the image comes from the intent (extra CROP_IMAGE_EXTRA_SOURCE or the data Uri) or,
 * without one, from an ACTION_GET_CONTENT pick. The crop button writes the result: a centre crop
 * to 1:1 when the aspect ratio is fixed, scaled down to fit inside the requested size when one is
 * set, refused when smaller than the minimum crop size.
 */
public class CropImageActivity extends AppCompatActivity {
    public Bundle options;
    public Uri source;
    public Bitmap picked;
    public ImageView preview;
    public Button cropButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        options = intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new Bundle();
        }
        CharSequence title = options.getCharSequence(CropImage.OPTION_ACTIVITY_TITLE);
        setTitle(title != null && title.length() > 0 ? title : "Crop");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(this);
        preview.setId(View.generateViewId());
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        cropButton = new Button(this);
        cropButton.setId(View.generateViewId());
        CharSequence buttonTitle = options.getCharSequence(CropImage.OPTION_CROP_BUTTON_TITLE);
        cropButton.setText(buttonTitle != null && buttonTitle.length() > 0 ? buttonTitle : "Crop");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(cropButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Uri given = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (given == null) {
            given = intent.getData();
        }
        if (given != null) {
            showSource(given);
        } else {
            cropButton.setEnabled(false);
            if (savedInstanceState == null) {
                // In this stub the pick is a plain ACTION_GET_CONTENT for images, whereas the
                // library offers its own chooser that also includes the camera.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                showSource(data.getData());
            } else {
                // Nothing picked: the caller gets a cancelled result without data.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /** Loads the picked image and shows it; an image that cannot be read fails at crop. */
    public final void showSource(Uri uri) {
        source = uri;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // This stub decodes the image at full size, whereas the library samples large images
            // down while loading them.
            picked = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            picked = null;
        }
        preview.setImageBitmap(picked);
        cropButton.setEnabled(true);
    }

    /** Writes the crop and finishes with RESULT_OK, or with the error code and the error. */
    public final void crop() {
        Intent result = new Intent();
        try {
            Uri written = cropToFile();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(written, null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    public final Uri cropToFile() throws Exception {
        Bitmap bitmap = picked;
        if (bitmap == null) {
            throw new IOException("Failed to load the image: " + source);
        }
        int x = 0;
        int y = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // No crop window can be moved in this stub: the crop is the whole image or, with a fixed
        // ratio, the centred square (400x300 gives side 300 at x 50, y 0), whereas the library
        // lets the user drag and resize the window.
        if (options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO)) {
            // The aspect ratio is 1:1: the largest centred square.
            int side = Math.min(width, height);
            x = (width - side) / 2;
            y = (height - side) / 2;
            width = side;
            height = side;
        }
        int minWidth = options.getInt(CropImage.OPTION_MIN_RESULT_WIDTH);
        int minHeight = options.getInt(CropImage.OPTION_MIN_RESULT_HEIGHT);
        if (width < minWidth || height < minHeight) {
            throw new Exception("The image (" + width + "x" + height + ") is smaller than the minimum crop size "
                    + minWidth + "x" + minHeight);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, width, height);

        int reqWidth = options.getInt(CropImage.OPTION_REQUESTED_WIDTH);
        int reqHeight = options.getInt(CropImage.OPTION_REQUESTED_HEIGHT);
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float scale = Math.min(reqWidth / (float) width, reqHeight / (float) height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }

        File out = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return Uri.fromFile(out);
    }
}
