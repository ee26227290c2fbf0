package com.elnolor.ecosphere.view.kankan;

/**
 * Receives the wheel and the index of the item that was clicked.
 */
public interface OnWheelClickedListener {
    /**
     * 回调
     * wheel wheel view
     * itemIndex 关注项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
