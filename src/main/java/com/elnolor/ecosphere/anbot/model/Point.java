/*
 * Holds an integer map coordinate and converts it to and from text: comma pairs, semicolon lists,
 * bracketed line groups and bracketed output strings. Every list, line and map builder parses each
 * piece through createByXy and drops pieces that fail, so a result can be shorter than its input.
 * Text puts y before x unless the period argument is 2. The bracket writers use the same y-first
 * order, except getPointStringNotAngleXY. A point can also be scaled into float map units and
 * passed between components by Parcel or Java serialization.
 */
package com.elnolor.ecosphere.anbot.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Point implements Parcelable, Serializable {

    int x;
    int y;
    /**
     * Read and written only through setValid and isValid; it starts true and is not part of
     * equals, the parcel or any string form.
     */
    boolean isValid = true;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads y from the first comma field and x from the second and ignores any further fields, so
     * "7,3,0" gives x=3, y=7. Null input, fewer than two fields or a non-integer field all return
     * null, with any exception printed.
     */
    public static Point createByXy(String pStr) {
        try {
            String[] points = pStr.split(",");
            if (points.length >= 2) {
                int y = Integer.parseInt(points[0]);
                int x = Integer.parseInt(points[1]);
                return new Point(x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With peroid 2 the first field is x; any other value makes it y. So "3,7" gives x=3, y=7 for
     * 2, and x=7, y=3 otherwise. Failures return null as in the single-argument form.
     */
    public static Point createByXy(String pStr, int peroid) {
        try {
            String[] points = pStr.split(",");
            if (points.length >= 2) {
                int x;
                int y;
                if (peroid == 2) {
                    x = Integer.parseInt(points[0]);
                    y = Integer.parseInt(points[1]);
                } else {
                    y = Integer.parseInt(points[0]);
                    x = Integer.parseInt(points[1]);
                }
                return new Point(x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits on ';' and parses each piece in the given field order, so "1,2;bad;3,4" yields two
     * points. pStr must not be null, since the split runs outside any try.
     */
    public static List<Point> createByPoints(String pStr, int peroid) {
        List<Point> ps = new ArrayList<>();
        String[] points = pStr.split(";");
        for (String point : points) {
            Point p = Point.createByXy(point, peroid);
            if (p != null) {
                ps.add(p);
            }
        }
        return ps;
    }

    public static List<Point> createByPoints(String pStr) {
        List<Point> ps = new ArrayList<>();
        String[] points = pStr.split(";");
        for (String point : points) {
            Point p = Point.createByXy(point);
            if (p != null) {
                ps.add(p);
            }
        }
        return ps;
    }

    public static List<List<Point>> createByLine(String pStr, int peroid) {
        List<List<Point>> lines = new ArrayList<>();
        // Splitting on "}," leaves opening braces and the last closing brace in place; the regex
        // below picks the pairs out regardless, so "{1,2,3,4},{5,6}" gives the pieces "{1,2,3,4"
        // and "{5,6}".
        String[] getLines = pStr.split("\\},");
        for (String getL : getLines) {
            // A piece of three characters or fewer cannot hold two pairs and is skipped.
            if (getL == null || getL.length() <= 3) {
                continue;
            }
            List<Point> linePoints = new ArrayList<>();
            // In "1,2,3,4" the scan yields "1,2" then "3,4", never "2,3", because each search
            // resumes after the previous match. A lone "-" run matches but fails to parse and is
            // skipped.
            Pattern pattern = Pattern.compile("[\\d-]+,[\\d-]+");
            Matcher matcher = pattern.matcher(getL);

            while (matcher.find()) {
                String strPoint = matcher.group();
                Point p = Point.createByXy(strPoint, peroid);
                if (p != null) {
                    linePoints.add(p);
                }
            }
            // A line needs at least two points, so the "{5,6}" piece above is dropped.
            if (linePoints.size() > 1) {
                lines.add(linePoints);
            }
        }
        return lines;
    }

    public static List<List<Point>> createByLine(String pStr) {
        List<List<Point>> lines = new ArrayList<>();
        String[] getLines = pStr.split("\\},");
        for (String getL : getLines) {
            if (getL == null || getL.length() <= 3) {
                continue;
            }
            List<Point> linePoints = new ArrayList<>();
            Pattern pattern = Pattern.compile("[\\d-]+,[\\d-]+");
            Matcher matcher = pattern.matcher(getL);

            while (matcher.find()) {
                String strPoint = matcher.group();
                Point p = Point.createByXy(strPoint);
                if (p != null) {
                    linePoints.add(p);
                }
            }
            if (linePoints.size() > 1) {
                lines.add(linePoints);
            }
        }
        return lines;
    }

    /**
     * Accepts text such as "[1,2],[3,4]". The outer brackets are stripped and each "],[" becomes
     * ';', leaving "1,2;3,4" to split. Returns null for null or empty input.
     */
    public static LinkedHashMap<String, Point> createByPointsStr(String pStr, int peroid) {
        if (!TextUtils.isEmpty(pStr)) {
            if (pStr.startsWith("[")) {
                pStr = pStr.substring(1, pStr.length());
            }
            if (pStr.endsWith("]")) {
                pStr = pStr.substring(0, pStr.length() - 1);
            }
            pStr = pStr.replace("],[", ";");
            String[] points = pStr.split(";");
            LinkedHashMap<String, Point> ps = new LinkedHashMap<>();
            for (String point : points) {
                Point p = Point.createByXy(point, peroid);
                if (p != null) {
                    // Keyed by the "[y,x,0]" string, so a repeated coordinate keeps one entry, at
                    // the position where it first appeared.
                    ps.put(p.getPointString(), p);
                }
            }
            return ps;
        }
        return null;
    }

    /**
     * Copies only x and y, so the copy starts valid whatever the source held.
     */
    public static Point createNewPoint(Point point) {
        return new Point(point.getX(), point.getY());
    }

    /**
     * x is widened to float before the division; with originX 1.5, x 10 and resolution 20, the
     * result is 1.5 + 0.5 = 2.0.
     */
    public float getX(float originX, float mapResolution) {
        return originX + x / mapResolution;
    }

    public float getY(float originY, float mapResolution) {
        return originY + y / mapResolution;
    }

    /**
     * Subtracts instead of adding, which flips the vertical axis: originY 4, y 10 and resolution
     * 20 give 3.5.
     */
    public float getMirrorY(float originY, float mapResolution) {
        return originY - y / mapResolution;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Point)) {
            return false;
        }
        Point p = (Point) o;
        return (p.x == x && p.y == y);
    }

    /**
     * Writes y before x and adds a third field of 0, so x=3, y=7 becomes "[7,3,0]".
     */
    public String getPointString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(y).append(",").append(x).append(",").
                append("0]");
        return sb.toString();
    }

    public String getPointStringNotAngle() {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(y).append(",").append(x).append("]");
        return sb.toString();
    }

    /**
     * The only writer that puts x first: x=3, y=7 gives "[3,7]".
     */
    public String getPointStringNotAngleXY() {
        StringBuffer sb = new StringBuffer();
        sb.append("[").append(x).append(",").append(y).append("]");
        return sb.toString();
    }

    public void update(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes x then y, the order createFromParcel reads them back in. Validity is not written,
        // so a rebuilt point starts valid.
        dest.writeInt(x);
        dest.writeInt(y);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {

        @Override
        public Point createFromParcel(Parcel source) {
            int x = source.readInt();
            int y = source.readInt();
            return new Point(x, y);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };

    public static Creator<Point> getCreator() {
        return CREATOR;
    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
