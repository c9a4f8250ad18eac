/*
 * Opens the AudioPlayer from the home screen's Music tab against a media store that lists two
 * tracks, then drives MediaPlayerService by hand, because Robolectric only records service starts.
 * setUp writes two small files, registers each with ShadowMediaPlayer as a three-minute track that
 * is ready 10 ms after prepare, and installs Tracks under MediaStore.AUTHORITY so the player's
 * query returns them. tapFirstTrack captures the start intent and builds the service from it. The
 * tests then advance the main looper's clock so preparation, playback time and call-state changes
 * take effect.
 */
package com.quavetia.gondwana.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.fragments.HomeFragment;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The home screen's Music tab with two tracks on the device: the player lists them, a tap plays
 * one in MediaPlayerService, another tap switches, and a call pauses and resumes playback.
 */
@RunWith(AppTestRunner.class)
public class MusicPlayerTest {
    /**
     * Set again in setUp before every test.
     */
    Application app;
    String first;
    String second;

    /** The device's media store: two music tracks, as the media provider answers the query. */
    public static class Tracks extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider instance; setUp assigns
         * the rows before registering it.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection, selection and sort order are ignored; every query returns DATA and TITLE
            // in array order, so the first row is always the first track.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE});
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert reports null, and delete and update report 0.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        first = track("first.mp3");
        second = track("second.mp3");
        // Each row is a file path and its title, in the column order the cursor declares.
        Tracks.rows = new String[][]{{first, "First Song"}, {second, "Second Song"}};
        // Registration must come after rows are set, because queries read the static array
        // directly.
        Robolectric.setupContentProvider(Tracks.class, MediaStore.AUTHORITY);
    }

    @Test
    public void tappingATrackPlaysItInTheService() throws Exception {
        AudioPlayer player = openPlayerFromMusicTab();
        RecyclerView list = player.findViewById(R.id.audio_list);
        // Two laid-out children show that both rows were bound, with titles in provider order.
        assertEquals(2, list.getChildCount());
        assertEquals("First Song", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Second Song", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        MediaPlayerService service = tapFirstTrack(player);
        // serviceBound being true shows the activity bound to the service as well as starting it.
        assertTrue(player.serviceBound);
        assertPlaying(service, first);
    }

    @Test
    public void tappingAnotherTrackSwitchesToIt() throws Exception {
        AudioPlayer player = openPlayerFromMusicTab();
        MediaPlayerService service = tapFirstTrack(player);

        ((RecyclerView) player.findViewById(R.id.audio_list)).getChildAt(1).performClick();
        // 100 ms is more than the 10 ms prepare delay, so the second track is playing before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Switched through the running service: no second start.
        assertNull(shadowOf(app).getNextStartedService());
        assertPlaying(service, second);
    }

    @Test
    public void ringingCallPausesPlaybackAndHangingUpResumesIt() throws Exception {
        MediaPlayerService service = tapFirstTrack(openPlayerFromMusicTab());
        // Five seconds of play puts the position at 5000 ms or more before the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TelephonyManager phone = service.telephonyManager;

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The check follows the state change without idling, so the pause happens as the listener
        // is notified.
        assertFalse(service.mediaPlayer.isPlaying());
        int pausedAt = service.mediaPlayer.getCurrentPosition();
        assertTrue(pausedAt >= 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten more seconds of clock leave the position unchanged, which shows playback is paused
        // rather than merely reported so.
        assertEquals(pausedAt, service.mediaPlayer.getCurrentPosition());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(service.mediaPlayer.isPlaying());
        // Playback resumes within 50 ms of where it paused instead of restarting.
        assertEquals(pausedAt, service.mediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void aCallAfterTheTrackEndedDoesNotStartItAgain() throws Exception {
        MediaPlayerService service = tapFirstTrack(openPlayerFromMusicTab());
        // 181 s is past the 180000 ms duration, so the track has played to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertFalse(service.mediaPlayer.isPlaying());

        shadowOf(service.telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call followed by idle must not resume a track that has already finished.
        shadowOf(service.telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(service.mediaPlayer.isPlaying());
    }

    /** Home screen, Music tab, then its button. */
    AudioPlayer openPlayerFromMusicTab() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so the tab layout can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HomeFragment.newInstance()).commitNow();
        TabLayout tabs = host.findViewById(R.id.home_tab);
        // Checks the label before selecting, so a reordered tab bar fails here rather than on a
        // missing button.
        assertEquals("Music", String.valueOf(tabs.getTabAt(3).getText()));
        tabs.getTabAt(3).select();
        // The Music page's button may appear only after selection has been processed, so the test
        // polls for up to 5000 ms.
        assertTrue(Idle.until(() -> host.findViewById(R.id.open_player) != null, 5000));
        host.findViewById(R.id.open_player).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AudioPlayer.class.getName(), started.getComponent().getClassName());
        // The player is built from the recorded intent, so it gets whatever extras the home screen
        // passed.
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Taps the first row; the system then starts the service with the intent it was given. */
    MediaPlayerService tapFirstTrack(AudioPlayer player) {
        // Other starts (the ads library's) are not this test's.
        shadowOf(app).clearStartedServices();
        ((RecyclerView) player.findViewById(R.id.audio_list)).getChildAt(0).performClick();
        // The first started service after the tap is the player's start request.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), start.getComponent().getClassName());
        // The same intent also went to bindService.
        shadowOf(app).clearStartedServices();
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, start).create().startCommand(0, 1).get();
        // Past the 10 ms prepare delay, so the returned service is already playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return service;
    }

    static void assertPlaying(MediaPlayerService service, String path) {
        // Compares with the data source the service set on its MediaPlayer, in ShadowMediaPlayer's
        // own form.
        assertEquals(DataSource.toDataSource(path), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
    }

    /** A small file, known to the media player as a three-minute track ready 10 ms after prepare. */
    String track(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The shadow player takes length and timing from registered MediaInfo, not from file
            // contents, so a few bytes are enough.
            out.write(new byte[]{0x49, 0x44, 0x33});
        }
        // 180000 ms gives the three-minute duration; 10 ms is the delay before prepare completes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(180000, 10));
        return file.getPath();
    }
}
