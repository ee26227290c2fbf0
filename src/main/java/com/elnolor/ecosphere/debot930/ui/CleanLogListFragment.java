/*
 * Shows the robot's cleaning totals and a list of recent clean records. Once the activity is
 * created it sends two independent requests through dr930DeviceManager.robot: GetCleanSum fills
 * the area, count and duration texts, and get_data asks for up to countNum records and shows them
 * through a CleanLogAdapter or, if none come back, shows the no-record text. The two replies
 * update separate views, so their arrival order does not matter.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.debot930.ListViewAdapter.CleanLogAdapter;
import com.elnolor.ecosphere.debot930.manager.DR930Manager;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.CleanSum;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

public class CleanLogListFragment extends Deebot930BaseFragment implements
        View.OnClickListener {
    private ECOActionBar mECOActionBar;

    private TextView ereaText;
    private TextView hourText;
    private TextView cleanTimesText;
    private ListView listView;
    /**
     * Upper bound passed to GetCleanLogs; the robot may return fewer records.
     */
    private int countNum = 30;

    private TextView nodataText;
    private TextView tv_is_jiLu;

    /**
     * Starts as an empty list and is replaced by the reply's list when that list is non-empty; the
     * adapter is built over it.
     */
    private ArrayList<CleanStatistics> list_deviceLog;
    private DR930Manager dr930DeviceManager;
    private static final String TAG = "com.elnolor.ecosphere.debot930.ui.CleanLogListFragment";
    private CleanLogAdapter data;

    private CleanLogActivity mActivity;

    @Override
    protected int getLayoutId() {
        return R.layout.clean_log;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (CleanLogActivity) getActivity();
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getActivity().getString(R.string.random_deebot_work_log));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setTitleStyleBold(true);
        dr930DeviceManager = mActivity.dr930DeviceManager;

        nodataText = (TextView) findViewById(R.id.tv_wuQingSaoJiLu);
        ereaText = (TextView) findViewById(R.id.tv_mianJi);
        cleanTimesText = (TextView) findViewById(R.id.tv_ciShu);
        hourText = (TextView) findViewById(R.id.tv_shi);
        tv_is_jiLu = (TextView) findViewById(R.id.tv_is_jiLu);
        listView = (ListView) findViewById(R.id.listView);

        list_deviceLog = new ArrayList<CleanStatistics>();
        GetCleanSum();
        get_data();
    }

    private void GetCleanSum() {
        // Writes the totals straight into the text views: cleanedArea and count appear as plain
        // numbers, and lastTime is formatted by PublicMethodUtil.getTimeFormat. On error the texts
        // keep their layout values.
        dr930DeviceManager.robot.GetCleanSum(new EcoRobotResponseListener<CleanSum>() {
            @Override
            public void onResult(CleanSum sum) {
                LogUtil.i(TAG, "清扫次数---->" + sum.count);
                LogUtil.i(TAG, "清扫面积---->" + sum.cleanedArea + "    清扫时长----->" + sum.lastTime + "    清扫次数---->" + sum.count);
                ereaText.setText(sum.cleanedArea + "");
                cleanTimesText.setText(sum.count + "");
                hourText.setText(PublicMethodUtil.getTimeFormat(sum.lastTime));
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "获取GetCleanSum有误");
            }
        });
    }

    private void get_data() {
        // Clearing first means a failed or empty reply leaves list_deviceLog empty rather than
        // holding older records.
        list_deviceLog.clear();
        dr930DeviceManager.robot.GetCleanLogs(countNum,
                new EcoRobotResponseListener<ArrayList<CleanStatistics>>() {
                    @Override
                    public void onResult(ArrayList<CleanStatistics> statisticses) {
                        LogUtil.i(TAG, "cleanStatisticses.size()----->" + (statisticses == null ? 0 : statisticses.size()));
                        // A null reply and an empty reply are treated the same: the list and its
                        // header are hidden and the no-record text is shown.
                        if (statisticses != null && statisticses.size() != 0) {
                            // The field takes the reply's list itself, so the adapter and
                            // list_deviceLog share one list.
                            list_deviceLog = statisticses;
                            LogUtil.i(TAG, "list_deviceLog.size-------->" + list_deviceLog.size());
                            tv_is_jiLu.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            data = new CleanLogAdapter(mActivity,
                                    list_deviceLog);
                            listView.setAdapter(data);
                        } else {
                            nodataText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            tv_is_jiLu.setVisibility(View.GONE);
                        }
                    }

                    // Errors are only logged; the views stay as the layout or an earlier reply
                    // left them.
                    @Override
                    public void onErr(int errCode, String s) {
                        LogUtil.i(TAG, "错误信息AAAA--------" + PublicMethodUtil.server_code(errCode));
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Back finishes the whole activity directly rather than going through its back-stack
        // handling.
        if (v.getId() == com.example.ecosphere.R.id.back) {
            mActivity.finish();
        }
    }
}
