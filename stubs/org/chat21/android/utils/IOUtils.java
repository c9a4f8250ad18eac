// Stand-in for the chat SDK (org.chat21.android): reading a serialized object from the app's files.
package org.chat21.android.utils;

import android.content.Context;

import java.io.ObjectInputStream;

/**
 * File helpers.
 */
public class IOUtils {

    /** The object serialized in the app's private file of that name; null when absent or unreadable. */
    public static Object getObjectFromFile(Context context, String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
