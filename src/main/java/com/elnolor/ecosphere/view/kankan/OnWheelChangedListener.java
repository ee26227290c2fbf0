package com.elnolor.ecosphere.view.kankan;

/**
 * Receives the wheel together with its value before and after a change.
 */
public interface OnWheelChangedListener {
    /**
     * 回调函数
     * wheel wheel view
     * oldValue old value
     * newValue new value
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
