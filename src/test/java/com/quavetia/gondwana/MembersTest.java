/*
 * Exercises the members list, the public profile and friend requests against the app's Firebase
 * database. Tests seed nodes under peoples/, requests/ and contacts/ through set and check results
 * with Db.read. The data outlives each test, so ids are unique per test, and key prefixes place
 * people in key order: '!' sorts before digits and letters, '#' just after it, and '~' after them
 * all. So '!' people lead the first page and '~' people come last. Screens sit in plain host
 * activities through the helpers at the end, which wait with Idle.until or idle because reads and
 * writes answer on the main looper. Session.signIn switches users mid-test to play both sides of a
 * request.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.quavetia.gondwana.activities.PublicProfile;
import com.quavetia.gondwana.activities.RequestActivity;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.adapters.PeoplesAdapter;
import com.quavetia.gondwana.fragments.PeoplesFragment;
import com.quavetia.gondwana.models.Peoples;
import com.quavetia.gondwana.models.Requests;
import com.quavetia.gondwana.preview.PhotoFullPopupWindow;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Db;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;

import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.messages.activities.MessageListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Members (PeoplesFragment, PeoplesAdapter), the public profile and friend requests (RequestActivity),
 * through the screens and the Firebase stand-in. The database is shared by the whole test JVM, so
 * each test uses its own ids and names.
 */
@RunWith(AppTestRunner.class)
public class MembersTest {

