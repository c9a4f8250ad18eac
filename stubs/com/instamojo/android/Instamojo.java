// Stand-in for the Instamojo payment SDK (com.instamojo.android): the SDK's singleton; the payment
// itself goes through the billing stand-in instamojo.library.InstamojoPay.
package com.instamojo.android;

/**
 * Process-wide SDK instance.
 */
public class Instamojo {
    private static Instamojo instance;

    public static synchronized Instamojo getInstance() {
        if (instance == null) {
            instance = new Instamojo();
        }
        return instance;
    }
}
