/*
 * Value holder for one HTTP exchange: request and response text plus an error code and message,
 * all as strings and set together by the constructor.
 */
package com.elnolor.lib_iot_client.log;

public class HttpLog {
    public String requestData;
    public String responseData;
    public String errCode;
    public String errMsg;

    public HttpLog(String requestData, String responseData, String errCode, String errMsg) {
        this.requestData = requestData;
        this.responseData = responseData;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
