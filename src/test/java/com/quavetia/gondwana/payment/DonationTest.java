/*
 * Follows a donation from PromoteFragment through DonateActivity and AddDetailActivity to
 * DigitalPayment or UpiActivity. Each activity is built from the intent the previous one started,
 * because Robolectric records launches instead of performing them. donate fills the form and
 * returns the intent for AddDetailActivity, and details opens that intent and presses continue.
 * The UPI tests register or omit a handler for upi: view intents in the shadow package manager,
 * then read transactions/<key> through Db to see what UpiActivity stores before and after the UPI
 * app answers. The amount and email checks are tested at the point where they stop the chain.
 */
package com.quavetia.gondwana.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavetia.gondwana.DonateActivity;
import com.quavetia.gondwana.R;
import com.quavetia.gondwana.fragments.PromoteFragment;
import com.quavetia.gondwana.testing.AppTestRunner;
import com.quavetia.gondwana.testing.Db;
import com.quavetia.gondwana.testing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Donations as the app joins them: PromoteFragment -> DonateActivity -> AddDetailActivity -> the
 * gateway stand-in (DigitalPayment, always unpaid) or a UPI app (UpiActivity), and the checks on the way.
 */
@RunWith(AppTestRunner.class)
public class DonationTest {

    /** Fills the donation form and returns the intent its button starts. */
    private static Intent donate(String amount, boolean online, String name, String email) {
        DonateActivity donate = Robolectric.buildActivity(DonateActivity.class).setup().get();
        donate.amountView.setText(amount);
        // The online choice leads on to DigitalPayment and the UPI choice to UpiActivity, as the
        // tests below show.
        donate.methodGroup.check(online ? R.id.method_online : R.id.method_upi);
        donate.nameView.setText(name);
        donate.emailView.setText(email);
        // The phone is the same valid number in every test, so only amount, method, name and email
        // vary.
        donate.phoneView.setText("9876543210");
        donate.findViewById(R.id.btn_donate).performClick();
        // The button's only expected effect is launching AddDetailActivity; the assertion fails on
        // any other target.
        Intent next = shadowOf(donate).getNextStartedActivity();
        assertEquals(AddDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the details screen for the intent, presses continue and returns it. */
    private static AddDetailActivity details(Intent intent) {
        AddDetailActivity details = Robolectric.buildActivity(AddDetailActivity.class, intent).setup().get();
        // Callers then read the next started activity, the latest toast or the finishing state to
        // see what continue did.
        details.findViewById(R.id.btn_continue).performClick();
        return details;
    }

    @Test
    public void onlineDonationEndsUnpaid() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PromoteFragment()).commitNow();
        host.findViewById(R.id.button_promote).performClick();
        // Only the launch of DonateActivity is checked here; the rest of the chain starts fresh in
        // donate.
        assertEquals(DonateActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        AddDetailActivity details = details(donate("50", true, "Asha Online", "asha@example.com"));
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertEquals(DigitalPayment.class.getName(), pay.getComponent().getClassName());
        // The text "50" arrives as the int extra 50 under PayModel.AMOUNT.
        assertEquals(50, pay.getIntExtra(PayModel.AMOUNT, 0));

        DigitalPayment payment = Robolectric.buildActivity(DigitalPayment.class, pay).setup().get();
        // Idling lets the payment result arrive; it is unpaid, so the failure layout shows the
        // donor's name and the success layout stays hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transaction Cancelled", payment.statusView.getText().toString());
        assertEquals("Asha Online", ((TextView) payment.findViewById(R.id.fail_name)).getText().toString());
        assertEquals(View.VISIBLE, payment.failureLayout.getVisibility());
        assertEquals(View.GONE, payment.successLayout.getVisibility());
    }

    @Test
    public void upiDonationRecordsTheUpiAppsFailure() throws Exception {
        ComponentName upiApp = new ComponentName("com.example.upiapp", "com.example.upiapp.Pay");
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addCategory(Intent.CATEGORY_DEFAULT);
        upi.addDataScheme("upi");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(upiApp);
        // An activity matching ACTION_VIEW with the default category and the upi scheme gives
        // intent resolution a UPI handler to find.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(upiApp, upi);

        AddDetailActivity details = details(donate("120", false, "Ravi Upi", "ravi@example.com"));
        Intent pay = shadowOf(details).getNextStartedActivity();
        assertEquals(UpiActivity.class.getName(), pay.getComponent().getClassName());

        UpiActivity activity = Robolectric.buildActivity(UpiActivity.class, pay).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The transaction is created asynchronously, so the test polls for up to 5000 ms before
        // reading its reference.
        assertTrue(Idle.until(() -> activity.transaction != null, 5000));
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(UpiActivity.UPI_PAYMENT, started.requestCode);
        // The started intent carries the actual upi: view intent under EXTRA_INTENT, so the URI is
        // read from that inner intent.
        Uri uri = ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        String key = activity.transaction.getTransactionRefId();
        assertEquals("upi", uri.getScheme());
        // am carries the amount as entered ("120"), and tr the transaction reference that also
        // keys the database node.
        assertEquals("120", uri.getQueryParameter("am"));
        assertEquals(key, uri.getQueryParameter("tr"));
        Map<?, ?> node = (Map<?, ?>) Db.read("transactions/" + key);
        assertNotNull(node);
        // The record is written with exactly ten fields, starting in the INITIATED state.
        assertEquals(10, node.size());
        assertEquals(PayModel.INITIATED, node.get(PayModel.STATUS));
        assertEquals("Ravi Upi", node.get(PayModel.PAY_NAME));
        assertEquals(key, node.get(PayModel.TRA_RIF));

        // The UPI app answers with a key=value string joined by ampersands; Status=FAILURE and a
        // txnRef equal to the key identify the failed transaction.
        Intent answer = new Intent().putExtra("response", "txnId=UPI42&responseCode=ZD&Status=FAILURE&txnRef=" + key);
        shadow.receiveResult(started.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored status becomes FAILED and the screen shows it with the failure layout.
        assertEquals(PayModel.FAILED, ((Map<?, ?>) Db.read("transactions/" + key)).get(PayModel.STATUS));
        assertEquals("Transaction " + PayModel.FAILED, activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.failureLayout.getVisibility());
    }

    @Test
    public void withoutUpiAppOnlyAMessageShows() throws Exception {
        // No upi handler is registered in this test, so resolution finds nothing.
        AddDetailActivity details = details(donate("30", false, "Mina Noapp", "mina@example.com"));
        UpiActivity activity = Robolectric.buildActivity(UpiActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        String message = "No UPI app found, please install one to continue";
        // Polls for up to 5000 ms until the status text shows the no-app message, which also
        // appears as a toast.
        assertTrue(Idle.until(() -> message.equals(activity.statusText.getText().toString()), 5000));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started;
        // Drains every started-for-result intent and checks that none carries UPI_PAYMENT, so no
        // payment request was launched.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertNotEquals(UpiActivity.UPI_PAYMENT, started.requestCode);
        }
    }

    @Test
    public void amountOfTenIsRefusedOnceWithoutBouncing() {
        // AddDetailActivity refuses it straight from the form ...
        Intent toDetails = donate("10", true, "Tenny Ten", "ten@example.com");
        AddDetailActivity details = Robolectric.buildActivity(AddDetailActivity.class, toDetails).setup().get();
        // An amount of exactly 10 is refused when the activity is created: it finishes, shows the
        // toast and starts nothing.
        assertTrue(details.isFinishing());
        assertEquals("Please enter amount more than 10", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // ... and when DigitalPayment sends an amount of 10 back to it, it ends there too.
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), DigitalPayment.class)
                .putExtra("name", "Tenny Ten").putExtra("email", "ten@example.com")
                .putExtra("phone", "9876543210").putExtra(PayModel.AMOUNT, 10);
        DigitalPayment payment = Robolectric.buildActivity(DigitalPayment.class, pay).setup().get();
        // DigitalPayment given an amount of 10 sends it straight back to AddDetailActivity.
        Intent back = shadowOf(payment).getNextStartedActivity();
        assertEquals(AddDetailActivity.class.getName(), back.getComponent().getClassName());
        AddDetailActivity again = Robolectric.buildActivity(AddDetailActivity.class, back).setup().get();
        // That second AddDetailActivity also finishes without starting anything, so the two
        // screens do not pass the amount back and forth.
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void invalidEmailIsRefused() {
        // An address whose domain part has no dot is refused with the sign-up screen's
        // invalid-email text.
        AddDetailActivity details = details(donate("25", true, "Bad Mail", "bad-mail@nowhere"));
        assertEquals(details.getString(R.string.chat_signup_activity_not_valid_email_label), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        // Unlike the amount refusal, the details screen stays open and nothing is started.
        assertFalse(details.isFinishing());
    }
}
