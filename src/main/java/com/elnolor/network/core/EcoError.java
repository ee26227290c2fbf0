/*
 * Error type carrying a server error code and description, plus the string codes the server
 * returns. Codes are compared as strings; success is "0000", which HttpResultFunc checks, and
 * "0005" triggers the clock resync and retry in SigningInterceptor.
 */
package com.elnolor.network.core;

public class EcoError extends NetworkError {


    /**
     * 公用错误码
     */
    public static final String ERR_COMMON = "0001";

    public static final String ERR_INTERFACE_AUTH = "0002"; //接口授权失败

    public static final String ERR_PARAM_INVALID = "0003"; //参数错误

    public static final String ERR_TOKEN_INVALID = "0004"; //token无效

    /**
     * On this code SigningInterceptor adopts the server's "time" value and resends once.
     */
    public static final String ERR_TIMESTAMP_INVALID = "0005"; //传入的时间戳无效

    public static final String ERR_USER_NOT_ACTIVATED = "1003"; //用户未激活

    public static final String ERR_USER_DISABLE = "1004"; //用户已冻结

    public static final String ERR_PWD_WRONG = "1005"; //密码错误

    public static final String ERR_ACTIVATE_TOKEN_TIMEOUT = "1006"; //激活码已失效

    public static final String ERR_RESET_PWD_TOKEN_TIMEOUT = "1007"; //重置密码链接已失效

    /**
     * 错误格式的邮箱，合法性校验
     */
    public static final String ERR_WRONG_EMAIL_ADDRESS = "1008"; //邮箱账号格式不对

    /**
     * 错误格式的密码
     */
    public static final String ERR_WRONG_PWD_FROMATE = "1009"; //邮箱密码格式错误

    /**
     * 两次输入的密码不一致
     */
    public static final String ERR_WRONG_COMFIRM_PWD = "10010"; //密码和确认密码不一致

    public static final String ERR_DEFAULT = "9000";
    /**
     * 邮箱被占用
     */
    public static final String ERR_EMAIL_USED = "1001";

    /**
     * 邮箱不存在
     */
    public static final String ERR_EMAIL_NON_EXIST = "1002";

    /**
     * 邮箱发送超过上限
     */
    public static final String ERR_EMAIL_SEND_TIME_LIMIT = "1011";

    /**
     * Sets the code and desc fields inherited from NetworkError directly.
     */
    public EcoError(String code, String desc) {
        super();
        this.code = code;
        this.desc = desc;
    }
}
