/*
 * One help content item; every String field defaults to an empty string, while iotLanguage starts
 * null.
 */
package com.elnolor.lib_iot_client;

public class ProductData
{
	public IOTLanguage iotLanguage;
	public String _id = "";
	public String title = "";
	public String desc = "";
	public String detailUrl = "";
	public String imageUrl = "";
	public String videoUrl = "";
	public String videoType = "";
}
