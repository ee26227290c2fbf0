/*
 * Full-screen WebView that opens the URL passed in the INTENT_OTHER_APP_URL extra. onCreate must
 * read the extra and find the WebView before loadWebUrl uses both. Links followed from the page
 * load in the same WebView, and either back handler closes the screen.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

/**
 * 其他App支持列表Activity
 */

@SuppressWarnings("all")
public class RobotSupportListActivity extends BaseFragmentActivity {
    private final static String TAG = "RobotSupportListActivity";
    public static final String INTENT_OTHER_APP_URL = "INTENT_OTHER_APP_URL";
    private WebView webView;
    private String appurl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_other_robots);
        initBundle();
        initView();
        loadWebUrl();
    }

    private void initBundle() {
        if (getIntent() != null) {
            // The extra is read with getSerializableExtra and cast, so it must have been put in as
            // a String. If it is absent, appurl stays null.
            appurl = (String) getIntent().getSerializableExtra(INTENT_OTHER_APP_URL);
        }
    }

    @SuppressWarnings("deprecation")
    private void loadWebUrl() {
        Log.i(TAG, "appurl:" + appurl);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for every page this WebView loads.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(appurl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.i(TAG, "onReceivedTitle: " + title);
            }
        });
    }

    /**
     * Public with a single View parameter, the form a layout's android:onClick needs; title_left
     * does the same.
     */
    public void back(View v) {
        finish();
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview_content);
    }
    public void title_left(View view) {
         finish();
    }
}
