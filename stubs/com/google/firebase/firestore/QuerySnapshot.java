// Stand-in for Cloud Firestore: the result of a query.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/** The full current result of a query and the changes since the previous report. */
public class QuerySnapshot {
    final List<QueryDocumentSnapshot> documents;
    final List<DocumentChange> changes;

    QuerySnapshot(List<QueryDocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = documents;
        this.changes = changes;
    }

    /**
     * Unlike Firestore's QuerySnapshot, this class is not Iterable and carries no metadata.
     */
    public boolean isEmpty() { return documents.isEmpty(); }
    public int size() { return documents.size(); }
    /** The documents in query order. */
    public List<DocumentSnapshot> getDocuments() { return new ArrayList<>(documents); }
    public List<DocumentChange> getDocumentChanges() { return new ArrayList<>(changes); }
}
