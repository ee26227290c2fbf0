/*
 * Lets the user pick weekdays for a schedule and returns them as a seven-character '0'/'1' string
 * under "data". Each day row is a LinearLayout whose second child is a check mark. A day counts as
 * selected exactly when that mark is VISIBLE, so the views themselves hold the selection. Rows are
 * collected in layout order into childll, which fixes which row maps to which string index.
 * Leaving by the back button or by system back both return RESULT_OK with the current selection.
 */
package com.elnolor.ecosphere.dn720.ui;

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

public class AppointmentRepeatActivity extends CommonActivity implements View.OnClickListener {
    private final static String TAG = AppointmentRepeatActivity.class.getName();
    /**
     * Day rows in layout order; row i matches character i of the pattern.
     */
    private List<LinearLayout> childll = new ArrayList<>();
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
            // If there are no extras, the caught exception leaves checkedStr at its default; if
            // "data" is absent, checkedStr becomes null and the length check throws. In both cases
            // every row starts unchecked. Any string length other than 7 returns early, so no rows
            // are collected and getChecked later yields an empty string.
            checkedStr = (String) getIntent().getExtras().get("data");
            LogUtil.i(TAG, "----checkedStr=" + checkedStr);
            if (checkedStr.length() != 7) {
                return;
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        LinearLayout ll = (LinearLayout) findViewById(R.id.weeks);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            if (v instanceof LinearLayout) {
                // Only direct LinearLayout children with exactly CHILDCOUNT children are treated
                // as day rows.
                if (((LinearLayout) v).getChildCount() == CHILDCOUNT) {
                    childll.add(((LinearLayout) v));
                }
            }
        }

        for (int i = 0; i < childll.size(); i++) {
            childll.get(i).setOnClickListener(this);
            // Each mark is hidden first, then shown again for each '1' in checkedStr.
            childll.get(i).getChildAt(1).setVisibility(View.GONE);

            if (checkedStr != null) {
                for (int j = 0; j < checkedStr.length(); j++) {
                    try {
                        boolean checked = checkedStr.charAt(j) == '1';
                        if (checked) {
                            childll.get(j).getChildAt(1).setVisibility(View.VISIBLE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    private void diffrentTypeUI() {
        // The two MANWEI device types get a white title bar, dark title text and a different back
        // icon. setBounds is needed because setCompoundDrawables draws with the bounds it is
        // given.
        if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
            findViewById(R.id.title).setBackgroundResource(android.R.color.white);
            TextView back_tv = (TextView) findViewById(R.id.title_back);
            Drawable leftDrawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            back_tv.setCompoundDrawables(leftDrawable, null, null, null);
            ((TextView) findViewById(R.id.titleContent)).setTextColor(getResources().getColor(R.color.black_233745));
            findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the pattern from the marks, so marks visible on rows 0 and 6 give "1000001".
     */
    private String getChecked() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < childll.size(); i++) {
            if (childll.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
                stringBuilder.append(1);
            } else {
                stringBuilder.append(0);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Every exit reports RESULT_OK, so the caller always replaces its pattern with this one.
     */
    private void finishSelf() {
        Intent _Intent = new Intent();
        _Intent.putExtra("data", getChecked());
        setResult(RESULT_OK, _Intent);
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    public void back(View v) {
        finishSelf();
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    public void onClick(View view) {
        LinearLayout ll = (LinearLayout) view;
        View v = ll.getChildAt(1);
        if (v.getVisibility() == View.VISIBLE) {
            // Unchecking the last selected day is refused, so once any day is selected at least
            // one stays selected.
            if (couldUncheck()) {
                v.setVisibility(View.GONE);
            }
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when more than one mark is visible; with one day checked the count is 1 and the
     * click is ignored.
     */
    public boolean couldUncheck() {
        int count = 0;
        for (int i = 0; i < childll.size(); i++) {
            if (childll.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }
}
