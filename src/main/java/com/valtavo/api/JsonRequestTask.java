/*
 * Fetches a URL with a Volley GET and passes the response body to a ResponseCallback as a string.
 * It can serve an existing Volley cache entry instead. create() fills in the URL, cache flag, tag
 * and listener. execute() then either reads the cache, keyed by the URL, or falls back to the
 * network through the shared request queue from VPNApplication. Every callback receives the URL as
 * its tag argument. An optional ProgressDialog is built before the request, shown after the
 * request is queued, and dismissed by whichever callback fires.
 */
package com.valtavo.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.blinkt.openvpn.core.VPNApplication;

import com.valtavo.core.DebugLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonRequestTask {
    private String tag;
    private String url;
    private boolean useCache;
    private ResponseCallback listener;
    /**
     * -1 keeps Volley's default retry policy; only a positive value replaces it.
     */
    private int retries = -1;
    private boolean showProgress = false;
    private boolean cancelable = false;
    private Context context;
    private ProgressDialog progressDialog;
    private String progressMessage;

    public static JsonRequestTask create(String url, boolean useCache, String tag, ResponseCallback listener) {
        JsonRequestTask request = new JsonRequestTask();
        request.setUrl(url);
        request.setUseCache(useCache);
        request.setTag(tag);
        request.setListener(listener);
        return request;
    }

    public JsonRequestTask setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    /**
     * The listener must be set before this call, because neither path checks it for null.
     */
    public void execute() {
        if (useCache)
            loadFromCache();
        else
            fetchFromNetwork();
    }

    private void loadFromCache() {
        RequestQueue requestQueue = VPNApplication.getInstance().getRequestQueue();
        Cache.Entry entry = requestQueue.getCache().get(url);
        // On a hit, onSuccess runs synchronously inside execute() and onStart is never called. On
        // a miss, the network path runs as usual.
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                listener.onSuccess(url, data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            fetchFromNetwork();
        }
    }

    private void fetchFromNetwork() {
        DebugLog.log(this, "Link request : " + url);
        RequestQueue requestQueue = VPNApplication.getInstance().getRequestQueue();
        if (showProgress && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(progressMessage);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Exceptions thrown by the listener's onSuccess are caught and printed here, so
                // they do not reach Volley. The error callback below has no such guard.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    listener.onSuccess(url, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                listener.onError(url, error);
            }
        });
        // DefaultRetryPolicy takes an initial timeout in milliseconds as its first argument. This
        // value therefore sets the timeout, while the retry count stays at DEFAULT_MAX_RETRIES;
        // for example, setRetries(5000) gives a 5-second first attempt.
        if (retries > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(retries, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // With caching off, no response fetched here is stored, so loadFromCache only finds
        // entries that other requests wrote under the same URL key.
        request.setShouldCache(false);

        requestQueue.add(request);
        // When execute() runs on the main thread, where Volley posts its results, onStart is
        // called before onSuccess or onError.
        listener.onStart(url);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    public void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }
}
