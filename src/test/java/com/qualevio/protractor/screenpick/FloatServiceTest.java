/*
 * Robolectric tests for FloatService's floating loupe overlay. The service is created and started,
 * and its overlay is found among the window manager's views by its screen_zoom child. Touch events
 * sent to the overlay then change its WindowManager.LayoutParams. A drag moves the overlay within
 * clamped bounds while the PathView lens draws the part of GBData.reader's frame beneath it. A tap
 * without movement starts LoupeScreenActivity in a new task. GBData.reader is static, so tearDown
 * clears it and destroys the service after every test.
 */
package com.qualevio.protractor.screenpick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.LoupeScreenActivity;
import com.qualevio.protractor.util.UiUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatServiceTest {

    /**
     * Set only by startLoupe; tearDown calls destroy on it, so every test must start the loupe or
     * tearDown throws.
     */
    private ServiceController<FloatService> loupe;
    /**
     * The event clock starts at the current uptime, and each touch adds 50 ms, so event times
     * always increase.
     */
    private long time = SystemClock.uptimeMillis();

    @After
    public void tearDown() {
        loupe.destroy();
        // Clearing the static reader stops one test's frame from reaching the next test.
        GBData.reader = null;
    }

    /** Starts the service as the system does on LoupeScreenActivity's request; returns its overlay. */
    private View startLoupe() {
        // Start flags are 0 and the start id is 1.
        loupe = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        // Runs whatever the service posts to the main looper within 700 ms, so the overlay has
        // been added before the window manager is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // The window manager can hold other views, so the overlay is picked out by its
            // screen_zoom child.
            if (view.findViewById(R.id.screen_zoom) != null) {
                return view;
            }
        }
        throw new AssertionError("no overlay");
    }

    private void touch(View overlay, int action, float rawX, float rawY) {
        time += 50;
        // MotionEvent.obtain gives the event the same raw and local coordinates. The 200 ms idle
        // lets updates posted by the handler run before positions are read.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, action, rawX, rawY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static WindowManager.LayoutParams params(View overlay) {
        return (WindowManager.LayoutParams) overlay.getLayoutParams();
    }

    @Test
    public void dragMovesLoupeWithinBoundsAndShowsScreenUnderIt() {
        // Stands in for the capture display: one frame, green left half and magenta right half.
        int screenW = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int screenH = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // The frame covers the whole display, so any lens position samples inside it; a capacity
        // of one image is enough for this single frame.
        GBData.reader = ImageReader.newInstance(screenW, screenH, PixelFormat.RGBA_8888, 1);
        Canvas frame = GBData.reader.getSurface().lockHardwareCanvas();
        frame.drawColor(Color.GREEN);
        Paint right = new Paint();
        right.setColor(Color.MAGENTA);
        frame.drawRect(screenW / 2f, 0, screenW, screenH, right);
        GBData.reader.getSurface().unlockCanvasAndPost(frame);

        View overlay = startLoupe();
        PathView lens = overlay.findViewById(R.id.screen_zoom);
        int size = lens.getLayoutParams().width;
        // At start the overlay is centred horizontally: x is half the screen width minus half the
        // lens width.
        assertEquals(screenW / 2 - size / 2, params(overlay).x);

        touch(overlay, MotionEvent.ACTION_DOWN, 200, 200);
        // A move far past the top-left corner is clamped. x stops at -RADIUS, and y stops at
        // -RADIUS minus the status bar height.
        touch(overlay, MotionEvent.ACTION_MOVE, 200 - screenW, 200 - 2 * screenH);
        assertEquals(-PathView.RADIUS, params(overlay).x);
        assertEquals(-PathView.RADIUS - UiUtil.getStatusBarHeight(RuntimeEnvironment.getApplication()), params(overlay).y);
        // Dragging leaves the overlay fully opaque.
        assertEquals(1f, overlay.getAlpha(), 0);
        // At the top-left the lens samples the green half.
        assertEquals(Color.GREEN, centreColour(lens));

        // Moving past the right edge clamps x at screenW, and the lens then samples the magenta
        // half.
        touch(overlay, MotionEvent.ACTION_MOVE, 200 + screenW, 200);
        assertEquals(screenW, params(overlay).x);
        assertEquals(Color.MAGENTA, centreColour(lens));
        touch(overlay, MotionEvent.ACTION_UP, 200 + screenW, 200);
        // Releasing after a drag starts no activity, unlike a tap.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void tapWithoutMovingOpensSettings() {
        View overlay = startLoupe();
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 100);
        touch(overlay, MotionEvent.ACTION_UP, 100, 100);
        // Down and up at the same point count as a tap and start the settings screen.
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoupeScreenActivity.class.getName(), settings.getComponent().getClassName());
        // The activity is started from the service's context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Colour of the lens up and left of its centre, beside the cross. */
    private static int centreColour(PathView lens) {
        // Measuring and laying out the lens explicitly gives it its LayoutParams size before
        // drawing, whatever state the overlay window's layout is in.
        int size = lens.getLayoutParams().width;
        lens.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        lens.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        lens.draw(new Canvas(bitmap));
        // The offset of RADIUS/4 up and left keeps the sample off the cross drawn at the centre.
        return bitmap.getPixel(size / 2 - PathView.RADIUS / 4, size / 2 - PathView.RADIUS / 4);
    }
}
