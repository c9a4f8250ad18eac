package app.callbacks;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.activities.RequestActivity;

/**
 * Dialog button that deletes one incoming request by key. On success, it drops that request from
 * the list.
 */
public class RemoveRequestClickListener implements DialogInterface.OnClickListener {
    public final RequestActivity activity;
    public final String key;
    public final int position;

    public RemoveRequestClickListener(RequestActivity activity, String key, int position) {
        this.activity = activity;
        this.key = key;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestsRef.child(key).removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError == null) {
                    Log.d(activity.logTag, "Removed from " + databaseReference.toString());
                    Toast.makeText(activity.context, "Request removed", Toast.LENGTH_SHORT).show();
                    // Removes the request with this key wherever it stands now, not the row that
                    // was at position when the dialog was built.
                    for (int i = 0; i < activity.requests.size(); i++) {
                        if (key.equals(activity.requests.get(i).getId())) activity.requests.remove(i--);
                    }
                    activity.mAdapter.notifyDataSetChanged();
                } else {
                    // There was an error
                    // Inform user that there was an error
                    Toast.makeText(activity.context, "Error: please try again", Toast.LENGTH_SHORT).show();
                    Log.d(activity.logTag, databaseError.toString());
                }
                // Runs after both success and failure, so the empty view always matches the list.
                activity.updateEmptyState();
            }
        });
    }
}
