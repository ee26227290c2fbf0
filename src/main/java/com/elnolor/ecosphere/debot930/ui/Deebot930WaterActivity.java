/*
 * Lets the user choose the mop water flow from four levels and save it to the robot. The current
 * level is fetched on start and kept in waterLevel as a 1-based value; the adapter puts the
 * checkmark on the row whose position plus one equals it. Row taps only change the local selection
 * and send analytics. The save button writes the selection to the robot, and on success returns it
 * as the "water_level" extra and closes. A link opens a separate guide screen.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

public class Deebot930WaterActivity extends Deebot930BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ECOActionBar mECOActionBar;
	private ListView listView;
	private TextView waterText;
	private ArrayList<String> waterPowerList;
	private WaterAdapter waterAdapter;
	/**
	 * One-based level matching row position + 1; it stays 0 until the robot answers, so no row is
	 * checked before then.
	 */
	private int waterLevel;

	@Override
	protected int getLayoutId() {
		return R.layout.more_930water_layout;
	}

	@Override
	protected void onAfterActivityCreate() {
		super.onAfterActivityCreate();
		mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
		mECOActionBar.setTitle(getString(R.string.water_level));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		mECOActionBar.setTitleStyleBold(true);
		// English shows a text save button and other languages an icon; both use the ok_btn id, so
		// onClick treats them the same way.
		if ("en".equals(LanguageSelectHelper.getLangueType())) {
			mECOActionBar.addRightText2(R.string.random_deebot_btn_save, R.id.ok_btn,
					this);
		} else {
			mECOActionBar.addRightButton(R.drawable.fangdarao_queren, R.id.ok_btn,
					this);
		}
		listView = (ListView) findViewById(R.id.pur_listview);
		waterText = (TextView) findViewById(R.id.water_link);
		// The link is built as HTML so the second string appears in a colored, underlined span
		// after the first.
		waterText.setText(Html.fromHtml(getString(R.string.water_level_link1)
				+ "<font color=\"#005eb8\"> <u>" + getString(R.string.water_level_link2)
				+ "</u>"));
		listView.setOnItemClickListener(this);
		waterText.setOnClickListener(this);
		// Row order is the level order: row 0 is level 1, the lowest, up to row 3, level 4, the
		// highest.
		waterPowerList = new ArrayList<>();
		waterPowerList.add(getString(R.string.water_low));
		waterPowerList.add(getString(R.string.water_middle));
		waterPowerList.add(getString(R.string.water_high));
		waterPowerList.add(getString(R.string.water_super_high));
		waterAdapter = new WaterAdapter();
		listView.setAdapter(waterAdapter);
		getWaterLevel();
	}

	private void getWaterLevel() {
		AnimationDialog.getInstance().showProgress(this);
		dr930DeviceManager.robot
				.GetWaterPermeability(new EcoRobotResponseListener<Integer>() {

					@Override
					public void onErr(int code, String message) {
						// A failed read closes the screen on confirmation, since there is no known
						// level to show.
						AnimationDialog.getInstance().cancle(Deebot930WaterActivity.this);
						showDialogTip(getString(R.string.network_error),
								getString(R.string.determine), null, new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										Deebot930WaterActivity.this.finish();
									}
								}, null);
					}

					@Override
					public void onResult(Integer level) {
						AnimationDialog.getInstance().cancle(Deebot930WaterActivity.this);
						// The robot's value is used as-is against the 1-based row check; for
						// example, 2 marks the middle row at position 1.
						waterLevel = level;
						waterAdapter.notifyDataSetChanged();
						LogUtil.i(TAG, "GetWaterPermeability success=" + waterLevel);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.example.ecosphere.R.id.back) {
			finish();
		} else if (id == R.id.ok_btn) {
			// Sends whatever is selected, even 0 if the initial read has not finished.
			setWaterLevel(waterLevel);
		} else if (id == R.id.water_link) {
			BigdataManager.getInstance().sendOperate("ROBOT_MOP_GUIDE");
			startActivity(new Intent(this, WaterDialogActivity.class));
		}
	}

	@Override
	public void onItemClick(android.widget.AdapterView<?> parent, View view,
			int position, long id) {
		// Only local: for example, tapping the third row (position 2) sets level 3 and moves the
		// checkmark, and nothing reaches the robot until save.
		waterLevel = position + 1;
		waterAdapter.notifyDataSetChanged();
		// Each of the four positions sends its own fixed label to analytics; other positions send
		// nothing.
		switch (position) {
			case 0:
				BigdataManager.getInstance().sendOperate("ROBOT_WATER_CHANGE",
						"低");
				break;

			case 1:
				BigdataManager.getInstance().sendOperate("ROBOT_WATER_CHANGE",
						"中");
				break;

			case 2:
				BigdataManager.getInstance().sendOperate("ROBOT_WATER_CHANGE",
						"高");
				break;

			case 3:
				BigdataManager.getInstance().sendOperate("ROBOT_WATER_CHANGE",
						"超高");
				break;

			default:
				break;
		}
	}

	private void setWaterLevel(final int level) {
		AnimationDialog.getInstance().showProgress(this);
		dr930DeviceManager.robot
				.SetWaterPermeability(level, new EcoRobotResponseListener<Object>() {

					@Override
					public void onErr(int code, String message) {
						AnimationDialog.getInstance().cancle(Deebot930WaterActivity.this);
						LogUtil.i(TAG, "setWaterLevel failed=" + code);
						// On failure the screen stays open with the unsaved selection still shown,
						// so the user can retry.
						Toast.makeText(Deebot930WaterActivity.this,
								getString(R.string.data_commit_error), Toast.LENGTH_LONG)
								.show();
					}

					@Override
					public void onResult(Object result) {
						AnimationDialog.getInstance().cancle(Deebot930WaterActivity.this);
						waterLevel = level;
						LogUtil.i(TAG, "setWaterLevel success=" + waterLevel);
						Intent intent = new Intent();
						intent.putExtra("water_level", waterLevel);
						// The request-code constant is passed as the result code; the caller reads
						// the level from the "water_level" extra.
						setResult(MoreActivity.WATER_REQUEST_CODE, intent);
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Pops a fragment only when more than one back-stack entry exists; otherwise the activity
		// closes.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through onBackPressed and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class WaterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return waterPowerList.size();
		}

		@Override
		public Object getItem(int position) {
			return waterPowerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is freshly inflated and convertView is ignored; this is light work for a
			// four-row list.
			View view = LayoutInflater.from(Deebot930WaterActivity.this).inflate(
					R.layout.purify3_item_layout, null);
			TextView textView = (TextView) view.findViewById(R.id.more_text);
			ImageView chooseImage = (ImageView) view.findViewById(R.id.chooseImage);
			textView.setText(waterPowerList.get(position));
			// Converts the 0-based row position to the 1-based level before comparing.
			if (position + 1 == waterLevel) {
				chooseImage.setVisibility(View.VISIBLE);
			} else {
				chooseImage.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
	}
}
