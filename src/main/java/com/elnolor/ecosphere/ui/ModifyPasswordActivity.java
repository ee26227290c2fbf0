/*
 * Lets a signed-in user change their password. The screen has three fields (old, new,
 * confirmation), an eye toggle beside each that shows or masks its text, and a submit button. The
 * submit listener runs ordered checks: ZhwMethodAll validation of each field, new equal to
 * confirmation, old different from new, and a network connection. The first check that fails
 * writes its message to tv_message. Only when all checks pass does modifyPassword encrypt both
 * passwords and call the v1 API. On a successful response the activity ends the whole session and
 * finishes with RESULT_OK, so its caller can close too.
 */
package com.elnolor.ecosphere.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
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
import com.elnolor.utils.StringUtil;
import com.elnolor.utils.security.RSAUtil;

public class ModifyPasswordActivity extends BaseFragmentActivity {

    private String                  canshu,TAG = "ModifyPasswordActivity", lujing;
    private Context                 context;
    private RequestQueue            mQueue;
    private TextView                tv_zhongJian,tv_youBian,
                                    tv_message,tv_is_show_pass0,tv_is_show_pass1,tv_is_show_pass2;
    private RelativeLayout          rll_bark;
    private EditText edt_pass_old, edt_pass_new, edt_pass_new_queRen;
    private Button btn_pass_update;
    private ProgressDialog dialog = null;
    /**
     * Each flag is true while its matching field is taken to be masked and starts true, so the
     * first accepted click on an eye reveals the text. Each listener flips its own flag together
     * with the icon and the input type, keeping the three in step.
     */
    private boolean is_tv_pass0 = true, is_tv_pass1 = true, is_tv_pass2 = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // The layout must be inflated before any of the findViewById calls below, or they would
        // return null.
        setContentView(R.layout.zhw_pass_update);

        GlobalApplication mApp = (GlobalApplication) this.getApplication();
        mQueue = mApp.getmQueue();
        tv_zhongJian = (TextView) this.findViewById(R.id.tv_zhongJian);
        tv_zhongJian.setText(getString(R.string.Change_the_password));
        tv_youBian = (TextView) this.findViewById(R.id.tv_youBian);
        // This screen has no right-hand header action, so that view is hidden.
        tv_youBian.setVisibility(View.GONE);
        tv_is_show_pass0 = (TextView) this.findViewById(R.id.tv_is_show_pass0);
        tv_is_show_pass1 = (TextView) this.findViewById(R.id.tv_is_show_pass1);
        tv_is_show_pass2 = (TextView) this.findViewById(R.id.tv_is_show_pass2);

        rll_bark = (RelativeLayout) this.findViewById(R.id.rll_bark);
        tv_message = (TextView) this.findViewById(R.id.tv_message);
        edt_pass_old = (EditText) this.findViewById(R.id.edt_pass_old);
        edt_pass_new = (EditText) this.findViewById(R.id.edt_pass_new);
        edt_pass_new_queRen = (EditText) this.findViewById(R.id.edt_pass_new_queRen);

        tv_is_show_pass0.setOnClickListener(new tv_is_show_pass0_Listener());
        tv_is_show_pass1.setOnClickListener(new tv_is_show_pass1_Listener());
        tv_is_show_pass2.setOnClickListener(new tv_is_show_pass2_Listener());

