/*
 * Shows four event choices and marks the chosen one by making its image visible, with at most one
 * marked at a time. The host activity must implement OnEventChangeListener: it supplies the
 * starting type and is told each new type. Types 0 to 3 map to auto clean, patrol, alarm and
 * remote control in both the initial switch and the click handler.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.os.Bundle;
import android.view.View;

import com.elnolor.ecosphere.intl.R;

public class GroupSelectEventFragment extends GroupBaseFragment implements
        View.OnClickListener {
    private OnEventChangeListener onEventChangeListener;
    View autoImage;
    View patrolImage;
    View alarmImage;
    View remoteImage;

    private View lastSelect;

    public interface OnEventChangeListener {
        void onEventChangeListener(int type);

        int getEventType();
    }

    /**
     * Holds -1 until the host supplies a type; only 0 to 3 have a matching image.
     */
    private int type = -1;

    public GroupSelectEventFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar.setLeftImage(R.drawable.action_back, this);
        mActionBar.setTitle("\u9009\u62e9\u4e8b\u4ef6");
        findViewById(R.id.auto_clean).setOnClickListener(this);
        findViewById(R.id.onekey_patrol).setOnClickListener(this);
        findViewById(R.id.alarm_event).setOnClickListener(this);
        findViewById(R.id.remote_control).setOnClickListener(this);
        autoImage = findViewById(R.id.auto_clean_image);
        patrolImage = findViewById(R.id.patrol_image);
        alarmImage = findViewById(R.id.alarm_image);
        remoteImage = findViewById(R.id.remote_image);
        // The cast throws ClassCastException if the host activity does not implement the listener,
        // so only such an activity can host this screen.
        onEventChangeListener = (OnEventChangeListener) getBaseActivity();

        type = onEventChangeListener.getEventType();
        switch (type) {
            case 0:
                lastSelect = autoImage;
                break;
            case 1:
                lastSelect = patrolImage;
                break;
            case 2:
                lastSelect = alarmImage;
                break;
            case 3:
                lastSelect = remoteImage;
                break;
            // Any other type leaves lastSelect null, so no image is shown until the user picks
            // one.
            default:
                break;
        }

        if (lastSelect != null) {
            lastSelect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.example.ecosphere.R.id.back:
                // Back only leaves the screen; the choice was already reported on each tap.
                getBaseActivity().onBackPressed();
                break;
            case R.id.alarm_event:
                changeLastSelect(alarmImage, 2);
                break;
            case R.id.onekey_patrol:
                changeLastSelect(patrolImage, 1);
                break;
            case R.id.auto_clean:
                changeLastSelect(autoImage, 0);
                break;
            case R.id.remote_control:
                changeLastSelect(remoteImage, 3);
                break;
        }

    }

    /**
     * Tapping the item already marked returns early, so the listener is not called again for the
     * same type. Otherwise the old image is hidden with INVISIBLE, which keeps its layout space,
     * before the new one is shown and reported.
     */
    private void changeLastSelect(View view, int type) {
        if (lastSelect != null && lastSelect == view) {
            return;
        }
        if (lastSelect != null) {
            lastSelect.setVisibility(View.INVISIBLE);
        }
        lastSelect = view;
        lastSelect.setVisibility(View.VISIBLE);
        this.type = type;
        if (onEventChangeListener != null) {
            onEventChangeListener.onEventChangeListener(this.type);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_select_event_layout;
    }

}
