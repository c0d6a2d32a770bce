/*
 * Loads a full-screen video ad through the TTAdSdk and shows it as soon as the SDK reports the
 * video cached. The public loadAd first asks AdCountControl and AdClickControl whether loading is
 * allowed, picks one of two slot ids, then calls the private loadAd. The private loadAd's cached
 * callback passes the ad to bindAdListener, which shows it and attaches the interaction listener.
 * A load error hands over to HWInterstitialAd instead of retrying here.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.qualevio.protractor.R;

public class DYInteractionAd {
    /**
     * Holds the ad that bindAdListener last showed; it is set only there and cleared by destroyAd.
     */
    private TTFullScreenVideoAd mTTAd;
    private int count = 0;

    /**
     * Maps one slot id to the other: 948240044 gives 948240052, and any other value, null
     * included, gives 948240044.
     */
    private String getOtherId(String currId) {
        String otherId;
        if ("948240044".equals(currId)) {
            otherId = "948240052";
        } else {
            otherId = "948240044";
        }

        return otherId;
    }

    /**
     * context must be an Activity, because it is cast for both gate checks and in later callbacks;
     * if either gate returns false, no request is made.
     */
    public void loadAd(Context context, Handler mHandler) {
        if (!AdCountControl.get().isLoadAd((Activity) context)) return;

        if (!AdClickControl.get().isLoadAd((Activity) context)) return;

        String codeId;
        // Clock parity picks the slot, so the two ids are used about equally; a reading of 1000 ms
        // is even and gives 948240052, while 1001 gives 948240044.
        if (System.currentTimeMillis() % 2 == 0) {
            codeId = "948240052";
        } else {
            codeId = "948240044";
        }
        loadAd(context, codeId, mHandler);
    }

    private void loadAd(Context context, String codeId, Handler mHandler) {
        TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(
                new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setExpressViewAcceptedSize(500,500)
                        .setSupportDeepLink(true)
                        .setOrientation(2)
                        .setAdLoadType(TTAdLoadType.PRELOAD)
                        .build(),
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i("xcf", "--------onError--------" + "code:" + code + ",message:" + message);
                        // Any error moves to the Huawei interstitial, which on its own failure
                        // starts a new DYInteractionAd, so the two classes can alternate; each hop
                        // passes the gate checks at the start of their loadAd methods again.
                        HWInterstitialAd hwInterstitialAd = new HWInterstitialAd();
                        hwInterstitialAd.loadAd(context);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        Log.i("xcf", "--------onFullScreenVideoAdLoad--------");
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        Log.i("xcf", "--------onFullScreenVideoCached--------");
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        Log.i("xcf", "--------onFullScreenVideoCached--------" + "ttFullScreenVideoAd:" + ttFullScreenVideoAd);
                        //在此处绑定listener
                        AdCountControl.get().getNetTime((Activity) context);
                        // The ad is shown only from this callback, after
                        // AdCountControl.getNetTime; the other two load callbacks only log.
                        bindAdListener(context, ttFullScreenVideoAd, mHandler);
                    }
                });
    }

    private void bindAdListener(Context context, TTFullScreenVideoAd ttFullScreenVideoAd, Handler mHandler) {
        mTTAd = ttFullScreenVideoAd;
        mTTAd.showFullScreenVideoAd((Activity) context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        mTTAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i("xcf", "--------onAdShow--------");

                ADShowUtil.saveShowCount();
                ADShowUtil.saveShowTime();

                // The toast is posted through mHandler, so it runs on that handler's looper thread
                // rather than inside the SDK callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.ad_toast2, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onAdVideoBarClick() {
                Log.i("xcf", "--------onAdVideoBarClick--------");

                // A bar click calls AdClickControl.getNetTime and then autoClose on the same
                // Activity.
                AdClickControl.get().getNetTime((Activity) context);
                AdClickControl.get().autoClose((Activity) context);
            }

            @Override
            public void onAdClose() {
                Log.i("xcf", "--------onAdClose--------");
            }

            @Override
            public void onVideoComplete() {
                Log.i("xcf", "--------onVideoComplete--------");
            }

            @Override
            public void onSkippedVideo() {
                Log.i("xcf", "--------onSkippedVideo--------");
            }
        });
    }

    /** 摧毁广告 */
    public void destroyAd() {
        // This only drops the reference so the ad can be collected; no SDK release call is made
        // here.
        if (mTTAd != null) {
            mTTAd = null;
        }
    }

}
