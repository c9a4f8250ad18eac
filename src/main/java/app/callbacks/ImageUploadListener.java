package app.callbacks;

import android.net.Uri;
import android.widget.Toast;

import com.quavetia.gondwana.activities.BroadcastActivity;
import com.squareup.picasso.Picasso;

import org.chat21.android.storage.OnUploadedCallback;

/**
 * Receives the result of the broadcast image upload.
 */
public class ImageUploadListener implements OnUploadedCallback {
    public final BroadcastActivity activity;

    public ImageUploadListener(BroadcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(double v) {

    }

    @Override
    public void onUploadFailed(Exception e) {
        Toast.makeText(this.activity.getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadSuccess(String fireStoreURL, Uri uri, String timeStamp) {
        // The URL field and the stored image both take the uri argument, not fireStoreURL. Picasso
        // shows a preview.
        this.activity.imageUri = uri;
        this.activity.imageUrlEditText.setText(uri.toString());
        Picasso.get().load(uri).into(this.activity.imageView);
    }
}
