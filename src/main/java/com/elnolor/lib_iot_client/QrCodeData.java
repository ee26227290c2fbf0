/*
 * Parsed QR code content: type, supported app and region, product config, FAQ and share code.
 */
package com.elnolor.lib_iot_client;

public class QrCodeData
{

	public String qrType;
	public String supportApp;
	public String supportRegion; //支持的国家ID
	public ProductConfigInfo productConfigInfo;
	public ConfigFAQ configFAQ;
	public String shareCode;

}
