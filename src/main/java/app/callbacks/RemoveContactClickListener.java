/*
 * Dialog button handler that deletes the viewed user from the current user's contacts, at
 * contacts/<current uid>/<profile uid>, and passes the outcome to RemoveContactCompletionListener.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.PublicProfile;

public class RemoveContactClickListener implements DialogInterface.OnClickListener {
    public final PublicProfile profile;

    public RemoveContactClickListener(PublicProfile publicProfile) {
        this.profile = publicProfile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DatabaseReference removeRef = profile.databaseRef.child("contacts").child(profile.currentUser.getUid()).child(profile.uid);
        // The log tag carries both uids and the message carries the full reference path.
        Log.d("removing " + profile.uid + " -> " + profile.currentUser.getUid(), removeRef.toString());
        removeRef.removeValue(new RemoveContactCompletionListener(profile));
    }
}
