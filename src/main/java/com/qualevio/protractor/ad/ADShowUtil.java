/*
 * Chooses the splash ad from two downloaded control values and keeps a count and the last time of
 * shown ads in the shared settings. showAdControl reads static strings that the control file
 * helpers fill, so it returns 0 while both are still null.
 */
package com.qualevio.protractor.ad;

import com.qualevio.protractor.Myapp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Which splash ad to show, from the downloaded control files, and a record of the ads shown.
 */
public class ADShowUtil {
    private static final String SHOW_COUNT_KEY = "ad_show_count";
    private static final String SHOW_TIME_KEY = "ad_show_time";

    public static void saveShowCount() {
        // Reads, increments and writes back the stored counter; commit writes synchronously, so
        // the new count is stored when this returns.
        Myapp.mSettings.edit().putInt(SHOW_COUNT_KEY, Myapp.mSettings.getInt(SHOW_COUNT_KEY, 0) + 1).commit();
    }

    public static void saveShowTime() {
        Myapp.mSettings.edit().putLong(SHOW_TIME_KEY, System.currentTimeMillis()).commit();
    }

    /**
     * The number on AdShowFileUtil's line (1 Huawei, 3 Pangle); 0 while it is missing or not a
     * number, and while today is before AdControlFileUtil's date (yyyy-MM-dd).
     */
    public static int showAdControl() {
        if (AdControlFileUtil.limitDate != null) {
            try {
                // The date parses to local midnight, so ads are allowed from the very start of
                // that day; a date that fails to parse is skipped and the line value decides
                // alone.
                Date limit = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(AdControlFileUtil.limitDate.trim());
                if (new Date().before(limit)) {
                    return 0;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        try {
            // A null line throws inside this try as well and so also gives 0; trim drops spaces
            // and a trailing carriage return, so " 3" gives 3.
            return Integer.parseInt(AdShowFileUtil.isShow.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
