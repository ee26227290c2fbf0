/*
 * Runs the control screen for one robot cleaner: it finds or creates a CommonDevice from the
 * "data" intent extra, registers itself on it as the controller view, and builds the bottom mode
 * buttons from the commands the device supports. Button clicks and direction-pad presses become
 * perform* calls on the device, and their results come back through mCommonOperatorListener.
 * Device callbacks (refreshUI, setTitle, onNoticeTip, onOffline, onWaterBoxInfo, updateErrorTip)
 * redraw the screen or open dialogs. refreshUI builds a new CommonControllerVM from the device
 * module, compares it with the previous one in mVM, and then replaces it. First-run guide and
 * water-box prompts are remembered per IoT user through DN720SPHelper.
 */
package com.elnolor.ecosphere.dn720.ui;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.dn720.DeviceErrUtil;
import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.dn720.device.DeviceFacory;
import com.elnolor.ecosphere.dn720.helper.ButtonStatus;
import com.elnolor.ecosphere.dn720.helper.CleanMode;
import com.elnolor.ecosphere.dn720.helper.Command;
import com.elnolor.ecosphere.dn720.helper.CommonControllerVM;
import com.elnolor.ecosphere.dn720.helper.CommonRespListener;
import com.elnolor.ecosphere.dn720.helper.ControllerContact;
import com.elnolor.ecosphere.dn720.helper.ControllerType;
import com.elnolor.ecosphere.dn720.helper.DN720SPHelper;
import com.elnolor.ecosphere.dn720.helper.ModeType;
import com.elnolor.ecosphere.dn720.view.RandomAutoView;
import com.elnolor.ecosphere.dn720.view.RandomBorderView;
import com.elnolor.ecosphere.dn720.view.RandomChargeView;
import com.elnolor.ecosphere.dn720.view.RandomMoveinView;
import com.elnolor.ecosphere.dn720.view.RandomSpotView;
import com.elnolor.ecosphere.dn720.view.RandomStandbyView;
import com.elnolor.ecosphere.dn720.view.ViewPagerIndicator;
import com.elnolor.ecosphere.netconfig.NetConfigDeviceInfo;
import com.elnolor.ecosphere.purifier3.StatusBarCompat;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.debot930.ui.WaterDialogActivity.MyPagerAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.DeviceErr;
import com.example.ecosphere.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControllerActivity extends BaseActivity implements View.OnClickListener, ControllerContact.View {
	private static final String TAG = ControllerActivity.class.getSimpleName();
	/**
	 * Tags that tell showFirstEnterGuide whether to wire the first guide step (confirm and detail
	 * buttons) or the second step (picture pager).
	 */
	private static final String DIALOG_GUIDE_FIRSTIN_ONE = "dialog_guide_firstin_one";
	private static final String DIALOG_GUIDE_FIRSTIN_NEXT = "dialog_guide_firstin_next";

	private TextView mCurrentBattery, mCurrentStatue, mWarnTip;
	private ImageView mHintAppointment, mHintDisturb;
	private LinearLayout checkedLL; // 底部功能选择的checkbox的管理layout
	/**
	 * Preference key, built from the IoT user id in onCreate, under which completion of the
	 * first-run guide is stored.
	 */
	private String first_enter_guide;
	/**
	 * Stored guide flag: firstInGuide opens the guide only while this is "", and firstEnter sets
	 * it to "true".
	 */
	private String isFirstEnterGuide;
	/**
	 * View model from the previous refreshUI pass. It is created lazily, compared against each
	 * newly generated model, and then replaced. onWaiting also writes pending states into it.
	 */
	private CommonControllerVM mVM;
	/**
	 * Last direction pressed on the controller. onControllerUp uses it to pick between
	 * refreshBottomState and a stop command.
	 */
	private ControllerType mControllerType;
	/**
	 * Error or consumable dialog opened by updateErrorTip. It is kept so the next call can dismiss
	 * it before opening a replacement.
	 */
	private MyDialog dialog;
	protected boolean isFirstEnter = true;
	protected RandomAutoView mAutoView;
	protected RandomBorderView mBorderView;
	protected RandomSpotView mSpotView;
	protected RandomChargeView mGoingView;
	protected RandomStandbyView mStandbyview;
	protected RandomMoveinView mMoveinView;
	private CommonDevice mDevice;
	/**
	 * Mode buttons from the first bottom page. Each stays null when the device lacks the matching
	 * Command, so code that reads them goes through null checks such as isModeSelected.
	 */
	protected RandomModeLayout mAuto, mBorder, mSpot, mGoCharge, mSingleRoom;
	/**
	 * Second-step guide titles. Filled only by firstInGuide when the guide is pending, and indexed
	 * by page in handleGuideNext.
	 */
	private List<String> guildeTitleList;
	private ControllerFragment controllerFragment;
	private ImageButton ibControllerSmall;
	private ControllerActivity mActivity;
	/**
	 * Preference key, also per IoT user, recording that the first water-box prompt was shown.
	 * isFirstPutWaterBox holds its loaded value.
	 */
	private String first_put_waterbox;
	private String isFirstPutWaterBox;
	/**
	 * Handles taps on the mode buttons. The selected state works as a toggle: a selected button
	 * sends false and an unselected one sends true. If a different cleaning mode is already
	 * selected, a confirmation dialog comes first. The exception is paused auto cleaning, which
	 * switches without asking. Example: border is selected and the user taps auto, so a dialog
	 * opens, and confirming calls performAuto(..., true, ...).
	 */
	public View.OnClickListener mCleanButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.auto:
					if (isModeSelected(mBorder)
							|| isModeSelected(mSpot)) {
						showDialogMsg(null,
								getResources().getString(
										R.string.dn720_change_mode_tip),
								getResources().getString(
										R.string.confirm),
								getResources().getString(
										R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// v is the tapped button captured from the outer onClick.
										// Its selected state is read when the user confirms, not
										// when the dialog opened.
										mDevice.performAuto(
												ControllerActivity.this,
												!v.isSelected(),
												mCommonOperatorListener);
									}
								}, null);
					} else {
						mDevice.performAuto(ControllerActivity.this, !v.isSelected(),
								mCommonOperatorListener);

					}
					break;
				// Single-room taps send nothing to the device here.
				case R.id.singleroom:
					break;
				case R.id.border:
					if (isModeSelected(mAuto)
							|| isModeSelected(mSpot)) {
						// With auto cleaning selected but paused, switching to border skips the
						// confirmation and returns immediately.
						if(isModeSelected(mAuto)
								&& mDevice.getmDeviceModule().getmCleanState().status == CleanStatus.PAUSED) {
							mDevice.performBorder(
									ControllerActivity.this,
									!v.isSelected(),
									mCommonOperatorListener);
							return;
						}
						showDialogMsg(
								null,
								getResources().getString(
										R.string.dn720_change_mode_tip),
								getResources().getString(
										R.string.confirm),
								getResources().getString(
										R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(
											View view) {
										mDevice.performBorder(
												ControllerActivity.this,
												!v.isSelected(),
												mCommonOperatorListener);
									}
								}, null);
					} else {
						mDevice.performBorder(ControllerActivity.this, !v.isSelected(),
								mCommonOperatorListener);
					}
					break;
				case R.id.fixed:
					if (isModeSelected(mAuto)
							|| isModeSelected(mBorder)) {
						if(isModeSelected(mAuto)
								&& mDevice.getmDeviceModule().getmCleanState().status == CleanStatus.PAUSED) {

							mDevice.performSpot(ControllerActivity.this,
									!v.isSelected(), mCommonOperatorListener);
							return;

						}
						
						showDialogMsg(null,
								getResources().getString(
										R.string.dn720_change_mode_tip),
								getResources().getString(
										R.string.confirm),
								getResources().getString(
										R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										mDevice.performSpot(
												ControllerActivity.this,
												!v.isSelected(),
												mCommonOperatorListener);
									}
								}, null);
					} else {
						mDevice.performSpot(ControllerActivity.this, !v.isSelected(),
								mCommonOperatorListener);
					}
					break;
				case R.id.charge:
					// Going to charge needs confirmation if any of the three cleaning modes is
					// selected, unless auto is the selected one and is paused.
					if (isModeSelected(mAuto)
							|| isModeSelected(mBorder)
							|| isModeSelected(mSpot)) {
						if(isModeSelected(mAuto)
								&& mDevice.getmDeviceModule().getmCleanState().status == CleanStatus.PAUSED) {
							mDevice.performGoCharge(
									ControllerActivity.this,
									!v.isSelected(),
									mCommonOperatorListener);
							return;
						}
						showDialogMsg(
								null,
								getResources().getString(
										R.string.dn720_change_mode_tip),
								getResources().getString(
										R.string.confirm),
								getResources().getString(
										R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(
											View view) {
										mDevice.performGoCharge(
												ControllerActivity.this,
												!v.isSelected(),
												mCommonOperatorListener);
									}
								}, null);
					} else {
						mDevice.performGoCharge(ControllerActivity.this,
								!v.isSelected(), mCommonOperatorListener);
					}
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Suction strength buttons always send true. refreshUI runs right after sending, and again
	 * when the listener reports the result.
	 */
	public View.OnClickListener mStrengthButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.strong:
					mDevice.performStrong(ControllerActivity.this, true,
							mCommonOperatorListener);
					break;

				case R.id.standard:
					mDevice.performStandard(ControllerActivity.this, true,
							mCommonOperatorListener);
					break;
			}
			refreshUI();
		}
	};

	/**
	 * Shared callback for every command sent from this screen. Success and failure both redraw
	 * from device state, and failure also shows a toast. onWaiting marks the affected mode button
	 * as waiting before the device confirms.
	 */
	private CommonRespListener mCommonOperatorListener = new CommonRespListener() {
		@Override
		public void onSuccess(Object results) {
			refreshUI();
		}

		@Override
		public void onWaiting(ModeType mode) {
			// No mode means there is no button to mark, so nothing changes.
			if (mode == null)
				return;
			switch (mode) {
				case AUTO:
					// The waiting state is written into the previous view model, and the button is
					// updated directly. The next refreshUI replaces both from device state.
					mVM.autoStatus.status = ButtonStatus.STATUS.WATING;
					mAuto.updateStatus(mVM.autoStatus.status);
					break;
				case SPOT:
					mVM.spotStatus.status = ButtonStatus.STATUS.WATING;
					mSpot.updateStatus(mVM.spotStatus.status);
					break;
				case BORDER:
					mVM.borderStatus.status = ButtonStatus.STATUS.WATING;
					mBorder.updateStatus(mVM.borderStatus.status);
					break;
				case CHARGE:
					mVM.goChargeStatus.status = ButtonStatus.STATUS.WATING;
					mGoCharge.updateStatus(mVM.goChargeStatus.status);
					break;
				default:
					break;
			}
		}

		@Override
		public void onFail(int errorCode, String errorMessage) {
			refreshUI();
			Toast.makeText(ControllerActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Keeps the indicator radio buttons in step with the bottom pager. The child at index i is
	 * checked when i equals the page. Only RadioButton children are touched, but every child
	 * counts toward the index, so the radio buttons must sit at the indices of their pages.
	 */
	private ViewPager.OnPageChangeListener mBottomButtonPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			LogUtil.i(TAG, "=== onPageSelected:" + position);
			for (int i = 0; i < checkedLL.getChildCount(); i++) {
				if (checkedLL.getChildAt(i) instanceof RadioButton) {
					((RadioButton) checkedLL.getChildAt(i))
							.setChecked((i == position) ? true : false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * These flags ensure each of the occupied and offline dialogs opens at most once per activity
	 * instance.
	 */
	private boolean showOccupy = false;
	private boolean showOffline = false;
	/**
	 * Handler passed to the device's move and stop commands.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.initSystemBar(this, R.color.blue_08538C);
		setContentView(getLayoutID());
		// Order matters here: initDeviceType sets mDevice, initBottomTab then asks it which
		// commands exist, and initState finds the status views that refreshUI writes to.
		initDeviceType();
		initBottomTab();
		initState();
		// Asks the device for delayed data 3000 ms after creation. The null check covers the case
		// where initDeviceType failed to create a device and finished the activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mDevice != null) {
					mDevice.getDataDelay(ControllerActivity.this);
				}
			}
		}, 3000);
		mActivity = this;
		// The key includes the IoT user id, so each user on the phone sees the guide once.
		first_enter_guide = GlobalInfo.getInstance().getIOTUserId() + "#dn720#first_enter_guide";
		isFirstEnterGuide = DN720SPHelper.getString(first_enter_guide);
		firstInGuide();

		first_put_waterbox = GlobalInfo.getInstance().getIOTUserId() + "#dn720#first_put_waterbox";
		isFirstPutWaterBox = DN720SPHelper.getString(first_put_waterbox);

		// Created once per activity. showController adds it on first use and only shows it
		// afterwards.
		controllerFragment = new ControllerFragment();
		ibControllerSmall = (ImageButton) findViewById(R.id.controller_small);
		ibControllerSmall.setOnClickListener(this);
		// The animation overlays are looked up at the end of onCreate. showAnim, showStandByView
		// and endAnim depend on them.
		mBorderView = (RandomBorderView) findViewById(R.id.borderview);
		mSpotView = (RandomSpotView) findViewById(R.id.spotview);
		mGoingView = (RandomChargeView) findViewById(R.id.goingchargeview);
		mAutoView = (RandomAutoView) findViewById(R.id.autoview);
		mStandbyview = (RandomStandbyView) findViewById(R.id.standbyview);
		mMoveinView = (RandomMoveinView) findViewById(R.id.moveinview);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDevice != null) {
			// Reloads the device's initial data every time the screen returns to the foreground.
			mDevice.getInitData();
		}
		// The device nickname becomes the title unless it is missing, empty, or the literal text
		// "null" in any letter case.
		if (mDevice != null && mDevice.getmDeviceInfo() != null && mDevice.getmDeviceInfo().getPrivateData() != null && !TextUtils.isEmpty(mDevice.getmDeviceInfo().getPrivateData().getNickName())&& !"null".equalsIgnoreCase(mDevice.getmDeviceInfo().getPrivateData().getNickName())) {
			setTitle(mDevice.getmDeviceInfo().getPrivateData().getNickName());
		}else{
			int titleStr = NetConfigDeviceInfo.getDeviceConfigInfo(mDevice.getDeviceClass()).deviceName;
			// Otherwise the fixed product title is shown.
			setTitle("DEEBOT");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sends a stop through the device every time the screen goes to the background.
		// onControllerUp sends the same call with false.
		mDevice.performStop(this, handler, true);
	}

	/**
	 * The intent must carry a Device under "data". A device already registered under its jid is
	 * reused. Otherwise the factory builds one from the device class and registers it. If the
	 * factory returns null, the activity finishes and mDevice stays null. Either way this activity
	 * becomes the device's controller view.
	 */
	public void initDeviceType() {
		Device intentDeivice = (Device) getIntent().getSerializableExtra("data");
		if (DeviceManager.getDevice(intentDeivice.getPrivateData().getJid()) != null) {
			mDevice = DeviceManager.getDevice(intentDeivice.getPrivateData().getJid());
			mDevice.setmControllerView(this);
		} else {
			LogUtil.i(TAG, "=== controller DeviceFacory new Device");
			mDevice = DeviceFacory.createDevice(this, intentDeivice
					.getPrivateData().getDeviceClass(), intentDeivice);
			if (mDevice != null) {
				mDevice.setmControllerView(this);
				DeviceManager.registerDevice(intentDeivice.getPrivateData().getJid(),
						mDevice);
			} else {
				LogUtil.e(TAG, "=== createDevice error.");
				finish();
			}
		}
	}

	/**
	 * Public and non-final, so a subclass can return a different layout, which onCreate inflates.
	 */
	public int getLayoutID() {
		return R.layout.dn720_activity_controller;
	}

	/**
	 * The warning tip opens WarningActivity for this device's jid. The small controller button
	 * hides itself and shows the controller fragment, and hideController makes it visible again.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.warn_tip:
				Intent intent = new Intent(this, WarningActivity.class);
				intent.putExtra("jid", ((Device)(getIntent().getSerializableExtra("data"))).getPrivateData().getJid());
				startActivity(intent);
				break;
			case R.id.controller_small:
				ibControllerSmall.setVisibility(View.GONE);
				showController();
				break;
		}
	}

	/**
	 * Leaving with back unregisters and destroys the device, so the next visit builds a new one
	 * through the factory.
	 */
	@Override
	public void onBackPressed() {
		destroyDevice();
		super.onBackPressed();
	}

	/**
	 * Removes the device from DeviceManager under its jid before destroying it, so initDeviceType
	 * cannot reuse a destroyed instance.
	 */
	private void destroyDevice() {
		if (mDevice != null) {
			DeviceManager.unregisterDevice(mDevice.getmJID());
			mDevice.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		// Only detaches this view. The device stays registered unless a back path or the occupied
		// dialog called destroyDevice.
		if (mDevice != null) {
			mDevice.setmControllerView(null);
		}
		endAnim();
		super.onDestroy();
	}

	/**
	 * 跳转到更多
	 *
	 * @param view
	 */
	public void title_right(View view) {
		// Opens MoreActivity for the jid taken from the launch intent's Device.
		Intent intent = new Intent(this, MoreActivity.class);
		intent.putExtra("jid", ((Device)(getIntent().getSerializableExtra("data"))).getPrivateData().getJid());
		startActivity(intent);
	}

	/**
	 * 返回事件
	 *
	 * @param view
	 */
	public void back(View view) {
		// Same teardown as onBackPressed, followed by a slide-out exit animation.
		destroyDevice();
		finish();
		overridePendingTransition(0, android.R.anim.slide_out_right);
	}

	public void initState() {
		mCurrentBattery = (TextView) findViewById(R.id.battery);
		mCurrentStatue = (TextView) findViewById(R.id.current_statue);
		mWarnTip = (TextView) findViewById(R.id.warn_tip);
		mHintAppointment = (ImageView) findViewById(R.id.tv_appointment);
		mHintDisturb = (ImageView) findViewById(R.id.tv_do_not_disturb);
		mWarnTip.setOnClickListener(this);
	}

	/**
	 * Charging shows the icon, and it pulses from full to 0.4 alpha over 2000 ms, reversing
	 * forever, while isChargingAnimating is true. The animation starts only when none is attached,
	 * so repeated refreshes do not restart it. Charging without animating leaves a still icon. Not
	 * charging hides it.
	 */
	public void startChargingAnim(boolean isCharging, boolean isChargingAnimating) {
		ImageView view = (ImageView) findViewById(R.id.img_charging);
		final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.4f);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		animation.setFillBefore(true);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		if (isCharging) {
			view.setVisibility(View.VISIBLE);
			if (isChargingAnimating) {
				if (view.getAnimation() == null) {
					view.startAnimation(animation);
				}
			} else {
				if (view.getAnimation() != null) {
					view.clearAnimation();
				}
			}
		} else {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}

	private void showStandByView(CommonControllerVM vm) {
		// Without a status string the standby overlay is left as it is.
		if(vm == null || vm.status == null || TextUtils.isEmpty(vm.status)) {
			return;
		}
		// Status is matched against localized text: standby, pause and error all show the standby
		// animation, and any other status hides it. The visibility and activated checks keep
		// repeated refreshes from restarting the animation.
		if (vm.status.equals(getResources().getString(R.string.random_deebot_state_standby)) || vm.status.equals(getResources().getString(R.string.dn720_state_pause)) || vm.status.equals(getResources().getString(R.string.random_deebot_state_error))){
			if (mStandbyview.getVisibility() != View.VISIBLE && !mStandbyview.isActivated()){
				mStandbyview.setVisibility(View.VISIBLE);
				mStandbyview.doAnimation();
			}
		}else{
			mStandbyview.setVisibility(View.INVISIBLE);
			mStandbyview.endAnimation();
		}
	}

	/**
	 * 根据按钮状态显示或隐藏对应模式的动画
	 * @param view
	 * @param status
	 */
	private void showAnim(View view,ButtonStatus status){
		// Only the four mode layouts have overlays. For each one, RESPONSE starts its animation
		// once, and any other status stops and hides it. The charge overlay is stopped even when
		// it is not visible.
		if(view != null && view instanceof RandomModeLayout){
			if (view == mAuto){
				if (status.status == ButtonStatus.STATUS.RESPONSE){
					if(mAutoView.getVisibility() != View.VISIBLE && !mAutoView.isActivated()){
						mAutoView.setVisibility(View.VISIBLE);
						mAutoView.doAnimation();
					}
				}else{
					if (mAutoView.getVisibility() == View.VISIBLE){
						mAutoView.stopAnimation();
						mAutoView.setVisibility(View.INVISIBLE);
					}
				}
			} else if (view == mSpot) {
				if (status.status == ButtonStatus.STATUS.RESPONSE){
					if(mSpotView.getVisibility() != View.VISIBLE && !mSpotView.isActivated()){
						mSpotView.setVisibility(View.VISIBLE);
						mSpotView.doAnimation();
					}
				}else {
					if (mSpotView.getVisibility() == View.VISIBLE){
						mSpotView.stopAnimation();
						mSpotView.setVisibility(View.INVISIBLE);
					}
				}
			} else if (view == mBorder) {
				if (status.status == ButtonStatus.STATUS.RESPONSE){
					if(mBorderView.getVisibility() != View.VISIBLE && !mBorderView.isActivated()){
						mBorderView.setVisibility(View.VISIBLE);
						mBorderView.doAnimation();
					}
				}else {
					if (mBorderView.getVisibility() == View.VISIBLE) {
						mBorderView.stopAnimation();
						mBorderView.setVisibility(View.INVISIBLE);
					}
				}

			} else if (view == mGoCharge) {
				if (status.status == ButtonStatus.STATUS.RESPONSE){
					if(mGoingView.getVisibility() != View.VISIBLE && !mGoingView.isActivated()){
						mGoingView.setVisibility(View.VISIBLE);
						mGoingView.doAnimation();
					}
				}else {
					mGoingView.stopAnimation();
					mGoingView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Stops and hides the auto, border, spot, charge and standby overlays when the activity is
	 * destroyed.
	 */
	private void endAnim(){
		mAutoView.stopAnimation();
		mBorderView.stopAnimation();
		mSpotView.stopAnimation();
		mGoingView.stopAnimation();
		mStandbyview.stopAnimation();
		mAutoView.setVisibility(View.INVISIBLE);
		mBorderView.setVisibility(View.INVISIBLE);
		mSpotView.setVisibility(View.INVISIBLE);
		mGoingView.setVisibility(View.INVISIBLE);
		mStandbyview.setVisibility(View.INVISIBLE);
	}

	/**
	 * 底部的功能模式
	 */
	public void initBottomTab() {
		// A null device means initDeviceType failed and the activity is finishing, so no tabs are
		// built.
		if (mDevice == null) {
			return;
		}
		ViewPager vPager = (ViewPager) findViewById(R.id.vPager);
		checkedLL = (LinearLayout) findViewById(R.id.checkedLL);
		final List<View> pagers = new ArrayList<View>();
		// Only one page is inflated. Each mode button in it is made visible and wired only if the
		// device reports that command. Unsupported buttons keep their layout visibility and their
		// fields stay null.
		View view1 = LayoutInflater.from(this).inflate(
				R.layout.dn720_view_controller_tab1, null);
		pagers.add(view1);
		if (mDevice.contains(Command.AUTO)) {
			// 智能扫地
			mAuto = (RandomModeLayout) view1.findViewById(R.id.auto);
			mAuto.setVisibility(View.VISIBLE);
			mAuto.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.BORDER)) {
			// 沿墙
			mBorder = (RandomModeLayout) view1.findViewById(R.id.border);
			mBorder.setVisibility(View.VISIBLE);
			mBorder.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.SINGLEROOM)) {
			// 单间
			mSingleRoom = (RandomModeLayout) view1
					.findViewById(R.id.singleroom);
			mSingleRoom.setVisibility(View.VISIBLE);
			mSingleRoom.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.FIXED)) {
			// 定点
			mSpot = (RandomModeLayout) view1.findViewById(R.id.fixed);
			mSpot.setVisibility(View.VISIBLE);
			mSpot.setOnClickListener(mCleanButtonListener);
		}
		if (mDevice.contains(Command.CHARGE)) {
			// 充电
			mGoCharge = (RandomModeLayout) view1.findViewById(R.id.charge);
			mGoCharge.setVisibility(View.VISIBLE);
			mGoCharge.setOnClickListener(mCleanButtonListener);
		}
		// ================模式切换等===========
		vPager.setOnPageChangeListener(mBottomButtonPageChangeListener);
		vPager.setAdapter(new MyPagerAdapter(pagers));
		vPager.setCurrentItem(0);
	}

	@Override
	public void setTitle(String title) {
		// Empty titles are ignored, which keeps the current text.
		if (!TextUtils.isEmpty(title)) {
			TextView textTitle = (TextView) findViewById(R.id.titleContent);
			textTitle.setText(title);
		}
	}

	/**
	 * Rebuilds the whole screen from the device module. The status text, battery, charging icon,
	 * appointment and do-not-disturb hints, warning tip and controller button come first. Then
	 * each mode button and overlay whose status is non-null is updated, followed by the standby
	 * overlay. The new model is stored last.
	 */
	@Override
	public void refreshUI() {
		if (mVM == null) {
			// Created on first use from the device type's class. It then serves as the generator
			// for each new model.
			mVM = new CommonControllerVM(mDevice.getmDeviceType().getCls());
		}
		CommonControllerVM vm = mVM.genenrateVM(this, mDevice.getmDeviceModule());
		LogUtil.i(TAG, "=== refreshUI" + vm.toString());
		// Text is set only when it changes, which avoids redundant redraws.
		if (!mCurrentStatue.getText().toString().equals(vm.status)) {
			mCurrentStatue.setText(vm.status);
		}
		showBattery(vm.battery);

		// 充电动画
		startChargingAnim(vm.isCharging, vm.isChargingAnimating);
		mHintAppointment.setVisibility(vm.hasAppointment ? View.VISIBLE : View.GONE);
		mHintDisturb.setVisibility(vm.isBlockTimeOn ? View.VISIBLE : View.GONE);
		// The warning tip is updated only when the text differs from the previous model. An
		// unchanged text leaves its visibility and clickability as they were.
		if (!mVM.warnText.equals(vm.warnText)) {
			if(TextUtils.isEmpty(vm.warnText)){
				mWarnTip.setVisibility(View.GONE);
				LogUtil.e(TAG,"=== mWarnTip GONE");
			}else{
				mWarnTip.setText(vm.warnText);
				mWarnTip.setVisibility(View.VISIBLE);
				mWarnTip.setClickable(vm.isWarnClickable);
				LogUtil.e(TAG,"=== mWarnTip VISIBLE");
			}
		}
		// When control is not allowed, the small controller button is dimmed to half alpha and
		// stops taking clicks.
		if(vm.isControllerClickable) {
			ibControllerSmall.setAlpha(1.0f);
		} else {
			ibControllerSmall.setAlpha(0.5f);
		}
		ibControllerSmall.setClickable(vm.isControllerClickable);

		// 智能
		if (vm.autoStatus.status != null) {
			setButtonStatus(mAuto, mVM.autoStatus, vm.autoStatus);
			showAnim(mAuto,vm.autoStatus);
		}
		// 沿墙
		if (vm.borderStatus.status != null) {
			setButtonStatus(mBorder, mVM.borderStatus, vm.borderStatus);

			showAnim(mBorder,vm.borderStatus);
		}
		// 定点
		if (vm.spotStatus.status != null) {
			setButtonStatus(mSpot, mVM.spotStatus, vm.spotStatus);
			showAnim(mSpot,vm.spotStatus);
		}
		// 回充
		if (vm.goChargeStatus.status != null) {
			setButtonStatus(mGoCharge, mVM.goChargeStatus, vm.goChargeStatus);
			showAnim(mGoCharge,vm.goChargeStatus);
		}
		// 待命
		showStandByView(vm);
		// 赋值使用
		mVM = vm;
	}
	
	/**
	 * Maps a status to the button's selected state. For the auto button, RESPONSE and PAUSE count
	 * as selected. For the other buttons only RESPONSE does. Waiting and any other state deselect.
	 * The layout then draws the status itself.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setButtonStatus(View button, ButtonStatus oldStatus,
			ButtonStatus newStatus) {
		if (button == null || !(button instanceof RandomModeLayout)) {
			return;
		}
		if(button == mAuto) {
			if (newStatus.status == ButtonStatus.STATUS.NORMAL) {
				button.setSelected(false);
			} else if (newStatus.status == ButtonStatus.STATUS.RESPONSE) {
				button.setSelected(true);
			} else if (newStatus.status == ButtonStatus.STATUS.PAUSE) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
		} else {
			if (newStatus.status == ButtonStatus.STATUS.NORMAL) {
				button.setSelected(false);
			} else if (newStatus.status == ButtonStatus.STATUS.RESPONSE) {
				button.setSelected(true);
			} else {
				button.setSelected(false);
			}
		}
		((RandomModeLayout)button).updateStatus(newStatus.status);
	}

	@Override
	public void onNoticeTip(String tipString) {
		LogUtil.i(TAG, "=== onNoticeTip");
		if (!showOccupy) {
			showOccupy = true;
			showDialogMsg("", tipString, getString(R.string.random_deebot_btn_known), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							destroyDevice();
							finish();
						}
					}, null);
		}
	}

	@Override
	public void onOffline() {
		LogUtil.i(TAG, "=== onNoticeTip");
		if (!showOffline) {
			showOffline = true;
			showDialogMsg(getString(R.string.random_deebot_device_offline_title), getString(R.string.random_deebot_device_offline_hint),
					getString(R.string.random_deebot_btn_known), null,
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					}, null);
		}
	}

	@Override
	public void onWaterBoxInfo(String info) {
		// info must be numeric, otherwise Integer.valueOf throws. 1 means water box and 0 means
		// clean. Other values keep CleanMode's default status.
		int waterBox = Integer.valueOf(info);
		CleanMode cleanMode = new CleanMode();
		boolean needRefresh = false;
		if (waterBox == 1) {
			cleanMode.status = CleanMode.STATUS.WATER_BOX;
		} else if (waterBox == 0){
			cleanMode.status = CleanMode.STATUS.CLEAN;
		}
		// The prompt fires only on a change into WATER_BOX. Example: stored CLEAN and info "1"
		// prompts, while a repeated "1" just refreshes.
		if (cleanMode.status != mDevice.getmDeviceModule().getmCleanMode().status) {
			needRefresh = true;
		}
		mDevice.getmDeviceModule().setmCleanMode(cleanMode);
		if (needRefresh && cleanMode.status == CleanMode.STATUS.WATER_BOX) {
			firstPutWaterBox();
		}
		refreshUI();
	}
	@Override
	public void updateErrorTip(ArrayList<DeviceErr> errorList, ArrayList<ComponentType> dueConsumables, ArrayList<ComponentType> timeoutConsumables) {
		if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() && errorList != null && errorList.size() > 0 && errorList.get(0) == DeviceErr.NO_ERROR) {
			dialog.getDialog().dismiss();
			refreshUI();
			return;
		}
		ComponentType type = null;
		String message = "";
		String title = "";
		String content = "";
		boolean canShow = true;
		if (dueConsumables != null && dueConsumables.size() > 0){
			type = dueConsumables.get(0);
			message = ConsumablesActivity.initConsumeDueString(this,type);
			canShow = mDevice.needShowConsumablesDialog(type,2);
		}else if (timeoutConsumables != null && timeoutConsumables.size() > 0){
			type = timeoutConsumables.get(0);
			message = ConsumablesActivity.initConsumeTimeoutString(this,type);
			canShow = mDevice.needShowConsumablesDialog(type,1);
		}

		if (type != null && canShow) {
			if (dialog != null && dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
				dialog.getDialog().dismiss();
			}
			final ComponentType finalType = type;
			dialog = showDialogMsg("", message,
					getString(R.string.random_deebot_btn_check),
					getString(R.string.random_deebot_btn_ignore),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Any exception while building or starting the intent is swallowed, so
							// the button then just closes the dialog.
							try {
								Intent intent = new Intent(
										ControllerActivity.this,
										ConsumablesActivity.class);
								intent.putExtra("page", finalType.getValue());
								intent.putExtra("jid", ((Device)(getIntent().getSerializableExtra("data"))).getPrivateData().getJid());
								startActivity(intent);
							}catch (Exception e){
								return;
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDevice.getError();
						}
					});
			refreshUI();
			return;
		}
		title = getString(R.string.random_deebot_state_error);
		if (errorList != null && errorList.size() > 0) {
			String devTitle = "";
			// content is empty here, so the message comes from DeviceErrUtil for the first error
			// and the device type. HOST_HANG is shown without a title.
			String err = TextUtils.isEmpty(content) ? DeviceErrUtil.getErrorTitleString(errorList.get(0), mDevice.getmDeviceType().getCls()) : content;
			if(errorList.get(0) == DeviceErr.HOST_HANG) {
				devTitle = "";
			}else {
				devTitle = title;
			}
			if (!TextUtils.isEmpty(err)) {
				if (dialog != null && dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
					dialog.getDialog().dismiss();
				}
				dialog = showDialogMsg(devTitle, err,
						getString(R.string.random_deebot_btn_check),
						getString(R.string.random_deebot_btn_ignore),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(
											ControllerActivity.this,
											WarningActivity.class);
									intent.putExtra("jid", ((Device)(getIntent().getSerializableExtra("data"))).getPrivateData().getJid());
									startActivity(intent);
								}catch(Exception e){
									return;
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDevice.getError();
							}
						});
			}
		}
		refreshUI();
	}
	/**
	 * Unsupported modes have null buttons and count as not selected.
	 */
	private static boolean isModeSelected(View view) {
		return view != null && view.isSelected();
	}

	private void showBattery(String batt) {
		// Empty text or the "- -" placeholder shows the placeholder with no battery image. Other
		// text must parse as an integer, and negatives leave the view unchanged.
		if (TextUtils.isEmpty(batt) || batt.equals("- -")) {
			mCurrentBattery.setText("- -");
			mCurrentBattery.setBackgroundResource(0);
		} else {
			int count = Integer.parseInt(batt);
			if(count < 0) return;
			int imgResId = 0;
			// Buckets: 0–10, 11–39, 40–59, 60–79, then 80 and above. Example: 25 picks the 20t40
			// drawable, and 10 still picks 0t20.
			if (count >= 0 && count <= 10) {
				imgResId = R.drawable.dn720_battery_0t20;
			} else if (count > 10 && count < 40) {
				imgResId = R.drawable.dn720_battery_20t40;
			} else if (count >= 40 && count < 60) {
				imgResId = R.drawable.dn720_battery_40t60;
			} else if (count >= 60 && count < 80) {
				imgResId = R.drawable.dn720_battery_60t80;
			} else if (count >= 80) {
				imgResId = R.drawable.dn720_battery_80t100;
			}
			mCurrentBattery.setText("");
			mCurrentBattery.setBackgroundResource(imgResId);
		}
	}

	/**
	 * Shows one guide step in a cancelable dialog. In step one, confirm dismisses the dialog and
	 * records completion. Detail dismisses, records completion, and then opens step two. The
	 * dialog is shown only while it is not already showing and the activity is not finishing.
	 */
	private void showFirstEnterGuide(String dialog_tag, int layoutResID) {
		View view = LayoutInflater.from(mActivity).inflate(layoutResID, null, true);
		final MyDialog dialog = getCustomDialog(view, true, true);
		if (DIALOG_GUIDE_FIRSTIN_ONE.equals(dialog_tag)) {
			/**第一步，确定和详情*/
			view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
						dialog.getDialog().dismiss();
					}
					firstEnter();
				}
			});
			view.findViewById(R.id.detail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
						dialog.getDialog().dismiss();
						firstEnter();
						showFirstEnterGuide(DIALOG_GUIDE_FIRSTIN_NEXT, R.layout.dialog_dn720_firstenter_next);
					}
				}
			});
		} else if (DIALOG_GUIDE_FIRSTIN_NEXT.equals(dialog_tag)) {
			handleGuideNext(view, dialog);
		}
		if (dialog != null && !dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
			dialog.show();
		}
	}

	/**新手引导的第二步*/
	private void handleGuideNext(View view, final MyDialog dialog) {
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager_guide);
		final ViewPagerIndicator indicator = (ViewPagerIndicator) view.findViewById(R.id.indicator);
		final TextView txtGuideTitle = (TextView) view.findViewById(R.id.txt_guide_title);
		TextView txtGuideNotice = (TextView) view.findViewById(R.id.txt_guide_notice);
		List<Integer> picList = new ArrayList<>();
		picList.add(R.drawable.robot_dn720_firstin_guide1);
		picList.add(R.drawable.robot_dn720_firstin_guide2);
		picList.add(R.drawable.robot_dn720_firstin_guide3);
		picList.add(R.drawable.robot_dn720_firstin_guide4);
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(mActivity, picList);
		viewPager.setAdapter(pagerAdapter);
		indicator.setLength(picList.size());
		txtGuideTitle.setText(guildeTitleList.get(0));
		/**图片的变换*/
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i(TAG, "DG720 ===> position=" + position);
				indicator.setSelected(position);
				txtGuideTitle.setText(guildeTitleList.get(position % 4));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		((ImageView)view.findViewById(R.id.image_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.getDialog().isShowing() && !mActivity.isFinishing()) {
					dialog.getDialog().dismiss();
				}
			}
		});
	}

	public MyDialog getCustomDialog(View view, boolean setCancelable, boolean setTouch) {
		MyDialog dialog = new MyDialog(this);
		// Both flags are applied to the dialog built around the given view.
		dialog.builderDialog(view, true).setCancelable(setCancelable).setCanceledOnTouchOutside(setTouch);
		return dialog;
	}

	/**
	 * Persists "true" so firstInGuide skips the guide on later visits by the same user.
	 */
	private void firstEnter() {
		isFirstEnterGuide = "true";
		DN720SPHelper.saveString(first_enter_guide, isFirstEnterGuide);
	}

	/**
	 * 打开新手引导第一步
	 */
	private void firstInGuide() {
		// The titles are loaded only on this path, which is the only route to handleGuideNext.
		if (isFirstEnterGuide.equals("")) {
			String[] guildeStr = getResources().getStringArray(R.array.dn720_guide_first_enter_second_titles);
			guildeTitleList = Arrays.asList(guildeStr);
			showFirstEnterGuide(DIALOG_GUIDE_FIRSTIN_ONE, R.layout.dialog_dn720_firstenter_one);
		}
	}

	/**
	 * 首次放清水盒，弹框提示
	 */
	private void firstPutWaterBox() {
		// The first water-box insertion shows a dialog and stores "true". Later insertions show a
		// short toast. Any other stored value shows nothing.
		if (isFirstPutWaterBox.equals("")) {
			showDialogMsg(null, getString(R.string.dn720_first_water_box_tip),
					getString(R.string.random_deebot_btn_known), null,
					null, null);
			isFirstPutWaterBox = "true";
			DN720SPHelper.saveString(first_put_waterbox, isFirstPutWaterBox);
		} else if (isFirstPutWaterBox.equals("true")) {
			Toast.makeText(this, getString(R.string.dn720_water_box_tip), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Remembers the direction, sends the move, and redraws. The status text is then overwritten
	 * with the control label, which must come after refreshUI or the model's status would replace
	 * it.
	 */
	public void onControllerDown(ControllerType type) {
		mControllerType = type;
		switch (type) {
			case TOP:
				mDevice.performTop(this, handler);
				break;
			case BOTTOM:
				mDevice.performBottom(this, handler);
				break;
			case RIGHT:
				mDevice.performRight(this, handler);
				break;
			case LEFT:
				mDevice.performLeft(this, handler);
				break;
			default:
				break;
		}
		refreshUI();
		mCurrentStatue.setText(getString(R.string.random_deebot_state_control));
	}

	public void onControllerUp() {
		// Releasing the bottom (backward) key refreshes that state instead of stopping. Every
		// other release sends a stop with false.
		if (mControllerType != null && mControllerType == ControllerType.BOTTOM) {
			mDevice.refreshBottomState();
		} else {
			mDevice.performStop(this, handler, false);
		}
		refreshUI();
	}

	public void showController(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The fragment is added into the frag container the first time and only shown afterwards.
		// commitAllowingStateLoss lets the commit go through even after state has been saved.
		if(!controllerFragment.isAdded()) {
			transaction.add(R.id.frag, controllerFragment);
		}
		else {
			transaction.show(controllerFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	public void hideController(){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hides the fragment only if it is visible, and brings back the small controller button.
		if(!controllerFragment.isHidden()) {
			transaction.hide(controllerFragment);
			transaction.commitAllowingStateLoss();
			ibControllerSmall.setVisibility(View.VISIBLE);
		}
	}
}
