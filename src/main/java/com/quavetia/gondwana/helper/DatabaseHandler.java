/*
 * SQLiteOpenHelper for a local database with one users table that holds only an integer id. Any
 * change of version drops and recreates the table, so its rows are lost.
 */
package com.quavetia.gondwana.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local SQLite database with a users table; logout empties it with deleteUsers.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "gondwana.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_USERS = "users";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    /**
     * Deletes every user row.
     */
    public void deleteUsers() {
        // Gets a writable handle, deletes with no where-clause so every row goes, then closes it.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_USERS, null, null);
        // After the close, the next getWritableDatabase call opens the database again.
        db.close();
    }
}
