/*
 * Drives StartActivity through its agreement dialog and timed wait, then opens MainActivity with
 * the intent StartActivity launched, saving a picture at each step through Screens. Time moves
 * only when the test idles the main looper, so the waits cost no real time.
 */
package com.qualevio.protractor;

import android.content.Intent;
import android.os.Looper;

import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a fresh install would, on Robolectric as its host:
 * `mvn test -Dtest=StartExample`. Pictures of each screen go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // setup runs create, start and resume and makes the window visible, so it has a size
        // before it is saved.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("agreement: " + Screens.save(start, "start-agreement"));
        // Confirming the latest dialog, the agreement one, moves the screen on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        System.out.println("countdown: " + Screens.save(start, "start-countdown"));
        // By now 6.5 s have passed since the confirm. StartActivity must have started an activity
        // by then, or buildActivity below gets a null intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("main: " + Screens.save(main, "main"));
    }
}
