package com.elnolor.ecosphere.xianbot.entity;

import java.io.Serializable;

/**
 * Common part of the server replies: code "0000" means success, else msg or errordesc tell why.
 */
public class BaseReply implements Serializable {
    private String code;
    private String msg;
    private String errorcode;
    private String errordesc;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getErrordesc() {
        return errordesc;
    }
}
