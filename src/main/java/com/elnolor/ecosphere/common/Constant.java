/*
 * Shared constants for the app: a connect timeout of 20000, server URLs, two-digit codes for robot
 * clean log actions, and the nested response codes for interface replies. Fields of an interface
 * are implicitly public, static and final, so the repeated modifiers change nothing.
 */
package com.elnolor.ecosphere.common;

/**
 * 接口地址
 */
public interface Constant {
	/**
	 * 连接超时时间
	 */
	static final int TIMEOUT = 20000;

		public static final String DEVICE_NEED_IP = "203.0.113.10";

	static final String APPTYPE = "1";
	/**
	 * 外网
	 */
		static final String WEB_BASE_URL = "http://app-server.example:8082/ESTCloud/";

	/**
	 * This URL repeats the base address in full, so changing WEB_BASE_URL does not change it.
	 */
	static final String Cloud_OperationLog = "http://app-server.example:8082/ESTCloud/Cloud_OperationLog";

	/**
	 * Built from WEB_BASE_URL when the constant is initialised, so it follows any change to the
	 * base address.
	 */
	static final String ROBOT_CLEAN_CONTINUEDTIME = WEB_BASE_URL + "ESTCloud_RobotCleanContinuedTime";

	// 机器人清扫日志
	public static final String LOG_FORWARD = "01"; // 前进
	/**
	 * Log codes are zero-padded two-digit strings from "01" to "16", so they must be compared as
	 * strings: "1" does not match LOG_FORWARD.
	 */
	public static final String LOG_TURNAROUND = "02"; // 掉头
	public static final String LOG_BACK = "03"; // 后退
	public static final String LOG_TURNLEFT = "04"; // 左转
	public static final String LOG_TURNRIGHT = "05"; // 右转
	public static final String LOG_SUSPENSION = "06"; // 暂停
	public static final String LOG_TURNCHANGE = "07"; // 转换模式
	public static final String LOG_AUTO_CLEAN = "08"; // 自动清扫
	public static final String LOG_SINGLE = "09"; // 单次模式
	public static final String LOG_SPOT = "10"; // 定点模式
	public static final String LOG_AREA_CLEAN = "11"; // 区域清扫
	public static final String LOG_APPOINTMENT_HOUSE_CLEAN = "12"; // 预约清扫
	public static final String LOG_REGULARLY_CLEAN = "13"; // 定时清扫
	public static final String LOG_BORDER_CLEAN = "14"; // 沿边清扫
	public static final String LOG_SUCTION_STANDARD = "15"; // 标准吸力
	public static final String LOG_SUCTION_STRONG = "16"; // 强力吸力

	/**
	 * Two separate code families: four-digit codes for interface results, and single-digit codes
	 * for JSON replies.
	 */
	public interface Code {
		// 接口错误响应信息
		public static final String CORRECT_CODE = "0000"; // 成功
		/**
		 * The leading digit groups the four-digit codes: 0 for success and business errors, 1 for
		 * system or interface errors, and 2 for parameter errors.
		 */
		public static final String ERR_CODE_BUSINESS_PROCESS = "0001"; // 业务处理出错
		public static final String ERR_CODE_SYSTEM_EXCEPTION = "1001"; // 系统异常
		public static final String ERR_CODE_INTERFACE_AUTHENTICATION_FAILED = "1002"; // 接口认证失败
		public static final String ERR_CODE_INTERFACE_NOT_EXIST = "1003"; // 接口不存在
		public static final String ERR_CODE_MANDATORY_PARAMAMETER_IS_EMPTY = "2001"; // 必传参数为空
		public static final String ERR_CODE_PARAMAMETER_EXCEPTION = "2002"; // 参数异常

		// 接口错误响应信息Json
		public static final String JSON_CORRECT_CODE = "1"; // 成功
		/**
		 * In the JSON family, "1" means success and "0" means failure, the opposite of
		 * CORRECT_CODE's all-zero form.
		 */
		public static final String JSON_ERROR_CODE = "0"; // 失败
	}

}
