/*
 * Shows the weekday rows and lets the user toggle a check mark on each, then returns the chosen
 * days as a comma-separated index list. initComponent reads the preselected days from the
 * "appointment" extra. It collects each two-child row under the weeks layout in layout order, so a
 * row's list position is its day index. Both back paths go through finishSelf, which always
 * reports RESULT_OK with a "data" extra.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppointmentRepeatActivity extends BaseFragmentActivity implements View.OnClickListener {
	private static final String TAG = com.elnolor.ecosphere.anbot.ui.cleansinglesetting.AppointmentRepeatActivity.class.getName();
	private static final int CHILDCOUNT = 2;// 子view里面包含有多少个部分,用来判断

	/**
	 * Position in this list is the day index. Each row's second child is its check mark, and that
	 * child's visibility is the selection state.
	 */
	private List<LinearLayout> childll = new ArrayList<LinearLayout>();
	private String[] checkArr;// 已经选中的星期
	private String checkedStr;// 已经选中的星期传来的字符串格式
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.unibot_appointment_repeat);
		initComponent();
	}

	public void initComponent() {
		try {
			Intent it = getIntent();
			checkedStr = (String) it.getExtras().get("appointment");
			System.out.println("--checkedstr--" + checkedStr);
			// The trailing comma is stripped, and "7" is rewritten to "0" only in checkArr;
			// checkedStr still holds "7".
			if (checkedStr.endsWith(",")) {
				checkedStr = checkedStr.substring(0, checkedStr.length() - 1);
			}
			checkArr = checkedStr.split(",");
			for (int i = 0; i < checkArr.length; i++) {
				if (checkArr[i].equals("7")) {
					checkArr[i] = "0";
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		LinearLayout tempLL = (LinearLayout) findViewById(R.id.weeks);
		for (int i = 0; i < tempLL.getChildCount(); i++) {
			View tempView = tempLL.getChildAt(i);
			if (tempView instanceof LinearLayout) {
				LinearLayout temItemLL = (LinearLayout) tempView;
				if (temItemLL.getChildCount() == CHILDCOUNT) {// 子view内含有两个view
					childll.add(temItemLL);// 放入到列表
				}
			}
		}

		for (int i = 0; i < childll.size(); i++) {
			childll.get(i).setOnClickListener(this);
			childll.get(i).getChildAt(1).setVisibility(View.GONE);// 选中标识隐藏
			if (checkArr != null) {// 确定标识显示与否
				for (int j = 0; j < checkArr.length; j++) {
					try {
						if (Integer.valueOf(checkArr[j]) == i) {
							childll.get(i).getChildAt(1)
									.setVisibility(View.VISIBLE);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获取所有选中的项
	 */
	private String getChecked() {
		// Rows 1 and 3 checked give "1,3,", keeping the trailing comma that repeatTime(String)
		// strips.
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < childll.size(); i++) {
			if (childll.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
				result.append(i + ",");
			}
		}
		return result.toString();
	}

	private void finishSelf() {
		Intent it = new Intent();
		// With nothing checked, the original string is returned ("7" as "0"), so clearing every
		// mark does not clear the days. A missing extra returns null here.
		if (getChecked().isEmpty()) {
			if ("7".equals(checkedStr)) {
				it.putExtra("data", "0");
			} else {
				it.putExtra("data", checkedStr);
			}
		} else {
			it.putExtra("data", getChecked());
		}
		setResult(RESULT_OK, it);
		finish();
		ActivityTrans.rightOutAnimation(this);
	}

	public void back(View view) {
		finishSelf();
	}

	@Override
	public void onBackPressed() {
		finishSelf();
	}

	@Override
	public void onClick(View v) {
		// Every collected row uses this listener, and a tap flips that row's check mark.
		LinearLayout weekChildll = (LinearLayout) v;
		View temView = weekChildll.getChildAt(1);
		if (temView.getVisibility() == View.VISIBLE) {
			temView.setVisibility(View.GONE);
		} else {
			temView.setVisibility(View.VISIBLE);
		}
	}

	public String getWeek() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		return sdf.format(date);
	}

}
