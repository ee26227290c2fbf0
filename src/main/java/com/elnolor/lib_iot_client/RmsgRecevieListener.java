/*
 * Receives Smack IQ packets with the sender address, split into result, error and set handlers.
 */
package com.elnolor.lib_iot_client;

import org.jivesoftware.smack.packet.IQ;

public interface RmsgRecevieListener {
    public void onResultMsg(final String inFrom, IQ iq);
    public void onErrMsg(final String inFrom, IQ iq);
    public void onSetMsg(final String inFrom, IQ iq);
}
