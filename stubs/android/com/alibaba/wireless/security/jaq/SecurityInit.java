/*
 * Stand-in for SecurityInit of the Aliyun/Alibaba security guard SDK (no registry serves it). Only the members this
 * app calls; there is no Aliyun service here, so requests fail or report no session. The Ali path
 * runs only after IOTClient.initAli with real keys, which nothing here has.
 */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {
    public static void Initialize(Context context) throws JAQException {
        throw new JAQException("no security guard here");
    }
}
