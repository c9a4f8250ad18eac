/*
 * Drives the app's background components from outside and checks what they leave behind:
 * notifications posted, preference values and database values. Push messages and new tokens go to
 * MessagingService through a started ServiceController. The database watcher is started after
 * Session.signIn so that it listens under that user's id. Location results pass through a
 * recording fused client, the broadcast receiver and the intent service. Database listeners and
 * broadcasts only run once the main looper is idled, so every check follows an idle() call. The
 * static AddressBook.addresses is shared by every Geocoder, so each location test sets it before a
 * result arrives.
 */
package com.quavetia.gondwana.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavetia.gondwana.MainActivity;
import com.quavetia.gondwana.Notifications;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.activities.BroadcastActivity;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Db;
import com.quavetia.gondwana.testing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The background side: push messages and tokens (MessagingService), the database watcher
 * (FirebaseDatabaseUpdates with its two listeners) and the location updates (receiver, intent
 * service, helper).
 */
@RunWith(AppTestRunner.class)
public class BackgroundServicesTest {
    /**
     * One application for the whole test instance; the shadows read below belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow records every notification posted, including those later replaced under the same
     * tag and id, which is what latest() and the lookups below read.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a push message to the app's messaging service as the push service does. */
    private static void deliver(String title, String... data) {
        // The body is always the title plus " body", so a test can find a notification by its text
        // alone.
        Intent intent = new Intent(FirebaseMessagingService.ACTION).putExtra(RemoteMessage.KEY_TITLE, title)
                .putExtra(RemoteMessage.KEY_BODY, title + " body");
        // The varargs are key/value pairs, so data must hold an even number of strings, or the
        // last key reads past the end of the array.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // Runs onCreate and then onStartCommand with the intent, flags 0 and start id 1, so the
        // message is handled before this returns.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
    }

