package com.elnolor.ecosphere.view.kankan;

/** This Interface defines general functionality for an adapter of data. */
public interface WheelAdapter {
    /**
     * @return the number of items in list
     */
    int getItemsCount();

    /**
     * @return the string value of the item at the specific index
     */
    String getItem(int index);

    /**
     * @return the maximum length of the text in this list
     */
    int getMaximumLength();
}
