/*
 * Lists contacts with a name, quote and round picture, and lets getFilter narrow the list by a
 * name search. A tapped row becomes a ChatUser that is handed to a ContactClickListener. Profiles
 * are read lazily, with one read issued per bind, so peoplesById fills only as rows are bound and
 * the name search works only once it is complete. onCreateViewHolder sets the context and the
 * peoples reference that binding relies on.
 */
package com.quavetia.gondwana.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.models.Contacts;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;

/**
 * Each contact row loads its profile from peoples/<id>, kept in peoplesById under the contact's id
 * whatever the order the reads answer in. The rows show filteredContacts (all contacts until a
 * filter runs); the filter and the click handler find each row's profile by its contact id.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> implements Filterable{

    /**
     * Assigned in onCreateViewHolder. RecyclerView creates a holder before it binds it, so this is
     * set by the first bind.
     */
    public DatabaseReference peoplesRef;
    public Context context;
    public List<Contacts> contacts;
    /**
     * Filled only by onBindViewHolder's reads; a later read for the same id replaces the earlier
     * profile.
     */
    public Map<String, Peoples> peoplesById = new HashMap<>();
    public List<Contacts> filteredContacts = new ArrayList<>();
    public ContactClickListener clickListener;

    /**
     * Both fields start as the same list object, so until a filter runs the rows show contacts
     * exactly as given.
     */
    public ContactAdapter(List<Contacts> data) {
        this.contacts = data;
        this.filteredContacts = data;
    }

    @Override
    public Filter getFilter() {
        // Per android.widget.Filter, performFiltering runs off the main thread and publishResults
        // runs on it; both assign filteredContacts.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full contact list.
                if (charString.isEmpty()) {

                    filteredContacts = contacts;
                } else {
                    ArrayList<Contacts> filteredList = new ArrayList<>();
                    //check if all records are loaded from the database.
                    if (peoplesById.size() == contacts.size()) {
                        for (Contacts contact : contacts) {
                            //get people of this contact item
                            Peoples people = peoplesById.get(contact.getId());
                            //match name
                            if (people != null && people.getName() != null && !people.getName().equals("") &&
                                    people.getName().toLowerCase().contains(charString.toLowerCase())) {
                                //add matched contacts to filtered list
                                filteredList.add(contact);
                            }
                        }
                    }
                    filteredContacts = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredContacts;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                filteredContacts = (List<Contacts>) results.values;
                // The whole list is redrawn, since the filtered rows may differ at any position.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    //click listener
    public void setContactClickListener(ContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are not reused, so a read that answers after scrolling still writes into this
        // contact's row.
        holder.setIsRecyclable(false);

        //load people details from database
        try {
            String id = filteredContacts.get(position).getId();
            // A fresh read is issued on every bind, even for ids already in peoplesById.
            peoplesRef.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    //get people object from the data snapshot
                    if (dataSnapshot != null && dataSnapshot.exists()){
                        //get strongly typed object for people
                        Peoples people = Peoples.getInstance((Map<String, Object>) dataSnapshot.getValue());
                        //keep people under its contact's id
                        peoplesById.put(id, people);
                        //update ui
                        if (people.getName() != null){
                            holder.nameView.setText(people.getName());
                        }else {
                            // A profile without a name shows fixed text instead; the quote below
                            // gets the same treatment.
                            holder.nameView.setText("Name not set");
                        }
                        // An absent or empty thumbnail URL skips loading, so the image view stays
                        // as the layout inflated it.
                        if (people.getThumb() != null && !people.getThumb().isEmpty()) {
                            Picasso.get()
                                    .load(people.getThumb())
                                    .transform(new CircleTransform())
                                    .into(holder.imageView);
                        }
                        if (people.getQuote() != null){
                            holder.quoteView.setText(people.getQuote());
                        }else {
                            holder.quoteView.setText("Proud member of Gondwana App");
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A failed read only shows a toast; the row keeps its layout defaults and the
                    // contact stays out of peoplesById.
                    Toast.makeText(context, "failed to load detail", Toast.LENGTH_SHORT).show();

                }
            });
        }catch (NullPointerException e) {
            // A NullPointerException while starting the read, such as when the reference or a
            // contact id is null, is printed and the row is left unloaded.
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_contact, parent, false);
        context = parent.getContext();
        peoplesRef = FirebaseDatabase.getInstance().getReference("peoples");
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView, quoteView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.display_name);
            quoteView = itemView.findViewById(R.id.user_quote);
            imageView = itemView.findViewById(R.id.user_img);

            // The holder is its own click listener, set once when the holder is created.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            //build a chat user
            ChatUser chatUser = new ChatUser();
            //update its properties from the people's object at clicked position
            Peoples people = peoplesById.get(filteredContacts.get(getAdapterPosition()).getId());
            // If the tapped contact's profile has not loaded yet, the listener still receives a
            // ChatUser, with none of these fields set.
            if (people != null) {
                chatUser.setId(people.getId());
                chatUser.setFullName(people.getName());
                chatUser.setProfilePictureUrl(people.getThumb());
                chatUser.setEmail("");
            }

            //call the clicked listener method onContactClicked() if its not null
            if (clickListener != null) clickListener.onContactClicked(chatUser);

        }
    }
    //interface for click listener
    public interface ContactClickListener extends Serializable {
        /**
         * Receives the ChatUser built from the tapped row's loaded profile.
         */
        void onContactClicked(IChatUser chatUser);
    }

}
