package com.elnolor.ecosphere.network.bean.common;

import java.io.Serializable;

/**
 * Data of common/checkVersion. r: 0 no update, 1 optional, 2 forced; v the version; c the notes.
 */
public class CheckVersion implements Serializable {
    private int r;
    private String v;
    private String c;

    public int getR() {
        return r;
    }

    public String getV() {
        return v;
    }

    public String getC() {
        return c;
    }
}
