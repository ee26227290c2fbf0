/*
 * Mutable display state of one button: a visual STATUS plus an enable flag, by default NORMAL and
 * enabled.
 */
package com.elnolor.ecosphere.randomdeebot.helper;

public class ButtonStatus {

    public ButtonStatus(STATUS status, boolean enable) {
        this.status = status;
        this.enable = enable;
    }

    public enum STATUS {
        NORMAL,
        PRESSED,
        WATING
    }

    public STATUS status = STATUS.NORMAL;
    public boolean enable = true;

    public ButtonStatus() {
    }


}
