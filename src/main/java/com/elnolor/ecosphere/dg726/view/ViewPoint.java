package com.elnolor.ecosphere.dg726.view;

/**
 * One keyframe of a ViewPath. A move or line ends at x/y, a quadratic curve has its control in
 * x/y and ends at x1/y1, a cubic curve has its controls in x/y and x1/y1 and ends at x2/y2.
 */
public class ViewPoint {
    public static final int MOVETO = 0;
    public static final int LINE = 1;
    public static final int CURVETO2 = 2;
    public static final int CURVETO3 = 3;

    public float x, y;
    public float x1, y1;
    public float x2, y2;
    public int operation;

    public ViewPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "ViewPoint{operation=" + operation + ", x=" + x + ", y=" + y + ", x1=" + x1 + ", y1=" + y1
                + ", x2=" + x2 + ", y2=" + y2 + "}";
    }
}
