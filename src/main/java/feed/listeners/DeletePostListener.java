/*
 * Handles the confirm button of a delete-post dialog. It deletes the post's Firestore document,
 * and only once that succeeds does it toast, drop the post from the adapter's local list, refresh
 * the list, and ask StorageFileDeleter to remove the post's thumbnail and image. A failed document
 * delete shows the error in a toast and leaves the local list and stored files untouched.
 */
package feed.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;
import com.quavetia.gondwana.classes.OnStorageDeleted;
import com.quavetia.gondwana.classes.StorageFileDeleter;
import com.quavetia.gondwana.models.Feeds;

public class DeletePostListener implements DialogInterface.OnClickListener {
    public final FeedRecyclerAdapter.ViewHolder holder;
    public final DocumentReference reference;
    /**
     * Adapter index of the post when the dialog was built. The list may have changed by the time
     * the delete completes, so it is checked before use.
     */
    public final int position;
    public final Feeds feed;

    public DeletePostListener(FeedRecyclerAdapter.ViewHolder holder,
                              DocumentReference reference, int position, Feeds feed) {
        this.holder = holder;
        this.reference = reference;
        this.position = position;
        this.feed = feed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The delete runs asynchronously, and the local list is touched only inside this
        // completion callback. With no executor given, Task callbacks run on the main thread, so
        // editing the adapter's list here is allowed.
        reference.delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(holder.adapter.context, "Post deleted!", Toast.LENGTH_SHORT)
                                    .show();
                            // The stored position is used while it still holds this post; otherwise
                            // the item is removed by equality, and nothing is removed if absent.
                            if (holder.adapter.feeds.size() > position && feed.equals(holder.adapter.feeds.get(position))) {
                                // remove from local feed list
                                holder.adapter.feeds.remove(position);
                            } else {
                                // Example: position was 3 but an earlier removal left 3 items.
                                // size 3 is not greater than 3, so the code looks the post up by
                                // equality instead of removing whatever now sits at index 3.
                                if (holder.adapter.feeds.contains(feed)) {
                                    holder.adapter.feeds.remove(feed);
                                }
                            }
                            // A full refresh fits every branch above, including the one where
                            // nothing was removed.
                            holder.adapter.notifyDataSetChanged();

                            // delete thumbnail and image from storage
                            StorageFileDeleter.deleteFile(feed.getFeedThumb(),
                                    new OnStorageDeleted() {
                                        @Override
                                        public void onDeleteSuccess() {

                                        }

                                        @Override
                                        public void onDeleteFailed(Exception exception) {

                                        }
                                    });
                            StorageFileDeleter.deleteFile(feed.getFeedImage(),
                                    new OnStorageDeleted() {
                                        @Override
                                        public void onDeleteSuccess() {

                                        }

                                        @Override
                                        public void onDeleteFailed(Exception exception) {

                                        }
                                    });

                        } else {
                            // The message comes from the task's exception, which is shown to the
                            // user as is.
                            Toast.makeText(holder.adapter.context,
                                    "Error: " + task.getException().getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
