// Stand-in for the chat SDK (org.chat21.android): facts about the app from the PackageManager.
package org.chat21.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * App name and version.
 */
public class ChatUtils {

    /** The app's versionName, or null when the package is not found. */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's label. */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }
}
