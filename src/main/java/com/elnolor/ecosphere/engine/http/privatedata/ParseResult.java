/*
 * Carries the outcome of a parse: a success flag, an integer result type and a list of PrivateData
 * entries, each exposed through plain getters and setters.
 */
package com.elnolor.ecosphere.engine.http.privatedata;

import java.util.ArrayList;

public class ParseResult {

    private boolean parseSuccess;

    private int resultType;

    /**
     * Starts as an empty list, so getPrivDatas returns a non-null list until setPrivDatas replaces
     * it, possibly with null.
     */
    private ArrayList<PrivateData> privDatas = new ArrayList<PrivateData>();

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    public void setParseSuccess(boolean parseSuccess) {
        this.parseSuccess = parseSuccess;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public ArrayList<PrivateData> getPrivDatas() {
        return privDatas;
    }

    public void setPrivDatas(ArrayList<PrivateData> datas) {
        this.privDatas = datas;
    }
}
