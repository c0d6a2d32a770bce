/*
 * Generic web page screen: it loads the URL that getUrl gives into a WebView and copies each
 * page's title into the top bar. Subclasses override getUrl to show a fixed page instead of the
 * intent's url extra.
 */
package com.qualevio.protractor.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;

/**
 * Shows the web page of the "url" extra, with its title in the top bar.
 */
public class SimpleWebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        final TextView title = findViewById(R.id.top_title);
        WebView webView = findViewById(R.id.web_view);
        // Links open in this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // Called whenever a page reports its title, so the bar follows the links the user
                // opens.
                title.setText(text);
            }
        });
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        // The url extra is read only here, so an override replaces it completely.
        return getIntent().getStringExtra("url");
    }
}
