/*
 * Shows a device's cleaning history and its total cleaning time. onCreate looks the device up by
 * the "jid" extra, binds the views and sends two independent requests through the device's robot.
 * The log reply is sorted newest first and handed to a CleanLogAdapter, or the no-log hint is
 * shown instead. The sum reply has its lastTime split into hours and minutes. Errors from either
 * request are only logged, so the views stay as the layout defines them.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.CleanStatistics;
import com.elnolor.lib_iot_client.robot.CleanSum;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WorkLog_dg726Activity extends BaseActivity {
	
	private static final String TAG = WorkLog_dg726Activity.class.getSimpleName();
	private ListView listView;
	private CommonDevice mDevice;
	private CleanLogAdapter data;
	private TextView tvHour, tvMin, tvTotalHour, tvTotalMin,tv_is_jiLu;
	private TextView tv_wuQingSaoJiLu;


    private ArrayList<CleanStatistics> list_deviceLog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dg726_activity_worklog);
		// With no device for this jid the screen closes at once, and returning here keeps the
		// request methods, which dereference mDevice, from running.
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if(mDevice==null){
			finish();
			return;
		}
		
		tv_wuQingSaoJiLu = (TextView) findViewById(R.id.tv_no_log_hint);
		tv_is_jiLu  = (TextView) findViewById(R.id.tv_log_hint);

		listView = (ListView) findViewById(R.id.lv_log);
		tvTotalHour = (TextView) findViewById(R.id.tv_totalhour);
		tvHour = (TextView) findViewById(R.id.tv_hour);
		tvTotalMin = (TextView) findViewById(R.id.tv_totalmin);
		tvMin = (TextView) findViewById(R.id.tv_min);
		
		// The two replies update separate views, so they may arrive in either order.
		getCleanLog();
		getCleanSum();
		
	}
	
	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	
	private void getCleanSum() {
		mDevice.getmRobot().GetCleanSum(new EcoRobotResponseListener<CleanSum>() {
			@Override
			public void onResult(CleanSum info) {
	    		Log.i(TAG, "清扫面积---->"+info.cleanedArea+"    清扫时长----->"+ info.lastTime+"    清扫次数---->"+info.count);
				// lastTime is read as seconds and cut by integer division. For 5400 the hour view
				// shows 1 and the minutes show 5400 % 3600 / 60 = 30. For 2700 the hour views are
				// hidden and the minutes show 2700 / 60 = 45. Leftover seconds are dropped.
				if(info.lastTime / 3600 ==0){
					tvTotalHour.setVisibility(View.GONE);
					tvHour.setVisibility(View.GONE);
					tvMin.setText(getString(R.string.dg726_clean_log_min));
					tvTotalMin.setText(info.lastTime / 60 + "" );
				}else{
					tvTotalHour.setVisibility(View.VISIBLE);
					tvHour.setVisibility(View.VISIBLE);
					tvMin.setText(getString(R.string.dg726_clean_log_min));
					tvTotalHour.setText(info.lastTime / 3600  + "");
					tvTotalMin.setText( info.lastTime % 3600 / 60  +"" );
				}
			}

			@Override
			public void onErr(int err, String msg) {
				LogUtil.i(TAG, "=== GetCleanSum="+err+" " + msg);
			}
		});
	}
	
	private void getCleanLog() {

		mDevice.getmRobot().GetCleanLogs( 10, new EcoRobotResponseListener<ArrayList<CleanStatistics>>() {
            @Override
            public void onResult(ArrayList<CleanStatistics> result) {
                LogUtil.i(TAG, "=== getCleanLog"+ result +" " + (result == null ? 0 : result.size()));
                // A null or empty reply shows the no-log hint and hides both the list and its
                // header text.
                if(result!=null&&result.size()!=0){
                    list_deviceLog=result;
                    // Sorts the received list in place, so the adapter gets it already ordered
                    // newest first.
                    Collections.sort(list_deviceLog, new SortByStartCleanTime());
                    if(list_deviceLog==null||list_deviceLog.size()==0){
                        tv_wuQingSaoJiLu.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        tv_is_jiLu.setVisibility(View.GONE);
                    }else{
                        LogUtil.i("WorkLog", "list_deviceLog.size-------->"+list_deviceLog.size());
                        tv_is_jiLu.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        data = new CleanLogAdapter(WorkLog_dg726Activity.this, list_deviceLog);
                        listView.setAdapter(data);
                    }
                }else{
                    tv_wuQingSaoJiLu.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    tv_is_jiLu.setVisibility(View.GONE);
                }
            }

			@Override
			public void onErr(int err, String msg) {
				LogUtil.i(TAG, "=== getCleanLog="+err+" " + msg);
			}
		});
	}
	
	// Newest cleaning first
	class SortByStartCleanTime implements Comparator {

		/**
		 * Orders by startCleanTimestamp, descending: when s1 is older it returns 1, which places
		 * s1 after s2. For timestamps 100 and 200 the result is 1, so the entry at 200 comes
		 * first.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			CleanStatistics s1 = (CleanStatistics) o1;
			CleanStatistics s2 = (CleanStatistics) o2;

			if (s1.startCleanTimestamp == s2.startCleanTimestamp)
				return 0;
			if (s1.startCleanTimestamp <= s2.startCleanTimestamp)
				return 1;
			else
				return -1;
		}

	}
	
	
}
