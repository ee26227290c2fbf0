package com.elnolor.ecosphere.anbot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone of the map with one Wi-Fi signal quality (1 is the best); its outline is a polygon of points.
 */
public class WifiArea {
	private int id;
	private int quality;
	private List<Point> points = new ArrayList<Point>();

	public WifiArea(int id, int quality) {
		this.id = id;
		this.quality = quality;
	}

	public List<Point> getPoints() {
		return points;
	}

	public void setPoints(List<Point> points) {
		this.points = points;
	}

	public int getQ() {
		return quality;
	}

	@Override
	public String toString() {
		return "WifiArea{id=" + id + ", quality=" + quality + ", points=" + points + "}";
	}
}
