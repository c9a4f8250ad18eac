/*
 * Reads the list of story picture URLs, builds one progress segment per story, and starts both the
 * picture and the segments at the given position. The progress view's navigators then call onNext,
 * onPrev and onComplete, which move counter and reload the picture through the single
 * BitmapTarget. PauseOnTouchListener, which is given this activity, handles a held finger.
 */
package com.quavetia.gondwana.storyview;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.stories.StoriesProgressView;

import java.util.Arrays;
import java.util.List;

import app.storyview.BitmapTarget;
import app.storyview.PauseOnTouchListener;
import app.storyview.StoryCacheStore;

/**
 * Plays the stories cached by the story tab (picture URLs under "stories" in StoryCacheStore),
 * starting at the intent's "position": one progress segment per story, holding a finger pauses,
 * a tap on the left edge goes back, and the end of the last story closes the player.
 */
public class StoryPlayer extends AppCompatActivity implements StoriesProgressView.StoriesListener {
    public StoriesProgressView progressView;
    public StoryView storyView;
    public BitmapTarget target;
    public List<String> stories;
    public int counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_player);

        // Constructed for its side effect: the static preferences read on the next line come from
        // it.
        new StoryCacheStore(this);
        // An empty or missing cache gives "[]" and so no stories; Arrays.asList makes a fixed-size
        // list.
        stories = Arrays.asList(new Gson().fromJson(
                StoryCacheStore.preferences.getString("stories", "[]"), String[].class));
        // Without the extra, playback starts at the first story.
        counter = getIntent().getIntExtra("position", 0);

        progressView = findViewById(R.id.stories);
        storyView = findViewById(R.id.story_view);
        // One target for all stories, so loading a story cancels the previous story's load.
        target = new BitmapTarget(storyView);
        storyView.setOnTouchListener(new PauseOnTouchListener(this));
        findViewById(R.id.reverse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.reverse();
            }
        });

        // The segments are created and the listener set before startStories runs, because starting
        // needs the segments and the navigators report to the listener.
        progressView.setStoriesCount(stories.size());
        progressView.storiesListener = this;
        showStory();
        progressView.startStories(counter);
    }

    /**
     * Clears the picture and loads the story at counter.
     */
    public void showStory() {
        // Clearing first keeps the previous story's picture off the screen while the next one
        // loads.
        storyView.bitmap = null;
        storyView.invalidate();
        Glide.with(this).asBitmap().load(stories.get(counter)).into(target);
    }

    @Override
    public void onNext() {
        // The picture index moves one step forward to match the next segment.
        counter++;
        showStory();
    }

    @Override
    public void onPrev() {
        // At the first story the navigator restarts it, so the picture stays.
        if (counter > 0) {
            counter--;
            showStory();
        }
    }

    @Override
    public void onComplete() {
        finish();
    }
}
