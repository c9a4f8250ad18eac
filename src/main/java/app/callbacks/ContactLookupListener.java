/*
 * Answers a database lookup of the signed-in user's contact record. If the snapshot exists, it
 * decodes the snapshot into a ChatUser and logs it, and a missing-field error goes to the lookup
 * callback. Otherwise it builds a new contact map from the Firebase user, filling gaps from stored
 * preferences and fixed defaults. It writes that map under peoplesReference/<uid> with a
 * ContactSaveListener. A cancelled read is also forwarded to the callback.
 */
package app.callbacks;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.helper.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.chat21.android.core.exception.ChatFieldNotFoundException;
import org.chat21.android.core.users.models.ChatUser;

public class ContactLookupListener implements ValueEventListener {
    public final UserAccount account;
    /**
     * Must be a UserLookupHandler at runtime, because both error paths cast it to that type.
     */
    public final UserAccount.UserLookupCallback callback;

    public ContactLookupListener(UserAccount account, UserAccount.UserLookupCallback callback) {
        this.account = account;
        this.callback = callback;
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        // user already exists
        if (dataSnapshot != null && dataSnapshot.exists()) {
            Log.d(this.account.TAG, dataSnapshot.toString());
            try {
                // A ChatFieldNotFoundException thrown by decoding goes to the callback below; a
                // successfully decoded user is only logged.
                ChatUser loggedUser = (ChatUser) UserAccount.decodeContactSnapshot(this.account.context, dataSnapshot);
                Log.d(this.account.TAG, "loggedUser == " + loggedUser.toString());
                Log.d("sync", "loggedUser == " + loggedUser.toString());
            } catch (ChatFieldNotFoundException e) {
                Log.e(this.account.TAG, "onDataChange: " + e.toString());
                ((UserLookupHandler) this.callback).onLookupError(e);
            }
        } else {
            // No record exists yet, so one is built from account.currentUser, which must be
            // non-null here because its uid keys the write.
            FirebaseUser user = account.currentUser;

            String uid = user.getUid();

            Map<String, Object> data = new HashMap<>();

            // Each field prefers the Firebase user's value, then a preference entry, then a fixed
            // default. For example, a user with no display name and no stored "name" gets
            // "Anonymous". Without a photo URL, image and thumb both get the same fixed default
            // image URL.
            try {
                data.put("uid", user.getUid());
                data.put("name", user.getDisplayName() != null ? user.getDisplayName() : PreferenceManager.getInstance(account.context).getStringValue("name", "Anonymous"));
                data.put("email", user.getEmail() != null ? user.getEmail() : PreferenceManager.getInstance(account.context).getStringValue("email", "Not Set"));
                data.put("image", user.getPhotoUrl() != null ? String.valueOf(user.getPhotoUrl()) : "https://firebasestorage.googleapis.com/v0/b/example-bucket/o/public%2Fimage%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                data.put("thumb", user.getPhotoUrl() != null ? String.valueOf(user.getPhotoUrl()) : "https://firebasestorage.googleapis.com/v0/b/example-bucket/o/public%2Fimage%2Fuser.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                data.put("phone", user.getPhoneNumber() != null ? user.getPhoneNumber() : PreferenceManager.getInstance(account.context).getStringValue("phone", "Not Set"));
                data.put("city", PreferenceManager.getInstance(account.context).getStringValue("city", "Not Set"));
                data.put("quote", PreferenceManager.getInstance(account.context).getStringValue("quote", "Proud Member of Gondwana App"));
                data.put("join_date", String.valueOf(user.getMetadata().getCreationTimestamp()));
                // ServerValue.TIMESTAMP is replaced by the database server's time on write, while
                // join_date keeps the account's creation time in milliseconds as a string.
                data.put("timestamp", ServerValue.TIMESTAMP);

            } catch (Exception e) {
                // If any put throws, the remaining fields are skipped and the partly filled map is
                // still written below.
                e.printStackTrace();
            }

            SaveCallbackAdapter adapter = new SaveCallbackAdapter(account);

            Log.d("Creating", account.peoplesReference.toString());
            // Success or error of this write is handled by ContactSaveListener, which expects the
            // adapter passed here.
            account.peoplesReference.child(uid).setValue(data, new ContactSaveListener(account, adapter));
        }
    }

    /**
     * Logs a cancelled or denied read, then forwards it to the callback as an exception.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.e(this.account.TAG, "lookUpContactById: " + databaseError.toString());
        ((UserLookupHandler) this.callback).onLookupError(databaseError.toException());
    }
}
