/*
 * Binds a list of robot cleaning Schedule objects to rows that show the time, the clean type, the
 * repeat days and an on/off switch image. getView reuses rows through a Holder stored in the view
 * tag and points the shared holder field at that row. displayRepeat then picks one of three text
 * builders by how many days repeat. Tapping the switch area flips the schedule's flag and sends it
 * to the robot through dr930DeviceManager.robot.ModSched, and a successful reply redraws the list.
 */
package com.elnolor.ecosphere.debot930.ListViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalVariables;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

/**
 * 清扫预约界面适配器
 *
 */

public class CleanAppointmentAdapter extends BaseAdapter {
    /**
     * Log tag passed to LogUtil.i for every message from this adapter.
     */
    private String tag = "CleanAppointmentAdapter";
    /**
     * Holder of the row currently being bound; getView reassigns it on each call and the
     * repeat-text helpers write through it, so they are only valid right after getView sets it.
     */
    protected Holder holder;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Backing schedules; the adapter reads and mutates these same objects (the switch handler
     * flips on), and callers must call notifyDataSetChanged after changing the list.
     */
    private ArrayList<Schedule> list;
    /**
     * Gives the robot connection that the switch click uses to send ModSched.
     */
    private DR930Manager dr930DeviceManager;

    /**
     * Short weekday labels from R.array.weeks, indexed 0 = Sunday through 6 = Saturday by moreWeek
     * and reviseRepeat, so the array needs at least seven entries.
     */
    private String[] mMoreWeekstr;

