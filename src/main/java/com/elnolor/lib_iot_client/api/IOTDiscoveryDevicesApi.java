/*
 * Reads and writes the signed-in user's device list, which a server stores as private data, and
 * registers single devices with IOTClient. discoveryDevices POSTs a get_private_data JSON request
 * and parses the returned XML string into DeviceInfo_Private entries. UpdataDevices serializes a
 * list back into a cloudevice XML string and POSTs it through setPrivateData to the URL from
 * DataParseUtil.getUsersUrl. Both requests read the user id, token and resource from stored
 * preferences through ParamKey, and fail early when the url, id or token is empty. updateDevice
 * turns one entry into an IOTDeviceInfo and passes it to AddOneDevice.
 */
package com.elnolor.lib_iot_client.api;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.entity_private.DeviceInfo_Private;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.DomUtils;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.NetRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * description: 设备列表
 */
public class IOTDiscoveryDevicesApi {

    /**
     * 获取设备列表
     */
    public void discoveryDevices(Context context, String url, final IOTCommonListener<List<DeviceInfo_Private>> iot_Net_CallBack) {
        // An empty url fails at once with comErr, and no request is sent.
        if (TextUtils.isEmpty(url)) {
            iot_Net_CallBack.onFail(ErrCode.comErr, "discovery url is null");
            return;
        }
        // ParamKey.getParam returns "" for a missing key, so the isEmpty check catches credentials
        // that are absent as well as blank ones.
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
        String token = ParamKey.getParam(context, ParamKey.USERTOKENKEY);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            iot_Net_CallBack.onFail(ErrCode.comErr, "userId or token is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("todo", "get_private_data");
            jsonObject.put("meId", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("realm", IotService.realm);
            jsonObject.put("token", token);
            jsonObject.put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY));
            JSONObject get_private_data = new JSONObject();
            get_private_data.put("userId", userId);
            get_private_data.put("realm", IotService.realm);
            get_private_data.put("appid", "YOUR_APP_ID");
            jsonObject.put("get_private_data", get_private_data);

        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with the fields that
            // were put before the failure.
            e.printStackTrace();
        }


