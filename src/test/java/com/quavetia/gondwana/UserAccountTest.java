/*
 * Drives the UserAccount activity under Robolectric against a signed-in session and a database
 * that tests can seed and read back, checking what the screen shows and what it writes. Each test
 * signs in its own subject through open, may seed peoples/<uid> with a field map, and then builds
 * the activity. edit and pickPhoto act out the edit-dialog and crop-screen round trips, and node
 * reads the stored record back for assertions. Writes, uploads and notifications complete later,
 * so tests either idle the main looper or poll with Idle.until under a timeout. Preferences live
 * in the shared Application, so a test can set them before the screen opens and read them
 * afterwards.
 */
package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.quavetia.gondwana.activities.UserAccount;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.helper.SessionManager;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Db;
import com.quavetia.gondwana.testing.Idle;
import com.quavetia.gondwana.testing.Session;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The account screen: profile, contact sync, field edits, push switch, photo, verification, logout. */
@RunWith(AppTestRunner.class)
public class UserAccountTest {
    /**
     * The Robolectric application is the context used for preferences, system services and the
     * cache directory in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs in, seeds the record and only then builds the activity, so the record already exists
     * when setup() runs the activity's creation. With node null nothing is written, and the
     * missing-node test relies on that. The caller's map gains a uid key in place.
     */
    private UserAccount open(String subject, Map<String, Object> node) {
        // The display name is "Pref " plus the subject; the contact-sync test later expects
        // exactly this string ("Pref acct-sync") as the stored name.
        String uid = Session.signIn(subject, "Pref " + subject).getUid();
        if (node != null) {
            node.put("uid", uid);
            FirebaseDatabase.getInstance().getReference("peoples").child(uid).setValue(node);
        }
        return Robolectric.buildActivity(UserAccount.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(String uid) {
        // The cast assumes a map-shaped node; a missing record comes back null, which the sync
        // test's polling condition checks for.
        return (Map<String, Object>) Db.read("peoples/" + uid);
    }

    private static Map<String, Object> fields(String... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are read as key, value, key, value; for example fields("name", "A", "city",
        // "B") gives {name=A, city=B}.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** Taps a field, types the value into its dialog and presses SAVE. */
    private static void edit(UserAccount account, TextView field, String value) {
        field.performClick();
        // The latest dialog is the one the click just opened, assumed to be an AlertDialog that
        // contains R.id.userInput.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userInput)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the save's queued work (database write, view update, toast) before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShownFromPreferencesThenServer() {
        // The quote exists only in preferences, while the city is in both preferences and the
        // record; the assertions show the record wins where it has a value and preferences fill
        // the gap.
        PreferenceManager.getInstance(app).setValue("quote", "Pref quote");
        PreferenceManager.getInstance(app).setValue("city", "Pref city");
        UserAccount account = open("acct-profile", fields("name", "Server Name", "city", "Server City"));
        assertEquals("Server Name", account.nameView.getText().toString());
        assertEquals("Server City", account.cityView.getText().toString());
        assertEquals("Pref quote", account.quoteView.getText().toString());
    }

    @Test
    public void missingNodeIsCreatedByContactSync() throws Exception {
        // The token is read before the screen opens, so the poll below can tell that a new one was
        // stored during sync.
        String tokenBefore = app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).getString("token", "");
        UserAccount account = open("acct-sync", null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 5000 ms until three effects hold together: the record exists, a
        // notification is posted and the stored token differs from the earlier one.
        assertTrue(Idle.until(() -> node(account.uid) != null && !shadowOf(notifications).getAllNotifications().isEmpty()
                && !tokenBefore.equals(app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).getString("token", "")), 5000));
        Map<String, Object> created = node(account.uid);
        assertEquals("Pref acct-sync", created.get("name"));
        assertEquals("acct-sync@example.com", created.get("email"));
        // The welcome text is checked on the first posted notification.
        assertEquals("Welcome to gondwana App!", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void fieldEditReachesDatabaseAndView() {
        UserAccount account = open("acct-edit", fields("name", "Old Name", "city", "Old City"));
        // Each edit is saved and idled before the next one, so the second dialog is the latest one
        // when edit looks it up.
        edit(account, account.nameView, "Asha Rao");
        edit(account, account.cityView, "Nagpur");
        Map<String, Object> stored = node(account.uid);
        assertEquals("Asha Rao", stored.get("name"));
        assertEquals("Nagpur", stored.get("city"));
        assertEquals("Asha Rao", account.nameView.getText().toString());
        assertEquals("Nagpur", account.cityView.getText().toString());
        // A saved city is also copied into preferences, which is where
        // profileShownFromPreferencesThenServer reads its fallback.
        assertEquals("Nagpur", PreferenceManager.getInstance(app).getStringValue("city", null));
        // Only the last toast is visible, so this checks the message from the city edit.
        assertEquals("city updated!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidEmailOrPhoneRejected() {
        UserAccount account = open("acct-invalid", fields("email", "acct-invalid@example.com", "phone", "9876543210"));
        // A malformed email and a phone with letters leave both stored values untouched.
        edit(account, account.emailView, "not-an-email");
        edit(account, account.phoneView, "98765-abc");
        Map<String, Object> stored = node(account.uid);
        assertEquals("acct-invalid@example.com", stored.get("email"));
        assertEquals("9876543210", stored.get("phone"));
        // The phone view still shows the old number, so a rejected edit does not change the screen
        // either.
        assertEquals("9876543210", account.phoneView.getText().toString());
        // A number with a leading plus and country code is accepted and stored as typed.
        edit(account, account.phoneView, "+919812345678");
        assertEquals("+919812345678", node(account.uid).get("phone"));
    }

    @Test
    public void pushSwitchSavedAndRestored() {
        UserAccount account = open("acct-push", fields("name", "Push"));
        account.pushSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the database the state is the string "true", while preferences hold a boolean.
        assertEquals("true", node(account.uid).get("push_state"));
        assertTrue(PreferenceManager.getInstance(app).getBooleanValue("push_state", false));
        // A freshly built activity shows the switch on, so the state is restored when the screen
        // is created.
        UserAccount again = Robolectric.buildActivity(UserAccount.class).setup().get();
        assertTrue(again.pushSwitch.isChecked());
    }

    /** Picks a cropped photo of one colour, as the crop screen hands it back; returns the progress dialog. */
    private ProgressDialog pickPhoto(UserAccount account, String name, int color) throws Exception {
        // A 300 by 300 bitmap of one colour lets avatarRed identify the picture later by a single
        // pixel.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File jpeg = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Compression must succeed, or the crop result would point at an empty file.
            assertTrue(picture.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        account.profileImage.performClick();
        // Tapping the avatar starts the crop screen for a result; its recorded intent is needed so
        // the answer goes back under the right request.
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        // The answer carries a CropImage.ActivityResult whose URI is the written JPEG, in the
        // shape the cropper returns.
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(jpeg), null)));
        // The newest dialog after the crop result is the upload progress dialog, which the caller
        // inspects once the upload ends.
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /** The red of the avatar's centre pixel once it shows a loaded picture (cut to a circle), else -1. */
    private static int avatarRed(UserAccount account) {
        Drawable shown = account.profileImage.getDrawable();
        // The circular cut leaves the corner transparent, so a non-zero alpha at (0, 0) means the
        // square crop or a placeholder is still shown, and -1 is returned.
        if (!(shown instanceof BitmapDrawable) || Color.alpha(((BitmapDrawable) shown).getBitmap().getPixel(0, 0)) != 0) return -1;
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // The centre pixel's red channel is in 0..255; a picture erased to rgb(20,20,20) reads low
        // and one erased to rgb(235,235,235) reads high.
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedPhotoUploadedWithThumbnail() throws Exception {
        UserAccount account = open("acct-photo", fields("name", "Photo"));
        ProgressDialog progress = pickPhoto(account, "cropped-acct-photo.jpg", Color.rgb(20, 20, 20));
        // The thumbnail URL is written once the upload finishes, so the test polls for up to 10 s.
        assertTrue(Idle.until(() -> node(account.uid).get("thumb") != null, 10000));
        String thumb = (String) node(account.uid).get("thumb");
        // The thumbnail is stored under peoples/<uid>/thumb.jpg and exists as a real file at that
        // path.
        assertTrue(Uri.parse(thumb).getPath().endsWith("/peoples/" + account.uid + "/thumb.jpg"));
        assertTrue(new File(Uri.parse(thumb).getPath()).isFile());
        String image = PreferenceManager.getInstance(app).getStringValue("image", "");
        // The full picture's URL goes to preferences and ends in profile.jpg.
        assertTrue(Uri.parse(image).getPath().endsWith("/profile.jpg"));
        // The readers (stories, chat contacts) find the picture under peoples/<uid>/image.
        assertEquals(image, node(account.uid).get("image"));
        // After completion the progress dialog shows 100% and has been dismissed.
        assertEquals("Uploaded 100%...", shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        // The loaded picture replaces the crop in the avatar. (The thumbnail is saved at JPEG
        // quality 1: a dark and a light picture still tell apart.)
        assertTrue(Idle.until(() -> avatarRed(account) >= 0 && avatarRed(account) < 100, 10000));

        // A second photo gets new URLs, so the avatar shows it, not the first one's cached picture.
        pickPhoto(account, "cropped-acct-photo-2.jpg", Color.rgb(235, 235, 235));
        // Both URLs must change for the second photo before the avatar check is meaningful.
        assertTrue(Idle.until(() -> !thumb.equals(node(account.uid).get("thumb")) && !image.equals(node(account.uid).get("image")), 10000));
        // A red value above 150 shows that the light second picture replaced the dark first one.
        assertTrue(Idle.until(() -> avatarRed(account) > 150, 10000));
    }

    @Test
    public void emailVerificationSent() {
        UserAccount account = open("acct-verify", fields("name", "Verify"));
        // The verify link's result is reported only by toast, checked after idling.
        account.findViewById(R.id.text_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Verification code sent on email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAccountLinked() throws Exception {
        UserAccount account = open("acct-link", fields("name", "Link"));
        account.findViewById(R.id.facebook_connect).performClick();
        Intent login = shadowOf(account).getNextStartedActivityForResult().intent;
        // AuthActivityTest.facebookAnswer builds the login screen's result for the recorded intent
        // with the given token.
        shadowOf(account).receiveResult(login, Activity.RESULT_OK, AuthActivityTest.facebookAnswer(login, "fb-token-link-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Account linked with facebook.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsSessionAndSignsOut() {
        UserAccount account = open("acct-logout", fields("name", "Bye"));
        // No auth_method is stored, so this logout takes the path without a provider-specific
        // sign-out.
        assertNull(PreferenceManager.getInstance(app).getStringValue("auth_method", null));
        account.findViewById(R.id.logOut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SessionManager.getInstance(app).isLoggedIn());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(PreferenceManager.getInstance(app).getStringValue("uid", null));
        // Logout starts MainActivity and finishes the account screen.
        assertEquals(MainActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
    }

    @Test
    public void logoutEndsFacebookSessionForStoredProvider() {
        UserAccount account = open("acct-logout-fb", fields("name", "Fb"));
        // The provider is set after the screen opened, so logout reads it when the button is
        // pressed.
        PreferenceManager.getInstance(app).setValue("auth_method", "facebook.com");
        // An access token that is valid for one more hour is made current, so there is an active
        // session for logout to end.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-logout", app.getString(R.string.facebook_app_id),
                "fb-user-logout", Arrays.asList("email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000), new Date(), null));
        account.findViewById(R.id.logOut).performClick();
        // No looper idle comes before this check, so the token is cleared during the click itself.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
