/*
 * Builds three NumberPicker wheels side by side at equal widths, each with its range set by
 * addWheel. setDefaultHour maps a 24-hour value onto the frame and hour wheels. The getters return
 * raw wheel values for the caller to combine.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elnolor.ecosphere.intl.R;

/**
 * Time picker of three wheels: frame (0 = hours 1..12 with 12 noon, 1 = hours 13..23 and 0 shown as 12),
 * hour 1..12 and minute 0..59. Callers turn frame 1 into hour + 12 (24 wraps to 0).
 */
public class TimeWheelView extends LinearLayout {

    private NumberPicker stampWheel;
    private NumberPicker hourWheel;
    private NumberPicker minWheel;

    public TimeWheelView(Context context) {
        this(context, null);
    }

    public TimeWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        stampWheel = addWheel(0, 1);
        // The labels replace the numbers 0 and 1 on this wheel, one label per value.
        stampWheel.setDisplayedValues(getResources().getStringArray(R.array.timeFrame));
        hourWheel = addWheel(1, 12);
        minWheel = addWheel(0, 59);
    }

    private NumberPicker addWheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // Width 0 with weight 1 splits the row evenly among the three wheels.
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** hour of day 0..23 */
    public void setDefaultHour(int hour) {
        // Example: hour 15 gives frame 1 and hour 3, hour 0 gives frame 1 and hour 12, and hour 12
        // gives frame 0 and hour 12.
        stampWheel.setValue(hour == 0 || hour > 12 ? 1 : 0);
        hourWheel.setValue(hour == 0 ? 12 : (hour > 12 ? hour - 12 : hour));
    }

    public void setDefaultMin(int min) {
        minWheel.setValue(min);
    }

    public int getTimeStamp() {
        return stampWheel.getValue();
    }

    public int getHour() {
        return hourWheel.getValue();
    }

    public int getMin() {
        return minWheel.getValue();
    }
}
