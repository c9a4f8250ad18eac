package app.callbacks;

import android.app.ProgressDialog;

import androidx.annotation.NonNull;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;
import com.quavetia.gondwana.activities.UserAccount;

/**
 * Shows upload progress in the dialog as a whole percentage.
 */
public class UploadProgressListener implements OnProgressListener<UploadTask.TaskSnapshot> {
    public final UserAccount account;
    public final ProgressDialog dialog;
    public UploadProgressListener(UserAccount account, ProgressDialog dialog) {
        this.account = account;
        this.dialog = dialog;
    }

    @Override
    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
        // Get task progress
        // and convert to percentage
        // Example: 250,000 of 1,000,000 bytes gives 25.0, shown as "Uploaded 25%...". The int cast
        // truncates, so 99.9 shows as 99. With 0 of 0 bytes the result is NaN, which the cast
        // turns into 0.
        double progressPercent = (100.00 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
        dialog.setMessage("Uploaded " + (int) progressPercent + "%...");
    }
}
