/*
 * Shows Requests rows. Each row is filled from a one-shot read of "peoples/<id>" for the
 * requester's name and thumbnail, with the request time shown as a relative span. If the read is
 * cancelled, the row uses the name, the raw time and the image stored on the Requests record
 * itself. Taps on the row and on the accept and reject buttons all go, with the adapter position,
 * to the ItemClickListener given to setClickListener; the receiver tells them apart by the clicked
 * view. Holders are never reused, so a late read result always lands in the holder made for its
 * row.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.listeners.ItemClickListener;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.models.Requests;
import com.quavetia.gondwana.utils.CircleTransform;
import com.quavetia.gondwana.utils.DateTimeUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.ViewHolder> {
    /**
     * Only set in onCreateViewHolder, so it stays null until the first holder is created.
     */
    public Context context;
    public ItemClickListener clickListener;
    public DatabaseReference peoplesReference;
    public List<Requests> requests;


    public RequestAdapter(List<Requests> requests) {
        peoplesReference = FirebaseDatabase.getInstance().getReference("peoples");
        this.requests = requests;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; the constructor does not check it.
        return requests.size() ;
    }
    /**
     * Can be set or replaced at any time, because each click reads the field when it happens.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Keeps this holder out of reuse, so the asynchronous callbacks below cannot write into a
        // row bound to another request.
        holder.setIsRecyclable(false);

        // A null element in the list makes getId throw; the exception is logged and the row stays
        // as it was inflated.
        try {
            String id = requests.get(position).getId();
            peoplesReference.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()){
                        // Turns the raw snapshot value, taken as a Map, into a Peoples record so
                        // its name and thumbnail can be read.
                        Peoples people = Peoples.getInstance((Map) dataSnapshot.getValue());
                        if (people.getName() != null){
                            holder.userName.setText(people.getName());
                        }else {
                            holder.userName.setText("Name not updated");
                        }
                        // Epoch milliseconds stored as a string are formatted to minutes and
                        // parsed back with the same pattern to get the relative text.
                        if (requests.get(position).getTime() != null) {
                            long requestMillis = Long.parseLong(requests.get(position).getTime());
                            CharSequence timeText  = DateFormat.format("dd-MM-yyyy hh:mm a", new Date(requestMillis));
                            holder.requestTime.setText(DateTimeUtils.getRelativeTimeSpan(timeText.toString(),"dd-MM-yyyy hh:mm a"));
                        }
                        if (people.getThumb() != null){
                            Picasso.get().load(people.getThumb()).transform(new CircleTransform()).placeholder(R.drawable.profile_placeholder).into(holder.userImage);
                        }else {
                            // Without a thumbnail, the placeholder drawable is still cropped to a
                            // circle so that every row looks the same.
                            Picasso.get().load(R.drawable.profile_placeholder).transform(new CircleTransform()).into(holder.userImage);
                        }


                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // The fallback data comes from the request record. Its time is shown as the
                    // raw stored string rather than a relative span, and its image has no circle
                    // crop.
                    if (requests.get(position).getName() != null){
                        holder.userName.setText(requests.get(position).getName());
                    }
                    if (requests.get(position).getTime() != null) {
                        holder.requestTime.setText(requests.get(position).getTime());
                    }
                    if (requests.get(position).getImage() != null) {
                        Picasso.get().load(requests.get(position).getImage()).placeholder(R.drawable.profile_placeholder).into(holder.userImage);
                    }
                }
            });
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_request, viewGroup, false);
        context = viewGroup.getContext();
        return new ViewHolder(itemLayoutView);
    }


    /**
     * Non-static so that onClick can reach the adapter's clickListener field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView userName, requestTime;
        public ImageView userImage, acceptButton, rejectButton;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name);
            requestTime = itemView.findViewById(R.id.request_time);
            userImage = itemView.findViewById(R.id.user_img);
            acceptButton = itemView.findViewById(R.id.action_accept);
            rejectButton = itemView.findViewById(R.id.action_reject);
            acceptButton.setOnClickListener(this);
            rejectButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener set, every tap is ignored.
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
