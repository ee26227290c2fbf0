/*
 * Talks to one device over the XMPP long connection. It sends control elements through IOTClient,
 * keeps requests that await a reply in map under their id and/or td, and routes each incoming set
 * IQ either to the matching request's SendCtlListener or to every DeviceListener. A ping timer
 * fires every timedelay ms: it clears isOnLine, pings the device, and on the next tick reports
 * online or offline depending on whether a result came back. A second timer ticks each second over
 * pending requests to cancel, resend or time them out. Callbacks reach listeners through handler,
 * and Destroy stops both timers and unregisters from the client.
 */
package com.elnolor.lib_iot_client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;
import com.elnolor.lib_iot_client.api.CtrIq;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.entity_private.SendCtlAction;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfig.SmartConfigerManager;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;
import com.elnolor.lib_iot_client.util.XmppTool;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

/**
 * 设备，用以给设备发送指令，接收设备上报，与获取设备长连接状态
 */
public class IOTXmppDevice extends IIOTDevice {

    private String TAG = "IOTXmppDevice";

    private IOTDeviceInfo deviceInfo;
    private IOTClient client;
    /**
     * Ping period in milliseconds (90 s). timedelay is put back to it when a send finds it larger
     * and after a long idle stretch of ping ticks.
     */
    private static final int standardtimedelay = 90000;
    private int timedelay = standardtimedelay;
    /**
     * Pending replies keyed by the request's id attribute and by its td, so one CtrIq can sit
     * under two keys. It is volatile because Destroy swaps in a new map while the timer and
     * handler threads read it.
     */
    volatile ConcurrentHashMap<String, CtrIq> map = new ConcurrentHashMap<String, CtrIq>();
    private Vector<DeviceListener> deviceListeners = new Vector<DeviceListener>();
    /**
     * Ping ticks since the last send. Every send sets it to 0, each PingTimerTask run adds one,
     * and a value of 30 reschedules the ping timer. It starts at -1, so the first tick brings it
     * to 0.
     */
    private int unOperationCount = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this device, so every
     * listener callback runs there rather than on a timer thread. Codes: what 0 reports offline, 1
     * reports online, 2 carries the XML of a set IQ, and 3 carries a CtrIq whose listener gets
     * onErr with its errno and errMsg.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < deviceListeners.size(); i++) {
                        deviceListeners.get(i).offLine();
                    }
                    break;
                case 1:
                    for (int i = 0; i < deviceListeners.size(); i++) {
                        deviceListeners.get(i).onLine();
                    }
                    break;
                case 2:
                    Element element = null;
                    element = DomUtils.getInstance().xml2Element(String.valueOf(msg.obj));
                    parseRmsg(element);
                    break;
                case 3:
                    CtrIq ctrIq = (CtrIq) msg.obj;
                    //取消发送回调
                    if (ctrIq.sendCtlListener != null) {
                        ctrIq.sendCtlListener.onErr(ctrIq.errno, ctrIq.errMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the IQs the client passes to this device. Any set IQ proves the device is alive, so
     * it sets isOnLine before handing the XML to the handler. A result IQ goes to checkPing, and
     * error IQs are ignored.
     */
    private RmsgRecevieListener rmsgRecevieListener = new RmsgRecevieListener() {

        @Override
        public void onSetMsg(String from, IQ iq) {
            isOnLine = true;
            String xml = null;
            xml = iq.getChildElementXML();
            if (xml != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = xml;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onResultMsg(String from, IQ iq) {
            String xml = null;
            xml = iq.toXML();
            checkPing(xml, false);
        }

        @Override
        public void onErrMsg(String from, IQ iq) {
        }
    };

    private boolean isOnLine = false;

    protected Context context;

    public IOTXmppDevice(IOTClient iotClient, IOTDeviceInfo deviceInfo, Context context) {
        super(iotClient, deviceInfo, context);
        this.client = iotClient;
        this.deviceInfo = deviceInfo;

        // The ping timer starts here, first firing after 50 ms. The device then registers itself
        // with the client under deviceInfo.sn.
        this.context = context.getApplicationContext();
        startLockWindowTimer();

        if (this.client != null) {
            client.OnRecevieRmsg(deviceInfo.sn, this);
        }
    }


    /**
     * 设置设备状态监听与设备控制上报监听
     *
     * @param deviceListener 设备代理
     */
    @Override
    public void SetListener(DeviceListener deviceListener) {
        // Listeners are appended, duplicates included, and are dropped only by Destroy.
        deviceListeners.add(deviceListener);
    }

    /**
     * 对设备发送指令
     *
     * @param ctl 指令内容
     */
    @Override
    public void SendCtl(Element ctl) {
        // This send is fire-and-forget: nothing is tracked, so no reply or timeout callback
        // follows. It still counts as activity for the ping idle counter.
        unOperationCount = 0;
        if (timedelay > standardtimedelay) {
            timedelay = standardtimedelay;
            unOperationCount = 0;
            startLockWindowTimer();
        }
        if (ctl == null) {
            SLog.i(TAG, "ctl is null");
            return;
        }
        client.SendCtl(ctl, getDeviceId(), client.getCurrentUserJid());
    }

    /**
     * 带回调的发送
     *
     * @param ctl    上发的指令内容
     * @param id     指令对应的id
     * @param td     指令对应的td
     * @param timout 回调的超时时间
     * @param cb     超时或回调的接口
     */
    @Override
    public void SendCtlWithCb(Element ctl, String id, String td, long timout, int maxRetry, SendCtlListener cb) {
        unOperationCount = 0;
        if (cb == null) {
            SendCtl(ctl);
            return;
        }
        if (timedelay > standardtimedelay) {
            unOperationCount = 0;
            timedelay = standardtimedelay;
            startLockWindowTimer();
        }
        if (ctl == null) {
            if (cb != null) {
                cb.onErr(ErrCode.comErr, "ctl is null");
                return;
            }
        }
        // The given id replaces the element's id attribute only when both are non-empty, so an
        // element without an id never gets one here. Example: ctl id="5" with id "9" goes out as
        // id="9".
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(ctl.getAttribute("id"))) {
            ctl.setAttribute("id", id);
        }
        CtrIq ctrIq = new CtrIq();
        ctrIq.ctl = ctl;
        ctrIq.maxRetry = maxRetry;
        ctrIq.td = td;
        ctrIq.timeout = timout;
        ctrIq.sendCtlListener = cb;
        // A reply is matched by td or by the element's id attribute, and these become the map
        // keys.
        if (!TextUtils.isEmpty(td)) {
            ctrIq.matchtd = td;
        }

        if (!TextUtils.isEmpty(ctl.getAttribute("id"))) {
            ctrIq.matchid = ctl.getAttribute("id");
        }

        // With neither key no reply could be matched, so the element is sent untracked and cb is
        // never called.
        if (TextUtils.isEmpty(td) && TextUtils.isEmpty(ctl.getAttribute("id"))) {
            SendCtl(ctl);
            //不能发送同步消息
            return;
        }

        if (client != null) {
            // ts starts the timeout clock. The request is stored under its keys before sending, so
            // a fast reply already finds it.
            ctrIq.ts = System.currentTimeMillis();
            if (!TextUtils.isEmpty(ctrIq.matchid))
                map.put(ctrIq.matchid, ctrIq);
            if (!TextUtils.isEmpty(ctrIq.matchtd))
                map.put(ctrIq.matchtd, ctrIq);
            if (handler != null) {
                client.SendCtl(ctl, getDeviceId(), client.getCurrentUserJid());
                // Restarts the one-second scan of pending requests done by IQTimerTask.
                startIqTimer();
            } else {
                if (cb != null)
                    cb.onErr(ErrCode.comErr, "deviceinfo is null");
            }
        } else {
            if (cb != null)
                cb.onErr(ErrCode.comErr, "iotclient is null");
        }
    }

    /**
     * Works like the overload above, plus userData. When id equals SmartConfigerManager.nomatchId,
     * the id attribute is left alone and the request is not stored under it, so only td can match
     * a reply.
     */
    public void SendCtlWithCb(Element ctl, String id, String td, long timout, int maxRetry, SendCtlAction userData, SendCtlListener cb) {
        unOperationCount = 0;
        if (cb == null) {
            SendCtl(ctl);
            return;
        }
        if (timedelay > standardtimedelay) {
            unOperationCount = 0;
            timedelay = standardtimedelay;
            startLockWindowTimer();
        }
        if (ctl == null) {
            if (cb != null) {
                cb.onErr(ErrCode.comErr, "ctl is null");
                return;
            }
        }
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(ctl.getAttribute("id"))) {
            if (!SmartConfigerManager.nomatchId.equals(id))
                ctl.setAttribute("id", id);
        }
        CtrIq ctrIq = new CtrIq();
        ctrIq.ctl = ctl;
        ctrIq.maxRetry = maxRetry;
        ctrIq.td = td;
        ctrIq.timeout = timout;
        ctrIq.userData = userData;
        ctrIq.sendCtlListener = cb;
        if (!TextUtils.isEmpty(td)) {
            ctrIq.matchtd = td;
        }

        if (!TextUtils.isEmpty(ctl.getAttribute("id"))) {
            ctrIq.matchid = ctl.getAttribute("id");
        }

        if (TextUtils.isEmpty(td) && TextUtils.isEmpty(ctl.getAttribute("id"))) {
            SendCtl(ctl);
            //不能发送同步消息
            return;
        }

        if (client != null) {
            ctrIq.ts = System.currentTimeMillis();

            if (!TextUtils.isEmpty(ctrIq.matchid) && !SmartConfigerManager.nomatchId.equals(id))
                map.put(ctrIq.matchid, ctrIq);
            if (!TextUtils.isEmpty(ctrIq.matchtd))
                map.put(ctrIq.matchtd, ctrIq);
            if (handler != null) {
                // A SendCtlAction already marked as not to be sent cancels the request at once.
                // The listener gets ctlSendCancle through the handler, the entries are removed,
                // and nothing goes out.
                if (userData != null && !userData.IsSend) {
                    //取消发送回调
                    Message msg = new Message();
                    msg.what = 3;
                    ctrIq.errno = ErrCode.ctlSendCancle;
                    ctrIq.errMsg = "send ctl cancle";
                    msg.obj = ctrIq;
                    handler.sendMessage(msg);
                    removeCtlIQ(map, ctrIq);

                    return;
                }
                client.SendCtl(ctl, getDeviceId(), client.getCurrentUserJid());
                startIqTimer();
            } else {
                if (cb != null)
                    cb.onErr(ErrCode.comErr, "deviceinfo is null");
            }
        } else {
            if (cb != null)
                cb.onErr(ErrCode.comErr, "iotclient is null");
        }
    }

    /**
     * 在不用设备长连接的时候，进行相关的释放,比如不使用了，需要调用xmppdevice的Destroy
     */
    @Override
    public void Destroy() {
        // Stops and discards both timers, unregisters from the client, and swaps in an empty
        // listener list and map, so pending requests end without any callback. A later tracked
        // send creates a new scan timer.
        SLog.i(TAG, "回收");
        stopTimer();
        if (client != null) {
            client.unRegOnReceiveMsg(deviceInfo.sn);
        }
        deviceListeners = new Vector<DeviceListener>();
        map = new ConcurrentHashMap<String, CtrIq>();
    }

    private void parseRmsg(Element iq) {
        if (iq == null) {
            return;
        }

        String id = "";
        // The reply's id attribute is tried before its td attribute, and the first one present as
        // a key picks the request. With neither, id stays empty, no key matches, and the reply
        // goes to the device listeners.
        String td = iq.getAttribute("id");
        String td2 = iq.getAttribute("td");

        if (!TextUtils.isEmpty(td) && map.containsKey(td)) {
            id = td;
        } else if (!TextUtils.isEmpty(td2) && map.containsKey(td2)) {
            id = td2;
        }

        CtrIq ctrIq = map.get(id);
        // removeCtlIQ returns true only for the caller that actually removed the request, so a
        // reply arriving after IQTimerTask timed it out goes to the device listeners instead.
        // Example: for a request with ctl id="123" and td "GetX", a reply with id="123" calls
        // onReceiveCtl and removes both keys.
        if (ctrIq != null && removeCtlIQ(map, ctrIq)) {
            if (ctrIq.sendCtlListener != null) {
                ctrIq.sendCtlListener.onReceiveCtl(iq);
            }
            SLog.i(TAG, "mapsize:" + map.size());
        } else {
            for (int i = 0; i < deviceListeners.size(); i++) {
                deviceListeners.get(i).onRecevieCtl(iq);
            }
        }
    }

    /**
     * Removes every key mapped to ctr. It restarts the scan after each removal, and the depth is
     * bounded by ctr's key count, at most two. Only the call that removed it gets true, so a reply
     * and a timeout cannot both complete one request.
     */
    private synchronized boolean removeCtlIQ(ConcurrentHashMap<String, CtrIq> map, CtrIq ctr) {
        // Synchronized on this device, so removals from the handler thread and from the scan timer
        // thread do not interleave.
        boolean removed = false;
        Set<Entry<String, CtrIq>> s = map.entrySet();
        Iterator<Entry<String, CtrIq>> it = s.iterator();
        while (it.hasNext()) {
            Entry<String, CtrIq> ee = it.next();
            CtrIq eeValue = ee.getValue();
            if (eeValue.equals(ctr)) {
                // The two-argument remove succeeds only if the key still maps to ctr.
                removed |= map.remove(ee.getKey(), ctr);
                removeCtlIQ(map, ctr);
            }
        }
        return removed;
    }

    @Override
    public RmsgRecevieListener getRmsgRecevieListener() {
        return rmsgRecevieListener;
    }


    /**
     * 获取设备长连接状态
     *
     * @return true在线，false不在线
     */
    public boolean GetDeviceStatus() {
        // Reflects the current ping cycle: false right after each ping until a result from the
        // device or any set IQ arrives.
        return isOnLine;
    }

    private void checkPing(String xml, boolean isBreak) {
        if (!TextUtils.isEmpty(xml)) {
            // Finds the device by a plain substring of the raw XML, e.g. from="E01@realm/atom",
            // and each match posts an online report. isBreak true would clear isOnLine without a
            // report.
            if (xml.contains("from=\"" + getDeviceId() + "\"")) {
                if (!isBreak) {
                    isOnLine = true;
                    handler.sendEmptyMessage(1);
                } else {
                    isOnLine = false;
                }
            }
        }
    }

    /**
     * Counts timeouts across all requests of this device. It starts at -1 and is only ever
     * incremented.
     */
    int retryCount = -1;

    private boolean isTimeOut(CtrIq ctrIq) {
        boolean isTimeOut = false;
        if (ctrIq != null) {
            long ts = ctrIq.ts;
            // Math.abs also treats a clock moved backwards as elapsed time. The timeout is in
            // milliseconds.
            if (Math.abs(System.currentTimeMillis() - ts) > ctrIq.timeout) {
                isTimeOut = true;
                retryCount++;
                // 首次超时且设备不在线、服务未在启动时，重启长连接
                if ((retryCount % 5) == 0) {
                    if (retryCount < 5) {
                        if (IotService.isStartingService || isOnLine) {
                            //Ignore socket timeout exception in xmpp , such as Keep-Alive, continue waiting for xmpp disconnect
                            //忽略xmpp套接字连续超时异常，比如Keep-Alive, 并持续等待xmpp断开重连
                        } else {
                            //try restart service keep Xmpp Ping
                            IotService.getInst(context).startConn();
                        }
                    } else {
                        //keep connection
                    }
                }
            }
        }
        return isTimeOut;
    }

    Timer pingTimer = new Timer();
    PingTimerTask pingTimerTask;

    class PingTimerTask extends TimerTask {

        @Override
        public void run() {
            SLog.i(TAG, "===执行定时器");
            // After 30 ticks without a send, about 45 minutes at the 90 s period, the timer is
            // rescheduled with the standard period. This cancels the running task and a new one
            // fires 50 ms later, while this run still finishes.
            if (unOperationCount >= 30) {
                SLog.i(TAG, "======时间久了");
                unOperationCount = 0;
                timedelay = standardtimedelay;
                startLockWindowTimer();
            }
            // Reports the result of the previous tick. isOnLine is cleared below before each ping,
            // and a reply sets it again. The first tick follows no ping, so it reports no offline.
            if (isOnLine) {
                handler.sendEmptyMessage(1);
            } else {
                if (!isfirst) {
                    handler.sendEmptyMessage(0);
                }

            }
            isfirst = false;

            // Each ping gets a random id from 0 to 10000. The sender JID is rebuilt from the
            // stored user id and resource on every tick.
            String id = Integer.toString(new Random().nextInt(10001));
            String name = ParamKey.getParam(context, ParamKey.USERIDKEY);
            String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
            String currentUserJid = (name + "@" + IotService.realm + "/" + resource);
            isOnLine = false;
            unOperationCount++;
            XmppTool.getInstance().pingSend(id, currentUserJid, getDeviceId());
        }

    }

    boolean isfirst = true;
    Timer iqTimer = new Timer();
    IQTimerTask iqTimerTask;

    class IQTimerTask extends TimerTask {

        @Override
        public void run() {
            // With nothing pending the task cancels itself, and the next tracked send starts a new
            // one.
            if (map == null || map.size() == 0) {
                cancel();
                return;
            }
            Set<Entry<String, CtrIq>> ss = map.entrySet();
            Iterator<Entry<String, CtrIq>> it = ss.iterator();
            while (it.hasNext()) {
                if (map == null || map.size() == 0) {
                    cancel();
                    return;
                }
                Entry<String, CtrIq> ee = it.next();
                String key = ee.getKey();
                CtrIq ctrIq = ee.getValue();
                // Skips entries removed or replaced since the iterator was made. A request stored
                // under both id and td is visited twice per tick, and if the first visit removes
                // it, the second visit lands here.
                if (map.get(key) != ctrIq) {
                    continue;
                }

                // 发送超时未发送的回调
                if (ctrIq.userData != null && !((SendCtlAction) ctrIq.userData).IsSend) {
                    //取消发送回调
                    Message msg = new Message();
                    msg.what = 3;
                    ctrIq.errno = ErrCode.ctlSendCancle;
                    ctrIq.errMsg = "send ctl cancle";
                    msg.obj = ctrIq;
                    handler.sendMessage(msg);
                    removeCtlIQ(map, ctrIq);
                    continue;
                }
                //判断超时
                if (isTimeOut(ctrIq)) {
                    // Each timeout with retries left resends the same element, restarts the clock
                    // and decrements maxRetry. Example: timeout 1000 with maxRetry 2 gives three
                    // sends and then ctlSendTimeout, at the one-second granularity of the ticks.
                    if (ctrIq.maxRetry > 0) {
                        String xml = DomUtils.getInstance().element2Str(ctrIq.ctl);
                        if (!TextUtils.isEmpty(xml)) {
                            client.SendCtl(ctrIq.ctl, getDeviceId(), client.getCurrentUserJid());
                        }
                        ctrIq.ts = System.currentTimeMillis();
                        ctrIq.maxRetry = --ctrIq.maxRetry;
                        SLog.i(TAG, "##########maxRetry:" + ctrIq.maxRetry);
                        map.replace(key, ctrIq);
                    } else {
                        // If a reply already removed the request, no timeout is reported.
                        if (!removeCtlIQ(map, ctrIq)) {
                            continue;
                        }
                        Message msg = new Message();
                        msg.what = 3;
                        ctrIq.errno = ErrCode.ctlSendTimeout;
                        ctrIq.errMsg = "send ctl timeout";
                        msg.obj = ctrIq;
                        handler.sendMessage(msg);
                    }
                }
            }
        }

    }

    private void startLockWindowTimer() {
        if (pingTimer == null) {
            pingTimer = new Timer();
        }
        if (pingTimerTask != null) {
            pingTimerTask.cancel();
        }
        pingTimerTask = new PingTimerTask();
        // Cancelling the old task keeps a single ping task scheduled: the first run is 50 ms away,
        // then one every timedelay ms. The Timer is recreated if stopTimer discarded it.
        pingTimer.schedule(pingTimerTask, 50, timedelay);
    }

    private void startIqTimer() {
        if (iqTimer == null) {
            iqTimer = new Timer();
        }
        if (iqTimerTask != null) {
            iqTimerTask.cancel();
        }
        iqTimerTask = new IQTimerTask();
        // Restarted on every tracked send: the first scan runs 1.5 s later, then once a second.
        iqTimer.schedule(iqTimerTask, 1500, 1000);
    }

    private void stopTimer() {
        if (pingTimerTask != null) {
            pingTimerTask.cancel();
        }
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        pingTimerTask = null;
        // The timers are nulled after cancel because a cancelled Timer cannot schedule again, so
        // the start methods build new ones.
        pingTimer = null;
        if (iqTimerTask != null) {
            iqTimerTask.cancel();
        }
        if (iqTimer != null) {
            iqTimer.cancel();
        }
        iqTimerTask = null;
        iqTimer = null;
    }

    @Override
    public String getDeviceId() {
        // Builds the device JID as sn@realm/atom. realm comes from the device type when it is set,
        // otherwise from mid plus a fixed domain suffix. With no deviceInfo the result is empty.
        String realm = "";
        if (deviceInfo != null) {
            if (deviceInfo.iotDeviceType != null) {
                realm = deviceInfo.iotDeviceType.getRealm();
            } else {
                realm = deviceInfo.mid + ".ecorobot.net";
            }
            return deviceInfo.sn + "@" + realm + "/" + "atom";
        }

        return "";
    }

    @Override
    public IOTDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void CheckConnection(final int timeout_seconds, final int quality, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Each probe is a GetWKVer ctl with a fresh random id. td is passed empty, so the reply is
        // matched by id alone, with a 1000 ms timeout and no retries.
        Element ctl = DomUtils.getInstance().getDocument().createElement("ctl");
        ctl.setAttribute("td", "GetWKVer");
        ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        // Each reply lowers quality and each failure lowers timeout_seconds, so success needs
        // quality+1 replies before timeout_seconds failures. Example: (3, 2) needs three replies
        // before three failures; otherwise it ends in onErr with comErr.
        if (timeout_seconds > 0) {
            SendCtlWithCb(ctl, "", "", 1000, 0, new SendCtlListener() {
                @Override
                public void onReceiveCtl(Element payload) {
                    if (quality <= 0) {
                        if (ecoRobotResponseListener != null) {
                            ecoRobotResponseListener.onResult("");
                        }
                        return;
                    }

                    CheckConnection(timeout_seconds, quality - 1, ecoRobotResponseListener);
                }

                @Override
                public void onErr(int errno, String errMsg) {
                    CheckConnection(timeout_seconds - 1, quality, ecoRobotResponseListener);
                }
            });
        } else {
            if (ecoRobotResponseListener != null) {
                ecoRobotResponseListener.onErr(ErrCode.comErr, "checkconnect timeout");
            }
        }
    }
}
