/*
 * Robolectric tests for the "my" tab of MainActivity and the screens it opens. They cover the
 * version label and the rows that start SimpleWebView with a url extra, AppRecommend and
 * FeedbackActivity. They also cover the recommend switch, which flips RecommendUtil's flag, hides
 * rows and rewrites TTAdSdk's config data. Finally they cover the feedback screen, which rejects
 * empty text and otherwise starts an intent that carries a mailto intent, then finishes. Every
 * test starts from showSettingsPage, which builds a new MainActivity and switches it to this tab.
 */
package com.qualevio.protractor.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.AppRecommend;
import com.qualevio.protractor.ui.FeedbackActivity;
import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.ui.SimpleWebView;
import com.qualevio.protractor.util.RecommendUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Rebuilt before every test, so no view state or started intents carry from one test to the
     * next.
     */
    private MainActivity activity;

    @Before
    public void showSettingsPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_my).performClick();
        // Runs the fragment transaction queued by the tab click, so the tab's views exist before
        // tests look them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the next intent the activity started, or null if none; each call consumes it from
     * the shadow's queue, so calls must match the order of clicks.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheManifestVersion() {
        // The label is the version name with a leading V, so a new version name in the build
        // changes this expectation.
        assertEquals("V1.0.0", ((TextView) activity.findViewById(R.id.my_version)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // The two text rows both open SimpleWebView and differ only in their url extra.
        Intent user = clickAndGetStarted(R.id.protoco_layout);
        assertEquals(SimpleWebView.class.getName(), user.getComponent().getClassName());
        assertEquals("http://docs.example/protractor_user.html", user.getStringExtra("url"));
        Intent secret = clickAndGetStarted(R.id.secret_layout);
        assertEquals(SimpleWebView.class.getName(), secret.getComponent().getClassName());
        assertEquals("http://docs.example/protractor_secret.html", secret.getStringExtra("url"));
        // The recommend and feedback rows start their screens with no extras checked.
        assertEquals(AppRecommend.class.getName(), clickAndGetStarted(R.id.recommend_layout).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), clickAndGetStarted(R.id.feedback_layout).getComponent().getClassName());
    }

    @Test
    public void recommendSwitchFlipsFlagLabelRowAndAdConfig() {
        // The toggle's own text is the label: dismiss_rec while recommendations show, show_rec
        // while they are hidden.
        TextView toggle = activity.findViewById(R.id.show_dismiss_rec);
        View row = activity.findViewById(R.id.recommend_layout);
        assertEquals(activity.getString(R.string.dismiss_rec), toggle.getText().toString());
        assertEquals(View.VISIBLE, row.getVisibility());

        // Turning recommendations off clears the flag, hides the recommend row and line5, and
        // writes personal_ads_type 0 into the ad config data.
        toggle.performClick();
        assertFalse(RecommendUtil.isShowRecommend());
        assertEquals(activity.getString(R.string.show_rec), toggle.getText().toString());
        assertEquals(View.GONE, row.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line5).getVisibility());
        assertEquals("[{\"personal_ads_type\":\"0\"}]", TTAdSdk.getConfigData());

        // A second click restores the flag and the row, and writes personal_ads_type 1.
        toggle.performClick();
        assertTrue(RecommendUtil.isShowRecommend());
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("[{\"personal_ads_type\":\"1\"}]", TTAdSdk.getConfigData());
    }

    @Test
    public void webScreensLoadTheirPages() {
        Intent intent = new Intent().putExtra("url", "http://docs.example/protractor_user.html");
        // SimpleWebView loads exactly the url extra it is started with; AppRecommend needs no
        // extra and loads its own fixed page.
        SimpleWebView web = Robolectric.buildActivity(SimpleWebView.class, intent).setup().get();
        assertEquals("http://docs.example/protractor_user.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        AppRecommend recommend = Robolectric.buildActivity(AppRecommend.class).setup().get();
        assertEquals("http://docs.example/protractor_recommend.html",
                shadowOf((android.webkit.WebView) recommend.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void feedbackNeedsTextThenMailsIt() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sending with empty text only shows feedback_empty: nothing is started and the screen
        // stays open.
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("刻度太小");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT; the mail intent has a mailto
        // URI built from feedback_email and the typed text as EXTRA_TEXT.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + feedback.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("刻度太小", mail.getStringExtra(Intent.EXTRA_TEXT));
        // After a successful send the screen finishes itself.
        assertTrue(feedback.isFinishing());
    }
}
