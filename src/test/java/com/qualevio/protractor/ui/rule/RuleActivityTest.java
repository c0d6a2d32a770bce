/*
 * Robolectric tests of RuleActivity, run with native graphics so the ruler is really measured and
 * drawn. The first test forces a landscape configuration, turns millimetres into pixels from the
 * display's xdpi and feeds touches through a helper that dispatches MotionEvents to the RulerView,
 * then reads its lengthText before and after the reset button. The second test drives one
 * ActivityController through clicks on the orientation button and recreations, always reading the
 * current instance through controller.get().
 */
package com.qualevio.protractor.ui.rule;

import static org.junit.Assert.assertEquals;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuleActivityTest {

    @Test
    public void touchMeasuresInRealUnitsAndResetReturnsToZero() throws Exception {
        // Sets the simulated device to landscape before the activity is built, so it is created in
        // that configuration.
        RuntimeEnvironment.setQualifiers("+land");
        RuleActivity activity = Robolectric.buildActivity(RuleActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("尺子", ((TextView) activity.findViewById(R.id.top_title)).getText().toString());
        RulerView ruler = activity.findViewById(R.id.ruler);
        // There are 25.4 mm per inch, so a display of 160 xdpi gives about 6.30 px per millimetre.
        float pxPerMm = ruler.getResources().getDisplayMetrics().xdpi / 25.4f;

        // x is counted from the ruler's PADDING. The test expects 35.0 after moving to 35 mm, not
        // the 25 mm between the two touches, so the reading is the last touch's offset from
        // PADDING. The centimetre value is that divided by 10, with two decimals.
        touch(ruler, MotionEvent.ACTION_DOWN, ruler.PADDING + 10 * pxPerMm);
        touch(ruler, MotionEvent.ACTION_MOVE, ruler.PADDING + 35 * pxPerMm);
        assertEquals("35.0 毫米（3.50 厘米）", ruler.lengthText);
        Screens.save(activity, "ruler");

        activity.findViewById(R.id.ruler_reset).performClick();
        assertEquals("0.0 毫米（0.00 厘米）", ruler.lengthText);
    }

    @Test
    public void orientationButtonTurnsToPortraitAndBackAcrossRecreation() {
        ActivityController<RuleActivity> controller = Robolectric.buildActivity(RuleActivity.class).setup();
        controller.get().findViewById(R.id.ruler_change).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        // recreate() swaps in a new activity, so this assert shows that the portrait choice
        // carries over to the new instance.
        controller.recreate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        controller.get().findViewById(R.id.ruler_change).performClick();
        controller.recreate();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
    }

    /**
     * Both event times are now, and y is always 40. Only x changes between calls.
     */
    private static void touch(RulerView ruler, int action, float x) {
        long now = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 40, 0));
    }
}
