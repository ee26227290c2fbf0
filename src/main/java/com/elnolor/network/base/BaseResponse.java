package com.elnolor.network.base;

import java.io.Serializable;

/**
 * Envelope fields of every account API reply: code "0000" is success.
 */
public class BaseResponse implements Serializable {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
