/*
 * Logs the message of a failed account-link task under the "Link Fail" tag; this listener shows
 * the user nothing.
 */
package app.callbacks;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.quavetia.gondwana.activities.UserAccount;

public class LinkFailureListener implements OnFailureListener {
    public final UserAccount account;

    public LinkFailureListener(UserAccount account) {
        this.account = account;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        Log.d("Link Fail", exception.getMessage());
    }
}
