/*
 * Stand-in for the Facebook Audience Network SDK (FAN): no ad network is reached. A request
 * answers afterwards on the main thread: an error for an empty placement id, else loaded.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class AdLoader {
    static void load(final Ad ad, final String placementId, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onError(ad, new AdError("Invalid placement id"));
                    return;
                }
                onLoaded.run();
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }
}
