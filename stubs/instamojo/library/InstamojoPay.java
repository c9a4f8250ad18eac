// Stand-in for the Instamojo payment library (instamojo.library): a billing stand-in. No payment is
// ever made here, so every payment is answered unpaid (InstapayListener.onFailure).
package instamojo.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The payment gateway's receiver. The app registers it for ACTION and calls start; the gateway's
 * answer comes back as that broadcast, which onReceive turns into the listener call (on the main
 * thread, where receivers run).
 */
public class InstamojoPay extends BroadcastReceiver {
    public static final String ACTION = "ai.devsupport.instamojo";
    public static final String EXTRA_REQUEST = "request";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_REASON = "reason";
    /** The failure code of an order that was not paid. */
    public static final int PAYMENT_NOT_MADE = 1;

    private static int lastRequest;

    public InstapayListener listener;
    public int request;

    /**
     * Starts the payment for the order in pay from the given activity (the gateway's screens need
     * one); the answer is broadcast from it.
     */
    public void start(Activity activity, JSONObject pay, InstapayListener listener) {
        this.listener = listener;
        synchronized (InstamojoPay.class) {
            request = ++lastRequest;
        }
        Intent answer = new Intent(ACTION);
        answer.setPackage(activity.getPackageName());
        answer.putExtra(EXTRA_REQUEST, request);
        answer.putExtra(EXTRA_CODE, PAYMENT_NOT_MADE);
        answer.putExtra(EXTRA_REASON, "Payment not completed for " + pay.optString("amount") + ": no payment was made");
        activity.sendBroadcast(answer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each receiver answers only its own start (the app registers a new one per payment).
        if (listener == null || intent.getIntExtra(EXTRA_REQUEST, 0) != request) {
            return;
        }
        InstapayListener answered = listener;
        listener = null;
        answered.onFailure(intent.getIntExtra(EXTRA_CODE, PAYMENT_NOT_MADE), intent.getStringExtra(EXTRA_REASON));
    }
}
