/*
 * Builds a fresh display snapshot of a cleaning robot's bottom control area from a
 * CommonDeviceModel: status and battery text, charging flags, warning text, hint icons,
 * clickability, and the highlight state of each mode, suction and water button. genenrateVM runs
 * the refresh steps on a new instance in a fixed order. Later steps overwrite fields set by
 * earlier ones, so the status text ends as whatever the last matching step wrote. Callers read the
 * public fields directly. The instance that calls genenrateVM contributes only its deviceClass.
 */
package com.elnolor.ecosphere.dg726.helper;

import android.content.Context;
import android.text.TextUtils;

import com.elnolor.ecosphere.dg726.DeviceErrUtil;
import com.elnolor.ecosphere.dg726.device.CommonDeviceModel;
import com.elnolor.ecosphere.dg726.ui.Consumables_dg726Activity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

// 更新底部控制区域显示状态
public class CommonControllerVM {

    /**
     * "- -" is the placeholder for an unknown value and stays when no refresh step writes the
     * field.
     */
    public String status = "- -";
    public String battery = "- -";
    public boolean isCharging = false;
    public boolean isChargingAnimating = false;
    public boolean isShowBatteryWarn = false;
    /**
     * First entry of the model's device error list, set only by updateErrorTip; stays null when
     * that list is null or empty.
     */
    public DeviceErr error;
    /**
     * Stays true in a fresh snapshot unless refreshControllerStatus sees a cleaning type in
     * CLEANNING or the robot going to charge.
     */
    public boolean isControllerClickable = true;
    public String warnText = "";
    public boolean isWarnClickable = true;
    public boolean hasAppointment = false;
    public boolean isBlockTimeOn = false;

    public ButtonStatus autoStatus = new ButtonStatus();
    public ButtonStatus borderStatus = new ButtonStatus();
    public ButtonStatus spotStatus = new ButtonStatus();
    public ButtonStatus singleRoomStatus = new ButtonStatus();
    public ButtonStatus goChargeStatus = new ButtonStatus();
    // 吸力
    public ButtonStatus strong = new ButtonStatus(ButtonStatus.STATUS.NORMAL,true);
    public ButtonStatus standard = new ButtonStatus(ButtonStatus.STATUS.NORMAL,true);
    // 水量
    public ButtonStatus waterLevelLow = new ButtonStatus();
    public ButtonStatus waterLevelMid = new ButtonStatus();
    public ButtonStatus waterLevelHigh = new ButtonStatus();

    /**
     * Passed to DeviceErrUtil to pick the error title, and copied into each generated snapshot.
     */
    public String deviceClass;

    public CommonControllerVM(String class1) {
        this.deviceClass = class1;
    }

    /**
     * Returns a new snapshot; this instance's display fields are neither read nor changed. Order
     * matters for status: refreshBatteryInfo writes it first, refreshWorkState may replace it, and
     * updateErrorTip replaces it again with the error text when a displayable error is present.
     */
    public CommonControllerVM genenrateVM(Context context, CommonDeviceModel model) {
        CommonControllerVM vm = new CommonControllerVM(this.deviceClass);
        refreshBatteryInfo(context, model, vm);
        refreshWorkState(context, model, vm);
        refreshHintIcon(context, model, vm);
        updateButtonStatus(context, model, vm);
        updateErrorTip(context, model, vm);
        refreshControllerStatus(context,model,vm);
        return vm;
    }

    @Override
    public String toString() {
        return "status:" + status + " battery:" + battery + " warnText:" + warnText;
    }

