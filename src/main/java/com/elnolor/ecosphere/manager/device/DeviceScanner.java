/*
 * Tracks a user's devices from two sources: a UDP client that finds devices on the local network,
 * and a server-side private-data list that is fetched and rewritten over HTTPS as JSON. Each
 * device on the server list is probed with an XML control message broadcast for XMPP sending. The
 * answers come back through a second broadcast receiver, which reports online devices and group
 * member lists. Adding a device takes two steps: addToRemote stores the pending device and fetches
 * the current list, then the get client's response handler appends the device and sends a set
 * request. The cached remoteDeviceList and the flags isWaitingForRemoteList and hasGetRemoteList
 * link these steps, and every result reaches the caller through DeviceScanListener.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.content.Intent;

import com.elnolor.ecosphere.BroadcastConst;
import com.elnolor.ecosphere.BroadcastMessager;
import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.engine.http.HttpsJsonClient;
import com.elnolor.ecosphere.engine.http.HttpsJsonClientListener;
import com.elnolor.ecosphere.engine.http.privatedata.ParseResult;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateDataUtil;
import com.elnolor.ecosphere.engine.udp.UdpClient;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.DeviceInfoDocumentConst;
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.DocumentHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The constructor registers the broadcast receiver and opens the UDP client at once, so a new
 * instance listens straight away and close is needed to release both.
 */
public class DeviceScanner
{
    private final String LOG_TAG = "hjy-DeviceScanner";

    /**
     * Supplies the user id, token, resource and country for every private-data request. When it is
     * null, no remote list request and no remote change is sent. setAccountInfo replaces it for
     * requests built afterwards.
     */
    private AccountInfo accountInfo;
    private DeviceScanListener deviceScanListener;
    /**
     * Created and opened in the constructor; getLocalDeviceList sends queries through it and close
     * shuts it.
     */
    private UdpClient udpClient;
    private Context context;

    /**
     * Holds the last list parsed from a get response. Each such response replaces it rather than
     * merging into it. delFromRemote and the add step build their set requests from it, so they
     * depend on a get response having arrived first. It stays empty until then.
     */
    private ArrayList<PrivateData> remoteDeviceList = new ArrayList<PrivateData>();

    /**
     * Each of the three clients is built anew, with its own listener, every time its request is
     * made, so a field holds only the latest instance.
     */
    private HttpsJsonClient httpsGetRemoveClient; //统一获取私有数据服务器
    private HttpsJsonClient httpsRemoveFromRemoteClient; //统一获取私有数据服务器
    private HttpsJsonClient httpsAddToRemoteClient; //统一获取私有数据服务器

    /**
     * Sends XML control messages outward for XMPP delivery; the listener given in the constructor
     * receives the replies on this messager's own action.
     */
    private BroadcastMessager toEnginMessager;
    /**
     * Created lazily by the first DeviceInfo or MIDs broadcast and reused for later messages.
     */
    private DocumentHelper documentHelper;

    /**
     * Set by addToRemote. While it is set, the next successful get response carries out the add.
     * The get handler clears it once the pending device has been sent, found already present, or
     * dropped for lacking a jid.
     */
    private boolean isWaitingForRemoteList;
    /**
     * Set true by each successful get response and set false only by the get client's
     * onSetPrivateDataFail. While it is false the add step returns early and leaves
     * isWaitingForRemoteList set.
     */
    private boolean hasGetRemoteList; // has get remote list
    /**
     * Overwritten by each addToRemote call, so only the latest pending device is ever sent.
     */
    private PrivateData addDeviceData; //wait to be deal with

