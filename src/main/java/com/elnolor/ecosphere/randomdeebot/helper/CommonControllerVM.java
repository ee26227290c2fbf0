/*
 * Builds a fresh view model of display values from a CommonDeviceModel snapshot. genenrateVM
 * creates a new instance and runs five steps that each write into it. Later steps overwrite
 * earlier ones, so their order decides the final text and button states: the work state can
 * replace the battery step's status, and the error step runs last, so a real device error wins
 * over both. The result has only public fields, with defaults that stand for missing data, such as
 * status "- -" and battery -1.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.device.CommonDeviceModel;
import com.elnolor.ecosphere.randomdeebot.ui.ConsumablesActivity;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

public class CommonControllerVM {
    public String status = "- -";//状态
    /**
     * -1 means the battery text was empty or could not be parsed; otherwise the value is capped at
     * 100, except while the low-battery warning shows the raw value.
     */
    public int battery = -1;
    public boolean isCharging = false;
    public boolean isAnimating = false;

    public boolean isShowBatteryWarn = false;
    public String warnText = "";
    public boolean isWarnClickable = true;

    public boolean hasAppointment = false;
    public boolean isBlockTimeOn = false;

    public ButtonStatus autoStatus = new ButtonStatus();
    public ButtonStatus borderStatus = new ButtonStatus();
    public ButtonStatus spotStatus = new ButtonStatus();
    public ButtonStatus singleRoomStatus = new ButtonStatus();
    public ButtonStatus goChargeStatus = new ButtonStatus();
    public String deviceClass;
    public DeviceErr error;
    /**
     * The speed buttons start disabled; refreshWorkState enables both only while a cleaning mode
     * is cached.
     */
    public ButtonStatus strong = new ButtonStatus(ButtonStatus.STATUS.NORMAL,false);
    public ButtonStatus standard = new ButtonStatus(ButtonStatus.STATUS.NORMAL,false);





    /**
     * deviceClass is copied into each VM that genenrateVM builds and is passed to DeviceErrUtil
     * when error titles are built.
     */
    public CommonControllerVM(String deviceName) {
        deviceClass = deviceName;
    }




    /**
     * All writes go into the new vm, not into this instance, so the caller must use the returned
     * object; this instance only supplies deviceClass.
     */
    public CommonControllerVM genenrateVM(Context context, CommonDeviceModel model) {
        CommonControllerVM vm = new CommonControllerVM(deviceClass);
        refreshBatteryInfo(context, model, vm);
        refreshWorkState(context, model, vm);
        refreshHintIcon(context, model, vm);
        updateButtonStatus(context, model, vm);
        updateErrorTip(context, model, vm);
        return vm;
    }



    @Override
    public String toString() {
        return "status:" + status + " battery:" + battery + " warnText:" + warnText;
    }


    /**
     * Runs only when the battery text is not empty. GOING sets the go-charging status. Slot or
     * wire charging sets standby and isCharging, and animates only below 100, so "85" animates and
     * "100" does not. The warning shows when the model reports low battery and the robot is on
     * neither charger, and it keeps the raw value. Otherwise the value is capped, so "120" becomes
     * 100. A parse failure leaves battery at -1 with no warning.
     */
    public void refreshBatteryInfo(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        if (!(TextUtils.isEmpty(model.getmBattery()))) {
            ChargeState chargeState = model.getmChargeState();

            if (chargeState == ChargeState.GOING) {
                vm.status = context.getString(R.string.random_deebot_state_go_charging);
                vm.isCharging = false;
                vm.isAnimating = false;
            }else if(chargeState == ChargeState.SLOT_CHARGING||chargeState == ChargeState.WIRE_CHARGING) {
                vm.status = context.getString(R.string.random_deebot_state_standby);
                try {
                    int battery = Integer.parseInt(model.getmBattery());
                    if (battery >= 100) {
                        vm.isCharging = true;
                        vm.isAnimating = false;
                    } else {
                        vm.isCharging = true;
                        vm.isAnimating = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    vm.isCharging = false;
                    vm.isAnimating = false;
                }

            } else {
                vm.isCharging = false;
                vm.isAnimating = false;
            }

            try {
                int battery = Integer.parseInt(model.getmBattery());
                if (model.isBatterLow() && chargeState != ChargeState.SLOT_CHARGING&& chargeState != ChargeState.WIRE_CHARGING) {
                    vm.isShowBatteryWarn = true;
                    vm.battery = battery;
                } else {
                    if(battery>100)battery = 100;
                    vm.isShowBatteryWarn = false;
                    vm.battery = battery;
                }
            } catch (Exception e) {
                e.printStackTrace();
                vm.isShowBatteryWarn = false;
                vm.battery = -1;
            }


        }
    }



    /**
     * Maps the cached clean type to a status. IR gives control; STOP and any unlisted type give
     * standby. The five cleaning types give clean, enable both speed buttons and press the one
     * that matches the cached speed. A GOING charge state then overrides the status, whatever the
     * clean type.
     */
    public  void refreshWorkState(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        if (model.getmCleanState() != null && model.getmCleanState().type != null) {

            if(model.getmCleanState().type  == CleanType.IR){
                vm.status = context.getString(R.string.random_deebot_state_control);
            }else if(model.getmCleanState().type  == CleanType.STOP){
                vm.status = context.getString(R.string.random_deebot_state_standby);
            }else if(model.getmCleanState().type  == CleanType.AUTO || model.getmCleanState().type  == CleanType.BORDER
                    || model.getmCleanState().type  == CleanType.SPOT_AREA || model.getmCleanState().type  == CleanType.SPOT
                    || model.getmCleanState().type  == CleanType.SINGLE_ROOM){
                vm.status = context.getString(R.string.random_deebot_state_clean);
                if(model.getmCleanState().speed == CleanSpeed.STANDARD){
                    vm.standard.status = ButtonStatus.STATUS.PRESSED;
                }
                if(model.getmCleanState().speed == CleanSpeed.STRONG){
                    vm.strong.status = ButtonStatus.STATUS.PRESSED;
                }
                vm.strong.enable = true;
                vm.standard.enable = true;
            }else{
                vm.status = context.getString(R.string.random_deebot_state_standby);
            }

        }
        // Checked even when no clean state is cached, so a go-charge in progress always shows its
        // own status after this step.
        if (model.getmChargeState() == ChargeState.GOING) {
            vm.status = context.getString(R.string.random_deebot_state_go_charging);
        }

    }

    public void refreshHintIcon(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        vm.hasAppointment = model.ismHasAppointment();

        vm.isBlockTimeOn = model.ismHasDoNotDisturb();
    }




    /**
     * Presses the mode button that matches the cached type; other types such as STOP, IR or
     * SPOT_AREA press none. When the charge state is GOING, all four mode buttons are reset and
     * only go-charge is pressed.
     */
    public void updateButtonStatus(Context context, CommonDeviceModel model, CommonControllerVM vm){
        // The guard matters because a switch on a null enum throws.
        if (model.getmCleanState() != null && model.getmCleanState().type != null) {
            CleanType type = model.getmCleanState().type;
            CleanSpeed speed = model.getmCleanState().speed;
            switch (type) {
                case AUTO:
                    vm.autoStatus.status = ButtonStatus.STATUS.PRESSED;
                    break;
                case BORDER:
                    vm.borderStatus.status = ButtonStatus.STATUS.PRESSED;
                    break;
                case SPOT:
                    vm.spotStatus.status = ButtonStatus.STATUS.PRESSED;
                    break;
                case SINGLE_ROOM:
                    vm.singleRoomStatus.status = ButtonStatus.STATUS.PRESSED;
                    break;
            }


        }

        if (model.getmChargeState() == ChargeState.GOING) {
            vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
            vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
            vm.singleRoomStatus.status = ButtonStatus.STATUS.NORMAL;
            vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
            vm.goChargeStatus.status = ButtonStatus.STATUS.PRESSED;
        }
    }



    /**
     * Picks one warning text in this order: the first due consumable, else the first timed-out
     * consumable, else the title of the first device error. Any device error other than HOST_HANG,
     * NO_ERROR or BATTERY_LOW switches the status to error and resets every button to NORMAL,
     * overriding the earlier steps. The count adds the device errors other than NO_ERROR and
     * BATTERY_LOW to the sizes of both consumable lists, so HOST_HANG is counted even though it
     * does not change the status.
     */
    public void updateErrorTip(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        int errorCount = 0;
        String warnText = "";
        if(model.getmConsumableDue() != null && model.getmConsumableDue().size() > 0){
            warnText = ConsumablesActivity.initConsumeDueString(context, model.getmConsumableDue().get(0));
        }else if (model.getmConsumableTimeOut() != null && model.getmConsumableTimeOut().size() > 0){
            warnText = ConsumablesActivity.initConsumeTimeoutString(context, model.getmConsumableTimeOut().get(0));
        }

        if(model.getmDeviceError() != null && model.getmDeviceError().size() > 0){
            // vm.error takes the first listed entry, even when it is NO_ERROR or BATTERY_LOW.
            vm.error = model.getmDeviceError().get(0);
            if(TextUtils.isEmpty(warnText)){
                warnText = DeviceErrUtil.getErrorTitleString(model.getmDeviceError().get(0), deviceClass);
            }
            for(DeviceErr err:model.getmDeviceError()){
                if (err == DeviceErr.HOST_HANG||err==DeviceErr.NO_ERROR||err==DeviceErr.BATTERY_LOW) {
                    continue;
                }else if(err != null) {
                    vm.status = context.getString(R.string.random_deebot_state_error);
                    vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                    vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                    vm.singleRoomStatus.status = ButtonStatus.STATUS.NORMAL;
                    vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                    vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                    vm.standard.status = ButtonStatus.STATUS.NORMAL;
                    vm.strong.status = ButtonStatus.STATUS.NORMAL;
                }
            }


        }



        if(model.getmDeviceError()!= null && model.getmDeviceError().size() > 0){
            for(DeviceErr err:model.getmDeviceError()){
                if (err == DeviceErr.NO_ERROR||err==DeviceErr.BATTERY_LOW) {
                    continue;
                }else {
                    errorCount++;
                }
            }
        }
        if(model.getmConsumableTimeOut() != null){
            errorCount+= model.getmConsumableTimeOut().size();
        }
        if(model.getmConsumableDue() != null){
            errorCount+= model.getmConsumableDue().size();
        }
        // Example: one due consumable plus one counted device error gives a count of 2, so the
        // "more" hint with 2 replaces the consumable text. A lone BATTERY_LOW error gives a count
        // of 0 and shows its own title. If no text was found, vm.warnText stays empty whatever the
        // count.
        if(!TextUtils.isEmpty(warnText)){
            if(errorCount > 1) {
                vm.warnText = context.getString(R.string.random_deebot_warn_hint_more, errorCount);
            }else{
                vm.warnText = warnText;
            }
        }
    }
}
