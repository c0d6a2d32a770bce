/*
 * Drives the share panel through Robolectric. Each test registers a target package with the shadow
 * package manager, starts the activity with share extras, clicks a grid cell, and then inspects
 * the intent the activity started. The image case expects a send intent that carries a content URI
 * with read permission. The text case expects a plain-text send under a caller-given title. The
 * last case covers absent targets and the close button. Shadow package state is per test, so each
 * test installs only what it needs.
 */
package com.qualevio.protractor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * A bare PackageInfo with only the package name is enough for the panel to treat the app as
     * present; no activities or signatures are registered.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ShareActivity start(Intent intent) {
        // The caller's intent carries only extras, and setting the class here makes it explicit;
        // setup() then runs create, start and resume.
        intent.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static void pick(ShareActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.share_girdview);
        // The position doubles as the row id, and the child at that index is that entry's cell, so
        // 0 picks the first target and 1 the second.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void imageGoesToQQ() throws Exception {
        install("com.tencent.mobileqq");
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        // The file must exist before start, since the panel receives only its path; an empty file
        // is enough to build the shared URI.
        image.createNewFile();
        ShareActivity activity = start(new Intent().putExtra(ShareActivity.PATH_KEY, image.getPath()));
        GridView grid = activity.findViewById(R.id.share_girdview);
        // Both cells show although only the first package is installed, because the grid always
        // lists its entries and the install check happens on click.
        assertEquals(2, grid.getChildCount());
        assertEquals("QQ", ((TextView) grid.getChildAt(0).findViewById(R.id.item_text)).getText().toString());
        assertEquals("微信", ((TextView) grid.getChildAt(1).findViewById(R.id.item_text)).getText().toString());
        Screens.save(activity, "share_panel");

        pick(activity, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file sits directly in the files directory, so the URI ends in the files segment
        // followed by the bare file name.
        assertEquals("content://com.qualevio.protractor.fileprovider/files/shot.png", stream.toString());
        // Without the read grant flag the receiving app could not open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textGoesToWechatUnderGivenTitle() {
        install("com.tencent.mm");
        ShareActivity activity = start(new Intent().putExtra(ShareActivity.SHARE_IMG_KEY, false)
                .putExtra(ShareActivity.SHARE_TEXT_KEY, "量角器 45°")
                .putExtra(ShareActivity.TITLE_KEY, R.string.ocr_share_str));
        assertEquals("分享", ((TextView) activity.findViewById(R.id.share_text)).getText().toString());

        pick(activity, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("text/plain", sent.getType());
        assertEquals("量角器 45°", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingAppIsToldAndCloseClosesPanel() {
        ShareActivity activity = start(new Intent().putExtra(ShareActivity.SHARE_IMG_KEY, false)
                .putExtra(ShareActivity.SHARE_TEXT_KEY, "text"));
        pick(activity, 0);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        pick(activity, 1);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Neither click started an intent, so a missing app only produces a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An intent with no extras is enough for the panel to lay out and be closed.
        ShareActivity other = start(new Intent());
        other.findViewById(R.id.share_close).performClick();
        assertTrue(other.isFinishing());
    }
}
