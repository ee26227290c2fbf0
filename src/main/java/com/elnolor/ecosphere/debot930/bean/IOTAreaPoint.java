/*
 * Describes one cleaning area: its id, map set id, display name, raw map points, middle point,
 * selection flag and cleaned state. Setters for points, middle point and cleaned return this so
 * calls can be chained.
 */
package com.elnolor.ecosphere.debot930.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnolor.lib_iot_client.robot.Position;

import java.util.ArrayList;
import java.util.List;

public class IOTAreaPoint implements Parcelable{
	
    private int mapId;
	private String msid;
	private String name;
	private List<Position> points; // 原始点坐标
	private Position middlePoint;
	private int cleaned;
	private boolean isSelect = false;
	public IOTAreaPoint() {
		isSelect=false;
	}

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
	public Position getMiddlePoint() {
		return middlePoint;
	}

	public IOTAreaPoint setMiddlePoint(Position middlePoint) {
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
		this.isSelect = !isSelect;
	}
	
	public List<Position> getPoints() {
		// A null list yields a fresh empty list on each call, so anything added to it is not
		// stored.
		if(points == null) {
			return new ArrayList<>();
		}
		return points;
	}

	public IOTAreaPoint setPoints(List<Position> points) {
		this.points = points;
		return this;
	}
	
	public int getCleaned() {
		return cleaned;
	}

	public boolean isCleaned() {
		// Only the value 1 counts as cleaned; 0 or any other value does not.
		return cleaned==1;
	}

	public IOTAreaPoint setCleaned(int cleaned) {
		this.cleaned=cleaned;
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
		// CREATOR reads back in this exact order, int id then name, so a field added here needs
		// the same change there.
		dest.writeInt(mapId);
		dest.writeString(name);
	}

	/**
	 * Unparcelling builds an IOTAreaPoint holding just mapId and name.
	 */
	public static final Parcelable.Creator<IOTAreaPoint> CREATOR = new Creator<IOTAreaPoint>() {

		@Override
		public IOTAreaPoint[] newArray(int size) {
			return new IOTAreaPoint[size];
		}

		@Override
		public IOTAreaPoint createFromParcel(Parcel source) {
			int indexId = source.readInt();
			String name=source.readString();
			IOTAreaPoint ap=new IOTAreaPoint();
			ap.setMapId(indexId);
			ap.setName(name);
			return ap;
		}

	};

	/**
	 * 获取CREATOR
	 * 
	 * @return CREATOR
	 */
	public static Parcelable.Creator<IOTAreaPoint> getCreator() {
		return CREATOR;
	}

	@Override
	public String toString() {
		return "AreaPoint [isSelect=" + isSelect + ", msid=" + msid + ", points=" + points + ", cleaned=" + cleaned
				+ ", middlePoint=" + middlePoint + ", name=" + name + ", mapId=" + mapId + "]";
	}

}
