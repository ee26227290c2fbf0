/*
 * Data for one guide step: text plus an image by id, type and URL.
 */
package com.elnolor.lib_iot_client;

public class ProductConfigGuideStep
{
	public String guideText;
	public String guideImageId;
	public String guideImageType;
	public String guideImageUrl;

}
