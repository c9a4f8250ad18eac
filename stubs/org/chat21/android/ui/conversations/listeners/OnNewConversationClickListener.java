// Stand-in for the chat SDK (org.chat21.android): the app's handler for "new conversation".
package org.chat21.android.ui.conversations.listeners;

/**
 * Called when the user asks to start a new conversation.
 */
public interface OnNewConversationClickListener {
    void onNewConversationClicked();
}
