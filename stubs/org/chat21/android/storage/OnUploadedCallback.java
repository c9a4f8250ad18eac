// Stand-in for the chat SDK (org.chat21.android): outcome of StorageHandler.uploadFile.
package org.chat21.android.storage;

import android.net.Uri;

/**
 * Told the progress (percent) and the outcome of an upload: on success the upload's id, the
 * download URL and the type ("image" or "file").
 */
public interface OnUploadedCallback {
    void onProgress(double progress);

    void onUploadFailed(Exception e);

    void onUploadSuccess(String uploadId, Uri downloadUrl, String type);
}
