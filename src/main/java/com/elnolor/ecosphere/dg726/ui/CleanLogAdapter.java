/*
 * Binds a list of cleaning records to list rows, each showing the start date, the start time and a
 * summary line with the duration. Rows are recycled through a view holder stored as the row's tag.
 * Timestamps in seconds become text through the static helper at the end, which formats in the
 * default time zone and locale.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanStatistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class CleanLogAdapter extends BaseAdapter {

    private final String tag = "CleanLogAdapter";

    private  Context context;
    /**
     * The list is held by reference, and getCount and getView read it directly on every call.
     */
    private   ArrayList<CleanStatistics> list;
    /**
     * One holder field is shared by all rows. getView reassigns it on each call before using it,
     * so it only holds the current row.
     */
    private Holder holder;
    private LayoutInflater layoutInflater;

    public CleanLogAdapter(Context context, ArrayList<CleanStatistics> mArrayList) {
        this.context = context;
        this.list = mArrayList;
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
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row already carries its Holder in its tag. A new row is inflated, and its
        // three text views are looked up once and stored.
        if (convertView != null) {
            holder = (Holder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.random_deebot_listitem_clean_log_adapter_726, null);
            holder = new Holder();

            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_qingSaoMianJi = (TextView) convertView.findViewById(R.id.tv_qingSaoMianJi);
            convertView.setTag(holder);
        }
        CleanStatistics mCleanStatistics = list.get(i);
        if (null != mCleanStatistics) {
            // Today's month and day are zero-padded to match the "yyyy-MM-dd" pattern, for example
            // March 5 gives "03-05". The year is compared too, so only the current date shows
            // as today.
            Date data = new Date();
            String mDate = "" + data.getDate();
            String mMonth = "" + (data.getMonth() + 1);
            if (1 == mDate.length()) {
                mDate = "0" + mDate;
            }
            if (mMonth.length() == 1) {

                mMonth = "0" + mMonth;
            }

            // Today's year-month-day text is compared with the record's start formatted as
            // "yyyy-MM-dd". Only an exact match shows the "today" string.
            if ((((data.getYear() + 1900) + "-" + mMonth + "-" + mDate).trim()).equals((miao_zhuan_RiQi(mCleanStatistics.startCleanTimestamp, "yyyy-MM-dd")).trim())) {
                holder.tv_date.setText(R.string.random_deebot_today);
            } else {

                // Other days are formatted as "MM-dd" and split on the dash, so month 3, day 5
                // shows as "03/05". Any other shape is only logged and the date text is not set.
                String re_miao_zhuan_riQi = miao_zhuan_RiQi(mCleanStatistics.startCleanTimestamp, "MM-dd");
                String[] split = re_miao_zhuan_riQi.split("-");

                if (split.length == 2) {
                    holder.tv_date.setText(split[0] + "/" + split[1]);
                } else {
                    LogUtil.i(tag, "Clean log data error");
                }
            }

            holder.tv_time.setText(miao_zhuan_RiQi(mCleanStatistics.startCleanTimestamp, "HH:mm"));

            // lastTime is divided by 60 with integer division, so 150 shows as 2 and the remainder
            // is dropped.
            holder.tv_qingSaoMianJi.setText( context.getString(R.string.random_deebot_state_clean)+" | "+context.getString(R.string.random_deebot_time) + mCleanStatistics.lastTime / 60 + context.getString(R.string.dg726_clean_log_min));

        }
        return convertView;
    }

    private class Holder {
        TextView tv_date;


        TextView tv_time;


        TextView tv_qingSaoMianJi;

    }

//miao转日期
    public static String miao_zhuan_RiQi(long timestamp, String pattern) {
        GregorianCalendar calendar = new GregorianCalendar();
        // The timestamp is taken as seconds and multiplied by 1000 for milliseconds, so 1 becomes
        // 1000. A new SimpleDateFormat is built on each call.
        calendar.setTimeInMillis(timestamp * 1000);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }


}
