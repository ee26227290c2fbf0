/*
 * Wraps one IIOTDevice with request methods that each build a "ctl" XML element, send it with
 * SendCtlWithCb and turn the reply element into small result objects for an
 * EcoRobotResponseListener. Query methods read status, version, server, memory, network,
 * serial-port counters and sharing permissions. Command methods change status, servers, users and
 * access rights. Every request uses the same Document as an element factory and the same timeout
 * and retry values. A reply whose per-call listener is null goes to the DeviceListener set through
 * SetListener. ShareDevice chains AddUser, SetAC and an HTTP notification, and each step starts
 * only from the previous step's success callback.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IIOTDevice;
import com.elnolor.lib_iot_client.IOTNotifyType;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.SendCtlListener;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotAC;
import com.elnolor.lib_iot_client.robot.EcoRobotAccessControl;
import com.elnolor.lib_iot_client.robot.EcoRobotDCStatus;
import com.elnolor.lib_iot_client.robot.EcoRobotLb;
import com.elnolor.lib_iot_client.robot.EcoRobotNetInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.EcoRobotSysInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotUARTInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotUserInfo;
import com.elnolor.lib_iot_client.robot.EcoRobotWKVer;
import com.elnolor.lib_iot_client.robot.EcoRobotWifiConfig;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * No per-request state is kept in fields. Each method builds a fresh element and its own anonymous
 * callback, so the only values shared across requests are the device, context, timeout, retry
 * count, fallback listener and Document.
 */
public class EcoRobotWuKongProtocol {
    /**
     * Every request goes through this device. Its getDeviceInfo() also supplies the serial number
     * and realm put into share notifications.
     */
    IIOTDevice iotDevice;
    /**
     * Used only on the share path, to read the stored user id, the current jid, the auth data and
     * the notify URL, and to get the network request helper.
     */
    Context context;
    /**
     * Passed unchanged as the timeout argument of every SendCtlWithCb call in this class. Its
     * value is 10 * 1000 = 10000. Subclasses may change it because it is protected.
     */
    protected long timeout = 10*1000;
    /**
     * Retry count passed with every request, so changing it affects all methods at once.
     */
    protected int maxRetry = 1;
    /**
     * Fallback receiver. When a caller passes a null per-call listener, reply elements are
     * forwarded here unparsed and error callbacks are dropped.
     */
    protected DeviceListener deviceListener;
    /**
     * Used only to create elements with createElement. The created elements are never appended to
     * this document, so it does not grow from call to call.
     */
    protected Document doc;
    /**
     * Calls getApplicationContext on the argument directly, so a null context throws here. Keeping
     * the application context means this object never holds on to the caller's own context.
     */
    public EcoRobotWuKongProtocol(IIOTDevice device,Context context){
        this.iotDevice = device;
        this.context=context.getApplicationContext();
        // The Document is fetched once from the DomUtils singleton, and every later createElement
        // call in this class goes through it.
        doc = DomUtils.getInstance().getDocument();
    }

    /**
     * Stores the listener as the local fallback and also registers it on the device. The same
     * object can then receive both the replies forwarded by these methods and whatever the device
     * delivers on its own.
     */
    public void SetListener(DeviceListener listener){
        this.deviceListener = listener;
        iotDevice.SetListener(listener);
    }
    /**************************************quote*******************************/


