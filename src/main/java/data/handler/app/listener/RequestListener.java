/*
 * Every add, change and remove under requests goes to updateCount, which recounts the user's own
 * child from scratch instead of keeping a running total. Whether a notification shows depends only
 * on the new size compared with the last one stored. A removal of the user's node stores 0, so the
 * next request notifies again.
 */
package data.handler.app.listener;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.services.AppNotifier;
import com.quavetia.gondwana.services.FirebaseDatabaseUpdates;

/**
 * Watches the shared requests node for FirebaseDatabaseUpdates. Only the child named by the
 * service's user (requests/<uid>, one entry per requester) is read: its size goes to the
 * request_count preference, and a size above the stored one shows AppNotifier's notification.
 * Two listeners for the same service are equal, so the service can remove this one with a new
 * instance.
 */
public class RequestListener implements ChildEventListener {

    public final FirebaseDatabaseUpdates service;

    public RequestListener(FirebaseDatabaseUpdates service) {
        this.service = service;
    }

    /**
     * Stores the number of requests under requests/<uid>, and notifies when it grew. Children of
     * other users are ignored.
     */
    public final void updateCount(DataSnapshot snapshot, boolean removed) {
        // service.user must be set before any event arrives. The key is the child's name directly
        // under requests.
        if (!snapshot.getKey().equals(service.user.getUid())) {
            return;
        }
        // Counts direct children only: each requester entry counts as one, whatever it contains.
        int count = 0;
        if (!removed) {
            for (DataSnapshot ignored : snapshot.getChildren()) {
                count++;
            }
        }
        PreferenceManager preferences = PreferenceManager.getInstance(service);
        // Compared before storing: stored 2 and new size 3 notifies, while a change that keeps 3
        // or drops to 1 is stored quietly.
        boolean isNew = count > preferences.getIntValue("request_count", 0);
        preferences.setValue("request_count", String.valueOf(count));
        if (isNew) {
            // request_alert is a format string that receives the count.
            new AppNotifier(service).notify(service.getString(R.string.request_alert, count), count);
        }
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        updateCount(snapshot, false);
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        // A change anywhere under the user's node delivers the whole node again, so recounting
        // here catches requests added or removed after the first read.
        updateCount(snapshot, false);
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
        // The removed snapshot still holds its old children, so removed forces 0 instead of
        // counting them.
        updateCount(snapshot, true);
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        Log.d(service.tag, error.getMessage());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RequestListener && ((RequestListener) other).service == service;
    }

    @Override
    public int hashCode() {
        // The service's identity hash matches the reference comparison in equals, so equal
        // listeners hash alike.
        return System.identityHashCode(service);
    }
}
