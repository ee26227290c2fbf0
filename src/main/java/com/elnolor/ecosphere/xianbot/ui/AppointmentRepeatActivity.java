/*
 * Shows seven weekday rows with check marks and presets them from the "data" string the caller
 * passes. Every way back returns the marks with RESULT_OK as a seven-character '0'/'1' string
 * under "data". Day rows are found by their shape in the weeks layout, and row order is the
 * string's day order, both when reading and when writing.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRepeatActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Selection received from the caller; it stays "0000000" when the intent has no extras,
     * because the assignment then never runs.
     */
    private String               checkedStr = "0000000";

    private List<LinearLayout>   childll    = new ArrayList<LinearLayout>();

    private final static String  TAG        = AppointmentRepeatActivity.class.getName();

    /**
     * Only children of the weeks layout that have exactly this many children, a label and a check
     * mark, are treated as day rows; the mark is child 1.
     */
    private final static int     CHILDCOUNT = 2; // 文字、√

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_repeat);
        initializes_Ccomponent();
        diffrentTypeUI();
    }

    @Override
    public void initializes_Ccomponent() {

        try {
            checkedStr = (String) getIntent().getExtras().get("data");
            LogUtil.i(TAG, "----checkedStr=" + checkedStr);
            // A selection that is not seven characters long stops setup early, so no rows are
            // collected or made clickable.
            if (checkedStr.length() != 7)
                return;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        LinearLayout weeks = (LinearLayout) this.findViewById(R.id.weeks);
        for (int i = 0; i < weeks.getChildCount(); i++) {
            View tt = weeks.getChildAt(i);
            if (tt instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) tt;
                if (ll.getChildCount() == CHILDCOUNT) {
                    childll.add(ll);
                }
            }
        }
        // Each pass hides row i's mark and then reapplies every checked day, so once the loop ends
        // exactly the rows whose character is '1' are marked; day j marks row j.
        for (int i = 0; i < childll.size(); i++) {
            childll.get(i).setOnClickListener(this);
            childll.get(i).getChildAt(1).setVisibility(View.GONE);
            if (checkedStr != null) {
                for (int j = 0; j < checkedStr.length(); j++) {
                    try {
                        boolean checked = checkedStr.charAt(j) == '1' ? true : false;
                        if (checked)
                            childll.get(j).getChildAt(1).setVisibility(View.VISIBLE);
                    } catch (NumberFormatException e) {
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
            ((TextView) findViewById(R.id.titleContent)).setTextColor(getResources().getColor(R.color.black_233745));
            View spacehorizontalview = findViewById(R.id.spacehorizontalview);
            spacehorizontalview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one character per collected row, '1' where that row's mark is visible and '0'
     * otherwise.
     */
    private String getChecked() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < childll.size(); i++) {
            if (childll.get(i).getChildAt(1).getVisibility() == View.VISIBLE)
                sb.append(1);
            else {
                sb.append(0);
            }
        }
        return sb.toString();
    }

    /**
     * Both the back control and the system back key come here, so the current marks are always
     * returned with RESULT_OK and leaving keeps every change.
     */
    private void finishSelf() {
        Intent intent = new Intent();
        intent.putExtra("data", getChecked());
        setResult(Activity.RESULT_OK, intent);// 成功提交携带信息
        this.finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    // 点击返回触发的事件
    public void back(View v) {
        finishSelf();
    }

    @Override
    public void onBackPressed() {
        finishSelf();
    }

    @Override
    public void onClick(View v) {
        // Only day rows get this listener, so the view is a row and child 1 is its mark; a tap
        // toggles that mark.
        View childAt = ((LinearLayout) v).getChildAt(1);
        if (childAt.getVisibility() == View.VISIBLE) {
            childAt.setVisibility(View.GONE);
        } else {
            childAt.setVisibility(View.VISIBLE);
        }
    }

}
