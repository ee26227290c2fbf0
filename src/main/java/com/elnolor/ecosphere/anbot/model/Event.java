/*
 * Holds one schedule entry read as strings: a start time in "HH:mm" form, a type string and a
 * repeat mask. Derived getters turn these into minutes of the day, a type index, colours and a
 * weekday label. The weekday label uses the week names loaded from resources in the constructor.
 * Unknown or missing types fall back to the values used for ScheClean.
 */
package com.elnolor.ecosphere.anbot.model;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.intl.R;

public class Event {
	private String id;
	private String pid;
	private String startTime;
	private String type;
	private String name;
	private String on;
	private String[] repeatday;
	private String repeat;
	private int last;

	public Event(Context context) {
		super();
		repeatday = context.getResources().getStringArray(R.array.weeks);
	}

	public int getLast() {
		// Values below 10, including an unset 0, are reported as 10.
		return last<10?10:last;
	}

	public void setLast(int last) {
		this.last = last;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOn() {
		return on;
	}

	public void setOn(String on) {
		this.on = on;
	}

	public String getRepeat() {
		return repeat;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public int getTime() {
		try {
			if (!TextUtils.isEmpty(startTime) && startTime.contains(":")) {
				// Counts whole hours only, so "08:30" gives 480. Without a colon, or when parsing
				// fails, the result is 0.
				return Integer.parseInt(startTime.split(":")[0]) * 60;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public int getStartMinute() {
		try {
			if (!TextUtils.isEmpty(startTime) && startTime.contains(":")) {
				// Counts hours and minutes, so "08:30" gives 510.
				return Integer.parseInt(startTime.split(":")[0]) * 60
						+ Integer.parseInt(startTime.split(":")[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}

	public int getBgColor() {
		if ("ScheClean".equals(type)) {
			// Each background value has the same RGB as the matching line colour, but with alpha
			// 0x4C instead of 0xFF.
			return 0x4C519BE6;
		} else if ("Patrol".equals(type)) {
			return 0x4C99CC33;
		} else if ("notify".equals(type)) {
			return 0x4CFF3366;
		} else if ("ir".equals(type)) {
			return 0x4CFFCC33;
		}
		return 0x4C519BE6;

	}

	public int getEventType() {
		if ("ScheClean".equals(type)) {
			return 0;
		} else if ("Patrol".equals(type)) {
			return 1;
		} else if ("notify".equals(type)) {
			return 2;
		} else if ("ir".equals(type)) {
			return 3;
		}
		return 0;
	}

	public int getLineColor() {
		if ("ScheClean".equals(type)) {
			return 0xFF519BE6;
		} else if ("Patrol".equals(type)) {
			return 0xFF99CC33;
		} else if ("notify".equals(type)) {
			return 0xFFFF3366;
		} else if ("ir".equals(type)) {
			return 0xFFFFCC33;
		}
		return 0xFF519BE6;

	}

	public String getRepeatText() {
		// repeat holds one '0' or '1' character per weekday, and index i picks repeatday[i]. For
		// "1010000" the result is the first and third week names joined by a comma. All seven set
		// returns the every-day label; an empty or all-zero mask returns the never label.
		if (!TextUtils.isEmpty(repeat) && repeat.contains("1")) {
			if ("1111111".equals(repeat)) {

				return "每天";
			} else {
				StringBuffer sb = null;

				for (int i = 0; i < repeat.length(); i++) {
					if (repeat.charAt(i) == '1') {
						if (sb == null) {
							sb = new StringBuffer();
						} else {
							sb.append(",");
						}
						sb.append(repeatday[i]);
					}
				}
				return sb.toString();
			}
		}
		return "从不";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public boolean isChanged(String repeat, String startTime) {
		// A different repeat mask returns false at once. Otherwise the result is true only when
		// the hour or minute differs; for example, a stored "08:30" against "08:45" gives true.
		if (!this.repeat.equals(repeat)) {
			return false;
		}
		boolean isChanged = false;
		int hour = Integer.parseInt(startTime.split(":")[0]);
		int minute = Integer.parseInt(startTime.split(":")[1]);
		int fixhr = Integer.parseInt(this.startTime.split(":")[0]);
		int fixm = Integer.parseInt(this.startTime.split(":")[1]);
		
		if (hour != fixhr) {
			isChanged = true;
		} else{
			isChanged = minute != fixm? true:false;
		}
		return isChanged;
	}
}
