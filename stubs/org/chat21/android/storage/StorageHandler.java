// Stand-in for the chat SDK (org.chat21.android): uploads a chat attachment through the Firebase
// Storage stand-in.
package org.chat21.android.storage;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.net.URLConnection;
import java.util.UUID;

/**
 * Stores a file under public/<type>s/<uuid>/<file name> and reports to the callback on the main
 * thread.
 */
public class StorageHandler {

    public static void uploadFile(Context context, File file, final OnUploadedCallback callback) {
        final String uploadId = UUID.randomUUID().toString();
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        final String type = mime != null && mime.startsWith("image/") ? "image" : "file";
        final StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("public").child(type + "s").child(uploadId).child(file.getName());

        final OnFailureListener failed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                callback.onUploadFailed(e);
            }
        };
        UploadTask upload = ref.putFile(Uri.fromFile(file));
        upload.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                long total = snapshot.getTotalByteCount();
                callback.onProgress(total > 0 ? 100.0 * snapshot.getBytesTransferred() / total : 0);
            }
        });
        upload.addOnFailureListener(failed);
        upload.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        callback.onUploadSuccess(uploadId, downloadUrl, type);
                    }
                }).addOnFailureListener(failed);
            }
        });
    }
}
