package com.elnolor.ecosphere.engine.xmpp;

import java.io.Serializable;

/**
 * Connection settings handed to the engine with BroadcastMessager.loginBroadcast; the engine
 * relays over the IoT client's signed-in connection, so none are needed yet.
 */
public class XmppConfig implements Serializable {
}
