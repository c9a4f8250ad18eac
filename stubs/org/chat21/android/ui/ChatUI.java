// Stand-in for the chat SDK (org.chat21.android): the chat screens' entry point and the app's
// handlers for them.
package org.chat21.android.ui;

import android.content.Context;
import android.content.Intent;

import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.chat21.android.ui.messages.activities.MessageListActivity;
import org.chat21.android.ui.messages.listeners.OnMessageClickListener;

/**
 * Opens conversations and holds the app's handlers: onMessageClickListener for links tapped in a
 * message, onNewConversationClickListener for a request to start a new conversation.
 */
public class ChatUI {
    /** Intent extra of MessageListActivity: the IChatUser to talk with. */
    public static final String BUNDLE_RECIPIENT = "BUNDLE_RECIPIENT";
    /** Extras of a chat push notification's intent: the sender's id and full name. */
    public static final String EXTRA_SENDER = "sender";
    public static final String EXTRA_SENDER_FULLNAME = "sender_fullname";

    private static ChatUI instance;

    public Context context;
    public OnMessageClickListener onMessageClickListener;
    public OnNewConversationClickListener onNewConversationClickListener;

    public static synchronized ChatUI getInstance() {
        if (instance == null) {
            instance = new ChatUI();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Group chats are not part of this stand-in: the setting is accepted and not kept. */
    public void enableGroups(boolean enabled) {
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.onMessageClickListener = listener;
    }

    public void setOnNewConversationClickListener(OnNewConversationClickListener listener) {
        this.onNewConversationClickListener = listener;
    }

    /** Opens the conversation with the sender when the intent comes from a chat notification. */
    public void processRemoteNotification(Intent intent) {
        String senderId = intent != null ? intent.getStringExtra(EXTRA_SENDER) : null;
        if (senderId == null) {
            return;
        }
        String fullName = intent.getStringExtra(EXTRA_SENDER_FULLNAME);
        ChatUser sender = new ChatUser();
        sender.setId(senderId);
        sender.setFullName(fullName != null ? fullName : senderId);
        openConversationMessagesActivity(sender);
    }

    /** Starts the conversation screen with the recipient (from the context given to setContext). */
    public void openConversationMessagesActivity(IChatUser recipient) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.putExtra(BUNDLE_RECIPIENT, recipient);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
