/*
 * Sets the static fields that the ad control files fill in and checks ADShowUtil.showAdControl and
 * AdChangeFileUtil.getADChange against them. The fields go back to null after each test.
 */
package com.qualevio.protractor.ad;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * The control files' rules, which pick the splash ad.
 */
public class ADShowUtilTest {

    /**
     * Returns today plus offsetDays as yyyy-MM-dd in the default time zone, using 86400000 ms per
     * day; -2 means two days ago.
     */
    private static String day(long offsetDays) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
    }

    @After
    public void clear() {
        // The fields are static, so without this reset one test's values would leak into the next.
        AdShowFileUtil.isShow = null;
        AdControlFileUtil.limitDate = null;
        AdChangeFileUtil.adChange = null;
    }

    @Test
    public void showLineCountsOnlyAsANumberFromTheLimitDateOn() {
        assertEquals(0, ADShowUtil.showAdControl());
        AdShowFileUtil.isShow = "ad";
        assertEquals(0, ADShowUtil.showAdControl());
        AdShowFileUtil.isShow = "3";
        assertEquals(3, ADShowUtil.showAdControl());
        // A limit date two days ahead turns the 3 into 0, while today and past dates let it
        // through.
        AdControlFileUtil.limitDate = day(2);
        assertEquals(0, ADShowUtil.showAdControl());
        AdControlFileUtil.limitDate = day(0);
        assertEquals(3, ADShowUtil.showAdControl());
        AdControlFileUtil.limitDate = day(-2);
        assertEquals(3, ADShowUtil.showAdControl());
    }

    @Test
    public void switchLineFallsBackToTheDefault() {
        assertEquals(0, AdChangeFileUtil.getADChange(0));
        AdChangeFileUtil.adChange = "off";
        assertEquals(0, AdChangeFileUtil.getADChange(0));
        AdChangeFileUtil.adChange = "-1";
        // Negative numbers are parsed as they are, not replaced by the default.
        assertEquals(-1, AdChangeFileUtil.getADChange(0));
    }
}
