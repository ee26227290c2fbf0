/*
 * Drives Wi-Fi setup of a device in two stages. It first runs an ESPTouch broadcast of the phone's
 * SSID and password while also broadcasting an XML GetDeviceInfo request. If no newly configured
 * device answers in time, it joins the device's own access point and sends the credentials there
 * directly. Every request is a ctl XML text framed by getBufferData in a four-byte header with a
 * CRC-8 checksum, and GetDeviceInfo replies become DeviceInfo objects through parseDeviceInfo.
 * Once a device accepts SetSlkParam it is told to reboot, registered through updateDevice and
 * confirmed before onWIFI_CONFIG_OK. The nested callbacks share ssid, password, sn, iotDeviceType
 * and the isRcvData and isFindDevice flags.
 */
package com.elnolor.lib_iot_client.smartconfigv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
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
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.smartconfig.localNet_config.XmlHelper;
import com.elnolor.lib_iot_client.smartconfig.remoteNet_config.SmartConfigPingDevice;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.EspWifiAdminSimple;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.EsptouchTask;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.IEsptouchListener;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.IEsptouchResult;
import com.elnolor.lib_iot_client.smartconfigv2.esptouch.IEsptouchTask;
import com.elnolor.lib_iot_client.smartconfigv2.udpconnecter.GetDeviceInfoClient;
import com.elnolor.lib_iot_client.smartconfigv2.udpconnecter.SetSlkParamClient;
import com.elnolor.lib_iot_client.smartconfigv2.wificonnecter.ConnectWifiManager;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.RandomUtil;
import com.elnolor.lib_iot_client.util.SLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/*
逻辑说明：
1、搜索局域网是否有新设备->连接上Jid->连接上xmpp->显示发配成功
2、连接ap，获取slk数据->设置ssid，用户名->切回原wifi->搜索局域网是否有同jid新设备->连接上Jid->连接上xmpp->显示发配成功
 */
public class SmartConfigerManagerV2 implements SmartConfigerCtx {
    /**
     * Log tag shared by the static helpers and the instance code.
     */
    private static String TAG = "SmartConfigerManagerV2";
    Context context;

    /**
     * Flag read by crc8: 0 means crc8_table must be built before the next lookup, 1 means it is
     * ready; static, so shared by every instance.
     */
    private static int made_table = 0;
    /**
     * 256-entry lookup table for the CRC-8 used by getBufferData; entry i is the checksum of the
     * single byte i, so entry 1 is 0x07.
     */
    private static byte[] crc8_table = new byte[256];

    /**
     * Timeout handed to the first GetDeviceInfo broadcast in startSmartConfigPlusAndAp; the AP
     * stages and the router check pass 60 instead.
     */
    private static int smartConfigTimeout = 90;//默认超时时间
    private EspWifiAdminSimple mWifiAdmin;
    private IEsptouchTask mEsptouchTask;
    SmartConfigListener smartConfigListener;

    SmartConfigPingDevice smartConfigPingDevice;

    String id;
    String ssid;
    String password;
    String deviceType;
    IOTDeviceType iotDeviceType;

    private final int DI = 7;

    /**
     * Callback currently registered by transWifiData, kept so the next call can unregister it;
     * null when none is registered.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Keeps the context; every singleton client and the network binding are obtained through it.
     */
    public SmartConfigerManagerV2(Context context) {
        this.context = context;
    }

    /**
     * Does no preparation: the listener, if one is given, is answered at once with an empty
     * string.
     */
    @Override
    public void PreSmartConfig(String id, String ssid, String password, EcoRobotResponseListener<String> ecoRobotResponseListener) {
        if(ecoRobotResponseListener!=null) {
            ecoRobotResponseListener.onResult("");
        }
    }

    /**
     * Stores the target network and device type for the later stages, starts the ESPTouch and
     * broadcast search with the AP fallback enabled, and then registers the Wi-Fi network
     * callback. The realm string is mapped to an IOTDeviceType here, but a device reply later
     * overwrites sn and iotDeviceType.
     */
    @Override
    public void startSmartConfig(String id, String ssid, String password, String deviceType) {
        this.id = id;
        this.ssid = ssid;
        this.password = password;
        this.deviceType = deviceType;
        iotDeviceType = IOTDeviceType.getEnumFromRealm(deviceType);

        // A fresh ping helper for each run; checkXmppIsConnectAndPing uses it once the device has
        // answered.
        smartConfigPingDevice = new SmartConfigPingDevice();

        startSmartConfigPlusAndAp( true);



        transWifiData(context,true);
    }

