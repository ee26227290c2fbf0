/*
 * Drives an IoT platform SDK through one process-wide instance. initAli stores the app key,
 * environment and auth code, then sets up the security, API client, login, credential and Tmp
 * SDKs, so it must run before aliLogin. aliLogin logs the account in and then calls connect. When
 * the mobile channel reports CONNECTED, bindAccount binds the account to it with an IoT token.
 * Failed logins and binds are retried on timers that share the isLogining, isBinded and
 * failure-counter fields. The remaining methods send iotAuth-signed REST requests to bind, unbind
 * and list devices and to read device status.
 */
package com.elnolor.lib_iot_client;

import android.app.Application;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectConfig;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tmp.TmpSdk;
import com.aliyun.alink.linksdk.tmp.api.TmpInitConfig;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Env;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IoTCredentialProviderImpl;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阿里登陆辅助
 */
public class AliSdkApiHelper {
    /**
     * Singleton created by the first getInstance call and reused afterwards.
     */
    private static AliSdkApiHelper aliLogin;
    /**
     * Static, so every caller sees the values from the latest initAli call; if any of the three is
     * empty, aliLogin returns without doing anything.
     */
    public static String envStr;
    public static String appKey;
    public static String securityGuardAuthcode;
    /**
     * Application context saved by initAli; bindAccount is given it cast to Application.
     */
    private static Context context;
    private static String tag="AliLogin";
    /**
     * Optional observer set through SetBindListener; each bind success or failure is forwarded to
     * it when it is non-null.
     */
    private IMobileRequestListener iMobileRequestListener;
    /**
     * The no-argument Handler attaches to the Looper of the thread that builds the singleton, so
     * delayed retries and unBindDevice results run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Login retry step: starts at 1 and grows by one per failed login, up to 30. The retry delay
     * is its square in seconds: the first failure raises it to 2 (4 s), and the cap gives 900 s.
     * logout and a successful login reset it to 1.
     */
    private int loginFailCount = 1;
    /**
     * Registered in connect; when the login state changes it rebinds, but only while the channel
     * is connected.
     */
    ILoginStatusChangeListener iLoginStatusChangeListener = new ILoginStatusChangeListener() {
        @Override
        public void onLoginStatusChange() {
            if(MobileConnectState.CONNECTED==MobileChannel.getInstance().getMobileConnectState()){
                bindAccount((Application) context);
            }

        }
    };

    private AliSdkApiHelper() {
    }

    public static AliSdkApiHelper getInstance(){
        if(aliLogin==null){
            aliLogin = new AliSdkApiHelper();
        }
        return aliLogin;
    }

    /**
     * Stores every argument, even empty ones, before the emptiness check. An early return
     * therefore leaves the SDKs uninitialised while the stored values are still updated.
     */
    public void initAli(String env, String appKey, String securityGuardAuthcode, Context context) {
        this.envStr = env;
        this.appKey = appKey;
        this.securityGuardAuthcode = securityGuardAuthcode;
        // Only the stored field holds the application context; the SDK calls below receive the
        // caller's Context parameter, which shadows the field.
        this.context = context.getApplicationContext();
        if (TextUtils.isEmpty(env) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(securityGuardAuthcode)) {
            return;
        }
        // 初始化SDK
        try {
            // A security init failure is only logged, and initialisation carries on with the API
            // client and login setup.
            SecurityInit.Initialize(context);
        } catch (JAQException ex) {
            Log.e(tag, "security-sdk-initialize-failed");
        } catch (Exception ex) {
            Log.e(tag, "security-sdk-initialize-failed");
        }
        // init iotsdk
        IoTAPIClientImpl.InitializeConfig config = new IoTAPIClientImpl.InitializeConfig();
        config.host = "api.link.aliyun.com";
        // Only the exact string "test" selects the TEST environment; any other value, including
        // different casing, selects RELEASE.
        config.apiEnv = "test".equals(env) ?
                Env.TEST : Env.RELEASE;
        config.appKey = appKey;
        IoTAPIClientImpl.getInstance().init(context,config);

        // login init
        LoginBusiness.init(context, new OALoginAdapter(context), SLog.isTest, "ONLINE");

        // IotCredentialManageImpl init
        IoTCredentialManageImpl.init(appKey);
        // The stored application context, so the caller may pass any Context.
        IoTCredentialProviderImpl iotCredentialProvider = new IoTCredentialProviderImpl(IoTCredentialManageImpl.getInstance((Application) this.context));

        // register
        IoTAPIClientImpl.getInstance().registerIoTAuthProvider("iotAuth", iotCredentialProvider);

        // 初始化TmpSdk
        TmpSdk.init(context, new TmpInitConfig(2));
    }

