/*
 * onCreateView creates an empty list, gives that same list to ContactAdapter, and then calls
 * loadContacts. Its one-shot database read appends to the list in place and tells the adapter to
 * redraw. A tap on a row passes the row's IChatUser to ChatUI, which opens the conversation
 * screen. No listener stays registered, so contacts added later appear only when the view is
 * created again.
 */
package com.quavetia.gondwana.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.ContactAdapter;
import com.quavetia.gondwana.models.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;

/**
 * Friends tab: the signed-in user's contacts (contacts/<uid>) shown by ContactAdapter; tapping one
 * opens a conversation with that contact.
 */
public class FriendsFragment extends Fragment {
    public RecyclerView recyclerView;
    public ContactAdapter adapter;
    /**
     * This is the list the adapter shows, by reference, so it is changed in place; it is assigned
     * only in onCreateView.
     */
    public List<Contacts> contacts;

    public FriendsFragment() {
    }

    public static FriendsFragment newInstance() {
        return new FriendsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        recyclerView = rootView.findViewById(R.id.friends_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A fresh list is made on every view creation, so returning to the tab rebuilds the rows
        // instead of appending to the old ones.
        contacts = new ArrayList<>();
        adapter = new ContactAdapter(contacts);
        adapter.setContactClickListener(new ContactAdapter.ContactClickListener() {
            @Override
            public void onContactClicked(IChatUser chatUser) {
                ChatUI.getInstance().openConversationMessagesActivity(chatUser);
            }
        });
        recyclerView.setAdapter(adapter);
        // Called after setAdapter, so the callback's notifyDataSetChanged reaches the adapter
        // attached to this view.
        loadContacts();
        return rootView;
    }

    /**
     * Reads contacts/<uid> once; each child is {uid, timestamp}, keyed by the contact's uid.
     */
    public void loadContacts() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is read and the list stays empty.
        if (user == null) return;
        FirebaseDatabase.getInstance().getReference().child("contacts").child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot contactSnapshot : dataSnapshot.getChildren()) {
                            // Each child's value is cast to a map without a check and turned into
                            // a row model; rows follow the snapshot's child order, which is key
                            // order for this plain reference.
                            contacts.add(Contacts.getInstance((Map<String, Object>) contactSnapshot.getValue()));
                        }
                        // One refresh after all children is enough, because the whole node arrives
                        // in a single snapshot.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A failed read shows the database's message as a toast and leaves the
                        // list as it was.
                        Toast.makeText(recyclerView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
