/*
 * A completion handler for writing a new contact record. On success it starts a
 * RefreshFirebaseInstanceIdTask and posts a welcome notification tagged with the account's task
 * id. On error it logs the message and shows a toast that includes the exception.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.services.AppNotifier;

import org.chat21.android.core.authentication.task.RefreshFirebaseInstanceIdTask;

public class ContactSaveListener implements DatabaseReference.CompletionListener {
    public final UserAccount account;
    /**
     * Both branches cast this field to SaveCallbackAdapter to reach the account, so any other
     * ContactSaveCallback type throws ClassCastException.
     */
    public final UserAccount.ContactSaveCallback callback;

    public ContactSaveListener(UserAccount account, UserAccount.ContactSaveCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {

        if (error == null) {
            SaveCallbackAdapter adapter = (SaveCallbackAdapter) this.callback;

            new RefreshFirebaseInstanceIdTask().execute();
            // The notification uses the adapter's account, which is the same account
            // ContactLookupListener passed when it built the adapter.
            new AppNotifier(adapter.account.context).notify("Welcome to gondwana App!", adapter.account.getTaskId());

            Log.d("Contact", "sync...d");
            Log.d("success", "User added");

        } else {
            Log.d("error", error.getMessage());
            SaveCallbackAdapter adapter = (SaveCallbackAdapter) this.callback;
            Toast.makeText(adapter.account.getApplicationContext(), "Saving user on contacts failed." + error.toException(), Toast.LENGTH_SHORT).show();
        }
    }
}
