/*
 * Wraps a List of TimedTask. The no-arg constructor leaves it null, and the other constructor
 * stores the given list reference without copying it.
 */
package com.elnolor.ecosphere.xianbot.entity;

import com.elnolor.ecosphere.dbdao.TimedTask;

import java.util.List;

public class TimedTaskList {

    public TimedTaskList() {
        super();
    }

    public TimedTaskList(List<TimedTask> timedTaskList) {
        super();
        this.timedTaskList = timedTaskList;
    }

    public List<TimedTask> getTimedTaskList() {
        return timedTaskList;
    }

    public void setTimedTaskList(List<TimedTask> timedTaskList) {
        this.timedTaskList = timedTaskList;
    }

    /**
     * Declared after the methods that use it, which is legal in Java because fields are visible
     * throughout the class.
     */
    private List<TimedTask> timedTaskList;
}