    /**
     * Does nothing when the battery string is empty, so the placeholder text and false flags
     * remain. Otherwise it sets the status and charging flags from the charge state, then the
     * clamped battery text and the low-battery warning.
     */
    public void refreshBatteryInfo(Context context, CommonDeviceModel model, CommonControllerVM vm) {

        if (!TextUtils.isEmpty(model.getmBattery())) {
            // 充电状态

            ChargeState chargStatus = model.getmChargeState();
            if (chargStatus == ChargeState.GOING) {
                // 显示返回充电
                vm.status = context.getString(R.string.dg726_huiChong);
                vm.isCharging = false;
                vm.isChargingAnimating = false;
            } else if (chargStatus == ChargeState.SLOT_CHARGING
                    || chargStatus == ChargeState.WIRE_CHARGING) {
                // 显示充电

                vm.status = context.getString(R.string.random_deebot_state_standby);
                try {

                    // A full battery shows the charging icon without animation; below 100, e.g.
                    // "80", the icon animates. A non-numeric string lands in the catch and clears
                    // both flags.
                    if (Integer.parseInt(model.getmBattery()) >= 100) {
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
                // Any other charge state, including null, clears the charging flags but leaves the
                // status text untouched.
                vm.isCharging = false;
                vm.isChargingAnimating = false;
            }
            try {
                // Parsed again so that a non-numeric value resets the text to the placeholder and
                // hides the warning. Only the upper bound is clamped: "120" shows "100", while a
                // negative value passes through.
                int battery = Integer.parseInt(model.getmBattery());
                // 如果电量大于100就显示100
                battery = battery > 100 ? 100 : battery;
                vm.battery = "" + battery;

                // The low warning is hidden while charging on the dock or by wire, but can still
                // show while going to charge.
                if (model.isBatterLow() && chargStatus != ChargeState.SLOT_CHARGING
                        && chargStatus != ChargeState.WIRE_CHARGING) {

                    vm.isShowBatteryWarn = true;
                } else {
                    vm.isShowBatteryWarn = false;
                }
            } catch (Exception e) {

                e.printStackTrace();
                vm.isShowBatteryWarn = false;
                vm.battery = "- -";
            }

        }
    }

    /**
     * Derives the status text from the clean state and mode, and highlights the suction button for
     * the reported speed. An IR type wins, then PAUSED, then STOP or HALTED. A null state, or one
     * with both fields null, keeps the text refreshBatteryInfo set. Going to charge rewrites the
     * status at the end.
     */
    public void refreshWorkState(Context context, CommonDeviceModel model, CommonControllerVM vm) {

        // type为空的时候为异常状态,在type判断到时候没有验证
        CleanState cleanState = model.getmCleanState();
        CleanMode mode = model.getmCleanMode();
        if (cleanState != null) {
            if (cleanState.type == null && cleanState.status == null) {
                // type和status都为空,不处理
            } else {
                // type不为空;设置UI
                if (cleanState.type == CleanType.IR) {
                    // 异常状态
                    vm.status = context.getString(R.string.random_deebot_state_error);
                } else {
                    // PAUSED is checked before STOP, so a STOP type with PAUSED status still shows
                    // pause.
                    if (cleanState.status == CleanStatus.PAUSED) {
                        // 在暂停的时候 直接显示暂停
                        vm.status = context.getString(R.string.dg726_state_pause);
                    } else if (cleanState.type == CleanType.STOP
                            || cleanState.status == CleanStatus.HALTED) {
                        vm.status = context.getString(R.string.random_deebot_state_standby);
                    } else {
                        // The type may also be null here with a non-null status; such a state
                        // falls through to the standby text.
                        if (cleanState.type == CleanType.AUTO || cleanState.type == CleanType.BORDER
                                || cleanState.type == CleanType.SPOT_AREA
                                || cleanState.type == CleanType.SPOT || cleanState.type == CleanType.SINGLE_ROOM) {
                            // 按清扫模式显示清扫或拖地
                            if ( mode.status == CleanMode.STATUS.CLEAN) {
                                vm.status = context.getString(R.string.dg726_qingSao);
                            }else if ( mode.status == CleanMode.STATUS.WATER_BOX) {
                                vm.status = context.getString(R.string.dg726_clean_mode_water_box);
                            }

                            // A mode status other than CLEAN or WATER_BOX leaves the status text
                            // as it was.
                            if (model.getmCleanState().speed == CleanSpeed.STANDARD) {
                                vm.standard.status = ButtonStatus.STATUS.RESPONSE;
                            }
                            if (model.getmCleanState().speed == CleanSpeed.STRONG) {
                                vm.strong.status = ButtonStatus.STATUS.RESPONSE;
                            }
                        } else {
                            vm.status = context.getString(R.string.random_deebot_state_standby);
                        }
                    }

                }
            }
        }
        // 充电
        ChargeState chargStatus = model.getmChargeState();
        // Runs even when the clean state is null, so going to charge always ends with the
        // return-to-charge text.
        if (chargStatus == ChargeState.GOING) {
            // 显示返回充电
            vm.status = context.getString(R.string.dg726_huiChong);
        }
    }

    /**
     * 刷新常态下面的提示
     *
     * @param model
     * @param vm
     */
    public void refreshHintIcon(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        vm.hasAppointment = model.ismHasAppointment();
        vm.isBlockTimeOn = model.ismHasDoNotDisturb();
    }

    /**
     * Water level 1, 2 or 3 highlights low, mid or high, and any other value leaves all three
     * NORMAL. The clean state then adjusts the mode buttons. Finally, going to charge highlights
     * go-charge and resets the rest.
     */
    public void updateButtonStatus(Context context, CommonDeviceModel model, CommonControllerVM vm) {

        // 水量等级: 1 低, 2 中, 3 高

        if (model.getmWalterBoxLevel() == 1) {

            vm.waterLevelHigh.status = ButtonStatus.STATUS.NORMAL;
            vm.waterLevelMid.status = ButtonStatus.STATUS.NORMAL;
            vm.waterLevelLow.status = ButtonStatus.STATUS.RESPONSE;

        } else if (model.getmWalterBoxLevel() == 2) {

            vm.waterLevelHigh.status = ButtonStatus.STATUS.NORMAL;
            vm.waterLevelMid.status = ButtonStatus.STATUS.RESPONSE;
            vm.waterLevelLow.status = ButtonStatus.STATUS.NORMAL;

        } else if (model.getmWalterBoxLevel() == 3) {

            vm.waterLevelHigh.status = ButtonStatus.STATUS.RESPONSE;
            vm.waterLevelMid.status = ButtonStatus.STATUS.NORMAL;
            vm.waterLevelLow.status = ButtonStatus.STATUS.NORMAL;
        } else {
            vm.waterLevelHigh.status = ButtonStatus.STATUS.NORMAL;
            vm.waterLevelMid.status = ButtonStatus.STATUS.NORMAL;
            vm.waterLevelLow.status = ButtonStatus.STATUS.NORMAL;

        }
        // type 为 STOP 时所有按钮置为默认状态
        CleanState cState = model.getmCleanState();
        if (cState != null && cState.type != null) {
            CleanType type = cState.type;

            // STOP resets these buttons but leaves singleRoomStatus and the suction buttons
            // untouched.
            if (type == CleanType.STOP) {

                vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.waterLevelHigh.status = ButtonStatus.STATUS.NORMAL;
                vm.waterLevelMid.status = ButtonStatus.STATUS.NORMAL;
                vm.waterLevelLow.status = ButtonStatus.STATUS.NORMAL;

            }
            // Returning here also skips the going-to-charge block below, so with a non-null type
            // and null status the go-charge button is not highlighted.
            if (cState.status == null) {
                return;
            }
            CleanStatus status = cState.status;
            if (status == CleanStatus.CLEANNING) {
                // type is non-null here, as checked above. SINGLE_ROOM highlights only its own
                // button without resetting the others, and SPOT_AREA or any other type changes
                // nothing.
                switch (type) {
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

                    case SINGLE_ROOM:
                        vm.singleRoomStatus.status = ButtonStatus.STATUS.RESPONSE;
                        break;

                    case SPOT:
                        vm.spotStatus.status = ButtonStatus.STATUS.RESPONSE;
                        vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                        break;
                    default:
                        break;
                }

            } else if (status == CleanStatus.PAUSED) {
                // Only AUTO shows a paused button; pausing any other type leaves the buttons as
                // they are.
                switch (type) {
                    case AUTO:
                        vm.autoStatus.status = ButtonStatus.STATUS.PAUSE;
                        vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                        vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
                        break;
                    default:
                        break;
                }

            } else if (status == CleanStatus.HALTED) {
                // Resets the mode and charge buttons but not singleRoomStatus or the water
                // buttons.
                vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.goChargeStatus.status = ButtonStatus.STATUS.NORMAL;
            }
        }

        ChargeState chargStatus = model.getmChargeState();
        if (chargStatus != null) {
            // Applied last, and also when the clean state is null, so going to charge overrides
            // the cleaning highlights; singleRoomStatus is left as is.
            if (chargStatus == ChargeState.GOING) {

                vm.autoStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.borderStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.spotStatus.status = ButtonStatus.STATUS.NORMAL;
                vm.goChargeStatus.status = ButtonStatus.STATUS.RESPONSE;
                vm.waterLevelHigh.status = ButtonStatus.STATUS.NORMAL;
                vm.waterLevelMid.status = ButtonStatus.STATUS.NORMAL;
                vm.waterLevelLow.status = ButtonStatus.STATUS.NORMAL;
            }

        }

    }

    /**
     * The title comes from the first due consumable, else the first timed-out one, else the first
     * device error. The count adds device errors other than NO_ERROR and BATTERY_LOW to both
     * consumable list sizes. Example: one due consumable, errors [BATTERY_LOW] and one timed-out
     * consumable give a count of 2, so the more-warnings hint with 2 is shown. A single due
     * consumable alone shows its own title.
     */
    public void updateErrorTip(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        String titleStr = "";
        // 存在耗材需要清理,优先显示耗材需要清理的提示
        if (model.getmConsumableDue() != null && model.getmConsumableDue().size() > 0) {
            titleStr = Consumables_dg726Activity.initConsumeDueString(context, model.getmConsumableDue().get(0));
        } else if (model.getmConsumableTimeOut() != null && model.getmConsumableTimeOut().size() > 0) {
            titleStr = Consumables_dg726Activity.initConsumeTimeoutString(context, model.getmConsumableTimeOut().get(0));
        }

        if (model.getmDeviceError() != null && model.getmDeviceError().size() > 0) {

            // Set even when a consumable title takes precedence for the text.
            vm.error = model.getmDeviceError().get(0);
            if (TextUtils.isEmpty(titleStr)) {
                titleStr = DeviceErrUtil.getErrorTitleString(model.getmDeviceError().get(0), deviceClass);
            }

            // HOST_HANG leaves the status alone here but is still counted below.
            for (DeviceErr tempError : model.getmDeviceError()) {
                if (// HOST_HANG、无错误和低电不显示异常状态
                        tempError != DeviceErr.HOST_HANG
                                && tempError != DeviceErr.NO_ERROR
                                && tempError != DeviceErr.BATTERY_LOW) {
                    if (tempError != null) {
                        vm.status = context.getString(R.string.random_deebot_state_error);
                    }
                }

            }
        }
        // The count is used only when a title exists; with an empty title warnText keeps its empty
        // default whatever the count.
        int too_warning_size = 0;
        if (model.getmDeviceError() != null && model.getmDeviceError().size() > 0) {
            /**
             * 计算错误列表
             */
            for (DeviceErr tempError : model.getmDeviceError()) {
                if (// 无错误和低电不计入
                        tempError != DeviceErr.NO_ERROR
                                && tempError != DeviceErr.BATTERY_LOW) {
                    too_warning_size++;
                }

            }

        }

        if (model.getmConsumableTimeOut() != null) {
            too_warning_size += model.getmConsumableTimeOut().size();
        }
        if (model.getmConsumableDue() != null) {
            too_warning_size += model.getmConsumableDue().size();
        }

        // 有提示内容时,多条提示显示数量,否则显示提示内容
        if (!TextUtils.isEmpty(titleStr)) {
            if (too_warning_size > 1) {
                vm.warnText = context.getString(R.string.random_deebot_warn_hint_more, too_warning_size) + "  >";
            } else {
                vm.warnText = (titleStr + "  >");
            }
        }
    }

    /**
     * Decides whether the controller area accepts taps. A cleaning type in CLEANNING disables it;
     * PAUSED or HALTED, or any non-cleaning type, enable it. Other statuses keep the fresh
     * snapshot's true. Going to charge disables it last, overriding the clean state.
     */
    public void refreshControllerStatus(Context context, CommonDeviceModel model, CommonControllerVM vm) {
        // type为空的时候为异常状态,在type判断到时候没有验证
        CleanState cleanState = model.getmCleanState();

        if (cleanState != null) {
            if (cleanState.type == null && cleanState.status == null) {
                // type和status都为空,不处理
            } else {

                // type不为空;设置UI
                if (cleanState.type == CleanType.AUTO
                                || cleanState.type == CleanType.BORDER
                                || cleanState.type == CleanType.SPOT_AREA
                                || cleanState.type == CleanType.SPOT
                                || cleanState.type == CleanType.SINGLE_ROOM) {
                    if (cleanState.status == CleanStatus.CLEANNING) {
                        // 清扫的时候不允许点击
                        vm.isControllerClickable = false;
                    } else if (cleanState.status == CleanStatus.PAUSED
                            || cleanState.status == CleanStatus.HALTED) {
                        // 暂停,待命允许点击
                        vm.isControllerClickable = true;

                    }
                } else {
                    // 无状态运用默认情况
                    vm.isControllerClickable = true;

                }

            }
        }
        // 充电，在充电过程中不允许点击
        ChargeState chargStatus = model.getmChargeState();
        if (chargStatus == ChargeState.GOING) {
            vm.isControllerClickable = false;
        }
    }
}
