/*
 * Confirms that the reset email was sent and leads back to login. onCreate colors the support
 * address inside the localized hint text, and the right title item opens LoginActivity and closes
 * this screen.
 */
package com.elnolor.ecosphere.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

/**
 * 找回密码提示邮箱信息
 **/
public class ForgetPasswordHintActivity extends BaseFragmentActivity implements View.OnClickListener{
    private Button btn_access_email;
    private TextView tv_zhongJian;
    private TextView tv_youBian,tv_wangJiMimaInfo;
    private String email_pingTai;
    private RelativeLayout rll_bark;
    private String TEXT_STRING;   //提示的语言
    private String TEXT_KEY;  //显示的颜色的文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhw_pass_recover_info);
        TEXT_STRING = getString(R.string.wangJiMimaInfo);
        TEXT_KEY = "feedback@support.elnolor.com";
        // The span bounds come from where TEXT_KEY first occurs in the localized string, so the
        // colored range follows that text in each translation; end adds the key's length.
        int start = TEXT_STRING.indexOf(TEXT_KEY); //获取要设置颜色的文字的位置,把返回值给start
        int end = start+TEXT_KEY.length();
        rll_bark = (RelativeLayout) findViewById(R.id.rll_bark);
        rll_bark.setOnClickListener(new View.OnClickListener() {  //按钮监听
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        email_pingTai = getIntent().getStringExtra("edt_email");
        btn_access_email = (Button) findViewById(R.id.btn_access_email);
        tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);//提示信息
        tv_zhongJian.setText(getString(R.string.get_password));//信息填入
        tv_youBian = (TextView) findViewById(R.id.tv_youBian); //登录
        tv_youBian.setText(getString(R.string.login));
        // Only tv_youBian is registered with this activity's onClick, so its case is the one that
        // acts.
        tv_youBian.setOnClickListener(this);  //登录按钮
        SpannableStringBuilder sb = new SpannableStringBuilder(TEXT_STRING);
        // The same blue as the #005EB8 text color set on the button below.
        ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.argb(0xff, 0, 0x5e, 0xb8)); //创建对象，并传入要设置的颜色的值
        sb.setSpan(graySpan, start,end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //调用方法，设置颜色
        tv_wangJiMimaInfo = (TextView) findViewById(R.id.tv_wangJiMimaInfo); //提示信息框
        tv_wangJiMimaInfo.setMovementMethod(LinkMovementMethod.getInstance());
        tv_wangJiMimaInfo.setText(sb);
        btn_access_email.setEnabled(true);
        btn_access_email.setTextColor(Color.parseColor("#005EB8"));
        btn_access_email.setBackgroundResource(R.drawable.btn_yi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wangJiMimaInfo:  //提示信息框
                break;
            case R.id.tv_youBian:  //登录按钮
                startActivity(new Intent(ForgetPasswordHintActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    /**
     * Wraps a click listener as a ClickableSpan and forwards span clicks to it; spans in the hint
     * text get clicks through the LinkMovementMethod set on tv_wangJiMimaInfo.
     */
    private class ClickSpannable extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener listener;
        public ClickSpannable(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }
}
