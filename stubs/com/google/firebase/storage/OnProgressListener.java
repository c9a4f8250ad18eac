// Stand-in for Firebase Storage: progress of a storage task.
package com.google.firebase.storage;

/** Told (on the main looper) as a task makes progress. */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
