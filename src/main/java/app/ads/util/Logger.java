/*
 * Sends debug and error lines to Android's Log, always under the single tag held in TAG.
 */
package app.ads.util;

import android.util.Log;

/**
 * Logging for the ad wrappers and mediators, under one tag.
 */
public class Logger {
    private static final String TAG = "Ads";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }
}
