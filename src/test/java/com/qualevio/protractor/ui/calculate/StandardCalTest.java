/*
 * Drives the calculator activity by clicking its keys and reading the result line. A key string
 * becomes clicks through two parallel tables. The cases cover operator precedence, continuing from
 * a result, ignored second points, replaced operators, deletion, rounding and division by zero.
 * One activity serves a whole test, so every case starts from the state the previous one left.
 */
package com.qualevio.protractor.ui.calculate;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardCalTest {

    /**
     * The index of a character here picks the view id at the same index in IDS, so the two must
     * stay in the same order; a character not in this string gives index -1 and an
     * ArrayIndexOutOfBoundsException.
     */
    private static final String KEYS = "0123456789.+-x/=C<";
    private static final int[] IDS = {R.id.cal_0, R.id.cal_1, R.id.cal_2, R.id.cal_3, R.id.cal_4, R.id.cal_5,
            R.id.cal_6, R.id.cal_7, R.id.cal_8, R.id.cal_9, R.id.cal_point, R.id.cal_add, R.id.cal_sub,
            R.id.cal_mul, R.id.cal_div, R.id.cal_equal, R.id.cal_clear, R.id.cal_del};
    private StandardCal activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(StandardCal.class).setup().get();
    }

    /** Presses the keys ('x' times, '/' divide, '<' delete) and returns the result line. */
    private String press(String keys) {
        for (char key : keys.toCharArray()) {
            activity.findViewById(IDS[KEYS.indexOf(key)]).performClick();
        }
        return ((TextView) activity.findViewById(R.id.cal_result)).getText().toString();
    }

    @Test
    public void keysGiveRightResults() throws Exception {
        // Multiplication binds first: 3×2 gives 6, then 12+6 gives 18.
        assertEquals("18", press("12+3x2="));
        assertEquals("12+3×2=", ((TextView) activity.findViewById(R.id.cal_input)).getText().toString());
        Screens.save(activity, "calculator");
        // A digit after = starts anew, an operator goes on from the result.
        assertEquals("3.5", press("7/2="));
        assertEquals("7", press("x2="));
        // A second point in one number is ignored; a second operator replaces the first.
        assertEquals("1.3", press("C1.5.5-+-0.25="));
        // Deleting the 2 leaves 1, and 1+3 gives 4.
        assertEquals("4", press("C12<+3="));
        assertEquals("-5", press("C3-8="));
        assertEquals("-3", press("+2="));
        // Only the result is rounded to ten places, not each quotient.
        assertEquals("1", press("1/3x3="));
        assertEquals("0.6666666667", press("2/3="));
    }

    @Test
    public void divisionByZeroShowsErrorText() throws Exception {
        assertEquals("不能除以0", press("5/0="));
        Screens.save(activity, "calculator_error");
        // A digit after the error text starts a fresh calculation.
        assertEquals("6", press("8-2="));
    }
}
