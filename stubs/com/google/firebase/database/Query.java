// Stand-in for Firebase Realtime Database: ordered, filtered views of a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A location with an order (by key, or by one child's value), optional start/end bounds (both
 * inclusive) and an optional first-n limit.
 */
public class Query {
    final FirebaseDatabase db;
    final String path;
    /** Child whose value orders the results; null orders by key. */
    final String orderChild;
    final String start;
    final String end;
    final int limit;

    Query(FirebaseDatabase db, String path, String orderChild, String start, String end, int limit) {
        this.db = db;
        this.path = path;
        this.orderChild = orderChild;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    /**
     * Each orderBy call simply replaces the previous one here, where Firebase throws
     * IllegalArgumentException when two are combined.
     */
    public Query orderByKey() { return new Query(db, path, null, start, end, limit); }
    public Query orderByChild(String child) { return new Query(db, path, child, start, end, limit); }
    /**
     * A second startAt or endAt replaces the first in this stub, while Firebase throws
     * IllegalArgumentException.
     */
    public Query startAt(String value) { return new Query(db, path, orderChild, value, end, limit); }
    public Query endAt(String value) { return new Query(db, path, orderChild, start, value, limit); }
    /**
     * A limit of 0 or less means no limit here, whereas Firebase throws IllegalArgumentException
     * for it.
     */
    public Query limitToFirst(int limit) { return new Query(db, path, orderChild, start, end, limit); }

    /** Calls the listener once, on the main looper, with the current data. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(key(), evaluate());
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    /** Reports the existing children as added, then each later add, change and removal. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    /** Removes every listener on this location equal to the given one. */
    public void removeEventListener(ChildEventListener listener) { db.unlisten(path, listener); }

    String key() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }
    /** Value of a child under the ordering: the child's orderChild, or null. */
    Object orderValue(Object child) { return child instanceof Map ? ((Map<?, ?>) child).get(orderChild) : null; }

    /** A copy of the result: the leaf, or the matching children in query order (null when none). */
    Object evaluate() {
        synchronized (db) {
            Object node = db.read(path);
            if (!(node instanceof Map)) return node;
            List<Map.Entry<String, Object>> entries = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
                if (orderChild == null) {
                    if (start != null && FirebaseDatabase.KEY_ORDER.compare(entry.getKey(), start) < 0) continue;
                    if (end != null && FirebaseDatabase.KEY_ORDER.compare(entry.getKey(), end) > 0) continue;
                } else {
                    // orderValue reads orderChild as one key, so a nested path such as a/b ranks
                    // every child as missing; Firebase follows such paths.
                    if (start != null && compareValues(orderValue(entry.getValue()), start) < 0) continue;
                    if (end != null && compareValues(orderValue(entry.getValue()), end) > 0) continue;
                }
                entries.add(entry);
            }
            if (orderChild != null) {
                entries.sort((a, b) -> {
                    int r = compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
                    return r != 0 ? r : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
                });
            }
            LinkedHashMap<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : entries) {
                if (limit > 0 && result.size() == limit) break;
                result.put(e.getKey(), FirebaseDatabase.copy(e.getValue()));
            }
            return result.isEmpty() ? null : result;
        }
    }

    /** Order of values: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
