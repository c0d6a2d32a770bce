/*
 * Reads the navigation bar height from the framework's own dimension resource.
 */
package com.qualevio.protractor.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Size of the system navigation bar.
 */
public class NavigationBarUtil {

    /**
     * Height of the navigation bar in pixels, from the system dimension; 0 when it has none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no dimension of that name, hence the id >
        // 0 test.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
