// Stand-in for the chat SDK (org.chat21.android): the conversation screen. Messages between two
// users live in the Realtime Database stand-in under
// messages/<conversation id>/<push key> {sender, recipient, text, timestamp}.
package org.chat21.android.ui.messages.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.messages.listeners.OnMessageClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversation of the signed-in chat user with the recipient given in the intent
 * (ChatUI.BUNDLE_RECIPIENT): the messages, live, and a box to send one. Links in messages go to
 * ChatUI's onMessageClickListener when the app set one.
 */
public class MessageListActivity extends AppCompatActivity {
    public IChatUser sender;
    public IChatUser recipient;
    public DatabaseReference conversation;
    public final List<String> keys = new ArrayList<>();
    public final List<Map<?, ?>> messages = new ArrayList<>();
    public ArrayAdapter<Map<?, ?>> adapter;
    public ListView list;
    public EditText messageInput;
    public Button sendButton;
    public ChildEventListener messageListener;

    /** The same id for both users of a conversation. */
    public static String conversationId(String userId, String otherId) {
        return userId.compareTo(otherId) <= 0 ? userId + "_" + otherId : otherId + "_" + userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sender = ChatManager.getInstance().getLoggedUser();
        recipient = (IChatUser) getIntent().getSerializableExtra(ChatUI.BUNDLE_RECIPIENT);
        if (sender == null || recipient == null) {
            // No signed-in chat user or nobody to talk with.
            finish();
            return;
        }
        setTitle(recipient.getFullName());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setId(View.generateViewId());
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        list.setStackFromBottom(true);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout sendBox = new LinearLayout(this);
        sendBox.setOrientation(LinearLayout.HORIZONTAL);
        messageInput = new EditText(this);
        messageInput.setId(View.generateViewId());
        messageInput.setHint("Write a message");
        sendBox.addView(messageInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(this);
        sendButton.setId(View.generateViewId());
        sendButton.setText("Send");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        sendBox.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(sendBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        adapter = new ArrayAdapter<Map<?, ?>>(this, android.R.layout.simple_list_item_1, messages) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                bindMessage(row, getItem(position));
                return row;
            }
        };
        list.setAdapter(adapter);

        conversation = FirebaseDatabase.getInstance().getReference().child("messages")
                .child(conversationId(sender.getId(), recipient.getId()));
        messageListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                keys.add(snapshot.getKey());
                messages.add((Map<?, ?>) snapshot.getValue());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
                int index = keys.indexOf(snapshot.getKey());
                if (index >= 0) {
                    messages.set(index, (Map<?, ?>) snapshot.getValue());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                int index = keys.indexOf(snapshot.getKey());
                if (index >= 0) {
                    keys.remove(index);
                    messages.remove(index);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };
        conversation.addChildEventListener(messageListener);
    }

    /** Stores the typed message (if any) and empties the box. */
    public final void send() {
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        Map<String, Object> message = new HashMap<>();
        message.put("sender", sender.getId());
        message.put("recipient", recipient.getId());
        message.put("text", text);
        message.put("timestamp", ServerValue.TIMESTAMP);
        conversation.push().setValue(message);
        messageInput.setText("");
    }

    /** The author's name in bold, then the text with its links. */
    public final void bindMessage(TextView row, Map<?, ?> message) {
        boolean mine = sender.getId().equals(message.get("sender"));
        String author = mine ? "Me" : recipient.getFullName();
        SpannableString text = new SpannableString(String.valueOf(message.get("text")));
        Linkify.addLinks(text, Linkify.WEB_URLS);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new MessageLinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(author);
        shown.setSpan(new StyleSpan(Typeface.BOLD), 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shown.append('\n').append(text);
        row.setText(shown);
        row.setMovementMethod(LinkMovementMethod.getInstance());
        row.setGravity(mine ? Gravity.END : Gravity.START);
    }

    @Override
    protected void onDestroy() {
        if (conversation != null) {
            conversation.removeEventListener(messageListener);
        }
        super.onDestroy();
    }

    /**
     * A link in a message: handed to the app's OnMessageClickListener, or opened as a URL.
     */
    public static class MessageLinkSpan extends URLSpan {
        public MessageLinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            OnMessageClickListener listener = ChatUI.getInstance().onMessageClickListener;
            if (listener != null) {
                listener.onMessageLinkClick((TextView) widget, this);
            } else {
                super.onClick(widget);
            }
        }
    }
}
