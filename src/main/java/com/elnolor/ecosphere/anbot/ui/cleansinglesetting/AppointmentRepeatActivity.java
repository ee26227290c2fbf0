/*
 * Lets the user choose repeat days for an appointment, with each day shown as a row and its
 * position used as the day's index. It reads the preselected indices from the comma-separated
 * "appointment" intent extra and shows a marker, the row's second child, on each matching row.
 * Tapping a row toggles its marker. Leaving by back returns the marked indices through getChecked
 * under "data", but only when at least one is marked.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRepeatActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = AppointmentRepeatActivity.class.getName();
	private String[] checkArr;
	private static final int CHILDCOUNT = 2;
	/**
	 * Holds the qualifying day rows in layout order, so a row's position in this list is the index
	 * stored in the extra strings.
	 */
	private List<LinearLayout> childll = new ArrayList<LinearLayout>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointment_repeat);
		initComponent();
	}

	public void initComponent() {
		try {
			// With no extra the value is null, so endsWith throws a NullPointerException that is
			// caught; checkArr then stays null and every marker stays hidden.
			String arrString = getIntent().getStringExtra("appointment");
			if (arrString.endsWith(",")) {
				arrString = arrString
						.substring(0, arrString.length() - 1);
			}
			// A trailing comma is stripped first, so "0,3," becomes "0,3" and splits to ["0","3"].
			checkArr = arrString.split(",");
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
		LinearLayout weeks = (LinearLayout) findViewById(R.id.weeks);
		for (int i = 0; i < weeks.getChildCount(); i++) {
			if (weeks.getChildAt(i) instanceof LinearLayout) {
				LinearLayout childItem = (LinearLayout) weeks.getChildAt(i);
				// Only LinearLayout children with exactly two children count as day rows; child 1
				// is the marker that shows the row is selected.
				if (childItem.getChildCount() == CHILDCOUNT) {
					childll.add(childItem);
				}
			}
		}
		for (int i = 0; i < childll.size(); i++) {
			childll.get(i).setOnClickListener(this);
			// Every marker is hidden first, so only rows whose index appears in checkArr end up
			// visible.
			childll.get(i).getChildAt(1).setVisibility(View.GONE);
			if (checkArr != null) {
				for (int j = 0; j < checkArr.length; j++) {
					try {
						// A non-numeric entry, such as the single "" that an empty extra splits
						// into, throws NumberFormatException and is skipped.
						if ((Integer.valueOf(checkArr[j]).intValue()) == (i)) {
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
	 * Appends "i," for each row whose marker is visible, so rows 1 and 4 give "1,4,", the same
	 * format initComponent parses; it is empty when nothing is marked.
	 */
	private String getChecked() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < childll.size(); i++) {
			if (childll.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
				sb.append(i+",");
			}
		}
		return sb.toString();
	}

	private void finishSelf() {
		// An empty selection shows a toast and keeps the screen open, so neither back path can
		// leave without a day marked.
		if (TextUtils.isEmpty(getChecked())) {
			Toast.makeText(this, R.string.choice_repeat, Toast.LENGTH_LONG)
					.show();
		} else {
			Intent data = new Intent();
			data.putExtra("data", getChecked());
			// -1 is the value of Activity.RESULT_OK.
			setResult(-1, data);
			finish();
			ActivityTrans.rightOutAnimation(this);
		}
	}

	public void back(View v) {
		finishSelf();
	}

	@Override
	public void onBackPressed() {
		finishSelf();
	}

	@Override
	public void onClick(View v) {
		// The listener is registered only on rows collected in childll, so v is always one of
		// those two-child rows.
		LinearLayout li = (LinearLayout) v;
		View view = li.getChildAt(1);
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

}
