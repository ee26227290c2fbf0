/*
 * Stand-in for TmpSdk of the Aliyun/Alibaba IoT panel SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.aliyun.alink.linksdk.tmp;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.api.TmpInitConfig;

public class TmpSdk {
    public static void init(Context context, TmpInitConfig config) {
    }
}
