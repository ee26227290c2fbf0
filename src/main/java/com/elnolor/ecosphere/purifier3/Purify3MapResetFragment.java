/*
 * Lets the user clear the purifier's stored map and then start building a new one.
 * onActivityCreated binds the views, takes the Purify3DataManager shared by the host activity and
 * registers a receiver for the clean-points broadcast, which onDestroyView unregisters. A
 * reset-button click goes one of two ways depending on resetSuccess. Before a reset it confirms,
 * checks battery and device state, sends clearMap and waits for a broadcast reporting an empty
 * point list. After a reset, or when no points existed, it starts map building and finishes the
 * activity with ADD_POINT_RESULT_CODE.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

import java.util.ArrayList;

public class Purify3MapResetFragment extends Fragment implements View.OnClickListener {
    private final String TAG = this.getClass().getName();

    private TextView resetMapTitle = null;
    private TextView resetMapContent = null;
    private Button resetBtn = null;
    private ECOActionBar mECOActionBar = null;
    private AirPurifierCommand air = null;

    private Purify3DataManager mDataManager = null;

    private FragmentActivity mActivity = null;

    /**
     * Battery threshold: a value of 5 or less counts as low in onClick, and checkLowBattery needs
     * more than 5, so 5 is low and 6 is enough.
     */
    private final int LOW_BATTERY = 5;
    /**
     * Becomes true once the map is empty, either on entry or after the confirming broadcast, and
     * switches the button from resetting to building a map.
     */
    private boolean resetSuccess = false;
    /**
     * Set only by resetMap, so an empty-points broadcast that arrives without a reset request from
     * this screen leaves the screen unchanged.
     */
    private boolean isChooseResetMap = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.purify3_resetmap_layout, null);

        mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
        resetMapTitle = (TextView) view.findViewById(R.id.resetmap_tips);
        resetMapContent = (TextView) view.findViewById(R.id.resetmap_content);
        resetBtn = (Button) view.findViewById(R.id.reset_button);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        air = new AirPurifierCommand();

        if (getActivity() instanceof Purify3Callback) {
            mDataManager = ((Purify3Callback) mActivity).getDataManager();
        }

        mECOActionBar.setTitle(mActivity.getString(R.string.reset_map));
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);

        resetBtn.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("BROADCAST_RECEIVE_AIR_CLEAN_POINTS");
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the fragment's view.
        getActivity().registerReceiver(mReceiver, filter);

        // With no purify points there is nothing to clear, so the screen starts in the post-reset
        // state and the button goes straight to map building.
        if (mDataManager.getPurifyPointArray().size() == 0) {
            resetMapTitle.setVisibility(View.INVISIBLE);
            resetMapContent.setText(getString(R.string.tip_reset_map_no_purify_point));
            resetMapContent.setGravity(Gravity.CENTER_HORIZONTAL);
            resetBtn.setText(getString(R.string.go_tocreat));

            resetSuccess = true;
        }
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);

        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (id == R.id.reset_button) {
            // Before a reset the click only opens a confirmation, and its confirm button hands the
            // decision to checkLowBattery.
            if (resetSuccess == false) {
                Purify3HelperUtil.showDialogTip(getActivity(), getString(R.string.purify3_resetmap_tips), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLowBattery();
                    }
                });
            } else {
                // Building a map needs battery above LOW_BATTERY. At 5, a tip chosen by whether
                // the robot is returning to charge is shown, and nothing is sent.
                if (mDataManager.getBatteryValue() <= LOW_BATTERY) {
                    if (mDataManager.getChargeState() == Purify3DataManager.ChargeState.BACK_CHARGE) {
                        Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_build_map_low_battery), getResources().getString(R.string.i_know),
                                null, null, null);
                    } else {
                        Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_manager_purify_point_low_battery), getResources().getString(R.string.i_know),
                                null, null, null);
                    }
                    return;
                }

                // The add-point state is set before startBuildMap is sent, and the result code
                // tells the caller that a map build was started.
                mDataManager.setAddPurifyPointState(true);
                mDataManager.sendCommand(air.startBuildMap());
                mActivity.setResult(Purify3HelperUtil.ADD_POINT_RESULT_CODE);
                mActivity.finish();
            }
        }
    }

    // Shows the success state once the purify points have been cleared after a reset request
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("BROADCAST_RECEIVE_AIR_CLEAN_POINTS")) {
                // Acts only for a reset requested here whose points are now gone. Until then, the
                // progress dialog opened by resetMap stays up.
                if (isChooseResetMap && mDataManager.getPurifyPointArray().size() == 0) {
                    AnimationDialog.getInstance().cancle(mActivity);

                    resetMapTitle.setVisibility(View.INVISIBLE);
                    resetMapContent.setText(getString(R.string.resetmap_sucess));
                    resetMapContent.setGravity(Gravity.CENTER_HORIZONTAL);
                    resetBtn.setText(getString(R.string.go_tocreat));

                    resetSuccess = true;
                    // The old path is dropped along with the map, and clearing isChooseResetMap
                    // keeps later broadcasts from repeating this update.
                    mDataManager.setPurifyPath(new ArrayList<>());
                    isChooseResetMap = false;
                }
            }
        }
    };

    /**
     * With battery above LOW_BATTERY, returning to charge or purifying (AUTO_PURIFY or SPOT) first
     * asks for confirmation, whose confirm sends stopCharge or stopAutoPurify before resetMap; any
     * other state resets at once. With low battery, only CHARGING resets, BACK_CHARGE and IDLE
     * show a tip, and other charge states do nothing. The method returns false only when the data
     * manager is null, and the caller ignores the result.
     */
    private boolean checkLowBattery() {
        if (mDataManager == null) {
            Log.i(TAG, "DataManager is null");
            return false;
        }

        if (mDataManager.getBatteryValue() > LOW_BATTERY) {
            if (mDataManager.getChargeState() == Purify3DataManager.ChargeState.BACK_CHARGE) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_reset_map_when_back_charging), getResources().getString(R.string.purify3_confirm),
                        getResources().getString(R.string.purify3_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDataManager.sendCommand(air.stopCharge());
                                resetMap();
                            }
                        }, null);
            } else {
                if (mDataManager.getPurifyState() == Purify3DataManager.PurifyState.AUTO_PURIFY ||
                        mDataManager.getPurifyState() == Purify3DataManager.PurifyState.SPOT) {
                    Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_reset_map_when_purifying), getResources().getString(R.string.purify3_confirm),
                            getResources().getString(R.string.purify3_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataManager.sendCommand(air.stopAutoPurify());
                                    resetMap();
                                }
                            }, null);
                } else {
                    resetMap();
                }
            }
        } else {
            if (mDataManager.getChargeState() == Purify3DataManager.ChargeState.BACK_CHARGE) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_reset_map_low_battery_charging), getResources().getString(R.string.i_know),
                        null, null, null);
            } else if (mDataManager.getChargeState() == Purify3DataManager.ChargeState.IDLE) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_reset_map_low_battery_when_idle), getResources().getString(R.string.i_know),
                        null, null, null);
            } else if (mDataManager.getChargeState() == Purify3DataManager.ChargeState.CHARGING) {
                resetMap();
            }
        }

        return true;
    }

    private void resetMap() {
        // The progress dialog opened here is closed only by the receiver, once a clean-points
        // broadcast shows an empty list.
        AnimationDialog.getInstance().showProgress(mActivity);
        mDataManager.sendCommand(air.clearMap("all"));

        // The flag is set after sending. Registered receivers run on the main thread like this
        // method, so the broadcast cannot be handled before the flag is set.
        isChooseResetMap = true;
    }
}
