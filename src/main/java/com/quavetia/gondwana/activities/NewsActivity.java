/*
 * Shows one news article as HTML in a WebView with a banner ad, and lets the reader swipe to
 * neighbouring articles. onCreate displays the article passed in the intent extras and converts
 * the passed list position into an index into the locally cached article list. It also builds a
 * gesture detector. showArticle makes this activity the WebView's touch listener, so every touch
 * reaches that detector. Left swipes step back and right swipes step forward through the cached
 * list, stopping at either end.
 */
package com.quavetia.gondwana.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.backupUtils.AppFileManager;
import com.quavetia.gondwana.fragments.NewsFragment;
import com.quavetia.gondwana.models.Articles;
import com.quavetia.gondwana.utils.OnSwipeListener;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends AppCompatActivity implements View.OnTouchListener {

    public final String tag = NewsActivity.class.getSimpleName();
    /**
     * Starts empty and is replaced by the cached articles in onCreate; if reading them fails it
     * stays empty and every swipe only shows the end-of-list toast.
     */
    public List<Articles> articles = new ArrayList<>();
    public TextView headlineView;
    /**
     * Index of the shown article within articles; the swipe checks keep it between 0 and size
     * minus 1.
     */
    public int currentIndex = 0;
    public WebView webView;
    public GestureDetectorCompat gestureDetector;
    public Context context;

    @SuppressLint("SetJavaScriptEnabled")
    public final void showArticle(String headline, String article) {

        headlineView.setText(headline);
        headlineView.setSelected(true);
        String head = "<style>img{display: inline; margin-top: 8px; margin-bottom: 8px; height: auto; max-width: 100%;} </style>\n" + "<style> iframe{ height: auto; width: auto;}</style>\n";
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadDataWithBaseURL(null, head + article + "<br/><br/>", null, "utf-8", null);
        webView.setOnTouchListener(NewsActivity.this);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        webView = findViewById(R.id.web_view);
        headlineView = findViewById(R.id.headline);

        AdView adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        try {
            Bundle extras = getIntent().getExtras();
            // The passed adapter position counts the ad rows before the article (at 0, 12,
            // 24...); without them it is the article's index in the cached list swiping walks.
            int position = extras.getInt("position");
            // For example, position 5 with only the ad at 0 before it gives 5 - 0 - 1 = 4.
            currentIndex = position - position / NewsFragment.ITEMS_PER_AD - 1;

            String headline = extras.getString("headline");
            String article = extras.getString("article");
            // A missing string only logs; the page stays blank but swiping still works from
            // currentIndex.
            if (headline!=null && article!=null) {
                showArticle(headline, article);
            } else {
                Log.d(tag, "empty feeds");
            }

            // Locally stored articles are only loaded when the extras could be read
            try {
                AppFileManager manager = AppFileManager.getInstance(this);
                articles = manager.readLocalArticles();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            // A null getExtras() lands here, leaving currentIndex at 0, no article shown and the
            // list empty.
            e.printStackTrace();
        }

        context = getApplicationContext();
        OnSwipeListener onSwipeListener = new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {

                if (direction == Direction.left) {
                    Log.d("swipe", "Left swipe");

                    // Moving back needs a previous entry; at index 0 the toast is shown instead.
                    if (articles.size() > 0 && currentIndex > 0) {

                        currentIndex--;
                        Articles article = articles.get(currentIndex);
                        showArticle(article.getTitle(), article.getDescription());
                        return true;
                    }

                    Toast.makeText(context, "No More articles", Toast.LENGTH_LONG).show();
                    return true;
                }
                if (direction == Direction.right) {
                    Log.d("swipe", "Right swipe");

                    // Moving forward needs a later entry; at the last index the toast is shown
                    // instead.
                    if (articles.size() > 0 && currentIndex < articles.size()-1) {

                        currentIndex++;
                        Articles article = articles.get(currentIndex);
                        showArticle(article.getTitle(), article.getDescription());
                        return true;
                    }

                    Toast.makeText(context, "No More articles", Toast.LENGTH_LONG).show();
                    return true;
                }
                // Directions other than left and right fall back to the base listener.
                return super.onSwipe(direction);
            }
        };
        gestureDetector = new GestureDetectorCompat(context, onSwipeListener);

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch is fed to the detector, which is what calls onSwipe above.
        gestureDetector.onTouchEvent(motionEvent);
        view.performClick();
        // Not consumed: the web view still scrolls the article and follows its links.
        return false;
    }
}
