/*
 * Sends Volley requests and reports each reply through ReqCallBack, optionally showing a progress
 * dialog while the request runs and an error tip when it fails. The commit, commitJustReturn and
 * commitReturnOriginal methods post form parameters through MyStringRequest and differ only in how
 * they read the reply. The commitjsonObject and commitjustReturn methods send a raw string body
 * and read the reply as a JSONObject. String-request failures are turned into a localized message
 * by errTips. One shared instance comes from getInstance, and callers pass in the RequestQueue
 * that runs each request.
 */
package com.elnolor.ecosphere.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.CommonReply;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkThread {

    String response = "";

    /**
     * Created on the first getInstance call; the field is static, so all callers share the one
     * instance.
     */
    private static NetworkThread networkThread = null;

    /**
     * Receives the outcome of a request, called from the Volley listeners defined in the methods
     * below.
     */
    public interface ReqCallBack {
        /**
         * Gets the raw body for the string methods, the data field for commitjsonObject, or the
         * whole reply object as text for commitjustReturn.
         */
        void success(String response);

        /**
         * msg may be null, a server message, an error code, a localized error text or
         * VolleyError.toString(), depending on which method and branch failed.
         */
        void fail(String msg);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static NetworkThread getInstance() {
        if (networkThread == null)
            networkThread = new NetworkThread();
        return networkThread;
    }

    /**
     * Queues a form request and parses the reply as CommonReply. Code "0000" passes the full raw
     * body to success. Any other outcome fails: when isDialog is set, the first non-empty of msg,
     * errordesc or the conn_abnormal text is shown, and fail receives msg.
     */
    public void commit(final Context mContext, RequestQueue requestQueue, int method, String url, Map<String, String> param, final boolean isDialog, final ReqCallBack reqCallBack) {

        if (isDialog) {
            // Shown before the request is queued; the cancle call in onResponse is the matching
            // dismissal.
            AnimationDialog.getInstance().showProgress(mContext);
        }

        MyStringRequest myStringRequest = new MyStringRequest(method,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.i(TAG,"Response -- >>" + response);
                // The progress dialog is dismissed before parsing, so every branch below runs with
                // it already gone.
                AnimationDialog.getInstance().cancle(mContext);
                CommonReply commonReply = null;
                try {
                    // Gson returns null for an empty body, which lands in the else branch with a
                    // null message; malformed JSON throws JsonSyntaxException instead.
                    commonReply = new Gson().fromJson(response,CommonReply.class);
                    // A null reply, or one without a code, counts as a failure even though it
                    // parsed.
                    if(commonReply != null && commonReply.getCode()!= null){
                        // Only the exact string "0000" is success; for example "0001" or "0" both
                        // take the failure path.
                        if ("0000".equals(commonReply.getCode())) {
                            reqCallBack.success(response);
                        } else {
                            if (isDialog) {
                                if (!StringUtils.isEmpty(commonReply.getMsg())) {
                                    AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
                                }else if (!StringUtils.isEmpty(commonReply.getErrordesc())) {
                                    AnimationDialog.getInstance().errTip(commonReply.getErrordesc(), mContext);
                                } else {
                                    AnimationDialog.getInstance().errTip(mContext.getString(R.string.conn_abnormal), mContext);
                                }
                            }
                            // fail receives only msg, so a reply whose text is only in errordesc
                            // reports null here even though the dialog showed errordesc.
                            reqCallBack.fail(commonReply.getMsg());
                        }
                    }else{
                        if (isDialog) {
                            if (commonReply != null && !StringUtils.isEmpty(commonReply.getMsg())) {
                                AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
                            }else if (commonReply != null && !StringUtils.isEmpty(commonReply.getErrordesc())) {
                                AnimationDialog.getInstance().errTip(commonReply.getErrordesc(), mContext);
                            } else {
                                AnimationDialog.getInstance().errTip(mContext.getString(R.string.conn_abnormal), mContext);
                            }
                        }
                        // 服务器返回错误信息
                        reqCallBack.fail(commonReply != null ? commonReply.getMsg() : null);

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Only JSON syntax errors are caught here, and the parse_abnormal text goes to
                    // fail without any dialog tip.
                    reqCallBack.fail(mContext.getString(R.string.parse_abnormal));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // errTips shows its tip whatever isDialog is, and returns the same text for fail.
                String errStr = errTips(mContext, error);
                reqCallBack.fail(errStr);
            }
        }, param);


        // Volley runs the request asynchronously, so this method returns before either callback
        // fires.
        requestQueue.add(myStringRequest);
    }

    /**
     * Same flow as commit, except that a reply with a code other than "0000" reports
     * getErrorcode(), turned into text by string concatenation, instead of msg.
     */
    public void commitJustReturn(final Context mContext, RequestQueue requestQueue, int method, String url, Map<String, String> param, final boolean isDialog, final ReqCallBack reqCallBack){

        if (isDialog) {
            AnimationDialog.getInstance().showProgress(mContext);
        }

        MyStringRequest myStringRequest = new MyStringRequest(method,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.i(TAG,"Response -- >>" + response);
                AnimationDialog.getInstance().cancle(mContext);
                try {
                    CommonReply commonReply = new Gson().fromJson(response,CommonReply.class);
                    if(commonReply != null && commonReply.getCode()!= null){
                        if ("0000".equals(commonReply.getCode())) {
                            reqCallBack.success(response);
                        } else {
                            if (isDialog) {
                                if (!StringUtils.isEmpty(commonReply.getMsg())) {
                                    AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
                                }else if (!StringUtils.isEmpty(commonReply.getErrordesc())) {
                                    AnimationDialog.getInstance().errTip(commonReply.getErrordesc(), mContext);
                                } else {
                                    AnimationDialog.getInstance().errTip(mContext.getString(R.string.conn_abnormal), mContext);
                                }
                            }
                            reqCallBack.fail(commonReply.getErrorcode()+"");
                        }
                    }else{
                        if (isDialog) {
                            if (commonReply != null && !StringUtils.isEmpty(commonReply.getMsg())) {
                                AnimationDialog.getInstance().errTip(commonReply.getMsg(), mContext);
                            }else if (commonReply != null && !StringUtils.isEmpty(commonReply.getErrordesc())) {
                                AnimationDialog.getInstance().errTip(commonReply.getErrordesc(), mContext);
                            } else {
                                AnimationDialog.getInstance().errTip(mContext.getString(R.string.conn_abnormal), mContext);
                            }
                        }
                        // 服务器返回错误信息
                        reqCallBack.fail(commonReply != null ? commonReply.getMsg() : null);

                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    reqCallBack.fail(mContext.getString(R.string.parse_abnormal));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errStr = errTips(mContext, error);
                reqCallBack.fail(errStr);
            }
        }, param);


        requestQueue.add(myStringRequest);
    }

    /**
     * Skips all reply parsing: any body the server returns with an HTTP success status, error
     * payloads included, reaches success unchanged, and only Volley errors reach fail.
     */
    public void commitReturnOriginal(final Context mContext, RequestQueue requestQueue, int method, String url, Map<String, String> param, final boolean isDialog, final ReqCallBack reqCallBack) {

        if (isDialog) {
            AnimationDialog.getInstance().showProgress(mContext);
        }

        MyStringRequest myStringRequest = new MyStringRequest(method,url,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.i(TAG,"Response -- >>" + response);
                AnimationDialog.getInstance().cancle(mContext);
                reqCallBack.success(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errStr = errTips(mContext, error);
                reqCallBack.fail(errStr);
            }
        }, param);


        requestQueue.add(myStringRequest);
    }

    /**
     * 状态错误码处理
     * @param mContext
     * @param error
     */
    private String errTips(Context mContext, VolleyError error) {
        // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it has to
        // be tested first or it would get the generic network text.
        String errStr;
        if (error instanceof TimeoutError) {
            errStr = mContext.getString(R.string.netWork_timeout);
        } else if (error instanceof NoConnectionError) {
            errStr = mContext.getString(R.string.netWork_connection_failed);
        } else if (error instanceof NetworkError) {
            errStr = mContext.getString(R.string.netWork_abnormal);
        } else if (error instanceof ServerError) {
            errStr = mContext.getString(R.string.server_abnormal);
        } else if (error instanceof ParseError) {
            errStr = mContext.getString(R.string.parse_abnormal);
        } else if (error instanceof AuthFailureError) {
            errStr = mContext.getString(R.string.auth_failure_error);
        } else {
            // Any other VolleyError type falls back to the connection-failed text.
            errStr = mContext.getString(R.string.netWork_connection_failed);
        }
        // Shown on every call, so in the string-request methods a failed transport shows this tip
        // even when the caller passed isDialog false.
        AnimationDialog.getInstance().errTip(errStr, mContext);

        return errStr;
    }

    /**
     * StringRequest that carries the caller's map so Volley can encode it as the form body.
     */
    class MyStringRequest extends StringRequest {

        private Map<String, String> params;

        public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
            super(method, url, listener, errorListener);
            this.params = params;
        }

        /**
         * Volley reads this only for methods that carry a body, such as POST and PUT, and
         * URL-encodes each entry; a null map gives no body, and for GET the map is not added to
         * the URL.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {

            return params;
        }

    }

    /**
     * Posts mRequestBody and expects a JSON object back. An errorcode of "1" passes the string
     * data field to success; any other code passes the code to fail, after an optional errordesc
     * tip.
     */
    public void commitjsonObject(final Context mContext, RequestQueue requestQueue, int method, String url, final String mRequestBody, final boolean isDialog, final ReqCallBack reqCallBack) {

        if (isDialog) {
            AnimationDialog.getInstance().showProgress(mContext);
        }

        // The request is built as POST, and the null JSONObject leaves the body to the getBody
        // override below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG,"response=" +response);

                AnimationDialog.getInstance().cancle(mContext);

                // A null response calls neither callback.
                if (response !=null) {
                    try {
                        // JSONObject.get throws JSONException when errorcode is absent, so such a
                        // reply ends in the outer catch and fails with parse_abnormal.
                        if (response.get("errorcode") != null) {
                            // equals matches only a string value. A numeric 1 in the JSON takes
                            // the else branch, where the (String) cast throws ClassCastException
                            // and the catch reports parse_abnormal.
                            if ("1".equals(response.get("errorcode")))
                            {
                                String data = "";
                                try {
                                    // A missing data key is swallowed, and success gets the empty
                                    // string. A non-string value throws ClassCastException, which
                                    // only the outer catch handles.
                                    data = (String)response.get("data");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                reqCallBack.success(data);
                            }
                            else
                            {
                                if (isDialog) {
                                    // A missing errordesc throws here, before fail is called, and
                                    // control passes to the outer catch.
                                    AnimationDialog.getInstance().errTip((String)response.get("errordesc"), mContext);
                                }
                                reqCallBack.fail((String) response.get("errorcode"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reqCallBack.fail(mContext.getString(R.string.parse_abnormal));
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the string methods, the tip appears only when isDialog is set, and fail
                // receives VolleyError.toString() rather than the localized text.
                if (isDialog) {
                    errTips(mContext,error);
                }
                System.out.println("onErrorResponse=" + error.toString());
                reqCallBack.fail(error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                // The caller's string is sent unchanged under this form type, so it has to be
                // form-encoded already.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {

                try {
                    // A null mRequestBody sends no content; non-null text is always encoded as
                    // UTF-8.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // The Java platform always supports UTF-8, so this branch should not run; if
                    // it did, the request would have no body.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };
        // The first attempt times out after 10,000 ms and one retry is allowed; with multiplier
        // 1.0, Volley adds 10,000 × 1.0 to the timeout, so the retry waits 20,000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, 1.0f));

        //将请求添加到请求队列,执行请求
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same as commitjsonObject, except that success gets the whole reply object as text rather
     * than the data field, and no retry policy is set, so Volley's default applies.
     */
    public void commitjustReturn(final Context mContext, RequestQueue requestQueue, int method, String url, final String mRequestBody, final boolean isDialog, final ReqCallBack reqCallBack) {

        if (isDialog) {
            AnimationDialog.getInstance().showProgress(mContext);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.i(TAG,"response=" +response);

                AnimationDialog.getInstance().cancle(mContext);

                if (response !=null) {
                    try {
                        if (response.get("errorcode") != null) {
                            if ("1".equals(response.get("errorcode")))
                            {
                                reqCallBack.success(response.toString());
                            }
                            else
                            {
                                if (isDialog) {
                                    AnimationDialog.getInstance().errTip((String)response.get("errordesc"), mContext);
                                }
                                reqCallBack.fail((String) response.get("errorcode"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reqCallBack.fail(mContext.getString(R.string.parse_abnormal));
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isDialog) {
                    errTips(mContext,error);
                }
                System.out.println("onErrorResponse=" + error.toString());
                reqCallBack.fail(error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {

                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", mRequestBody, "utf-8");
                    return null;
                }
            }
        };

        //将请求添加到请求队列,执行请求
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Log tag taken from the fully qualified class name.
     */
    private static final String TAG = NetworkThread.class.getName();

    boolean mhasDialog = false;

}
