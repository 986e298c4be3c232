/*
 * Sends a form-encoded Volley POST to a RequestBuilder's root link and reports the response body
 * to a ResponseCallback. Before sending, the builder's parameters are replaced by an encrypted
 * "data" field. create() stores the builder, cache flag, tag and listener. execute() then either
 * serves a cached entry keyed by the tag or posts to the network. Unlike JsonRequestTask, the
 * listener may be null and callbacks carry the tag rather than the URL; the progress dialog is
 * built, shown after queueing and dismissed in a callback in the same way.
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
import com.android.volley.toolbox.StringRequest;

import de.blinkt.openvpn.core.VPNApplication;

import com.valtavo.core.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StringRequestTask {
    private String tag;
    private boolean useCache;
    private RequestBuilder params;
    private ResponseCallback listener;
    /**
     * -1 keeps Volley's default policy; see fetchFromNetwork for how a positive value is used.
     */
    private int retries = -1;
    private boolean showProgress = false;
    private boolean cancelable = false;
    private Context context;
    private ProgressDialog progressDialog;
    private String progressMessage;

    public final static StringRequestTask create(RequestBuilder params, boolean useCache, String tag, ResponseCallback listener) {
        StringRequestTask request = new StringRequestTask();
        request.setParams(params);
        request.setUseCache(useCache);
        request.setTag(tag);
        request.setListener(listener);
        return request;
    }

    public StringRequestTask setRetries(int retries) {
        this.retries = retries;
        return this;
    }

    public void execute() {
        if (useCache)
            loadFromCache();
        else
            fetchFromNetwork();
    }

    protected void loadFromCache() {
        RequestQueue requestQueue = VPNApplication.getInstance().getRequestQueue();
        Cache cache = requestQueue.getCache();
        // The cache is looked up by tag rather than URL, so a hit needs an entry stored under that
        // exact tag string.
        Cache.Entry entry = cache.get(tag);
        if (entry != null) {
            try {
                String data = new String(entry.data, "UTF-8");
                if (listener != null)
                    listener.onSuccess(tag, data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            fetchFromNetwork();
        }
    }

    protected void fetchFromNetwork() {
        RequestQueue requestQueue = VPNApplication.getInstance().getRequestQueue();
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(progressMessage);
        }

        // Must run before the JSONObject below and before Volley reads getParams(). It is a no-op
        // once the builder is encrypted, so re-executing a task sends the same ciphertext.
        params.encrypt();
        // Built only for the debug log line; the request body comes from getParams() below.
        JSONObject jsonParms = new JSONObject(params.getParams());
        DebugLog.log(this, "Link :" + params.getRootLink() + "\nParams : " + jsonParms.toString());

        StringRequest request = new StringRequest(Request.Method.POST, params.getRootLink(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listener != null)
                    listener.onSuccess(tag, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listener != null)
                    listener.onError(tag, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params.getParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // As in JsonRequestTask, this value becomes Volley's initial timeout in milliseconds,
        // while the retry count stays at DEFAULT_MAX_RETRIES.
        if (retries > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(retries, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // Responses are not cached, so loadFromCache never finds an entry that this class stored.
        request.setShouldCache(false);

        requestQueue.add(request);
        // Called after queueing and before the dialog appears; results arrive later through
        // Volley's delivery.
        if (listener != null)
            listener.onStart(tag);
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

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setParams(RequestBuilder params) {
        this.params = params;
    }
}
