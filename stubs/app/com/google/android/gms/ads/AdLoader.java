/*
 * Stand-in for the Google Mobile Ads SDK (Admob): no ad network is reached. A request answers
 * afterwards on the main thread: failed with ERROR_CODE_INVALID_REQUEST for an empty ad unit id,
 * else loaded.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Not Google's public AdLoader, which builds native-ad requests; here it only posts a canned
 * answer.
 */
final class AdLoader {
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    static void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                onLoaded.run();
                if (listener != null) listener.onAdLoaded();
            }
        });
    }
}
