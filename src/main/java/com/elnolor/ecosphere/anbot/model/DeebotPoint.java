/*
 * A point with a heading angle; equals also compares the angle, while isStatic checks position
 * alone.
 */
package com.elnolor.ecosphere.anbot.model;

public class DeebotPoint extends Point {
	private int angle;

	public DeebotPoint(Point point, int angle) {
		this(point.getX(), point.getY(), angle);
	}

	public DeebotPoint(DeebotPoint point) {
		this(point, point.getAngle());
	}

	public DeebotPoint(int x, int y, int angle) {
		super(x, y);
		this.angle = angle;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public boolean isStatic(DeebotPoint lastPoint) {
		// Calls Point.equals directly, so two points that differ only in angle still count as
		// static.
		return super.equals(lastPoint);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (!(o instanceof DeebotPoint)) {
			return false;
		}
		return super.equals(o) && ((DeebotPoint) o).getAngle() == angle;
	}
}
