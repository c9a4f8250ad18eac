/*
 * Deletes a file from Firebase Storage given its URL and reports the outcome through an
 * OnStorageDeleted callback. Errors while resolving the URL or starting the delete are caught and
 * passed straight to onDeleteFailed. Otherwise the completion listener later calls
 * onDeleteSuccess, or onDeleteFailed with the task's exception.
 */
package com.quavetia.gondwana.classes;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class StorageFileDeleter {

    public static void deleteFile(String resourcePath, final OnStorageDeleted callback) {

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            // getReferenceFromUrl accepts only a Storage URL; any other string throws, which lands
            // in the catch below.
            StorageReference imageRef = storage.getReferenceFromUrl(resourcePath);

            imageRef.delete()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // callback must be non-null, since both branches and the catch call
                            // it.
                            if(task.isSuccessful()) {
                                Log.d("StorageFileDeleter", "deleted");
                                callback.onDeleteSuccess();
                            } else {
                                Log.d("StorageFileDeleter", "filed to delete" +
                                        task.getException().getMessage());
                                callback.onDeleteFailed(task.getException());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            callback.onDeleteFailed(e);
        }

    }
}
