package com.elnolor.ecosphere.dn720.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyframes of a path, animated point by point with ViewPathEvaluator.
 */
public class ViewPath {
    private List<ViewPoint> mPoints = new ArrayList<>();

    public void moveTo(float x, float y) {
        ViewPoint point = new ViewPoint(x, y);
        point.operation = ViewPoint.MOVETO;
        mPoints.add(point);
    }

    /** Cubic curve with the controls (x, y) and (x1, y1), ending at (x2, y2). */
    public void curveTo(float x, float y, float x1, float y1, float x2, float y2) {
        ViewPoint point = new ViewPoint(x, y);
        point.x1 = x1;
        point.y1 = y1;
        point.x2 = x2;
        point.y2 = y2;
        point.operation = ViewPoint.CURVETO3;
        mPoints.add(point);
    }

    public List<ViewPoint> getPoints() {
        return mPoints;
    }
}
