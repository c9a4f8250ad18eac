// Stand-in for Firebase Storage: objects kept as files under the app's files dir.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The bucket: files under <files dir>/firebase-storage. */
public class FirebaseStorage {
    static final FirebaseStorage INSTANCE = new FirebaseStorage();
    /** Each stored file's token, new with every upload, so each upload has its own download URL. */
    final Map<String, String> tokens = new HashMap<>();

    public static FirebaseStorage getInstance() { return INSTANCE; }
    public StorageReference getReference() { return new StorageReference(this, ""); }
    public StorageReference getReference(String location) { return getReference().child(location); }

    /** The reference of a download URL (a file:// Uri under the bucket); anything else throws. */
    public StorageReference getReferenceFromUrl(String url) {
        String root = rootDir().getAbsolutePath() + "/";
        Uri uri = url == null ? null : Uri.parse(url);
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null || !uri.getPath().startsWith(root)) {
            throw new IllegalArgumentException("Not a storage download URL: " + url);
        }
        return getReference(uri.getPath().substring(root.length()));
    }

    File rootDir() { return new File(FirebaseInitProvider.context.getFilesDir(), "firebase-storage"); }
}
