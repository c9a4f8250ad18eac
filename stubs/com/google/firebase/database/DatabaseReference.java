// Stand-in for Firebase Realtime Database: a location that can be read and written.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;

/**
 * A path in the database. setValue replaces the node, updateChildren merges the given keys,
 * removeValue deletes it; the change is visible at once and completion is reported on the main
 * looper.
 */
public class DatabaseReference extends Query {

    /** Told when a write has been applied; the error is null on success. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) { super(db, path, null, null, null, 0); }

    /** The reference at a relative path ("a" or "a/b"). */
    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    /** A child with a new time-ordered unique key. */
    public DatabaseReference push() { return child(db.pushId()); }
    /** The last path segment (null at the root). */
    public String getKey() { return key(); }

    public Task<Void> setValue(Object value) {
        // The returned task is already complete, while Firebase completes it once the server
        // confirms the write.
        db.write(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(path, Collections.singletonMap("", value));
        completed(listener);
    }

    public Task<Void> updateChildren(Map<String, Object> values) {
        db.write(path, values);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> values, CompletionListener listener) {
        db.write(path, values);
        completed(listener);
    }

    public Task<Void> removeValue() { return setValue(null); }
    public void removeValue(CompletionListener listener) { setValue(null, listener); }
    /**
     * The error is always null here because writes never fail, whereas Firebase passes an error
     * when the server rejects a write.
     */
    void completed(final CompletionListener listener) { FirebaseDatabase.post(() -> listener.onComplete(null, this)); }
    /** The node's URL. */
    @Override
    public String toString() { return FirebaseDatabase.URL + "/" + path; }
}
