/*
 * Help content categories; each constant carries a lowercase key that getValue returns.
 */
package com.elnolor.lib_iot_client;

public enum ProductHelpType
{

	FAQ("faq"),
	MANUAL("manual"),
	VIDEO("video"),
	INSTRUCTIONS("instructions");

	private final String value;

	private ProductHelpType(String inValue)
	{
		value = inValue;
	}

	public String getValue()
	{
		return value;
	}

}
