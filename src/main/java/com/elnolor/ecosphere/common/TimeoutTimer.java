/*
 * Runs one TimerTask once after a delay, twenty seconds by default, or repeatedly, and each start
 * first cancels whatever the previous start scheduled.
 */
package com.elnolor.ecosphere.common;

import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer {

	private Timer timer;
	private TimerTask myTimerTask;
	
	/**
	 * 开启计时器。
	 * 默认为20s。
	 */	
	public void startTimer(TimerTask task){
		// 20 * 1000 = 20000 ms.
		startTimer(task, 20 * 1000);
	}
	
	/**
	 * 开启计时器。
	 * @param myTimerTask
	 * @param delay 延时 单位ms
	 */	
	public void startTimer(TimerTask myTimerTask, int delay){
		// stopTimer leaves both fields null, so the given task is stored and a new Timer thread is
		// created; java.util.Timer rejects a task that was already scheduled or cancelled, so each
		// call needs a fresh TimerTask.
		stopTimer();
		if(this.myTimerTask == null){
			this.myTimerTask = myTimerTask;
		}else {
			this.myTimerTask.cancel();
		}
		
		if(timer != null){
			timer.schedule(this.myTimerTask, delay);
		}else {
			timer = new Timer();
			timer.schedule(this.myTimerTask, delay);
		}
	}
	
	/**
	 * 开启计时器。
	 * @param myTimerTask
	 * @param delay 延时 单位ms
	 * @param period 执行周期 单位ms
	 */	
	public void startTimer(TimerTask myTimerTask, int delay, int period){
		stopTimer();
		if(this.myTimerTask == null){
			this.myTimerTask = myTimerTask;
		}else {
			this.myTimerTask.cancel();
		}
		
		if(timer != null){
			timer.schedule(this.myTimerTask, delay, period);
		}else {
			timer = new Timer();
			timer.schedule(this.myTimerTask, delay, period);
		}
	}
	
	public void stopTimer(){
		if(timer != null) {
			timer.cancel();			// 停止timer
			timer = null;
		}
		
		if(myTimerTask != null){
			myTimerTask.cancel();
			myTimerTask = null;
		}
	}
}
