/*
 * Robolectric tests for LoupePictureActivity, the picture protractor. A DrawView draws over a
 * picture and readouts give the angle, its supplement and the full-turn angle in degrees and
 * radians. Buttons toggle a second free line, turn the protractor, move the settings bar and pick
 * a GPUImage filter, and two entry points load a picture from the gallery or the camera after
 * permission dialogs. Tests touch the DrawView at points placed relative to the pivot that pivot()
 * computes from its public fields, then read the TextViews and save screenshots through
 * Screens.save. Settings persist in Myapp.mSettings, and several tests open a second activity to
 * check what was kept.
 */
package com.qualevio.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;
import com.qualevio.protractor.adapter.MirrorPopAdapter;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.view.DrawView;
import com.qualevio.protractor.view.MirrorPopWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * The picture protractor on a GL-capable device (GPUImage's rendering itself does not run here).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LoupePictureActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // This reqGlEsVersion is given to the activity manager's device configuration, so code
        // that queries it finds a GL-capable device.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        // FileProvider caches its roots, an earlier test's data dir, in a static map: clear it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // setAccessible lets reflection read sCache whatever its access modifier; clearing it
        // forces FileProvider to rebuild its roots from this test's directories.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Opens the screen with its guide already dismissed. */
    private LoupePictureActivity launch() {
        // commit writes synchronously, so the activity built next already sees the guide as
        // dismissed.
        Myapp.mSettings.edit().putBoolean("picture_guide_key", true).commit();
        return open();
    }

    private LoupePictureActivity open() {
        // setup takes the activity through create, start, resume and visible, so its views are
        // attached before tests read them.
        return Robolectric.buildActivity(LoupePictureActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The pivot on the view: the picture's centre mapped through its matrix, then down to
     * bottomMargin above the bottom of the 2:1 protractor.
     */
    private static float[] pivot(DrawView dv) {
        // Half of bw and bh is mapped through dv.matrix into view coordinates. The point then
        // moves down by radius/4 minus bottomMargin; for example, with radius 540 and bottomMargin
        // 30 it moves 135 - 30 = 105 px down.
        float[] p = {dv.bw / 2, dv.bh / 2};
        dv.matrix.mapPoints(p);
        p[1] += dv.radius / 2 / 2 - dv.bottomMargin;
        return p;
    }

    /** A finger down and dragged, both points given from the pivot. */
    private static void drag(DrawView dv, float fromDx, float fromDy, float toDx, float toDy) {
        float[] c = pivot(dv);
        // All three events share one down time and are 20 ms apart.
        long t = SystemClock.uptimeMillis();
        // A down, a single move and an up make a one-step drag, so whatever the down point grabs
        // moves straight to the end point.
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c[0] + fromDx, c[1] + fromDy, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, c[0] + toDx, c[1] + toDy, 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, c[0] + toDx, c[1] + toDy, 0));
    }

    /** Drags the measuring line from a free spot to 30 degrees above the baseline. */
    private static void dragTo30(DrawView dv) {
        double r = Math.toRadians(30);
        // The end point lies 150 px from the pivot on a 30-degree ray, about (129.9, -75); a
        // negative y is above the pivot on screen.
        drag(dv, -10, -250, (float) (150 * Math.cos(r)), (float) (-150 * Math.sin(r)));
    }

    private static File png(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A single opaque colour is enough, because the tests check only the decoded size.
        b.eraseColor(0xff8bc34a);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Confirms the permission dialog PermissionUtil shows. */
    private static void confirmDialog() {
        // The latest dialog must be showing before its confirm_button is clicked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void dragMovesTheLine_fieldsShowAngleSupplementFullTurnAndRadians() throws Exception {
        LoupePictureActivity a = launch();
        // A fresh screen reads 0° before any drag.
        assertEquals("0°", text(a, R.id.degree));
        dragTo30(a.drawView);
        assertEquals("30°", text(a, R.id.degree));
        // The radian fields show two decimals. For example, 30° is about 0.5236 (shown as 0.52),
        // the supplement 150° is about 2.618 (2.62), and the full turn 360 - 30 = 330° is about
        // 5.760 (5.76).
        assertEquals("0.52", text(a, R.id.radian));
        assertEquals("150°", text(a, R.id.sangle));
        assertEquals("2.62", text(a, R.id.sradian));
        assertEquals("330°", text(a, R.id.fangle));
        assertEquals("5.76", text(a, R.id.fradian));
        shot(a, "picture_measure");

        // A decimal comma is read back as one.
        Locale locale = Locale.getDefault();
        // The finally block restores the default locale, so later tests format with a decimal
        // point.
        Locale.setDefault(Locale.GERMANY);
        try {
            LoupePictureActivity b = launch();
            dragTo30(b.drawView);
            assertEquals("0,52", text(b, R.id.radian));
            assertEquals("2,62", text(b, R.id.sradian));
            assertEquals("5,76", text(b, R.id.fradian));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void secondLineButton_togglesFreeMode_savedWithToast_angleBetweenTheLines() throws Exception {
        LoupePictureActivity a = launch();
        DrawView dv = a.drawView;
        View mode = a.findViewById(R.id.top_left_img1);
        // The first click turns regular mode off, saves regular_mode_key as false and toasts
        // regular_mode1; the next click reverses all three.
        mode.performClick();
        assertFalse(dv.isRegularMode());
        assertFalse(Myapp.mSettings.getBoolean("regular_mode_key", true));
        assertEquals(a.getString(R.string.regular_mode1), ShadowToast.getTextOfLatestToast());
        // The second line's handle starts 3/8 radius right of the pivot; it goes straight up.
        drag(dv, dv.getHandleDistance(), 0, 0, -150);
        // With the second line straight up at 90° and the first at 30°, the readout is the angle
        // between them: 90 - 30 = 60.
        dragTo30(dv);
        assertEquals("60°", text(a, R.id.degree));
        shot(a, "picture_free_mode");

        mode.performClick();
        assertTrue(dv.isRegularMode());
        assertTrue(Myapp.mSettings.getBoolean("regular_mode_key", false));
        assertEquals(a.getString(R.string.regular_mode), ShadowToast.getTextOfLatestToast());
        // In regular mode the angle is measured from the baseline again, so the same drag reads
        // 30.
        dragTo30(dv);
        assertEquals("30°", text(a, R.id.degree));

        mode.performClick();
        // Moved by its arrow in free mode, then resized and set back, it shows the same lines (one
        // step, which keeps the bottom margin that the readout takes before the bar sets it).
        float arrowDy = dv.bottomMargin - UiUtil.dp2px(a, 20);
        // The drag grabs a point a quarter radius right of the pivot and arrowDy below it. It then
        // moves that point 40 px left and 60 px up.
        drag(dv, dv.radius / 4f, arrowDy, dv.radius / 4f - 40, arrowDy - 60);
        String moved = text(a, R.id.degree);
        SeekBar size = a.findViewById(R.id.set_seekbar_size);
        // Setting 49 and then 50 forces a change, because setProgress with the current value
        // notifies no listener; the readout must match the one after the move.
        size.setProgress(49);
        size.setProgress(50);
        assertEquals(moved, text(a, R.id.degree));
    }

    @Test
    public void turnButton_turnsTheProtractor0_90_180_270_0() throws Exception {
        LoupePictureActivity a = launch();
        View turn = a.findViewById(R.id.top_left_img);
        // Straight below the pivot is 90 degrees from the baseline, but on it once turned by 90.
        drag(a.drawView, -10, -250, 0, 150);
        // Before any turn, straight down from the pivot reads 90°.
        assertEquals("90°", text(a, R.id.degree));
        float[] seen = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each click adds 90 to currRotation and wraps at 360, so the recorded values are 90,
            // 180, 270, 0.
            turn.performClick();
            seen[i] = a.currRotation;
            if (i == 0) {
                // Only after the first turn does the same drag end on the baseline and read 0°;
                // later turns are checked by rotation alone.
                drag(a.drawView, -10, -250, 0, 150);
                assertEquals("0°", text(a, R.id.degree));
                shot(a, "picture_turned");
            }
        }
        assertEquals("[90.0, 180.0, 270.0, 0.0]", java.util.Arrays.toString(seen));
    }

    @Test
    public void positionButton_movesTheBarBelowTheTopBarAndBack_keptForTheNextOpening() throws Exception {
        LoupePictureActivity a = launch();
        View bar = a.findViewById(R.id.setting_layout);
        View top = a.findViewById(R.id.top_layout);
        View root = (View) bar.getParent();
        // At first the bar's bottom is the parent's bottom edge.
        assertEquals(root.getHeight(), bar.getBottom());
        a.findViewById(R.id.set_position).performClick();
        // Idling runs the layout pass after the rule change, before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top.getBottom(), bar.getTop());
        // The bar's new place is saved as relativeposition 1.
        assertEquals(1, Myapp.mSettings.getInt("relativeposition", 0));
        shot(a, "picture_bar_top");

        LoupePictureActivity b = launch();
        // A second opening restores the saved place through the bar's rules: BELOW top_layout, and
        // no ALIGN_PARENT_BOTTOM (getRule gives 0 for an unset rule).
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.findViewById(R.id.setting_layout).getLayoutParams();
        assertEquals(R.id.top_layout, lp.getRule(RelativeLayout.BELOW));
        assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Clicking again moves the bar back to the bottom and saves 0.
        b.findViewById(R.id.set_position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View barB = b.findViewById(R.id.setting_layout);
        assertEquals(((View) barB.getParent()).getHeight(), barB.getBottom());
        assertEquals(0, Myapp.mSettings.getInt("relativeposition", 1));
    }

    @Test
    public void sizeBar_setsTheRadius_shownBesideIt() {
        LoupePictureActivity a = launch();
        SeekBar size = a.findViewById(R.id.set_seekbar_size);
        // It starts at 50, the full width of 540 px: half the width plus 50 hundredths.
        assertEquals(50, size.getProgress());
        // At 50 the radius is 270 + 50 * 540 / 100 = 540, the width of 360 dp at hdpi's 1.5 scale.
        assertEquals("540", text(a, R.id.seek_zoom_size));
        size.setProgress(20);
        // At 20 the radius is 270 + 20 * 540 / 100 = 378, and the label beside the bar shows it.
        assertEquals(270 + 20 * 540 / 100, a.drawView.radius);
        assertEquals("378", text(a, R.id.seek_zoom_size));
    }

    @Test
    public void galleryPick_afterStorageAccess_replacesThePicture_unreadablePathShowsFailure() throws Exception {
        LoupePictureActivity a = launch();
        ShadowActivity sa = shadowOf(a);
        // The host's shared storage, not yet open to the app: the dialog leads to the all-files
        // access settings page first.
        ShadowEnvironment.addExternalDir("sdcard");
        // MODE_DEFAULT leaves all-files access not granted, so the first click shows the dialog
        // and then opens the settings page.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        a.findViewById(R.id.top_right_img1).performClick();
        confirmDialog();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, sa.getNextStartedActivity().getAction());
        // Once access is granted, the next click opens the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        a.findViewById(R.id.top_right_img1).performClick();
        // The picker is started for a result, and the intent is kept so the result can be matched
        // to it.
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = png(new File(a.getCacheDir(), "picked.png"), 300, 200);
        // The result's data URI names the written file, and the screen replaces its picture with
        // the decoded 300 by 200 bitmap.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(300, a.drawView.getBitmap().getWidth());
        assertEquals(200, a.drawView.getBitmap().getHeight());
        shot(a, "picture_gallery");

        a.findViewById(R.id.gallery).performClick();
        pick = sa.getNextStartedActivityForResult().intent;
        // The URI names a file that was never written, so loading fails: a get_pic_failed toast,
        // and the 300 px picture stays.
        sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a.getCacheDir(), "gone.png"))));
        assertEquals(a.getString(R.string.get_pic_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(300, a.drawView.getBitmap().getWidth());
    }

    @Test
    public void cameraPhoto_afterCameraPermission_replacesThePicture_denialShowsFailure() throws Exception {
        Myapp.mSettings.edit().putBoolean("picture_guide_key", true).commit();
        ActivityController<LoupePictureActivity> controller = Robolectric.buildActivity(LoupePictureActivity.class).setup();
        LoupePictureActivity a = controller.get();
        ShadowActivity sa = shadowOf(a);
        a.findViewById(R.id.top_right_img).performClick();
        confirmDialog();
        // Confirming asks for CAMERA. The permission screen is taken off the queue so later checks
        // see only what the screen itself starts.
        assertEquals(Manifest.permission.CAMERA, sa.getLastRequestedPermission().requestedPermissions[0]);
        sa.getNextStartedActivityForResult(); // the system's permission screen
        // A denial toasts create_camera_failed1 and starts no capture.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(a.getString(R.string.create_camera_failed1), ShadowToast.getTextOfLatestToast());
        assertEquals(null, sa.getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A grant makes the same callback start ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT URI.
        a.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = sa.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The camera app writes its photo where the screen asked (files/images/default.jpg).
        png(new File(a.getFilesDir(), "images/default.jpg"), 240, 320);
        // The result carries no data; the screen reads the photo from the output path it handed
        // out.
        sa.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(240, a.drawView.getBitmap().getWidth());
        assertEquals(320, a.drawView.getBitmap().getHeight());

        // The system recreates the screen while the camera app is open: the photo still arrives.
        a.findViewById(R.id.camera).performClick();
        assertNotNull(sa.getNextStartedActivityForResult());
        png(new File(a.getFilesDir(), "images/default.jpg"), 200, 100);
        // recreate replaces the activity, and the result goes to the new instance; it still loads
        // the 200 px photo, so the output path must survive recreation.
        a = controller.recreate().get();
        a.onActivityResult(11, Activity.RESULT_OK, null);
        assertEquals(200, a.drawView.getBitmap().getWidth());
    }

    @Test
    public void filterButton_popupPicksAFilter_marksIt_toneBarOnlyForAnAdjustableOne() throws Exception {
        LoupePictureActivity a = launch();
        View tone = a.findViewById(R.id.tone_seekbar);
        // The tone controls stay hidden until an adjustable filter is picked.
        assertEquals(View.GONE, tone.getVisibility());
        // The first popup marks entry 0; picking entry 1 shows the tone bar, its size label and
        // its image.
        pick(a, 0, 1);
        assertEquals(View.VISIBLE, tone.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tone_size).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tone_img).getVisibility());
        shot(a, "picture_filter");
        // The next popup marks entry 1, and picking entry 2 hides the tone bar again.
        pick(a, 1, 2);
        assertEquals(View.GONE, tone.getVisibility());

        // A new picture under the filter: the tone bar renders that one, not the released old one.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.findViewById(R.id.camera).performClick();
        png(new File(a.getFilesDir(), "images/default.jpg"), 240, 320);
        // A photo taken while entry 2 is active replaces a.mBitmap.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Field image = GPUImage.class.getDeclaredField("currentBitmap");
        image.setAccessible(true);
        // GPUImage's currentBitmap must be the very object held in a.mBitmap, and still
        // unrecycled, so a tone change renders the new picture.
        assertSame(a.mBitmap, image.get(a.gpuImage));
        assertFalse(a.mBitmap.isRecycled());

        // Each entry hands on its own filter and name.
        Object[] got = new Object[3];
        // A popup built directly with its own listener records the filter, name and position it
        // passes on.
        MirrorPopWindow pop = new MirrorPopWindow(a, 3, (filter, name, position) -> {
            got[0] = filter;
            got[1] = name;
            got[2] = position;
        });
        GridView grid = pop.getContentView().findViewById(R.id.mirror_grid);
        // The clicked view is null, and both the position and the id are 2.
        grid.performItemClick(null, 2, 2);
        assertTrue(got[0] instanceof GPUImageSketchFilter);
        assertEquals(a.getString(R.string.sketch), got[1]);
        assertEquals(2, got[2]);
    }

    /** Opens the filter popup, checks it marks the last pick, and picks the given entry. */
    private void pick(LoupePictureActivity a, int marked, int position) throws Exception {
        a.findViewById(R.id.top_right_img2).performClick();
        // The popup that top_right_img2 just opened is the app's latest popup window.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        GridView grid = pop.getContentView().findViewById(R.id.mirror_grid);
        MirrorPopAdapter adapter = (MirrorPopAdapter) grid.getAdapter();
        // The popup offers four filters, and its mark shows the previous pick.
        assertEquals(4, adapter.getCount());
        assertEquals(marked, adapter.getSelectPos());
        try {
            // The entry's inflated view is passed so the click goes through the grid's normal item
            // path.
            grid.performItemClick(adapter.getView(position, null, grid), position, position);
        } catch (LinkageError noEgl) {
            // setMirror handed the filter to GPUImage, whose rendering needs EGL, which the host lacks.
        }
        // The mark must move to the picked entry even when the catch swallowed a LinkageError.
        assertEquals(position, adapter.getSelectPos());
    }

    /** Saves the screen after a layout pass, as the next frame shows it. */
    private static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The capture follows the idle, so it shows the state after pending layout.
        Screens.save(a, name);
    }

    @Test
    public void guide_showsUntilTappedOnce() throws Exception {
        // open() skips launch()'s flag, so the guide shows on this opening.
        LoupePictureActivity a = open();
        View guide = a.findViewById(R.id.guide_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        shot(a, "picture_guide");
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        // One tap hides the guide, and a later opening starts with it hidden, so the dismissal is
        // saved.
        assertEquals(View.GONE, open().findViewById(R.id.guide_layout).getVisibility());
    }
}
