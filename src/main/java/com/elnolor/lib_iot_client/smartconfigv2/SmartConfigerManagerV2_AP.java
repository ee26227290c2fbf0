/*
 * Runs access-point provisioning of a device over UDP. It asks a fixed LAN host for its device
 * info, writes Wi-Fi credentials, a user and an lb value back to the answering address, and tells
 * the device to reboot. It then waits for the same device to answer a discovery request before
 * adding the device to the user's account. Progress and failures go to the registered
 * SmartConfigListener, and success is reported through a Handler five seconds after the account
 * update succeeds. Every UDP payload is framed by getBufferData, which puts a header and a CRC-8
 * in front of the XML.
 */
package com.elnolor.lib_iot_client.smartconfigv2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTDeviceType;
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
import com.elnolor.lib_iot_client.smartconfigv2.udpconnecter.GetDeviceInfoClient;
import com.elnolor.lib_iot_client.smartconfigv2.udpconnecter.SetSlkParamClient;
import com.elnolor.lib_iot_client.smartconfigv2.wificonnecter.ConnectWifiManager;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SmartConfigerManagerV2_AP implements SmartConfigerCtx {

    private static String TAG = "SmartConfigerManagerV2_AP";

    /**
     * Timeout value given to the first device-info request in startApConfig.
     */
    private static int smartConfigTimeout = 90;
    /**
     * The CRC-8 lookup table and its built flag are static and shared by every instance;
     * getBufferData clears both on each call, so the table is rebuilt for every message.
     */
    private static byte[] crc8_table = new byte[256];
    private static int made_table = 0;

    private final int DI = 7;

    Context context;

    public SmartConfigerManagerV2_AP(Context context){
        this.context = context;
    }

    String id;
    String ssid;
    String password;
    String sn = "";
    String deviceType;
    /**
     * Set from the device class in startSmartConfig and replaced by the type parsed from the
     * device's MID once a device answers.
     */
    IOTDeviceType iotDeviceType;

    /**
     * Dereferenced without null checks, so registSmartConfigListener must be called before
     * startSmartConfig.
     */
    SmartConfigListener  smartConfigListener;
    @Override
    public void PreSmartConfig(String account, String cwssid, String sn, final EcoRobotResponseListener<String> ecoRobotResponseListener) {
        // Does no preparation; it only reports an empty result at once when a listener is given.
        if(ecoRobotResponseListener!=null){
            ecoRobotResponseListener.onResult("");
        }
    }

    @Override
    public void startSmartConfig(String uid, String wifiId, String wifiPSK, String deviceClass) {
        this.id = uid;
        this.ssid = wifiId;
        this.password = wifiPSK;
        this.deviceType = deviceClass;
        iotDeviceType = IOTDeviceType.getEnumFromRealm(deviceType);
        startApConfig();

    }

    private void startApConfig() {
        smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_PLEASE_CONNECT_TO_DEVICE_AP);
        // Stops both client singletons so a run left over from an earlier attempt is not still
        // active; isRcvData is reset so the first reply of this run is accepted.
        GetDeviceInfoClient.getInstance(context).stopUdpConn();
        SetSlkParamClient.getInstance(context,null).stopUdpConn();
        isRcvData=false;
        // The first request is sent by SetSlkParamClient to a single host rather than through
        // GetDeviceInfoClient, which is why that client is stopped as soon as a device answers.
        getDeviceInfoBySingle(smartConfigTimeout, new UdpConnectionListener() {
            @Override
            public void onDataReceive(final String data, final SocketAddress socketAddress) {
                //收到第一个设备信息后，后续设备信息不再回调
                if(isRcvData){
                    return;
                }
                // Replies that are not DeviceInfo, or that lack MID or class, parse to null and
                // are skipped without ending the wait.
                final DeviceInfo deviceInfo = parseDeviceInfo(data,socketAddress);
                if(deviceInfo==null){
                    return;
                }
                isRcvData=true;
                SetSlkParamClient.getInstance(context,null).stopUdpConn();
                // sn and iotDeviceType from the device's MID are kept for every later listener
                // call in this run.
                sn = DataParseUtil.parseSN(deviceInfo.getJid()).sn;
                iotDeviceType = DataParseUtil.parseSN(deviceInfo.getJid()).iotDeviceType;
                // Writes the credentials to the address the device answered from, with a timeout
                // of 20.
                setSlkParam(true, 20,socketAddress, new UdpConnectionListener() {
                    @Override
                    public void onDataReceive(String data, SocketAddress socketAddress) {

                        SetSlkParamClient.getInstance(context,null).stopUdpConn();

                        Element ctlElement = DomUtils.getInstance().xml2Element(data);

                        String ctlTd = DomUtils.getInstance().getNodeAttribute(ctlElement, "td");
                        // Only SetSlkParamOK continues; the reboot request is sent with no
                        // listener and a timeout of 1, so its failures are only printed.
                        if ("SetSlkParamOK".equals(ctlTd)) {
                            SlkRbt(1,socketAddress);
                            smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_DEVICE_CONFIG_OK);
                        }else if ("SetSlkParamFail".equals(ctlTd)) {
                            String errno= DomUtils.getInstance().getNodeAttribute(ctlElement, "errno");
                            String admin= DomUtils.getInstance().getNodeAttribute(ctlElement, "admin");
                            // The failure text is a JSON-like string in single quotes that carries
                            // the device's admin attribute; an empty errno is reported as -1.
                            String errStr ="{'admin':'" + admin + "','error':'" + "permission denied" + "'}";
                            smartConfigListener.onWIFI_CONFIG_FAIL(Integer.valueOf(TextUtils.isEmpty(errno)?"-1":errno), errStr, null, null, sn, iotDeviceType);
                            return;

                        }
                        else{

                            smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "error td", null, null, sn, iotDeviceType);
                            return ;
                        }

                        // Runs discovery again with a timeout of 60; replies from other devices
                        // are ignored until the one with the same MID answers or the wait fails.
                        getDeviceInfo(60, new UdpConnectionListener() {
                            @Override
                            public void onDataReceive(String data, SocketAddress socketAddress) {
                                DeviceInfo deviceInfo1 = parseDeviceInfo(data, socketAddress);
                                //如果该设备的jid和一样则调用添加设备到个人主页接口
                                if (deviceInfo1 != null && deviceInfo1.getJid().equals(deviceInfo.getJid())) {
                                    GetDeviceInfoClient.getInstance(context).stopUdpConn();
                                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_CONFIGURING1);
                                    // stopSmartConfig also drops the process network binding
                                    // before the account update starts.
                                    stopSmartConfig();
                                    addDevice(true, deviceInfo);
                                }
                            }

                            @Override
                            public void onFail(int code, String error) {
                                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_APM_ROUTER_CONNECT_FAIL, "CheckConnectRouter timeout",null,null, sn, iotDeviceType);

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String message) {

                        smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNet_APM_DEVICE_CONFIG_FAIL, "APM_DEVICE_CONFIG_FAIL",null,null, sn, iotDeviceType);

                    }
                });

            }

            @Override
            public void onFail(int code, String message) {

                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetTimeout, "GetDeviceInfo timeout",null,null, sn, iotDeviceType);
            }
        });
    }


    /**
     * 连接需要配网的AP
     */
    private void connectPreWifi(IOTCommonListener<Object> connectWifiCallback){

        ConnectWifiManager connectWifiManager = new ConnectWifiManager(context);
        connectWifiManager.startConnWifi(1000L * 60, ssid, ssid.length(), password,connectWifiCallback);

    }

    /**
     * 写入ssid，password，user数据到设备
     * @param needWifi   为false时不写入wifi数据
     */
    private void setSlkParam(boolean needWifi, int timeout, SocketAddress serverAddress, UdpConnectionListener ecoUdpConnectionListenerecoUdpConnectionListener) {


        // The user field is the stored user id with a fixed domain suffix, the same value used as
        // "from" in the device-info requests.
        String user = String.valueOf(ParamKey.getParam(context, ParamKey.USERIDKEY));

        user = user + "@ecouser.net";


        String lb = DataParseUtil.getLbUrl(context);

        String msg = "";
        // When needWifi is false, ssid and psk are left out, so only the user and lb are written.
        if (needWifi) {
            msg = "<ctl td='SetSlkParam' ssid='" + DataParseUtil.strSpecialMg(ssid) + "' psk='" + DataParseUtil.strSpecialMg(password) + "' user='" + user + "' lb='" + lb + "'/>";
        } else {
            msg = "<ctl td='SetSlkParam'  user='" + user + "' lb='" + lb + "'/>";
        }


        try {
            InetAddress deviceIP = InetAddress.getByName(serverAddress.toString().split(":")[0].replace("/", ""));
            InetSocketAddress inetSocketAddress = new InetSocketAddress(deviceIP,3232);
            SetSlkParamClient.getInstance(context,inetSocketAddress).startUdpConn(timeout, getBufferData(msg),ecoUdpConnectionListenerecoUdpConnectionListener);
        } catch (Exception e) {
            // Resolution or send errors are reported through the same listener, so the caller has
            // a single failure path.
            ecoUdpConnectionListenerecoUdpConnectionListener.onFail(ErrCode.SmartConfigNet_SCM_DEVICE_CONFIG_FAIL,e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 设备重启
     */
    private void SlkRbt(int timeout, SocketAddress serverAddress) {
        try {
            String msg = "<ctl td='SlkRbt'/>";

            InetAddress deviceIP = InetAddress.getByName(serverAddress.toString().split(":")[0].replace("/", ""));
            InetSocketAddress inetSocketAddress = new InetSocketAddress(deviceIP,3232);
            SetSlkParamClient.getInstance(context,inetSocketAddress).startUdpConn(timeout, getBufferData(msg),null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 把一个设备添加到个人帐号下
     *
     */
    private void addDevice(final boolean isAp, DeviceInfo deviceInfo) {

        IOTDiscoveryDevicesApi deviceApi = new IOTDiscoveryDevicesApi();


        // Registers the device under the account with its MID as id, its class, and an empty
        // nickname; parseSN is then applied to this object.
        DeviceInfo_Private d = new DeviceInfo_Private();
        d.id = deviceInfo.getJid();
        d.cls = deviceInfo.getDeviceType();
        d.nickname = "";
        DataParseUtil.parseSN(d);

        deviceApi.updateDevice(context,d, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String data) {

                // Both steps run only in AP mode; the final OK is posted five seconds later
                // through the Handler.
                if (isAp) {
                    smartConfigListener.onWIFI_CONFIGING(WifiConfigStep.APM_CONFIGURING2);
                }
                if(isAp){
                    handler.sendEmptyMessageDelayed(1, 5000);
                }

            }

            @Override
            public void onFail(int errorType, String errorMsg) {

                smartConfigListener.onWIFI_CONFIG_FAIL(ErrCode.SmartConfigNetPermisionDenied_AddDeviceFail, errorMsg,null,null, sn,iotDeviceType);

            }
        });

    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this object, which must have one, and handleMessage runs on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // Message 1 is the only one sent, and it comes from addDevice.
            if(msg.what==1){
                smartConfigListener.onWIFI_CONFIG_OK(null,sn, iotDeviceType);
            }

        }
    };


    /**
     * 把xml协议转化成对象
     *
     */
    private DeviceInfo parseDeviceInfo(String xml, SocketAddress socketAddress) {
        DeviceInfo deviceInfo = null;
        try {
            XmlHelper xmlHelper = new XmlHelper();
            // Parse errors are caught below and leave the result null.
            Element e = xmlHelper.getCtlDoc(xmlHelper.createDocument(xml)).getDocumentElement();
            String ctlTd = e.getAttribute("td");

            if (ctlTd.equals("DeviceInfo")) {

                NodeList wd_nl = e.getElementsByTagName("wd"); //vk
                NodeList mid_nl = e.getElementsByTagName("MID"); //sn
                NodeList c_nl = e.getElementsByTagName("class");//class
                String errorCode = DomUtils.getInstance().getNodeAttribute(e, "c"); //errno

                // MID and class are both required; without either the method returns null.
                if (mid_nl.getLength() == 0 || c_nl.getLength() == 0) {
                    return deviceInfo;
                }

                deviceInfo = new DeviceInfo();

                deviceInfo.c = errorCode;

                if (wd_nl.getLength() != 0) {
                    String vk = wd_nl.item(0).getFirstChild().getNodeValue();
                    // A three-character verify key gets a leading zero, e.g. "123" becomes "0123";
                    // keys of other lengths pass through unchanged.
                    if (3 == vk.length()) {
                        deviceInfo.setVerifyKey("0" + vk);
                    } else {
                        deviceInfo.setVerifyKey(vk);
                    }
                }


                String jid = mid_nl.item(0).getFirstChild().getNodeValue();
                String deviceClass = c_nl.item(0).getFirstChild().getNodeValue();

                deviceInfo.setJid(jid);
                deviceInfo.setDeviceType(deviceClass);
                if (socketAddress != null) {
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


    /**
     * 通过组播请求device info
     */
    private void getDeviceInfo(int timeout, UdpConnectionListener ecoUdpConnectionListener) {

        String user = String.valueOf(ParamKey.getParam(context, ParamKey.USERIDKEY));

        user = user + "@ecouser.net";

        // The su id is the fixed value 123 for every request.
        String msg = "<su id='123' from='" + user + "' xmlns='com:ctl'><ctl td=\"GetDeviceInfo\"/></su>";

        // Goes through GetDeviceInfoClient with no target address, unlike getDeviceInfoBySingle.
        GetDeviceInfoClient.getInstance(context).startUdpConn(timeout, getBufferData(msg), ecoUdpConnectionListener);
    }

    private void getDeviceInfoBySingle(int timeout, UdpConnectionListener ecoUdpConnectionListener){
        String user = String.valueOf(ParamKey.getParam(context, ParamKey.USERIDKEY));

        user = user + "@ecouser.net";
        String msg = "<su id='123' from='" + user + "' xmlns='com:ctl'><ctl td=\"GetDeviceInfo\"/></su>";
        try {
            // The host can be overridden with the iot.lan.host system property; the request goes
            // to port 1900 on that host.
            InetAddress deviceIP = InetAddress.getByName(System.getProperty("iot.lan.host", "192.168.5.1"));
            InetSocketAddress inetSocketAddress = new InetSocketAddress(deviceIP,1900);
            SetSlkParamClient.getInstance(context,inetSocketAddress).startUdpConn(timeout, getBufferData(msg),ecoUdpConnectionListener);
        } catch (Exception e) {
            e.printStackTrace();
            // Resolution or send errors fail the listener with comErr.
            ecoUdpConnectionListener.onFail(ErrCode.comErr,e.getMessage());
        }

    }

    /**
     * Frame layout is three fixed header bytes, then the CRC-8 of the message bytes, then the
     * message bytes in the platform default charset; a 20-byte message gives a 24-byte buffer.
     */
    private  byte[] getBufferData(String msg) {
        // Clearing the table and the flag makes crc8 rebuild the table on the first byte of each
        // message.
        crc8_table = new byte[256];
        made_table = 0;
        byte buffer[] = null;
        // The CRC starts at 0 and is folded over every byte in order.
        byte crc = 0;
        byte[] data2 = msg.getBytes();

        int[] data = new int[1024];
        int len = data2.length;
        for (int i = 0; i < len; i++) {
            data[i] = data2[i] + 120;
            crc = crc8(crc, data2[i]);
        }

        buffer = new byte[data2.length + 4];

        buffer[0] = 66;
        buffer[1] = -92;
        buffer[2] = 89;
        buffer[3] = crc;
        for (int ix = 0; ix < data2.length; ix++) {
            buffer[ix + 4] = data2[ix];
        }


        return buffer;
    }


    private byte crc8(byte crc, byte c) {
        if (made_table == 0) {
            init_crc8();
        }
        // Table-driven CRC-8: XOR the byte into the running value and look the result up. Masking
        // with 0xff turns a negative byte into an index from 0 to 255.
        crc ^= c;
        crc = crc8_table[crc & 0xff];

        return crc;
    }

    private void init_crc8() {

        int i, j;

        int polynomial = 0x07;        /* polynomial as defined by x^8+x^2+x+1 */
        crc8_table = new byte[256];
        byte crc;

        if (made_table == 0) {
            for (i = 0; i < 256; i++) {
                crc = (byte) i;
                for (j = 0; j < 8; j++) {
                    // Shifts left eight times and XORs in the polynomial whenever the top bit was
                    // set. For i = 1 the bit reaches bit 7 after seven shifts and the eighth shift
                    // yields 0x07, so crc8_table[1] is 0x07.
                    crc = (byte) ((crc << 1) ^ ((Int2Boolean(crc & 0x80)) ? polynomial : 0));
                }
                crc8_table[i] = (byte) (crc & 0xFF);
            }
            made_table = 1;
        }

    }

    /**
     * Returns true for any non-zero value.
     */
    private boolean Int2Boolean(int _i) {
        if (_i == 0) {
            return false;
        } else {
            return true;
        }
    }



    /**
     *  安卓 5.0以下版本 不需要
     */
    @SuppressLint("NewApi")
    private void transWifiData(Context context, boolean isOn) {
        // Turning off clears the process-wide default network. Turning on registers a Wi-Fi
        // request whose onAvailable binds the process to each Wi-Fi network that becomes
        // available.
        if (Build.VERSION.SDK_INT >= 21) {
            if (!isOn) {
                ConnectivityManager.setProcessDefaultNetwork(null);
            } else {
                final ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                };
                manager.registerNetworkCallback(builder.build(), mNetworkCallback);
            }
        }
    }



    @Override
    public void stopSmartConfig() {
        // Stops both UDP client singletons and, on API 21 and later, clears the process default
        // network.
        GetDeviceInfoClient.getInstance(context).stopUdpConn();
        SetSlkParamClient.getInstance(context,null).stopUdpConn();
        transWifiData(context,false);
    }



    /**
     * Set by the first accepted DeviceInfo reply in startApConfig, so later replies to the same
     * request are dropped.
     */
    boolean isRcvData = false;
    @Override
    public void registSmartConfigListener(SmartConfigListener smartConfigListener) {
        this.smartConfigListener = smartConfigListener;
    }



}
