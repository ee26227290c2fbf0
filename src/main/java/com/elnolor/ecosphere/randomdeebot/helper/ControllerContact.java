/*
 * Pairs a controller screen with its presenter. View adds offline, notice and error-list callbacks
 * to a BaseView typed with this Presenter. Presenter adds clean-mode, charge and speed commands
 * that answer through a CommonRespListener, plus direction commands that take a Handler instead of
 * a listener.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

import android.content.Context;
import android.os.Handler;

import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;

public interface ControllerContact {
    interface View extends BaseView<ControllerContact.Presenter> {


        void onNoticeTip(String ok);

        void onOffline();

        void updateErrorTip(ArrayList<DeviceErr> errs, ArrayList<ComponentType> dues, ArrayList<ComponentType> outs);
    }

    interface Presenter extends BasePresenter {


        void performAuto(Context context, boolean b, CommonRespListener miRespListener);

        void performGoCharge(Context mContext, boolean b, CommonRespListener miRespListener);

        void performSpot(Context context, boolean b, CommonRespListener miRespListener);

        void performSingleRoom(Context context, boolean b, CommonRespListener miRespListener);

        void performBorder(Context context, boolean b, CommonRespListener miRespListener);

        void performTop(Context context, Handler mHandler);

        void performRight(Context context, Handler mHandler);

        void performBottom(Context context, Handler mHandler);

        void performLeft(Context context, Handler mHandler);

        /**
         * Only this direction command also takes a cancel flag next to the Handler.
         */
        void performStop(Context context, Handler mHandler, boolean cancel);

        void performStrong(Context context, boolean b, CommonRespListener listener);

        void performStandard(Context context, boolean b, CommonRespListener listener);
    }


}
