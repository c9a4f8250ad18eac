// Stand-in for Firebase Realtime Database: the exception form of a DatabaseError.
package com.google.firebase.database;

/** Thrown or passed on for database errors. */
public class DatabaseException extends RuntimeException {
    DatabaseException(String message) { super(message); }
}
