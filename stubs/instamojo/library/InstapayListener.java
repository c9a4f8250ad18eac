// Stand-in for the Instamojo payment library (instamojo.library): the payment result callback.
package instamojo.library;

/**
 * Told the outcome of a payment started with InstamojoPay.start.
 */
public interface InstapayListener {
    void onSuccess(String response);

    void onFailure(int code, String reason);
}
