/*
 * Exercises the feed end to end under Robolectric. Each test signs in through the local signIn
 * helper, which also writes a peoples record holding the display name. Posts are then written
 * either directly to Firestore or through the post screens. openFeed hosts WelcomeFragment in a
 * bare activity and waits for its first load; row scrolls to a post and forces a 480x2000 layout
 * so its ViewHolder is bound. Activities started from the feed are caught from the host's shadow
 * and built from that same intent, and Db.read checks Realtime Database nodes such as reports and
 * notifications directly.
 */
package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavetia.gondwana.activities.CommentsActivity;
import com.quavetia.gondwana.activities.NewPostActivity;
import com.quavetia.gondwana.activities.UpdatePostActivity;
import com.quavetia.gondwana.adapters.FeedRecyclerAdapter;
import com.quavetia.gondwana.fragments.HomeFragment;
import com.quavetia.gondwana.fragments.WelcomeFragment;
import com.quavetia.gondwana.models.Feeds;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Db;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The feed (WelcomeFragment with FeedRecyclerAdapter), writing, editing, commenting, reporting and
 * deleting posts, and the notifications screen, through the screens as the app joins them.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest {

    @Test
    public void textAndPicturePostsAppearInFeed() throws Exception {
        FirebaseUser me = signIn("feed-writer", "Writer");

        NewPostActivity text = Robolectric.buildActivity(NewPostActivity.class).setup().get();
        // A post with neither text nor picture is refused with a toast, and the screen stays open.
        shadowOf(text).clickMenuItem(R.id.action_post);
        assertEquals("Please write some text or add a Image", ShadowToast.getTextOfLatestToast());
        text.descriptionInput.setText("A text post");
        shadowOf(text).clickMenuItem(R.id.action_post);
        assertTrue(Idle.until(text::isFinishing, 5000));
        assertEquals("Post was added", ShadowToast.getTextOfLatestToast());

        // The picture: the crop screen asks for a pick, crops it and answers with a file Uri.
        NewPostActivity picture = Robolectric.buildActivity(NewPostActivity.class).setup().get();
        picture.findViewById(R.id.add_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picture).getNextStartedActivityForResult();
        // The add_image click starts the crop library's screen for result with its request code.
        // The answer below must carry that code back.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper asks in turn for a picture with ACTION_GET_CONTENT, which is answered with
        // the file Uri of a 640x400 JPEG.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(640, 400))));
        cropper.cropButton.performClick();
        // The cropper's own result code and intent are handed to NewPostActivity under the
        // original crop intent, so the request code matches.
        shadowOf(picture).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals("file", picture.imageUri.getScheme());
        assertJpeg(new File(picture.imageUri.getPath()), 640, 400);

        picture.descriptionInput.setText("A picture post");
        shadowOf(picture).clickMenuItem(R.id.action_post);
        assertTrue(Idle.until(picture::isFinishing, 10000));
        assertEquals("Post was added", ShadowToast.getTextOfLatestToast());

        WelcomeFragment feed = openFeed();
        // Newest first: the picture post, written second, is at index 0 and the text post at index
        // 1, provided no newer post exists.
        Feeds pictureFeed = feed.feeds.get(0);
        Feeds textFeed = feed.feeds.get(1);
        assertEquals("A picture post", pictureFeed.getFeedText());
        assertEquals("A text post", textFeed.getFeedText());
        assertEquals(me.getUid(), pictureFeed.getAuthor());
        // A text-only post has no image value.
        assertNull(textFeed.getFeedImage());
        // The uploaded picture is the compressed JPEG in storage.
        assertJpeg(new File(Uri.parse(pictureFeed.getFeedImage()).getPath()), 640, 400);

        FeedRecyclerAdapter.ViewHolder row = row(feed, pictureFeed.getFeedId());
        assertEquals("A picture post", row.feedText.getText().toString());
        assertEquals(View.VISIBLE, row.feedImage.getVisibility());
        // The user name shows up after the text, so the test waits for it.
        assertTrue(Idle.until(() -> "Writer".contentEquals(row.userName.getText()), 3000));
        assertEquals(View.GONE, row(feed, textFeed.getFeedId()).feedImage.getVisibility());
    }

    @Test
    public void feedShowsPagesOfTwelveNewestFirstWithoutDuplicates() throws Exception {
        signIn("feed-pager", "Pager");
        // Newer than any other post, so these 13 lead the feed; removed at the end.
        List<DocumentReference> seeded = new ArrayList<>();
        // The posts start one day (86,400,000 ms) ahead of now and each comes a further minute
        // later, so page post 12 is the newest.
        long base = System.currentTimeMillis() + 86_400_000L;
        try {
            for (int i = 0; i < 13; i++) {
                Map<String, Object> post = new HashMap<>();
                post.put("feed_text", "page post " + i);
                post.put("author", "someone-else");
                post.put("timestamp", new Date(base + i * 60_000L));
                DocumentReference doc = FirebaseFirestore.getInstance().collection("Feeds").document("page-" + i);
                doc.set(post);
                seeded.add(doc);
            }
            WelcomeFragment feed = openFeed();
            for (int i = 0; i < 12; i++) {
                // Index i holds page post 12 - i. Index 0 is post 12, index 11 is post 1, and post
                // 0 falls on the second page.
                assertEquals("page post " + (12 - i), feed.feeds.get(i).getFeedText());
            }
            assertEquals(12, feed.feeds.size());

            // Scrolling to the end loads the next page.
            RecyclerView list = feed.getView().findViewById(R.id.blog_list_view);
            // Position 11 is the last row of the first page.
            list.scrollToPosition(11);
            assertTrue(Idle.until(() -> feed.feeds.size() > 12, 3000));
            assertEquals("page post 0", feed.feeds.get(12).getFeedText());

            // A change to a post of the first page fires that page's listener again.
            int size = feed.feeds.size();
            // Post 5 sits at index 7 (12 - 5). After the edit the size must be unchanged, so the
            // listener that fires again replaces rows instead of appending them.
            seeded.get(5).update(textOf("page post 5, edited"));
            idle();
            assertEquals(size, feed.feeds.size());
            assertEquals("page post 5, edited", feed.feeds.get(7).getFeedText());
        } finally {
            // These are deleted even when an assertion fails, so no later test starts with these
            // future-dated posts on top.
            for (DocumentReference doc : seeded) doc.delete();
            idle();
        }
    }

    @Test
    public void commentsListAndAddRefusingEmptyText() throws Exception {
        FirebaseUser me = signIn("feed-commenter", "Commenter");
        String id = seedPost(me.getUid(), "Comment on me");
        WelcomeFragment feed = openFeed();
        row(feed, id).commentButton.performClick();
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<CommentsActivity> screen = Robolectric.buildActivity(CommentsActivity.class, open).setup();
        CommentsActivity comments = screen.get();
        // The comments screen shows the post's text as its label.
        assertEquals("Comment on me", ((TextView) comments.findViewById(R.id.comment_label)).getText().toString());
        // An empty comment is refused with a toast and adds nothing.
        comments.findViewById(R.id.comment_post_btn).performClick();
        assertEquals("Please write text", ShadowToast.getTextOfLatestToast());
        assertEquals(0, comments.comments.size());

        comments.commentField.setText("Nice post");
        comments.findViewById(R.id.comment_post_btn).performClick();
        assertTrue(Idle.until(() -> comments.comments.size() == 1, 3000));
        assertEquals("Nice post", comments.comments.get(0).getMessage());
        assertEquals(me.getUid(), comments.comments.get(0).getUid());
        assertEquals("", comments.commentField.getText().toString());
        RecyclerView list = comments.findViewById(R.id.comment_list);
        // A layout is forced so the first row is bound before it is read.
        layout(list);
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nice post", ((TextView) item.findViewById(R.id.comment_message)).getText().toString());
        assertTrue(Idle.until(() -> "Commenter".contentEquals(((TextView) item.findViewById(R.id.comment_username)).getText()), 3000));

        // Closed, the screen no longer listens: a later comment does not reach it.
        screen.pause().stop().destroy();
        FirebaseFirestore.getInstance().collection("Feeds").document(id).collection("Comments").add(textOf("Later"));
        idle();
        assertEquals(1, comments.comments.size());
    }

    /** Away on another tab and back, the feed starts again from the newest post (a new one on top). */
    @Test
    public void feedComesBackFromAnotherTabWithTheNewestPostsFirst() throws Exception {
        FirebaseUser me = signIn("feed-tabs", "Tabber");
        seedPost(me.getUid(), "Seen before");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Switched without the swipe animation, which needs frames drawn: the end state is the same.
        ViewPager pager = host.findViewById(R.id.home_container);
        // Pending work runs here so the pager creates its first pages, and their fragments exist
        // before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        WelcomeFragment feed = (WelcomeFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WelcomeFragment).findFirst().get();
        assertTrue(Idle.until(() -> !feed.feeds.isEmpty(), 3000));

        // Page 2 is two pages away, beyond ViewPager's default of one page kept on each side. So
        // the feed page's view is destroyed, which the next wait confirms.
        pager.setCurrentItem(2, false);
        assertTrue(Idle.until(() -> feed.getView() == null, 3000));
        seedPost(me.getUid(), "Posted meanwhile");
        pager.setCurrentItem(0, false);
        // Back on page 0 a new view is made, and the list must restart with the post written while
        // away.
        assertTrue(Idle.until(() -> feed.getView() != null && !feed.feeds.isEmpty(), 3000));
        assertEquals("Posted meanwhile", feed.feeds.get(0).getFeedText());
        assertEquals("Seen before", feed.feeds.get(1).getFeedText());
    }

    @Test
    public void authorEditsPostAndFeedShowsNewTextShortTextRefused() throws Exception {
        FirebaseUser me = signIn("feed-editor", "Editor");
        String id = seedPost(me.getUid(), "Before the edit");
        WelcomeFragment feed = openFeed();
        row(feed, id).editButton.performClick();
        Intent open = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertEquals(UpdatePostActivity.class.getName(), open.getComponent().getClassName());

        UpdatePostActivity update = Robolectric.buildActivity(UpdatePostActivity.class, open).setup().get();
        assertEquals("Before the edit", update.postText.getText().toString());
        // hey! must be refused with the stored text unchanged. hello is then accepted, and the
        // same feed, never reopened, must show it.
        update.postText.setText("hey!");
        shadowOf(update).clickMenuItem(R.id.action_post);
        assertEquals("Please write valid text", ShadowToast.getTextOfLatestToast());
        assertEquals("Before the edit", post(id).getString("feed_text"));

        update.postText.setText("hello");
        shadowOf(update).clickMenuItem(R.id.action_post);
        assertTrue(Idle.until(update::isFinishing, 3000));
        assertEquals("Post updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("hello", post(id).getString("feed_text"));
        assertEquals("hello", row(feed, id).feedText.getText().toString());
    }

    @Test
    public void reportOnAnotherUsersPostIsRecordedShortTextRefused() throws Exception {
        signIn("feed-reporter", "Reporter");
        String id = seedPost("another-author", "Someone else's post");
        WelcomeFragment feed = openFeed();
        FeedRecyclerAdapter.ViewHolder row = row(feed, id);
        // Edit and delete are offered only on one's own post.
        assertEquals(View.GONE, row.editButton.getVisibility());
        assertEquals(View.GONE, row.deleteButton.getVisibility());

        row.reportButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // twelve chars is exactly 12 characters, which fails ReportFeedListener's length > 12
        // rule. So the toast appears and no reports node is written.
        editText(dialog.getWindow().getDecorView()).setText("twelve chars");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please write valid input", ShadowToast.getTextOfLatestToast());
        assertNull(Db.read("reports/" + id));

        row.reportButton.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // thirteen char is 13 characters, the shortest length accepted, so this report is stored.
        editText(dialog.getWindow().getDecorView()).setText("thirteen char");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Idle.until(() -> "Your report has been recorded".equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The post's reports node holds one child per report. The single child is taken by
        // iteration, without knowing its key.
        Map<?, ?> reports = (Map<?, ?>) Db.read("reports/" + id);
        assertEquals(1, reports.size());
        Map<?, ?> report = (Map<?, ?>) reports.values().iterator().next();
        assertEquals("thirteen char", report.get("text"));
        assertEquals(feed.adapter.currentUser.getUid(), report.get("uid"));
    }

    @Test
    public void authorDeletesOwnPostAfterConfirming() throws Exception {
        FirebaseUser me = signIn("feed-deleter", "Deleter");
        String id = seedPost(me.getUid(), "Delete me");
        WelcomeFragment feed = openFeed();
        FeedRecyclerAdapter.ViewHolder row = row(feed, id);
        assertEquals(View.VISIBLE, row.editButton.getVisibility());
        assertEquals(View.VISIBLE, row.deleteButton.getVisibility());

        row.deleteButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must leave the post in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(post(id).exists());

        row.deleteButton.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Idle.until(() -> "Post deleted!".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertFalse(post(id).exists());
        // The deleted post must also be gone from the fragment's feeds list.
        assertEquals(-1, indexOf(feed, id));
    }

    @Test
    public void notificationsListPagesRefreshAndClear() throws Exception {
        FirebaseUser me = signIn("alerts-reader", "Reader");
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference("notifications").child(me.getUid());
        // The 23 alerts are pushed in order. Push keys sort by creation time, so alert 0 comes
        // first.
        for (int i = 0; i < 23; i++) {
            Map<String, Object> alert = new HashMap<>();
            alert.put("message", "alert " + i);
            // ServerValue.TIMESTAMP is replaced with the server's time when the value is written.
            alert.put("timestamp", ServerValue.TIMESTAMP);
            mine.push().setValue(alert);
        }
        Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
        // The first load lists 21 of the 23.
        assertTrue(Idle.until(() -> screen.alerts.size() == 21, 3000));
        assertEquals(View.VISIBLE, screen.recyclerView.getVisibility());
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        layout(screen.recyclerView);
        View first = screen.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("alert 0", ((TextView) first.findViewById(R.id.notification_message)).getText().toString());

        // Refresh reads on from the last node key; that node is not listed twice.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        assertTrue(Idle.until(() -> screen.alerts.size() == 23, 3000));
        for (int i = 0; i < 23; i++) assertEquals("alert " + i, screen.alerts.get(i).getMessage());
        // A second refresh with nothing new must leave the count at 23.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(23, screen.alerts.size());

        shadowOf(screen).clickMenuItem(R.id.action_clear_all);
        idle();
        assertNull(Db.read("notifications/" + me.getUid()));
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());

        // After clearing, a refresh still shows the empty text, then lists a new alert.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
        assertEquals(View.GONE, screen.recyclerView.getVisibility());
        Map<String, Object> alert = new HashMap<>();
        alert.put("message", "after clear");
        alert.put("timestamp", ServerValue.TIMESTAMP);
        mine.push().setValue(alert);
        // After the new alert, the refresh lists only that alert (adapter count 1), with none of
        // the cleared alerts back.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(View.VISIBLE, screen.recyclerView.getVisibility());
        layout(screen.recyclerView);
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        assertEquals("after clear", ((TextView) screen.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.notification_message)).getText().toString());
    }

    // --- helpers ---

    private static FirebaseUser signIn(String subject, String name) {
        FirebaseUser user = Session.signIn(subject, name);
        // Writes peoples/<uid> with the uid and name, then idles the looper so the write is
        // applied before the caller goes on.
        Map<String, Object> people = new HashMap<>();
        people.put("uid", user.getUid());
        people.put("name", name);
        FirebaseDatabase.getInstance().getReference("peoples").child(user.getUid()).setValue(people);
        idle();
        return user;
    }

    /** A post as NewPostActivity writes it; returns its id. */
    private static String seedPost(String author, String text) {
        // textOf returns a mutable HashMap, so the author and timestamp can be added to it.
        Map<String, Object> post = textOf(text);
        post.put("author", author);
        post.put("timestamp", FieldValue.serverTimestamp());
        // The id arrives in the success listener. The idle lets that listener run, and a null
        // afterwards means the write had not completed.
        AtomicReference<String> id = new AtomicReference<>();
        FirebaseFirestore.getInstance().collection("Feeds").add(post)
                .addOnSuccessListener(doc -> id.set(doc.getId()));
        idle();
        assertNotNull(id.get());
        return id.get();
    }

    private static Map<String, Object> textOf(String text) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("feed_text", text);
        return fields;
    }

    private static WelcomeFragment openFeed() throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WelcomeFragment feed = WelcomeFragment.getInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // Waits for a first non-empty load with the progress bar gone, so openFeed fails after
        // 3000 when the Feeds collection is empty.
        assertTrue(Idle.until(() -> !feed.feeds.isEmpty() && feed.progressBar.getVisibility() == View.GONE, 3000));
        return feed;
    }

    private static int indexOf(WelcomeFragment feed, String id) {
        // A linear search by feed id, returning -1 when the id is absent.
        for (int i = 0; i < feed.feeds.size(); i++) if (id.equals(feed.feeds.get(i).getFeedId())) return i;
        return -1;
    }

    /** The bound row of the post with this id, scrolled into view. */
    private static FeedRecyclerAdapter.ViewHolder row(WelcomeFragment feed, String id) {
        int position = indexOf(feed, id);
        assertTrue("post not in the feed: " + id, position >= 0);
        RecyclerView list = feed.getView().findViewById(R.id.blog_list_view);
        // Scrolling first puts the row inside the 2000-pixel layout, and the layout then binds it.
        list.scrollToPosition(position);
        layout(list);
        return (FeedRecyclerAdapter.ViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static void idle() {
        // Runs everything already queued on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(RecyclerView list) {
        // Idles first so pending adapter changes are applied. It then measures and lays out at
        // exactly 480x2000, so the rows within that height get bound.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static DocumentSnapshot post(String id) {
        AtomicReference<DocumentSnapshot> doc = new AtomicReference<>();
        // The snapshot stays null if the read had not completed by the end of the idle.
        FirebaseFirestore.getInstance().collection("Feeds").document(id).get().addOnSuccessListener(doc::set);
        idle();
        return doc.get();
    }

    private static EditText editText(View view) {
        // Searches depth-first through the child views, returning the first EditText found, or
        // null when there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A real JPEG, as a gallery would hand it. */
    private static File jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        // createTempFile gives each call a new name in the cache dir, so pictures from different
        // calls never overwrite one another.
        File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        return file;
    }

    private static void assertJpeg(File file, int width, int height) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the size is read: decodeFile returns no bitmap but
        // fills outWidth and outHeight.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(width, bounds.outWidth);
        assertEquals(height, bounds.outHeight);
    }
}
