package app.util;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Small static helpers for database paths, log and message text, and one-entry maps. Several
 * names do the same thing because the callers name them differently.
 */
public final class DbPaths {

    public DbPaths() {
    }

    /** A builder that starts with the given text. */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder prefix(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newPath(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newStringBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Appends title, quote and next to the builder, in that order. */
    public static void appendParts(StringBuilder builder, String title, char quote, String next) {
        builder.append(title).append(quote).append(next);
    }

    /** prefix + value; a null value gives "null". */
    public static String buildMessage(String prefix, String value) {
        return prefix + value;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** Logs prefix + value at debug level under tag. */
    public static void logTagged(String prefix, String value, String tag) {
        Log.d(tag, prefix + value);
    }

    /** A mutable map holding one entry. */
    public static Map<String, Object> entryMap(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static HashMap<String, Object> fieldMap(String key, String value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** A one-entry map for request headers. */
    public static Map<String, String> headers(String name, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(name, value);
        return map;
    }

    /** The Realtime Database reference at path. */
    public static DatabaseReference getReference(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static DatabaseReference reference(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static DatabaseReference databaseReference(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    public static DatabaseReference getDatabaseReference(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }
}
