/*
 * Listens to the accelerometer and the magnetometer and keeps the last reading of each; on every
 * event it rebuilds a rotation matrix, derives azimuth, pitch and roll, and passes them in degrees
 * to the callback. initSensor and unregister are meant to be called in pairs around the time
 * readings are needed, as the screens do in onResume and onPause. The arrays are reused from one
 * event to the next.
 */
package com.qualevio.protractor.ui.gradienter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

/**
 * Turns accelerometer and magnetic field readings into the device orientation in degrees, pitch
 * and roll along the screen's axes as the display is turned.
 */
public class GradienterSensorManager implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Display display;
    private final SensorCallback callback;
    /**
     * Last accelerometer reading; all zero until the first event arrives.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public GradienterSensorManager(Context context, SensorCallback callback) {
        this.callback = callback;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public void initSensor() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_UI);
    }

    public void unregister() {
        // Without a sensor argument this removes the listener from both sensors at once.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
        }
        // Runs on each event of either sensor with the other's last values; getRotationMatrix
        // returns false when it cannot build a matrix, for example in free fall, and then no
        // callback is made.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // getOrientation fills azimuth, pitch and roll in radians at indices 0, 1 and 2.
            float pitch = (float) Math.toDegrees(orientation[1]);
            float roll = (float) Math.toDegrees(orientation[2]);
            // Each quarter turn of the display (the device's top edge to the screen's left) puts
            // the device's right edge at the screen's top and its bottom edge at the screen's right.
            for (int turn = 0; turn < display.getRotation(); turn++) {
                // devicePitch keeps the old pitch because pitch is overwritten before roll needs
                // it.
                float devicePitch = pitch;
                pitch = roll;
                roll = -devicePitch;
            }
            // Only pitch and roll follow the display's turn; the azimuth is passed on as the
            // sensor gives it.
            callback.refreshData((float) Math.toDegrees(orientation[0]), pitch, roll);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface SensorCallback {
        /**
         * Azimuth, pitch and roll in degrees.
         */
        void refreshData(float x, float y, float z);
    }
}
