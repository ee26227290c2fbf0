package com.elnolor.lib_iot_client.share_device;

import android.content.Context;

import com.elnolor.lib_iot_client.APIHandle;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTLanguage;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDeviceHandle extends APIHandle {

    /**
     * One Gson instance is shared by all callbacks; Gson holds no per-call state, so reusing it
     * across replies is fine.
     */
    Gson gson = new Gson();

    /**
     * The context goes to APIHandle, and the methods below read it back as context for auth,
     * server URLs and the IOTClient instance.
     */
    public ShareDeviceHandle(Context context) {
        super(context);
    }

    /**
     * 获取设备分享列表
     *
     */
    public void GetShareDeviceList(final EcoRobotResponseListener<ArrayList<ShareDevice>> ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            data.put("todo","GetShareDeviceList");
            data.put("auth",DataParseUtil.getAuth(context));
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://"+DataParseUtil.getAppSvrUrl(context) + "/app.do", data,
                    30 * 1000, 0,"", new IOTCommonListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            ArrayList<ShareDevice> array = null;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getString throws if "devices" is absent and Gson throws on a
                                // malformed array, so both cases land in the catch below.
                                ShareDevice[] devices = gson.fromJson(jsonObject.getString("devices"), ShareDevice[].class);
                                // If Gson yields null, array stays null and onResult receives null
                                // rather than an empty list.
                                if (devices != null){
                                    // Arrays.asList is fixed-size, so it is copied into an
                                    // ArrayList that callers can grow or shrink.
                                    array = new ArrayList(Arrays.asList(devices));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse failures become ErrCode.comErr with the exception message,
                                // and the return keeps onResult from running as well.
                                ecoRobotResponseListener.onErr(ErrCode.comErr,e.getMessage());
                                return;
                            }
                            ecoRobotResponseListener.onResult(array);
                        }

                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            // If building the body throws, no request is sent and the listener is never called;
            // the other methods follow the same pattern.
            e.printStackTrace();
        }
    }

    /**
     * 分享设备
     *
     */
    public void ShareDevice(String user,String accountType,String did,String resource,
                            final EcoRobotResponseListener ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            data.put("todo","ShareDevice");
            data.put("auth",DataParseUtil.getAuth(context));
            // Goes to the app server like GetShareDeviceList, with the recipient under "username"
            // and "accountType"; JSONObject.put with a null value removes the key, so any null
            // argument is simply left out of the body.
            data.put("username",user);
            data.put("accountType",accountType);
            data.put("did",did);
            data.put("resource",resource);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://"+DataParseUtil.getAppSvrUrl(context) + "/app.do", data,
                    30 * 1000, 0,"", new IOTCommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            // The reply body is ignored, and success is reported as an empty
                            // string.
                            ecoRobotResponseListener.onResult("");
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 撤销共享设备
     *
     */
    public void RevokeShare(String user,String did,String resource,
                            final EcoRobotResponseListener ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            // Goes to the portal's devmanager endpoint with "td" and names the user under "user"
            // rather than "username" as ShareDevice does.
            data.put("td","RevokeShare");
            data.put("auth",DataParseUtil.getAuth(context));
            data.put("user",user);
            data.put("did",did);
            data.put("resource",resource);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://" + DataParseUtil.getPortalUrl(context) + "/api/dim/devmanager.do", data,
                    30 * 1000, 0,"", new IOTCommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            ecoRobotResponseListener.onResult("");
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分享信息列表
     *
     */
    public void GetShareMsgs(IOTLanguage lang, IOTLanguage defaultLang, long beforets, int  count,
                             final EcoRobotResponseListener<ShareMessage> ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            // lang and defaultLang are optional: a null one leaves its key out, and a present one
            // is sent as its IOTLanguage.getValue.
            if (lang != null)
                data.put("lang",lang.getValue());
            if (defaultLang != null)
                data.put("defaultLang",defaultLang.getValue());
            data.put("auth",DataParseUtil.getAuth(context));
            // beforets and count are always sent as given.
            data.put("beforets",beforets);
            data.put("count",count);

            IOTClient.getInstance(context).GetNetRequestUtil().addCommJSONRequest(1,
                    DataParseUtil.getNengUrl(context)+"/message/getShareMsgs", data, 30 * 1000, 0, "", JSONObject.class,
                    new IOTCommonListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // optInt returns 0 when "code" is missing or not numeric, so such a
                            // reply is treated as success.
                            int code = result.optInt("code");
                            if (code == 0){
                                // For example, {"code":0,"data":{"hasNext":false,"msgs":[]}}
                                // yields a ShareMessage with hasNext false and an empty msgs
                                // array.
                                ShareMessage shareMessage = gson.fromJson(result.optString("data"),ShareMessage.class);
                                ecoRobotResponseListener.onResult(shareMessage);
                            }else {
                                // A nonzero code is passed on as the error code with a null
                                // message, so listeners must accept a null message here.
                                ecoRobotResponseListener.onErr(code, null);
                            }
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认接收设备分享
     *
     */
    public void ReceiveShareDevice(String msgId, final EcoRobotResponseListener ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            // The msgId argument is sent under "msgid", and a null msgId drops that key; the reply
            // body is ignored and success is reported as an empty string.
            data.put("td","ReceiveShareDevice");
            data.put("auth",DataParseUtil.getAuth(context));
            data.put("msgid",msgId);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://" + DataParseUtil.getPortalUrl(context) + "/api/dim/devmanager.do", data,
                    30 * 1000, 0,"", new IOTCommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            ecoRobotResponseListener.onResult("");
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝设备分享
     *
     */
    public void RefuseShareDevice(String msgId, final EcoRobotResponseListener ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            // Same request shape and endpoint as ReceiveShareDevice; only the "td" command
            // differs.
            data.put("td","RefuseShareDevice");
            data.put("auth",DataParseUtil.getAuth(context));
            data.put("msgid",msgId);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://" + DataParseUtil.getPortalUrl(context) + "/api/dim/devmanager.do", data,
                    30 * 1000, 0,"", new IOTCommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            ecoRobotResponseListener.onResult("");
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 标记单个分享信息已读
     *
     */
    public void ReadShareMsg(String msgId, final EcoRobotResponseListener ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            // Same request shape and endpoint as ReceiveShareDevice, with the "ReadShareMsg"
            // command.
            data.put("td","ReadShareMsg");
            data.put("auth",DataParseUtil.getAuth(context));
            data.put("msgid",msgId);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://" + DataParseUtil.getPortalUrl(context) + "/api/dim/devmanager.do", data,
                    30 * 1000, 0,"", new IOTCommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            ecoRobotResponseListener.onResult("");
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除一个分享信息或删除所有分享信息
     *
     */
    public void DelShareMsg(String msgId, boolean isEmpty, final EcoRobotResponseListener ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            data.put("td","DelShareMsg");
            data.put("auth",DataParseUtil.getAuth(context));
            data.put("msgid",msgId);
            // isEmpty is always sent, while "msgid" is dropped from the body when msgId is null,
            // because JSONObject.put with a null value removes the key.
            data.put("isEmpty",isEmpty);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://" + DataParseUtil.getPortalUrl(context) + "/api/dim/devmanager.do", data,
                    30 * 1000, 0,"", new IOTCommonListener() {
                        @Override
                        public void onSuccess(Object result) {
                            ecoRobotResponseListener.onResult("");
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有未读分享信息
     *
     */
    public void HasUnreadMsg(int count,final EcoRobotResponseListener<Boolean> ecoRobotResponseListener){
        JSONObject data = new JSONObject();
        try {
            data.put("td","HasUnreadMsg");
            data.put("auth",DataParseUtil.getAuth(context));
            data.put("count",count);
            IOTClient.getInstance(context).GetNetRequestUtil().addJSONRequest(1,
                    "https://" + DataParseUtil.getPortalUrl(context) + "/api/dim/devmanager.do", data,
                    30 * 1000, 0,"", JSONObject.class, new IOTCommonListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            // optBoolean yields false when "unRead" is absent or cannot be read as
                            // a boolean, so such a reply reads as no unread messages.
                            ecoRobotResponseListener.onResult(result.optBoolean("unRead"));
                        }
                        @Override
                        public void onFail(int errno, String error) {
                            ecoRobotResponseListener.onErr(errno,error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
