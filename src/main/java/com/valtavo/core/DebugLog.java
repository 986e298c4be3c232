/*
 * Wraps android.util.Log, prefixing every tag with "DebugLog " and logging a null message as the
 * text NULL, at verbose or error level.
 */
package com.valtavo.core;

import android.util.Log;

public class DebugLog {
    public static void log(Object context, String msg) {
        String className = context != null ? "DebugLog " + context.getClass().getSimpleName() : "DebugLog ";
        logVerbose(className, msg);
    }

    public static void logVerbose(String className, String msg) {
        // A tag that already holds the prefix is left as is, so log() and logException(), which
        // add it themselves, do not double it.
        if (!className.contains("DebugLog ")) {
            className = "DebugLog " + className;
        }
        if (msg == null) {
            Log.v(className, "NULL");
        } else {
            Log.v(className, msg);
        }
    }

    public static void logError(String className, String msg) {
        if (!className.contains("DebugLog ")) {
            className = "DebugLog " + className;
        }
        if (msg == null) {
            Log.e(className, "NULL");
        } else {
            Log.e(className, msg);
        }
    }

    public static void logException(Object className, Exception ex) {
        logError(className != null ? "DebugLog " + className.getClass().getSimpleName() : "DebugLog ", Log.getStackTraceString(ex));
    }
}
