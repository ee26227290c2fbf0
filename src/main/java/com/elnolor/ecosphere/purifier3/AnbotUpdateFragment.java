/*
 * Fragment that shows the device firmware version and an update button. onCreateView inflates the
 * layout and finds the widgets. onActivityCreated then takes the shared Purify3DataManager from
 * the host activity and fills in the action bar and the version text. Back pops the fragment back
 * stack, and the update button shows the progress bar and a checking message.
 */
package com.elnolor.ecosphere.purifier3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;

public class AnbotUpdateFragment extends Fragment implements
		View.OnClickListener {

	private Button addPointBtn;
	private FragmentActivity mActivity;
	private ECOActionBar mECOActionBar;
	private AirPurifierCommand air;
	private Purify3DataManager mDataManager;
	private TextView versionText;
	private ProgressBar updateProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
		View view = inflater.inflate(R.layout.purify3_update_layout, null);

		mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
		addPointBtn = (Button) view.findViewById(R.id.update_button);
		versionText = (TextView) view.findViewById(R.id.update_content);
		updateProgress = (ProgressBar) view.findViewById(R.id.progressbar_update);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		air = new AirPurifierCommand();
		// The host must implement Purify3Callback, because mDataManager is read unconditionally a
		// few lines below.
		if (getActivity() instanceof Purify3Callback) {
			mDataManager = ((Purify3Callback) mActivity).getDataManager();
		}

		mECOActionBar.setTitle(mActivity
				.getString(R.string.firmware_vewsion));
		mECOActionBar.setTitleColor(getResources().getColor(
				R.color.titleColor));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		addPointBtn.setOnClickListener(this);
		// The firmware version from the data manager fills the placeholder in the anbot_version
		// string.
		versionText.setText(getString(R.string.anbot_version, mDataManager.getFwVersion()));

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back id comes from com.example.ecosphere.R, not from this module's R like the update
		// id.
		if (id == com.example.ecosphere.R.id.back) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else if (id == R.id.update_button) {
			updateProgress.setVisibility(View.VISIBLE);
			versionText.setText(getString(R.string.anbot_update_checking));
		}

	}

}
