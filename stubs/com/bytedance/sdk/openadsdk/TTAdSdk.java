/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which is not served here.
 * A plain stand-in: it shows no ads; every load answers "no ad" through the error callback.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager MANAGER = new TTAdManager();

    /**
     * The context is ignored and nothing is set up. Only the config is kept for getConfigData.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    /** The configuration data last handed to init or updateAdConfig, or null. */
    public static String getConfigData() {
        return config == null ? null : config.getData();
    }
}
