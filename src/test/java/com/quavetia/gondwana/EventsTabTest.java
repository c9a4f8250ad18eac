/*
 * Checks the Events tab by writing documents straight into the Events collection and hosting
 * EventsFragment in a bare AppCompatActivity. The assertions read both the fragment's items list
 * and its bound rows. names also asserts the ad layout on every call, so each wait that polls it
 * checks that layout too. The ages given to seed fix the newest-first order the assertions expect.
 * Every written document is kept in made and deleted after each test.
 */
package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.quavetia.gondwana.activities.CreateEventActivity;
import com.quavetia.gondwana.fragments.EventsFragment;
import com.quavetia.gondwana.models.Events;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Events tab: the newest events with ad rows, like/going, share, and a new event. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTabTest {
    /**
     * Every document this class writes, both the seeded ones and the event created through the
     * screen, so that removeOwnEvents can delete them.
     */
    private final List<DocumentReference> made = new ArrayList<>();
    /**
     * The activity hosting the latest tab. Each eventsTab call replaces it, and the share and
     * create tests read the intents it started.
     */
    private AppCompatActivity host;

    /** The shared Events collection keeps only what other tests put there. */
    @After
    public void removeOwnEvents() {
        // The deletes are issued but not waited for.
        for (DocumentReference ref : made) ref.delete();
    }

    @Before
    public void setUp() throws Exception {
        NewsTabTest.forgetFileProviderRoots();
    }

    /** An event n minutes old. */
    private void seed(String name, int minutesOld) {
        Map<String, Object> event = new HashMap<>();
        event.put("event_name", name);
        event.put("event_desc", "About " + name);
        event.put("event_time", "Sunday 10 am");
        event.put("event_place", "Village square");
        event.put("image_url", "https://news.example/" + name + ".jpg");
        event.put("image_thumb", "https://news.example/" + name + "-thumb.jpg");
        event.put("author", "seeder");
        // The 60000L makes the product a long. For example, minutesOld 3 gives a timestamp 180,000
        // ms before now.
        event.put("timestamp", new Date(System.currentTimeMillis() - minutesOld * 60000L));
        // The id is built from the name with spaces turned into dashes, so List 0 becomes
        // test-List-0. Seeding the same name twice therefore overwrites one document. The write is
        // not waited for.
        DocumentReference ref = FirebaseFirestore.getInstance().collection("Events").document("test-" + name.replace(' ', '-'));
        made.add(ref);
        ref.set(event);
    }

    private EventsFragment eventsTab(int events) throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EventsFragment tab = EventsFragment.getInstance();
        // commitNow attaches the fragment before returning, so its list is set up before the wait
        // below starts polling.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The wait needs exactly the given number of event rows. A count that never matches fails
        // after the 5000 limit with this message.
        assertTrue("events not listed", Idle.until(() -> names(tab).size() == events, 5000));
        return tab;
    }

    /** The event names in list order, checking an ad sits at every third position and only there. */
    private static List<String> names(EventsFragment tab) {
        List<String> names = new ArrayList<>();
        // Positions 0, 3, 6 and so on must hold AdView items, and every other position an Events
        // item. With 12 events the ads sit at 0 to 18 in steps of 3: 7 ads, 19 items in all.
        for (int p = 0; p < tab.items.size(); p++) {
            assertEquals("position " + p, p % 3 == 0, tab.items.get(p) instanceof AdView);
            if (p % 3 != 0) names.add(((Events) tab.items.get(p)).getEventName());
        }
        return names;
    }

    private static View row(EventsFragment tab, int position) throws Exception {
        RecyclerView list = tab.getView().findViewById(R.id.event_list_view);
        list.scrollToPosition(position);
        // The result of the wait is not checked; the lookup after it decides.
        Idle.until(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTwelveNewestWithAnAdRowEveryThird() throws Exception {
        // The ages run from 1 to 13 minutes, so List 0 is the newest and List 12, the oldest, is
        // the one left out of the twelve.
        for (int i = 0; i < 13; i++) seed("List " + i, i + 1);
        EventsFragment tab = eventsTab(12);

        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 12; i++) expected.add("List " + i);
        assertEquals(expected, names(tab));
        assertEquals(19, tab.items.size());
        // Position 1 holds the first event, since position 0 is an ad.
        View first = row(tab, 1);
        assertEquals("List 0", text(first, R.id.event_name));
        assertEquals("Village square", text(first, R.id.event_place));
        assertEquals("0 Likes", text(first, R.id.event_like_count));
    }

    @Test
    public void likeAndGoingTogglePerUserAndCount() throws Exception {
        seed("Toggle", 1);
        Session.signIn("events-like-a", "Asha");
        View row = row(eventsTab(1), 1);
        // Tapping the going count itself is what marks the user as going.
        row.findViewById(R.id.event_like_btn).performClick();
        row.findViewById(R.id.event_going_count).performClick();
        assertTrue(Idle.until(() -> text(row, R.id.event_like_count).equals("1 Likes")
                && text(row, R.id.event_going_count).equals("1 People going"), 3000));

        // A second user opens a fresh tab on the same event. After Bela's like and unlike, the
        // count is back to Asha's one like. The next tap is on the first tab's row, and 0 going is
        // expected, so that tap undoes Asha's going even though Bela is signed in.
        Session.signIn("events-like-b", "Bela");
        View other = row(eventsTab(1), 1);
        other.findViewById(R.id.event_like_btn).performClick();
        assertTrue(Idle.until(() -> text(other, R.id.event_like_count).equals("2 Likes"), 3000));
        other.findViewById(R.id.event_like_btn).performClick();
        row.findViewById(R.id.event_going_count).performClick();
        assertTrue(Idle.until(() -> text(row, R.id.event_like_count).equals("1 Likes")
                && text(row, R.id.event_going_count).equals("0 People going"), 3000));
        Session.signOut();
    }

    @Test
    public void shareSendsTheEventName() throws Exception {
        seed("Shared", 1);
        EventsFragment tab = eventsTab(1);

        row(tab, 1).findViewById(R.id.event_share_btn).performClick();
        // The share button starts a chooser from the host activity, with the ACTION_SEND intent
        // wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Shared", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Add button -> CreateEventActivity -> crop -> upload picture and thumbnail -> event on top. */
    @Test
    public void newEventWithPictureIsUploadedAndListedOnTop() throws Exception {
        // These are aged 5 and 6 minutes, so an event created now must sort above both.
        seed("Old 1", 5);
        seed("Old 2", 6);
        Session.signIn("events-create", "Chaya");
        EventsFragment tab = eventsTab(2);

        tab.getView().findViewById(R.id.btnAddEvent).performClick();
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // captureButton starts the crop screen for result. The test answers that request directly
        // with a cropped JPEG instead of running the cropper.
        create.captureButton.performClick();
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(
                CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(jpeg(create), null)));
        create.subjectField.setText("Tree planting");
        create.descField.setText("Bring a sapling");
        create.dateField.setText("1 July");
        create.placeField.setText("School ground");
        create.addEventButton.performClick();

        // The screen finishing is awaited for up to 10000, longer than the list waits allow.
        assertTrue(Idle.until(create::isFinishing, 10000));
        assertEquals("New Event added", ShadowToast.getTextOfLatestToast());
        assertTrue(Idle.until(() -> names(tab).size() == 3, 3000));
        Events added = (Events) tab.items.get(1);
        // The new event's id is only known now, so it is added to made here for removal after the
        // test.
        made.add(FirebaseFirestore.getInstance().collection("Events").document(added.getEventId()));
        assertEquals(List.of("Tree planting", "Old 1", "Old 2"), names(tab));
        assertEquals(create.userId, added.getAddedBy());
        // Both image URLs parse to local file paths, which are decoded below. The thumbnail must
        // be a different file and narrower than the picture, whose source was 1440 wide.
        File picture = new File(Uri.parse(added.getImageUrl()).getPath());
        File thumb = new File(Uri.parse(added.getImageThumb()).getPath());
        assertNotEquals(picture, thumb);
        int width = BitmapFactory.decodeFile(picture.getPath()).getWidth();
        int thumbWidth = BitmapFactory.decodeFile(thumb.getPath()).getWidth();
        assertTrue(thumbWidth < width);
        assertEquals("Tree planting", text(row(tab, 1), R.id.event_name));
        Session.signOut();
    }

    @Test
    public void eventIsRefusedWithoutPicture() throws Exception {
        Session.signIn("events-refused", "Dev");
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class).setup().get();
        create.subjectField.setText("No picture");

        create.addEventButton.performClick();
        // A condition that is never true just lets 300 pass on the looper, so any delayed toast or
        // finish would have happened by then.
        Idle.until(() -> false, 300);
        assertEquals("Please add an Image", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(View.INVISIBLE, create.progressBar.getVisibility());
        Session.signOut();
    }

    /** Later snapshots (a change, and a pull-to-refresh that replaces the listener) keep one row per event. */
    @Test
    public void laterSnapshotsKeepOneRowPerEventAndTheAdLayout() throws Exception {
        seed("Keep 1", 1);
        seed("Keep 2", 2);
        seed("Keep 3", 3);
        EventsFragment tab = eventsTab(3);

        // made.get(1) is the Keep 2 document, renamed in place.
        made.get(1).update(Map.of("event_name", "Keep 2 renamed"));
        assertTrue(Idle.until(() -> names(tab).contains("Keep 2 renamed"), 3000));
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field. The field
        // is read by reflection and the listener called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.swipeRefresh)).onRefresh();
        // Keep 1 is deleted next. Its row must go, while the renamed Keep 2 and Keep 3 stay once
        // each, at positions 1 and 2 after the ad at 0.
        made.get(0).delete();
        Idle.until(() -> false, 500);

        assertEquals(List.of("Keep 2 renamed", "Keep 3"), names(tab));
        assertEquals("Keep 3", text(row(tab, 2), R.id.event_name));
    }

    /** Once the tab is gone, a new event reaches no listener of it (the app would crash on it). */
    @Test
    public void aRemovedTabNoLongerListens() throws Exception {
        seed("Before removal", 1);
        EventsFragment tab = eventsTab(1);
        // commitNow removes the tab before the next seed, so the new event is written only after
        // removal.
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        seed("After removal", 0);
        Idle.until(() -> false, 300);
        // items can still be read after removal, and it must hold only the one event seen before.
        assertEquals(List.of("Before removal"), names(tab));
    }

    /** A real 1440x1080 JPEG in the cache dir, as the crop screen writes it. */
    private static Uri jpeg(Activity activity) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1440, 1080, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 140, 60));
        // The file name is fixed, so each call overwrites the previous file.
        File file = new File(activity.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
