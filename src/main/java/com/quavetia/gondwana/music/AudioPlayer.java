package com.quavetia.gondwana.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.music.adapter.AudioAdapter;
import com.quavetia.gondwana.music.listeners.onItemClickListener;

import java.util.ArrayList;

import audio.player.PlayerItemClickListener;

/**
 * Lists the device's music tracks; a tap on a track hands its position to PlayerItemClickListener,
 * which has MediaPlayerService play it.
 */
public class AudioPlayer extends AppCompatActivity {
    public boolean serviceBound = false;
    public ArrayList<Audio> audioList;
    public MediaPlayerService playerService;

    /**
     * Bound by PlayerItemClickListener; serviceBound tells it whether to start the service or
     * only broadcast the new index.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerService = ((MediaPlayerService.LocalBinder) service).getService();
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

        audioList = loadAudio();
        RecyclerView recyclerView = findViewById(R.id.audio_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AudioAdapter(audioList, this));
        recyclerView.addOnItemTouchListener(new ItemTouchListener(this, new PlayerItemClickListener(this)));
    }

    /**
     * Reads the music tracks from the media store, sorted by title.
     */
    public ArrayList<Audio> loadAudio() {
        ArrayList<Audio> tracks = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST};
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";
        Cursor cursor = getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                tracks.add(new Audio(
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM)),
                        cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))));
            }
            cursor.close();
        }
        return tracks;
    }

    @Override
    protected void onDestroy() {
        // The service was also started, so it keeps playing after this unbind.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Turns a single tap on a row into onItemClickListener.onClick(row, position). Touches are not
     * consumed, so the row's own click handling still runs.
     */
    public static class ItemTouchListener implements RecyclerView.OnItemTouchListener {
        public final GestureDetector gestureDetector;
        public final onItemClickListener clickListener;

        public ItemTouchListener(Context context, onItemClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
            // The detector sees every event, so a tap is only reported for a matching down and up.
            boolean tapped = gestureDetector.onTouchEvent(e);
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (tapped && child != null) {
                int position = recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) clickListener.onClick(child, position);
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
