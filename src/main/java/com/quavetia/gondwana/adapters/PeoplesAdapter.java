/*
 * Binds a list of Peoples records into RecyclerView rows that show a name, a round thumbnail, a
 * quote and a relative "Member since" time. The current user's id comes from Firebase Auth when
 * someone is signed in, and otherwise from the "uid" value in PreferenceManager. The row whose id
 * matches it hides the action button and opens UserAccount. Every other row that has an id starts
 * a one-shot read of that id under "peoples" to pick the button icon, and opens PublicProfile for
 * that id. Read results are dropped if the holder has since moved to another position.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.PublicProfile;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.utils.CircleTransform;
import com.quavetia.gondwana.utils.DateTimeUtils;
import com.quavetia.gondwana.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class PeoplesAdapter extends RecyclerView.Adapter<PeoplesAdapter.PeoplesViewHolder> {
    public Context context;
    public List<Peoples> peoples;
    /**
     * Points at the "peoples" node; each bind reads one child of it by the row's id to choose the
     * action icon.
     */
    public DatabaseReference peoplesReference;
    /**
     * Taken once when the adapter is built and null if nobody is signed in; a sign-in after that
     * is only picked up by a new adapter.
     */
    public FirebaseUser currentUser;

    public PeoplesAdapter(Context context, List<Peoples> peoples){
        this.context = context;
        peoplesReference = FirebaseDatabase.getInstance().getReference("peoples");
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        this.peoples = peoples;
    }

    /**
     * Builds a new adapter on every call with the same arguments as the constructor; no instance
     * is shared.
     */
    public static PeoplesAdapter getInstance(Context context, List <Peoples> peoples){
        return new PeoplesAdapter(context, peoples);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows zero rows instead of throwing.
        return  peoples == null ? 0 : peoples.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final PeoplesViewHolder holder,  final int position) {
        final Peoples people = peoples.get(position);
        // Stays null when there is no signed-in user and no stored "uid"; no row then matches it.
        final String currentUserId;
        if (currentUser != null){
            currentUserId = currentUser.getUid();
        }else {
            PreferenceManager manager = PreferenceManager.getInstance(context);
            currentUserId = manager.getStringValue("uid", null);
        }
        // Any exception in this block is swallowed, for example a NumberFormatException from a
        // join date that is not a number. The rest of the block is then skipped, so the join date
        // text is not set on that bind.
        try {
            holder.fullName.setText(Utils.capitalize(people.getName() != null ? people.getName() : "Anonymous"));
            // Shows the placeholder while the thumbnail loads, then crops the image to a circle.
            Picasso.get().load(people.getThumb()).placeholder(R.drawable.profile_placeholder).transform(new CircleTransform()).into(holder.userPic);
            holder.quote.setText((people.getQuote() != null) ? people.getQuote() : "Proud member of Gondwana App!");
            // Used when the join date is null or empty, so the row reads "Member since start".
            String memberSince = "start";
            if (people.getJoinDate() != null && !people.getJoinDate().equals("")){
                // The join date is stored as epoch milliseconds in a string. It is formatted to
                // "dd-MM-yyyy hh:mm a" and parsed back with the same pattern to get the relative
                // span, so seconds are lost and the result has minute precision.
                long joinMillis = Long.parseLong(people.getJoinDate());
                CharSequence joinText  = DateFormat.format("dd-MM-yyyy hh:mm a", new Date(joinMillis));
                memberSince  = DateTimeUtils.getRelativeTimeSpan(joinText.toString(),"dd-MM-yyyy hh:mm a");
            }
            holder.joinDate.setText("Member since "+memberSince);
        }catch (Exception ignored){}

        // A null currentUserId never matches, because equalsIgnoreCase(null) returns false; every
        // row is then treated as another user.
        if (people.getId() != null && people.getId().equalsIgnoreCase(currentUserId)){
            holder.actionButton.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, UserAccount.class));
                }
            });
        }else {
            // The own row hid the button; a reused view shows it again for everyone else.
            holder.actionButton.setVisibility(View.VISIBLE);
            // A row with a null id gets no icon update, and no click listener (an earlier row's
            // is removed).
            holder.itemView.setOnClickListener(null);
            if (people.getId() != null) {
                peoplesReference.child(people.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A view rebound to another row since the read began is left to that row.
                        if (holder.getAdapterPosition() != position) return;
                        // A record under this id gets the user icon; a missing record gets the
                        // grey add-member icon.
                        if (dataSnapshot != null && dataSnapshot.exists()){
                            holder.actionButton.setImageDrawable(context.getDrawable(R.drawable.ic_action_user));
                        }else {
                            holder.actionButton.setImageDrawable(context.getDrawable(R.drawable.ic_add_member_grey_36dp));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // On a failed read the row falls back to the add-member icon, with the
                        // same stale-position guard.
                        if (holder.getAdapterPosition() != position) return;
                        holder.actionButton.setImageDrawable(context.getDrawable(R.drawable.ic_add_member_grey_36dp));
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PublicProfile.class);
                        // Looks up the id from the list at click time, using the position captured
                        // when the row was bound.
                        intent.putExtra("uid", peoples.get(position).getId());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public PeoplesViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.peoples_list_view, viewGroup, false);
        return new PeoplesViewHolder(view);
    }

    public static class PeoplesViewHolder extends RecyclerView.ViewHolder {
        public TextView fullName, quote, joinDate;
        public ImageView userPic;
        public ImageButton actionButton;

        public PeoplesViewHolder(@NonNull View itemView) {
            super(itemView);

            fullName = itemView.findViewById(R.id.full_name);
            quote = itemView.findViewById(R.id.quote);
            joinDate = itemView.findViewById(R.id.join_date);
            userPic = itemView.findViewById(R.id.user_pic);
            actionButton = itemView.findViewById(R.id.imageButton);
        }
    }
}
