/*
 * Opens a fixed recommendation page in the shared web screen instead of an intent's url.
 */
package com.qualevio.protractor.ui;

/**
 * The recommended apps page.
 */
public class AppRecommend extends SimpleWebView {

    @Override
    protected String getUrl() {
        return "http://docs.example/protractor_recommend.html";
    }
}
