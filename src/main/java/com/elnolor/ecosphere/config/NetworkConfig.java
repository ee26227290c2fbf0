/*
 * Holds mutable process-wide connection settings in static fields, plus two fixed messaging host
 * names.
 */
package com.elnolor.ecosphere.config;

public class NetworkConfig {

	public static String webUrl;
	public static String userName;
	public static String passwordMd5;
	
	public static final String XMPP_SERVER_DOMAIN = "chat.example";
	public static final String XMPP_COMPONTENT_ADDR = "component.example";
	
}
