/*
 * Checks and asks for the right to add windows over other apps. When checkOverlaysPermission is
 * false, applyOverlays sends the user to settings; no result comes back, so callers have to check
 * again once the user returns.
 */
package com.qualevio.protractor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay ("draw over other apps") permission the floating loupe needs.
 */
public class AccessibilityUtil {

    /**
     * Whether the app may add overlay windows; granted at install before Android M.
     */
    public static boolean checkOverlaysPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Opens the system screen where the user allows this app to draw over other apps.
     */
    public static void applyOverlays(Activity activity) {
        // The package: Uri opens the settings page for this app alone instead of the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
