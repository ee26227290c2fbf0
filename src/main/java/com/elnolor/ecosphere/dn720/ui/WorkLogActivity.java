/*
 * Shows a robot's recent cleaning records and its total cleaning time. onCreate looks up the
 * device from the "jid" intent extra and closes the screen when no device matches. It then binds
 * the views and sends two asynchronous robot requests. getCleanLog fills the list newest-first or
 * shows the empty hint, and getCleanSum fills the hour and minute labels; each callback writes
 * only its own views.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.CleanSum;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorkLogActivity extends BaseActivity {

	private static final String TAG = WorkLogActivity.class.getSimpleName();
	private TextView tv_wuQingSaoJiLu;
	private TextView tv_is_jiLu;
	private ArrayList<CleanStatistics> list_deviceLog;
	private CleanLogAdapter data;
	private ListView listView;
	private TextView tvTotalHour;
	private TextView tvHour;
	private TextView tvMin;
	private TextView tvTotalMin;
	private CommonDevice mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dn720_activity_worklog);
		String jid = getIntent().getStringExtra("jid");
		mDevice= DeviceManager.getDevice(jid);
		// Every later step goes through mDevice.getmRobot(), so an unknown jid must end the
		// activity before any view or request is set up. The return stops the rest of onCreate
		// from running after finish().
		if(mDevice==null){
			finish();
			return;
		}
		tv_wuQingSaoJiLu = (TextView) findViewById(R.id.tv_no_log_hint);
		tv_is_jiLu = (TextView) findViewById(R.id.tv_log_hint);
		listView = (ListView) findViewById(R.id.lv_log);
		tvTotalHour = (TextView) findViewById(R.id.tv_totalhour);
		tvHour = (TextView) findViewById(R.id.tv_hour);
		tvTotalMin = (TextView) findViewById(R.id.tv_totalmin);
		tvMin = (TextView) findViewById(R.id.tv_min);
		getCleanLog();
		getCleanSum();
	}

	/**
	 * Click handler for the back control. The transition is set after finish() so the closing
	 * screen slides out to the right while the next one appears without an animation.
	 */
	public void back(View v){
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	/**
	 * 获取清扫时间总和
	 */
	private void getCleanSum(){
		mDevice.getmRobot().GetCleanSum(new EcoRobotResponseListener<CleanSum>() {
			@Override
			public void onResult(CleanSum sum) {
				// lastTime is split as seconds. For example, 5400 gives 5400/3600 = 1 hour and
				// 5400%3600/60 = 30 minutes. With 1800 there are 0 hours, so the hour views are
				// hidden and 1800/60 = 30 is shown with the "Min" label. Leftover seconds are
				// dropped.
				if (sum.lastTime/3600==0){
					tvTotalHour.setVisibility(View.GONE);
					tvHour.setVisibility(View.GONE);
					tvMin.setText("Min");
					tvTotalMin.setText(sum.lastTime/60+"");
				}else {
					tvTotalHour.setVisibility(View.VISIBLE);
					tvHour.setVisibility(View.VISIBLE);
					tvMin.setText("M");
					tvTotalHour.setText(""+sum.lastTime/3600);
					tvTotalMin.setText(""+sum.lastTime%3600/60);
				}
			}
			@Override
			public void onErr(int err, String errMsg) {
				LogUtil.i(TAG, "=== GetCleanSum=" + err+" "+errMsg);
			}
		});
	}
	/**
	 * 获取清扫日志
	 */
	private void getCleanLog(){
		mDevice.getmRobot().GetCleanLogs(10,new EcoRobotResponseListener<ArrayList<CleanStatistics>>() {
			@Override
			public void onResult(ArrayList<CleanStatistics> cleanStatisticsList) {
				LogUtil.i(TAG, "=== getCleanLog" + cleanStatisticsList + " "
						+ (cleanStatisticsList == null ? 0 : cleanStatisticsList.size()));
				// A null or empty reply shows the no-record hint and hides both the list and its
				// header hint.
				if (cleanStatisticsList == null
						|| cleanStatisticsList.size() == 0) {
					tv_wuQingSaoJiLu.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					tv_is_jiLu.setVisibility(View.GONE);

				}else{
					list_deviceLog = cleanStatisticsList;
					Collections.sort(list_deviceLog,
							new SortByStartCleanTime());
					if (list_deviceLog == null || list_deviceLog.size() == 0) {
						tv_wuQingSaoJiLu.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						tv_is_jiLu.setVisibility(View.GONE);
					} else {
						LogUtil.i("WorkLog",
								"list_deviceLog.size-------->"
										+ list_deviceLog.size());
						tv_is_jiLu.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						data = new CleanLogAdapter(WorkLogActivity.this,
								list_deviceLog);
						listView.setAdapter(data);
					}
				}
			}

			@Override
			public void onErr(int err, String errMsg) {
				LogUtil.i(TAG, "=== getCleanLog=" + err + " " + errMsg);
			}
		});
	}
	@SuppressWarnings("rawtypes")
	class SortByStartCleanTime implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			CleanStatistics data1 = (CleanStatistics) object1;
			CleanStatistics data2 = (CleanStatistics) object2;
			return data1.startCleanTimestamp == data2.startCleanTimestamp ? 0
					: data1.startCleanTimestamp < data2.startCleanTimestamp ? 1 : -1;
		}
	}
}
