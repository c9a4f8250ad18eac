/*
 * Finishes removing a contact once the current user's own entry is gone. It deletes the reverse
 * entry, contacts/<profile uid>/<current uid>, so that neither side lists the other, then shows
 * the add menu item and hides messaging. On error only the message is shown.
 */
package app.callbacks;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.PublicProfile;

public class RemoveContactCompletionListener implements DatabaseReference.CompletionListener {
    public final PublicProfile profile;

    public RemoveContactCompletionListener(PublicProfile publicProfile) {
        this.profile = publicProfile;
    }
    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        if (databaseError == null) {
            DatabaseReference deleteContactRef = profile.databaseRef.child("contacts").child(profile.uid).child(profile.currentUser.getUid());
            // Started without a completion callback, so the toast and menu changes run before this
            // second delete is confirmed.
            deleteContactRef.removeValue();
            Toast.makeText(profile.context, "Contact removed", Toast.LENGTH_SHORT).show();
            PublicProfile.setAddMenuVisible(profile,true);
            PublicProfile.setMessageMenuVisible(profile,false);
        } else {
            Toast.makeText(profile.context, "Error: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