    /**
     * Acts only when IOTClient is not UNLOGIN and the saved enter host equals the China LB value.
     * A new login starts only when the account is neither logged in nor already logging in.
     * Otherwise connect is called at once, which also happens while an earlier login is still
     * pending.
     */
    public void aliLogin(){
        //中国
        if(IOTClient.getInstance(context).GetClientStatus()!=IOTClientStatus.UNLOGIN&&IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context,ParamKey.enterHostKey))){
            if (TextUtils.isEmpty(envStr) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(securityGuardAuthcode)) {
                return;
            }
            if(!LoginBusiness.isLogin()&&!isLogining){
                // Set before the asynchronous login so that repeated aliLogin calls do not start a
                // second one. iLoginCallback or logout clears it.
                isLogining = true;
                LoginBusiness.login(new ILoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // iLoginCallback runs first: it clears isLogining, resets the counter and
                        // binds if the channel is already up. connect then starts the channel.
                        iLoginCallback.onLoginSuccess();
                        connect();
                    }

                    @Override
                    public void onLoginFailed(int i, String s) {
                        // Failure goes to the shared handler, which schedules the next aliLogin
                        // after a growing delay.
                        iLoginCallback.onLoginFailed(i,s);
                    }
                });
            }else{
                connect();
            }
        }

    }

    /**
     * Any exception thrown by LoginBusiness, for example before initAli has run, is reported as
     * not logged in.
     */
    public boolean aliIsLogin(){
        try {
            return LoginBusiness.isLogin();
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 开始阿里长连接
     */
    private void connect() {
        // Built from the static appKey and auth code, with automatic channel host selection turned
        // off.
        MobileConnectConfig config = new MobileConnectConfig();
        config.appkey = appKey;
        config.securityGuardAuthcode = securityGuardAuthcode;
        config.autoSelectChannelHost = false;

        // A new connection attempt starts on every call. CONNECTED triggers bindAccount.
        // CONNECTFAIL calls connect again after 5 s, with no limit on the number of retries.
        MobileChannel.getInstance().startConnect(context, config, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState mobileConnectState) {
                SLog.i(tag,"onConnectStateChange(), state = " + mobileConnectState.toString());
                if(mobileConnectState!=null&&MobileConnectState.CONNECTED==mobileConnectState){
                    bindAccount((Application) context);
                }
                if(mobileConnectState!=null&&MobileConnectState.CONNECTFAIL==mobileConnectState){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    },5000);
                }
            }
        });
        ((OALoginAdapter) LoginBusiness.getLoginAdapter()).unRegisterBeforeLogoutListener(onBeforeLogoutListener);
        ((OALoginAdapter) LoginBusiness.getLoginAdapter()).registerBeforeLogoutListener(onBeforeLogoutListener);
        // Each connect unregisters and then re-registers the same logout and login-status listener
        // objects, so repeated connect calls from retries reuse one set of listeners rather than
        // creating new ones.
        LoginBusiness.getLoginAdapter().unRegisterLoginListener(iLoginStatusChangeListener);
        LoginBusiness.getLoginAdapter().registerLoginListener(iLoginStatusChangeListener);
    }

    /**
     * 是否绑定
     * @return
     */
    public boolean GetIsBinded(){
        // True only after the latest bind succeeded. Any bind failure or logout resets it.
        return isBinded;
    }

    /**
     * 绑定
     */
    public void SetBindListener(IMobileRequestListener iMobileRequestListener){
        // Replaces any earlier listener; pass null to stop receiving bind results.
        this.iMobileRequestListener = iMobileRequestListener;
    }


    /**
     * Set by bind callbacks and cleared on logout success; a credential refresh failure leaves it
     * unchanged.
     */
    private boolean isBinded = false;
    /**
     * Bind retry step, from 1 up to 3, raised before each delay is computed. A reLogin waits step²
     * seconds (2 → 4 s, 3 → 9 s), and a credential refresh retry waits step×3 seconds (2 → 6 s, 3
     * → 9 s). It is reset to 1 on a bind success.
     */
    private int reLoginFailCount = 1;
    /**
     * Needs a logged-in account. If the cached IoT token is non-empty it binds with that token
     * directly; otherwise it refreshes the credential first and binds with the fresh token.
     */
    private void bindAccount(final Application application) {
        if(!LoginBusiness.isLogin()){
            SLog.i(tag,"LoginBusiness not login");
            return;
        }
        final Application app = application;
        // Returns quietly when no credential manager instance is available.
        if(null==IoTCredentialManageImpl.getInstance(application))return;
        final String iotToken = IoTCredentialManageImpl.getInstance(application).getIoTToken();

        if (TextUtils.isEmpty(iotToken)) {
            // Refresh path: unlike the cached-token path below, every bind failure here schedules
            // a reLogin.
            IoTCredentialManageImpl.getInstance(application).asyncRefreshIoTCredential(
                    new IoTCredentialListener() {
                        @Override
                        public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                            MobileChannel.getInstance().bindAccount(ioTCredentialData.iotToken, new IMobileRequestListener() {
                                @Override
                                public void onSuccess(String s) {
                                    SLog.i(tag, "mqtt bindAccount onSuccess1");
                                    // After a success the flag is set, the observer is told, the
                                    // step is reset, and IOTClient's handler receives empty
                                    // messages 0 and then 1.
                                    isBinded = true;
                                    if(iMobileRequestListener!=null){
                                        iMobileRequestListener.onSuccess(s);
                                    }
                                    reLoginFailCount = 1;
                                    IOTClient.handler.sendEmptyMessage(0);
                                    IOTClient.handler.sendEmptyMessage(1);
                                }

                                @Override
                                public void onFailure(AError aError) {
                                    SLog.i(tag, "mqtt bindAccount onFailure1 aError = " + (aError==null?"":aError.getMsg()+aError.getCode()));
                                    isBinded = false;
                                    if(iMobileRequestListener!=null){
                                        iMobileRequestListener.onFailure(aError);
                                    }
                                    // The step is raised before the delay is computed, so the
                                    // first failure already waits 2² = 4 s before reLogin.
                                    if(reLoginFailCount<3){
                                        reLoginFailCount++;
                                    }
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            reLogin();
                                        }
                                    },reLoginFailCount*reLoginFailCount*1000);
                                }
                            });
                        }

                        @Override
                        public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                            SLog.i(tag, "mqtt bindAccount onFailure1 onRefreshIoTCredentialFailed");
                            // A refresh failure neither notifies the observer nor changes
                            // isBinded. It only retries bindAccount after step×3 seconds, and only
                            // if the channel is still connected at that moment.
                            if(reLoginFailCount<3){
                                reLoginFailCount++;
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(MobileConnectState.CONNECTED==MobileChannel.getInstance().getMobileConnectState()){
                                        bindAccount(app);
                                    }
                                }
                            },reLoginFailCount*3000);
                        }
                    });
        } else {
            // Cached-token path: the same success handling as above.
            MobileChannel.getInstance().bindAccount(iotToken, new IMobileRequestListener() {
                @Override
                public void onSuccess(String s) {
                    SLog.i(tag,"mqtt bindAccount onSuccess 2");
                    isBinded = true;
                    if(iMobileRequestListener!=null){
                        iMobileRequestListener.onSuccess(s);
                    }
                    reLoginFailCount = 1;
                    IOTClient.handler.sendEmptyMessage(0);
                    IOTClient.handler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(AError aError) {
                    SLog.i(tag,"mqtt bindAccount onFailure2 aError = " + (aError==null?"":aError.getMsg()+aError.getCode()));
                    isBinded = false;
                    if(iMobileRequestListener!=null){
                        iMobileRequestListener.onFailure(aError);
                    }
                    // Only error code 4103 schedules a reLogin; any other failure, or a null
                    // error, leaves the account unbound until the next CONNECTED or login-status
                    // event.
                    if(aError!=null&&4103==aError.getCode()){
                        if(reLoginFailCount<3){
                            reLoginFailCount++;
                        }
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reLogin();
                            }
                        },reLoginFailCount*reLoginFailCount*1000);
                    }
                }
            });
        }

    }

    /**
     * logout回调
     */
    OALoginAdapter.OnBeforeLogoutListener onBeforeLogoutListener = new OALoginAdapter.OnBeforeLogoutListener() {
        @Override
        public void doAction() {
            // Runs before logout through the adapter; it asks the channel to drop the account
            // binding, and the result is only logged.
            MobileChannel.getInstance().unBindAccount(new IMobileRequestListener() {
                @Override
                public void onSuccess(String s) {
                    SLog.i(tag, "mqtt unBindAccount onSuccess ");
                }

                @Override
                public void onFailure(AError aError) {
                    SLog.i(tag, "mqtt unBindAccount onFailure aError = " + aError.getMsg());
                }
            });
        }
    };

    /**
     * Skipped while a login is in progress. Otherwise it logs out and calls aliLogin only after
     * the logout succeeds; if the logout fails, nothing further happens.
     */
    public void reLogin() {
        if(!isLogining){
            logout(new IOTCommonListener() {
                @Override
                public void onSuccess(Object o) {
                    aliLogin();
                }

                @Override
                public void onFail(int i, String s) {

                }
            });
        }

    }

    /**
     * True from the start of a login until iLoginCallback reports a result or logout runs; it
     * keeps aliLogin and reLogin from overlapping.
     */
    boolean isLogining = false;
    /**
     * The flags are cleared before the asynchronous logout so that the aliLogin that follows in
     * reLogin can start a fresh login.
     */
    public void logout(final IOTCommonListener iotCommonListener) {
        isLogining = false;
        loginFailCount = 1;
        LoginBusiness.getLoginAdapter().logout(new ILogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                // On success the local bind flag is cleared and the caller is told before the
                // channel unbind is requested. A logout failure is only logged, and the caller's
                // listener is never called.
                isBinded = false;
                if(iotCommonListener!=null){
                    iotCommonListener.onSuccess("");
                }
                MobileChannel.getInstance().unBindAccount(new IMobileRequestListener() {
                    @Override
                    public void onSuccess(String s) {
                        SLog.i(tag, "mqtt unBindAccount onSuccess ");
                    }

                    @Override
                    public void onFailure(AError aError) {
                        SLog.i(tag, "mqtt unBindAccount onFailure aError = " + aError.getMsg());
                    }
                });
            }

            @Override
            public void onLogoutFailed(int i, String s) {
                SLog.d(tag,"onLogoutFailed:"+i+s);
            }
        });
    }

    /**
     * Shared result handler for logins started by aliLogin.
     */
    ILoginCallback iLoginCallback = new ILoginCallback() {
        @Override
        public void onLoginSuccess() {
            isLogining = false;
            loginFailCount = 1;
            SLog.i(tag,"living登录成功");
            // Binds here only if the channel is already connected; otherwise connect's CONNECTED
            // callback does the binding.
            if(MobileConnectState.CONNECTED==MobileChannel.getInstance().getMobileConnectState()){
                bindAccount((Application) context);
            }
        }

        @Override
        public void onLoginFailed(int i, String s) {
            isLogining = false;
            // Example: after the third failure in a row the step is 4, so the next try comes 16 s
            // later.
            if(loginFailCount<30){
                loginFailCount++;
            };
            SLog.i(tag,"living登录失败 :"+i+s);
            // Cancelling the earlier timer keeps only one scheduled login retry pending.
            if(countDownTimer!=null){
                countDownTimer.cancel();
                countDownTimer = null;
            }
            // The 100 ms ticks do nothing; only onFinish, which calls aliLogin again, matters.
            countDownTimer = new CountDownTimer(loginFailCount*loginFailCount*1000,100) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    aliLogin();
                }
            };
            countDownTimer.start();

        }
    };
    /**
     * Holds the pending login retry timer, or null.
     */
    CountDownTimer countDownTimer = null;

    /**
     * Sends productKey, deviceName and token to the enrollee bind path, signed with iotAuth. Both
     * callbacks are forwarded unchanged, without going through the handler, and ioTCallback must
     * not be null.
     */
    public void bindDeviceToUser(final String pk, final String dn, final String token, final IoTCallback ioTCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productKey", pk);
        params.put("deviceName", dn);
        params.put("token", token);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/enrollee/user/bind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                SLog.d(tag, "bindDeviceToUser onFailure");
                ioTCallback.onFailure(ioTRequest,e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                SLog.d(tag, "bindDeviceToUser response,pk:" + pk + ",dn:" + dn + ",code:" + ioTResponse.getCode() + ioTResponse.getMessage());
                ioTCallback.onResponse(ioTRequest,ioTResponse);
            }
        });
    }

    /**
     * The device's mid is sent as productKey and its name as deviceName. Both outcomes are posted
     * to the handler thread before the listener is called.
     */
    public void unBindDevice(final IOTDeviceInfo iotDeviceInfo, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("productKey", iotDeviceInfo.mid);
        params.put("deviceName", iotDeviceInfo.name);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/awss/subdevice/unbind")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                SLog.d(tag, "unBindDevice onFailure");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ecoRobotResponseListener.onErr(ErrCode.comErr,e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, final IoTResponse ioTResponse) {
                SLog.d(tag,"unbindDevice response");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 200 counts as unbound. After reporting success, it clears the
                        // device nickname by setting an empty string, and that call's outcome is
                        // ignored.
                        if (200 == ioTResponse.getCode()) {
                            ecoRobotResponseListener.onResult("");
                            IOTClient.getInstance(context).SetDeviceNick(iotDeviceInfo.sn, iotDeviceInfo.mid, "", new EcoRobotResponseListener<Object>() {
                                @Override
                                public void onErr(int i, String s) {

                                }

                                @Override
                                public void onResult(Object result) {

                                }
                            });
                        }else {
                            ecoRobotResponseListener.onErr( ioTResponse.getCode(),ioTResponse.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends an empty parameter map. A non-200 code goes to onErr. With code 200, data that is not
     * a JSONArray, or is null, yields an empty list, and results are not posted to the handler.
     */
    public void listDevicesByAccount(final EcoRobotResponseListener<ArrayList<IOTDeviceInfo>> ecoRobotResponseListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/uc/listByAccount")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                SLog.d(tag, "onFailure");
                ecoRobotResponseListener.onErr(ErrCode.comErr,e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (null != ioTResponse.getData()) {
                    SLog.d(tag, "onResponse" + " listByAccount" + "\n" + ioTResponse.getData().toString());
                }
                if (ioTResponse.getCode() != 200) {
                    ecoRobotResponseListener.onErr(ioTResponse.getCode(),ioTResponse.getMessage());
                    return;
                }else {
                    ArrayList<IOTDeviceInfo> iotDeviceInfoList = new ArrayList<IOTDeviceInfo>();
                    final Object data = ioTResponse.getData();
                    if (null != data && data instanceof JSONArray) {
                        JSONArray array = (JSONArray) data;
                        for (int i = 0; i < array.length(); i++) {
                            // Elements that are not JSON objects throw JSONException and are
                            // skipped, so the list can be shorter than the array.
                            try {
                                JSONObject object = array.getJSONObject(i);
                                IOTDeviceInfo device = new IOTDeviceInfo();
                                // optString gives an empty string for a missing key. The fields
                                // map as follows: productKey → mid, iotId → sn, deviceName → name,
                                // identityId → resource, productName → deviceName.
                                device.mid = object.optString("productKey");
                                device.sn = object.optString("iotId");
                                device.name = object.optString("deviceName");
                                device.resource = object.optString("identityId");
                                device.deviceName = object.optString("productName");
                                device.vendor = Vendor.living;
                                iotDeviceInfoList.add(device);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ecoRobotResponseListener.onResult(iotDeviceInfoList);
                }
            }
        });
    }

    /**
     * Sends sn as iotId. With code 200 the response data is passed on as a JSONObject, which can
     * be null; any other code goes to onErr with that code and message.
     */
    public void getDeviceStatus(String sn, final EcoRobotResponseListener<JSONObject> ecoRobotResponseListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", sn);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/status/get")
                .setApiVersion("1.0.2")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ecoRobotResponseListener.onErr(ErrCode.comErr,e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (null != ioTResponse.getData()) {
                    SLog.d(tag, "getDeviceStatus:" + ioTResponse.getCode() + ioTResponse.getData().toString());
                }
                if (200 == ioTResponse.getCode()) {
                    ecoRobotResponseListener.onResult((JSONObject) ioTResponse.getData());
                } else {
                    ecoRobotResponseListener.onErr(ioTResponse.getCode(),ioTResponse.getMessage());
                }
            }
        });
    }

}
