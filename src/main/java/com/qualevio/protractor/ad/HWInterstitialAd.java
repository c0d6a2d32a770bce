/*
 * Loads a Huawei interstitial ad, shows it as soon as it loads, and falls back to DYInteractionAd
 * when loading fails. loadAd checks AdCountControl, picks one of two ad ids by clock parity and
 * creates a fresh InterstitialAd. loadInterstitialAd then issues the request and attaches the
 * listener that records and shows the ad, or falls back.
 */
package com.qualevio.protractor.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BiddingParam;
import com.huawei.hms.ads.InterstitialAd;

public class HWInterstitialAd {
    private InterstitialAd interstitialAd;
    private static final String AD_ID = "j5uxo79391";  //插屏广告
    private static final String AD_ID1 = "n03pj7nbcu";
    /**
     * Set by loadAd before loadInterstitialAd runs, which uses it as the key for the bidding
     * parameters.
     */
    private String currID;

    public void loadAd(Context context) {

        if (!AdCountControl.get().isLoadAd((Activity) context)) return;

        if (System.currentTimeMillis() % 2 == 0) {
            currID = AD_ID;
        } else {
            currID = AD_ID1;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdId(currID);
        loadInterstitialAd(context);
    }

    private void loadInterstitialAd(Context context) {

        AdParam.Builder builder = new AdParam.Builder();
        BiddingParam biddingParam = new BiddingParam();
        builder.addBiddingParamMap(currID, biddingParam);
        builder.setTMax(500);
        AdParam adParam = builder.build();
        interstitialAd.loadAd(adParam);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.i("xcf", "----hw---onAdLoaded-----");

                // The show is recorded on load, before showInterstitialAd checks isLoaded, so it
                // is counted even if that check then skips showing.
                ADShowUtil.saveShowCount();
                ADShowUtil.saveShowTime();
                AdCountControl.get().getNetTime((Activity) context);

                showInterstitialAd(context);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("xcf", "----hw---onAdClicked-----");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("xcf", "----hw---onAdClosed-----");
            }

            @Override
            public void onAdFailed(int errorCode) {
                super.onAdFailed(errorCode);
                Log.i("xcf", "----hw---onAdFailed-----" + errorCode);
                // The fallback uses a new Handler, bound to the looper of the thread that delivers
                // this callback, because no Handler is passed in here.
                DYInteractionAd dyInteractionAd = new DYInteractionAd();
                dyInteractionAd.loadAd(context, new Handler());
            }
        });
    }

    private void showInterstitialAd(Context context) {
        // Does nothing if the ad is null or not yet loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show((Activity) context);
        }
    }

}
