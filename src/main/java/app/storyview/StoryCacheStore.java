package app.storyview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each construction reassigns the static preferences and editor, so the latest instance's context
 * is the one every user shares.
 */
public class StoryCacheStore {
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;

    public StoryCacheStore(Context context) {
        preferences = context.getSharedPreferences("story_cache_pref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Applied right away with no pending edits, so this call writes nothing new.
        editor.apply();
    }
}
