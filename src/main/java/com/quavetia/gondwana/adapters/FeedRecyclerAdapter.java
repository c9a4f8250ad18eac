/*
 * Adapter that binds Feeds items to feed_list_item rows. Each bind fills the text, the relative
 * time and the optional picture at once. It then starts one read of peoples/<author> in the
 * Realtime Database, whose answer fills in the author's name and thumbnail later. Clicks are
 * handled by the feed.listeners classes, which get the ViewHolder and reach the adapter's context
 * and currentUser through its adapter field; reportFeed is the write behind a report. context and
 * currentUser are set only in onCreateViewHolder, so they hold values only once a row has been
 * created.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.UpdatePostActivity;
import com.quavetia.gondwana.models.Feeds;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.utils.CircleTransform;
import com.quavetia.gondwana.utils.DateTimeUtils;
import com.squareup.picasso.Picasso;

import feed.listeners.CancelClickListener;
import feed.listeners.CommentsClickListener;
import feed.listeners.DeletePostListener;
import feed.listeners.ReportFeedListener;
import feed.listeners.PhotoClickListener;
import feed.listeners.ReportCompletionListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the feed: each post's text, picture and time, with the author's name and picture read
 * once from peoples/<author>. Every row opens the comments and reports the post; the author's own
 * row also offers edit and delete. A tapped picture opens full size.
 */
public class FeedRecyclerAdapter extends RecyclerView.Adapter<FeedRecyclerAdapter.ViewHolder> {

    /**
     * The caller's list, kept without copying; later changes to it show only once the adapter is
     * notified.
     */
    public List<Feeds> feeds;
    /**
     * Taken from the RecyclerView when a row is created; the dialogs and the edit intent are built
     * with it.
     */
    public Context context;
    /**
     * Read again on every row creation; it decides which rows show edit and delete, and gives a
     * report its uid.
     */
    public FirebaseUser currentUser;

    public FeedRecyclerAdapter(List<Feeds> feeds) {
        this.feeds = feeds;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return feeds != null ? feeds.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_list_item, parent, false);
        // Set before any bind, so the listeners of every row find them.
        context = parent.getContext();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        return new ViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Rows are not recycled, so the author read below writes only into the row it was
        // started for.
        holder.setIsRecyclable(false);
        final Feeds feed = feeds.get(position);

        holder.feedText.setText(feed.getFeedText());
        // A missing timestamp leaves the time view as inflated.
        Date timestamp = feed.getTimestamp();
        if (timestamp != null) {
            // The date is formatted to text and DateTimeUtils parses it back with the same
            // pattern, so both sides must agree; hh is the 12-hour clock and a adds AM or PM, as
            // in "02:05 PM".
            String pattern = "dd-MM-yyyy hh:mm a";
            holder.feedTime.setText(DateTimeUtils.getRelativeTimeSpan(
                    DateFormat.format(pattern, timestamp).toString(), pattern));
        }

        // A text post has no picture; the image view stays hidden.
        if (feed.getFeedImage() != null) {
            // Shown only for posts with a picture; the placeholder stays until Picasso finishes
            // loading.
            holder.feedImage.setVisibility(View.VISIBLE);
            Picasso.get().load(feed.getFeedImage()).placeholder(R.drawable.image_placeholder).into(holder.feedImage);
            // The full-size view is opened with the same URL.
            holder.feedImage.setOnClickListener(new PhotoClickListener(holder, feed.getFeedImage()));
        }

