package com.valtavo.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.a.a.a.n;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;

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
        o requestQueue = VPNApplication.getInstance().getRequestQueue();
        com.a.a.b cache = requestQueue.d();
        com.a.a.b.a_2 entry = cache.a(tag);
        cache.a(tag);
        if (entry != null) {
            try {
                String data = new String(entry.a, "UTF-8");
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
        o requestQueue = VPNApplication.getInstance().getRequestQueue();
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(progressMessage);
        }

        params.encrypt();
        JSONObject jsonParms = new JSONObject(params.getParams());
        DebugLog.log(this, "Link :" + params.getRootLink() + "\nParams : " + jsonParms.toString());

        // method 1 = POST
        n request = new n(1, params.getRootLink(), new p.b<String>() {
            @Override
            public void a(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listener != null)
                    listener.onSuccess(tag, response);
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (listener != null)
                    listener.onError(tag, error);
            }
        }) {
            @Override
            protected Map<String, String> l() {
                return params.getParams();
            }

            @Override
            public Map<String, String> g() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        if (retries > 0) {
            request.a(new com.a.a.e(retries, 1, 1.0F));
        }
        request.a(false);

        requestQueue.a(request);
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
