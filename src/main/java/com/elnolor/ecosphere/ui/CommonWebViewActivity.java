/*
 * Shows a web page in a WebView, choosing the page from the int type extra: either a URL passed
 * directly in the intent, or one of four pages whose URL is first fetched from the v1 API with the
 * logged-in user id and token. A fetched URL is stored in mURL and handed to mHandler as message
 * 1, which loads it into the WebView. initWebView must run before any load, because it assigns
 * webView and installs the clients. Those clients keep in-page links inside this WebView, drive
 * the progress bar and pass downloads to an external app. Back presses step through WebView
 * history before the activity closes.
 */
package com.elnolor.ecosphere.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;

/**
 * 展示网页，包括用户协议、注册协议、隐私政策、帮助中心等
 *
 */

public class CommonWebViewActivity extends  BaseFragmentActivity {

    //支持类型
    public static final int TYPE_DIRECT_URL = 0;        //输入url展示
    public static final int TYPE_USER_AGREEMENT = 1;    //国际   用户协议
    public static final int TYPE_REGISTER_PROTOCOL = 2; //国际   注册协议
    public static final int TYPE_HELP_CENTER = 3;       //国际   使用指导
    public static final int TYPE_USER_PRIVACY = 4;      //国际   隐私政策

    /**
     * Intent extra keys: the title is shown in the title bar, the URL is read only for
     * TYPE_DIRECT_URL, and a missing type defaults to TYPE_DIRECT_URL.
     */
    public static final String ARG_TITLE = "title";
    public static final String ARG_URL   = "url";
    public static final String ARG_TYPE  = "type";
    private WebView webView;

    /**
     * URL of the requested page, set either from the intent or by a fetch success callback, and
     * read by mHandler.
     */
    private String mURL;

    /**
     * Message 1 loads whatever mURL holds at that moment; any other message code is ignored. The
     * success callbacks send message 1 here rather than calling loadUrl themselves.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                webView.loadUrl(mURL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_webview);
        // Must come before the type dispatch, since every branch below ends up calling
        // webView.loadUrl.
        initWebView();

        TextView textView = findViewById(R.id.titleContent);
        textView.setText(getIntent().getStringExtra(ARG_TITLE));

        // For example, type 4 runs loadPrivacyURL. A type outside 0 to 4 matches no branch, so
        // only the title is shown and nothing is loaded.
        int type = getIntent().getIntExtra(ARG_TYPE,TYPE_DIRECT_URL);//默认取url展示
        if(TYPE_USER_AGREEMENT == type){
            loadUserAgreementURL();
        }else if(TYPE_USER_PRIVACY == type){
            loadPrivacyURL();
        }else if(TYPE_REGISTER_PROTOCOL == type){
            loadRegisterAgreementURL();
        }else if(TYPE_HELP_CENTER == type){
            loadHelperCenterURL();
        }else if(type == TYPE_DIRECT_URL){//直接进入webview展示
            mURL=getIntent().getStringExtra(ARG_URL);
            // A null or empty URL closes the screen at once; the return stops loadUrl from running
            // on the finishing activity.
            if(TextUtils.isEmpty(mURL)){
                finish();
                return;
            }
            webView.loadUrl(mURL);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // This local is captured by both anonymous clients below, so one bar is shared by
        // navigation and progress updates.
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wb_progressBar);
        webView = (WebView) findViewById(R.id.main_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 实现页面内跳转
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                return true;
            }
        });

        webView.setDownloadListener(new MyWebViewDownLoadListener());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Reports of 10, 60 and 100 show the bar at 10 and then 60, and hide it at 100. A
                // later value below 100 makes the bar visible again.
                if (newProgress == 100) {
                    // 网页加载完毕
                    progressBar.setVisibility(View.GONE);
                } else {

                    if (View.VISIBLE != progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // 更新进度
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same history-first logic as the title-bar back; back
        // ignores its view argument, so null is fine.
        back(null);
    }

    /**
     * Nothing is downloaded in the app. The URL is offered to any activity that handles
     * ACTION_VIEW, and if none exists the failure is only logged. The user agent, content
     * disposition, MIME type and length are unused.
     */
    class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.i("onDownloadStart", " no activity to handle " + url);
            }
        }
    }

    public void back(View view) {
        // Each press steps back one page while WebView history remains; only with no history left
        // does the activity finish, with a slide-out-right exit animation.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            overridePendingTransition(0, android.R.anim.slide_out_right);
            finish();
        }

    }


    /**
     * 国际，获取用户协议页面URL
     */
    private void loadUserAgreementURL(){

        // HttpResultFunc maps the response to its String payload, which is the page URL. Only
        // success is overridden here, so a failed request leaves the WebView empty.
        Network.getApiService("v1").getUserAgreementUrl(GlobalInfo.getInstance().getLoginUserId(),
                GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<String>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<String>(this,false) {
                    @Override
                    public void success(String data) {
                        LogUtil.i("getUserAgreementUrl"," getUserAgreementUrl successful " + data);
                        mURL =data;
                        mHandler.sendEmptyMessage(1);
                    }
                });
    }

    private void loadPrivacyURL(){
        // Same request-and-load sequence as loadUserAgreementURL, but against the privacy
        // endpoint.
        Network.getApiService("v1").getPrivacyUrl(GlobalInfo.getInstance().getLoginUserId(),
                GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<String>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<String>(this,false) {
                    @Override
                    public void success(String data) {
                        LogUtil.i("getUserAgreementUrl"," getUserAgreementUrl successful " + data);
                        mURL =data;
                        mHandler.sendEmptyMessage(1);

                    }
                });
    }

    /**
     * 国际，获取帮助文档URL
     */
    private void loadHelperCenterURL(){

        // Same sequence, using the help-center endpoint.
        Network.getApiService("v1").getHelpCenterUrl(GlobalInfo.getInstance().getLoginUserId(),
                GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<String>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<String>(this,false) {
                    @Override
                    public void success(String data) {
                        LogUtil.i("getHelpCenterUrl"," getHelpCenterUrl successful " + data);
                        mURL =data;
                        mHandler.sendEmptyMessage(1);

                    }
                });
    }

    /**
     * 国际，获取注册协议页面URL
     */
    private void loadRegisterAgreementURL(){

        // Same sequence, using the register-agreement endpoint.
        Network.getApiService("v1").getRegisterAgreementUrl(GlobalInfo.getInstance().getLoginUserId(),
                GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<String>())
                .compose(RxSchedulersHelper.io_main())
                .subscribe(new IntlProgressSubscriber<String>(this,false) {
                    @Override
                    public void success(String data) {
                        LogUtil.i("getRegisterAgreementUrl"," getRegisterAgreementUrl successful " + data);
                        mURL =data;
                        mHandler.sendEmptyMessage(1);

                    }
                });
    }
}
