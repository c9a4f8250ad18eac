// Stand-in for Firebase Storage: an upload into the bucket.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * Writes the bytes to the object's file on the main looper (after the caller has attached its
 * listeners), reporting progress per chunk, then succeeds (or fails with the I/O error).
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    static final int CHUNK = 256 * 1024;

    /** Source of the bytes to upload. */
    interface Source {
        byte[] read() throws Exception;
    }

    /** How far the upload has come. */
    public static class TaskSnapshot {
        final long transferred;
        final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() { return transferred; }
        public long getTotalByteCount() { return total; }
    }

    UploadTask(final File target, final Source content) {
        // This stub writes the bytes to a local file and does the work on the main looper, whereas
        // Firebase Storage sends them to the cloud bucket off the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                byte[] bytes = content.read();
                target.getParentFile().mkdirs();
                int done = 0;
                try (FileOutputStream out = new FileOutputStream(target)) {
                    do {
                        int n = Math.min(CHUNK, bytes.length - done);
                        out.write(bytes, done, n);
                        done += n;
                        progress(new TaskSnapshot(done, bytes.length));
                    } while (done < bytes.length);
                }
                FirebaseStorage.INSTANCE.tokens.put(target.getPath(), UUID.randomUUID().toString());
                source.setResult(new TaskSnapshot(done, bytes.length));
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }
}
