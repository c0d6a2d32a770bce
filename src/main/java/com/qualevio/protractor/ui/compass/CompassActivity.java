/*
 * Compass screen driven by the shared orientation helper: the sensors run while the screen is in
 * front and stop when it pauses, and each reading rotates the dial image and rewrites the heading
 * text from the azimuth. Pitch and roll are ignored here.
 */
package com.qualevio.protractor.ui.compass;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.gradienter.GradienterSensorManager;

/**
 * Compass: the dial turns against the azimuth so its N mark keeps pointing north, and the text
 * shows the heading in degrees with its direction name.
 */
public class CompassActivity extends BaseActivity implements GradienterSensorManager.SensorCallback {

    private ImageView compass_dial;
    private TextView compass_text;
    private GradienterSensorManager manager;
    /**
     * 北, 东北, 东, ... one name for each 45° sector, starting at north.
     */
    private String[] directions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_layout);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.compass_title);
        compass_dial = findViewById(R.id.compass_dial);
        compass_text = findViewById(R.id.compass_text);
        // The array needs eight entries in sector order; the index below is taken modulo 8.
        directions = getResources().getStringArray(R.array.compass_directions);
        manager = new GradienterSensorManager(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and dropped in onPause, so no readings arrive while the screen is
        // hidden.
        manager.initSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        manager.unregister();
    }

    /**
     * x is the azimuth in degrees, -180..180 with 0 at north and 90 at east.
     */
    @Override
    public void refreshData(float x, float y, float z) {
        // Adding 360 before the modulo turns negative azimuths into 0..359; -90 gives 270.
        int heading = (Math.round(x) + 360) % 360;
        compass_dial.setRotation(-heading);
        // Each name covers 22.5° on both sides of its direction.
        String direction = directions[(int) ((heading + 22.5f) / 45) % 8];
        compass_text.setText(getString(R.string.compass_heading, direction, heading));
    }
}
