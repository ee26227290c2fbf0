/*
 * Lets the user create, edit or delete a timed cleaning schedule for the robot, then hands the
 * result back to the screen that opened it. The screen opens in edit mode when the launching
 * intent carries a CleanScheduleInfo under "data", and in add mode otherwise. Repeat days come
 * back from AppointmentRepeatActivity as a seven-character '0'/'1' string. On confirm, title_right
 * builds a schedule, checks it for a seven-hour minimum gap against the shared
 * AppointmentActivity.appointmentdata list, sends it through deebotManager and records the pending
 * request in curOper. Device replies arrive in absListener, which reads curOper to choose the
 * outcome, while a timeout task reports failure if curOper is still set. deebotManager is fetched
 * anew in onResume with absListener attached, and the shared manager is closed in onPause.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.DialogHelper;
import com.elnolor.ecosphere.common.InteractivePrompt;
import com.elnolor.ecosphere.common.ListUtils;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;

public class AppointmentAddActivity extends CommonActivity implements View.OnClickListener {

    /**
     * Values of curOper name the request awaiting a reply; -1 means none is pending, and the
     * timeout task only acts on values of 0 or more.
     */
    private final static int ADDOPER = 0;

    private final static int MODIFYOPER = 1;

    private final static int DELOPER = 2;

    private TextView                   repeatText;

    private String[]                   arrWeek;

    /**
     * Day selection passed to the repeat picker: seven '0'/'1' characters, where index 0 maps to
     * Calendar.SUNDAY in checkAppointment (DAY_OF_WEEK = index + 1) and index 6 maps to Saturday.
     */
    private String                     curcheckedStr = "0000000";

    private TimePicker                 timePicker;

    /**
     * Selection that title_right submits; set through repeatTime(String) and kept in step with
     * curcheckedStr after the picker returns.
     */
    private String                     repeatTime;

    private DeebotManager              deebotManager;

    /**
     * Picker time in 24-hour form; the change listener tracks it, and title_right and
     * checkAppointment read it.
     */
    private int                        curHour;

    private int                        curMinute;

    private Context                    mContext;

    /**
     * Pending device request; it is set just after a request is issued and reset to -1 by the
     * callbacks or the timeout.
     */
    private int                        curOper       = -1;

    /**
     * In edit mode this holds the schedule passed in; title_right replaces it with the schedule
     * being submitted, which the result intent then carries.
     */
    CleanScheduleInfo                  appointment   = null;

    /**
     * Schedule name of the item being edited; it is null in add mode, which is how title_right
     * tells an add from a modify.
     */
    private String                     id;

    private TimeoutTimer               timeoutTimer  = new TimeoutTimer();

    private ThinnerDeebotTilteView     thinnerDeebotTilteView;

    private final static String        TAG           = "AppointmentAdd_dg726Activity";

    /**
     * Receives device replies. The generic success and failure callbacks carry no operation kind,
     * so each branch reads curOper to decide whether to return the saved schedule, return the
     * removed id, or show a failure tip.
     */
    AbstractDeebotListener             absListener   = new AbstractDeebotListener() {

                                                         @Override
                                                         public void onAddSchduleSuccess() {

                                                         }

                                                         @Override
                                                         public void onModSchduleSuccess() {

                                                         }

                                                         @Override
                                                         public void onDelSchduleSuccess() {

                                                         }

                                                         @Override
                                                         public void onOperateSuccess() {
                                                             LogUtil.e(TAG, "curOper == +" + curOper + " onOperateSuccess");
                                                             AnimationDialog.getInstance().cancle(mContext);
                                                             // Add and modify both end by returning the submitted
                                                             // schedule to the caller as "data".
                                                             if (curOper == ADDOPER) {
                                                                 AnimationDialog.getInstance().cancle(mContext);
                                                                 curOper = -1;
                                                                 toAppointment();
                                                             } else if (curOper == MODIFYOPER) {
                                                                 LogUtil.e(TAG, "curOper == MODIFYOPER onOperateSuccess");
                                                                 AnimationDialog.getInstance().cancle(mContext);
                                                                 curOper = -1;
                                                                 toAppointment();
                                                             } else if (curOper == DELOPER) {
                                                                 AnimationDialog.getInstance().cancle(mContext);
                                                                 Intent intent = new Intent();
                                                                 intent.putExtra("removeId", id);
                                                                 AppointmentAddActivity.this.setResult(Activity.RESULT_OK, intent);// 成功提交携带信息
                                                                 ((Activity) mContext).finish();
                                                             }
                                                         }

                                                         @Override
                                                         public void onGetWorkMode(String mode) {

                                                         }

                                                         @Override
                                                         public void onOperateFail() {
                                                             LogUtil.e(TAG, "curOper == MODIFYOPER onOperateFail");
                                                             AnimationDialog.getInstance().cancle(mContext);
                                                             if (curOper == ADDOPER) {

                                                                 List<CleanScheduleInfo> list = AppointmentActivity.appointmentdata;
                                                                 // A failed add with ten or more schedules already
                                                                 // listed is reported as hitting the count limit;
                                                                 // fewer means a generic add failure.
                                                                 if (list != null && list.size() >= 10) {
                                                                     InteractivePrompt.tip(mContext, getString(R.string.appoint_limit_count));
                                                                 } else {
                                                                     InteractivePrompt.tip(mContext, getString(R.string.appoint_add_failed));
                                                                 }
                                                             } else if (curOper == MODIFYOPER) {
                                                                 // A failed modify gets the same spacing-limit tip
                                                                 // that checkAppointment uses; a failed delete only
                                                                 // clears curOper.
                                                                 InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
                                                             }
                                                             curOper = -1;
                                                         }

                                                         @Override
                                                         public void onSchduleErr(DeebotManager.SchduleErr schduleErr) {
                                                             AnimationDialog.getInstance().cancle(mContext);
                                                             String tip = "";
                                                             // Each known schedule error maps to its own string
                                                             // resource; a value not matched here leaves the tip
                                                             // text empty.
                                                             if (schduleErr == DeebotManager.SchduleErr.UNKNOW) {
                                                                 tip = getString(R.string.UNKNOWERROR);
                                                             } else if (schduleErr == DeebotManager.SchduleErr.SCHDULE_NAME_ALREADY_EXIST) {
                                                                 tip = getString(R.string.SCHDULE_NAME_ALREADY_EXIST);
                                                             } else if (schduleErr == DeebotManager.SchduleErr.TIME_INTEERVAL_TOO_SHORT) {
                                                                 tip = getString(R.string.TIME_INTEERVAL_TOO_SHORT);
                                                             } else if (schduleErr == DeebotManager.SchduleErr.OVER_LIMTED_ONE_DAY) {
                                                                 tip = getString(R.string.OVER_LIMTED_ONE_DAY);
                                                             } else if (schduleErr == DeebotManager.SchduleErr.OVER_LIMTED_TOTAL) {
                                                                 tip = getString(R.string.OVER_LIMTED_TOTAL);
                                                             }
                                                             curOper = -1;
                                                             InteractivePrompt
                                                                     .tip(mContext, tip);
                                                         }

                                                     };

    private TextView                   delete_appointment_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_add);
        initializes_Ccomponent();
        diffrentTypeUI();
    }

    @Override
    public void initializes_Ccomponent() {
        // Kept so that the anonymous callbacks and the dialog and prompt helpers can reach this
        // activity.
        mContext = this;
        thinnerDeebotTilteView = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
        timePicker = (TimePicker) findViewById(R.id.timepicker);
        Calendar.getInstance().getTime();
        // The picker starts at the current hour in 24-hour form, while its minute is left as the
        // picker has it.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                curHour = hourOfDay;
                curMinute = minute;
            }
        });
        // Seeds the fields from the picker, because onTimeChanged only fires on a change and an
        // untouched picker would otherwise leave them at 0.
        curHour = timePicker.getCurrentHour();
        curMinute = timePicker.getCurrentMinute();
        repeatText = (TextView) findViewById(R.id.repeatText);

        findViewById(R.id.repeatClick).setOnClickListener(this);

        arrWeek = getResources().getStringArray(R.array.weeks);
        // arrWeek must be loaded before this call because repeatTime(String) indexes it; the
        // initial "0000000" shows the no-repeat label.
        repeatTime(curcheckedStr);

        // In add mode the intent has no extras, so getExtras() returns null and the caught
        // NullPointerException skips the edit setup.
        try {

            appointment = (CleanScheduleInfo) getIntent().getExtras().get("data");
            // Edit mode: the schedule name becomes id, the delete control is shown, and the picker
            // and repeat label are preset from the schedule.
            if (appointment != null) {
                id = appointment.getSchduleName();
                curcheckedStr = appointment.getWeekDay();
                findViewById(R.id.delete_appointment).setVisibility(View.VISIBLE);
                delete_appointment_tv = (TextView) findViewById(R.id.delete_appointment_tv);
                delete_appointment_tv.setOnClickListener(this);

                thinnerDeebotTilteView.setTitle(getString(R.string.Time_to_edit));

                curHour = appointment.getHour();
                curMinute = appointment.getMinute();
                int hour = curHour;
                timePicker.setCurrentMinute(curMinute);

                timePicker.setCurrentHour(hour);

                repeatTime(appointment.getWeekDay());

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * For the MANWEI1 and MANWEI2 device types, restyles the title bar with a white background,
     * cancel and confirm icons, a dark title and a visible divider; other types keep the layout's
     * styling.
     */
    private void diffrentTypeUI() {
        if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
                || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
            findViewById(R.id.title).setBackgroundResource(android.R.color.white);
            ImageView title_back = (ImageView) findViewById(R.id.title_back);
            title_back.setImageResource(R.drawable.marvel_cancel_selector);
            TextView right = (TextView) findViewById(R.id.right);
            Drawable drawable = getResources().getDrawable(R.drawable.marvel_ok_selector);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's own minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            right.setCompoundDrawables(drawable, null, null, null);
            ((TextView) findViewById(R.id.titleContent)).setTextColor(getResources().getColor(R.color.black_233745));
            View spacehorizontalview = findViewById(R.id.spacehorizontalview);
            spacehorizontalview.setVisibility(View.VISIBLE);
        }
    }

    private void initTimeList() {

    }

    /**
     * Returns the submitted schedule with RESULT_OK and closes with a slide-out; it does nothing
     * if no schedule has been built.
     */
    private void toAppointment() {
        if (appointment != null) {
            Intent intent = new Intent();
            intent.putExtra("data", appointment);
            setResult(Activity.RESULT_OK, intent);// 成功提交携带信息
            this.finish();
            overridePendingTransition(0, android.R.anim.slide_out_right);
        }
    }

    // 点击返回触发的事件
    public void back(View v) {
        // Leaves without calling setResult, so the caller receives the default cancelled result.
        this.finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Returns false and shows the spacing tip when the submitted schedule starts less than seven
     * hours from another schedule. Each selected day i of the new schedule becomes a Calendar in
     * the current week at curHour:curMinute, and each selected day k of every other schedule
     * becomes a clone set to that schedule's time. The schedule with the same name, the one being
     * edited, is skipped. If this passes, checkAppointment(0) covers the Saturday-to-Sunday wrap.
     */
    private boolean checkAppointment() {
        List<CleanScheduleInfo> list = AppointmentActivity.appointmentdata;
        boolean isAddSuccess = true;
        if (list != null && list.size() > 0) {
            String weekDayStr = appointment.getWeekDay();
            for (int i = 0; i < weekDayStr.length(); i++) {
                if (!isAddSuccess) {
                    break;
                }
                if (weekDayStr.charAt(i) == '1') {
                    // This local Calendar shadows the field, which is why the schedule itself is
                    // reached through this.appointment below.
                    Calendar appointment = Calendar.getInstance();
                    // Days are placed inside the current Calendar week, so Saturday and the
                    // following Sunday count as six days apart here; checkAppointment(0) checks that wrap.
                    appointment.set(Calendar.DAY_OF_WEEK, i + 1);
                    appointment.set(Calendar.HOUR_OF_DAY, curHour);
                    appointment.set(Calendar.MINUTE, curMinute);
                    appointment.set(Calendar.SECOND, 0);
                    for (int j = 0; j < list.size(); j++) {
                        if (!isAddSuccess) {
                            break;
                        }
                        CleanScheduleInfo appointment2 = list.get(j);
                        if (appointment2.getSchduleName().equalsIgnoreCase(this.appointment.getSchduleName())) {
                            continue;
                        }
                        String weekDayStr2 = appointment2.getWeekDay();
                        for (int k = 0; k < weekDayStr2.length(); k++) {
                            if (weekDayStr2.charAt(k) == '1') {
                                Calendar appointment22 = (Calendar) appointment.clone();
                                appointment22.set(Calendar.DAY_OF_WEEK, k + 1);
                                appointment22.set(Calendar.HOUR_OF_DAY, appointment2.getHour());
                                appointment22.set(Calendar.MINUTE, appointment2.getMinute());
                                appointment22.set(Calendar.SECOND, 0);
                                Calendar temp = (Calendar) appointment22.clone();
                                // When the other start is earlier, it conflicts if adding seven
                                // hours still lands strictly after the new start. Example: new
                                // Monday 08:00 against other Monday 03:00 gives 10:00, after
                                // 08:00, so it conflicts. Other Monday 01:00 gives exactly 08:00,
                                // which is allowed, so a gap of exactly seven hours passes.
                                if (appointment22.before(appointment)) {
                                    temp.add(Calendar.HOUR_OF_DAY, 7);
                                    if (temp.equals(appointment)) {
                                        isAddSuccess = true;
                                        continue;
                                    } else if (temp.before(appointment)) {
                                        isAddSuccess = true;
                                        continue;
                                    } else {
                                        if (temp.after(appointment)) {
                                            isAddSuccess = false;
                                            InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
                                        }
                                        // Only reached on a conflict; the break leaves this day
                                        // loop, and the isAddSuccess checks then end the outer
                                        // loops.
                                        break;
                                    }
                                } else {
                                    // Otherwise the new start must not fall after seven hours
                                    // before the other start. Example: other 14:00 gives 07:00,
                                    // and a new 08:00 is after it, so it conflicts.
                                    temp.add(Calendar.HOUR_OF_DAY, -7);
                                    if (appointment.equals(temp)) {
                                        isAddSuccess = true;
                                        continue;
                                    } else if (appointment.before(temp)) {
                                        isAddSuccess = true;
                                        continue;
                                    } else {
                                        if (appointment.after(temp)) {
                                            isAddSuccess = false;
                                            InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Both checks must pass; when the first has already failed and shown its tip, the second
        // is not run.
        return isAddSuccess && checkAppointment(0);
    }

    /**
     * Measures each start as minutes from a fixed origin, ((index + 1) * 24 + hour) * 60 + minute,
     * so Sunday (index 0) is day 1 and Saturday is day 7. Each Sunday also gets a copy as day 8,
     * so it sits after Saturday. Any pair less than 420 minutes (seven hours) apart fails with the
     * spacing tip. Example: a new Saturday 22:00 is (7 * 24 + 22) * 60 = 11400, and another Sunday
     * 03:00 also yields (8 * 24 + 3) * 60 = 11700, which is 300 minutes away, so it fails.
     */
    private boolean checkAppointment(int i) {
        if (!ListUtils.isEmpty(AppointmentActivity.appointmentdata)) {
            List<CleanScheduleInfo> list = AppointmentActivity.appointmentdata;
            List<Integer> startMinList = new ArrayList<Integer>();
            startMinList.clear();
            for (int j = 0; j < list.size(); j++) {
                CleanScheduleInfo timeRuntime = list.get(j);
                // The schedule being edited shares its name with the submitted one and is left
                // out, so it is never compared with itself.
                if (!timeRuntime.getSchduleName().equalsIgnoreCase(appointment.getSchduleName())) {
                    char[] week = timeRuntime.getWeekDay().toCharArray();
                    for (int k = 0; k < week.length; k++) {
                        if ('1' == week[k]) {
                            if (k == 0) {
                                startMinList.add((((k + 8) * 24 + timeRuntime.getHour()) * 60 + timeRuntime.getMinute()));
                            }
                            startMinList.add((((k + 1) * 24 + timeRuntime.getHour()) * 60 + timeRuntime.getMinute()));
                        }
                    }
                }
            }
            Collections.sort(startMinList);
            char[] arr = appointment.getWeekDay().toCharArray();
            for (int j = 0; j < arr.length; j++) {
                if ('1' == arr[j]) {
                    Integer curMin = (((j + 1) * 24 + appointment.getHour()) * 60 + appointment.getMinute());
                    for (int k = 0; k < startMinList.size(); k++) {
                        if (Math.abs(startMinList.get(k) - curMin) < 7 * 60) {
                            InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
                            return false;
                        }
                    }
                    // A new Sunday start is also tested as day 8 to catch a preceding Saturday;
                    // for example, Sunday 03:00 at 11700 against Saturday 22:00 at 11400 fails.
                    if (j == 0) {
                        curMin = (((j + 8) * 24 + appointment.getHour()) * 60 + appointment.getMinute());
                        for (int k = 0; k < startMinList.size(); k++) {
                            if (Math.abs(startMinList.get(k) - curMin) < 7 * 60) {
                                InteractivePrompt.tip(mContext, getString(R.string.appoint_limit));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 点击完成触发的事件
    public void title_right(View v) {
        // Records an add event on every confirm tap, including edits and taps that fail
        // validation. The jid must contain '@', and the user id is the part before it.
        String productType = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
        String uid = MyDeebotManager.getInstance().getJid();
        String userId = uid.substring(0, uid.indexOf("@"));
        BigdataManager.getInstance().send("APPOINTMENT_ADD", productType, userId);

        LogUtil.i(AppointmentAddActivity.class.getName(), "1000px--->>repeatTime:" + repeatTime);
        LogUtil.i(AppointmentAddActivity.class.getName(), "1000px--->>id:" + id);
        // An empty or all-zero selection is refused with a tip, so nothing is sent.
        if (StringUtils.isEmpty(repeatTime) || "0000000".equals(repeatTime)) {
            InteractivePrompt.tip(mContext, getString(R.string.choice_repeat));
            return;
        }
        // Edit mode keeps the original schedule name so the device modifies that entry;
        // appointment must be built before checkAppointment, which reads its days and name.
        if (id != null) {
            appointment = new CleanScheduleInfo();
            appointment.setHour(curHour);
            appointment.setMinute(curMinute);
            appointment.setOn(true);
            appointment.setSchduleName(id);
            appointment.setWeekDay(repeatTime);
            if (checkAppointment()) {
                AnimationDialog.getInstance().showProgress(mContext);
                deebotManager.modifyCleanSchdule(appointment.getHour(), appointment.getMinute(), repeatTime, id,
                        true);
                curOper = MODIFYOPER;
            }
        } else {
            // A new name joins the current time in milliseconds with one random digit from 0 to 9;
            // for example, 123456 and 7 give "1234567".
            String idStr = System.currentTimeMillis() + "" + new Random().nextInt(10);
            appointment = new CleanScheduleInfo();
            appointment.setHour(curHour);
            appointment.setMinute(curMinute);
            appointment.setOn(true);
            appointment.setSchduleName(idStr);
            appointment.setWeekDay(repeatTime);
            if (checkAppointment()) {
                AnimationDialog.getInstance().showProgress(mContext);
                deebotManager.addCleanSchdule(appointment.getHour(), appointment.getMinute(), repeatTime, idStr);
                curOper = ADDOPER;
            }
        }
        // The timeout is armed on every confirm tap, but it only reports failure while curOper is
        // 0 or more. It therefore does nothing after a rejected check or once a reply has reset
        // curOper.
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // The dialog work is posted to the UI thread, where views must be touched.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (curOper >= 0) {
                            AnimationDialog.getInstance().cancle(mContext);
                            curOper = -1;
                            AnimationDialog.getInstance().errTip(getString(R.string.OperFail), mContext);
                        }
                    }
                });

            }
        };
        timeoutTimer.startTimer(task);

    }

    /**
     * Stores the selection as repeatTime and sets the label. "0000000", "1111111", "0111110"
     * (Monday to Friday, with index 0 as Sunday) and "1000001" (Saturday and Sunday) get fixed
     * texts. Any other selection lists the arrWeek names of its selected indexes, each with a
     * leading space. A null argument sets repeatTime to null but leaves the label unchanged.
     * Exceptions such as an index past arrWeek are printed and swallowed.
     */
    private void repeatTime(String repeatTime) {
        try {
            this.repeatTime = repeatTime;
            if (repeatTime != null) {
                if (repeatTime.equals("0000000")) {
                    repeatText.setText(getString(R.string.nerve));
                } else if (repeatTime.equals("1111111")) {
                    repeatText.setText(getString(R.string.everyday));
                } else if (repeatTime.equals("0111110")) {
                    repeatText.setText(getString(R.string.workday));
                } else if (repeatTime.equals("1000001")) {
                    repeatText.setText(getString(R.string.weekday));
                } else {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < repeatTime.length(); i++) {
                        if (repeatTime.charAt(i) == '1') {
                            // For example, "0100100" produces " " + arrWeek[1] + " " + arrWeek[4].
                            sb.append(" " + arrWeek[i]);
                        }
                    }
                    repeatText.setText(sb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; the repeat picker, the one screen this class starts for
        // a result, returns its selection under "data". Both the label and curcheckedStr are
        // updated, so reopening the picker shows the new choice.
        if (resultCode == Activity.RESULT_OK) {// 由开启的Activity中返回
            String checked = (String) data.getExtras().get("data");
            repeatTime(checked);
            curcheckedStr = checked;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.repeatClick:
                Intent intent = new Intent(this, AppointmentRepeatActivity.class);
                // The picker receives the current selection so it can preset its marks.
                if (null != curcheckedStr && !curcheckedStr.equals(""))
                    intent.putExtra("data", curcheckedStr);
                startActivityForResult(intent, 1);
                break;
            case R.id.delete_appointment_tv:
                // Records a delete event as soon as the control is tapped, before the user
                // confirms; the jid must contain '@'.
                String productType = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
                String uid = MyDeebotManager.getInstance().getJid();
                String userId = uid.substring(0, uid.indexOf("@"));
                BigdataManager.getInstance().send("APPOINTMENT_DEL", productType, userId);
                DialogHelper dh = new DialogHelper(mContext);
                dh.show_Dialog_choice(getString(R.string.drop_this_timer_item_tit),
                        getString(R.string.drop_this_timer_item),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On confirm, the removal uses the fields of appointment, and its
                                // success reply returns "removeId". No timeout is armed for a
                                // delete.
                                if (appointment != null) {
                                    AnimationDialog.getInstance().showProgress(mContext);
                                    curOper = DELOPER;
                                    deebotManager.removeCleanSchdule(appointment.getHour(), appointment.getMinute(),
                                            appointment.getWeekDay(), appointment.getSchduleName());
                                }
                            }
                        });

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the shared manager whenever the screen pauses; onResume then fetches a new
        // deebotManager bound to absListener.
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initXmppControl();
    }

    /**
     * Binds absListener as the receiver of device replies; it runs on every resume and replaces
     * deebotManager each time.
     */
    public void initXmppControl() {
        deebotManager = MyDeebotManager.getInstance().initDeebotManager(mContext, absListener);
    }
}
