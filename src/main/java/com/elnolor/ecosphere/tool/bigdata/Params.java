package com.elnolor.ecosphere.tool.bigdata;

import java.util.List;

/**
 * Gson bean of an event's argument list: {"params":[...]}.
 */
public class Params {
    private List<String> params;

    public List<String> getParams() {
        return params;
    }
}
