package audio.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.gson.Gson;
import com.quavetia.gondwana.music.Audio;
import com.quavetia.gondwana.music.AudioPlayer;
import com.quavetia.gondwana.music.MediaPlayerService;
import com.quavetia.gondwana.music.listeners.onItemClickListener;

import java.util.ArrayList;

public class PlayerItemClickListener implements onItemClickListener {
    public final AudioPlayer player;

    public PlayerItemClickListener(AudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onClick(View view, int position) {
        //Check is service is active
        if (!player.serviceBound) {
            //Store the audio list and the selected audioIndex to SharedPreferences
            Context appContext = player.getApplicationContext();
            ArrayList<Audio> audioList = player.audioList;
            SharedPreferences.Editor listEditor =
                    appContext.getSharedPreferences(" com.quavetia.gondwanaapp.audioplayer.STORAGE", Context.MODE_PRIVATE).edit();
            listEditor.putString("audioArrayList", new Gson().toJson(audioList));
            // apply() updates the in-memory preferences at once, so the service (in the same
            // process) reads the values right away.
            listEditor.apply();
            SharedPreferences.Editor indexEditor =
                    appContext.getSharedPreferences(" com.quavetia.gondwanaapp.audioplayer.STORAGE", Context.MODE_PRIVATE).edit();
            indexEditor.putInt("audioIndex", position);
            indexEditor.apply();

            Intent playerIntent = new Intent(player, MediaPlayerService.class);
            // The service is started as well as bound, so it keeps running after the activity
            // unbinds.
            player.startService(playerIntent);
            player.bindService(playerIntent, player.serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            //Store the new audioIndex to SharedPreferences
            SharedPreferences.Editor editor =
                    player.getApplicationContext().getSharedPreferences(" com.quavetia.gondwanaapp.audioplayer.STORAGE", Context.MODE_PRIVATE).edit();
            // The list is already stored, so only the new index is written.
            editor.putInt("audioIndex", position);
            editor.apply();

            //Notify the service that a new audio was selected
            Intent broadcastIntent = new Intent(MediaPlayerService.ACTION_PLAY_NEW_AUDIO);
            player.sendBroadcast(broadcastIntent);
        }
    }
}
