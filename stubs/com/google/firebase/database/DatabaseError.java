// Stand-in for Firebase Realtime Database: an error handed to listeners.
package com.google.firebase.database;

/** A database error with a message. */
public class DatabaseError {
    final String message;

    DatabaseError(String message) { this.message = message; }
    public String getMessage() { return message; }
    public DatabaseException toException() { return new DatabaseException("Firebase Database error: " + message); }
    @Override
    public String toString() { return "DatabaseError: " + message; }
}
