/*
 * Help payload: an instruction URL and a ProductData list, null until assigned.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

public class ProductHelp
{
	public String instructionUrl;
	public ArrayList<ProductData> productDatas;

}
