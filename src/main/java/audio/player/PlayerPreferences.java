/*
 * Reads the selected audio index from the player's private SharedPreferences store, or -1 when
 * none is saved. The preferences field is looked up again on each call.
 */
package audio.player;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPreferences {
    public SharedPreferences preferences;
    public Context context;

    public PlayerPreferences(Context context) {
        this.context = context;
    }

    public int getAudioIndex() {
        preferences =
                context.getSharedPreferences(" com.quavetia.gondwanaapp.audioplayer.STORAGE", Context.MODE_PRIVATE);
        return preferences.getInt("audioIndex", -1);
    }
}
