/*
 * Shows the user agreement in a WebView whose address comes from the server. onCreate titles the
 * bar, hides tv_youBian, configures the WebView and then calls getUserProtocol. That call requests
 * the agreement URL with the logged-in user id and token and loads it when it arrives. Links
 * followed inside the page stay in the same WebView.
 */
package com.elnolor.ecosphere.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;

public class RegisterProtocolActivity extends BaseFragmentActivity{
	private RelativeLayout rll_bark;
	private TextView tv_zhongJian;
	private WebView webView_view;
	private TextView tv_youBian;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.zhwuserprotocol);
        tv_zhongJian=(TextView) findViewById(R.id.tv_zhongJian);
        tv_zhongJian.setText(getString(R.string.User_agreement));
        webView_view = (WebView) findViewById(R.id.web_diqu);
        tv_youBian = (TextView) findViewById(R.id.tv_youBian);
        tv_youBian.setVisibility(View.GONE);
        // Wired even though the view is hidden on the line above, so it only takes effect if
        // tv_youBian is made visible.
        tv_youBian.setOnClickListener(new tv_youBian_Listener());
        rll_bark=(RelativeLayout) findViewById(R.id.rll_bark);
        rll_bark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        // JavaScript and file access are on and zoom controls are built in. LOAD_NO_CACHE makes
        // each load ignore the cache and fetch from the network.
        WebSettings webSettings = webView_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView_view.setWebViewClient(new webViewClient ());
        getUserProtocol();
    }

	/**
	 * The WebView only receives a URL from success, so until the request succeeds nothing is
	 * loaded.
	 */
	private void getUserProtocol() {

		Network.getApiService("v1")
				.getRegisterAgreementUrl(GlobalInfo.getInstance().getLoginUserId(),GlobalInfo.getInstance().getToken())
				.map(new HttpResultFunc<String>())
				.compose(RxSchedulersHelper.<String>io_main())
				.subscribe(new IntlProgressSubscriber<String>(this, false) {
					@Override
					public void success(String protocolUrl) {
						LogUtil.i("getUserProtocol"," getUserProtocol successful "+protocolUrl) ;
						webView_view.loadUrl(protocolUrl);
					}
				});

	}
	
	
    private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
    	
    }
    class tv_youBian_Listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
