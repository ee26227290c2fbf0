/*
 * Stand-in for ConfigManager of the Aliyun/Alibaba OpenAccount SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private String apiGatewayHost;
    private Environment environment = Environment.ONLINE;
    private String secGuardImagePostfix;
    private boolean useSingleImage;
    private boolean apiGateway;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setApiGatewayHost(String host) {
        apiGatewayHost = host;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    public void setSecGuardImagePostfix(String postfix) {
        secGuardImagePostfix = postfix;
    }

    public void setUseSingleImage(boolean useSingleImage) {
        this.useSingleImage = useSingleImage;
    }

    public void setAPIGateway(boolean apiGateway) {
        this.apiGateway = apiGateway;
    }
}
