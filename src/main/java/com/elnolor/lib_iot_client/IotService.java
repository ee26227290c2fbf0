/*
 * Manages the app's XMPP message connection. startConn, or a connectivity broadcast, runs
 * initConn, which picks the message server host and port, checks the stored credentials, then
 * connects and logs in on a background thread through XmppTool. Results come back as messages to
 * the handler, which reports once to client_CallBack and then clears it. After a successful login,
 * a Timer posts a tick every two minutes. Each tick pings the server while isOnlineTag is 1, or
 * otherwise asks IOTClient to reconnect and, on success, runs startConn again.
 */
package com.elnolor.lib_iot_client;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;
import com.elnolor.lib_iot_client.util.SharedConfiger;
import com.elnolor.lib_iot_client.util.XmppTool;

import java.util.Timer;
import java.util.TimerTask;

/**
 * XMPP消息服务类
 */

public class IotService {

    boolean isRegisterNetListener = false;
    public static boolean isStartingService = false;//是否正在启动 IotService
    public static String UserTypeID = "ecouser";//当前类型ID默认为普通用户
    public static String realm = "iot-vendor.example";
    /**
     * Set to 1 only by a successful login, and reset to 0 by each ping and by a tick without
     * network.
     */
    public static int isOnlineTag = 0;//0 Xmpp服务器出错  1 正常
    private static Context context;
    private static IOTCommonListener client_CallBack;
    private static String tag = "IotService";
    private static final int xmppLoginSuccess = 0;
    private static final int xmppLoginFail = 1;
    /**
     * 2 * 60 * 1000 = 120000 ms, the repeat period of the ping timer after its first 30-second
     * delay.
     */
    private static final int timedelay = 2 * 60 * 1000;//2分钟
    private static final int timeTick = 3;
    MyTimerTask mTimerTask;
    /**
     * Bound to the looper of the thread that creates the instance; the connect thread and the
     * timer post here instead of calling the callback themselves.
     */
    Handler handler = new Handler() {// 信息更新操作
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case xmppLoginSuccess:
                    if (client_CallBack != null) {
                        client_CallBack.onSuccess("登录成功！");
                    }
                    // Cleared after reporting, so a listener receives at most one result per
                    // connection attempt.
                    client_CallBack = null;
                    break;
                case xmppLoginFail:
                    // msg.obj must be non-null here; every fail message sent in this class carries
                    // a string.
                    String msgStr = msg.obj.toString();
                    if (client_CallBack != null) {
                        client_CallBack.onFail(ErrCode.rmsgloginFail, TextUtils.isEmpty(msgStr) ? "Rmsg登录失败！" : msgStr);
                    }
                    client_CallBack = null;
                    // Every failure also posts an empty message to IOTClient's handler.
                    IOTClient.handler.sendEmptyMessage(2);
                    break;
                case timeTick:
                    SLog.i(tag, "启动定时任务！");
                    sendXmppPing();
                    break;
            }
        }
    };
    String bestRmsgIp = "";//Rmsg IP
    String bestRmsgPort = "";//Rmsg 端口
    Timer mTimer = new Timer();// 定时器

    public class MyBroadcastReceiver extends BroadcastReceiver {//重写 BroadcastReceiver内部类
        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            // The policy only logs disk and network access on this thread; it does not block or
            // crash.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                    .detectNetwork().penaltyLog().build();// or .detectAll() for all detectable problems
            StrictMode.setThreadPolicy(policy);
            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            State mobile = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
            State wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
            // Reconnects only when the TYPE_MOBILE network reports CONNECTED while TYPE_WIFI does
            // not; the other branches only log.
            if (mobile != null && wifi != null && State.CONNECTED != mobile
                    && State.CONNECTED == wifi) {// WiFi未连接 移动网络已连接
                SLog.i(tag, "手机网络连接成功");
                initConn();// 监测网络连接有所改变，则调用此方法
            } else if (mobile != null && wifi != null
                    && State.CONNECTED != mobile && State.CONNECTED != wifi) {// 手机没有任何的网络
                SLog.i(tag, "手机没有任何的网络");
            } else if (mobile != null && State.CONNECTED == mobile) {// 无线网络
                SLog.i(tag, "无线网络连接成功");
            }
        }

    }

    private MyBroadcastReceiver networkBroadcast = new MyBroadcastReceiver();
    private static IotService inst = null;

    private IotService() {
    }

    public static IotService getInst(Context context) {
        // Keeps the application context, refreshed on every call, so the static reference does not
        // hold an Activity.
        IotService.context = context.getApplicationContext();
        if (inst == null) {
            inst = new IotService();
        }
        return inst;
    }


    /**
     * 启动连接
     */
    public void startConn() {
        SLog.i(tag, "=====启动连接");
        initConn();
    }

    /**
     * XMPP服务器连接
     */
    private synchronized void initConn() {

        // Without a network, the attempt ends at once with a fail message and clears
        // isStartingService.
        if (!IOTClient.checkNetConn(context)) {//断网了！！！
            Message msg = new Message();
            msg.what = xmppLoginFail;
            msg.obj = "mobile has no network";
            handler.sendMessage(msg);
            isStartingService = false;
            return;
        }
        // Host and port come from the country's domain entry in "host:port" form: an entry
        // "h:5223" splits into ip "h" and port "5223". When the lookup fails, these fields keep
        // whatever an earlier call stored.
        IOTLB lb = IOTLB.getLbFromCountryCode(ParamKey.getParam(context, ParamKey.countryCode));
        if (lb != null && lb.getValue().getCountryDomain(context) != null) {
            bestRmsgIp = lb.getValue().getCountryDomain(context).MessageNew.split(":")[0];
            bestRmsgPort = lb.getValue().getCountryDomain(context).MessageNew.split(":")[1];
        }
        // Only when no server was resolved, the default host is chosen by whether the stored enter
        // host equals the China load-balancer value; both defaults use port 5223.
        if (TextUtils.isEmpty(bestRmsgIp) || TextUtils.isEmpty(bestRmsgPort)) {
            if (IOTLB.LB_China.getValue().LB.equals(ParamKey.getParam(context, ParamKey.enterHostKey))) {
                bestRmsgIp = "msg.iot-vendor.example";
                bestRmsgPort = "5223";
            } else {
                bestRmsgIp = "msg-ww.iot-vendor.example";
                bestRmsgPort = "5223";
            }
        }

        if (TextUtils.isEmpty(bestRmsgIp) || TextUtils.isEmpty(bestRmsgPort)) {
            Message msg = new Message();
            msg.what = xmppLoginFail;
            msg.obj = "Rmsg login url is null";
            handler.sendMessage(msg);
            return;
        }
        SLog.i(tag, "++++ IOtService start");
        // Token, user id and resource are all required for login; if any is missing, the current
        // XMPP connection is also dropped.
        if (TextUtils.isEmpty(ParamKey.getParam(context, ParamKey.USERTOKENKEY))
                || TextUtils.isEmpty(ParamKey.getParam(context, ParamKey.USERIDKEY))
                || TextUtils.isEmpty(ParamKey.getParam(context, ParamKey.RESOURCEKEY))) {
            Message msg = new Message();
            msg.what = xmppLoginFail;
            msg.obj = "Rmsg login param is null";
            handler.sendMessage(msg);
            XmppTool.getInstance().disConnectServer();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // HOST and PORT are static on XmppTool and must be set before connServer; a
                // non-numeric port makes Integer.valueOf throw, and this thread then ends without
                // reporting a result.
                XmppTool.HOST = bestRmsgIp;
                XmppTool.PORT = Integer.valueOf(bestRmsgPort);
                SLog.i(tag, "++++ IOtService xmpp start");
                boolean xmppConn = XmppTool.getInstance().connServer();
                if (xmppConn) {
                    // If the connection succeeded but no connection object exists, the thread
                    // returns and no result is reported.
                    if (XmppTool.getInstance().getCon() == null) {
                        return;
                    }
                    if (!XmppTool.getInstance().getCon().isAuthenticated()) {
                        SLog.i(tag, "++++ IOtService xmpp login");
                        xmppLogin();
                    } else {
                        // An already authenticated connection reports success directly, without
                        // restarting the ping timer.
                        SLog.i(tag, "++++ IOtService xmpp xmppLoginSuccess");
                        handler.sendEmptyMessage(xmppLoginSuccess);
                    }
                } else {
                    SLog.i(tag, "++++ IOtService xmpp xmppConn  fail");
                    Message msg = new Message();
                    msg.what = xmppLoginFail;
                    msg.obj = "Rmsg connect fail";
                    handler.sendMessage(msg);
                }
                SLog.i(tag, "++++ IOtService xmpp xmppConn  end");
            }
        }).start();
    }

    /**
     * Xmpp服务登陆
     */
    private void xmppLogin() {
        // 登陆
        int loginState = XmppTool.getInstance().login(ParamKey.getParam(context, ParamKey.USERIDKEY),
                "0/" + ParamKey.getParam(context, ParamKey.RESOURCEKEY) + "/"
                        + ParamKey.getParam(context, ParamKey.USERTOKENKEY),
                ParamKey.getParam(context, ParamKey.RESOURCEKEY));
        // The password is "0/" + resource + "/" + token: resource "r1" and token "t" give
        // "0/r1/t". A state of 1 marks the service online and starts the ping timer, 0 reports
        // failure, and any other value reports nothing.
        if (1 == loginState) {
            SLog.i(tag, "======XMPP登录成功！");
            isOnlineTag = 1;
            startTimer();
            handler.sendEmptyMessage(xmppLoginSuccess);
        } else if (0 == loginState) {
            Message msg = new Message();
            msg.what = xmppLoginFail;
            msg.obj = "Rmsg login fail";
            handler.sendMessage(msg);
        }
    }


    /**
     * 发送Ping
     */
    private void sendXmppPing() {
        // Without a network, the tick marks the service offline and notifies IOTClient's handler;
        // the timer keeps running.
        if (!IOTClient.checkNetConn(context)) {
            SLog.i(tag, "断网了！！！");
            IOTClient.handler.sendEmptyMessage(3);
            isOnlineTag = 0;
            return;
        }
        // The flag is cleared before each ping, so the next tick pings again only if something
        // sets it back to 1 in between; otherwise that tick takes the reconnect branch.
        if (1 == isOnlineTag && XmppTool.getInstance().isLine()) {
            isOnlineTag = 0;
            // The sender address is userId@realm/resource, for example "u1@iot-vendor.example/r1".
            String from = ParamKey.getParam(context, ParamKey.USERIDKEY) + "@" + realm + "/" + ParamKey.getParam(context, ParamKey.RESOURCEKEY);
            String reqRespId = RandomUtil.getReq_Resp_Id();
            XmppTool.getInstance().pingSend(reqRespId, from, realm);
        } else {
            String userId = SharedConfiger.getString(context, ParamKey.USERIDKEY);
            String token = SharedConfiger.getString(context, ParamKey.USERTOKENKEY);
            // Reconnection is tried only when both a user id and a token are stored; its success
            // restarts the whole initConn sequence.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
                IOTClient.getInstance(context).ReConnectRmsg(null, null, new IOTCommonListener<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        IotService.getInst(context).startConn();
                    }

                    @Override
                    public void onFail(int errId, String err) {

                    }
                });
            }
        }

    }

    /**
     * 启动定时器
     */
    private void startTimer() {
        // A cancelled Timer cannot schedule again, so each start cancels the old timer and builds
        // a fresh Timer and task.
        stopTimer();
        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        // The first tick comes after 30 seconds, then one every timedelay ms.
        mTimer.schedule(mTimerTask, 30000, timedelay);
    }

    /**
     * 停止定时器
     */
    private void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimerTask = null;
        mTimer = null;
    }

    /**
     * Runs on the Timer's own thread, so it only posts timeTick; the handler does the ping on its
     * own thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(timeTick);
        }

    }

    /**
     * Routes connectivity-change broadcasts to MyBroadcastReceiver; isRegisterNetListener records
     * whether the receiver is registered.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkBroadcast, filter);
        isRegisterNetListener = true;
    }

    private void unRegisterNetworkReceiver() {
        context.unregisterReceiver(networkBroadcast);
        isRegisterNetListener = false;
    }

}
