/*
 * Stand-in for Huawei's ad kit (com.huawei.hms.ads), which is not served here.
 * A plain stand-in: it shows no ads; every splash load answers onAdFailedToLoad.
 */
package com.huawei.hms.ads.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.hms.ads.AdParam;

public class SplashView extends FrameLayout {
    public static final int NO_AD = 204;

    public SplashView(Context context) {
        super(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSloganResId(int resId) {
    }

    public void setLogoResId(int resId) {
    }

    public void setAudioFocusType(int type) {
    }

    public void setAdDisplayListener(SplashAdDisplayListener listener) {
    }

    /**
     * Ignores all arguments and only posts onAdFailedToLoad(NO_AD). View.post runs this only once
     * the view is attached, so a view that is never attached never reports.
     */
    public void load(String adId, int orientation, AdParam adParam, final SplashAdLoadListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(NO_AD);
            }
        });
    }

    public abstract static class SplashAdLoadListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad(int errorCode) {
        }

        public void onAdDismissed() {
        }
    }
}
