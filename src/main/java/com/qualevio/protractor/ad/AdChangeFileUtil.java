/*
 * Keeps the first line of a small switch file in app storage and turns it into a number for
 * choosing the splash ad loader. downloadActionSwitch reads the saved copy, then downloads a fresh
 * copy to the same path and reads it again on success; a failed download leaves adChange
 * unchanged. getADChange turns the text into a number with a caller-chosen fallback.
 */
package com.qualevio.protractor.ad;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.util.DownloadUtil;
import com.qualevio.protractor.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The ad switch file: its first line picks the splash ad loader (see StartActivity.initAd).
 */
public class AdChangeFileUtil {
    /**
     * First line of the saved switch file, or null while none has been read.
     */
    public static String adChange;

    public static final String AD_CHANGE_URL = "http://ads.example/protractor/protractor_change_ad.txt";
    public final static String AD_CHANGE_FILENAME = ".symconf_change";

    public static void downloadActionSwitch() {
        // The copy saved on an earlier run counts until a new one arrives.
        readAdChangeFile();
        // The file goes to the same folder and name that readAdChangeFile opens, so a successful
        // download replaces the copy read above.
        new DownloadUtil().download(AD_CHANGE_URL, UiUtil.getSdPath(Myapp.mContext), AD_CHANGE_FILENAME,
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        readAdChangeFile();
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                    }
                });
    }

    public static void readAdChangeFile() {
        File file = new File(UiUtil.getSdPath(Myapp.mContext), AD_CHANGE_FILENAME);
        // A missing file throws FileNotFoundException, an IOException, and leaves adChange as it
        // was; an empty file makes readLine return null, which clears it.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            adChange = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getADChange(int defaultValue) {
        try {
            // Null or non-numeric text falls to defaultValue; " 2" gives 2, while "two" gives
            // defaultValue.
            return Integer.parseInt(adChange.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
