/*
 * Integer percent of x over y, truncated: x=1, y=3 gives 33; y=0 gives 0.
 */
package com.elnolor.ecosphere.dn720;

public class Utils {

    public static int getPercent(int x, int y) {
        if (y == 0) return 0;
        int val = 0;
        float percent;
        percent = (float) x / y;
        val = (int) (percent * 100);
        return val;
    }
}
