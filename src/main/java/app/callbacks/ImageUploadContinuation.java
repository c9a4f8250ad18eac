package app.callbacks;

import com.google.firebase.storage.StorageReference;
import com.quavetia.gondwana.activities.NewPostActivity;

/**
 * Chains a finished post-image upload to the download URL of its storage reference.
 */
public class ImageUploadContinuation extends UploadContinuation {
    public ImageUploadContinuation(NewPostActivity activity, StorageReference reference) {
        super(activity, reference);
    }
}
