/*
 * Shows a full-screen splash ad from the ByteDance ad SDK and moves on to MainActivity when that
 * ad ends. The public entry point checks AdCountControl, picks one of two slot ids from a saved
 * launch count, and passes it to the overload that does the request. A load error or timeout hands
 * off to HWSplashAd with the same SplashView and Handler. On success it hides the skip view,
 * cancels the start screen's countdown message and puts the ad view into the container. Skipping
 * or the ad running out opens MainActivity and finishes the current activity.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.huawei.hms.ads.splash.SplashView;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.MainActivity;
import com.qualevio.protractor.ui.StartActivity;

public class DYSplashAd {
    public static int count = 0;


    /**
     * Nothing is requested when AdCountControl.isLoadAd returns false. The context is cast to
     * Activity, so it must be one.
     */
    public static void loadSplashAd(Context context, SplashView splashView, ViewGroup adContainer, TextView skipContainer, Handler mHandler) {
        if (AdCountControl.get().isLoadAd((Activity) context)) {
            // With no saved "dycount", 0 < 3 selects the second slot id. From a stored value of 3
            // upward, the first slot id is kept.
            int showCount = Myapp.mSettings.getInt("dycount", 0);
            String dyId = "SPLASH_CODE_ID_PLACEHOLDER_A";
            // the first few launches use the other ad slot
            if (showCount < 3) {
                dyId = "SPLASH_CODE_ID_PLACEHOLDER_B";
            }
            loadSplashAd(context, splashView, adContainer, skipContainer, mHandler, dyId);
        }
    }

    private static String getOtherId(String id) {
        return "SPLASH_CODE_ID_PLACEHOLDER_A".equals(id) ? "SPLASH_CODE_ID_PLACEHOLDER_B" : "SPLASH_CODE_ID_PLACEHOLDER_A";
    }

    /**
     * The adContainer and skipContainer arguments are only used after a successful load. The error
     * and timeout paths need just the context, splashView and mHandler.
     */
    public static void loadSplashAd(Context context, SplashView splashView, ViewGroup adContainer, TextView skipContainer, Handler mHandler, String id) {
        //获取当前设备屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display d = windowManager.getDefaultDisplay();
        d.getMetrics(dm);
        // These full display pixel sizes, such as 1080 by 2340, become the accepted image size in
        // the AdSlot below.
        int mSWidth = dm.widthPixels;
        int mSHeight = dm.heightPixels;

        //创建广告请求参数AdSlot,开屏为splash类型
        AdSlot adSlot = new AdSlot.Builder()
                //开屏广告位id
                .setCodeId(id)
                .setSupportDeepLink(true)
                //设置图片的宽高
                .setImageAcceptedSize(mSWidth, mSHeight)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // The trailing 3500 is the load timeout in milliseconds. onTimeout fires when no ad
        // arrives within it.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d("xcf", "onError:" + s + ",i" + i);
                // The Huawei splash request is used as the fallback source, so the user still gets
                // a splash.
                HWSplashAd.loadHWAd(context, splashView, mHandler);
            }

            @Override
            public void onTimeout() {
                Log.d("xcf", "onTimeout");
                HWSplashAd.loadHWAd(context, splashView, mHandler);
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("xcf", "开屏广告请求成功");
                if (ad != null) {
                    // AdCountControl.getNetTime is reached only after a non-null ad has loaded.
                    AdCountControl.get().getNetTime((Activity) context);
                    skipContainer.setVisibility(View.INVISIBLE);
                    // Stops the start screen's countdown so it does not run while this ad is shown.
                    mHandler.removeMessages(StartActivity.COUNT_KEY);
                    //获取SplashView
                    View view = ad.getSplashView();
                    // A null view, a missing container or a finishing activity skips the ad and
                    // goes straight to MainActivity. The interaction listener below is still
                    // attached in that case.
                    if (view != null && adContainer != null && !((Activity) context).isFinishing()) {
                        //把SplashView 添加到ViewGroup中
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    } else {
                        startMainActivity((Activity) context);
                    }
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d("xcf", "onAdClicked");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d("xcf", "onAdShow");
                            // Posting through mHandler runs the Toast on that handler's looper
                            // thread, not on the SDK callback thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.ad_toast1, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onAdSkip() {
                            Log.d("xcf", "onAdSkip");
                            // A skip and the end of the ad both lead to the same navigation.
                            startMainActivity((Activity) context);
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d("xcf", "onAdTimeOver");
                            startMainActivity((Activity) context);
                        }
                    });
                }
            }
        }, 3500);
    }

    /**
     * Finishing the splash activity after starting MainActivity keeps Back from returning to the
     * splash screen.
     */
    private static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
