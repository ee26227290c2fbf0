/*
 * Builds a fresh view-state snapshot of the cleaning robot's controller screen from a
 * CommonDeviceModel. genenrateVM creates a new instance with the same deviceClass and runs six
 * refresh steps on it. Each step reads the model and writes into the vm parameter, not into this.
 * The order matters because several steps overwrite status: the work state replaces the
 * battery-derived text, going-to-charge is reapplied on top, and the error tip can replace both
 * with the error text. The receiving instance contributes only deviceClass, which is used for the
 * error-title lookup.
 */
package com.elnolor.ecosphere.dn720.helper;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.dn720.DeviceErrUtil;
import com.elnolor.ecosphere.dn720.device.CommonDeviceModel;
import com.elnolor.ecosphere.dn720.ui.ConsumablesActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

/**
 * Mvp中view的实体类
 */
public class CommonControllerVM {
    public String deviceClass;
    /**
     * "- -" is the placeholder that stays shown while the model has no battery or state data.
     */
    public String status = "- -";
    public String battery = "- -";
    public boolean isCharging = false;// 是否显示充电中
    public boolean isChargingAnimating = false;//是否显示充电动画
    public boolean isShowBatteryWarn = false;
    public boolean isControllerClickable = true;
    public String warnText = "";
    public boolean isWarnClickable = true;//默认可点击
    public boolean hasAppointment = false;
    public boolean isBlockTimeOn = false;
    public ButtonStatus autoStatus = new ButtonStatus();
    public ButtonStatus borderStatus = new ButtonStatus();
    public ButtonStatus spotStatus = new ButtonStatus();
    public ButtonStatus singleRoomStatus = new ButtonStatus();
    public ButtonStatus goChargeStatus = new ButtonStatus();
    /**
     * The two speed buttons start disabled and are enabled only by refreshWorkState while a
     * cleaning type is active.
     */
    public ButtonStatus strong = new ButtonStatus(ButtonStatus.STATUS.NORMAL, false);
    public ButtonStatus standard = new ButtonStatus(ButtonStatus.STATUS.NORMAL, false);
    public DeviceErr error;

    public CommonControllerVM(String deviceClass) {
        this.deviceClass = deviceClass;
    }

    /**
     * Returns a new object and leaves this one untouched. Call order is significant: the later
     * steps deliberately overwrite status and button states that earlier steps set.
     */
    public CommonControllerVM genenrateVM(Context context, CommonDeviceModel model) {
        CommonControllerVM vm = new CommonControllerVM(deviceClass);
        refreshBatteryInfo(context, model, vm);
        refreshWorkState(context, model, vm);
        refreshHintIcon(context, model, vm);
        updateButtonStatus(context, model, vm);
        updateErrorTip(context, model, vm);
        refreshControllerStatus(context, model, vm);
        return vm;
    }

    @Override
    public String toString() {
        return "status:" + status + " battery:" + battery + " warnText:" + warnText;
    }

