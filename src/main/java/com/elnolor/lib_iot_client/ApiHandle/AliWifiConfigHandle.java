/*
 * Starts and stops Wi-Fi provisioning of a device through the shared AddDeviceBiz singleton from
 * the Alibaba device-center library. The flow runs in three steps. startAddDevice first stops any
 * earlier run, then registers the device's product key and a broadcast link type, then starts
 * adding the device. Once the library reports that the prepare stage is done, the callback
 * supplies the SSID and password. The final result reaches the caller's IOTCommonListener as a
 * readable success or failure string.
 */
package com.elnolor.lib_iot_client.ApiHandle;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.elnolor.lib_iot_client.APIHandle;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.SLog;

/**
 * 阿里接入设备处理
 */
public class AliWifiConfigHandle extends APIHandle {


    public AliWifiConfigHandle(Context context) {
        super(context);
    }


    /**
     * 开始配网
     */
    public void startAddDevice(String productKey, final String ssid, final String
            pass, final IOTCommonListener<String> commonListener) {
        // Because AddDeviceBiz is a singleton, a run still in progress would share state with this
        // one, so it is stopped before the new DeviceInfo is set.
        stop();
        //设置设备信息
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = productKey;
        // The link type is fixed, so every run uses broadcast provisioning whatever the product
        // key.
        deviceInfo.linkType = "ForceAliLinkTypeBroadcast";
        //AddDeviceBiz单例模式  设置配网参数  Deviceinfo
        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        //AddDeviceBiz单例模式  接入设备
        AddDeviceBiz.getInstance().startAddDevice(context, new IAddDeviceListener() {
            //预配网接口调用返回，正在配网中 等待联网 参数为阶段
            @Override
            public void onProvisionPrepare(int stage) {
                //AddDeviceBiz单例模型 配网设置参数 ssid 密码 广播播放时长
                AddDeviceBiz.getInstance().toggleProvision(ssid, pass,180);
                // The Wi-Fi credentials are only handed over here, after the prepare stage, so
                // they are not sent before the library is ready for them.
                SLog.d("AliLogin", "开始ali smart配网");
            }

            //配网进度上报
            @Override
            public void onProvisioning() {

            }

            //预配网结果
            @Override
            public void onPreCheck(boolean result, DCErrorCode error) {

            }

            //配网结果返回  成功和失败
            @Override
            public void onProvisionedResult(boolean isSuccess, DeviceInfo deviceInfo,
                                            DCErrorCode error) {
                SLog.d("AliLogin", "结束ali\u3000smart配网");
                // The builder stays empty when the library passes no deviceInfo or error, so the
                // caller then gets only the bare success or failure text.
                StringBuilder builder = new StringBuilder();
                // A success reaches the caller through onSuccess, a failure through onFail.
                if (isSuccess) {
                    // A success may still come with a null DeviceInfo, in which case the product
                    // key and device name are left out of the message.
                    if (deviceInfo != null) {
                        builder.append(",productKey:" + deviceInfo.productKey +
                                ",deviceName:" + deviceInfo.deviceName);

                    }
                    commonListener.onSuccess("配网成功" + builder.toString());
                } else {
                    if (error != null) {
                        builder.append(",code:" + error.code + ",msg:" + error.msg);
                    }
                    // Every failure is mapped to the single code ErrCode.comErr; the library's own
                    // code and msg appear only inside the text.
                    commonListener.onFail(ErrCode.comErr, "配网失败" + builder.toString());
                }
            }

            @Override
            public void onProvisionStatus(ProvisionStatus status) {

            }
        });
    }

    /**
     * 停止配网
     */
    public void stop() {
        // Used both to cancel a run on request and at the start of startAddDevice.
        AddDeviceBiz.getInstance().stopAddDevice();
    }

}