    /**
     * 获取狗的状态
     * @param ecoRobotListener
     */
    public void GetDCStatus(final EcoRobotResponseListener ecoRobotListener){
        // No id attribute is set, unlike most queries. The reply is requested under the name
        // DCStatus, the same name SetDCStatus uses.
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetDCStatus");
        //不需要返回到指定的topic
        iotDevice.SendCtlWithCb(doc_ctl, "","DCStatus",timeout, maxRetry, new SendCtlListener() {
            // The callback captures ecoRobotListener, which is why the parameter is final. It runs
            // whenever SendCtlWithCb delivers the reply, not during this call.
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                // With no per-call listener the raw reply is forwarded to deviceListener, if one
                // is set. Nothing is parsed in that case.
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                // Unlike the isOK-based methods, the ret attribute is never checked here. Every
                // child of the reply becomes one status entry, whatever kind of node it is.
                NodeList tempList = ctl_resp.getChildNodes();
                List<EcoRobotDCStatus> statusList = new ArrayList<EcoRobotDCStatus>();
                // Example: a reply with two children, each carrying name, on, conn and xsi, yields
                // a list of two entries in document order. A reply with no children yields an
                // empty list.
                for(int i =0;i<tempList.getLength();i++) {
                    Node dcitem = tempList.item(i);
                    EcoRobotDCStatus one_ecoRobotDCStatus = new EcoRobotDCStatus();
                    one_ecoRobotDCStatus.name = DomUtils.getInstance().getNodeAttribute(dcitem,"name");
                    one_ecoRobotDCStatus.on = DomUtils.getInstance().getNodeAttribute(dcitem,"on");
                    one_ecoRobotDCStatus.conn= DomUtils.getInstance().getNodeAttribute(dcitem,"conn");
                    one_ecoRobotDCStatus.xsi= DomUtils.getInstance().getNodeAttribute(dcitem,"xsi");
                    statusList.add(one_ecoRobotDCStatus);
                }
                ecoRobotListener.onResult(statusList);
            }

            @Override
            public void onErr(int ec, String et) {
                // Errors reach only a per-call listener. When it is null they are dropped, and
                // deviceListener never sees them.
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }

    /**
     * 物理按键版本号
     * @param ecoRobotListener
     */
    public void GetWKVer(final EcoRobotResponseListener<EcoRobotWKVer> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetWKVer");
        // Each call attaches a new id from RandomUtil.getReq_Resp_Id(). Apart from this attribute,
        // the request has the same shape as those sent without an id.
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        iotDevice.SendCtlWithCb(doc_ctl, "","WKVer",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                // Only the first child of the reply is read. Its name attribute becomes the name,
                // its text content becomes the version string, and any further children are
                // ignored.
                Node tempNode = ctl_resp.getFirstChild();
                EcoRobotWKVer one_ecoRobotWKVer = new EcoRobotWKVer();
                one_ecoRobotWKVer.name = DomUtils.getInstance().getNodeAttribute(tempNode,"name");
                one_ecoRobotWKVer.ver = tempNode.getTextContent();
                ecoRobotListener.onResult(one_ecoRobotWKVer);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }
    /**
     * 狗所连接的lbserver信息
     * @param ecoRobotListener
     */
    public void GetLb(final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetLb");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // The reply is requested under the name LbSvr.
        iotDevice.SendCtlWithCb(doc_ctl, "","LbSvr",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                // The server value is read from the reply element itself, not from a child. It is
                // passed on as a string with whatever port it carries.
                String svr = DomUtils.getInstance().getNodeAttribute(ctl_resp,"svr");
                EcoRobotLb ecoRobotLb = new EcoRobotLb();
                ecoRobotLb.svr =svr;
                ecoRobotListener.onResult(ecoRobotLb);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }
    /**
     * 得到狗的内存、时间
     * @param ecoRobotListener
     */
    public void GetSysInfo(final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetSysInfo");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        iotDevice.SendCtlWithCb(doc_ctl, "","SysInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                EcoRobotSysInfo ecoRobotSysInfo = new EcoRobotSysInfo();
                // Memory comes from attribute m and time from attribute t. Both stay as strings,
                // with no unit conversion or parsing.
                ecoRobotSysInfo.memory = DomUtils.getInstance().getNodeAttribute(ctl_resp,"m");
                ecoRobotSysInfo.time = DomUtils.getInstance().getNodeAttribute(ctl_resp,"t");
                ecoRobotListener.onResult(ecoRobotSysInfo);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }
    /**
     * 狗当前所连接的wifi信息
     * @param ecoRobotListener
     */
    public void GetNetInfo(final EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetNetInfo");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        iotDevice.SendCtlWithCb(doc_ctl, "","NetInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                EcoRobotNetInfo ecoRobotNetInfo = new EcoRobotNetInfo();
                // Short attribute names map to fields as follows: s to ssid, p to passphrase, wi
                // to address, wm to mac and st to strength. All values stay as strings.
                ecoRobotNetInfo.ssid = DomUtils.getInstance().getNodeAttribute(ctl_resp,"s");
                ecoRobotNetInfo.passphrase = DomUtils.getInstance().getNodeAttribute(ctl_resp,"p");
                ecoRobotNetInfo.address = DomUtils.getInstance().getNodeAttribute(ctl_resp,"wi");
                ecoRobotNetInfo.mac = DomUtils.getInstance().getNodeAttribute(ctl_resp,"wm");
                ecoRobotNetInfo.strength =DomUtils.getInstance().getNodeAttribute(ctl_resp,"st");
                ecoRobotListener.onResult(ecoRobotNetInfo);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }
    /**
     * 狗当前所连接的wifi信息 从固件
     * @param ecoRobotListener
     */
    public void GetNetInfoFromFw(final EcoRobotResponseListener<EcoRobotNetInfo> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        // Uses the same reply name and the same parsing as GetNetInfo; only the td value differs.
        // Both methods therefore produce an EcoRobotNetInfo filled the same way.
        doc_ctl.setAttribute("td", "GetNetInfoFromFw");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        iotDevice.SendCtlWithCb(doc_ctl, "","NetInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                EcoRobotNetInfo ecoRobotNetInfo = new EcoRobotNetInfo();
                ecoRobotNetInfo.ssid = DomUtils.getInstance().getNodeAttribute(ctl_resp,"s");
                ecoRobotNetInfo.passphrase = DomUtils.getInstance().getNodeAttribute(ctl_resp,"p");
                ecoRobotNetInfo.address = DomUtils.getInstance().getNodeAttribute(ctl_resp,"wi");
                ecoRobotNetInfo.mac = DomUtils.getInstance().getNodeAttribute(ctl_resp,"wm");
                ecoRobotNetInfo.strength =DomUtils.getInstance().getNodeAttribute(ctl_resp,"st");
                ecoRobotListener.onResult(ecoRobotNetInfo);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }
    /**
     *  wifi 查询 串口收发数据的统计
     * @param ecoRobotListener
     */
    public void GetUARTInfo(final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetUARTInfo");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        iotDevice.SendCtlWithCb(doc_ctl, "","UARTInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                EcoRobotUARTInfo ecoRobotUARTInfo = new EcoRobotUARTInfo();
                // The four counters tr, rr, tx and rx are copied as strings into fields with the
                // same names, without any numeric check.
                ecoRobotUARTInfo.tr =DomUtils.getInstance().getNodeAttribute(ctl_resp,"tr");
                ecoRobotUARTInfo.rr =DomUtils.getInstance().getNodeAttribute(ctl_resp,"rr");
                ecoRobotUARTInfo.tx =DomUtils.getInstance().getNodeAttribute(ctl_resp,"tx");
                ecoRobotUARTInfo.rx =DomUtils.getInstance().getNodeAttribute(ctl_resp,"rx");
                ecoRobotListener.onResult(ecoRobotUARTInfo);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * 得到访问权限控制开关
     * @param ecoRobotListener
     */
    public void GetAccessControl(final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        // This query is sent without an id attribute.
        doc_ctl.setAttribute("td", "GetAccessControl");

        iotDevice.SendCtlWithCb(doc_ctl, "","AccessControl",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (ecoRobotListener == null){
                    if(deviceListener!=null){
                        deviceListener.onRecevieCtl(ctl_resp);
                    }
                    return;
                }
                String tempStr = DomUtils.getInstance().getNodeAttribute(ctl_resp,"enable");
                EcoRobotAccessControl ecoRobotAccessControl = new EcoRobotAccessControl();
                // Only the exact string 1 turns the flag on. The value 0, any other text or a
                // missing attribute all give false.
                if("1".equals(tempStr)){
                    ecoRobotAccessControl.enable = true;
                }else{
                    ecoRobotAccessControl.enable = false;
                }
                ecoRobotListener.onResult(ecoRobotAccessControl);
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * app 最后一次为狗配网的网络信息
     * @param ecoRobotListener
     */
    public void GetWifiConfig(final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetWifiConfig");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        iotDevice.SendCtlWithCb(doc_ctl, "","WifiConfig",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                // From here on, most methods go through isOK. A ret other than ok is reported
                // through onErr and no result is built. A null listener sends the reply to
                // deviceListener instead.
                if (isOK(ctl_resp,ecoRobotListener)) {
                    EcoRobotWifiConfig ecoRobotWifiConfig = new EcoRobotWifiConfig();
                    // The Wi-Fi settings sit on the first child of the reply, not on the reply
                    // element itself. The current value is kept as a string.
                    Node cfgNode = ctl_resp.getFirstChild();
                    ecoRobotWifiConfig.ssid = DomUtils.getInstance().getNodeAttribute(cfgNode, "ssid");
                    ecoRobotWifiConfig.passphrase = DomUtils.getInstance().getNodeAttribute(cfgNode, "passphrase");
                    ecoRobotWifiConfig.current = DomUtils.getInstance().getNodeAttribute(cfgNode, "current");
                    ecoRobotListener.onResult(ecoRobotWifiConfig);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * 当前shared admin对访问sharo user访问权限的相关信息
     * 存在node
     * @param ecoRobotListener
     */
    public void GetACS(final EcoRobotResponseListener<ArrayList<EcoRobotAC>> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetACS");

        iotDevice.SendCtlWithCb(doc_ctl, "","ACS",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if(isOK(ctl_resp,ecoRobotListener)) {
                    // When the reply has no children, an empty list is delivered, not null, so
                    // callers can iterate over it without a check.
                    ArrayList<EcoRobotAC> ecoRobotAClist = new ArrayList<>();
                    NodeList accsList = ctl_resp.getChildNodes();
                    if (accsList == null || accsList.getLength() <= 0) {
                    } else {
                        for (int i = 0; i < accsList.getLength(); i++) {
                            Node node = accsList.item(i);
                            // Only the n attribute is kept for each entry, and allow stays unset.
                            // GetUserInfo, by contrast, fills both fields.
                            String name = DomUtils.getInstance().getNodeAttribute(node, "n");
                            EcoRobotAC ecoRobotAC = new EcoRobotAC();
                            ecoRobotAC.name = name;
                            ecoRobotAClist.add(ecoRobotAC);
                        }
                    }
                    ecoRobotListener.onResult(ecoRobotAClist);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * 当前shared admin对访问sharo user访问权限的相关信息
     * 带Id
     * @param ecoRobotListener
     */
    public void GetACS_with_id(final EcoRobotResponseListener<ArrayList<EcoRobotAC>> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        // Identical to GetACS apart from this request id, which is set before td.
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        doc_ctl.setAttribute("td", "GetACS");

        iotDevice.SendCtlWithCb(doc_ctl, "","ACS",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if(isOK(ctl_resp,ecoRobotListener)) {
                    ArrayList<EcoRobotAC> ecoRobotAClist = new ArrayList<>();
                    NodeList accsList = ctl_resp.getChildNodes();
                    if (accsList == null || accsList.getLength() <= 0) {
                    } else {
                        for (int i = 0; i < accsList.getLength(); i++) {
                            Node node = accsList.item(i);
                            String name = DomUtils.getInstance().getNodeAttribute(node, "n");
                            EcoRobotAC ecoRobotAC = new EcoRobotAC();
                            ecoRobotAC.name = name;
                            ecoRobotAClist.add(ecoRobotAC);
                        }
                    }
                    ecoRobotListener.onResult(ecoRobotAClist);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * share admin 的一个指定 share user 的信息
     * @param userId
     * @param ecoRobotListener
     */
    public void GetUserInfo(final String userId,final EcoRobotResponseListener<ArrayList<EcoRobotAC>> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "GetUserInfo");
        // The user is addressed as userId followed by @ and IotService.realm. For example, u1
        // becomes u1@ plus the realm. userId is not checked, and a null value is concatenated as
        // the text null.
        doc_ctl.setAttribute("jid", userId + "@" + IotService.realm);

        iotDevice.SendCtlWithCb(doc_ctl, "","UserInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if(isOK(ctl_resp,ecoRobotListener)) {
                    ArrayList<EcoRobotAC> ecoRobotAClist = new ArrayList<>();
                    NodeList jidList = ctl_resp.getChildNodes();
                    // Entries are read from the children of the reply's first child, one level
                    // deeper than in GetACS. Each entry keeps both name and allow.
                    NodeList accsList = jidList.item(0).getChildNodes();
                    if (accsList == null || accsList.getLength() <= 0) {
                    } else {
                        for (int i = 0; i < accsList.getLength(); i++) {
                            Node node = accsList.item(i);
                            String name = DomUtils.getInstance().getNodeAttribute(node, "name");
                            String allow = DomUtils.getInstance().getNodeAttribute(node, "allow");
                            EcoRobotAC ecoRobotAC = new EcoRobotAC();
                            ecoRobotAC.name = name;
                            ecoRobotAC.allow = allow;
                            ecoRobotAClist.add(ecoRobotAC);
                        }
                    }
                    ecoRobotListener.onResult(ecoRobotAClist);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     *  share admin 的一个指定 share user 的信息
     *  带id
     * @param ecoRobotListener
     */
    public void GetUserInfo_with_id(final String userId,final EcoRobotResponseListener<ArrayList<EcoRobotAC>> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        doc_ctl.setAttribute("td", "GetUserInfo");
        doc_ctl.setAttribute("jid", userId + "@" + IotService.realm);

        iotDevice.SendCtlWithCb(doc_ctl, "","UserInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if(isOK(ctl_resp,ecoRobotListener)) {
                    ArrayList<EcoRobotAC> ecoRobotAClist = new ArrayList<>();
                    NodeList jidList = ctl_resp.getChildNodes();
                    NodeList accsList = jidList.item(0).getChildNodes();
                    if (accsList == null || accsList.getLength() <= 0) {
                    } else {
                        for (int i = 0; i < accsList.getLength(); i++) {
                            Node node = accsList.item(i);
                            String name = DomUtils.getInstance().getNodeAttribute(node, "name");
                            // Unlike GetUserInfo, entries whose name is null or empty are skipped,
                            // so the delivered list holds only named entries.
                            if (TextUtils.isEmpty(name)) {
                                continue;
                            }
                            String allow = DomUtils.getInstance().getNodeAttribute(node, "allow");
                            EcoRobotAC ecoRobotAC = new EcoRobotAC();
                            ecoRobotAC.name = name;
                            ecoRobotAC.allow = allow;
                            ecoRobotAClist.add(ecoRobotAC);
                        }
                    }
                    ecoRobotListener.onResult(ecoRobotAClist);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * 得到所有share user的信息列表
     * @param ecoRobotListener
     */
    public void GetUsersInfo(final EcoRobotResponseListener<ArrayList<EcoRobotUserInfo>> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        // Uses the same td as GetUserInfo but sends no jid, and the reply is requested under
        // UserInfos. The answer is therefore a list of every shared user rather than one.
        doc_ctl.setAttribute("td", "GetUserInfo");

        iotDevice.SendCtlWithCb(doc_ctl, "","UserInfos",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if(isOK(ctl_resp,ecoRobotListener)) {
                    ArrayList<EcoRobotUserInfo> ecoRobotUserInfoList = new ArrayList<>();
                    NodeList users = ctl_resp.getChildNodes();
                    if (users == null || users.getLength() <= 0) {
                    } else {
                        for (int j = 0; j < users.getLength(); j++) {
                            // Each child describes one user: attribute j gives the id and
                            // attribute a gives that user's access rights.
                            String jid = DomUtils.getInstance().getNodeAttribute(users.item(j), "j");
                            String acs = DomUtils.getInstance().getNodeAttribute(users.item(j), "a");
                            EcoRobotUserInfo ecoRobotUserInfo = new EcoRobotUserInfo();
                            ecoRobotUserInfo.id = jid;
                            // The comma-separated rights are split into an array. For example,
                            // clean,setting becomes the two items clean and setting, and a value
                            // without commas becomes a one-item array.
                            ecoRobotUserInfo.access = acs.split(",");
                            ecoRobotUserInfoList.add(ecoRobotUserInfo);
                        }
                    }
                    ecoRobotListener.onResult(ecoRobotUserInfoList);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }

    /***********************************command************************************/
    /**
     * 设置狗的状态
     * @param name
     * @param on
     * @param ecoRobotListener
     */
    public void SetDCStatus(String name,String on,final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "SetDCStatus");
        // The target goes into a DC child element carrying name and on. The ctl element itself
        // only holds td.
        Element doc_DC = doc.createElement("DC");
        doc_DC.setAttribute("name",name);
        doc_DC.setAttribute("on",on);
        doc_ctl.appendChild(doc_DC);
        iotDevice.SendCtlWithCb(doc_ctl, "","DCStatus",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                // The reply is parsed into a full status list, as in GetDCStatus, but only after
                // isOK has accepted it. This method also null-checks the child list, which
                // GetDCStatus does not.
                if (isOK(ctl_resp,ecoRobotListener)) {
                    NodeList tempList = ctl_resp.getChildNodes();
                    List<EcoRobotDCStatus> statusList = new ArrayList<EcoRobotDCStatus>();
                    if (tempList != null) {
                        for (int i = 0; i < tempList.getLength(); i++) {
                            Node dcitem = tempList.item(i);
                            EcoRobotDCStatus one_ecoRobotDCStatus = new EcoRobotDCStatus();
                            one_ecoRobotDCStatus.name = DomUtils.getInstance().getNodeAttribute(dcitem, "name");
                            one_ecoRobotDCStatus.on = DomUtils.getInstance().getNodeAttribute(dcitem, "on");
                            one_ecoRobotDCStatus.conn = DomUtils.getInstance().getNodeAttribute(dcitem, "conn");
                            one_ecoRobotDCStatus.xsi = DomUtils.getInstance().getNodeAttribute(dcitem, "xsi");
                            statusList.add(one_ecoRobotDCStatus);
                        }
                    }
                    ecoRobotListener.onResult(statusList);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });

    }
    /**
     * 设置狗所连接的lbserver
     * @param svr 带着port
     */
    public void SetLb(String svr){
        // Fire-and-forget: no callback is passed and the reply name is empty, so the caller
        // receives no result or error from this method.
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "SetLb");
        doc_ctl.setAttribute("svr",svr);
        iotDevice.SendCtlWithCb(doc_ctl, "","",timeout, maxRetry, null);
    }
    /**
     * @param svr 带着port
     */
    public void SetFactoryLbDanger(String svr){
        // Same as SetLb except for the td value, and again no callback is given.
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "SetFactoryLbDanger");
        doc_ctl.setAttribute("svr",svr);
        iotDevice.SendCtlWithCb(doc_ctl, "","",timeout, maxRetry, null);
    }
    /**
     * admin增加user
     * @param userId
     * @param ecoRobotListener
     */
    public void AddUser(String userId,final EcoRobotResponseListener<Element> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "AddUser");
        // The request carries a fresh id and the user's jid, and the reply name is empty.
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        doc_ctl.setAttribute("jid", userId + "@" + IotService.realm);

        iotDevice.SendCtlWithCb(doc_ctl, "","",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (isOK(ctl_resp,ecoRobotListener)) {
                    // On success the raw reply element itself is the result. ShareDevice only uses
                    // it as the signal to continue.
                    ecoRobotListener.onResult(ctl_resp);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * admin增加user，会返回得到userInfo
     * @param userId
     * @param ecoRobotListener
     */
    public void AddUser2(String userId,final EcoRobotResponseListener ecoRobotListener){
        // No id is set and the reply is requested under UserInfo. The answer is parsed like
        // GetUserInfo into name and allow entries.
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "AddUser");
        doc_ctl.setAttribute("jid", userId + "@" + IotService.realm);

        iotDevice.SendCtlWithCb(doc_ctl, "","UserInfo",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if(isOK(ctl_resp,ecoRobotListener)) {
                    List<EcoRobotAC> ecoRobotAClist = new ArrayList<>();
                    NodeList jidList = ctl_resp.getChildNodes();
                    // Reads the children of the reply's first child, as GetUserInfo does. Entries
                    // with an empty name are kept here.
                    NodeList accsList = jidList.item(0).getChildNodes();
                    if (accsList == null || accsList.getLength() <= 0) {
                    } else {
                        for (int i = 0; i < accsList.getLength(); i++) {
                            Node node = accsList.item(i);
                            String name = DomUtils.getInstance().getNodeAttribute(node, "name");
                            String allow = DomUtils.getInstance().getNodeAttribute(node, "allow");
                            EcoRobotAC ecoRobotAC = new EcoRobotAC();
                            ecoRobotAC.name = name;
                            ecoRobotAC.allow = allow;
                            ecoRobotAClist.add(ecoRobotAC);
                        }
                    }
                    // The list is delivered as a List through the raw listener type, not as an
                    // ArrayList.
                    ecoRobotListener.onResult(ecoRobotAClist);
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }

    /**
     * Removes the user addressed as userId@realm. With a null listener, as in the
     * share-notification failure path, isOK forwards the reply to deviceListener and any error is
     * dropped.
     */
    public void DelUser(String userId,final EcoRobotResponseListener<Object> ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "DelUser");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        doc_ctl.setAttribute("jid", userId + "@" + IotService.realm);

        iotDevice.SendCtlWithCb(doc_ctl, "","",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (isOK(ctl_resp,ecoRobotListener)) {
                    // Success carries no data. An empty string is delivered only to signal
                    // completion.
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * 设置访问rr的权限
     * @param userId
     * @param ecoRobotACList
     * @param ecoRobotListener
     */
    public void SetAC(String userId,List<EcoRobotAC> ecoRobotACList,final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "SetAC");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        doc_ctl.setAttribute("jid", userId + "@" + IotService.realm);

        // Each entry becomes an ac child of acs carrying its name and allow. An empty list sends
        // an empty acs element, and a null list throws in the loop before anything is sent.
        Element doc_acs = doc.createElement("acs");
        for(EcoRobotAC ecoRobotAC:ecoRobotACList){
            Element doc_ac = doc.createElement("ac");
            doc_ac.setAttribute("name",ecoRobotAC.name);
            doc_ac.setAttribute("allow",ecoRobotAC.allow);
            doc_acs.appendChild(doc_ac);
        }
        doc_ctl.appendChild(doc_acs);
        iotDevice.SendCtlWithCb(doc_ctl, "","",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (isOK(ctl_resp,ecoRobotListener)) {
                    // On success the listener receives an empty string. The new rights are not
                    // read back.
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }
    /**
     * 设置访问开关
     * @param enable "1"是开启，"0"是关闭
     * @param ecoRobotListener
     */
    public void SetAccessControl(String enable, final EcoRobotResponseListener ecoRobotListener){
        Element doc_ctl = doc.createElement("ctl");
        doc_ctl.setAttribute("td", "SetAccessControl");
        doc_ctl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // The value is sent exactly as given; nothing here checks that it is 1 or 0.
        doc_ctl.setAttribute("enable",enable);
        iotDevice.SendCtlWithCb(doc_ctl, "","",timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element ctl_resp) {
                if (isOK(ctl_resp,ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int ec, String et) {
                if (ecoRobotListener != null){
                    ecoRobotListener.onErr(ec,et);
                }
            }
        });
    }

    /**
     * 分享设备：AddUser，再SetAC设置clean/setting权限，最后通知被分享的用户
     * @param userId
     * @param ecoRobotResponseListener
     */
    public void ShareDevice(final String userId,final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // Without a listener there is nowhere to report, so nothing is sent at all and the call
        // returns silently.
        if (ecoRobotResponseListener == null) {
            return;
        }
        // TextUtils.isEmpty covers both null and the empty string, so either one fails fast with
        // comErr.
        if (TextUtils.isEmpty(userId)) {
            ecoRobotResponseListener.onErr(ErrCode.comErr, "userId is null");
            return;
        }
        //不能分享给自己
        String currentJid = DataParseUtil.getCurrentUserJid(context);
        // Refuses a user id equal to the current jid or to its part before @. For example, with
        // current jid u1@r, both u1 and u1@r are refused. A different user u10 passes, because
        // u1@r does not start with u10@.
        if (currentJid.equals(userId) || currentJid.startsWith(userId + "@")) {
            ecoRobotResponseListener.onErr(ErrCode.comErr, "device can't share to yourself");
            return;
        }
        // AddUser gets its own non-null listener, so its reply goes through isOK, and a bad ret
        // arrives in onErr below.
        AddUser(userId, new EcoRobotResponseListener<Element>() {
            @Override
            public void onResult(Element result) {
                setShareUserAcs(userId, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int ec, String et) {
                // Error 6 continues to the permission step as if the add had succeeded. Every
                // other error code ends the flow and is passed through unchanged.
                if (6 == ec) {
                    //已经被分享了，继续设置权限
                    setShareUserAcs(userId, ecoRobotResponseListener);
                } else {
                    ecoRobotResponseListener.onErr(ec, et);
                }
            }
        });
    }

    /**
     * Grants exactly two rights, clean and setting, each with allow 1. If SetAC fails, its error
     * goes straight to the caller and no notification is sent.
     */
    private void setShareUserAcs(final String userId, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        List<EcoRobotAC> set_ecoRobotACList = new ArrayList<>();
        EcoRobotAC set_ecoRobotAC = new EcoRobotAC();
        set_ecoRobotAC.name = "clean";
        set_ecoRobotAC.allow = "1";
        EcoRobotAC set_ecoRobotAC2 = new EcoRobotAC();
        set_ecoRobotAC2.name = "setting";
        set_ecoRobotAC2.allow = "1";
        set_ecoRobotACList.add(set_ecoRobotAC);
        set_ecoRobotACList.add(set_ecoRobotAC2);
        // The device serial number and realm are read from iotDevice.getDeviceInfo() only once
        // SetAC has succeeded.
        SetAC(userId,set_ecoRobotACList,new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                //通知被分享的用户
                sendNotifyToShareUser(userId,iotDevice.getDeviceInfo().sn,iotDevice.getDeviceInfo().iotDeviceType.getRealm(),ecoRobotResponseListener);
            }

            @Override
            public void onErr(int ec, String et) {
                ecoRobotResponseListener.onErr(ec, et);
            }
        });
    }

    /**
     * Builds a JSON share notice and posts it. Success completes ShareDevice with an empty result,
     * and failure tries to undo the added user.
     */
    private void sendNotifyToShareUser(final String userid,String sn, String RobotRealm, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {

        JSONObject notifySt = new JSONObject();
        try {
            notifySt.put("td", "Notify");
            notifySt.put("app", "EcoRobot");
            // The sender is the stored user id plus @ and IotService.realm. The recipient on the
            // next line uses a fixed domain instead of that realm.
            notifySt.put("f", ParamKey.getParam(context,ParamKey.USERIDKEY)+"@"+IotService.realm);
            notifySt.put("to",userid + "@ecouser.example");
            // The current auth data from DataParseUtil is embedded in the body alongside the
            // addressing fields.
            notifySt.put("auth", DataParseUtil.getAuth(context));
            // c holds the numeric value of the SHARE notify type and tt holds a fixed tag. The
            // nested p object carries the device serial number and its realm under SN and
            // RobotRealm.
            notifySt.put("c", IOTNotifyType.SHARE.getValue());
            notifySt.put("tt","share_device");
            JSONObject p = new JSONObject();
            p.put("SN", sn);
            p.put("RobotRealm", RobotRealm);
            notifySt.put("p", p);
            NetRequestUtil netRequestUtil = NetRequestUtil.getInstance(context);
            // 1 = POST
            netRequestUtil.addJSONRequest(1, DataParseUtil.getNeUrl(context), notifySt, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String data) {
                    ecoRobotResponseListener.onResult("");
                }

                // The user added earlier is deleted first, with a null listener, so the outcome of
                // that rollback is never reported. The caller then receives the notification's own
                // error code.
                @Override
                public void onFail(int ec, String et) {
                    //失败了。删除刚才的SharedUser
                    DelUser(userid,null);
                    ecoRobotResponseListener.onErr(ec, et);
                }
            });
        } catch (JSONException e) {
            // A failure while building the JSON ends the flow with comErr and the exception
            // message. No user rollback happens on this path, even though AddUser and SetAC
            // already ran.
            e.printStackTrace();
            ecoRobotResponseListener.onErr(ErrCode.comErr,e.getMessage());
        }
    }


    /**
     * Returns true when the reply has no "ret" attribute or when "ret" is exactly "ok". With a
     * null listener the reply goes to deviceListener (if set) and the result is false, so callers
     * never touch the null listener. When "ret" is anything else, onErr(errno, "fail") fires if
     * "errno" is present. Without it onErr(ErrCode.comErr, "fail") fires, and the result is false.
     */
    protected boolean isOK(Element ctl_resp,EcoRobotResponseListener listener){
        // Callers use a false return only to skip parsing. They never report the error again,
        // because this method has already called onErr where needed.
        if(listener!=null){
            if(ctl_resp.hasAttribute("ret")){
                String value = DomUtils.getInstance().getNodeAttribute(ctl_resp,"ret");
                if ("ok".equals(value)) {
                    return true;
                }else{
                    String errnoS = DomUtils.getInstance().getNodeAttribute(ctl_resp,"errno");
                    if(!TextUtils.isEmpty(errnoS)){
                        // errno is expected to be a decimal integer string. For example, errno 3
                        // produces onErr(3, "fail").
                        int errno = Integer.valueOf(errnoS);
                        listener.onErr(errno,"fail");
                    }else{
                        listener.onErr(ErrCode.comErr,"fail");
                    }
                    return false;
                }
            }else{
                return true;
            }
        }else{
            // The reply is forwarded unparsed, and false keeps the caller from calling methods on
            // its null listener.
            if(deviceListener != null){
                deviceListener.onRecevieCtl(ctl_resp);
            }
            return false;
        }
    }
}
