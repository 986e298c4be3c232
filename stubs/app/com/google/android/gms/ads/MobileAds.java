/* Stand-in for the Google Mobile Ads SDK (Admob): no ad network is reached. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        // Nothing to set up: no ad network is reached
    }
}
