/*
 * Receives the index of a purification point whose delete icon was tapped.
 */
package com.elnolor.ecosphere.purifier3;

public interface Purify3MapViewCallback {

    void onDeletePurifyPoint(int index);

}
