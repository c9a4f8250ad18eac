/*
 * Opens the comments screen for one feed post when its view is clicked. The post's id and text
 * travel as the extras feed_id and feed_text.
 */
package feed.listeners;

import android.content.Intent;
import android.view.View;

import com.quavetia.gondwana.activities.CommentsActivity;
import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;

public class CommentsClickListener implements View.OnClickListener {
    public final FeedRecyclerAdapter.ViewHolder holder;
    public final String feedId;
    public final String feedText;

    public CommentsClickListener(FeedRecyclerAdapter.ViewHolder holder, String feedId,
                                 String feedText) {
        this.holder = holder;
        this.feedId = feedId;
        this.feedText = feedText;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context, reached through the view holder, both builds and starts the
        // intent.
        Intent intent = new Intent(holder.adapter.context, CommentsActivity.class);
        intent.putExtra("feed_id", feedId);
        intent.putExtra("feed_text", feedText);
        holder.adapter.context.startActivity(intent);
    }
}