        // A post without an author keeps the layout's default name and picture.
        if (feed.getAuthor() != null) {
            FirebaseDatabase.getInstance().getReference().child("peoples").child(feed.getAuthor())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                // The node is read as a map and turned into Peoples; a missing
                                // node leaves the row unchanged.
                                Peoples people = Peoples.getInstance((Map<String, Object>) dataSnapshot.getValue());
                                holder.userName.setText(people.getName());
                                // Without a thumb URL the default user picture stays.
                                if (people.getThumb() != null) {
                                    Picasso.get().load(people.getThumb()).placeholder(R.drawable.profile_placeholder)
                                            .transform(new CircleTransform()).into(holder.userImage);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
        }

        // The comments screen is given the post's id and its text.
        holder.commentButton.setOnClickListener(new CommentsClickListener(holder, feed.getFeedId(), feed.getFeedText()));

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new input field on each tap, so the dialog starts empty; ReportFeedListener
                // reads its text when the report button is pressed.
                EditText reportText = new EditText(context);
                reportText.setHint(R.string.feed_report_hint);
                new AlertDialog.Builder(context)
                        .setTitle(R.string.feed_report_title)
                        .setView(reportText)
                        .setPositiveButton(R.string.feed_report, new ReportFeedListener(holder, reportText, feed.getFeedId()))
                        .setNegativeButton(R.string.feed_cancel, new CancelClickListener(holder))
                        .show();
            }
        });

        // Edit and delete are offered only on the signed-in user's own post.
        boolean own = currentUser != null && currentUser.getUid().equals(feed.getAuthor());
        // A post with a null author never equals a uid, so it shows neither button.
        holder.editButton.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.deleteButton.setVisibility(own ? View.VISIBLE : View.GONE);
        if (own) {
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UpdatePostActivity.class);
                    // The edit screen receives the id and the current text under the keys feed_id
                    // and feed_text.
                    intent.putExtra("feed_id", feed.getFeedId());
                    intent.putExtra("feed_text", feed.getFeedText());
                    context.startActivity(intent);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when asked, so it is the row's current one.
                    new AlertDialog.Builder(context)
                            .setMessage(R.string.feed_delete_confirm)
                            .setPositiveButton(R.string.feed_delete, new DeletePostListener(holder,
                                    FirebaseFirestore.getInstance().collection("Feeds").document(feed.getFeedId()),
                                    holder.getAdapterPosition(), feed))
                            .setNegativeButton(R.string.feed_cancel, new CancelClickListener(holder))
                            .show();
                }
            });
        }
    }

    /**
     * Holds the row's views and its adapter; through the adapter, static helpers such as
     * reportFeed reach the adapter's currentUser.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Lets listeners that receive only a holder reach the adapter's context and currentUser.
         */
        public FeedRecyclerAdapter adapter;
        public ImageView userImage;
        public TextView userName;
        public TextView feedTime;
        public TextView feedText;
        public ImageView feedImage;
        public Button commentButton;
        public Button editButton;
        public Button deleteButton;
        public Button reportButton;

        public ViewHolder(View v, FeedRecyclerAdapter adapter) {
            super(v);
            this.adapter = adapter;
            userImage = v.findViewById(R.id.feed_user_image);
            userName = v.findViewById(R.id.feed_user_name);
            feedTime = v.findViewById(R.id.feed_time);
            feedText = v.findViewById(R.id.feed_text);
            feedImage = v.findViewById(R.id.feed_image);
            commentButton = v.findViewById(R.id.feed_comment);
            editButton = v.findViewById(R.id.feed_edit);
            deleteButton = v.findViewById(R.id.feed_delete);
            reportButton = v.findViewById(R.id.feed_report);
        }

        /**
         * Writes the report as reports/<feedId>/<push key> {text, uid, timestamp}; the outcome is
         * shown by ReportCompletionListener.
         */
        public static void reportFeed(ViewHolder holder, String feedId, String text) {
            Map<String, Object> report = new HashMap<>();
            report.put("text", text);
            // The uid is taken from currentUser as it was read when the rows were created.
            report.put("uid", holder.adapter.currentUser.getUid());
            // ServerValue.TIMESTAMP is replaced with the server's time in milliseconds when the
            // value is written.
            report.put("timestamp", ServerValue.TIMESTAMP);
            // push() makes a new time-ordered key on each call, so several reports on one post are
            // kept side by side instead of overwriting each other.
            FirebaseDatabase.getInstance().getReference().child("reports").child(feedId).push()
                    .setValue(report, new ReportCompletionListener(holder));
        }
    }
}
