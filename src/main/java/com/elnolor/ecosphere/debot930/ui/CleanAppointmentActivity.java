/*
 * Hosts the clean-appointment screens in one fragment container and holds the state they share. On
 * creation it reads the "isDe5g" extra, creates the appointment list fragment and starts an
 * asynchronous map-state query. It opens the list fragment without waiting for that reply, which
 * only sets hasBuildMap. Schedule pushes from the robot are forwarded to the list fragment, and
 * stored schedule lists are kept sorted by time of day. The back key first restores the portrait,
 * non-fullscreen window, then pops a fragment or finishes.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.MapBuildState;
import com.elnolor.lib_iot_client.robot.MapBuildStatus;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CleanAppointmentActivity extends Deebot930BaseActivity {

    protected CleanAppointmentFragment cleanListFragment;
    private ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
    public boolean hasBuildMap = false;
    private boolean mIsDe5g = false;

    @Override
    public void onBackPressed() {
        // With one back-stack entry or fewer, back closes the activity instead of popping that
        // entry.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_container;
    }

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        getData();
        newCleanListFragment();
        dr930DeviceManager.robot.GetMapSt(new EcoRobotResponseListener<MapBuildState>() {

            @Override
            public void onResult(MapBuildState mapBuildState) {
                // hasBuildMap becomes true only for MapBuildStatus.BUILT. An error leaves the last
                // value, which is false at start.
                if (mapBuildState.mapStatus == MapBuildStatus.BUILT) {
                    hasBuildMap = true;
                } else {
                    hasBuildMap = false;
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "GetMapSt error=" + s);
            }
        });
        FragmentTransferControl.openFragment(this, "CleanAppointmentFragment", cleanListFragment);
    }

    /**
     * Protected so a subclass can supply a different list fragment before onAfterActivityCreate
     * opens it.
     */
    protected void newCleanListFragment() {
        cleanListFragment = new CleanAppointmentFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from the landscape area screen returns to portrait and clears its window flags
            // before popping.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Returning true consumes the key, so the onBackPressed call here is the only back
            // handling that runs.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSched(final ArrayList<Schedule> sched) {
        if (cleanListFragment != null) {
            cleanListFragment.onSched(sched);
        }
    }

    public ArrayList<Schedule> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(ArrayList<Schedule> scheduleList) {
        // Sorts the caller's list in place and keeps that same list object, so the caller also
        // sees the new order.
        Collections.sort(scheduleList, new ScheduleSort());
        this.scheduleList = scheduleList;
    }

    private void getData() {
        mIsDe5g = getIntent().getBooleanExtra("isDe5g", false);
    }

    public boolean isDe5g() {
        return mIsDe5g;
    }

    /**
     * 按时间属性排序
     */
    private class ScheduleSort implements Comparator<Schedule> {

        @Override
        public int compare(Schedule schedule, Schedule t1) {
            // The key is hour*100+minute, which keeps clock order while minute is below 100. For
            // example, 7:30 gives 730 and 13:05 gives 1305, so the difference is negative and 7:30
            // sorts first.
            return schedule.hour * 100 + schedule.minute - (t1.hour * 100 + t1.minute);
        }
    }
}
