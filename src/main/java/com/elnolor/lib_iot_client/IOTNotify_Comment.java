/*
 * Holds one public accept string, which starts empty instead of null.
 */
package com.elnolor.lib_iot_client;

public class IOTNotify_Comment {
	public String accept = "";
}