    /*******************************************************************************
     * public functions
     *******************************************************************************/
    public DeviceScanner(Context context, AccountInfo accountInfo, DeviceScanListener deviceScanListener)
    {
        // The listener may be null. Every callback path in this class checks it before use and
        // only logs when it is missing.
        this.context = context;
        this.accountInfo = accountInfo;
        this.deviceScanListener = deviceScanListener;

        // Receives the XML replies to the messages sent by getRemoteDeviceInfo and getRemoteMids.
        // The td attribute of the control element decides between an online report and a member
        // list.
        this.toEnginMessager = new BroadcastMessager(context, "ACTION_FROM_SERVICE_TO_DEVICESCANNER",
                new BroadcastMessager.BroadcastMessagerListener()
                {

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        String receivedMsg;
                        // With no listener the message is not parsed at all, since nothing could
                        // receive the result.
                        if (deviceScanListener != null)
                        {
                            receivedMsg = intent.getStringExtra("BROADCAST_MESSAGE");
                            if (receivedMsg == null || "".equals(receivedMsg))
                            {
                                LogUtil.w(LOG_TAG, "^^^^^^^^null message");
                                return;
                            }
                            else
                            {
                                LogUtil.i(LOG_TAG, "onReceive=" + receivedMsg);
                            }

                            // A plain substring test screens messages before any XML parsing, so
                            // only text that mentions one of the two td values reaches the parser.
                            if (receivedMsg.contains("DeviceInfo") || receivedMsg.contains("MIDs"))
                            {
                                Document document = null;

                                // A failure to build the helper is only printed, which leaves the
                                // field null for this message and for later ones.
                                if (documentHelper == null)
                                {
                                    try
                                    {
                                        documentHelper = new DocumentHelper();
                                    }
                                    catch (TransformerConfigurationException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    catch (javax.xml.parsers.ParserConfigurationException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                // Parse errors are printed and leave document null, and that null
                                // is then passed to getCtlDoc.
                                try
                                {
                                    document = documentHelper.createDocument(receivedMsg);
                                }
                                catch (ParserConfigurationException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (SAXException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }
                                // A null control document is logged as an error and the message is
                                // dropped.
                                Document ctlDoc = documentHelper.getCtlDoc(document);
                                if (ctlDoc != null)
                                {
                                    Element ctlElement = ctlDoc.getDocumentElement();
                                    String td = ctlElement.getAttribute("td");
                                    if ("DeviceInfo".equals(td))
                                    {
                                        LogUtil.i(LOG_TAG, ">>>>>>>receive DeviceInfo");
                                        // Each field is filled only when its element is present,
                                        // so a reply lacking MID, class or chn yields a
                                        // DeviceBrief with those fields unset.
                                        DeviceBrief deviceInfo = new DeviceBrief();
                                        //get jid
                                        NodeList jid = ctlElement.getElementsByTagName("MID");
                                        // Only the first MID element is read, taking the text of
                                        // its first child node.
                                        if (0 != jid.getLength())
                                            deviceInfo.setJid(((Element) jid.item(0)).getFirstChild()
                                                    .getNodeValue());

                                        //get device type
                                        NodeList deviceClass = ctlElement
                                                .getElementsByTagName("class");
                                        if (0 != deviceClass.getLength())
                                            deviceInfo.setDeviceClass(((Element) deviceClass
                                                    .item(0)).getFirstChild().getNodeValue());

                                        //channel
                                        NodeList channel = ctlElement
                                                .getElementsByTagName("chn");
                                        // The channel comes from the v attribute of the first chn
                                        // element, not from the element's text.
                                        if (0 != channel.getLength())
                                        {
                                            Element channelE = (Element) channel.item(0);
                                            if (null == channelE)
                                            {
                                                LogUtil.w(LOG_TAG, "^^^^^null channelValue");
                                            }
                                            else
                                            {
                                                String channelValue = channelE.getAttribute("v");
                                                deviceInfo.setCurrentChannel(channelValue);
                                            }
                                        }

                                        if (deviceScanListener != null)
                                        {
                                            // check group
                                            if ("127".equals(deviceInfo.getDeviceClass()))
                                            {
                                                // A class of 127 also triggers a MIDs request. Its
                                                // reply returns through this same receiver with td
                                                // MIDs and ends in onCheckIsGroup. The online report
                                                // below is still sent for every DeviceInfo reply.
                                                getRemoteMids(deviceInfo.getJid());
                                            }
                                            deviceScanListener.onReceiveRemoteDeviceOnline(deviceInfo);
                                        }

                                    }
                                    else if ("MIDs".equals(td))
                                    {
                                        // Each MID element becomes one PrivateData, in document
                                        // order: its type attribute is the class and its text is
                                        // the jid. Two MID elements, for example, give a list of
                                        // two entries.
                                        NodeList mids = ctlElement.getElementsByTagName("MID");
                                        List<PrivateData> privateDevices = new ArrayList<PrivateData>();
                                        if (0 != mids.getLength()) {
                                            for (int i = 0; i < mids.getLength(); i++) {
                                                Element element = (Element)mids.item(i);
                                                PrivateData privateData = new PrivateData();
                                                String type = element.getAttribute("type");
                                                privateData.setDeviceClass(type);
                                                privateData.setJid(element.getFirstChild().getNodeValue());
                                                privateDevices.add(privateData);
                                            }
                                        }
                                        // An empty member list is not reported.
                                        if (privateDevices.size() > 0 && deviceScanListener != null) {
                                            deviceScanListener.onCheckIsGroup(privateDevices);
                                        }

                                    }
                                }
                                else
                                {
                                    LogUtil.e(LOG_TAG, "######null ctlDoc");
                                }
                            }
                            else
                            {
                                LogUtil.i(LOG_TAG, "......not deviceInfo,ignore");
                            }
                        }
                        else
                        {
                            LogUtil.w(LOG_TAG,
                                    "null userManagerLisertener, can not deal with...");
                        }
                    }

                });

        // Local discovery replies arrive here as parsed XML, together with the sender's address.
        // Only td DeviceInfo is handled; other kinds are ignored without a log entry.
        udpClient = new UdpClient(context, new UdpClient.UdpClientListener()
        {

            @Override
            public void onReceiveData(Document receivedDoc, SocketAddress address)
            {
                // The whole reply is pretty-printed into the log each time one arrives.
                LogUtil.i(LOG_TAG, ">>>>>>>receiveDoc:" + toStringFromDoc(receivedDoc));
                Element ctlElement = receivedDoc.getDocumentElement();
                String td = ctlElement.getAttribute("td"); // get
                // message's kind
                if (td.equals("DeviceInfo"))
                {
                    DeviceInfo deviceInfo = null;

                    // verify code
                    NodeList verifyCodeNode = ctlElement.getElementsByTagName("wd");
                    // device jid
                    NodeList jid = ctlElement.getElementsByTagName("MID");
                    // <class>500</class>
                    NodeList deviceType = ctlElement.getElementsByTagName("class");
                    // Both MID and class are required. If either is missing, deviceInfo stays
                    // null, the listener is not called and only an error is logged.
                    if (0 == jid.getLength() || 0 == deviceType.getLength())
                    {
                        ;
                    }
                    else
                    {
                        deviceInfo = new DeviceInfo();
                        String verifyCode = "";
                        // The wd element is optional; without it the verify key is never set.
                        if (0 != verifyCodeNode.getLength())
                        {
                            verifyCode = ((Element) verifyCodeNode.item(0)).getFirstChild()
                                    .getNodeValue();
                            LogUtil.i(LOG_TAG, " get verifyCode=" + verifyCode);
                            // A three-character code is padded to four with a leading zero through
                            // string concatenation: "123" becomes "0123". Codes of any other
                            // length pass through unchanged.
                            if (3 == verifyCode.length())
                            {
                                verifyCode = 0 + verifyCode;
                            }

                            deviceInfo.setVerifyKey(verifyCode);
                        }
                        String jidStr = ((Element) jid.item(0)).getFirstChild().getNodeValue();
                        String deviceTypeStr = ((Element) deviceType.item(0)).getFirstChild()
                                .getNodeValue();

                        deviceInfo.setJid(jidStr);
                        deviceInfo.setDeviceType(deviceTypeStr);
                        if (null != address)
                        {
                            // For address text of the form /host:port, split(":") keeps "/host"
                            // and substring(1) drops the slash, leaving the bare host.
                            String ip = address.toString().split(":")[0].substring(1);
                            deviceInfo.setSrcIp(ip);
                            LogUtil.i(LOG_TAG, "###### Accessery ip : " + ip);
                        }
                        else
                        {
                            LogUtil.e(LOG_TAG, "########null sourceAddress");
                        }
                    }
                    if (deviceScanListener != null)
                    {
                        if (deviceInfo != null)
                        {
                            deviceScanListener.onLocalGetDeviceInfo(deviceInfo);
                        }
                        else
                        {
                            LogUtil.e(LOG_TAG, "#######null deviceInfo");
                        }
                    }
                    else
                    {
                        LogUtil.w(LOG_TAG, "^^^^^^^ null deviceScanListener");
                    }
                }
            }
        });
        // The client is opened here, so discovery replies can arrive before getLocalDeviceList is
        // first called.
        udpClient.open();
    }

    /**
     * Sends a get_private_data request through a newly built get client. The reply is handled
     * asynchronously by the listener set in initGetRemoteClient. That listener replaces
     * remoteDeviceList, reports it, probes each device and, if an add is pending, carries it out.
     */
    public void getRemoteDeviceList()
    {
        initGetRemoteClient();
        JSONObject data = null;
        // Third-party accounts (flag value 1) always use genetateThirdGPRequest. Other accounts
        // use genetateGPRequest only when the token is empty. Both builders put the same fields;
        // the second reads them from the account passed in.
        if(null != accountInfo && accountInfo.getIsThirdParty() != 1) {
            if (StringUtil.isEmpty(accountInfo.getToken())) {
                data = genetateGPRequest();
            } else {
                data = genetateThirdGPRequest(accountInfo);
            }
            LogUtil.i(LOG_TAG, "getRemoteDeviceList");
            httpsGetRemoveClient.requestPrivateData(data);
        }else if(null != accountInfo && accountInfo.getIsThirdParty() == 1) {
            data = genetateThirdGPRequest(accountInfo);
            LogUtil.i(LOG_TAG, "getRemoteDeviceList");
            httpsGetRemoveClient.requestPrivateData(data);
        }else
        {
            // With no account nothing is sent and no listener method fires, so a caller waiting
            // for onReceiveRemoteDeviceList gets no answer.
            LogUtil.e(LOG_TAG, "####### null accountInfo,can not getDeviceList");
        }

    }

    /**
     * The duplicate check and the set request both happen later, in the get client's handler,
     * against the freshly fetched list. If the jid is already there, the call ends in
     * onDevicehasExist rather than a set request.
     */
    public void addToRemote(PrivateData addDeviceData)
    {
        this.addDeviceData = addDeviceData;
        // The flag must be set before the fetch starts, because the get response handler checks it
        // to decide whether to add.
        isWaitingForRemoteList = true;
        this.getRemoteDeviceList(); //get remote list firstly, then add device in the callback;
    }

    /**
     * Removal rewrites the whole server list. Every cached entry whose jid differs from
     * delDevice's is copied (jid, class, nickname) into a new list, and that list is sent as
     * set_private_data. With a cached list A, B, C and delDevice B, the request carries A and C.
     */
    public void delFromRemote(PrivateData delDevice)
    {
        // The remove client is rebuilt before the jid check, so a call that returns early still
        // replaces it.
        initRemoveRemoteClient();

        ArrayList<PrivateData> privateDatas = new ArrayList<PrivateData>();
        LogUtil.i(LOG_TAG, "......addToRemote");
        // A missing or empty jid stops the call here, with no request and no listener callback.
        if (delDevice.getJid() == null || "".equals(delDevice.getJid()))
        {
            LogUtil.e(LOG_TAG, "#######null Jid");
            return;
        }
        String addJid = delDevice.getJid();
        boolean isRemoved = false;
        // Every entry with a matching jid is left out, so repeated entries of that jid are all
        // dropped.
        for (PrivateData device : remoteDeviceList)
        {
            String remoteJid = device.getJid();
            LogUtil.i(LOG_TAG, "remote jid=" + remoteJid + "  add jid=" + addJid);
            if (!addJid.equals(remoteJid))
            {
                PrivateData privateData = new PrivateData();
                privateData.setJid(device.getJid());
                privateData.setDeviceClass(device.getDeviceClass());
                privateData.setNickName(device.getNickName());
                privateDatas.add(privateData);
            }
            else
            {
                isRemoved = true;
            }
        }

        // A jid that is not in the cache only produces a warning; the set request below still goes
        // out, carrying the cached list unchanged.
        if (!isRemoved)
        {
            LogUtil.w(LOG_TAG, "^^^^^^^^^  " + addJid + " is not exist, can not remove");
        }

        JSONObject data = null;
        // Unlike the add step, this path uses genetateSPRequest for every non-third-party account
        // whatever its token. With a null account nothing is sent.
        if(null != accountInfo && accountInfo.getIsThirdParty() != 1) {
            data = genetateSPRequest(privateDatas);
            LogUtil.i(LOG_TAG, "");
            httpsRemoveFromRemoteClient.requestPrivateData(data);
        }else if(null != accountInfo && accountInfo.getIsThirdParty() == 1) {
            data = genetateThirdSPRequest(accountInfo, privateDatas);
            httpsRemoveFromRemoteClient.requestPrivateData(data);
        }

    }

    /**
     * Asks the UDP client to query the local network. Answers arrive asynchronously through the
     * constructor's onReceiveData and end in onLocalGetDeviceInfo.
     */
    public void getLocalDeviceList()
    {
        if (udpClient != null)
        {
            udpClient.getDeviceInfo();
        }
    }

    /*******************************************************************************
     * interface
     *******************************************************************************/
    public interface DeviceScanListener
    {
        /**
         * Called for each local UDP DeviceInfo reply that carries both MID and class.
         */
        public void onLocalGetDeviceInfo(DeviceInfo deviceInfo);

        /**
         * Called on every successful get-type response, from whichever client received it. The
         * listener receives the cached list object itself, so any change it makes alters what
         * later set requests are built from.
         */
        public void onReceiveRemoteDeviceList(ArrayList<PrivateData> deviceList);

        /**
         * Called for each DeviceInfo broadcast reply, whether or not its fields were present.
         */
        public void onReceiveRemoteDeviceOnline(DeviceBrief deviceInfo);

        /**
         * Called when the pending add's jid is already on the fetched list; no set request
         * follows.
         */
        public void onDevicehasExist();

        /**
         * Called by any of the three clients for a successful response that has no private_data.
         */
        public void onAddOrRemoveRemoteSuccess();

        /**
         * Called when parseResponse reports failure, which covers a null reply or a result other
         * than ok. All three clients call it, so a failed fetch is reported here as well.
         */
        public void onAddOrRemoveRemoteFailed();

        /**
         * Called with the members parsed from a MIDs reply, and only when at least one MID was
         * present.
         */
        void onCheckIsGroup(List<PrivateData> devices);
    }

    /*******************************************************************************
     * private functions
     *******************************************************************************/

    private ParseResult parseResponse(JSONObject priData)
    {
        // Classifies a server reply. A null reply or a result other than ok is a failure. A
        // success without private_data is type 2 (a set reply). A success with private_data is
        // type 1 (a get reply), and its list is parsed.
        ParseResult parseResult = new ParseResult();
        if (priData == null)
        {
            LogUtil.e(LOG_TAG, "getPrivateData is null");
            parseResult.setParseSuccess(false);
            return parseResult;
        }

        // A missing result key throws JSONException, which is only printed, so such a reply falls
        // through to the private_data checks instead of failing.
        try
        {
            if (!priData.getString("result").equals("ok"))
            {
                parseResult.setParseSuccess(false);
                LogUtil.e(LOG_TAG, "getPrivateData fail,plesase check data format");
                return parseResult;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // no private data means this answers a set request
        if (!priData.has("private_data"))
        {
            parseResult.setParseSuccess(true);
            parseResult.setResultType(2);
            LogUtil.i(LOG_TAG, "it is a setPrivateData response");
            return parseResult;
        }

        parseResult.setParseSuccess(true);
        parseResult.setResultType(1);
        LogUtil.i(LOG_TAG, "it is a getPrivateData response");
        String privateData = null;
        // A JSONException here is only printed and leaves privateData null, which is still handed
        // to parserPrivateData.
        try
        {
            privateData = priData.getString("private_data");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ArrayList<PrivateData> privateDatas = null;
        privateDatas = PrivateDataUtil.parserPrivateData(privateData);

        parseResult.setResultType(1);
        parseResult.setPrivDatas(privateDatas);
        return parseResult;
    }

    private JSONObject genetateGPRequest()
    {
        JSONObject priData = new JSONObject();
        JSONObject getPriData = new JSONObject();

        try
        {
            priData.put("todo", "get_private_data");
            priData.put("meId", accountInfo.getUserId());
            priData.put("realm", "ecouser.net");
            priData.put("token", accountInfo.getToken());
            priData.put("resource", accountInfo.getResourceId());
            priData.put("country", accountInfo.getCountryCode());

            getPriData.put("userId", accountInfo.getUserId());
            getPriData.put("realm", "ecouser.net");
            getPriData.put("appid", "EcoRobot");

            priData.put("get_private_data", getPriData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return priData;
    }

    private JSONObject genetateThirdGPRequest(AccountInfo accountInfo) {
        // Puts the same fields as genetateGPRequest but reads them from the account passed in; the
        // parameter shadows the field.
        JSONObject priData = new JSONObject();
        JSONObject getPriData = new JSONObject();

        try
        {
            priData.put("todo", "get_private_data");
            priData.put("meId", accountInfo.getUserId());
            priData.put("realm", "ecouser.net");
            priData.put("token", accountInfo.getToken());
            priData.put("resource", accountInfo.getResourceId());
            priData.put("country", accountInfo.getCountryCode());

            getPriData.put("userId", accountInfo.getUserId());
            getPriData.put("realm", "ecouser.net");
            getPriData.put("appid", "EcoRobot");

            priData.put("get_private_data", getPriData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return priData;
    }

    private void checkRemoteOnline()
    {
        // Sends one device-info control message per cached device. Each answer returns as a
        // DeviceInfo broadcast and reaches onReceiveRemoteDeviceOnline. Nothing here waits for the
        // replies.
        if (remoteDeviceList.size() == 0)
        {
            LogUtil.i(LOG_TAG, "no device to check...");
            return;
        }
        for (PrivateData privateData : remoteDeviceList)
        {
            getRemoteDeviceInfo(privateData.getJid());
        }
        LogUtil.i(LOG_TAG, " checkRemoteOnline finish");
    }

    private void getRemoteMids(String jid) {
        // Builds a get-MIDs control document addressed to jid and hands its text to the messager
        // for XMPP sending to that jid.
        DeviceInfoDocument miDsDoc = new DeviceInfoDocument(jid, DeviceInfoDocumentConst.DEEBOT_GET_MIDS);
        String ctlMsg = miDsDoc.getCtlString();
        LogUtil.i(LOG_TAG, "....getRemoteDeviceInfo ctlMsg=" + ctlMsg);
        // The message id is a random number from 0 to 100 inclusive, so two messages can share an
        // id.
        String msgId = "" + new Random().nextInt(101);
        toEnginMessager.broadcastXmppSend(jid, msgId, ctlMsg,
                "ACTION_FROM_STATEFLOW", BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP);
    }

    private void getRemoteDeviceInfo(String jid)
    {
        // Uses the same send path as getRemoteMids, but with the device-info request constant
        // taken from DeviceInfoDocument.
        DeviceInfoDocument stateTimeDoc = new DeviceInfoDocument(jid, DeviceInfoDocument.GET_DEVICE_INFO);
        String ctlMsg = stateTimeDoc.getCtlString();
        LogUtil.i(LOG_TAG, "....getRemoteDeviceInfo ctlMsg=" + ctlMsg);
        String msgId = "" + new Random().nextInt(101);
        toEnginMessager.broadcastXmppSend(jid, msgId, ctlMsg,
                "ACTION_FROM_STATEFLOW", BroadcastConst.TANSFER_CHANNEL_SEND_BY_XMPP);
    }

    private JSONObject genetateSPRequest(ArrayList<PrivateData> privateDatas)
    {
        // Builds a set request whose nested set_private_data object carries the list serialized by
        // PrivateDataUtil.generatePrivateDataStr. Callers pass the whole list to store: the
        // remaining entries for a removal, or the existing entries plus the new one for an add. An
        // empty list still produces a request.
        JSONObject priData = new JSONObject();
        JSONObject setPriData = new JSONObject();
        LogUtil.i(LOG_TAG, "privateDatas.size()=" + privateDatas.size());

        try
        {
            priData.put("todo", "set_private_data");
            priData.put("meId", accountInfo.getUserId());
            priData.put("realm", "ecouser.net");
            priData.put("token", accountInfo.getToken());
            priData.put("resource", accountInfo.getResourceId());
            priData.put("country", accountInfo.getCountryCode());

            setPriData.put("userId", accountInfo.getUserId());
            setPriData.put("realm", "ecouser.net");
            setPriData.put("appid", "EcoRobot");
            setPriData.put("private_data", PrivateDataUtil.generatePrivateDataStr(privateDatas));

            priData.put("set_private_data", setPriData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return priData;
    }

    private JSONObject genetateThirdSPRequest(AccountInfo accountInfo, ArrayList<PrivateData> privateDatas) {
        // Puts the same fields as genetateSPRequest but reads them from the account passed in.
        JSONObject priData = new JSONObject();
        JSONObject setPriData = new JSONObject();
        LogUtil.i(LOG_TAG, "privateDatas.size()=" + privateDatas.size());

        try
        {
            priData.put("todo", "set_private_data");
            priData.put("meId", accountInfo.getUserId());
            priData.put("realm", "ecouser.net");
            priData.put("token", accountInfo.getToken());
            priData.put("resource", accountInfo.getResourceId());
            priData.put("country", accountInfo.getCountryCode());

            setPriData.put("userId", accountInfo.getUserId());
            setPriData.put("realm", "ecouser.net");
            setPriData.put("appid", "EcoRobot");
            setPriData.put("private_data", PrivateDataUtil.generatePrivateDataStr(privateDatas));

            priData.put("set_private_data", setPriData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return priData;
    }

    private String toStringFromDoc(Document doc)
    {
        // Serializes the root element with UTF-8 encoding and four-space indentation, for logging.
        // It returns null for a null document. After a transform failure, printed to stderr,
        // whatever was written so far is returned, possibly an empty string.
        String xmlString = null;
        if (doc != null)
        {
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);

            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer;
            try
            {
                transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(OutputKeys.METHOD, "xml");
                transformer.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "4");
                DOMSource source = new DOMSource(doc.getDocumentElement());
                transformer.transform(source, streamResult);
            }
            catch (Exception e)
            {
                System.err.println("XML.toString(Document): " + e);
            }
            xmlString = streamResult.getWriter().toString();
            try
            {
                stringWriter.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return xmlString;
    }

    private void initGetRemoteClient()
    {
        // Built anew on every getRemoteDeviceList call. Its handler both refreshes the remote list
        // and, when an add is pending, completes that add.
        httpsGetRemoveClient = new HttpsJsonClient(NetworkConfig.webUrl);
        httpsGetRemoveClient.registerCilentListener(new HttpsJsonClientListener()
        {

            @Override
            public void onResponse(JSONObject priData)
            {
                LogUtil.i(LOG_TAG, "<<<<<<<<<<<<httpClient onResponse" + priData);
                // A type 1 success refreshes the cache and probes each device. The pending-add
                // check below runs after that, for any successful parse.
                ParseResult parseResult = parseResponse(priData);
                if (parseResult.isParseSuccess())
                {
                    LogUtil.i(LOG_TAG, "<<<<<<<<<<<<result  parseSuccess");
                    if (1 == parseResult.getResultType()) // this is getPrivateData response
                    {
                        LogUtil.i(LOG_TAG, "receive getPirvate response");
                        // The list is replaced and hasGetRemoteList is set before the add step
                        // below reads them.
                        remoteDeviceList = parseResult.getPrivDatas();
                        hasGetRemoteList = true;
                        if (deviceScanListener != null)
                        {
                            deviceScanListener.onReceiveRemoteDeviceList(remoteDeviceList);
                        }
                        if (remoteDeviceList.size() != 0)
                        {
                            checkRemoteOnline();
                        }
                    }
                    else if (2 == parseResult.getResultType()) // this is setPrivateData response  addToRemote
                    {
                        LogUtil.i(LOG_TAG, "receive setPirvate response");
                        if (deviceScanListener != null)
                        {
                            deviceScanListener.onAddOrRemoveRemoteSuccess();
                        }
                    }
                    // Runs only after a successful parse. On a failed parse the pending device
                    // stays stored and the flag stays set, so the next successful get response
                    // performs the add.
                    if (isWaitingForRemoteList)
                    {
                        if (!hasGetRemoteList)
                        {
                            LogUtil.e(LOG_TAG, "###### has not get remote list ,can not add");
                            return;
                        }
                        // The add client is rebuilt for this one set request. Its handler reports
                        // onAddOrRemoveRemoteSuccess or onAddOrRemoveRemoteFailed.
                        initAddRemoteClient();

                        ArrayList<PrivateData> privateDatas = new ArrayList<PrivateData>();
                        LogUtil.i(LOG_TAG, "......addToRemote");
                        // Returning here clears isWaitingForRemoteList, so the pending device is
                        // dropped rather than tried again.
                        if (addDeviceData.getJid() == null || "".equals(addDeviceData.getJid()))
                        {
                            LogUtil.e(LOG_TAG, "#######null Jid");
                            isWaitingForRemoteList = false;
                            return;
                        }
                        LogUtil.i(LOG_TAG, "......remoteDeviceList.size=" + remoteDeviceList.size());
                        String addJid = addDeviceData.getJid();
                        boolean isExit = false;
                        // The rebuilt entries carry jid, class and nickname of devices already on
                        // the list; the new device is appended whole below.
                        for (PrivateData device : remoteDeviceList)
                        {
                            PrivateData privateData = new PrivateData();
                            privateData.setJid(device.getJid());
                            privateData.setDeviceClass(device.getDeviceClass());
                            privateData.setNickName(device.getNickName());
                            privateDatas.add(privateData);
                            String remoteJid = device.getJid();
                            LogUtil.i(LOG_TAG, "remote jid=" + remoteJid + "  add jid=" + addJid);
                            if (addJid.equals(remoteJid))
                            {
                                isExit = true;
                            }
                        }

                        // A jid already on the list is reported through onDevicehasExist and no
                        // set request is sent; the pending flag is cleared before returning.
                        if (isExit)
                        {
                            isWaitingForRemoteList = false;
                            if (deviceScanListener != null)
                            {
                                deviceScanListener.onDevicehasExist();
                            }
                            LogUtil.i(LOG_TAG, addJid + " has exist, no need to add remote");
                            return;
                        }

                        //add device
                        privateDatas.add(addDeviceData);
                        // With a cached list A, B and a pending C, the request carries A, B, C,
                        // where C is the caller's original PrivateData object.
                        JSONObject data = null;
                        // Third-party accounts and accounts holding a token use
                        // genetateThirdSPRequest; the rest use genetateSPRequest. With a null
                        // account nothing is sent, but the flag below is still cleared.
                        if(null != accountInfo && accountInfo.getIsThirdParty() != 1) {
                            if (StringUtils.isEmpty(accountInfo.getToken())) {
                                data = genetateSPRequest(privateDatas);
                            } else {
                                data = genetateThirdSPRequest(accountInfo, privateDatas);
                            }
                            httpsAddToRemoteClient.requestPrivateData(data);
                        }else if(null != accountInfo && accountInfo.getIsThirdParty() == 1) {
                            data = genetateThirdSPRequest(accountInfo, privateDatas);
                            httpsAddToRemoteClient.requestPrivateData(data);
                        }
                        isWaitingForRemoteList = false;
                    }
                }
                else
                {
                    LogUtil.w(LOG_TAG, "parseResponse failed");
                    if (deviceScanListener != null)
                    {
                        deviceScanListener.onAddOrRemoveRemoteFailed();
                    }
                }
            }

            // This fetch-failure callback, and the timeout and request-error callbacks below,
            // change no state and call no listener method, so a pending add stays waiting.
            @Override
            public void onGetPrivateDataFail()
            {

            }

            @Override
            public void onSetPrivateDataFail()
            {
                // A set failure reported to the get client clears hasGetRemoteList, so a pending
                // add is refused until a later get response sets it again.
                hasGetRemoteList = false;
            }

            @Override
            public void onRequestTimeOut()
            {
            }

            @Override
            public void onRequestFail(int errCode, String errReason)
            {
            }
        });
    }

    private void initAddRemoteClient()
    {
        // The handler repeats the get client's result handling but never touches
        // isWaitingForRemoteList or hasGetRemoteList. A type 1 reply arriving here would still
        // replace the cache and probe each device.
        httpsAddToRemoteClient = new HttpsJsonClient(NetworkConfig.webUrl);
        httpsAddToRemoteClient.registerCilentListener(new HttpsJsonClientListener()
        {

            @Override
            public void onResponse(JSONObject priData)
            {
                LogUtil.i(LOG_TAG, "<<<<<<<<<<<<httpClient onResponse initAddRemoteClient " + priData);
                ParseResult parseResult = parseResponse(priData);
                if (parseResult.isParseSuccess())
                {
                    LogUtil.i(LOG_TAG, "<<<<<<<<<<<<result  parseSuccess");
                    if (1 == parseResult.getResultType()) // this is getPrivateData response
                    {
                        LogUtil.i(LOG_TAG, "receive getPirvate response");
                        remoteDeviceList = parseResult.getPrivDatas();
                        if (deviceScanListener != null)
                        {
                            deviceScanListener.onReceiveRemoteDeviceList(remoteDeviceList);
                        }
                        if (remoteDeviceList.size() != 0)
                        {
                            checkRemoteOnline();
                        }
                    }
                    else if (2 == parseResult.getResultType()) // this is setPrivateData response  addToRemote
                    {
                        LogUtil.i(LOG_TAG, "receive setPirvate response initAddRemoteClient");
                        if (deviceScanListener != null)
                        {
                            deviceScanListener.onAddOrRemoveRemoteSuccess();
                        }
                    }
                }
                else
                {
                    LogUtil.w(LOG_TAG, "initAddRemoteClient parseResponse failed");
                    if (deviceScanListener != null)
                    {
                        deviceScanListener.onAddOrRemoveRemoteFailed();
                    }
                }
            }

            // None of this client's failure callbacks changes state or notifies the listener.
            @Override
            public void onGetPrivateDataFail()
            {

            }

            @Override
            public void onSetPrivateDataFail()
            {
            }

            @Override
            public void onRequestTimeOut()
            {
            }

            @Override
            public void onRequestFail(int errCode, String errReason)
            {
            }
        });
    }

    private void initRemoveRemoteClient()
    {
        // Handles replies the same way as the add client. A successful set reports
        // onAddOrRemoveRemoteSuccess, but the cached list still holds the removed device until the
        // next get response replaces it.
        httpsRemoveFromRemoteClient = new HttpsJsonClient(NetworkConfig.webUrl);
        httpsRemoveFromRemoteClient.registerCilentListener(new HttpsJsonClientListener()
        {

            @Override
            public void onResponse(JSONObject priData)
            {
                LogUtil.i(LOG_TAG, "<<<<<<<<<<<<httpClient onResponse initRemoveRemoteClient=" + NetworkConfig.webUrl + " onResponse=" + priData);
                ParseResult parseResult = parseResponse(priData);
                if (parseResult.isParseSuccess())
                {
                    LogUtil.i(LOG_TAG, "<<<<<<<<<<<<result  parseSuccess");
                    if (1 == parseResult.getResultType()) // this is getPrivateData response
                    {
                        LogUtil.i(LOG_TAG, "receive getPirvate response");
                        remoteDeviceList = parseResult.getPrivDatas();
                        if (deviceScanListener != null)
                        {
                            deviceScanListener.onReceiveRemoteDeviceList(remoteDeviceList);
                        }
                        if (remoteDeviceList.size() != 0)
                        {
                            checkRemoteOnline();
                        }
                    }
                    else if (2 == parseResult.getResultType()) // this is setPrivateData response  addToRemote
                    {
                        LogUtil.i(LOG_TAG, "receive setPirvate response");
                        if (deviceScanListener != null)
                        {
                            deviceScanListener.onAddOrRemoveRemoteSuccess();
                        }
                    }
                }
                else
                {
                    LogUtil.w(LOG_TAG, "parseResponse failed");
                    if (deviceScanListener != null)
                    {
                        deviceScanListener.onAddOrRemoveRemoteFailed();
                    }
                }
            }

            // These failure callbacks are empty; only a reply that parses as a failure reaches the
            // listener.
            @Override
            public void onGetPrivateDataFail()
            {
            }

            @Override
            public void onSetPrivateDataFail()
            {
            }

            @Override
            public void onRequestTimeOut()
            {

            }

            @Override
            public void onRequestFail(int errCode, String errReason)
            {

            }
        });
    }

    public AccountInfo getAccountInfo()
    {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo)
    {
        // Affects only requests built after this call; handlers already registered read the field
        // when they run.
        this.accountInfo = accountInfo;
    }

    public void close()
    {
        // Frees the broadcast messager, so replies to earlier probes are no longer received. HTTPS
        // clients already created are not stopped here.
        toEnginMessager.free();
        if (udpClient != null)
        {
            udpClient.close();
        }
    }

}
