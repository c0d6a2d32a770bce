/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here.
 * A plain stand-in: it shows no ads; every load answers "no ad" through the error callback.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public static final int NO_AD = 20001;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The slot and timeout are ignored. The failure is posted to the main thread, so it always
     * arrives after this method returns.
     */
    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onSplashLoadFail(new CSJAdError(NO_AD, "no ad"));
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, "no ad");
            }
        });
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }
}
