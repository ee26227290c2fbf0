/*
 * Runs a Wi-Fi provisioning run for one device and then binds that device to the logged-in user.
 * startSmartConfig broadcasts the network credentials through SmartConfiger. It then either pings
 * a known device id directly, or polls the LAN over UDP until a DeviceInfo reply carries the same
 * verify key. From there a chain of callbacks and Handler messages checks the server link and
 * pings the device. It aligns the device's LB server when needed, then sends AddUser, GetACS,
 * SetAC and SetAccessControl control requests before registering the device through
 * IOTDiscoveryDevicesApi. Progress and failures go to the registered SmartConfigListener and out
 * as status broadcasts; register the listener before starting, because only the search-timeout
 * path checks it for null.
 */
package com.elnolor.lib_iot_client.smartconfig;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.IOTLB;
import com.elnolor.lib_iot_client.IOTXmppDevice;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.SmartConfigListener;
import com.elnolor.lib_iot_client.SmartConfigerCtx;
import com.elnolor.lib_iot_client.WifiConfigStep;
import com.elnolor.lib_iot_client.api.IOTDiscoveryDevicesApi;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo_Private;
import com.elnolor.lib_iot_client.entity_private.SendCtlAction;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfig.connect_config.SmartConfigData;
import com.elnolor.lib_iot_client.smartconfig.connect_config.SmartConfiger;
import com.elnolor.lib_iot_client.smartconfig.localNet_config.UdpClient;
import com.elnolor.lib_iot_client.smartconfig.remoteNet_config.SmartConfigPingDevice;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.net.SocketAddress;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The fields hold the state of the current run. startSmartConfig resets hasAddLAN, lbRetryTimes,
 * deviceType, iotDeviceType and verifyKeyStr, and the later callbacks read them.
 */
