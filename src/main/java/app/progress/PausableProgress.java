/*
 * One segment of a stories-style progress strip. The frontProgress view is scaled horizontally
 * from empty to full over the value in duration. The maxProgress view is an overlay that marks a
 * segment as filled without animating it. The listener is always cast to StoriesNavigator. When
 * the animation starts, that navigator's index is written into the strip's current position. When
 * the animation ends, or when setMaxActive cuts it short, advance() is called. Pausing comes from
 * the inner animation, which holds its elapsed time while its paused flag is set.
 */
package app.progress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.quavetia.gondwana.R;

public final class PausableProgress extends FrameLayout {

    /**
     * Set to 2000 ms in the constructor and read only when start() builds the animation, so a
     * change takes effect at the next start.
     */
    public long duration;
    public PausableAnimation animation;
    public ProgressCallback listener;
    public View frontProgress;
    public View maxProgress;

    public PausableProgress(Context context) {
        super(context, null, 0);
        duration = 2000L;
        LayoutInflater.from(context).inflate(R.layout.pausable_progress, this);
        frontProgress = findViewById(R.id.front_progress);
        maxProgress = findViewById(R.id.max_progress);
    }

    /**
     * Whichever value active has, an existing animation is stopped and the navigator advances
     * once. Removing the listener before cancel() keeps the cancel from firing onAnimationEnd and
     * advancing a second time.
     */
    public final void setMaxActive(boolean active) {
        if (active) {
            maxProgress.setBackgroundResource(R.color.progress_max_active);
        }
        // The background colour is set only when activating; hiding leaves the last colour in
        // place.
        maxProgress.setVisibility((active) ? View.VISIBLE : View.GONE);
        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();

            if (listener != null) ((StoriesNavigator)listener).advance();
        }
    }

    public void start() {
        maxProgress.setVisibility(View.GONE);
        // Scales X from 0 to 1 and keeps Y at 1. The pivot is absolute x = 0, the left edge, so
        // the bar grows from left to right.
        animation = new PausableAnimation(0f, 1f, 1f, 1f, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                frontProgress.setVisibility(View.VISIBLE);
                if (listener != null) {
                    StoriesNavigator navigator = (StoriesNavigator) listener;
                    // The strip's current position is updated when the animation really begins,
                    // not when advance() picks the next bar.
                    navigator.view.current = navigator.index;
                }

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) ((StoriesNavigator)listener).advance();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the bar drawn at full width after the animation ends, instead of snapping back to
        // empty.
        animation.setFillAfter(true);
        frontProgress.startAnimation(animation);
    }

    public class PausableAnimation extends ScaleAnimation {
        public long offset;

        public boolean paused;

        public PausableAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
            super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
            offset = 0;
            paused = false;
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
            // While paused, keep shifting the start time so the animation stays at the same progress
            if (paused && offset == 0) {
                // On the first paused frame this stores the elapsed time. Example: start time 1000
                // and current time 1800 give an offset of 800.
                offset = currentTime - getStartTime();
            }

            if (paused) {
                // Every paused frame resets the start time to current minus offset, so elapsed
                // time stays at 800. With a 2000 ms duration the bar holds at 40 %.
                setStartTime(currentTime - offset);
            }

            return super.getTransformation(currentTime, outTransformation, scale);
        }
    }

    /**
     * An empty marker type; the code above treats every implementation as a StoriesNavigator.
     */
    public interface ProgressCallback {

    }

}
