package audio.player;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quavetia.gondwana.music.MediaPlayerService;

/**
 * Pauses playback during a call and resumes it only if that call caused the pause.
 */
public class PlayerPhoneStateListener extends PhoneStateListener {
    public final MediaPlayerService service;

    public PlayerPhoneStateListener(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        //if at least one call exists or the phone is ringing
        //pause the MediaPlayer
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_RINGING:
                if (service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                    MediaPlayerService.pauseMedia(service);
                    // ongoingCall is set only when the call paused playback, so a player the user
                    // had paused (or no player) is not resumed after the call.
                    service.ongoingCall = true;
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Phone idle. Resume playing.
                if (service.mediaPlayer != null) {
                    if (service.ongoingCall) {
                        service.ongoingCall = false;
                        if (!service.mediaPlayer.isPlaying()) {
                            // Seeks to the stored resumePosition before starting, so playback
                            // continues from that point.
                            service.mediaPlayer.seekTo(service.resumePosition);
                            service.mediaPlayer.start();
                        }
                    }
                }
                break;
        }
    }
}
