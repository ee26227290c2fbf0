/*
 * Computes a point between two ViewPoint keyframes for ObjectAnimator, which passes the previous
 * and next path points and the fraction t. The kind of the end point picks the formula: a straight
 * line, a cubic or quadratic Bezier, or a jump for a move or any other kind. A segment starts at
 * the start point's last coordinate: x2/y2 for a cubic, x1/y1 for a quadratic, and x/y otherwise.
 * Each call returns a new ViewPoint.
 */
package com.elnolor.ecosphere.dg726.view;

import com.elnolor.ecosphere.dn720.view.ViewPoint;
import android.animation.TypeEvaluator;
import android.util.Log;

public class ViewPathEvaluator implements TypeEvaluator<ViewPoint> {
    private final static String TAG = "ViewPathEvaluator" ;

    @Override
    public ViewPoint evaluate(float t, ViewPoint startValue,
                              ViewPoint endValue) {

        float startX = 0 ;
        float startY = 0 ;
        float x = 0;
        float y = 0;

        Log.i(TAG, "startX=" + startValue.toString() + "\t endValue=" + endValue) ;

        if (endValue.operation==ViewPoint.LINE){
            // Picks the start's last coordinate in two steps. The second step overrides the first
            // for a cubic start.
            startX = startValue.operation==ViewPoint.CURVETO2?startValue.x1:startValue.x;
            startX = startValue.operation==ViewPoint.CURVETO3?startValue.x2:startX;
            startY = startValue.operation==ViewPoint.CURVETO2?startValue.y1:startValue.y;
            startY = startValue.operation==ViewPoint.CURVETO3?startValue.y2:startY;

            Log.i(TAG, "t=" + t + "\t startX=" + startX + "\t startY=" + startY
                    + "\t endValue.x=" + endValue.x + "\t endValue.y=" + endValue.y);
            // Linear mix: with start 0, end 8 and t 0.25, the result is 2.
            x = startX + (endValue.x - startX) * t;
            y = startY + (endValue.y - startY) * t;

        }else if (endValue.operation==ViewPoint.CURVETO3){
            /**
             *  B(t) = (1-t)^3 *P0 + 3*t*(1-t)^2 *P1+3*t^2*(1-t) *P2 + t^3*P3, t∈[0,1]
             * */
            startX = startValue.operation==ViewPoint.CURVETO3?startValue.x2:(startValue.operation==ViewPoint.CURVETO2?startValue.x1:startValue.x);
            startY = startValue.operation==ViewPoint.CURVETO3?startValue.y2:(startValue.operation==ViewPoint.CURVETO2?startValue.y1:startValue.y);
            float u = 1 - t;
            float b0 = u * u * u;
            float threeU = 3 * u;
            // b1 is 3(1-t)^2 t and b2 is 3(1-t)t^2. At t = 0.5 the weights are 0.125, 0.375, 0.375
            // and 0.125, which sum to 1.
            float b1 = u * threeU * t;
            float b2 = threeU * t * t;
            float b3 = t * t * t;
            // For a cubic end point, x/y and x1/y1 are the two control points and x2/y2 is where
            // the segment ends.
            x = startX*b0 + endValue.x*b1 + endValue.x1*b2 + endValue.x2*b3;
            y = b0*startY + b1*endValue.y + b2*endValue.y1 + b3*endValue.y2;
        }else if (endValue.operation==ViewPoint.MOVETO){
            // A move jumps straight to its target for every t, with no transition.
            x = endValue.x;
            y = endValue.y;
        }else if (endValue.operation==ViewPoint.CURVETO2){
            /**
             *  B(t) = (1-t)^2 *P0+2*t*(1-t)*P1+t^2*P2, t∈[0,1]
             * */
            startX = startValue.operation==ViewPoint.CURVETO3?startValue.x2:(startValue.operation==ViewPoint.CURVETO2?startValue.x1:startValue.x);
            startY = startValue.operation==ViewPoint.CURVETO3?startValue.y2:(startValue.operation==ViewPoint.CURVETO2?startValue.y1:startValue.y);
            float u = 1 - t;
            float b0 = u * u;
            // At t = 0.5 the weights are 0.25, 0.5 and 0.25. Here x/y is the control point and
            // x1/y1 is the end.
            float b1 = 2 * u * t;
            float b2 = t * t;
            x = startX*b0 + endValue.x*b1 + endValue.x1*b2;
            y = b0*startY + b1*endValue.y + b2*endValue.y1;

        }else {
            x = endValue.x;
            y = endValue.y;
        }

        Log.i(TAG, "x=" + x + "\t y=" + y);

        // A fresh object is built on each call from x and y only, and ObjectAnimator hands it to
        // the property setter.
        return new ViewPoint(x,y);
    }
}
