/*
 * Client facade for an IoT cloud SDK on Android, kept as a process-wide singleton whose state
 * lives mostly in static fields and in SharedConfiger preferences (user id, token, resource,
 * country code and entry host). Each login flow posts a form or JSON request to the users URL,
 * stores the returned credentials, then hands control to doGetBestRmsgUrl, which reports success;
 * doLogining drives these flows from an AuthListener and retries through loginHandler. Connection
 * events from the XMPP and MQTT channels arrive through the static handler and xmppConnectListener
 * and become IOTClientStatusListener callbacks, while incoming messages are routed by device
 * serial through devicesMap. The rest wraps provisioning managers chosen per device type, online
 * checks timed by checkOnlineHandler, and many JSON requests for devices, notifications, products
 * and messages. getInstance must run first, since a field initializer and nearly every request
 * read the static context.
 */
package com.elnolor.lib_iot_client;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import com.elnolor.lib_iot_client.api.IOTDiscoveryDevicesApi;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo_Private;
import com.elnolor.lib_iot_client.entity_private.UserData;
import com.elnolor.lib_iot_client.interfaces_private.ConnectionStatusListener;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.log.SdkLogListener;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfig.SmartConfigerManager;
import com.elnolor.lib_iot_client.smartconfigv2.SmartConfigerManagerV2;
import com.elnolor.lib_iot_client.smartconfigv2.SmartConfigerManagerV2_AP;
import com.elnolor.lib_iot_client.smartconfigv2.SmartConfigerManagerV2_SP;
import com.elnolor.lib_iot_client.smartconfigv3.SmartConfigerManagerV3;
import com.elnolor.lib_iot_client.smartconfigv4.SmartConfigerManagerV4;
import com.elnolor.lib_iot_client.smartconfigv5.SmartConfigerManagerV5;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.IQBuildUtil;
import com.elnolor.lib_iot_client.util.MD5Util;
import com.elnolor.lib_iot_client.util.MqttTool;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;
import com.elnolor.lib_iot_client.util.SharedConfiger;
import com.elnolor.lib_iot_client.util.XmppTool;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Most members are static so that the static handler, xmppConnectListener and checkTokenExpire can
 * act without an instance; instance fields such as authListener, appPortal and smartConfigerCtx
 * belong to the single object that getInstance returns, so in practice they are process-wide too.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class IOTClient {

    ///////////////////////////////////////////////////////////////////////////
    // 私有属性
    ///////////////////////////////////////////////////////////////////////////
    private static String tag = "IOTClient";
    // Application context shared by all requests and preference reads. Every getInstance and
    // initAli call overwrites it. It has to be set before the constructor runs, because the
    // checkOnlineHandler field initializer calls getMainLooper on it.
    private static Context context;//内部用全局的
    // Sent as the "channel" field by GetProductIotMap, GetConfigGroups and _GetGlobalDeviceList;
    // it stays empty until SetChannel is called.
    private String channel = "";
    // Supplies credentials when doLogining asks for them. LogOut sets it to null, after which
    // doLogining only cancels queued retries, so no login starts until SetAuthListener is called
    // again.
    private AuthListener authListener;
    // Wrapper built by SetAuthListener; doLogining forwards every login outcome to it after its
    // own handling. It is null until SetAuthListener runs, and each use in doLogining checks for
    // that.
    private LoginStatusListener loginStatusListener;

    // Values recorded by initAli. Every call to AliSdkApiHelper for login, logout or device status
    // is gated on envStr, appKey and securityGuardAuthcode all being non-empty.
    public static String envStr;
    public static String appKey;
    public static String securityGuardAuthcode;
    // Set on the first initAli call so that AliSdkApiHelper.initAli runs once per process; later
    // calls still overwrite the three stored values but do not initialize the helper again.
    private static boolean isInitAli;

    // Current load-balancer entry. Login, LoginByItToken and doGetBestRmsgUrl recompute it from
    // the stored country code, and its CountryCode is sent as the login "country" parameter, or an
    // empty string when the lookup yields null.
    private static IOTLB enterHost;

    // Provisioning type chosen by the last StartSmartConfig or PreSmartConfig call. The relay
    // listener in StartSmartConfig reports this field rather than the type that the manager passes
    // to it.
    private WifiConfigType wifiConfigType = null;
    // Only the ECO_GLOBAL value changes behavior: it adds an edition and a client mark to IT-token
    // login, enables the periodic product-map refresh in both device-list calls, and turns on
    // filtering in filter.
    private AppPortal appPortal;
    // Wrapper around the app's status listener, built by SetClientStatusListener. It is static so
    // xmppConnectListener and the handler's message paths can reach it; besides forwarding, it
    // reacts to unLogin by scheduling autoLogin or by calling doLogining.
    private static IOTClientStatusListener iotClientStatusListener;
    // Optional observer of login and service states. Only the private SetWatcher assigns it, and
    // every caller checks it for null.
    private static WatcherListener watcherListener;
    // Provisioning manager in use. buildConfigCtx replaces it, StartSmartConfig reuses it while
    // builtConfigType matches the requested type, and StopSmartConfig clears it so that the next
    // start builds a fresh one.
    private SmartConfigerCtx smartConfigerCtx;

    // Created once in getInstance with the arguments (20, false, true, context). The device-list
    // calls and the HTTP online check use this instance because they cancel each other by tag on
    // it; most other requests go through NetRequestUtil.getInstance(context).
    private static NetRequestUtil netRequestUtil;
    // The singleton. checkTokenExpire reads it statically to ask for the client status.
    private static IOTClient iotClient;

    // Milliseconds that doLogining waits before trying again after a failed login or an empty
    // credential answer: 5 * 1000 = 5000.
    private static int delay = 5 * 1000;
    // Selects the login flow in doLogining: 1 uses Login, 2 IotLogin, 3 ItLogin and -1 the
    // IT-token flow; any other value makes doLogining start nothing. Only setIsDemo changes it, so
    // a new process starts at -1 even if a value was saved earlier.
    int demo_type = -1;
    // Static guard shared by Login and LoginByItToken. While it is true both return at once and
    // GetLoginStatus reports LOGINING; each of their client callbacks clears it on success and on
    // failure.
    private static boolean isLogining = false;
    // Queue for delayed login retries. Only what 0 is sent to it, and any message it receives
    // reruns doLogining, which first removes other pending 0 messages so retries do not pile up.
    // The no-argument Handler binds to the looper of the thread that builds the client.
    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            doLogining();
        }
    };
    // Log listeners registered by key; registering again under the same key replaces the earlier
    // listener.
    private Map<String, SdkLogListener> sdkLogListenerMap = new HashMap<>();
    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////
    public void initClient(ClientConfig clientConfig){
        // A null config is ignored; a config whose iotlb is null makes setLB throw.
        if(clientConfig!=null)
            setLB(clientConfig.iotlb);
    }
    // Keeps the entry balancer and persists its LB URL and country code. An empty value skips the
    // save, so a previously stored URL or code stays in place. Example: an IOTLB with LB set and
    // CountryCode empty updates only the entry host key.
    private void setLB(IOTLB iotlb){
        if(iotlb==null)
            throw new RuntimeException("IOTLB is null");
        enterHost = iotlb;
        String enterUrl = iotlb.getValue().LB;
        String countyCode = iotlb.getValue().CountryCode;
        if(!TextUtils.isEmpty(enterUrl))
            SharedConfiger.saveString(context, ParamKey.enterHostKey, enterUrl);
        if(!TextUtils.isEmpty(countyCode))
            SharedConfiger.saveString(context, ParamKey.countryCode, countyCode);
    }
    private IOTClient(Context context) {
        // The application context is stored rather than the caller's, so the static field does not
        // keep an activity alive; SLog.init still receives the context the caller passed.
        IOTClient.context = context.getApplicationContext();
        SLog.init(context);
    }
    // Same as the other constructor but also applies setLB, so a null IOTLB throws before SLog is
    // initialized.
    private IOTClient(Context context,IOTLB iotlb) {
        IOTClient.context = context.getApplicationContext();
        setLB(iotlb);
        SLog.init(context);
    }

    // Returns the shared client, building it and the shared NetRequestUtil only when none exists
    // yet. The context is refreshed on every call, even when the instance already exists.
    public static IOTClient getInstance(Context context) {
        // Set before the constructor because the checkOnlineHandler field initializer reads
        // context.getMainLooper() while the object is being built.
        IOTClient.context = context.getApplicationContext();
        if (iotClient == null) {
            synchronized (IOTClient.class) {
                iotClient = new IOTClient(context);
                // 初始化netRequestUtil
                if (netRequestUtil == null) {
                    netRequestUtil = new NetRequestUtil(20, false, true, IOTClient.context);
                }
            }
        }
        return iotClient;
    }

    // Unlike the one-argument form, this applies the balancer on every call, including when the
    // singleton already exists, and resets reFreshCount so the next device-list call reloads the
    // product map. The setup is done here directly rather than through setLB, so when the instance
    // is new the constructor below applies it a second time.
    public static IOTClient getInstance(Context context, IOTLB iotLB){
        IOTClient.context = context.getApplicationContext();
        enterHost = iotLB;
        String enterUrl = iotLB.getValue().LB;
        String countyCode = iotLB.getValue().CountryCode;
        if(!TextUtils.isEmpty(enterUrl))
            SharedConfiger.saveString(context, ParamKey.enterHostKey, enterUrl);
        if(!TextUtils.isEmpty(countyCode))
            SharedConfiger.saveString(context, ParamKey.countryCode, countyCode);
        // With -1 the next GetDeviceList or GetGlobalDeviceList increments the counter to 0, and 0
        // % 5 == 0 triggers the product-map refresh.
        reFreshCount = -1;
        if (iotClient == null) {
            synchronized (IOTClient.class) {
                iotClient = new IOTClient(context, iotLB);
                // 初始化netRequestUtil
                if (netRequestUtil == null) {
                    netRequestUtil = new NetRequestUtil(20, false, true, IOTClient.context);
                }
            }
        }
        return iotClient;
    }
    // Records the three SDK values on every call but initializes AliSdkApiHelper only once; the
    // stored values are what later calls check before they use the helper.
    public static void initAli(String enValue, String appKey, String securityGuardAuthcode, Context context) {
        IOTClient.context = context.getApplicationContext();
        IOTClient.envStr = enValue;
        IOTClient.appKey = appKey;
        IOTClient.securityGuardAuthcode = securityGuardAuthcode;
        if (!isInitAli) {
            isInitAli = true;
            AliSdkApiHelper.getInstance().initAli(enValue,appKey,securityGuardAuthcode,context);
        }
    }

    // Login flow chosen by doLogining when demo_type is 2. It posts the user name, the MD5 of the
    // password and this install's resource id; on success it stores name, resource, token and user
    // id before notifying. The reply key is "userid" in lower case here. It does not touch
    // isLogining.
    private void IotLogin(String loginName, String password, LoginStatusListener loginStatusListener) {
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("todo", "IotLogin");
        loginParam.put("username", loginName);
        loginParam.put("pwdMd5",MD5Util.md5(password));
        // getImei yields the stored per-install id hashed down to 8 characters plus any client
        // mark, so the same resource is sent on every login from this install.
        loginParam.put("resource",getImei());
        loginParam.put("last","");
        NetRequestUtil.getInstance(IOTClient.context)
                .addStringRequest(1, DataParseUtil.getUsersUrl(context), loginParam, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // getString throws JSONException for a missing key, which lands in the
                            // catch and reports comErr with an empty message.
                            String token = jsonObject.getString("token");
                            String userid = jsonObject.getString("userid");
                            String resource = jsonObject.getString("resource");
                            SharedConfiger.saveString(context, ParamKey.USERNAMEKEY, loginName);
                            SharedConfiger.saveString(context, ParamKey.RESOURCEKEY, resource);
                            SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, token);
                            SharedConfiger.saveString(context, ParamKey.USERIDKEY, userid);
                            // The credentials are stored before the listener runs, so
                            // GetClientStatus and GetAuth already see the new session inside the
                            // callback.
                            loginStatusListener.onLoginSuccess(loginName, userid, token, resource);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginStatusListener.onLoginFail(ErrCode.comErr,"");
                        }
                    }
                    @Override
                    public void onFail(int errno, String erro) {
                        loginStatusListener.onLoginFail(errno, erro);
                    }
                });

    }

    // Login flow used when demo_type is 3. Besides the common fields it sends the stored country
    // code, an org value picked by region and a fixed edition. The reply uses "userId" with a
    // capital I, and besides the credentials this flow stores the token start time and lifetime
    // that checkTokenExpire reads.
    private void ItLogin(String loginName, String password, LoginStatusListener loginStatusListener) {
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("todo", "ITLogin");
        loginParam.put("me",loginName);
        loginParam.put("password",MD5Util.md5(password));
        loginParam.put("resource",getImei());
        loginParam.put("last","");
        loginParam.put("country",SharedConfiger.getString(context,ParamKey.countryCode));
        // The region test compares the stored entry host string with the China balancer's LB
        // value; any other host, including an empty one, selects the second org value.
        if(IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))){
            loginParam.put("org","ECOCN");
        }else{
            loginParam.put("org","ECOWW");
        }
        loginParam.put("edition","ECOGLOBLE");
        NetRequestUtil.getInstance(IOTClient.context)
                .addStringRequest(1, DataParseUtil.getUsersUrl(context), loginParam, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String token = jsonObject.getString("token");
                            String userid = jsonObject.getString("userId");
                            String resource = jsonObject.getString("resource");
                            SharedConfiger.saveString(context, ParamKey.USERNAMEKEY, loginName);
                            SharedConfiger.saveString(context, ParamKey.RESOURCEKEY, resource);
                            SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, token);
                            SharedConfiger.saveString(context, ParamKey.USERIDKEY, userid);
                            // Start time for checkTokenExpire, taken from the device clock when
                            // the reply arrives.
                            SharedConfiger.saveLongValue(context, ParamKey.tokenStartTime, System.currentTimeMillis());
                            // optLong yields -1 when "last" is absent, and a negative value skips
                            // the save, so checkTokenExpire keeps the previously stored lifetime
                            // or its 7-day default.
                            long tokenLast = jsonObject.optLong("last",-1);
                            if(tokenLast>=0)
                                SharedConfiger.saveLongValue(context, ParamKey.tokenLast, tokenLast);
                            loginStatusListener.onLoginSuccess(loginName, userid, token, resource);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginStatusListener.onLoginFail(ErrCode.comErr,"");
                        }
                    }
                    @Override
                    public void onFail(int errno, String erro) {
                        loginStatusListener.onLoginFail(errno, erro);
                    }
                });

    }


    // Password login chain: doLogin runs getUserIdByUserName, doingLogin runs excuteLogin, and
    // doGetBestRmsgUrl finally calls client_CallBack.onSuccess. The callback clears isLogining in
    // both outcomes; on success it also binds notifications and reports LOGIN_OK, and on failure
    // it drops any XMPP connection and reports NOT_LOGIN.
    private synchronized void Login(final String loginName, final String password, final IOTLanguage lang, final LoginStatusListener loginStatusListener) {
        // A call made while another login runs only reports LOGINING to the watcher; the given
        // loginStatusListener receives nothing, so the doLogining wrapper that passed it schedules
        // no retry.
        if (isLogining){
            if(watcherListener!=null)
                watcherListener.onLoginStatus(LoginStatus.IOT_CLIENT_LOGIN_ST_LOGINING);
            return;
        }
        isLogining = true;

        IOTCommonListener client_CallBack = new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                // The values are read back from preferences because doingLogin stored them before
                // doGetBestRmsgUrl reported success; the data argument is only a fixed message
                // string.
                String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
                String token = ParamKey.getParam(context, ParamKey.USERTOKENKEY);
                String rootUserName = ParamKey.getParam(context, ParamKey.USERNAMEKEY);
                String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
                UserData userData = new UserData();
                userData.userId = userId;
                userData.userName = rootUserName;
                userData.token = token;
                userData.resource = resource;
                if (loginStatusListener != null) {
                    loginStatusListener.onLoginSuccess(userData.userName,userData.userId,userData.token,userData.resource);
                }
                // The flag is still set while loginStatusListener.onLoginSuccess runs, so a Login
                // call made from inside that listener is turned away.
                isLogining = false;
                // Registers this install's user, resource, language and time zone for
                // notifications; the outcome is ignored and does not change the login result.
                bindNotify(lang, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFail(int errno, String erro) {

                    }
                });
                // LOGIN_OK is reported right after bindNotify has been sent, not after it
                // completes.
                if(watcherListener!=null)
                    watcherListener.onLoginStatus(LoginStatus.IOT_CLIENT_LOGIN_ST_LOGIN_OK);
            }

            @Override
            public void onFail(int errno, String erro) {
                if (loginStatusListener != null) {
                    loginStatusListener.onLoginFail(errno,erro);
                }
                isLogining = false;
                // On failure any existing XMPP connection is closed before the watcher is told
                // NOT_LOGIN.
                if(XmppTool.getInstance().getCon()!=null){
                    XmppTool.getInstance().getCon().disconnect();
                }
                if(watcherListener!=null)
                    watcherListener.onLoginStatus(LoginStatus.IOT_CLIENT_LOGIN_ST_NOT_LOGIN);
            }
        };
        // The entry host is derived from the stored country code; when no balancer matches,
        // enterHost becomes null and an empty country is sent.
        enterHost = IOTLB.getLbFromCountryCode(ParamKey.getParam(context, ParamKey.countryCode));
        doLogin(loginName, password, enterHost!=null?enterHost.getValue().CountryCode:"", client_CallBack);
    }
    // it 登录
    private void LoginByItToken(final String loginName, final String token, final IOTLanguage lang, final LoginStatusListener loginStatusListener) {
        // Same guard as Login, but a rejected call reports nothing to the watcher, and neither
        // outcome below notifies it. reFreshCount is reset so the first device list after this
        // login reloads the product map.
        if (isLogining){
            return;
        }
        isLogining = true;
        reFreshCount = -1;
        IOTCommonListener client_CallBack = new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
                String token = ParamKey.getParam(context, ParamKey.USERTOKENKEY);
                String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
                UserData userData = new UserData();
                userData.userId = userId;
                userData.token = token;
                userData.resource = resource;
                if (loginStatusListener != null) {
                    // userData.userName is not assigned on this path before being passed to the
                    // listener.
                    loginStatusListener.onLoginSuccess(userData.userName,userData.userId,userData.token,userData.resource);
                }
                isLogining = false;
                bindNotify(lang, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String data) {

                    }

                    @Override
                    public void onFail(int errno, String erro) {

                    }
                });
            }

            @Override
            public void onFail(int errno, String erro) {
                if (loginStatusListener != null) {
                    loginStatusListener.onLoginFail(errno,erro);
                }
                isLogining = false;
                if(XmppTool.getInstance().getCon()!=null){
                    XmppTool.getInstance().getCon().disconnect();
                }
            }
        };
        enterHost = IOTLB.getLbFromCountryCode(ParamKey.getParam(context, ParamKey.countryCode));
        doitLogin(loginName, token, enterHost!=null?enterHost.getValue().CountryCode:"", client_CallBack);
    }

    // Handles the IT-token login reply: an empty body fails with comErr; otherwise it stores the
    // token, the user id, the IT user id itself, the resource, and the token start time and
    // lifetime, then finishes through doGetBestRmsgUrl.
    private synchronized void doitLogin(final String itUserId, final String itToken, final String countryCode, final IOTCommonListener client_CallBack) {
        excuteloginByItToken(itUserId, itToken, countryCode, new IOTCommonListener<String>() {

            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    if (client_CallBack != null) {
                        client_CallBack.onFail(ErrCode.comErr, "");
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String token = jsonObject.getString("token");
                    // The reply's "userId" wins when present. Example: a reply without it, for IT
                    // user "u42", stores "u42" as the user id.
                    String userId = jsonObject.has("userId") ? jsonObject.getString("userId") : itUserId;
                    SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, token);
                    SharedConfiger.saveString(context, ParamKey.USERIDKEY, userId);
                    SharedConfiger.saveString(context, ParamKey.itUserId, itUserId);
                    // resource is read after the token and ids were saved, so a reply without it
                    // leaves those stored while client_CallBack gets jsonDataErr.
                    String resource = jsonObject.getString("resource");
                    SharedConfiger.saveString(context, ParamKey.RESOURCEKEY, resource);
                    SharedConfiger.saveLongValue(context, ParamKey.tokenStartTime, System.currentTimeMillis());
                    long tokenLast = jsonObject.optLong("last",-1);
                    if(tokenLast>=0)
                        SharedConfiger.saveLongValue(context, ParamKey.tokenLast, tokenLast);
                    // doGetBestRmsgUrl reports success synchronously, which completes the login
                    // chain.
                    doGetBestRmsgUrl(client_CallBack);
                } catch (JSONException e) {
                    if (client_CallBack != null) {
                        client_CallBack.onFail(ErrCode.jsonDataErr, e.getMessage());
                    }
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int errno, String erro) {
                if (client_CallBack != null) {
                    client_CallBack.onFail(errno, erro);
                }
            }
        });
    }

    // Cache returned by GetCachedDevices and searched by DeleteOneDevice to find a device's
    // vendor. DiscoveryDevices, _getDeviceList and _GetGlobalDeviceList each replace it; it is
    // null until one of them succeeds.
    private  List<IOTDeviceInfo> devices;

    // Asks IOTDiscoveryDevicesApi for devices and converts each entry: DataParseUtil.parseSN fills
    // the serial in place, the realm maps to a device type, and the result is cached and reported
    // one at a time. An empty or null list is reported as a single onDeviceDiscoveried(null).
    public void DiscoveryDevices(final DevicesDiscoveryListener devicesDiscoveryListener) {
        new IOTDiscoveryDevicesApi().discoveryDevices(context,
                DataParseUtil.getUsersUrl(context),
                new IOTCommonListener<List<DeviceInfo_Private>>() {
                    @Override
                    public void onSuccess(List<DeviceInfo_Private> data) {
                        // The cache is replaced by an empty list on every success but filled only
                        // when a listener was given, so with a null listener GetCachedDevices
                        // returns an empty list afterwards.
                        devices = new ArrayList<>();
                        if (devicesDiscoveryListener != null) {
                            if (data != null && data.size() > 0) {
                                for (DeviceInfo_Private deviceInfo : data) {
                                    //解析sn
                                    DataParseUtil.parseSN(deviceInfo);
                                    IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
                                    iotDeviceInfo.sn = deviceInfo.sn;
                                    iotDeviceInfo.iotDeviceType = IOTDeviceType.getEnumFromRealm(deviceInfo.realm);
                                    iotDeviceInfo.nickName = deviceInfo.nickname;
                                    devices.add(iotDeviceInfo);
                                    devicesDiscoveryListener.onDeviceDiscoveried(iotDeviceInfo);
                                }
                            } else {
                                    devicesDiscoveryListener.onDeviceDiscoveried(null);
                            }
                        }
                    }

                    @Override
                    public void onFail(int errno, String erro) {
                        devicesDiscoveryListener.onErr(errno, erro);
                    }
                });
    }

    // Returns the cached list object itself, not a copy, so changes made by the caller are seen by
    // later readers of the cache.
    public List<IOTDeviceInfo> GetCachedDevices() {
        return devices;
    }

    // First step of password login: resolves the login name to a user id and then continues with
    // doingLogin. A reply without "userId" fails with jsonDataErr; network failures pass straight
    // to client_CallBack.
    private synchronized void doLogin(final String userName, final String passWord, String countryCode, final IOTCommonListener client_CallBack) {
        getUserIdByUserName(userName, countryCode, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                String userId = "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    userId = jsonObject.getString("userId");
                    // 获取user ID 成功后再登录
                    doingLogin(userName, userId, passWord, countryCode, client_CallBack);
                } catch (JSONException e) {
                    client_CallBack.onFail(ErrCode.jsonDataErr, e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errno, String erro) {
                client_CallBack.onFail(errno, erro);
            }
        });
    }

    // Second step of password login: an empty reply fails with comErr; otherwise the token, name
    // and user id are stored, and the resource is read and stored before doGetBestRmsgUrl reports
    // success. A reply missing resource leaves the token, name and id already saved.
    private synchronized void doingLogin(final String userName, String userId, String passWord, String countryCode, final IOTCommonListener client_CallBack) {

        excuteLogin(userId, passWord, countryCode, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (TextUtils.isEmpty(data)) {
                    if (client_CallBack != null) {
                        client_CallBack.onFail(ErrCode.comErr, "");
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String token = jsonObject.getString("token");
                    SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, token);
                    SharedConfiger.saveString(context, ParamKey.USERNAMEKEY, userName);
                    SharedConfiger.saveString(context, ParamKey.USERIDKEY, userId);
                    String resource = jsonObject.getString("resource");
                    SharedConfiger.saveString(context, ParamKey.RESOURCEKEY, resource);
                    doGetBestRmsgUrl(client_CallBack);
                } catch (JSONException e) {
                    client_CallBack.onFail(ErrCode.jsonDataErr, e.getMessage());
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int errno, String erro) {
                if (client_CallBack != null) {
                    client_CallBack.onFail(errno, erro);
                }
            }
        });
    }

    // 按国家代码更新入口并回调登录成功
    protected synchronized void doGetBestRmsgUrl(final IOTCommonListener client_CallBack) {
        // Nothing is fetched here and the callback runs synchronously, so every login chain and
        // ReConnectRmsg finishes on the thread that reached this point; with a null callback only
        // enterHost changes.
        enterHost = IOTLB.getLbFromCountryCode(ParamKey.getParam(context, ParamKey.countryCode));
                if (client_CallBack != null) {
                    client_CallBack.onSuccess("登录成功！");
                }
    }

    // Sends the IT-token login. Cancelling the "login" tag first means an earlier login request
    // still in flight gets no reply, so only the newest attempt reports back.
    private void excuteloginByItToken(String userId, String token, String countryCode, IOTCommonListener client_CallBack) {
        NetRequestUtil.getInstance(context).cancle("login");
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("todo", "loginByItToken");
        loginParam.put("userId", userId);
        loginParam.put("token", token);
        loginParam.put("realm", IotService.realm);
        // SetClientMark runs before getImei below, so on the ECO_GLOBAL portal the resource sent
        // in this request already carries the mark as its prefix.
        if (appPortal != null && AppPortal.ECO_GLOBAL == appPortal) {
            loginParam.put("edition", "ECOGLOBLE");
            SetClientMark("ECOGLOBLE");
        }
        loginParam.put("resource",getImei());
        // Same region test as ItLogin: only an exact match of the stored entry host with the China
        // balancer's LB selects the first org value.
        if(IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))){
            loginParam.put("org","ECOCN");
        }else{
            loginParam.put("org","ECOWW");
        }
        loginParam.put("last","");
        loginParam.put("country",countryCode);
        // The request is tagged "login" and passes 15 * 1000 in the slot where excuteLogin passes
        // 8 * 1000.
        NetRequestUtil.getInstance(context)
                .addStringRequest(1,
                        DataParseUtil.getUsersUrl(context), loginParam,
                        15*1000, 0, "login", client_CallBack);
    }

    // Sends the password login for a user id already resolved by getUserIdByUserName; the password
    // travels as its MD5 and the user id as "meId". The "login" tag is cancelled first, which does
    // not affect the lookup that led here because that request has already answered.
    private synchronized void excuteLogin(String userId, String passWord, String countryCode, IOTCommonListener client_CallBack) {
        NetRequestUtil.getInstance(context).cancle("login");
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("todo", "login");
        loginParam.put("meId", userId);
        loginParam.put("password", MD5Util.md5(passWord));
        loginParam.put("realm", IotService.realm);
        loginParam.put("resource",getImei());
        loginParam.put("last","");
        loginParam.put("country",countryCode);
        NetRequestUtil.getInstance(context)
                .addStringRequest(1,
                        DataParseUtil.getUsersUrl(context), loginParam,
                        8 * 1000, 0, "login", client_CallBack);
    }

    // Resolves a login name to a user id. It shares the "login" tag with both login requests, so
    // starting any login cancels a pending lookup, and it passes 1 where the login requests pass 0
    // in the argument after the timeout value.
    private void getUserIdByUserName(String loginName, String countryCode, IOTCommonListener client_CallBack) {
        NetRequestUtil.getInstance(context).cancle("login");
        Map<String, String> loginParam = new HashMap<>();
        loginParam.put("todo", "getVipUserId");
        loginParam.put("loginName", loginName);
        loginParam.put("country",countryCode);
        NetRequestUtil.getInstance(context).addStringRequest(1, DataParseUtil.getUsersUrl(context), loginParam, 8 * 1000, 1, "login", client_CallBack);
    }

    // Posts a FindBest query for the user service to the stored entry host and hands the raw reply
    // to the callback without parsing it.
    private synchronized void getBestUserUrl_old(IOTCommonListener client_CallBack) {
        Map<String, String> bestUserUrlParam = new HashMap<>();
        bestUserUrlParam.put("todo", "FindBest");
        bestUserUrlParam.put("service", "EcoUserNew");
        NetRequestUtil.getInstance(context).addStringRequest(1, ParamKey.getParam(context, ParamKey.enterHostKey), bestUserUrlParam, client_CallBack);

    }

    // Same as getBestUserUrl_old but asks for the message service.
    private synchronized void getBestRmsgUrl_old(IOTCommonListener client_CallBack) {
        Map<String, String> bestRmsgUrlParam = new HashMap<>();
        bestRmsgUrlParam.put("todo", "FindBest");
        bestRmsgUrlParam.put("service", "EcoMsgNew");
        NetRequestUtil.getInstance(context).addStringRequest(1, ParamKey.getParam(context, ParamKey.enterHostKey), bestRmsgUrlParam, client_CallBack);
    }

    // Installs the app's status listener behind a wrapper, starts the token-expiry loop, then
    // tries autoLogin; the wrapper is assigned before autoLogin because autoLogin reports through
    // it. Calling this again replaces the wrapper, and the expiry loop collapses duplicates, see
    // handler case 6.
    public void SetClientStatusListener(final IOTClientStatusListener clientStatusListener) {

        checkTokenExpire();
        iotClientStatusListener = new IOTClientStatusListener() {
            @Override
            public void connected() {
                if (clientStatusListener != null)
                    clientStatusListener.connected();
                // 每次监听到这个连接成功的消息后，进行一次在线检测到通知
                pingResult(IotService.realm, true);
                // Clearing the flag lets checkXmppServerIsOnline start the service again the next
                // time the server check fails.
                IotService.isStartingService = false;

            }

            @Override
            public void connecting() {
                if (clientStatusListener != null)
                    clientStatusListener.connecting();
            }

            @Override
            public void unLogin(UnLoginType type) {
                if (clientStatusListener != null)
                    clientStatusListener.unLogin(type);

                // A failed XMPP reconnect keeps the credentials and retries autoLogin after 5 s;
                // removing any queued 777 first keeps at most one such retry pending. Every other
                // type goes to doLogining, which asks the AuthListener for credentials, or only
                // cancels retries after LogOut has cleared it.
                if (type == UnLoginType.RECONNECT_FAIL) {
                    checkOnlineHandler.removeMessages(777);
                    checkOnlineHandler.sendEmptyMessageDelayed(777, 5 * 1000);
                } else {
                    IotService.isStartingService = false;
                    doLogining();
                }

            }
        };
        autoLogin();
    }

    // Starts a session from stored credentials. With no stored user id or token it reports
    // NOT_LOGIN, which the wrapper turns into doLogining. If XMPP is not live it reconnects and
    // starts IotService; otherwise it reports connected at once. It reads iotClientStatusListener
    // without a null check, so SetClientStatusListener must have run first.
    private void autoLogin() {
        String userId = SharedConfiger.getString(context, ParamKey.USERIDKEY);
        String token = SharedConfiger.getString(context, ParamKey.USERTOKENKEY);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            // NOT_LOGIN goes through the wrapper to doLogining, which asks the AuthListener for
            // fresh credentials.
            iotClientStatusListener.unLogin(UnLoginType.NOT_LOGIN);
            return;
        }
        boolean isLivelink = XmppTool.getInstance().isLine();
        if (!isLivelink) {
            // Null id and token keep the stored values, and ReConnectRmsg reports success
            // synchronously, so the service start below runs before this method returns.
            ReConnectRmsg(null, null, new IOTCommonListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The flag tells checkXmppServerIsOnline that a start is already underway; the
                    // wrapper's connected callback clears it.
                    IotService.isStartingService = true;
                    IotService.getInst(context).startConn();
                }

                @Override
                public void onFail(int errno, String erro) {
                    iotClientStatusListener.unLogin(UnLoginType.NOT_LOGIN);
                }
            });
        } else {
            iotClientStatusListener.connected();
        }
    }

    // Stores the auth provider and wraps loginListener so every successful login also signs in to
    // AliSdkApiHelper when initAli supplied all three values. loginListener is called without a
    // null check, so it must not be null. If stored credentials already exist, the helper login
    // also runs right away.
    public void SetAuthListener(final AuthListener authL, final LoginStatusListener loginListener) {
        authListener = authL;
        loginStatusListener = new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String userName, String userId, String token, String resource) {
                loginListener.onLoginSuccess(userName, userId, token, resource);
                // All three initAli values must be non-empty before the helper login is attempted.
                if (!TextUtils.isEmpty(envStr) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(securityGuardAuthcode)) {
                    AliSdkApiHelper.getInstance().aliLogin();
                }
            }

            @Override
            public void onLoginFail(int errno, String erro) {
                loginListener.onLoginFail(errno, erro);
            }
        };
        // GetClientStatus is not UNLOGIN whenever a user id and token are stored, whether or not
        // the link is up.
        if (GetClientStatus() != IOTClientStatus.UNLOGIN && !TextUtils.isEmpty(envStr) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(securityGuardAuthcode)) {
            AliSdkApiHelper.getInstance().aliLogin();
        }
    }

    // Must be set before login for the ECO_GLOBAL extras in excuteloginByItToken, and before the
    // device-list calls for the product-map refresh and filtering.
    public void SetAppPortal(AppPortal appPortal) {
        this.appPortal = appPortal;
    }

    // Must be set before GetDeviceList, GetGlobalDeviceList or GetConfigGroups for the value to be
    // sent.
    public void SetChannel(String channel) {
        this.channel = channel;
    }

    // Performs a full LogOut without a result listener, which ends with unLogin(LOGIN_OUT).
    public void PreLogin() {
        LogOut(null);
    }

    // Writes the static watcherListener; nothing else assigns it.
    private void SetWatcher(WatcherListener watcherListener) {
        IOTClient.watcherListener = watcherListener;
    }

    // 保存凭据后重新获取消息服务地址
    protected void ReConnectRmsg(String userId, String token, IOTCommonListener client_CallBack) {
        // Empty or null arguments keep the stored credentials, so ReConnectRmsg(null, null, cb)
        // simply reuses what is saved.
        if (!TextUtils.isEmpty(userId)) {
            SharedConfiger.saveString(context, ParamKey.USERIDKEY, userId);
        }
        if (!TextUtils.isEmpty(token)) {
            SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, token);
        }
        doGetBestRmsgUrl(client_CallBack);
    }


    // Asks ActivityManager for at most 30 running services and compares each component's class
    // name exactly with className; an empty list returns false.
    private static boolean isServiceRunning(Context mContext, String className) {

        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    // Derived on every call, not cached: with no stored user id or token the result is UNLOGIN
    // even if a connection is live; otherwise XmppTool.isLine decides between CONNECTED and
    // CONNECTING. Example: id and token stored with the link down gives CONNECTING.
    public IOTClientStatus GetClientStatus() {
        String userId = SharedConfiger.getString(context, ParamKey.USERIDKEY);
        String token = SharedConfiger.getString(context, ParamKey.USERTOKENKEY);
        boolean isLivelink = XmppTool.getInstance().isLine();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return IOTClientStatus.UNLOGIN;
        }
        if (isLivelink) {
            return IOTClientStatus.CONNECTED;
        } else {
            return IOTClientStatus.CONNECTING;
        }
    }

    // xmpp连接状态回调
    protected static ConnectionStatusListener xmppConnectListener = new ConnectionStatusListener() {

        // 重连xmpp服务器失败后回调
        @Override
        public void OnReconnectionFailed() {
            // Reported as RECONNECT_FAIL, which the wrapper answers with an autoLogin after 5 s
            // instead of a fresh login.
            SLog.i(tag, "#############ReconnectionFailed");
            if (iotClientStatusListener != null)
                iotClientStatusListener.unLogin(UnLoginType.RECONNECT_FAIL);
        }

        // 重连xmpp服务器成功后回调(不用重新登陆)
        @Override
        public void OnReconnectionSuccessful() {
            // The session survives a successful reconnect, so only the connected callback fires;
            // through the wrapper it also resolves a pending server check and clears
            // IotService.isStartingService.
            SLog.i(tag, "#############Successful");
            if (iotClientStatusListener != null) {
                iotClientStatusListener.connected();
            }
            if(watcherListener!=null)
                watcherListener.onServiceStatus(ServiceStatus.IOT_CLIENT_SERVICE_ST_ONLINE);
        }

        // 自动重连xmpp服务器中回调
        @Override
        public void OnReconnectingIn() {
            // While the library reconnects on its own the app sees connecting and the watcher sees
            // CONNECTING.
            if (iotClientStatusListener != null)
                iotClientStatusListener.connecting();
            if(watcherListener!=null)
                watcherListener.onServiceStatus(ServiceStatus.IOT_CLIENT_SERVICE_ST_CONNECTING);
            SLog.i(tag, "#############ReconnectingIn");
        }

        // 监听连接异常导致连接断开后回调
        @Override
        public void OnConnectionClosedOnError() {
            // Reported exactly like OnReconnectingIn: connecting to the app and CONNECTING to the
            // watcher.
            if (iotClientStatusListener != null)
                iotClientStatusListener.connecting();
            if(watcherListener!=null)
                watcherListener.onServiceStatus(ServiceStatus.IOT_CLIENT_SERVICE_ST_CONNECTING);
            SLog.i(tag, "#############ConnectionClosedOnError");
        }

        // 连接关闭后回调
        @Override
        public void OnConnectionClosed() {
            // A normal close only logs; the status changes for logout come from LogOut itself.
            SLog.i(tag, "#############ConnectionClosed");
        }

        // Clears the stored user id and token, so GetClientStatus becomes UNLOGIN and autoLogin
        // cannot reuse them, then reports AUTH_FAIL, which the wrapper passes to doLogining for
        // fresh credentials, and tells the watcher OFFLINE.
        @Override
        public void OnRmsgAuthFail() {
            SLog.i(tag, "#############unLogin");
            SharedConfiger.saveString(context, ParamKey.USERIDKEY, "");
            SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, "");
            if (iotClientStatusListener != null)
                iotClientStatusListener.unLogin(UnLoginType.AUTH_FAIL);
            if(watcherListener!=null)
                watcherListener.onServiceStatus(ServiceStatus.IOT_CLIENT_SERVICE_ST_OFFLINE);
        }
    };

    // Static bridge into xmppConnectListener: codes 0 to 4 map to the five connection callbacks, 5
    // to OnRmsgAuthFail and 6 to checkTokenExpire; other codes are ignored. The no-argument
    // Handler binds to the looper of the thread that first initializes IOTClient, so that thread
    // needs a Looper.
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (xmppConnectListener == null) return;
            switch (msg.what) {
                case 0:
                    xmppConnectListener.OnReconnectingIn();
                    break;
                case 1:
                    xmppConnectListener.OnReconnectionSuccessful();
                    break;
                case 2:
                    xmppConnectListener.OnReconnectionFailed();
                    break;
                case 3:
                    xmppConnectListener.OnConnectionClosed();
                    break;
                case 4:
                    xmppConnectListener.OnConnectionClosedOnError();
                    break;
                case 5:
                    // Removing the other queued 5s means that several requests which each
                    // scheduled a 5, such as the device list, an MQTT auth failure and token
                    // expiry, cause one credential reset when they are queued together.
                    handler.removeMessages(5);
                    xmppConnectListener.OnRmsgAuthFail();
                    break;
                case 6:
                    // checkTokenExpire queues a new 6 on each call; removing queued ones first
                    // collapses loops started by repeated SetClientStatusListener calls into one.
                    // Example: with two pending 6s, handling the first removes the second and
                    // queues exactly one more.
                    handler.removeMessages(6);
                    checkTokenExpire();
                    break;
            }
        }
    };

    // App-level listener for messages from any device. Only a non-null argument replaces it, so
    // SetNoSdkDeviceIqListener(null) keeps the current one.
    private RmsgRecevieListener _rmsgRecevieListener;

    // Static map from device serial to its device object, one entry per serial. Incoming XMPP IQs
    // and MQTT messages are routed by it, and reconnMQ looks in it for an MQTT device.
    private static Map<String, IIOTDevice> devicesMap = new HashMap<>();

    // IOTDevice创建时调用
    protected void OnRecevieRmsg(String sn, IIOTDevice device) {
        // A second device for the same serial destroys and replaces the first, so only the newest
        // object receives its messages. The dispatching listeners are reinstalled afterwards,
        // keeping any app-level listener.
        if (devicesMap != null) {
            if (devicesMap.containsKey(sn)) {
                if (devicesMap.get(sn) != null) {
                    // Destroy is called on the old object before the new one is stored.
                    devicesMap.get(sn).Destroy();
                    devicesMap.remove(sn);
                }
                Log.w(tag, "同一个设备只能创建一个,使用完请调用Destroy!!!");
            }
            devicesMap.put(sn, device);
        }
        // null keeps the current app-level listener while the dispatchers are refreshed.
        SetNoSdkDeviceIqListener(null);
    }

    // IOTDevice销毁时调用
    protected void unRegOnReceiveMsg(String sn) {
        // Removes the routing entry, so messages for this serial then reach only the app-level
        // listener.
        if (devicesMap != null && devicesMap.containsKey(sn)) {
            devicesMap.remove(sn);
        }
    }


    // 若使用 IQBuildUtil生成的消息则用这个
    public void SetNoSdkDeviceIqListener(RmsgRecevieListener rmsgRecevieListener) {
        // Installs one dispatcher on XmppTool and one on MqttTool on each call. For IQs the
        // sender's serial picks the device listener, then the app listener also sees the message;
        // result IQs additionally resolve online checks, and 404 errors mark the sender offline.
        if (rmsgRecevieListener != null) {
            _rmsgRecevieListener = rmsgRecevieListener;
        }
        XmppTool.getInstance().setRmsgRecevieListener(new RmsgRecevieListener() {
            @Override
            public void onSetMsg(String type, IQ iq) {
                // DataParseUtil.parseSN extracts the serial from the full sender JID; only
                // registered serials get the device call.
                String statusSn = DataParseUtil.parseSN(iq.getFrom()).sn;
                if (devicesMap != null && devicesMap.containsKey(statusSn)) {
                    devicesMap.get(statusSn).getRmsgRecevieListener().onSetMsg(type, iq);
                }
                if (_rmsgRecevieListener != null)
                    _rmsgRecevieListener.onSetMsg(type, iq);
            }

            @Override
            public void onResultMsg(String type, IQ iq) {
                String statusSn = DataParseUtil.parseSN(iq.getFrom()).sn;
                if (devicesMap != null && devicesMap.containsKey(statusSn)) {
                    devicesMap.get(statusSn).getRmsgRecevieListener().onResultMsg(type, iq);
                }
                if (_rmsgRecevieListener != null)
                    _rmsgRecevieListener.onResultMsg(type, iq);
                // Any result IQ counts as a reply to a pending online check keyed by the full
                // sender JID. Example: a check started through GetJid("S1", cls, "atom") is
                // resolved by a result from S1 at that realm with resource atom.
                pingResult(iq.getFrom(), true);
            }

            @Override
            public void onErrMsg(String type, IQ iq) {
                String statusSn = DataParseUtil.parseSN(iq.getFrom()).sn;
                if (devicesMap != null && devicesMap.containsKey(statusSn)) {
                    devicesMap.get(statusSn).getRmsgRecevieListener().onErrMsg(type, iq);
                }
                if (_rmsgRecevieListener != null)
                    _rmsgRecevieListener.onErrMsg(type, iq);
                // 根据返回的iq消息的 code是否等于404 来判断设备是否在线
                if (iq != null && 404 == iq.getError().getCode()) {
                    pingResult(iq.getFrom(), false);
                }
            }

        });
        MqttTool.getInstance(context).setMqttMessageListener(new IMqttMessageListener() {
            @Override
            public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                // Only p2p and atr topics are routed, and the serial is the fourth slash-separated
                // field. Example: "iot/atr/x/S1/..." splits into iot, atr, x, S1, so index 3 gives
                // S1; messages for unregistered serials are dropped.
                if (!TextUtils.isEmpty(mqttTopic) && (mqttTopic.startsWith("iot/p2p/") || mqttTopic.startsWith("iot/atr/"))) {
                    String sn = mqttTopic.split("/")[3];
                    if (devicesMap.containsKey(sn)) {
                        devicesMap.get(sn).getMqttMessageListener().messageArrived(mqttTopic, mqttMessage);
                    }
                }
            }
        });
    }


    // Sends the packet unchanged over the XMPP connection; replies are routed by the dispatcher
    // that SetNoSdkDeviceIqListener installs.
    public void SendIqToNoSdkDevice(IQ iq) {
        XmppTool.getInstance().sendPacket(iq);
    }

    // Pending online-check listeners keyed by the checked address: a full JID for XMPP checks, a
    // topic for MQTT topic checks, or the realm for the server check. pingResult removes an entry
    // when it delivers a result.
    Map<String, IsOnLineListener> deviceKeyAndListener = new HashMap<>();
    // Maps the same keys to the numeric string used as Message.what of their timeout, so a reply
    // or a new check for the key can cancel that timeout.
    Map<String, String> deviceKeyAndRandom = new HashMap<>();
    // Runs on the main looper. what 777 is the delayed autoLogin retry; every other message is a
    // check timeout carrying devicesKey and type in its data, which reports offline to the
    // listener, forgets the timer id and, for an MQTT topic check, unsubscribes that topic.
    Handler checkOnlineHandler = new Handler(context.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 777) {
                autoLogin();
                return;
            }
            if (msg.getData() == null) {
                return;
            }
            String devicesKey = msg.getData().getString("devicesKey");
            String type = msg.getData().getString("type");
            if (!TextUtils.isEmpty(devicesKey)) {
                if (deviceKeyAndListener != null && deviceKeyAndListener.containsKey(devicesKey)) {
                    deviceKeyAndListener.get(devicesKey).isOnLine(false);
                }
                if (deviceKeyAndRandom.containsKey(devicesKey))
                    deviceKeyAndRandom.remove(devicesKey);
            }
            if (!TextUtils.isEmpty(type) && "mqtt".equals(type)) {
                try {
                    // For mqtt-type checks the key is the reply topic subscribed in
                    // _checkIsOnLine_Mqtt, so this ends the subscription when no reply arrived.
                    MqttTool.getInstance(context).unsubscribe(devicesKey);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 收到设备响应后回调在线状态，并移除对应的超时消息
     */
    private void pingResult(String fullJid, boolean isOnline) {
        // Delivers a reply on the main looper and cancels its timeout. The key is checked again
        // inside run because the listener may have been consumed between post and run; the timer
        // removal below happens at once on the calling thread.
        if (deviceKeyAndListener.containsKey(fullJid)) {
            final String did = fullJid;
            final boolean online = isOnline;
            checkOnlineHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (deviceKeyAndListener.containsKey(did)) {
                        deviceKeyAndListener.get(did).isOnLine(online);
                        deviceKeyAndListener.remove(did);
                    }
                }
            });

        }
        if (deviceKeyAndRandom.containsKey(fullJid)) {
            //移除这个消息
            try {
                // The stored id is turned back into the Message.what of the timeout; the catch
                // covers a value that does not parse as an integer.
                if (!TextUtils.isEmpty(deviceKeyAndRandom.get(fullJid)))
                    checkOnlineHandler.removeMessages(Integer.valueOf(deviceKeyAndRandom.get(fullJid)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            deviceKeyAndRandom.remove(fullJid);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // function methods
    ///////////////////////////////////////////////////////////////////////////

    // 发送ctl指令
    protected void SendCtl(Element ctl, String bare, String resource) {
        // Serializes the command element and wraps it with IQBuildUtil for the given bare JID and
        // resource; a null element sends nothing.
        if (ctl == null) {
            return;
        }
        String ctlstr = DomUtils.getInstance().element2Str(ctl);
        XmppTool.getInstance().sendPacket(IQBuildUtil.generateRmsgIq(ctlstr, bare, resource));
    }

    // 获取当前自己的jid
    protected String getCurrentUserJid() {
        // Builds userId@realm/resource from stored values. Example: user u1 and resource r1 give
        // "u1@" + IotService.realm + "/r1".
        return ParamKey.getParam(context, ParamKey.USERIDKEY) + "@" + IotService.realm + "/" + ParamKey.getParam(context, ParamKey.RESOURCEKEY);
    }

    // Maps a device type to its provisioning method; a null type throws and types not listed fall
    // back to SCM0. StartSmartConfig repeats the same table, so a type added here needs the same
    // entry there for the two to agree.
    public WifiConfigType GetWifiConfigType(IOTDeviceType iotDeviceType) {
        if (iotDeviceType == null)
            throw new RuntimeException("IOTDeviceType can not null");
        switch (iotDeviceType) {
            case ECO_DEVICE_SLIM:
            case ECO_DEVICE_DE33:
            case ECO_DEVICE_DM80i:
            case ECO_DEVICE_DN622:
            case ECO_DEVICE_DG622:
            case ECO_DEVICE_DN720:
            case ECO_DEVICE_DH43:
            case ECO_DEVICE_DR920:
            case ECO_DEVICE_DG726:
            case ECO_DEVICE_DG720:
            case ECO_DEVICE_DD30:
            case ECO_DEVICE_DH36:
            case ECO_DEVICE_CHAOBAO3:
            case ECO_DEVICE_SLIM_Neo:
            case ECO_DEVICE_DM81_Pro:
            case ECO_DEVICE_unibot_clean_x1:
            case ECO_DEVICE_unibot_purify_x1:
            case ECO_DEVICE_Mini2:
            case ECO_DEVICE_DD53:
            case ECO_DEVICE_DH45:
            case ECO_DEVICE_DD56:
            case ECO_DEVICE_DB53:
            case ECO_DEVICE_DD36:
            case ECO_DEVICE_DD35E:
            case ECO_DEVICE_DEEBOT_OZMO_600:
            case ECO_DEVICE_DN79S:
            case ECO_DEVICE_OZMO601:
            case ECO_DEVICE_D36S:
            case ECO_DEVICE_DB30:
            case ECO_DEVICE_DD37:
            case ECO_DEVICE_DN79T:
                return WifiConfigType.SPA;
            case ECO_DEVICE_DF35:
            case ECO_DEVICE_DF43:
            case ECO_DEVICE_DF45:
            case ECO_DEVICE_CEN558:
            case ECO_DEVICE_AC310:
            case ECO_DEVICE_CEN556:
                return WifiConfigType.SCM;
            case ECO_DEVICE_DT87G:
                return WifiConfigType.APM;
            case ECO_DEVICE_DE5G:
            case ECO_DEVICE_AA30:
            case ECO_DEVICE_DE53:
            case ECO_DEVICE_SLIM4:
            case ECO_DEVICE_DG36_JB:
            case ECO_DEVICE_DH56:
            case ECO_DEVICE_DS35:
            case ECO_DEVICE_DS36:
            case ECO_DEVICE_DS37:
            case ECO_DEVICE_D705:
            case ECO_DEVICE_DS43:
            case ECO_DEVICE_D600:
            case ECO_DEVICE_D500:
            case ECO_DEVICE_D501:
            case ECO_DEVICE_D502:
            case ECO_DEVICE_DO3:
            case ECO_DEVICE_D710:
            case ECO_DEVICE_D715:
            case ECO_DEVICE_DK39:
            case ECO_DEVICE_SLIM4_Intl:
            case ECO_DEVICE_SLIM11:
            case ECO_DEVICE_D505:
            case ECO_DEVICE_DG3G_JB:
            case ECO_DEVICE_DE5G_International:
            case ECO_DEVICE_DN3:
            case ECO_DEVICE_DN2:
            case ECO_DEVICE_DN2_Intl:
            case ECO_DEVICE_DN30:
            case ECO_DEVICE_DN39:
            case ECO_DEVICE_DN55_Intl:
            case ECO_DEVICE_DN55:
            case ECO_DEVICE_DT88:
            case ECO_DEVICE_DC68:
            case ECO_DEVICE_DM65:
            case ECO_DEVICE_A680:
            case ECO_DEVICE_A660:
            case ECO_DEVICE_A670:
                return WifiConfigType.MQ_AP;
            case ECO_DEVICE_DR930_China:
            case ECO_DEVICE_DR930:
                return WifiConfigType.HK_AP;
            case ECO_DEVICE_IOTTestDevice:
                return WifiConfigType.FY_AP;
            default:
                return WifiConfigType.SCM0;
        }
    }

    // Entry for provisioning by device type. A null listener returns null with no callback, and a
    // null type fails before a type is chosen. After validating id and ssid it calls the string
    // overload, passing the device realm in its id slot; the id argument itself is only validated.
    public SmartConfigerCtx StartSmartConfig(String id, String ssid, String pwd, IOTDeviceType iotdevicetype, final SmartConfigListener smartConfigListener) {
        if (smartConfigListener == null)
            return null;
        // The config type argument is null here because no type has been chosen yet.
        if (iotdevicetype == null) {
            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr, "IOTDeviceType is null", null, null, "", iotdevicetype);
            return null;
        }
        // A logged-out state triggers unLogin(NOT_LOGIN), which the wrapper turns into doLogining,
        // while provisioning continues below.
        if (IOTClientStatus.UNLOGIN == GetClientStatus() && iotClientStatusListener != null) {
            iotClientStatusListener.unLogin(UnLoginType.NOT_LOGIN);
        }
        switch (iotdevicetype) {
            case ECO_DEVICE_SLIM:
            case ECO_DEVICE_DE33:
            case ECO_DEVICE_DM80i:
            case ECO_DEVICE_DN622:
            case ECO_DEVICE_DG622:
            case ECO_DEVICE_DN720:
            case ECO_DEVICE_DH43:
            case ECO_DEVICE_DR920:
            case ECO_DEVICE_DG726:
            case ECO_DEVICE_DG720:
            case ECO_DEVICE_DD30:
            case ECO_DEVICE_DH36:
            case ECO_DEVICE_CHAOBAO3:
            case ECO_DEVICE_SLIM_Neo:
            case ECO_DEVICE_DM81_Pro:
            case ECO_DEVICE_unibot_clean_x1:
            case ECO_DEVICE_unibot_purify_x1:
            case ECO_DEVICE_Mini2:
            case ECO_DEVICE_DD53:
            case ECO_DEVICE_DH45:
            case ECO_DEVICE_DD56:
            case ECO_DEVICE_DB53:
            case ECO_DEVICE_DD36:
            case ECO_DEVICE_DD35E:
            case ECO_DEVICE_DEEBOT_OZMO_600:
            case ECO_DEVICE_DN79S:
            case ECO_DEVICE_OZMO601:
            case ECO_DEVICE_D36S:
            case ECO_DEVICE_DB30:
            case ECO_DEVICE_DD37:
            case ECO_DEVICE_DN79T:
                wifiConfigType = WifiConfigType.SPA;
                break;
            case ECO_DEVICE_DF35:
            case ECO_DEVICE_DF43:
            case ECO_DEVICE_DF45:
            case ECO_DEVICE_CEN558:
            case ECO_DEVICE_AC310:
            case ECO_DEVICE_CEN556:
                wifiConfigType = WifiConfigType.SCM;
                break;
            case ECO_DEVICE_DT87G:
                wifiConfigType = WifiConfigType.APM;
                break;
            case ECO_DEVICE_DR930_China:
            case ECO_DEVICE_DR930:
                wifiConfigType = WifiConfigType.HK_AP;
                break;
            case ECO_DEVICE_DE5G:
            case ECO_DEVICE_AA30:
            case ECO_DEVICE_DE53:
            case ECO_DEVICE_SLIM4:
            case ECO_DEVICE_DG36_JB:
            case ECO_DEVICE_DH56:
            case ECO_DEVICE_DS35:
            case ECO_DEVICE_DS36:
            case ECO_DEVICE_DS37:
            case ECO_DEVICE_D705:
            case ECO_DEVICE_DS43:
            case ECO_DEVICE_D600:
            case ECO_DEVICE_D500:
            case ECO_DEVICE_D501:
            case ECO_DEVICE_D502:
            case ECO_DEVICE_DO3:
            case ECO_DEVICE_D710:
            case ECO_DEVICE_D715:
            case ECO_DEVICE_DK39:
            case ECO_DEVICE_SLIM4_Intl:
            case ECO_DEVICE_SLIM11:
            case ECO_DEVICE_D505:
            case ECO_DEVICE_DG3G_JB:
            case ECO_DEVICE_DE5G_International:
            case ECO_DEVICE_DN3:
            case ECO_DEVICE_DN2:
            case ECO_DEVICE_DN2_Intl:
            case ECO_DEVICE_DN30:
            case ECO_DEVICE_DN39:
            case ECO_DEVICE_DN55_Intl:
            case ECO_DEVICE_DN55:
            case ECO_DEVICE_DT88:
            case ECO_DEVICE_DC68:
            case ECO_DEVICE_DM65:
            case ECO_DEVICE_A680:
            case ECO_DEVICE_A660:
            case ECO_DEVICE_A670:
                wifiConfigType = WifiConfigType.MQ_AP;
                break;
            case ECO_DEVICE_IOTTestDevice:
                wifiConfigType = WifiConfigType.FY_AP;
                break;
            default:
                wifiConfigType = WifiConfigType.SCM0;
                break;
        }
        // An id containing '@' is rejected; an empty or null id passes.
        if (!TextUtils.isEmpty(id) && id.contains("@")) {
            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr, "id is error", wifiConfigType, null, "", iotdevicetype);
            return null;
        }
        // An empty ssid fails with the type already chosen, so the listener learns which method
        // would have been used.
        if (TextUtils.isEmpty(ssid)) {
            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr, "ssid is null", wifiConfigType, null, "", iotdevicetype);
            return null;
        }

        // iotdevicetype was checked for null above, so this always takes the realm.
        String realm = iotdevicetype != null ? iotdevicetype.getRealm() : "";

        return StartSmartConfig(ssid, pwd, realm, wifiConfigType.name(), smartConfigListener);
    }

    //预配网接口 ；传入ssid 与 pwd
    public SmartConfigerCtx PreSmartConfig(String ssid, String pwd, String wifiConfigType, EcoRobotResponseListener<String> listener) {
        // Stops any running manager and always builds a new one for the named type, so unlike
        // StartSmartConfig it never reuses the previous manager. The raw type name is passed on to
        // the manager.
        if (smartConfigerCtx != null) {
            smartConfigerCtx.stopSmartConfig();
        }
        this.wifiConfigType = WifiConfigType.getWifiConfigTypeFromName(wifiConfigType);
        buildConfigCtx(this.wifiConfigType);
        smartConfigerCtx.PreSmartConfig(ssid, pwd, wifiConfigType, listener);
        return smartConfigerCtx;
    }

    // Resolves the type name, reuses the current manager when it was built for that type, wraps
    // the app listener and starts provisioning. It returns null without any callback when no
    // manager exists for the type.
    public SmartConfigerCtx StartSmartConfig(final String ssid, final String pwd, String id, String wifiConfigTypeStr, final SmartConfigListener smartConfigListener) {
        wifiConfigType = WifiConfigType.getWifiConfigTypeFromName(wifiConfigTypeStr);
        // builtConfigType is compared by enum identity, so a manager that PreSmartConfig built for
        // the same type is reused here.
        if (smartConfigerCtx == null || builtConfigType != wifiConfigType) {
            buildConfigCtx(wifiConfigType);
        }
        if(smartConfigerCtx!=null) {
            // A new relay is registered on every start, so each call forwards to the app listener
            // it was given.
            smartConfigerCtx.registSmartConfigListener(new SmartConfigListener() {
                // Last step reported, kept so a failure can say where it stopped. Example: steps A
                // then B then a failure deliver onWIFI_CONFIGING(WIFI_CONFIG_FAIL) and then
                // onWIFI_CONFIG_FAIL with step B; a failure before any step reports
                // WIFI_CONFIG_FAIL as the step.
                WifiConfigStep currentWifiConfigStep;

                @Override
                public void onWIFI_CONFIGING(WifiConfigStep configstep) {
                    currentWifiConfigStep = configstep;
                    smartConfigListener.onWIFI_CONFIGING(configstep);
                }

                @Override
                public void onWIFI_CONFIG_OK(WifiConfigType configtype, String sn, IOTDeviceType iotDeviceType) {
                    // The WIFI_CONFIG_OK step is reported before the result. Unlike the iccid
                    // variant, this variant and the IOTDeviceInfo variant leave the manager
                    // running.
                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.WIFI_CONFIG_OK);
                    smartConfigListener.onWIFI_CONFIG_OK(wifiConfigType, sn, iotDeviceType);
                }

                @Override
                public void onWIFI_CONFIG_OK(WifiConfigType wifiConfigType, IOTDeviceInfo iotDeviceInfo) {
                    smartConfigListener.onWIFI_CONFIG_OK(wifiConfigType, iotDeviceInfo);
                }

                @Override
                public void onWIFI_CONFIG_OK(WifiConfigType configtype, String iccid, String sn) {
                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.WIFI_CONFIG_OK);
                    smartConfigListener.onWIFI_CONFIG_OK(wifiConfigType, iccid, sn);
                    // The iccid variant stops the manager after reporting success.
                    if (smartConfigerCtx != null) {
                        smartConfigerCtx.stopSmartConfig();
                    }
                }

                @Override
                public void onWIFI_CONFIG_FAIL(int errno, String errstr, WifiConfigType configType, WifiConfigStep configstep, String iccid, IOTDeviceType iotDeviceType) {
                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.WIFI_CONFIG_FAIL);
                    if (currentWifiConfigStep == null)
                        currentWifiConfigStep = WifiConfigStep.WIFI_CONFIG_FAIL;
                    smartConfigListener.onWIFI_CONFIG_FAIL(errno, errstr, wifiConfigType, currentWifiConfigStep, iccid, iotDeviceType);
                    //配网失败以后，也停止sdk里面的配网
                    if (smartConfigerCtx != null) {
                        smartConfigerCtx.stopSmartConfig();
                    }
                }
            });
            // The first argument is always empty here; the id slot carries what the caller passed,
            // which is the realm when the call comes from the device-type overload.
            smartConfigerCtx.startSmartConfig("", ssid, pwd, id);
        }
        return smartConfigerCtx;
    }

    // Stops the given manager, which need not be the current one, and always clears the current
    // one, so the next StartSmartConfig builds a new manager even for the same type.
    public void StopSmartConfig(SmartConfigerCtx smartConfigerCtx) {
        if (smartConfigerCtx != null)
            smartConfigerCtx.stopSmartConfig();
        this.smartConfigerCtx = null;
    }

    private WifiConfigType builtConfigType; // the type smartConfigerCtx was built for

    // Creates the manager for the provisioning type, recording the type first; MQ_AP is the only
    // case that passes the type on. A type with no case leaves smartConfigerCtx as it was while
    // builtConfigType already holds the new type.
    private void buildConfigCtx(WifiConfigType wifiConfigType) {
        builtConfigType = wifiConfigType;
        switch (wifiConfigType) {
            case SCM0:
                smartConfigerCtx = new SmartConfigerManager(context);
                break;
            case SPA:
                smartConfigerCtx = new SmartConfigerManagerV2(context);
                break;
            case SCM:
                smartConfigerCtx = new SmartConfigerManagerV2_SP(context);
                break;
            case APM:
                smartConfigerCtx = new SmartConfigerManagerV2_AP(context);
                break;
            case HK_AP:
                smartConfigerCtx = new SmartConfigerManagerV3(context);
                break;
            case MQ_AP:
                smartConfigerCtx = new SmartConfigerManagerV4(context, WifiConfigType.MQ_AP);
                break;
            case FY_AP:
                smartConfigerCtx = new SmartConfigerManagerV5(context);
                break;
            default:
                break;
        }
    }


    // Builds the auth object from the stored user id, token and resource plus the realm. It reads
    // preferences on each call, so after LogOut clears them the result carries the cleared values.
    public JSONObject GetAuth() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("with", "users");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("realm", IotService.realm);
            jsonObject.put("token", ParamKey.getParam(context, ParamKey.USERTOKENKEY));
            jsonObject.put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String GetHost(HostType hostType) {
        switch (hostType) {
            case PORTAL:
                return DataParseUtil.getPortalUrl(context);
        }
        return DataParseUtil.getPortalUrl(context);
    }

    // Returns the shared instance made by getInstance; before that it is null.
    public NetRequestUtil GetNetRequestUtil() {
        return netRequestUtil;
    }

    public void SendNetRequest(NetRequest netRequest, final IOTCommonListener<String> iotCommonListener) {
        if (iotCommonListener == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(netRequest.param);
            if (netRequest.needAuth) {
                jsonObject.put("auth", GetAuth());
            }
            GetNetRequestUtil().addCommJSONRequest(1, "https://" + GetHost(HostType.PORTAL) + netRequest.path, jsonObject, netRequest.timeout == 0 ? 15 * 1000 : netRequest.timeout, 0, "", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    iotCommonListener.onSuccess(data);
                }

                @Override
                public void onFail(int errno, String erro) {
                    iotCommonListener.onFail(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            iotCommonListener.onFail(ErrCode.jsonDataErr, e.getMessage());
        }
    }


    ///////////////////////////////////////////////////////////////////////
    /// 消息相关
    //////////////////////////////////////////////////////////////////////

    public void NotifySetHandler(NotifyListener mNotifyListener) {
        // Passes the notification handler straight to XmppTool.
        XmppTool.getInstance().NotifySetHandler(mNotifyListener);
    }

    /**
     * 绑定消息通道
     */
    private void bindNotify(final IOTLanguage lang, final IOTCommonListener<String> client_CallBack) {
        // Binds this install for notifications with language and UTC offset. The offset is zone
        // plus DST in milliseconds cut down to whole hours: +5:30 is 19 800 000 ms and gives "+5",
        // -3:00 gives "-3", and UTC gives "0" because only positive values get a plus sign. A null
        // language sends an empty string.
        String langStr = "";
        if (lang != null) {
            langStr = lang.getValue();
        }
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int gmtOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        int res = gmtOffset / 60 / 60 / 1000; // 时区（小时）
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "Bind");
            jsonObject.put("app", "ecorobot");
            // The user field is the stored user id with a fixed domain suffix appended.
            jsonObject.put("user", ParamKey.getParam(context, ParamKey.USERIDKEY) + "@ecouser.net");
            jsonObject.put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY));
            jsonObject.put("auth", GetAuth());
            jsonObject.put("dt", "Android");
            jsonObject.put("lang", langStr);
            jsonObject.put("tz", res > 0 ? ("+" + res) : (res + ""));
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context), jsonObject, client_CallBack);
        } catch (JSONException e) {
            e.printStackTrace();
            client_CallBack.onFail(ErrCode.comErr, e.getMessage());
        }

    }

    /**
     * 获取列表所有数据 类型为 share
     */
    public void NotifyGetAllToMeShare(final long mnts, final long mxts, final NotifyGetHistoryListener mNotifyGetHistoryListener) {
        // Shares sent to the current user: empty sender, own user id as recipient, SHARE type and
        // at most 10 entries within the mnts to mxts window.
        NotifyGetHistory("", ParamKey.getParam(context, ParamKey.USERIDKEY), mnts, mxts, IOTNotifyType.SHARE, 10, mNotifyGetHistoryListener);
    }

    /**
     * 获取消息历史
     */
    public void NotifyGetHistory(String from, String to, final long mnts, final long mxts, IOTNotifyType iotNotifyType, final int limit, final NotifyGetHistoryListener mNotifyGetHistoryListener) {
        // Resolves sender and recipient ids one after the other through GetIotIdFromEcosphereId,
        // then queries history with the resolved ids. Empty ids resolve to empty strings without a
        // request; a failure in either lookup reaches onResponseErr and ends the chain.
        if (mNotifyGetHistoryListener == null) return;
        GetIotIdFromEcosphereId(from, new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String data) {
                final String _from = data;
                GetIotIdFromEcosphereId(to, new EcoRobotResponseListener<String>() {
                    @Override
                    public void onResult(String data) {
                        _NotifyGetHistory(_from,data,mnts,mxts,iotNotifyType,limit,mNotifyGetHistoryListener);
                    }

                    @Override
                    public void onErr(int errno, String erro) {
                        mNotifyGetHistoryListener.onResponseErr(errno, erro);
                    }
                });
            }

            @Override
            public void onErr(int errno, String erro) {
                mNotifyGetHistoryListener.onResponseErr(errno, erro);
            }
        });

    }

    // Posts the history query; empty ids stay empty and others get the fixed domain suffix. The
    // reply's "nms" field is handed to DataParseUtil.parseNotify, and a reply without it fails
    // with jsonDataErr.
    private void _NotifyGetHistory(String from, String to, final long mnts, final long mxts, IOTNotifyType iotNotifyType, final int limit, final NotifyGetHistoryListener mNotifyGetHistoryListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "Pull");
            jsonObject.put("app", "EcoRobot");
            jsonObject.put("f", TextUtils.isEmpty(from) ? "" : (from + "@ecouser.net"));
            jsonObject.put("to", TextUtils.isEmpty(to) ? "" : (to + "@ecouser.net"));
            jsonObject.put("auth", GetAuth());
            jsonObject.put("mnts", mnts);
            jsonObject.put("mxts", mxts);
            jsonObject.put("c", iotNotifyType != null ? iotNotifyType.getValue() : "");
            jsonObject.put("limit", limit);
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context), jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String nmsStr = jsonObject.getString("nms");
                        List<IOTNotify> iotNotifyList = DataParseUtil.parseNotify(nmsStr);
                        mNotifyGetHistoryListener.onResponseOK(iotNotifyList);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mNotifyGetHistoryListener.onResponseErr(ErrCode.jsonDataErr, e.getMessage());
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    mNotifyGetHistoryListener.onResponseErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mNotifyGetHistoryListener.onResponseErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }

    /**
     * 标记消息为已读
     */
    public void NotifyMarkAsReaded(String id, final NotifyMarkAsReadedListener notifyMarkAsReadedListener) {
        // Posts to /client.do on the users service's host and port over https, not to the
        // notification URL the other notify calls use. Any successful reply counts as marked.
        if (notifyMarkAsReadedListener == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "MarkAsReaded");
            jsonObject.put("id", id);
            jsonObject.put("auth", GetAuth());
            String host = NetRequestUtil.getHostAndPortFromUrl(DataParseUtil.getUsersUrl(context));
            String url = "https://" + host + "/client.do";
            NetRequestUtil.getInstance(context).addJSONRequest(1, url, jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    notifyMarkAsReadedListener.onMarkOK();
                }

                @Override
                public void onFail(int errno, String erro) {
                    notifyMarkAsReadedListener.onMarkErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyMarkAsReadedListener.onMarkErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }

    /**
     * 获取消息未读数
     */
    public void NotifyGetUnReadedCount(IOTNotifyType iotNotifyType, final NotifyGetUnReadedCountListener notifyGetUnReadedCountListener) {
        // Counts unread notifications of one type for the current user. unReadNum is read with
        // getString and then parsed, so a numeric JSON value is accepted through its string form;
        // a missing field fails with jsonDataErr.
        if (notifyGetUnReadedCountListener == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "getUnRead");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY) + "@ecouser.net");
            jsonObject.put("auth", GetAuth());
            jsonObject.put("c", iotNotifyType != null ? iotNotifyType.getValue() : "");
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context), jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int unReadCount = Integer.valueOf(jsonObject.getString("unReadNum"));
                        notifyGetUnReadedCountListener.onUnReadCount(unReadCount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyGetUnReadedCountListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    notifyGetUnReadedCountListener.onErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            notifyGetUnReadedCountListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // http
    ///////////////////////////////////////////////////////////////////////////


    // 断开连接、解绑消息通道并退出登录
    public void LogOut(final EcoRobotResponseListener<Object> ecoRobotResponseListener) {

        // Order matters: the XMPP link is closed on a worker thread, then unBindNotify and logout
        // build their requests from the stored credentials, which are cleared only afterwards;
        // MQTT is closed on another thread; authListener is cleared before unLogin(LOGIN_OUT), so
        // the wrapper's doLogining finds no provider and only cancels retries.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // disConnectServer runs off the calling thread, so it may still be running after
                // LogOut returns.
                XmppTool.getInstance().disConnectServer();
            }
        }).start();

        // GetAuth is evaluated here, before the credentials are cleared a few lines down, so the
        // unbind request carries the old token.
        unBindNotify(GetAuth(), new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(int errno, String erro) {

            }
        });
        logout(new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onResult("");
                }
            }

            @Override
            public void onFail(int errno, String erro) {
                if (ecoRobotResponseListener != null) {
                    ecoRobotResponseListener.onErr(errno, erro);
                }
            }
        });
        // Cleared only after logout has built its request, which already read these values.
        SharedConfiger.saveString(context, ParamKey.USERTOKENKEY, "");
        SharedConfiger.saveString(context, ParamKey.USERIDKEY, "");
        new Thread(new Runnable() {

            @Override
            public void run() {
                MqttTool.getInstance(context).disconnect();
            }
        }).start();

        authListener = null;
        if (iotClientStatusListener != null) {
            iotClientStatusListener.unLogin(UnLoginType.LOGIN_OUT);
        }
    }

    // 退出登陆
    private void logout(final IOTCommonListener<String> client_CallBack) {
        // Signs out of AliSdkApiHelper first when it was configured, then posts the server logout
        // with the stored id, resource and token; the realm here is a literal rather than
        // IotService.realm.
        if (!TextUtils.isEmpty(envStr) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(securityGuardAuthcode)) {
            AliSdkApiHelper.getInstance().logout(null);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "logout");
            jsonObject.put("userId", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("realm", "ecouser.net");
            jsonObject.put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY));
            jsonObject.put("token", ParamKey.getParam(context, ParamKey.USERTOKENKEY));
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getUsersUrl(context), jsonObject, client_CallBack);

        } catch (JSONException e) {
            e.printStackTrace();
            client_CallBack.onFail(ErrCode.comErr, e.getMessage());
        }
    }

    /**
     * 解绑消息通道
     */
    private void unBindNotify(JSONObject authobject, final IOTCommonListener<String> client_CallBack) {
        // Takes the auth object from the caller so LogOut can pass one captured before the
        // credentials are wiped.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "UnBind");
            jsonObject.put("app", "ecorobot");
            jsonObject.put("user", ParamKey.getParam(context, ParamKey.USERIDKEY) + "@ecouser.net");
            jsonObject.put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY));
            jsonObject.put("auth", authobject);
            jsonObject.put("dt", "Android");
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context), jsonObject, client_CallBack);
        } catch (JSONException e) {
            e.printStackTrace();
            client_CallBack.onFail(ErrCode.comErr, e.getMessage());
        }

    }

    // A login in progress wins; otherwise a stored token alone means LOGIN_OK, regardless of user
    // id or connection. Example: a stored token with the link down still reports LOGIN_OK.
    public LoginStatus GetLoginStatus() {
        String token = ParamKey.getParam(context, ParamKey.USERTOKENKEY);
        if (isLogining) {
            return LoginStatus.IOT_CLIENT_LOGIN_ST_LOGINING;
        }
        if (!TextUtils.isEmpty(token)) {
            return LoginStatus.IOT_CLIENT_LOGIN_ST_LOGIN_OK;
        }
        return LoginStatus.IOT_CLIENT_LOGIN_ST_NOT_LOGIN;
    }

    // A missing token means OFFLINE; with a token, the XMPP link decides between ONLINE and
    // CONNECTING.
    public ServiceStatus GetServiceStatus() {
        String token = SharedConfiger.getString(context, ParamKey.USERTOKENKEY);
        boolean isLivelink = XmppTool.getInstance().isLine();
        if (TextUtils.isEmpty(token)) {
            return ServiceStatus.IOT_CLIENT_SERVICE_ST_OFFLINE;
        }
        if (isLivelink) {
            return ServiceStatus.IOT_CLIENT_SERVICE_ST_ONLINE;
        }

        return ServiceStatus.IOT_CLIENT_SERVICE_ST_CONNECTING;
    }

    // Re-sends the notification binding with the new language; the time zone is recomputed at the
    // same time.
    public void NotifySetLanguage(IOTLanguage language, final EcoRobotResponseListener<Object> listener) {
        bindNotify(language, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (listener != null) {
                    listener.onResult("");
                }
            }

            @Override
            public void onFail(int errno, String erro) {
                if (listener != null) {
                    listener.onErr(errno, erro);
                }
            }
        });
    }

    // Resolves the type to its class id for the mid overload; a null type throws instead of
    // calling back.
    public void AcceptDeviceShare(final boolean isAccept, final String toUserId, final String deviceId, final IOTDeviceType iotDeviceType, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (iotDeviceType == null) {
            throw new RuntimeException("iotDeviceType is null");
        } else {
            AcceptDeviceShare(isAccept, toUserId, deviceId, iotDeviceType.getCls(), ecoRobotResponseListener);
        }
    }


    /**
     * @param isAccept                true接收，false拒接
     * @param toUserId                被分享者ID
     * @param deviceId                设备id
     * @param mid                     设备 mid
     * @param ecoRobotResponseListener 回调
     */
    public void AcceptDeviceShare(final boolean isAccept, final String toUserId, final String deviceId, final String mid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Accepting first adds the device to the user's list with force set and only after that
        // succeeds notifies the sharer; rejecting notifies at once and reports success. A null
        // listener does nothing. The notify request's own result is never reported.
        if (ecoRobotResponseListener == null) return;
        if (isAccept) {
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mid)) {
                ecoRobotResponseListener.onErr(ErrCode.comErr, "sn or iotDeviceType is null");
                return;
            }
            UpdateOrAddDeviceToCloud(deviceId, mid, null, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object data) {
                    sendNotifyToSharer(isAccept, toUserId, deviceId, mid);
                    ecoRobotResponseListener.onResult("");
                }

                @Override
                public void onErr(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, erro);
                }
            });
        } else {
            sendNotifyToSharer(isAccept, toUserId, deviceId, mid);
            ecoRobotResponseListener.onResult("");
        }
    }


    // Fire-and-forget share reply to the sharer. The recipient has the fixed domain suffix removed
    // and then appended once, so a bare id and a full id become the same address. RobotRealm uses
    // the type's realm when the class id is known, otherwise the class id with a fixed suffix.
    private void sendNotifyToSharer(final boolean isAccept, final String toUserId, final String deviceId, final String mid) {
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("td", "Notify");
            requestParam.put("app", "EcoRobot");
            requestParam.put("f", ParamKey.getParam(context, ParamKey.USERIDKEY) + "@" + IotService.realm);
            requestParam.put("to", toUserId.replace("@ecouser.net", "") + "@ecouser.net");
            requestParam.put("auth", GetAuth());
            requestParam.put("c", IOTNotifyType.SHARE.getValue());
            requestParam.put("tt", isAccept ? "share_device_accept" : "share_device_reject");
            JSONObject paramP = new JSONObject();
            paramP.put("SN", deviceId);//设备ID
            IOTDeviceType iotDeviceType = IOTDeviceType.getEnumFromCls(mid);
            if (iotDeviceType != null) {
                paramP.put("RobotRealm", iotDeviceType.getRealm());
            } else {
                paramP.put("RobotRealm", mid + ".ecorobot.net");
            }
            paramP.put("shareTo", toUserId);
            requestParam.put("p", paramP);
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context),
                    requestParam,
                    new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String data) {

                        }

                        @Override
                        public void onFail(int errno, String erro) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // IOTDeviceType form of sendNotifyToSharer; a null type throws.
    private void sendNotifyToSharer(final boolean isAccept, final String toUserId, final String deviceId, final IOTDeviceType iotDeviceType) {
        if (iotDeviceType == null) {
            throw new RuntimeException("iotDeviceType is null");
        } else {
            sendNotifyToSharer(isAccept, toUserId, deviceId, iotDeviceType.getCls());
        }
    }

    // iotDeviceType 不能为空
    public void UpdateOrAddDeviceToCloud(String sn, IOTDeviceType iotDeviceType, String nickName, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Validates serial and type, then forwards the type's class id to the string overload; a
        // null listener does nothing.
        if (ecoRobotResponseListener == null) return;
        if (TextUtils.isEmpty(sn) || iotDeviceType == null) {
            ecoRobotResponseListener.onErr(ErrCode.comErr, "sn or iotDeviceType is null");
            return;
        }
        UpdateOrAddDeviceToCloud(sn, iotDeviceType.getCls(), nickName, ecoRobotResponseListener);
    }

    // iotDeviceType 为空时 mid 不能为空
    public void UpdateOrAddDeviceToCloud(String sn, String classId, String nickName, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Builds a device record from the class id and adds it with force set to true. When the
        // class id maps to a known type, AddOneDevice sends that type's class id; otherwise the
        // given id is sent.
        IOTDeviceInfo info = new IOTDeviceInfo();
        info.sn = sn;
        info.iotDeviceType = IOTDeviceType.getEnumFromCls(classId);
        info.mid = classId;
        info.nickName = nickName;
        AddOneDevice(info, true, ecoRobotResponseListener);
    }

    // Attaches a comment object, under "m", to the notification with the given id.
    public void NotifySetComment(JSONObject commenJsonObject, String id, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null) return;
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("td", "Comment");
            requestParam.put("app", "EcoRobot");
            requestParam.put("id", id);
            requestParam.put("auth", GetAuth());
            requestParam.put("m", commenJsonObject);
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context),
                    requestParam,
                    new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ecoRobotResponseListener.onResult("");
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            ecoRobotResponseListener.onErr(errno, erro);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    // Pulls one notification by id and returns the comment of the first parsed entry. An empty
    // result list produces no callback at all.
    public void NotifyGetComment(String id, final EcoRobotResponseListener<JSONObject> ecoRobotResponseListener) {
        if (ecoRobotResponseListener == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "Pull");
            jsonObject.put("app", "EcoRobot");
            jsonObject.put("auth", GetAuth());
            jsonObject.put("id", id);
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context), jsonObject,
                    new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String nmsStr = jsonObject.getString("nms");
                                List<IOTNotify> iotNotifyList = DataParseUtil.parseNotify(nmsStr);
                                if (iotNotifyList != null && iotNotifyList.size() > 0) {
                                    ecoRobotResponseListener.onResult(iotNotifyList.get(0).comment);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            ecoRobotResponseListener.onErr(errno, erro);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.jsonDataErr, e.getMessage());
        }
    }

    // On the ECO_GLOBAL portal the product map is refreshed on every fifth call before the list is
    // fetched: reFreshCount starts at -1, so calls 1, 6 and 11 see 0, 5 and 10 and refresh. The
    // counter is shared with GetGlobalDeviceList. Other portals fetch the list directly.
    public void GetDeviceList(final EcoRobotResponseListener<ArrayList<IOTDeviceInfo>> ecoRobotResponseListener) {
        if (appPortal != null && AppPortal.ECO_GLOBAL == appPortal) {
            reFreshCount++;
            if (reFreshCount % 5 == 0) {
                String API_GETPRODUCTIOT = DataParseUtil.getPimUrl(context) + "/product/getProductIotMap";
                GetProductIotMap(API_GETPRODUCTIOT, new EcoRobotResponseListener<JSONArray>() {
                    @Override
                    public void onResult(JSONArray data) {
                        //缓存下 ProductIotMap
                        SharedConfiger.saveString(context, "IotMap", data.toString());
                        // The cached map is what filter reads to drop devices and fill product
                        // fields.
                        _getDeviceList(ecoRobotResponseListener);
                    }

                    @Override
                    public void onErr(int errno, String erro) {
                        //失败时也继续请求设备列表
                        _getDeviceList(ecoRobotResponseListener);
                    }
                });
            } else {
                _getDeviceList(ecoRobotResponseListener);
            }
        } else {
            _getDeviceList(ecoRobotResponseListener);
        }
    }


    // Fetches the user's device list from the users service. Pending list and online-check
    // requests on the shared netRequestUtil are cancelled first, so only the newest list call and
    // no stale online check report back. A success first triggers the server check, then parses,
    // caches and passes the list through filter.
    private void _getDeviceList(final EcoRobotResponseListener<ArrayList<IOTDeviceInfo>> ecoRobotResponseListener) {
        netRequestUtil.cancle(Constants.HTTP_TAG_GetDeviceList);
        netRequestUtil.cancle(Constants.HTTP_TAG_CheckDeviceIsOnLine);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "GetDeviceList");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("auth", GetAuth());
            netRequestUtil.addJSONRequest(1, DataParseUtil.getUsersUrl(context), jsonObject, 15 * 1000, 0, Constants.HTTP_TAG_GetDeviceList, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // Each successful list also checks that the XMPP server answers, restarting
                    // the service if it does not.
                    checkXmppServerIsOnline();

                    ArrayList<IOTDeviceInfo> iotDeviceInfos = new ArrayList<>();
                    // The cache is emptied before parsing, so a parse error leaves
                    // GetCachedDevices empty.
                    devices = new ArrayList<>();
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray deviceArray = jsonObject.getJSONArray("devices");
                            if (deviceArray != null && deviceArray.length() > 0) {
                                for (int i = 0; i < deviceArray.length(); i++) {
                                    // Null entries in the array are skipped.
                                    if (deviceArray.isNull(i))
                                        continue;
                                    JSONObject deviceObject = deviceArray.getJSONObject(i);
                                    IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
                                    iotDeviceInfo.sn = deviceObject.getString("did");
                                    // A null nick becomes an empty string.
                                    iotDeviceInfo.nickName = deviceObject.isNull("nick") ? "" : deviceObject.getString("nick");
                                    // Entries without a class are skipped; optString returns an
                                    // empty string for a missing key.
                                    String iotType = deviceObject.optString("class");
                                    if (TextUtils.isEmpty(iotType))
                                        continue;
                                    iotDeviceInfo.iotDeviceType = IOTDeviceType.getEnumFromCls(iotType);
                                    iotDeviceInfo.mid = iotType;
                                    if (deviceObject.has("resource")) {
                                        iotDeviceInfo.resource = deviceObject.getString("resource");
                                    }
                                    if (deviceObject.has("name")) {
                                        iotDeviceInfo.name = deviceObject.getString("name");
                                    }
                                    if (deviceObject.has("company")) {
                                        // Vendor comes from company; entries without it keep a
                                        // null vendor, and CheckDeviceIsOnLine then chooses the
                                        // check by device type.
                                        iotDeviceInfo.vendor = Vendor.getEnum(deviceObject.getString("company"));
                                    }
                                    if (deviceObject.has("sharedFrom")) {
                                        iotDeviceInfo.sharedFrom = deviceObject.optString("sharedFrom");
                                    }
                                    iotDeviceInfos.add(iotDeviceInfo);
                                }
                            }
                        } catch (JSONException e) {
                            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
                            e.printStackTrace();
                            return;
                        }
                    }
                    // The cache and the list passed to filter hold the same objects, so fields
                    // that filter fills in also appear in the cache.
                    devices.addAll(iotDeviceInfos);
                    filter(iotDeviceInfos, ecoRobotResponseListener);
                }

                @Override
                public void onFail(int errno, String erro) {
                    // Error 1004 queues handler message 5 after 5 s, which clears the stored
                    // credentials and reports AUTH_FAIL.
                    if (errno == 1004) {
                        handler.sendEmptyMessageDelayed(5, 5 * 1000);
                    }
                    ecoRobotResponseListener.onErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    // 添加设备
    public void AddOneDevice(final IOTDeviceInfo deviceInfo, boolean force, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Adds or updates a device on the server. A known type overwrites deviceInfo.mid with its
        // class id, changing the caller's object. The request passes 5 * 1000 and 1 where the list
        // call passes 15 * 1000 and 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "AddOneDevice");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("did", deviceInfo.sn);
            if (deviceInfo.iotDeviceType != null) {
                deviceInfo.mid = deviceInfo.iotDeviceType.getCls();
            }
            jsonObject.put("class", deviceInfo.mid);
            jsonObject.put("nick", deviceInfo.nickName);
            jsonObject.put("force", force);
            jsonObject.put("auth", GetAuth());
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getUsersUrl(context), jsonObject,
                    5 * 1000, 1, "", new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ecoRobotResponseListener.onResult("");
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            ecoRobotResponseListener.onErr(errno, erro);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    // 删除设备
    public void DeleteOneDevice(String sn, String deviceType, String resource, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Looks the serial up in the cached list; a device whose vendor is living is unbound
        // through AliSdkApiHelper and skips the server request. Devices not in the cache go to the
        // server with the given class, and an empty resource defaults to "atom".
        IOTDeviceInfo iotDeviceInfo = null;
        List<IOTDeviceInfo> devices = GetCachedDevices();
        if (devices != null && devices.size() > 0) {
            for (IOTDeviceInfo info : devices) {
                if (info.sn.equals(sn)) {
                    iotDeviceInfo = info;
                    break;
                }
            }
        }
        if (iotDeviceInfo != null) {
            if (iotDeviceInfo.vendor == Vendor.living) {
                AliSdkApiHelper.getInstance().unBindDevice(iotDeviceInfo, ecoRobotResponseListener);
                return;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "DeleteOneDevice");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("did", sn);
            jsonObject.put("class", deviceType);
            if (TextUtils.isEmpty(resource))
                jsonObject.put("resource", "atom");
            else
                jsonObject.put("resource", resource);
            jsonObject.put("auth", GetAuth());
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getUsersUrl(context), jsonObject,
                    new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ecoRobotResponseListener.onResult("");
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            ecoRobotResponseListener.onErr(errno, erro);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    // 设置设备昵称
    public void SetDeviceNick(String sn, String deviceType, String nick, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Sets the nickname for one device of the current user; any successful reply counts.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "SetDeviceNick");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("did", sn);
            jsonObject.put("class", deviceType);
            jsonObject.put("nick", nick);
            jsonObject.put("auth", GetAuth());
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getUsersUrl(context), jsonObject,
                    new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String data) {
                            ecoRobotResponseListener.onResult("");
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            ecoRobotResponseListener.onErr(errno, erro);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    // Maps a device error to the key string used for warnings. Null, DUST_CASE_EXHAUSTED and any
    // value not listed return an empty string.
    public String GetITWorningStrByDeviceErr(DeviceErr errType) {
        String str = "";
        if (errType == null) return str;
        switch (errType) {
            case SIDE_BRUSH_ABNORMAL:
                str = "SideBrushStuck";
                break;
            case NO_DUST_BOX:
                str = "NoDustBox";
                break;
            case BUMP_ABNORMAL:
                str = "anticollisionerror";
                break;
            case DOWN_SENSOR_ABNORMAL:
                str = "DownSensorAbnormal";
                break;
            case ROLL_ABNORMAL:
                str = "MainBrushStuck";
                break;
            case BATTERY_LOW:
                str = "PowerOffByLowPower";
                break;
            case HOST_HANG:
                str = "Hang";
                break;
            case LDS:
                str = "lds_error";
                break;
            case STUCK:
                str = "Stuck";
                break;
            case BATTERY_ERROR:
                str = "abnormal_battery";
                break;
            case FAN_ERROR:
                str = "abnormal_fan";
                break;
            case STRAINER_BLOCK:
                str = "strainer_block";
                break;
            case WATERBOX_ERROR:
                str = "abnormal_tank";
                break;
            case GYROSCOPE_ERROR:
                str = "abnormal_gyro";
                break;
            case FORWARDLOOKING_ERROR:
                str = "abnormal_forward";
                break;
            case ULTRASONIC_COMPONENT_ABNORMAL:
                str = "Ultrasonic_error";
                break;
            case WHEEL_ABNORMAL:
                str = "wheel_error";
                break;
            case SIDE_BRUSH_EXHAUSTED:
                str = "SideBrushExhausted";
                break;
            case AIRFILTER_UNINSTALL:
                str = "NoFilterElement";
                break;
            case DUST_CASE_EXHAUSTED:
                str = "";
                break;
            case ION_STERILIZE_FAULT:
                str = "sterilization_model_fault";
                break;
            case ION_STERILIZE_ABNORMAL:
                str = "sterilization_model_error";
                break;
            case WHEEL_HANG:
                str = "wheel_hang";
                break;
            case PLATE_JAMMED:
                str = "plate_jammed";
                break;
        }
        return str;
    }

    // Creates an APIHandle implementation through its public constructor taking a Context, passing
    // the shared context. Classes that are not APIHandles, lack that constructor or fail while
    // constructing yield null.
    public static <T> T GetAPIHandle(Class<T> cls) {
        if (APIHandle.class.isAssignableFrom(cls)) {
            try {
                return cls.getConstructor(new Class<?>[] {Context.class}).newInstance(context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Updates the field that doLogining reads and saves the value under "demotype"; only the field
    // affects this process.
    public void setIsDemo(int type) {
        demo_type = type;
        SharedConfiger.saveIntValue(context, "demotype", type);
    }

    // Login loop driven by the AuthListener. Pending retries are removed first, then demo_type
    // picks the credential prompt and login call; -1 uses IT-token login with two-part codes in
    // the China region and account and password elsewhere. Success cancels retries, forwards the
    // result, starts IotService and reconnects MQTT; failure or empty input retries after delay. A
    // provider onFail stops retrying until the next unLogin.
    private void doLogining() {
        loginHandler.removeMessages(0);
        if (authListener != null) {
            // Values other than -1, 1, 2 and 3 start nothing.
            if (-1 != demo_type) {
                if (1 == demo_type) {
                    authListener.onNeedInternationalAuth(new NeedInternationalAuthCallBack() {
                        @Override
                        public void onAuthCode(String account, String password, IOTLanguage iotLanguage) {
                            Login(account, password, iotLanguage, new LoginStatusListener() {
                                @Override
                                public void onLoginSuccess(String username, String userId, String token, String resource) {
                                    loginHandler.removeMessages(0);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginSuccess(username,userId,token,resource);
                                    // Marks a start as underway so checkXmppServerIsOnline does
                                    // not start IotService a second time; the connected callback
                                    // clears it.
                                    IotService.isStartingService = true;
                                    IotService.getInst(context).startConn();
                                    // MQTT is reconnected with the new credentials when an MQTT
                                    // device is registered.
                                    reconnMQ();
                                }

                                @Override
                                public void onLoginFail(int errno, String erro) {
                                    // A failed attempt queues the next doLogining after delay;
                                    // doLogining clears queued ones first, so only one retry is
                                    // pending.
                                    loginHandler.sendEmptyMessageDelayed(0, delay);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginFail(errno,erro);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            // The provider declined; pending retries are dropped and none is
                            // queued.
                            loginHandler.removeMessages(0);
                        }
                    });
                } else if (2 == demo_type) {
                    authListener.onNeedInternationalAuth(new NeedInternationalAuthCallBack() {
                        @Override
                        public void onAuthCode(String account, String password, IOTLanguage iotLanguage) {
                            IotLogin(account, password, new LoginStatusListener() {
                                @Override
                                public void onLoginSuccess(String username, String userId, String token, String resource) {
                                    loginHandler.removeMessages(0);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginSuccess(username,userId,token,resource);
                                    IotService.isStartingService = true;
                                    IotService.getInst(context).startConn();
                                    reconnMQ();
                                }

                                @Override
                                public void onLoginFail(int errno, String erro) {
                                    loginHandler.sendEmptyMessageDelayed(0, delay);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginFail(errno,erro);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            loginHandler.removeMessages(0);
                        }
                    });
                } else if (3 == demo_type) {
                    authListener.onNeedInternationalAuth(new NeedInternationalAuthCallBack() {
                        @Override
                        public void onAuthCode(String account, String password, IOTLanguage iotLanguage) {
                            ItLogin(account, password, new LoginStatusListener() {
                                @Override
                                public void onLoginSuccess(String username, String userId, String token, String resource) {
                                    loginHandler.removeMessages(0);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginSuccess(username,userId,token,resource);
                                    IotService.isStartingService = true;
                                    IotService.getInst(context).startConn();
                                    reconnMQ();
                                }

                                @Override
                                public void onLoginFail(int errno, String erro) {
                                    loginHandler.sendEmptyMessageDelayed(0, delay);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginFail(errno,erro);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            loginHandler.removeMessages(0);
                        }
                    });
                }
            } else {
                if (IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
                    authListener.onNeedItAuthCode(new NeedAuthCallBack() {
                        @Override
                        public void onAuthCode(String authcodePart1, String authcodePart2, IOTLanguage iotLanguage) {
                            // Empty codes count as a failed attempt and are retried after delay
                            // without calling the server.
                            if (TextUtils.isEmpty(authcodePart1) || TextUtils.isEmpty(authcodePart2)) {
                                loginHandler.sendEmptyMessageDelayed(0, delay);
                                return;
                            }
                            LoginByItToken(authcodePart1, authcodePart2, iotLanguage, new LoginStatusListener() {
                                @Override
                                public void onLoginSuccess(String username, String userId, String token, String resource) {
                                    loginHandler.removeMessages(0);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginSuccess(username,userId,token,resource);
                                    IotService.isStartingService = true;
                                    IotService.getInst(context).startConn();
                                    reconnMQ();
                                }

                                @Override
                                public void onLoginFail(int errno, String erro) {
                                    loginHandler.sendEmptyMessageDelayed(0, delay);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginFail(errno,erro);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            loginHandler.removeMessages(0);
                        }
                    });
                } else {
                    authListener.onNeedInternationalAuth(new NeedInternationalAuthCallBack() {
                        @Override
                        public void onAuthCode(String account, String password, IOTLanguage iotLanguage) {
                            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                                loginHandler.sendEmptyMessageDelayed(0, delay);
                                return;
                            }
                            // Outside the China region the account and password are passed to
                            // LoginByItToken as the IT user id and token.
                            LoginByItToken(account, password, iotLanguage, new LoginStatusListener() {
                                @Override
                                public void onLoginSuccess(String username, String userId, String token, String resource) {
                                    loginHandler.removeMessages(0);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginSuccess(username,userId,token,resource);
                                    IotService.isStartingService = true;
                                    IotService.getInst(context).startConn();
                                    reconnMQ();
                                }

                                @Override
                                public void onLoginFail(int errno, String erro) {
                                    loginHandler.sendEmptyMessageDelayed(0, delay);
                                    if(loginStatusListener!=null)
                                        loginStatusListener.onLoginFail(errno,erro);
                                }
                            });
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            loginHandler.removeMessages(0);
                        }
                    });
                }
            }

        } else {
            loginHandler.removeMessages(0);
        }
    }

    //初始化mqtt 并重连
    private void reconnMQ() {

        MqttTool.getInstance().disconnect();
        if (!devicesMap.isEmpty()) {
            for (IIOTDevice device : devicesMap.values()) {
                if (device instanceof IOTMqDevice) {
                    if (IOTClientStatus.UNLOGIN != GetClientStatus()) {
                        MqttTool.getInstance(context.getApplicationContext()).setConnectCallBack(new IOTClientStatusListener() {
                            @Override
                            public void connected() {
                                SLog.i(tag, "--------connected");
                                // MQTT connected is reported through the same wrapper as XMPP, so
                                // the app and any pending server check see it the same way.
                                iotClientStatusListener.connected();
                            }

                            @Override
                            public void connecting() {
                                SLog.i(tag, "--------connecting");
                            }

                            @Override
                            public void unLogin(UnLoginType type) {
                                SLog.i(tag, "--------unLogin");
                                if (UnLoginType.AUTH_FAIL == type) {
                                    // An MQTT auth failure queues handler message 5 after 5 s, the
                                    // same credential reset the device-list calls use.
                                    handler.sendEmptyMessageDelayed(5, 5 * 1000);
                                }
                            }
                        }).initClient("ssl://" + DataParseUtil.getMsgMqUrl(context), ParamKey.getParam(context.getApplicationContext(), ParamKey.USERIDKEY) + "@" + IotService.UserTypeID + "/" + ParamKey.getParam(context.getApplicationContext(), ParamKey.RESOURCEKEY), ParamKey.getParam(context.getApplicationContext(), ParamKey.USERIDKEY) + "@" + IotService.UserTypeID, ParamKey.getParam(context.getApplicationContext(), ParamKey.USERTOKENKEY)).connect(null);
                    }
                    return;
                }
            }
        }

    }


    // True when Wi-Fi or mobile data is connected or connecting. The mobile network info is
    // checked for null because devices without a mobile radio return none; a null context gives
    // false.
    protected static boolean checkNetConn(Context con) {
        if (con == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        boolean is3gConn = false;

        if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            is3gConn = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        }
        return is3gConn | isWifiConn;

    }

    // Static counter for the product-map refresh in GetDeviceList and GetGlobalDeviceList;
    // getInstance with a balancer and LoginByItToken reset it to -1 so the next list call
    // refreshes.
    private static int reFreshCount = -1;
    // Prefix added to the resource id by getImei; empty unless SetClientMark is called, which
    // IT-token login does on the ECO_GLOBAL portal.
    private String mMark = "";

    public void SetClientMark(String mark) {
        this.mMark = mark;
    }

    // Self-rescheduling token check run every 30 s through handler message 6, queued first so the
    // loop continues even when logged out. With no stored lifetime it assumes 7 days, and with no
    // start time it uses now, so nothing expires. When elapsed time exceeds lifetime minus one
    // day, message 5 is queued for 5 s later. Example: a 7-day lifetime started at T fires after T
    // plus 6 days.
    private static void checkTokenExpire() {
        handler.sendEmptyMessageDelayed(6, 30 * 1000);
        if (iotClient.GetClientStatus() == IOTClientStatus.UNLOGIN)
            return;
        // The lifetime from the login reply is compared with millisecond differences below, so it
        // is used as milliseconds; the default is 7 * 24 * 60 * 60 * 1000 = 604 800 000.
        long tokenLast = SharedConfiger.getLongValue(context, ParamKey.tokenLast, 7 * 24 * 60 * 60 * 1000L);
        long tokenstartTime = SharedConfiger.getLongValue(context, ParamKey.tokenStartTime, System.currentTimeMillis());
        if (System.currentTimeMillis() - tokenstartTime > tokenLast - 24 * 60 * 60 * 1000L) {
            handler.sendEmptyMessageDelayed(5, 5 * 1000);
        }
    }

    // Per-install resource id: a random UUID is generated once and saved under device_uuid, so it
    // stays the same across runs until app data is cleared. Only the first 8 characters of its MD5
    // are sent, prefixed by mMark. Example: mark "M" gives "M" followed by those 8 characters.
    private String getImei() {
        String deviceID = SharedConfiger.getString(context, "device_uuid", "");
        if (TextUtils.isEmpty(deviceID)) {
            deviceID = UUID.randomUUID().toString();
            SharedConfiger.saveString(context, "device_uuid", deviceID);
        }
        deviceID = MD5Util.md5(deviceID).substring(0, 8);
        return mMark + deviceID;
    }

    // Full JID of a device: serial, realm and resource. A known class id uses the type's realm; an
    // unknown one uses the class id followed by a fixed domain suffix.
    public String GetJid(String did, String classId, String resource) {
        IOTDeviceType type = IOTDeviceType.getEnumFromCls(classId);
        if (type != null) {
            return did + "@" + type.getRealm() + "/" + resource;
        }
        return did + "@" + classId + ".ecorobot.net" + "/" + resource;
    }

    // Chooses the online check for a device. The message dispatchers are reinstalled first so
    // result IQs reach pingResult. The vendor decides when present; otherwise the device type
    // does, with the MQ_AP types of GetWifiConfigType plus the test device going to the HTTP
    // check. A null device, a null type without vendor or an unlisted vendor value yields no
    // callback.
    public void CheckDeviceIsOnLine(final IOTDeviceInfo iotDeviceInfo, long timeout, final IsOnLineListener isOnLineListener) {
        SetNoSdkDeviceIqListener(null);
        if (iotDeviceInfo == null) return;
        if (iotDeviceInfo.vendor != null) {
            switch (iotDeviceInfo.vendor) {
                case ng:
                    checkIsOnLine_Mqtt(iotDeviceInfo, timeout, isOnLineListener);
                    break;

                case living:
                    checkIsOnLine_living(iotDeviceInfo, timeout, isOnLineListener);
                    break;
                case legacy:
                    if (iotDeviceInfo.iotDeviceType != null) {
                        // mid is refreshed from the type so the JID uses the type's current class
                        // id.
                        iotDeviceInfo.mid = iotDeviceInfo.iotDeviceType.getCls();
                    }
                    checkIsOnLine_Xmpp(GetJid(iotDeviceInfo.sn, iotDeviceInfo.mid, "atom"), timeout, isOnLineListener);
                    break;
            }
        } else {
            if (iotDeviceInfo.iotDeviceType == null) return;
            switch (iotDeviceInfo.iotDeviceType) {
                case ECO_DEVICE_DE5G:
                case ECO_DEVICE_AA30:
                case ECO_DEVICE_DE53:
                case ECO_DEVICE_SLIM4:
                case ECO_DEVICE_DG36_JB:
                case ECO_DEVICE_DH56:
                case ECO_DEVICE_DS35:
                case ECO_DEVICE_DS36:
                case ECO_DEVICE_DS37:
                case ECO_DEVICE_D705:
                case ECO_DEVICE_DS43:
                case ECO_DEVICE_D500:
                case ECO_DEVICE_D501:
                case ECO_DEVICE_D502:
                case ECO_DEVICE_D600:
                case ECO_DEVICE_D710:
                case ECO_DEVICE_D715:
                case ECO_DEVICE_DO3:
                case ECO_DEVICE_DK39:
                case ECO_DEVICE_SLIM4_Intl:
                case ECO_DEVICE_SLIM11:
                case ECO_DEVICE_D505:
                case ECO_DEVICE_DG3G_JB:
                case ECO_DEVICE_DE5G_International:
                case ECO_DEVICE_DN3:
                case ECO_DEVICE_DN2:
                case ECO_DEVICE_DN2_Intl:
                case ECO_DEVICE_DN30:
                case ECO_DEVICE_DN39:
                case ECO_DEVICE_DN55_Intl:
                case ECO_DEVICE_DN55:
                case ECO_DEVICE_DT88:
                case ECO_DEVICE_DC68:
                case ECO_DEVICE_DM65:
                case ECO_DEVICE_A680:
                case ECO_DEVICE_A660:
                case ECO_DEVICE_A670:
                case ECO_DEVICE_IOTTestDevice:
                    checkIsOnLine_Mqtt(iotDeviceInfo, timeout, isOnLineListener);
                    break;
                default:
                    checkIsOnLine_Xmpp(GetJid(iotDeviceInfo.sn, iotDeviceInfo.iotDeviceType.getCls(), "atom"), timeout, isOnLineListener);
                    break;
            }
        }

    }

    // The timeout is registered under the target JID before the ping goes out, so even an
    // immediate reply finds its entry. The random value only tags the ping itself; the timer uses
    // its own id from sendMessageDelay.
    private void checkIsOnLine_Xmpp(String s, long timeout, final IsOnLineListener isOnLineListener) {
        String random = RandomUtil.getReq_Resp_Id();
        sendMessageDelay(s, isOnLineListener, timeout, "xmpp");
        // checkOnlinePing sends the ping from this user's JID; its result comes back through
        // onResultMsg and pingResult.
        XmppTool.getInstance().checkOnlinePing(context, random, getCurrentUserJid(), s);
    }

    // Checks an MQTT device over HTTP, sending mid and did in the query under the check tag, so a
    // new device list cancels it. Only a reply whose resp.ret is "ok" counts as online; any other
    // reply, parse error or request failure reports offline, on the main looper in every case. The
    // timeout goes to the request, not to checkOnlineHandler.
    private void checkIsOnLine_Mqtt(final IOTDeviceInfo iotDeviceInfo, long timeout, final IsOnLineListener isOnLineListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "GetWKVer");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The long timeout is narrowed to int for the request.
        netRequestUtil.addJSONRequest(1, DataParseUtil.getIotUrl(context) + "?" + "mid" + "=" + iotDeviceInfo.mid + "&did=" + iotDeviceInfo.sn,
                DataParseUtil.getRequest("q", iotDeviceInfo, "GetWKVer", "j", jsonObject.toString(), context),
                (int) timeout, 0, Constants.HTTP_TAG_CheckDeviceIsOnLine, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        boolean online = false;
                        try {
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject returnMsg = new JSONObject(data);
                                // resp and ret are optional; when either is missing, online stays
                                // false.
                                if (returnMsg.has("resp")) {
                                    JSONObject likeMsg = returnMsg.getJSONObject("resp");
                                    if (likeMsg != null && likeMsg.has("ret")) {
                                        online = "ok".equals(likeMsg.getString("ret"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final boolean result = online;
                        checkOnlineHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isOnLineListener.isOnLine(result);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errno, String erro) {
                        //不在线 或者 http请求失败
                        checkOnlineHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isOnLineListener.isOnLine(false);
                            }
                        });
                    }
                });
    }

    // Asks AliSdkApiHelper for the device status and treats status 1 as online; a null answer or
    // an error means offline. Without all three initAli values nothing is sent and the listener is
    // never called.
    private void checkIsOnLine_living(final IOTDeviceInfo iotDeviceInfo, long timeout, final IsOnLineListener isOnLineListener) {
        if (!TextUtils.isEmpty(envStr) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(securityGuardAuthcode)) {
            AliSdkApiHelper.getInstance().getDeviceStatus(iotDeviceInfo.sn, new EcoRobotResponseListener<JSONObject>() {
                @Override
                public void onResult(final JSONObject data) {
                    // Posted through the static handler rather than checkOnlineHandler, so it runs
                    // on the looper that handler was bound to.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                isOnLineListener.isOnLine(1 == data.optInt("status"));
                            } else {
                                isOnLineListener.isOnLine(false);
                            }
                        }
                    });
                }

                @Override
                public void onErr(int errno, String erro) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOnLineListener.isOnLine(false);
                        }
                    });
                }
            });

        }
    }
    // Keeps server checks from overlapping; set before a check and cleared when its result or
    // timeout arrives.
    private boolean isChecking = false;
    // Pings the XMPP server realm itself with a 5 s timeout. If it does not answer and no start is
    // underway, IotService is started; a connected event resolves the check early through
    // pingResult.
    private void checkXmppServerIsOnline() {
        if(isChecking)
            return;
        isChecking = true;
        checkIsOnLine_Xmpp(IotService.realm, 5 * 1000, new IsOnLineListener() {
            @Override
            public void isOnLine(boolean isOnLine) {
                isChecking = false;
                //查询xmpp服务器是否在线，不在线的话就去重启服务。
                if (!isOnLine) {
                    if (!IotService.isStartingService) {
                        SLog.i(tag, "=======检查xmpp不在线重启服务");
                        IotService.isStartingService = true;
                        IotService.getInst(context).startConn();
                    } else {
                        SLog.i(tag, "=======检查xmpp，正在重启服务");
                    }
                }
            }
        });


    }

    // MQTT round-trip check: subscribes to the reply topic with wildcards for unknown parts,
    // registers a timeout keyed by that topic, then publishes a query. A reply reports online,
    // unsubscribes and cancels the timeout; the timeout path reports offline and unsubscribes
    // instead.
    private void _checkIsOnLine_Mqtt(final IOTDeviceInfo iotDeviceInfo, long timeout, final IsOnLineListener isOnLineListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("td", "GetWKVer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String message = jsonObject.toString();

        String user = ParamKey.getParam(context, ParamKey.USERIDKEY);
        String from = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        // Reply topic layout: serial, class, device resource, user, UserTypeID and this install's
        // resource, with + wildcards in the third and tenth slash-separated fields.
        String topic_pro_p2p_pinSvr = "iot/p2p/+/" + iotDeviceInfo.sn + "/" + iotDeviceInfo.iotDeviceType.getCls() + "/" + iotDeviceInfo.resource + "/" + user + "/" + IotService.UserTypeID + "/" + from + "/+" + "/PinSvr/j";

        // The timeout is armed before subscribing, so a reply that arrives during the subscribe
        // call still finds the entry.
        sendMessageDelay(topic_pro_p2p_pinSvr, isOnLineListener, timeout, "mqtt");

        try {
            MqttTool.getInstance(context).subscribe(topic_pro_p2p_pinSvr, 0, null, new IMqttMessageListener() {

                @Override
                public void messageArrived(String mqttTopic, MqttMessage mqttMessage) throws Exception {
                    checkOnlineHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isOnLineListener.isOnLine(true);
                        }
                    });
                    // Unsubscribing inside the listener ends the subscription after the first
                    // reply.
                    MqttTool.getInstance(context).unsubscribe(topic_pro_p2p_pinSvr);
                    if (deviceKeyAndRandom.containsKey(topic_pro_p2p_pinSvr)) {
                        checkOnlineHandler.removeMessages(Integer.valueOf(deviceKeyAndRandom.get(topic_pro_p2p_pinSvr)));//移除这个消息
                        deviceKeyAndRandom.remove(topic_pro_p2p_pinSvr);
                    }
                }
            });

            //发布查询消息
            String topic_p2p = "iot/p2p/GetWKVer" + "/" + user + "/" + IotService.UserTypeID + "/" + from + "/" + iotDeviceInfo.sn + "/" + iotDeviceInfo.iotDeviceType.getCls() + "/" + iotDeviceInfo.resource + "/q" + "/PinSvr/j";
            // The query topic reverses the direction: this user and resource come first, then the
            // device serial, class and resource.
            MqttTool.getInstance().publish(topic_p2p, message.getBytes(), 0, false, null);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // Arms a timeout for one check key. A new check for the same key replaces the listener and
    // cancels the older timer, so the earlier caller never gets a result. The random id is parsed
    // into Message.what, so it must be numeric; the bundle carries the key and type for
    // checkOnlineHandler.
    private void sendMessageDelay(String devicesKey, IsOnLineListener isOnLineListener, long timeout, String type) {
        String random = RandomUtil.getReq_Resp_Id(4);
        deviceKeyAndListener.put(devicesKey, isOnLineListener);
        if (deviceKeyAndRandom != null && deviceKeyAndRandom.size() > 0) {
            //移除掉已经计时的 进程
            if (deviceKeyAndRandom.containsKey(devicesKey)) {
                checkOnlineHandler.removeMessages(Integer.valueOf(deviceKeyAndRandom.get(devicesKey)));//移除这个消息
                deviceKeyAndRandom.remove(devicesKey);
            }
        }
        deviceKeyAndRandom.put(devicesKey, random);
        Message message = new Message();
        message.what = Integer.valueOf(random);
        Bundle bundle = new Bundle();
        bundle.putCharSequence("devicesKey", devicesKey);
        bundle.putCharSequence("type", type);
        message.setData(bundle);
        checkOnlineHandler.sendMessageDelayed(message, timeout);
    }

    // Fetches help content for a product. A null param does nothing and a null help type fails
    // with comErr. Image and video paths not starting with http get the PIM URL prefixed, and each
    // entry's detail URL is the reply's detailUrl plus its _id. Example: detailUrl "/d?id=" and
    // _id "42" give pimUrl + "/d?id=42". A non-zero code is passed on as the error number.
    public void GetProductHelp(ProductParam productParam, EcoRobotResponseListener<ProductHelp> ecoRobotResponseListener) {
        if (productParam == null) return;
        if (productParam.productHelpType == null) {
            ecoRobotResponseListener.onErr(ErrCode.comErr, "productHelpType is null");
            return;
        }
        final boolean isChina = IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey));

        final String pimUrl = DataParseUtil.getPimUrl(context);
        String url = pimUrl + "/product/getDatalist";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            if (productParam.classid != null) {
                jsonObject.put("cid", productParam.classid);
            }
            jsonObject.put("pid", productParam.pid);

            // productHelpType is non-null here after the check above.
            if (productParam.productHelpType != null) {
                jsonObject.put("dataType", productParam.productHelpType.getValue());
            }

            if (productParam.iotLanguage != null) {
                jsonObject.put("lang", productParam.iotLanguage.getValue());
            }
            if (productParam.country != null) {
                jsonObject.put("country", productParam.country.getValue().CountryCode);
            }
            // When no default language is given, the region picks simplified Chinese for the China
            // entry host and English otherwise.
            if (productParam.defaultIOtIotLanguage != null) {
                jsonObject.put("defaultLang", productParam.defaultIOtIotLanguage.getValue());
            } else {
                if (isChina) {
                    jsonObject.put("defaultLang", IOTLanguage.IOTCLIENT_LANG_SIMPLIFIED_CHINESE.getValue());
                } else {
                    jsonObject.put("defaultLang", IOTLanguage.IOTCLIENT_LANG_ENGLISH.getValue());
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final EcoRobotResponseListener<ProductHelp> finalecoRobotResponseListener = ecoRobotResponseListener;
        NetRequestUtil.getInstance(context).addCommJSONRequest(1, url, jsonObject, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int res = jsonObject.getInt("code");
                        if (res == 0) {
                            ProductHelp productHelp = new ProductHelp();
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            String detailUrl = jsonObject.optString("detailUrl");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                ArrayList<ProductData> productDatas = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.isNull(i)) {
                                        continue;
                                    }
                                    ProductData productData = new ProductData();
                                    JSONObject dataObject = jsonArray.getJSONObject(i);
                                    productData._id = dataObject.optString("_id");
                                    productData.iotLanguage = IOTLanguage.getEnum(dataObject.optString("lang"));
                                    productData.title = dataObject.optString("title");
                                    productData.desc = dataObject.optString("desc");
                                    String imgUrl = dataObject.optString("imageUrl");
                                    // Example: imageUrl "/img/a.png" becomes pimUrl +
                                    // "/img/a.png"; a value already starting with http is kept as
                                    // it is.
                                    if(!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")){
                                        productData.imageUrl = pimUrl + imgUrl;
                                    }else{
                                        productData.imageUrl = imgUrl;
                                    }
                                    String videoUrl = dataObject.optString("videoUrl");
                                    if(!TextUtils.isEmpty(videoUrl) && !videoUrl.startsWith("http")){
                                        productData.videoUrl = pimUrl + videoUrl;
                                    }else{
                                        productData.videoUrl = videoUrl;
                                    }
                                    productData.videoType = dataObject.optString("videoType");
                                    if(!TextUtils.isEmpty(detailUrl)) {
                                        if (!detailUrl.startsWith("http")) {
                                            productData.detailUrl = pimUrl + detailUrl + productData._id;
                                        } else {
                                            productData.detailUrl = detailUrl + productData._id;
                                        }
                                    }
                                    productDatas.add(productData);
                                }
                                productHelp.productDatas = productDatas;
                            }
                            // instructionUrl is set even when the data array is empty.
                            productHelp.instructionUrl = jsonObject.optString("instructionUrl");
                            finalecoRobotResponseListener.onResult(productHelp);
                        } else {
                            finalecoRobotResponseListener.onErr(res, "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finalecoRobotResponseListener.onErr(ErrCode.jsonDataErr, "jsonDataErr");
                    }
                } else {
                    finalecoRobotResponseListener.onErr(ErrCode.comErr, "");
                }
            }

            @Override
            public void onFail(int errno, String erro) {
                finalecoRobotResponseListener.onErr(errno, erro);
            }
        });
    }

    // Type form of GetWarningDetailUrl; a null type returns an empty string.
    public String GetWarningDetailUrl(DeviceErr errcode, IOTDeviceType deviceType, IOTLanguage iotLanguage) {
        if (deviceType == null) {
            return "";
        }
        return GetWarningDetailUrl(errcode, deviceType.getCls(), iotLanguage);
    }

    // Builds the event detail page URL from error code, class and language plus a default language
    // chosen by region. Example: errcode value E, class c1 and language L outside China give
    // pimUrl + "/eventdetail.html?errcode=E&class=c1&lang=L&defaultLang=" followed by the English
    // value. A null error or language returns an empty string.
    public String GetWarningDetailUrl(DeviceErr errcode, String mid, IOTLanguage iotLanguage) {
        if (errcode == null || iotLanguage == null) {
            return "";
        }
        boolean isChina = IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey));
        String url = DataParseUtil.getPimUrl(context) + "/eventdetail.html?errcode=" + errcode.getValue() + "&class=" + mid + "&lang=" + iotLanguage.getValue();
        if (isChina) {
            url = url + "&defaultLang=" + IOTLanguage.IOTCLIENT_LANG_SIMPLIFIED_CHINESE.getValue();
        } else {
            url = url + "&defaultLang=" + IOTLanguage.IOTCLIENT_LANG_ENGLISH.getValue();
        }
        return url;
    }

    // Converts an external user id into the IoT user id. An empty id answers "" at once without a
    // request; a reply without iotId fails with resultDataErr. NotifyGetHistory chains two of
    // these lookups.
    public void GetIotIdFromEcosphereId(String ecosphreId, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        if (TextUtils.isEmpty(ecosphreId)) {
            ecoRobotResponseListener.onResult("");
            return;
        }
        String usersUrl = DataParseUtil.getUsersUrl(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "GetIotIdFromEcosphereId");
            jsonObject.put("ecosphereId", ecosphreId);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addJSONRequest(1, usersUrl, jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        ecoRobotResponseListener.onResult(jsonObject.getString("iotId"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                    }

                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Posts channel and auth to the given URL and returns the data array when code is 0; a
    // non-zero code becomes the error number with a null message. It serves both the product map
    // and GetConfigProducts.
    private void GetProductIotMap(String url, final EcoRobotResponseListener<JSONArray> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            netRequestUtil.addCommJSONRequest(1, url, jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                ecoRobotResponseListener.onResult(array);
                            } else {
                                ecoRobotResponseListener.onErr(code, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr, null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Returns share info for a model; when shareInfo is null an empty ProductShareInfo is still
    // returned for code 0.
    public void GetProductShareInfo(String mid, final EcoRobotResponseListener<ProductShareInfo> ecoRobotResponseListener) {
        String url = DataParseUtil.getPimUrl(context) + "/product/getShareInfo";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", mid);
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, url, jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject resultObject = new JSONObject(data);
                            int code = resultObject.getInt("code");
                            if (code == 0) {
                                ProductShareInfo productShareInfo = new ProductShareInfo();
                                if (!resultObject.isNull("shareInfo")) {
                                    JSONObject dataObject = resultObject.getJSONObject("shareInfo");
                                    productShareInfo.keyword = dataObject.optString("keyword");
                                    productShareInfo.url = dataObject.optString("url");
                                    productShareInfo.shareText = dataObject.optString("shareText");
                                    productShareInfo.shareDesc = dataObject.optString("shareDesc");
                                    productShareInfo.shareUrl = dataObject.optString("shareUrl");
                                }
                                ecoRobotResponseListener.onResult(productShareInfo);
                            } else {
                                ecoRobotResponseListener.onErr(code, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr, null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, erro);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // On the ECO_GLOBAL portal with a cached product map, keeps only devices whose class appears
    // in the map and fills missing icon, name, UI logic id and ota from the product. The distinct
    // matched products are saved as IotMap_has for GetProductList. Other portals, an empty map or
    // a parse error return the list unchanged. Example: map classes a and b with devices a, c, a
    // give a, a, and IotMap_has holds a.
    private void filter(ArrayList<IOTDeviceInfo> datas, EcoRobotResponseListener<ArrayList<IOTDeviceInfo>> ecoRobotResponseListener) {
        if (datas == null || datas.size() == 0) {
            ecoRobotResponseListener.onResult(datas);
            return;
        }
        if (appPortal != null && AppPortal.ECO_GLOBAL == appPortal) {
            String productIotMap = SharedConfiger.getString(context, "IotMap", "");
            if (!TextUtils.isEmpty(productIotMap)) {
                try {
                    JSONArray jsonArray = new JSONArray(productIotMap);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Map<String, JSONObject> productIotMapMap = new HashMap<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Entries without classid are left out of the index; a later entry
                            // with the same classid replaces an earlier one.
                            if (object != null && object.has("classid"))
                                productIotMapMap.put(object.getString("classid"), object);
                        }
                        ArrayList<IOTDeviceInfo> realDatas = new ArrayList<>();
                        JSONArray realArray = new JSONArray();
                        List<String> classIds = new ArrayList<>();
                        for (IOTDeviceInfo info : datas) {
                            String classid = info.mid;
                            // Devices whose class is not in the map are dropped from the result,
                            // though they stay in the cache.
                            if (productIotMapMap.containsKey(classid)) {
                                JSONObject productObj = productIotMapMap.get(classid).getJSONObject("product");
                                if (productObj == null) return;
                                if (TextUtils.isEmpty(info.icon)) {
                                    if (!productObj.isNull("iconUrl")) {
                                        info.icon = productObj.optString("iconUrl");
                                    } else {
                                        // Without an iconUrl the icon is built from the PIM file
                                        // path and the product's icon id.
                                        info.icon = DataParseUtil.getPimUrl(context) + "/file/get/" + productObj.optString("icon");
                                    }
                                }
                                if (TextUtils.isEmpty(info.deviceName))
                                    info.deviceName = productObj.optString("name");
                                // ota stays true once set; the product value only replaces a
                                // false.
                                if (!info.ota)
                                    info.ota = productObj.optBoolean("ota");

                                if (TextUtils.isEmpty(info.appLogicId)) {
                                    info.appLogicId = productObj.optString("UILogicId");
                                }
                                realDatas.add(info);
                                if (!classIds.contains(classid)) {
                                    classIds.add(classid);
                                    realArray.put(realArray.length(), productIotMapMap.get(classid));
                                }
                            }
                        }
                        // Overwritten on every filtered list, so it reflects only the latest list.
                        SharedConfiger.saveString(context, "IotMap_has", realArray.toString());
                        ecoRobotResponseListener.onResult(realDatas);
                    } else {
                        ecoRobotResponseListener.onResult(datas);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ecoRobotResponseListener.onResult(datas);
                }
            } else {
                ecoRobotResponseListener.onResult(datas);
            }
        } else {
            ecoRobotResponseListener.onResult(datas);
        }
    }

    // Builds the product list from the two cached arrays: owned products from IotMap_has come
    // first with isHas set, then every other product of IotMap not already listed. If IotMap is
    // missing or unparseable the list is empty, even when IotMap_has holds entries. The callback
    // is always onResult.
    public void GetProductList(EcoRobotResponseListener<ArrayList<IOTProductInfo>> ecoRobotResponseListener) {
        String productIotMap = SharedConfiger.getString(context, "IotMap", "");
        String productIotMapHad = SharedConfiger.getString(context, "IotMap_has", "");
        ArrayList<IOTProductInfo> iotProductInfos = new ArrayList<>();
        try {
            JSONArray productIotMApArray = new JSONArray(productIotMap);
            List<String> sharedN = new ArrayList<>();
            try {
                JSONArray productIotMApHasArray = new JSONArray(productIotMapHad);
                for (int i = 0; i < productIotMApHasArray.length(); i++) {
                    String classid = productIotMApHasArray.getJSONObject(i).optString("classid");
                    IOTProductInfo iotProductInfo = new IOTProductInfo();
                    JSONObject productObject = productIotMApHasArray.getJSONObject(i).getJSONObject("product");
                    if (productObject != null) {
                        if (!productObject.isNull("iconUrl")) {
                            iotProductInfo.icon = productObject.optString("iconUrl");
                        } else {
                            iotProductInfo.icon = DataParseUtil.getPimUrl(context) + "/file/get/" + productObject.optString("icon");
                        }
                        iotProductInfo.classid = classid;
                        iotProductInfo.pid = productObject.optString("_id");
                        iotProductInfo.deviceName = productObject.optString("name");
                        iotProductInfo.materialNo = productObject.optString("materialNo");
                        iotProductInfo.appLogicId = productObject.optString("UILogicId");
                        // Class ids recorded here are skipped in the second loop.
                        sharedN.add(classid);
                        iotProductInfo.isHas = true;
                        iotProductInfos.add(iotProductInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < productIotMApArray.length(); i++) {
                String classid = productIotMApArray.getJSONObject(i).optString("classid");
                if (!sharedN.contains(classid)) {
                    IOTProductInfo iotProductInfo = new IOTProductInfo();
                    JSONObject productObject = productIotMApArray.getJSONObject(i).getJSONObject("product");
                    if (productObject != null) {
                        if (!productObject.isNull("iconUrl")) {
                            iotProductInfo.icon = productObject.optString("iconUrl");
                        } else {
                            iotProductInfo.icon = DataParseUtil.getPimUrl(context) + "/file/get/" + productObject.optString("icon");
                        }
                        iotProductInfo.classid = classid;
                        iotProductInfo.pid = productObject.optString("_id");
                        iotProductInfo.deviceName = productObject.optString("name");
                        iotProductInfo.materialNo = productObject.optString("materialNo");
                        iotProductInfo.appLogicId = productObject.optString("UILogicId");
                        iotProductInfos.add(iotProductInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ecoRobotResponseListener.onResult(iotProductInfos);
    }

    // Searches GetProductList's result for the first product with the given class id and returns
    // it, or null when none matches.
    public void GetIOTProductInfo(final String mid, final EcoRobotResponseListener<IOTProductInfo> ecoRobotResponseListener) {
        GetProductList(new EcoRobotResponseListener<ArrayList<IOTProductInfo>>() {
            @Override
            public void onResult(ArrayList<IOTProductInfo> data) {
                IOTProductInfo iotProductInfo = null;
                for (IOTProductInfo iotProductInfo1 : data) {
                    if (iotProductInfo1.classid.equals(mid)) {
                        iotProductInfo = iotProductInfo1;
                        break;
                    }
                }
                ecoRobotResponseListener.onResult(iotProductInfo);
            }

            @Override
            public void onErr(int errno, String erro) {
                ecoRobotResponseListener.onErr(errno, erro);
            }
        });
    }

    // Reads configuration groups through GetProductIotMap's request and parsing, then maps each
    // group's robotList into product entries; a parse error midway returns the groups built so
    // far.
    @Deprecated
    public void GetConfigProducts(EcoRobotResponseListener<ArrayList<ProductConfigGroup>> ecoRobotResponseListener) {
        GetProductIotMap(DataParseUtil.getPimUrl(context) + "/product/getConfigProducts", new EcoRobotResponseListener<JSONArray>() {
            @Override
            public void onResult(JSONArray data) {
                ArrayList<ProductConfigGroup> productConfigGroups = new ArrayList<>();
                if (data == null || data.length() == 0) {
                    ecoRobotResponseListener.onResult(productConfigGroups);
                    return;
                }
                try {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        ProductConfigGroup productConfigGroup = new ProductConfigGroup();
                        productConfigGroup.groupId = jsonObject.optString("groupId");
                        productConfigGroup.groupName = jsonObject.optString("groupName");
                        JSONArray robotLists = jsonObject.optJSONArray("robotList");
                        if (robotLists != null && robotLists.length() > 0) {
                            for (int j = 0; j < robotLists.length(); j++) {
                                JSONObject robotlist = robotLists.getJSONObject(j);
                                IOTProductInfo iotProductInfo = new IOTProductInfo();
                                iotProductInfo.deviceName = robotlist.optString("robotName");
                                iotProductInfo.pid = robotlist.optString("robotId");
                                iotProductInfo.status = robotlist.optString("status");
                                iotProductInfo.icon = robotlist.optString("icon");
                                iotProductInfo.classid = robotlist.optString("classid");
                                iotProductInfo.qrCode = robotlist.optString("qrCode");
                                productConfigGroup.productInfos.add(iotProductInfo);
                            }
                        }
                        productConfigGroups.add(productConfigGroup);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ecoRobotResponseListener.onResult(productConfigGroups);
            }

            @Override
            public void onErr(int errno, String erro) {
                ecoRobotResponseListener.onErr(errno, erro);
            }
        });

    }

    // Turns one configuration entry into ProductConfigInfo; a null object returns null. Optional
    // fields are set only when present, the Android field of supportVer becomes the lowest app
    // version, and guide steps that are not objects are skipped.
    private ProductConfigInfo parseProductConfigInfo(JSONObject dataObject) {
        if (dataObject == null)
            return null;
        ProductConfigInfo productConfigInfo = new ProductConfigInfo();
        try {
            if (!dataObject.isNull("groupId")) {
                productConfigInfo.groupId = dataObject.optString("groupId");
            }

            if (!dataObject.isNull("groupName")) {
                productConfigInfo.groupName = dataObject.optString("groupName");
            }

            if (!dataObject.isNull("icon")) {
                productConfigInfo.icon = dataObject.optString("icon");
            }


            productConfigInfo.smartType = dataObject.optString("smartType");
            productConfigInfo.ota = dataObject.optBoolean("ota");
            productConfigInfo.mid = dataObject.optString("mid");
            productConfigInfo.materialNo = dataObject.optString("materialNo");
            productConfigInfo.failCount = dataObject.optInt("failCount");
            productConfigInfo.checkTips = dataObject.optInt("checkTips");
            if (!dataObject.isNull("supportVer")) {
                // getJSONObject throws when supportVer is not an object, which ends parsing and
                // returns the fields read so far.
                JSONObject supprotVerBody = dataObject.getJSONObject("supportVer");
                productConfigInfo.android_lowestAppVer = supprotVerBody.optString("Android");
            }
            JSONArray guideArray = dataObject.optJSONArray("steps");
            ArrayList<ProductConfigGuideStep> productConfigGuideSteps = new ArrayList<>();
            if (guideArray != null && guideArray.length() > 0) {
                for (int i = 0; i < guideArray.length(); i++) {
                    JSONObject guideObject = guideArray.optJSONObject(i);
                    if (guideObject != null) {
                        ProductConfigGuideStep productConfigGuideStep = new ProductConfigGuideStep();
                        productConfigGuideStep.guideImageId = guideObject.optString("guideImageId");
                        productConfigGuideStep.guideImageType = guideObject.optString("guideImageType");
                        productConfigGuideStep.guideImageUrl = guideObject.optString("guideImageUrl");
                        productConfigGuideStep.guideText = guideObject.optString("guideText");
                        productConfigGuideSteps.add(productConfigGuideStep);
                    }
                }
            }
            productConfigInfo.productConfigGuideSteps = productConfigGuideSteps;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productConfigInfo;
    }

    // Fetches the configuration guide for a product id and parses it with parseProductConfigInfo;
    // any request failure reports the error number with a null message.
    @Deprecated
    public void GetConfigGuide(IOTProductInfo productInfo, IOTLanguage lang, IOTLanguage defaultLang, final EcoRobotResponseListener<ProductConfigInfo> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", productInfo.pid);
            if (lang != null) {
                jsonObject.put("lang", lang.getValue());
            }
            if (defaultLang != null) {
                jsonObject.put("defaultLang", defaultLang.getValue());
            }
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getPimUrl(context) + "/product/getConfigGuide", jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int res = jsonObject.getInt("code");
                            if (res == 0) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                ProductConfigInfo productConfigInfo = parseProductConfigInfo(dataObject);
                                ecoRobotResponseListener.onResult(productConfigInfo);
                            } else {
                                ecoRobotResponseListener.onErr(res, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr, null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Decodes a scanned code through SendNetRequest on the portal's app endpoint with a 30 s
    // timeout, with the auth object put into the param directly. shareCode is empty when the
    // nested data is null, and the configuration guide and FAQ are parsed from their fields.
    public void DecodeQrCode(String qrcode, IOTLanguage lang, IOTLanguage defaultLang, final EcoRobotResponseListener<QrCodeData> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "DecodeQrCode");
            jsonObject.put("qrcode", qrcode);
            if (lang != null) {
                jsonObject.put("lang", lang.getValue());
            }
            if (defaultLang != null) {
                jsonObject.put("defaultLang", defaultLang.getValue());
            }
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            jsonObject.put("supportShare", true);
            NetRequest netRequest = new NetRequest();
            netRequest.setParam(jsonObject.toString());
            netRequest.setPath("/api/appsvr/app.do");
            netRequest.setTimeout(30 * 1000);
            SendNetRequest(netRequest, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            QrCodeData qrCodeData = new QrCodeData();
                            if (dataObject != null) {
                                qrCodeData.supportApp = dataObject.optString("supportApp");
                                qrCodeData.supportRegion = dataObject.optString("supportRegion");
                                qrCodeData.qrType = dataObject.optString("qrType");
                                qrCodeData.shareCode = dataObject.isNull("data") ? "" : dataObject.optJSONObject("data").optString("shareCode");
                                qrCodeData.productConfigInfo = parseProductConfigInfo(dataObject.optJSONObject("configGuide"));
                                qrCodeData.configFAQ = new Gson().fromJson(dataObject.optString("configFAQ"), ConfigFAQ.class);
                            }
                            ecoRobotResponseListener.onResult(qrCodeData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr, null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // Fetches configuration groups for the stored country and channel; each data entry goes
    // through parseProductConfigInfo and the FAQ is parsed with Gson.
    public void GetConfigGroups(IOTLanguage lang, IOTLanguage defaultLang, final EcoRobotResponseListener<ConfigGroups> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", channel);
            jsonObject.put("country", SharedConfiger.getString(context, ParamKey.countryCode, ""));
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            if (lang != null) {
                jsonObject.put("lang", lang.getValue());
            }
            if (defaultLang != null) {
                jsonObject.put("defaultLang", defaultLang.getValue());
            }
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getPimUrl(context) + "/product/getConfigGroups", jsonObject, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int res = jsonObject.getInt("code");
                            if (res == 0) {
                                ConfigGroups configGroups = new ConfigGroups();
                                configGroups.configFAQ = new Gson().fromJson(jsonObject.optString("configFAQ"), ConfigFAQ.class);
                                ArrayList<ProductConfigInfo> productConfigInfos = new ArrayList<>();
                                JSONArray dataArrays = jsonObject.optJSONArray("data");
                                // A null data array gives an empty list.
                                for (int i = 0; dataArrays != null && i < dataArrays.length(); i++) {
                                    productConfigInfos.add(parseProductConfigInfo(dataArrays.getJSONObject(i)));
                                }
                                configGroups.productConfigInfos = productConfigInfos;
                                ecoRobotResponseListener.onResult(configGroups);
                            } else {
                                ecoRobotResponseListener.onErr(res, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr, null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取消息列表
    public void MsgGetList(IOTLanguage lang,IOTLanguage defaultLang,long beforeTs, int count, final EcoRobotResponseListener<DeviceMsgData> ecoRobotResponseListener) {
        // Pages messages older than beforeTs, count at a time; hasNext in the reply tells whether
        // another page exists. Each entry's fields are copied with their optString, optLong and
        // optBoolean defaults.
        JSONObject jsonObject = new JSONObject();
        try {
            if (lang != null) {
                jsonObject.put("lang", lang.getValue());
            }
            if(defaultLang!=null)
            {
                jsonObject.put("defaultLang", defaultLang.getValue());
            }
            jsonObject.put("auth", DataParseUtil.getAuth(context));
            jsonObject.put("beforets", beforeTs);
            jsonObject.put("count",count);
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getNengUrl(context) + "/message/getlist",
                    jsonObject,30*1000,0,"", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int res = jsonObject.getInt("code");
                            if (res == 0) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                DeviceMsgData deviceMsgData = new DeviceMsgData();
                                if(jsonObject1!=null) {
                                    deviceMsgData.hasNext = jsonObject1.optBoolean("hasNext");
                                    JSONArray array = jsonObject1.optJSONArray("msgs");
                                    if(array!=null) {
                                        for (int j = 0; j < array.length(); j++) {
                                            IOTDeviceMessage msg = new IOTDeviceMessage();
                                            JSONObject object = array.optJSONObject(j);
                                            msg.id = object.optString("id");
                                            msg.ts = object.optLong("ts");
                                            msg.type = object.optString("type");
                                            msg.url = object.optString("url");
                                            msg.did = object.optString("did");
                                            msg.cid = object.optString("cid");
                                            msg.appLogicId = object.optString("UILogicId");
                                            msg.name = object.optString("name");
                                            msg.icon = object.optString("icon");
                                            msg.eventTypeId = object.optString("eventTypeId");
                                            msg.title = object.optString("title");
                                            msg.body = object.optString("body");
                                            msg.read = object.optBoolean("read");
                                            deviceMsgData.deviceMessages.add(msg);
                                        }
                                    }
                                }
                                ecoRobotResponseListener.onResult(deviceMsgData);
                            } else {
                                ecoRobotResponseListener.onErr(res, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr,null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Asks whether there are unread messages; a reply without data reports false.
    public void MsgHasUnreadMsg(int count, final EcoRobotResponseListener<Boolean> ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth",DataParseUtil.getAuth(context));
            jsonObject.put("count",count);
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getNengUrl(context) + "/message/hasUnreadMsg",
                    jsonObject,30*1000,0,"", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int res = jsonObject.getInt("code");
                            if (res == 0) {
                                JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                                ecoRobotResponseListener.onResult((jsonObject1!=null)? jsonObject1.optBoolean("hasUnRead"):false);
                            } else {
                                ecoRobotResponseListener.onErr(res, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr,null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Marks one message read; a reply with code 0 counts as success.
    public void MsgRead(String id, final EcoRobotResponseListener ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth",DataParseUtil.getAuth(context));
            jsonObject.put("id",id);
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getNengUrl(context) + "/message/read",
                    jsonObject,30*1000,0,"", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int res = jsonObject.getInt("code");
                            if (res == 0) {
                                ecoRobotResponseListener.onResult("");
                            } else {
                                ecoRobotResponseListener.onErr(res, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr,null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Deletes one message by id; the empty flag is passed to the server as given.
    public void MsgDelete(String id,boolean empty, final EcoRobotResponseListener ecoRobotResponseListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth",DataParseUtil.getAuth(context));
            jsonObject.put("id",id);
            jsonObject.put("empty",empty);
            NetRequestUtil.getInstance(context).addCommJSONRequest(1, DataParseUtil.getNengUrl(context) + "/message/delete",
                    jsonObject,30*1000,0,"", new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int res = jsonObject.getInt("code");
                            if (res == 0) {
                                ecoRobotResponseListener.onResult("");
                            } else {
                                ecoRobotResponseListener.onErr(res, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr, e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr,null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Requests an authorization code for a client id and returns the reply's code field, or an
    // empty string when it is absent.
    public void GetAuthCode(String clientId, final EcoRobotResponseListener<String> ecoRobotResponseListener){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo","GetAuthCode");
            jsonObject.put("clientId", clientId);
            jsonObject.put("auth",DataParseUtil.getAuth(context));
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getUsersUrl(context),
                    jsonObject,15*1000,0,"",new IOTCommonListener<String>(){
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                ecoRobotResponseListener.onResult(jsonObject.optString("code"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ecoRobotResponseListener.onErr(ErrCode.jsonDataErr,e.getMessage());
                            }
                        }

                        @Override
                        public void onFail(int errno, String erro) {
                            ecoRobotResponseListener.onErr(errno,erro);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Same refresh schedule as GetDeviceList, sharing reFreshCount, before calling
    // _GetGlobalDeviceList.
    public void GetGlobalDeviceList(IOTLanguage lang,IOTLanguage defaultLang,String appVersion,EcoRobotResponseListener<ArrayList<IOTDeviceInfo>> ecoRobotResponseListener) {
        if (appPortal != null && AppPortal.ECO_GLOBAL == appPortal) {
            reFreshCount++;
            if (reFreshCount % 5 == 0) {
                String API_GETPRODUCTIOT = DataParseUtil.getPimUrl(context) + "/product/getProductIotMap";
                GetProductIotMap(API_GETPRODUCTIOT, new EcoRobotResponseListener<JSONArray>() {
                    @Override
                    public void onResult(JSONArray data) {
                        //缓存下 ProductIotMap
                        SharedConfiger.saveString(context, "IotMap", data.toString());
                        _GetGlobalDeviceList(lang,defaultLang,appVersion,ecoRobotResponseListener);
                    }

                    @Override
                    public void onErr(int errno, String erro) {
                        //失败时也继续请求设备列表
                        _GetGlobalDeviceList(lang,defaultLang,appVersion,ecoRobotResponseListener);
                    }
                });
            } else {
                _GetGlobalDeviceList(lang,defaultLang,appVersion,ecoRobotResponseListener);
            }
        } else {
            _GetGlobalDeviceList(lang,defaultLang,appVersion,ecoRobotResponseListener);
        }
    }
    // Fetches the device list from the portal's app endpoint with language, platform, version,
    // channel and the helper's login state. Unlike _getDeviceList it keeps entries without a
    // class, takes display fields from the reply and does not trigger the server check. Error 2014
    // queues handler message 5. Results are cached and passed through filter.
    private void _GetGlobalDeviceList(IOTLanguage lang,IOTLanguage defaultLang,String appVersion,EcoRobotResponseListener<ArrayList<IOTDeviceInfo>> ecoRobotResponseListener) {
        netRequestUtil.cancle(Constants.HTTP_TAG_GetDeviceList);
        netRequestUtil.cancle(Constants.HTTP_TAG_CheckDeviceIsOnLine);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("auth",GetAuth());
            jsonObject.put("todo","GetGlobalDeviceList");
            jsonObject.put("userid", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("lang",lang!=null? lang.getValue() : "");
            jsonObject.put("defaultLang",defaultLang!=null? defaultLang.getValue() :"");
            jsonObject.put("platform","Android");
            jsonObject.put("appVer",appVersion);
            jsonObject.put("channel", channel);
            // Sends whether AliSdkApiHelper reports a logged-in session.
            jsonObject.put("aliliving", AliSdkApiHelper.getInstance().aliIsLogin() );
            // Uses the same tag as _getDeviceList, so the two list calls cancel each other, and
            // passes 1 where that call passes 0 after the timeout.
            netRequestUtil.addJSONRequest(1, "https://" + DataParseUtil.getPortalUrl(context)+"/api/appsvr/app.do", jsonObject, 15 * 1000, 1, Constants.HTTP_TAG_GetDeviceList, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            JSONArray deviceArray = jsonObject.optJSONArray("devices");
                            ArrayList<IOTDeviceInfo> iotDeviceInfos = new ArrayList<>();
                            // The cache is reset once the reply parses as JSON; an empty reply
                            // fails with comErr and keeps the previous cache.
                            devices = new ArrayList<>();
                            if (deviceArray != null && deviceArray.length() > 0) {
                                Gson gson = new Gson();
                                for (int i = 0; i < deviceArray.length(); i++) {
                                    JSONObject deviceObject = deviceArray.optJSONObject(i);
                                    IOTDeviceInfo iotDeviceInfo = new IOTDeviceInfo();
                                    iotDeviceInfo.sn = deviceObject.optString("did");
                                    iotDeviceInfo.name = deviceObject.optString("name");
                                    iotDeviceInfo.mid = deviceObject.optString("class");
                                    iotDeviceInfo.iotDeviceType = IOTDeviceType.getEnumFromCls(iotDeviceInfo.mid);
                                    iotDeviceInfo.resource = deviceObject.optString("resource");
                                    if (!deviceObject.isNull("nick")) {
                                        iotDeviceInfo.nickName = deviceObject.optString("nick");
                                    }
                                    iotDeviceInfo.vendor = Vendor.getEnum(deviceObject.optString("company"));
                                    iotDeviceInfo.sharedFrom = deviceObject.optString("sharedFrom");
                                    iotDeviceInfo.appLogicId = deviceObject.optString("UILogicId");
                                    iotDeviceInfo.deviceName = deviceObject.optString("deviceName");
                                    iotDeviceInfo.icon = deviceObject.optString("icon");
                                    iotDeviceInfo.ota = deviceObject.optBoolean("ota");
                                    // updateInfo is parsed with Gson from its string form.
                                    iotDeviceInfo.updateInfo = gson.fromJson(deviceObject.optString("updateInfo"),IOTUpdateInfo.class);
                                    iotDeviceInfo.offmap = deviceObject.optBoolean("offmap");
                                    iotDeviceInfos.add(iotDeviceInfo);
                                }
                            }
                            devices.addAll(iotDeviceInfos);
                            filter(iotDeviceInfos, ecoRobotResponseListener);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ecoRobotResponseListener.onErr(ErrCode.resultDataErr,e.getMessage());
                        }
                    } else {
                        ecoRobotResponseListener.onErr(ErrCode.comErr,null);
                    }
                }

                @Override
                public void onFail(int errno, String erro) {
                    if (errno == 2014) {
                        handler.sendEmptyMessageDelayed(5, 5 * 1000);
                    }
                    ecoRobotResponseListener.onErr(errno, null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Registers the listener under the key, replacing any earlier one.
    public void RegistSdkLogListener(String key, SdkLogListener sdkLogListener) {
        sdkLogListenerMap.put(key, sdkLogListener);
    }

    public SdkLogListener GetSdkLogListener(String key) {
        return sdkLogListenerMap.get(key);
    }

    // Returns the template unchanged.
    public String GetITWorningStrByTemplate(String template) {
        return template;
    }

    public String GetVersion() {
        return "1.63.2";
    }

}
