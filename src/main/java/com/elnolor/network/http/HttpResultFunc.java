/*
 * RxJava mapping from a NetWorkResponse to its payload: any code other than "0000" throws
 * ApiException, which reaches the subscriber's onError.
 */
package com.elnolor.network.http;

import android.text.TextUtils;

import com.elnolor.network.base.retrofit.NetWorkResponse;

import rx.functions.Func1;

public class HttpResultFunc<T> implements Func1<NetWorkResponse<T>, T> {
    private String tag = "";
    private boolean needMsg;

    public HttpResultFunc() {
    }

    public HttpResultFunc(String tag) {
        this.tag = tag;
    }


    public HttpResultFunc(boolean needMsg) {
        this.needMsg = needMsg;
    }

    @Override
        public T call(NetWorkResponse<T> httpResult) {
        if (!httpResult.getCode().equals("0000")) {
            throw new ApiException(httpResult.getCode(), httpResult.getMsg());
        }

        if (needMsg && !TextUtils.isEmpty(httpResult.getMsg())) {
            // A non-empty message is preferred over data and cast to T, so this path suits T of
            // String.
            return (T) httpResult.getMsg();
        }

        //httpResult中数据为空时，返回null
        if (httpResult.getData() == null || httpResult.getData().equals("null") || httpResult.getData().equals("")) {
            // Reached when data is absent, or equals the string "null" or "".
            return null;
        }
        //反之返回具体bean实例
        return httpResult.getData();
    }
}
