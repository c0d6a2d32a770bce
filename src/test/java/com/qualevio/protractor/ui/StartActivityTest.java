/*
 * Exercises the launch screen: the agreement dialog on first start, the stored consent and the
 * seconds countdown that leads to the main screen. It also covers the agreement links and which
 * splash loader a switch file on external storage selects. Time moves only through the paused main
 * looper's clock, so each idle call runs just the tasks due by then. The assertions between calls
 * therefore see the countdown one tick at a time. Every test starts from cleared static ad state,
 * and the last test clears it again per case because it runs several launches.
 */
package com.qualevio.protractor.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ad.AdChangeFileUtil;
import com.qualevio.protractor.ad.AdControlFileUtil;
import com.qualevio.protractor.ad.AdShowFileUtil;
import com.qualevio.protractor.ad.HWSplashAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void resetSavedState() {
        // The control files' values are static and outlive one test's files.
        AdChangeFileUtil.adChange = null;
        AdShowFileUtil.isShow = null;
        AdControlFileUtil.limitDate = null;
        HWSplashAd.failedCount = 0;
        // Cleared so that the first test's check for an absent config before consent holds.
        TTAdSdk.updateAdConfig(null);
    }

    private static void idle(long millis) {
        // Advances the looper's clock by the given time and runs every task due by then; calls add
        // up, so two calls of 1000 move it two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void saveSdFile(String name, String line) throws IOException {
        // FileWriter truncates an existing file, so each call leaves exactly one line with a
        // trailing newline.
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name))) {
            writer.write(line + "\n");
        }
    }

    @Test
    public void freshInstallAgreeCountsDownAndOpensMain() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(TTAdSdk.getConfigData());

        dialog.findViewById(R.id.confirm_button).performClick();
        assertTrue(Myapp.mSettings.getBoolean("agree_protoco_key", false));
        // One click both stores consent and sets the personal-ads config.
        assertEquals("[{\"personal_ads_type\":\"1\"}]", TTAdSdk.getConfigData());
        TextView count = activity.findViewById(R.id.symmetry_count);
        // The first tick comes 1500 ms after the click and later ones every 1000 ms: 4 shows at
        // 1500, 3 at 2500, 2 at 3500 and 1 at 4500, and none of them starts an activity.
        for (int second = 4; second >= 1; second--) {
            idle(second == 4 ? 1500 : 1000);
            assertEquals(activity.getString(R.string.second, second), count.getText().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // At 5500 ms the count reaches 0, and on that same tick the main screen starts and this
        // one finishes.
        idle(1000);
        assertEquals(activity.getString(R.string.second, 0), count.getText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheDocuments() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.protoco_content);
        Spanned spanned = (Spanned) text.getText();
        String[] urls = {"http://docs.example/protractor_user.html", "http://docs.example/protractor_secret.html"};
        int[] links = {R.string.user_protoco, R.string.secret_protoco};
        for (int i = 0; i < links.length; i++) {
            // Each link's text is located in the dialog content and the span at its first
            // character is clicked; finding exactly one span there shows the two links don't
            // overlap.
            int start = spanned.toString().indexOf(activity.getString(links[i]));
            ClickableSpan[] spans = spanned.getSpans(start, start + 1, ClickableSpan.class);
            assertEquals(1, spans.length);
            spans[0].onClick(text);
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(SimpleWebView.class.getName(), web.getComponent().getClassName());
            // The document address travels in the url extra of an explicit intent to the web view
            // screen.
            assertEquals(urls[i], web.getStringExtra("url"));
        }
    }

    @Test
    public void declineClosesAndStoresNothing() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(Myapp.mSettings.contains("agree_protoco_key"));
        // Ten seconds is well past the 5500 ms countdown, so nothing queued can start the main
        // screen after a decline.
        idle(10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void nextLaunchCountsDownAtOnceAndTapGoesOn() {
        // commit writes synchronously, so the flag is already set when the activity reads it
        // during setup.
        Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        TextView count = activity.findViewById(R.id.symmetry_count);
        // With consent stored there is no dialog and no 1500 ms wait, so the count shows 4 right
        // after setup.
        assertEquals(activity.getString(R.string.second, 4), count.getText().toString());

        // A tap on the count skips the rest of the countdown.
        count.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Without a switch file no ad loads and only the countdown leads on; with one, the chosen
     * loader's "no ad" leads on at once.
     */
    @Test
    public void adSwitchFileChoosesTheSplashLoader() throws IOException {
        // Each pair holds the line for the switch file and for the control file; null means that
        // file is not written in that case.
        String[][] cases = {{null, null}, {"1", "1"}, {"1", "3"}, {"2", null}, {"-1", null}};
        for (String[] c : cases) {
            resetSavedState();
            // Deleting the switch file means a null case sees no file even after earlier cases
            // wrote one.
            new File(Environment.getExternalStorageDirectory(), AdChangeFileUtil.AD_CHANGE_FILENAME).delete();
            if (c[0] != null) {
                saveSdFile(AdChangeFileUtil.AD_CHANGE_FILENAME, c[0]);
            }
            if (c[1] != null) {
                saveSdFile(AdShowFileUtil.AD_CONTROL_FILENAME, c[1]);
            }
            Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
            ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
            StartActivity activity = controller.get();
            // 100 ms is far short of the first countdown tick, so a started intent here can only
            // come from a loader's no-ad path.
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (c[0] == null) {
                assertNull("no ad", next);
                assertEquals(0, HWSplashAd.failedCount);
            } else {
                assertNotNull("loader " + c[0] + "/" + c[1], next);
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
                // Huawei's loader retried once before it gave up, also after Pangle's "no ad".
                assertEquals(1, HWSplashAd.failedCount);
            }
            // Each case's activity is torn down before the next case builds its own, so its timers
            // and loaders stop.
            controller.pause().stop().destroy();
        }
    }
}
