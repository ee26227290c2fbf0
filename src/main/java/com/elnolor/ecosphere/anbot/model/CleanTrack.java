/*
 * Keeps the robot's live track as a list of points, appending each new position and thinning the
 * list once it grows large.
 */
package com.elnolor.ecosphere.anbot.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CleanTrack implements Serializable {

	private List<Point> list = new ArrayList<Point>();

	/**
	 * 添加一个实时点
	 * 
	 */
	public synchronized void addDeebotPoint(DeebotPoint point) {
		/**
		 * 位置与上一个点相同时不添加
		 */
		if (list.size() == 0) {
			list.add(point);
		} else {
			Point lastPoint = list.get(list.size() - 1);
			if(lastPoint.getX()!=point.getX()||lastPoint.getY()!=point.getY()){
			list.add(point);
			}
	
		}
		
		/**
		 *  实时点达到500个时，每5个点去掉1个，防止卡顿
		 *  */
		if(list.size()>=500){
			List<Point> pointArrayList = new ArrayList<Point>();
			for(int i=0;i<list.size();i++){
				// Indexes 3, 8, 13 and so on are dropped, so 500 points shrink to 400. The list
				// object is replaced, so a list taken earlier from getList no longer sees new
				// points.
				if (i % 5 != 3) {
					pointArrayList.add(list.get(i));
				}
			}
			list = pointArrayList;
		}
		
	}

	public void clear() {
		if (list != null) {
			list.clear();
		}
	}

	public List<Point> getList() {
		return list;
	}

	public void setList(List<Point> list) {
		this.list = list;
	}

}
