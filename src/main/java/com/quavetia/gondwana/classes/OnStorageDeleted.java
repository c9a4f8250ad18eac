/*
 * Callback through which StorageFileDeleter reports a finished or failed delete.
 */
package com.quavetia.gondwana.classes;

public interface OnStorageDeleted {

    void onDeleteSuccess();

    void onDeleteFailed(Exception e);
}
