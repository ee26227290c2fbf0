package com.elnolor.ecosphere.anbot.ui.anbotgroup;

/**
 * A list item sorted by the pinyin of its name (PinyinComparator).
 */
public class AdapterPYinItem {
	private String pyin;

	public String getPyin() {
		return pyin;
	}

	public void setPyin(String pyin) {
		this.pyin = pyin;
	}
}
