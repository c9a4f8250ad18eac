/*
 * Exercises the user screen's tabs and the story player against a database seeded before each
 * test: a fresh signed-in user, two contacts, and a PNG of a distinct size for each contact in the
 * cache directory. Tabs are opened by selecting them and then waiting with Idle.until, because
 * their lists fill asynchronously. Story tests click a card, pause the Choreographer with a 20 ms
 * frame delay, then advance time themselves with play() and measure progress from the white pixels
 * in each drawn segment. The pictures' widths, 10 and 30, tell which contact's story is on screen.
 */
package com.quavetia.gondwana.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.quavetia.gondwana.Gondwana;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.UserActivity;
import com.quavetia.gondwana.adapters.ContactAdapter;
import com.quavetia.gondwana.storyview.StoryPlayer;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Db;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;

import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.contacts.activities.ContactListActivity;
import org.chat21.android.ui.messages.activities.MessageListActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.progress.PausableProgress;

/**
 * The user screen's tabs for a signed-in user with two contacts (Alice and Bob, each with a picture
 * of their own size), and the story player's rules.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabsTest {
    Application app;
    FirebaseUser me;
    DatabaseReference root;
    String alice;
    String bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // nanoTime makes a subject unique to each test, since database and auth data persist for
        // the whole JVM.
        String run = "tabs" + System.nanoTime();
        me = Session.signIn(run, "Tabs User");
        root = FirebaseDatabase.getInstance().getReference();
        // The trailing "a" and "b" are later rewritten by regular expressions to make further
        // contact keys.
        alice = run + "a";
        bob = run + "b";
        // Widths 10 and 30 let pictureWidth() tell which contact's picture the player shows.
        addContact(alice, "Alice", picture(alice, 10, 20));
        addContact(bob, "Bob", picture(bob, 30, 15));
        // As MainActivity does for a signed-in session.
        ((Gondwana) app).initChatSDK();
    }

    @Test
    public void chatTabOpensContactListAndPresenceIsOnlineWhileVisible() throws Exception {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Chats", String.valueOf(tabs.getTabAt(0).getText()));
        // While visible, the activity writes presence/<uid>/online as true.
        assertEquals(Boolean.TRUE, Db.read("presence/" + me.getUid() + "/online"));

        activity.findViewById(R.id.start_conversation).performClick();
        assertEquals(ContactListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Going through pause, stop and destroy sets the flag to false.
        controller.pause().stop().destroy();
        assertEquals(Boolean.FALSE, Db.read("presence/" + me.getUid() + "/online"));
    }

    @Test
    public void friendsTabListsContactsAndTapOpensConversationWithThatContactAlsoFiltered() throws Exception {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Tab index 2 holds the friends list.
        RecyclerView list = showTab(activity, 2, R.id.friends_list);
        // Waiting for the second row's name too ensures both rows are bound, not just laid out.
        assertTrue(Idle.until(() -> list.getChildCount() == 2
                && "Bob".contentEquals(rowText(list, 1, R.id.display_name)), 5000));
        assertEquals("Alice", rowText(list, 0, R.id.display_name).toString());

        list.getChildAt(0).performClick();
        // The conversation is started through the application, so its intent is read from the
        // application's shadow.
        Intent conversation = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), conversation.getComponent().getClassName());
        IChatUser recipient = (IChatUser) conversation.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT);
        assertEquals(alice, recipient.getId());
        assertEquals("Alice", recipient.getFullName());

        // Rebound and filtered rows, and rows behind a contact without a profile, open their own contact.
        list.getAdapter().notifyDataSetChanged();
        ((ContactAdapter) list.getAdapter()).getFilter().filter("bo");
        assertTrue(Idle.until(() -> list.getChildCount() == 1, 3000));
        assertEquals("Bob", rowText(list, 0, R.id.display_name).toString());
        list.getChildAt(0).performClick();
        assertEquals(bob, recipient());

        // Trace: with run "tabs123", the key becomes "tabs1230", which sorts before "tabs123a" and
        // "tabs123b" since '0' precedes 'a', so the profileless row comes first and the other two
        // contacts move to rows 1 and 2.
        root.child("contacts").child(me.getUid()).child(alice.replaceFirst("a$", "0")).setValue(Map.of("uid", "no-profile"));
        RecyclerView again = showTab(Robolectric.buildActivity(UserActivity.class).setup().get(), 2, R.id.friends_list);
        assertTrue(Idle.until(() -> again.getChildCount() == 3 && "Bob".contentEquals(rowText(again, 2, R.id.display_name)), 5000));
        again.getChildAt(1).performClick();
        assertEquals(alice, recipient());
    }

    String recipient() {
        // Reads the intent started most recently through the application; each call consumes it.
        return ((IChatUser) shadowOf(app).getNextStartedActivity().getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId();
    }

    @Test
    public void storyTabPlaysBothContactsPicturesInTurnThenFinishes() throws Exception {
        StoryPlayer player = startPlayer(0);
        // One progress segment per contact.
        assertEquals(2, player.progressView.progressBars.size());

        // Waits for the first contact's picture before timing, because a segment only fills once
        // its picture shows.
        playUntil(player, () -> pictureWidth(player) == 10, 1500);
        play(player, 200);
        assertEquals(0, player.counter);
        float first = filled(player, 0);
        assertTrue(first > 0f && first < 1f);
        // The second segment stays empty while the first plays.
        assertEquals(0f, filled(player, 1), 0f);
        play(player, 500);
        assertTrue(filled(player, 0) > first);

        playUntil(player, () -> player.counter == 1, 2000);
        playUntil(player, () -> pictureWidth(player) == 30, 1500);
        play(player, 200);
        // After moving on, the first segment is drawn full.
        assertEquals(1f, filled(player, 0), 0f);
        float second = filled(player, 1);
        assertTrue(second > 0f && second < 1f);
        assertFalse(player.isFinishing());
        // The player finishes itself after the last story.
        playUntil(player, player::isFinishing, 2000);
    }

    @Test
    public void reverseGoesBackAndFromTheFirstStoryRestartsIt() throws Exception {
        StoryPlayer player = startPlayer(1);
        // Opened at the second card: the first segment shows as full.
        play(player, 20);
        // Segments before the opened card are drawn full from the first frame.
        assertEquals(1f, filled(player, 0), 0f);
        play(player, 1000);

        player.findViewById(R.id.reverse).performClick();
        assertEquals(0, player.counter);
        play(player, 1000);
        // About half filled after 1000 ms, so one story lasts roughly 2000 ms.
        assertEquals(0.5f, filled(player, 0), 0.05f);
        assertEquals(0f, filled(player, 1), 0f);

        // Reverse on the first story restarts it instead of leaving the player.
        player.findViewById(R.id.reverse).performClick();
        play(player, 200);
        assertEquals(0, player.counter);
        // Trace: 200 ms of about 2000 ms gives 0.1; after 1900 ms the counter is still 0, and
        // after 2100 ms it has moved to 1.
        assertEquals(0.1f, filled(player, 0), 0.05f);
        play(player, 1700);
        assertEquals(0, player.counter);
        play(player, 200);
        assertEquals(1, player.counter);
    }

    @Test
    public void holdingAFingerPausesProgressAndLiftingItResumes() throws Exception {
        StoryPlayer player = startPlayer(0);
        play(player, 500);
        // A finger down pauses the running segment.
        touch(player, MotionEvent.ACTION_DOWN);
        play(player, 100);
        float held = filled(player, 0);
        play(player, 3000);
        assertEquals(0, player.counter);
        // The segment stays within 0.02 of where it stood at the hold, despite 3000 ms passing.
        assertEquals(held, filled(player, 0), 0.02f);

        touch(player, MotionEvent.ACTION_UP);
        // Trace: 500 ms before the hold plus 1300 ms after it is 1800 ms, still short of the
        // roughly 2000 ms a story lasts; 200 ms more reaches it.
        play(player, 1300);
        assertEquals(0, player.counter);
        play(player, 200);
        assertEquals(1, player.counter);
    }

    @Test
    public void storyTabListsAContactWhosePictureIsEmpty() throws Exception {
        // A third contact key made by turning the second's trailing "b" into "c".
        String cara = bob.replaceFirst("b$", "c");
        // An empty "thumb" value must still produce a card.
        root.child("peoples").child(cara).setValue(Map.of("uid", cara, "name", "Cara", "thumb", ""));
        root.child("contacts").child(me.getUid()).child(cara).setValue(Map.of("uid", cara));
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView cards = showTab(activity, 1, R.id.story_list);
        assertTrue(Idle.until(() -> cards.getChildCount() == 3, 5000));
        // The card's name sits in the view with id blog_like_count.
        assertEquals("Cara", rowText(cards, 2, R.id.blog_like_count).toString());
    }

    /**
     * The story tab's caching of the two pictures, then the player opened at a card. From then on
     * frames come as the test moves the clock, one per 20 ms, instead of running on by themselves
     * while an animation lasts.
     */
    StoryPlayer startPlayer(int position) throws Exception {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView cards = showTab(activity, 1, R.id.story_list);
        // Waits until both contacts' cards exist, which the story tab reaches only after caching
        // their pictures.
        assertTrue(Idle.until(() -> cards.getChildCount() == 2, 5000));
        assertEquals("Alice", rowText(cards, 0, R.id.blog_like_count).toString());
        assertEquals("Bob", rowText(cards, 1, R.id.blog_like_count).toString());
        cards.getChildAt(position).performClick();
        // Paused after the click but before the player is built, so its animations advance only
        // when play() moves the clock.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(20));
        return Robolectric.buildActivity(StoryPlayer.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    RecyclerView showTab(UserActivity activity, int index, int listId) throws Exception {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        // The tab's content appears asynchronously, so this waits until the list view exists.
        assertTrue(Idle.until(() -> activity.findViewById(listId) != null, 5000));
        return activity.findViewById(listId);
    }

    static CharSequence rowText(RecyclerView list, int row, int id) {
        // Throws if the row has not been laid out yet.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText();
    }

    /**
     * Plays frames until done holds, at most maxMs of the clock; while a picture loads, Glide's
     * threads get some real time at each frame.
     */
    static void playUntil(StoryPlayer player, BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 20) {
            play(player, 20);
            // Sleeps only while no picture is shown, giving Glide's background threads real time
            // to decode it.
            if (player.storyView.bitmap == null) Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static int pictureWidth(StoryPlayer player) {
        // 0 while no picture is loaded, so width checks fail until one is shown.
        return player.storyView.bitmap == null ? 0 : player.storyView.bitmap.getWidth();
    }

    /**
     * Lets the time pass in 20 ms frames, drawing the bar at each one as the screen would: segments
     * animate, and pause, as they are drawn.
     */
    static void play(StoryPlayer player, long ms) {
        for (long t = 0; t < ms; t += 20) {
            // The clock moves 20 ms before each draw, and drawing is what advances the segments'
            // animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            draw(player, 0);
        }
    }

    /** Part of segment index drawn in full white (the filled part) on a frame drawn now. */
    static float filled(StoryPlayer player, int index) {
        Bitmap frame = draw(player, index);
        int white = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            // Only fully opaque white counts, so antialiased edge pixels are left out; the
            // assertions allow for this with their tolerances.
            if (frame.getPixel(x, frame.getHeight() / 2) == 0xFFFFFFFF) white++;
        }
        return (float) white / frame.getWidth();
    }

    /** Draws the bar as a frame drawn now (the frame time the window would give its views). */
    static Bitmap draw(StoryPlayer player, int index) {
        // Animations take their time from AttachInfo's drawing time, which Robolectric does not
        // update without a real frame, so it is set to the current uptime by reflection.
        ReflectionHelpers.setField(ReflectionHelpers.getField(player.progressView, "mAttachInfo"),
                "mDrawingTime", SystemClock.uptimeMillis());
        // The whole bar is drawn at its laid-out size, then the segment's horizontal slice is cut
        // out by its left edge and width.
        Bitmap bar = Bitmap.createBitmap(player.progressView.getWidth(), player.progressView.getHeight(), Bitmap.Config.ARGB_8888);
        player.progressView.draw(new Canvas(bar));
        PausableProgress segment = player.progressView.progressBars.get(index);
        return Bitmap.createBitmap(bar, segment.getLeft(), 0, segment.getWidth(), bar.getHeight());
    }

    /** A finger at the middle of the screen. */
    static void touch(StoryPlayer player, int action) {
        long now = SystemClock.uptimeMillis();
        View screen = player.getWindow().getDecorView();
        // Down and up share one event time, metaState 0, at the centre of the decor view.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
    }

    void addContact(String uid, String name, String image) {
        Map<String, Object> people = new HashMap<>();
        people.put("uid", uid);
        people.put("name", name);
        people.put("image", image);
        root.child("peoples").child(uid).setValue(people);
        Map<String, Object> contact = new HashMap<>();
        contact.put("uid", uid);
        // TIMESTAMP is a placeholder the database replaces with its own time on write.
        contact.put("timestamp", ServerValue.TIMESTAMP);
        root.child("contacts").child(me.getUid()).child(uid).setValue(contact);
        // Idles so both writes settle before any screen reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String picture(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid opaque fill, so the decoded picture has a known size and colour.
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Stored as a file URI string in the contact's "image" field.
        return Uri.fromFile(file).toString();
    }
}
