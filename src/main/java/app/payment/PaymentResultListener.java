/*
 * Receives the Instamojo checkout result and turns the payment screen into a final status view.
 * Either outcome hides the progress bar and its text and shows a status icon. Each path then calls
 * DigitalPayment.finishPayment, with false on failure and true on success. The failure path first
 * records the SDK's reason through handlePaymentFailure. The text on screen is the same
 * cancellation message whatever errorCode or reason arrived.
 */
package app.payment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetia.gondwana.R;
import com.quavetia.gondwana.payment.DigitalPayment;

import instamojo.library.InstapayListener;

public class PaymentResultListener implements InstapayListener {
    public final DigitalPayment payment;

    public PaymentResultListener(DigitalPayment payment) {
        this.payment = payment;
    }

    @Override
    public void onFailure(int errorCode, String reason) {
        // The reason string reaches only handlePaymentFailure and never the visible
        // failReasonView.
        DigitalPayment.handlePaymentFailure(payment, reason);
        payment.progressBar.setVisibility(View.GONE);
        payment.progressTextView.setVisibility(View.GONE);
        payment.statusIcon.setImageResource(R.drawable.status_warning);
        payment.statusIcon.setVisibility(View.VISIBLE);
        payment.statusView.setText("Transaction Cancelled");
        payment.failReasonView.setText("User cancelled transaction!");
        payment.statusView.setVisibility(View.VISIBLE);
        ((TextView) payment.findViewById(R.id.fail_name)).setText(payment.extras.getString("name"));
        // Runs after all widgets are updated, so the failure screen is already drawn when the
        // payment is finished.
        DigitalPayment.finishPayment(payment, false);
    }

    @Override
    public void onSuccess(String response) {
        Log.d("payment", response);
        Toast.makeText(payment.getApplicationContext(), "Txn successful!", Toast.LENGTH_LONG).show();
        payment.progressBar.setVisibility(View.GONE);
        payment.progressTextView.setVisibility(View.GONE);
        payment.statusIcon.setImageResource(R.drawable.ic_success);
        payment.statusIcon.setVisibility(View.VISIBLE);
        payment.statusView.setText("Transaction Successful");
        payment.statusView.setVisibility(View.VISIBLE);
        // Runs only after the success state is visible; the raw response string is logged but not
        // parsed here.
        DigitalPayment.finishPayment(payment, true);
    }
}
