/*
 * Plain holder for a user's id, token, resource and name.
 */
package com.elnolor.lib_iot_client.entity_private;

/**
 * <p>描述：用户数据传递</p>
 */
public class UserData {

    public String userId;
    public String token;
    public String resource;
    public String userName;
}
