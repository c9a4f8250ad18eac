/*
 * Maps raw touch actions onto the story player's progress view. Only press, release and cancel are
 * consumed.
 */
package app.storyview;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.quavetia.gondwana.storyview.StoryPlayer;

/**
 * Holding a finger on the story pauses its progress, and lifting it (or a cancelled gesture)
 * resumes.
 */
public class PauseOnTouchListener implements View.OnTouchListener {
    public final StoryPlayer player;

    public PauseOnTouchListener(StoryPlayer player) {
        this.player = player;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the view deliver the later UP or CANCEL
        // event. Actions such as MOVE return false.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            player.progressView.pauseProgress();
            return true;
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            player.progressView.resumeProgress();
            return true;
        }
        return false;
    }
}
