/*
 * Lets the user toggle the seven weekdays of a repeat rule and reports the result as a
 * seven-character string of '1' and '0', Sunday first. The incoming string sets the starting
 * selection in onActivityCreated. Day taps only flip each view's selected state. Pressing back
 * encodes those states, hands the string to the listener if one is set, then leaves the screen.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.List;

public class GroupRepeatDayFragment extends GroupBaseFragment implements
		View.OnClickListener {
	List<View> week;

	private String repeat;
	
	private OnRepeatSelectListener onRepeatSelectListener;
    public interface OnRepeatSelectListener{
    	void onRepeatSelectListener(String repeat);
    }
    
    
	public GroupRepeatDayFragment(){
	}

	/**
	 * When the system recreates the fragment it calls the no-argument constructor, so repeat stays
	 * null and no day starts selected.
	 */
	@SuppressLint("ValidFragment") 
	public GroupRepeatDayFragment(String repeat){
		this.repeat = repeat;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActionBar.setLeftImage(R.drawable.action_back, this);
		mActionBar.setTitle(R.string.repeat02);
		// The list order, Sunday through Saturday, fixes each day's character position in the
		// repeat string.
		week = new ArrayList<View>();
		week.add(findViewById(R.id.sunday));
		week.add(findViewById(R.id.monday));
		week.add(findViewById(R.id.tuesday));
		week.add(findViewById(R.id.wednesday));
		week.add(findViewById(R.id.thursday));
		week.add(findViewById(R.id.friday));
		week.add(findViewById(R.id.saturday));
		for (View view : week) {
			view.setOnClickListener(this);
		}
		
		if (!TextUtils.isEmpty(repeat)){
			// Only an exact seven-character value is applied; for example "0111110" selects Monday
			// to Friday, and any other length leaves every day unselected.
			if (repeat.length() == 7){
				for (int i=0;i<repeat.length();i++){
					if (repeat.charAt(i) == '1'){
						week.get(i).setSelected(true);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.ecosphere.R.id.back:
			if (onRepeatSelectListener != null){
				StringBuffer sbBuffer = new StringBuffer();
				for (View view : week) {
					sbBuffer.append(view.isSelected()?"1":"0");
				}
				// With no day selected, the original repeat value is reported unchanged instead of
				// all zeros.
				if (sbBuffer.toString().equals("0000000")){
					onRepeatSelectListener.onRepeatSelectListener(repeat);
				}else{
					onRepeatSelectListener.onRepeatSelectListener(sbBuffer.toString());
				}
			}
			getBaseActivity().onBackPressed();
			break;
		case R.id.friday:
		case R.id.monday:
		case R.id.saturday:
		case R.id.sunday:
		case R.id.thursday:
		case R.id.tuesday:
		case R.id.wednesday:
			v.setSelected(!v.isSelected());
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_select_repeat_layout;
	}

	public GroupRepeatDayFragment setOnRepeatSelectListener(
			OnRepeatSelectListener onRepeatSelectListener) {
		this.onRepeatSelectListener = onRepeatSelectListener;
		return this;
	}
	
}