public class SmartConfigerManager implements SmartConfigerCtx {
    /**
     * Passed as the match id of the GetLb request only; every other control request in this class
     * passes an empty string there.
     */
    public static String nomatchId="noMatchId";
    private String tag = "SmartConfigerManager";
    private String LOG_TAG = "dev-" + tag;
    /**
     * Keeps the search thread's loop alive. stopSmartConfigThread clears it, and so does the
     * thread itself on timeout. run() also reads it after the loop to tell a timeout apart from a
     * stop.
     */
    private boolean searchSwitcher = false;
    /**
     * One minute in milliseconds, used for the 4- and 5-minute limits in SearchTask.
     */
    private final long MINUTE = 60000;
    private Context context;
    /**
     * Opened by each SearchTask constructor and closed by stopSmartConfigThread; every UDP reply
     * goes to the listener set up in the constructor below.
     */
    UdpClient udpClient;
    private SmartConfiger smartConfiger;
    private Thread searchThread;
    /**
     * Set when the search thread starts running; every time limit in SearchTask is measured from
     * it.
     */
    private long startTime;
    private SmartConfigListener smartConfigListener;
    /**
     * Hex verify key of the SmartConfigData being broadcast; a UDP DeviceInfo reply is accepted
     * only when its padded verify key equals this string.
     */
    private String verifyKeyStr;
    private boolean hasAddLAN; //局域网是否找到设备，用来判断不进行重复操作流程
    private SmartConfigPingDevice smartConfigPingDevice;
    /**
     * Compared with the realm parsed from the found device's id; when empty, the match check is
     * skipped.
     */
    private String deviceType;//需要配的设备
    /**
     * Reported in every listener callback. It is set from deviceType at start and replaced by the
     * found device's realm on a LAN match.
     */
    IOTDeviceType iotDeviceType;
    /**
     * Three seconds. It is the UDP poll interval, the directPing interval and the delay of the
     * GetDeviceInfo request.
     */
    private final int GET_DEVICEINFO_DELAY = 3 * 1000;
    private String action="com.elnolor.smartconfig";
    /**
     * One shared object passed to every SendCtlWithCb call. startSmartConfig and the request steps
     * set IsSend to true, and stopSmartConfig sets it to false.
     */
    private SendCtlAction sendCtlAction = new SendCtlAction();
    /**
     * Serial reported to the listener. It is filled from a LAN match; the sn parameter of
     * startSmartConfig does not update it.
     */
    String sn = "";
    /**
     * Stores the application context, which sendConfigBroadcast and the IOTClient and IotService
     * lookups use.
     */
    public SmartConfigerManager(Context context) {
        this.context = context.getApplicationContext();
        // All LAN discovery happens in this listener: it parses the reply, checks the verify key
        // and starts the server-side steps.
        udpClient = new UdpClient(context, new UdpClient.UdpClientListener() {
            @Override
            public void onReceiveData(Document receiveDoc, SocketAddress sourceAddress) {
                String str = DomUtils.getInstance().toStringFromDoc(receiveDoc);
                Log.i(LOG_TAG, ">>>>>>>receiveDoc:" + str);
                Element root = receiveDoc.getDocumentElement();
                // Only replies whose root td attribute is DeviceInfo are handled; any other reply
                // is logged and dropped.
                if (root.getAttribute("td").equals("DeviceInfo")) {
                    NodeList vc = root.getElementsByTagName("wd");
                    NodeList midList = root.getElementsByTagName("MID");
                    NodeList typeList = root.getElementsByTagName("class");

                    DeviceInfo deviceInfo = null;

                    // Both MID and class are needed to build a DeviceInfo. Without them deviceInfo
                    // stays null and the reply is ignored.
                    if (midList.getLength() != 0 && typeList.getLength() != 0) {
                        deviceInfo = new DeviceInfo();
                        String verifyKey = "";
                        if (vc.getLength() != 0) {
                            Element verifyElement = (Element) vc.item(0);
                            verifyKey = verifyElement.getFirstChild().getNodeValue();
                            Log.i(LOG_TAG, " get verifyCode=" + verifyKey);
                            // The verify key is compared as four characters, so a three-character
                            // key gets a leading zero; for example, "7a3" becomes "07a3".
                            if (3 == verifyKey.length()) {
                                verifyKey = "0" + verifyKey;
                            }
                            deviceInfo.setVerifyKey(verifyKey);
                        }

                        Element midElement = (Element) midList.item(0);
                        // Reads the text child of the element directly, so MID and class are
                        // expected to hold text.
                        String jid = midElement.getFirstChild().getNodeValue();

                        Element typeElement = (Element) typeList.item(0);
                        String type = typeElement.getFirstChild().getNodeValue();
                        deviceInfo.setJid(jid);
                        deviceInfo.setDeviceType(type);

                        if (sourceAddress != null) {
                            String ip = sourceAddress.toString().split(":")[0].substring(1);
                            deviceInfo.setSrcIp(ip);
                            Log.i(LOG_TAG, "###### Accessery ip : " + ip);
                        } else {
                            Log.e(LOG_TAG, "########null sourceAddress");
                        }
                    }

                    //校验出来的verifyKey
                    if (deviceInfo != null && verifyKeyStr.equals(deviceInfo.getVerifyKey())) {
                        Log.i(LOG_TAG, "###########找到设备:" + deviceInfo.getJid() + " ip:" + deviceInfo.getSrcIp());

                        // Set on the first match so that later matching replies, which arrive
                        // while polling is still winding down, do nothing.
                        if(!hasAddLAN){
                            hasAddLAN=true; //未找到才添加
                            // Stops UDP polling, the credential broadcast and any ping loop before
                            // the server steps begin.
                            stopSmartConfigThread(); //停止线程

                            //发现了设备，校验是否和需要配的设备一致
                            DeviceInfo_Private deviceInfo_private=new DeviceInfo_Private();
                            deviceInfo_private.id= deviceInfo.getJid();
                            // parseSN is relied on to fill sn and realm from the id; sn and
                            // iotDeviceType are then overwritten with the found device's values.
                            DataParseUtil.parseSN(deviceInfo_private);
                            sendConfigBroadcast("发现设备"+deviceInfo_private.id);
                            sn=deviceInfo_private.sn;
                            iotDeviceType=IOTDeviceType.getEnumFromRealm(deviceInfo_private.realm);
                            //判断配网成功的设备和需要配网的设备一致
                            if(!TextUtils.isEmpty(deviceType)){
                                // If the found realm differs from the requested deviceType, the
                                // run fails here. Polling has already stopped and hasAddLAN is
                                // already true, so nothing further happens in this run.
                                if(!deviceType.equals(deviceInfo_private.realm)){
                                    String discoverDeviceStr="";
                                    // Uses the enum name when the realm maps to an IOTDeviceType,
                                    // and otherwise the raw realm text, so the error message stays
                                    // readable.
                                    if(IOTDeviceType.getEnumFromRealm(deviceInfo_private.realm)!=null){
                                        discoverDeviceStr=IOTDeviceType.getEnumFromRealm(deviceInfo_private.realm).name();
                                    }else{
                                        discoverDeviceStr=deviceInfo_private.realm;
                                    }
                                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.resultDataErr,"device is not match,需要配的设备："+
                                            (IOTDeviceType.getEnumFromRealm(deviceType)==null?deviceType:IOTDeviceType.getEnumFromRealm(deviceType).name())
                                            +",配成功的设备："+discoverDeviceStr,null,null,sn,iotDeviceType);
                                    return;
                                }
                            }
                            checkXmppIsConnectAndPing(deviceInfo);

                        }
                    }
                }
            }
        });
        smartConfigPingDevice = new SmartConfigPingDevice();
    }

    @Override
    public void registSmartConfigListener(SmartConfigListener smartConfigListener) {
        this.smartConfigListener = smartConfigListener;
    }

    @Override
    public void PreSmartConfig(String sn, String ssid, String psd,EcoRobotResponseListener<String> ecoRobotListener) {
        if(ecoRobotListener!=null){
            ecoRobotListener.onResult("");
        }
    }


    @Override
    public void startSmartConfig(String sn, String ssid, String psd,String deviceType) {
        hasAddLAN=false;
        lbRetryTimes=0;
        this.deviceType=deviceType;
        iotDeviceType=IOTDeviceType.getEnumFromRealm(deviceType);
        // Re-arms the shared request flag in case an earlier stopSmartConfig cleared it.
        sendCtlAction.IsSend=true;

        SmartConfigData smartConfigData = new SmartConfigData();
        smartConfigData.setSsid(ssid);
        smartConfigData.setPassword(psd);
        // The verify key must come from the same SmartConfigData that is broadcast; otherwise no
        // UDP reply would match.
        verifyKeyStr = smartConfigData.getVerifyHexStr();

        smartConfiger = new SmartConfiger();
        smartConfiger.startConfig(smartConfigData);

        // A known serial skips LAN search. For example, sn "A1" with deviceType "r1" pings
        // "A1@r1/atom".
        if (!TextUtils.isEmpty(sn)) {
            String jid = sn + "@"+deviceType+"/atom";
            directPing(jid);
        } else {
            startSearchConfigDevice();
        }
    }

    /**
     * The SearchTask constructor opens the UDP client on the calling thread before the polling
     * thread starts.
     */
    private void startSearchConfigDevice(){
        searchSwitcher = true;
        searchThread = new Thread(new SearchTask());
        searchThread.start();
    }


    @Override
    public void stopSmartConfig() {
        stopSmartConfigThread();
        sendCtlAction.IsSend=false;
    }

    /**
     * 停止smartConfig
     */
    private void stopSmartConfigThread() {
        // The flag is cleared before the interrupt, so the woken search loop sees false and leaves
        // without reporting a timeout.
        searchSwitcher = false;
        if (searchThread != null) {
            searchThread.interrupt();
        }
        if (udpClient != null) {
            udpClient.close();
        }
        if(smartConfiger!=null){
            smartConfiger.stopConfig();
        }
        if(smartConfigPingDevice!=null){
            smartConfigPingDevice.stopTask();
        }
    }

    /*-------------------------------------------------------局域网配网--------------------------------------------------------------------------*/
    private void checkXmppIsConnectAndPing(final DeviceInfo deviceInfo){
        // The router step is reported as soon as the device answered on the LAN.
        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM0_ROUTER_CONNECT_OK);

        SLog.i(tag, "###########检查xmpp连接");
        sendConfigBroadcast("检查服务器连接");
        // One attempt with a 10-second interval; success and failure both go on to pingDevice.
        smartConfigPingDevice.setLoopConfig(10*1000, 1);
        smartConfigPingDevice.pingDevice(IotService.realm, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String result) {
                smartConfigPingDevice.stopTask();
                SLog.i(tag, "###########xmpp连接良好");
                sendConfigBroadcast("服务器连接良好");
                pingDevice(deviceInfo);
            }

            @Override
            public void onFail(int LocalErrcode, String errMsg) {
                smartConfigPingDevice.stopTask();
                SLog.i(tag, "###########xmpp连接异常开始重连");
                sendConfigBroadcast("服务器连接异常开始重连");
                // Restarts the server connection, then pings the device without waiting for the
                // reconnect to finish.
                IotService.getInst(context).startConn();
                pingDevice(deviceInfo);
            }
        });

    }

    /**
     * Pings the device id with the shared delay of 10 s and count of 12. On success it picks the
     * next step from the stored entry host.
     */
    private void pingDevice(final DeviceInfo deviceInfo){
        sendConfigBroadcast("开始ping设备");
        // Uses the shared delay and retryCount values instead of the 10-second single attempt used
        // for the server check.
        smartConfigPingDevice.setLoopConfig(delay, retryCount);
        smartConfigPingDevice.pingDevice(deviceInfo.getJid(), new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String result) {
                smartConfigPingDevice.stopTask();

                sendConfigBroadcast("ping设备成功");

                smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM0_SERVER_CONNECT_OK);

                //检查设备连接服务器的lb
                String enterHost=ParamKey.getParam(context,ParamKey.enterHostKey);
                // An empty entry host ends the run with "enterhost error", because the LB path
                // cannot be chosen without it.
                if(!TextUtils.isEmpty(enterHost)){
                    // When the entry host equals the LB_China value, the LB step is skipped
                    // (GET_DEVICEINFO, 1); any other host goes through getAndSetLb first (GET_LB,
                    // 3).
                    if(IOTLB.LB_China.getValue().LB.equals(enterHost)){
                        //国内版不用获取lb
                        Message message=new Message();
                        message.obj=deviceInfo;
                        message.what=1;
                        handler.sendMessage(message);
                    }else{
                        Message message=new Message();
                        message.obj=deviceInfo;
                        message.what=3;
                        handler.sendMessage(message);
                    }
                }else{
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"enterhost error",null,null,sn,iotDeviceType);
                }
            }

            @Override
            public void onFail(int LocalErrcode, String errMsg) {
                smartConfigPingDevice.stopTask();
                smartConfigListener.onWIFI_CONFIG_FAIL(LocalErrcode,errMsg,null,null,sn,iotDeviceType);
            }
        });
    }

    /**
     * Message codes for the handler below; the direct path uses the literal 2 for getDeviceInfo.
     */
    private final int GET_DEVICEINFO=1;
    private final int GET_LB=3;
    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that builds this
     * object. Messages sent from callbacks are handled on that thread.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case GET_DEVICEINFO:
                    // Builds a fresh IOTXmppDevice from the jid, because the one used by an
                    // earlier step was already destroyed.
                    IOTClient iotClient=IOTClient.getInstance(context);
                    DeviceInfo_Private deviceInfo_private1=new DeviceInfo_Private();
                    deviceInfo_private1.id=((DeviceInfo)msg.obj).getJid();
                    DataParseUtil.parseSN(deviceInfo_private1);

                    IOTDeviceInfo iotDeviceInfo=new IOTDeviceInfo();
                    iotDeviceInfo.sn=deviceInfo_private1.sn;
                    iotDeviceInfo.iotDeviceType=IOTDeviceType.getEnumFromRealm(deviceInfo_private1.realm);
                    final IOTXmppDevice iotXmppDevice=new IOTXmppDevice(iotClient,iotDeviceInfo,context);

                    // User jid is userId@realm/resource. For example, userId "u1", realm "r" and
                    // resource "res" give "u1@r/res".
                    String currentUserJid=ParamKey.getParam(context,ParamKey.USERIDKEY)+"@"+IotService.realm+"/"+ParamKey.getParam(context,ParamKey.RESOURCEKEY);

                    // Re-arms the flag because the direct path ran stopSmartConfig, which cleared
                    // it.
                    sendCtlAction.IsSend=true;
                    addUser(currentUserJid,(DeviceInfo)msg.obj,iotXmppDevice);

                    break;
                // Sent by directPing with the pinged jid as obj.
                case 2:
                    getDeviceInfo(String.valueOf(msg.obj));
                    break;
                case GET_LB:
                    // Re-queued every second by getAndSetLb while the device's LB is still being
                    // aligned.
                    DeviceInfo deviceInfoGetLB= (DeviceInfo) msg.obj;
                    getAndSetLb(deviceInfoGetLB);
                    break;
            }
        };
    };


    /*-------------------------------------------------------直连局域网配网--------------------------------------------------------------------------*/

    class SearchTask implements Runnable {

        /**
         * Makes sure the credential broadcast is stopped only once after the 4-minute mark.
         */
        boolean hasStoped=false;
        public SearchTask() {
            // Opens the UDP client again on each new task, since stopSmartConfigThread closes it.
            udpClient.open();
        }

        @Override
        public void run() {
            startTime = System.currentTimeMillis();
            Log.i(tag, "+++++SearchTask start+++++");
            // Polls for at most 5 minutes. From minute 4 to minute 5 the credential broadcast is
            // off, but DeviceInfo requests still go out every 3 s.
            while (searchSwitcher && System.currentTimeMillis() - startTime < 5* MINUTE) {

                //4分鐘后停止配网
                if(System.currentTimeMillis() - startTime > 4* MINUTE){
                    if(!hasStoped){
                        SLog.i(tag, "#########SearchTask  stop");
                        smartConfiger.stopConfig();
                        hasStoped=true;
                    }
                }

                SLog.i(tag, "#########getDeviceInfo");
                // Only sends the request; replies come back through the UdpClient listener set in
                // the constructor.
                udpClient.getDeviceInfo();
                try {
                    Thread.sleep(SmartConfigerManager.this.GET_DEVICEINFO_DELAY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Still true only when the time limit ended the loop, so a normal stop reports
            // nothing.
            if (searchSwitcher) {
                Log.w(LOG_TAG, "####config timeout,SearchTask stop####");
                searchSwitcher = false;
                if (smartConfigListener != null)
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout,"smartconfig timeout",null,null,sn,iotDeviceType);
            }
        }
    }

    /**
     * Direct path: the argument is the full jid from directPing. It stops the credential broadcast
     * and the ping loop, then asks the device for its MID and class over the server.
     */
    private void getDeviceInfo(String sn) {
        //stop smartConfig
        stopSmartConfig();
        // stopSmartConfig above cleared IsSend; it is set again so the following request can go
        // out.
        sendCtlAction.IsSend=true;
        IOTClient iotClient=IOTClient.getInstance(context);
        DeviceInfo_Private deviceInfo_private=new DeviceInfo_Private();
        deviceInfo_private.id=sn;
        DomUtils domUtils = DomUtils.getInstance();
        Element root = domUtils.getDocument().createElement("ctl");
        root.setAttribute("td", "GetDeviceInfo");

        DataParseUtil.parseSN(deviceInfo_private);

        IOTDeviceInfo iotDeviceInfo=new IOTDeviceInfo();
        iotDeviceInfo.sn=deviceInfo_private.sn;
        iotDeviceInfo.iotDeviceType=IOTDeviceType.getEnumFromRealm(deviceInfo_private.realm);
        final IOTXmppDevice iotXmppDevice=new IOTXmppDevice(iotClient,iotDeviceInfo,context);
        // Uses a 3-second delay, 5 retries and the DeviceInfo match string.
        iotXmppDevice.SendCtlWithCb(root, "", "DeviceInfo", GET_DEVICEINFO_DELAY, 5, sendCtlAction, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element element) {
                SLog.i(tag,"###############getDeviceInfo");
                NodeList midList = element.getElementsByTagName("MID");
                NodeList typeList = element.getElementsByTagName("class");

                // If either tag is missing, the device is destroyed and the run ends here without
                // a listener callback.
                if (midList.getLength() != 0 && typeList.getLength() != 0) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    Element midElement = (Element) midList.item(0);
                    String jid = midElement.getFirstChild().getNodeValue();

                    Element typeElement = (Element) typeList.item(0);
                    String type = typeElement.getFirstChild().getNodeValue();
                    deviceInfo.setJid(jid);
                    deviceInfo.setDeviceType(type);
                    Message m = new Message();
                    m.obj = deviceInfo;
                    m.what = GET_DEVICEINFO;
                    handler.sendMessage(m);
                }
                // Destroyed in both cases; the GET_DEVICEINFO handler creates its own
                // IOTXmppDevice.
                iotXmppDevice.Destroy();
            }

            @Override
            public void onErr(int err, String msg) {
                SLog.i(tag,"###############getDeviceInfoErr");
                stopSmartConfig();
                iotXmppDevice.Destroy();
                // Any error is reported as ctlSendTimeout, using the serial field rather than the
                // local jid.
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.ctlSendTimeout,msg+" getDeviceInfoErr",null,null,SmartConfigerManager.this.sn,iotDeviceType);
            }
        });
    }


    /*-------------------------------------------------------云服务器配网--------------------------------------------------------------------------*/
    //1.校验域名
    private void getAndSetLb(DeviceInfo deviceInfo){
        // Asks the device for its LB server and compares it with the one the app logged in
        // through. It aligns them before moving on to GET_DEVICEINFO.
        DeviceInfo deviceInfoGetLB=deviceInfo;

        IOTClient iotClient=IOTClient.getInstance(context);
        DeviceInfo_Private deviceInfo_private=new DeviceInfo_Private();
        deviceInfo_private.id=deviceInfoGetLB.getJid();
        DataParseUtil.parseSN(deviceInfo_private);

        IOTDeviceInfo iotDeviceInfo=new IOTDeviceInfo();
        iotDeviceInfo.sn=deviceInfo_private.sn;
        iotDeviceInfo.iotDeviceType=IOTDeviceType.getEnumFromRealm(deviceInfo_private.realm);
        final IOTXmppDevice iotXmppDevice=new IOTXmppDevice(iotClient,iotDeviceInfo,context);

        DomUtils domUtils = DomUtils.getInstance();
        Element root = domUtils.getDocument().createElement("ctl");
        root.setAttribute("td", "GetLb");
        // A fresh random id for each request, so each round's reply can be told apart.
        root.setAttribute("id", RandomUtil.getReq_Resp_Id());

        sendConfigBroadcast("国际版获取LB");
        // Expects an LbSvr reply and reads the server from its svr attribute.
        iotXmppDevice.SendCtlWithCb(root, nomatchId, "LbSvr", delay, retryCount, sendCtlAction, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element element) {
                sendConfigBroadcast("获取LB成功");
                String lb  = DomUtils.getInstance().getNodeAttribute(element, "svr");
                // The LB the app is logged in through; when it is empty the run fails, since there
                // is nothing to compare against.
                String currentLb= DataParseUtil.getLbUrl(context);

                if(!TextUtils.isEmpty(currentLb)){
                    // A missing or different device LB is replaced with the login LB. GET_LB is
                    // then re-queued after 1 s, so this repeats until the device reports the same
                    // LB or retryCount rounds have passed, after which the run fails. Each round
                    // creates a new IOTXmppDevice and destroys it at the end of the callback.
                    if(lb==null||!currentLb.equals(lb)){
                        SLog.i(tag, "##############lb不一致");
                        sendConfigBroadcast("获取LB与当前登录LB不一致，机器LB："+lb);
                        // lbRetryTimes starts at 0. With retryCount 12, rounds 1 to 12 send SetLb;
                        // on the 13th mismatch the value 12 passes the check and the run fails.
                        if(lbRetryTimes++>=retryCount){
                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"set lb error",null,null,sn,iotDeviceType);
                        }else{
                            // SetLb goes out on this round's device before the next GetLb is
                            // queued one second later.
                            setLB(currentLb,iotXmppDevice,deviceInfoGetLB);
                            Message message=new Message();
                            message.obj=deviceInfoGetLB;
                            message.what=GET_LB;
                            handler.sendMessageDelayed(message,1000);//延时1秒后重新获取LB
                        }
                    }else{
                        SLog.i(tag, "##############lb一致");
                        sendConfigBroadcast("获取LB与当前登录LB一致");
                        Message message=new Message();
                        message.obj=deviceInfoGetLB;
                        message.what=GET_DEVICEINFO;
                        handler.sendMessage(message);
                    }
                }else{
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"login_lb is null ,maybe need login",null,null,sn,iotDeviceType);
                }
                // Reached on every reply path, so each round's device is released whether it
                // matched, retried or failed.
                iotXmppDevice.Destroy();
            }

            @Override
            public void onErr(int err, String msg) {
                // An error stops the run and reports ctlSendTimeout whatever err was.
                stopSmartConfig();
                iotXmppDevice.Destroy();
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.ctlSendTimeout,msg+" getAndSetLbErr",null,null,sn,iotDeviceType);
            }
        });


    }

    //2.设置域名
    private int lbRetryTimes;
    /**
     * Shared 10-second delay and count of 12 for pingDevice and every control request after it;
     * retryCount also caps the LB rounds counted in lbRetryTimes, which startSmartConfig resets.
     */
    int delay = 10 * 1000;
    int retryCount = 12;

    /**
     * Sends SetLb with the login LB. The reply is not checked here; the next GetLb round in
     * getAndSetLb shows whether it took effect.
     */
    private void setLB(String lbUrl, final IOTXmppDevice iotXmppDevice, final DeviceInfo deviceInfo){

        Element root = DomUtils.getInstance().getDocument().createElement("ctl");
        root.setAttribute("td", "SetLb");
        root.setAttribute("svr", lbUrl);


        SLog.i(tag, "##############setlb");
        sendConfigBroadcast("设置新的LB："+lbUrl);

        // Both callbacks only log; the rest of the run does not wait on this request.
        iotXmppDevice.SendCtlWithCb(root, "", "", delay, retryCount, sendCtlAction, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element element) {

            }

            @Override
            public void onErr(int err, String msg) {

                SLog.i(tag, "##############setlb  over");
            }
        });
    }


    /**
     * pingDevice
     * @param jid
     */
    private  void directPing(final String jid) {
        // Pings the given jid at the GET_DEVICEINFO_DELAY interval with a count of 100.
        smartConfigPingDevice
                .setLoopConfig(GET_DEVICEINFO_DELAY, 100);
        smartConfigPingDevice.pingDevice(jid,
                new IOTCommonListener<String>() {

                    @Override
                    public void onSuccess(String t) {
                        // The direct path has no separate LAN stage, so the router and server
                        // steps are reported together.
                        smartConfigListener
                                .onWIFI_CONFIGING(WifiConfigStep.SCM0_ROUTER_CONNECT_OK);
                        smartConfigListener
                                .onWIFI_CONFIGING(WifiConfigStep.SCM0_SERVER_CONNECT_OK);

                        Message m = new Message();
                        // Code 2 leads the handler to getDeviceInfo with this jid.
                        m.what = 2;
                        m.obj = jid;
                        handler.sendMessage(m);

                    }

                    @Override
                    public void onFail(int LocalErrcode, String errMsg) {
                        smartConfigListener.onWIFI_CONFIG_FAIL(LocalErrcode,errMsg,null,null,sn,iotDeviceType);
                    }
                });
    }

    /**************************************************************添加用户--------*******************************************************************************************/
    //3.添加用户
    private void addUser(String currentUserJid, final DeviceInfo deviceInfo, final IOTXmppDevice iotXmppDevice){

        final String currentUserJid1=currentUserJid;
        // AddUser grants the current user jid on the device; a random id tags the request.
        Element root = DomUtils.getInstance().getDocument().createElement("ctl");
        root.setAttribute("id", RandomUtil.getReq_Resp_Id());
        root.setAttribute("td", "AddUser");
        root.setAttribute("jid", currentUserJid);

        sendConfigBroadcast("开始添加用户");
        iotXmppDevice.SendCtlWithCb(root, "", "", delay, retryCount, sendCtlAction, new SendCtlListener() {
            @Override
            public void onReceiveCtl(final Element element) {
                SLog.i(tag, "##############addUser:" + DomUtils.getInstance().element2Str(element));
                if (element != null) {
                    // An ok reply, or a reply with errno 6, goes on to setAC; any other reply
                    // fails with the adduser permission error.
                    if ("ok".equals(element.getAttribute("ret"))) {
                        setAC(currentUserJid1,deviceInfo,iotXmppDevice);
                    }else{
                        if(element.hasAttribute("errno")&&"6".equals(element.getAttribute("errno"))){
                            setAC(currentUserJid1,deviceInfo,iotXmppDevice);
                        }else{
                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_adduser,"adduser error",null,null,sn,iotDeviceType);
                            iotXmppDevice.Destroy();
                        }

                    }
                } else {
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"adduser error",null,null,sn,iotDeviceType);
                    iotXmppDevice.Destroy();
                }
            }

            @Override
            public void onErr(int err, String msg) {
                iotXmppDevice.Destroy();
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.ctlSendTimeout, "addUser" + msg, null, null, sn, iotDeviceType);

            }
        });
    }

    //4.设置权限
    private void getACS(IOTXmppDevice iotXmppDevice, SendCtlListener sendCtlListener){
        // Requests the device's access-control list; the reply is matched on ACS and handed to the
        // caller's listener.
        Element root = DomUtils.getInstance().getDocument().createElement("ctl");
        root.setAttribute("td", "GetACS");
        iotXmppDevice.SendCtlWithCb(root, "", "ACS", delay, retryCount, sendCtlAction, sendCtlListener);
    }

    /**
     * Reads the access list with GetACS, grants every listed entry to the user with SetAC, then
     * goes on to setAccessControl. Each failure path destroys the device and reports to the
     * listener.
     */
    private void setAC(String currentUserJid, final DeviceInfo deviceInfo, final IOTXmppDevice iotXmppDevice){

        final String currentUserJid1=currentUserJid;
        sendConfigBroadcast("添加用户成功");
        sendConfigBroadcast("开始获取用户权限");
        // One Document builds both the acs list and the SetAC request, so the list can be appended
        // under the ctl element.
        final Document document=DomUtils.getInstance().getDocument();
        getACS(iotXmppDevice,new SendCtlListener() {


            @Override
            public void onReceiveCtl(Element element) {
                if(element!=null){
                    sendConfigBroadcast("获取用户权限成功");
                    NodeList nChilds = element.getChildNodes();
                    Element rootElement = document.createElement("acs");
                    if (nChilds != null && nChilds.getLength() > 0) {
                        // Each child's n attribute becomes an allowed entry. For example, children
                        // with n="x" and n="y" yield acs holding ac name="x" allow="1" and ac
                        // name="y" allow="1".
                        for (int i = 0; i < nChilds.getLength(); i++) {
                            Node childNode = nChilds.item(i);
                            String n = DomUtils.getInstance().getNodeAttribute(childNode, "n");
                            Element ac = document.createElement("ac");
                            ac.setAttribute("name", n);
                            ac.setAttribute("allow", "1");
                            rootElement.appendChild(ac);
                        }
                    }
                    Element root = document.createElement("ctl");
                    root.setAttribute("id", RandomUtil.getReq_Resp_Id());
                    root.setAttribute("td", "SetAC");
                    root.setAttribute("jid", currentUserJid1);
                    root.appendChild(rootElement);

                    sendConfigBroadcast("开始设置用户权限");
                    iotXmppDevice.SendCtlWithCb(root, "", "", delay, retryCount, sendCtlAction, new SendCtlListener() {
                        @Override
                        public void onReceiveCtl(Element element) {
                            SLog.i(tag, "##############setAC:" + DomUtils.getInstance().element2Str(element));
                            if (element != null) {
                                // Only ret="ok" goes on; any other ret fails with the SetAC
                                // permission error.
                                if ("ok".equals(element.getAttribute("ret"))) {

                                    sendConfigBroadcast("设置用户权限成功");

                                    setAccessControl(deviceInfo,iotXmppDevice);
                                }else{
                                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_SetAC,"setAC error",null,null,sn,iotDeviceType);
                                    iotXmppDevice.Destroy();
                                }
                            } else {
                                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"setAC error",null,null,sn,iotDeviceType);
                                iotXmppDevice.Destroy();
                            }
                        }

                        @Override
                        public void onErr(int err, String msg) {
                            iotXmppDevice.Destroy();
                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.ctlSendTimeout,"setAC:"+msg,null,null,sn,iotDeviceType);
                        }
                    });



                }else{
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"getACS error",null,null,sn,iotDeviceType);
                    iotXmppDevice.Destroy();
                }

            }

            @Override
            public void onErr(int err, String msg) {
                iotXmppDevice.Destroy();
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.ctlSendTimeout,"getACS:"+msg,null,null,sn,iotDeviceType);
            }
        });

    }

    //5.设置权限开关
    private void setAccessControl(final DeviceInfo deviceInfo, final IOTXmppDevice iotXmppDevice){

        // Turns access control on (enable="1"). On ok it registers the device with the cloud and
        // reports the final result.
        sendConfigBroadcast("开始设置权限开关");
        Element root = DomUtils.getInstance().getDocument().createElement("ctl");
        root.setAttribute("id", RandomUtil.getReq_Resp_Id());
        root.setAttribute("td", "SetAccessControl");
        root.setAttribute("enable", "1");
        iotXmppDevice.SendCtlWithCb(root, "", "", delay,
                retryCount, sendCtlAction, new SendCtlListener() {
                    @Override
                    public void onReceiveCtl(Element element) {
                        SLog.i(tag, "##############setAccessControl:" + DomUtils.getInstance().element2Str(element));
                        // Destroyed first, because the remaining step goes through the HTTP API
                        // rather than this device.
                        iotXmppDevice.Destroy();

                        if(element!=null){
                            if ("ok".equals(element.getAttribute("ret"))) {
                                sendConfigBroadcast("权限开关设置 成功");
                                sendConfigBroadcast("开始添加设备");
                                smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM0_DEVICE_CONFIG_OK);
                                //添加设备
                                IOTDiscoveryDevicesApi iotDiscoveryDevicesApi = new IOTDiscoveryDevicesApi();
                                DeviceInfo_Private deviceInfo_private=new DeviceInfo_Private();
                                deviceInfo_private.id=deviceInfo.getJid();
                                // The cloud record takes the jid and the class read from the
                                // device's reply.
                                deviceInfo_private.cls=deviceInfo.getDeviceType();
                                iotDiscoveryDevicesApi.updateDevice(context, deviceInfo_private, new IOTCommonListener<String>() {
                                    @Override
                                    public void onSuccess(String t) {
                                        sendConfigBroadcast("添加设备成功");
                                        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM0_CLOUD_CONFIG_OK);
                                        // Final success is reported only after the cloud update
                                        // succeeds.
                                        smartConfigListener.onWIFI_CONFIG_OK(null,sn,iotDeviceType);
                                    }

                                    @Override
                                    public void onFail(int LocalErrcode, String errMsg) {
                                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_AddDeviceFail,errMsg,null,null,sn,iotDeviceType);
                                    }
                                });
                            } else {
                                // Includes the device's errno in the message so the failure can be
                                // traced.
                                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_SetAccessControl,"setAccessControl error"+",errno:"+element.getAttribute("errno"),null,null,sn,iotDeviceType);
                            }
                        }else{
                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"setAccessControl error",null,null,sn,iotDeviceType);
                        }
                    }

                    @Override
                    public void onErr(int err, String msg) {
                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.ctlSendTimeout,"SetAccessControl:"+msg,null,null,sn,iotDeviceType);
                        iotXmppDevice.Destroy();
                    }
                });
    }

    /**
     * Sends progress text as a broadcast with the action field and a status extra, separate from
     * the listener callbacks.
     */
    private void sendConfigBroadcast(String status){
        Intent intent = new Intent(action);
        intent.putExtra("status",status);
        context.sendBroadcast(intent);
    }
}
