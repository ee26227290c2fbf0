/*
 * Parameters for a product help lookup: country, languages, class and product ids, and help type.
 */
package com.elnolor.lib_iot_client;

public class ProductParam
{
	public IOTLB country;
	public IOTLanguage iotLanguage;
	public IOTLanguage defaultIOtIotLanguage;
	public String classid;
	public String pid;
	public ProductHelpType productHelpType;
}
