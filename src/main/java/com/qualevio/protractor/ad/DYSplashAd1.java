/*
 * Loads a full-screen splash ad through the TTAdSdk, puts its view into the supplied container and
 * opens MainActivity when the ad closes. loadSplashAd checks AdCountControl, sizes the request to
 * the display and picks one of two slot ids. A successful render goes to showSplashAd, while a
 * load failure hands the same SplashView and Handler to HWSplashAd. The rendered ad is kept in
 * csjSplashAd so onDestroy can release its mediation manager.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.huawei.hms.ads.splash.SplashView;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.ui.StartActivity;

/**
 * 穿山甲开屏广告
 */
public class DYSplashAd1 {
    /**
     * Set only when a render succeeds, so onDestroy has nothing to release if loading or rendering
     * failed.
     */
    CSJSplashAd csjSplashAd;

    /**
     * context must be an Activity, because it is cast for the gate check, for getNetTime and for
     * the navigation on close.
     */
    public void loadSplashAd(final Context context, final SplashView splashView, final ViewGroup adContainer
            , final TextView skipContainer, final Handler mHandler) {

        if (!AdCountControl.get().isLoadAd((Activity) context)) return;

        // The requested image size is the full display in pixels, for example 1080 by 2340 on a
        // screen of that size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        String codeId = "";
        // Clock parity chooses between the two slot ids; an even millisecond reading gives
        // 887603346.
        if (System.currentTimeMillis() % 2 == 0) {
            codeId = "887603346";
        } else {
            codeId = "887603339";
        }

        // 3500 is passed as the timeout argument of loadSplashAd.
        TTAdSdk.getAdManager().createAdNative(context).loadSplashAd(new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setImageAcceptedSize(width, height).build(),
                new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashRenderSuccess(CSJSplashAd ad) {
                        Log.i("xcf", "------onSplashRenderSuccess-------");
                        csjSplashAd = ad;
                        showSplashAd(context, ad, adContainer, skipContainer, mHandler);
                    }

                    @Override
                    public void onSplashLoadSuccess(CSJSplashAd ad) {
                        Log.i("xcf", "------onSplashLoadSuccess-------");
                    }

                    @Override
                    public void onSplashLoadFail(CSJAdError error) {
                        Log.i("xcf", "------onSplashLoadFail-------");

                        // Only a load failure falls back to the Huawei splash; a render failure
                        // just logs, and removeMessages is then never called for the start
                        // screen's countdown.
                        HWSplashAd.loadHWAd(context, splashView, mHandler);
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                        Log.i("xcf", "------onSplashRenderFail-------");
                    }
                }, 3500);

    }

    private void showSplashAd(final Context context, final CSJSplashAd ad, final ViewGroup adContainer
            , final TextView skipContainer, final Handler mHandler) {
        if (ad == null) {
            return;
        }
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                Log.i("xcf", "------onSplashAdShow-------");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.ad_toast1, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                Log.i("xcf", "------onSplashAdClick-------");

            }
            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                Log.i("xcf", "------onSplashAdClose-------");

                // Closing the ad, with any close type, opens MainActivity and finishes the current
                // Activity.
                startMainActivity((Activity) context);
            }
        });

        // The show is recorded here, when the view is attached, not in onSplashAdShow.
        ADShowUtil.saveShowCount();
        ADShowUtil.saveShowTime();
        AdCountControl.get().getNetTime((Activity) context);

        skipContainer.setVisibility(View.INVISIBLE);
        // Stops the start screen's countdown, so it does not fire while the ad is up.
        mHandler.removeMessages(StartActivity.COUNT_KEY);
        View view = ad.getSplashView();
        // Any earlier child of adContainer is removed first, so only the ad's view is shown.
        adContainer.removeAllViews();
        adContainer.addView(view);
    }

    public void onDestroy() {
        // Guards against both a missing ad and an ad with no mediation manager; nothing else is
        // released.
        if (csjSplashAd != null && csjSplashAd.getMediationManager() != null) {
            csjSplashAd.getMediationManager().destroy();
        }
    }

    private static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
