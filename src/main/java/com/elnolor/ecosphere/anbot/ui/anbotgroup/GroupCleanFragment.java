/*
 * Shows the cleaning controls: a map view borrowed from the host activity, plus return-to-charger,
 * auto-clean and zoom buttons. The selected state of the two task buttons mirrors the robot status
 * read from atombotManager. initStatus sets that state on creation and again on each
 * PushRobotNotify push, and lastSelect tracks which button is lit. Tapping a lit button pauses its
 * task, and tapping an unlit one resumes or starts it. Tapping the other button while one is lit
 * first asks, through showSwitchDialog, whether to switch tasks.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.OnGetViewImpl;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.view.DeebotMap;

public class GroupCleanFragment extends GroupBaseFragment implements View.OnClickListener {
    protected ImageView mReturn;
    protected ImageView mClean;
    protected ImageView mZoom;
    /**
     * Present only when the host implements OnGetViewImpl and null otherwise, which is why
     * clearTrack is guarded.
     */
    DeebotMap map;
    /**
     * The task button currently shown as selected, or null when neither is.
     */
    View lastSelect;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map is inserted at index 0 so it sits behind the buttons in the RelativeLayout while
        // filling the whole view.
        if (getBaseActivity() instanceof OnGetViewImpl) {
            map = (DeebotMap) ((OnGetViewImpl) getBaseActivity()).onGetView(OnGetViewImpl.TYPE_MAP);
            map.setMapType(DeebotMap.MAPTYPE.CLENA);
            ((RelativeLayout)mMainView).addView(map, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        mMainView.setBackgroundResource(R.drawable.bg_deebot_map2);
        mReturn = (ImageView) findViewById(R.id.deebot_return);
        mReturn.setOnClickListener(this);
        mClean = (ImageView) findViewById(R.id.auto_clean);
        mClean.setOnClickListener(this);
        mZoom = (ImageView) findViewById(R.id.video_zoom);
        mZoom.setOnClickListener(this);
        // Must run after the buttons are found, because it selects one of them.
        initStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_clean_fragment;
    }

    @Override
    public void onReceiveData(ResponseXmlData responseData) {
        super.onReceiveData(responseData);
        // Only robot notify pushes refresh the button state; other responses change nothing here.
        if (responseData.isMatching("td", "PushRobotNotify")) {
            initStatus();
        }
    }


    /**
     * AUTOCLEAN lights the clean button and GOCHARGING lights the return button; any other status
     * clears the selection.
     */
    private void initStatus() {
        if (atombotManager.getCurrentStatus() == AtombotManager.Status.AUTOCLEAN) {
            changeLastSelect(mClean, true);
        } else if (atombotManager.getCurrentStatus() == AtombotManager.Status.GOCHARGING) {
            changeLastSelect(mReturn, true);
        } else {
            if (lastSelect != null) {
                lastSelect.setSelected(false);
                lastSelect = null;
            }
        }
    }

    /**
     * Deselects the previously lit view if it differs, then records thisView. With isSelect false,
     * thisView is deselected and lastSelect ends as null.
     */
    private void changeLastSelect(View thisView, boolean isSelect) {
        if (lastSelect != null && lastSelect != thisView) {
            lastSelect.setSelected(false);
        }
        lastSelect = thisView;
        lastSelect.setSelected(isSelect);
        if (!isSelect) {
            lastSelect = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auto_clean:
                // Another task's button is lit, so this asks before switching instead of sending a
                // command.
                if (lastSelect != null && lastSelect != v) {
                    showSwitchDialog(lastSelect.getId(), v.getId());
                    return;
                }
                if (v.isSelected()) {//暂停
                    sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                } else {//继续 or 去除上次清扫残留轨迹 自动清扫
                    // The current type string tells a paused clean, which gets resume, apart from
                    // a fresh start. A fresh start sends auto and also wipes the old track from
                    // the map.
                    if ("CleanPause".equals(atombotManager.getCurrentType())) {//继续
                        sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                    } else {//自动清扫
                        sendCommand(new DeviceInfoDocument("", 6, "auto").doc);
                        if (map != null) {
                            map.clearTrack();
                        }
                    }
                }
                break;
            case R.id.deebot_return:
                if (lastSelect != null && lastSelect != v) {
                    showSwitchDialog(lastSelect.getId(), v.getId());
                    return;
                }
                if (v.isSelected()) {//暂停
                    sendCommand(new DeviceInfoDocument("", 6, "pause").doc);
                } else {//继续 or 返回充电座
                    if ("GoBackChargePause".equals(atombotManager.getCurrentType())) {//继续
                        sendCommand(new DeviceInfoDocument("", 6, "resume").doc);
                    } else {//返回充电座
                        // If the robot is already charging, a toast is shown instead of sending
                        // the return command.
                        if (atombotManager.getCurrentStatus() == AtombotManager.Status.CHARGING) {
                            showToast(R.string.deebot_charging);
                        } else {
                            sendCommand(new DeviceInfoDocument("", 4).doc);
                        }
                    }
                }
                break;
            case R.id.video_zoom: {
                // Switches the host activity to landscape if it is not already in landscape.
                if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
            break;
        }
    }

    /**
     * Builds the "currently doing X, switch to Y" message from the two button ids. Any id other
     * than the two task buttons leaves its part of the text empty.
     */
    private void showSwitchDialog(int lastSelectId, final int goId) {
        String oldWoking = "", wantWorking = "";
        switch (lastSelectId) {
            case R.id.auto_clean:
                oldWoking = getActivity().getString(R.string.auto_qingSao);
                break;
            case R.id.deebot_return:
                oldWoking = getActivity().getString(R.string.fanHui_chongDianZuo);
                break;
        }
        switch (goId) {
            case R.id.auto_clean:
                wantWorking = getActivity().getString(R.string.auto_qingSao);
                break;
            case R.id.deebot_return:
                wantWorking = getActivity().getString(R.string.fanHui_chongDianZuo);
                break;
        }
        String msg = String.format(getActivity().getString(R.string.zhuJi_dangQian_zhengZai), oldWoking, wantWorking);
        new AlertDialog.Builder(getBaseActivity())
                .setTitle(getActivity().getString(R.string.tips))
                .setMessage(msg)
                .setNegativeButton(getActivity().getString(R.string.cancel), null)
                .setPositiveButton(getActivity().getString(R.string.determine), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing lastSelect first makes the replayed onClick skip the conflict
                        // check and act as a fresh tap on an unselected button. For example,
                        // confirming auto clean while returning to the charger sends auto, or
                        // resume if a clean was paused.
                        if (lastSelect != null) {
                            lastSelect.setSelected(false);
                            lastSelect = null;
                        }
                        GroupCleanFragment.this.onClick(findViewById(goId));
                    }
                })
                .create()
                .show();
    }
}
