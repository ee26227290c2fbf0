/*
 * Settings screen for the signed-in user. It shows the account email and routes every row tap
 * through one onClick switch, to change password, language, help, about, contact us, the beta
 * invite or logout. On creation it asks the IOT backend whether a beta-user invite applies to the
 * current country. A reply with code 0 reveals the hidden beta row and stores the link that the
 * beta dialog later opens. Results from the password and language screens come back through
 * onActivityResult under request codes 2001 and 2002. Confirmed logout sends the server logout,
 * broadcasts the close action, resets shared login state and the IOT client, and finishes with
 * RESULT_OK.
 */
package com.elnolor.ecosphere.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.common.IOTRequestHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.NetRequest;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "PersonalCenterActivity";
    private TextView tv_zhongJian, tv_youBian, tv_userName,betauserLineTv;
    private Context mContext;
    private long exitTime = 0;
    private LinearLayout betaUserLl;
    /**
     * Stays empty until a getBetaUser reply with code 0 fills it. While it is empty the beta
     * dialog's button does nothing.
     */
    private String betaUserUrl = "";

    /**
     * Help page opened in an external browser, used only when the selected country code is "US".
     */
    public static final String US_HELP_CENTER_URL = "https://support.example/hc/en-us";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializes_Ccomponent();
    }

    /**
     * Rebuilds the whole view. It runs again on recreate, which also repeats the beta-user
     * request.
     */
    void initializes_Ccomponent() {
        mContext = this;
        this.setContentView(R.layout.personal_center);

        tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);
        tv_zhongJian.setText(getString(R.string.load_more));
        tv_youBian = (TextView) findViewById(R.id.tv_youBian);
        tv_youBian.setVisibility(View.GONE);
        tv_userName = (TextView) findViewById(R.id.tv_userName);
        betauserLineTv= (TextView) findViewById(R.id.tv_beta_use_upline);
        betaUserLl= (LinearLayout) findViewById(R.id.lly_beta_user);
        // The beta row and its divider start hidden. Only a successful getBetaUser reply makes
        // them visible.
        betauserLineTv.setVisibility(View.GONE);
        betaUserLl.setVisibility(View.GONE);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.rll_bark).setOnClickListener(this);
        findViewById(R.id.lly_pass_update).setOnClickListener(this);
        findViewById(R.id.lly_multi_lingual).setOnClickListener(this);
        findViewById(R.id.lly_help_center).setOnClickListener(this);
        findViewById(R.id.lly_beta_user).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_contact_us).setOnClickListener(this);
        // The email shown is read from GlobalInfo, which the logout paths reset.
        tv_userName.setText(GlobalInfo.getInstance().getEmail());
        //邀请测试
        showBetaUser();
    }

    private void showBetaUser() {

        try {
            JSONObject json = new JSONObject();
            // The body carries the current and default country from IOTRequestHelper, under the
            // keys exactly as written.
            json.put("country", IOTRequestHelper.getCountry());
            json.put("dafaultCountry", IOTRequestHelper.getDefaultCountry());
            NetRequest request = new NetRequest();
            request.setParam(json.toString());
            request.setPath("/api/pim/dictionary/getBetaUser");
            // The timeout is 30000 ms, that is 30 seconds.
            request.setTimeout(30000);
            // The visibility change below is posted with runOnUiThread, so the views are touched
            // on the main thread whichever thread delivers this callback.
            IOTClient.getInstance(this).SendNetRequest(request, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String s) {

                    Logger.i(TAG, "onSuccess: " + s);
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // optInt falls back to -1 when "code" is missing or not a number, so
                            // only an explicit 0 reveals the row.
                            int code = jsonObject.optInt("code", -1);
                            if (0 == code) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        betauserLineTv.setVisibility(View.VISIBLE);
                                        betaUserLl.setVisibility(View.VISIBLE);
                                    }
                                });

                                // optString yields "" when the key is absent. The row is then
                                // visible, but its dialog button opens nothing.
                                betaUserUrl = jsonObject.optString("betaUserUrl");

                            }
                        } catch (JSONException e) {
                            // Malformed JSON leaves the row hidden and betaUserUrl unchanged.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFail(int i, String s) {
                    // A failed request is only logged, and the beta row stays hidden.
                    Logger.e(TAG, "onFail i: " + i + " s: " + s);
                }
            });

        } catch (Exception e) {
            // An error while building the request is printed, and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // password modified successfully
        if (resultCode == RESULT_OK && requestCode == 2001) {
            // pass setResult to the parent activity, and finish current activity
            setResult(RESULT_OK);
            finish();

        /** 选择语言，改变语言之后刷新个人中心activity */
        }else if (resultCode == RESULT_OK && requestCode == 2002) {
            // recreate runs onCreate again, so every string and view is reloaded in the newly
            // chosen language.
            recreate();
        }
    }

    //点击监听事件
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // 点击退出登录执行的操作
            case R.id.btn_exit:
                // The event is sent on the tap, before confirmation, so it is recorded even when
                // the user cancels.
                BigdataManager.getInstance().send("USER_LOGOUT");
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.exit_login_hint))
                        .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            // logout() reads the user id and token from GlobalInfo while building
                            // its request. It must therefore run before GlobalInfo is reset below.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // send logout command to cloud server
                                logout();
                                /**退出登录按钮，发送广播*/
                                Intent intent = new Intent("ACTION_FROM_STATEFLOW");
                                intent.putExtra("XMPP_ACTION", BroadcastConst.XMPP_ACTION_CLOSE);
                                intent.putExtra("CHANNEL_TYPE", BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP);
                                sendBroadcast(intent);

                                // clear last info
                                GlobalInfo.getInstance().reset();
                                // This path also resets BigDataConstants, which the
                                // password-change logout does not do.
                                BigDataConstants.reset();

                                // logout IOT
                                IOTLoginManager.getInstance().logoutIOTClient();
                                
                                // This is the same result code that is forwarded after a
                                // successful password change.
                                PersonalCenterActivity.this.setResult(RESULT_OK);
                                // finish current activity
                                PersonalCenterActivity.this.finish();
                            }
                        })
                        .setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel has no action of its own; the dialog just closes.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
            case R.id.lly_beta_user:
                jumpBetaUser();
                break;
            case R.id.lly_help_center:
                BigdataManager.getInstance().send("USER_SETTING_HELP");
                /** 点击帮助中心跳转到帮助中心网页 */
                String countryCode = CountrySelectHelper.getCountrySelectedCode();
                // Only the code "US" opens the external help page, in a new task. Any other code,
                // or none at all, opens CommonWebViewActivity in-app with the help-center title.
                if(!TextUtils.isEmpty(countryCode) && "US".equals(countryCode)){
                    Intent mIntent = new Intent();
                    mIntent.setData(Uri.parse(US_HELP_CENTER_URL));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent(this, CommonWebViewActivity.class) ;
                    mIntent.putExtra("title" , getString(R.string.setting_help_center));
                    mIntent.putExtra("type" , 3);
                    startActivity(mIntent);
                }
                break;
            case R.id.lly_multi_lingual:
                BigdataManager.getInstance().send("USER_SETTING_LANGUAGE");
                /** 点击多语言跳转到多语言选项activity */
                Intent mIntent = new Intent(this , SelectLanguageActivity.class);
                // Request code 2002 is matched in onActivityResult, which recreates this screen
                // after a language change.
                startActivityForResult(mIntent , 2002);
                break;
            case R.id.lly_pass_update:
                BigdataManager.getInstance().send("USER_PASSWORD_MODIFY");
                /** 点击修改密码，界面直接跳转到修改密码activity */
                Intent modifyPassIntent = new Intent(this , ModifyPasswordActivity.class);
                // Request code 2001 is matched in onActivityResult, which closes this screen after
                // a successful change.
                startActivityForResult(modifyPassIntent , 2001);
                break;
            case R.id.rll_bark:
                this.finish();
                // Passing 0 gives the screen underneath no enter animation, while this one slides
                // out to the right.
                overridePendingTransition(0, android.R.anim.slide_out_right);
                break;
            case R.id.setting_about:
                BigdataManager.getInstance().send("USER_SETTING_ABOUT");
                // About opens only while a network connection exists. Otherwise an error tip is
                // shown and nothing opens.
                boolean isNetWork = IfNetworkConnection.ifNetworkConnection(mContext);
                if(isNetWork) {
                    startActivity(new Intent(mContext,AboutActivity.class));
                }else {
                    
                    AnimationDialog.getInstance().errTip(mContext.getString(R.string.netWork_connection_failed), mContext);
                }
                break;
            case R.id.setting_contact_us: //综合意见反馈
                BigdataManager.getInstance().send("USER_CONTACT_US");
                startActivity(new Intent(PersonalCenterActivity.this, ContactUsListActivity.class));
                break;
        }
    }

    /**
     * Shows the beta invite dialog. Its button opens betaUserUrl through an ACTION_VIEW intent.
     */
    private void jumpBetaUser() {
        BigdataManager.getInstance().send("USER_BETA_USER");
        String content = getResources().getString(R.string.dialog_betauser_content);
        if ("production".equals("russian")) {
            content = content.replace("ELNOLOR", "DEEBOT");
        }
        IntlDialog.showBetaDialog(PersonalCenterActivity.this, R.drawable.icon, content, getResources().getString(R.string.dialog_betauser_request), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes the button a no-op when no link was received.
                if (!TextUtils.isEmpty(betaUserUrl)) {
                    Intent mIntent = new Intent();
                    mIntent.setData(Uri.parse(betaUserUrl));
                    mIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(mIntent);
                }
            }
        });
    }

    /**
     * Sends the server-side logout. Only success is handled, with a log line. The confirm handler
     * does not wait for the result and goes on clearing local state.
     */
    private void logout() {
        Network.getApiService("v1")
                .logout(GlobalInfo.getInstance().getLoginUserId(), GlobalInfo.getInstance().getToken())
                .map(new HttpResultFunc<Void>())
                .compose(RxSchedulersHelper.<Void>io_main())
                .subscribe(new IntlProgressSubscriber<Void>(this, false) {
                    @Override
                    public void success(Void v) {
                        LogUtil.i("logout", " logout successful");
                    }
                });
    }
}
