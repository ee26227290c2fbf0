/*
 * Builds a fresh view state for the controller screen from a device model snapshot. genenrateVM
 * creates a new instance with the same deviceClass and fills it by running the battery,
 * work-state, hint-icon, button and error-tip steps in that order. The battery step turns charge
 * state and battery text into status text, charging and animation flags, a low-battery warning and
 * a clamped percentage. The error-tip step picks one message from due consumables, timed-out
 * consumables or device errors, and switches to a count message when several problems are pending.
 * It also forces the mode buttons back to NORMAL when a real error is present, writing into the
 * instance passed in rather than into this.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.device.CommonDeviceModel;
import com.elnolor.ecosphere.randomdeebot.ui.ConsumablesActivity;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.DeviceErr;

public class DN622ControllerVM extends CommonControllerVM {

    public DN622ControllerVM(String deviceClass) {
        super(deviceClass);
    }

    /**
     * Each call returns a new instance, so the caller gets a fresh snapshot and this object is not
     * changed. updateErrorTip runs last so that its NORMAL button resets replace whatever
     * updateButtonStatus set for those buttons.
     */
    @Override
    public DN622ControllerVM genenrateVM(Context context, CommonDeviceModel mDeviceStatus) {
        DN622ControllerVM commonWorkViewModel = new DN622ControllerVM(this.deviceClass);
        refreshBatteryInfo(context, mDeviceStatus, commonWorkViewModel);
        refreshWorkState(context, mDeviceStatus, commonWorkViewModel);
        refreshHintIcon(context, mDeviceStatus, commonWorkViewModel);
        updateButtonStatus(context, mDeviceStatus, commonWorkViewModel);
        updateErrorTip(context, mDeviceStatus, commonWorkViewModel);
        return commonWorkViewModel;
    }

    @Override
    public void refreshBatteryInfo(Context activity, CommonDeviceModel mDeviceStatus, CommonControllerVM commonWorkViewModel) {
        // With no battery text, every battery-related field, including status, keeps whatever
        // value the new instance already holds.
        if (TextUtils.isEmpty(mDeviceStatus.getmBattery())) {
            return;
        }

        ChargeState chargeState = mDeviceStatus.getmChargeState();
        // On the way to the dock the screen shows the go-charging text but no charging icon.
        if (chargeState == ChargeState.GOING) {
            commonWorkViewModel.status = activity.getString(R.string.random_deebot_state_go_charging);
            commonWorkViewModel.isCharging = false;
            commonWorkViewModel.isAnimating = false;
        } else if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
            commonWorkViewModel.status = activity.getString(R.string.random_deebot_state_standby);
            try {
                // On the slot or wire charger, a reading of 100 or more shows the icon without
                // animation, while anything lower animates; for example, "64" animates. Text that
                // is not an integer drops both flags.
                if (Integer.parseInt(mDeviceStatus.getmBattery()) >= 100) {
                    commonWorkViewModel.isCharging = true;
                    commonWorkViewModel.isAnimating = false;
                } else {
                    commonWorkViewModel.isCharging = true;
                    commonWorkViewModel.isAnimating = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                commonWorkViewModel.isCharging = false;
                commonWorkViewModel.isAnimating = false;
            }
        } else {
            // Any other charge state, including null, clears both flags and leaves status
            // unchanged.
            commonWorkViewModel.isCharging = false;
            commonWorkViewModel.isAnimating = false;
        }

        try {
            int int_battery = Integer.parseInt(mDeviceStatus.getmBattery());
            // The warning needs both a reading below LOW_BATTERY_VALUE and no slot or wire
            // charging. A robot heading to the dock (GOING) with a low reading still gets the
            // warning.
            if (int_battery < CommonDeviceModel.LOW_BATTERY_VALUE && chargeState != ChargeState.SLOT_CHARGING && chargeState != ChargeState.WIRE_CHARGING) {
                commonWorkViewModel.isShowBatteryWarn = true;
            } else {
                commonWorkViewModel.isShowBatteryWarn = false;
                // The clamp runs only in this branch, so "120" on the charger is stored as 100.
                if (int_battery > 100) {
                    int_battery = 100;
                }
            }

            commonWorkViewModel.battery = int_battery;
        } catch (Exception e) {
            e.printStackTrace();
            commonWorkViewModel.isShowBatteryWarn = false;
            // -1 marks battery text that is not an integer, such as "abc", and the warning is
            // suppressed in that case.
            commonWorkViewModel.battery = -1;
        }
    }

    @Override
    public void updateErrorTip(Context context, CommonDeviceModel mDeviceStatus, CommonControllerVM commonWorkViewModel) {
        // consumeNum counts every pending problem, while warnText holds the single message shown
        // when there is only one.
        int consumeNum = 0;
        String warnText = "";
        // A due consumable takes priority over a timed-out one, and only the first entry of the
        // chosen list is described.
        if (mDeviceStatus.getmConsumableDue()!=null && mDeviceStatus.getmConsumableDue().size() > 0) {
            warnText = ConsumablesActivity.initConsumeDueString(context, mDeviceStatus.getmConsumableDue().get(0));
        } else if (mDeviceStatus.getmConsumableTimeOut() != null &&mDeviceStatus.getmConsumableTimeOut().size() > 0) {
            warnText = ConsumablesActivity.initConsumeTimeoutString(context, mDeviceStatus.getmConsumableTimeOut().get(0));
        }
        if (mDeviceStatus.getmDeviceError() != null && mDeviceStatus.getmDeviceError().size() > 0) {
            // The first error is exposed whatever its kind, but its title becomes the message only
            // when no consumable text was found.
            commonWorkViewModel.error = mDeviceStatus.getmDeviceError().get(0);
            if (TextUtils.isEmpty(warnText))
                warnText = DeviceErrUtil.getErrorTitleString(mDeviceStatus.getmDeviceError().get(0), deviceClass);
            for (DeviceErr item : mDeviceStatus.getmDeviceError()) {
                // Any error other than HOST_HANG, NO_ERROR, BATTERY_LOW or null sets all seven
                // buttons to NORMAL. One such error has the same effect as several.
                if (item != DeviceErr.HOST_HANG && item != DeviceErr.NO_ERROR && item != DeviceErr.BATTERY_LOW && item != null) {
                    commonWorkViewModel.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                    commonWorkViewModel.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                    commonWorkViewModel.singleRoomStatus.status = ButtonStatus.STATUS.NORMAL;
                    commonWorkViewModel.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                    commonWorkViewModel.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                    commonWorkViewModel.standard.status = ButtonStatus.STATUS.NORMAL;
                    commonWorkViewModel.strong.status = ButtonStatus.STATUS.NORMAL;
                }
            }
        }
            if (mDeviceStatus.getmDeviceError() != null && mDeviceStatus.getmDeviceError().size() > 0) {
                for (DeviceErr deviceErr : mDeviceStatus.getmDeviceError()) {
                    // The count skips NO_ERROR and BATTERY_LOW but, unlike the button check above,
                    // includes HOST_HANG and null entries.
                    if (deviceErr != DeviceErr.NO_ERROR && deviceErr != DeviceErr.BATTERY_LOW) {
                        consumeNum += 1;
                    }
                }
            }
            // Every entry in both consumable lists adds one, not just the first entry described in
            // warnText.
            if (mDeviceStatus.getmConsumableTimeOut() != null)
                consumeNum += mDeviceStatus.getmConsumableTimeOut().size();
            if (mDeviceStatus.getmConsumableDue() != null)
                consumeNum += mDeviceStatus.getmConsumableDue().size();
        // If no message was found, the warnText field is left untouched. Example: one due
        // consumable plus one counted device error gives consumeNum 2, so the plural hint
        // formatted with 2 replaces the consumable text.
        if (!TextUtils.isEmpty(warnText)) {
            if (consumeNum > 1) {
                commonWorkViewModel.warnText = context.getString(R.string.random_deebot_warn_hint_more, consumeNum);
            } else {
                commonWorkViewModel.warnText = warnText;
            }
        }
    }
}