    @Test
    public void aFindsBBySearchSendsARequestBAcceptsAndBothAreContacts() throws Exception {
        // B signs in first only to get its uid. Its peoples node carries that uid so it can be
        // found, opened and requested.
        String b = Session.signIn("mbr-done-b", "Brindlewood Bea").getUid();
        seedPerson(b, b, "Brindlewood Bea", "Oakvale");
        // Quillon's '!' key puts it early. The 22 '#' fillers without a uid make the unfiltered
        // list far longer than one search result, so a page of all members arriving after the
        // search would show up as extra rows.
        seedPerson("!mbr-done-q", "!mbr-done-q", "Quillon Quade", "Oakvale");
        for (int i = 0; i < 22; i++) seedPerson("#mbr-done-" + i, null, "Filler " + i, "Oakvale");
        // A signs in last, so the profile and request below are made as A.
        String a = Session.signIn("mbr-done-a", "Ansel Amber").getUid();

        PeoplesFragment members = showMembers();
        SearchView search = members.getView().findViewById(R.id.search);
        // A first search, then the one that counts: its result is the one shown and opened.
        search.setQuery("Quillon", true);
        assertTrue(Idle.until(() -> members.peoples.size() == 1, 2000));
        search.setQuery("Brindlewood", true);
        // The wait also requires B's id, so a late answer to the Quillon search cannot satisfy it.
        assertTrue(Idle.until(() -> members.peoples.size() == 1 && b.equals(members.peoples.get(0).getId()), 2000));
        // The short result list is not followed by the next page of all members.
        assertFalse(Idle.until(() -> members.peoples.size() > 1, 500));
        assertEquals(b, members.peoples.get(0).getId());
        Intent open = clickRow(members.recyclerView, 0);
        assertEquals(PublicProfile.class.getName(), open.getComponent().getClassName());
        assertEquals(b, open.getStringExtra("uid"));

        PublicProfile p = Robolectric.buildActivity(PublicProfile.class, open).setup().get();
        idle();
        assertEquals("Brindlewood Bea", p.nameView.getText().toString());
        // A member who is not a contact sees the phone and email masked.
        assertEquals("+91 **********", p.phoneView.getText().toString());
        assertEquals("********@****", p.emailView.getText().toString());
        assertEquals("Request Contact", p.requestButton.getText().toString());
        // The request is written under requests/B/A with A's uid and name, as the next two checks
        // read it.
        p.requestButton.performClick();
        idle();
        assertEquals(a, field("requests/" + b + "/" + a, "uid"));
        assertEquals("Ansel Amber", field("requests/" + b + "/" + a, "name"));

        Session.signIn("mbr-done-b", "Brindlewood Bea");
        // As B, the request screen must show exactly one request, A's.
        RequestActivity requests = showRequests(1);
        assertEquals(a, requests.requests.get(0).getId());
        // Accepting writes both contact entries, deletes the request, shows the empty view and
        // toasts.
        rowView(requests.requestList, 0).findViewById(R.id.action_accept).performClick();
        idle();
        assertEquals(a, field("contacts/" + b + "/" + a, "uid"));
        assertEquals(b, field("contacts/" + a + "/" + b, "uid"));
        assertNull(Db.read("requests/" + b + "/" + a));
        assertEquals(View.VISIBLE, requests.emptyView.getVisibility());
        assertEquals("Request accepted", ShadowToast.getTextOfLatestToast());

        Session.signIn("mbr-done-a", "Ansel Amber");
        ((Gondwana) RuntimeEnvironment.getApplication()).initChatSDK();
        PublicProfile contact = openProfile(b);
        assertEquals("Remove Contact", contact.requestButton.getText().toString());
        // Message opens the conversation with that member.
        shadowOf(contact).clickMenuItem(R.id.action_message);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), chat.getComponent().getClassName());
        // The conversation intent carries B as its recipient.
        assertEquals(b, ((IChatUser) chat.getSerializableExtra(ChatUI.BUNDLE_RECIPIENT)).getId());
    }

    @Test
    public void membersLoadInPagesByKeyWithoutRepeatsAndTheLastPageDoesNotStartOver() throws Exception {
        // 46 people, last in key order: more than the list keeps once it passes 40.
        for (int i = 0; i < 46; i++) seedPerson(String.format("~mbr-page-%02d", i), null, "Pager " + i, "Pagetown");
        // The reader has no peoples node of its own among the seeded ones; only the '~' pages are
        // checked.
        Session.signIn("mbr-page", "Page Reader");
        PeoplesFragment members = showMembers();
        String last = "~mbr-page-45";
        // Each scroll to the bottom asks for the next page. Up to 60 tries are allowed until
        // '~mbr-page-45', the last key seeded, is the last row.
        for (int i = 0; i < 60 && !lastId(members).equals(last); i++) scrollToBottom(members.recyclerView);
        // The list is snapshotted at the bottom so the extra scrolls can be compared against it.
        List<String> ids = ids(members.peoples);
        // More scrolls at the bottom only ask again from the last key: the list stays as it is.
        scrollToBottom(members.recyclerView);
        scrollToBottom(members.recyclerView);
        assertEquals(ids, ids(members.peoples));
        assertEquals(last, lastId(members));
        // A page that started again from an already-loaded key would repeat an id and shrink the
        // set.
        assertEquals("an id repeats: " + ids, ids.size(), new HashSet<>(ids).size());
        // Past 40 the list is trimmed from the front, never emptied or reset to one page.
        assertTrue("kept " + ids, ids.size() >= 40);
        // With 46 '~' rows and a list trimmed to 40 from the front, 46 - 40 = 6 are dropped, so
        // the last 40 ids must be ~mbr-page-06 through ~mbr-page-45 in order.
        List<String> tail = new ArrayList<>();
        for (int i = 6; i < 46; i++) tail.add(String.format("~mbr-page-%02d", i));
        assertEquals(tail, ids.subList(ids.size() - 40, ids.size()));
    }

    @Test
    public void typingFiltersTheLoadedPeopleByNameOrCity() throws Exception {
        seedPerson("!mbr-filter-1", "!mbr-filter-1", "Kestrel Ann", "Ulvenmoor");
        seedPerson("!mbr-filter-2", "!mbr-filter-2", "Ulvenmoor Barnaby", "Elsewhere");
        seedPerson("!mbr-filter-3", "!mbr-filter-3", "Corwin Dale", "Fenwick");
        Session.signIn("mbr-filter", "Filter Reader");
        PeoplesFragment members = showMembers();
        // The size before filtering; filtering must never change the fragment's own list.
        int loaded = members.peoples.size();
        SearchView search = members.getView().findViewById(R.id.search);

        // Submit false only filters. Mixed-case 'ULVENmoor' matches Kestrel by city and Barnaby by
        // name, ignoring case, while Corwin matches neither.
        search.setQuery("ULVENmoor", false);
        // Filter results live in the adapter's list, while members.peoples keeps every loaded row.
        List<String> ids = ids(((PeoplesAdapter) members.recyclerView.getAdapter()).peoples);
        assertTrue(ids.containsAll(Arrays.asList("!mbr-filter-1", "!mbr-filter-2")));
        assertFalse(ids.contains("!mbr-filter-3"));
        assertEquals(loaded, members.peoples.size());

        // An empty query brings the adapter back to all loaded rows.
        search.setQuery("", false);
        assertEquals(loaded, members.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void ownRowHidesItsButtonAndOpensUserAccount() throws Exception {
        String me = Session.signIn("mbr-own", "Quillonby Self").getUid();
        // The node's uid equals the signed-in uid, so its row is the user's own.
        seedPerson(me, me, "Quillonby Self", "Hometown");
        PeoplesFragment members = showMembers();
        ((SearchView) members.getView().findViewById(R.id.search)).setQuery("Quillonby", true);
        assertTrue(Idle.until(() -> members.peoples.size() == 1, 2000));
        View row = rowView(members.recyclerView, 0);
        // The own row hides its add button, and a click opens UserAccount instead of
        // PublicProfile.
        assertEquals(View.GONE, row.findViewById(R.id.imageButton).getVisibility());
        assertEquals(UserAccount.class.getName(), clickRow(members.recyclerView, 0).getComponent().getClassName());
    }

    /** The own row's view, reused for other members as the list scrolls, shows their button. */
    @Test
    public void ownRowsViewReusedForOthersShowsTheirButton() throws Exception {
        String me = Session.signIn("mbr-reuse", "Rhea Reuse").getUid();
        // Keys early in key order (after the filter test's), so these rows lead the first page.
        seedPerson("!mbr-reuse-00", me, "Rhea Reuse", "Hometown");
        for (int i = 1; i < 18; i++) seedPerson(String.format("!mbr-reuse-%02d", i), null, "Other " + i, "Town");
        PeoplesFragment members = showMembers();
        RecyclerView list = members.recyclerView;
        // Twenty steps of 150 pixels rebind recycled views, including the own row's, to other
        // members. After each step every attached row that isn't the user's must show its button.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, 150);
            idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                int position = list.getChildAdapterPosition(row);
                // A negative position belongs to a row being removed and is skipped.
                if (position >= 0 && !me.equals(members.peoples.get(position).getId())) {
                    assertEquals(View.VISIBLE, row.findViewById(R.id.imageButton).getVisibility());
                }
            }
        }
    }

    @Test
    public void withoutASessionTheMembersTabOpensAuthActivity() {
        Session.signOut();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PeoplesFragment members = new PeoplesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, members).commitNow();
        // Without a session the fragment creates no view and instead starts AuthActivity from its
        // host.
        assertNull(members.getView());
        assertEquals(AuthActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPendingRequestCanBeWithdrawnAndTheAddItemSendsItAgain() throws Exception {
        String me = Session.signIn("mbr-withdraw", "Wren Withers").getUid();
        String them = "mbr-withdraw-them";
        seedPerson(them, them, "Thea Them", "Far");
        set("requests/" + them + "/" + me, map("uid", me, "name", "Wren Withers"));
        set("requests/" + them + "/mbr-withdraw-other", map("uid", "mbr-withdraw-other"));

        PublicProfile p = openProfile(them);
        assertEquals("Cancel Request", p.requestButton.getText().toString());
        // Cancel Request asks for confirmation, and the positive button withdraws.
        p.requestButton.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(Db.read("requests/" + them + "/" + me));
        assertNotNull(Db.read("requests/" + them + "/mbr-withdraw-other"));
        assertEquals("Request Contact", p.requestButton.getText().toString());
        // After withdrawing, the add item is visible again, and clicking it writes the request
        // back.
        assertTrue(p.optionsMenu.findItem(R.id.action_add).isVisible());

        shadowOf(p).clickMenuItem(R.id.action_add);
        idle();
        assertEquals(me, field("requests/" + them + "/" + me, "uid"));
    }

    @Test
    public void removingAContactRemovesBothEntriesAndKeepsTheirOtherContacts() throws Exception {
        String me = Session.signIn("mbr-remove", "Rory Remover").getUid();
        String them = "mbr-remove-them";
        seedPerson(them, them, "Tove Them", "Near");
        set("contacts/" + me + "/" + them, map("uid", them));
        set("contacts/" + them + "/" + me, map("uid", me));
        set("contacts/" + them + "/mbr-remove-other", map("uid", "mbr-remove-other"));

        PublicProfile p = openProfile(them);
        assertEquals("Remove Contact", p.requestButton.getText().toString());
        p.requestButton.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(Db.read("contacts/" + me + "/" + them));
        assertNull(Db.read("contacts/" + them + "/" + me));
        assertNotNull(Db.read("contacts/" + them + "/mbr-remove-other"));
        assertEquals("Contact removed", ShadowToast.getTextOfLatestToast());
        assertTrue(p.optionsMenu.findItem(R.id.action_add).isVisible());
    }

    @Test
    public void thePictureOpensFullSize() throws Exception {
        Session.signIn("mbr-photo", "Pia Photo");
        String them = "mbr-photo-them";
        // The pixel content doesn't matter, only the file, which is stored as the thumb by file
        // URI.
        String picture = png("mbr-photo.png", 30, 30);
        set("peoples/" + them, map("uid", them, "name", "Fotis Them", "thumb", picture));

        PublicProfile p = openProfile(them);
        p.profileImage.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof PhotoFullPopupWindow && popup.isShowing());
        PhotoFullPopupWindow full = (PhotoFullPopupWindow) popup;
        // The full-size image loads asynchronously. Once it has a drawable the loading indicator
        // must be gone, and the close button dismisses the window.
        assertTrue(Idle.until(() -> full.imageView.getDrawable() != null, 5000));
        assertEquals(View.GONE, full.loading.getVisibility());
        full.getContentView().findViewById(R.id.close).performClick();
        assertFalse(full.isShowing());
    }

    @Test
    public void requestsLoadInPagesOf12WithoutRepeatsAndRefreshStartsOver() throws Exception {
        String me = Session.signIn("mbr-reqpage", "Paula Pages").getUid();
        // Fourteen requests rq00..rq13 with one shared timestamp. The first page holds 12, so the
        // wait is for 12 and the scrolls fetch the other 2.
        for (int i = 0; i < 14; i++) {
            String from = String.format("rq%02d", i);
            set("requests/" + me + "/" + from, map("uid", from, "timestamp", 1700000000000L));
        }
        RequestActivity activity = showRequests(12);
        for (int i = 0; i < 3; i++) scrollToBottom(activity.requestList);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 14; i++) expected.add(String.format("rq%02d", i));
        // All 14 in key order, none repeated across pages.
        assertEquals(expected, ids(activity.requests));

        set("requests/" + me + "/new0", map("uid", "new0"));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // A negative wait whose result is ignored. It gives a wrongly chained second page one
        // second to arrive before the check.
        Idle.until(() -> activity.requests.size() > 12, 1000);
        // After refresh the list must be only the first 12 again, with new0 first, i.e. new0 and
        // rq00..rq10.
        expected.add(0, "new0");
        assertEquals(expected.subList(0, 12), ids(activity.requests));
    }

    /** Scroll events at the bottom before the next page answers ask for it once: no request twice. */
    @Test
    public void scrollEventsBeforeTheNextPageAnswersLoadItOnce() throws Exception {
        String me = Session.signIn("mbr-reqscroll", "Sami Scroller").getUid();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            expected.add(String.format("rs%02d", i));
            set("requests/" + me + "/" + expected.get(i), map("uid", expected.get(i)));
        }
        RequestActivity activity = showRequests(12);
        // A big scroll to the end, then one pixel up and one down, fires several bottom-reaching
        // scroll callbacks before idling lets the next page answer. All 15 requests must appear
        // exactly once, 12 + 3.
        activity.requestList.scrollBy(0, 100000);
        activity.requestList.scrollBy(0, -1);
        activity.requestList.scrollBy(0, 1);
        idle();
        assertEquals(expected, ids(activity.requests));
    }

    /** Two accepts before either write answers: each removes its own request. */
    @Test
    public void twoAcceptsBeforeTheWritesAnswerRemoveThoseTwoRequests() throws Exception {
        String me = Session.signIn("mbr-accept2", "Ada Acceptor").getUid();
        for (String from : Arrays.asList("t1", "t2", "t3")) set("requests/" + me + "/" + from, map("uid", from));
        RequestActivity activity = showRequests(3);
        View first = rowView(activity.requestList, 0);
        View second = rowView(activity.requestList, 1);
        // Both clicks land before any idle, so both writes are pending at once. Rows 0 and 1 are
        // t1 and t2, leaving t3.
        first.findViewById(R.id.action_accept).performClick();
        second.findViewById(R.id.action_accept).performClick();
        idle();
        assertEquals(Arrays.asList("t3"), ids(activity.requests));
        // t2's side of the contact proves the second accept used its own requester, not the first
        // one's.
        assertEquals(me, field("contacts/t2/" + me, "uid"));
    }

    @Test
    public void declineAsksFirstAndRemovesOnlyTheChosenRequest() throws Exception {
        String me = Session.signIn("mbr-decline", "Dana Decliner").getUid();
        set("requests/" + me + "/x1", map("uid", "x1"));
        set("requests/" + me + "/x2", map("uid", "x2"));
        RequestActivity activity = showRequests(2);

        rowView(activity.requestList, 0).findViewById(R.id.action_reject).performClick();
        // The negative button keeps x1. The positive one then deletes x1 only and creates no
        // contacts node.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Db.read("requests/" + me + "/x1"));

        rowView(activity.requestList, 0).findViewById(R.id.action_reject).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(Db.read("requests/" + me + "/x1"));
        assertNotNull(Db.read("requests/" + me + "/x2"));
        assertEquals(1, activity.requests.size());
        assertEquals("x2", activity.requests.get(0).getId());
        assertNull(Db.read("contacts/" + me));
    }

    @Test
    public void acceptAllWritesBothSidesAndKeepsTheRequestersOtherContacts() throws Exception {
        String me = Session.signIn("mbr-acceptall", "Alma Acceptor").getUid();
        set("requests/" + me + "/p1", map("uid", "p1"));
        set("requests/" + me + "/p2", map("uid", "p2"));
        set("contacts/p1/p1-friend", map("uid", "p1-friend"));
        RequestActivity activity = showRequests(2);

        shadowOf(activity).clickMenuItem(R.id.action_accept_all);
        idle();
        for (String from : Arrays.asList("p1", "p2")) {
            assertEquals(from, field("contacts/" + me + "/" + from, "uid"));
            assertEquals(me, field("contacts/" + from + "/" + me, "uid"));
        }
        assertNotNull(Db.read("contacts/p1/p1-friend"));
        // The whole requests node of the user is gone once every request is accepted.
        assertNull(Db.read("requests/" + me));
        assertEquals(0, activity.requests.size());
    }

    @Test
    public void cancelAllRemovesEveryRequestAndAddsNoContact() throws Exception {
        String me = Session.signIn("mbr-cancelall", "Cato Canceller").getUid();
        set("requests/" + me + "/c1", map("uid", "c1"));
        set("requests/" + me + "/c2", map("uid", "c2"));
        RequestActivity activity = showRequests(2);

        shadowOf(activity).clickMenuItem(R.id.action_cancel_all);
        idle();
        // Cancel all deletes every request without writing any contact.
        assertNull(Db.read("requests/" + me));
        assertNull(Db.read("contacts/" + me));
        assertEquals(0, activity.requests.size());
    }

    /** A PeoplesAdapter row through CircleTransform, DateTimeUtils and Utils.capitalize. */
    @Test
    public void peopleRowsShowCapitalizedNameJoinAgeAndCircleCroppedPicture() throws Exception {
        Session.signIn("mbr-row", "Row Viewer");
        seedPerson("mbr-row-them", "mbr-row-them", "ada lovelace", "London");
        // Built directly from a map with a lower-case name and a 40x20 thumb. A join date three
        // days before now gives 'Member since 3 days ago'.
        Peoples ada = Peoples.getInstance(map("uid", "mbr-row-them", "name", "ada lovelace", "thumb", png("mbr-row.png", 40, 20)));
        ada.setJoinDate(String.valueOf(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(PeoplesAdapter.getInstance(host, new ArrayList<>(Arrays.asList(ada))));
        host.setContentView(list);
        idle();
        View row = rowView(list, 0);
        assertEquals("Ada Lovelace", ((TextView) row.findViewById(R.id.full_name)).getText().toString());
        assertEquals("Member since 3 days ago", ((TextView) row.findViewById(R.id.join_date)).getText().toString());
        assertEquals("Proud member of Gondwana App!", ((TextView) row.findViewById(R.id.quote)).getText().toString());
        ImageView pic = row.findViewById(R.id.user_pic);
        // The 40x20 picture arrives cropped to its centred 20x20 square (the placeholder shows first).
        assertTrue(Idle.until(() -> pic.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 20, 5000));
        assertEquals(20, ((BitmapDrawable) pic.getDrawable()).getBitmap().getHeight());
    }

    // --- helpers ---

    private static void idle() {
        // Runs main-looper work due within the next 100 ms. It is used after clicks and writes
        // whose answers are posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Alternating keys and values: map("uid", "a", "name", "b") gives {uid=a, name=b}. An odd
        // length throws at kv[i + 1], and a non-String key throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void set(String path, Object value) {
        // Nothing here waits for the write to finish; later idles and waits in the tests cover
        // that.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /** A peoples/ node as the app writes it; uid null leaves the field out. */
    private static void seedPerson(String key, String uid, String name, String city) {
        // Phone and email are always filled in, the email built from the key, so the profile's
        // masking has values to hide.
        Map<String, Object> m = map("name", name, "city", city, "phone", "+91 9000000000", "email", key + "@example.com");
        if (uid != null) m.put("uid", uid);
        set("peoples/" + key, m);
    }

    private static Object field(String path, String name) {
        // A missing node reads as null, and the cast map's get then throws NullPointerException.
        return ((Map<?, ?>) Db.read(path)).get(name);
    }

    private static String png(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // The file URI is what the app stores as a thumb.
        return "file://" + file.getAbsolutePath();
    }

    private static PeoplesFragment showMembers() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PeoplesFragment members = new PeoplesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, members).commitNow();
        // Waits up to two seconds for the first page, failing if nothing loads.
        assertTrue(Idle.until(() -> members.peoples.size() > 0, 2000));
        return members;
    }

    private static String lastId(PeoplesFragment members) {
        // Throws on an empty list; callers only use it after showMembers has seen rows.
        return members.peoples.get(members.peoples.size() - 1).getId();
    }

    /** Scrolls up and then to the last row, so the list reports a scroll that ends at the bottom. */
    private static void scrollToBottom(RecyclerView list) {
        // Jumping to the top first makes the jump to the last row a real scroll, so the scroll
        // listener fires even when the list already sits at the bottom.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static View rowView(RecyclerView list, int position) {
        // Scrolling first binds the holder; an unbound position gives a null holder and this line
        // throws.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent clickRow(RecyclerView list, int position) {
        rowView(list, position).performClick();
        // The list's context is the host activity, whose shadow holds the intent the click
        // started.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static PublicProfile openProfile(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicProfile.class).putExtra("uid", uid);
        PublicProfile profile = Robolectric.buildActivity(PublicProfile.class, intent).setup().get();
        idle();
        return profile;
    }

    private static RequestActivity showRequests(int count) throws Exception {
        RequestActivity activity = Robolectric.buildActivity(RequestActivity.class).setup().get();
        // Waits for exactly count requests, so a page larger than expected also fails the wait.
        assertTrue(Idle.until(() -> activity.requests.size() == count, 2000));
        return activity;
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        // Only Peoples or Requests are expected; any other type throws ClassCastException.
        for (Object item : items) ids.add(item instanceof Peoples ? ((Peoples) item).getId() : ((Requests) item).getId());
        return ids;
    }

    private static void clickDialogButton(int which) {
        // Takes the most recent dialog, which must be the confirmation just opened. Idling after
        // the click lets its write and the list update run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        idle();
    }
}
