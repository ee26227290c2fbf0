/*
 * Fragment titled with the booking list title whose main button starts adding a purify point.
 * onActivityCreated takes the shared Purify3DataManager from the host activity and wires the back
 * image, the reset button and a plus button in the action bar to onClick. With battery at 5 or
 * less the button shows a low-battery tip. Otherwise it turns on add-point mode, sends the
 * build-map command and finishes the host with ADD_POINT_RESULT_CODE.
 */
package com.elnolor.ecosphere.purifier3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

public class BookingNoPointFragment extends Fragment implements View.OnClickListener {

	private Button addPointBtn;
	private FragmentActivity mActivity;
	private ECOActionBar mECOActionBar;
	private AirPurifierCommand air;
	private Purify3DataManager mDataManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.purify3_booking_nopoint_layout, null);

		mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
		addPointBtn = (Button) view.findViewById(R.id.reset_button);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		air = new AirPurifierCommand();
		// The host must implement Purify3Callback, since onClick uses mDataManager without a null
		// check.
		if (getActivity() instanceof Purify3Callback) {
			mDataManager = ((Purify3Callback) mActivity).getDataManager();
		}

		mECOActionBar.setTitle(mActivity.getString(R.string.booking_list_title));
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		addPointBtn.setOnClickListener(this);
		mECOActionBar.addRightButton(R.drawable.timer_plus, R.id.add_plan,
				this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back id comes from com.example.ecosphere.R, not from this module's R like
		// reset_button.
		if (id == com.example.ecosphere.R.id.back) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (id == R.id.reset_button) {
			// At 5 or less nothing is sent. The tip text differs when the device is back-charging,
			// and both paths return before any state change; at 6 the flow goes on.
			if (mDataManager.getBatteryValue() <= 5) {
				if (mDataManager.getChargeState() == Purify3DataManager.ChargeState.BACK_CHARGE) {
					Purify3Utils.showDialogTip(
							getActivity(),
							getResources().getString(R.string.tip_build_map_low_battery),
							getResources().getString(R.string.i_know), null,
							null, null);
					return;
				}
				Purify3Utils.showDialogTip(
						getActivity(),
						getResources().getString(R.string.tip_manager_purify_point_low_battery),
						getResources().getString(R.string.i_know), null,
						null, null);
				return;
			}
			// The flag is set before the command is sent, so the data manager is already in
			// add-point mode when the build-map command goes out.
			mDataManager.setAddPurifyPointState(true);
			mDataManager.sendCommand(air.startBuildMap());
			// The result code must be set before finish to reach the activity that started this
			// one.
			mActivity.setResult(Purify3HelperUtil.ADD_POINT_RESULT_CODE);
			mActivity.finish();
		}

	}

}
