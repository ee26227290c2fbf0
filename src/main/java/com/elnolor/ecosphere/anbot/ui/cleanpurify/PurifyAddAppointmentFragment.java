/*
 * Lets the user create or edit one scheduled automatic air-clean appointment. The appointment is
 * made of a time chosen on three wheels (half of day, hour 1–12, minute) and a seven-character
 * repeat mask of '0' and '1', one character per weekday. onAttach works out the wheel positions
 * from the edited event, or from the current time and weekday. onActivityCreated builds the
 * wheels, whose listeners write back into the shared selection fields, and onRepeatSelectListener
 * receives a new mask from the day picker. On confirm, onClick turns the selections back into a
 * 24-hour "H:m" string, rejects it if it clashes with other events on a selected day, then sends
 * an add or modify schedule command and leaves the screen.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.Event;
import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupRepeatDayFragment;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.ElnolorUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.view.kankan.OnWheelChangedListener;
import com.elnolor.ecosphere.view.kankan.WheelView;
import com.elnolor.ecosphere.view.kankan.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurifyAddAppointmentFragment extends BasePurifyModeFragment implements GroupRepeatDayFragment.OnRepeatSelectListener {
    private String[] TimeFrameAry;
    WheelView appointment_TimeFrame;
    WheelView appointment_Hour;
    WheelView appointment_Minute;
    private String[] minuteAry;
    private String[] hourAry;
    private String[] arrWeek;
    /**
     * Wheel positions shared by onAttach, the wheel listeners, the adapters' highlight logic and
     * onClick; timeFrameSelect is 0 or 1, hourSelect is 0–11 for hours 1–12, and minuteSelect is
     * 0–59.
     */
    private int timeFrameSelect = 0;
    private int hourSelect = 0;
    private int minuteSelect = 0;
    TextView repeatText;
    /**
     * Weekday mask in which character i is '1' when the appointment repeats on day i; 0 is Sunday,
     * as in Calendar.DAY_OF_WEEK minus one, and arrWeek is indexed the same way.
     */
    private String repeat;
    private Event event;
    /**
     * Start time as "H:m" text; onAttach reads it to place the wheels, and onClick rebuilds it
     * from the wheels.
     */
    private String time;
    TimeWheelAdapter timeFrameAdapter;
    TimeWheelAdapter hourAdapter;
    TimeWheelAdapter minuteAdapter;
    /**
     * Scratch value written by every TimeWheelAdapter.getItem call before it compares against the
     * row index; the three adapters share it, so it holds only the selection of whichever adapter
     * ran last.
     */
    int select = 0;

    public PurifyAddAppointmentFragment() {
        super();
    }

    /**
     * Used to edit an existing event; the no-argument constructor creates a new appointment, and
     * both the edit title and the delete button depend on event being non-null.
     */
    public PurifyAddAppointmentFragment(Event event) {
        super();
        this.event = event;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        arrWeek = getResources().getStringArray(R.array.weeks);
        TimeFrameAry = getResources().getStringArray(R.array.timeFrame);
        // Fills from the event only while repeat is still empty, so a mask already chosen through
        // onRepeatSelectListener is kept if onAttach runs again.
        if (TextUtils.isEmpty(repeat) && event != null) {
            repeat = event.getRepeat();
            time = event.getStartTime();
        }

        if (repeat == null) {
            // With no mask, default to today only: on a Tuesday DAY_OF_WEEK is 3, so w is 2,
            // giving "0010000".
            int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < 7; i++) {
                if (i == w) {
                    buf.append("1");
                } else {
                    buf.append("0");
                }
            }
            repeat = buf.toString();
        }

        if (time == null) {
            String format = "HH:mm";
            // New appointments start at the current 24-hour time, for example "14:05".
            time = new SimpleDateFormat(format).format(new Date());
        }
        try {
            // Maps 24-hour time onto the wheels: 14 falls outside 1–12, so it gets frame 1 and
            // hourSelect |14-12|-1 = 1 ("02"); 0 becomes frame 1 with hourSelect 11 ("12"), which
            // onClick turns back into 0; 12 stays in frame 0 at index 11.
            int hour = Integer.parseInt(time.split(":")[0]);
            if (hour > 0 && hour <= 12) {
                timeFrameSelect = 0;
                hourSelect = hour - 1;
            } else {
                timeFrameSelect = 1;
                hourSelect = Math.abs(hour - 12) - 1;
            }
            minuteSelect = Integer.parseInt(time.split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.purify_appointment_add;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ECOActionBar bar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        bar.setLeftImage(R.drawable.cancel, this);
        bar.setTitle(event == null ? R.string.add_an_appointment : R.string.Time_to_edit);
        bar.addRightButton(R.drawable.ok_selector, R.id.eco_action_more, this);

        //时间轮（小时和分钟）
        hourAry = new String[12];
        // Hour labels run "01" to "12" and minute labels "00" to "59"; both arrays must exist
        // before the adapters below read them.
        minuteAry = new String[60];
        for (int i = 1; i <= 12; i++) {
            if (i <= 9) {
                hourAry[i - 1] = "0" + i;
            } else {
                hourAry[i - 1] = "" + i;
            }
        }
        for (int i = 0; i <= 59; i++) {
            if (i <= 9) {
                minuteAry[i] = "0" + i;
            } else {
                minuteAry[i] = "" + i;
            }
        }

        //上午、下午
        appointment_TimeFrame = (WheelView) findViewById(R.id.appointment_TimeFrame);
        timeFrameAdapter = new TimeWheelAdapter(getBaseActivity(), "timeFrame");
        // All three shadow colours have a zero alpha byte, so the wheel fades are fully
        // transparent.
        appointment_TimeFrame.setShadowColor(0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        appointment_TimeFrame.setViewAdapter(timeFrameAdapter);
        // Each listener stores the new position and refreshes its adapter so getItem redraws the
        // highlighted row in the dark colour.
        appointment_TimeFrame.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timeFrameSelect = wheel.getCurrentItem();
                timeFrameAdapter.refresh();
            }
        });
        appointment_TimeFrame.setCurrentItem(timeFrameSelect);
        //小时
        appointment_Hour = (WheelView) findViewById(R.id.appointment_Hour);
        appointment_Hour.setShadowColor(0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        // The hour and minute wheels wrap around; the half-of-day wheel does not.
        appointment_Hour.setCyclic(true);
        hourAdapter = new TimeWheelAdapter(getBaseActivity(), "hour");
        appointment_Hour.setViewAdapter(hourAdapter);
        appointment_Hour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hourSelect = wheel.getCurrentItem();
                hourAdapter.refresh();
            }
        });
        appointment_Hour.setCurrentItem(hourSelect);

        //分钟
        appointment_Minute = (WheelView) findViewById(R.id.appointment_Minute);
        SimpleDateFormat formatMinute = new SimpleDateFormat("m");
        appointment_Minute.setShadowColor(0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        appointment_Minute.setCyclic(true);
        minuteAdapter = new TimeWheelAdapter(getBaseActivity(), "minute");
        appointment_Minute.setViewAdapter(minuteAdapter);
        appointment_Minute.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minuteSelect = wheel.getCurrentItem();
                minuteAdapter.refresh();
            }
        });
        appointment_Minute.setCurrentItem(minuteSelect);

        repeatText = (TextView) findViewById(R.id.repeatText);
        repeatText.setText(getRepeatText());

        findViewById(R.id.repeatClick).setOnClickListener(this);
        // The delete button is shown and wired only when editing an existing event.
        if (event != null) {
            View view = findViewById(R.id.delete_appointment);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }

    }

    /**
     * Serves text and views for one of the three wheels, picking the array by its type string
     * ("timeFrame", "hour" or "minute"); any other type yields empty text and zero items.
     */
    class TimeWheelAdapter extends AbstractWheelTextAdapter {
        private String type;

        protected TimeWheelAdapter(Context context, String type) {
            super(context);
            this.type = type;
        }

        protected TimeWheelAdapter(Context context, int itemResource) {
            super(context, itemResource);
        }

        protected TimeWheelAdapter(Context context, int itemResource, int itemTextResource) {
            super(context, itemResource, itemTextResource);
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (type.equals("timeFrame")) {
                return TimeFrameAry[index];
            } else if (type.equals("hour")) {
                return hourAry[index];
            } else if (type.equals("minute")) {
                return minuteAry[index];
            }
            return "";
        }

        /**
         * Fires both the data-changed and the invalidated notifications so the wheel rebuilds its
         * visible rows with the new highlight.
         */
        public void refresh() {
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        @Override
        public int getItemsCount() {
            if (type.equals("timeFrame")) {
                return TimeFrameAry.length;
            } else if (type.equals("hour")) {
                return hourAry.length;
            } else if (type.equals("minute")) {
                return minuteAry.length;
            }
            return 0;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {

            ViewHold holder;
            // Reuses recycled row views through the holder stored in the tag; a new row inflates
            // wheel_item.
            if (convertView == null) {
                holder = new ViewHold();
                convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.wheel_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHold) convertView.getTag();
            }
            holder.tv.setTextSize(25);
            // The row matching this wheel's current selection is drawn dark, and all others grey.
            if (type.equals("timeFrame")) {
                select = timeFrameSelect;
            } else if (type.equals("hour")) {
                select = hourSelect;
            } else if (type.equals("minute")) {
                select = minuteSelect;
            }

            if (index == select) {
                holder.tv.setTextColor(Color.parseColor("#333333"));
            } else {
                holder.tv.setTextColor(Color.parseColor("#A4A4A4"));
            }

            if (type.equals("timeFrame")) {
                holder.tv.setText(TimeFrameAry[index]);
            } else if (type.equals("hour")) {
                holder.tv.setText(hourAry[index]);
            } else if (type.equals("minute")) {
                holder.tv.setText(minuteAry[index]);
            }

            return convertView;
        }

        class ViewHold {
            TextView tv;
        }
    }

    /**
     * Builds the summary for the repeat row: "never" for an empty or all-zero mask, "everyday" for
     * "1111111", and otherwise the day names for each '1' joined by commas; for example "0100010"
     * gives arrWeek[1],arrWeek[5].
     */
    private String getRepeatText() {
        if (TextUtils.isEmpty(repeat) || !repeat.contains("1")) return getString(R.string.never);
        if ("1111111".equals(repeat)) {
            return getString(R.string.everyday);
        }

        StringBuffer str = null;
        for (int i = 0; i < repeat.length(); i++) {
            if (repeat.charAt(i) == '1') {
                if (str == null) {
                    str = new StringBuffer();
                } else {
                    str.append(",");
                }
                str.append(arrWeek[i]);
            }
        }
        return str.toString();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getBaseActivity().onBackPressed();
        } else if (id == R.id.eco_action_more) {
            // Reverses the onAttach mapping: frame 1 with index 1 gives 14; frame 1 with index 11
            // gives 24, which wraps to 0.
            int hour = timeFrameSelect * 12 + hourSelect + 1;
            if (hour == 24) {
                hour = 0;
            }
            // Minutes are not zero-padded, so 9:05 is stored as "9:5".
            time = hour + ":" + minuteSelect;
            List<Event> events = data.getEvents();
            // Groups every other event by each weekday it repeats on; the edited event is skipped
            // by identity, and masks that are not exactly seven characters long are ignored.
            Map<Integer, List<Event>> times = new HashMap<>();
            if (events != null) {
                for (Event e : events) {
                    if (this.event == e) continue;
                    String repeat = e.getRepeat();
                    if (repeat.length() == 7) {
                        for (int i = 0; i < repeat.length(); i++) {
                            if (repeat.charAt(i) == '1') {
                                List<Event> child = times.get(i);
                                if (child == null) {
                                    child = new ArrayList<>();
                                    times.put(i, child);
                                }
                                child.add(e);
                            }
                        }
                    }
                }
            }
            // For each selected day, two or more other events already on it reject the save, and a
            // single one rejects it when its start minute is within 420 of timeValue; for example
            // 14:30 gives 870, and an event at 480 differs by 390, so the toast is shown and
            // nothing is sent.
            int timeValue = (hour * 60 + minuteSelect);
            for (int i = 0; i < this.repeat.length(); i++) {
                if (this.repeat.charAt(i) == '1') {
                    List<Event> child = times.get(i);
                    if (child != null && child.size() > 0) {
                        if (child.size() >= 2) {
                            showToast(R.string.unibot_appointment_repeat);
                            return;
                        }
                        Event e = child.get(0);
                        if (Math.abs(e.getStartMinute() - timeValue) <= 60 * 7) {
                            showToast(R.string.unibot_appointment_repeat);
                            return;
                        }
                    }
                }
            }

            // A new appointment gets a random eight-character name and is sent switched on; an
            // edit updates the local event first and resends all its fields under its existing
            // name.
            if (event == null) {
                getBaseActivity().showProgress();
                sendMessage("<ctl td='AddSched2' class='127.128'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></ctl>", ElnolorUtil.getRandomName(8), "1", time, repeat);
            } else {
                event.setStartTime(time);
                event.setRepeat(repeat);
                sendMessage("<ctl td='ModSched2' class='127.128'><Mod name='%s'><s n='%s' o='%s' t='%s' r='%s'><ctl td='ScheAirClean'><airClean type='auto'/></ctl></s></Mod></ctl>", event.getName(), event.getName(), event.getOn(), event.getStartTime(), event.getRepeat());
            }
            // The screen closes right after sending, without waiting for a reply.
            getBaseActivity().onBackPressed();
        } else if (id == R.id.repeatClick) {
            // Opens the day picker with the current mask; the picker reports back through
            // onRepeatSelectListener.
            getBaseActivity().commitFragment(android.R.id.content, new GroupRepeatDayFragment(repeat).setOnRepeatSelectListener(this), true);
        } else if (id == R.id.delete_appointment) {
            if (event != null) {
                // Deletes the schedule on the device and drops the event from the shared list so
                // the list screen no longer shows it.
                sendMessage("<ctl td='DelSched'><DelSched name='%s'/></ctl>", event.getName());
                data.getEvents().remove(event);
            }
            getBaseActivity().onBackPressed();
        }
    }

    @Override
    public void onRepeatSelectListener(String repeat) {
        this.repeat = repeat;
        // repeatText is null until onActivityCreated has run, so the label is updated only once
        // the view exists.
        if (repeatText != null) repeatText.setText(getRepeatText());
    }

}
