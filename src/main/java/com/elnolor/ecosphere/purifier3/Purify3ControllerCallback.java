/*
 * Declares one no-argument callback, onHide, with no result.
 */
package com.elnolor.ecosphere.purifier3;

public interface Purify3ControllerCallback {
    void onHide();
}
