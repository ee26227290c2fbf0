/*
 * Orders items by their pinyin text, ignoring case by upper-casing both sides in the default
 * locale.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import java.util.Comparator;
import java.util.Locale;

public class PinyinComparator implements Comparator<AdapterPYinItem>{

	public int compare(AdapterPYinItem o1, AdapterPYinItem o2) {
		return o1.getPyin().toUpperCase(Locale.getDefault()).compareTo(o2.getPyin().toUpperCase(Locale.getDefault()));
	}

}
