/*
 * Holds one notification as a plain bean. The constructor copies every field of an IOTNotify
 * except the display title, which only setDisplayTitle fills. The setters let callers change any
 * field afterwards.
 */
package com.elnolor.ecosphere.debot930.message.bean;

import com.elnolor.lib_iot_client.IOTNotify;
import com.elnolor.lib_iot_client.IOTNotifyType;

import org.json.JSONObject;

public class Message {

    private JSONObject alert;

    private JSONObject display;

    private String appName;

    /**
     * Filled from the notification's comment field.
     */
    private JSONObject commend;

    private String displayTitle;

    private String senderUID;

    private String id;

    private IOTNotifyType type;

    private JSONObject payLoad;

    private boolean readed;

    private String templateName;

    private String receiverUID;

    private long timeStamp;

    public JSONObject getAlert() {
        return alert;
    }

    public void setAlert(JSONObject alert) {
        this.alert = alert;
    }

    public JSONObject getDisplay() {
        return display;
    }

    public void setDisplay(JSONObject display) {
        this.display = display;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public JSONObject getCommend() {
        return commend;
    }

    public void setCommend(JSONObject commend) {
        this.commend = commend;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getSenderUID() {
        return senderUID;
    }

    public void setSenderUID(String senderUID) {
        this.senderUID = senderUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IOTNotifyType getType() {
        return type;
    }

    public void setType(IOTNotifyType type) {
        this.type = type;
    }

    public JSONObject getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(JSONObject payLoad) {
        this.payLoad = payLoad;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getReceiverUID() {
        return receiverUID;
    }

    public void setReceiverUID(String receiverUID) {
        this.receiverUID = receiverUID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * A null notify returns early, leaving the object fields null, readed false and timeStamp 0.
     * Otherwise each field takes the notify's value directly, so the JSONObject fields refer to
     * the same objects the notify holds.
     */
    public Message(IOTNotify notify) {
        super();

        if (null == notify) {
            return;
        }

        this.alert = notify.alert;
        this.appName = notify.app;
        this.commend = notify.comment;
        this.display = notify.dis;
        // The notify's from and to values become the sender and receiver UIDs.
        this.senderUID = notify.from;
        this.id = notify.id;
        this.type = notify.notifyType;
        this.payLoad = notify.payLoad;
        this.readed = notify.readed;
        this.templateName = notify.templateName;
        this.receiverUID = notify.to;
        this.timeStamp = notify.ts;
    }
}
