/*
 * Shows how much life is left on three robot parts (side brush, main brush and HEPA filter) and
 * lets the user reset a part's counter or open a purchase list. A tab listener clears the old
 * state, records the chosen part in a shared type field and calls getData. getData asks the robot
 * for that part's lifespan and turns the reply into a percentage. setCircleColor colours the
 * labels by that percentage and starts a handler loop that fills the progress bar one step at a
 * time. The reset and buy buttons both act on whichever part the type field names at that moment.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.tool.bigdata.utils.ConsumablesTypeAdapter;
import com.elnolor.ecosphere.ui.bean.Consumable;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumablesBuylistActivity;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumeHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.view.SuppliesProgressBar;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

/**
 * Serves as the click listener for the action bar's back image. The part tabs, reset button and
 * buy button each get their own inner listener class instead.
 */
public class ConsumableTimeActivity extends Deebot930BaseActivity implements View.OnClickListener{

	private Button btn_fuWeiHaoCai, btn_bianShua, btn_gunShua, btn_HEPA;
	private Context context = this;
	private String tag = ConsumableTimeActivity.class.getSimpleName();
	private TextView tv_Residue_Day, tv_baiFenBi;
	private SuppliesProgressBar spb_consumbleTime;
	private TextView tv_count_haoSun, remainHourText;
	private View view_bianShua, view_gunShua, view_HEPA;
	/**
	 * Key of the currently selected part: "SideBrush", "Brush" or "DustCaseHeap". The reset and
	 * buy listeners read it, so it must be set before getData runs.
	 */
	private String type;
	/**
	 * Cleared at the start of every getData call, then filled from the robot's reply. rate is the
	 * percentage shown, capped at 100, and the animation runnable counts up to it.
	 */
	private float totalCount = 0;
	private float remainHour = 0;
	private float rate = 0f;

	private Button btnBuy;
	private View verticalLine;
	private ArrayList<Consumable> mConsumables;

	private ECOActionBar mECOActionBar;

	public ConsumableTimeActivity() {
		super();
	}
	@Override
	protected void onAfterActivityCreate() {
		super.onAfterActivityCreate();

		// Side brush is the default part until a tab click changes it.
		type = "SideBrush";

		mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
		mECOActionBar.setTitle(getString(R.string.deebot_consumable_updated));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		mECOActionBar.setTitleStyleBold(true);

		btn_bianShua = findViewById(R.id.btn_bianShua);
		btn_gunShua = findViewById(R.id.btn_gunShua);
		btn_HEPA = findViewById(R.id.btn_HEPA);
		btn_bianShua = findViewById(R.id.btn_bianShua);
		btn_gunShua = findViewById(R.id.btn_gunShua);
		btn_HEPA = findViewById(R.id.btn_HEPA);
		view_bianShua = findViewById(R.id.view_bianShua);
		view_gunShua = findViewById(R.id.view_gunShua);
		view_HEPA = findViewById(R.id.view_HEPA);

		btnBuy = findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(new BuyConsumableClickListener());

		verticalLine = findViewById(R.id.view_vertical_line);

		// The divider and buy button stay hidden until showBuyConsume receives a non-empty
		// consumable list.
		verticalLine.setVisibility(View.GONE);
		btnBuy.setVisibility(View.GONE);


		tv_count_haoSun = findViewById(R.id.tv_count_haoSun);
		remainHourText = findViewById(R.id.text_remain);
		tv_count_haoSun.setText("100%                         0%");
		// The caller picks the first tab through the "page" extra. 0 opens side brush, 1 main
		// brush and 2 HEPA. Any other value clicks no tab, so no lifespan is fetched until the
		// user taps one.
		int page = getIntent().getIntExtra("page", 0);

		tv_Residue_Day = findViewById(R.id.tv_Residue_Day);
		tv_baiFenBi = findViewById(R.id.tv_baiFenBi);
		spb_consumbleTime = findViewById(R.id.spb_consumbleTime);
		btn_fuWeiHaoCai = findViewById(R.id.btn_fuWeiHaoCai);
		spb_consumbleTime.setData(100, 0, 7);
		spb_consumbleTime.setColor(getResources().getColor(R.color.blue_005eb8));

		btn_bianShua.setOnClickListener(new btn_bianShua_Listener());
		btn_gunShua.setOnClickListener(new btn_gunShua_Listener());
		btn_HEPA.setOnClickListener(new btn_HEPA_Listener());
		btn_fuWeiHaoCai.setOnClickListener(new btn_fuWeiHaoCai_Listener());

		// Highlights the side brush tab up front, so the tabs look right even when no click
		// follows.
		btn_view_background(btn_bianShua, view_bianShua, btn_gunShua, view_gunShua, btn_HEPA, view_HEPA);
		if (page == 0)
			btn_bianShua.performClick();
		if (page == 1)
			btn_gunShua.performClick();
		else if (page == 2)
		btn_HEPA.performClick();

		showBuyConsume();
	}

