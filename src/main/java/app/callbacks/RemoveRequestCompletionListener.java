/*
 * Completion callback for deleting a request entry. On success it drops the given request object
 * from the activity's list and refreshes the adapter; on failure it toasts the database message,
 * logs the full error and leaves the list as it was. It removes the request by object, not by key,
 * and does not refresh the empty state.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.RequestActivity;
import com.quavetia.gondwana.models.Requests;

public class RemoveRequestCompletionListener implements DatabaseReference.CompletionListener {
    public final RequestActivity activity;
    public final Requests request;

    public RemoveRequestCompletionListener(RequestActivity activity, Requests request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        if (databaseError==null) {
            activity.requests.remove(request);
            activity.mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity.getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d(activity.logTag, databaseError.toString());
        }
    }
}