    private static String opens(Notification notification) {
        // Reads the intent saved in the notification's content PendingIntent; a null notification
        // or an intent without a component throws a NullPointerException.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private Notification latest() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Null when nothing has been posted, otherwise the last entry the shadow lists.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void deliveredMessagesOpenTheActivityTheyNameEachWithItsOwnMessage() {
        // Both messages name the same category and activity, so the test shows that the second
        // does not overwrite the first one's "message" extra.
        deliver("Liked", "category", "engagement", "activity", "BroadcastActivity");
        deliver("Shared", "category", "engagement", "activity", "BroadcastActivity");
        for (String title : new String[]{"Liked", "Shared"}) {
            Notification shown = null;
            // Matched by body text; with no match, shown stays null and opens() fails with a
            // NullPointerException.
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                if ((title + " body").equals(n.extras.getString(Notification.EXTRA_TEXT))) shown = n;
            }
            assertEquals(BroadcastActivity.class.getName(), opens(shown));
            assertEquals(title + " body", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("message"));
        }
    }

    @Test
    public void unknownCategoryStillNotifiesAndOpensMainActivity() {
        // An unrecognised category still produces a notification, and it falls back to opening
        // MainActivity.
        deliver("Odd", "category", "something-new");
        assertEquals("Odd body", latest().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(latest()));
    }

    @Test
    public void newTokenIsStoredAndWrittenToTheUser() {
        // Sign-in comes first so the service has a user under whom to write the token.
        FirebaseUser user = Session.signIn("token-user", "Tara Token");
        Intent intent = new Intent(FirebaseMessagingService.ACTION).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "token-42");
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        assertEquals("token-42", PreferenceManager.getInstance(app).getStringValue("fcm_token", null));
        // The token lands both in the local "fcm_token" preference and under
        // peoples/<uid>/fcm_token.
        assertEquals("token-42", Db.read("peoples/" + user.getUid() + "/fcm_token"));
    }

    private static Map<String, Object> alert(String message) {
        // A single-entry map is enough: the watcher reads only the "message" child here.
        return Collections.singletonMap("message", message);
    }

    @Test
    public void watcherNotifiesNewAlertsAndRequestsUntilItStops() {
        FirebaseUser user = Session.signIn("watch-user", "Wani Watch");
        // Started after sign-in, so the service attaches its listeners under this user's id.
        ServiceController<FirebaseDatabaseUpdates> watcher = Robolectric.buildService(FirebaseDatabaseUpdates.class).create().startCommand(0, 1);
        PreferenceManager prefs = PreferenceManager.getInstance(app);

        FirebaseDatabase.getInstance().getReference("notifications").child(user.getUid()).push().setValue(alert("Your post was liked"));
        // Child-added callbacks are posted to the main looper; without idling, nothing would be
        // shown or counted yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Both kinds of alert post under tag "GondwanaAppNotifier" and id 0, so the request alert
        // at the next step replaces this one.
        Notification shown = shadowOf(notifications).getNotification("GondwanaAppNotifier", 0);
        assertEquals("Your post was liked", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notifications.class.getName(), opens(shown));
        assertEquals(1, prefs.getIntValue("push_count", 0));

        FirebaseDatabase.getInstance().getReference("requests").child(user.getUid()).child("requester-1").setValue(alert("hi"));
        shadowOf(Looper.getMainLooper()).idle();
        // The request text is R.string.request_alert formatted with the running count, which is 1
        // after one request.
        assertEquals(app.getString(R.string.request_alert, 1),
                shadowOf(notifications).getNotification("GondwanaAppNotifier", 0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, prefs.getIntValue("request_count", 0));

        // Stopped, the service has removed both listeners: nothing more is counted or shown.
        watcher.destroy();
        // Clearing earlier notifications makes the null from latest() prove that nothing new was
        // posted after destroy().
        notifications.cancelAll();
        FirebaseDatabase.getInstance().getReference("notifications").child(user.getUid()).push().setValue(alert("After stop"));
        FirebaseDatabase.getInstance().getReference("requests").child(user.getUid()).child("requester-2").setValue(alert("hi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latest());
        assertEquals(1, prefs.getIntValue("push_count", 0));
        assertEquals(1, prefs.getIntValue("request_count", 0));

        // Recreated by the system with nobody signed in, it watches nothing and stops cleanly.
        Session.signOut();
        // With nobody signed in, create, start and destroy must all complete without throwing.
        Robolectric.buildService(FirebaseDatabaseUpdates.class).create().startCommand(0, 1).destroy();
    }

    /** An intent carrying a location result, as the fused location provider sends it. */
    private static Intent locationUpdate(double latitude, double longitude) {
        // The provider name is only a label on the Location object.
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The extra key is the one LocationResult reads a result from, so the service can extract
        // it as it would from a real update.
        return new Intent(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(location)));
    }

    /** Geocoder answering with the addresses a test gives it (Robolectric's own keeps them per instance). */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Static, because Robolectric makes a new shadow for every Geocoder instance; it persists
         * across tests, so each test sets it before use.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and returns the list as set, which is null if
            // no test has set it.
            return addresses;
        }
    }

    @Test
    @Config(shadows = AddressBook.class)
    public void locationResultWithoutAnAddressStoresNoAddressFound() {
        // An empty list makes the service store "NO ADDRESS FOUND" and leave the local address
        // empty.
        AddressBook.addresses = Collections.emptyList();
        // onHandleIntent is called directly, so it runs synchronously on the test thread.
        Robolectric.buildService(LocationUpdatesIntentService.class).create().get().onHandleIntent(locationUpdate(0, 0));
        assertEquals("NO ADDRESS FOUND", PreferenceManager.getInstance(app).getStringValue("locationTextInApp", null));
        assertEquals("", GeoUtils.getLocalAddress(app));
    }

    /** The fused location client, keeping the request it is given instead of asking Play services. */
    static class RecordingClient extends FusedLocationProviderClient {
        /**
         * The last request passed in, read back to check its intervals and displacement.
         */
        LocationRequest request;
        /**
         * The PendingIntent registered for updates; removeLocationUpdates clears it.
         */
        PendingIntent target;

        RecordingClient(Context context) {
            super(context);
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent target) {
            this.request = request;
            this.target = target;
            // An already-completed task, so listeners on the returned task see success at once.
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocationUpdates(PendingIntent target) {
            // Cleared only when the very PendingIntent registered is removed; any other instance
            // leaves it in place.
            this.target = this.target == target ? null : this.target;
            return Tasks.forResult(null);
        }
    }

    @Test
    @Config(shadows = AddressBook.class)
    public void signedInSessionWithThePermissionGetsLocationUpdatesUntilLogout() throws Exception {
        Session.signIn("location-user", "Lata Location");
        // The permission must be granted before the activity starts, or the request would not be
        // recorded.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The app's one location helper, with a client that records instead of asking Play services.
        RecordingClient client = new RecordingClient(app);
        // The client is swapped in before MainActivity.setup(), because setup is what triggers the
        // update request.
        new LocationUpdateHelper(app).fusedLocationClient = client;

        // setup() runs create, start and resume; the request is recorded along the way.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(GeoUtils.UPDATE_INTERVAL, client.request.getInterval());
        assertEquals(GeoUtils.FASTEST_UPDATE_INTERVAL, client.request.getFastestInterval());
        assertEquals(GeoUtils.MAX_WAIT_TIME, client.request.getMaxWaitTime());
        assertEquals(GeoUtils.SMALLEST_DISPLACEMENT, client.request.getSmallestDisplacement(), 0f);
        // Updates are routed to the broadcast receiver, not delivered to a callback.
        assertEquals(LocationUpdatesBroadcastReceiver.class.getName(), shadowOf(client.target).getSavedIntent().getComponent().getClassName());
        assertTrue(PreferenceManager.getInstance(app).getBooleanValue("RequestingLocationUpdates", false));

        // A location result, sent through the registered PendingIntent as Play services sends it.
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "12 Lake Road");
        address.setLocality("Nagpur");
        address.setAdminArea("Maharashtra");
        address.setPostalCode("440001");
        AddressBook.addresses = Collections.singletonList(address);
        // Sent through the registered PendingIntent with the update as fill-in, so the receiver
        // gets it as a broadcast once the looper idles.
        client.target.send(app, 0, locationUpdate(21.14, 79.08));
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceManager prefs = PreferenceManager.getInstance(app);
        assertEquals("440001", prefs.getStringValue("pin_code", null));
        assertEquals("12 Lake Road", prefs.getStringValue("locationTextInApp", null));
        assertEquals("Nagpur, Maharashtra", GeoUtils.getLocalAddress(app));

        UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
        // Logging out must remove the same PendingIntent, which leaves client.target null.
        account.findViewById(R.id.logOut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(client.target);
        assertFalse(PreferenceManager.getInstance(app).getBooleanValue("RequestingLocationUpdates", true));
        assertEquals("Location Updates Stopped!", ShadowToast.getTextOfLatestToast());
    }
}
