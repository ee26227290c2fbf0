/*
 * Groups a list of MapDetails under a MapSetType, with a string field msid.
 */
package com.elnolor.lib_iot_client.robot;

import java.util.ArrayList;

public class MapSet {
	public String msid;
	public MapSetType mapSetType;
	public ArrayList<MapDetails> maps;
}
