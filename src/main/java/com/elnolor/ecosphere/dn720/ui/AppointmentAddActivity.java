/*
 * Lets the user create a new schedule or edit an existing one for the device found by the "jid"
 * extra, then sends it to the robot. A serialized "schedule" extra means edit mode, and the
 * presence of that extra, not whether mSchedule is null, decides between the add and modify calls.
 * The chosen weekdays live in mRepeat as a seven-character string of '0' and '1'. That string
 * round-trips through AppointmentRepeatActivity and is converted with Day.getWeekStr and
 * Day.parseWeeks. Before sending, addOrModifySchedule applies a per-model count limit to new
 * schedules and rejects exact time clashes with the device's other schedules. Results come back
 * through EcoRobotResponseListener callbacks.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class AppointmentAddActivity extends BaseActivity implements View.OnClickListener {

    private Button mDelete;
    private TextView mTVRepeatHint;
    private Schedule mSchedule;
    private CommonDevice mDevice;
    /**
     * Weekday selection, one character per day. getWeekOfDate maps Calendar's Sunday to index 0
     * and Saturday to index 6, so "1000001" is the weekend pattern. The default selects no days.
     */
    private String mRepeat = "0000000";
    private TimePicker mTimePicker;
    /**
     * Localized weekday names, loaded on first use in updateRepeatHint and indexed the same way as
     * mRepeat.
     */
    private String[] mArrWeek;
    private final static String TAG = AppointmentAddActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_appointment_add);
        String jid = getIntent().getStringExtra("jid");
        mDevice = DeviceManager.getDevice(jid);
        // Without a known device nothing on this screen can work, so the activity closes before
        // any view setup.
        if (mDevice == null) {
            finish();
            return;
        }
        initViews();
    }

    public void initViews() {
        findViewById(R.id.repeatClick).setOnClickListener(this);
        ThinnerDeebotTilteView title = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
        mTVRepeatHint = (TextView) findViewById(R.id.repeatText);
        mDelete = (Button) findViewById(R.id.btn_delete);
        mTimePicker = (TimePicker) findViewById(R.id.tp_appointment_start);
        Calendar calendar = Calendar.getInstance();
        // Keeps the picker's inner fields from taking focus, so the time is changed only through
        // the picker's own controls.
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mTimePicker.setIs24HourView(true);

        // A schedule extra fills the picker, repeat hint and title from it and shows the delete
        // button. Otherwise the current time and today's weekday are preset.
        mSchedule = (Schedule) getIntent().getSerializableExtra("schedule");
        if (mSchedule != null) {
            mTimePicker.setCurrentHour(mSchedule.hour);
            mTimePicker.setCurrentMinute(mSchedule.minute);
            mRepeat = Day.getWeekStr(mSchedule.repeat);
            updateRepeatHint();
            title.setTitle(getString(R.string.random_deebot_appointment_edit));
            mDelete.setVisibility(View.VISIBLE);
            mDelete.setOnClickListener(this);
        } else {
            mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            title.setTitle(getString(R.string.random_deebot_appointment_add));
            // New schedules default to repeating on today only; on a Wednesday, for example,
            // getWeekOfDate returns "0001000".
            mRepeat = getWeekOfDate(Calendar.getInstance());
            updateRepeatHint();
        }

        // Mirrors picker changes into mSchedule and creates one if needed. addOrModifySchedule
        // reads the picker again anyway, so the saved time is the one shown when saving.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                if (mSchedule == null) {
                    mSchedule = new Schedule();
                }
                mSchedule.hour = hour;
                mSchedule.minute = minute;
            }
        });
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void title_right(View v) {
        // Validation and the robot call all happen in addOrModifySchedule.
        addOrModifySchedule();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.repeatClick: {
                Intent intent = new Intent(AppointmentAddActivity.this, AppointmentRepeatActivity.class);
                // The repeat screen reads the current pattern from "data". Request code 1001 is
                // not checked when the result comes back.
                if (mRepeat != null && !mRepeat.equals("")) {
                    intent.putExtra("data", mRepeat);
                }
                startActivityForResult(intent, 1001);
                break;
            }
            case R.id.btn_delete: {
                delSched(mSchedule);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Deletes by schedule name on the robot. The local list changes only after the robot confirms;
     * on error the progress dialog closes and the screen stays open with the list untouched.
     */
    public void delSched(Schedule schedule) {
        final String deviceClass = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
        String jid = mDevice.getmJID();
        // The device id is the part of the JID before '@', so "abc@host" gives "abc". A JID
        // without '@' makes indexOf return -1, and substring then throws.
        final String deviceId = jid.substring(0, jid.indexOf("@"));
        BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass, deviceId);
        showProgressDialog();
        mDevice.getmRobot().DelSched(schedule.name, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                dismissProcessDialog();

                // Replaces mSchedule with the list's own object of the same name, so the remove
                // below is passed the instance stored in the list.
                for (Schedule s : mDevice.getmDeviceModule().getmSchedules()) {
                    if (s.name != null && s.name.equals(mSchedule.name)) {
                        mSchedule = s;
                    }
                }
                mDevice.getmDeviceModule().getmSchedules().remove(mSchedule);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onErr(int i, String s) {
                dismissProcessDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result replaces mRepeat, whatever the request code. AppointmentRepeatActivity
        // always finishes with RESULT_OK and a "data" string.
        if (resultCode == RESULT_OK) {
            mRepeat = (String) data.getExtras().get("data");
            Log.i(TAG, "repeat = " + mRepeat);
            updateRepeatHint();
        }
    }

    private void updateRepeatHint() {
        if (mArrWeek == null) {
            mArrWeek = getResources().getStringArray(R.array.random_deebot_weeks);
        }
        try {
            if (mRepeat != null) {
                // Each of the four named patterns gets a single label. Any other pattern lists the
                // name of each selected day, each preceded by a space, so "0100100" shows the
                // names at indexes 1 and 4.
                switch (mRepeat) {
                    case "0000000":
                        mTVRepeatHint.setText(getString(R.string.random_deebot_never));
                        break;
                    case "1111111":
                        mTVRepeatHint.setText(getString(R.string.random_deebot_everyday));
                        break;
                    case "1000001":
                        mTVRepeatHint.setText(getString(R.string.random_deebot_weekend));

                        break;
                    case "0111110":
                        mTVRepeatHint.setText(getString(R.string.random_deebot_workday));
                        break;
                    default:
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < mRepeat.length(); i++) {
                            if (mRepeat.charAt(i) == '1') {
                                buffer.append(" ");
                                buffer.append(mArrWeek[i]);
                            }
                        }
                        mTVRepeatHint.setText(buffer);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkAppointment() {
        ArrayList<Integer> compare = new ArrayList<>();

        List<Schedule> schedules = mDevice.getmDeviceModule().getmSchedules();
        for (int j = 0; j < schedules.size(); j++) {
            Schedule tempSchedule = schedules.get(j);
            if (tempSchedule.name.equalsIgnoreCase(mSchedule.name)) continue;
            for (int i = 0; i < tempSchedule.repeat.size(); i++) {
                if (Day.SUNDAY == tempSchedule.repeat.get(i)) {
                    int value2 = (7 + tempSchedule.repeat.get(i).ordinal()) * 24 * 60 + tempSchedule.hour * 60 + tempSchedule.minute;
                    compare.add(value2);
                }
                int value = tempSchedule.repeat.get(i).ordinal() * 24 * 60 + tempSchedule.hour * 60 + tempSchedule.minute;
                compare.add(value);
            }
        }
        Collections.sort(compare);
        for (int i = 0; i < mSchedule.repeat.size(); i++) {
            int temp = mSchedule.repeat.get(i).ordinal() * 24 * 60 + mSchedule.hour * 60 + mSchedule.minute;
            for (int j = 0; j < compare.size(); j++) {
                if (Math.abs(compare.get(j) - temp) < 420) {
                    return false;
                }
            }
            if (Day.SUNDAY == mSchedule.repeat.get(i)) {
                int temp2 = (7 + mSchedule.repeat.get(i).ordinal()) * 24 * 60 + mSchedule.hour * 60 + mSchedule.minute;
                for (int j = 0; j < compare.size(); j++) {
                    if (Math.abs(compare.get(j) - temp2) < 420) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns false on a clash. A one-off schedule (no repeat days) clashes with any other
     * schedule at the same hour and minute, whatever that schedule's days. Repeating schedules are
     * compared as minute-of-week values, ordinal × 1440 + hour × 60 + minute. A day with ordinal 2
     * at 08:15 gives 2880 + 495 = 3375, and only an exact equal value counts. A one-off existing
     * schedule adds no values, so it never blocks a repeating one. The schedule being edited is
     * skipped by name.
     */
    private boolean checkAppointmentClash() {
        Schedule tempschedule;
        if (mSchedule.repeat.size() == 0) {
            List<Schedule> schedules = mDevice.getmDeviceModule().getmSchedules();
            for (int j = 0; j < schedules.size(); j++) {
                tempschedule = schedules.get(j);
                if (tempschedule.name.equalsIgnoreCase(mSchedule.name)) continue;
                if (tempschedule.hour == mSchedule.hour && tempschedule.minute == mSchedule.minute) {
                    return false;
                }
            }
        }

        ArrayList<Integer> compare = new ArrayList<>();
        List<Schedule> schedules = mDevice.getmDeviceModule().getmSchedules();
        for (int j = 0; j < schedules.size(); j++) {
            tempschedule = schedules.get(j);
            if (tempschedule.name.equalsIgnoreCase(mSchedule.name)) continue;
            for (int i = 0; i < tempschedule.repeat.size(); i++) {
                int value = tempschedule.repeat.get(i).ordinal() * 24 * 60 + tempschedule.hour * 60 + tempschedule.minute;
                compare.add(value);
            }
        }
        Collections.sort(compare);
        for (int i = 0; i < mSchedule.repeat.size(); i++) {
            int temp = mSchedule.repeat.get(i).ordinal() * 24 * 60 + mSchedule.hour * 60 + mSchedule.minute;
            if (compare.contains(temp)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts schedules whose source is the app, treating a null source as the app. Schedules with
     * any other source do not count toward the limit.
     */
    private int appScheduleCount() {
        int count = 0;
        for (Schedule schedule : mDevice.getmDeviceModule().getmSchedules()) {
            if (SchedSource.SCHEDULE_FROM_APP == schedule.schedSource || schedule.schedSource == null) {
                count++;
            }
        }
        return count;
    }

    private void addOrModifySchedule() {
        String deviceClass = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
        String jid = mDevice.getmJID();
        String deviceId = jid.substring(0, jid.indexOf("@"));
        BigdataManager.getInstance().send("APPOINTMENT_ADD", deviceClass, deviceId);
        if (mSchedule == null) {
            mSchedule = new Schedule();
        }
        mSchedule.hour = mTimePicker.getCurrentHour();
        mSchedule.minute = mTimePicker.getCurrentMinute();
        String str = mSchedule.hour + "：" + mSchedule.minute;
        LogUtil.i(TAG, "当前时间---->" + str);

        // Add versus edit is decided from the intent extra, because on the add path the time
        // listener may already have created mSchedule.
        boolean isEdit = false;
        if (getIntent().getSerializableExtra("schedule") == null) {
            // The new name is the current milliseconds followed by one random digit from 0 to 9,
            // so 123456 ms and digit 7 give "1234567".
            mSchedule.name = System.currentTimeMillis() + "" + new Random().nextInt(10);
            mSchedule.on = true;
            mSchedule.schedSource = SchedSource.SCHEDULE_FROM_APP;
            mSchedule.repeat = Day.parseWeeks(mRepeat);

            // The count limit applies only to new schedules: 5 for the DN622 class, 7 for the SLIM
            // class and 10 for any other device. For example, a DN622 that already holds five app
            // schedules is refused.
            if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())) {
                if (appScheduleCount() >= 5) {
                    showDialogMsg("", getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
                    return;
                }
            } else if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_SLIM.getCls())) {
                if (appScheduleCount() >= 7) {
                    showDialogMsg("", getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
                    return;
                }
            } else {
                if (appScheduleCount() >= 10) {
                    showDialogMsg("", getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
                    return;
                }
            }
        } else {
            isEdit = true;
            mSchedule.on = true;
            mSchedule.repeat = Day.parseWeeks(mRepeat);
        }

        // Runs for both add and edit, after mRepeat has been parsed into mSchedule.repeat.
        if (!checkAppointmentClash()) {
            showDialogMsg("", getString(R.string.random_deebot_appointment_limit_time), getString(R.string.random_deebot_btn_known), null, null, null);
            return;
        }

        showProgressDialog();
        // Modify sends the existing name so the robot updates that entry. On success the screen
        // closes without setting a result; on error a toast shows and the screen stays open.
        if (isEdit) {
            mDevice.getmRobot().ModSched(mSchedule.name, mSchedule, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object o) {
                    dismissProcessDialog();
                    finish();
                    overridePendingTransition(0, android.R.anim.slide_out_right);
                    LogUtil.i(TAG, "===> AddSched success o =" + o);
                }

                @Override
                public void onErr(int i, String s) {
                    dismissProcessDialog();
                    showToast(getString(R.string.random_deebot_set_error));
                    LogUtil.i(TAG, "===> AddSched onErr i=" + i + "\t s=" + s);
                }
            });
        } else {
            // On success the device module is flagged as having an appointment. On error the toast
            // shows and the screen stays open.
            mDevice.getmRobot().AddSched(mSchedule, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object o) {
                    dismissProcessDialog();
                    LogUtil.i(TAG, "===> ModSched success o =" + o);
                    mDevice.getmDeviceModule().setmHasAppointment(true);
                    finish();
                }

                @Override
                public void onErr(int i, String s) {
                    dismissProcessDialog();
                    showToast(getString(R.string.random_deebot_set_error));
                    LogUtil.i(TAG, "===> ModSched onErr i=" + i + "\t s=" + s);
                }
            });
            // This transition is requested right after AddSched is issued, before any response
            // arrives.
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) to a pattern with one day
     * set, so Saturday gives 7 - 1 = 6 and "0000001". Values below 1 are clamped to index 0.
     */
    public static String getWeekOfDate(Calendar cal) {

        String[] weekDaysCode = {"1000000",
                "0100000",
                "0010000",
                "0001000",
                "0000100",
                "0000010",
                "0000001"};
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDaysCode[w];
    }

}
