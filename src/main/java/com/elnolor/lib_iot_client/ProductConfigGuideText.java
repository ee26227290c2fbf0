/*
 * Guide text block: a title and a tips list that starts empty.
 */
package com.elnolor.lib_iot_client;

import java.util.ArrayList;

public class ProductConfigGuideText
{
	public ArrayList<String> tips = new ArrayList<>();
	public String title;
}
