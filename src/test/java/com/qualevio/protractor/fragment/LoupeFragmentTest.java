/*
 * Clicks the tiles of MainActivity's tools page and checks which screen each one starts. For the
 * OCR and audio tiles, it also checks the permission dialog and request that come first. Every
 * test gets a fresh MainActivity. Started intents are read back from the shadow's queue, where
 * each read removes the intent it returns.
 */
package com.qualevio.protractor.fragment;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.LoupePictureActivity;
import com.qualevio.protractor.ui.LoupeRealTimeActivity;
import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.ui.OCRActivity;
import com.qualevio.protractor.ui.audio.AudioCheckActivity;
import com.qualevio.protractor.ui.calculate.StandardCal;
import com.qualevio.protractor.ui.compass.CompassActivity;
import com.qualevio.protractor.ui.gradienter.GradienterActivity;
import com.qualevio.protractor.ui.rule.RuleActivity;
import com.qualevio.protractor.util.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoupeFragmentTest {

    private MainActivity activity;

    @Before
    public void showToolsPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns null when the click started nothing, which is how the permission tests see that the
     * dialog came first.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void confirmPermissionDialog(int reason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's main text must equal the given reason string, which shows which permission
        // is being explained.
        assertEquals(activity.getString(reason), ((TextView) dialog.findViewById(R.id.main_text)).getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void tilesStartTheirScreens() {
        // These are parallel arrays: tiles[i] must start screens[i].
        int[] tiles = {R.id.realtime_root, R.id.imagerate_root, R.id.screen_root, R.id.compass, R.id.rule, R.id.standardcal};
        Class<?>[] screens = {LoupeRealTimeActivity.class, LoupePictureActivity.class, GradienterActivity.class,
                CompassActivity.class, RuleActivity.class, StandardCal.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each click consumes its own intent, so the next pass of the loop reads only the next
            // tile's.
            assertEquals(screens[i].getName(), clickAndGetStarted(tiles[i]).getComponent().getClassName());
        }
    }

    @Test
    public void ocrTileAsksForStorageThenOpensOcr() {
        // The device's shared storage, and all-files access not yet given to the app.
        ShadowEnvironment.addExternalDir("sdcard");
        // MODE_DEFAULT leaves all-files access unset for this app, so the tile shows the
        // explanation dialog first.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertNull(clickAndGetStarted(R.id.ocr_img_root));
        confirmPermissionDialog(R.string.permission_reason5);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Confirming opens the all-files access settings for a result, under PermissionUtil's
        // request code, instead of making a runtime request.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(PermissionUtil.MANAGE_REQUEST_CODE, settings.requestCode);

        // Once the permission is granted in the shadow application, the same click skips the
        // dialog and opens OCR directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        Intent ocr = clickAndGetStarted(R.id.ocr_img_root);
        assertEquals(OCRActivity.class.getName(), ocr.getComponent().getClassName());
        // type 0 must be present; the default of -1 tells a missing extra apart.
        assertEquals(0, ocr.getIntExtra("type", -1));

        // Before Android 11 the grant comes back as a permission result.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant answered under request code 0 also starts OCR.
        assertEquals(OCRActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioTileAsksForMicrophoneThenOpensDecibelMeter() {
        // Nothing starts until microphone access is granted; the dialog explains the request
        // first.
        assertNull(clickAndGetStarted(R.id.audiocheck));
        confirmPermissionDialog(R.string.permission_reason7);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 1 must be the code the activity answers in onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);

        // Answering code 1 with a grant starts the decibel meter.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioCheckActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
