/*
 * Shows comments in a RecyclerView, each with its message, a relative time and the commenter's
 * name and picture. Message and time come straight from the Comments entry. Name and thumbnail
 * come from a one-off read of peoples/<uid> in the Firebase Realtime Database, which fills the row
 * when it answers, after binding has already returned. Tapping the picture opens UserAccount for
 * the signed-in user's own comments and PublicProfile for anyone else's. The context and signed-in
 * user that the click handler needs are captured in onCreateViewHolder, so they are set before any
 * row is bound.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.PublicProfile;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.models.Comments;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.utils.CircleTransform;
import com.quavetia.gondwana.utils.DateTimeUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    public List<Comments> comments;
    public Context context;
    public FirebaseUser currentUser;

    public CommentsAdapter(List<Comments> comments){
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return comments != null ? comments.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are not reused, so a profile read that answers late writes into this comment's
        // own row and never into a row rebound to another comment.
        holder.setIsRecyclable(false);

        String message = comments.get(position).getMessage();
        Date timestamp = comments.get(position).getTimestamp();

        //get the ui elements from the layout
        TextView messageView = holder.rootView.findViewById(R.id.comment_message);
        TextView timeText = holder.rootView.findViewById(R.id.comment_time);

        if (message != null) {
            messageView.setText(message);
        }
        if (timestamp != null) {
            try {
                // The timestamp is turned into text with this pattern and DateTimeUtils parses it
                // back with the same pattern, so seconds are dropped before the relative span is
                // worked out. Any exception along the way falls back to the Date's own toString.
                String inputPattern = "dd-MM-yyyy hh:mm a";
                String timestampText = (String) DateFormat.format(inputPattern, timestamp.getTime());
                String relativeTimeSpan = DateTimeUtils.getRelativeTimeSpan(timestampText, inputPattern);
                timeText.setText(relativeTimeSpan);
            } catch (Exception e) {
                timeText.setText(String.valueOf(timestamp));
            }

        }

        String uid = comments.get(position).getUid();

        if (uid != null) {
            try {
                // A single-value listener fires once with the current data and is not kept for
                // later changes. A cancelled read is ignored, leaving the image and name as the
                // layout set them.
                FirebaseDatabase.getInstance().getReference().child("peoples").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            //get the user object
                            Map<String, Object> peopleMap = (Map<String, Object>) dataSnapshot.getValue();
                            Peoples people = Peoples.getInstance(peopleMap);

                            String thumb = people.getThumb();
                            String name = people.getName();

                            //ui element for user image and username in comment list item
                            ImageView imageView = holder.rootView.findViewById(R.id.comment_image);
                            TextView username = holder.rootView.findViewById(R.id.comment_username);

                            try {
                                //load user thumbnail
                                if (thumb != null) {
                                    // Picasso shows the placeholder until the thumbnail arrives,
                                    // then crops the image to a circle.
                                    Picasso.get().load(thumb).placeholder(R.drawable.profile_placeholder).transform(new CircleTransform()).into(imageView);
                                }
                                //set user name
                                if (name != null) {
                                    username.setText(name);
                                }
                            } catch (NullPointerException ignored) {}

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {}
                });
            }catch (Exception ignored) {}

            //comment image click listener
            holder.itemView.findViewById(R.id.comment_image).setOnClickListener(new View.OnClickListener() {

                // uid is compared, ignoring case, with the user who was signed in when the holder
                // was created; it is not re-read at click time.
                @Override
                public void onClick(View view) {
                    //the commenter's own comment opens the account, others open the public profile
                    if (uid.equalsIgnoreCase(currentUser.getUid())) {
                        //open user account activity
                        context.startActivity(new Intent(context, UserAccount.class));
                    } else {
                        //open public profile activity
                        Intent intent = new Intent(context, PublicProfile.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_item,parent, false);
        // Kept so the click handlers can start activities; it is taken from whichever parent
        // created the most recent holder.
        context = parent.getContext();
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        return new ViewHolder(view);
    }

    /**
     * Keeps only the root view; the message, time, image and name views are looked up from it on
     * each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ViewHolder(View v){
            super(v);
            rootView = v;
        }
    }
}
