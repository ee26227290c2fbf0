package com.elnolor.ecosphere.util;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateDataUtil;
import com.elnolor.ecosphere.purifier3.CommunicationUtil;

/**
 * The same checks as PrivateDataUtil.isEmpty and the command ids of CommunicationUtil, under the
 * name the managers use.
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return PrivateDataUtil.isEmpty(str);
    }

    public static String getSequenceId() {
        return CommunicationUtil.getSequenceId();
    }
}
