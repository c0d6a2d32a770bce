/*
 * Drives LoupeRealTimeActivity under Robolectric with a shadowed camera, shadowed sensors and a
 * device that reports GL ES 2.0 support, then checks what the screen shows, saves and starts.
 * setUp prepares shared host state before every test. launch builds the activity, with or without
 * the camera permission, and surfaceUp fires the preview surface callbacks that open the camera.
 * Input goes through touch and slide, which dispatch raw MotionEvents at computed points, and pick
 * drives the filter popup. Results are read back from TextViews, window brightness, camera
 * parameters, started intents and toasts, and shot idles the main looper before saving a
 * screenshot through Screens.
 */
package com.qualevio.protractor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;
import com.qualevio.protractor.adapter.MirrorPopAdapter;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.view.PreSurfaceView;
import com.qualevio.protractor.view.ProtractorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

/**
 * The camera protractor on the host's camera (ShadowCamera), sensors and a GL-capable device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class LoupeRealTimeActivityTest {
    /**
     * The Robolectric application, used for permissions, system services, strings and the latest
     * popup window.
     */
    private Application app;
    /**
     * Shadow sensors registered in setUp; sense addresses readings to them by reference.
     */
    private Sensor accel, magnet;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor in its lower
        // 16, so 0x20000 makes the ActivityManager report GL ES 2.0.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        SensorManager sm = app.getSystemService(SensorManager.class);
        // Added to the shadow SensorManager so that lookups by these types return them and
        // sendSensorEventToListeners can deliver events for them.
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(magnet);
        // The host's back camera: zoom up to 60, torch off (its parameters outlive a test).
        Camera camera = Camera.open(0);
        // setZoom(0) and FLASH_MODE_OFF reset whatever an earlier test changed. The zoom test's
        // readings of 30 and 15 are 0.5 and 0.25 of this max-zoom of 60.
        Camera.Parameters p = camera.getParameters();
        p.set("zoom-supported", "true");
        p.set("max-zoom", 60);
        p.setZoom(0);
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // Released before the activity opens the same camera itself.
        camera.release();
    }

    /**
     * With granted false the activity adds no preview and shows its own permission dialog instead,
     * as the first test checks; setup() takes the activity through create, start, resume and
     * visible.
     */
    private LoupeRealTimeActivity launch(boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        return Robolectric.buildActivity(LoupeRealTimeActivity.class).setup().get();
    }

    /** The host brings the preview surface up, which opens the camera. */
    private PreSurfaceView surfaceUp(LoupeRealTimeActivity a) {
        // The fake holder never creates a surface by itself, so each registered callback is handed
        // surfaceCreated by hand, followed by a 640x480 surfaceChanged.
        PreSurfaceView pv = (PreSurfaceView) ((LinearLayout) a.findViewById(R.id.preview_layout)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(pv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 640, 480);
        return pv;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are the same instant and meta state is 0; the view handles the
        // single-pointer event as if the window had delivered it.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Presses a slider at the point of the given fraction of its range, and lets go. */
    private static void slide(View v, float fraction) {
        float x, y;
        if (v instanceof SeekBar) {
            // For a SeekBar the track lies between the paddings: fraction 0.5 on a 400px bar with
            // 20px paddings lands at 20 + 0.5·360 = 200, which is mid-track.
            x = v.getPaddingLeft() + fraction * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
            y = v.getHeight() / 2f;
        } else {
            // Any other view is treated as a vertical slider whose track runs from 8dp above the
            // bottom to 8dp below the top, with 0 at the bottom. On a 212px view with r = 12,
            // fraction 0.35 gives y = 212 − 12 − 0.35·188 = 134.2.
            float r = UiUtil.dp2px(v.getContext(), 8);
            x = v.getWidth() / 2f;
            y = v.getHeight() - r - fraction * (v.getHeight() - 2 * r);
        }
        // A down followed at once by an up with no move, so the slider must take its value from
        // the press point alone.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static String text(LoupeRealTimeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertReadout(LoupeRealTimeActivity a, String... expected) {
        // Six readouts in layout order: the angle, 180° minus it, and 360° minus it, each given in
        // degrees and then radians.
        assertArrayEquals(expected, new String[]{text(a, R.id.degree), text(a, R.id.radian), text(a, R.id.sangle),
                text(a, R.id.sradian), text(a, R.id.fdegree), text(a, R.id.fradian)});
    }

    /** Lets the screen lay out what changed, then saves its picture. */
    private static void shot(LoupeRealTimeActivity a, String name) throws Exception {
        // Idling first runs the posted invalidations and layouts, so the picture reflects the last
        // input.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(a, name);
    }

    private void assertToast(int res) {
        // Only the most recent toast is compared, so earlier toasts in the same test do not
        // matter.
        assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private static int resOf(ImageView v) {
        // Identifies an icon by the resource id that its shadow drawable records, so swapping the
        // image resource shows up as a different id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opening_asksForCamera_grantedShowsPreview_deniedToasts() throws Exception {
        // Without the permission no preview view is added, and the confirm button of the
        // activity's own dialog issues the real permission request.
        LoupeRealTimeActivity a = launch(false);
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.preview_layout)).getChildCount());
        shot(a, "camera_permission");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Request code 0 is the code that the result calls below must echo.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // The denial is fed straight to the callback; it only toasts and leaves the screen open.
        a.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertToast(R.string.create_camera_failed);
        assertFalse(a.isFinishing());

        // Granting alone builds nothing. On the granted result the activity starts a fresh copy of
        // itself and finishes, so the preview appears on the new instance b.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(0, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(LoupeRealTimeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Built from the very intent the activity started, as the system would do.
        LoupeRealTimeActivity b = Robolectric.buildActivity(LoupeRealTimeActivity.class, restart).setup().get();
        assertEquals(1, ((LinearLayout) b.findViewById(R.id.preview_layout)).getChildCount());
        surfaceUp(b);
        // ShadowCamera records the id of each open; 0 shows that the surface callbacks opened the
        // back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void bothStyles_reportTheAngleBetweenTheirLines_changeSwapsAndKeepsIt() throws Exception {
        LoupeRealTimeActivity a = launch(true);
        View protractor = a.findViewById(R.id.protractor);
        View circle = a.findViewById(R.id.protractor1);
        // A fresh half-disc has its line at 0°, so the other two readouts are 180° (3.14) and 360°
        // (6.28).
        assertReadout(a, "0°", "0", "180°", "3.14", "360°", "6.28");

        // Half-disc style: pivot at the image's middle, 12dp above the bottom; the measuring line
        // is turned to 60°.
        float d = protractor.getHeight() / 2f;
        // With height h, d = h/2 and the pivot is at x = 2d = h. A touch d pixels out at 60° is at
        // (h + 0.5d, pivotY − 0.866d); screen y grows downward, so the sine is subtracted.
        float x = (float) (2 * d + d * Math.cos(Math.toRadians(60)));
        float y = (float) (2 * d - UiUtil.dp2px(a, 12) - d * Math.sin(Math.toRadians(60)));
        touch(protractor, MotionEvent.ACTION_DOWN, x, y);
        touch(protractor, MotionEvent.ACTION_UP, x, y);
        // The radian readouts agree with 3.14 and 6.28 minus the angle's 1.05: 3.14 − 1.05 = 2.09
        // and 6.28 − 1.05 = 5.23.
        assertReadout(a, "60°", "1.05", "120°", "2.09", "300°", "5.23");
        shot(a, "camera_halfdisc");
        // In a view taller than the scaled image, the image is drawn whole across its middle.
        ProtractorView tall = new ProtractorView(a);
        // EXACTLY specs force a 300x900 size whatever the layout parameters say; the sampled pixel
        // at x = 75, y = 470 lies 20px below the vertical middle and must not be transparent.
        tall.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        tall.layout(0, 0, 300, 900);
        Bitmap drawn = Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888);
        tall.draw(new Canvas(drawn));
        assertNotEquals(0, Color.alpha(drawn.getPixel(tall.getWidth() / 4, 470)));
        // Kept for the German-locale launch below, which touches the same point on a fresh
        // half-disc.
        float x60 = x, y60 = y;

        a.findViewById(R.id.realtime_change).performClick();
        // Idles so that anything the click posted has run before visibility and the stored setting
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, protractor.getVisibility());
        assertEquals(View.VISIBLE, circle.getVisibility());
        // Reading with a default of false and getting true proves the circle style was written;
        // the check on b below uses a default of true for the same reason.
        assertTrue(Myapp.mSettings.getBoolean("protractor_style_key", false));

        // Circle style: the red line starts straight up, the gray one to the right; the red
        // handle (half way out) is dragged round to 150° from the gray line.
        int cx = circle.getWidth() / 2, cy = circle.getHeight() / 2, half = cy / 2;
        // With half = cy/2, the press at (cx, cy − half) lands on the red handle. The move puts it
        // on the same radius at −150° in screen coordinates, (cx − 0.866·half, cy − 0.5·half),
        // which is up and left, 150° counterclockwise from the gray line.
        touch(circle, MotionEvent.ACTION_DOWN, cx, cy - half);
        x = (float) (cx + half * Math.cos(Math.toRadians(-150)));
        y = (float) (cy + half * Math.sin(Math.toRadians(-150)));
        touch(circle, MotionEvent.ACTION_MOVE, x, y);
        touch(circle, MotionEvent.ACTION_UP, x, y);
        // 150° gives 180 − 150 = 30° and 360 − 150 = 210°; in radians, 3.14 − 2.62 = 0.52 and 6.28
        // − 2.62 = 3.66.
        assertReadout(a, "150°", "2.62", "30°", "0.52", "210°", "3.66");
        shot(a, "camera_circle");

        // The next opening shows the chosen style; changing again goes back and is kept.
        LoupeRealTimeActivity b = launch(true);
        // b is a separate launch that shares Myapp.mSettings with a, so it opens in circle style.
        assertEquals(View.VISIBLE, b.findViewById(R.id.protractor1).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.protractor).getVisibility());
        b.findViewById(R.id.realtime_change).performClick();
        assertEquals(View.VISIBLE, b.findViewById(R.id.protractor).getVisibility());
        assertFalse(Myapp.mSettings.getBoolean("protractor_style_key", true));

        // A decimal comma is read back as one.
        Locale locale = Locale.getDefault();
        // The default locale is swapped only around this launch and restored in finally, so a
        // failing assertion cannot leave later tests formatting with a comma.
        Locale.setDefault(Locale.GERMANY);
        try {
            LoupeRealTimeActivity c = launch(true);
            // Only a down is sent; the readout already updates on it.
            touch(c.findViewById(R.id.protractor), MotionEvent.ACTION_DOWN, x60, y60);
            assertReadout(c, "60°", "1,05", "120°", "2,09", "300°", "5,23");
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void slidersSetBrightnessAndCameraZoom_zoomFailuresToast() throws Exception {
        LoupeRealTimeActivity a = launch(true);
        // The preview has to be up, because the zoom sliders act on the camera that surfaceUp
        // opened.
        PreSurfaceView pv = surfaceUp(a);

        slide(a.findViewById(R.id.dim_progress), 0.35f);
        assertEquals("35", text(a, R.id.dim_text));
        // Brightness follows the slider fraction: 35 shown becomes 0.35 in the window attributes.
        assertEquals(0.35f, a.getWindow().getAttributes().screenBrightness, 0.001f);

        slide(a.findViewById(R.id.zoom_progress), 0.5f);
        // The zoom slider spans 0 to the camera's max-zoom of 60, so 0.5 gives 30, and the preview
        // view applies it.
        assertEquals("30", text(a, R.id.zoom_text));
        assertEquals(30, pv.getZoom());

        // The adjust button reveals seek_root, a second pair of sliders for the same brightness
        // and zoom.
        a.findViewById(R.id.protractor_adjust).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.seek_root).getVisibility());
        slide(a.findViewById(R.id.set_seekbar_light), 0.7f);
        assertEquals("70", text(a, R.id.seek_zoom_light));
        assertEquals(0.7f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        slide(a.findViewById(R.id.set_seekbar_protractor), 0.25f);
        // 0.25 of 60 is 15, and the preview's zoom follows.
        assertEquals("15", text(a, R.id.seek_zoom_protractor));
        assertEquals(15, pv.getZoom());
        shot(a, "camera_adjust");

        // A camera without zoom answers 2; a closed camera answers 1.
        Camera.open(0).getParameters().set("zoom-supported", "false");
        // Now that the parameters deny zoom, the slider change only toasts.
        slide(a.findViewById(R.id.zoom_progress), 0.8f);
        assertToast(R.string.create_camera_failed3);
        // Calling surfaceDestroyed directly leaves the preview with no open camera for the next
        // zoom change.
        pv.surfaceDestroyed(pv.getHolder());
        slide(a.findViewById(R.id.set_seekbar_protractor), 0.5f);
        assertToast(R.string.create_camera_failed2);
    }

    @Test
    public void torchFreezeAndSwitch_workOnTheCamera_andToastWithoutOne() throws Exception {
        // Without the permission there is no camera, so each of the four buttons only toasts; the
        // two arrays pair each button with its message by index.
        LoupeRealTimeActivity none = launch(false);
        int[] ids = {R.id.realtime_flashlight, R.id.protractor_ka, R.id.realtime_switch, R.id.protractor_ocr};
        int[] toasts = {R.string.create_camera_failed, R.string.create_camera_failed, R.string.camera_switch_failed,
                R.string.create_camera_failed};
        for (int i = 0; i < ids.length; i++) {
            // Reset before each click so that a click which shows no toast cannot pass on the
            // previous one.
            ShadowToast.reset();
            none.findViewById(ids[i]).performClick();
            assertToast(toasts[i]);
        }
        // The filter popup still opens and records the pick when there is no camera.
        pick(none, 1);
        assertEquals(1, none.selectPos);
        // Closes the dialog that the permission-less launch left showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        LoupeRealTimeActivity a = launch(true);
        surfaceUp(a);
        ImageView torch = a.findViewById(R.id.realtime_flashlight);
        // The first click lights the icon and sets the camera to torch mode; the second click sets
        // the mode back to off.
        torch.performClick();
        assertEquals(R.drawable.flashlight_light, resOf(torch));
        // Reads the camera parameters that the activity wrote, which live on after the test as
        // setUp notes.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
        shot(a, "camera_torch");
        torch.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());

        ImageView ka = a.findViewById(R.id.protractor_ka);
        // Two clicks toggle the freeze icon to selected and back to plain.
        ka.performClick();
        assertEquals(R.drawable.protractor_ka_select, resOf(ka));
        ka.performClick();
        assertEquals(R.drawable.protractor_ka, resOf(ka));

        a.findViewById(R.id.realtime_switch).performClick();
        // The recorded ids equal the facing constants, back 0 and front 1, and each click
        // alternates between them.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        a.findViewById(R.id.realtime_switch).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    /** The host's camera hands over an empty JPEG, which only the legacy bitmap decoder turns into a picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void ocr_takesAPictureAndOpensOcrWithItsPath() {
        LoupeRealTimeActivity a = launch(true);
        surfaceUp(a);
        // The host's media store keeps the bytes written for the new picture.
        Uri picture = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // A one-element array lets the anonymous stream record the close from inside its override.
        boolean[] closed = {false};
        // close only sets the flag; a ByteArrayOutputStream keeps its bytes in any case, so stored
        // can still be read after the activity closes it.
        ByteArrayOutputStream stored = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // Writes to the picture URI go into stored. Reads get a new stream over a copy of whatever
        // stored holds at the time of the read.
        shadowOf(a.getContentResolver()).registerOutputStream(picture, stored);
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(stored.toByteArray()));

        // One click takes the picture, writes it through the resolver and starts OCRActivity.
        a.findViewById(R.id.protractor_ocr).performClick();
        Intent ocr = shadowOf(a).getNextStartedActivity();
        assertEquals(OCRActivity.class.getName(), ocr.getComponent().getClassName());
        // The type extra must be 1; 0 is what the getter returns when the extra is absent.
        assertEquals(1, ocr.getIntExtra("type", 0));
        assertTrue(stored.size() > 0);
        assertTrue(closed[0]);
        // The path extra names a file whose length equals the stored bytes, so the file holds the
        // whole written picture.
        assertEquals(stored.size(), new File(ocr.getStringExtra("path")).length());
    }

    @Test
    public void smallLevel_followsTheSensorReadings() throws Exception {
        LoupeRealTimeActivity a = launch(true);
        View level = a.findViewById(R.id.shuipinyi);
        // A magnetic reading comes first, then gravity straight along z, so the device lies flat
        // and nothing is filled.
        sense(magnet, 0, 20, -40);
        sense(accel, 0, 0, 9.81f);
        assertEquals(0, filledPixels(level));
        // Rolled by 30°: the level fills its tilted half.
        sense(accel, -4.905f, 0, 8.496f);
        // The new reading splits 9.81 as −9.81·sin 30° = −4.905 and 9.81·cos 30° = 8.496, so
        // gravity keeps its length and tilts 30° about the y axis.
        assertTrue(filledPixels(level) > 100);
        shot(a, "camera_level");
    }

    private void sense(Sensor sensor, float... values) {
        // Builds one event carrying the given sensor and values and sends it to every listener
        // registered with the shadow manager.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private static int filledPixels(View v) {
        // Draws the view into a bitmap of its own size and counts only pixels equal to one opaque
        // ARGB value; edge pixels in blended shades are left out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (int) java.util.Arrays.stream(pixels).filter(c -> c == 0xff018dca).count();
    }

    @Test
    public void mirrorPick_setsTheFilter_adjustRowOnlyForAnAdjustableOne() throws Exception {
        LoupeRealTimeActivity a = launch(true);
        surfaceUp(a);
        GPUImageView gpu = a.findViewById(R.id.gpuimage);
        View setLayout = a.findViewById(R.id.set_layout);

        // Entry 1 sets the Sobel edge filter, closes the popup and shows set_layout, the row whose
        // slider tunes that filter.
        PopupWindow pop = pick(a, 1);
        assertTrue(gpu.getFilter() instanceof GPUImageSobelEdgeDetectionFilter);
        assertFalse(pop.isShowing());
        assertEquals(View.VISIBLE, setLayout.getVisibility());
        // 0.8 reads 80 on this 0–100 slider.
        slide(a.findViewById(R.id.set_progress), 0.8f);
        assertEquals("80", text(a, R.id.set_text));
        shot(a, "camera_filter");

        // Entry 3 sets grayscale; with no adjustment for that filter, the row hides.
        pick(a, 3);
        assertTrue(gpu.getFilter() instanceof GPUImageGrayscaleFilter);
        assertEquals(View.GONE, setLayout.getVisibility());
    }

    /** Opens the filter popup, checks it marks the last pick, and picks the given entry. */
    private PopupWindow pick(LoupeRealTimeActivity a, int position) {
        // Each click opens a popup, and getLatestPopupWindow returns the newest one.
        a.findViewById(R.id.realtime_mirror).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertNotNull(pop);
        GridView grid = pop.getContentView().findViewById(R.id.mirror_grid);
        MirrorPopAdapter adapter = (MirrorPopAdapter) grid.getAdapter();
        // The adapter marks the previous pick: 0 before any pick and 1 after one. The helper
        // therefore needs a test's first pick to be entry 1, and every later pick to follow a pick
        // of 1.
        assertEquals(position == 1 ? 0 : 1, adapter.getSelectPos());
        // Passes the row view the adapter builds for the position, with the id equal to the
        // position, through the grid's item-click listener as a tap would.
        grid.performItemClick(adapter.getView(position, null, grid), position, position);
        // Idles so the dismissal and filter change that the click posted have run before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return pop;
    }
}
