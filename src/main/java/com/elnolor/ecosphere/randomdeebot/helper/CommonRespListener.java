package com.elnolor.ecosphere.randomdeebot.helper;

/**
 * Result callback for robot commands; ActionCommon only ever calls onSuccess.
 */
public interface CommonRespListener {
    /**
     * 执行成功
     *
     * @param data
     */
    void onSuccess(Object data);

    /**
     * 执行失败
     *
     * @param i
     * @param msg
     */
    void onFail(int i, String msg);
}
