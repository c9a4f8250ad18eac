/*
 * Draws a horizontal row of PausableProgress segments for the story player. setStoriesCount builds
 * the row, and startStories fills the earlier segments and starts one. Each segment's
 * StoriesNavigator knows this view and its own index, drives the move to the next or previous
 * segment and tells storiesListener. current is the index of the running segment, and reverse,
 * pause and resume act on that segment.
 */
package com.quavetia.gondwana.stories;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quavetia.gondwana.R;

import java.util.ArrayList;
import java.util.List;

import app.progress.PausableProgress;
import app.progress.StoriesNavigator;

/**
 * Row of story segments, one PausableProgress per story. Each segment's StoriesNavigator moves on
 * to the next segment when it fills, or back when a reverse was asked for.
 */
public class StoriesProgressView extends LinearLayout {
    public boolean isReverseStart;
    public boolean isSkipStart;
    public boolean isComplete;
    public int current = 0;
    public List<PausableProgress> progressBars = new ArrayList<>();
    /**
     * Must be set before any segment ends, since the navigators report to it.
     */
    public StoriesListener storiesListener;

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the segments with one per story, of equal width with a small gap between them.
     */
    public void setStoriesCount(int count) {
        removeAllViews();
        progressBars.clear();
        // 2 dp in pixels; on a screen of density 3 this gives 6 px.
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            PausableProgress progress = new PausableProgress(getContext());
            progress.listener = new StoriesNavigator(this, i);
            // The faint track shows the segment's length before it fills.
            progress.setBackgroundResource(R.color.progress_secondary);
            // Width 0 with weight 1 splits the row evenly, so five stories each get a fifth of the
            // width minus the gaps.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            // The first segment gets no margin, so gaps appear only between segments.
            if (i > 0) params.leftMargin = gap;
            progressBars.add(progress);
            addView(progress, params);
        }
    }

    /**
     * Shows the segments before from as full and starts the segment at from.
     */
    public void startStories(int from) {
        for (int i = 0; i < from; i++) {
            // Example: from = 2 fills segments 0 and 1 and starts segment 2; from must be below
            // the number of segments.
            progressBars.get(i).setMaxActive(true);
        }
        current = from;
        progressBars.get(from).start();
    }

    /**
     * Stops the running segment; its navigator then restarts the previous one, or this one when
     * it is the first.
     */
    public void reverse() {
        PausableProgress progress = progressBars.get(current);
        // Set before the segment is stopped, so its navigator sees the reverse when it reacts to
        // the stop.
        isReverseStart = true;
        progress.setMaxActive(false);
        // A segment left behind going back is empty again.
        if (progressBars.get(current) != progress) progress.frontProgress.setVisibility(View.INVISIBLE);
    }

    public void pauseProgress() {
        // Only the running segment is paused; its animation reads this flag.
        progressBars.get(current).animation.paused = true;
    }

    public void resumeProgress() {
        PausableProgress.PausableAnimation animation = progressBars.get(current).animation;
        // The next pause measures its own offset.
        animation.offset = 0;
        animation.paused = false;
    }

    /**
     * Told by the navigators when a story ends or is left.
     */
    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }
}
