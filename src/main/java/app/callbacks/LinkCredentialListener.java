/*
 * Reports the result of linking an extra sign-in credential to the current account. Either outcome
 * shows a short toast naming the credential's provider, and a failure also logs the exception.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.quavetia.gondwana.activities.UserAccount;

public class LinkCredentialListener implements OnCompleteListener<AuthResult> {
    public final UserAccount account;
    /**
     * Read only for its provider name in the toast text.
     */
    public final AuthCredential credential;

    public LinkCredentialListener(UserAccount account, AuthCredential credential) {
        this.account = account;
        this.credential = credential;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            Log.d(this.account.TAG, "linkWithCredential:success");

            Toast.makeText(this.account.context,
                    "Account linked with " + this.credential.getProvider(),
                    Toast.LENGTH_SHORT).show();

        } else {
            // The exception is logged with its stack trace, while the toast shows only the
            // provider and not the cause.
            Log.w(this.account.TAG, "linkWithCredential:failure", task.getException());
            Toast.makeText(this.account.context, "failed to link " + this.credential.getProvider(),
                    Toast.LENGTH_SHORT).show();

        }
    }
}
