/*
 * Hosts each drawer fragment in a fresh AppCompatActivity and checks what it shows or starts. The
 * contact form and BroadcastActivity send to WebStandIn, whose outbox file is read back to prove a
 * message left. Outgoing messages carry System.nanoTime so entries from earlier runs cannot make
 * an assertion pass. Tests that need network call WebStandIn.start themselves.
 */
package com.quavetia.gondwana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.quavetia.gondwana.activities.BroadcastActivity;
import com.quavetia.gondwana.fragments.AboutFragment;
import com.quavetia.gondwana.fragments.ContactFragment;
import com.quavetia.gondwana.fragments.HistoryFragment;
import com.quavetia.gondwana.fragments.ShareFragment;
import com.quavetia.gondwana.helper.PreferenceManager;
import com.quavetia.gondwana.history.AncestorFragment;
import com.quavetia.gondwana.history.AncientFragment;
import com.quavetia.gondwana.history.FactorFragment;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import webstandin.WebStandIn;

/**
 * The drawer's plain pages (history tabs, share, about), the contact form and the broadcast screen;
 * the last two send to the web stand-in's mail and push functions.
 */
@RunWith(AppTestRunner.class)
public class ScreensTest {
    /**
     * Robolectric's application, used for strings, assets, preferences and the intents and
     * services it records.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commitNow attaches the fragment synchronously, so its views exist as soon as this returns.
     */
    private static <T extends Fragment> T host(T fragment) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void historyShowsItsThreeTabs() {
        HistoryFragment history = host(new HistoryFragment());
        TabLayout tabs = history.getView().findViewById(R.id.history_tab);
        ViewPager pager = history.getView().findViewById(R.id.history_container);
        String[] titles = {"Ancient", "Ancestors", "Factors"};
        Class<?>[] pages = {AncientFragment.class, AncestorFragment.class, FactorFragment.class};
        int[] texts = {R.string.history_ancient, R.string.history_ancestor, R.string.history_factor};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            // Idles the main looper so the pager switches and creates the selected page before it
            // is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // The tag ViewPager's fragment adapter gives each page: the container id and the page
            // index.
            Fragment page = history.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.history_container + ":" + i);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], page.getClass());
            assertEquals(app.getString(texts[i]), text(page.getView().findViewById(R.id.history_text)));
        }
    }

    @Test
    public void shareOpensTheChooserWithTheAppText() {
        ShareFragment share = host(new ShareFragment());
        share.getView().findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.app_name) + ": " + app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutLoadsTheBundledPage() throws Exception {
        AboutFragment about = host(AboutFragment.getInstance());
        WebView web = about.getView().findViewById(R.id.webview);
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        // The asset exists and holds at least one byte, since read returns -1 only at end of
        // stream.
        assertTrue(app.getAssets().open("about.html").read() >= 0);
    }

    private static ContactFragment fillContact(String name, String email, String message) {
        ContactFragment contact = host(new ContactFragment());
        contact.nameInput.setText(name);
        contact.emailInput.setText(email);
        // The phone number is the same for every case; only name, email and message vary.
        contact.phoneInput.setText("9876543210");
        contact.msgInput.setText(message);
        // Submitting right after filling means validation sees exactly these values.
        contact.getView().findViewById(R.id.btnSubmit).performClick();
        return contact;
    }

    private static String outbox() throws Exception {
        // The outbox path can be overridden by a system property, otherwise a default under target
        // is used.
        File file = new File(System.getProperty("webstandin.outbox", "target/webstandin-outbox.jsonl"));
        // An empty string when nothing has been sent yet, so contains checks simply fail.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void contactFormSendsTheMail() throws Exception {
        WebStandIn.start();
        String message = "Contact test " + System.nanoTime();
        ContactFragment contact = fillContact("Ravi Contact", "ravi@example.com", message);
        assertTrue(Idle.until(() -> "message sent successfully!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(outbox().contains(message));
        // A successful send clears the message field.
        assertEquals("", text(contact.msgInput));
    }

    @Test
    public void contactFormRefusesBadEmailAndEmptyFields() throws Exception {
        WebStandIn.start();
        String message = "Refused " + System.nanoTime();
        // An address with no dot after the @ is refused by the email check.
        fillContact("Ravi", "ravi@example", message);
        assertEquals(app.getString(R.string.chat_signup_activity_not_valid_email_label), ShadowToast.getTextOfLatestToast());
        fillContact("", "ravi@example.com", message);
        assertEquals("Name, Email and Message must not be empty", ShadowToast.getTextOfLatestToast());
        ContactFragment noMessage = fillContact("Ravi", "ravi@example.com", "");
        assertEquals("Name, Email and Message must not be empty", ShadowToast.getTextOfLatestToast());
        // Always waits the full 500 ms, giving any send that slipped through time to reach the
        // outbox.
        Idle.until(() -> false, 500);
        assertFalse(outbox().contains(message));
        // A refusal leaves what was typed in place.
        assertEquals("Ravi", text(noMessage.nameInput));
    }

    private BroadcastActivity broadcast(String title, String message) {
        // A new activity per call, so each broadcast starts from an empty form.
        BroadcastActivity activity = Robolectric.buildActivity(BroadcastActivity.class, new Intent(app, BroadcastActivity.class)).setup().get();
        activity.titleEditText.setText(title);
        activity.messageEditText.setText(message);
        return activity;
    }

    @Test
    public void broadcastsAreSentThroughThePushFunction() throws Exception {
        WebStandIn.start();
        // The stored token is what the activity shows as its device id.
        PreferenceManager.getInstance(app).setValue("fcm_token", "device-token-1");
        String[] messages = {"Sunday at ten " + System.nanoTime(), "Monday at nine " + System.nanoTime()};
        for (String message : messages) {
            BroadcastActivity activity = broadcast("Meeting", message);
            assertEquals("device-token-1", text(activity.deviceIdText));
            // Clears the previous success toast, so the wait below cannot be satisfied by the last
            // loop's message.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.action_post);
            assertTrue(Idle.until(() -> "Broadcast send successfully!".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals("", text(activity.titleEditText));
        }
        // Both posts were appended to the outbox, not just the last one.
        for (String message : messages) assertTrue(outbox().contains(message));
    }

    @Test
    public void imageFieldTakesAUrlTypedKeyByKeyAndSendsNoImageForOtherText() {
        PreferenceManager.getInstance(app).setValue("fcm_token", "device-token-2");
        BroadcastActivity activity = broadcast("t", "m");
        // Appending one character at a time fires a text change per key, so imageUri is updated on
        // every keystroke.
        for (char c : "file:///nowhere/picture.png".toCharArray()) activity.imageUrlEditText.append(String.valueOf(c));
        assertEquals("file:///nowhere/picture.png", text(activity.imageUrlEditText));
        assertEquals(Uri.parse("file:///nowhere/picture.png"), activity.imageUri);
        activity.imageUrlEditText.setText("not a url");
        assertEquals("not a url", text(activity.imageUrlEditText));
        // Text that is not a URL clears imageUri rather than keeping the last URL.
        assertNull(activity.imageUri);
    }

    @Test
    public void withoutAStoredTokenItAsksForOneAndAPostToTheDeviceFails() throws Exception {
        WebStandIn.start();
        BroadcastActivity activity = broadcast("To me", "Only this device");
        // getNextStartedService consumes each recorded intent, so repeated polls walk through the
        // started services until one carries a token extra.
        assertTrue(Idle.until(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            return started != null && started.hasExtra(FirebaseMessagingService.EXTRA_TOKEN);
        }, 5000));
        // Switched off, the post goes to the (empty) device id shown.
        ((Switch) activity.findViewById(R.id.device_switch)).setChecked(false);
        // With no stored token the shown device id is empty, and the post is expected to fail.
        shadowOf(activity).clickMenuItem(R.id.action_post);
        assertTrue(Idle.until(() -> "Broadcast failed!".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
