/*
 * Drives the splash screen and the main screen under Robolectric and checks what each one starts
 * next, which fragment the drawer shows, what the toolbar badges and the header show, and what a
 * signed-in session starts and stores. Started activities are read from the application shadow
 * through nextActivity. Each call uses up one intent, so a null on the next call proves a screen
 * was opened exactly once. Session.signIn sets the current user before MainActivity is built, so
 * that setup sees it.
 */
package com.quavetia.gondwana;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavetia.gondwana.activities.RequestActivity;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.fragments.AboutFragment;
import com.quavetia.gondwana.fragments.ContactFragment;
import com.quavetia.gondwana.fragments.HistoryFragment;
import com.quavetia.gondwana.fragments.HomeFragment;
import com.quavetia.gondwana.fragments.PeoplesFragment;
import com.quavetia.gondwana.fragments.PromoteFragment;
import com.quavetia.gondwana.fragments.ShareFragment;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.services.FirebaseDatabaseUpdates;
import com.quavetia.gondwana.services.MessagingService;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;
import com.quavetia.gondwana.utils.ToolbarUtil;

import org.chat21.android.core.ChatManager;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.contacts.activities.ContactListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Welcome's splash and permissions, and MainActivity: drawer destinations, header, toolbar actions,
 * the chat and database watcher of a signed-in session, the FCM token request and the hash key file.
 */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    /**
     * The order Welcome must request in. The result arrays passed back to
     * onRequestPermissionsResult line up with it index by index, so index 1 of an answer stands
     * for CAMERA.
     */
    private static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    /**
     * This application's shadow records started activities and services and holds granted
     * permissions for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Welcome splash() {
        // Built through setup, then three seconds of main-looper time pass so delayed work the
        // splash posts in that window has run before the test inspects what was started.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return welcome;
    }

    /** The class name (or, for the system's screens, the action) of the next started activity; null when none. */
    private String nextActivity() {
        // Each call takes one intent off the shadow's queue, so repeated calls walk the started
        // activities in order.
        Intent next = shadowOf(app).getNextStartedActivity();
        // An explicit intent gives its class name. An action-only intent, such as the system
        // permission screen, gives its action, e.g. PackageManager.ACTION_REQUEST_PERMISSIONS.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void welcomeAsksThePermissionsThenOpensMainActivityOnceGrantedOrNot() {
        int g = PackageManager.PERMISSION_GRANTED;
        // Two answer sets, all granted and CAMERA denied at index 1. With no rationale configured
        // in this test, both must lead to MainActivity.
        for (int[] answer : new int[][]{{g, g, g, g}, {g, PackageManager.PERMISSION_DENIED, g, g}}) {
            Welcome welcome = splash();
            assertArrayEquals(PERMISSIONS, shadowOf(welcome).getLastRequestedPermission().requestedPermissions);
            // The permission screen shows up as a started activity with the request-permissions
            // action and is consumed here, so the next read sees only what the result handler
            // starts.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextActivity());
            // The result is delivered by hand with request code 200, since nothing in the test
            // answers the permission screen.
            welcome.onRequestPermissionsResult(200, PERMISSIONS, answer);
            assertEquals(MainActivity.class.getName(), nextActivity());
            // Null after the single MainActivity intent proves the handler opened it once, not
            // once per permission.
            assertNull(nextActivity());
        }
    }

    /** A refusal with a rationale to show keeps the splash on its dialog; Cancel then opens MainActivity once. */
    @Test
    public void welcomeWaitsOnTheRationaleDialogThenCancelOpensMainActivity() {
        // ACCESS_FINE_LOCATION, denied at index 0 below, is marked as needing a rationale, which
        // makes Welcome show its dialog instead of moving on.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        Welcome welcome = splash();
        // Drops the permission-screen intent so the null check below only concerns the result
        // handler.
        nextActivity();
        int g = PackageManager.PERMISSION_GRANTED;
        welcome.onRequestPermissionsResult(200, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, g, g, g});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(nextActivity());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click's posted work must run before MainActivity can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertNull(nextActivity());
    }

    @Test
    public void welcomeWithThePermissionsOpensMainActivityOnce() {
        // With every permission already granted, Welcome finishes itself and opens MainActivity
        // without a request or a result callback.
        shadowOf(app).grantPermissions(PERMISSIONS);
        assertTrue(splash().isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertNull(nextActivity());
    }

    @Test
    public void drawerOpensEachDestination() {
        // A signed-in user is set first because the members destination sends a user without a
        // session to AuthActivity (see withoutASessionTheMembersTabOpensAuthActivity).
        Session.signIn("main-drawer", "Dev Drawer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: the menu id at index i must show the fragment
        // class at index i. Home is last so the tab check after the loop runs with home on screen.
        int[] items = {R.id.nav_members, R.id.nav_gondwana, R.id.nav_donate, R.id.nav_share, R.id.nav_about, R.id.nav_contact, R.id.nav_home};
        Class<?>[] screens = {PeoplesFragment.class, HistoryFragment.class, PromoteFragment.class, ShareFragment.class,
                AboutFragment.class, ContactFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            // The drawer is reopened without animation each round, since picking an item may close
            // it.
            drawer.openDrawer(GravityCompat.START, false);
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Half a second lets the navigation transaction and the drawer settle before the shown
            // fragment is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The destination is the nav host's primary navigation fragment in its child manager,
            // not the host fragment itself.
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isResumed() && shown.getView().isShown());
        }
        assertEquals(4, ((TabLayout) main.findViewById(R.id.home_tab)).getTabCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolbarShowsTheStoredCountsAndSendsGuestsToSignIn() {
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        // Counts are stored as strings under these keys before the activity is built, so the first
        // menu already shows 3 and 2.
        prefs.setValue("push_count", "3");
        prefs.setValue("request_count", "2");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertBadge(main, R.id.action_alert, 3, R.drawable.notification);
        assertBadge(main, R.id.action_request, 2, R.drawable.add_user);
        // Counts stored while the screen was away show when it comes back.
        controller.pause();
        prefs.setValue("push_count", "5");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertBadge(main, R.id.action_alert, 5, R.drawable.notification);

        // With no user signed in, the account and request items both lead to AuthActivity, while
        // alerts open Notifications either way.
        shadowOf(main).clickMenuItem(R.id.action_user);
        assertEquals(AuthActivity.class.getName(), nextActivity());
        shadowOf(main).clickMenuItem(R.id.action_request);
        assertEquals(AuthActivity.class.getName(), nextActivity());
        shadowOf(main).clickMenuItem(R.id.action_alert);
        assertEquals(Notifications.class.getName(), nextActivity());
    }

    private static void assertBadge(MainActivity main, int item, int count, int icon) {
        // Checks a badge by rendering. The icon must equal ToolbarUtil's image for count and
        // differ from the one for count + 1, so the right icon with the wrong number, e.g. 4
        // instead of 3, fails.
        Bitmap shown = ((BitmapDrawable) main.toolbar.getMenu().findItem(item).getIcon()).getBitmap();
        assertTrue(shown.sameAs(((BitmapDrawable) ToolbarUtil.convertLayoutToImage(main, count, icon)).getBitmap()));
        assertFalse(shown.sameAs(((BitmapDrawable) ToolbarUtil.convertLayoutToImage(main, count + 1, icon)).getBitmap()));
    }

    @Test
    public void signedInSessionGreetsStartsChatAndWatcherAndGetsAToken() throws Exception {
        // The display name must come back in the header greeting, and the uid must become the chat
        // SDK's logged user.
        FirebaseUser user = Session.signIn("main-session", "Meera Main");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        View header = main.navigationView.getHeaderView(0);
        assertEquals("Welcome, Meera Main!", ((TextView) header.findViewById(R.id.userText)).getText().toString());
        // The expected version is read from the package manager instead of being fixed in the
        // test.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("V:" + version, ((TextView) header.findViewById(R.id.app_version)).getText().toString());
        assertEquals(user.getUid(), ChatManager.getInstance().getLoggedUser().getId());

        shadowOf(main).clickMenuItem(R.id.action_user);
        assertEquals(UserAccount.class.getName(), nextActivity());
        shadowOf(main).clickMenuItem(R.id.action_request);
        assertEquals(RequestActivity.class.getName(), nextActivity());
        // The chat UI's new-conversation callback is invoked directly and must open the contact
        // list.
        ChatUI.getInstance().onNewConversationClickListener.onNewConversationClicked();
        assertEquals(ContactListActivity.class.getName(), nextActivity());

        // No token was stored: the started refresh hands a new one to the messaging service.
        List<String> started = new ArrayList<>();
        // A one-slot array lets the lambda hand out the intent it finds.
        Intent[] token = new Intent[1];
        // Polls for up to five seconds. Each round drains the started services, records each one's
        // component string, and keeps the intent carrying a token extra. Polling stops once such
        // an intent has been seen.
        assertTrue(Idle.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; started.add(String.valueOf(i.getComponent()))) {
                if (i.hasExtra(FirebaseMessagingService.EXTRA_TOKEN)) token[0] = i;
            }
            return token[0] != null;
        }, 5000));
        // The services drained along the way must include FirebaseDatabaseUpdates, the database
        // watcher of the session.
        assertTrue(started.contains(new ComponentName(app, FirebaseDatabaseUpdates.class).toString()));
        // Delivering the token intent to MessagingService must store that token under fcm_token,
        // tying the refresh to the stored preference.
        Robolectric.buildService(MessagingService.class, token[0]).create().startCommand(0, 1);
        assertEquals(token[0].getStringExtra(FirebaseMessagingService.EXTRA_TOKEN), PreferenceManager.getInstance(app).getStringValue("fcm_token", null));
    }

    @Test
    public void printHashKeyStoresTheSigningKeyHash() throws Exception {
        Signature signature = new Signature("30820102a003020102");
        // The fixed signature becomes the package's only signature, so printHashKey hashes exactly
        // these bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        // printHashKey writes into the files directory, so it must exist first.
        assertTrue(app.getFilesDir().isDirectory());
        MainActivity.printHashKey(app);
        // The expected text is Base64 of the SHA digest of the signature bytes. With DEFAULT flags
        // the text ends in a line break, which the file must match byte for byte.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(signature.toByteArray()), Base64.DEFAULT);
        assertEquals(expected, new String(Files.readAllBytes(new File(app.getFilesDir(), "hashkey.ext").toPath()), "UTF-8"));
    }
}
