// Stand-in for Cloud Firestore: a collection of documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** A collection; as a query it lists all its documents in id order. */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING, 0, null);
    }

    public DocumentReference document(String id) { return new DocumentReference(firestore, path, id); }

    /** Writes the data as a new document with a generated id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document(firestore.autoId());
        ref.set(data);
        // The task is already complete when returned, while Firestore completes it once the server
        // accepts the write.
        return Tasks.forResult(ref);
    }
}
