/*
 * Shows a robot's recent cleaning records and its total cleaning time. onCreate finds the device
 * from the "jid" intent extra, shows a progress dialog, and sends two asynchronous requests to the
 * robot: one for the log list and one for the totals. The two callbacks share that one dialog and
 * either may dismiss it, so it can close as soon as the first reply arrives. The log callback
 * switches between a "no records" hint and a list sorted newest first. The totals callback formats
 * seconds as minutes, whole hours, or hours plus minutes.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.CleanSum;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorkLogActivity extends BaseActivity {

    private static final String TAG = WorkLogActivity.class.getSimpleName();

    private TextView tvTotalTime;
    private TextView tvTotalTimeSign;
    private TextView tv_wuQingSaoJiLu;
    private TextView tv_is_jiLu;
    private ListView listView;
    private CleanLogAdapter data;

    private ArrayList<CleanStatistics> list_deviceLog;

    private CommonDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_worklog);
        // A missing device ends the activity before any view is bound or request sent, so the
        // callbacks below never run with a null mDevice.
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }

        tv_wuQingSaoJiLu = (TextView) findViewById(R.id.tv_no_log_hint);
        tv_is_jiLu = (TextView) findViewById(R.id.tv_log_hint);

        tvTotalTime = (TextView) findViewById(R.id.tv_totaltime);
        tvTotalTimeSign = (TextView) findViewById(R.id.tv_time_sign);
        listView = (ListView) findViewById(R.id.lv_log);

        // The dialog is shown before either request goes out, so a fast reply cannot dismiss it
        // before it appears.
        showProgressDialog();
        getCleanLog();
        getCleanSum();
    }

    /**
     * Finishes with a slide-out-right exit animation and no enter animation for the screen
     * underneath.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * 获取 清扫总面积，总时长
     */
    private void getCleanSum() {
        mDevice.getmRobot().GetCleanSum(new EcoRobotResponseListener<CleanSum>() {
            @Override
            public void onResult(CleanSum cleanSum) {
                // A null result returns before dismissProcessDialog, which leaves closing the
                // dialog to the log request's callback.
                if (null == cleanSum) return;
                LogUtil.i(TAG, "=== GetCleanSum " + "清扫面积:" + cleanSum.cleanedArea + "    清扫时长----->" + cleanSum.lastTime + "    清扫次数---->" + cleanSum.count);
                //小时 lastTime = 30*3600+30m*60 = 108600
                if ((cleanSum.lastTime / 3600) == 0) {
                    // Under 60 seconds neither view is changed, so they keep whatever the layout
                    // set.
                    if ((cleanSum.lastTime / 60) != 0) {//分
                        tvTotalTime.setText("" + cleanSum.lastTime / 60);
                        tvTotalTimeSign.setText("min");
                    }
                } else if ((cleanSum.lastTime % 3600) == 0) {//整小时
                    tvTotalTime.setText("" + cleanSum.lastTime / 3600);
                    tvTotalTimeSign.setText("h");
                } else {//1小时15分
                    tvTotalTimeSign.setText("min");
                    // Integer division gives the hours, and the remainder divided by 60 gives the
                    // minutes: 4500 yields "1h" + 900/60 = "1h15".
                    String totalTime = cleanSum.lastTime / 3600 + "h" + (cleanSum.lastTime % 3600) / 60;
                    SpannableString spanString = new SpannableString(totalTime);
                    // Only the single 'h' character gets the smaller text style; the numbers on
                    // either side keep the view's own style.
                    spanString.setSpan(new TextAppearanceSpan(WorkLogActivity.this, R.style.slim_time_unit_small), totalTime.indexOf("h"), totalTime.indexOf("h") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvTotalTime.setText(spanString, TextView.BufferType.SPANNABLE);
                }
                dismissProcessDialog();
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "=== GetCleanSum=" + i + " " + s);
                dismissProcessDialog();
            }
        });
    }

    /**
     * 获取日志
     */
    private void getCleanLog() {
        // The result arrives asynchronously in onResult; the list is filled only from inside that
        // callback.
        mDevice.getmRobot().GetCleanLogs(10, new EcoRobotResponseListener<ArrayList<CleanStatistics>>() {
            @Override
            public void onResult(ArrayList<CleanStatistics> cleanStatistics4Cs) {
                LogUtil.i(TAG, "=== getCleanLog" + cleanStatistics4Cs);
                // A null or empty reply shows the "no records" hint and hides both the list and
                // the records heading.
                if (cleanStatistics4Cs == null || cleanStatistics4Cs.size() == 0) {
                    tv_wuQingSaoJiLu.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    tv_is_jiLu.setVisibility(View.GONE);
                } else {
                    tv_is_jiLu.setVisibility(View.VISIBLE);
                    list_deviceLog = cleanStatistics4Cs;
                    if (list_deviceLog == null || list_deviceLog.size() == 0) {
                        tv_wuQingSaoJiLu.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        tv_is_jiLu.setVisibility(View.GONE);
                    } else {
                        LogUtil.i("WorkLog", "list_deviceLog.size-------->" + list_deviceLog.size());
                        tv_is_jiLu.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        // Sorts by startCleanTimestamp in descending order, so the newest cleaning
                        // comes first.
                        Collections.sort(list_deviceLog, new Comparator<CleanStatistics>() {
                            @Override
                            public int compare(CleanStatistics o1, CleanStatistics o2) {
                                return (int) (o2.startCleanTimestamp - o1.startCleanTimestamp);
                            }
                        });
                        // A new adapter is built over the sorted list on each reply and replaces
                        // any earlier one.
                        data = new CleanLogAdapter(WorkLogActivity.this, list_deviceLog);
                        listView.setAdapter(data);
                    }
                }
                dismissProcessDialog();

            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "=== getCleanLog=" + i + " " + s);
                dismissProcessDialog();
            }
        });

    }
}
