/*
 * Application object that fills the static fields the other classes read: the application context,
 * the "settings" preferences and, later, the screen-capture projection. onCreate runs before any
 * activity is created, so mContext and mSettings are ready when screens and utilities use them;
 * the static getters would find them null if called earlier. The ad SDKs start here only when the
 * agreement flag is already stored.
 */
package com.qualevio.protractor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.huawei.hms.ads.HwAds;
import com.qualevio.protractor.util.RecommendUtil;

/**
 * Holds the app-wide context, settings and screen size.
 */
public class Myapp extends Application {

    public static Context mContext;
    public static SharedPreferences mSettings;
    /**
     * Set by LoupeScreenActivity once the user allows screen capture.
     */
    public static MediaProjection mMediaProjection;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mSettings = getSharedPreferences("settings", MODE_PRIVATE);
        // The ad SDKs start only after the user agreement; StartActivity starts them on the first run.
        if (mSettings.getBoolean("agree_protoco_key", false)) {
            // Passing the application context keeps the SDKs from holding on to an activity.
            initRes(mContext);
        }
    }

    /**
     * Starts the ad SDKs, with the personalised-ads choice as configuration data.
     */
    public static void initRes(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder().data(RecommendUtil.getData()).build());
        HwAds.init(context);
    }

    public static int getmSWidth() {
        // Width and height are read through mContext, so both depend on onCreate having run.
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getmSHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getAppVersionName() {
        try {
            // The app's own package is looked up; if the lookup throws, callers get an empty
            // string rather than null.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
