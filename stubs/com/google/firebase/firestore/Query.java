// Stand-in for Cloud Firestore: ordered, paged views of a collection.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The documents of a collection, ordered by one field (documents without it are left out) then by
 * id, optionally starting after a document and limited to the first n.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String path;
    final String field;
    final Direction direction;
    final long limit;
    final DocumentSnapshot after;

    Query(FirebaseFirestore firestore, String path, String field, Direction direction, long limit, DocumentSnapshot after) {
        this.firestore = firestore;
        this.path = path;
        this.field = field;
        this.direction = direction;
        this.limit = limit;
        this.after = after;
    }

    /**
     * Replaces any earlier ordering, whereas in Firestore each orderBy call adds a further sort
     * key after the previous ones.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, field, direction, limit, after);
    }

    public Query limit(long limit) { return new Query(firestore, path, field, direction, limit, after); }

    /** Results begin after this document (exclusive). */
    public Query startAfter(DocumentSnapshot document) {
        return new Query(firestore, path, field, direction, limit, document);
    }

    /** Reports the results now (all ADDED) and after each change (only the changes). */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(this, null, listener);
    }

    Comparator<DocumentSnapshot> order() {
        Comparator<DocumentSnapshot> c = (a, b) -> {
            int r = field == null ? 0 : compareValues(a.data.get(field), b.data.get(field));
            return r != 0 ? r : a.id.compareTo(b.id);
        };
        return direction == Direction.DESCENDING ? c.reversed() : c;
    }

    /** The current results. */
    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (firestore) {
            TreeMap<String, Map<String, Object>> docs = firestore.collections.get(path);
            if (docs == null) return result;
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                if (field == null || e.getValue().containsKey(field)) result.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = order();
        result.sort(order);
        // A startAfter document that does not exist is ignored here, whereas Firestore rejects
        // such a snapshot with an IllegalArgumentException.
        if (after != null && after.data != null) result.removeIf(d -> order.compare(d, after) <= 0);
        // A limit of 0 or less means no limit here, whereas Firestore rejects a limit that is not
        // positive.
        if (limit > 0 && result.size() > limit) result.subList((int) limit, result.size()).clear();
        return result;
    }

    /** Order of values: null, booleans, numbers, dates, strings, then others. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
