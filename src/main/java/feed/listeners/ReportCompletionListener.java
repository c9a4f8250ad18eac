/*
 * Completion callback for a Realtime Database write that files a report on a feed post. It tells
 * the user in a short toast whether the write worked.
 */
package feed.listeners;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;

public class ReportCompletionListener implements DatabaseReference.CompletionListener {
    public final FeedRecyclerAdapter.ViewHolder holder;

    public ReportCompletionListener(FeedRecyclerAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
        // Firebase passes a null error when the write succeeds. Otherwise the toast carries the
        // error's message.
        if (error == null) {
            Toast.makeText(holder.adapter.context, "Your report has been recorded", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(holder.adapter.context, "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
