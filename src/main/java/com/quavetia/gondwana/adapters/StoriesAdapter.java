/*
 * Binds a list of Contacts into story cards. Name, quote and image are each set only when present,
 * so a missing field keeps the inflated layout's own content. Holders are kept out of reuse, so a
 * card never shows text or an image left over from another contact.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.models.Contacts;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows Contacts as story cards. The name goes into nameView and the quote into quoteView (the
 * layout ids are blog_like_count and blog_like_btn).
 */
public class StoriesAdapter extends RecyclerView.Adapter<StoriesAdapter.ViewHolder> {
    public Context context;
    public List<Contacts> contacts;


    public StoriesAdapter(List<Contacts> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; the constructor stores it without checking.
        return contacts.size() ;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Fields are written only when non-null, so a reused holder would keep the previous
        // contact's values; turning off recycling prevents that.
        holder.setIsRecyclable(false);

        // A null element in the list makes getName throw; the exception is logged and the card
        // stays as it was inflated.
        try {
            if (contacts.get(position).getName() != null) {
                holder.nameView.setText(contacts.get(position).getName());
            }
            if (contacts.get(position).getQuote() != null){
                holder.quoteView.setText(contacts.get(position).getQuote());
            }
            if (contacts.get(position).getImage() != null && !contacts.get(position).getImage().isEmpty()){
                // Loaded without a transform; the placeholder shows while loading and the view is
                // untouched when the image is null or empty (no path to load).
                Picasso.get().load(contacts.get(position).getImage()).placeholder(R.drawable.profile_placeholder).into(holder.userImage);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.story_public, viewGroup, false);
        // Replaced with the parent's context each time a holder is created.
        context = viewGroup.getContext();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Called with this context every time a holder is created; the returned instance is not
        // kept.
        SessionManager.getInstance(context);

        return new ViewHolder(itemLayoutView);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView, quoteView;
        public ImageView userImage;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.blog_like_count);
            quoteView = itemView.findViewById(R.id.blog_like_btn);
            userImage = itemView.findViewById(R.id.blog_user_image);
        }
    }
}
