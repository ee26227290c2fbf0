/*
 * Shows the cleaning schedules of the robot named by the "jid" intent extra, reloading them with
 * GetSched on each resume and writing them into the device module's schedule list in place. That
 * same ArrayList is handed to AppointmentAdapter, so swipe-to-delete, item-click editing and the
 * adapter's on/off switch all address entries by list position. Schedules whose source is the
 * device or an IR remote can be neither edited nor deleted here. For the DN622, DN79S and DN79T
 * models, the first IR schedule is dropped before display and app-set schedules are capped at
 * five.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.randomdeebot.helper.ControllerContact;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenu;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuCreator;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuItem;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SchedSource;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

public class AppointmentActivity extends BaseActivity implements ControllerContact.View {
    private static final String TAG = AppointmentActivity.class.getSimpleName();
    private SwipeMenuListView mSwipeListView;
    /**
     * Every later method except onDestroy dereferences this without a null check; onCreate
     * finishes the activity when the lookup returns null.
     */
    private CommonDevice mDevice;
    /**
     * Created by refreshUI only when the list is non-empty, so it stays null until the first
     * non-empty load; delSched's success path calls notifyDataSetChanged on it.
     */
    private AppointmentAdapter mAppointmentAdapter;
    private LinearLayout mLLEmpty;
    private TextView appoint_may_disappear_tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_appointment);

        mLLEmpty = (LinearLayout) findViewById(R.id.lly_wu);
        appoint_may_disappear_tv = (TextView) findViewById(R.id.appoint_may_disappear_tv);
        // The list view is wired before the device lookup; its listeners read mDevice only when a
        // row is touched.
        initSwipeView();
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        // Registers this activity as the device's controller view; onDestroy sets it back to null.
        mDevice.setmControllerView(this);
    }

    private void scheduleDisappear() {
        // Compares device class strings; Mini2 is listed here but not in title_right's
        // five-schedule cap or in list_remove.
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_Mini2.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
            appoint_may_disappear_tv.setVisibility(View.VISIBLE);
        } else {
            appoint_may_disappear_tv.setVisibility(View.GONE);
        }
    }


    public void back(View v) {
        finish();
        this.overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * App设置的预约任务数量，不包括遥控器设置的
     */
    private int appScheduleCount() {
        // Schedules with no source are counted as app-set. Example: sources APP, IR, null, DEVICE
        // give a count of 2.
        int count = 0;
        for (Schedule schedule : mDevice.getmDeviceModule().getmSchedules()) {
            if (schedule.schedSource == SchedSource.SCHEDULE_FROM_APP || schedule.schedSource == null) {
                ++count;
            }
        }
        return count;
    }

    public void title_right(View v) {
        //最多设置五条定时任务
        // 遥控器的配置的任务不占用此安卓手机的任务计数
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
            // The cap checks the cached module list, not a fresh query. Example: five app
            // schedules plus one from the device count as 5, so the limit dialog opens; four app
            // schedules plus any number of remote ones open the add screen.
            if (appScheduleCount() >= 5) {
                //当前的定时任务数量达到上限，不能再添加
                showDialogMsg("", getString(R.string.random_deebot_appointment_limit_count),
                        getString(R.string.random_deebot_btn_known), null, null, null);
            } else {
                // Adding passes only the JID and starts without a result; onResume reloads the
                // list when this screen returns.
                Intent intent2 = new Intent(AppointmentActivity.this, AppointmentAddActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("jid", getIntent().getStringExtra("jid"));
                intent2.putExtras(bundle1);
                startActivity(intent2);
            }
        } else {
            // Other models have no count check and always open the add screen.
            Intent intent2 = new Intent(AppointmentActivity.this, AppointmentAddActivity.class);
            Bundle bundle1 = new Bundle();
            bundle1.putString("jid", getIntent().getStringExtra("jid"));
            intent2.putExtras(bundle1);
            startActivity(intent2);
        }
    }


    private void initSwipeView() {
        //左滑删除逻辑
        mSwipeListView = (SwipeMenuListView) this.findViewById(R.id.listView);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(AppointmentActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dip2px(AppointmentActivity.this, 65));
                deleteItem.setTitle(getString(R.string.random_deebot_delete));
                deleteItem.setTitleColor(getResources().getColor(R.color.white_common));
                deleteItem.setTitleSize(14);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mSwipeListView.setMenuCreator(creator);
        mSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position indexes the device module's schedule list directly, which matches
                // the rows because the adapter wraps that same list object.
                Schedule schedule = mDevice.getmDeviceModule().getmSchedules().get(position);
                switch (index) {
                    // Index 0 is the only item the creator adds, the delete button.
                    case 0:
                        //逻辑判断 SCHEDULE_FROM_DEVICE 和SCHEDULE_FROM_IR
                        if (schedule.schedSource == SchedSource.SCHEDULE_FROM_DEVICE || schedule.schedSource == SchedSource.SCHEDULE_FROM_IR) {
                            Toast.makeText(AppointmentActivity.this, "不可编辑", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the request is sent here; the row leaves the list in delSched's
                            // success callback.
                            delSched(schedule, position);
                        }
                        break;
                }
                return false;
            }
        });
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                final Schedule schedule = mDevice.getmDeviceModule().getmSchedules().get(position);
                if (schedule.schedSource == SchedSource.SCHEDULE_FROM_DEVICE || schedule.schedSource == SchedSource.SCHEDULE_FROM_IR) {
                    // 此处弹出吐司
                    Toast.makeText(AppointmentActivity.this, "不可编辑", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(AppointmentActivity.this, AppointmentAddActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("schedule", schedule);
                    bundle.putString("jid", getIntent().getStringExtra("jid"));
                    intent.putExtras(bundle);
                    // Request code 1001 ties this edit to the refresh in onActivityResult.
                    startActivityForResult(intent, 1001);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the edit screen redraws from the cached list; onResume,
        // which runs afterwards, reloads from the robot regardless.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            refreshUI();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getAppointList();
    }

    @Override
    protected void onDestroy() {
        if (mDevice != null) {
            mDevice.setmControllerView(null);
        }
        super.onDestroy();
    }

    public void getAppointList() {
        showProgressDialog();
        mDevice.getmRobot().GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> schedules) {
                if (schedules != null) {
                    LogUtil.i(TAG, "===> GetSched onResult schedules =" + schedules.size());
                } else {
                    LogUtil.i(TAG, "===> GetSched onResult schedules = null");
                }
                // A null or empty reply clears the cached list and the appointment flag. Otherwise
                // the list is cleared and refilled in place, so an adapter holding the same
                // ArrayList sees the new entries.
                if (schedules == null || schedules.size() == 0) {
                    mDevice.getmDeviceModule().getmSchedules().clear();
                    mDevice.getmDeviceModule().setmHasAppointment(false);
                } else {
                    mDevice.getmDeviceModule().setmHasAppointment(true);
                    mDevice.getmDeviceModule().getmSchedules().clear();
                    mDevice.getmDeviceModule().getmSchedules().addAll(schedules);
                }

                // refreshUI runs list_remove, so for the capped models the first IR schedule is
                // removed again after every reload.
                refreshUI();
                dismissProcessDialog();
            }

            @Override
            public void onErr(int errno, String error) {
                // On error the cached list keeps its old contents and is not redrawn.
                dismissProcessDialog();
                Toast.makeText(AppointmentActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void delSched(Schedule schedule, final int position) {
        showProgressDialog();
        // The device is looked up again by JID to send the command, while the local list update
        // goes through mDevice.
        CommonDevice compositeDev = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        //预约任务删除，埋点
        String deviceClass = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
        String deviceJid = mDevice.getmJID();
        // Takes the part of the JID before '@': "abc@host" gives "abc". A JID without '@' makes
        // indexOf return -1, and substring then throws StringIndexOutOfBoundsException before the
        // delete is sent.
        String vloginId = deviceJid.substring(0, deviceJid.indexOf("@"));
        // The analytics event goes out before the robot replies, so it is recorded even when the
        // delete fails.
        BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass, vloginId);
        compositeDev.getmRobot().DelSched(schedule.name, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object schedules) {
                // Removes by the position captured at swipe time, which requires the list not to
                // change while the request is pending.
                mDevice.getmDeviceModule().getmSchedules().remove(position);
                mAppointmentAdapter.notifyDataSetChanged();
                // Only an emptied list needs refreshUI, to swap the list for the empty view;
                // otherwise notifyDataSetChanged above is enough.
                if (mDevice.getmDeviceModule().getmSchedules().isEmpty()) {
                    mDevice.getmDeviceModule().setmHasAppointment(false);
                    refreshUI();
                }
                dismissProcessDialog();
                scheduleDisappear();
            }

            @Override
            public void onErr(int errno, String error) {
                dismissProcessDialog();
                showToast(getString(R.string.random_deebot_set_error));
            }
        });
    }

    /**
     * Of the ControllerContact.View callbacks, only refreshUI does anything here; title, error
     * tips, notices and offline state are ignored.
     */
    @Override
    public void setTitle(String txtTitle) {

    }


    @Override
    public void updateErrorTip(ArrayList<DeviceErr> deviceErr, ArrayList<ComponentType> deviceErrForCombination, ArrayList<ComponentType> remove) {
    }

    @Override
    public void onNoticeTip(String TipType) {

    }

    @Override
    public void onOffline() {

    }

    @Override
    public void refreshUI() {
        // IR entries are stripped before the emptiness check, so for the capped models a list
        // holding a single IR schedule shows the empty view.
        list_remove();
        if (mDevice.getmDeviceModule().getmSchedules() == null || mDevice.getmDeviceModule().getmSchedules().size() == 0) {
            mLLEmpty.setVisibility(View.VISIBLE);
            mSwipeListView.setVisibility(View.GONE);
        } else {
            mLLEmpty.setVisibility(View.GONE);
            mSwipeListView.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh but always wraps the same module list, so
            // row positions match the indexes used by the click and swipe handlers.
            mAppointmentAdapter = new AppointmentAdapter(AppointmentActivity.this, mDevice.getmDeviceModule().getmSchedules(), mDevice.getmRobot());
            mSwipeListView.setAdapter(mAppointmentAdapter);
        }
        scheduleDisappear();
    }

    private void list_remove() {
        if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls())
                || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
            // Only the first IR schedule is found and removed: sources APP, IR, IR become APP, IR.
            // This changes the module's cached list itself, so the entry stays out of
            // appScheduleCount and the row positions until the next GetSched refills the list.
            int irIndex = -1;
            for (int index = 0; index < mDevice.getmDeviceModule().getmSchedules().size(); index++) {
                if (mDevice.getmDeviceModule().getmSchedules().get(index).schedSource == SchedSource.SCHEDULE_FROM_IR) {
                    irIndex = index;
                    break;
                }
            }
            if (irIndex != -1) {
                mDevice.getmDeviceModule().getmSchedules().remove(irIndex);
            }
        }
    }
}
