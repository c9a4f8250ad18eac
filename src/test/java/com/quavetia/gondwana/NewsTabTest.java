/*
 * Drives the News tab end to end under Robolectric: a NewsFragment is hosted in a bare activity,
 * fetches its feed from WebStandIn, and the tests inspect the rows, the started intents and the
 * NewsActivity built from them. setUp starts WebStandIn, clears FileProvider's cached roots and
 * pins the default time zone, and tearDown undoes the zone and feed override. The offline test
 * depends on call order: a first online load writes the cache, the network is then removed, and a
 * second load has to read that cache back.
 */
package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.quavetia.gondwana.activities.NewsActivity;
import com.quavetia.gondwana.backupUtils.AppFileManager;
import com.quavetia.gondwana.classes.AdViewHolder;
import com.quavetia.gondwana.fragments.NewsFragment;
import com.quavetia.gondwana.models.Articles;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.utils.FeedParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

import webstandin.WebStandIn;

/** The News tab: the blog feed from the web stand-in, its ad rows, the article screen, sharing, offline. */
@RunWith(AppTestRunner.class)
public class NewsTabTest {
    /**
     * The JVM-wide default zone as it was before setUp replaced it, so tearDown can put it back
     * for later test classes.
     */
    private TimeZone zone;
    /**
     * The activity from the most recent newsTab call. Each call replaces it, so shadowOf(host)
     * always reads the intents started by the newest screen.
     */
    private AppCompatActivity host;

