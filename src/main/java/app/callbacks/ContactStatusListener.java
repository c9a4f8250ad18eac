/*
 * Sets up a public profile's contact button from the current user's contact status. A snapshot
 * that exists means the user is already a contact: messaging is shown, the button becomes a
 * removal action behind a confirmation dialog, and phone and email are filled from profileData.
 * Otherwise a one-off read of requests/<uid>/<current user's uid> checks for a pending request
 * from the current user. If that request is found, the button offers to cancel it and both menu
 * items are hidden; if not, the add menu item is shown and the button sends a request.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.PublicProfile;

public class ContactStatusListener implements ValueEventListener {
    public final PublicProfile profile;
    /**
     * User whose requests node is read in the not-a-contact branch; the removal dialog acts on
     * profile.uid instead.
     */
    public final String uid;

    public ContactStatusListener(PublicProfile profile, String uid) {
        this.profile = profile;
        this.uid = uid;
    }
    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            // I have the contact already
            // Enable message menu option
            PublicProfile.setMessageMenuVisible(profile, true);
            profile.requestButton.setText("Remove Contact");
            profile.requestButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black_24dp, 0, 0, 0);
            // setOnClickListener replaces any earlier listener, so the latest delivered snapshot
            // decides what the button does.
            profile.requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(profile.context);
                    alertDialog.setTitle("Remove contact?")
                            .setMessage("Once you remove contact, you both can not send messages to each other. " +
                                    "We will not inform to the user. Are you sure?");
                    // Confirming removes the contact through RemoveContactClickListener; Cancel
                    // only closes the dialog.
                    alertDialog.setPositiveButton("Remove", new RemoveContactClickListener(profile))
                            .setNegativeButton("Cancel", new CancelClickListener(profile));
                    alertDialog.show();
                }
            });
            // Any exception here is swallowed, for example a null profileData or a key mapped to
            // null so that toString throws; a view not yet set keeps its earlier text.
            try {
                if (profile.profileData.size() > 0) {
                    if (profile.profileData.containsKey("phone")) {
                        profile.phoneView.setText(profile.profileData.get("phone").toString());
                    }
                    if (profile.profileData.containsKey("email")) {
                        profile.emailView.setText(profile.profileData.get("email").toString());
                    }
                }
            } catch (Exception ignore) {

            }
        } else {
            Log.d(profile.tag, "Not in my contact list, checking pending request");
            // Checks whether a request from the current user is still waiting under this user's
            // requests node.
            profile.databaseRef.child("requests").child(uid).child(profile.currentUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        Log.d(profile.tag, "Request is pending at user end");
                        profile.requestButton.setText("Cancel Request");
                                profile.requestButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black_24dp, 0, 0, 0);
                        profile.requestButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PublicProfile.showCancelRequestDialog(profile);
                            }
                        });
                        // While a request is pending, neither a new request nor messaging is
                        // offered.
                        PublicProfile.setAddMenuVisible(profile,false);
                        PublicProfile.setMessageMenuVisible(profile,false);
                    } else {
                        Log.d(profile.tag, "looked everywhere, not found, can request");
                        PublicProfile.setAddMenuVisible(profile,true);
                        // Label and icon are not set in this branch, so they keep whatever the
                        // layout or an earlier state gave them.
                        profile.requestButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                profile.sendRequest();
                            }
                        });
                    }
                }

                // A cancelled read is ignored, and the button keeps its previous state.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

    }

    /**
     * A cancelled contact read is ignored as well; no branch runs.
     */
    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {

    }
}
