/*
 * Launch screen that decides where the user goes next. On first launch it saves a default country
 * taken from the system locale, then refreshes the language and country constants and builds the
 * layout. It also registers a receiver that closes this screen on ACTION_GO_MAINPAGE. doBusiness
 * gates everything on the must-have permissions, re-entering itself after each permission prompt
 * or settings visit until they are granted. Once they are granted, it checks the version and tries
 * an automatic login: a server checkLogin call, then an IOT client login that leads to
 * MainPageActivity or LoginActivity, guarded by a timeout. Without a stored account it shows the
 * register and login buttons instead.
 */
package com.elnolor.ecosphere.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.obrinex.permissions.dialog.PermissionDialog;
import com.obrinex.permissions.dialog.PermissionHelper;
import com.obrinex.permissions.dialog.PermissionListener;
import com.obrinex.permissions.utils.PermissionConstants;
import com.obrinex.permissions.utils.PermissionUtil;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.Constants;
import com.elnolor.ecosphere.network.IntlProgressSubscriber;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.bean.CountryModel;
import com.elnolor.ecosphere.util.IfNetworkConnection;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.util.language.ZhwMethodAll;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.network.base.retrofit.RxSchedulersHelper;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.SPUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends CommonLoginActivity implements
        View.OnClickListener{

    private static final String TAG = "WelcomeActivity";
    private static final int WELCOME_TIME = 5000;
    private LinearLayout btn_ll;
    private Intent newIntent;
    private Context mContext;
    private AccountInfo accountInfo;
    private String usernameString = null;
    private String countryCode;
    /**
     * Guards loginWelcome; its task sends the user to LoginActivity when the IOT login has not
     * reported back in time.
     */
    TimeoutTimer timeoutTimer = new TimeoutTimer();
    /**
     * Shared between the IOT login callbacks and the timeout task: reset to false before each
     * login attempt, set true by either callback so the timeout does nothing.
     */
    private boolean isLoginFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /***进行默认国家 */
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String con = locale.getCountry();
        LogUtil.e(TAG, "system lan===" + locale.getLanguage() + " ,con=" + con);//拿到当前系统的国家
        // The default country is chosen only while no country code has been saved yet.
        boolean savebefore = CountrySelectHelper.hasSaveCountryCode();
        if (!savebefore) {
            //只有在第一次的时候获取系统国家
            ArrayList<CountryModel> countryList = CountrySelectHelper.getCountryList(this);
            // When the list is null nothing is saved, and countryCode stays unset until the
            // stored code is read.
            if (countryList != null) {
                String cuname = null;
                // Matches the system country code against each model's ab field and keeps the
                // English name of the first hit.
                for (int i = 0; i < countryList.size(); i++) {
                    CountryModel countryModel = countryList.get(i);
                    if (con.equals(countryModel.ab)) {
                        cuname = countryModel.country_name_en;
                        break;
                    }
                }
                // With no match, for example an empty system country, only the code "US" is saved;
                // the English name is used just for the log line.
                if (TextUtils.isEmpty(cuname)) {
                    cuname = "United States of America";
                    CountrySelectHelper.saveCountrySelectedCode("US");
                }else{
                    CountrySelectHelper.saveCountrySelectedCode(con);
                    CountrySelectHelper.saveCountrySelectedName(cuname);
                }
                // Read back from storage so countryCode holds exactly what was saved.
                String currentCntCode = CountrySelectHelper.getCountrySelectedCode();

                countryCode = currentCntCode;
                LogUtil.d(TAG, "cuname=" + cuname + "currentCntCode=" + currentCntCode);
            }
        }

        //刷新语言
        Constants.updateLang();
        // Runs after the first-launch save above, so on first launch the country is refreshed once
        // the default code is stored.
        Constants.updateCountry();
        // Must come before doBusiness: autoLogin touches btn_ll and the permission dialog
        // callbacks use mContext, both set here.
        initializes_Ccomponent();
        // 注册广播接收者,注册接收到Acstivity销毁的广播就finish
        registerRefreshReceiver();

        doBusiness();

    }

    /**
     * 请求权限的标志
     */
    private static final int REQUEST_PERMISSION = 0;

    /**
     * Once the user has tapped the first explanatory dialog, later denials show the go-to-settings
     * dialog instead.
     */
    private static final String PK_PERMISSION_SHOW_DIALOG = "PK_PERMISSION_SHOW_DIALOG";//是否手动点击过显示 缺失权限的 dialog ,默认 false

    /**
     * Kept so doBusiness can close it once the permissions are granted.
     */
    private PermissionDialog permissionDialog;//提示 去设置权限的Dialog

    private void doBusiness() {

        if (PermissionUtil.isPermissionMustHaveGranted(this)) {//执行 dialog 关闭操作
            if (null!=permissionDialog&&permissionDialog.isShowing()){
                permissionDialog.dismiss();
            }

            //如果必须权限已获得, 那么, 初始化需要获得权限的相关操作,
            ((GlobalApplication) getApplication()).initNeedPermission();//需要申请权限,放在这里初始化
            // Only a launch with ACTION_MAIN counts as opening the app; other ways of reaching
            // this activity send no event.
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())){
                BigdataManager.getInstance().send("OPEN_APP");
            }

            //核心业务操作
            checkVersion();

            // Runs after checkVersion; loginWelcome later reads the inherited mVersion field.
            autoLogin();//自动登录
        }else {
            if (!SPUtils.getBoolean(this,PK_PERMISSION_SHOW_DIALOG,false)){//弹出 原生的权限弹框
                //展示下一次 开启权限弹框的提示 dialog
                PermissionHelper.showPermissionNextDialog(this,PermissionConstants.PERMISSION_MUST_HAVE, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored before requesting, so if the user declines again, the
                        // next doBusiness shows the settings dialog.
                        SPUtils.putBoolean(mContext,PK_PERMISSION_SHOW_DIALOG,true);
                        requestNeedPermissionDynamic();
                    }
                });
            }else {
                //展示去设置 弹框( 权限永久拒绝）
                permissionDialog = PermissionHelper.showPermissionSetDialog(this,PermissionConstants.PERMISSION_MUST_HAVE, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestNeedPermissionDynamic();
                    }
                });
            }
        }
    }

    private void requestNeedPermissionDynamic(){
        // A grant, or a denial that can still be asked again, both re-run doBusiness, which
        // re-checks and prompts again if needed. A permanent denial opens the system settings
        // screen with REQUEST_PERMISSION, handled in onActivityResult.
        PermissionHelper.dynamicRequestPermission(this,PermissionConstants.PERMISSION_MUST_HAVE, new PermissionListener() {
            @Override
            public void onGrant() {
                doBusiness();
            }

            @Override
            public void onDenyNotAsk() {
                PermissionUtil.goIntentSettingForResult(WelcomeActivity.this,REQUEST_PERMISSION);
            }

            @Override
            public void onDenyAsk() {
                doBusiness();
            }

        });
    }

    /**
     * 请求必须权限
     */
    private void requestNeedPermission(){
        // Calls doBusiness whatever the granted value is; doBusiness itself checks the permissions
        // again.
        new RxPermissions(this).request(PermissionConstants.PERMISSION_MUST_HAVE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                doBusiness();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the settings screen re-checks the permissions whatever the result code.
        if (requestCode == REQUEST_PERMISSION) {
            doBusiness();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so countryCode is set even when the first-launch block saved
        // nothing.
        countryCode = CountrySelectHelper.getCountrySelectedCode();

        initforStart();
    }

    @Override
    protected void onDestroy() {
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    public void initializes_Ccomponent() {
        super.initializes_Ccomponent();
        mContext = this;
        View view = View.inflate(this, R.layout.activity_main, null);
        setContentView(view);
        ZhwMethodAll.getPackageInfo(mContext);
        btn_ll = (LinearLayout) view.findViewById(R.id.btn_ll);
        btn_ll.setVisibility(View.INVISIBLE);
        // The register id comes from the com.example.ecosphere R class, and onClick compares
        // against that same id.
        findViewById(com.example.ecosphere.R.id.register).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    public void initforStart() {
        // Only after onNewIntent stored an intent with FLAG_ACTIVITY_CLEAR_TOP does this rebuild
        // the layout with the buttons visible and rebind btn_ll and the listeners. Clearing
        // newIntent stops later starts from rebuilding again.
        if (newIntent != null && 0 != (newIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            View view = View.inflate(this, R.layout.activity_main, null);
            setContentView(view);
            btn_ll = (LinearLayout) view.findViewById(R.id.btn_ll);
            btn_ll.setVisibility(View.VISIBLE);
            findViewById(com.example.ecosphere.R.id.register).setOnClickListener(this);
            findViewById(R.id.login).setOnClickListener(this);
        }
        newIntent = null;
    }

    private void autoLogin() {
        // Buttons stay hidden while the auto-login path is chosen; they reappear only when no
        // stored account exists.
        btn_ll.setVisibility(View.INVISIBLE);
        // Auto-login needs both a stored IOT user id and account info; otherwise the user chooses
        // between register and login.
        if(!StringUtils.isEmpty(GlobalInfo.getInstance().getIOTUserId()) && GlobalInfo.getInstance().getAccountInfo() != null) {
            // When offline, it moves to LoginActivity only if this screen is still the current
            // activity.
            if (IfNetworkConnection.ifNetworkConnection(mContext)) {
                accountInfo = GlobalInfo.getInstance().getAccountInfo();
                countryCode = CountrySelectHelper.getCountrySelectedCode();
                if (accountInfo != null)
                    accountInfo.setCountryCode(countryCode);
                if(!IfNetworkConnection.ifNetworkConnection(this)) {
                    InteractivePrompt.tiplong(this, getString(R.string.net_not_conned));
                    return;
                }

                // getDomain is called right after checkLogin subscribes and does not wait for its
                // result.
                checkLogin();
                BigDataConstants.getDomain(this);//统计接口域名
            } else {
                if (GlobalApplication.isCurrentActivity().contains("WelcomeActivity")) {
                    Intent login_intent = new Intent(mContext, LoginActivity.class);//登陆页面
                    startActivity(login_intent);
                    finish();
                }
            }
        } else {
            btn_ll.setVisibility(View.VISIBLE);
        }
    }

    private void checkLogin() {
        LogUtil.i("checkLogin", "checkLogin " + GlobalInfo.getInstance().getLoginUserId());
        // Calls the "v1" checkLogin API with the stored login user id and token. The response is
        // mapped to UserLogin, and on success it is stored before the IOT login starts. Any error
        // sends the user to LoginActivity after the base subscriber's handling.
        Network.getApiService("v1").checkLogin(GlobalInfo.getInstance().getLoginUserId(), GlobalInfo.getInstance().getToken(),new HashMap<String, Object>()).compose(RxSchedulersHelper.io_main()).map(new HttpResultFunc<UserLogin>())
                .subscribe(new IntlProgressSubscriber<UserLogin>(this, false){

                    @Override
                    public void success(UserLogin userLogin) {
                        LogUtil.d("checkLogin", "checkLogin success " + GlobalInfo.getInstance().getLoginUserId());
                        GlobalInfo.getInstance().setUserInfo(userLogin);
                        loginWelcome(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Intent login_intent = new Intent(mContext, LoginActivity.class);//登陆页面
                        startActivity(login_intent);
                        finish();
                    }
                });
    }

    /**
     * 自动登录
     *
     */
    protected void loginWelcome(boolean isHistoryLogin) {
        // Reset before starting the client so a flag left from an earlier attempt cannot silence
        // the timeout.
        isLoginFinish = false;
        IOTLoginManager.getInstance().initIOTClient(this, new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String userName, String userId, String accessToken, String resourceId) {
                isLoginFinish = true;
                IOTLoginManager.getInstance().updateLoginStatusListener();

                /** 获取用户web域名并缓存 */
                NetworkConfig.webUrl = DataParseUtil.getUsersUrl(WelcomeActivity.this);
                // The web URL is cached only when non-empty, so an empty result keeps any
                // previously saved preference.
                if (!StringUtil.isEmpty(NetworkConfig.webUrl)) {
                    GlobalApplication.instance().setPreference("ecoWebUrl", NetworkConfig.webUrl);
                }

                AnimationDialog.getInstance().cancle(mContext);

                // A new AccountInfo is built from the callback's user id, resource id and token,
                // and stored both globally and on the application.
                accountInfo = new AccountInfo();
                accountInfo.setUserId(userId);
                accountInfo.setResourceId(resourceId);
                accountInfo.setToken(accessToken);

                GlobalInfo.getInstance().setAccountInfo(accountInfo);
                ((GlobalApplication) getApplication()).setAccountInfo(accountInfo);

                Intent main_intent = new Intent(mContext, MainPageActivity.class);
                main_intent.putExtra("account", accountInfo);
                if (mVersion != null) {
                    // When the version info reports r equal to 2, it returns without starting
                    // MainPageActivity or finishing, so the welcome screen stays open.
                    if (mVersion.getR() == 2) {
                        return;
                    }
                    main_intent.putExtra("version", mVersion);
                }
                startActivity(main_intent);
                finish();
            }

            @Override
            public void onLoginFail(int errCode, String errMsg) {
                isLoginFinish = true;
                // Clears the stored account before moving to LoginActivity, so the next launch
                // skips auto-login and shows the buttons.
                GlobalInfo.getInstance().setAccountInfo(null);
                IOTLoginManager.getInstance().updateLoginStatusListener();
                IOTLoginManager.getInstance().onLoginFail();
                LogUtil.d(TAG, "--------onLoginFailed  errCode=" + errCode);

                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The task posts its work to the UI thread. If neither callback has set isLoginFinish and
        // this screen is still current, it logs out the IOT client and opens LoginActivity.
        timeoutTimer.startTimer(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isLoginFinish && GlobalApplication.isCurrentActivity().contains("WelcomeActivity")) {
                            IOTLoginManager.getInstance().logoutIOTClient();
                            Intent login_intent = new Intent(mContext, LoginActivity.class);//登陆页面
                            startActivity(login_intent);
                            finish();
                        }
                    }
                });

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("onNewIntent");
        // Saved for initforStart, which runs in the following onStart.
        newIntent = intent;
        /** FLAG_ACTIVITY_CLEAR_TOP 回退到该acitvity的情况**/
        if (0 != (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP)) {
            // Only non-empty "data" is kept as usernameString; every other case clears it.
            String pdata = intent.getStringExtra("data");
            if (!StringUtils.isEmpty(pdata)) {
                usernameString = pdata;
            } else if("plat".equals(intent.getStringExtra("plat"))) {
                usernameString = null;
            } else {
                usernameString = null;
            }
            btn_ll.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        // The login id opens LoginActivity and the register id opens RegisterActivity; neither
        // finishes this screen.
        int id = v.getId();
        if (id != R.id.login) {
            if (id == com.example.ecosphere.R.id.register) {
                Intent registerIntent = new Intent(mContext, RegisterActivity.class);
                startActivity(registerIntent);
            }
        } else {
            Intent login_intent = new Intent(mContext, LoginActivity.class);
            startActivity(login_intent);
        }
    }

    private ReceiveBroadCast receiveBroadCast;

    /**
     * Any broadcast with this action closes the welcome screen through ReceiveBroadCast.
     */
    public static final String ACTION_GO_MAINPAGE = "ACTION_GO_MAINPAGE";
    /**
     * 注册广播
     */
    private void registerRefreshReceiver() {
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GO_MAINPAGE);
        // Registered in onCreate and unregistered in onDestroy, so it only works while this
        // activity exists.
        registerReceiver(receiveBroadCast, filter);
    }

    /**
     * 注销广播
     */
    private void unregisterRefreshReceiver() {
        if (receiveBroadCast != null) {
            unregisterReceiver(receiveBroadCast);
            // Nulling the field lets a second unregister call pass the null check without
            // unregistering again.
            receiveBroadCast = null;
        }
    }

    // Activity销毁的广播接收者
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_GO_MAINPAGE.equals(intent.getAction()))
                finish();
        }
    }
}
