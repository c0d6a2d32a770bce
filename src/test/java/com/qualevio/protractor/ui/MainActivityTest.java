/*
 * Checks MainActivity's three tabs and how it forwards permission results: each tab click puts one
 * fragment in main_content and selects that tab, and a result reaches only the page on show.
 */
package com.qualevio.protractor.ui;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.qualevio.protractor.R;
import com.qualevio.protractor.fragment.LoupeFragment;
import com.qualevio.protractor.fragment.MarketFragment;
import com.qualevio.protractor.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void assertPage(MainActivity activity, int tabId, Class<? extends Fragment> page) {
        // Idles so the fragment transaction the click committed has run; a single child shows that
        // pages replace each other rather than stack.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isInstance(activity.getFragmentManager().findFragmentById(R.id.main_content)));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.main_content)).getChildCount());
        assertTrue(activity.findViewById(tabId).isSelected());
    }

    @Test
    public void threeTabsShowOnePageEach() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertPage(activity, R.id.tab_tools, LoupeFragment.class);
        activity.findViewById(R.id.tab_market).performClick();
        assertPage(activity, R.id.tab_market, MarketFragment.class);
        activity.findViewById(R.id.tab_my).performClick();
        assertPage(activity, R.id.tab_my, MyFragment.class);
        activity.findViewById(R.id.tab_tools).performClick();
        assertPage(activity, R.id.tab_tools, LoupeFragment.class);
    }

    @Test
    public void permissionResultReachesTheShownPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        activity.findViewById(R.id.tab_market).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Request code 1 with RECORD_AUDIO denied: on the market page nothing toasts.
        activity.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.tab_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same result on the tools page toasts sdcard_per_str, so the activity hands it only
        // to the current page.
        activity.onRequestPermissionsResult(1, audio, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.sdcard_per_str), ShadowToast.getTextOfLatestToast());
    }
}
