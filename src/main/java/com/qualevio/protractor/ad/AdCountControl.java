/*
 * Keeps a second persisted counter with its own pair of hidden files, checked against server time.
 * The lazily built singleton reads both files when it is created. getNetTime bumps and writes the
 * count and, when the count reaches 1, fetches a web server's Date header on a worker thread and
 * stores it on the UI thread. isLoadAd refuses once the count passes 12 and starts compareTime,
 * which zeroes the count once more than 13 hours have passed since the saved time.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 广告控制
 *
 * Same scheme as AdClickControl but with its own files, a limit of 12 and a 13 hour reset
 * window.
 */

public class AdCountControl {

    /**
     * Counted events in the current window; 0 when the file is missing, empty or not a number.
     */
    private int count = 0;
    /**
     * Server time of the window's first event, in milliseconds; 0 until one is saved or read.
     */
    private long date = 0L;
    /**
     * Blocking starts at a count of 13, since isLoadAd tests for greater than 12.
     */
    public static final int MAX_COUNT = 12;
    private static AdCountControl adControl;
    private static final String fileNameCount = ".system_confl";
    private static final String fileNameDate = ".system_datfl";

    private AdCountControl() {
        readCount();
        readDate();
    }

    /**
     * Built on the first call, which is when both files are read.
     */
    public static AdCountControl get() {
        if (adControl == null) {
            adControl = new AdCountControl();
        }
        return adControl;
    }

    public int getCount() {
        return count;
    }

    public boolean saveCount() {
        count++;
        return writeCount();
    }

    /**
     * Writing 0 opens a new window; the next getNetTime call then records a fresh start time.
     */
    public boolean refreshCount() {
        count = 0;
        return writeCount();
    }

    /**
     * Replaces the file's content with the count as decimal text; returns false if opening or
     * writing throws.
     */
    public boolean writeCount() {
        File file = new File(UiUtil.getSdPath(Myapp.mContext), fileNameCount);

        FileWriter fileWriter = null;

        try {

            fileWriter = new FileWriter(file);
            fileWriter.write(count + "");


            return true;

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * A null first line from an empty file makes parseInt throw NumberFormatException, which is
     * caught like a missing file and keeps the prior count.
     */
    public void readCount() {
        File file = new File(UiUtil.getSdPath(Myapp.mContext), fileNameCount);

        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            String countStr = bufferedReader.readLine();
            count = Integer.parseInt(countStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public long getDate() {
        return date;
    }

    /**
     * The field is updated first, so the value in memory changes even if the file write fails.
     */
    public boolean writeDate(long date) {
        this.date = date;
        File file = new File(UiUtil.getSdPath(Myapp.mContext), fileNameDate);

        FileWriter fileWriter = null;

        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(date + "");
            return true;
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return false;
    }


    public void readDate() {


        File file = new File(UiUtil.getSdPath(Myapp.mContext), fileNameDate);


        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            date = Long.parseLong(bufferedReader.readLine());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }

    /**
     * Example: a count of 13 returns false and starts a server-time check; 12 or less returns true
     * without any network call.
     */
    public boolean isLoadAd(final Activity activity) {
        if (getCount() > MAX_COUNT) {
            compareTime(activity);
            return false;
        }

        return true;
    }

    public void getNetTime(final Activity activity) {
        get().saveCount();
        // Only a count of 1, the first event since a reset or since both files were absent,
        // triggers the time fetch.
        if (count > 1) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    URL url = new URL("http://www.baidu.com");
                    URLConnection urlcon = url.openConnection();
                    urlcon.connect();// 获取连接
                    // Date header in milliseconds, or 0 if the response lacks one.
                    final long time = urlcon.getDate();


                    // Posted back so writeDate runs on the UI thread rather than on this worker.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            get().writeDate(time);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs the network call off the UI thread and applies any reset back on it.
     */
    public void compareTime(final Activity activity) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    URL url = new URL("http://www.baidu.com");
                    URLConnection urlcon = url.openConnection();
                    urlcon.connect();// 获取连接
                    final long time = urlcon.getDate();


                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // 13 * 60 * 60 * 1000 = 46,800,000 ms, within int range. Example: a
                            // saved time of 0 from missing files makes any real server time exceed
                            // this, so the count resets on the first check.
                            if (time - get().getDate() > 13 * 60 * 60 * 1000) {
                                get().refreshCount();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Uses the device clock and a 12 hour span, not the 13 hours used by compareTime.
     */
    public boolean isLoadAd(long mills) {
        if (System.currentTimeMillis() - mills > 12 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }
}