	/**
	 * Fetches consumables for this robot's device class. The buy button and divider appear only on
	 * a non-empty result; a failure leaves them hidden.
	 */
	private void showBuyConsume() {
		ConsumeHelper.showBuyConsume(this, robot.getIotDeviceInfo().iotDeviceType.getCls(), new ConsumeHelper.ConsumableInterface() {
			@Override
			public void onConsumableSuccess(ArrayList<Consumable> consumables) {
				mConsumables = consumables;
				if (mConsumables != null && !mConsumables.isEmpty()){
					verticalLine.setVisibility(View.VISIBLE);
					btnBuy.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onConsumableFailure() {

			}
		});
	}
	//边刷
	class btn_bianShua_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// resetData stops any running fill animation and empties the bar before the new part
			// is queried. Without it, the previous loop would keep drawing over the new value.
			resetData();
			type = "SideBrush";
			btn_view_background(btn_bianShua, view_bianShua, btn_gunShua, view_gunShua, btn_HEPA, view_HEPA);
			// Restarts the animation counter, so the bar refills from zero once the new rate
			// arrives.
			progress = 0;
			getData("SideBrush", tv_Residue_Day);

		}
	}

	//滚刷
	class btn_gunShua_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetData();
			type = "Brush";
			btn_view_background(btn_gunShua, view_gunShua, btn_bianShua, view_bianShua, btn_HEPA, view_HEPA);
			progress = 0;
			getData("Brush", tv_Residue_Day);

		}
	}

	//HEPA滤网
	class btn_HEPA_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetData();
			type = "DustCaseHeap";
			btn_view_background(btn_HEPA, view_HEPA, btn_bianShua, view_bianShua, btn_gunShua, view_gunShua);
			progress = 0;
			getData("DustCaseHeap", tv_Residue_Day);

		}
	}

	//复位耗材
	class btn_fuWeiHaoCai_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The analytics event is sent as soon as reset is tapped, before the user confirms.
			BigdataManager.getInstance().sendOperate("ROBOT_SUPPLY_RESET", ConsumablesTypeAdapter.getValue(type));
			// Side brush text is the fallback if type matches none of the three keys.
			String content = getString(R.string.confirm_side_brush);
			if (type.equals("Brush")) {
				content = getString(R.string.confirm_main_brush);
			} else if (type.equals("SideBrush")) {
				content = getString(R.string.confirm_side_brush);
			} else if (type.equals("DustCaseHeap")) {
				content = getString(R.string.confirm_filter);
			}
			// The confirm listener passed here runs only when the user accepts the dialog.
			// Cancelling does nothing further.
			AnimationDialog.getInstance().showAloneTip(null,
					R.style.tip_title_text_style, R.color.black,
					content,
					getString(R.string.cancel), R.color.blue_005eb8, getString(R.string.determine), R.color.blue_005eb8, context, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AnimationDialog.getInstance().showProgress(context);
							// Converts the type string to the robot's component enum and asks the
							// robot to reset that part's lifespan.
							dr930DeviceManager.robot.ResetLifeSpan(ComponentType.getEnum(type), new EcoRobotResponseListener<Object>() {

								@Override
								public void onResult(Object o) {
									AnimationDialog.getInstance().cancle(context);
									LogUtil.i(tag, "o----->" + o.toString());
									// On success, a "reset_material" broadcast goes out with the
									// part's index (0 side brush, 1 main brush, 2 HEPA). The same
									// part is then re-queried, so the bar shows the reset value.
									progress = 0;
									if (type.equals("SideBrush")) {
										Intent intent = new Intent("reset_material");
										intent.putExtra("material_type", 0);
										sendBroadcast(intent);

										getData("SideBrush", tv_Residue_Day);

									} else if (type.equals("Brush")) {
										Intent intent = new Intent("reset_material");
										intent.putExtra("material_type", 1);
										sendBroadcast(intent);
										getData("Brush", tv_Residue_Day);

									} else if (type.equals("DustCaseHeap")) {
										Intent intent = new Intent("reset_material");
										intent.putExtra("material_type", 2);
										sendBroadcast(intent);
										getData("DustCaseHeap", tv_Residue_Day);

									}
								}

								@Override
								public void onErr(int i, String server_code) {
									AnimationDialog.getInstance().cancle(context);
									Toast.makeText(context, R.string.data_commit_error, Toast.LENGTH_LONG).show();
									LogUtil.i(tag, "错误--------" + PublicMethodUtil.server_code(i));
								}
							});
						}
					}, null);


		}
	}

	/**
	 * Takes the selected pair first. That button and its indicator get the highlight colour; the
	 * other two pairs are reset to the plain text colour and a white indicator.
	 */
	private void btn_view_background(Button btn1, View view1, Button btn2, View view2, Button btn3, View view3) {

		btn1.setTextColor(Color.parseColor("#005EB8"));
		view1.setBackgroundColor(Color.parseColor("#005EB8"));
		btn2.setTextColor(Color.parseColor("#253746"));
		view2.setBackgroundColor(Color.parseColor("#FFFFFF"));

		btn3.setTextColor(Color.parseColor("#253746"));
		view3.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Finishes the activity when the clicked view's id matches the back id.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == com.example.ecosphere.R.id.back){
			this.finish();
		}
	}

	/**
	 * Keys that getData compares against. They match the strings the tab listeners store in type.
	 */
	private final String SideBrush = "SideBrush";
	private final String Brush = "Brush";
	private final String DustCaseHeap = "DustCaseHeap";

	/**
	 * Cancels any pending animation frame and sets both the bar's total and drawn value to zero.
	 * Callers also zero progress so the next animation starts over.
	 */
	private void resetData(){
		handler.removeCallbacks(runnable);
		rate = 0;
		spb_consumbleTime.setCurrentTotal(0);
		spb_consumbleTime.setData(0);
		spb_consumbleTime.postInvalidate();

	}

	/**
	 * Each branch shows a progress dialog, requests one component's lifespan and, on reply, sets
	 * the remaining-time text and percentage label before starting the animation. If total is 0,
	 * the method returns after closing the dialog, leaving the labels unchanged.
	 */
	private void getData(String type, TextView tv_Residue_Day) {
		BigdataManager.getInstance().sendOperate("ROBOT_SUPPLY_INFO", ConsumablesTypeAdapter.getValue(type));
		totalCount = 0;
		remainHour = 0;
		if (type.equals(SideBrush)) {
			AnimationDialog.getInstance().showProgress(context);
			dr930DeviceManager.robot.GetLifeSpan(ComponentType.SIDEBRUSH, new EcoRobotResponseListener<ComponentLifespan>() {
				@Override
				public void onResult(ComponentLifespan componentLifespan) {
					AnimationDialog.getInstance().cancle(context);
					// A negative remaining value is clamped to 0 so the percentage never goes
					// below zero.
					if (componentLifespan.left <= 0)
						componentLifespan.left = 0;
					if (componentLifespan.total == 0) {
						return;
					}
					totalCount = componentLifespan.total;
					remainHour = componentLifespan.left;
					LogUtil.i(tag, "边刷--------->totalCount：" + totalCount + "        剩余：" + remainHour);
					// Example: total 300 and left 150 give round(150*100/300) = 50. If left
					// exceeds total, say 360 of 300, the result of 120 is capped to 100.
					rate = Math.round(remainHour * 100f / totalCount);
					if (rate >= 100) {
						rate = 100;
					}
					// remainHour is a float, so 150/60 = 2.5, and Math.round turns that into 3 for
					// the remaining-time string.
					remainHourText.setText(getString(R.string.materral_remain, Math.round(remainHour / 60)));
					tv_Residue_Day.setText((int) rate + "");
					LogUtil.i(tag, "边刷耗材接口成功        总共可以用多少天----->" + componentLifespan.total + "       剩余多少天------>" + componentLifespan.left);
					setCircleColor(rate);
				}
				@Override
				public void onErr(int i, String s) {
					AnimationDialog.getInstance().cancle(context);
					// Only the side brush query shows a dialog on failure, and confirming it
					// closes this screen. The other two parts only log the error.
					showDialogTip(getString(R.string.network_error), getString(R.string.determine), null, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ConsumableTimeActivity.this.finish();
						}
					}, null);
					LogUtil.i(tag, "边刷耗材接口错误--------" + PublicMethodUtil.server_code(i));
				}
			});

		} else if (type.equals(Brush)) {
			AnimationDialog.getInstance().showProgress(context);
			dr930DeviceManager.robot.GetLifeSpan(ComponentType.BRUSH, new EcoRobotResponseListener<ComponentLifespan>() {
				@Override
				public void onResult(ComponentLifespan componentLifespan) {
					AnimationDialog.getInstance().cancle(context);
					// For the main brush and HEPA filter, total is checked before left is clamped.
					// For the side brush the order is reversed, though both orders give the same
					// result.
					if (componentLifespan.total == 0) {
						return;
					}
					if (componentLifespan.left <= 0)
						componentLifespan.left = 0;
					totalCount = componentLifespan.total;
					remainHour = componentLifespan.left;
					LogUtil.i(tag, "滚刷--------->totalCount：" + totalCount + "        剩余：" + remainHour);
					rate = Math.round(remainHour * 100f / totalCount);
					if (rate >= 100) {
						rate = 100;
					}
					remainHourText.setText(getString(R.string.materral_remain, Math.round(remainHour / 60)));
					tv_Residue_Day.setText((int) rate + "");
					LogUtil.i(tag, "滚刷耗材接口成功        总共可以用多少天----->" + componentLifespan.total + "       剩余多少天------>" + componentLifespan.left);
					setCircleColor(rate);
				}

				@Override
				public void onErr(int i, String s) {
					AnimationDialog.getInstance().cancle(context);
					LogUtil.i(tag, "滚刷耗材接口错误--------" + PublicMethodUtil.server_code(i));
				}
			});
		} else if (type.equals(DustCaseHeap)) {
			AnimationDialog.getInstance().showProgress(context);
			dr930DeviceManager.robot.GetLifeSpan(ComponentType.DUSTCASEHEAP, new EcoRobotResponseListener<ComponentLifespan>() {
				@Override
				public void onResult(ComponentLifespan componentLifespan) {
					AnimationDialog.getInstance().cancle(context);
					if (componentLifespan.total == 0) {
						return;
					}
					if (componentLifespan.left <= 0)
						componentLifespan.left = 0;
					totalCount = componentLifespan.total;
					remainHour = componentLifespan.left;
					LogUtil.i(tag, "HEPA--------->totalCount：" + totalCount + "        剩余：" + remainHour);
					rate = Math.round(remainHour * 100f / totalCount);
					if (rate >= 100) {
						rate = 100;
					}
					remainHourText.setText(getString(R.string.materral_remain, Math.round(remainHour / 60)));
					tv_Residue_Day.setText((int) rate + "");

					LogUtil.i(tag, "HEPA耗材接口成功        总共可以用多少天----->" + componentLifespan.total + "       剩余多少天------>" + componentLifespan.left);
					setCircleColor(rate);
				}

				@Override
				public void onErr(int i, String s) {
					AnimationDialog.getInstance().cancle(context);
					LogUtil.i(tag, "HEPA接口错误错误--------" + PublicMethodUtil.server_code(i));

				}
			});
		} else {
			// Reached only if a string other than the three keys is passed. Nothing is requested
			// in that case.
			LogUtil.i(tag, "参数错误");
		}

	}

	/**
	 * Animation state: progress is the value drawn so far, advancing by step every time
	 * milliseconds. Example: a rate of 50 takes about 50 frames of 20 ms, roughly one second.
	 */
	int progress = 0;
	int time = 20;
	int step = 1;

	/**
	 * Created while the activity is constructed, so it posts to the thread that builds the
	 * activity.
	 */
	Handler handler = new Handler();

	/**
	 * Receives the final percentage from getData. It sets the bar's total and schedules the first
	 * animation frame; the runnable does the rest.
	 */
	private void setCircleColor(float rate) {
		// Only a rate above 5 keeps black text. A rate of 5 or below turns both labels to the
		// alert colour.
		if (rate > 5) {
			tv_Residue_Day.setTextColor(Color.parseColor("#000000"));
			tv_baiFenBi.setTextColor(Color.parseColor("#000000"));
		} else {
			tv_baiFenBi.setTextColor(Color.parseColor("#E40046"));
			tv_Residue_Day.setTextColor(Color.parseColor("#E40046"));
		}

		spb_consumbleTime.setCurrentTotal((int) rate);
		handler.postDelayed(runnable, time);
	}

	// Animates the progress bar step by step up to the current rate
	Runnable runnable = new Runnable() {
		// Each run advances progress by one step. While progress is still at or below rate, it
		// reposts itself and redraws the bar. The first value above rate stops the loop, so a rate
		// of 0 draws nothing.
		public void run() {
			try {
				progress = progress + step;
				if (progress > rate) {
					handler.removeCallbacks(runnable);
				} else {
					handler.postDelayed(this, time);
					spb_consumbleTime.setData(progress);
					spb_consumbleTime.invalidate();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.consumable_time;
	}

	/**
	 * Sends the buy analytics event for the selected part on every tap. It opens the purchase list
	 * only when consumables were loaded, passing the same part value so the list can match it.
	 */
	private class BuyConsumableClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String value= ConsumablesTypeAdapter.getValue(type);
			BigdataManager.getInstance().sendOperate("ROBOT_SUPPLY_BUY_NOW",value);
			if(mConsumables!=null&&!mConsumables.isEmpty()){
				//JumpConsumableBuyList
				ConsumablesBuylistActivity.jumpConsumableBuylist(ConsumableTimeActivity.this,mConsumables,value);
			}
		}
	}
}
