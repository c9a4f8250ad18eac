// Stand-in for Firebase Realtime Database: server-filled values.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Placeholders the database replaces when the value is written. */
public class ServerValue {
    /** Becomes the write time in epoch milliseconds (a Long). */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
