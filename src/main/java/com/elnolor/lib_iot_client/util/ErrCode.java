/*
 * Collects the SDK's numeric error codes as public static int fields, each a distinct value from
 * 10000 to 10025, so callers can compare a reported code against a named constant.
 */
package com.elnolor.lib_iot_client.util;

/**
 * Codes 10000–10005 cover communication, result and server data, rmsg login and ctl send failures;
 * 10006–10019 mostly network setup, with 10012 meaning not logged in; 10020–10023 connection and
 * server errors; 10024 and 10025 image sequence requests. The fields are not final, so they can be
 * reassigned at runtime.
 */
public class ErrCode {
	/*** result数据错误 */
	public static int resultDataErr = 10001;
	/*** 通信错误 */
	public static int comErr = 10000;

	/*** 服务器返回的数据格式不正确 */
	public static int jsonDataErr = 10002;
	/*** rmsg登录失败 */
	public static int rmsgloginFail = 10003;
	/*** ctl 超时  */
	public static int ctlSendTimeout = 10004;
	/*** ctl 请求被取消  */
	public static int ctlSendCancle = 10005;
	/*** 配置网络超时 */
	public static int SmartConfigNetTimeout = 10006;
	/*** 未能添加到内部SSID的白名单-adduser错误 */
	public static int SmartConfigNetPermisionDenied_adduser = 10007;
	/*** 未能执行 设置访问控制 错误 */
	public static int SmartConfigNetPermisionDenied_SetAC = 10008;
	/*** 子网无法访问互联网 -校验MagicOK和SetAccessControl */
	public static int SmartConfigNetPermisionDenied_SetAccessControl = 10009;
	/*** 子网无法访问互联网 */
	public static int SmartConfigNetPermisionDenied_PingTimeOut = 10010;
	/*** 未能往客户端添加设备 */
	public static int SmartConfigNetPermisionDenied_AddDeviceFail = 10011;
	/*** 未登录 */
	public static int IOT_SDK_NOT_LOGIN = 10012;
	/*** 未搜索到您的扫地机 */
	public static int SmartConfigNet_Device_Not_Match = 10013;
	/*** 路由器连接失败 */
	public static int SmartConfigNet_SCM_ROUTER_CONNECT_FAIL = 10014;
	/*** 配置失败 */
	public static int SmartConfigNet_SCM_DEVICE_CONFIG_FAIL = 10015;
	/*** 连接失败 */
	public static int SmartConfigNet_Connect_Ap_FAIL = 10016;
	/*** 配置失败 */
	public static int SmartConfigNet_APM_DEVICE_CONFIG_FAIL = 10017;
	/*** 路由器连接失败 */
	public static int SmartConfigNet_APM_ROUTER_CONNECT_FAIL = 10018;
	/*** 当前定位信息遗失，请重试 */
	public static int SmartConfigNet_Scan_Wifi_FAIL = 10019;
	/*** 无法连接到服务器 */
	public static int NoConnectionError = 10020;
	/*** 网络连接失败 */
	public static int NetworkError = 10021;
	/*** 连接超时 */
	public static int TimeoutError = 10022;
	/*** 服务器数据错误 */
	public static int ServerError = 10023;
	/*** 其它图序列请求中，请稍后重试 */
	public static int ConfigAnotherRequestArr = 10024;
	/*** 图序列结束 */
	public static int ConfigRequestEnd = 10025;

}
