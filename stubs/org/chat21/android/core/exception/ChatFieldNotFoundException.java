// Stand-in for the chat SDK (org.chat21.android): thrown when a required field of a chat record is missing.
package org.chat21.android.core.exception;

/**
 * A required field was not found.
 */
public class ChatFieldNotFoundException extends Exception {
    public ChatFieldNotFoundException(String message) {
        super(message);
    }
}
