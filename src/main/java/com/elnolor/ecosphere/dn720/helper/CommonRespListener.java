/*
 * Callbacks for a command: waiting with its mode, success, or failure.
 */
package com.elnolor.ecosphere.dn720.helper;

public interface CommonRespListener {
    void onWaiting(ModeType type);

    void onSuccess(Object object);

    void onFail(int type, String info);
}
