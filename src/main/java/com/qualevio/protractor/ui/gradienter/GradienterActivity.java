/*
 * Level screen: onResume starts the orientation sensors and onPause stops them, and every reading
 * goes to the level view, which is then redrawn.
 */
package com.qualevio.protractor.ui.gradienter;

import android.os.Bundle;
import android.widget.TextView;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;

/**
 * Bubble level: a full-size SmallGradienterView fed with the device orientation while the screen
 * is shown.
 */
public class GradienterActivity extends BaseActivity implements GradienterSensorManager.SensorCallback {

    private SmallGradienterView gradienter;
    private GradienterSensorManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gradienter_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.gradienter_title);
        gradienter = findViewById(R.id.gradienter);
        // The activity is both the context for the sensors and the callback that receives their
        // readings.
        manager = new GradienterSensorManager(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manager.initSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.unregister();
    }

    @Override
    public void refreshData(float x, float y, float z) {
        // Fed as LoupeRealTimeActivity feeds its small level: roll, then the negated pitch.
        gradienter.setYZValue(z, -y);
        // invalidate asks for a redraw, so the bubble follows each reading.
        gradienter.invalidate();
    }
}
