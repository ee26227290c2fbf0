/*
 * Sends robot commands to a device as XML ctl elements and turns the device's XML replies into
 * result objects or error codes. Each command builds a ctl element from the shared document, with
 * a td command name and, in most cases, a random id. It sends the element through the device's
 * SendCtlWithCb, using the shared timeout and maxRetry. Replies pass through isOK, which reports
 * failures and decides whether the reply is parsed for the caller's EcoRobotResponseListener or
 * handed raw to the deviceListener set by SetListener. ShareDevice chains AddUser2, then SetAC2,
 * then an HTTP JSON notice.
 */
package com.elnolor.lib_iot_client.robot.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.DeviceListener;
import com.elnolor.lib_iot_client.IOTNotifyType;
import com.elnolor.lib_iot_client.IOTXmppDevice;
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
import com.elnolor.lib_iot_client.robot.EcoRobotWIFIStatus;
import com.elnolor.lib_iot_client.robot.EcoRobotWKVer;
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
 * 新的WuKong2指令
 */
public class EcoRobotWukongProtocol2 {
    /**
     * Receives raw reply elements from isOK whenever a command was sent with a null result
     * listener. It stays null until SetListener is called, and while it is null those replies are
     * dropped.
     */
    private DeviceListener deviceListener;
    /**
     * Transport for every command in this class; ShareDevice also reads its device id to name this
     * device in the share notice.
     */
    IOTXmppDevice iotXmppDevice;
    /**
     * Taken once in the constructor and used only as a factory for the ctl, DC, cfg, acs and ac
     * elements; no element is appended to the document itself.
     */
    private Document doc;
    /**
     * Passed as the timeout argument of every SendCtlWithCb call here, so changing it affects all
     * commands at once.
     */
    private long timeout = 3000;
    /**
     * Passed as the retry count of every SendCtlWithCb call, together with timeout.
     */
    private int maxRetry = 1;
    /**
     * Used to read the stored resource key, the current user's jid, the auth data and the notify
     * URL.
     */
    Context context;

    /**
     * 初始化
     */
    public EcoRobotWukongProtocol2(IOTXmppDevice iotXmppDevice, Context context) {
        this.iotXmppDevice = iotXmppDevice;
        // Keeping the application context instead of the caller's context means holding this
        // object does not keep an Activity alive.
        this.context = context.getApplicationContext();
        // Every element built later comes from this one document.
        doc = DomUtils.getInstance().getDocument();

    }

    /**
     * 设置监听器
     */
    public void SetListener(DeviceListener deviceListener) {
        this.deviceListener = deviceListener;
        // The same listener is kept here for isOK and also given to the device, so replies without
        // a result listener and the device's own events reach one object.
        iotXmppDevice.SetListener(deviceListener);
    }

