/*
 * Dialog button handler that withdraws the current user's pending contact request to the viewed
 * profile and hands the outcome to CancelRequestCompletionListener.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.quavetia.gondwana.activities.PublicProfile;

public class CancelRequestClickListener implements DialogInterface.OnClickListener {
    public final PublicProfile profile;

    public CancelRequestClickListener(PublicProfile publicProfile) {
        this.profile = publicProfile;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Path requests/<profile uid>/<current user's uid>: the request sits under the receiver's
        // node, keyed by the sender.
        profile.databaseRef.child("requests").child(profile.uid).child(profile.currentUser.getUid()).removeValue(new CancelRequestCompletionListener(profile));
    }
}
