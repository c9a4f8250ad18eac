// Stand-in for the chat SDK (org.chat21.android): the app's handler for a link tapped in a message.
package org.chat21.android.ui.messages.listeners;

import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * Called with the message's text view and the tapped link (a URLSpan).
 */
public interface OnMessageClickListener {
    void onMessageLinkClick(TextView textView, ClickableSpan clickableSpan);
}
