/*
 * Declares the contract between the console's presenter and view. The presenter sends mode,
 * suction, stop, movement and go-charge commands, and the view receives error tips, offline
 * notice, water box info and notice text.
 */
package com.elnolor.ecosphere.dg726.helper;

import android.content.Context;
import android.os.Handler;

import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

/**
 * 描述：
 * 控制台 合约类
 */

public interface ControllerContact {

    interface Presenter extends BasePresenter {
        /**
         * Commands with need_response take a CommonRespListener that reports waiting, success or
         * failure.
         */
        void performAuto(Context context, boolean need_response, CommonRespListener comm_listener);
        void performSpot(Context context, boolean need_response, CommonRespListener comm_listener);
        void performBorder(Context context, boolean need_response, CommonRespListener comm_listener);
        void performSingleRoom(Context context, boolean need_response, CommonRespListener comm_listener);

        void performStrong(Context context, boolean need_response, CommonRespListener comm_listener);
        void performStandard(Context context, boolean need_response, CommonRespListener comm_listener);

        /**
         * Stop and the four move commands take a Handler instead of a response listener.
         */
        void performStop(Context context, Handler mHandler, boolean need_response);
        void performLeft(Context context, Handler mHandler);
        void performRight(Context context, Handler mHandler);
        void performTop(Context context, Handler mHandler);
        void performBottom(Context context, Handler mHandler);
        void performGoCharge(Context context, boolean need_response, CommonRespListener comm_listener);
    }
    interface View extends BaseView<Presenter> {
        void updateErrorTip(ArrayList<DeviceErr> deviceErrList, ArrayList<ComponentType> consumableTimeOut, ArrayList<ComponentType> consumableDue);

        void onOffline();

        void onWaterBoxInfo(String szWaterBoxInfo);

        void onNoticeTip(String reason);

    }
}
