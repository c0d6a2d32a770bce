/*
 * Counts ad clicks and stores the count and a server time in two hidden files under the SD path,
 * so the limit holds across restarts. A lazily built singleton reads both files when it is
 * created. Each click goes through getNetTime, which bumps and writes the count and, on the first
 * click of a window, fetches a web server's Date header on a worker thread and saves it on the UI
 * thread. isLoadAd refuses ads once the count passes MAX_COUNT and starts compareTime, which
 * zeroes the count once the server time is more than 12 hours past the saved one.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;
import android.util.Log;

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
 * Keeps a click count and a server timestamp in two files so the limit survives restarts. Both
 * start at 0 when a file is missing or unreadable.
 */

public class AdClickControl {

    /**
     * Clicks in the current window; stays 0 when its file is missing, empty or not a number.
     */
    private int count = 0;
    /**
     * Server time in milliseconds recorded at the first click of the window; 0 until one is saved
     * or read.
     */
    private long date = 0L;
    /**
     * Ads stop only once count goes above this, so 6 counted clicks still allow ads and the
     * seventh blocks them.
     */
    public static final int MAX_COUNT = 6;
    private static AdClickControl adClickControl;
    private static final String fileNameCount = ".system_click1";
    private static final String fileNameDate = ".system_click2";

    private AdClickControl() {
        readCount();
        readDate();
    }

    /**
     * Drops the current instance and builds a new one, so both values are read again from their
     * files.
     */
    public static void refresh() {
        adClickControl = null;
        get();
    }

    /**
     * Creates the single instance on the first call, which is when the constructor reads both
     * files.
     */
    public static AdClickControl get() {
        if (adClickControl == null) {
            adClickControl = new AdClickControl();
        }
        return adClickControl;
    }

    public int getCount() {
        return count;
    }

    /**
     * Adds one click and writes the new total; returns whether the write succeeded.
     */
    public boolean saveCount() {
        count++;
        return writeCount();
    }

    /**
     * Starts a new window by writing 0; the saved date is left as is and is replaced on the next
     * first click.
     */
    public boolean refreshCount() {
        count = 0;
        return writeCount();
    }

    /**
     * FileWriter replaces the whole file, so it holds only the latest number as text.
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
     * An empty file gives a null line, which parseInt rejects with NumberFormatException; that and
     * a missing file both leave count unchanged.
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
     * Sets the field before writing, so getDate returns the new value even when the write fails.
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


    /**
     * Same rules as readCount: a missing, empty or non-numeric file leaves date unchanged.
     */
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
     * Example: count 7 is above 6, so this returns false at once, and compareTime may later reset
     * the count so that a later call returns true.
     */
    public boolean isLoadAd(final Activity activity) {
        Log.i("xcf", "---------------getCount():" + getCount() + ",MAX_COUNT:" + MAX_COUNT);
        if (getCount() > MAX_COUNT) {
            compareTime(activity);
            return false;
        }

        return true;
    }

    public void getNetTime(final Activity activity) {
        get().saveCount();
        // Only the first click after a reset (count 1) records a time; later clicks keep the
        // window's start.
        if (count > 1) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // The network call runs on this worker thread, as Android does not allow
                    // network access on the UI thread.
                    URL url = new URL("http://www.baidu.com");
                    URLConnection urlcon = url.openConnection();
                    urlcon.connect();// 获取连接
                    // getDate returns the Date header in milliseconds, or 0 when the response has
                    // none, so 0 can be saved.
                    final long time = urlcon.getDate();


                    // The write is posted to the UI thread so the singleton's fields are changed
                    // on that thread.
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
     * Ends the activity and the whole process once the count passes MAX_COUNT; at or below it
     * nothing happens.
     */
    public void autoClose(Activity activity) {
        if (count > MAX_COUNT) {
            activity.finish();
            System.exit(0);
        }


    }

    /**
     * Judges the window by server time rather than the device clock.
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
                            Log.i("xcf", "----time:" + time + ",getDate:" + get().getDate());
                            // 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in an int. Example:
                            // saved 1,000,000 and fetched 44,300,000 differ by 43,300,000, so the
                            // count drops to 0; a fetched time of 0 gives a negative difference
                            // and nothing resets.
                            if (time - get().getDate() > 12 * 60 * 60 * 1000) {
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
     * Uses the device clock instead of server time; true only when more than 12 hours have passed
     * since mills.
     */
    public boolean isLoadAd(long mills) {
        if (System.currentTimeMillis() - mills > 12 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }
}
