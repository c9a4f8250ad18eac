/*
 * One share call builds an ACTION_SEND intent with the text and starts a chooser for it. When a
 * bitmap is shown, the call first turns it into an image share by writing the bitmap to a cache
 * file and attaching a content URI. If writing the image fails, the text is still shared.
 */
package com.quavetia.gondwana.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the system share sheet for a text and, when the ImageView shows a loaded bitmap, that
 * image too (written to the cache and handed over through the app's FileProvider).
 */
public class ShareUtil {
    public static final String TAG = ShareUtil.class.getSimpleName();

    /**
     * Used for the cache directory, the FileProvider authority and startActivity, which is why it
     * decides the NEW_TASK flag below.
     */
    public final Context context;

    public ShareUtil(Context context) {
        this.context = context;
    }

    public static ShareUtil getInstance(Context context) {
        return new ShareUtil(context);
    }

    /**
     * Without a bitmap (e.g. the placeholder is still shown) only the text is shared.
     */
    public void share(String text, ImageView image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Drawable drawable = image != null ? image.getDrawable() : null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            File dir = new File(context.getCacheDir(), "shared");
            dir.mkdirs();
            // A fixed file name, so each share overwrites the last and the cache holds at most one
            // shared image.
            File file = new File(dir, "share.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The authority must match a FileProvider declared for this package whose paths
                // cover cache/shared, or getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // The receiving app needs this grant to open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                Log.e(TAG, "share: image not attached", e);
            }
        }

        Intent chooser = Intent.createChooser(intent, "Share via");
        // Starting an activity from a non-Activity context such as the application's requires
        // NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