    /**
     * Halts every stage: the Wi-Fi connect attempt, the GetDeviceInfo broadcast, the unicast
     * client used for SetSlkParam and the ESPTouch task, then drops the process network binding.
     * The success paths call it before addDevice, so the router check in checkIsConnectedRouter
     * starts its broadcast after everything else has been stopped.
     */
    @Override
    public void stopSmartConfig() {
        ConnectWifiManager.getInstance(context).stopConnWifi();
        GetDeviceInfoClient.getInstance(context).stopUdpConn();
        SetSlkParamClient.getInstance(context,null).stopUdpConn();
        if (mEsptouchTask != null) {
            mEsptouchTask.interrupt();
        }
        transWifiData(context,false);
    }

    /**
     * Pings the realm's XMPP connection and restarts the IotService connection when the ping
     * fails; either outcome stops the ping task.
     */
    private void checkXmppIsConnectAndPing() {
        SLog.i(TAG, "###########检查xmpp连接");
        // The loop settings are applied before pingDevice and pass straight through to
        // SmartConfigPingDevice.
        smartConfigPingDevice.setLoopConfig(10000L, 1);
        smartConfigPingDevice.pingDevice(IotService.realm, new IOTCommonListener<String>() {

            @Override
            public void onSuccess(String s) {
                SLog.i(TAG, "###########xmpp连接良好");
                smartConfigPingDevice.stopTask();
            }

            @Override
            public void onFail(int i, String s) {
                SLog.i(TAG, "###########xmpp连接异常开始重连");
                IotService.getInst(context).startConn();
                smartConfigPingDevice.stopTask();
            }
        });
    }


