/*
 * Loads a Huawei splash ad into a given SplashView and opens MainActivity when the ad is dismissed
 * or when a load fails after the retry is used up. loadHWAd checks AdCountControl, picks one of
 * two ids by clock parity and builds a display listener and a load listener. It then configures
 * the view and starts the load. DYSplashAd1 calls it as its fallback, and it retries itself once
 * through the static failedCount.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.ui.StartActivity;

/**
 * 华为开屏广告
 */
public class HWSplashAd {
    private static final String SPLASH_ID = "p2pdbh4im9";  //开屏广告
    private static final String SPLASH_ID1 = "t4q8x6azso";  //开屏广告
    /**
     * Static and never reset in this class, so it counts failures across every call in the
     * process.
     */
    public static int failedCount = 0;

    public static void loadHWAd(final Context context, final SplashView splashView, final Handler mHandler) {
        if (!AdCountControl.get().isLoadAd((Activity) context)) return;

        String id = "";
        if (System.currentTimeMillis() % 2 == 0) {
            id = SPLASH_ID1;
        } else {
            id = SPLASH_ID;
        }
        final String currID = id;

        AdParam adParam = new AdParam.Builder().build();

        SplashAdDisplayListener splashAdDisplayListener = new SplashAdDisplayListener() {
            @Override
            public void onAdShowed() {
                super.onAdShowed();
                Log.i("xcf", "-------onAdShowed-------");
            }

            @Override
            public void onAdClick() {
                super.onAdClick();
                Log.i("xcf", "-------onAdClick-------");
            }
        };

        // Loading alone does not navigate; MainActivity opens only from onAdDismissed, or from a
        // failure once failedCount is 1.
        SplashView.SplashAdLoadListener loadListener = new SplashView.SplashAdLoadListener() {
            @Override
            public void onAdLoaded() {
                //广告加载成功
                ADShowUtil.saveShowCount();
                ADShowUtil.saveShowTime();
                // Load success records the count and time, and stops the start screen's countdown
                // so it does not fire over the ad.
                AdCountControl.get().getNetTime((Activity)context);

                mHandler.removeMessages(StartActivity.COUNT_KEY);
                Log.i("xcf", "-------onAdLoaded-------");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //广告加载失败
                Log.i("xcf", "-------onAdFailedToLoad-------" + "errorCode:"
                        + errorCode + "," + "failedCount:1");
                // Trace from 0: the first failure raises failedCount to 1 and calls loadHWAd
                // again, which runs the gate check anew; a second failure finds 1 and opens
                // MainActivity.
                if (failedCount >= 1) {
                    startMainActivity((Activity)context);
                } else {
                    failedCount++;
                    loadHWAd(context, splashView, mHandler);
                }
            }

            @Override
            public void onAdDismissed() {
                //广告关闭
                startMainActivity((Activity)context);
                Log.i("xcf", "-------onAdDismissed-------");
            }
        };

        splashView.setSloganResId(R.drawable.start_bg);
        splashView.setLogoResId(R.mipmap.ic_launcher);
        splashView.setAudioFocusType(1);
        splashView.setAdDisplayListener(splashAdDisplayListener);
        // The slogan, logo, audio focus and display listener are all set before load is called,
        // which takes the chosen id and portrait orientation.
        splashView.load(currID, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, adParam, loadListener);
    }

    /**
     * The calling Activity is finished after MainActivity starts, so going back does not return to
     * the start screen.
     */
    private static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
