/*
 * Collects app analytics events into JSON batches and posts them with Volley to the big-data
 * endpoint, through one process-wide instance. Each public send method tags the shared header with
 * its data category and builds a body item from common user and locale fields plus event-specific
 * parameters named in the totalbody raw resource. getBody then merges that item with whatever is
 * cached for the category, and the private send posts the envelope. A failed post puts the batch's
 * items back into the cache, and a successful one calls sendCache, which posts each non-empty
 * category cache without a new item.
 */
package com.elnolor.ecosphere.tool.bigdata;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.Constants;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.tool.bigdata.cache.CacheFactory;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.utils.ToolDateTime;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bigdata manager
 */

public class BigdataManager {

    private static final String TAG = "BigdataUpload";
    /**
     * Lock for the slow path of getInstance only; the instance methods take no lock.
     */
    private static Object mSync = new Object();
    private HeaderData mHeaderData;
    private CacheFactory mCacheFactory;
    /**
     * Header built once in the constructor and then mutated in place by every send and getBody
     * call, so each envelope holds a reference to this same object.
     */
    private JSONObject mHeaderJson;
    /**
     * Maps each event id to a JSON string naming, in order, the parameter keys that the extra send
     * arguments fill.
     */
    private JSONObject mTotalBody;
    private static volatile BigdataManager sBigdataManager;
    /**
     * Added as operateseria_no to every later sendWifi item until it is replaced; null or empty
     * leaves the field out.
     */
    private String mOperateSeriaNo;

    // 请求超时时间（毫秒）
    private static final int DEFAULT_TIMEOUT_MS = 20 * 1000;
    // 超时重试默认次数
    private static final int DEFAULT_MAX_RETRIES = 3;


    /**
     * These three strings serve both as the header's data_category and as the cache keys, so a
     * batch goes back into the cache it came from.
     */
    private static final String International_App_Event = "International-App-Event";
    private static final String International_App_Operate_Event = "International-App-Operate-Event";
    private static final String International_App_Robotconfig_Event = "International-App-Robotconfig-Event";