    /**
     * Background task running ESPTouch. The params must be, in order: the SSID, the BSSID, the
     * password, "YES" for a hidden SSID (any other value means visible), and the number of results
     * to wait for as a decimal string.
     */
    private class EsptouchAsyncTask3 extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private final Object mLock = new Object();


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount = -1;
            // mEsptouchTask is assigned inside this block on the worker thread, so interrupt calls
            // from other methods reach the task only after this block has run; the lock belongs to
            // this task instance alone.
            synchronized (mLock) {
                // The SSID passes through getWifiConnectedSsidAscii before it reaches
                // EsptouchTask.
                String apSsid = mWifiAdmin.getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                String isSsidHiddenStr = params[3];
                String taskResultCountStr = params[4];
                boolean isSsidHidden = false;
                if (isSsidHiddenStr.equals("YES")) {
                    isSsidHidden = true;
                }
                // A non-numeric count string throws NumberFormatException here, on the worker
                // thread.
                taskResultCount = Integer.parseInt(taskResultCountStr);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword,isSsidHidden,context);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // executeForResults blocks this worker thread until the requested number of results
            // arrive or the task ends, and its list is handed to onPostExecute.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        /**
         * Only the first result decides: when it is neither cancelled nor failed, the loop walks
         * at most five results, so seven results give five lines and a trailing note of 2 more.
         */
        @Override
        protected void onPostExecute(List<IEsptouchResult> result) {
            IEsptouchResult firstResult = result.get(0);
            // check whether the task is cancelled and no results received
            if (!firstResult.isCancelled()) {
                int count = 0;
                // max results to be displayed, if it is more than maxDisplayCount,
                // just show the count of redundant ones
                final int maxDisplayCount = 5;
                if (firstResult.isSuc()) {
                    StringBuilder sb = new StringBuilder();
                    for (IEsptouchResult resultInList : result) {
                        sb.append("Esptouch success, bssid = "
                                + resultInList.getBssid()
                                + ",InetAddress = "
                                + resultInList.getInetAddress()
                                .getHostAddress() + "\n");
                        count++;
                        if (count >= maxDisplayCount) {
                            break;
                        }
                    }
                    if (count < result.size()) {
                        sb.append("\nthere's " + (result.size() - count)
                                + " more result(s) without showing\n");
                    }

                }
            }
        }
    }

    /**
     * Set on every EsptouchTask created by this manager; it takes no action for each added result.
     */
    private IEsptouchListener myListener = new IEsptouchListener() {



        @Override
        public void onEsptouchResultAdded(final IEsptouchResult result) {

        }
    };

    /**
     * Starts ESPTouch with the current BSSID and the hidden flag set, asking for one result, and
     * broadcasts GetDeviceInfo in parallel. If the broadcast fails or times out and isNeedApConfig
     * is true, startApConfig takes over.
     */
    protected void startSmartConfigPlusAndAp(final boolean isNeedApConfig) {
        mWifiAdmin = new EspWifiAdminSimple(context);

        if(mWifiAdmin.getWifiConnectedBssid()!=null){
            new EsptouchAsyncTask3().execute(ssid, mWifiAdmin.getWifiConnectedBssid(), password,
                    "YES", "1");
        }else {
            // Without a BSSID the failure is reported, yet the broadcast below still starts, so
            // the AP fallback can still run afterwards.
            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.comErr,"no bssid",null,null,sn,iotDeviceType);
        }

        getDeviceInfo(smartConfigTimeout, new UdpConnectionListener() {

            @Override
            public void onDataReceive(String thing, SocketAddress socketAddress) {
                // Replies that are not a DeviceInfo ctl, or that lack MID or class, come back null
                // and are skipped while the broadcast keeps running.
                final DeviceInfo deviceInfo = parseDeviceInfo(thing, socketAddress);

                if (deviceInfo == null) {
                    return;
                }

                // Devices replying with c="a" are skipped.
                if (!TextUtils.isEmpty(deviceInfo.c) && deviceInfo.c.equals("a")) {
                    //返回a的设备不处理
                    return;
                }

                // Only a reply with verify key "1" and c="s" counts as the newly configured
                // device; every other reply is ignored and the broadcast continues.
                if ((deviceInfo != null) && !TextUtils.isEmpty(deviceInfo.getVerifyKey()) && "1".equals(deviceInfo.getVerifyKey()) && "s".equals(deviceInfo.c)) {
                    // Stops the Wi-Fi connect attempt, the broadcast and ESPTouch but leaves
                    // SetSlkParamClient running, since the next step sends through it.
                    ConnectWifiManager.getInstance(context).stopConnWifi();
                    GetDeviceInfoClient.getInstance(context).stopUdpConn();
                    if (mEsptouchTask != null) {
                        mEsptouchTask.interrupt();
                    }

                    // sn and the device type are taken from the JID and replace the values set in
                    // startSmartConfig, so later failures report the actual device.
                    sn = DataParseUtil.parseSN(deviceInfo.getJid()).sn;
                    iotDeviceType = DataParseUtil.parseSN(deviceInfo.getJid()).iotDeviceType;
                    //检查xmpp连接状态，异常时重连
                    checkXmppIsConnectAndPing();

                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM_ROUTER_CONNECT_OK);
                    // The device is already on the router here, so SetSlkParam carries only the
                    // user and lb values, with no ssid or psk.
                    setSlkParam(false, 20, socketAddress, new UdpConnectionListener() {

                        @Override
                        public void onDataReceive(String s, SocketAddress socketAddress) {
                            SetSlkParamClient.getInstance(context, null).stopUdpConn();

                            // The outcome is read from the td attribute of the reply's root
                            // element: SetSlkParamOK, SetSlkParamFail, or anything else, which is
                            // reported as an error.
                            String td = DomUtils.getInstance().getNodeAttribute(DomUtils.getInstance().xml2Element(s), "td");
                            if ("SetSlkParamOK".equals(td)) {
                                // Sends SlkRbt, stops all stages, and registers the device through
                                // addDevice with isAp false.
                                SlkRbt(1, socketAddress);
                                //停止udp发包
                                stopSmartConfig();
                                smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM_DEVICE_CONFIG_OK);
                                addDevice(false, deviceInfo);

                            } else if ("SetSlkParamFail".equals(td)) {
                                String errno = DomUtils.getInstance().getNodeAttribute(DomUtils.getInstance().xml2Element(s), "errno");
                                String admin = DomUtils.getInstance().getNodeAttribute(DomUtils.getInstance().xml2Element(s), "admin");
                                // The admin value from the reply is embedded in a JSON-like
                                // message; a missing errno is reported as -1.
                                String fakeErrMsg = "{'admin':'" + admin + "','error':'permission denied'}";
                                smartConfigListener.onWIFI_CONFIG_FAIL(Integer.valueOf(TextUtils.isEmpty(errno) ? "-1" : errno), fakeErrMsg, null, null, sn, iotDeviceType);
                            } else {
                                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "error td", null, null, sn, iotDeviceType);
                            }
                        }

                        @Override
                        public void onFail(int i, String s) {
                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_SCM_DEVICE_CONFIG_FAIL, "SCM_DEVICE_CONFIG_FAIL", null, null, sn, iotDeviceType);
                        }
                    });
                }

            }

            // The broadcast ended without a matching device: ESPTouch and the broadcast are
            // stopped before choosing between the AP fallback and a router-connect failure.
            @Override
            public void onFail(int i, String s) {
                //取消配网任务
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
                GetDeviceInfoClient.getInstance(context).stopUdpConn();

                // startSmartConfig always passes true, so a timeout there leads into AP mode.
                if (isNeedApConfig) {
                    //如果是从Plus中调用,那就开始执行ap配网
                    startApConfig();
                } else {
                    smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_SCM_ROUTER_CONNECT_FAIL, "SCM_ROUTER_CONNECT_FAIL", null, null, sn, iotDeviceType);
                }

            }
        });
    }

    //1、连接上ap就删除广播包里的回调
    private void startApConfig() {
        // Asks the user to join the device AP, then starts a Wi-Fi connection with a 60-second
        // limit, passing "ELNOLOR_" and 12 as network arguments and an empty password;
        // connectPreWifi fills the same position as 12 with the SSID's length.
        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP);

        ConnectWifiManager.getInstance(context).startConnWifi(60 * 1000, "ELNOLOR_", 12, "", new IOTCommonListener<Object>() {

            @Override
            public void onSuccess(Object o) {
                smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_CONFIGURING);

                // After joining the AP every earlier client is stopped, so no broadcast or
                // ESPTouch traffic runs beside the direct exchange.
                if (mEsptouchTask != null) {
                    mEsptouchTask.interrupt();
                }
                GetDeviceInfoClient.getInstance(context).stopUdpConn();
                SetSlkParamClient.getInstance(context, null).stopUdpConn();

                // Reset on each AP attempt so that the first usable reply of this attempt is
                // handled.
                isRcvData = false;
                getDeviceInfoBySingle(60, new UdpConnectionListener() {

                    @Override
                    public void onDataReceive(String s, SocketAddress socketAddress) {
                        // isRcvData lets only the first parseable DeviceInfo reply start
                        // SetSlkParam; later replies to the same request are dropped.
                        if (!isRcvData) {
                            final DeviceInfo deviceInfo = parseDeviceInfo(s, socketAddress);
                            if (deviceInfo == null) {
                                return;
                            }
                            isRcvData = true;
                            //ap连接好了后广播发slk过去修改ssid，和key
                            SetSlkParamClient.getInstance(context, null).stopUdpConn();

                            sn = DataParseUtil.parseSN(deviceInfo.getJid()).sn;
                            iotDeviceType = DataParseUtil.parseSN(deviceInfo.getJid()).iotDeviceType;

                            // In AP mode the device is not yet on the router, so ssid and psk are
                            // sent along with user and lb.
                            setSlkParam(true, 20, socketAddress, new UdpConnectionListener() {

                                @Override
                                public void onDataReceive(String s, SocketAddress socketAddress) {
                                    SetSlkParamClient.getInstance(context, null).stopUdpConn();

                                    String td = DomUtils.getInstance().getNodeAttribute(DomUtils.getInstance().xml2Element(s), "td");
                                    if ("SetSlkParamOK".equals(td)) {
                                        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_DEVICE_CONFIG_OK);
                                        // After the reboot command the phone rejoins the saved
                                        // network before the device is looked up and registered.
                                        SlkRbt(1, socketAddress);

                                        //先断开ap，换回路由器，再进行db保存
                                        connectPreWifi(new IOTCommonListener<Object>() {

                                            @Override
                                            public void onSuccess(Object o) {
                                                GetDeviceInfoClient.getInstance(context).stopUdpConn();

                                                // Broadcasts GetDeviceInfo on the router for the
                                                // device that was just configured; replies from
                                                // other JIDs are ignored until the request times
                                                // out.
                                                getDeviceInfo(60, new UdpConnectionListener() {

                                                    @Override
                                                    public void onDataReceive(String s, SocketAddress socketAddress) {
                                                        DeviceInfo replyInfo = parseDeviceInfo(s, socketAddress);
                                                        // The match is exact JID equality with the device
                                                        // that answered on the AP.
                                                        if (replyInfo != null && replyInfo.getJid().equals(deviceInfo.getJid())) {
                                                            GetDeviceInfoClient.getInstance(context).stopUdpConn();
                                                            smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_CONFIGURING1);
                                                            stopSmartConfig();
                                                            addDevice(true, deviceInfo);
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(int i, String s) {
                                                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_APM_ROUTER_CONNECT_FAIL, "CheckConnectRouter timeout", null, null, sn, iotDeviceType);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFail(int i, String s) {
                                                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_Connect_Ap_FAIL, "switch prewifi err," + s, null, null, sn, iotDeviceType);
                                            }
                                        });

                                    } else if ("SetSlkParamFail".equals(td)) {
                                        String errno = DomUtils.getInstance().getNodeAttribute(DomUtils.getInstance().xml2Element(s), "errno");
                                        String admin = DomUtils.getInstance().getNodeAttribute(DomUtils.getInstance().xml2Element(s), "admin");
                                        String fakeErrMsg = "{'admin':'" + admin + "','error':'permission denied'}";
                                        smartConfigListener.onWIFI_CONFIG_FAIL(Integer.valueOf(TextUtils.isEmpty(errno) ? "-1" : errno), fakeErrMsg, null, null, sn, iotDeviceType);
                                    } else {
                                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "error td", null, null, sn, iotDeviceType);
                                    }
                                }

                                @Override
                                public void onFail(int i, String s) {
                                    //失败时切回原wifi
                                    connectPreWifi(null);
                                     // The return to the previous network is started without a
                                     // listener, so this failure is reported without waiting for
                                     // it.
                                     smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_APM_DEVICE_CONFIG_FAIL,"APM_DEVICE_CONFIG_FAIL",null,null,sn,iotDeviceType);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        // Also reached when the host in iot.lan.host cannot be resolved, since
                        // getDeviceInfoBySingle reports that through onFail.
                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "GetDeviceInfo timeout", null, null, sn, iotDeviceType);
                    }
                });
            }

            @Override
            public void onFail(int i, String s) {
                // Joining the device AP failed; no further stage is started.
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_Connect_Ap_FAIL, "ConnectAp err," + s, null, null, sn, iotDeviceType);
            }
        });
    }

    /**
     * Must be called before startSmartConfig, since every stage calls this listener without a null
     * check.
     */
    @Override
    public void registSmartConfigListener(SmartConfigListener smartConfigListener) {
        this.smartConfigListener = smartConfigListener;
    }

    /**
     * Broadcasts the GetDeviceInfo request, framed by getBufferData, through the shared
     * GetDeviceInfoClient; the listener gets each reply as text with its sender address, or onFail
     * when the client gives up.
     */
    private void getDeviceInfo(int timeout, UdpConnectionListener udpConnectionListener) {
        //组装获取设备信息xml文本
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY) + "@users.example";

        //发送getdeviceinfo广播
        String getDeviceInfoXml = "<su id=\'123\' " + "from=\'" + userId + "\' xmlns=\'com:ctl\'><ctl td=\"GetDeviceInfo\"/></su>";
        byte[] getDeviceInfoBuf = getBufferData(getDeviceInfoXml);
        GetDeviceInfoClient.getInstance(context).startUdpConn(timeout, getDeviceInfoBuf, udpConnectionListener);
    }

    /**
     * Same request as getDeviceInfo, sent to a single address instead: the host from the
     * iot.lan.host system property, or its default, on port 1900, through SetSlkParamClient.
     */
    private void getDeviceInfoBySingle(int timeout, UdpConnectionListener udpConnectionListener) {
        //组装获取设备信息xml文本
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY) + "@users.example";

        //向设备ap地址发送getdeviceinfo
        String getDeviceInfoXml = "<su id=\'123\' " + "from=\'" + userId + "\' xmlns=\'com:ctl\'><ctl td=\"GetDeviceInfo\"/></su>";
        byte[] getDeviceInfoBuf = getBufferData(getDeviceInfoXml);
        try {
            // A host that cannot be resolved is turned into onFail with ErrCode.comErr instead of
            // an exception.
            InetSocketAddress sendSocketAddress = new InetSocketAddress(InetAddress.getByName(System.getProperty("iot.lan.host", "192.168.5.1")), 1900);
            SetSlkParamClient.getInstance(context, sendSocketAddress).startUdpConn(timeout, getDeviceInfoBuf, udpConnectionListener);
        } catch (Exception e1) {
            e1.printStackTrace();
            udpConnectionListener.onFail(ErrCode.comErr, e1.getMessage());
        }
    }

    //ssid和psk经strSpecialMg处理后写入xml
    private void setSlkParam(boolean isSsidAndPassword, int timeout, SocketAddress socketAddress, UdpConnectionListener udpConnectionListener) {
        // Sends SetSlkParam to the device that replied: always the user id and the lb URL, plus
        // ssid and psk only when isSsidAndPassword is true.
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY) + "@users.example";
        String lb = DataParseUtil.getLbUrl(context);
        String slkxml = isSsidAndPassword ?
                "<ctl td='SetSlkParam' ssid='" + DataParseUtil.strSpecialMg(ssid) + "' psk='" + DataParseUtil.strSpecialMg(password) + "' user='" + userId + "' lb='" + lb + "'/>" :
                "<ctl td='SetSlkParam'  user='" + userId + "' lb='" + lb + "'/>";
        try {
            // The target host comes from the reply's address text: splitting on ':' and removing
            // '/' turns "/host:port" into "host", and the port becomes 3232. Any exception, such
            // as an unresolvable host, is reported through onFail with
            // SmartConfigNet_SCM_DEVICE_CONFIG_FAIL.
            String[] Ssid = socketAddress.toString().split(":");
            InetSocketAddress sendSocketAddress = new InetSocketAddress(InetAddress.getByName(Ssid[0].replace("/", "")), 3232);
            SetSlkParamClient.getInstance(context, sendSocketAddress).startUdpConn(timeout, getBufferData(slkxml), udpConnectionListener);
        } catch (Exception e) {
            udpConnectionListener.onFail(ErrCode.SmartConfigNet_SCM_DEVICE_CONFIG_FAIL, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends SlkRbt to port 3232 of the replying host, resolved as in setSlkParam; the listener is
     * null and the timeout 1, and exceptions are only printed.
     */
    private void SlkRbt(int timeout, SocketAddress socketAddress) {
        try {
            String[] Ssid = socketAddress.toString().split(":");
            InetSocketAddress sendSocketAddress = new InetSocketAddress(InetAddress.getByName(Ssid[0].replace("/", "")), 3232);
            SetSlkParamClient.getInstance(context, sendSocketAddress).startUdpConn(timeout, getBufferData("<ctl td='SlkRbt'/>"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the device through updateDevice with its JID as id, its class as cls and an empty
     * nickname; DataParseUtil.parseSN runs on the object first, and checkIsConnectedRouter later
     * reads its sn and realm.
     */
    private void addDevice(boolean isAp, final DeviceInfo deviceInfo) {
        IOTDiscoveryDevicesApi discoveryDevicesApi = new IOTDiscoveryDevicesApi();
        final DeviceInfo_Private deviceInfoPrivate = new DeviceInfo_Private();
        deviceInfoPrivate.id = deviceInfo.getJid();
        deviceInfoPrivate.cls = deviceInfo.getDeviceType();
        deviceInfoPrivate.nickname = "";

        DataParseUtil.parseSN(deviceInfoPrivate);
        discoveryDevicesApi.updateDevice(context, deviceInfoPrivate, new IOTCommonListener<String>() {

            @Override
            public void onSuccess(String s) {
                // The progress step depends on the path: APM_CONFIGURING2 for AP mode,
                // SCM_CLOUD_CONFIG_OK for the broadcast mode.
                if (isAp) {
                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_CONFIGURING2);
                } else {
                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.SCM_CLOUD_CONFIG_OK);
                }
                // AP mode has already seen the device on the router, so it reports success through
                // message 1 after 5000 ms; the broadcast mode first waits for the rebooted device
                // to answer on the LAN.
                if (isAp) {
                    handler.sendEmptyMessageDelayed(1, 5000);
                } else {
                    checkIsConnectedRouter(deviceInfoPrivate);
                }
            }

            @Override
            public void onFail(int i, String s) {
                // Any updateDevice failure ends the run with
                // SmartConfigNetPermisionDenied_AddDeviceFail and the message it received.
                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_AddDeviceFail, s, null, null, sn, iotDeviceType);
            }
        });
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this manager. Message 1 reports success at once; message 2 carries a
     * DeviceInfo_Private and reports success after a GetWKVer query over XMPP.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    smartConfigListener.onWIFI_CONFIG_OK(null, sn, iotDeviceType);
                    break;
                case 2:
                    DeviceInfo_Private deviceInfoPrivate = (DeviceInfo_Private) msg.obj;
                    IOTDeviceInfo iotDeviceInfo=new IOTDeviceInfo();
                    iotDeviceInfo.sn=deviceInfoPrivate.sn;
                    iotDeviceInfo.iotDeviceType=IOTDeviceType.getEnumFromRealm(deviceInfoPrivate.realm);
                    // A temporary XMPP device is built from the registered sn and realm for this
                    // one query and destroyed in both callbacks.
                    final IOTXmppDevice iotXmppDevice =new IOTXmppDevice(IOTClient.getInstance(context),iotDeviceInfo,context);

                    Element element=DomUtils.getInstance().getDocument().createElement("ctl");
                    element.setAttribute("td","GetWKVer");
                    element.setAttribute("id", RandomUtil.getReq_Resp_Id());
                    // Waits for a WKVer reply, with 3000 and 10 passed through to SendCtlWithCb.
                    // Success is reported whether the query answers or fails, so this step never
                    // ends in a configuration failure.
                    iotXmppDevice.SendCtlWithCb(element, "", "WKVer", 3000, 10, new SendCtlListener() {
                        @Override
                        public void onReceiveCtl(Element getWKVer) {
                            smartConfigListener.onWIFI_CONFIG_OK(null, sn, iotDeviceType);
                            iotXmppDevice.Destroy();
                        }

                        @Override
                        public void onErr(int errCode, String errMsg) {
                            smartConfigListener.onWIFI_CONFIG_OK(null, sn, iotDeviceType);
                            iotXmppDevice.Destroy();
                        }
                    });
                    break;
            }
        }
    } ;

    /**
     * Serial number reported with every failure; empty until a device reply has been parsed.
     */
    String sn = "";
    /**
     * Broadcasts GetDeviceInfo with timeout 60 and waits for the rebooted device. The reply text
     * and JID must contain its sn and the verify key must be "0", unlike the "1" expected before
     * configuration. The first match stops the broadcast and posts message 2.
     */
    private void checkIsConnectedRouter(final DeviceInfo_Private deviceInfoPrivate) {
        getDeviceInfo(60, new UdpConnectionListener() {

            @Override
            public void onFail(int i, String s) {
                smartConfigListener.onWIFI_CONFIG_FAIL(i, s + "check rebBoot fail", null, null, deviceInfoPrivate.sn, IOTDeviceType.getEnumFromRealm(deviceInfoPrivate.realm));
            }

            @Override
            public void onDataReceive(String s, SocketAddress socketAddress) {
                if (!TextUtils.isEmpty(s) && s.contains(deviceInfoPrivate.sn)) {
                    final DeviceInfo deviceInfo = parseDeviceInfo(s, socketAddress);

                    if ((deviceInfo != null) && !TextUtils.isEmpty(deviceInfo.getVerifyKey()) && deviceInfo.getJid().contains(deviceInfoPrivate.sn) && "0".equals(deviceInfo.getVerifyKey())) {
                        // isFindDevice lets only one message 2 be posted, even when more matching
                        // replies arrive before the broadcast stops.
                        if (isFindDevice) {
                            return;
                        }
                        isFindDevice = true;
                        GetDeviceInfoClient.getInstance(context).stopUdpConn();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = deviceInfoPrivate;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Set once checkIsConnectedRouter has found the rebooted device.
     */
    boolean isFindDevice = false;

    /**
     * Guard for the AP stage; reset to false each time the device AP is joined.
     */
    boolean isRcvData = false;


    /**
     * Reconnects the phone to the network given to startSmartConfig, with a one-minute limit; ssid
     * must already be set there.
     */
    private void connectPreWifi(IOTCommonListener<Object> listener) {
        ConnectWifiManager.getInstance(context).startConnWifi(1 * 60 * 1000, ssid, ssid.length(), password, listener);
    }


    /**
     * Turns a reply into a DeviceInfo. The result is null unless td is "DeviceInfo" and both MID
     * and class elements exist; transformer, parser, SAX and I/O exceptions are printed and also
     * give null. MID becomes the JID, class the device type, and the optional wd text the verify
     * key.
     */
    private DeviceInfo parseDeviceInfo(String s, SocketAddress socketAddress) {
        DeviceInfo deviceInfo = null;
        try {
            XmlHelper xmlHelper = new XmlHelper();
            Document messageDoc = null;
            messageDoc = xmlHelper.createDocument(s);

            Document ctlDoc = xmlHelper.getCtlDoc(messageDoc);

            Element ctl = ctlDoc.getDocumentElement();
            String td = ctl.getAttribute("td");

            if (td.equals("DeviceInfo")) {
                NodeList wd = ctl.getElementsByTagName("wd");
                NodeList mid = ctl.getElementsByTagName("MID");
                NodeList classType = ctl.getElementsByTagName("class");

                if (mid.getLength() == 0 || classType.getLength() == 0) {
                    return null;
                }
                deviceInfo = new DeviceInfo();

                String code = DomUtils.getInstance().getNodeAttribute(ctl, "c");
                deviceInfo.c = code;

                if (wd.getLength() != 0) {
                    Element element1 = (Element) wd.item(0);
                    Node textNode = element1.getFirstChild();
                    String value = textNode.getNodeValue();
                    // A three-character wd value gets one leading zero, so "123" is stored as
                    // "0123"; other lengths are kept as they are.
                    if (3 == value.length()) {
                        value = "0" + value;
                    }
                    deviceInfo.setVerifyKey(value);
                }

                String extra = mid.item(0).getFirstChild().getNodeValue();

                String classtype = classType.item(0).getFirstChild().getNodeValue();
                deviceInfo.setJid(extra);
                deviceInfo.setDeviceType(classtype);
                if (socketAddress != null) {
                    // Strips the leading '/' and the ":port" from the address text, leaving only
                    // the host.
                    deviceInfo.setSrcIp(socketAddress.toString().split(":")[0].substring(1));
                }
            }
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    //包头4字节：'B'、0xA4、'Y'、crc8校验值，之后为数据
    private byte[] getBufferData(String slkxml) {
        // Resetting the table and its flag makes the first crc8 call rebuild the table for every
        // packet; an empty string keeps the checksum at 0 and never builds it.
        crc8_table = new byte[256];
        made_table = 0;
        byte[] head = {'B', (byte) 0xA4, 'Y', 0x00};
        byte[] data = slkxml.getBytes();
        byte[] sndData;
        int[] buf = new int[1024];
        byte checker = 0x00;
        // The checksum runs over the raw payload bytes in order, each step being table[crc ^
        // byte], and the payload is copied unchanged after the header, so the 18-byte "<ctl
        // td='SlkRbt'/>" becomes a 22-byte packet. getBytes uses the platform default charset, and
        // a payload longer than 1024 bytes throws ArrayIndexOutOfBoundsException in this loop.
        for (int i = 0; i < data.length; i++) {
            buf[i] = ((int) data[i]) + 0x78;
            checker = crc8(checker, data[i]);
        }
        head[3] = checker;
        sndData = new byte[data.length + 4];
        System.arraycopy(head, 0, sndData, 0, 4);
        System.arraycopy(data, 0, sndData, 4, data.length);
        return sndData;
    }

    /**
     * One table-driven step: XOR the running value with the next byte and look it up, masking with
     * 0xff so negative bytes index entries 128 to 255.
     */
    private byte crc8(byte crc, byte c) {
        byte data = (byte) (crc ^ c);

        if (made_table == 0)
            init_crc8();

        return crc8_table[data & 0xff];
    }

    /**
     * Builds each entry over 8 left shifts, XORing in 7 whenever the top bit was set before the
     * shift: a non-reflected CRC-8 with polynomial 0x07. For i = 1 the bit reaches 0x80 after
     * seven shifts and the eighth gives 0x07.
     */
    private void init_crc8() {
        crc8_table = new byte[256];
        if (made_table == 0) {
            for (int i = 0; i < 256; i++) {
                byte big = (byte) i;
                for (int j = 0; j < 8; j++)
                    big = (byte) ((Int2Boolean((big & 0x80)) ? 7 : 0) ^ big << 1);
                crc8_table[i] = (byte) (big & 0xff);
            }

            made_table = 1;
        }
    }

    /**
     * Nonzero gives true, zero gives false.
     */
    private boolean Int2Boolean(int a) {
        if (a != 0)
            return true;
        else
            return false;
    }

    /**
     * On API 21 and later, status true registers a callback for Wi-Fi networks that binds the
     * whole process to such a network once it is available, and false clears that binding. An
     * earlier callback is always unregistered first, so this instance keeps at most one
     * registered; below API 21 nothing happens.
     */
    @SuppressLint("NewApi")
    protected void transWifiData(Context context, boolean status) {
        //5.0后才提供的api
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
            if (!status) {
                ConnectivityManager.setProcessDefaultNetwork(null);
                return;
            }
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            //为builder添加属性
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            //自定义一个NetworkCallback对象
            networkCallback = new ConnectivityManager.NetworkCallback() {
                //请求网络成功回调
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    //把当前的进程绑定到Network（也就是连接上的WiFi）
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            };
            //注册网络变化回调
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }
    }

    //打开或关闭移动网络
    public static void setMobileData(Context pContext, boolean pBoolean) {
        // Toggles mobile data by reflection on setMobileDataEnabled(boolean); getDeclaredMethod
        // finds it only when the runtime ConnectivityManager class declares it itself, and any
        // exception is only printed and logged.
        try {
            ConnectivityManager conMgr = (ConnectivityManager) pContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> conMgrClass = conMgr.getClass(); // 获取类对象
            Class<?>[] argsClass = new Class[1];
            argsClass[0] = Boolean.TYPE;
            Method setMobileDataEnabledMethod = conMgrClass.getDeclaredMethod(
                    "setMobileDataEnabled", Boolean.TYPE);//获取方法，设置参数类型
            setMobileDataEnabledMethod.invoke(conMgr, pBoolean); // 调用setMobileDataEnabled方法
        } catch (Exception e) {
            e.printStackTrace();
            SLog.i(TAG, "移动数据设置错误: " + e.toString());
        }
    }

    //通过getMobileDataEnabled方法检测手机的移动数据是否打开，返回true或者false。
    public static boolean getMobileDataState(Context pContext, Object[] pArgs) {
        // Reads the mobile data state by reflection: with null pArgs the no-argument
        // getMobileDataEnabled is looked up and invoked, and any exception, including a missing
        // method, leads to the log line and false.
        try {
            ConnectivityManager conMgr = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> iConMgrClass = conMgr.getClass();
            Class<?>[] argsClass = null;
            if (pArgs != null) {
                argsClass = new Class[1];
                argsClass[0] = pArgs.getClass();
            }
            Method getMobileDataEnabledMethod = iConMgrClass.getMethod("getMobileDataEnabled", argsClass);
            boolean isOpen = (Boolean) getMobileDataEnabledMethod.invoke(conMgr, pArgs); // 调用方法获取移动数据状态
            return isOpen;
        } catch (Exception e) {
        }
        SLog.i(TAG, "得到移动数据状态出错");
        return false;
    }

}
