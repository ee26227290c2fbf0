package com.elnolor.ecosphere.anbot.ui.singlepurification;

/**
 * One point of the daily air-quality curve: day "yyyy/MM/dd", log key and air quality.
 */
public class PurifyListDataPoint {
	private String date;
	private String k;
	private int point;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getK() {
		return k;
	}

	public void setK(String k) {
		this.k = k;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
