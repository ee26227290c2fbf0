/*
 * Mutable holder pairing a minimum and maximum quality value with a horizontal offset and date
 * fields.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

public class airQualityCurvePoint {
    public int minQuality;
    public int maxQuality;
    public int horizontalDistance;
    public int year;
    public int month;
    public int day;
    public String date;
}
