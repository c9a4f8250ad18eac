// Stand-in for Firebase: the init provider the real SDK declares; here it only keeps the application Context.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Started by the system before Application.onCreate; keeps the application Context for the
 * Firebase stand-in (storage files, instance-id preferences, the messaging service).
 */
public class FirebaseInitProvider extends ContentProvider {
    /** The application Context, set when the provider starts. */
    public static Context context;

    @Override
    public boolean onCreate() {
        context = getContext().getApplicationContext();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
