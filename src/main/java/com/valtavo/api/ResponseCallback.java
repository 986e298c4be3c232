/*
 * Receives a request's start, error and success; tag is the URL in JsonRequestTask and the task
 * tag in StringRequestTask.
 */
package com.valtavo.api;

import com.android.volley.VolleyError;

public interface ResponseCallback {
    void onStart(String tag);

    void onError(String tag, VolleyError error);

    void onSuccess(String tag, String response);
}
