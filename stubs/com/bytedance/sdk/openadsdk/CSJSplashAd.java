/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here.
 * A plain stand-in: it shows no ads; every load answers "no ad" through the error callback.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** Never created by this stand-in, since no splash ad ever loads. */
public interface CSJSplashAd {
    void setSplashAdListener(SplashAdListener listener);

    View getSplashView();

    MediationManager getMediationManager();

    interface MediationManager {
        void destroy();
    }

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
