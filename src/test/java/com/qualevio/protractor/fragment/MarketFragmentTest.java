/*
 * Robolectric tests for the market tab of MainActivity. Each test opens the tab, checks that the
 * ten-entry grid marks exactly one entry, clicks another entry, and checks three results: the pick
 * is saved in Myapp.mSettings under MarketFragment.SELECT_POS, a toast announces it, and a newly
 * drawn ProtractorView uses the matching background. Background checks compare one pixel drawn by
 * a freshly laid-out ProtractorView with one pixel of the expected drawable, so the two helpers
 * must sample the same relative point.
 */
package com.qualevio.protractor.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.view.ProtractorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas drawing and resource decoding produce real pixels, which the
 * colour comparisons depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketFragmentTest {

    /**
     * Requires ten entries, with only the entry at selected showing market_using as VISIBLE and
     * every other entry INVISIBLE; the message names the failing index.
     */
    private static void assertMark(GridView grid, int selected) {
        ListAdapter adapter = grid.getAdapter();
        assertEquals(10, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convert view makes the adapter inflate a fresh row, so visibility comes from
            // its current state and not from a recycled row.
            View item = adapter.getView(i, null, grid);
            assertEquals("item " + i, i == selected ? View.VISIBLE : View.INVISIBLE,
                    item.findViewById(R.id.market_using).getVisibility());
        }
    }

    /**
     * The colour a protractor view draws in the middle of its background image.
     */
    private static int drawnBackground(MainActivity activity) {
        // A new view is built on each call, so the call after the click reflects the new pick.
        ProtractorView view = new ProtractorView(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 400);
        Bitmap bitmap = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The point (400, 300) is half across and three quarters down the 800 by 400 view, the
        // same fractions imageColor samples from the drawable.
        return bitmap.getPixel(400, 300);
    }

    private static int imageColor(MainActivity activity, int drawable) {
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), drawable);
        return image.getPixel(image.getWidth() / 2, image.getHeight() * 3 / 4);
    }

    @Test
    public void pickMovesTheMarkSavesItAndProtractorsDrawIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_market).performClick();
        // Runs the fragment transaction the tab click queued, so the grid exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.market_grid);
        assertMark(grid, 1);
        // Before any click, entry 1 is marked and screen_pick_bg1 is drawn.
        assertEquals(imageColor(activity, R.drawable.screen_pick_bg1), drawnBackground(activity));

        // Clicking entry 3 must move the mark, store 3, show change_success and switch new views
        // to screen_pick_bg3.
        shadowOf(grid).performItemClick(3);
        assertMark(grid, 3);
        assertEquals(3, Myapp.mSettings.getInt(MarketFragment.SELECT_POS, -1));
        assertEquals(activity.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertEquals(imageColor(activity, R.drawable.screen_pick_bg3), drawnBackground(activity));
    }
}
