/*
 * Holds one timed-task setting as ten nullable strings with no key field, built either all at once
 * through the constructor or one field at a time through the setters. Every value is kept as text,
 * including the start and end times and the week date, so nothing here checks or converts a time
 * or date format. Each getter returns whatever the caller stored, unchanged. The class has no
 * behaviour beyond these accessors and holds no references to other objects.
 */
package com.elnolor.ecosphere.dbdao;

public class TimedTask {
    /** 公网账号 */
    private String Account;

    /** 机器类型 */
    private String RobotType;

    /** 机器序列号 */
    private String RobotNo;

    /** 功能编号 */
    private String FunctionNo;

    /** 功能设置名称 */
    private String FunctionSetName;

    /** 功能设置状态 */
    private String FunctionSetState;

    /** 功能开始使用时间 */
    private String StartTime;

    /** 功能停止使用时间 */
    private String EndTime;

    /** 操作备注 */
    private String Remark;

    /** 功能使用日期 */
    private String WeekDate;

    public TimedTask() {
    }

    /**
     * Takes its ten values by position in field declaration order; every parameter is a String, so
     * swapping two, such as StartTime and EndTime, still compiles and stores each value in the
     * wrong field.
     */
    public TimedTask(String Account, String RobotType, String RobotNo, String FunctionNo, String FunctionSetName, String FunctionSetState, String StartTime, String EndTime, String Remark, String WeekDate) {
        this.Account = Account;
        this.RobotType = RobotType;
        this.RobotNo = RobotNo;
        this.FunctionNo = FunctionNo;
        this.FunctionSetName = FunctionSetName;
        this.FunctionSetState = FunctionSetState;
        this.StartTime = StartTime;
        this.EndTime = EndTime;
        this.Remark = Remark;
        this.WeekDate = WeekDate;
    }

    /** 公网账号 */
    public String getAccount() {
        return Account;
    }

    /** 公网账号 */
    public void setAccount(String Account) {
        this.Account = Account;
    }

    /** 机器类型 */
    public String getRobotType() {
        return RobotType;
    }

    /** 机器类型 */
    public void setRobotType(String RobotType) {
        this.RobotType = RobotType;
    }

    /** 机器序列号 */
    public String getRobotNo() {
        return RobotNo;
    }

    /** 机器序列号 */
    public void setRobotNo(String RobotNo) {
        this.RobotNo = RobotNo;
    }

    /** 功能编号 */
    public String getFunctionNo() {
        return FunctionNo;
    }

    /** 功能编号 */
    public void setFunctionNo(String FunctionNo) {
        this.FunctionNo = FunctionNo;
    }

    /** 功能设置名称 */
    public String getFunctionSetName() {
        return FunctionSetName;
    }

    /** 功能设置名称 */
    public void setFunctionSetName(String FunctionSetName) {
        this.FunctionSetName = FunctionSetName;
    }

    /** 功能设置状态 */
    public String getFunctionSetState() {
        return FunctionSetState;
    }

    /** 功能设置状态 */
    public void setFunctionSetState(String FunctionSetState) {
        this.FunctionSetState = FunctionSetState;
    }

    /** 功能开始使用时间 */
    public String getStartTime() {
        return StartTime;
    }

    /** 功能开始使用时间 */
    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    /** 功能停止使用时间 */
    public String getEndTime() {
        return EndTime;
    }

    /** 功能停止使用时间 */
    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    /** 操作备注 */
    public String getRemark() {
        return Remark;
    }

    /** 操作备注 */
    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

    /** 功能使用日期 */
    public String getWeekDate() {
        return WeekDate;
    }

    /** 功能使用日期 */
    public void setWeekDate(String WeekDate) {
        this.WeekDate = WeekDate;
    }

}
