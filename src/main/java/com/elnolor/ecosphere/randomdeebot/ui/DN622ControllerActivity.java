/*
 * Drives one robot vacuum model from a phone screen. Four direction pads send a move command while
 * pressed and a stop on release, and mode and strength buttons on a swipeable bottom tab send
 * cleaning commands. refreshUI rebuilds a view model from the device's current data and redraws
 * the status, warning, battery, charging pulse and button states. It then keeps that model in mVM,
 * so the next redraw compares against it and only rewrites the status and warning text when they
 * changed. updateErrorTip shows at most one dialog per call: a due or timed-out consumable notice
 * wins over a device error, and an already showing dialog suppresses both. Most collaborators
 * (mDevice, handler, mCurrentStatue, dialog, the mode button fields) are inherited from
 * ControllerActivity and shared by all these callbacks.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceErrUtil;
import com.elnolor.ecosphere.randomdeebot.device.EcoDN622;
import com.elnolor.ecosphere.randomdeebot.helper.Command;
import com.elnolor.ecosphere.randomdeebot.helper.DN622ControllerVM;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.xianbot.adapter.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;

import java.util.ArrayList;
import java.util.List;

public class DN622ControllerActivity extends ControllerActivity {
	private final String TAG="DN622ControllerActivity";
	private TextView mControllerTop;
	private TextView mControllerRight;
	private TextView mControllerBottom;
	private TextView mControllerLeft;
	private ImageView img_dn622_dianChi;
	private ImageView img_charging;
	private TextView stand_electricity;
	/**
	 * Pulsing alpha animator for the charging icon, built lazily in chargingAnimation and set back
	 * to null whenever charging pulsing stops.
	 */
	ValueAnimator mAnim;

	@Override
	public void initState() {
		super.initState();
		stand_electricity=(TextView)findViewById(R.id.stand_electricity);
		img_dn622_dianChi=(ImageView) findViewById(R.id.img_dn622_dianChi);
		img_charging=(ImageView) findViewById(R.id.img_charging);
		img_dn622_dianChi.setVisibility(View.VISIBLE);
		// The battery icon and the unknown-battery marker both start visible; img_dianLiang hides
		// the marker once a readable level arrives.
		mBatteryUnknown.setVisibility(View.VISIBLE);
		img_charging.setVisibility(View.GONE);

	}

	@Override
	public void initController() {
		mControllerBottom = (TextView) findViewById(R.id.ctl_bottom);
		mControllerTop = (TextView) findViewById(R.id.ctl_top);
		mControllerRight = (TextView) findViewById(R.id.ctl_right);
		mControllerLeft = (TextView) findViewById(R.id.ctl_left);
		// All four pads share one touch listener, which tells them apart by view id.
		mControllerBottom.setOnTouchListener(mControllerTouchListener);
		mControllerTop.setOnTouchListener(mControllerTouchListener);
		mControllerRight.setOnTouchListener(mControllerTouchListener);
		mControllerLeft.setOnTouchListener(mControllerTouchListener);
		TextView mControllerPause = (TextView) findViewById(R.id.ctl_pause);
		mControllerPause.setOnClickListener(mCleanButtonListener);
	}

	public View.OnTouchListener mControllerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_DOWN sends a move; the pressed pad is marked selected so it keeps its
			// pressed look until the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& v.getId() == R.id.ctl_bottom) {
				mDevice.performBottom(DN622ControllerActivity.this, handler);
				v.setSelected(true);
				refreshUI();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN
					&& v.getId() == R.id.ctl_left) {
				mDevice.performLeft(DN622ControllerActivity.this, handler);
				v.setSelected(true);
				refreshUI();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN
					&& v.getId() == R.id.ctl_right) {
				mDevice.performRight(DN622ControllerActivity.this, handler);
				v.setSelected(true);
				refreshUI();
			} else if (event.getAction() == MotionEvent.ACTION_DOWN
					&& v.getId() == R.id.ctl_top) {
				mDevice.performTop(DN622ControllerActivity.this, handler);
				v.setSelected(true);
				refreshUI();
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_MOVE) {
				mCurrentStatue
						.setText(getString(R.string.random_deebot_state_control));
			}

			// ACTION_CANCEL is handled like ACTION_UP so the robot still receives a stop when the
			// gesture is taken away from the view. The stop flag is true only for the bottom pad
			// and false for the other three.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mCurrentStatue
						.setText(getString(R.string.random_deebot_state_standby));
				if (R.id.ctl_bottom == v.getId()) {
					mDevice.performStop(DN622ControllerActivity.this, handler,
							true);
				} else {
					mDevice.performStop(DN622ControllerActivity.this, handler,
							false);
				}
				refreshUI();
				v.setSelected(false);
			}
			// Consuming every event keeps the MOVE and UP events of the gesture coming to this
			// view; returning false on DOWN would mean no UP arrives and no stop is sent.
			return true;
		}
	};
	/**
	 * Each mode button passes the inverse of its selected flag, so a selected button asks to
	 * switch its mode off and an unselected one to switch it on.
	 */
	public View.OnClickListener mCleanButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ctl_pause:
					mDevice.performCenter(DN622ControllerActivity.this, !v.isSelected(), mCommonOperatorListener);
					break;
				case R.id.auto:
					mDevice.performAuto(DN622ControllerActivity.this,
							!v.isSelected(),
							mCommonOperatorListener);
					break;
				case R.id.singleroom:
					mDevice.performSingleRoom(DN622ControllerActivity.this,
							!v.isSelected(),
							mCommonOperatorListener);
					break;
				case R.id.border:
					mDevice.performBorder(DN622ControllerActivity.this,
							!v.isSelected(),
							mCommonOperatorListener);
					break;
				case R.id.fixed:
					mDevice.performSpot(DN622ControllerActivity.this,
							!v.isSelected(),
							mCommonOperatorListener);
					break;
				case R.id.charge:
					mDevice.performGoCharge(DN622ControllerActivity.this,
							!v.isSelected(),
							mCommonOperatorListener);
					break;
			}
		}
	};

	@Override
	public void refreshUI() {
		// On the first call mVM is a fresh model built from the device type class, so the
		// comparisons below run against its initial values.
		if (null==mVM){
			mVM = new DN622ControllerVM(mDevice.getmDeviceType().getCls());
		}

		// genenrateVM produces a new model from the device module's current data; mVM still holds
		// the previous model until the end of this method.
		DN622ControllerVM vm = (DN622ControllerVM) mVM
				.genenrateVM(DN622ControllerActivity.this, mDevice.getmDeviceModule());
		LogUtil.i(TAG,"=== refreshUI"+vm.toString());
		if (!mVM.status.equals(vm.status)) {
			mCurrentStatue.setText(vm.status);
		}

		// While the robot is cleaning or going to charge, all four pads are disabled; in every
		// other status they are enabled again.
		if (vm.status.equals(getString(R.string.random_deebot_state_clean))
				||vm.status.equals(getString(R.string.random_deebot_state_go_charging))){
			image_Enabled(false);
		}else {
			image_Enabled(true);
		}
		img_dn622_dianChi.setVisibility(View.VISIBLE);
		chargingAnimation(vm.isCharging,vm.isAnimating);
		img_dianLiang();


		mHintAppointment
		.setVisibility(vm.hasAppointment ? View.VISIBLE : View.GONE);
		mHintDisturb
				.setVisibility(vm.isBlockTimeOn ? View.VISIBLE : View.GONE);
		// For the down-sensor warning the tip shows the device's own hint text instead of the
		// warning title; an empty warning hides the tip.
		if (!mVM.warnText.equals(vm.warnText)) {
			//下探感器异常
			if (vm.warnText.equals(getString(R.string.random_deebot_warn_title_down_sensor_abnormal))){
				mWarnTip.setVisibility(View.VISIBLE);
				mWarnTip.setText(((EcoDN622) mDevice).donwSensorWarnHint);
			} else {
				if (TextUtils.isEmpty(vm.warnText)) {
					mWarnTip.setVisibility(View.GONE);
				} else {
					mWarnTip.setText(vm.warnText);
					mWarnTip.setVisibility(View.VISIBLE);
				}
			}

		}

		setButtonStatus(mAuto, mVM.autoStatus, vm.autoStatus);

		setButtonStatus(mBorder, mVM.borderStatus, vm.borderStatus);
		setButtonStatus(mSpot, mVM.spotStatus, vm.spotStatus);
		setButtonStatus(mSingleRoom, mVM.singleRoomStatus, vm.singleRoomStatus);
		setButtonStatus(mGoCharge, mVM.goChargeStatus, vm.goChargeStatus);
		setButtonStatus(mStrong, mVM.strong, vm.strong);
		setButtonStatus(mStandard, mVM.standard, vm.standard);

		// Runs after the pads were re-enabled above, so charging in standby leaves only the bottom
		// pad usable.
		if (vm.isCharging&&vm.status.equals(getString(R.string.random_deebot_state_standby))){
			image_Enabled_bottom(false);
		}

		// Stored last so every comparison in this call used the previous model.
		mVM = vm;
	}

	/**
	 * The charging icon is shown whenever charging, but it only pulses when both charging and
	 * animating are true.
	 */
	private void chargingAnimation(boolean isCharging,boolean isAnimating) {
		img_charging.setVisibility(isCharging ? View.VISIBLE : View.GONE);

		// 属性动画
		if (mAnim == null) {
			mAnim = new ValueAnimator();
			// Linear integer interpolation between 40 and 200; for example, fraction 0.5 gives 40
			// + 0.5 × 160 = 120. The value is used as the icon's alpha on the 0–255 scale.
			mAnim = ValueAnimator.ofObject(
					new TypeEvaluator() {
						@Override
						public Object evaluate(float fraction, Object startValue, Object endValue) {
							int start = (int) startValue;
							int end = (int) endValue;
							return (int) (start + fraction * (end - start));
						}
					},
					40, 200);
			mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					img_charging.setAlpha((int) mAnim.getAnimatedValue());
				}
			});
			// One second per direction, repeated forever in reverse, so the icon fades up and down
			// continuously.
			mAnim.setDuration(1000);
			//循环次数
			mAnim.setRepeatCount(ValueAnimator.INFINITE);
			// 循环模式
			mAnim.setRepeatMode(ValueAnimator.REVERSE);
		}
			if (isCharging && isAnimating) {
				// Without this check every refresh would restart the pulse from its start value.
				if (!mAnim.isStarted()) {
					mAnim.start();
				}
			} else {
				// The animator is cancelled, ended and dropped, so the next charging period builds
				// a new one.
				mAnim.cancel();
				mAnim.end();
				mAnim = null;
			}


	}

	@Override
	protected void onDestroy() {
		// Cancelling stops update callbacks from touching the icon after the screen is destroyed.
		if (mAnim != null) mAnim.cancel();
		super.onDestroy();
	}
	//充电图标电量显像
	public void img_dianLiang(){
		// The percentage string selects one of five icons: 0–20, 21–40, 41–60, 61–80, and 81 or
		// more. For example, "55" picks the 40–60 icon and hides the unknown marker. A null or
		// empty value only logs, leaving the icon and marker as they were, and a negative number
		// matches no branch.
		String batteryLevel = mDevice.getmDeviceModule().getmBattery();
		LogUtil.i(TAG,"当前电量----->"+batteryLevel);
		if (batteryLevel!=null &&!"".equals(batteryLevel)) {
			int batteryInt = Integer.parseInt(batteryLevel);
			if (batteryInt >= 0 && batteryInt <= 20) {
				img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_0_20);
				mBatteryUnknown.setVisibility(View.GONE);
			} else if (batteryInt >= 21 && batteryInt <= 40) {
				img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_20_40);
				mBatteryUnknown.setVisibility(View.GONE);
			} else if (batteryInt >= 41 && batteryInt <= 60) {
				img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_40_60);
				mBatteryUnknown.setVisibility(View.GONE);
			} else if (batteryInt >= 61 && batteryInt <= 80) {
				img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_60_80);
				mBatteryUnknown.setVisibility(View.GONE);
			} else if (batteryInt >= 81) {
				img_dn622_dianChi.setImageResource(R.drawable.dian_lisng_100);
				mBatteryUnknown.setVisibility(View.GONE);
			}
		}else {
			LogUtil.i(TAG,"电量返回数据有误---->"+batteryLevel);
		}
	}
	@Override
	public void initBottomTab() {
		// The first page is always added. Each mode button on it is shown and wired only when the
		// device lists that command; otherwise its field is not assigned here.
		ViewPager vPager = (ViewPager) findViewById(R.id.vPager);// 滑动控件
		checkedLL = (LinearLayout) findViewById(R.id.checkedLL);

		List<View> viewList = new ArrayList<View>();// 把需要滑动的页卡添加到这个list中

		View view1 = LayoutInflater.from(this).inflate(R.layout.dn622_random_deebot_view_controller_tab1,
				null);// 页卡1
		viewList.add(view1);// 添加到list中
		if (mDevice.contains(Command.AUTO)) {
			mAuto = ((TextView) view1.findViewById(R.id.auto));
			mAuto.setVisibility(View.VISIBLE);
			mAuto.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.BORDER)) {
			mBorder = ((TextView) view1.findViewById(R.id.border));
			mBorder.setVisibility(View.VISIBLE);
			mBorder.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.SINGLEROOM)){
			mSingleRoom=((TextView) view1.findViewById(R.id.singleroom));
			mSingleRoom.setVisibility(View.VISIBLE);
			mSingleRoom.setOnClickListener((mCleanButtonListener));
		}
		if (mDevice.contains(Command.FIXED)) {
			mSpot = ((TextView) view1.findViewById(R.id.fixed));
			mSpot.setVisibility(View.VISIBLE);
			mSpot.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.CHARGE)) {
			mGoCharge = ((TextView) view1.findViewById(R.id.charge));
			mGoCharge.setVisibility(View.VISIBLE);
			mGoCharge.setOnClickListener(mCleanButtonListener);
		}

		// A second page with the strength buttons exists only when the device supports STANDARD;
		// those buttons start disabled. Without it there is one page and checkedLL is hidden.
		if (mDevice.contains(Command.STANDARD)) {
			View view2 = LayoutInflater.from(this).inflate(
					R.layout.random_deebot_view_controller_tab2, null);// 页卡2
			viewList.add(view2);// 添加到list中
			if (mDevice.contains(Command.STANDARD)) {
				mStandard=((TextView) view2.findViewById(R.id.standard));
				mStandard.setVisibility(View.VISIBLE);
				mStandard.setOnClickListener(mStrengthButtonListener);
				mStandard.setEnabled(false);
			}
			if (mDevice.contains(Command.STRONG)) {
				mStrong=((TextView) view2.findViewById(R.id.strong));
				mStrong.setVisibility(View.VISIBLE);
				mStrong.setOnClickListener(mStrengthButtonListener);
				mStrong.setEnabled(false);
			}
		}else {
			checkedLL.setVisibility(View.GONE);
		}

		// Page 0 is the mode page, which is the first one added to the list.
		vPager.setOnPageChangeListener(mBottomButtonPageChangeListener);
		vPager.setAdapter(new MyPagerAdapter(viewList));// 填充ViewPager的数据适配器
		// 默认设置为第一屏
		vPager.setCurrentItem(0);
	}

	/**
	 * Strength buttons always send true, unlike the mode buttons, which toggle.
	 */
	public View.OnClickListener mStrengthButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.strong:
					mDevice.performStrong(DN622ControllerActivity.this,
							true,
							mCommonOperatorListener);
					break;
				case R.id.standard:
					mDevice.performStandard(DN622ControllerActivity.this,
							true,
							mCommonOperatorListener);
					break;
			}
		}
	};

	/**
	 * image_Enabled switches all four pads.
	 */
	private void image_Enabled(boolean enabled) {
		mControllerBottom.setEnabled(enabled);
		mControllerTop.setEnabled(enabled);
		mControllerRight.setEnabled(enabled);
		mControllerLeft.setEnabled(enabled);
	}
	/**
	 * Same as image_Enabled but leaves the bottom pad unchanged.
	 */
	private void image_Enabled_bottom(boolean enabled) {
		mControllerTop.setEnabled(enabled);
		mControllerRight.setEnabled(enabled);
		mControllerLeft.setEnabled(enabled);
	}
	
	/**
	 * 更新错误提示
	 * 
	 * @param errors
	 * @param consumables
	 * @param consumableTimeouts
	 */
	@Override
	public void updateErrorTip(ArrayList<DeviceErr> errors,
								  ArrayList<ComponentType> consumables,
								  ArrayList<ComponentType> consumableTimeouts) {
		// 处理 Error
		if (dialog != null && dialog.getDialog() != null
				&& dialog.getDialog().isShowing()) {
			// While a dialog is on screen no new one is opened, but the UI still refreshes.
			refreshUI();
			return;
		}

		String errorTitle ="";// 异常信息
		String errorTips = getString(R.string.random_deebot_state_error);// 异常弹出框抬头
		String consumeTips = "";// 消耗品提示信息

		String BtnText1 = "";// 异常弹出框左侧按钮
		String BtnText2 = getString(R.string.random_deebot_btn_ok);// 异常弹出框右侧按钮
		View.OnClickListener listener1 = null;// 异常弹出框左侧按钮监听

		View.OnClickListener cancelListener2=null;

		// Starts true; only the consumable branches below can set it to false.
		boolean needShowConsumablesDialog = true;// 是否需要弹出 、消耗品等弹框 默认需要

		ComponentType reslutConsume = null;// 消耗品实例
		// ======== 消耗品，耗材相关 Begin

		if (consumables != null && consumables.size() > 0) {// 消耗品到期
			// Only the first due consumable is handled per call, and due items take precedence
			// over timed-out ones through the else-if. The due case passes 2 to
			// needShowConsumablesDialog, the timeout case 1.
			reslutConsume = consumables.get(0);// 到期消耗品处理
			final ComponentType finalReslutConsume = reslutConsume;
			consumeTips = ConsumablesActivity.initConsumeDueString(this,
					reslutConsume);
			needShowConsumablesDialog = mDevice.needShowConsumablesDialog(
					reslutConsume, 2);
			// 异常弹出框按钮
			BtnText1 = getString(R.string.random_deebot_btn_check);
			BtnText2 = getString(R.string.random_deebot_btn_ignore);

			// The check button opens the consumables screen on this consumable's page, with the
			// jid read from the Device passed to this activity under "data".
			listener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(
								DN622ControllerActivity.this,
								ConsumablesActivity.class);
						intent.putExtra("page", finalReslutConsume.getValue());
						Device device = (Device) getIntent()
								.getSerializableExtra("data");
						intent.putExtra("jid", device.getPrivateData()
								.getJid());
						startActivity(intent);
					} catch (Exception e) {

					}

				}
			};

			// The ignore button gets a listener that does nothing of its own.
			cancelListener2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};

		}

		else if (consumableTimeouts != null && consumableTimeouts.size() > 0) {// 消耗品超时
			// Reached only when nothing is due; handles the first timed-out consumable.
			reslutConsume = consumableTimeouts.get(0);
			final ComponentType finalReslutConsume = reslutConsume;
			consumeTips = ConsumablesActivity.initConsumeTimeoutString(this,
					reslutConsume);
			needShowConsumablesDialog = mDevice.needShowConsumablesDialog(
					reslutConsume, 1);
			// 异常弹出框按钮
			BtnText1 = getString(R.string.random_deebot_btn_check);
			BtnText2 = getString(R.string.random_deebot_btn_ignore);

			listener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(
								DN622ControllerActivity.this,
								ConsumablesActivity.class);
						intent.putExtra("page", finalReslutConsume.getValue());
						Device device = (Device) getIntent()
								.getSerializableExtra("data");
						intent.putExtra("jid", device.getPrivateData()
								.getJid());
						startActivity(intent);
					} catch (Exception e) {

					}
				}
			};

			cancelListener2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};

		}

		// ======== 消耗品，耗材相关 END

		if (reslutConsume != null && needShowConsumablesDialog) {
			// Returning here means device errors are not shown in the same call as a consumable
			// notice.
			dialog = showDialogMsg("", consumeTips, BtnText1, BtnText2, listener1, cancelListener2);

			mDevice.getErrors();
			refreshUI();
			return;
		}

		// ======== Error 处理 Begin

		if (errors != null && errors.size() > 0) {
			// 异常弹出框按钮 只有 "ok" 按钮

			errorTitle = TextUtils.isEmpty(errorTitle) ? DeviceErrUtil
					.getErrorTitleString(errors.get(0), mDevice
							.getmDeviceType().getCls()) : errorTitle;

			// For HOST_HANG and BATTERY_LOW the dialog header is blank and only the error title is
			// shown.
			errorTips = (errors.get(0) == DeviceErr.HOST_HANG || errors.get(0) == DeviceErr.BATTERY_LOW) ? "" : errorTips;

			if (!TextUtils.isEmpty(errorTitle)) {
				// An error dialog is only opened when no dialog is showing.
				if(dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()){
					dialog = showDialogMsg(errorTips, errorTitle,
							getString(R.string.random_deebot_btn_ok),null,null,null);
				}
			}

		}

		// Reached when no consumable dialog was opened, whether or not there were errors.
		mDevice.getErrors();
		refreshUI();
	}

	@Override
	public int getLayoutID() {
		// The layout must contain every id looked up above, such as the ctl_ pads, vPager,
		// checkedLL and the battery and charging images.
		return R.layout.random_deebot_activity_dn622_controller;
	}

}
