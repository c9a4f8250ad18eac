// Stand-in for Firebase Storage: a path in the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/** An object path ("a/b/c.jpg"); its bytes live in the file of the same path under the bucket. */
public class StorageReference {
    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** A reference below this one; leading, trailing and doubled "/" are dropped. */
    public StorageReference child(String path) {
        StringBuilder b = new StringBuilder(this.path);
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return new StorageReference(storage, b.toString());
    }

    public UploadTask putBytes(final byte[] bytes) { return new UploadTask(file(), () -> bytes); }

    /** Uploads the content of a file:// or content:// Uri. */
    public UploadTask putFile(final Uri uri) {
        return new UploadTask(file(), () -> {
            InputStream in = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : FirebaseInitProvider.context.getContentResolver().openInputStream(uri);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        });
    }

    /** The stored file's file:// Uri with its upload's token; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        // Failures come as FileNotFoundException here, whereas Firebase Storage reports a missing
        // object as a StorageException with ERROR_OBJECT_NOT_FOUND.
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        return Tasks.forResult(Uri.fromFile(f).buildUpon().appendQueryParameter("token", String.valueOf(storage.tokens.get(f.getPath()))).build());
    }

    public Task<Void> delete() {
        File f = file();
        if (!f.isFile() || !f.delete()) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        return Tasks.forResult(null);
    }

    File file() { return new File(storage.rootDir(), path); }
}
