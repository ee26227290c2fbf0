/*
 * Shows three mode buttons for the purifier (auto, back to charge, purify in place), keeps their
 * highlight in step with the device state held by the shared Purify3DataManager, and sends
 * commands built by AirPurifierCommand. onActivityCreated wires the views and registers a receiver
 * whose two broadcast actions both run updateUI, which rebuilds the three selection flags and
 * highlights from the manager's purify and charge states. onClick first checks battery and wired
 * charging, then either sends a start or stop command or, when another mode is selected, shows a
 * confirm dialog whose listener stops that mode and clicks the target button again. A choice
 * persisted in preferences under the key "int" decides what the auto button does when there is at
 * most one purify point.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.purifier3.Purify3DataManager.ChargeState;

import java.util.ArrayList;

public class Purify3ViewPage1Fragment extends Fragment implements OnClickListener {
    private final String TAG = getClass().getName();
    /**
     * Values stored in the "int" preference: ORIGIN, PURIFY and AUTO all make the auto button open
     * the choice dialog, while the two REMEMBER values skip it and act directly.
     */
    private final int REMEMBER_STATE_ORIGIN = 0;
    private final int REMEMBER_STATE_PURIFY = 1;
    private final int REMEMBER_STATE_AUTO = 2;
    private final int REMEMBER_STATE_PURIFY_REMEMBER = 3;
    private final int REMEMBER_STATE_AUTO_REMEMBER = 4;
    /**
     * Any battery value at or below 5 blocks all three buttons with a tip.
     */
    private final int LOW_BATTERY = 5;
    private AirPurifierCommand air;
    /**
     * Mirrors the "remember my choice" checkbox; mCheckState writes it and the two dialog button
     * listeners read it.
     */
    private boolean isCheckboxSelected;
    /**
     * The three flags mirror which button is highlighted; updateUI overwrites them from device
     * state, and click paths toggle them at once, before the device reports back.
     */
    private boolean isAutoSelected;
    private boolean isBackChargeSelected;
    private boolean isPurifySelected;
    private ArrayList<Point> purifyPointArray;
    private ImageButton ibtAuto;
    private ImageButton ibtBackCharge;
    private ImageButton ibtPurify;
    private Purify3DataManager.PurifyState mPurifyState;
    private Purify3DataManager mDataManager;
    private Purify3DataManager.ChargeState mChargeState;
    // remembered choice for "auto without purify points", persisted under the "int" key
    private int state;
    private TextView tv_purify, tv_auto, tv_back_charge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purify3_viewpage_1, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // air and mDataManager are assigned only inside this check, yet updateUI below and every
        // click handler use both.
        if (getActivity() instanceof Purify3Callback) {

            mDataManager = ((Purify3Activity) getActivity()).getDataManager();

            air = new AirPurifierCommand();
        }

        // Views are looked up through the activity, not through the view inflated in onCreateView.
        ibtAuto = (ImageButton) getActivity().findViewById(com.example.ecosphere.R.id.auto);
        ibtAuto.setOnClickListener(this);

        ibtBackCharge = (ImageButton) getActivity().findViewById(R.id.back_charge);
        ibtBackCharge.setOnClickListener(this);

        ibtPurify = (ImageButton) getActivity().findViewById(R.id.purify);
        ibtPurify.setOnClickListener(this);
        tv_purify = (TextView) getActivity().findViewById(R.id.tv_purify);
        tv_auto = (TextView) getActivity().findViewById(R.id.tv_auto);
        tv_back_charge = (TextView) getActivity().findViewById(R.id.tv_back_charge);

        IntentFilter iF = new IntentFilter();
        iF.addAction("BROADCAST_RECEIVE_AIR_ClEAN_REPORT");
        iF.addAction("BROADCAST_RECEIVE_CHARGE_STATE");
        // Registered here and unregistered in onDestroyView, so broadcasts only refresh the
        // buttons while this view exists.
        getActivity().registerReceiver(mReceiver, iF);

        // Sets the initial highlight from the manager's current state before any broadcast
        // arrives.
        updateUI();

        // The -1 default detects a first run: get returns -1, ORIGIN (0) is written, and the
        // second read returns 0; later runs read the stored value straight away.
        state = (Integer) Purify3SPUtils.get(getActivity(), "int", -1);

        if (state == -1) {
            Purify3SPUtils.put(getActivity(), "int", REMEMBER_STATE_ORIGIN);
        }
        state = (Integer) Purify3SPUtils.get(getActivity(), "int", REMEMBER_STATE_ORIGIN);
    }

    /**
     * Both actions run the same full refresh, since either a clean report or a charge change can
     * move the highlight.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_ClEAN_REPORT")) {
                updateUI();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_CHARGE_STATE")) {
                updateUI();
            }
        }
    };

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This check runs before the button id is examined, so it covers every button; the tip
        // depends on the charge state, and any other charge state returns with no message.
        if (mDataManager.getBatteryValue() <= LOW_BATTERY) {
            switch (mDataManager.getChargeState()) {
            case BACK_CHARGE:
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_controller_back_charge_low_battery),
                        getResources().getString(R.string.i_know), null, null, null);
                break;
            case IDLE:
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_manager_purify_point_low_battery),
                        getResources().getString(R.string.i_know), null, null, null);
                break;
            case CHARGING:
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_controller_charging_low_battery),
                        getResources().getString(R.string.i_know), null, null, null);
                break;
            default:
                break;
            }
            return;
        }

        if (id == R.id.back_charge) {
            // Wired charging blocks back charge and auto; the purify branch has no such check.
            if (checkWireChargingState()) {
                return;
            }
            ChargeState chargeState = mDataManager.getChargeState();
            if (chargeState == ChargeState.CHARGING) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_already_charging),
                        getResources().getString(R.string.i_know), null, null, null);
                return;
            }
            // Returning to charge needs more than one purify point; a list of size 0 or 1 only
            // shows a tip.
            if (mDataManager.getPurifyPointArray().size() <= 1) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_back_charge_no_purify_point),
                        getResources().getString(R.string.i_know), null, null, null);
                return;
            }

            // With another mode active the change goes through mChargeSwitch, which stops that
            // mode and clicks this button again; otherwise the flag is toggled and controlCharge
            // or stopCharge is sent.
            if (isAutoSelected || isPurifySelected) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_back_charge_switch),
                        getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), mChargeSwitch,
                        null);
            } else {
                isBackChargeSelected = !isBackChargeSelected;
                if (isBackChargeSelected) {
                    mDataManager.sendCommand(air.controlCharge());
                } else {
                    mDataManager.sendCommand(air.stopCharge());
                }
            }
        } else if (id == com.example.ecosphere.R.id.auto) {
            if (checkWireChargingState()) {
                return;
            }
            // Same pattern as back charge: another active mode routes through mAutoSwitch instead
            // of acting here.
            if (isPurifySelected || isBackChargeSelected) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_auto_switch),
                        getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), mAutoSwitch, null);
                return;
            }
            purifyPointArray = mDataManager.getPurifyPointArray();
            // With at most one point the remembered state decides: 0, 1 and 2 open the choice
            // dialog, 3 clicks the purify button, 4 starts setting purify points, and any other
            // value does nothing.
            if (purifyPointArray.size() <= 1) {
                switch (state) {
                case REMEMBER_STATE_ORIGIN:
                    showCheckBoxDialogTip();
                    break;
                case REMEMBER_STATE_PURIFY:
                    showCheckBoxDialogTip();
                    break;
                case REMEMBER_STATE_AUTO:
                    showCheckBoxDialogTip();
                    break;
                case REMEMBER_STATE_PURIFY_REMEMBER:
                    ibtPurify.performClick();
                    break;
                case REMEMBER_STATE_AUTO_REMEMBER:
                    setPurifyPoint();
                    break;
                }
            } else {
                // With two or more points, a press while auto is not selected starts it, and a
                // press while it is selected asks before stopping.
                if (!isAutoSelected) {
                    mDataManager.sendCommand(air.MultiPurifier("60"));
                } else {
                    Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.auto_tip_stop_auto_purify),
                            getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), mStopAutoPurify, null);
                }
            }

        } else if (id == R.id.purify) {
            if (isAutoSelected || isBackChargeSelected) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_place_switch),
                        getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), mPlaceSwitch, null);
            } else {
                // The flag flips first and decides the command: on sends setPointPurify with the
                // stored wind power preference, off sends stopAutoPurify, the same command used to
                // stop auto.
                isPurifySelected = !isPurifySelected;
                if (isPurifySelected) {
                    mDataManager.sendCommand(
                            air.setPointPurify(GlobalApplication.instance().getPreference("PURIFY3_WIND_POWER"), true));
                } else {
                    mDataManager.sendCommand(air.stopAutoPurify());
                }
            }
        }
    }

    /**
     * The purify state picks the outer case, and in SPOT, AUTO_PURIFY and STOP a BACK_CHARGE
     * charge state takes over and highlights back charge alone. Otherwise SPOT highlights purify,
     * AUTO_PURIFY highlights auto, and CONTROLLING or STOP clear all three, so at most one flag is
     * true afterwards. Any other purify state leaves the buttons and flags unchanged. A
     * highlighted label uses rgb(85, 155, 230), the others black.
     */
    private void updateUI() {
        mChargeState = mDataManager.getChargeState();
        mPurifyState = mDataManager.getPurifyState();
        switch (mPurifyState) {
        case CONTROLLING:
            ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto));
            tv_auto.setTextColor(Color.rgb(0, 0, 0));
            isAutoSelected = false;

            ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place));
            tv_purify.setTextColor(Color.rgb(0, 0, 0));
            isPurifySelected = false;

            ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge));
            tv_back_charge.setTextColor(Color.rgb(0, 0, 0));
            isBackChargeSelected = false;

            break;
        case SPOT:
            switch (mChargeState) {
            case BACK_CHARGE:
                ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge_focus));
                tv_back_charge.setTextColor(Color.rgb(85, 155, 230));
                isBackChargeSelected = true;

                ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto));
                tv_auto.setTextColor(Color.rgb(0, 0, 0));
                isAutoSelected = false;

                ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place));
                tv_purify.setTextColor(Color.rgb(0, 0, 0));
                isPurifySelected = false;
                break;
            default:
                ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place_focus));
                tv_purify.setTextColor(Color.rgb(85, 155, 230));
                isPurifySelected = true;

                ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto));
                tv_auto.setTextColor(Color.rgb(0, 0, 0));
                isAutoSelected = false;

                ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge));
                tv_back_charge.setTextColor(Color.rgb(0, 0, 0));
                isBackChargeSelected = false;
                break;
            }
            break;
        case AUTO_PURIFY:
            switch (mChargeState) {
            case BACK_CHARGE:
                ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge_focus));
                tv_back_charge.setTextColor(Color.rgb(85, 155, 230));
                isBackChargeSelected = true;

                ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto));
                tv_auto.setTextColor(Color.rgb(0, 0, 0));
                isAutoSelected = false;

                ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place));
                tv_purify.setTextColor(Color.rgb(0, 0, 0));
                isPurifySelected = false;
                break;
            default:
                ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto_focus));
                tv_auto.setTextColor(Color.rgb(85, 155, 230));
                isAutoSelected = true;

                ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place));
                tv_purify.setTextColor(Color.rgb(0, 0, 0));
                isPurifySelected = false;

                ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge));
                tv_back_charge.setTextColor(Color.rgb(0, 0, 0));
                isBackChargeSelected = false;
                break;
            }
            break;
        case STOP:
            switch (mChargeState) {
            case BACK_CHARGE:
                ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge_focus));
                tv_back_charge.setTextColor(Color.rgb(85, 155, 230));
                isBackChargeSelected = true;

                ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto));
                tv_auto.setTextColor(Color.rgb(0, 0, 0));
                isAutoSelected = false;

                ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place));
                tv_purify.setTextColor(Color.rgb(0, 0, 0));
                isPurifySelected = false;
                break;
            default:
                ibtBackCharge.setImageDrawable(getResources().getDrawable(R.drawable.purify3_back_charge));
                tv_back_charge.setTextColor(Color.rgb(0, 0, 0));
                isBackChargeSelected = false;

                ibtAuto.setImageDrawable(getResources().getDrawable(R.drawable.purify3_auto));
                tv_auto.setTextColor(Color.rgb(0, 0, 0));
                isAutoSelected = false;

                ibtPurify.setImageDrawable(getResources().getDrawable(R.drawable.purify3_purify_in_place));
                tv_purify.setTextColor(Color.rgb(0, 0, 0));
                isPurifySelected = false;

                break;
            }
            break;
        default:
            break;

        }
    }

    /**
     * Confirm action of the mAutoSwitch dialog shown when auto is asked for without enough purify
     * points.
     */
    private OnClickListener mSetPurifyPoint = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setPurifyPoint();
        }
    };

    /**
     * Confirm action of the dialog shown when auto is pressed while already selected.
     */
    private OnClickListener mStopAutoPurify = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mDataManager.sendCommand(air.stopAutoPurify());
        }
    };

    /**
     * The flag of the stopped mode is cleared before performClick so the purify branch toggles
     * instead of reopening this dialog. Example: auto selected, purify off, so auto is cleared,
     * stopAutoPurify is sent, and the click then finds both flags false and sends setPointPurify.
     * The click goes through the battery check again.
     */
    private OnClickListener mPlaceSwitch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isAutoSelected) {
                isAutoSelected = false;
                mDataManager.sendCommand(air.stopAutoPurify());
            } else if (isBackChargeSelected) {
                isBackChargeSelected = false;
                mDataManager.sendCommand(air.stopCharge());
            }
            ibtPurify.performClick();
        }
    };

    private OnClickListener mAutoSwitch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Auto needs more than one point, so the points are checked before the current mode is
            // stopped; without them the dialog offers to set points and the running mode is kept.
            purifyPointArray = mDataManager.getPurifyPointArray();
            if (purifyPointArray.size() <= 1) {
                String tip = getResources().getString(R.string.tip_auto_selected_none_purify_point);
                String simpleCn = getResources().getString(R.string.purify3_confirm);
                String simpleCancel = getResources().getString(R.string.purify3_cancel);
                Purify3Utils.showDialogTip(getActivity(), tip, simpleCn, simpleCancel, mSetPurifyPoint, null);
                return;
            }

            if (isPurifySelected) {
                isPurifySelected = false;
                mDataManager.sendCommand(air.stopAutoPurify());
            } else if (isBackChargeSelected) {
                isBackChargeSelected = false;
                mDataManager.sendCommand(air.stopCharge());
            }
            ibtAuto.performClick();
        }
    };

    /**
     * Stops auto or purify, both with stopAutoPurify, clears the flag so the re-click reaches the
     * toggle branch, then clicks back charge, which again checks wired charging, charging and
     * point count.
     */
    private OnClickListener mChargeSwitch = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isAutoSelected) {
                isAutoSelected = false;
                mDataManager.sendCommand(air.stopAutoPurify());
            } else if (isPurifySelected) {
                isPurifySelected = false;
                mDataManager.sendCommand(air.stopAutoPurify());
            }
            ibtBackCharge.performClick();
        }
    };

    /**
     * Checked stores 4 so later auto presses go straight to setting points; unchecked stores 2,
     * which still opens the dialog next time. Either way point setting starts now.
     */
    private OnClickListener mRememberStateAuto = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isCheckboxSelected) {
                state = REMEMBER_STATE_AUTO_REMEMBER;
            } else {
                state = REMEMBER_STATE_AUTO;
            }
            Purify3SPUtils.put(getActivity(), "int", state);
            setPurifyPoint();
        }
    };

    /**
     * Checked stores 3 so later auto presses click purify directly; unchecked stores 1, which
     * still asks. The click that follows runs the purify branch of onClick.
     */
    private OnClickListener mRememberStatePurify = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isCheckboxSelected) {
                state = REMEMBER_STATE_PURIFY_REMEMBER;
            } else {
                state = REMEMBER_STATE_PURIFY;
            }
            Purify3SPUtils.put(getActivity(), "int", state);
            ibtPurify.performClick();
        }
    };

    /**
     * Runs on each checkbox tap, so the field holds the box's last state when a dialog button is
     * pressed.
     */
    private OnClickListener mCheckState = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox checkbox = (CheckBox) v;
            isCheckboxSelected = checkbox.isChecked();
        }
    };

    /**
     * Offers two answers to having too few purify points, setting points or spot purifying, plus
     * the checkbox that makes the answer stick.
     */
    private void showCheckBoxDialogTip() {
        String simpleTip = getResources().getString(R.string.tip_auto_selected_none_purify_point);
        String simpleAuto = getResources().getString(R.string.purify3_set_purify_point);
        String simplePurify = getResources().getString(R.string.purify3_work_state_spot);
        String rememberStr = getResources().getString(R.string.remember_my_choice);
        Purify3Utils.showCheckBoxDialogTip(getActivity(), simpleTip, simpleAuto, simplePurify, rememberStr, mRememberStateAuto, mRememberStatePurify,
                mCheckState);
    }

    /**
     * Marks the manager as adding purify points before sending startBuildMap, then forces
     * landscape orientation for the activity.
     */
    private void setPurifyPoint() {
        mDataManager.setAddPurifyPointState(true);
        mDataManager.sendCommand(air.startBuildMap());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // shows the adapter tip and returns true while charging by wire
    private boolean checkWireChargingState() {
        boolean isWire = false;
        if (mDataManager.getChargeState() == ChargeState.WIRE_CHARGING) {
            showAdapterTip();
            isWire = true;
        }
        return isWire;
    }

    /**
     * Single-button tip shared by the back charge and auto paths while charging by wire.
     */
    private void showAdapterTip() {
        Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_charge_adapter), getResources().getString(R.string.i_know),
                null, null, null);
    }
}
