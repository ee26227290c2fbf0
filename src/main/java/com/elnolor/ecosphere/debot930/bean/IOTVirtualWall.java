/*
 * Holds one virtual wall: its id, its point list and when it was added to the list. Its shape
 * comes from the point count alone, two points for a line and four for a rectangle; any other
 * count is neither.
 */
package com.elnolor.ecosphere.debot930.bean;

import com.elnolor.lib_iot_client.robot.Position;

import java.util.ArrayList;
import java.util.List;

public class IOTVirtualWall {
	private int vid;
	private List<Position> points; // 原始点坐标
	private long addTime;// 点加入到列表中的时间戳

	/**
	 * vid starts at -1 and the point list empty, so a fresh wall reports neither shape.
	 */
	public IOTVirtualWall() {
		this.vid = -1;
		this.points = new ArrayList<Position>();
	}

	public List<Position> getPoints() {
		return points;
	}

	public IOTVirtualWall setPoints(List<Position> points) {
		this.points = points;
		return this;
	}

	public int getVid() {
		return vid;
	}

	public IOTVirtualWall setVid(int vid) {
		this.vid = vid;
		return this;
	}

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	
	// 判断当前是否是线状虚拟墙
	public boolean isLineVirtualWall(){
		return points.size()==2;
	}
	
	// 判断当前是否是区域/矩形虚拟墙
	public boolean isRectangleVirtualWall(){
		return points.size()==4;
	}
}
