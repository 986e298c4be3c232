package com.valtavo.api;

import com.a.a.u;

public interface ResponseCallback {
    void onStart(String tag);

    void onError(String tag, u error);

    void onSuccess(String tag, String response);
}
