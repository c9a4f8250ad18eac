/*
 * Callbacks for reading a payment record as a map and for generating an id, each with a success
 * and a failure path.
 */
package com.quavetia.gondwana.payment;

import java.util.Map;

public interface PaymentInterface {
    public void onGetSuccess(Map<String,Object> map);
    public void onGetFailure(Exception ex);
    public void onGenerateSuccess(String id);
    public void onGenerateError(Exception ex);
}