        // 1 = POST
        NetRequestUtil.getInstance(context).addJSONRequest(1,
                url, jsonObject, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // With no listener, the response is dropped without being parsed.
                        if (iot_Net_CallBack == null) {
                            return;
                        }
                        try {
                            // An empty body and a JSON object without private_data both fail with
                            // resultDataErr. Otherwise the private_data string is parsed as XML.
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("private_data")) {
                                    String data = jsonObject.getString("private_data");
                                    // parseXml returns null for an empty private_data string, so
                                    // onSuccess can receive null as well as an empty list.
                                    List<DeviceInfo_Private> resultData = parseXml(data);
                                    iot_Net_CallBack.onSuccess(resultData);
                                } else {
                                    iot_Net_CallBack.onFail(ErrCode.resultDataErr, "private_data 数据为空！");
                                }

                            } else {
                                iot_Net_CallBack.onFail(ErrCode.resultDataErr, "没有数据返回！");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a private_data value that getString cannot read,
                            // is reported as jsonDataErr with the exception message.
                            e.printStackTrace();
                            iot_Net_CallBack.onFail(ErrCode.jsonDataErr, e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int errcode, String msg) {
                        // Transport errors are passed on with their code and message unchanged.
                        if (iot_Net_CallBack != null) {
                            iot_Net_CallBack.onFail(errcode, msg);
                        }
                    }
                });
    }

    /**
     * Makes one entry for each child node of the root element. The jid attribute goes to id, class
     * goes to cls, and the text of the first child goes to nickname, then parseSN is applied. For
     * example, a root with two device children gives a two-item list. Returns null for empty
     * input, and an empty list when xml2Element returns null or the root has no children.
     */
    private List<DeviceInfo_Private> parseXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        List<DeviceInfo_Private> list = new ArrayList<>();
        Element element = DomUtils.getInstance().xml2Element(xml);

        if (element != null) {
            NodeList childNodes = element.getChildNodes();
            if (childNodes != null && childNodes.getLength() > 0) {
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node node = childNodes.item(i);
                    DeviceInfo_Private deviceInfo = new DeviceInfo_Private();
                    deviceInfo.id = DomUtils.getInstance().getNodeAttribute(node, "jid");
                    deviceInfo.cls = DomUtils.getInstance().getNodeAttribute(node, "class");
                    // getPrivateData always writes a nickname element, and an empty one has text
                    // content "". So a blank nickname comes back as "", while a node with no child
                    // leaves nickname null.
                    if (node.getFirstChild() != null)
                        deviceInfo.nickname = node.getFirstChild().getTextContent();
                    DataParseUtil.parseSN(deviceInfo);
                    list.add(deviceInfo);
                }
            }
        }
        return list;
    }

    /**
     * 更新某一台设备上线
     *
     * @param deviceInfo
     */
    public void updateDevice(Context context, DeviceInfo_Private deviceInfo,
                             final IOTCommonListener<String> commonListener) {
        // A null entry, or one without an id, fails with comErr and never reaches IOTClient.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.id)) {
            if (commonListener != null) {
                commonListener.onFail(ErrCode.comErr, "deviceinfo is error");
            }
        } else {
            // The device info is built by parsing the jid, then mid is taken from cls and nickName
            // from nickname.
            IOTDeviceInfo iotDeviceInfo = DataParseUtil.parseSN(deviceInfo.id);
            iotDeviceInfo.mid = deviceInfo.cls;
            iotDeviceInfo.nickName = deviceInfo.nickname;
            IOTClient.getInstance(context).AddOneDevice(iotDeviceInfo, true, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object o) {
                    if (commonListener != null) {
                        // Success carries no payload, only an empty string. Errors from
                        // AddOneDevice are passed on unchanged.
                        commonListener.onSuccess("");
                    }
                }

                @Override
                public void onErr(int errCode, String errMsg) {
                    if (commonListener != null) {
                        commonListener.onFail(errCode, errMsg);
                    }
                }
            });

        }

    }

    private void setPrivateData(Context context, String url,
                                String data,
                                final IOTCommonListener<String> iot_Net_CallBack) {
        if (TextUtils.isEmpty(url)) {
            iot_Net_CallBack.onFail(ErrCode.comErr, "discovery url is null");
            return;
        }
        String userId = ParamKey.getParam(context, ParamKey.USERIDKEY);
        String token = ParamKey.getParam(context, ParamKey.USERTOKENKEY);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            iot_Net_CallBack.onFail(ErrCode.comErr, "userID or token is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("todo", "set_private_data");
            jsonObject.put("meId", ParamKey.getParam(context, ParamKey.USERIDKEY));
            jsonObject.put("realm", IotService.realm);
            jsonObject.put("token", token);
            jsonObject.put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY));
            JSONObject set_private_data = new JSONObject();
            set_private_data.put("userId", userId);
            set_private_data.put("realm", IotService.realm);
            set_private_data.put("appid", "YOUR_APP_ID");
            // The XML goes in as a JSON string value, so its quotes and tags are escaped inside
            // the request body.
            set_private_data.put("private_data", data);
            jsonObject.put("set_private_data", set_private_data);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // 1 = POST
        NetRequestUtil.getInstance(context).addJSONRequest(1,
                url, jsonObject, new IOTCommonListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (iot_Net_CallBack == null) {
                            return;
                        }

                        iot_Net_CallBack.onSuccess(result);

                    }

                    @Override
                    public void onFail(int errcode, String msg) {
                        if (iot_Net_CallBack != null) {
                            iot_Net_CallBack.onFail(errcode, msg);
                        }
                    }
                });
    }

    /**
     * 更新设备列表
     *
     * @param list
     */
    public void UpdataDevices(Context context, List<DeviceInfo_Private> list,
                              final IOTCommonListener<String> commonListener) {
        // list must not be null, because getPrivateData iterates it directly. The whole list is
        // serialized and sent in one request.
        String data = getPrivateData(list);
        // If this URL is empty, setPrivateData fails with comErr before any request is made.
        String url = DataParseUtil.getUsersUrl(context);

        setPrivateData(context, url, data, new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String result) {
                commonListener.onSuccess(result);
            }

            @Override
            public void onFail(int errcode, String msg) {
                commonListener.onFail(errcode, msg);
            }
        });

    }

    /**
     * Builds the outer cloudevice tags by string concatenation. Each device is built as a DOM
     * element and serialized with element2Str. An empty list gives only the opening and closing
     * tags. For example, an entry with id "a", cls "b" and nickname "n" becomes a device element
     * with jid "a" and class "b", holding a nickname element with text "n".
     */
    private String getPrivateData(List<DeviceInfo_Private> list) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<cloudevice xmlns=\"device:cloud\">");
        // The shared document only acts as a factory for elements. Nothing is appended to it, and
        // each element is serialized on its own.
        Document document = DomUtils.getInstance().getDocument();

        for (DeviceInfo_Private info : list) {
            Element element = document.createElement("device");
            element.setAttribute("jid", info.id);
            element.setAttribute("class", info.cls);
            Element element1 = document.createElement("nickname");
            // A blank nickname still gets an empty nickname element, which parseXml later reads
            // back as "".
            if (!TextUtils.isEmpty(info.nickname)) {
                element1.setTextContent(info.nickname);
            }
            element.appendChild(element1);

            stringBuffer.append(DomUtils.getInstance().element2Str(element));
        }
        stringBuffer.append("</cloudevice>");
        return stringBuffer.toString();


    }
}
