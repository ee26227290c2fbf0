/*
 * Contract between the controller screen and its presenter. The View is told when the device goes
 * offline, receives error, due-consumable and timed-out-consumable lists, and gets water box info
 * and notice text. The Presenter turns user input into device commands.
 */
package com.elnolor.ecosphere.dn720.helper;

import android.content.Context;
import android.os.Handler;

import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

/**
 * controller与presenter交互接口
 */
public interface ControllerContact {
    /**
     * Receives results pushed from the presenter; the three error-tip lists arrive together in one
     * call.
     */
    interface View extends BaseView<Presenter> {
        void onOffline();

        void updateErrorTip(ArrayList<DeviceErr> dn720ErrorList, ArrayList<ComponentType> consumeDueList, ArrayList<ComponentType> consumeTimeoutList);

        void onWaterBoxInfo(String info);

        void onNoticeTip(String tip);
    }

    interface Presenter extends BasePresenter {
        /**
         * The four directional moves take a Handler rather than a result listener.
         */
        void performTop(Context mContext, Handler mHandler);

        void performBottom(Context mContext, Handler mHandler);

        void performLeft(Context mContext, Handler mHandler);

        void performRight(Context mContext, Handler mHandler);

        /**
         * Speed, mode and go-charge actions take a first-click flag and report waiting, success or
         * failure through the listener.
         */
        void performStrong(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        void performStandard(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        void performAuto(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        void performBorder(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        void performSpot(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        void performSingleRoom(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        void performGoCharge(Context mContext, boolean isFirstClick, CommonRespListener mPerformListener);

        /**
         * The isHalt flag selects halting as opposed to another kind of stop.
         */
        void performStop(Context mContext, Handler mHandler, boolean isHalt);
    }
}
