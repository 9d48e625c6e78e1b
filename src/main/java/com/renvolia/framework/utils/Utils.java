/*
 * Static helpers: the network checks read the active NetworkInfo, the version lookups read this
 * app's PackageInfo and fall back to an empty name or code 0, and dpToPx scales by display
 * density.
 */
package com.renvolia.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class Utils {

    public static boolean isNetworkWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // True only for an active, connected Wi-Fi network; mobile data or no network gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network, so both callers then return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The version of the app's package; caller is the class asking, named in the log when the
     * package cannot be read.
     */
    public static String getVersionName(Context context, Class<?> caller) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Log tags each line with its calling class, which here is Utils, so the asking class
            // goes into the message.
            Log.e(caller.getSimpleName() + ": " + e.getMessage());
            return "";
        }
    }

    public static int getVersionCode(Context context, Class<?> caller) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(caller.getSimpleName() + ": " + e.getMessage());
            return 0;
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: at density 1.5, 10 dp gives 15 px and 3 dp gives 4.5,
        // rounded to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
