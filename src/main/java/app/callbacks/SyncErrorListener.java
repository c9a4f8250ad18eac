/*
 * Error side of a user retrieve callback: it logs the exception under the "sync" tag and does
 * nothing else.
 */
package app.callbacks;

import android.util.Log;

import com.quavetia.gondwana.activities.UserAccount;

public class SyncErrorListener implements UserAccount.UserRetrieveCallback {
    public final UserAccount account;

    public SyncErrorListener(UserAccount account) {
        this.account = account;
    }

    @Override
    public void onUserRetrievedError(Exception e) {
        Log.d("sync", "onUserRetrievedError: " + e.toString());
    }
}
