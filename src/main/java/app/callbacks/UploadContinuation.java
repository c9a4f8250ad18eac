/*
 * Continuation that turns a finished upload into a download-URL task for the same reference, so
 * that one listener attached after continueWithTask receives either the Uri or the upload's own
 * failure.
 */
package app.callbacks;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Chains a finished image upload (an event's or a post's) to the download URL of its storage
 * reference.
 */
public class UploadContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    public final Activity activity;
    public final StorageReference reference;

    public UploadContinuation(Activity activity, StorageReference reference) {
        this.activity = activity;
        this.reference = reference;
    }

    @Override
    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            // Fails the chained task with the upload's own exception.
            throw task.getException();
        }
        // Reached only after a successful upload; the returned task's result becomes the chained
        // task's result.
        return reference.getDownloadUrl();
    }
}
