/*
 * Serializable record of a language package: an id, a Language, a size, a url and an md5 string,
 * with the string fields defaulting to empty.
 */
package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;

public class ActiveLanguage implements Serializable {
    public String id = "";
    public Language language;
    public int size;
    public String url = "";
    public String md5 = "";
}
