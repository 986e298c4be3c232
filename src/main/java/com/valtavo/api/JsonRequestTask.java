package com.valtavo.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.a.a.a.k;
import com.a.a.o;
import com.a.a.p;
import com.a.a.u;

import de.blinkt.openvpn.core.VPNApplication;

import com.valtavo.core.DebugLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonRequestTask {
    private String tag;
    private String url;
    private boolean useCache;
    private ResponseCallback listener;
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

    public void execute() {
        if (useCache)
            loadFromCache();
        else
            fetchFromNetwork();
    }

    private void loadFromCache() {
        o requestQueue = VPNApplication.getInstance().getRequestQueue();
        com.a.a.b.a_2 entry = requestQueue.d().a(url);
        if (entry != null) {
            try {
                String data = new String(entry.a, "UTF-8");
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
        o requestQueue = VPNApplication.getInstance().getRequestQueue();
        if (showProgress && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(progressMessage);
        }

        // method 0 = GET
        k request = new k(0, url, null, new p.b<JSONObject>() {
            @Override
            public void a(JSONObject jsonObject) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    listener.onSuccess(url, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new p.a_2() {
            @Override
            public void a(u error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                listener.onError(url, error);
            }
        });
        if (retries > 0) {
            request.a(new com.a.a.e(retries, 1, 1.0F));
        }
        request.a(false);

        requestQueue.a(request);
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
