/*
 * Shows the robot's cleaning schedules in a swipe list. It loads them through
 * dr930DeviceManager.robot and stores them in the hosting CleanAppointmentActivity, whose schedule
 * list is what row clicks and deletes read. getItem fetches the list on creation, on each resume
 * and after a successful delete, while onSched applies a list delivered from outside; both rebuild
 * the adapter and switch between the list and the no-data layout. Swiping a row offers one delete
 * item, which records the action, asks the robot to delete the schedule by name and then reloads.
 * Tapping a row or the add button opens AddAppointmentFrament, either to edit that schedule or to
 * add a new one.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.debot930.ListViewAdapter.CleanAppointmentAdapter;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenu;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuCreator;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuItem;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;

public class CleanAppointmentFragment extends Deebot930BaseFragment implements View.OnClickListener {
    /**
     * Replaced by newCleanAppointmentAdapter on each list refresh and then set on listView; in
     * this class it is rebuilt rather than updated in place.
     */
    protected CleanAppointmentAdapter base;
    private SwipeMenuListView listView;
    private ECOActionBar mECOActionBar;

    private DR930Manager dr930DeviceManager;

    private CleanAppointmentActivity mActivity;
    private String tag = "CleanAppointmentActivity";
    private LinearLayout llyNodaLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (CleanAppointmentActivity) getActivity();
        dr930DeviceManager = mActivity.dr930DeviceManager;
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getString(R.string.scheduled_cleaning_tasks));
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.addRightButton(R.drawable.add, R.id.add_plan, this);
        mECOActionBar.setTitleStyleBold(true);
        llyNodaLayout = (LinearLayout) findViewById(R.id.lly_noData);
        listView = (SwipeMenuListView) findViewById(R.id.listView);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row's swipe menu holds a single delete item, so that item is reported to the
            // menu click listener as index 0.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(mActivity, 65));
                // set item title
                deleteItem.setTitle(getString(R.string.delete));
                // set item title color
                deleteItem.setTitleColor(getResources().getColor(R.color.white_common));
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnItemClickListener(new listView_onItemClickListener());
        // step 2. listen for swipe menu item clicks
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                // Index 0 is the only item the creator adds, the delete button; any other index
                // falls through with no action.
                case 0:
                    String deviceClass = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
                    String jid = MyDeebotManager.getInstance().getJid();
                    // Takes the jid text before its first '@' as the robot id, e.g. 'robot1@host'
                    // gives 'robot1'; a jid without '@' makes substring throw.
                    String robotId = jid.substring(0, jid.indexOf("@"));
                    // The row position indexes the activity's schedule list directly, which lines
                    // up because the adapter was built from that same list.
                    Schedule schedule = mActivity.getScheduleList().get(position);
                    // The analytics event carries the schedule time as hour and minute joined by
                    // ':' with no further formatting, plus the repeat days as text.
                    BigdataManager.getInstance().sendOperate("ROBOT_SCHEDULE_DELETE", deviceClass,
                            robotId, schedule.hour + ":" + schedule.minute, Day.getWeekStr(schedule.repeat));
                    AnimationDialog.getInstance().showProgress(mActivity);
                    // The robot deletes by schedule name; the progress dialog shown just above is
                    // cancelled in both callbacks.
                    dr930DeviceManager.robot.DelSched(schedule.name,
                            new EcoRobotResponseListener<Object>() {

                                @Override
                                public void onResult(Object result) {
                                    AnimationDialog.getInstance().cancle(mActivity);
                                    LogUtil.i(tag, "清扫预约列表删除----成功");
                                    // Reloads from the robot rather than removing the row locally,
                                    // so the list shows what the robot reports after the delete.
                                    getItem();
                                }

                                @Override
                                public void onErr(int errCode, String errMsg) {
                                    // On failure only the progress dialog is closed and the error
                                    // logged; the list stays as it was.
                                    AnimationDialog.getInstance().cancle(mActivity);
                                    LogUtil.i(tag, "清扫预约列表删除----失败" + "--------"
                                            + PublicMethodUtil.server_code(errCode));
                                }
                            });
                    break;

                default:
                    break;
                }
                return false;
            }
        });

        // Initial load; onResume calls getItem again, so at first display the schedules are
        // requested twice and again on each return to this fragment.
        getItem();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Add opens the editor with no arguments, while a row click passes the chosen schedule;
        // the two use different fragment tags.
        if (id == R.id.add_plan) {
            AddAppointmentFrament frament = new AddAppointmentFrament();
            FragmentTransferControl.openFragment(mActivity, "AddAppointmentFrament",
                    frament);
        } else if (id == com.example.ecosphere.R.id.back) {
            mActivity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getItem();
    }

    /**
     * Public so other code can trigger a refresh; each call shows the progress dialog, which both
     * callbacks cancel.
     */
    public void getItem() {
        AnimationDialog.getInstance().showProgress(mActivity);
        dr930DeviceManager.robot.GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {

            @Override
            public void onResult(ArrayList<Schedule> schedules) {
                AnimationDialog.getInstance().cancle(mActivity);
                // The old list is cleared before the reference is replaced; no reply means no
                // schedules.
                mActivity.getScheduleList().clear();
                // A null reply is stored as a new empty list, so the size check below shows the
                // no-data layout instead of failing.
                mActivity.setScheduleList(schedules == null ? new ArrayList<Schedule>() : schedules);
                if (mActivity.getScheduleList() != null) {
                    if (mActivity.getScheduleList().size() == 0) {
                        llyNodaLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        llyNodaLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built over the activity's list on each successful load
                        // rather than notifying the old one.
                        newCleanAppointmentAdapter(mActivity, mActivity.getScheduleList(), dr930DeviceManager);
                        listView.setAdapter(base);
                    }
                } else {
                    llyNodaLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErr(int errCode, String errMsg) {
                // A failed fetch hides the list and shows the no-data layout, the same view as an
                // empty schedule list.
                AnimationDialog.getInstance().cancle(mActivity);
                llyNodaLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                LogUtil.i(tag, "清扫预约获取列表----失败" + "--------" + PublicMethodUtil.server_code(errCode));
            }

        });
    }

    /**
     * Applies a schedule list delivered from outside, replacing the current one; unlike getItem it
     * sends no request and only cancels a progress dialog that may be showing.
     */
    public void onSched(ArrayList<Schedule> schedules) {
        LogUtil.i(tag, "OOOO-----------推送-----------------");
        AnimationDialog.getInstance().cancle(mActivity);
        mActivity.getScheduleList().clear();
        // Null and empty lists are handled alike: the cleared list stays in the activity and the
        // no-data layout is shown.
        if (schedules != null && schedules.size() != 0) {
            llyNodaLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            mActivity.setScheduleList(schedules);
            newCleanAppointmentAdapter(mActivity, mActivity.getScheduleList(),
                    dr930DeviceManager);
            listView.setAdapter(base);
        } else {
            llyNodaLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the editor for the tapped schedule; the position must fall within the activity's
     * schedule list, which backs the adapter's rows.
     */
    class listView_onItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Schedule schedule = mActivity.getScheduleList().get(position);
            AddAppointmentFrament frament = new AddAppointmentFrament();
            Bundle data = new Bundle();

            // Schedule must be Serializable to go into the Bundle; the editor reads it from its
            // arguments under this key.
            data.putSerializable("clicked_schedule", schedule);
            frament.setArguments(data);

            FragmentTransferControl.openFragment(mActivity, "booking_add", frament);
        }
    }

    /**
     * Protected so a subclass can override it to supply a different adapter; it only assigns base,
     * and callers set it on listView themselves.
     */
    protected void newCleanAppointmentAdapter(Context context, ArrayList<Schedule> msgs,
                                              DR930Manager manager) {
        base = new CleanAppointmentAdapter(context, msgs, manager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.clean_appointment;
    }
}
