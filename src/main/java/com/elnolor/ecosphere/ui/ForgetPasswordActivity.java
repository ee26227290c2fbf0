/*
 * Lets a user request a password reset by email. The send button runs email validation, a
 * connectivity check and an analytics event; resetPassword then encrypts the trimmed address with
 * the RSA public key and posts it. On success the hint screen opens with the entered address and
 * this screen closes. The country row opens CountrySelectActivity with request code 100, and
 * onActivityResult rereads the saved country name only when that screen returns RESULT_OK.
 */
package com.elnolor.ecosphere.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.language.ZhwMethodAll;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.security.RSAUtil;

/**
 * 找回密码
 **/
public class ForgetPasswordActivity extends BaseFragmentActivity {
    private String TAG = ForgetPasswordActivity.class.getSimpleName();
    private RelativeLayout rll_bark, rll_yuYan;
    private TextView tv_zhongJian;
    private TextView tv_youBian;
    private EditText edt_email;
    private TextView tv_guoJiaDiQu,tv_message;
    private String countrySelectName;  //国家名称
    private Button btn_send_email;
    private RequestQueue mQueue;
    private Context context = this;
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhw_pass_recover);
        mQueue = ((GlobalApplication) getApplication()).getmQueue(); //初始化请求队列
        tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);//关于标题
        tv_zhongJian.setText(getString(R.string.forget_password));
        tv_youBian = (TextView) findViewById(R.id.tv_youBian);  //找回密码按钮
        tv_youBian.setVisibility(View.GONE);
        tv_guoJiaDiQu = (TextView) findViewById(R.id.tv_guoJiaDiQu);  //国家地区名字
        rll_bark = (RelativeLayout) findViewById(R.id.rll_bark);  //返回的父布局
        rll_yuYan = (RelativeLayout) findViewById(R.id.rll_yuYan); //国家地区选择布局
        countrySelectName =CountrySelectHelper.getCountrySelectedName();
        tv_guoJiaDiQu.setText(countrySelectName);

        rll_bark.setOnClickListener(new View.OnClickListener() {  //返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rll_yuYan.setOnClickListener(new View.OnClickListener() {  // 国家地区选择按钮
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ForgetPasswordActivity.this,CountrySelectActivity.class), 100);
            }
        });
        tv_message = (TextView) findViewById(R.id.tv_message);//提示语
        edt_email = (EditText) findViewById(R.id.edt_email);//用户邮箱输入框
        btn_send_email = (Button) findViewById(R.id.btn_send_email);//发送按钮
        btn_send_email.setOnClickListener(new btn_send_email_Listener());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }


    class btn_send_email_Listener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            //调用邮箱验证
           boolean ifRight =ZhwMethodAll.editText_email_YanZheng(context, edt_email, tv_message);
            // Nothing is sent unless the validation helper returns true; when offline, a toast is
            // shown instead of a request.
            if(ifRight){
                //邮箱正确后判断网络是否连接
                boolean isNetWork = IfNetworkConnection.ifNetworkConnection(context);
                if (isNetWork) {
                    // The event is sent before the request is made, so it is recorded whether or
                    // not the reset later succeeds.
                    BigdataManager.getInstance().send("USER_PASSWORD_FORGET_EMAIL_SUCCESS");
                    resetPassword();
                }else{
                    Toast.makeText(context, R.string.netWork_abnormal, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    private void resetPassword(){
        try {
            // Encryption is inside the try, so if it throws, the error is only printed and no
            // request is made.
            String email = RSAUtil.encryptByCertificate(edt_email.getText().toString().trim(), APIConfig.getPublicKey());
            Network.getApiService("v1").resetPassword(email)
                    .map(new HttpResultFunc<Void>())
                    .compose(RxSchedulersHelper.io_main())
                    .subscribe(new IntlProgressSubscriber<Void>(this, true) {
                        @Override
                        public void success(Void aVoid) {
                            LogUtil.i("reset password", " reset password successful");
                            Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordHintActivity.class);
                            // This key must match the one ForgetPasswordHintActivity reads with
                            // getStringExtra.
                            intent.putExtra("edt_email", edt_email.getText().toString());
                            ForgetPasswordActivity.this.startActivity(intent);
                            ForgetPasswordActivity.this.finish();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the picker without a choice leaves RESULT_CANCELED, so the label is
        // refreshed only after title_right has saved a country.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            countrySelectName =CountrySelectHelper.getCountrySelectedName();
            tv_guoJiaDiQu.setText(countrySelectName);
        }
    }
}
