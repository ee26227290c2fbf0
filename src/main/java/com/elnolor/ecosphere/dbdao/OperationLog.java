/*
 * Holds one operation-log record as eleven nullable strings with no key field; OperationLogDao
 * maps the fields in declaration order to the columns of the OPERATION_LOG table. An object is
 * built whole by the all-argument constructor when a row is read, or filled through the setters
 * when the DAO refreshes an existing instance. Only Account must be non-null to be stored, because
 * the table declares it NOT NULL and the DAO binds it without a null check. Every other field may
 * stay null and is stored as NULL.
 */
package com.elnolor.ecosphere.dbdao;

public class OperationLog {
    /** 公网账号 */
    private String Account;

    /** 机器类型 */
    private String RobotType;

    /** 机器序列号 */
    private String RobotNo;

    /** 机器操作栏目 */
    private String OperationType;

    /** 省会 */
    private String Province;

    /** 市 */
    private String City;

    /** Area */
    private String Area;

    /** 手机操作系统类型 */
    private String AppType;

    /** 手机操作系统版本 */
    private String AppVersion;

    /** 操作时间 */
    private String OperationDate;

    /** 操作备注 */
    private String Remark;

    public OperationLog() {
    }

    /**
     * Parameter order must match the column order, because the DAO passes columns 0 to 10 by
     * position; swapping two arguments still compiles and silently mixes up the columns.
     */
    public OperationLog(String Account, String RobotType, String RobotNo, String OperationType, String Province, String City, String Area, String AppType, String AppVersion, String OperationDate, String Remark) {
        this.Account = Account;
        this.RobotType = RobotType;
        this.RobotNo = RobotNo;
        this.OperationType = OperationType;
        this.Province = Province;
        this.City = City;
        this.Area = Area;
        this.AppType = AppType;
        this.AppVersion = AppVersion;
        this.OperationDate = OperationDate;
        this.Remark = Remark;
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

    /** 机器操作栏目 */
    public String getOperationType() {
        return OperationType;
    }

    /** 机器操作栏目 */
    public void setOperationType(String OperationType) {
        this.OperationType = OperationType;
    }

    /** 省会 */
    public String getProvince() {
        return Province;
    }

    /** 省会 */
    public void setProvince(String Province) {
        this.Province = Province;
    }

    /** 市 */
    public String getCity() {
        return City;
    }

    /** 市 */
    public void setCity(String City) {
        this.City = City;
    }

    /** Area */
    public String getArea() {
        return Area;
    }

    /** Area */
    public void setArea(String Area) {
        this.Area = Area;
    }

    /** 手机操作系统类型 */
    public String getAppType() {
        return AppType;
    }

    /** 手机操作系统类型 */
    public void setAppType(String AppType) {
        this.AppType = AppType;
    }

    /** 手机操作系统版本 */
    public String getAppVersion() {
        return AppVersion;
    }

    /** 手机操作系统版本 */
    public void setAppVersion(String AppVersion) {
        this.AppVersion = AppVersion;
    }

    /** 操作时间 */
    public String getOperationDate() {
        return OperationDate;
    }

    /** 操作时间 */
    public void setOperationDate(String OperationDate) {
        this.OperationDate = OperationDate;
    }

    /** 操作备注 */
    public String getRemark() {
        return Remark;
    }

    /** 操作备注 */
    public void setRemark(String Remark) {
        this.Remark = Remark;
    }

}
