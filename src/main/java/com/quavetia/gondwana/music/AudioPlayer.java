/*
 * Builds the track list when the screen is created and shows it in a RecyclerView through
 * AudioAdapter, whose item listener is given this activity. The activity owns serviceConnection
 * and the serviceBound flag, which the listener reads to choose between starting
 * MediaPlayerService and only announcing a new track. On destroy the activity unbinds if it is
 * still bound.
 */
package com.quavetia.gondwana.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.music.adapter.AudioAdapter;

import java.util.ArrayList;

import audio.player.PlayerItemClickListener;

/**
 * Lists the device's music tracks; a tap on a track hands its position to PlayerItemClickListener,
 * which has MediaPlayerService play it.
 */
public class AudioPlayer extends AppCompatActivity {
    /**
     * Changed only by the connection callbacks and by the unbind in onDestroy.
     */
    public boolean serviceBound = false;
    public ArrayList<Audio> audioList;

    /**
     * Bound by PlayerItemClickListener; serviceBound tells it whether to start the service or
     * only broadcast the new index.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // Loaded before the adapter is built, because the adapter is given this list.
        audioList = loadAudio();
        RecyclerView recyclerView = findViewById(R.id.audio_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        AudioAdapter adapter = new AudioAdapter(audioList, this);
        adapter.listener = new PlayerItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the music tracks from the media store, sorted by title.
     */
    public ArrayList<Audio> loadAudio() {
        ArrayList<Audio> tracks = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only the file path and title columns are read, matching the two Audio fields.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        // IS_MUSIC is non-zero only for tracks marked as music, so ringtones, alarms and
        // notification sounds are left out.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        // query can return null, for example when the provider is unavailable; the method then
        // returns an empty list.
        Cursor cursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
            // the cursor.
            while (cursor.moveToNext()) {
                tracks.add(new Audio(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))));
            }
            // Closed once every row is read, since an open cursor keeps provider resources.
            cursor.close();
        }
        return tracks;
    }

    @Override
    protected void onDestroy() {
        // The service was also started, so it keeps playing after this unbind.
        if (serviceBound) {
            // unbindService throws if the connection is not bound, hence the check before it and
            // the reset of the flag after it.
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
