/*
 * Completion callback for the first write of moving a request. After it succeeds, the request
 * object is dropped from the activity's list and adapter, the current user's uid is added to the
 * data map, the map is written to the second reference, and the original entry under requestsRef
 * is deleted by the request's id. On failure nothing changes locally; the error message is shown
 * and logged.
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

import java.util.Map;

public class MoveRequestCompletionListener implements DatabaseReference.CompletionListener {
    public final RequestActivity activity;
    public final Requests request;
    public final Map data;
    public final DatabaseReference reference;

    public MoveRequestCompletionListener(RequestActivity requestActivity, Requests request, Map data, DatabaseReference reference) {
        this.activity = requestActivity;
        this.request = request;
        this.data = data;
        this.reference = reference;
    }

    @Override
    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
        if (databaseError==null) {
            // remove(Object) drops the first element equal to request by its equals method, so an
            // element that isn't equal to it stays in the list.
            activity.requests.remove(request);
            activity.mAdapter.notifyDataSetChanged();
            data.put("uid", activity.currentUser.getUid());
            reference.setValue(data);
            activity.requestsRef.child(request.getId()).removeValue();
        } else {
            Toast.makeText(activity.getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d(activity.logTag, databaseError.toString());
        }
    }
}
