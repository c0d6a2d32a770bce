/*
 * Stores the first line of a remote text file in isShow, using its own URL and local file name.
 * downloadActionSwitch reads the copy already on disk so isShow has a value right away. It then
 * fetches the latest copy into the SD path and reads it again once DownloadUtil reports success.
 * Failures and progress are ignored, which leaves the earlier value.
 */
package com.qualevio.protractor.ad;

import android.util.Log;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.util.DownloadUtil;
import com.qualevio.protractor.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class AdShowFileUtil {
    /**
     * Raw first line of the file; null before any successful read and also after reading an empty
     * file.
     */
    public static String isShow;

    public static final String AD_CONTROL_URL = "http://ads.example/protractor/protractor_contrl_show.txt";
    public final static String AD_CONTROL_FILENAME = ".symconf_ls";

    public static void downloadActionSwitch() {

        readAdShowFile();


        String savePath = UiUtil.getSdPath(Myapp.mContext);
        DownloadUtil downloadUtil = new DownloadUtil();
        downloadUtil.download(AD_CONTROL_URL, savePath, AD_CONTROL_FILENAME, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xcf", "--------onDownloadSuccess--------");

                readAdShowFile();

            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
            }
        });
    }


    /**
     * When the file does not exist, the exception is printed and isShow keeps its previous value.
     */
    public static void readAdShowFile() {
        File file = new File(UiUtil.getSdPath(Myapp.mContext), AD_CONTROL_FILENAME);

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            isShow = bufferedReader.readLine();
            Log.i("xcf", "isShow:" + isShow);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
