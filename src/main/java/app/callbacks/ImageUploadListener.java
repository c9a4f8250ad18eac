/*
 * Receives the result of a broadcast image upload. A failure shows a toast with the error message.
 * A success stores the download URL on the activity, puts it in the URL field and loads a preview.
 * Progress updates are ignored.
 */
package app.callbacks;

import android.net.Uri;
import android.widget.Toast;

import com.quavetia.gondwana.activities.BroadcastActivity;
import com.squareup.picasso.Picasso;

import org.chat21.android.storage.OnUploadedCallback;

public class ImageUploadListener implements OnUploadedCallback {
    public final BroadcastActivity activity;

    public ImageUploadListener(BroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(double progress) {

    }

    @Override
    public void onUploadFailed(Exception e) {
        Toast.makeText(this.activity.getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadSuccess(String uploadId, Uri downloadUrl, String type) {
        // The download URL is stored and shown in the URL field. Picasso shows a preview.
        this.activity.imageUri = downloadUrl;
        this.activity.imageUrlEditText.setText(downloadUrl.toString());
        // Picasso fetches the image from the download URL asynchronously and then sets it into
        // imageView.
        Picasso.get().load(downloadUrl).into(this.activity.imageView);
    }
}
