/*
 * Lets the user pick the weekdays an appointment repeats on and returns the choice as a
 * seven-character '0'/'1' mask. The incoming "data" mask decides which day rows start with their
 * second child, the check mark, visible. Tapping a row toggles that mark, but the last checked day
 * cannot be unchecked. Leaving through the back view or the back key returns RESULT_OK with the
 * mask rebuilt from the rows in layout order.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时重复日期时间选择
 */
public class AppointmentRepeatActivity extends CommonActivity implements View.OnClickListener {
	private static final String TAG = AppointmentRepeatActivity.class.getName();
	private List<LinearLayout> childll = new ArrayList<LinearLayout>();
	private static final int CHILDCOUNT = 2;
	private String checkedStr = "0000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.random_deebot_activity_appointment_repeat);
		initializes_Ccomponent();
		diffrentTypeUI();
	}


	@Override
	public void initializes_Ccomponent() {
		try {
			checkedStr = (String) getIntent().getExtras().get("data");
			LogUtil.i(TAG, "----checkedStr="+checkedStr);
			// Missing extras keep the default "0000000", and a missing "data" leaves checkedStr
			// null; the exception is caught and setup goes on. A mask of any length other than
			// seven returns early, so childll stays empty and the returned mask is "".
			if(checkedStr.length()!=7) return;
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
		LinearLayout weeks = (LinearLayout) findViewById(R.id.weeks);
		for(int i=0;i<weeks.getChildCount();i++){
			View v = weeks.getChildAt(i);
			if(v instanceof LinearLayout){
				LinearLayout l = (LinearLayout) v;
				// Day rows are the direct LinearLayout children of the weeks container that have
				// exactly two children; their layout order is the mask order.
				if(l.getChildCount()==CHILDCOUNT){
					childll.add(l);
				}
			}
		}
		// Every row starts unchecked, then rows whose mask character is '1' are shown checked; row
		// j must line up with mask position j.
		for(int i=0;i<childll.size();i++){
			childll.get(i).setOnClickListener(this);
			childll.get(i).getChildAt(1).setVisibility(View.GONE);
			if(checkedStr!=null){
				for(int j=0;j<checkedStr.length();j++){
					try{
						boolean isTrue = checkedStr.charAt(j)=='1';
						if(isTrue){
							childll.get(j).getChildAt(1).setVisibility(View.VISIBLE);
						}

					}catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
			}

		}
	}

	private void diffrentTypeUI() {
		if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
				|| MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
			findViewById(R.id.title).setBackgroundResource(android.R.color.white);
			TextView title_back = (TextView) findViewById(R.id.title_back);
			Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title_back.setCompoundDrawables(drawable, null, null, null);

			TextView titleContent = (TextView) findViewById(R.id.titleContent);
			titleContent.setTextColor(getResources().getColor(R.color.black_233745));

			findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
		}
	}


	/**得到选中的字符串
	 */
	private String getChecked() {
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<childll.size();i++){
			if(childll.get(i).getChildAt(1).getVisibility()==View.VISIBLE){
				sb.append(1);
			}else{
				sb.append(0);
			}
		}
		return sb.toString();
	}

	/**
	 * Every exit returns RESULT_OK, so the caller replaces its mask even when nothing changed.
	 */
	private void finishSelf(){
		Intent intent = new Intent();
		intent.putExtra("data", getChecked());
		setResult(RESULT_OK,intent);
		finish();
		this.overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	public void back(View v){
		finishSelf();
	}
	@Override
	public void onBackPressed() {
		finishSelf();
	};


	@Override
	public void onClick(View v) {
		// The check mark's visibility is the only stored selection state, and getChecked reads it
		// back.
		View child = ((LinearLayout)v).getChildAt(1);
		if(child.getVisibility()==View.VISIBLE){
			if(couldUncheck()){
				child.setVisibility(View.GONE);
			}
		}else{
			child.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unchecking is allowed only while more than one day is checked, so taps alone can never
	 * produce "0000000".
	 */
	public boolean couldUncheck(){
		int isCheckCount = 0;
		for(int i=0;i<childll.size();i++){
			if(childll.get(i).getChildAt(1).getVisibility()==View.VISIBLE){
				isCheckCount++;
			}
		}
		if(isCheckCount>1){
			return true;
		}else{
			return false;
		}
	}

}
