/*
 * Gives empty bodies to the DeebotManager.DeebotListener callbacks listed here, so a subclass can
 * override only the events it cares about and silently ignore the rest. No state is kept, and each
 * callback returns without doing anything. The callbacks cover charger and clean status,
 * permission and offline notices, operation results, schedules, battery, firmware, errors, clean
 * records, consumable life, map points and clean pictures.
 */
package com.elnolor.ecosphere.xianbot.deebotmanager;

import com.elnolor.ecosphere.manager.device.CleanRecord;
import com.elnolor.ecosphere.manager.device.CleanScheduleInfo;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.info.DeebotInfo;

import java.util.ArrayList;

/**
 * Declared abstract even though it has no abstract members, so a listener must be a subclass that
 * overrides the callbacks it needs.
 */
public abstract class AbstractDeebotListener implements DeebotManager.DeebotListener {

	@Override
	public void onGetChargerStatus(DeebotInfo.ChargerStatus chargeStatus) {
		
	}

	@Override
	public void onGetCleanStatus(DeebotInfo.CleanStatus cleanStatus) {
		
	}

	@Override
	public void onNoUsePermission() {
		
	}

	@Override
	public void onOffline() {
		
	}

	@Override
	public void onOperateFail() {
		
	}

	@Override
	public void onOperateSuccess() {
		
	}

	@Override
	public void onReceiveMessage(String msg) {
		
	}

	@Override
	public void onGetSchdules(ArrayList<CleanScheduleInfo> schdules) {
		
	}

	@Override
	public void onDelSchduleSuccess() {
		
	}

	@Override
	public void onModSchduleSuccess() {
		
	}

	@Override
	public void onAddSchduleSuccess() {
		
	}

	@Override
	public void onSchduleErr(DeebotManager.SchduleErr schduleErr) {
		
	}

	@Override
	public void onGetCleanReport(DeebotManager.CleanType cleanType, DeebotManager.CleanSpeed cleanSpeed) {
		
	}

	@Override
	public void onGetBattery(int battery) {
		
	}

	@Override
	public void onGetCleanPicture(String filename, String hourmin,
			String power) {
		
	}

	@Override
	public void onGetFirmwareVersion(String firmwareVersion) {
		
	}

	@Override
	public void onGetErrMessage(String err, String errInfo) {
		
	}

	/**
	 * By default a failed return to the charger is dropped with no retry or report, unless a
	 * subclass overrides this.
	 */
	@Override
	public void onFailToFindChargeSlot() {
		// 如果回充失败
		
	}

	/**
	 * Exceptions passed here are swallowed unless a subclass overrides this to log or report them.
	 */
	@Override
	public void onContextCastException(Exception e) {
		
	}

	@Override
	public void onFailBackCharegeForBorderClean() {
		//如果回充失败
		
	}

	@Override
	public void onGetRecord(CleanRecord rec) {
		//获取清洁记录
		
	}

	@Override
	public void onGetSpanLife(DeebotManager.SpanType type, int value, int total) {
		//獲取消耗品使用時間
		
	}

	@Override
	public void onGetCleanPoint(String x, String y, String type, String isGroundBoder) {
		//获取清洁地图
		
	}

	/**
	 * Has the same six string parameters as onGetCleanMiddlePictrue below, so a subclass can send
	 * both to one handler.
	 */
	@Override
	public void onGetCleanFinishPictrue(String path, String w, String h,
			String isCharge, String type, String type2) {
		//获取清洁后的电量和图片——完整地图，路径已清理
		
	}

	@Override
	public void onGetCleanMiddlePictrue(String path, String w, String h,
			String isCharge, String type, String type2) {
		//清洗时取电图片和图片——未完成的地图，路径尚未清除
		
	}



}
