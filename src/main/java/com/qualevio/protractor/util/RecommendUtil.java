/*
 * Stores the user's personalised-recommendation choice under "show_recommend" in Myapp.mSettings,
 * defaulting to on. setCsjRecommend pushes that choice to the ad SDK as a JSON array with one
 * "personal_ads_type" entry of "0" or "1". setShowRecommend only saves the flag, so setRecommend
 * must be called afterwards for the SDK to see the change.
 */
package com.qualevio.protractor.util;

import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualevio.protractor.Myapp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description : 个性化推荐工具
 */
public class RecommendUtil {

    // "personal_ads_type": "0" 关闭个性化推荐，"1" 开启个性化推荐


    private static final String SHOW_RECOMMEND_KEY = "show_recommend";

    //是否显示个性化推荐
    public static boolean isShowRecommend() {
        return Myapp.mSettings.getBoolean(SHOW_RECOMMEND_KEY, true);
    }

    //设置个性化推荐状态
    public static void setShowRecommend(boolean show) {
        SharedPreferences.Editor edit = Myapp.mSettings.edit();
        edit.putBoolean(SHOW_RECOMMEND_KEY, show);
        // commit writes to storage synchronously before returning.
        edit.commit();
    }

    /*  设置第三方库的个性化推荐 */
    public static void setRecommend() {
        setCsjRecommend();
    }


    /*   设置穿山甲个性化推荐 */
    public static void setCsjRecommend() {
        String adAutomaticOffer = "";
        if (!isShowRecommend()) {
            adAutomaticOffer = "0";
        } else {
            adAutomaticOffer = "1";
        }
        // Re-sends the SDK configuration data built from the current flag.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(getData(adAutomaticOffer))
                .build());
    }

    /**
     * Builds, for example, [{"personal_ads_type":"1"}]. If JSON building throws, it returns an
     * empty string.
     */
    private static String getData(String adAutomaticOffer) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("personal_ads_type", adAutomaticOffer);
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /* 按当前个性化推荐状态生成配置数据 */
    public static String getData() {
        // Builds the same JSON as the private getData, but reads the stored flag itself.
        String adAutomaticOffer = "";
        if (!isShowRecommend()) {
            adAutomaticOffer = "0";
        } else {
            adAutomaticOffer = "1";
        }
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("personal_ads_type", adAutomaticOffer);
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
