/*
 * Failure callback for the profile upload chain: it closes the progress dialog and shows the
 * exception's message as a long toast in the account's context. ProfileImageUrlListener also calls
 * it directly when the local image can't be read.
 */
package app.callbacks;

import android.app.ProgressDialog;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quavetia.gondwana.activities.UserAccount;

/**
 * Closes the upload progress dialog and shows the exception message. Nothing is retried.
 */
public class ProfileUploadFailureListener implements OnFailureListener {
    public final UserAccount account;
    public final ProgressDialog dialog;
    public ProfileUploadFailureListener(UserAccount account, ProgressDialog dialog) {
        this.account = account;
        this.dialog = dialog;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        dialog.dismiss();
        // Handle unsuccessful uploads
        Toast.makeText(account.context, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
