/*
 * A Slim4 variant that changes the LocateMe sound and adds charge status, clean logs fetched from
 * the server, and two pairs of language get/set calls. Most calls go straight to the inherited
 * ecoRobotProtocol, and clean logs come through a new CleanDataUtil keyed by the device serial
 * number and resource.
 */
package com.elnolor.lib_iot_client.robot;

import android.content.Context;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;

import java.util.ArrayList;

public class DS3 extends Slim4 {

	public DS3(IOTClient iotClient,IOTDeviceInfo iotDeviceInfo,Context context){
		super(iotClient, iotDeviceInfo, context);
	}
	
	@Override
	public void LocateMe(final EcoRobotResponseListener<Object> ecoRobotResponseListener){
		// Locating plays a sound on the robot; "30" is passed unchanged as the sound argument.
		ecoRobotProtocol.PlaySound_Protocol("30", ecoRobotResponseListener);
	}

	@Override
	public void GetChargeSt(final EcoRobotResponseListener<ChargeSt> ecoRobotResponseListener){
		ecoRobotProtocol.GetChargeSt(ecoRobotResponseListener);
	}

	@Override
	public void GetCleanLogsFromServer(EcoRobotResponseListener<ArrayList<CleanLog>> ecoRobotResponseListener) {
		// A new CleanDataUtil is built on each call from the inherited context; the logs come from
		// the server for this device's sn and resource, not from the robot.
		CleanDataUtil cleanDataUtil = new CleanDataUtil(context);
		cleanDataUtil.GetCleanLogsFromServer(getIotDeviceInfo().sn,getIotDeviceInfo().resource,ecoRobotResponseListener);
	}

	@Override
	public void GetLastCleanLogFromServer(EcoRobotResponseListener<CleanLog> ecoRobotResponseListener) {
		// Same server lookup as above, returning only the latest log.
		CleanDataUtil cleanDataUtil = new CleanDataUtil(context);
		cleanDataUtil.GetLastCleanLogFromServer(getIotDeviceInfo().sn,getIotDeviceInfo().resource,ecoRobotResponseListener);
		
	}

	@Override
	public void GetLanguages(
			EcoRobotResponseListener<ArrayList<DeviceLanguageConfig>> ecoRobotResponseListener) {
		ecoRobotProtocol.GetLanguages_Protocol(ecoRobotResponseListener);
	}

	@Override
	public void GetActiveLanguage(
			EcoRobotResponseListener<Language> ecoRobotResponseListener) {
		ecoRobotProtocol.GetActiveLanguage_Protocol(ecoRobotResponseListener);
	}

	@Override
	public void SetActiveLanguage(Language language,
			EcoRobotResponseListener<Object> ecoRobotResponseListener) {
		ecoRobotProtocol.SetActiveLanguage_Protocol(language,ecoRobotResponseListener);
	}
	
	@Override
	public void GetActiveLang(final EcoRobotResponseListener<ActiveLanguage> ecoRobotResponseListener){
		// A second language API alongside GetActiveLanguage, which uses ActiveLanguage instead of
		// Language.
		ecoRobotProtocol.GetActiveLang_Protocol(ecoRobotResponseListener);
	}
	
	@Override
	public void SetActiveLang(ActiveLanguage activeLanguage,final EcoRobotResponseListener<Object> ecoRobotResponseListener){
		ecoRobotProtocol.SetActiveLang_Protocol(activeLanguage, ecoRobotResponseListener);
		
	}
	
	
}
