/*
 * Steps of Wi-Fi configuration progress, each with a string form returned by getValue. That string
 * is the constant's name in lower case, so APM_CONFIGURING1 gives apm_configuring1.
 */
package com.elnolor.lib_iot_client;

public enum WifiConfigStep {
    WIFI_CONFIG_OK("wifi_config_ok"), WIFI_CONFIG_FAIL("wifi_config_fail"),
    APM_PLEASE_CONNECT_TO_DEVICE_AP("apm_please_connect_to_device_ap"), APM_CONFIGURING("apm_configuring"),
    APM_CONFIGURING1("apm_configuring1"), APM_CONFIGURING2("apm_configuring2"), APM_DEVICE_CONFIG_OK("apm_device_config_ok"),
    SCM0_ROUTER_CONNECT_OK("scm0_router_connect_ok"), SCM0_SERVER_CONNECT_OK("scm0_server_connect_ok"),
    SCM0_DEVICE_CONFIG_OK("scm0_device_config_ok"), SCM0_CLOUD_CONFIG_OK("scm0_cloud_config_ok"),
    SCM_ROUTER_CONNECT_OK("scm_router_connect_ok"), SCM_DEVICE_CONFIG_OK("scm_device_config_ok"),
    SCM_CLOUD_CONFIG_OK("scm_cloud_config_ok");
    /**
     * Set once in the constructor; enum constructors are private whether or not they are marked
     * so.
     */
    private final String VALUE;
    private WifiConfigStep(String VALUE) {
        this.VALUE = VALUE;
    }
    public String getValue() {
        return VALUE;
    }
}
