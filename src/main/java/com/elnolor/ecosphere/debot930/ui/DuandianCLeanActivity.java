/*
 * Shows and toggles the robot's BREAKPOINT_CONTINUE switch. On start it asks the robot for the
 * switch state behind a progress dialog and copies the answer into isOpen, the on/off image and
 * the tips layout. A tap on the switch flips isOpen at once, sends SetOnOff and flips it back if
 * the robot reports an error. The back button hands the final isOpen to the calling screen. robot
 * comes from the base class.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class DuandianCLeanActivity extends Deebot930BaseActivity implements
		OnClickListener{
	/**
	 * isOpen is the state shared by the initial read, the toggle and the back result. It stays
	 * false until GetOnOff answers.
	 */
	private boolean isOpen = false;
	private Context context;
	private ImageView imgSwitch;
	private LinearLayout switchLayout,duandianTipsLayout;
	private ECOActionBar mECOActionBar;

	@Override
	protected int getLayoutId() {
		return R.layout.duandian_layout;
	}

	@Override
	protected void onAfterActivityCreate() {
		super.onAfterActivityCreate();
		context = this;
		switchLayout=(LinearLayout) findViewById(R.id.lly_kaiGuan);
		duandianTipsLayout=(LinearLayout) findViewById(R.id.duandian_tips);
		imgSwitch =(ImageView) findViewById(R.id.img_kaiGuan);
		mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
		mECOActionBar.setTitle(getString(R.string.duandian_name));
		mECOActionBar.setLeftImage(R.drawable.back_dark2,DuandianCLeanActivity.this);
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		mECOActionBar.setTitleStyleBold(true);
		// The click listener is attached after the read request is sent, and the progress dialog
		// covers the screen while it runs.
		getSwitchStatus();
		switchLayout.setOnClickListener(this);
	}

	private void getSwitchStatus() {
		AnimationDialog.getInstance().showProgress(DuandianCLeanActivity.this);
		robot.GetOnOff(SwitchType.BREAKPOINT_CONTINUE, new EcoRobotResponseListener<Boolean>() {
			@Override
			public void onResult(Boolean responseData) {
				AnimationDialog.getInstance().cancle(DuandianCLeanActivity.this);
				// The tips layout is visible only while the switch is on, so both views follow the
				// same boolean.
				isOpen=responseData.booleanValue();
				imgSwitch.setImageResource(responseData.booleanValue() ? R.drawable.kai : R.drawable.guan);
				duandianTipsLayout.setVisibility(responseData.booleanValue()?View.VISIBLE:View.GONE);
			}
			@Override
			public void onErr(int code, String error) {
				AnimationDialog.getInstance().cancle(DuandianCLeanActivity.this);
				// If the read fails, there is no known state to toggle. The dialog's confirm
				// button closes the screen.
				showDialogTip(getString(R.string.network_error), getString(R.string.determine), null, new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								finish();
							}
						}, null);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.ecosphere.R.id.back:
			Intent data = new Intent();
			// The caller reads the "isopenduandian" extra to refresh its own display.
			// MoreActivity.DUANDIAN_REQUEST_CODE is passed as the result code.
			data.putExtra("isopenduandian", isOpen);
			setResult(MoreActivity.DUANDIAN_REQUEST_CODE, data);
			finish();
			break;
		case R.id.lly_kaiGuan:
			// The flip happens before the request is sent, so the image updates at once. For
			// example, going from false to true shows "kai" right away, but the tips appear only
			// after the robot confirms.
			isOpen=!isOpen;
			String kaiguantitle ="ROBOT_BREAK_CLEAN_OPEN";
			String guantitle ="ROBOT_BREAK_CLEAN_CLOSE";
			String nametitle =isOpen ? kaiguantitle:guantitle;
			// The analytics event name follows the new state: OPEN when the switch turned on,
			// CLOSE when it turned off.
			BigdataManager.getInstance().sendOperate(nametitle);
			imgSwitch.setImageResource(isOpen ? R.drawable.kai : R.drawable.guan);
			AnimationDialog.getInstance().showProgress(context);
			robot.SetOnOff(SwitchType.BREAKPOINT_CONTINUE, isOpen, new EcoRobotResponseListener<Object>() {
				@Override
				public void onResult(Object responseData) {
					AnimationDialog.getInstance().cancle(context);
					// isOpen is read when the callback runs, so the tips match the state that was
					// just confirmed.
					duandianTipsLayout.setVisibility(isOpen?View.VISIBLE:View.GONE);
				}
				@Override
				public void onErr(int code, String error) {
					AnimationDialog.getInstance().cancle(context);
					Toast.makeText(context, getString(R.string.data_commit_error),Toast.LENGTH_LONG).show();
					// This reverts the earlier flip so isOpen matches the robot again. For
					// example, true goes back to false and the image returns to "guan".
					isOpen=!isOpen;
					imgSwitch.setImageResource(isOpen ? R.drawable.kai : R.drawable.guan);
					LogUtil.i(TAG, "错误信息--------"+PublicMethodUtil.server_code(code));
				}
			});
			break;
		}
	}
}
