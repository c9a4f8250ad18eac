// Stand-in for Cloud Firestore: one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

/** A document (collection path + id) that can be written, read and watched. */
public class DocumentReference {
    final FirebaseFirestore firestore;
    final String parent;
    final String id;

    DocumentReference(FirebaseFirestore firestore, String parent, String id) {
        this.firestore = firestore;
        this.parent = parent;
        this.id = id;
    }

    public String getId() { return id; }

    /** A sub-collection of this document. */
    public CollectionReference collection(String path) {
        return new CollectionReference(firestore, parent + "/" + id + "/" + FirebaseFirestore.normalize(path));
    }

    /** Replaces the document with the given fields (a Map). */
    public Task<Void> set(Object data) { return set(data, null); }

    /** With SetOptions.merge() the fields not given are kept. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        // Data that is not a Map throws ClassCastException in this stub, while Firestore also
        // accepts custom objects and maps their properties to fields.
        firestore.write(this, (Map<String, Object>) data, options != null && options.merge);
        return Tasks.forResult(null);
    }

    /** Changes the given fields; fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        synchronized (firestore) {
            if (!firestore.read(this).exists()) {
                return Tasks.forException(new FirebaseFirestoreException(
                        "NOT_FOUND: No document to update: " + parent + "/" + id));
            }
            firestore.write(this, data, true);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(this, null, false);
        return Tasks.forResult(null);
    }

    /** The current document; exists() is false when there is none. */
    public Task<DocumentSnapshot> get() { return Tasks.forResult(firestore.read(this)); }

    /** Reports the document now and after each change to it. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(null, this, listener);
    }
}
