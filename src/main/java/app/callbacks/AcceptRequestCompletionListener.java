/*
 * Completion callback for the first database write when a request is accepted. Once that write
 * succeeds, it removes the request from the activity's list and refreshes the adapter. It then
 * writes the given map, with the current user's uid added, to the second reference and deletes the
 * entry under the activity's requests node by key. Both outcomes refresh the activity's empty
 * state.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.RequestActivity;

import java.util.Map;

public class AcceptRequestCompletionListener implements DatabaseReference.CompletionListener {
    public final RequestActivity activity;
    public final int position;
    public final Map data;
    public final DatabaseReference reference;
    public final String key;

    public AcceptRequestCompletionListener(RequestActivity requestActivity, int position, Map data, DatabaseReference reference, String key) {
        this.activity = requestActivity;
        this.position = position;
        this.data = data;
        this.reference = reference;
        this.key = key;
    }
    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        if (databaseError == null) {
            Log.d(activity.logTag, "added at " + databaseReference.toString());
            // Removes the request with this key wherever it stands now: the list may have changed
            // since the click (another accept or decline, a refresh).
            for (int i = 0; i < activity.requests.size(); i++) {
                // The i-- after remove keeps the index on the element that slid into slot i, so
                // adjacent duplicates are all removed: with ids [x, k, k] and key k, i=1 removes
                // the first k, i goes back to 1, and the second k is removed next.
                if (key.equals(activity.requests.get(i).getId())) activity.requests.remove(i--);
            }
            activity.mAdapter.notifyDataSetChanged();
            Toast.makeText(activity.context, "Request accepted", Toast.LENGTH_SHORT).show();
            // put changes the map object the caller passed in, so the caller's map also holds the
            // uid before it is written.
            data.put("uid", activity.currentUser.getUid());
            reference.setValue(data);
            Log.d(activity.logTag, "adding at " + reference.toString());
            activity.requestsRef.child(key).removeValue();
            Log.d(activity.logTag, "deleting from " + activity.requestsRef.child(key).toString());
            activity.updateEmptyState();
        } else {
            // On failure the list stays as it was; only the empty-state view is refreshed.
            activity.updateEmptyState();
            Toast.makeText(activity.context, "Error: Please try again", Toast.LENGTH_SHORT).show();
            Log.d(activity.logTag, databaseError.toString());
        }
    }
}
