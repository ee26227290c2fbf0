package com.elnolor.network.core;

/**
 * An error code and its text, shown to the user by the subscribers.
 */
public class NetworkError {

    protected String code;
    protected String desc;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
