/*
 * Stand-in for ProvisionStatus of the Aliyun/Alibaba device center SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.business.devicecenter.api.add;

public class ProvisionStatus {
}
