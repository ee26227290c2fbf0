/*
 * Holds one voice-pack entry; Gson fills it from the reply's "voices" array by matching JSON keys
 * to these field names.
 */
package com.elnolor.lib_iot_client.ApiHandle;

import java.io.Serializable;

public class Voice implements Serializable {
	public int sort;
	public String id;
	public String name;
	public String voiceLang;
	public String advertisementPhotoUrl;
	public String iconUrl;
	public String sampleVoiceUrl;
	public int voiceSize;
	public String voiceUrl;
	public String voiceMd5;
	public String desc;
	public String languageName;
	public boolean isDefault;
}
