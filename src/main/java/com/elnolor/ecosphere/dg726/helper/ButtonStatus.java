/*
 * Holds a button's display state from STATUS and whether it accepts taps, which defaults to true.
 */
package com.elnolor.ecosphere.dg726.helper;

public class ButtonStatus {

    public STATUS status;
    //是否可点击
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
