/*
 * Builds story cards in two database steps. loadStories reads the user's contacts once, then
 * requests each contact's peoples/<id> record separately. Every answer appends one Contacts to
 * contacts and one URL to stories at the same moment, which keeps the two lists in step. Cards
 * therefore appear in the order the answers arrive. A tap maps the card's adapter position to the
 * same index in stories, and playStories writes the whole stories list as JSON to StoryCacheStore
 * before starting StoryPlayer at that position.
 */
package com.quavetia.gondwana.user;

import android.content.Intent;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.adapters.StoriesAdapter;
import com.quavetia.gondwana.models.Contacts;
import com.quavetia.gondwana.storyview.StoryPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.storyview.StoryCacheStore;

/**
 * Story tab: the signed-in user's contacts as story cards, each story being the contact's picture
 * from peoples/<id>. Tapping a card plays the stories from that card on in StoryPlayer.
 */
public class StoryFragment extends Fragment {
    public RecyclerView recyclerView;
    public StoriesAdapter adapter;
    /**
     * StoriesAdapter shows this list by reference; it is only ever appended to, never replaced
     * after onCreateView.
     */
    public List<Contacts> contacts;
    // Picture URL of each card, in the same order as contacts.
    public List<String> stories;

    public StoryFragment() {
    }

    public static StoryFragment newInstance() {
        return new StoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_story, container, false);
        recyclerView = rootView.findViewById(R.id.story_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        contacts = new ArrayList<>();
        // Both lists are recreated with the view, so a second onCreateView starts from empty ones.
        stories = new ArrayList<>();
        adapter = new StoriesAdapter(contacts);
        recyclerView.setAdapter(adapter);
        // StoriesAdapter's cards have no click handling, so each card gets one when shown.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // A recycled card gets a new listener on each reattach; setOnClickListener
                // replaces the earlier one, so a view never holds two.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time rather than captured at attach
                        // time, so a recycled view reports its current row. NO_POSITION, meaning
                        // the view is not bound to an adapter row, is ignored.
                        int position = recyclerView.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) playStories(position);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        loadStories();
        return rootView;
    }

    /**
     * Reads contacts/<uid>, then each contact's peoples/<id>; a card is added as each profile
     * arrives.
     */
    public void loadStories() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        // Final so that both nested callbacks can build the contacts and peoples paths from the
        // same root.
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("contacts").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot contactSnapshot : dataSnapshot.getChildren()) {
                    // One read per contact key, all issued at once; none waits for the previous
                    // answer.
                    root.child("peoples").child(contactSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot peopleSnapshot) {
                            // A contact with no peoples record gets neither a card nor a story, so
                            // the two lists keep the same length.
                            if (!peopleSnapshot.exists()) return;
                            Map<String, Object> people = (Map<String, Object>) peopleSnapshot.getValue();
                            Contacts contact = Contacts.getInstance(people);
                            // The story shows the full picture, or the thumb when there is none.
                            Object image = people.get("image");
                            // toString also covers a non-string value stored under image.
                            stories.add(image != null ? image.toString() : contact.getImage());
                            contacts.add(contact);
                            // Added at the end and announced as one insert, so existing cards are
                            // not rebound; the new card's position equals its index in stories.
                            adapter.notifyItemInserted(contacts.size() - 1);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            showError(databaseError);
                        }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                showError(databaseError);
            }
        });
    }

    public void showError(DatabaseError databaseError) {
        // Shared by both read levels. A failure on one contact's profile only skips that card, and
        // the other answers still arrive.
        Toast.makeText(recyclerView.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Caches the stories for the player and opens it at the tapped card.
     */
    public void playStories(int position) {
        // The instance is not kept; only the static editor is used afterwards.
        new StoryCacheStore(getContext());
        // Serialised at tap time, so stories that load after the tap are missing from this
        // playback until the next tap.
        StoryCacheStore.editor.putString("stories", new Gson().toJson(stories)).apply();
        Intent intent = new Intent(getActivity(), StoryPlayer.class);
        // Index into the cached list where playback begins; it matches the tapped card because
        // stories and cards share their order.
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
