/*
 * Continuation chained after a storage task. It closes the progress dialog, rethrows the task's
 * exception when the task failed so the chain fails as well, and otherwise returns the task that
 * fetches the download URL of the stored reference.
 */
package app.callbacks;

import android.app.ProgressDialog;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;
import com.quavetia.gondwana.activities.UserAccount;

public class DownloadUrlContinuation implements Continuation {
    public final UserAccount account;
    public final ProgressDialog dialog;
    public final StorageReference reference;
    public DownloadUrlContinuation(UserAccount account, ProgressDialog dialog, StorageReference reference) {
        this.account = account;
        this.dialog = dialog;
        this.reference = reference;
    }
    @Override
    public Object then(@NonNull Task task) throws Exception {
        // Dismissed before the success check, so the dialog closes on failure too.
        dialog.dismiss();

        if (!task.isSuccessful()) {
            throw task.getException();
        }

        return reference.getDownloadUrl();
    }
}