        rll_bark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Finishing without setResult gives the caller RESULT_CANCELED, which
               // PersonalCenterActivity ignores.
               ModifyPasswordActivity.this.finish();
            }
        });

        btn_pass_update = (Button) this.findViewById(R.id.btn_pass_update);
        btn_pass_update.setOnClickListener(new btn_pass_update_Listener());
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Called only from the submit listener after every check has passed. Each password is trimmed,
     * passed through StringUtil.createSign and then RSA-encrypted with the key from APIConfig.
     * Trimming matches the trimmed comparisons made by the listener.
     */
    private void modifyPassword() {
        try {
            String oldPassword = RSAUtil.encryptByCertificate(StringUtil
                    .createSign(edt_pass_old.getText().toString().trim()), APIConfig.getPublicKey());
            String newPassword = RSAUtil.encryptByCertificate(StringUtil
                    .createSign(edt_pass_new.getText().toString().trim()), APIConfig.getPublicKey());

            // The user id and token come from GlobalInfo, and the encrypted new password is passed
            // twice, in the new and confirmation slots. The success callback updates views, so it
            // relies on io_main delivering on the main thread.
            Network.getApiService("v1")
                    .modifyPassword(GlobalInfo.getInstance().getLoginUserId(), GlobalInfo.getInstance().getToken(),
                            oldPassword, newPassword, newPassword)
                    .map(new HttpResultFunc<Void>())
                        .compose(RxSchedulersHelper.<Void>io_main())
                            .subscribe(new IntlProgressSubscriber<Void>(this, true) {
                                @Override
                                public void success(Void v) {
                                    // Analytics event, sent before any of the local logout steps.
                                    BigdataManager.getInstance().send("USER_PASSWORD_MODIFY_SUCCESS");
                                    LogUtil.i("modify", " modify password successfully");
                                    // tell the user we have done it successfully.
                                    InteractivePrompt.tip(ModifyPasswordActivity.this, 
                                            ModifyPasswordActivity.this.getString(R.string.change_pwd_success));
                                    // Clears any earlier validation message left in tv_message.
                                    ModifyPasswordActivity.this.tv_message.setText("");
                                    /***change the password, logout automatically here, 
                                     * ||发送广播，相当于注销*/
                                    Intent loginOut = new Intent("ACTION_FROM_STATEFLOW");
                                    loginOut.putExtra("XMPP_ACTION", BroadcastConst.XMPP_ACTION_CLOSE);
                                    loginOut.putExtra("CHANNEL_TYPE", BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP);
                                    sendBroadcast(loginOut);
                                    // stop the communication engine service
                                    Intent serviceIntent = new Intent(ModifyPasswordActivity.this, CommunicationEngineService.class);
                                    ModifyPasswordActivity.this.stopService(serviceIntent);
                                    // GlobalInfo is reset only here, after the server has
                                    // answered. The request above read the user id and token from
                                    // it when it was built.
                                    GlobalInfo.getInstance().reset();
                                    // logout IOT
                                    IOTLoginManager.getInstance().logoutIOTClient();
                                    // PersonalCenterActivity receives this under request code 2001
                                    // and then finishes with RESULT_OK itself.
                                    ModifyPasswordActivity.this.setResult(RESULT_OK);
                                    ModifyPasswordActivity.this.finish();                                    
                                }
                            });
        } catch (Exception e) {
            // An exception thrown while encrypting or building the request ends here. It is only
            // printed: no request is sent and tv_message is left unchanged.
            e.printStackTrace();
        }
    }


    /**
     * Eye toggle for the confirmation field. Each click switches between a visible-password input
     * type with the eye_on icon and a masked one with eye_off.
     */
    class tv_is_show_pass2_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String str = edt_pass_new_queRen.getText().toString().trim();
            // Clicks are ignored while the field is empty or holds only spaces, so the icon and
            // the flag stay as they are.
            if (str != null && !"".equals(str)) {
                if (is_tv_pass2 == true) {
                    tv_is_show_pass2.setBackgroundResource(R.drawable.eye_on);
                    edt_pass_new_queRen.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    is_tv_pass2 = false;
                }else {
                    tv_is_show_pass2.setBackgroundResource(R.drawable.eye_off);
                    edt_pass_new_queRen.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    is_tv_pass2 = true;
                }
            }
        }
    }

    /**
     * Eye toggle for the new-password field. It works the same way as the confirmation toggle,
     * using is_tv_pass1.
     */
    class tv_is_show_pass1_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String str = edt_pass_new.getText().toString().trim();
            if (str != null && !"".equals(str)) {
                if (is_tv_pass1 == true) {
                    tv_is_show_pass1.setBackgroundResource(R.drawable.eye_on);
                    edt_pass_new.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    is_tv_pass1 = false;
                }else {
                    tv_is_show_pass1.setBackgroundResource(R.drawable.eye_off);
                    edt_pass_new.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    is_tv_pass1 = true;
                }
            }
        }
    }

    /**
     * Eye toggle for the old-password field. It works the same way, using is_tv_pass0.
     */
    class tv_is_show_pass0_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String str = edt_pass_old.getText().toString().trim();
            if (str != null && !"".equals(str)) {
                if (is_tv_pass0 == true) {
                    tv_is_show_pass0.setBackgroundResource(R.drawable.eye_on);
                    edt_pass_old.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    is_tv_pass0 = false;
                }else {
                    tv_is_show_pass0.setBackgroundResource(R.drawable.eye_off);
                    edt_pass_old.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    is_tv_pass0 = true;
                }
            }
        }
    }

    // 修改密码点击确认执行的监听事件
    class btn_pass_update_Listener implements View.OnClickListener {

        /**
         * The nested ifs stop at the first check that fails, so at most one message is shown. All
         * comparisons use trimmed text. For example, new "abc123 " and confirmation "abc123" count
         * as equal. If old is also "abc123", the same-password message is shown and no request is
         * sent. Because new already equals confirmation at that step, comparing old with the
         * confirmation is the same as comparing it with new.
         */
        @Override
        public void onClick(View v) {
            /**修改密码点击确认请求网络之前先判断原始密码和两次新密码编辑框是否合法，
             *									不合法引发的错误信息显示在tv_message*/
            if(ZhwMethodAll.editText_pass_old(context, edt_pass_old, tv_message))
                if(ZhwMethodAll.editText_pass_new(context, edt_pass_new, tv_message))
                    if(ZhwMethodAll.editText_pass_queRen(context, edt_pass_new_queRen, tv_message))
                        /**原始密码和两次新密码编辑框都合法之后，*/
                        /**判断两次新密码编辑框是否相同*/
                        if(edt_pass_new.getText().toString().trim()
                                .equals(edt_pass_new_queRen.getText().toString().trim())) {
                            /**判断旧密码和新密码是否相同*/
                            if(edt_pass_old.getText().toString().trim()
                                    .equals(edt_pass_new_queRen.getText().toString().trim())) {
                                /**旧密码和新密码相同*/
                                tv_message.setText(getString(R.string.oldPass_newPass_xiangTong));
                            } else {
                                /**旧密码和新密码不相同，请求网络修改密码*/
                                if(IfNetworkConnection.ifNetworkConnection(context))
                                    modifyPassword();
                                else
                                    tv_message.setText(R.string.netWork_abnormal);
                            }
                        }else {
                            /**两次新密码编辑框不相同*/
                            tv_message.setText(R.string.pass_old_new_no);
                        }

        }
    }
}
