/*
 * Holds a virtual wall as an ordered list of points with an id and an add time; setPoints and
 * setVid return this, so calls can chain.
 */
package com.elnolor.ecosphere.anbot.model;

import java.util.ArrayList;
import java.util.List;

public class VirtualWall {

    private List<Point> points = new ArrayList<>();
    private int vid;

    private long addTime;

    public List<Point> getPoints() {
        return points;
    }

    public VirtualWall setPoints(List<Point> points) {
        this.points = points;
        return this;
    }

    public int getVid() {
        return vid;
    }

    public VirtualWall setVid(int vid) {
        this.vid = vid;
        return this;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /**
     * Two points make a line wall and four a rectangle; any other count is neither.
     */
    public boolean isLineVirtualWall() {
        return points.size() == 2;
    }

    public boolean isRectangleVirtualWall() {
        return points.size() == 4;
    }
}
