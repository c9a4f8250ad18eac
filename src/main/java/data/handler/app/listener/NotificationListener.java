/*
 * ChildEventListener callbacks drive two counters. count tracks the children currently under the
 * node and is persisted on every add or remove. shown holds notifications back until count passes
 * the value persisted earlier. Removals lower both counters, so the threshold never stays above
 * the current size.
 */
package data.handler.app.listener;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.models.Alerts;
import com.quavetia.gondwana.services.AppNotifier;
import com.quavetia.gondwana.services.FirebaseDatabaseUpdates;

import java.util.Map;

/**
 * Watches notifications/<uid> for FirebaseDatabaseUpdates. The children held there are counted
 * into the push_count preference, and each one beyond the count stored before shows AppNotifier's
 * notification with that alert's message. Two listeners for the same service are equal, so
 * the service can remove this one with a new instance.
 */
public class NotificationListener implements ChildEventListener {

    public final FirebaseDatabaseUpdates service;
    /**
     * Existing children arrive first when the listener is added, so this ends up as the number of
     * notifications under the node.
     */
    public int count;
    /**
     * The count already shown: the stored one at first, so the notifications counted on an
     * earlier run are not shown again when the service starts.
     */
    public int shown;

    public NotificationListener(FirebaseDatabaseUpdates service) {
        this.service = service;
        // Read once at construction; after that the stored value follows count, while shown only
        // moves when this listener decides.
        this.shown = PreferenceManager.getInstance(service).getIntValue("push_count", 0);
    }

    @Override
    public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
        // With push_count stored as 3 and 4 children on the node, the first three adds raise count
        // to 3 without notifying. The fourth makes count 4 > 3, so one notification shows, and
        // every later add notifies too.
        count++;
        // Persisted on every add, so a restart resumes from the number reached, including children
        // that were counted without a notification.
        PreferenceManager.getInstance(service).setValue("push_count", String.valueOf(count));
        if (count > shown) {
            shown = count;
            // Each record is a map read the same way as on the Notifications screen.
            String message = Alerts.getInstance((Map<String, Object>) snapshot.getValue()).getMessage();
            // A child whose value is not a map fails the cast with ClassCastException; a null
            // message becomes empty text.
            new AppNotifier(service).notify(message != null ? message : "", count);
        }
    }

    @Override
    public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
    }

    @Override
    public void onChildRemoved(@NonNull DataSnapshot snapshot) {
        // shown follows count down: after one of 4 is removed, the next add brings count back to 4
        // and notifies, even though 4 had been shown before.
        count--;
        shown = count;
        PreferenceManager.getInstance(service).setValue("push_count", String.valueOf(count));
    }

    @Override
    public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        // A cancelled listener receives no further events; the error is only logged.
        Log.d(service.tag, error.getMessage());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NotificationListener && ((NotificationListener) other).service == service;
    }

    @Override
    public int hashCode() {
        // The service's identity hash matches the reference comparison in equals, so equal
        // listeners hash alike in any set or map.
        return System.identityHashCode(service);
    }
}