    @Before
    public void setUp() throws Exception {
        // Started before every test so the fragment's fetch, and the 404 in the failure test, get
        // an answer.
        WebStandIn.start();
        forgetFileProviderRoots();
        zone = TimeZone.getDefault();
        // Pins formatting of publish times so the expected pubDate text in the first test is the
        // same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Drops the feed file chosen by the offline test so later tests get the default
        // three-article feed.
        System.clearProperty("webstandin.feed");
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache; Robolectric gives each test its
     * own cache dir while the class stays loaded, so the roots of an earlier test are dropped.
     */
    static void forgetFileProviderRoots() throws Exception {
        // A private static field, so the read below passes null as the instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** NewsFragment in an activity, once it shows the fetched feed. */
    private NewsFragment newsTab() throws Exception {
        // A fresh activity for every call, which lets the offline test build a second tab after
        // the network is removed.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NewsFragment news = NewsFragment.getInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        // Ready means more than the ad row at index 0 and a bound view for the first article. The
        // test fails after 10 s otherwise.
        assertTrue("feed not shown", Idle.until(() -> news.items.size() > 1
                && news.recyclerView.findViewHolderForAdapterPosition(1) != null, 10000));
        return news;
    }

    private static View row(NewsFragment news, int position) throws Exception {
        news.recyclerView.scrollToPosition(position);
        // The wait's result is not checked. If the row never binds, the lookup below returns null
        // and the test stops with an exception.
        Idle.until(() -> news.recyclerView.findViewHolderForAdapterPosition(position) != null, 2000);
        return news.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsStandInFeedWithDatesBelowAnAdRowAndCachesIt() throws Exception {
        NewsFragment news = newsTab();

        // One ad row plus the three articles of the default feed.
        assertEquals(4, news.items.size());
        assertTrue(news.items.get(0) instanceof AdView);
        assertTrue(news.recyclerView.findViewHolderForAdapterPosition(0) instanceof AdViewHolder);
        View first = row(news, 1);
        assertEquals("Harvest festival this weekend", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // A 12-hour time with AM, which only matches because setUp fixed the zone.
        assertEquals("12-06-2020 09:30 AM", ((TextView) first.findViewById(R.id.pubDate)).getText().toString());
        assertEquals(View.GONE, news.progressBar.getVisibility());
        // The fetch also stored all three articles locally. The offline test builds on this cache.
        assertEquals(3, AppFileManager.getInstance(host).readLocalArticles().size());
    }

    @Test
    public void rowOpensArticleScreenWithHeadlineAndArticle() throws Exception {
        NewsFragment news = newsTab();
        // Index 1 is the first article because index 0 holds the ad.
        Articles article = (Articles) news.items.get(1);

        row(news, 1).performClick();
        // The click only records the intent. Replaying it into a built NewsActivity is what makes
        // the article screen inspectable.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, opened).setup().get();

        assertEquals(article.getTitle(), screen.headlineView.getText().toString());
        // The body reaches the WebView as data loaded with a base URL, not as a page URL.
        String shown = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("The harvest festival opens on Saturday morning"));
    }

    @Test
    public void shareButtonSendsTitleAndPictureThroughChooser() throws Exception {
        NewsFragment news = newsTab();

        row(news, 1).findViewById(R.id.news_share).performClick();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A fixed prefix, a colon and space, then the article title.
        assertEquals("गोंडवाना समाचार: Harvest festival this weekend", send.getStringExtra(Intent.EXTRA_TEXT));
        // Only the presence of a stream extra is checked, not its content.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * A 25-article feed is cached online; offline the tab shows the cache with ads at
     * 0, 12 and 24, and the article opened from row 13 (the 12th) swipes to its own neighbours.
     */
    @Test
    public void offlineShowsCachedArticlesAndSwipesFromTheOpenedOne() throws Exception {
        System.setProperty("webstandin.feed", bigFeed(25).getPath());
        // The online load caches all 25 articles before connectivity is removed.
        newsTab();
        // With no active network info, the next tab has to fall back to the cached articles.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        NewsFragment offline = newsTab();
        // 25 articles plus ads at 0, 12 and 24 give 28 items. The loop checks that every twelfth
        // position is an ad and no other position is.
        assertEquals(28, offline.items.size());
        for (int p = 0; p < offline.items.size(); p++) {
            assertEquals("position " + p, p % 12 == 0, offline.items.get(p) instanceof AdView);
        }
        // Position 13 traces as: 0 ad, 1 to 11 stories 0 to 10, 12 ad, 13 Story 11.
        View row = row(offline, 13);
        assertEquals("Story 11", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        NewsActivity screen = Robolectric.buildActivity(NewsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Story 11", screen.headlineView.getText().toString());

        // One right fling goes to Story 12. Two left flings step back through 11 to 10, and the
        // body check shows the WebView follows the headline.
        swipe(screen, 100, 600);
        assertEquals("Story 12", screen.headlineView.getText().toString());
        swipe(screen, 600, 100);
        swipe(screen, 600, 100);
        assertEquals("Story 10", screen.headlineView.getText().toString());
        assertTrue(shadowOf(screen.webView).getLastLoadDataWithBaseURL().data.contains("Body of story 10"));
    }

    @Test
    public void feedFailureReachesOnParseFailure() throws Exception {
        NewsFragment news = newsTab();
        // Made visible first, so GONE afterwards proves the failure path hid it.
        news.progressBar.setVisibility(View.VISIBLE);

        // WebStandIn answers this URL with a 404, and the parser reports it to the fragment, which
        // shows a toast.
        FeedParser.getInstance(null, news).parse("https://www.blogger.com/feeds/1234567890123456789/comments/default");
        assertTrue(Idle.until(() -> "The feed answered 404".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.GONE, news.progressBar.getVisibility());
        // The failure leaves the list that was already shown unchanged.
        assertEquals(4, news.items.size());
    }

    /** A horizontal fling on the article from x1 to x2 (right: next article, left: previous). */
    private static void swipe(NewsActivity screen, float x1, float x2) {
        // Every event shares down time t, and event times advance 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // Four equal steps. From 100 to 600 the step is 125, so moves land at 225, 350 and 475 and
        // the up event at 600.
        float step = (x2 - x1) / 4;
        screen.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
        for (int i = 1; i <= 3; i++) {
            screen.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + step * i, 300, 0));
        }
        screen.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 300, 0));
    }

    /** An Atom feed of n entries, "Story 0" (newest) to "Story n-1". */
    private static File bigFeed(int n) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'>");
        for (int i = 0; i < n; i++) {
            // Day of month is 28 - i in two digits, so 25 entries run from day 28 down to day 04
            // and Story 0 is newest. The content holds an HTML paragraph escaped for XML.
            xml.append("<entry><id>post-").append(i).append("</id><published>2020-05-")
                    .append(String.format("%02d", 28 - i)).append("T08:00:00.000+05:30</published><title type='text'>Story ")
                    .append(i).append("</title><content type='html'>&lt;p&gt;Body of story ").append(i)
                    .append("&lt;/p&gt;</content></entry>");
        }
        // A new temp file per call, so parallel or repeated runs do not share a feed.
        File file = File.createTempFile("feed", ".xml");
        Files.write(file.toPath(), xml.append("</feed>").toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
