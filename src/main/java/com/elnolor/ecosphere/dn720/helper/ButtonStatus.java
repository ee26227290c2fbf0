/*
 * Mutable holder for a button's display status and whether it is enabled; enable defaults to true
 * and status to null.
 */
package com.elnolor.ecosphere.dn720.helper;

public class ButtonStatus {
    public STATUS status;
    public boolean enable = true;

    public ButtonStatus() {

    }

    public ButtonStatus(STATUS status, boolean enable) {
        this.status = status;
        this.enable = enable;

    }

    public enum STATUS {
        NORMAL, WATING, RESPONSE, PAUSE
    }
}
