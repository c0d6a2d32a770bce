/*
 * Stand-in for Umeng analytics (com.umeng.analytics), which is not served here.
 * A plain stand-in: page visits are not reported anywhere.
 */
package com.umeng.analytics;

public class MobclickAgent {
    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
