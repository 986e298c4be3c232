/*
 * Reports whether an active network exists. It returns false when the connectivity service or the
 * active network is missing.
 */
package com.valtavo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Check Network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so callers may act before the
        // link is fully up.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
