/*
 * Extends Message with share-related fields. avatarUrl and deviceName are set only through their
 * setters, while title and acceptState are read once from the inherited displayTitle and commend
 * as the object is built.
 */
package com.elnolor.ecosphere.debot930.message.bean;

import com.elnolor.lib_iot_client.IOTNotify;

import org.json.JSONObject;

public class ShareMessage extends Message {
    private String avatarUrl;

    /**
     * Field initializers run after super(notify) returns, so this sees the displayTitle left by
     * the Message constructor and acceptState sees the copied comment. Neither field follows later
     * setter calls.
     */
    private String title = getDisplayTitle();

    private String deviceName;

    private JSONObject acceptState = getCommend();

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public JSONObject getAcceptState() {
        return acceptState;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public ShareMessage(IOTNotify notify) {
        super(notify);
    }
}
