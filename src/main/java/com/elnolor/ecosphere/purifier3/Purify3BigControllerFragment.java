/*
 * Shows a four-arrow direction pad and a pause button that steer the purifier by hand through
 * MoveController. onActivityCreated looks the views up in the hosting Purify3Activity, takes its
 * data manager, caches the purify and charge states and registers a receiver that keeps those
 * cached states current. Each click highlights the pressed arrow, resets the others and sends a
 * move command, unless the cached charge state is wired charging, in which case a tip dialog is
 * shown instead. A touch outside the controller or the back key asks the activity to hide the
 * controller, and hiding or pausing while CONTROLLING sends Pause. The receiver is registered in
 * onActivityCreated and unregistered in onDestroyView, so the two calls must stay paired.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnolor.ecosphere.intl.R;

public class Purify3BigControllerFragment extends Fragment implements
		View.OnTouchListener, View.OnClickListener {
	private final String TAG = getClass().getName();
	private View rlAllView;
	private RelativeLayout rlView;
	private View rlControllerBig;
	/**
	 * Top offset of rlView, read again on every ACTION_DOWN before the hit rectangle is built.
	 */
	private int rlViewHeight;
	/**
	 * Cached copy, refreshed only in onActivityCreated and on the clean report broadcast; onPause
	 * and onHiddenChanged decide on this value.
	 */
	private Purify3DataManager.PurifyState mPurifyState;
	/**
	 * Cached copy, refreshed only in onActivityCreated and on the charge state broadcast, so a
	 * click is checked against the last state received.
	 */
	private Purify3DataManager.ChargeState mChargeState;
	private ImageButton ibMoveUp;
	private ImageButton ibMoveLeft;
	private ImageButton ibMoveRight;
	private ImageButton ibMoveDown;
	private MoveController mMoveController;
	private Purify3DataManager mDataManager;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"BROADCAST_RECEIVE_AIR_ClEAN_REPORT")) {
				// In SPOT or AUTO_PURIFY every arrow goes back to the normal image, clearing a
				// highlighted direction; any other state leaves the images as they are.
				mPurifyState = mDataManager.getPurifyState();
				boolean isTrue = false;
				switch (mPurifyState) {
				case SPOT:
				case AUTO_PURIFY:
					isTrue = true;
					break;
				default:
					isTrue = false;
					break;
				}
				if (isTrue) {
					ibMoveUp.setImageDrawable(getResources().getDrawable(
							R.drawable.purify3_main_controller_normal));
					ibMoveDown.setImageDrawable(getResources().getDrawable(
							R.drawable.purify3_main_controller_normal));
					ibMoveLeft.setImageDrawable(getResources().getDrawable(
							R.drawable.purify3_main_controller_normal));
					ibMoveRight.setImageDrawable(getResources().getDrawable(
							R.drawable.purify3_main_controller_normal));
				}
			} else if (intent.getAction().equals(
					"BROADCAST_CONTROLLER_ERROR_IN_PREPARING")) {
				// A preparing error clears every highlight and also stops movement with Pause.
				ibMoveUp.setImageDrawable(getResources().getDrawable(
						R.drawable.purify3_main_controller_normal));
				ibMoveDown.setImageDrawable(getResources().getDrawable(
						R.drawable.purify3_main_controller_normal));
				ibMoveLeft.setImageDrawable(getResources().getDrawable(
						R.drawable.purify3_main_controller_normal));
				ibMoveRight.setImageDrawable(getResources().getDrawable(
						R.drawable.purify3_main_controller_normal));
				mMoveController.Pause();
			} else if (intent.getAction().equals(
					"BROADCAST_RECEIVE_CHARGE_STATE")) {
				mChargeState = mDataManager.getChargeState();
				// Wired charging stops movement at once; other charge states only update the cache
				// used by checkWireChargingState.
				switch (mChargeState) {
				case WIRE_CHARGING:
					mMoveController.Pause();
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.purify3_main_activity_big_controller, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through the activity, not getView(), so these ids must be unique in the
		// activity's whole hierarchy; a host that is not a Purify3Activity fails with
		// ClassCastException two lines down.
		rlControllerBig = getActivity().findViewById(R.id.controller_big);
		rlView = (RelativeLayout) getActivity().findViewById(R.id.view);
		rlAllView = getActivity().findViewById(R.id.all_view);
		rlAllView.setOnTouchListener(this);
		mDataManager = ((Purify3Activity)getActivity()).getDataManager();
		mMoveController = MoveController.getInstance(mDataManager);
		mPurifyState = mDataManager.getPurifyState();
		mChargeState = mDataManager.getChargeState();
		ibMoveUp = (ImageButton) getActivity().findViewById(
				R.id.air_purifier_control_direction_up);
		ibMoveUp.setOnClickListener(this);
		ibMoveLeft = (ImageButton) getActivity().findViewById(
				R.id.air_purifier_control_direction_left);
		ibMoveLeft.setOnClickListener(this);
		ibMoveRight = (ImageButton) getActivity().findViewById(
				R.id.air_purifier_control_direction_right);
		ibMoveRight.setOnClickListener(this);
		ibMoveDown = (ImageButton) getActivity().findViewById(
				R.id.air_purifier_control_direction_down);
		ibMoveDown.setOnClickListener(this);
		getActivity().findViewById(R.id.air_purifier_controller_direction_pause)
				.setOnClickListener(this);
		// The root view must be focusable and focused, or the key listener below never receives
		// the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					((Purify3Activity)getActivity()).hideController();
				}
				// Returning true consumes every key reaching this view; back has no action check,
				// so both its down and up events call hideController.
				return true;
			}
		});
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is tested, yet every event is consumed below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			// Event coordinates are relative to rlAllView, so only the vertical bounds are shifted
			// by rlView's top: with rlView top 200 and controller top 50, bottom 450, the hit area
			// runs from y 250 to 650, while left and right are used unshifted.
			rlViewHeight = rlView.getTop();
			Rect rect = new Rect(rlControllerBig.getLeft(), rlViewHeight
					+ rlControllerBig.getTop(), rlControllerBig.getRight(),
					rlViewHeight + rlControllerBig.getBottom());
			if (!rect.contains((int) x, (int) y)) {
				((Purify3Activity)getActivity()).hideController();
			}
		}
		// Always true, so rlAllView consumes every touch and nothing beneath it receives one.
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.air_purifier_control_direction_up) {
			// The charging check runs before any image change, so nothing is highlighted and no
			// command is sent while the cable is attached.
			if (checkWireChargingState()) {
				return;
			}
			// Pressed arrow takes the focus image and the other three the normal one, so exactly
			// one arrow shows as active; the same pattern repeats in each direction branch.
			ibMoveUp.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal_focus));
			ibMoveDown.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveRight.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			mMoveController.Forward();
		} else if (id == R.id.air_purifier_control_direction_down) {
			if (checkWireChargingState()) {
				return;
			}
			ibMoveDown.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal_focus));
			ibMoveUp.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveRight.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			mMoveController.Back();
		} else if (id == R.id.air_purifier_control_direction_left) {
			if (checkWireChargingState()) {
				return;
			}
			ibMoveLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal_focus));
			ibMoveDown.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveUp.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveRight.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			mMoveController.Left();
		} else if (id == R.id.air_purifier_control_direction_right) {
			if (checkWireChargingState()) {
				return;
			}
			ibMoveRight.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal_focus));
			ibMoveDown.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveUp.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			mMoveController.Right();
		} else if (id == R.id.air_purifier_controller_direction_pause) {
			if (checkWireChargingState()) {
				return;
			}
			// Pause clears all four highlights, because no direction stays active.
			ibMoveUp.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveDown.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveLeft.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			ibMoveRight.setImageDrawable(getResources().getDrawable(
					R.drawable.purify3_main_controller_normal));
			mMoveController.Pause();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Reads the cached state; if the robot is in any other state, hiding sends nothing.
			if (mPurifyState == Purify3DataManager.PurifyState.CONTROLLING) {
				mMoveController.Pause();
			}
		}
	}

	@Override
	public void onPause() {
		// Pause is sent before super.onPause while the activity can still be used to reach the
		// controller.
		if (mPurifyState == Purify3DataManager.PurifyState.CONTROLLING) {
			mMoveController.Pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Must run before super and only after registerReceiver; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver();
		super.onDestroyView();
	}

	private void registerReceiver() {
		// The three actions match the three branches of onReceive; adding a branch needs its
		// action here too.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_RECEIVE_AIR_ClEAN_REPORT");
		filter.addAction("BROADCAST_CONTROLLER_ERROR_IN_PREPARING");
		filter.addAction("BROADCAST_RECEIVE_CHARGE_STATE");
		getActivity().registerReceiver(mReceiver, filter);
	}

	private void unregisterReceiver() {
		getActivity().unregisterReceiver(mReceiver);
	}

	private boolean checkWireChargingState() {
		// A true result makes every onClick branch return early after the tip is shown.
		if (mChargeState == Purify3DataManager.ChargeState.WIRE_CHARGING) {
			showAdapterTip();
			return true;
		}
		return false;
	}

	private void showAdapterTip() {
		Purify3Utils.showDialogTip(getActivity(),
				getResources().getString(R.string.tip_charge_adapter), 
				getResources().getString(R.string.i_know),
				null,
				null,
				null);
	}
}
