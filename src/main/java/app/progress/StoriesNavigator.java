/*
 * Decides which progress segment plays next for one segment of a StoriesProgressView. It holds
 * that segment's index and is called back by PausableProgress. When the view's reverse flag is
 * set, it steps back one segment or restarts the first one. Otherwise it starts the next segment
 * or marks the whole sequence complete. It also notifies the view's stories listener.
 */
package app.progress;

import android.view.View;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.stories.StoriesProgressView;

public class StoriesNavigator implements PausableProgress.ProgressCallback {
    public final StoriesProgressView view;
    public final int index;

    public StoriesNavigator(StoriesProgressView view, int index) {
        this.view = view;
        this.index = index;
    }

    public void advance() {
        // Reverse mode always returns early, so isSkipStart below is left unchanged on this path.
        if(view.isReverseStart) {
            if(view.storiesListener != null) view.storiesListener.onPrev();

            int prevIndex = view.current - 1;
            if(prevIndex >= 0) {
                PausableProgress previousProgress = view.progressBars.get(prevIndex);
                previousProgress.maxProgress.setBackgroundResource(R.color.progress_secondary);
                previousProgress.maxProgress.setVisibility(View.VISIBLE);
                if(previousProgress.animation != null) {
                    previousProgress.animation.setAnimationListener(null);
                    previousProgress.animation.cancel();
                }
                // The pre-decrement updates view.current and fetches the same bar as prevIndex.
                // start() then hides the maxProgress overlay that was just shown.
                previousProgress = view.progressBars.get(--view.current);
                previousProgress.start();
            } else {
                PausableProgress currentProgress = view.progressBars.get(view.current);
                // At index 0 there is nothing before it, so the current segment restarts from
                // empty.
                currentProgress.start();
            }
            // Cleared so that a single reverse request steps back only one segment.
            view.isReverseStart = false;
            return;
        }
        int nextIndex = view.current + 1;
        // Example with 5 bars: current 3 gives next 4, and 4 ≤ 4 starts it. Current 4 gives next
        // 5, which leads to onComplete. view.current itself moves later, when the next bar's
        // animation starts.
        if(nextIndex <= view.progressBars.size() - 1) {
            if(view.storiesListener != null) view.storiesListener.onNext();

            PausableProgress nextProgress = view.progressBars.get(nextIndex);
            nextProgress.start();
        } else{
            view.isComplete = true;
            if(view.storiesListener != null) view.storiesListener.onComplete();
        }

        view.isSkipStart = false;
    }
}