    /**
     * Asks for the state of every DC entry and delivers a List of EcoRobotDCStatus on success.
     */
    public void GetDCStatus2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetDCStatus2");
        // A fresh id for each request; SetLb2 and SetFactoryLbDanger2 do not set one.
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        // The two empty strings, timeout and maxRetry are the same in every command of this class;
        // only the ctl element and the callback differ.
        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                // isOK returns false both after reporting a failed reply and when no result
                // listener was given, so parsing only runs with a listener and a reply whose ret
                // is absent or "ok".
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    NodeList nodeList = xmlResp.getChildNodes();
                    List<EcoRobotDCStatus> lstDCStatus = new ArrayList<>();
                    // One status object per child node, in document order, each copying the name,
                    // on, conn and xsi attributes as strings; a reply with no children gives an
                    // empty list, not an error.
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        EcoRobotDCStatus dcStatus = new EcoRobotDCStatus();
                        dcStatus.name = DomUtils.getInstance().getNodeAttribute(node, "name");
                        dcStatus.on = DomUtils.getInstance().getNodeAttribute(node, "on");
                        dcStatus.conn = DomUtils.getInstance().getNodeAttribute(node, "conn");
                        dcStatus.xsi = DomUtils.getInstance().getNodeAttribute(node, "xsi");
                        lstDCStatus.add(dcStatus);
                    }
                    ecoRobotListener.onResult(lstDCStatus);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                // Transport failures skip isOK and go straight to the listener with the device's
                // error code; with a null listener they are not reported anywhere.
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetWKVer2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetWKVer2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotWKVer ecoRobotWKVer = new EcoRobotWKVer();
                    // Only the first child is read: its name attribute and its text content become
                    // the name and ver fields; any further children are ignored.
                    Node node = xmlResp.getFirstChild();
                    ecoRobotWKVer.name = DomUtils.getInstance().getNodeAttribute(node, "name");
                    ecoRobotWKVer.ver = node.getTextContent();
                    ecoRobotListener.onResult(ecoRobotWKVer);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    /**
     * Reads a single value carried on the reply element itself rather than on a child.
     */
    public void GetLb2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetLb2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                // The object is created before the check but is only delivered when isOK passes.
                EcoRobotLb ecoRobotLb = new EcoRobotLb();
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    ecoRobotLb.svr = DomUtils.getInstance().getNodeAttribute(xmlResp, "svr");
                    ecoRobotListener.onResult(ecoRobotLb);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetSysInfo2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetSysInfo2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotSysInfo ecoRobotSysInfo = new EcoRobotSysInfo();
                    // The m attribute fills memory and t fills time, both left as the raw strings
                    // from the reply.
                    ecoRobotSysInfo.memory = DomUtils.getInstance().getNodeAttribute(xmlResp, "m");
                    ecoRobotSysInfo.time = DomUtils.getInstance().getNodeAttribute(xmlResp, "t");
                    ecoRobotListener.onResult(ecoRobotSysInfo);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetNetInfo2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetNetInfo2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotNetInfo ecoRobotNetInfo = new EcoRobotNetInfo();
                    // The s, p and wi attributes of the reply element map to ssid, passphrase and
                    // address without any parsing.
                    ecoRobotNetInfo.ssid = DomUtils.getInstance().getNodeAttribute(xmlResp, "s");
                    ecoRobotNetInfo.passphrase = DomUtils.getInstance().getNodeAttribute(xmlResp, "p");
                    ecoRobotNetInfo.address = DomUtils.getInstance().getNodeAttribute(xmlResp, "wi");
                    ecoRobotListener.onResult(ecoRobotNetInfo);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetUARTInfo2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetUARTInfo2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotUARTInfo ecoRobotUARTInfo = new EcoRobotUARTInfo();
                    // The tr, rr, tx and rx attributes are copied into fields of the same names as
                    // strings.
                    ecoRobotUARTInfo.tr = DomUtils.getInstance().getNodeAttribute(xmlResp, "tr");
                    ecoRobotUARTInfo.rr = DomUtils.getInstance().getNodeAttribute(xmlResp, "rr");
                    ecoRobotUARTInfo.tx = DomUtils.getInstance().getNodeAttribute(xmlResp, "tx");
                    ecoRobotUARTInfo.rx = DomUtils.getInstance().getNodeAttribute(xmlResp, "rx");
                    ecoRobotListener.onResult(ecoRobotUARTInfo);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetAccessControl2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetAccessControl2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotAccessControl ecoRobotAccessControl = new EcoRobotAccessControl();
                    String enable = DomUtils.getInstance().getNodeAttribute(xmlResp, "enable");
                    // Only the exact string "1" gives true; "0", any other text or a missing
                    // attribute gives false. SetAccessControl2 sends its argument unchanged, so
                    // the two agree only when callers use "1" for enabled.
                    if ("1".equals(enable)) ecoRobotAccessControl.enable = true;
                    else ecoRobotAccessControl.enable = false;
                    ecoRobotListener.onResult(ecoRobotAccessControl);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetWIFIStatus2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        // The command name sent to the device is "GetWIFIStat2", which differs from this method's
        // name; the device only ever sees this string.
        xmlCtl.setAttribute("td", "GetWIFIStat2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotWIFIStatus ecoRobotWIFIStatus = new EcoRobotWIFIStatus();
                    // st fills status, while s and p fill ssid and passphrase, the same attribute
                    // names GetNetInfo2 reads.
                    ecoRobotWIFIStatus.status = DomUtils.getInstance().getNodeAttribute(xmlResp, "st");
                    ecoRobotWIFIStatus.ssid = DomUtils.getInstance().getNodeAttribute(xmlResp, "s");
                    ecoRobotWIFIStatus.passphrase = DomUtils.getInstance().getNodeAttribute(xmlResp, "p");

                    ecoRobotListener.onResult(ecoRobotWIFIStatus);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetACS2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetACS2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    List<EcoRobotAC> lstEcoRobotWIFIStatus = new ArrayList<>();
                    NodeList nodeList = xmlResp.getChildNodes();
                    // Each child becomes an EcoRobotAC with only name set from its n attribute;
                    // allow stays unset. A reply with no children delivers an empty list.
                    if (nodeList != null && nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            final String nodeName = DomUtils.getInstance().getNodeAttribute(node, "n");
                            EcoRobotAC ecoRobotAC = new EcoRobotAC();
                            ecoRobotAC.name = nodeName;
                            lstEcoRobotWIFIStatus.add(ecoRobotAC);
                        }
                    }
                    ecoRobotListener.onResult(lstEcoRobotWIFIStatus);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetUserInfo2(String jid, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetUserInfo2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        // Expands the short jid into a full address from IotService.realm and the stored resource
        // key: jid "u1", realm "r" and resource "x" give "u1@r/x". AddUser2, DelUser2 and SetAC2
        // build the address the same way.
        String currentWuKongJid = jid + "@" + IotService.realm + "/" + resource;
        xmlCtl.setAttribute("jid", currentWuKongJid);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    EcoRobotUserInfo ecoRobotUserInfo = new EcoRobotUserInfo();
                    NodeList nodeList = xmlResp.getChildNodes();
                    if (nodeList != null && nodeList.getLength() > 0) {
                        // Only the first child is read; with no children the listener still gets
                        // an EcoRobotUserInfo whose id and access are unset.
                        Node node = nodeList.item(0);
                        final String nodeJid = DomUtils.getInstance().getNodeAttribute(node, "j");
                        final String nodeAc = DomUtils.getInstance().getNodeAttribute(node, "a");
                        ecoRobotUserInfo.id = nodeJid;
                        // The a attribute is split on commas, so "clean,map" gives two entries and
                        // a value without a comma gives a one-element array.
                        ecoRobotUserInfo.access = nodeAc.split(",");
                    }
                    ecoRobotListener.onResult(ecoRobotUserInfo);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void GetUsersInfo2(final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "GetUsersInfo2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // 解析返回
                    List<EcoRobotUserInfo> lstEcoRobotUserInfo = new ArrayList<>();
                    NodeList nodeList = xmlResp.getChildNodes();
                    // One variable is reused, but a new object is made on each pass, so every list
                    // entry is distinct.
                    EcoRobotUserInfo ecoRobotUserInfo;
                    if (nodeList != null && nodeList.getLength() > 0) {
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            final String nodeJid = DomUtils.getInstance().getNodeAttribute(node, "j");
                            final String nodeAc = DomUtils.getInstance().getNodeAttribute(node, "a");
                            // Same j and a handling as GetUserInfo2, applied to every child
                            // instead of only the first.
                            ecoRobotUserInfo = new EcoRobotUserInfo();
                            ecoRobotUserInfo.id = nodeJid;
                            ecoRobotUserInfo.access = nodeAc.split(",");
                            lstEcoRobotUserInfo.add(ecoRobotUserInfo);
                        }
                    }
                    ecoRobotListener.onResult(lstEcoRobotUserInfo);
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void SetDCStatus2(String name, String on, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetDCStatus2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // name and on are sent inside a DC child, not as attributes on ctl, and both pass through
        // unchanged.
        Element xmlDC = doc.createElement("DC");
        xmlDC.setAttribute("name", name);
        xmlDC.setAttribute("on", on);
        xmlCtl.appendChild(xmlDC);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    // Set commands bring no payload back; the empty string only signals success.
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void SetWIFICmd2(String c, String s, String p, String as, String ap, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetWIFICmd2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        // Unlike SetWIFICfg2, these five values go on the ctl element itself, and c comes first in
        // the parameter list.
        xmlCtl.setAttribute("c", c);
        xmlCtl.setAttribute("s", s);
        xmlCtl.setAttribute("p", p);
        xmlCtl.setAttribute("as", as);
        xmlCtl.setAttribute("ap", ap);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void SetWIFICfg2(String s, String p, String c, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetWIFICfg2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        // Here s, p and c are wrapped in a cfg child; the parameter order is s, p, c, which
        // differs from SetWIFICmd2.
        Element xmlcfg = doc.createElement("cfg");
        xmlcfg.setAttribute("s", s);
        xmlcfg.setAttribute("p", p);
        xmlcfg.setAttribute("c", c);
        xmlCtl.appendChild(xmlcfg);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    /**
     * Sends the svr value with no id and no callback, so this method reports no result or error to
     * its caller.
     */
    public void SetLb2(String svr) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetLb2");
        xmlCtl.setAttribute("svr", svr);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, null);
    }

    /**
     * Same shape as SetLb2 under its own command name, and likewise returns nothing to the caller.
     */
    public void SetFactoryLbDanger2(String svr) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetFactoryLbDanger2");
        xmlCtl.setAttribute("svr", svr);
        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, null);
    }

    /**
     * Step one of ShareDevice, which relies on its listener being non-null so that isOK parses the
     * reply.
     */
    public void AddUser2(final String jid, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "AddUser2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        // Same full-address rule as GetUserInfo2; with an empty stored resource the address ends
        // in "/".
        String currentWuKongJid = jid + "@" + IotService.realm + "/" + resource;
        xmlCtl.setAttribute("jid", currentWuKongJid);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    /**
     * Mirrors AddUser2, removing the user identified by the same full address.
     */
    public void DelUser2(String jid, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "DelUser2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        String currentWuKongJid = jid + "@" + IotService.realm + "/" + resource;
        xmlCtl.setAttribute("jid", currentWuKongJid);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void SetAC2(String jid, List<EcoRobotAC> list, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetAC2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());

        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        String currentWuKongJid = jid + "@" + IotService.realm + "/" + resource;
        xmlCtl.setAttribute("jid", currentWuKongJid);

        // One ac child per list entry, in list order, each carrying name and allow; an empty list
        // still sends an empty acs element.
        Element acsElement = doc.createElement("acs");
        for (EcoRobotAC ac : list) {
            Element element = doc.createElement("ac");
            element.setAttribute("name", ac.name);
            element.setAttribute("allow", ac.allow);
            acsElement.appendChild(element);
        }
        xmlCtl.appendChild(acsElement);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    public void SetAccessControl2(String enable, final EcoRobotResponseListener ecoRobotListener) {
        final Element xmlCtl = doc.createElement("ctl");
        xmlCtl.setAttribute("td", "SetAccessControl2");
        xmlCtl.setAttribute("id", RandomUtil.getReq_Resp_Id());
        // Sent as-is; GetAccessControl2 reads only "1" back as enabled.
        xmlCtl.setAttribute("enable", enable);

        iotXmppDevice.SendCtlWithCb(xmlCtl, "", "", timeout, maxRetry, new SendCtlListener() {
            @Override
            public void onReceiveCtl(Element xmlResp) {
                if (isOK(xmlResp, ecoRobotListener)) {
                    ecoRobotListener.onResult("");
                }
            }

            @Override
            public void onErr(int errorno, String err) {
                if (ecoRobotListener != null) {
                    ecoRobotListener.onErr(errorno, err);
                }
            }
        });
    }

    //--------------------------------自定义方法-------------------------------------------------
    public void ShareDevice(final String userId, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        // A null listener ends the call silently, because every later step reports only through
        // it.
        if (ecoRobotResponseListener == null) {
            return;
        }
        // An empty or null userId fails at once with ErrCode.comErr before any command is sent.
        if (TextUtils.isEmpty(userId)) {
            ecoRobotResponseListener.onErr(ErrCode.comErr, "userId is null");
            return;
        }
        String currentUserJid = DataParseUtil.getCurrentUserJid(context);
        // This compares userId with the user part of the current user's full jid. With jid
        // "abc@r/x", userId "abc" is rejected, but "bc" is not.
        if (currentUserJid.equals(userId) || currentUserJid.startsWith(userId + "@")) {
            ecoRobotResponseListener.onErr(ErrCode.comErr, "device can't share to yourself");
            return;
        }
        //1：先给对方添加权限  AddUser2
        AddUser2(userId, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                //2：再给对方设置权限 SetAC
                setShareUserAc2(userId, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int errCode, String err) {
                // Only the exact code 6 from AddUser2 continues the chain; any other code,
                // including transport errors, ends the share and reaches the caller unchanged.
                if (6 == errCode) {//错误码6时直接设置权限
                    setShareUserAc2(userId, ecoRobotResponseListener);
                } else {
                    ecoRobotResponseListener.onErr(errCode, err);
                }
            }
        });
    }

    /**
     * Step two grants the user a single ac entry named "clean" with allow "1" through SetAC2, then
     * sends the notice. An error from SetAC2 ends the chain and is passed through unchanged.
     */
    private void setShareUserAc2(final String userId, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        List<EcoRobotAC> list = new ArrayList<>();
        EcoRobotAC ac = new EcoRobotAC();
        ac.name = "clean";
        ac.allow = "1";
        list.add(ac);
        SetAC2(userId, list, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                //3：通知对方
                String jid = iotXmppDevice.getDeviceId();
                // This device's id is what the other user receives as deviceJid in the notice.
                sendNotifyToShareUser(userId, jid, ecoRobotResponseListener);
            }

            @Override
            public void onErr(int errCode, String err) {
                ecoRobotResponseListener.onErr(errCode, err);
            }
        });
    }

    /**
     * Step three builds a JSON notice and posts it through NetRequestUtil to the URL from
     * DataParseUtil.getNeUrl; only the HTTP outcome decides what the caller's listener receives.
     */
    private void sendNotifyToShareUser(String userId, String jid, final EcoRobotResponseListener<Object> ecoRobotResponseListener) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("td", "Notify"); //指令，通知
            jo.put("app", "EcoRobot"); //产品名
            String currentUserJid = DataParseUtil.getCurrentUserJid(context);
            // The sender is the current user's full jid, the same value ShareDevice compares
            // against userId.
            jo.put("f", currentUserJid); //我的id
            jo.put("to", userId + "@im-users.example");
            jo.put("auth", DataParseUtil.getAuth(context)); //用户认证信息
            // c carries the value of IOTNotifyType.SHARE, while tt names the notice.
            jo.put("c", IOTNotifyType.SHARE.getValue()); //分享

            //p是文本内容
            jo.put("tt", "share_device");
            // p is built by string concatenation, so device id "d1" gives the text
            // {"deviceJid":"d1"}, stored as a string value rather than a nested JSON object.
            jo.put("p", "{\"deviceJid\":\"" + jid + "\"}");
            NetRequestUtil.getInstance(context).addJSONRequest(1, DataParseUtil.getNeUrl(context), jo, new IOTCommonListener<String>() {
                @Override
                public void onSuccess(String result) {
                    // Success reports an empty string, in the same way as the Set commands.
                    ecoRobotResponseListener.onResult("");
                }

                @Override
                public void onFail(int errCode, String err) {
                    ecoRobotResponseListener.onErr(errCode, err);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException while building the object is reported as ErrCode.comErr with the
            // exception message.
            ecoRobotResponseListener.onErr(ErrCode.comErr, e.getMessage());
        }
    }

    //-----------------------------私有方法----------------------------------
    private boolean isOK(Element element, EcoRobotResponseListener ecoRobotListener) {
        // Decides whether a reply should be parsed for the caller. With a result listener it
        // checks ret, and it returns true only when ret is absent or equals "ok".
        if (ecoRobotListener != null) {
            // Only a ret that is present and not "ok" is a failure. For ret="fail" with errno="7",
            // onErr(7, "fail") is called; with errno missing or empty, ErrCode.comErr is used
            // instead.
            if (element.hasAttribute("ret") && !"ok".equals(DomUtils.getInstance().getNodeAttribute(element, "ret"))) {
                String errorno = DomUtils.getInstance().getNodeAttribute(element, "errno");
                if (!TextUtils.isEmpty(errorno)) {
                    ecoRobotListener.onErr(Integer.valueOf(errorno), "fail");
                } else {
                    ecoRobotListener.onErr(ErrCode.comErr, "fail");
                }
                return false;
            }
        } else if (deviceListener != null) {
            // With no result listener the raw element goes to deviceListener and false is
            // returned, so the caller's parsing never runs.
            deviceListener.onRecevieCtl(element);
            return false;
        } else {
            // Neither listener is set, so the reply is dropped and nothing is reported.
            return false;
        }
        return true;
    }
}
