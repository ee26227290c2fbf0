/*
 * Model of one map area: its outline points, centre point, name, map id, a cleaned flag and a
 * selection flag. The setters for points, middle point and cleaned return this, so calls can be
 * chained. Only mapId and name are written by writeToParcel and read back by CREATOR, in that
 * order. Every other field comes back at its default after a Parcel round trip.
 */
package com.elnolor.ecosphere.anbot.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AreaPoint implements Parcelable {
	private boolean isSelect = false;
	private String msid;
	private List<Point> points;
	private int cleaned;
	private Point middlePoint;
	private String name;
	private int mapId;

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Point getMiddlePoint() {
		return middlePoint;
	}

	public AreaPoint setMiddlePoint(Point middlePoint) {
		this.middlePoint = middlePoint;
		return this;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void changeSelect() {
		isSelect = !isSelect;
	}

	/**
	 * When points was never set, each call returns a new empty list, so anything added to it is
	 * not kept.
	 */
	public List<Point> getPoints() {
		if (points == null) {
			return new ArrayList<Point>();
		}
		return points;
	}

	public AreaPoint setPoints(List<Point> points) {
		this.points = points;
		return this;
	}

	public int getCleaned() {
		return cleaned;
	}

	/**
	 * Only the value 1 counts as cleaned; 0, 2 or any other value reads as false.
	 */
	public boolean isCleaned() {
		return cleaned == 1;
	}

	public AreaPoint setCleaned(int cleaned) {
		this.cleaned = cleaned;
		return this;
	}

	public String getMsid() {
		return msid;
	}

	public void setMsid(String msid) {
		this.msid = msid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel, which reads the int first and then the
		// string.
		dest.writeInt(mapId);
		dest.writeString(name);

	}

	public AreaPoint() {
		isSelect = false;
	}

	public static final Parcelable.Creator<AreaPoint> CREATOR = new Creator<AreaPoint>() {

		@Override
		public AreaPoint[] newArray(int size) {
			return new AreaPoint[size];
		}

		@Override
		public AreaPoint createFromParcel(Parcel source) {
			int mapId = source.readInt();
			String name = source.readString();
			AreaPoint point = new AreaPoint();
			point.setMapId(mapId);
			point.setName(name);
			return point;
		}
	};

	public static Creator<AreaPoint> getCreator() {
		return CREATOR;
	}

	@Override
	public String toString() {
		return "AreaPoint [isSelect=" + isSelect + ", msid=" + msid
				+ ", points=" + points + ", cleaned=" + cleaned
				+ ", middlePoint=" + middlePoint + ", name=" + name + ", mapId="
				+ mapId + "]";
	}

}
