/*
 * Checks the spirit level screen by sending fake accelerometer and magnetic readings, then reading
 * both the view's degree value and its drawn pixels. The level is rendered into a bitmap, and the
 * pixels in the half-disc colour are counted and summed around the centre. That shows whether a
 * bubble is drawn and on which side. Sensors are registered in the shadow manager before each
 * activity is built. The tests also check that the listeners go away with the activity and that
 * the display rotation changes which screen corner a tilt maps to.
 */
package com.qualevio.protractor.ui.gradienter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradienterActivityTest {

    /** The colour of the level's tilted half-disc. */
    private static final int BUBBLE_FILL = 0xff018dca;

    /**
     * Created per test instance, so each test registers fresh sensor objects with the manager.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowSensorManager sensors;

    @Before
    public void addSensors() {
        // Runs before the activity is built, so the activity finds both sensors when it registers
        // its listeners.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
    }

    @Test
    public void tiltShowsBubbleAndDegreesLevelShowsOutlineLeavingUnregisters() throws Exception {
        ActivityController<GradienterActivity> controller = Robolectric.buildActivity(GradienterActivity.class);
        GradienterActivity activity = controller.setup().get();
        assertFalse(sensors.getListeners().isEmpty());
        SmallGradienterView level = activity.findViewById(R.id.gradienter);

        // Sent before the tilt, so both kinds of reading are present when the accelerometer events
        // arrive.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{0, 22, -40}).build());
        // Top edge raised: gravity (0, 3, 4) is a pitch of -36.87°.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 3, 4}).build());
        // The view keeps the tilt's magnitude in whole degrees: 36.87 becomes 36.
        assertEquals(36, level.value);
        // This tilt draws half-disc pixels.
        assertTrue(bubblePixels(level) > 0);
        Screens.save(activity, "gradienter_tilt");

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, 9.81f}).build());
        // Gravity straight along z is level: the value is 0 and no fill pixels are drawn, only the
        // outline.
        assertEquals(0, level.value);
        assertEquals(0, bubblePixels(level));
        Screens.save(activity, "gradienter_level");

        controller.pause().stop().destroy();
        // After destroy no listener is left registered.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void crescentMarksTheLoweredSideOfTheScreen() {
        SmallGradienterView level = Robolectric.setupActivity(GradienterActivity.class).findViewById(R.id.gradienter);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{0, 22, -40}).build());
        // Top-right corner raised: the crescent is at the bottom-left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{3, 3, 4}).build());
        // The signs are screen x and y, with y growing downward, so −1, 1 means left of and below
        // the centre.
        assertArrayEquals(new int[]{-1, 1}, bubbleSide(level));

        // The same tilt on a display turned a quarter (the device's top edge to the screen's
        // left) raises the screen's top-left corner.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The same gravity is sent again after rotating, so the view recomputes with the new
        // rotation.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{3, 3, 4}).build());
        // The crescent is now right of and below the centre, opposite the raised top-left corner.
        assertArrayEquals(new int[]{1, 1}, bubbleSide(level));
    }

    /** The side of the centre where the half-disc shows, as the signs of x and y on screen. */
    private static int[] bubbleSide(SmallGradienterView view) {
        long[] bubble = bubble(view);
        // Only the signs of the summed offsets are used, so the side is found without dividing by
        // the pixel count.
        return new int[]{Long.signum(bubble[1]), Long.signum(bubble[2])};
    }

    private static int bubblePixels(SmallGradienterView view) {
        // The first element of the bubble array, the pixel count, cast to int.
        return (int) bubble(view)[0];
    }

    /** The half-disc's pixels: their count, and the sums of their offsets from the centre. */
    private static long[] bubble(SmallGradienterView view) {
        // The view's current size is used, so it must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        long[] bubble = new long[3];
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact colour matches count, so blended edge pixels of another value are
                // left out.
                if (bitmap.getPixel(x, y) == BUBBLE_FILL) {
                    bubble[0]++;
                    // Doubled offsets centre on zero without halving: for a width of 100, x = 10
                    // gives −80 and x = 90 gives 80.
                    bubble[1] += 2 * x - view.getWidth();
                    bubble[2] += 2 * y - view.getHeight();
                }
            }
        }
        return bubble;
    }
}