    public CleanAppointmentAdapter(Context context, ArrayList<Schedule> list, DR930Manager dr930DeviceManager) {
        this.context = context;
        this.list = list;
        this.dr930DeviceManager = dr930DeviceManager;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMoreWeekstr = context.getResources().getStringArray(R.array.weeks);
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
    public long getItemId(int id) {
        // The row position doubles as the id, so ids do not stay with an item when the list
        // changes.
        return id;
    }

    /**
     * Cached child views of one inflated row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    protected class Holder {
        public TextView tv_time;
        public TextView cleanModelText;
        public TextView tv_week;
        public LinearLayout isOpenLayout;
        public ImageView isOpenImage;
    }

    /**
     * Picks the repeat text by day count: zero days gives the one-time label, one day the full
     * "Every X" string, and two or more the short labels that reviseRepeat may collapse further.
     */
    protected void displayRepeat(Schedule schedule) {
        if (schedule.repeat.isEmpty()) {
            onlyOnce();
        } else if (schedule.repeat.size() == 1) {
            onceWeek(schedule);
        } else {
            moreWeek(schedule);
        }
    }

    private void onlyOnce() { //一次
        holder.tv_week.setText(holder.tv_week.getContext().getString(R.string.only_one));
    }

    /**
     * Called only when repeat holds exactly one day, so at most one branch below matches; the
     * result still ends with the separator.
     */
    private void onceWeek(Schedule schedule) {  //一周

        String tv_weeks = "";

        if (schedule.repeat.contains(Day.SUNDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Sunday) + GlobalVariables.oneSpace;
        }

        if (schedule.repeat.contains(Day.MONDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Monday) + GlobalVariables.oneSpace;
        }

        if (schedule.repeat.contains(Day.TUESDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Tuesday) + GlobalVariables.oneSpace;
        }

        if (schedule.repeat.contains(Day.WEDNESDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Wednesday) + GlobalVariables.oneSpace;
        }

        if (schedule.repeat.contains(Day.THURSDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Thursday) + GlobalVariables.oneSpace;
        }

        if (schedule.repeat.contains(Day.FRIDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Friday) + GlobalVariables.oneSpace;
        }

        if (schedule.repeat.contains(Day.SATURDAY)) {
            tv_weeks = tv_weeks + context.getString(R.string.Every_Saturday) + GlobalVariables.oneSpace;
        }
        holder.tv_week.setText(tv_weeks);
    }

    /**
     * Concatenates short labels in Sunday-to-Saturday order whatever order repeat stores them in,
     * each followed by the separator; Monday and Wednesday give mMoreWeekstr[1], separator,
     * mMoreWeekstr[3], separator.
     */
    private void moreWeek(Schedule schedule) {  //多周

        String tv_weeks = "";

        if (schedule.repeat.contains(Day.SUNDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[0] + GlobalVariables.oneSpace;
        }
        if (schedule.repeat.contains(Day.MONDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[1] + GlobalVariables.oneSpace;
        }
        if (schedule.repeat.contains(Day.TUESDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[2] + GlobalVariables.oneSpace;
        }
        if (schedule.repeat.contains(Day.WEDNESDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[3] + GlobalVariables.oneSpace;
        }
        if (schedule.repeat.contains(Day.THURSDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[4] + GlobalVariables.oneSpace;
        }
        if (schedule.repeat.contains(Day.FRIDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[5] + GlobalVariables.oneSpace;
        }
        if (schedule.repeat.contains(Day.SATURDAY)) {
            tv_weeks = tv_weeks + mMoreWeekstr[6] + GlobalVariables.oneSpace;
        }

        reviseRepeat(tv_weeks);
    }

    protected void reviseRepeat(String tv_weeks) {
        // String.split treats its argument as a regular expression and drops trailing empty
        // strings, so n labels each followed by the separator give n parts, as long as no label
        // contains the separator.
        String[] strsWeeks = tv_weeks.split(GlobalVariables.oneSpace);

        int weekLength = strsWeeks.length;

        // Seven days shows the every-day string.
        if (weekLength == 7) {
            holder.tv_week.setText(context.getString(R.string.everyday));
        } else if (weekLength == 2) {
            if (tv_weeks.contains(mMoreWeekstr[0]) && tv_weeks.contains(mMoreWeekstr[6])) {
                holder.tv_week.setText(context.getString(R.string.weekday));
            } else {
                holder.tv_week.setText(tv_weeks);
            }
        } else if (weekLength == 5) {
            // Five days without Sunday or Saturday means Monday to Friday, shown as the
            // working-days string.
            if (!tv_weeks.contains(mMoreWeekstr[0]) && !tv_weeks.contains(mMoreWeekstr[6])) {
                holder.tv_week.setText(context.getString(R.string.working_days));
            } else {
                holder.tv_week.setText(tv_weeks);
            }
        } else {
            holder.tv_week.setText(tv_weeks);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the holder is bound; a null entry skips all binding below, so a recycled row
        // keeps its previous texts.
        final Schedule sched = list.get(position);

        if (convertView != null) {
            // Recycled row: reuse its Holder instead of looking up the child views again.
            holder = (Holder) convertView.getTag();//缓存
        } else {
            convertView = layoutInflater.inflate(R.layout.clean_appointment_adapter, null);

            holder = new Holder();
            holder.isOpenLayout = (LinearLayout) convertView.findViewById(R.id.lly_kaiGuan);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.cleanModelText = (TextView) convertView.findViewById(R.id.tv_clean_model);
            holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            holder.isOpenImage = (ImageView) convertView.findViewById(R.id.img_isopen);

            convertView.setTag(holder);

        }
        if (sched != null) {
            holder.tv_time.setText(PublicMethodUtil.time_geShiHua(sched.hour + "", sched.minute + ""));
            // Only AUTO and SPOT_AREA set a label; any other type leaves the text from this row's
            // previous binding.
            if (sched.type == CleanType.AUTO) {
                holder.cleanModelText.setText(context.getString(R.string.auto_cleaning));
            } else if (sched.type == CleanType.SPOT_AREA) {
                holder.cleanModelText.setText(context.getString(R.string.quYu_qingSao));
            }
            // Built only for the log line below; the displayed text comes from displayRepeat.
            String strRepeat = "";
            for (int i = 0; i < sched.repeat.size(); i++) {
                strRepeat = strRepeat + String.valueOf(sched.repeat.get(i)) + GlobalVariables.oneSpace;
            }
            LogUtil.i(tag, "aaaaaaaaa------>" + strRepeat);

            // Must follow the holder assignment above, since the helpers write into
            // holder.tv_week.
            displayRepeat(sched);

            if (sched.on) {
                holder.isOpenImage.setBackgroundResource(R.drawable.switch_checked);
            } else {
                holder.isOpenImage.setBackgroundResource(R.drawable.switch_nomal);
            }

            // A fresh listener is set on each bind, replacing the one left from the row's earlier
            // position.
            holder.isOpenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the item by the captured position at click time.
                    final Schedule sendScheduel = list.get(position);
                    // The flag is flipped in the adapter's own list before the request is sent.
                    // onErr flips it back, so the list keeps the robot's state.
                    sendScheduel.on = !sendScheduel.on;

                    LogUtil.i(tag, "name---->" + sched.name);

                    // The schedule's own name is passed as the first argument, with the toggled
                    // object as the new content.
                    dr930DeviceManager.robot.ModSched(sendScheduel.name, sendScheduel, new EcoRobotResponseListener<Object>() {
                        @Override
                        public void onResult(Object result) {
                            // The redraw reads the already flipped flag, so the switch image
                            // changes only once the robot confirms.
                            notifyDataSetChanged();
                            LogUtil.i(tag, "修改成功");
                        }

                        @Override
                        public void onErr(int error, String errMsg) {
                            // Restores the flag; no redraw is triggered, and the image was never
                            // changed.
                            sendScheduel.on = !sendScheduel.on;
                            LogUtil.i(tag, "修改----失败---->" + PublicMethodUtil.server_code(error));
                        }
                    });
                }
            });
        }

        return convertView;
    }

}
