package com.quavetia.gondwana.connect;

/**
 * Reports a request's outcome as a message plus a response object.
 */
public interface APIRequestCallback {

    // both methods will help us in maintain state of callback {success|failed}
    void onSuccess(String responseMsg, Object response);
    void onFailure(String responseMsg, Object response);

}
