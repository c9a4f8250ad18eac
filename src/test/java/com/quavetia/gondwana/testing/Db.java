/*
 * Reads one database value synchronously by attaching a single-value listener and idling the main
 * looper until its callback has run.
 */
package com.quavetia.gondwana.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** Reads the database stand-in as the app does: one single-value read, answered on the main looper. */
public final class Db {
    private Db() {
    }

    /** The value at the path (a Map for a node), or null when nothing is stored there. */
    public static Object read(String path) {
        // A one-element array lets the anonymous listener hand back a result through a final
        // local.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling runs the posted callback; if it was cancelled or never delivered, the method
        // returns null, the same as for an empty path.
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }
}
