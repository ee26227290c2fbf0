/*
 * Follows a successful registration. onCreate reads the email and email_pingTai extras and titles
 * the bar. It then enables or greys out btn_access_email depending on ZhwMethodAll.xianZhi_Data_10
 * applied to GlobalVariables.old_data_Access_Email. The activity is its own click listener, and a
 * tap on tv_youBian goes to the login screen and closes this one.
 */
package com.elnolor.ecosphere.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.language.ZhwMethodAll;

// 验证邮箱信息 
public class RegisterHintActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout rll_bark;
	private Button btn_access_email;
	private TextView tv_access_email;
	private String email;
	private String email_pingTai;
	private String TEXT_STRING;
	private String TEXT_KEY;
	private TextView tv_zhongJian;
	private TextView tv_youBian;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.zhw_access_email);
        rll_bark=(RelativeLayout) findViewById(R.id.rll_bark);
        rll_bark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        email=getIntent().getStringExtra("email");
        email_pingTai=getIntent().getStringExtra("email_pingTai");
        btn_access_email=(Button) findViewById(R.id.btn_access_email);
        tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);
        tv_zhongJian.setText(getString(R.string.register));
        tv_youBian = (TextView) findViewById(R.id.tv_youBian);
        tv_youBian.setText(getString(R.string.login));
        tv_youBian.setOnClickListener(this);
		// When the check passes, the button is enabled with blue text and the btn_yi background.
		// Otherwise it is disabled with grey text and btn_er. This runs only in onCreate, so the
		// state does not change while the screen stays open.
		if(ZhwMethodAll.xianZhi_Data_10(GlobalVariables.old_data_Access_Email)){
			btn_access_email.setEnabled(true);
			btn_access_email.setTextColor(Color.parseColor("#005EB8"));
			btn_access_email.setBackgroundResource(R.drawable.btn_yi);		
		}else{
			btn_access_email.setEnabled(false);
			btn_access_email.setTextColor(Color.parseColor("#cccccc"));
			btn_access_email.setBackgroundResource(R.drawable.btn_er);			
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only the tv_youBian id leads anywhere; taps from other views do nothing.
		if (id != R.id.tv_access_email && id == R.id.tv_youBian) {
			// 跳转到登录界面
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	/**
	 * Forwards span clicks to the listener given at construction.
	 */
	private class ClickSpannable extends ClickableSpan implements View.OnClickListener {
		private View.OnClickListener onClickListener;

		public ClickSpannable(View.OnClickListener onClickListener) {
			this.onClickListener = onClickListener;
		}

		@Override
		public void onClick(View widget) {
			onClickListener.onClick(widget);
		}
	}
}
