/*
 * A single method that receives the exception that ended a lookup.
 */
package app.callbacks;

/**
 * Receives the errors of ContactLookupListener (a bad contact node or a cancelled read).
 */
public interface UserLookupHandler {
    void onLookupError(Exception e);
}
