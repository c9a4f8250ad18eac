// Stand-in for Cloud Firestore: a document that is part of a query result.
package com.google.firebase.firestore;

import java.util.Map;

/** A document in a query result (always exists). */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> data) { super(id, data); }
}
