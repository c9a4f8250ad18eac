package app.payment;

import android.widget.Toast;

import com.quavetia.gondwana.payment.DigitalPayment;

/**
 * Wraps a toast in a Runnable so it can be posted to a thread with a Looper.
 */
public class ShowToastTask implements Runnable {
    public final DigitalPayment payment;
    public final String message;

    public ShowToastTask(DigitalPayment payment, String message) {
        this.payment = payment;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(payment.context, message, Toast.LENGTH_LONG).show();
    }
}
