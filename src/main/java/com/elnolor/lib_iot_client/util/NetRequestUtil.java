package com.elnolor.lib_iot_client.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.CheckNetRequest;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTClientStatus;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.log.HttpLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class NetRequestUtil {

    /**
     * When the instance comes from getInstance, this holds the application context rather than the
     * one passed in.
     */
    Context context;
    private static NetRequestUtil netRequestUtil;
    /**
     * Set only by the public constructor, so it stays null for the instance made by getInstance,
     * which falls back to requestQueue_static.
     */
    private RequestQueue requestQueue;
    private static RequestQueue requestQueue_static;
    private static String tag = "NetRequestUtil";
    /**
     * Replaced with a new map on every getQueryMap call; nothing reads it between calls.
     */
    private Map<String, Object> queryMap = null;
    /**
     * Logged as a separator line around each request and response.
     */
    private static String div = "";
    boolean isKeepAlive = true;

    /**
     * Gives this instance its own queue, which getRequestQueue then prefers over the shared static
     * one.
     */
    public NetRequestUtil(int maxcache, boolean isKeepAlive, boolean isMultiQueue, Context context) {
        this.context = context;
        this.isKeepAlive = isKeepAlive;
        requestQueue = Volley.newRequestQueue(context, maxcache, isMultiQueue);
    }

    private NetRequestUtil(Context applicationContext) {
        this.context = applicationContext.getApplicationContext();
    }

    /**
     * 获取单例模式，防止出现多个请求队列，浪费资源
     */
    public static synchronized NetRequestUtil getInstance(Context context) {
        // The instance and the static queue are each created only on the first call, so the
        // context passed to later calls has no effect on either.
        if (netRequestUtil == null) {
            synchronized (NetRequestUtil.class) {
                netRequestUtil = new NetRequestUtil(context);
            }
        }
        if (requestQueue_static == null) {
            requestQueue_static = Volley.newRequestQueue(context);
        }

        return netRequestUtil;
    }

    /**
     * Returns null only when this instance has no queue and getInstance has never created the
     * static one; most add methods check for null before queuing.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            return requestQueue_static;
        }
    }

    /**
     * 添加网络请求 get和post
     *
     * @param params   请求参数 todo为必填项
     */
    public void addStringRequest(int method, String url, Map<String, String> params,
                                 IOTCommonListener callback) {
        String key = null;
        if (params.containsKey("todo")) {
            key = "todo";
        } else {
            key = "td";
        }
        // When the client is logged in, the URL gains the av, t, cv, u and td fields. Otherwise
        // getQueryMap returns an empty map and the URL stays as it was.
        url = appendUrl(url, getQueryMap(params.get(key)));
        SLog.i(tag, "   ");
        SLog.i(tag, div);
        if (params != null) {
            JSONObject obj = new JSONObject(params);
            SLog.i(tag, "*  请求参数：\n*  " + obj.toString());
        }

        if (getRequestQueue() != null) {
            // getStringRequest returns null after reporting comErr when the URL is empty, so
            // nothing is queued in that case.
            StringRequest request = getStringRequest(method, url, params, callback);
            if (request != null) {
                getRequestQueue().add(request);
            }
        }
    }

    /**
     * 添加网络请求 get和post
     *
     * @param params    请求参数 todo为必填项
     * @param timeout   请求超时时间
     * @param retryNum  请求重试次数
     * @param requestId 请求id
     */
    public void addStringRequest(int method, String url, final Map<String, String> params, int timeout,
                                 int retryNum, String requestId, IOTCommonListener callback) {
        String key = null;
        if (params.containsKey("todo")) {
            key = "todo";
        } else {
            key = "td";
        }
        url = appendUrl(url, getQueryMap(params.get(key)));
        SLog.i(tag, "   ");
        SLog.i(tag, div);
        if (params != null) {
            JSONObject obj = new JSONObject(params);
            SLog.i(tag, "*  请求参数：\n*  " + obj.toString());
        }

        // Any exception from building or queuing the request is only printed, and the callback is
        // not called.
        try {
            if (getRequestQueue() != null) {
                StringRequest request = getStringRequest(method, url, params, callback);
                // Volley adds timeout × multiplier to the current timeout on each retry, so a
                // multiplier of 1.0 doubles the wait. With timeout 5000 and retryNum 2, the
                // attempts get 5000, 10000 and 20000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(timeout, retryNum, 1.0f));
                // The request id becomes the Volley tag so that cancle(requestId) can remove the
                // request; setShouldCache(false) keeps responses out of Volley's cache.
                request.setTag(requestId);
                request.setShouldCache(false);
                getRequestQueue().add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a plain GET with the caller's own listeners. No protocol query fields are added, no
     * parameters are logged, and the result is not checked.
     */
    public void addStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        getRequestQueue().add(new com.android.volley.toolbox.StringRequest(url, listener, errorListener));
    }


    private StringRequest getStringRequest(int method, String url, final Map<String, String> requestObj,
                                           final IOTCommonListener callback) {
        StringRequest request = null;
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFail(ErrCode.comErr, "request url is null");
            }
        } else {
            // The body counts as a success only when it parses as JSON and its "result" equals
            // "ok"; onSuccess then receives the raw response string.
            request = new StringRequest(method, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (callback != null) {
                        if (!TextUtils.isEmpty(response)) {
                            SLog.i(tag, div);
                            SLog.i(tag, "   ");
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("result")) {
                                    if ("ok".equals(jsonObject.getString("result"))) {
                                        callback.onSuccess(response);
                                    } else {
                                        // errno is read as a string and parsed to an int. For
                                        // example, {"result":"fail","errno":"1003"} gives
                                        // onFail(1003, ...), and a non-numeric errno throws
                                        // NumberFormatException, which the general catch reports
                                        // as comErr.
                                        if (jsonObject.getString("errno") != null) {
                                            callback.onFail(Integer.valueOf(jsonObject.getString("errno")), "Network request error");
                                        } else {
                                            callback.onFail(ErrCode.resultDataErr, "Network request error");
                                        }

                                    }
                                } else {
                                    // A JSON body without a "result" key is reported as
                                    // resultDataErr.
                                    callback.onFail(ErrCode.resultDataErr, "错误的数据格式");
                                }
                            } catch (JSONException e) {
                                callback.onFail(ErrCode.jsonDataErr, e.getMessage());
                                e.printStackTrace();
                            } catch (Exception e) {
                                callback.onFail(ErrCode.comErr, e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            callback.onFail(ErrCode.comErr, "response is null");
                        }
                    }

                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    parseVolleyErr(error, callback);
                }
            }) {
                // Form encoding goes with getParams, so for POST and PUT Volley sends the params
                // map as key=value body fields.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return requestObj;
                }

                // Logs the status and the body, decoded with the platform default charset, and
                // then lets StringRequest do the actual parsing.
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    if (response != null) {
                        SLog.w(tag, "*  statusCode:" + response.statusCode);
                        SLog.i(tag, "*  返回结果：" + new String(response.data));
                    }

                    return super.parseNetworkResponse(response);
                }
            };
        }
        return request;
    }

    public void addJSONRequest(int method, String url, JSONObject params,
                               IOTCommonListener callback) {
        // The default is a 5000 ms timeout, no retries and an empty tag.
        addJSONRequest(method, url, params, 5000, 0, "", callback);
    }

    public void addJSONRequest(int method, String url, JSONObject params, int timeout,
                               int retry, String requestId, IOTCommonListener callback) {
        // Passing String.class makes the success callback receive response.toString() instead of
        // the JSONObject.
        addJSONRequest(method, url, params, timeout, retry, requestId, String.class, callback);
    }

    /**
     * 添加网络请求 get和post
     *
     * @param params  请求参数 todo为必填项
     * @param timeout 请求超时时间
     * @param retry   请求重试次数
     * @param tag2    请求id
     */
    public void addJSONRequest(int method, String url, JSONObject params,
                               int timeout, int retry, final String tag2, final Class typeClass, final IOTCommonListener callback) {
        //公共请求参数添加
        url = appendUrl(url, getQueryMap(params.optString(params.isNull("todo") ? "td" : "todo")));

        //校验用户token
        if (TextUtils.isEmpty(ParamKey.getParam(context, ParamKey.USERTOKENKEY))) {
            callback.onFail(ErrCode.IOT_SDK_NOT_LOGIN, "IOT SDK Not Login");
            return;
        }
        try {
            SLog.i(tag, div);
            SLog.i(tag, "*  " + "请求参数：\n*  " + (null != params ? params.toString() : "null"));

            if (getRequestQueue() != null) {
                // tag2 serves both as the Volley tag, used by cancle, and as the key for looking
                // up the SDK log listener inside getJsonRequest.
                JsonObjectRequest request = getJsonRequest(method, url, params, typeClass, tag2, callback);
                // Same retry rule as addStringRequest: the timeout doubles on each retry. Caching
                // is turned off here as well.
                request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, 1.0f));
                request.setTag(tag2);
                request.setShouldCache(false);
                getRequestQueue().add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络检测(回调接口)
     */
    public void checkNetWork(String url, final Response.Listener<Boolean> listener) {
        // Queues the check on the current queue, and the listener receives the Boolean that
        // CheckNetRequest delivers.
        CheckNetRequest request = new CheckNetRequest(url, listener);
        getRequestQueue().add(request);
    }

    private JsonObjectRequest getJsonRequest(int method, String url,
                                             final JSONObject jsonRequest, final Class typeClass, final String logKey, final IOTCommonListener callback) {
        JsonObjectRequest request = null;
        request = new JsonObjectRequest(method, url, jsonRequest, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // When a log listener is registered for logKey, it receives the request and
                // response JSON before the result is checked.
                if (IOTClient.getInstance(context).GetSdkLogListener(logKey) != null) {
                    IOTClient.getInstance(context).GetSdkLogListener(logKey).onHttpLog(new HttpLog(jsonRequest.toString(), response.toString(), "", ""));
                }
                if (callback != null) {
                    if (response != null) {
                        String preecRet = "result";
                        // The check looks at the whole serialized text, so a "ret" key anywhere,
                        // even in a nested object, switches the status key from "result" to "ret".
                        // For example, {"ret":"ok"} succeeds.
                        if (response.toString().contains("\"ret\":")) {
                            //响应中含ret字段时以ret判断结果
                            preecRet = "ret";
                        }
                        try {
                            if (response.has(preecRet)) {
                                if ("ok".equals(response.getString(preecRet))) {
                                    // String.class passes the serialized text; any other class
                                    // passes the JSONObject itself.
                                    if (String.class == typeClass) {
                                        callback.onSuccess(response.toString());
                                    } else {
                                        callback.onSuccess(response);
                                    }
                                } else {
                                    // get("errno") throws JSONException when the key is missing,
                                    // and a JSON null prints as "null" and is reported as
                                    // resultDataErr. For example, {"result":"fail","errno":4001}
                                    // gives onFail(4001, ...).
                                    if (!"null".equals(String.valueOf(response.get("errno")))) {
                                        // 操作失败的状态
                                        callback.onFail(Integer.valueOf(String.valueOf(response.get("errno"))), "Network request error");
                                    } else {
                                        // 操作失败的状态
                                        callback.onFail(ErrCode.resultDataErr, "Network request error");
                                    }
                                }
                            } else {
                                // 操作失败的状态
                                callback.onFail(ErrCode.resultDataErr, "错误的数据格式");
                            }
                        } catch (JSONException e) {
                            // A missing key or unreadable JSON ends as jsonDataErr, while an errno
                            // that is not an int ends as comErr.
                            e.printStackTrace();
                            callback.onFail(ErrCode.jsonDataErr, e.getMessage());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            callback.onFail(ErrCode.comErr, e.getMessage());
                        }
                    } else {
                        callback.onFail(ErrCode.comErr, "response is null");
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    int retCode = ErrCode.comErr;
                    String retErrStr = "";
                    // When an HTTP response exists, its status code becomes the error code and its
                    // body the message, so a 401 reply gives onFail(401, body). Otherwise the
                    // result is comErr with Volley's message, or "network error" when that message
                    // is empty.
                    if (error.networkResponse != null) {

                        SLog.w(tag, "*  statusCode:" + error.networkResponse.statusCode);
                        SLog.i(tag, "*  返回结果：" + new String(error.networkResponse.data));

                        //http错误码
                        retCode = error.networkResponse.statusCode;
                        //解析返回的错误字符串
                        retErrStr = new String(error.networkResponse.data);

                    } else {
                        retCode = ErrCode.comErr;
                        if (TextUtils.isEmpty(error.getMessage())) {
                            retErrStr = "network error";
                        } else {
                            retErrStr = error.getMessage();
                        }
                    }

                    //请求失败打印http日志
                    callback.onFail(retCode, retErrStr);
                    // The failure is logged to the listener after onFail and only when a callback
                    // exists, with an empty response and the code as text.
                    if (IOTClient.getInstance(context).GetSdkLogListener(logKey) != null) {
                        IOTClient.getInstance(context).GetSdkLogListener(logKey).onHttpLog(new HttpLog(jsonRequest.toString(), "", retCode + "", retErrStr));
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The body is sent as JSON, the serialized jsonRequest built by JsonObjectRequest.
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    SLog.w(tag, "*  statusCode:" + response.statusCode);
                    SLog.i(tag, "*  返回结果：" + new String(response.data));
                    SLog.i(tag, div);
                    SLog.i(tag, "   ");
                }
                // Only logs; decoding and JSON parsing are left to JsonObjectRequest.
                return super.parseNetworkResponse(response);
            }
        };
        return request;
    }

    public void addCommJSONRequest(int method, String url, JSONObject params,
                                   IOTCommonListener callback) {

        // Here the token check comes before the URL is extended. No retry policy or tag is set, so
        // Volley's default policy applies.
        if (TextUtils.isEmpty(ParamKey.getParam(context, ParamKey.USERTOKENKEY))) {
            callback.onFail(ErrCode.IOT_SDK_NOT_LOGIN, "IOT SDK Not Login");
            return;
        }
        url = appendUrl(url, getQueryMap(params.optString(params.isNull("todo") ? "td" : "todo")));
        try {
            SLog.i(tag, "   ");
            SLog.i(tag, div);
            SLog.i(tag, "*  " + "请求参数：\n*  " + (null != params ? params.toString() : "null"));

            if (getRequestQueue() != null) {
                // String.class makes onSuccess receive the serialized JSON text.
                JsonObjectRequest request = getCommJsonRequest(method, url, params, String.class, callback);
                getRequestQueue().add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCommJSONRequest(int method, String url, JSONObject params, int timeout,
                                   int retry, String requestId, IOTCommonListener callback) {
        // Delegates with String.class, so success delivers text.
        addCommJSONRequest(method, url, params, timeout, retry, requestId, String.class, callback);
    }

    /**
     * 添加网络请求 get和post
     *
     * @param params    请求参数 todo为必填项
     * @param timeout   请求超时时间
     * @param retry     请求重试次数
     * @param requestId 请求id
     */
    public void addCommJSONRequest(int method, String url, JSONObject params, int timeout,
                                   int retry, String requestId, final Class typeClass, final IOTCommonListener callback) {

        // Fails with IOT_SDK_NOT_LOGIN when no user token is stored; the URL is only extended
        // after this check passes.
        if (TextUtils.isEmpty(ParamKey.getParam(context, ParamKey.USERTOKENKEY))) {
            callback.onFail(ErrCode.IOT_SDK_NOT_LOGIN, "IOT SDK Not Login");
            return;
        }
        url = appendUrl(url, getQueryMap(params.optString(params.isNull("todo") ? "td" : "todo")));
        try {
            SLog.i(tag, "   ");
            SLog.i(tag, div);
            SLog.i(tag, "*  " + "请求参数：\n*  " + (null != params ? params.toString() : "null"));

            if (getRequestQueue() != null) {
                JsonObjectRequest request = getCommJsonRequest(method, url, params, typeClass, callback);
                // Sets the timeout and retry rule and the cancel tag, but unlike addJSONRequest it
                // leaves Volley caching at its default.
                request.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, 1.0f));
                request.setTag(requestId);
                getRequestQueue().add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JsonObjectRequest getCommJsonRequest(int method, String url,
                                                 JSONObject params, final Class typeClass, final IOTCommonListener callback) {
        JsonObjectRequest request = null;
        // Unlike getJsonRequest, this request does not check "result" or "ret", so any body that
        // parses as JSON goes to onSuccess.
        request = new JsonObjectRequest(method, url, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                SLog.i(tag, div);
                SLog.i(tag, "   ");
                if (callback != null) {
                    if (response != null) {
                        // 操作成功的状态
                        if (String.class == typeClass) {
                            callback.onSuccess(response.toString());
                        } else {
                            callback.onSuccess(response);
                        }
                    } else {
                        // 操作失败的状态
                        callback.onFail(ErrCode.comErr, "response is null");
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and parse failures map to ErrCode values by error type in
                // parseVolleyErr.
                parseVolleyErr(error, callback);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response != null) {
                    SLog.w(tag, "*  statusCode:" + response.statusCode);

                    SLog.i(tag, "*  返回结果：" + new String(response.data));

                    try {
                        // Decodes the body with the charset from the Content-Type header, falling
                        // back to ISO-8859-1. An unknown charset or invalid JSON becomes a
                        // ParseError, which parseVolleyErr maps to jsonDataErr.
                        String jsonString = new String(response.data, parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException je) {
                        return Response.error(new ParseError(je));
                    }
                }

                // Reached only when the response is null.
                return super.parseNetworkResponse(response);

            }
        };
        return request;
    }

    /**
     * 根据请求tag取消请求
     */
    public void cancle(String tag) {
        // cancelAll removes every queued request whose tag equals the argument. The parameter
        // hides the static log tag field inside this method.
        if (getRequestQueue() != null) {
            getRequestQueue().cancelAll(tag);
        }
    }

    /**
     * 通过url获取域名和端口
     */
    public static String getHostAndPortFromUrl(String url) {
        // Falls back to the scheme's default port when the URL has none, so an https URL for host
        // h gives "h:443". An empty or malformed URL gives "".
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                URL u = new URL(url);
                host = u.getHost();
                host += ":" + (u.getPort() != -1 ? u.getPort() : u.getDefaultPort());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    /**
     * Returns only the host part, or "" for an empty or malformed URL.
     */
    public static String getHostFromUrl(String url) {
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                URL u = new URL(url);
                host = u.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return host;
    }

    /**
     * Returns the charset specified in the Content-Type of this header,
     * or the HTTP default (ISO-8859-1) if none can be found.
     */
    public static String parseCharset(Map<String, String> headers) {
        // Only the exact spellings "Content-Type" and "content-type" are looked up.
        String contentType = headers.get("Content-Type");
        if (contentType == null) {
            contentType = headers.get("content-type");
        }
        if (contentType != null) {
            String[] params = contentType.split(";");
            // The scan starts at index 1 to skip the media type. For example, "application/json;
            // charset=UTF-8" returns "UTF-8", and the name "charset" must match exactly.
            for (int i = 1; i < params.length; i++) {
                String[] pair = params[i].trim().split("=");
                if (pair.length == 2) {
                    if (pair[0].equals("charset")) {
                        return pair[1];
                    }
                }
            }
        }
        return "ISO-8859-1";
    }


    /**
     * 拼接url
     */
    private static String appendUrl(String url, Map<String, Object> queryParamsList) {
        // A null or empty map leaves the URL unchanged, which is what happens for a client that is
        // not logged in.
        if (queryParamsList == null || queryParamsList.size() == 0) {
            return url;
        }
        StringBuffer sb = new StringBuffer();
        for (String str : queryParamsList.keySet()) {
            // Values are added through toString() without URL encoding, in HashMap iteration
            // order, each followed by "&".
            sb.append(str + "=" + queryParamsList.get(str).toString() + "&");
        }
        String s = sb.toString();
        // Drops the trailing "&" left by the loop.
        s = s.substring(0, s.length() - 1);

        if (url.indexOf("?") >= 0) {
            url += "&" + s;
        } else {
            url += "?" + s;
        }
        return url;
    }


    /**
     * 从url中根据参数名获取参数值
     *
     * @return 未找到时返回null
     */
    public static String getParamByUrl(String url, String paraName) {
        // The value must be letters and digits only and be followed by "&". Appending "&" to the
        // URL lets the last parameter match too. For example, "…?id=42&x=1" with "id" matches
        // "?id=42&" and yields "42".
        String regex = "(\\?|&){1}#{0,1}" + paraName + "=[a-zA-Z0-9]*(&{1})";
        url += "&";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(url);
        while (m.find()) {
            System.out.println(m.group(0));
            // Returns on the first match, so the loop never runs more than once.
            return m.group(0).split("=")[1].replace("&", "");
        }
        return null;
    }

    /**
     * IOT协议必须的字段
     * av：客户端APP版本名称
     * t：平台标识，固定为a
     * cv：IOT SDK版本号
     * u：用户id
     * td：命令
     */
    private Map<String, Object> getQueryMap(String todo) {
        // Fills the fields only when the client status is not UNLOGIN. Otherwise the map is empty
        // and appendUrl adds nothing.
        queryMap = new HashMap<>();
        if (IOTClient.getInstance(context).GetClientStatus() != IOTClientStatus.UNLOGIN) {
            queryMap.put("av", getVerName(context));
            queryMap.put("t", "a");
            queryMap.put("cv", IOTClient.getInstance(context).GetVersion());
            // The user id comes from the value stored under USERIDKEY.
            queryMap.put("u", ParamKey.getParam(context, ParamKey.USERIDKEY));
            queryMap.put("td", todo);
        }
        return queryMap;
    }

    /**
     * Returns 0 when the package cannot be found.
     */
    private static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns "" when the package cannot be found, and that value is sent as av.
     */
    private static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Maps the Volley error type to an ErrCode and sends the status and body, or Volley's message,
     * to the callback.
     */
    private void parseVolleyErr(VolleyError error, IOTCommonListener callback) {
        if (callback != null) {
            // 请求失败的状态
            int retCode = ErrCode.comErr;
            if (error != null) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested first to get its own code. Types not listed, such as AuthFailureError,
                // keep comErr.
                if (error instanceof NoConnectionError) {
                    retCode = ErrCode.NoConnectionError;
                    SLog.i(tag, "没有网络连接！");
                } else if (error instanceof NetworkError) {
                    retCode = ErrCode.NetworkError;
                    SLog.i(tag, "请检查网络!");
                } else if (error instanceof TimeoutError) {
                    retCode = ErrCode.TimeoutError;
                    SLog.i(tag, "网络请求超时，请重试！");
                } else if (error instanceof ServerError) {
                    retCode = ErrCode.ServerError;
                    SLog.i(tag, "服务器异常!");
                } else if (error instanceof ParseError) {
                    retCode = ErrCode.jsonDataErr;
                    SLog.i(tag, "数据格式错误!");
                }
            }
            String errStr = "";
            // With an HTTP response the message is "status : body", for example "500 : <body>".
            // Otherwise it is Volley's message, which may be null.
            if (error.networkResponse != null) {
                errStr = error.networkResponse.statusCode + " : " + new String(error.networkResponse.data);
            } else {
                errStr = error.getMessage();
            }
            callback.onFail(
                    retCode,
                    errStr);
        }
    }
}
