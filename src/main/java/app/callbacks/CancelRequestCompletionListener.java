/*
 * Reacts to the end of removing a pending contact request from a public profile. On success it
 * tells the user, resets the request button's label and shows the add menu item again; on error it
 * shows a retry message and logs the error.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.PublicProfile;

public class CancelRequestCompletionListener implements DatabaseReference.CompletionListener {
    public final PublicProfile profile;

    public CancelRequestCompletionListener(PublicProfile publicProfile) {
        this.profile = publicProfile;
    }

    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        if (databaseError == null) {
            Toast.makeText(profile.context, "Request removed", Toast.LENGTH_SHORT).show();
            // Only the label changes here; the button's icon and click listener stay as they were.
            profile.requestButton.setText("Request Contact");
            PublicProfile.setAddMenuVisible(profile,true);
        } else {
            Toast.makeText(profile.context, "Error: please try again!", Toast.LENGTH_SHORT).show();
            Log.d(profile.tag, databaseError.toString());
        }
    }
}