    public void refreshBatteryInfo(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        // An empty battery string returns before the charge state is even read, so status and
        // battery keep "- -" and every charge flag stays false.
        if (TextUtils.isEmpty(model.getmBattery()))
            return;
        ChargeState chargeState = model.getmChargeState();
        if (chargeState == ChargeState.GOING) {// 充电去中
            vm.status = context.getString(R.string.random_deebot_state_go_charging);
            vm.isCharging = false;
            vm.isChargingAnimating = false;
        } else if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
            vm.status = context.getString(R.string.random_deebot_state_standby);
            try {
                int batteryLevel = Integer.parseInt(model.getmBattery());
                // A full battery shows the charging icon without animation. For example, "100"
                // gives isCharging true and isChargingAnimating false, while "85" sets both to
                // true.
                if (batteryLevel >= 100) {// 当电量>=100时
                    vm.isCharging = true;
                    vm.isChargingAnimating = false;
                } else {
                    vm.isCharging = true;
                    vm.isChargingAnimating = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                vm.isCharging = false;
                vm.isChargingAnimating = false;
            }
        } else {
            vm.isCharging = false;
            vm.isChargingAnimating = false;
        }

        try {
            int batteryLevel = Integer.parseInt(model.getmBattery());
            // Only the upper bound is clamped, so "105" is shown as "100"; negative values pass
            // through unchanged.
            if (batteryLevel > 100) {
                batteryLevel = 100;
            }
            vm.battery = batteryLevel + "";

            if (model.isBatterLow()) {//电量警告
                // The low-battery warning is suppressed while the robot sits charging, whether in
                // the dock or on a wire.
                if (chargeState == ChargeState.SLOT_CHARGING || chargeState == ChargeState.WIRE_CHARGING) {
                    vm.isShowBatteryWarn = false;
                } else {
                    vm.isShowBatteryWarn = true;
                }
            } else {
                vm.isShowBatteryWarn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            vm.isShowBatteryWarn = false;
            vm.battery = "- -";
        }
    }

    /**
     * 刷新工作状态并同时控制底部两个档位按钮的状态
     *
     * @param context
     * @param model
     * @param vm
     */
    public void refreshWorkState(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        CleanState cleanState = model.getmCleanState();
        CleanMode cleanMode = model.getmCleanMode();
        // The state is ignored unless at least one of type or status is present. The branch order
        // decides precedence: IR wins over everything, pause wins over stop or halt, and stop or
        // halt wins over the cleaning types.
        if (cleanState != null && (cleanState.type != null || cleanState.status != null)) {
            if (cleanState.type == CleanType.IR) {
                vm.status = context.getString(R.string.random_deebot_state_error);
            } else if (cleanState.status == CleanStatus.PAUSED) {
                vm.status = context.getString(R.string.dn720_state_pause);
            } else if (cleanState.type == CleanType.STOP || cleanState.status == CleanStatus.HALTED) {
                vm.status = context.getString(R.string.random_deebot_state_standby);
            } else if (cleanState.type == CleanType.AUTO || cleanState.type == CleanType.BORDER
                    || cleanState.type == CleanType.SPOT_AREA || cleanState.type == CleanType.SPOT || cleanState.type == CleanType.SINGLE_ROOM) {
                // If the mode is neither CLEAN nor WATER_BOX, status keeps the text set by
                // refreshBatteryInfo.
                if (cleanMode.status == CleanMode.STATUS.CLEAN) {
                    vm.status = context.getString(R.string.random_deebot_state_clean);
                } else if (cleanMode.status == CleanMode.STATUS.WATER_BOX) {
                    vm.status = context.getString(R.string.dn720_clean_mode_water_box);
                }
                // Only the speed button matching the reported speed is marked RESPONSE; the other
                // one stays NORMAL from its initial value.
                if (model.getmCleanState().speed == CleanSpeed.STANDARD) {
                    vm.standard.status = ButtonStatus.STATUS.RESPONSE;
                }
                if (model.getmCleanState().speed == CleanSpeed.STRONG) {
                    vm.strong.status = ButtonStatus.STATUS.RESPONSE;
                }
                vm.strong.enable = true;
                vm.standard.enable = true;
            } else {
                vm.status = context.getString(R.string.random_deebot_state_standby);
            }
        }

        // Going to charge overrides whatever work text was chosen above.
        if (model.getmChargeState() == ChargeState.GOING) {
            vm.status = context.getString(R.string.random_deebot_state_go_charging);
        }
    }

    /**
     * 设置预约和勿扰状态
     *
     * @param context
     * @param model
     * @param vm
     */
    public void refreshHintIcon(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        vm.hasAppointment = model.ismHasAppointment();
        vm.isBlockTimeOn = model.ismHasDoNotDisturb();
    }


    /**
     * 更新底部四个CleanController的按钮状态
     *
     * @param context
     * @param model
     * @param vm
     */
    public void updateButtonStatus(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        // With no clean type, this whole block is skipped, and only the go-charge check at the end
        // applies.
        if (model.getmCleanState() != null && model.getmCleanState().type != null) {
            // 处理四个按钮的状态
            CleanType type = model.getmCleanState().type;

            // STOP resets the auto, border, spot and go-charge buttons; the single-room button is
            // not touched here.
            if (type == CleanType.STOP) {
                vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
            }
            // A null status returns early, which also skips the go-charge override at the end of
            // the method.
            if (model.getmCleanState().status == null)
                return;
            CleanStatus status = model.getmCleanState().status;

            // While cleaning, the active mode is marked RESPONSE and the other three are reset.
            // SINGLE_ROOM only marks its own button, and SPOT_AREA falls to default with no
            // change.
            if (status == CleanStatus.CLEANNING) {// 处理点击了按钮，并且正在清扫时候的样式改变
                switch (type) {
                    case STOP:
                        break;
                    case AUTO:
                        vm.autoStatus.status = ButtonStatus.STATUS.RESPONSE;
                        vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                        break;

                    case BORDER:
                        vm.borderStatus.status = ButtonStatus.STATUS.RESPONSE;
                        vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                        break;

                    case SPOT:
                        vm.spotStatus.status = ButtonStatus.STATUS.RESPONSE;
                        vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                        break;
                    case SINGLE_ROOM:
                        vm.singleRoomStatus.status = ButtonStatus.STATUS.RESPONSE;
                        break;
                    default:
                        break;
                }
            } else if (status == CleanStatus.PAUSED) {// 处理暂停的按钮状态改变
                switch (type) {
                    case STOP:
                        break;
                    case AUTO:
                        vm.autoStatus.status = ButtonStatus.STATUS.PAUSE;
                        vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                        break;
                    case BORDER:
                        break;
                    case SPOT:
                        break;
                    case SINGLE_ROOM:
                        break;
                    default:
                        break;
                }
            } else if (status == CleanStatus.HALTED) {
                vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
            }
        }

        ChargeState state = model.getmChargeState();
        if (state != null) {
            // This runs last, so going to charge wins over any mode state set above.
            if (state == ChargeState.GOING) {
                vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.goChargeStatus.status = ButtonStatus.STATUS.RESPONSE;
            }
        }
    }

    /**
     * 刷新底部警告文字提示
     *
     * @param context
     * @param model
     * @param vm
     */
    public void updateErrorTip(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        // The text comes first from the first due consumable, then from the first timed-out
        // consumable, and otherwise later from the first device error's title.
        String warnString = "";
        if (model.getmConsumableDue() != null && model.getmConsumableDue().size() > 0) { //说明有耗材需要更换
            warnString = ConsumablesActivity.initConsumeDueString(context, model.getmConsumableDue().get(0));
        } else if (model.getmConsumableTimeOut() != null && model.getmConsumableTimeOut().size() > 0) {// 耗材更换
            warnString = ConsumablesActivity.initConsumeTimeoutString(context, model.getmConsumableTimeOut().get(0));
        }
        if (model.getmDeviceError() != null && model.getmDeviceError().size() > 0) {
            // 现在直接第一个
            vm.error = model.getmDeviceError().get(0);
            if (TextUtils.isEmpty(warnString))
                warnString = DeviceErrUtil.getErrorTitleString(model.getmDeviceError().get(0), deviceClass);
            // Any entry other than HOST_HANG, NO_ERROR, BATTERY_LOW or null switches status to the
            // error text, overriding the work and charge text.
            for (DeviceErr item : model.getmDeviceError()) {
                if (item == DeviceErr.HOST_HANG || item == DeviceErr.NO_ERROR) {

                }else if (item == DeviceErr.BATTERY_LOW) {

                }else if(item !=null){
                    vm.status = context.getString(R.string.random_deebot_state_error);
                }
            }
        }
        // Unlike the loop above, HOST_HANG and null entries are counted here; only NO_ERROR and
        // BATTERY_LOW are excluded. All timed-out and due consumables are added on top.
        int errCount = 0;
        if (model.getmDeviceError() != null && model.getmDeviceError().size() > 0) {
            for (DeviceErr item : model.getmDeviceError()) {
                if (item == DeviceErr.NO_ERROR) {
                } else if (item == DeviceErr.BATTERY_LOW) {

                } else {
                    errCount++;
                }
            }
        }
        if (model.getmConsumableTimeOut() != null) {
            errCount += model.getmConsumableTimeOut().size();
        }
        if (model.getmConsumableDue() != null) {
            errCount += model.getmConsumableDue().size();
        }

        if (!TextUtils.isEmpty(warnString)) {
            // Example: one due consumable plus one real device error gives a count of 2, so the
            // "more" hint with 2 replaces the consumable text. A single BATTERY_LOW error gives a
            // count of 0 and shows its own title.
            if (errCount > 1) {
                vm.warnText = context.getString(R.string.random_deebot_warn_hint_more, errCount) + "  >";
            } else {
                vm.warnText = warnString + "  >";
            }
        }
    }

    /**
     * 更新四个按钮clickable 是否可用
     *
     * @param context
     * @param model
     * @param vm
     */
    public void refreshControllerStatus(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        CleanState cleanState = model.getmCleanState();
        // During an active cleaning type, CLEANNING locks the controller and PAUSED or HALTED
        // unlocks it; any other status leaves the default of true. Non-cleaning types always
        // unlock it.
        if (cleanState != null && (cleanState.type != null || cleanState.status != null)) {
            if (cleanState.type == CleanType.AUTO || cleanState.type == CleanType.BORDER
                    || cleanState.type == CleanType.SPOT_AREA || cleanState.type == CleanType.SPOT
                    || cleanState.type == CleanType.SINGLE_ROOM) {
                if (cleanState.status == CleanStatus.CLEANNING) {
                    vm.isControllerClickable = false;
                } else if (cleanState.status == CleanStatus.PAUSED || cleanState.status == CleanStatus.HALTED) {
                    vm.isControllerClickable = true;
                }
            } else {
                vm.isControllerClickable = true;
            }
        }

        // Going to charge locks the controller regardless of the clean state.
        if (model.getmChargeState() == ChargeState.GOING) {//非空闲停止，前往充电就不能点
            vm.isControllerClickable = false;
        }
    }
}
