/*
 * List adapter that shows one row per CleanStatistics entry: the start date or a today label, the
 * start time, and the cleaning duration. getView recycles rows through a Holder kept as the view
 * tag and reads the item at the given position. It formats the item's start timestamp, which is in
 * seconds, with dateFormater and its duration with JiSuan. The adapter keeps the caller's list
 * itself rather than a copy, so the rows reflect whatever that list holds when getView runs.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.robot.CleanStatistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CleanLogAdapter extends BaseAdapter {
    private final String tag = "CleanLogAdapter";
    private ArrayList<CleanStatistics> list;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds the row currently being bound; it is reassigned on every getView call, so it is only
     * meaningful inside that call.
     */
    private Holder holder;

    /**
     * Patterns for the row's date when it is not today, and for its start time.
     */
    public static String FORMATE1 = "MM/dd";
    public static String FORMATE2 = "HH:mm";

    public CleanLogAdapter(Context context, ArrayList<CleanStatistics> list) {
        this.context = context;
        this.list = list;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row already carries its Holder in the tag; only a freshly inflated row looks
        // up the TextViews and stores a new Holder.
        if (view != null) {
            holder = (Holder) view.getTag();
        } else {
            view = layoutInflater.inflate(R.layout.random_deebot_listitem_clean_log_adapter, null);
            holder = new Holder();
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_qingSaoMianJi = (TextView) view.findViewById(R.id.tv_qingSaoMianJi);
            view.setTag(holder);
        }

        CleanStatistics cleanStatistics = list.get(i);
        // A null entry skips binding, and the view is returned as it came in.
        if (cleanStatistics != null) {

            long now = Calendar.getInstance().getTimeInMillis();
            String timeToday = dateFormater(now, "yyyy/MM/dd");
            // The timestamp is multiplied by 1000L to turn seconds into milliseconds, and the long
            // literal keeps the product in long arithmetic.
            String dayInfo = dateFormater(cleanStatistics.startCleanTimestamp * 1000L, "yyyy/MM/dd");
            // Only the yyyy/MM/dd strings are compared against the current time.
            if (timeToday.equals(dayInfo)) {
                holder.tv_date.setText(context.getString(R.string.random_deebot_today));
            } else {
                holder.tv_date.setText(dateFormater(cleanStatistics.startCleanTimestamp * 1000L,FORMATE1));
            }
            holder.tv_time.setText(dateFormater(cleanStatistics.startCleanTimestamp * 1000L, FORMATE2));
            String time = JiSuan(cleanStatistics.lastTime);
            holder.tv_qingSaoMianJi.setText(time );
        }
        return view;
    }

    // Formats a duration given in seconds as hours and minutes.
    public String JiSuan(long time) {
        String msg = context.getString(R.string.random_deebot_time);
        String action = msg + " ";
        // For example, 5400 s gives mm 90 and hh 1, and the 1800 s remainder becomes 30, so the
        // text is the label plus 1h30min. 7200 s leaves no remainder and gives 2h. 45 s, like any
        // value under 60, gives mm 0 and 0min.
        long mm = time / 60;
        if (mm >= 1) {
            long hh = time / 3600;
            if (hh >= 1) {
                long ss = time % 3600;
                // A whole number of hours prints only the hour part, with no 0min suffix.
                if (ss == 0)
                    action = action + hh + "h";
                else {
                    mm = ss / 60;
                    action = action + hh + "h" + mm + "min";
                }

            } else
                action = action + mm + "min";
        } else
            action = action + mm + "min";

        return action;
    }

    private class Holder {
        TextView tv_date;
        TextView tv_time;
        TextView tv_qingSaoMianJi;

    }

    public static String dateFormater(long time, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // A new SimpleDateFormat is built on every call, using the default locale and time zone,
        // so this static method keeps no formatter state between calls.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(calendar.getTime());
    }


}
