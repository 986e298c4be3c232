/*
 * Static helpers that read the app's version name and open a store page or any URL through an
 * ACTION_VIEW intent.
 */
package com.valtavo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valtavo.core.DebugLog;

public class AppInfo {

    /**
     * The manifest's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logException("AppInfo", e);
            return "";
        }
    }

    public static void openStorePage(Context context, String packageName) {
        // Builds a market: URI and hands it to openUrl, so it opens only where an installed app
        // handles that scheme.
        openUrl(context, "market://details?id=" + packageName);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the context is not an activity, such as the application, which cannot start
        // an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
