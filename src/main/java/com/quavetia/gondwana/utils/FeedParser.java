/*
 * Each call to parse starts a new thread that runs fetch, an HTTP GET with 15 s timeouts, and then
 * parseAtom over the response stream. The resulting list is written as JSON to the cache before
 * the success callback is posted, so the cache already holds it when the callback runs. Any
 * exception from fetching, parsing or storing goes to onParseFailure instead. Both callbacks run
 * through a Handler on the main looper, so the FeedResponse may update views.
 */
package com.quavetia.gondwana.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.google.gson.Gson;
import com.quavetia.gondwana.Gondwana;
import com.quavetia.gondwana.backupUtils.AppFileManager;
import com.quavetia.gondwana.connect.FeedResponse;
import com.quavetia.gondwana.models.Articles;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the blog's Atom feed in a background thread, turns its entries into Articles, caches
 * them to articles.json (read back by AppFileManager.readLocalArticles) and reports the list, or
 * the failure, to the FeedResponse on the main thread.
 */
public class FeedParser {
    /**
     * Published dates such as 2020-05-04T10:20:30.123+05:30, 2020-05-04T10:20:30Z.
     */
    public static final Pattern ATOM_DATE = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d+))?(Z|[+-]\\d\\d:?\\d\\d)");
    /**
     * Captures the src of the first img tag, quoted with single or double quotes: <IMG class="x"
     * src='a.png'> gives a.png. The required whitespace before src means that data-src does not
     * match.
     */
    public static final Pattern FIRST_IMAGE = Pattern.compile(
            "<img[^>]*?\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public Context context;
    public FeedResponse response;
    /**
     * Bound to the main looper whatever thread builds the parser, so callbacks always land on the
     * UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Callers pass no context; the application's is used for the cache file then.
     */
    public static FeedParser getInstance(Context ctx, FeedResponse response) {
        return new FeedParser(ctx != null ? ctx : Gondwana.getInstance(), response);
    }

    public FeedParser(Context context, FeedResponse response) {
        this.context = context;
        this.response = response;
    }

    public void parse(final String url) {
        // Each call gets its own thread and nothing in this class stops it; the callback is posted
        // even if the caller is gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Articles> articles = fetch(url);
                    // Stored before success is posted, so a storage failure is reported as a parse
                    // failure and the list is not delivered.
                    AppFileManager.getInstance(context).storeDataLocally("articles.json", new Gson().toJson(articles));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            response.onParseSuccess(articles);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Some exceptions carry no message; toString then gives at least the
                            // class name.
                            response.onParseFailure(e.getMessage() != null ? e.getMessage() : e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    public static List<Articles> fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s each for connecting and for waiting on reads; exceeding either throws and ends in
        // onParseFailure.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status other than 200, including a redirect that HttpURLConnection does not
            // follow (such as http to https), is raised as an error instead of having its body
            // parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("The feed answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                return parseAtom(in);
            } finally {
                in.close();
            }
        } finally {
            // The inner finally closes the stream first, then the connection is dropped, on both
            // success and failure.
            connection.disconnect();
        }
    }

    /**
     * One Articles per entry: title, id, the alternate link, the published date (see toPubDate),
     * the HTML content as description with its first image as cover, and the category terms.
     */
    public static List<Articles> parseAtom(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        List<Articles> articles = new ArrayList<>();
        // Non-null only between an entry's start and end tags, so the feed's own title, id and
        // links before the first entry are skipped.
        Articles article = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("entry".equals(name)) {
                    article = new Articles();
                } else if (article != null) {
                    if ("title".equals(name)) {
                        // nextText moves to the closing tag, so the loop's next() continues after
                        // the element.
                        article.setTitle(parser.nextText());
                    } else if ("id".equals(name)) {
                        article.setId(parser.nextText());
                    } else if ("published".equals(name)) {
                        article.setPubDate(toPubDate(parser.nextText()));
                    } else if ("link".equals(name) && "alternate".equals(parser.getAttributeValue(null, "rel"))) {
                        article.setLink(parser.getAttributeValue(null, "href"));
                    } else if ("category".equals(name)) {
                        // A category without a term attribute passes null to addCategory.
                        article.addCategory(parser.getAttributeValue(null, "term"));
                    } else if ("content".equals(name)) {
                        // Read as text, so escaped HTML arrives unescaped here; content that
                        // contains child elements makes nextText throw, which fails the whole
                        // feed.
                        String html = parser.nextText();
                        article.setDescription(html);
                        Matcher image = FIRST_IMAGE.matcher(html);
                        if (image.find()) {
                            article.setCover(image.group(1));
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && article != null) {
                // Entries are added as their end tags close, so the list keeps the feed's order.
                articles.add(article);
                article = null;
            }
        }
        return articles;
    }

    /**
     * Atom's published value in the pattern ArticlesAdapter parses, "yyyy-MM-dd'T'HH:mm:ss.SSSZ":
     * 2020-05-04T10:20:30.123+05:30 becomes 2020-05-04T10:20:30.123+0530. Other text is kept.
     */
    public static String toPubDate(String published) {
        // Trimmed before matching, but text that does not match is returned untrimmed.
        Matcher m = ATOM_DATE.matcher(published.trim());
        if (!m.matches()) {
            return published;
        }
        // The fraction is padded and cut to three digits: no fraction gives 000, .5 gives 500 and
        // .123456 gives 123.
        String millis = ((m.group(2) != null ? m.group(2) : "") + "000").substring(0, 3);
        // Z becomes +0000 and -05:00 becomes -0500; a zone already written without a colon is kept
        // as it is.
        String zone = "Z".equals(m.group(3)) ? "+0000" : m.group(3).replace(":", "");
        return m.group(1) + "." + millis + zone;
    }
}
