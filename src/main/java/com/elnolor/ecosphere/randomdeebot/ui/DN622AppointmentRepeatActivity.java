/*
 * Lets the user pick the weekdays of a repeating appointment, received and returned as a
 * seven-character string of '0' and '1' under the "data" extra. Day rows are the LinearLayouts
 * directly inside R.id.weeks that have exactly two children. Each row's second child is a check
 * mark, and its visibility is the selection state. A tap toggles the mark. Leaving through the
 * title back button or the system back key reads the marks in row order into a new string and
 * returns it with RESULT_OK.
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

public class DN622AppointmentRepeatActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = DN622AppointmentRepeatActivity.class.getName();
    /**
     * Only rows with exactly this many children count as day rows; the child at index 1 is the
     * mark.
     */
    private static final int CHILDCOUNT = 2;
    private List<LinearLayout> childll = new ArrayList<LinearLayout>();
    /**
     * Kept when the intent has no extras at all.
     */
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
        // A missing "data" value leaves checkedStr null; length() then throws, the exception is
        // caught, and the rows are wired with no marks. A string of any length other than seven
        // returns before any row is collected, so no day has a listener and getChecked yields an
        // empty string.
        try {
            checkedStr = (String) getIntent().getExtras().get("data");
            LogUtil.i(TAG, "----checkedStr=" + checkedStr);
            if (checkedStr.length() != 7) {
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.weeks);
        // Row order in the layout decides which character of the string belongs to which day.
        for (int i = 0; i < ll.getChildCount(); i++) {
            View childView = ll.getChildAt(i);
            if (childView instanceof LinearLayout) {
                LinearLayout childLayout = (LinearLayout) childView;
                if (childLayout.getChildCount() == CHILDCOUNT) {
                    childll.add((LinearLayout) childView);
                }
            }
        }

        for (int i = 0; i < childll.size(); i++) {
            childll.get(i).setOnClickListener(this);
            childll.get(i).getChildAt(1).setVisibility(View.GONE);

            if (checkedStr != null) {
                for (int j = 0; j < checkedStr.length(); j++) {
                    try {
                        // Only the character '1' shows the mark for row j; any other character
                        // leaves it hidden.
                        boolean isShow = checkedStr.charAt(j) == '1' ? true : false;
                        if (isShow) {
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
        // For either of these two device types the title bar turns white, with a dark back icon,
        // dark title text and a visible divider.
        if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType()
                || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()) {
            findViewById(R.id.title).setBackgroundResource(android.R.color.white);
            TextView titleIcon = (TextView) findViewById(R.id.title_back);
            Drawable drawable = getResources().getDrawable(R.drawable.marvelbot_back_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleIcon.setCompoundDrawables(drawable, null, null, null);
            TextView titleContent = (TextView) findViewById(R.id.titleContent);
            titleContent.setTextColor(getResources().getColor(R.color.black_233745));
            findViewById(R.id.spacehorizontalview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the result from the marks in row order. For example, marks on the first and third of
     * seven rows give "1010000".
     */
    private String getChecked() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < childll.size(); i++) {
            if (childll.get(i).getChildAt(1).getVisibility() == View.VISIBLE) {
                str.append(1);
            } else {
                str.append(0);
            }
        }
        return str.toString();
    }

    /**
     * The result code is always RESULT_OK, so the caller receives the current marks however the
     * screen was left.
     */
    private void finishSelf() {
        Intent mIntent = new Intent();
        mIntent.putExtra("data", getChecked());
        setResult(RESULT_OK, mIntent);
        finish();
        this.overridePendingTransition(0, android.R.anim.slide_out_right);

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
        // The cast holds because only the collected day rows get this listener.
        LinearLayout ll = (LinearLayout) v;
        View mark = ll.getChildAt(1);
        int visibility = mark.getVisibility();
        if (visibility == View.VISIBLE) {
            mark.setVisibility(View.GONE);
        } else {
            mark.setVisibility(View.VISIBLE);
        }
    }

}
