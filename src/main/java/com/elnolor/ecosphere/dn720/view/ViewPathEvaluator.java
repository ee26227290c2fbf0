/*
 * Interpolates one point along a drawing segment for a property animation. The start value is the
 * previous segment, and the end value's operation picks a straight line, a quadratic or cubic
 * Bézier, or a jump. Each call finds where the previous segment ended, then blends that point with
 * the end value's points by the animated fraction.
 */
package com.elnolor.ecosphere.dn720.view;

import android.animation.TypeEvaluator;
import android.util.Log;

public class ViewPathEvaluator implements TypeEvaluator<ViewPoint> {
    private static final String TAG = ViewPathEvaluator.class.getSimpleName();
    @Override
    public ViewPoint evaluate(float fraction, ViewPoint startValue, ViewPoint endValue) {
        // Both values must be non-null, because each is dereferenced before any branch runs.
        Log.i(TAG, "startX=" + startValue.toString() + "\t endValue=" + endValue);
        // operation: 0 = move, 1 = line, 2 = quadratic curve, 3 = cubic bezier
        if(endValue.operation == ViewPoint.LINE){
            // A quadratic segment ends at (x1, y1), a cubic one at (x2, y2), and any other at (x,
            // y); these two steps pick that pair.
            float startX = startValue.operation == ViewPoint.CURVETO2 ? startValue.x1 : startValue.x;
            startX = startValue.operation == ViewPoint.CURVETO3 ? startValue.x2 : startX;
            float startY = startValue.operation == ViewPoint.CURVETO2 ? startValue.y1 : startValue.y;
            startY = startValue.operation == ViewPoint.CURVETO3 ? startValue.y2 : startY;
            Log.i(TAG, "t=" + fraction + "\t startX=" + startX + "\t startY=" + startY
                + "\t endValue.x=" + endValue.x + "\t endValue.y=" + endValue.y);
            // Linear blend: start (0, 0), end (10, 20) and fraction 0.5 give (5, 10).
            float Cx = startX + fraction * (endValue.x - startX);
            float Cy = startY + fraction * (endValue.y - startY);
            Log.i(TAG, "x=" + Cx + "\t y=" + Cy);
           return new ViewPoint(Cx, Cy);
        }else if(endValue.operation == ViewPoint.CURVETO3){
            float startX = startValue.operation == ViewPoint.CURVETO2 ? startValue.x1 : startValue.operation == ViewPoint.CURVETO3 ? startValue.x2 : startValue.x;
            float startY = startValue.operation == ViewPoint.CURVETO2 ? startValue.y1 : startValue.operation == ViewPoint.CURVETO3 ? startValue.y2 : startValue.y;
            // Cubic Bézier with (x, y) and (x1, y1) as control points and (x2, y2) as the end; at
            // fraction 0.5 the weights are 1/8, 3/8, 3/8, 1/8, and fraction 1 lands on (x2, y2).
            float Cx = startX * (1-fraction) * (1-fraction)*(1-fraction) + endValue.x * 3 * (1-fraction) * (1-fraction) * fraction
                    +  endValue.x1 * 3 * (1-fraction) * fraction * fraction +  endValue.x2 * fraction * fraction * fraction;
            float Cy = startY * (1-fraction) * (1-fraction)*(1-fraction) + endValue.y * 3 * (1-fraction) * (1-fraction) * fraction
                    +  endValue.y1 * 3 * (1-fraction) * fraction * fraction +  endValue.y2 * fraction * fraction * fraction;
            Log.i(TAG, "x=" + Cx + "\t y=" + Cy);
            return new ViewPoint(Cx, Cy);
        }else if(endValue.operation == ViewPoint.MOVETO){
            Log.i(TAG, "x=" + endValue.x + "\t y=" + endValue.y);
            // A move jumps to the target at every fraction, so no path is traced toward it.
            return new ViewPoint(endValue.x, endValue.y);
        }else if(endValue.operation == ViewPoint.CURVETO2){
            float startX = startValue.operation == ViewPoint.CURVETO2 ? startValue.x1 : startValue.operation == ViewPoint.CURVETO3 ? startValue.x2 : startValue.x;
            float startY = startValue.operation == ViewPoint.CURVETO2 ? startValue.y1 : startValue.operation == ViewPoint.CURVETO3 ? startValue.y2 : startValue.y;
            // Quadratic Bézier with (x, y) as the control point and (x1, y1) as the end; fraction
            // 0.5 weights them 1/4, 1/2, 1/4.
            float Cx = startX * (1-fraction) * (1-fraction) + endValue.x * 2 * (1-fraction) * fraction
                    +  endValue.x1 * fraction * fraction;
            float Cy = startY * (1-fraction) * (1-fraction) + endValue.y * 2 * (1-fraction) * fraction
                    +  endValue.y1 * fraction * fraction;
            Log.i(TAG, "x=" + Cx + "\t y=" + Cy);
            return new ViewPoint(Cx, Cy);
        }
        // Any other operation value also yields the end value's (x, y) unchanged.
        Log.i(TAG, "x=" + endValue.x + "\t y=" + endValue.y);
        return new ViewPoint(endValue.x, endValue.y);
    }
}
