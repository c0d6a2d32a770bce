/*
 * Hosts the ruler screen and keeps the user's orientation choice in isLandscape, which starts as
 * landscape. The flag is saved under "islandscape", so the activity recreated after each
 * orientation request reapplies the same choice. rulerChange flips the orientation and rulerReset
 * moves the ruler back to its start position.
 */
package com.qualevio.protractor.ui.rule;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;

public class RuleActivity extends BaseActivity {

    private RulerView ruler;
    boolean isLandscape = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each requested orientation change recreates the activity, and without this restore the
        // toggle would fall back to landscape.
        if (savedInstanceState != null) {
            isLandscape = savedInstanceState.getBoolean("islandscape");
        }
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setFullScreen(false);//取消沉浸式模式
        setContentView(R.layout.ruler_layout);
        ruler = findViewById(R.id.ruler);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("islandscape", isLandscape);
    }

    @Override
    public void onBackPressed() {
        finish();
        // After finishing, a sensor-driven portrait orientation is requested, but only on API 27
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Changing the requested orientation recreates the activity, and onSaveInstanceState carries
     * the new flag across.
     */
    public void rulerChange(View view) {
        if (isLandscape) {
            isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void rulerReset(View view) {
        if (ruler!=null){
            // Feeds a touch start at the ruler's PADDING x and y 0, then forces a redraw so the
            // reset position shows at once.
            ruler.onTouchBegin(ruler.PADDING, 0);
            ruler.invalidate();
        }
    }

}
