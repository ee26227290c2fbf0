/*
 * Binds a list of CleanStatistics records to rows that show each clean's start date, start time,
 * cleaned area and duration. getView reuses rows through a Holder kept in the view tag and formats
 * the start timestamp with PublicMethodUtil.miao_zhuan_RiQi. Records from the current calendar day
 * show a "today" label instead of a date.
 */
package com.elnolor.ecosphere.debot930.ListViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.lib_iot_client.robot.CleanStatistics;

import java.util.ArrayList;
import java.util.Date;

/**
 * 清扫记录界面的适配器
 *
 */

public class CleanLogAdapter extends BaseAdapter{
    private final String tag = "CleanLogAdapter";
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<CleanStatistics> list;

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
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled row: its Holder comes from the tag set when the row was inflated.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.clean_log_adapter, null);
            holder = new Holder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_qingSaoMianJi = (TextView) convertView.findViewById(R.id.tv_qingSaoMianJi);
            convertView.setTag(holder);
        }
        CleanStatistics stats = list.get(position);
        if (stats != null) {
            // getMonth is zero-based, hence the +1, and getYear counts from 1900, hence the +1900
            // below.
            Date currDate = new Date();
            String curr_day = currDate.getDate() + "";
            String curr_month = currDate.getMonth() + 1 + "";
            // Pads to two digits so the string matches the MM-dd pattern, so March 7 becomes
            // 03-07.
            if (curr_day.length() == 1) {
                curr_day = "0" + curr_day;
            }
            if (curr_month.length() == 1) {
                curr_month = "0" + curr_month;
            }

            String currDate_str = curr_month + "-" + curr_day;
            String date_str = PublicMethodUtil.miao_zhuan_RiQi(stats.startCleanTimestamp,"MM-dd");
            String year_str = PublicMethodUtil.miao_zhuan_RiQi(stats.startCleanTimestamp, "yyyy");
            // Today requires both the month-day and the year to match, so the same date last year
            // still shows a date.
            if (currDate_str.trim().equals(date_str.trim())
                    && String.valueOf(currDate.getYear() + 1900).equals(year_str.trim())) {
                holder.tv_date.setText(context.getString(R.string.random_deebot_today));
            } else {
                // Reorders MM-dd into dd/MM, so 03-07 becomes 07/03; any other shape is only
                // logged and leaves the row's previous text.
                String[] splList = date_str.split("-");
                if (splList.length == 2) {
                    holder.tv_date.setText(splList[1] + "/" + splList[0]);
                }else {
                    LogUtil.i(tag, "清扫记录---日期有误");
                }

            }
            holder.tv_time.setText(PublicMethodUtil.miao_zhuan_RiQi(stats.startCleanTimestamp, "HH:mm"));

            // lastTime / 60L is integer division, so 125 gives "2 min" and values under 60 give
            // "0 min".
            holder.tv_qingSaoMianJi.setText(context.getString(R.string.random_deebot_state_clean) + " " + stats.cleanedArea + "㎡" +
                    " | " + context.getString(R.string.random_deebot_time) + stats.lastTime / 60L + " min");

        }

        return convertView;
    }

    /**
     * Holder of the row being bound, reassigned on every getView call.
     */
    private Holder holder;

    private class Holder {
        TextView tv_date;
        TextView tv_time;
        TextView tv_qingSaoMianJi;

    }
}
