/*
 * Adapter that fills a list of cleaning records: each row shows the start day as "today" or as
 * month/day, the start time, and a line with the cleaning state and its duration in minutes.
 * getView reuses recycled rows through a Holder kept as the view tag. miao_zhuan_RiQi turns a
 * timestamp in seconds into text in a given date pattern, and every date field in a row goes
 * through it.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanStatistics;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class CleanLogAdapter extends BaseAdapter {
    private final String tag = "CleanLogAdapter";
    /**
     * Holds the row being filled by the current getView call and is reassigned on every call, so
     * it is only valid inside that call.
     */
    private Holder holder;
    private ArrayList<CleanStatistics> list;
    private Context context;
    private LayoutInflater layoutInflater;// 找出xml的布局管理器

    public CleanLogAdapter(Context context, ArrayList<CleanStatistics> list) {
        this.context = context;
        this.list = list;
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // A recycled row already carries its Holder in the tag, so the inflate and findViewById
        // lookups are skipped.
        if (view != null) {
            holder = (Holder) view.getTag();
        } else {
            // Inflated with a null parent, so the row is not attached here; the ListView attaches
            // the returned view itself.
            view = layoutInflater.inflate(R.layout.random_deebot_listitem_clean_log_adapter, null);
            holder = new Holder();

            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_qingSaoMianJi = (TextView) view.findViewById(R.id.tv_qingSaoMianJi);

            view.setTag(holder);
        }
        CleanStatistics uidata = list.get(position);
        if (uidata != null) {
            // Today's date is built as zero-padded "yyyy-MM-dd" so it can be compared as text with the
            // same pattern from the timestamp. Year, month and day are all compared.
            Date date = new Date();
            String day = "" + date.getDate();
            String month = "" + (date.getMonth() + 1);
            if (day.length() == 1) {
                day = "0" + day;
            }
            if (month.length() == 1) {
                month = "0" + month;
            }
            String today = (date.getYear() + 1900) + "-" + month + "-" + day;
            // startCleanTimestamp is read as seconds; miao_zhuan_RiQi multiplies it by 1000 before
            // formatting.
            String mounth_day = miao_zhuan_RiQi(uidata.startCleanTimestamp, "yyyy-MM-dd");
            if (today.trim().equals(mounth_day.trim())) {
                holder.tv_date.setText(R.string.random_deebot_today);
            } else {
                // The "MM-dd" text is split on "-" and rejoined with "/", so 03-07 shows as 03/07;
                // any other piece count is only logged and leaves the row's old date text in
                // place.
                String[] st = miao_zhuan_RiQi(uidata.startCleanTimestamp, "MM-dd").split("-");
                if (st.length == 2) {
                    holder.tv_date.setText(st[0] + "/" + st[1]);
                } else {
                    LogUtil.i(tag, "Clean log data error");
                }
            }
            holder.tv_time.setText(miao_zhuan_RiQi(uidata.startCleanTimestamp, "HH:mm"));
            // lastTime / 60 is integer division, so 125 shows as 2 and anything under 60 shows as
            // 0.
            holder.tv_qingSaoMianJi.setText(context.getString(R.string.random_deebot_state_clean) + " | " + context
                            .getString(R.string.random_deebot_time) + uidata.lastTime / 60
                            + context.getString(R.string.dn720_clean_log_min)
            );
        }

        return view;
    }

    private class Holder {
        TextView tv_date;
        TextView tv_time;
        TextView tv_qingSaoMianJi;
    }

    /**
     * 将秒转为日期
     *
     * @param timeMillis 时间（秒）
     * @param df         规格
     * @return 格式化后的日期
     */
    public static String miao_zhuan_RiQi(long timeMillis, String df) {
        Format f2 = null;
        GregorianCalendar d = new GregorianCalendar();
        // Seconds become milliseconds here, e.g. 1700000000 becomes 1700000000000L; the long
        // multiply keeps large values from overflowing int.
        d.setTimeInMillis(timeMillis * 1000L);
        // SimpleDateFormat uses the default locale and time zone, so the same timestamp can give a
        // different day or hour on another device.
        f2 = new SimpleDateFormat(df);
        return f2.format(d.getTime());
    }
}
