package com.elnolor.lib_iot_client;

/**
 * A JSON POST to a path on the portal host (IOTClient.SendNetRequest). param is the JSON body;
 * needAuth adds the "auth" object; timeout is in ms, 0 meaning 15 s.
 */
public class NetRequest {
    public String param;
    public String path;
    public int timeout;
    public boolean needAuth = true;

    public void setParam(String param) {
        this.param = param;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
