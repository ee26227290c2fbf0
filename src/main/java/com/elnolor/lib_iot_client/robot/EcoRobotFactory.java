/*
 * Picks the concrete EcoAllRobot subclass for an IOTDeviceInfo and builds it from
 * IOTClient.getInstance(context), the device info and the context. There are two lookup paths:
 * when iotDeviceType is null the appLogicId string decides, and otherwise a switch on the enum
 * decides. Many device types share one implementation class. Callers must handle a null result,
 * which comes back for null info, an unmatched appLogicId or an enum value with no case.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

/**
* 工厂类
**/
public class EcoRobotFactory {
	/** 创建对应的EcoRobot实例
	@param deviceInfo 设备信息
	@param context 上下文
	@return EcoRobot 机器人对象 */
	public static EcoAllRobot createEcoRobot(IOTDeviceInfo deviceInfo,Context context){
		// Stays null unless a branch assigns it, and that null is what the method returns for any
		// device it does not recognise.
		EcoAllRobot robot = null;
		// Returning early keeps the later reads of deviceInfo.iotDeviceType and appLogicId from
		// throwing on null input.
		if(deviceInfo == null){
			return null;
		}
		
		// The equals calls are made on the string constants, so a null appLogicId matches no
		// branch and leaves robot null. For example, "DS_43" builds a DS3.
		if(deviceInfo.iotDeviceType == null){
			// This branch builds only DN3, DS3, Slim4 or D600, and several ids lead to the same
			// class: "DN_5" and "DN_3" both give DN3. A new id needs its own else-if here.
			if("DN_5".equals(deviceInfo.appLogicId)){
				robot = new DN3(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DN_3".equals(deviceInfo.appLogicId)){
				robot = new DN3(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DS_43".equals(deviceInfo.appLogicId)){
				robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DS_3".equals(deviceInfo.appLogicId)){
				robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DH_56".equals(deviceInfo.appLogicId)){
				robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DK_3".equals(deviceInfo.appLogicId)){
				robot = new Slim4(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DK_39".equals(deviceInfo.appLogicId)){
				robot = new Slim4(IOTClient.getInstance(context), deviceInfo, context);
			}
			else if("DO_3".equals(deviceInfo.appLogicId)){
				robot = new D600(IOTClient.getInstance(context), deviceInfo, context);
			}
		}else{
			// The null check above is required, because a switch on a null enum throws
			// NullPointerException. Stacked case labels fall through to one constructor call, so
			// ECO_DEVICE_DR930_China builds a DR930 just like ECO_DEVICE_DR930.
			switch (deviceInfo.iotDeviceType) {
				case ECO_DEVICE_IOTTestDevice:
					robot = new IOTTestDevice(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DR920:
					robot = new DR920(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// DG720 is also built for ECO_DEVICE_DD37, DD56, DD36 and DD35E further down, so a
				// change to DG720 affects all five types.
				case ECO_DEVICE_DG720:
					robot = new DG720(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DD37:
					robot = new DG720(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_SLIM:
					robot = new Slim(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DR930:
				case ECO_DEVICE_DR930_China:
					robot = new DR930(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// ECO_DEVICE_DM80i maps to DM81, while ECO_DEVICE_DM81_Pro has its own class,
				// DM81_Pro.
				case ECO_DEVICE_DM80i:
					robot = new DM81(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DE33:
					robot = new DE33(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DN622:
					robot = new DN622(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// DG622 is also reached from ECO_DEVICE_DH36 below.
				case ECO_DEVICE_DG622:
					robot = new DG622(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DH43:
					robot = new DH43(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_Mini2:
					robot = new Mini2(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DR95_International:
					robot = new DR95a(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DH36:
					robot = new DG622(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DD30:
					robot = new DD30(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// ChaoBao3 covers these three labels and also ECO_DEVICE_DB53.
				case ECO_DEVICE_CHAOBAO3:
				case ECO_DEVICE_D36S:
				case ECO_DEVICE_DB30:
					robot = new ChaoBao3(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DM81_Pro:
					robot = new DM81_Pro(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DH45:
					robot = new DH45(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_AA30:
					robot = new AA30(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DD56:
					robot = new DG720(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DD53:
					robot = new DD53(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// DN720 is also built for ECO_DEVICE_DEEBOT_OZMO_600.
				case ECO_DEVICE_DN720:
					robot = new DN720(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// DG726 is also built for ECO_DEVICE_OZMO601.
				case ECO_DEVICE_DG726:
					robot = new DG726(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DB53:
					robot = new ChaoBao3(IOTClient.getInstance(context), deviceInfo, context);
				break;
				// DF35 serves five types: DF35, DF43, DF45 and the two CEN cases right after.
				case ECO_DEVICE_DF35:
				case ECO_DEVICE_DF43:
				case ECO_DEVICE_DF45:
					robot = new DF35(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_CEN558:
				case ECO_DEVICE_CEN556:
					robot = new DF35(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DD36:
					robot = new DG720(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DD35E:
					robot = new DG720(IOTClient.getInstance(context), deviceInfo, context);
					break;
				// DE5G has three separate cases, this one, the six-label group and the
				// International one, and all of them build the same class.
				case ECO_DEVICE_DE5G:
					robot = new DE5G(IOTClient.getInstance(context), deviceInfo, context);	
				break;
				case ECO_DEVICE_DG36_JB:
				case ECO_DEVICE_DG3G_JB:
				case ECO_DEVICE_DE53:
				case ECO_DEVICE_DT88:
				case ECO_DEVICE_DC68:
				case ECO_DEVICE_DM65:
					robot = new DE5G(IOTClient.getInstance(context), deviceInfo, context);
				break;
				case ECO_DEVICE_DE5G_International:
					robot = new DE5G(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DEEBOT_OZMO_600:
					robot = new DN720(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DT87G:
					robot = new DT87G(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DN79S:
				case ECO_DEVICE_DN79T:
					robot = new DN79S(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_OZMO601:
					robot = new DG726(IOTClient.getInstance(context), deviceInfo, context);
					break;
					
				// DS3 is also built for ECO_DEVICE_DS43, DH56, DS35 and DS36 below, and for the
				// appLogicId values "DS_43", "DS_3" and "DH_56".
				case ECO_DEVICE_DS37:
				case ECO_DEVICE_D705:
				case ECO_DEVICE_D710:
				case ECO_DEVICE_D715:
					robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
					break;
					
				// Slim4 and Slim4_intl are distinct classes, so the two Intl-style types below get
				// different behaviour from these.
				case ECO_DEVICE_SLIM4:
				case ECO_DEVICE_DK39:
					robot = new Slim4(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DN3:
				case ECO_DEVICE_DN2:
				case ECO_DEVICE_DN2_Intl:
				case ECO_DEVICE_DN30:
				case ECO_DEVICE_DN39:
				case ECO_DEVICE_DN55:
				case ECO_DEVICE_DN55_Intl:
					robot = new DN3(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_SLIM4_Intl:
				case ECO_DEVICE_SLIM11:
					robot = new Slim4_intl(IOTClient.getInstance(context), deviceInfo, context);
					break;
				// D600 backs these five types and ECO_DEVICE_D600, and also the appLogicId "DO_3".
				case ECO_DEVICE_DO3:
				case ECO_DEVICE_D500:
				case ECO_DEVICE_D501:
				case ECO_DEVICE_D502:
				case ECO_DEVICE_D505:	
					robot = new D600(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_D600:
					robot = new D600(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_A680:
				case ECO_DEVICE_A660:
				case ECO_DEVICE_A670:
					robot = new A680(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DS43:
					robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DH56:
					robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
					break;
				case ECO_DEVICE_DS35:
				case ECO_DEVICE_DS36:
					robot = new DS3(IOTClient.getInstance(context), deviceInfo, context);
					break;
				// An enum value without a case leaves robot null rather than falling back to a
				// default class.
				default:
				break;
			}
		}
		// May be null, as noted above, so callers must check before using the robot.
		return robot;
	}
}
