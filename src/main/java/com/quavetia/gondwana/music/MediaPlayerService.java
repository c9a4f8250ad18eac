/*
 * Plays one track at a time from a list handed over through PlayerPreferences. onStartCommand
 * loads the stored list and index and prepares the track. Later selections arrive as the
 * playNewAudio broadcast, which re-reads only the index and relies on the list loaded at start.
 * initMediaPlayer reuses one MediaPlayer and prepares it asynchronously, and onPrepared starts
 * playback. The phone listener registered in onCreate is given this service, pauseMedia records
 * where playback stopped, and onDestroy undoes what onCreate registered.
 */
package com.quavetia.gondwana.music;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import audio.player.AudioListTypeToken;
import audio.player.PlayerPhoneStateListener;
import audio.player.PlayerPreferences;

/**
 * Plays the track at the stored audioIndex of the stored audioArrayList (both written by
 * PlayerItemClickListener), switches track on the PlayNewAudio broadcast, and pauses while a call
 * is going on.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener {
    /**
     * Senders must use exactly this action string, or the receiver below never gets the broadcast.
     */
    public static final String ACTION_PLAY_NEW_AUDIO = "com.quavetia.gondwanaapp.audioplayer.PlayNewAudio";

    /**
     * A plain Binder offers binding clients no methods; binding only lets the client learn of the
     * connection.
     */
    public final IBinder binder = new Binder();
    public MediaPlayer mediaPlayer;
    public int resumePosition;
    public boolean ongoingCall = false;
    public ArrayList<Audio> audioList;
    /**
     * Stays -1 until onStartCommand reads the stored index.
     */
    public int audioIndex = -1;
    public Audio activeAudio;
    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener;

    /**
     * Plays the index PlayerItemClickListener has just stored, from the start.
     */
    public BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            audioIndex = new PlayerPreferences(getApplicationContext()).getAudioIndex();
            // Uses the list loaded in onStartCommand, which this receiver does not re-read.
            activeAudio = audioList.get(audioIndex);
            initMediaPlayer();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        phoneStateListener = new PlayerPhoneStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Call state changes go to PlayerPhoneStateListener, which holds this service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        registerReceiver(playNewAudio, new IntentFilter(ACTION_PLAY_NEW_AUDIO));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlayerPreferences preferences = new PlayerPreferences(getApplicationContext());
        audioIndex = preferences.getAudioIndex();
        // The list is stored as JSON under "audioArrayList" and turned back into Audio objects
        // using the type from AudioListTypeToken.
        audioList = new Gson().fromJson(preferences.preferences.getString("audioArrayList", null),
                new AudioListTypeToken(preferences).getType());
        activeAudio = audioList.get(audioIndex);
        initMediaPlayer();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Prepares activeAudio in the (reset) player; playback starts once it is prepared.
     */
    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
        } else {
            // reset returns the player to its idle state, which setDataSource requires; a track
            // that is already playing stops here.
            mediaPlayer.reset();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(activeAudio.getData());
        } catch (IOException e) {
            e.printStackTrace();
            // Without a readable file there is nothing to play, so the service stops itself before
            // preparing.
            stopSelf();
            return;
        }
        // Preparing asynchronously keeps the main thread free; onPrepared starts playback once
        // preparation is done.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    /**
     * Pauses playback and keeps the position to resume from.
     */
    public static void pauseMedia(MediaPlayerService service) {
        // Only a playing player is paused, so a second call keeps the position saved by the first
        // call.
        if (service.mediaPlayer.isPlaying()) {
            service.mediaPlayer.pause();
            // The position is in milliseconds.
            service.resumePosition = service.mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Both registrations from onCreate are undone, so neither one keeps calling into the
        // destroyed service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(playNewAudio);
    }
}
