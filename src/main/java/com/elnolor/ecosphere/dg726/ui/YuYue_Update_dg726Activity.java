/*
 * Edits one existing device schedule: its time, its repeat days, or its removal. The schedule
 * arrives in the "schedule" extra and its index in the device's list in the "item" extra. Repeat
 * days travel as the day-name string in data, which is filled from the schedule on open, replaced
 * by the day picker's reply and parsed back into days on save. Saving fetches the schedules again,
 * drops the edited index, checks the edit against the rest with
 * Yuyue_Add_dg726Activity.dingShiyuYue, and only then sends ModSched. Deleting sends an
 * "APPOINTMENT_DEL" event through BigdataManager and then DelSched.
 */
package com.elnolor.ecosphere.dg726.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.Utils;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.Day;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.Schedule;

import java.util.ArrayList;
import java.util.Calendar;

public class YuYue_Update_dg726Activity extends BaseActivity {
	
	private static final String TAG = YuYue_Update_dg726Activity.class.getSimpleName();
	private TimePicker tp_shiJian;
	private RelativeLayout rll_chongFu;
	private TextView tv_zhou;
	private Button btn_delete;
	private Schedule schedule;
	private CommonDevice mDevice;
	/**
	 * Index of the edited schedule in the device's schedule list. getDingShi_xiuGai_YuYue removes
	 * that index from a freshly fetched list.
	 */
	private int item;
	private ArrayList<Day> list_chongFu;
	/**
	 * Space-separated day names of the repeat days. tv_zhou_string writes it on open and
	 * onActivityResult replaces it. It is sent to the day picker and parsed by
	 * Utils.list_fengZhuang_Day on save. It stays empty when the schedule has no repeat days.
	 */
	private String data = "";
	private Context context;
	private ArrayList<Schedule> list_schedules = null;
	ArrayList<Schedule> list_dingShi_1=new ArrayList<Schedule>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_update_dg726);
		// With no device for this jid the screen closes before any view or request is set up.
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if(mDevice==null){
			finish();
			return;
		}
		context=this;
		tp_shiJian=(TimePicker)findViewById(R.id.tp_shiJian);
		// Blocking descendant focus keeps the picker's number fields from taking focus, so the
		// time is changed by scrolling rather than typing.
		tp_shiJian.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);  
		tp_shiJian.setIs24HourView(true);
		rll_chongFu=(RelativeLayout)findViewById(R.id.rll_chongFu);
		tv_zhou=(TextView)findViewById(R.id.tv_zhou);
		btn_delete=(Button)findViewById(R.id.btn_delete);
		
		rll_chongFu.setOnClickListener(new rll_chongFu_Listener());
		btn_delete.setOnClickListener(new btn_delete_Listener());
		
		schedule = (Schedule) getIntent().getSerializableExtra("schedule");
		// The "item" extra must be a decimal string. Integer.parseInt throws NumberFormatException
		// on a missing or malformed value.
		item = Integer.parseInt(getIntent().getStringExtra("item"));
		
		if(schedule!=null){
			tp_shiJian.setCurrentHour(schedule.hour);
			tp_shiJian.setCurrentMinute(schedule.minute);
			list_chongFu = schedule.repeat;
			// A schedule with no repeat days shows the dg726_yongBu text and leaves data empty.
			if(list_chongFu==null||list_chongFu.size()==0){
				tv_zhou.setText(getString(R.string.dg726_yongBu));
			}else{
				StringBuffer sb_everyDay = new StringBuffer();
				// The three reference strings are compared after trim, so the trailing space here
				// does not matter. tv_zhou_string joins names in list order, so Monday to Friday
				// in that order matches sb_workDay and shows the workday text, while the same days
				// in another order show the plain names.
				sb_everyDay.append(getString(R.string.dg726_zhouRi) + " "+getString(R.string.dg726_zhouYi) + " "+getString(R.string.dg726_zhouEr)+" "+getString(R.string.dg726_zhouSan)+" "+getString(R.string.dg726_zhouSi)+" "+getString(R.string.dg726_zhouWu)+" "+getString(R.string.dg726_zhouLiu)+" ");
				
				StringBuffer sb_workDay = new StringBuffer();
				sb_workDay.append(getString(R.string.dg726_zhouYi)+" "+getString(R.string.dg726_zhouEr)+" "+getString(R.string.dg726_zhouSan)+" "+getString(R.string.dg726_zhouSi)+" "+getString(R.string.dg726_zhouWu));
				
				StringBuffer sb_weekEnd = new StringBuffer();
				sb_weekEnd.append(getString(R.string.dg726_zhouRi)+" "+getString(R.string.dg726_zhouLiu));
				
				String str_chongFu = tv_zhou_string(list_chongFu);
				if(str_chongFu.trim().equals(sb_everyDay.toString().trim())){
					tv_zhou.setText(R.string.random_deebot_everyday);
				}else if(str_chongFu.trim().equals(sb_workDay.toString().trim())){
					tv_zhou.setText(R.string.random_deebot_workday);
				}else if(str_chongFu.trim().equals(sb_weekEnd.toString().trim())){
					tv_zhou.setText(getString(R.string.random_deebot_weekend));
				}else{
					tv_zhou.setText(str_chongFu);
				}
			}
		}
		// The progress dialog stays up until one of the two callbacks dismisses it. A failure
		// clears list_schedules and shows a toast.
		showProgressDialog();
        mDevice.getmRobot().GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> result) {
                dismissProcessDialog();
                list_schedules = result;
            }

            @Override
            public void onErr(int err, String msg) {
                dismissProcessDialog();
                list_schedules=null;
                Toast.makeText(context, getString(R.string.GetFail), Toast.LENGTH_LONG).show();
            }
        });
	}
	
	// Builds the space-separated day names of the repeat days and stores them in data
	private String tv_zhou_string(ArrayList<Day> list) {
		// Resetting first keeps a second call from adding to the earlier result. data keeps the
		// trailing space and only the return value is trimmed. For [SUNDAY, SATURDAY] both hold
		// the Sunday name, then the Saturday name.
		data="";
    	for(int i=0;i<list.size();i++){
        	if(list.get(i).equals(Day.SUNDAY)){
        		data +=getString(R.string.dg726_zhouRi)+" ";
        	}
        	if(list.get(i).equals(Day.MONDAY)){
        		data +=getString(R.string.dg726_zhouYi)+" ";
        	}
        	if(list.get(i).equals(Day.TUESDAY)){
        		data +=getString(R.string.dg726_zhouEr)+" ";
        	}
        	if(list.get(i).equals(Day.WEDNESDAY)){
        		data +=getString(R.string.dg726_zhouSan)+" ";
        	}
        	if(list.get(i).equals(Day.THURSDAY)){
        		data +=getString(R.string.dg726_zhouSi)+" ";
        	}
        	if(list.get(i).equals(Day.FRIDAY)){
        		data +=getString(R.string.dg726_zhouWu)+" ";
        	}
        	if(list.get(i).equals(Day.SATURDAY)){
        		data +=getString(R.string.dg726_zhouLiu)+" ";
        	}
    	}
		return data.trim();
	}

	public void back(View v) {
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}
	/**
	 * Writes the picker's time and the days parsed from data straight into the schedule received
	 * from the intent. It passes an empty day list when the schedule had none, then starts the
	 * checked save.
	 */
	public void title_right(View v) {
		Calendar calendar = Calendar.getInstance();
		schedule.hour = tp_shiJian.getCurrentHour();
		schedule.minute = tp_shiJian.getCurrentMinute();
		schedule.repeat = Utils.list_fengZhuang_Day(this, data, list_chongFu == null ? new ArrayList<Day>() : list_chongFu);
		getDingShi_xiuGai_YuYue(item);
	}
	
	public void getDingShi_xiuGai_YuYue(final int item) {
        showProgressDialog();
        mDevice.getmRobot().GetSched(new EcoRobotResponseListener<ArrayList<Schedule>>() {
            @Override
            public void onResult(ArrayList<Schedule> result) {
                dismissProcessDialog();
                list_dingShi_1 = result;
                // Check the edited schedule against all the others
                list_dingShi_1.remove(item);
                if(Yuyue_Add_dg726Activity.dingShiyuYue(list_dingShi_1, schedule)){
                    showProgressDialog();
                    // The schedule is sent under its existing name. Only success closes the
                    // screen, while an error keeps it open with a toast.
                    mDevice.getmRobot().ModSched(YuYue_Update_dg726Activity.this.schedule.name, schedule, new EcoRobotResponseListener<Object>() {
                        @Override
                        public void onResult(Object info) {
                            dismissProcessDialog();
                            finish();
                            overridePendingTransition(0, android.R.anim.slide_out_right);
                        }

                        @Override
                        public void onErr(int err, String msg) {
                            dismissProcessDialog();
                            showToast(getString(R.string.random_deebot_set_error));
                            LogUtil.i(TAG, "===> AddSched onErr i=" + err + "\t s=" + msg);
                        }
                    });
                }else{
                    // A failed check shows the random_deebot_appointment_limit_time message and
                    // sends nothing.
                    showDialogMsg("",
                            getString(R.string.random_deebot_appointment_limit_time),
                            getString(R.string.random_deebot_btn_known),
                            null, null, null);
                }
            }

            @Override
            public void onErr(int err, String msg) {
                dismissProcessDialog();
                list_dingShi_1=null;
                Toast.makeText(context, getString(R.string.GetFail), Toast.LENGTH_LONG).show();
            }
        });
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data1) {
		super.onActivityResult(requestCode, resultCode, data1);
		// Only resultCode 1001 is handled, and requestCode is not checked. The reply's "data"
		// extra replaces data and drives the same everyday, workday and weekend matching as
		// onCreate, and an empty value shows the dg726_yongBu text.
		if(resultCode == 1001) {
			Bundle bd = data1.getExtras();
			data = bd.get("data").toString().trim();
			if(data!=null&&!"".equals(data)){
				StringBuffer sb_everyDay = new StringBuffer();
				sb_everyDay.append(getString(R.string.dg726_zhouRi)+" "+getString(R.string.dg726_zhouYi)+" "+getString(R.string.dg726_zhouEr)+" "+getString(R.string.dg726_zhouSan)+" "+getString(R.string.dg726_zhouSi)+" "+getString(R.string.dg726_zhouWu)+" "+getString(R.string.dg726_zhouLiu)+" ");
				
				StringBuffer sb_workDay = new StringBuffer();
				sb_workDay.append(getString(R.string.dg726_zhouYi)+" "+getString(R.string.dg726_zhouEr)+" "+getString(R.string.dg726_zhouSan)+" "+getString(R.string.dg726_zhouSi)+" "+getString(R.string.dg726_zhouWu));
				
				StringBuffer sb_weekEnd = new StringBuffer();
				sb_weekEnd.append(getString(R.string.dg726_zhouRi)+" "+getString(R.string.dg726_zhouLiu));
				
	    		if(data.trim().equals(sb_everyDay.toString().trim())){
	    			tv_zhou.setText(R.string.random_deebot_everyday);
				}else if(data.trim().equals(sb_workDay.toString().trim())){
	    			tv_zhou.setText(R.string.random_deebot_workday);
				}else if(data.trim().equals(sb_weekEnd.toString().trim())){
	    			tv_zhou.setText(getString(R.string.random_deebot_weekend));
	    		}else{
	    			tv_zhou.setText(data);
				}
			}else{
	    		tv_zhou.setText(getString(R.string.dg726_yongBu));
			}
		}
	} 
	class rll_chongFu_Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The picker gets the current data string, and its reply arrives in onActivityResult.
			Intent intent = new Intent(YuYue_Update_dg726Activity.this,YuYue_zhou_dg726Activity.class);
			intent.putExtra("data", data);
			startActivityForResult(intent, 1001);
		}
		
	}
	class btn_delete_Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String deviceClass = mDevice.getmDeviceInfo().getPrivateData().getDeviceClass();
			String deviceId = mDevice.getmJID();
			// Keeps only the part of the JID before the first "@". A JID without "@" makes indexOf
			// return -1, and substring then throws.
			deviceId = deviceId.substring(0, deviceId.indexOf("@"));
			BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass, deviceId);
			showProgressDialog();
            // The screen closes on both success and failure, and a failure shows a toast first.
            mDevice.getmRobot().DelSched(schedule.name, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object info) {
                    dismissProcessDialog();
                    finish();
                }

                @Override
                public void onErr(int err, String msg) {
                    dismissProcessDialog();
                    Toast.makeText(
                            context,
                            getString(R.string.requestFailed),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            });
		}
		
	}
	
}
