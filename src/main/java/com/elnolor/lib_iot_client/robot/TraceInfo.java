/*
 * Builds a sparse, index-addressed list of trace points from partial updates, keyed by traceID.
 */
package com.elnolor.lib_iot_client.robot;

import java.io.Serializable;
import java.util.ArrayList;

public class TraceInfo implements Serializable{

    private static String TAG = "TraceInfo";
    public ArrayList<TracePoint> points = new ArrayList<>();
    public int traceID;
    public int count;

    /**
     * A new traceid discards the old points. A batch is applied only if pts holds end-start+1
     * items; otherwise it is ignored, though traceID is still updated. For example, start=2,
     * end=3, pts=[a,b] on an empty list gives [null,null,a,b]. A later start=3, end=3, pts=[c]
     * replaces index 3.
     */
    protected void updateTrace(int traceid, int start, int end, ArrayList<TracePoint> pts) {
        if (this.traceID != traceid) {
            points = new ArrayList<>();
            count = 0;
        }
        this.traceID = traceid;
        if (pts!=null&&pts.size()>0&&(pts.size()-1 == (end - start))) {
            for (int i = start; i < (end + 1); i++) {
                // pad with nulls until the list reaches the start index
                if ((start - points.size()) > 0) {
                    points.add(null);
                    // Repeats the same index after each padding step, so the slot at start is
                    // filled once the list is long enough.
                    i--;
                } else {
                    TracePoint newp = pts.get(i - start);
                    if (points.size() > i) {
                        points.remove(i);
                    }
                    points.add(i, newp);
                }
            }
        }
    }
}
