/*
 * Wraps a List of OperationLog. The no-arg constructor leaves the list null, and the other
 * constructor stores the list it is given.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.elnolor.ecosphere.dbdao.OperationLog;

import java.util.List;

public class OperationLogList {

    private List<OperationLog> OperationLogList;

    public OperationLogList(List<OperationLog> operationLogList) {
        super();
        OperationLogList = operationLogList;
    }

    public OperationLogList() {
        super();
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it are seen by this
     * holder.
     */
    public List<OperationLog> getOperationLog() {
        return OperationLogList;
    }

    public void setOperationLog(List<OperationLog> logList) {
        this.OperationLogList = logList;
    }

}
