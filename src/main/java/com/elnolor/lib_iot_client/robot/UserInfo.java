/*
 * Plain user record with public fields; isAdmin starts as false.
 */
package com.elnolor.lib_iot_client.robot;

public class UserInfo {
    public String uid;
    public String nick;
    public String mobile;
    public String mail;
    public String avatar;
    public boolean isAdmin = false;

}
