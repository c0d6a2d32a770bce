/*
 * Loads a full-screen video ad through the TTAdSdk from one of three slot ids and shows it once
 * the SDK reports it cached. The public loadAd checks AdCountControl and AdClickControl, picks a
 * random slot and calls the private loadAd. Its error path retries once on the next slot in
 * getOtherId's cycle. Its cached callback hands the ad to bindAdListener, which shows it and
 * attaches the interaction listener.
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

import java.util.Random;

public class DYInteractionAdOCR {
    private TTFullScreenVideoAd mTTAd;
    /**
     * Counts load errors over the life of this instance and is never reset, so once two errors
     * have occurred, later errors no longer retry.
     */
    private int count;

    /**
     * Cycles the three slot ids: 951808291 goes to 951808295, 951808295 goes to 951808302, and any
     * other value, 951808302 included, goes back to the default 951808291.
     */
    private String getOtherId(String currId) {
        String otherId = "951808291";
        if ("951808291".equals(currId)) {
            otherId = "951808295";
        } else if ("951808295".equals(currId)) {
            otherId = "951808302";
        }

        return otherId;
    }

    public void loadAd(Context context, Handler mHandler) {
        if (!AdCountControl.get().isLoadAd((Activity) context)) return;

        if (!AdClickControl.get().isLoadAd((Activity) context)) return;

        String codeId = "";
        Random random = new Random();
        // nextInt(3) returns 0, 1 or 2, and each value has a branch, so codeId is never left
        // empty.
        int val = random.nextInt(3);
        if (val == 0) {
            codeId = "951808295";
        } else if (val == 1) {
            codeId = "951808302";
        } else if (val == 2) {
            codeId = "951808291";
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
                        // Trace on a fresh instance: the first error makes count 1 and retries on
                        // getOtherId(codeId), for example 951808295 to 951808302; a second error
                        // makes count 2 and the chain stops with no other fallback.
                        count++;
                        if (count < 2) {
                            loadAd(context, getOtherId(codeId), mHandler);
                        }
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

                        // Showing happens only here, after AdCountControl.getNetTime; the load
                        // callback and the argument-less cached callback only log.
                        bindAdListener(context, ttFullScreenVideoAd, mHandler);
                    }
                });
    }

    private void bindAdListener(Context context, TTFullScreenVideoAd ttFullScreenVideoAd, Handler mHandler) {
        // mTTAd keeps the shown ad until destroyAd, which only drops the reference.
        mTTAd = ttFullScreenVideoAd;
        mTTAd.showFullScreenVideoAd((Activity) context, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        mTTAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.i("xcf", "--------onAdShow--------");
                // A show here only posts the toast through mHandler, which runs it on that
                // handler's looper thread; no show count or time is saved on this path.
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

                // A click calls AdClickControl.getNetTime and then autoClose on the same Activity,
                // whose isLoadAd is checked at the start of loadAd.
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
        if (mTTAd != null) {
            mTTAd = null;
        }
    }

}
