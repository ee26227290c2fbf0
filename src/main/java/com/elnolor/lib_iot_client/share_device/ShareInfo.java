/*
 * Plain fields for one user in a device's share data, filled by Gson.
 */
package com.elnolor.lib_iot_client.share_device;

public class ShareInfo {
    public String user;
    public String nickname;
    public String status;//分享状态
    public boolean isMe;//是否是自己
}
