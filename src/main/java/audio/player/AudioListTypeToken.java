/*
 * Gson type token that describes an ArrayList of Audio, so a saved JSON list can be read back.
 */
package audio.player;

import com.google.gson.reflect.TypeToken;
import com.quavetia.gondwana.music.Audio;

import java.util.ArrayList;

public class AudioListTypeToken extends TypeToken<ArrayList<Audio>> {
    public AudioListTypeToken(PlayerPreferences preferences) {
    }
}
