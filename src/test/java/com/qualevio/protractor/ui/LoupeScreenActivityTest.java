/*
 * Tests LoupeScreenActivity, which controls the floating screen loupe that FloatService runs: the
 * overlay-permission switch, the open/close button that first asks for screen-capture consent, and
 * two bars that set the static PathView.RADIUS and PathView.factor. start builds and resumes the
 * activity and then advances the main looper by 800 ms, and overlays reads the views FloatService
 * added to the shadow WindowManager. FloatService.isStart, RADIUS and factor are static, so their
 * starting values are captured per test instance and put back in tearDown.
 */
package com.qualevio.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;
import com.qualevio.protractor.screenpick.FloatService;
import com.qualevio.protractor.screenpick.PathView;
import com.qualevio.protractor.util.UiUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoupeScreenActivityTest {

    /**
     * Captured when JUnit creates the test instance, before the test body runs, so tearDown can
     * restore them after a bar has changed them.
     */
    private final int radius = PathView.RADIUS;
    private final float factor = PathView.factor;
    private ActivityController<LoupeScreenActivity> controller;
    private LoupeScreenActivity activity;

    @After
    public void tearDown() {
        FloatService.isStart = false;
        PathView.RADIUS = radius;
        PathView.factor = factor;
    }

    private void start() {
        // setup runs create through resume; the 800 ms idle runs any main-thread work due in that
        // window before the test inspects the switch.
        controller = Robolectric.buildActivity(LoupeScreenActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private boolean switchShows(int drawable) {
        ImageView slipbtn = activity.findViewById(R.id.slipbtn);
        // Drawables loaded from the same resource share a ConstantState, so reference equality
        // tells which icon is shown.
        return slipbtn.getDrawable().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    private static List<View> overlays() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // Only TYPE_APPLICATION_OVERLAY windows count, which leaves out the activity's own
            // window.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private void assertLoupeService(Intent intent) {
        assertEquals(FloatService.class.getName(), intent.getComponent().getClassName());
    }

    private static int pathViewWidth() {
        List<View> views = overlays();
        // Reads the most recently added overlay, which after a restart is the one the service
        // built last.
        return views.get(views.size() - 1).findViewById(R.id.screen_zoom).getLayoutParams().width;
    }

    /** A finger drag along the bar, ending its tracking. */
    private static void drag(SeekBar bar) {
        long t = SystemClock.uptimeMillis();
        int y = bar.getHeight() / 2;
        // All events share down time t. The move goes from the middle to 80% of the width, and the
        // up ends tracking, so the bar's stop-tracking callback runs.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void switchShowsOverlayPermissionAndOpensItsSettings() throws Exception {
        start();
        // Without the overlay permission the switch is off, and open only toasts and starts
        // nothing.
        assertTrue(switchShows(R.drawable.change_off));
        activity.findViewById(R.id.open).performClick();
        assertEquals(activity.getString(R.string.xuanfu_jiepin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The switch row opens the system screen for this package's overlay permission.
        activity.findViewById(R.id.xuanfu_layout).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.qualevio.protractor", settings.getDataString());

        // Granted in the settings screen: the switch turns on when the screen is back.
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the activity check canDrawOverlays again.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(switchShows(R.drawable.change_on));
        // With the permission already held, the row toasts instead of opening settings.
        activity.findViewById(R.id.xuanfu_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.have_xuanfu), ShadowToast.getTextOfLatestToast());
        Screens.save(activity, "loupe_screen");
    }

    @Test
    public void openStartsLoupeAfterConsentAndCloseStopsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        TextView open = activity.findViewById(R.id.open);
        assertEquals(activity.getString(R.string.open_btn_str), open.getText().toString());
        open.performClick();
        // Open first asks for screen-capture consent; the loupe service starts only after the
        // result arrives.
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        MediaProjectionManager projections = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        assertEquals(projections.createScreenCaptureIntent().getComponent(), consent.intent.getComponent());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // Recreated while the consent shows, the screen still takes it. The host has no screen
        // capture: the consent comes back without a projection.
        activity = controller.recreate().get();
        // recreate yields a new activity instance, so open must be looked up again; the result
        // comes back with request code 1 and an empty Intent.
        open = activity.findViewById(R.id.open);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertLoupeService(service);
        assertEquals(activity.getString(R.string.close_btn_str), open.getText().toString());
        // An empty result Intent stores no projection in Myapp, yet the service still starts and
        // the button text flips to close.
        assertNull(Myapp.mMediaProjection);

        // startCommand(0, 1) passes flags 0 and start id 1; the service adds exactly one overlay
        // that contains a PathView.
        ServiceController<FloatService> loupe = Robolectric.buildService(FloatService.class, service).create().startCommand(0, 1);
        assertEquals(1, overlays().size());
        assertTrue(overlays().get(0).findViewById(R.id.screen_zoom) instanceof PathView);

        // A second click on the same button now stops the service instead.
        open.performClick();
        assertLoupeService(shadowOf(activity.getApplication()).getNextStoppedService());
        assertEquals(activity.getString(R.string.open_btn_str), open.getText().toString());
        // Destroying the service removes its overlay and clears the static isStart.
        loupe.destroy();
        assertTrue(overlays().isEmpty());
        assertFalse(FloatService.isStart);
    }

    @Test
    public void barsSetSizeAndMagnificationAndRestartARunningLoupe() {
        start();
        SeekBar size = activity.findViewById(R.id.set_seekbar_size);
        SeekBar rate = activity.findViewById(R.id.set_seekbar_rate);
        TextView sizeText = activity.findViewById(R.id.seek_zoom_size);
        TextView rateText = activity.findViewById(R.id.seek_zoom_rate);
        // Defaults are size progress 30 and rate 15, shown as 2.0; the size text is the diameter,
        // RADIUS·2.
        assertEquals(30, size.getProgress());
        assertEquals(15, rate.getProgress());
        assertEquals("" + PathView.RADIUS * 2, sizeText.getText().toString());
        assertEquals("2.0", rateText.getText().toString());

        // Not running: a finished drag starts nothing.
        drag(size);
        // A finished drag restarts the loupe only while it runs, so here nothing starts.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        // setProgress takes the change path without any tracking. Size 20 sets RADIUS to 70dp and
        // rate 25 sets factor to 3.0, so the points 15→2.0 and 25→3.0 differ by 0.1 per unit.
        size.setProgress(20);
        rate.setProgress(25);
        assertEquals(UiUtil.dp2px(activity, 70), PathView.RADIUS);
        assertEquals("" + PathView.RADIUS * 2, sizeText.getText().toString());
        assertEquals(3.0f, PathView.factor, 1e-6);
        assertEquals("3.0", rateText.getText().toString());

        // With the service running, a finished drag to 80% (past 20) enlarges RADIUS and starts
        // the service again.
        ServiceController<FloatService> loupe = Robolectric.buildService(FloatService.class).create().startCommand(0, 1);
        drag(size);
        assertTrue(PathView.RADIUS > UiUtil.dp2px(activity, 70));
        Intent restart = shadowOf(activity.getApplication()).getNextStartedService();
        assertLoupeService(restart);
        // The restart intent goes to the same service with start id 2, and the service still shows
        // one overlay, not two.
        loupe.withIntent(restart).startCommand(0, 2);
        assertEquals(1, overlays().size());
        // The PathView's layout width is RADIUS·7/3, truncated to int.
        assertEquals((int) (PathView.RADIUS * 7f / 3), pathViewWidth());
        // The rate bar also restarts the running loupe when its drag ends.
        drag(rate);
        assertLoupeService(shadowOf(activity.getApplication()).getNextStartedService());
        loupe.destroy();
    }
}
