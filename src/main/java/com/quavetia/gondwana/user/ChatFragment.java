/*
 * A stateless fragment whose only behaviour is one button in its inflated layout that launches the
 * chat library's contact-list activity. It reads no arguments, so newInstance and the empty
 * constructor build the same thing.
 */
package com.quavetia.gondwana.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavetia.gondwana.R;

import org.chat21.android.ui.contacts.activities.ContactListActivity;

/**
 * Chat tab: its button starts a new conversation by opening the chat's contact list, as the app's
 * new-conversation handler does.
 */
public class ChatFragment extends Fragment {
    public ChatFragment() {
    }

    public static ChatFragment newInstance() {
        return new ChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        rootView.findViewById(R.id.start_conversation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is passed to the contact list, so the conversation partner is chosen
                // entirely on that screen.
                startActivity(new Intent(getActivity(), ContactListActivity.class));
            }
        });
        return rootView;
    }
}
