/*
 * Callback that sends a message by name with any number of arguments.
 */
package com.elnolor.ecosphere.anbot.model;

public interface OnMessageSendImp {
	public void sendMessage(String name, Object... objects);
}
