/*
 * Asks Firebase Storage for the download URL of a path under the default bucket's root and returns
 * a Uri. refUrlGenerator creates a fresh instance on each call, so every call has its own
 * storageRef and downloadUrls list. The success listener fills that list, and the method reads it
 * afterwards. Failures are logged, and the method returns null whenever the list is empty at the
 * point it checks.
 */
package com.quavetia.gondwana.classes;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>RefUrlGenerator</h1>
 * <p>
 *     Requests the download url of a file in Firebase Storage and returns
 *     the first url collected so far, if any.
 * </p>
 *
 */
public class RefUrlGenerator {
    public final String logTag = RefUrlGenerator.class.getSimpleName();
    public StorageReference storageRef = FirebaseStorage.getInstance().getReference();
    public List<Uri> downloadUrls = new ArrayList<>();

    /**
     * Returns null for a null or empty path, for an exception while building the request, and when
     * downloadUrls is empty at the check.
     */
    public static Uri refUrlGenerator(String imagePath){

        RefUrlGenerator refUrlGenerator = new RefUrlGenerator();

        if(imagePath != null && !imagePath.equalsIgnoreCase("")){
            try {
                refUrlGenerator.storageRef.child(imagePath)
                        .getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Log.d(refUrlGenerator.logTag, uri.toString());
                                refUrlGenerator.downloadUrls.add(uri);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.d(refUrlGenerator.logTag, e.getMessage());
                            }
                        });

                // The list is read straight after the listeners are attached, without waiting on
                // the task, so a Uri comes back only if onSuccess has already run by then.
                if(refUrlGenerator.downloadUrls.size() > 0){
                    return refUrlGenerator.downloadUrls.get(0);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Log.d(refUrlGenerator.logTag, "File reference must no be null");
        }
        return null;
    }
}
