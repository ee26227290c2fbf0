/*
 * Callback for a control request: the reply as a DOM Element, or an error.
 */
package com.elnolor.lib_iot_client;

import org.w3c.dom.Element;

public interface SendCtlListener
{
    public void onReceiveCtl(Element ctl);
    public void onErr(int errNo, String errStr);
}
