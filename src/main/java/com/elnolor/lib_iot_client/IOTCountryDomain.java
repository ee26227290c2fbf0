package com.elnolor.lib_iot_client;

/**
 * The hosts of one region, read from the asset app_config_domain.json (IOTCountryLB). Values are
 * host[:port][/path] without a scheme; MessageNew and msg_mq are "host:port".
 */
public class IOTCountryDomain {
    public String USERS_HTTPS;
    public String lg_https;
    public String ne_https;
    public String download_https;
    public String iot_https;
    public String MessageNew;
    public String msg_mq;
    public String lb;
    public String AppServer_https;
}
