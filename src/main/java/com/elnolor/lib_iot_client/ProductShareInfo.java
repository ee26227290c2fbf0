/*
 * Product sharing details: description, keyword, URLs and share text.
 */
package com.elnolor.lib_iot_client;

public class ProductShareInfo
{
	public String shareDesc;
	public String keyword;
	public String url;
	public String shareUrl;
	public String shareText;
}
