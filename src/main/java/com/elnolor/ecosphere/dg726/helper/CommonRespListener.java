package com.elnolor.ecosphere.dg726.helper;

/**
 * 描述：
 * 指令响应回调
 */

public interface CommonRespListener {

    /**指令等待返回*/
    public void onWaiting(ModeType modeType);
    /**指令成功返回*/
    public void onSuccess(Object json_internal);

    /**指令失败返回*/
    public void onFail(int code, String error);
}
