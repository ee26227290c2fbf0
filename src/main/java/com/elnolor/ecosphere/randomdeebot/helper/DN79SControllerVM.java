/*
 * Derives the controller screen's view state from a device model snapshot for this device class.
 * genenrateVM creates a new instance with the same deviceClass and fills it step by step: battery,
 * work state, hint icon, buttons, then the error tip. The battery step maps charge state and
 * battery text to status text, icon flags, a low-battery warning and a percentage capped at 100.
 * The error-tip step chooses a single message from consumables or device errors, swaps in a count
 * message when more than one problem is pending, and resets the mode buttons to NORMAL on real
 * errors.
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

public class DN79SControllerVM extends CommonControllerVM {

    public DN79SControllerVM(String deviceClass) {
        super(deviceClass);
    }

    /**
     * A new instance is filled on every call, so this object stays unchanged. Because
     * updateErrorTip comes after updateButtonStatus, its NORMAL resets win for the seven buttons
     * it touches.
     */
    @Override
    public DN79SControllerVM genenrateVM(Context context, CommonDeviceModel mDeviceStatus) {
        DN79SControllerVM commonWorkViewModel = new DN79SControllerVM(this.deviceClass);
        refreshBatteryInfo(context, mDeviceStatus, commonWorkViewModel);
        refreshWorkState(context, mDeviceStatus, commonWorkViewModel);
        refreshHintIcon(context, mDeviceStatus, commonWorkViewModel);
        updateButtonStatus(context, mDeviceStatus, commonWorkViewModel);
        updateErrorTip(context, mDeviceStatus, commonWorkViewModel);
        return commonWorkViewModel;
    }

    @Override
    public void refreshBatteryInfo(Context activity, CommonDeviceModel mDeviceStatus, CommonControllerVM commonWorkViewModel) {
        // Empty or null battery text exits before any battery field or status is written.
        if (TextUtils.isEmpty(mDeviceStatus.getmBattery())) {
            return;
        }

        ChargeState chargeState = mDeviceStatus.getmChargeState();
        // While returning to the dock, the go-charging text is shown with the icon off.
        if (chargeState == ChargeState.GOING) {
            commonWorkViewModel.status = activity.getString(R.string.random_deebot_state_go_charging);
            commonWorkViewModel.isCharging = false;
            commonWorkViewModel.isAnimating = false;
        } else if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
            commonWorkViewModel.status = activity.getString(R.string.random_deebot_state_standby);
            try {
                // Docked at 100 or more shows a still charging icon, while below 100 the icon
                // animates; for example, "80" animates. A parse failure turns both flags off.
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
            // Charge states other than going, slot or wire (null included) turn both flags off and
            // leave status as it was.
            commonWorkViewModel.isCharging = false;
            commonWorkViewModel.isAnimating = false;
        }

        try {
            int int_battery = Integer.parseInt(mDeviceStatus.getmBattery());
            // The low-battery warning requires a reading under LOW_BATTERY_VALUE while not on the
            // slot or wire charger, so a low robot in the GOING state still warns.
            if (int_battery < CommonDeviceModel.LOW_BATTERY_VALUE && chargeState != ChargeState.SLOT_CHARGING && chargeState != ChargeState.WIRE_CHARGING) {
                commonWorkViewModel.isShowBatteryWarn = true;
            } else {
                commonWorkViewModel.isShowBatteryWarn = false;
                // Capping applies only outside the warning branch; "105" while charging becomes
                // 100.
                if (int_battery > 100) {
                    int_battery = 100;
                }
            }

            commonWorkViewModel.battery = int_battery;
        } catch (Exception e) {
            e.printStackTrace();
            commonWorkViewModel.isShowBatteryWarn = false;
            // A battery of -1 signals text that could not be parsed, and no warning is shown then.
            commonWorkViewModel.battery = -1;
        }
    }

    @Override
    public void updateErrorTip(Context context, CommonDeviceModel mDeviceStatus, CommonControllerVM commonWorkViewModel) {
        // consumeNum totals all pending problems, and warnText is the message used when the total
        // is at most one.
        int consumeNum = 0;
        String warnText = "";
        // Due consumables are checked before timed-out ones, and only index 0 of the winning list
        // produces text.
        if (mDeviceStatus.getmConsumableDue() != null && mDeviceStatus.getmConsumableDue().size() > 0) {
            warnText = ConsumablesActivity.initConsumeDueString(context, mDeviceStatus.getmConsumableDue().get(0));
        } else if (mDeviceStatus.getmConsumableTimeOut() != null && mDeviceStatus.getmConsumableTimeOut().size() > 0) {
            warnText = ConsumablesActivity.initConsumeTimeoutString(context, mDeviceStatus.getmConsumableTimeOut().get(0));
        }
        if (mDeviceStatus.getmDeviceError() != null && mDeviceStatus.getmDeviceError().size() > 0) {
            // The error field always takes the first error. Its title is used as the message only
            // if no consumable produced one.
            commonWorkViewModel.error = mDeviceStatus.getmDeviceError().get(0);
            if (TextUtils.isEmpty(warnText)){
                warnText = DeviceErrUtil.getErrorTitleString(mDeviceStatus.getmDeviceError().get(0), deviceClass);
            }
            for (DeviceErr item : mDeviceStatus.getmDeviceError()) {
                // A single error outside HOST_HANG, NO_ERROR, BATTERY_LOW and null is enough to
                // set all seven buttons to NORMAL.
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
                // Only NO_ERROR and BATTERY_LOW are excluded here, so HOST_HANG and null entries
                // do add to the count.
                if (deviceErr != DeviceErr.NO_ERROR && deviceErr != DeviceErr.BATTERY_LOW) {
                    consumeNum += 1;
                }
            }
        }
        // Both consumable lists add their full size, not just the entry described in warnText.
        if (mDeviceStatus.getmConsumableTimeOut() != null)
            consumeNum += mDeviceStatus.getmConsumableTimeOut().size();
        if (mDeviceStatus.getmConsumableDue() != null)
            consumeNum += mDeviceStatus.getmConsumableDue().size();

        // No message leaves the warnText field as it was. Example: two timed-out consumables and
        // no counted errors give consumeNum 2, so the plural hint with 2 is shown instead of the
        // first consumable's text.
        if (!TextUtils.isEmpty(warnText)) {
            if (consumeNum > 1) {
                commonWorkViewModel.warnText = context.getString(R.string.random_deebot_warn_hint_more, consumeNum);
            } else {
                commonWorkViewModel.warnText = warnText;
            }
        }
    }
}
