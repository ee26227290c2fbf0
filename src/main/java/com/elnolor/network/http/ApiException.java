package com.elnolor.network.http;

/**
 * A reply whose code is not "0000", with the server's code and message.
 */
public class ApiException extends RuntimeException {

    private String errorCode;
    private String errorMsg;

    public ApiException(String code, String msg) {
        super(msg);
        this.errorCode = code;
        this.errorMsg = msg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
