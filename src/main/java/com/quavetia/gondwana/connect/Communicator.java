/*
 * Sends one POST request to the backend as soon as it is constructed. The constructor stores the
 * context, fragment, method name and parameters, then logs them. It then builds a
 * CommunicatorRequest to BASE_URL whose response and error listeners are each given this instance,
 * sets the retry policy, and adds it to the app-wide Volley queue under requestTag. Results come
 * back through those listeners, not through a return value.
 */
package com.quavetia.gondwana.connect;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.quavetia.gondwana.Gondwana;

import network.callbacks.CommunicatorErrorListener;
import network.callbacks.CommunicatorRequest;
import network.callbacks.CommunicatorResponseListener;

import java.util.HashMap;

public class Communicator {
    /**
     * The tag the request is queued under; Volley can cancel all requests that share a tag at
     * once.
     */
    public String requestTag = "json_obj_req";
    public final String logTag = Communicator.class.getSimpleName();
    public HashMap<String, String> params;
    public String methodName;
    public Context context;
    public Fragment fragment;

    public Communicator(Context context, Fragment fragment, String methodName,
                        HashMap<String, String> params) {

        this.context = context;
        this.params = params;
        this.methodName = methodName;
        this.fragment = fragment;

        // Called only for its logging; params must be non-null, because toString reads its key
        // set.
        toString();

        CommunicatorRequest jsonReq = new CommunicatorRequest(this,
                Request.Method.POST, APIUtils.BASE_URL, new CommunicatorResponseListener(this),
                new CommunicatorErrorListener(this));

        jsonReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Retry policy: 5 s timeout, one retry, backoff multiplier 1. The retry timeout grows by
        // 5000×1 to 10 s, so the worst case is about 15 s.
        // Adding request to request queue
        Gondwana.getInstance().addToRequestQueue(jsonReq, requestTag);
    }

    @Override
    public String toString() {
        // Logs the parameter keys only, not their values.
        Log.d(logTag,"Request url: "+APIUtils.BASE_URL+"\nmethodName: "+methodName
                + "\nkeys: " + params.keySet());

        // Returns Object's default string, so the log line is the only extra effect.
        return super.toString();
    }
}
