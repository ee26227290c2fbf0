/*
 * Grants the signed-in user permission on a device, then records that device in the account's
 * private data on the web service. addPermission stores the account and calls initXmppControl,
 * which asks a DevicePermissionManager for the device permission. On success, addPermissionData
 * sends get_private_data; that reply's listener copies the stored device list, appends the new
 * device unless its jid is already listed, and sends set_private_data through a second client. The
 * isWaitingForRemoteList flag spans the whole chain, blocks new addPermission calls while set, and
 * is cleared by early exits, by failure callbacks and by the set reply; both listeners share
 * remoteDeviceList, and parseResponse classifies every reply.
 */
package com.elnolor.ecosphere.manager.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.engine.http.HttpsJsonClient;
import com.elnolor.ecosphere.engine.http.HttpsJsonClientListener;
import com.elnolor.ecosphere.engine.http.privatedata.ParseResult;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateDataUtil;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.util.StringUtil;
import com.example.ecosphere.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UnibotPermissionManager {

    private final String TAG = this.getClass().getName();

    private AccountInfo accountInfo;
    /**
     * Static and replaced by every getInstance call, so toasts and each new
     * DevicePermissionManager use whichever Context was passed last.
     */
    private static Context mContext;
    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static UnibotPermissionManager mPermissionManager = new UnibotPermissionManager();
    /**
     * Replaced with a new client on each addPermissionData call, so its listener always refers to
     * the device of the current call.
     */
    private HttpsJsonClient httpsGetRemoveClient;
    /**
     * Last device list parsed from a reply that carried private_data; either listener replaces it
     * wholesale rather than merging.
     */
    private ArrayList<PrivateData> remoteDeviceList = new ArrayList<PrivateData>();
    /**
     * Becomes true after a parsed get reply and is reset only in the get client's
     * onSetPrivateDataFail callback.
     */
    private boolean hasGetRemoteList;
    /**
     * Busy flag for the whole add chain: set in initXmppControl, checked by addPermission and by
     * the get listener before it writes.
     */
    private boolean isWaitingForRemoteList;
    /**
     * Created inside the get listener just before the set request is sent.
     */
    private HttpsJsonClient httpsAddToRemoteClient;

    /**
     * The context argument only replaces the static mContext; the returned instance never changes.
     */
    public static UnibotPermissionManager getInstance(Context context) {
        mContext = context;
        return mPermissionManager;
    }

    interface UnibotPermissionListener {
        void onResult(boolean isSuccess, String message);
    }

    /**
     * The lock covers only the checks and the hand-off; the network work runs later in callbacks,
     * so the busy flag set inside initXmppControl, not the lock, stops a second add from starting
     * while one is pending.
     */
    public synchronized void addPermission(AccountInfo accountInfo, PrivateData mPrivateData) {
        if (accountInfo == null || mPrivateData == null) {
            return;
        }
        // A call made while an earlier chain is still waiting is dropped silently and leaves the
        // stored account unchanged.
        if (isWaitingForRemoteList == false) {
            this.accountInfo = accountInfo;
        } else {
            return;
        }
        // The account must be stored before this call, because the permission success callback
        // reads the accountInfo field, not a parameter.
        initXmppControl(mPrivateData, accountInfo.getUserId());
    }

    /**
     * Called from the permission success callback; builds a fresh get client bound to this device,
     * then picks the request by account type. Example: a non-third-party account with an empty
     * token gets genetateGPRequest, which also sends the country code; one with a token, or any
     * third-party account, gets genetateThirdGPRequest, which leaves country out.
     */
    private void addPermissionData(AccountInfo accountInfo, PrivateData mPrivateData) {
        // 加入权限
        initGetRemoteClient(accountInfo, mPrivateData);

        if (accountInfo != null && accountInfo.getIsThirdParty() != 1) {
            JSONObject json;
            if (StringUtil.isEmpty(accountInfo.getToken())) {
                json = genetateGPRequest();
            } else {
                json = genetateThirdGPRequest(accountInfo);
            }
            Logger.i(TAG, "getRemoteDeviceList,accountInfo=" + accountInfo);
            httpsGetRemoveClient.requestPrivateData(json);
        } else if (accountInfo != null && accountInfo.getIsThirdParty() == 1) {
            JSONObject json = genetateThirdGPRequest(accountInfo);
            Logger.i(TAG, "getRemoteDeviceList,accountInfo=" + accountInfo);
            httpsGetRemoveClient.requestPrivateData(json);
        } else {
            // No request is sent without an account, so the busy flag is cleared here to let the
            // next addPermission through.
            Logger.e(TAG, "####### null accountInfo,can not getDeviceList");
            isWaitingForRemoteList = false;
            return;
        }
    }

    /**
     * The listener closes over this call's accountInfo and mPrivateData, so each new get client
     * carries the device being added.
     */
    private void initGetRemoteClient(final AccountInfo accountInfo, final PrivateData mPrivateData) {
        httpsGetRemoveClient = new HttpsJsonClient(NetworkConfig.webUrl);
        httpsGetRemoveClient.registerCilentListener(new HttpsJsonClientListener() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.i(TAG, "<<<<<<<<<<<<httpClient onResponse" + response);
                ParseResult result = parseResponse(response);
                // parseResponse sets type 1 when the reply holds private_data and type 2 when it
                // does not.
                if (result.isParseSuccess()) {
                    Logger.i(TAG, "<<<<<<<<<<<<result  parseSuccess");
                    if (1 == result
                            .getResultType()) {
                        Logger.i(TAG, "receive getPirvate response");
                        // The parsed list replaces the shared list and is the basis for the set
                        // request built below.
                        remoteDeviceList = result.getPrivDatas();
                        hasGetRemoteList = true;

                        int size = remoteDeviceList.size();

                    } else if (2 == result
                            .getResultType()) {
                        Logger.i(TAG, "receive setPirvate response");
                    }

                    // Only an active chain goes on to write; a reply that arrives after the flag
                    // was cleared just updates the stored list.
                    if (isWaitingForRemoteList) {
                        if (hasGetRemoteList) {
                            // The add client is created and its listener registered before the set
                            // request goes out through it.
                            initAddRemoteClient(accountInfo, mPrivateData);
                            ArrayList<PrivateData> privateDatas = new ArrayList<PrivateData>();
                            Logger.i(TAG, "......addToRemote");
                            // A null or empty jid cannot be matched against the list or stored, so
                            // the chain ends without a write.
                            if (mPrivateData.getJid() != null && !"".equals(mPrivateData.getJid())) {
                                boolean hasExist = false;
                                String jid = mPrivateData.getJid();
                                // The whole list is rebuilt because the set request carries the
                                // complete device list. Example: remote jids A and B plus new C
                                // send [A, B, C]; adding B instead sends nothing.
                                for (PrivateData privateData : remoteDeviceList) {
                                    // Each remote entry is copied with jid, deviceClass and
                                    // nickname, so the set request keeps existing devices' names,
                                    // plus the full new entry.
                                    PrivateData newPrivateData = new PrivateData();
                                    newPrivateData.setJid(privateData.getJid());
                                    newPrivateData.setDeviceClass(privateData.getDeviceClass());
                                    newPrivateData.setNickName(privateData.getNickName());
                                    privateDatas.add(newPrivateData);
                                    String privDeviceId = privateData.getJid();
                                    Logger.i(TAG, "remote jid=" + privDeviceId + "  add jid=" + jid);
                                    if (jid.equals(privDeviceId)) {
                                        hasExist = true;
                                    }
                                }
                                // A matching jid means the device is already stored, so the chain
                                // ends with no set request.
                                if (hasExist) {
                                    Logger.i(TAG, jid + " has exist, no need to add remote");
                                    isWaitingForRemoteList = false;
                                    return;
                                }
                                // The new entry is added in full, after all the copied entries.
                                privateDatas.add(mPrivateData);
                            } else {
                                Logger.e(TAG, "#######null Jid");
                                isWaitingForRemoteList = false;
                                return;
                            }

                            // Same account rule as the get request: only a non-third-party account
                            // with an empty token uses genetateSPRequest, which reads the stored
                            // accountInfo field and adds the country code.
                            if (accountInfo != null && accountInfo.getIsThirdParty() != 1) {
                                JSONObject json;
                                if (StringUtils.isEmpty(accountInfo.getToken())) {
                                    json = genetateSPRequest(privateDatas);
                                } else {
                                    json = genetateThirdSPRequest(accountInfo, privateDatas);
                                }
                                httpsAddToRemoteClient.requestPrivateData(json);
                            } else if (accountInfo != null && accountInfo.getIsThirdParty() == 1) {
                                JSONObject json = genetateThirdSPRequest(accountInfo, privateDatas);
                                httpsAddToRemoteClient.requestPrivateData(json);
                            }
                        } else {
                            Logger.e(TAG,
                                    "###### has not get remote list ,can not add");
                            isWaitingForRemoteList = false;
                        }
                    }
                } else {
                    // A null reply, or one whose result is not ok, ends the chain here.
                    Logger.w(TAG, "parseResponse failed");
                    isWaitingForRemoteList = false;
                }

            }

            // Each failure callback of the get client clears the busy flag so addPermission
            // accepts the next request.
            @Override
            public void onRequestTimeOut() {
                Logger.i(TAG, "initAddRemoteClient onRequestTimeOut");
                isWaitingForRemoteList = false;
            }

            @Override
            public void onRequestFail(int statusCode, String message) {
                Logger.i(TAG, "initAddRemoteClient onRequestFail");
                isWaitingForRemoteList = false;
            }

            @Override
            public void onGetPrivateDataFail() {
                Logger.i(TAG, "initAddRemoteClient onGetPrivateDataFail");
                isWaitingForRemoteList = false;
            }

            @Override
            public void onSetPrivateDataFail() {
                // Also forgets that a list was received, so the write branch needs a new get reply
                // before it runs again.
                hasGetRemoteList = false;
                isWaitingForRemoteList = false;
            }
        });
    }

    /**
     * Handles the reply to set_private_data; a type 2 result, meaning no private_data in the
     * reply, ends the chain as a success.
     */
    private void initAddRemoteClient(final AccountInfo accountInfo, final PrivateData mPrivateData) {
        httpsAddToRemoteClient = new HttpsJsonClient(NetworkConfig.webUrl);
        httpsAddToRemoteClient.registerCilentListener(new HttpsJsonClientListener() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.i(TAG, "<<<<<<<<<<<<httpClient onResponse initAddRemoteClient "
                        + response.toString());
                ParseResult result = parseResponse(response);
                if (result.isParseSuccess()) {
                    Logger.i(TAG, "<<<<<<<<<<<<result  parseSuccess");
                    if (1 == result
                            .getResultType()) {
                        Logger.i(TAG, "receive getPirvate response");
                        // If the set reply does carry private_data, it becomes the new shared
                        // list.
                        remoteDeviceList = result.getPrivDatas();
                        int size = remoteDeviceList.size();

                    } else if (2 == result
                            .getResultType()) {
                        Logger.i(TAG, "receive setPirvate response initAddRemoteClient");
                        isWaitingForRemoteList = false;
                    }
                } else {
                    Logger.w(TAG, "initAddRemoteClient parseResponse failed");
                    isWaitingForRemoteList = false;
                }
            }

            // Any failure of the write clears the busy flag; nothing here retries it.
            @Override
            public void onRequestTimeOut() {
                Logger.i(TAG, "initAddRemoteClient onRequestTimeOut");
                isWaitingForRemoteList = false;
            }

            @Override
            public void onRequestFail(int statusCode, String message) {
                Logger.i(TAG, "initAddRemoteClient onRequestFail");
                isWaitingForRemoteList = false;
            }

            @Override
            public void onGetPrivateDataFail() {
                Logger.i(TAG, "initAddRemoteClient onGetPrivateDataFail");
                isWaitingForRemoteList = false;
            }

            @Override
            public void onSetPrivateDataFail() {
                isWaitingForRemoteList = false;
            }
        });
    }

    /**
     * Reads the stored accountInfo field, not a parameter, so it depends on addPermission having
     * set it. The outer object holds the session fields, and the nested get_private_data object
     * names user, realm and appid. JSON errors are only printed, leaving a partly filled object.
     */
    private JSONObject genetateGPRequest() {
        JSONObject paramsJO = new JSONObject();
        JSONObject getPrivDataJsnJO = new JSONObject();
        try {
            paramsJO.put("todo", "get_private_data");
            paramsJO.put("meId", accountInfo.getUserId());
            paramsJO.put("realm", "ecouser.net");
            paramsJO.put("token", accountInfo.getToken());
            paramsJO.put("resource",
                    accountInfo.getResourceId());
            paramsJO.put("country", accountInfo.getCountryCode());

            getPrivDataJsnJO.put("userId",
                    accountInfo.getUserId());
            getPrivDataJsnJO.put("realm",
                    "ecouser.net");
            getPrivDataJsnJO
                    .put("appid", "EcoRobot");

            paramsJO.put("get_private_data", getPrivDataJsnJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsJO;
    }

    /**
     * Example: null or result not ok fails; {result:ok} gives type 2 and no list; {result:ok,
     * private_data:...} gives type 1 with the parsed list.
     */
    private ParseResult parseResponse(JSONObject jsonObject) {
        ParseResult result = new ParseResult();
        if (jsonObject == null) {
            Logger.e(TAG, "getPrivateData is null");
            result.setParseSuccess(false);
            return result;
        }
        try {
            if (!(jsonObject.getString("result")
                    .equals("ok"))) {
                result.setParseSuccess(false);
                Logger.e(TAG, "getPrivateData fail,plesase check data format");
                return result;
            }
        } catch (JSONException e1) {
            // A reply with no result key throws here; the exception is only printed, and parsing
            // continues as if the result were ok.
            e1.printStackTrace();
        }

        if (!jsonObject.has("private_data")) {
            result.setParseSuccess(true);
            result.setResultType(2);
            Logger.i(TAG, "it is a setPrivateData response");
            return result;
        }

        result.setParseSuccess(true);
        result.setResultType(1);
        Logger.i(TAG, "it is a getPrivateData response");

        String privDataStr = null;
        try {
            privDataStr = jsonObject.getString("private_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("----122---" + privDataStr);
        // The private_data value is read as a string and decoded by PrivateDataUtil into device
        // entries.
        ArrayList<PrivateData> privDatas = PrivateDataUtil.parserPrivateData(privDataStr);
        result.setResultType(1);
        result.setPrivDatas(privDatas);
        return result;
    }

    /**
     * Set request for a non-third-party account without a token; reads the stored accountInfo
     * field and sends country, and PrivateDataUtil encodes the full device list into the nested
     * private_data value.
     */
    private JSONObject genetateSPRequest(ArrayList<PrivateData> privateDatas) {
        JSONObject paramsJO = new JSONObject();
        JSONObject getPrivDataJsnJO = new JSONObject();
        int size = privateDatas.size();
        Logger.i(TAG, "privateDatas.size()=" + size);
        try {
            paramsJO.put("todo", "set_private_data");
            paramsJO.put("meId", accountInfo.getUserId());
            paramsJO.put("realm", "ecouser.net");
            paramsJO.put("token", accountInfo.getToken());
            paramsJO.put("resource",
                    accountInfo.getResourceId());
            paramsJO.put("country", accountInfo.getCountryCode());

            getPrivDataJsnJO.put("userId",
                    accountInfo.getUserId());
            getPrivDataJsnJO.put("realm",
                    "ecouser.net");
            getPrivDataJsnJO.put("appid",
                    "EcoRobot");
            getPrivDataJsnJO.put("private_data",
                    PrivateDataUtil.generatePrivateDataStr(privateDatas));

            paramsJO.put("set_private_data", getPrivDataJsnJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsJO;
    }

    /**
     * Same shape as genetateGPRequest, but takes the account as a parameter and sends no country
     * field.
     */
    private JSONObject genetateThirdGPRequest(AccountInfo accountInfo) {
        JSONObject paramsJO = new JSONObject();
        JSONObject getPrivDataJsnJO = new JSONObject();
        try {
            paramsJO.put("todo", "get_private_data");
            paramsJO.put("meId", accountInfo.getUserId());
            paramsJO.put("realm", "ecouser.net");
            paramsJO.put("token", accountInfo.getToken());
            paramsJO.put("resource",
                    accountInfo.getResourceId());

            getPrivDataJsnJO.put("userId",
                    accountInfo.getUserId());
            getPrivDataJsnJO.put("realm",
                    "ecouser.net");
            getPrivDataJsnJO
                    .put("appid", "EcoRobot");

            paramsJO.put("get_private_data", getPrivDataJsnJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsJO;
    }

    /**
     * Same as genetateSPRequest, but with the account passed in and no country field.
     */
    private JSONObject genetateThirdSPRequest(AccountInfo accountInfo,
                                              ArrayList<PrivateData> privateDatas) {
        JSONObject paramsJO = new JSONObject();
        JSONObject getPrivDataJsnJO = new JSONObject();
        int size = privateDatas.size();
        Logger.i(TAG, "privateDatas.size()=" + size);
        try {
            paramsJO.put("todo", "set_private_data");
            paramsJO.put("meId", accountInfo.getUserId());
            paramsJO.put("realm", "ecouser.net");
            paramsJO.put("token", accountInfo.getToken());
            paramsJO.put("resource",
                    accountInfo.getResourceId());

            getPrivDataJsnJO.put("userId",
                    accountInfo.getUserId());
            getPrivDataJsnJO.put("realm",
                    "ecouser.net");
            getPrivDataJsnJO.put("appid",
                    "EcoRobot");
            getPrivDataJsnJO.put("private_data",
                    PrivateDataUtil.generatePrivateDataStr(privateDatas));

            paramsJO.put("set_private_data", getPrivDataJsnJO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paramsJO;
    }

    /**
     * Public and not synchronized; starts the device permission step and sets the busy flag that
     * gates addPermission.
     */
    public void initXmppControl(final PrivateData mPrivateData, String userId) {
        // Both values are needed: jid builds the DevicePermissionManager and deviceClass selects
        // the ping mode below.
        if (mPrivateData.getJid() == null
                || mPrivateData.getDeviceClass() == null) {
            Logger.e(TAG, "jid or deviceClass is null");
            isWaitingForRemoteList = false;
            return;
        }
        // Set before the manager is created, so each later failure path has to clear it again.
        isWaitingForRemoteList = true;
        final DevicePermissionManager devicePermissionManager = new DevicePermissionManager(
                mContext, mPrivateData.getJid(), userId);
        devicePermissionManager.registerDevicePermissionListener(new DevicePermissionManager.DevicePermissionListener() {

            // The manager is closed before the private-data work starts; addPermissionData then
            // uses the accountInfo field stored by addPermission.
            @Override
            public void onSuccess() {
                Logger.i(TAG, "Permission onSuccess");
                if (devicePermissionManager != null) {
                    devicePermissionManager.close();
                }
                addPermissionData(accountInfo, mPrivateData);
                // Duration 0 is Toast.LENGTH_SHORT. This toast is shown on the callback's own
                // thread, whereas onFail posts its toast to the main looper.
                Toast toast = Toast.makeText(mContext, R.string.add_permission_ok, 0);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onFail() {
                Logger.i(TAG, "Permission onFail");
                if (devicePermissionManager != null) {
                    devicePermissionManager.close();
                }
                isWaitingForRemoteList = false;
                try {
                    // Posting to the main looper lets the toast be shown even when onFail runs on
                    // a worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(mContext, R.string.add_permission_no, 0);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailAddUser() {
                // onFail closes the manager, clears the flag and posts the failure toast; the
                // steps below repeat the close and add the reset toast, so the user sees both
                // messages.
                onFail();
                if (devicePermissionManager != null) {
                    devicePermissionManager.close();
                }
                isWaitingForRemoteList = false;
                Toast toast = Toast.makeText(mContext, R.string.add_permission_reset, 0);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        if (devicePermissionManager != null) {
            // Ping mode is set after the listener is registered; only a deviceClass exactly equal
            // to CoM, case included, turns it on.
            if (mPrivateData.getDeviceClass().equals("CoM"))
            {
                devicePermissionManager.setPing(true);
            } else {
                devicePermissionManager.setPing(false);
            }
        }
    }

}
