/*
 * Shows week rows for choosing the days a schedule repeats. It reads the current choice from the
 * "data" extra and hands the edited choice back in the same extra. Each selectable row is a
 * LinearLayout with exactly two children, and the visibility of the second child is the only
 * record of whether the row is checked. Leaving by the back key or back(View) always returns
 * RESULT_OK with the selection.
 */
package com.elnolor.ecosphere.anbot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRepeatActivity extends BaseFragmentActivity implements View.OnClickListener{

	private static final String TAG = "com.elnolor.ecosphere.anbot.ui.AppointmentRepeatActivity";
	private List<LinearLayout> childll=new ArrayList<>();
	private static final int CHILDCOUNT=2;
	private String[] checkArr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_repeat);
		initComponent();
	}
	
	public void initComponent(){
		String s=null;
		try{
			// A missing extras bundle or "data" entry throws NullPointerException here, which
			// leaves checkArr null, so no row starts checked.
			s =(String) getIntent().getExtras().get("data");
			if(s.endsWith(",")){
				s=s.substring(0,s.length()-1);
			}
			checkArr=s.split(",");
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		LinearLayout weekll=(LinearLayout) findViewById(R.id.weeks);
		for(int i=0,len=weekll.getChildCount();i<len;i++){
			View tmpV=weekll.getChildAt(i);
			if(tmpV instanceof LinearLayout){
				LinearLayout tmpll=(LinearLayout) tmpV;
				// Row index i below counts only these two-child rows, not every child of weekll.
				if(tmpll.getChildCount()==CHILDCOUNT)
					childll.add(tmpll);
			}
		}
		for(int i=0,len=childll.size();i<len;i++){
			childll.get(i).setOnClickListener(this);
			childll.get(i).getChildAt(1).setVisibility(View.GONE);
			if(checkArr!=null){
				for(int j=0;j<checkArr.length;j++){
					try{
						// Entry "3" checks the fourth qualifying row; non-numeric entries are
						// printed and skipped.
						if(Integer.valueOf(checkArr[j])==i){
							childll.get(i).getChildAt(1).setVisibility(View.VISIBLE);
						}
					}catch (NumberFormatException e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	private String getChecked(){
		StringBuilder sb=new StringBuilder();
		for(int i=0,len=childll.size();i<len;i++){
			if(childll.get(i).getChildAt(1).getVisibility()==View.VISIBLE){
				// Each index is followed by a comma, so rows 1 and 4 give "1,4,", and no checked
				// rows give an empty string.
				sb.append(""+i+",");
			}
		}
		return sb.toString();
	}
	
	
	
	private void finishSelf(){
		Intent intent =new Intent();
		intent.putExtra("data", getChecked());
		setResult(RESULT_OK, intent);
		finish();
		ActivityTrans.rightOutAnimation(this);
	}
	
	public void back(View v){
		finishSelf();
	}
	@Override
	public void onBackPressed() {
		finishSelf();
	}

	@Override
	public void onClick(View v) {
		// Only rows registered in initComponent get this listener, so the cast and the second
		// child are there.
		LinearLayout ll=(LinearLayout) v;
		View tmp=ll.getChildAt(1);
		if(tmp.getVisibility()==View.VISIBLE)
			tmp.setVisibility(View.GONE);
		else
			tmp.setVisibility(View.VISIBLE);
	}

}
