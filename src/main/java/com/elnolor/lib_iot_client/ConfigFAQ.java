/*
 * Plain holder for four help-related URL and contact strings.
 */
package com.elnolor.lib_iot_client;

public class ConfigFAQ {
    public String configFailedUrl;
    public String contactUS;
    public String notFoundAPUrl;
    public String wifiFAQUrl;
}
