package com.elnolor.ecosphere.anbot.ui.singlepurification;

/**
 * One purify-log row: key ("StartPurify" / "PurifyFinished"), time in ms and the value
 * "0,0,<airQuality>,<lastSeconds>".
 */
public class PurifyListDataPo {
	private String k;
	private long ts;
	private String v;

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}
}
