// Stand-in for the chat SDK (org.chat21.android): the contact list, to start a conversation.
package org.chat21.android.ui.contacts.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the signed-in chat user's contacts (the keys of contacts/<uid>, named from
 * peoples/<id>); tapping one opens the conversation with them.
 */
public class ContactListActivity extends AppCompatActivity {
    public static final String TAG = ContactListActivity.class.getSimpleName();

    public final List<IChatUser> contacts = new ArrayList<>();
    public ListView list;
    public TextView emptyView;
    public ArrayAdapter<IChatUser> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Contacts");

        FrameLayout root = new FrameLayout(this);
        list = new ListView(this);
        list.setId(View.generateViewId());
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(this);
        emptyView.setId(View.generateViewId());
        emptyView.setText("No contacts yet");
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        list.setEmptyView(emptyView);
        setContentView(root);

        adapter = new ArrayAdapter<IChatUser>(this, android.R.layout.simple_list_item_1, contacts) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getFullName());
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatUI.getInstance().openConversationMessagesActivity(contacts.get(position));
                finish();
            }
        });

        IChatUser me = ChatManager.getInstance().getLoggedUser();
        if (me == null) {
            // The chat was not started: there is no signed-in chat user.
            finish();
            return;
        }
        loadContacts(me.getId());
    }

    public final void loadContacts(String uid) {
        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        root.child("contacts").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                contacts.clear();
                for (DataSnapshot contact : snapshot.getChildren()) {
                    ChatUser user = new ChatUser();
                    user.setId(contact.getKey());
                    user.setFullName(contact.getKey());
                    contacts.add(user);
                    loadProfile(root, user);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG, "contacts: " + error.getMessage());
            }
        });
    }

    /** Fills the contact's name, email and picture from peoples/<id>. */
    public final void loadProfile(DatabaseReference root, final ChatUser user) {
        root.child("peoples").child(user.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!(snapshot.getValue() instanceof Map)) {
                    return;
                }
                Map<?, ?> people = (Map<?, ?>) snapshot.getValue();
                if (people.get("name") != null) {
                    user.setFullName(String.valueOf(people.get("name")));
                }
                if (people.get("email") != null) {
                    user.setEmail(String.valueOf(people.get("email")));
                }
                if (people.get("image") != null) {
                    user.setProfilePictureUrl(String.valueOf(people.get("image")));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.e(TAG, "peoples: " + error.getMessage());
            }
        });
    }
}
