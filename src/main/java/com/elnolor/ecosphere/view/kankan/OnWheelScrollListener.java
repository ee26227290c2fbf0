package com.elnolor.ecosphere.view.kankan;

/**
 * Gives a start and a finish callback around each scrolling run of a wheel.
 */
public interface OnWheelScrollListener {
    
    /**
     * 滚动开始
     * wheel wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚动结束
     * wheel wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
