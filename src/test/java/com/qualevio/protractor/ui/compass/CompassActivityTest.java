/*
 * Feeds the compass screen fake sensor events and checks the dial and the heading text. Both
 * sensors are added to the shadow sensor manager before setup, so the activity finds them when it
 * registers. A flat gravity reading comes first, and each later magnetic reading sets the heading.
 * The dial's rotation is minus the heading taken between 0 and 360, and the text pairs a direction
 * name with that same number.
 */
package com.qualevio.protractor.ui.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassActivityTest {

    @Test
    public void dialTurnsWithAzimuthAndTextShowsHeadingAndDirection() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<CompassActivity> controller = Robolectric.buildActivity(CompassActivity.class);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetic);
        CompassActivity activity = controller.setup().get();
        // Gravity along +z alone means the device lies flat, face up.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 0, 9.81f}).build());

        // Lying flat, top pointing east: north lies to the device's left.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{-22, 0, -40}).build());
        // A heading of 90° turns the dial by −90.
        assertEquals(-90f, activity.findViewById(R.id.compass_dial).getRotation(), 0.01f);
        assertEquals("东 90°", ((TextView) activity.findViewById(R.id.compass_text)).getText().toString());
        // Runs pending main-thread work so the view is fully updated before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(activity, "compass");

        // Top pointing north-west: the azimuth is -45, shown as 315.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{15, 15, -40}).build());
        // The −45 azimuth is wrapped to 315 before use, so the dial turns by −315 rather than by
        // +45.
        assertEquals(-315f, activity.findViewById(R.id.compass_dial).getRotation(), 0.01f);
        assertEquals("西北 315°", ((TextView) activity.findViewById(R.id.compass_text)).getText().toString());
    }
}
