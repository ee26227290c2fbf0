/*
 * Lets the user add a timed schedule to the device whose id arrives as the "jid" extra. On create
 * it fetches the device's existing schedules. The title-bar confirm handler builds a Schedule from
 * the time picker and the chosen repeat days, checks the count limit and time clashes, then sends
 * it. Repeat days come from a second activity started with code 1001; its text is kept in data and
 * shown in tv_zhou. list_schedules and count are set only by the fetch callback, and mSchedule is
 * one object reused on every confirm tap.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.Utils;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Yuyue_Add_dg726Activity extends BaseActivity {

    private static final String TAG = "Yuyue_Add_dg726Activity";
    private CommonDevice mDevice;
    private Context context;
    // 布局
    private TimePicker tp_shiJian;
    private RelativeLayout rll_chongFu;

    private TextView tv_zhou;

    // data用来存储 接收到的重复列表信息
    private String data = "";
    // 预约信息
    private Schedule mSchedule;
    /**
     * Number of existing schedules; stays 0 until GetSched returns, and a null result also gives
     * 0.
     */
    private int count;
    // 已有预约的集合
    private ArrayList<Schedule> list_schedules = null;
    // 设置预约的周期
    private ArrayList<Day> list_day = new ArrayList<Day>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuyue_add_dg726);
        String jId = getIntent().getStringExtra("jid");
        mDevice = DeviceManager.getDevice(jId);
        // Without a device nothing else can work, so the activity closes before any view is wired.
        if (mDevice == null) {
            finish();
            return;
        }
        context = this;
        mSchedule = new Schedule();
        tp_shiJian = (TimePicker) findViewById(R.id.tp_shiJian);
        //完成对 TimePicker 的初始化
        tp_shiJian.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        tp_shiJian.setIs24HourView(true);

        rll_chongFu = (RelativeLayout) findViewById(R.id.rll_chongFu);
        tv_zhou = (TextView) findViewById(R.id.tv_zhou);
        rll_chongFu.setOnClickListener(new rll_chongFu_Listener());
        // Default label shown until the repeat picker returns chosen days.
        tv_zhou.setText(getString(R.string.dg726_yongBu));

        // The progress dialog stays up until either callback dismisses it.
        showProgressDialog();
        mDevice.getmRobot().GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> result) {
                dismissProcessDialog();
                list_schedules = result;
                count = list_schedules == null ? 0 : list_schedules.size();
            }

            @Override
            public void onErr(int what, String err) {
                dismissProcessDialog();
                // With the list cleared, dingShiyuYue treats the device as having no schedules,
                // and count keeps its earlier value.
                list_schedules = null;
                Toast.makeText(context, getString(R.string.GetFail), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * 判断当前设置的预约定时，与已存在的预约定时的时间是否冲突
     *
     * @param list      所有预约的集合
     * @param schedule  当前新增的预约定时
     */
    public static boolean dingShiyuYue(ArrayList<Schedule> list, Schedule schedule) {
        // Returns true when the new schedule may be added and false on a clash; a null or empty
        // list has nothing to clash with.
        if (list == null || list.size() == 0) {
            return true;
        } else {
            // 将新增的预约定时的重复日期保存在list_xin中
            ArrayList<Day> list_xin = schedule.repeat;
            for (int i = 0; i < list.size(); i++) {
                // 获取已存在的预约定时
                Schedule schedRobot = list.get(i);
                // 判断定时所设置的时间(小时与分钟)是否冲突
                if (schedRobot.hour == schedule.hour && schedRobot.minute == schedule.minute) {
                    // 判断两者重复的日期是否冲突
                    ArrayList<Day> list_old = schedRobot.repeat;
                    // At the same hour and minute, any shared repeat day clashes: new days {A, B}
                    // against old days {B} returns false.
                    if (list_xin != null && list_xin.size() != 0) {
                        for (int j = 0; j < list_xin.size(); j++) {
                            if (list_old != null && list_old.contains(list_xin.get(j))) {
                                return false;
                            }
                        }
                    } else {
                        // A new schedule with no repeat days clashes only with an existing one at
                        // the same time that also has no days.
                        if (list_old != null && list_old.size() != 0) {
                            continue;
                        } else {
                            return false;
                        }
                    }
                } else {
                    continue;
                }
            }
            // Reached only when no existing schedule clashed.
            return true;
        }
    }


    // 标题栏的确定的监听
    public void title_right(View view) {
        String deviceClass = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
        String rawJID = mDevice.getmJID();
        // Keeps the part before the first '@', so "abc@host" gives "abc".
        String jid = rawJID.substring(0, rawJID.indexOf("@"));
        BigdataManager.getInstance().send("APPOINTMENT_ADD", deviceClass, jid);
        Calendar calendar = Calendar.getInstance();
        mSchedule.hour = tp_shiJian.getCurrentHour();
        mSchedule.minute = tp_shiJian.getCurrentMinute();
        // Name is the current milliseconds followed by one random digit 0–9; for example 12345 and
        // 7 give "123457".
        mSchedule.name = System.currentTimeMillis() + "" + new Random().nextInt(10);
        mSchedule.on = true;
        mSchedule.schedSource = SchedSource.SCHEDULE_FROM_APP;
        // With no days chosen, repeat is reset to the default of a new Schedule. mSchedule is
        // reused across taps.
        if (data != null && !"".equals(data)) {
            // Converts the picker's day text into Day values for the schedule.
            mSchedule.repeat = Utils.list_fengZhuang_Day(this, data, list_day);
        } else {
            mSchedule.repeat = new Schedule().repeat;
        }


        // With no known schedules there is nothing to compare against, so the limit and clash
        // checks are skipped.
        if (count == 0) {
            AddSched(mSchedule);
        } else {
            // Ten or more existing schedules block the add; only 1 to 9 reach the clash check.
            if (count >= 10) {
                showDialogMsg("", getString(R.string.random_deebot_appointment_limit_count), getString(R.string.random_deebot_btn_known), null, null, null);
                return;
            }
            if (dingShiyuYue(list_schedules, mSchedule)) {
                AddSched(mSchedule);
            } else {
                showDialogMsg("", getString(R.string.random_deebot_appointment_limit_time), getString(R.string.random_deebot_btn_known), null, null, null);
            }
        }
    }

    /**
     * On success the activity closes; on error it stays open with a toast, so the user can tap
     * confirm again, which overwrites mSchedule.
     */
    public void AddSched(Schedule mSchedule) {
        showProgressDialog();
        mDevice.getmRobot().AddSched(mSchedule, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                dismissProcessDialog();
                finish();
            }

            @Override
            public void onErr(int what, String err) {
                dismissProcessDialog();
                Toast.makeText(Yuyue_Add_dg726Activity.this, R.string.random_deebot_set_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取 重复的yuyue值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; requestCode is ignored.
        if (resultCode == 1001) {
            this.data = data.getExtras().get("data").toString().trim();
            if (this.data!=null&&!"".equals(this.data)) {
                // Three reference strings are built from the day labels joined by spaces. If the
                // trimmed choice matches one exactly, including order and spacing, a summary label
                // replaces it; otherwise the raw text is shown.
                String zhouri = this.getString(R.string.dg726_zhouRi)+" "+this.getString(R.string.dg726_zhouYi)+" "+this.getString(R.string.dg726_zhouEr)+" "+this.getString(R.string.dg726_zhouSan)+" "+this.getString(R.string.dg726_zhouSi)+" "+this.getString(R.string.dg726_zhouWu)+" "+this.getString(R.string.dg726_zhouLiu)+" ";
                String zhouyi = this.getString(R.string.dg726_zhouYi)+" "+this.getString(R.string.dg726_zhouEr)+" "+this.getString(R.string.dg726_zhouSan)+" "+this.getString(R.string.dg726_zhouSi)+" "+this.getString(R.string.dg726_zhouWu);
                String zhouliu = this.getString(R.string.dg726_zhouRi)+" "+this.getString(R.string.dg726_zhouLiu);
                if ((this.data.trim()).equals(zhouri.trim())) {
                    tv_zhou.setText(this.getString(R.string.random_deebot_everyday));
                } else if ((this.data.trim()).equals(zhouyi.trim())) {
                    tv_zhou.setText(this.getString(R.string.random_deebot_workday));
                } else if ((this.data.trim()).equals(zhouliu.trim())) {
                    tv_zhou.setText(this.getString(R.string.random_deebot_weekend));
                } else {
                tv_zhou.setText(this.data);
                }
            }else{
                // An empty choice restores the default label, and data stays empty, so title_right
                // falls back to the default repeat.
                tv_zhou.setText(this.getString(R.string.dg726_yongBu));
            }
        }
    }

    class rll_chongFu_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The current selection goes along as the "data" extra, and the picker is started with
            // request code 1001, which onActivityResult expects back as the result code.
            Intent intent = new Intent(Yuyue_Add_dg726Activity.this, YuYue_zhou_dg726Activity.class);
            intent.putExtra("data", data);
            startActivityForResult(intent, 1001);
        }
    }

}