    private BigdataManager() {
        mHeaderData = new HeaderData(GlobalApplication.instance());
        mCacheFactory = new CacheFactory(GlobalApplication.instance());
        mHeaderJson = mHeaderData.getHeader();
        // readRawValue returns an empty string on failure, which makes the JSONObject constructor
        // throw; that exception is only printed here.
        String value = readRawValue(GlobalApplication.instance(), R.raw.totalbody);
        try {
            mTotalBody = new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking; the volatile field lets the unlocked first check see only a fully
     * built instance.
     */
    public static BigdataManager getInstance() {
        if (null != sBigdataManager) {
            return sBigdataManager;
        } else {
            synchronized (mSync) {
                if (null != sBigdataManager) {
                    return sBigdataManager;
                }
                sBigdataManager = new BigdataManager();
                return sBigdataManager;
            }
        }
    }

    public void setOperateSeriaNo(String operateSeriaNo) {
        mOperateSeriaNo = operateSeriaNo;
    }


    public void send(String eventId, String... args) {
        try {
            mHeaderJson.put("data_category", International_App_Event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = createBodyItem(eventId, args);
        json = getBody(International_App_Event, json);
        send(International_App_Event, json);
    }

    /**
     * Like send, but stamps the item with the current device's name and class as sn and
     * robot_code.
     */
    public void sendOperate(String eventId, String... args) {
        try {
            mHeaderJson.put("data_category", International_App_Operate_Event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = null;
        try {
            json = createBodyItem(eventId, args);
            json.put("sn", MyDeebotManager.getInstance().getDevice().getPrivateData().getName());
            json.put("robot_code", MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json = getBody(International_App_Operate_Event, json);
        send(International_App_Operate_Event, json);
    }

    /**
     * Here robot_code comes from the caller rather than from the current device, and the catch
     * covers any exception thrown while building the item.
     */
    public void sendWifi(String eventId, String code, String... args) {
        try {
            mHeaderJson.put("data_category", International_App_Robotconfig_Event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject json = null;
        try {
            json = createBodyItem(eventId, args);
            json.put("robot_code", code);
            if (!TextUtils.isEmpty(mOperateSeriaNo)) {
                json.put("operateseria_no", mOperateSeriaNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        json = getBody(International_App_Robotconfig_Event, json);
        send(International_App_Robotconfig_Event, json);
    }

    /**
     * Passing null to getBody posts only what is already cached for each category, with no new
     * event.
     */
    public void sendCache() {
        if (!mCacheFactory.isEmpty(International_App_Event)) {
            JSONObject json = getBody(International_App_Event, null);
            send(International_App_Event, json);
        }
        if (!mCacheFactory.isEmpty(International_App_Operate_Event)) {
            JSONObject json = getBody(International_App_Operate_Event, null);
            send(International_App_Operate_Event, json);
        }
        if (!mCacheFactory.isEmpty(International_App_Robotconfig_Event)) {
            JSONObject json = getBody(International_App_Robotconfig_Event, null);
            send(International_App_Robotconfig_Event, json);
        }
    }


    private void send(final String dataCategory, final JSONObject body) {
        // The body is turned into text now, so later changes to the shared header by other sends
        // don't alter this request.
        final String content = body.toString();
        // The null JSON argument is overridden by getBody below, which supplies the text captured
        // above as the request bytes.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, BigDataConstants.getBigdataUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                // Each successful post also flushes any category caches, so items saved by earlier
                // failures go out on the next success.
                sendCache();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, String.valueOf(error.getMessage()));
                // keep the unsent items so they are retried with the next request
                mCacheFactory.put(dataCategory, body.optJSONArray("body"));
            }
        }) {
            @Override
            public byte[] getBody() {
                LogUtil.d(TAG, content);
                return content.getBytes();
            }
        };
        // Each attempt waits up to 20 seconds, with up to 3 retries that use Volley's default
        // backoff multiplier.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GlobalApplication.instance().getmQueue().add(objectRequest);

    }

    /**
     * Builds one body item: fixed fields first, then the event's extra arguments mapped by
     * position onto the names listed for eventId in totalbody.
     */
    private JSONObject createBodyItem(String eventId, String... args) {
        JSONObject json = new JSONObject();
        try {
            json.put("event_id", eventId);
            json.put("occurrence_time", System.currentTimeMillis());
            UserLogin ul = GlobalInfo.getInstance().getUserInfo();
            String userid = "0";
            String username = "";
            String loginWhether = "N";
            // These five login, registration and forgot-password events are always reported as
            // logged out, with userid "0" and an empty username, even when a user is stored.
            if (null != ul && !eventId.equals(EventId.LOGIN_OPER_PREPARE) && !eventId.equals(EventId.LOGIN_OPER) && !eventId.equals(EventId.LOGIN_REG_PREPARE)
                    && !eventId.equals(EventId.LOGIN_REG) && !eventId.equals(EventId.USER_PASSWORD_FORGET)) {
                loginWhether = "Y";
                userid = ul.getUid();
                username = ul.getEmail();
            }
            json.put("login_whether", loginWhether);
            json.put("userid", userid);
            json.put("username", username);
            json.put("phone_timezone", ToolDateTime.getTimeZone());
            json.put("username", username);
            json.put("country", CountrySelectHelper.getCountrySelectedCode());
            json.put("app_country_code", Constants.country);
            json.put("app_language_code", Constants.lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // map the extra arguments onto the parameter names configured for this event
            String argStr = mTotalBody.getString(eventId);
            Params para = new Gson().fromJson(argStr, Params.class);
            List<String> paraList = para.getParams();
            int argSize = args.length;
            // The argument count must match exactly. For example, with params ["a","b"], the args
            // ("x","y") add a="x" and b="y", while a single arg adds neither; an event id absent
            // from totalbody also adds nothing. In every case the item still keeps its fixed
            // fields.
            if (paraList.size() != argSize) {
                throw new JSONException("arguments error");
            }
            for (int i = 0; i < argSize; i++) {
                String key = paraList.get(i);
                String value = args[i];
                json.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns an envelope with the refreshed header and a body array made of the cached items for
     * the category, followed by value when it is not null.
     */
    private JSONObject getBody(String dataCategory, JSONObject value) {
        JSONObject jb = new JSONObject();
        JSONArray ja =  mCacheFactory.get(dataCategory);
        if (null != value) {
            ja.put(value);
        }
        try {
            // Refreshes the request time, language, network type and SSID before the header is
            // attached.
            mHeaderData.updateHeader(mHeaderJson);
            mHeaderJson.put("data_category", dataCategory);
            jb.put("header", mHeaderJson);
            jb.put("body", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jb;
    }

    /**
     * Reads the whole resource in one read sized by available(), decoding it as UTF-8; any
     * exception yields an empty string.
     */
    private String readRawValue(Context context, int id) {
        String result = "";
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            result = new String(buffer, "UTF-8");
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
