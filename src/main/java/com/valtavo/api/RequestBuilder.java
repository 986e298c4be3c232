/*
 * Collects request parameters in a map that starts with the package name, device info and version
 * code. It either joins them onto the root link as a GET URL, or, through encrypt(), replaces them
 * with one AES-encrypted "data" parameter. StringRequestTask calls encrypt() and then reads the
 * map through getParams() as its POST body.
 */
package com.valtavo.api;

import android.content.Context;

import de.blinkt.openvpn.core.VPNApplication;

import com.valtavo.core.DebugLog;
import com.valtavo.crypto.AesCrypto;

import java.util.HashMap;
import java.util.Map;

public class RequestBuilder {
    private String rootLink;
    /**
     * A HashMap, so the joined order follows hashing rather than the order of addParam calls;
     * adding an existing key overwrites its value.
     */
    private HashMap<String, String> params;

    private boolean encrypted = false;

    public RequestBuilder(String rootLink) {
        this.rootLink = rootLink;
        this.params = new HashMap<>();
        this.params.put("packageName", VPNApplication.getAppPackage());
        this.params.put("devicedetail", VPNApplication.getDeviceInfo());
        this.params.put("appversion", String.valueOf(VPNApplication.getVersionCode()));
    }

    public String getRootLink() {
        return rootLink;
    }

    public RequestBuilder addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String buildUrl() {
        if (rootLink == null)
            throw new NullPointerException("Root link cannot be Null");
        return rootLink + encodeParams();
    }

    // Replaces all params by a single encrypted "data" param plus the package name
    public RequestBuilder encrypt() {
        // The flag makes repeat calls no-ops, so executing a task twice does not encrypt the
        // already encrypted "data" value again.
        if (encrypted)
            return this;

        if (rootLink == null)
            throw new NullPointerException("Root link cannot be Null");

        Context context = VPNApplication.getInstance().getApplicationContext();
        prepare(context);

        String includeParams = encodeParams();
        DebugLog.log(this, "Params before encrypt : " + includeParams);
        params.clear();
        // The whole joined string, such as "a=1&b=2", becomes the ciphertext. packageName is put
        // back afterwards, so it also travels in clear.
        String encParams = AesCrypto.encrypt(context, includeParams);
        params.put("data", encParams);
        params.put("packageName", VPNApplication.getAppPackage());
        encrypted = true;
        return this;
    }

    private String encodeParams() {
        String str = "";
        for (Map.Entry<String, String> e : params.entrySet()) {
            str += "&" + e.getKey() + "=" + e.getValue();
        }
        // Each pair gets a leading "&" and the first one is cut: {a=1, b=2} gives "&a=1&b=2", then
        // "a=1&b=2". An empty map would make substring(1) throw; the constructor's three entries
        // prevent that unless the map is cleared through getParams().
        return str.substring(1);
    }

    /**
     * Returns the live map, so anything a caller changes in it changes what is sent.
     */
    public Map<String, String> getParams() {
        return params;
    }

    private void prepare(Context context) {
    }
}
