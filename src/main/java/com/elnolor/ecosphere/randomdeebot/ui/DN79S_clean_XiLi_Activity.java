/*
 * Lets the user choose between two suction levels for the device named by the "jid" intent extra,
 * then writes that choice to the robot. On creation it reads the robot's current CleanSpeed, shows
 * the matching check image and records the choice in xi_Li. Tapping either row changes only the
 * local choice and the images. Save maps xi_Li to a CleanSpeed and sends it with SetCleanSpeed.
 * After a successful read or write the value is also copied into the device's DN79SModel, and a
 * successful write closes the page; Cancel closes it without sending anything.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.randomdeebot.device.DN79SModel;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

/**
 * @className DN79S_clean_XiLi_Activity
 * @description 地宝吸力设置页面
 */
public class DN79S_clean_XiLi_Activity extends BaseFragmentActivity {

	private final String tag = DN79S_clean_XiLi_Activity.class.getSimpleName();

	private TextView tv_quXiao;// 取消
	private TextView tv_save;// 保存
	private ImageView img_biaoZhun;// 标准
	private ImageView img_qiangJin;// 强劲
	private RelativeLayout rll_biaoZhun;
	private RelativeLayout rll_qiangJin;

	private CommonDevice mDevice;

	/**
	 * The two marker values xi_Li is compared against; they are never sent to the device and are
	 * only mapped to CleanSpeed values in the save listener.
	 */
	private final String biaoZhun = "biaoZhun";
	private final String qiangJin = "qiangJin";
	/**
	 * Starts empty, so Save sends nothing until the read returns a known speed or a row is tapped,
	 * because neither equals branch matches.
	 */
	private String xi_Li = "";// 吸力的参数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dn79s_clean_xi_li);

		// With no device for the extra, the page finishes before any view is bound, so all later
		// code can assume mDevice is non-null.
		mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
		if (mDevice == null) {
			finish();
			return;
		}
		// 初始化控件
		tv_quXiao = (TextView) findViewById(R.id.tv_quXiao);
		tv_save = (TextView) findViewById(R.id.tv_save);
		rll_biaoZhun = (RelativeLayout) findViewById(R.id.rll_biaoZhun);
		rll_qiangJin = (RelativeLayout) findViewById(R.id.rll_qiangJin);
		img_biaoZhun = (ImageView) findViewById(R.id.img_biaoZhun);
		img_qiangJin = (ImageView) findViewById(R.id.img_qiangJin);

		// 取消
		tv_quXiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 保存
		tv_save.setOnClickListener(new tv_save_listener());
		// 标准
		rll_biaoZhun.setOnClickListener(new rll_biaoZhun_listener());
		// 强劲
		rll_qiangJin.setOnClickListener(new rll_qiangJin_listener());

		// Only when the language type is "en" does the save button get its text, 18sp size, blue
		// colour and transparent background; other languages keep the layout's look.
		if ("en".equals(LanguageSelectHelper.getLangueType())) {
			tv_save.setText(getText(R.string.random_deebot_btn_save));
			tv_save.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv_save.setTextColor(getResources().getColor(R.color.blue_005eb8));
			tv_save.setBackgroundColor(getResources().getColor(R.color.color_trastruent));
		}
		// The read is issued last because its callback touches the image views, which must already
		// be bound.
		GetCleanSpeed();

	}

	/**
	 * 获取吸力方式
	 */
	public void GetCleanSpeed() {
		mDevice.getmRobot().GetCleanSpeed(
				new EcoRobotResponseListener<CleanSpeed>() {
					@Override
					public void onResult(CleanSpeed cleanSpeed) {
						// A value other than STANDARD or STRONG leaves the images and xi_Li
						// unchanged, but it is still stored in the model below.
						if (cleanSpeed == CleanSpeed.STANDARD) {
							img_biaoZhun.setVisibility(View.VISIBLE);
							img_qiangJin.setVisibility(View.GONE);
							xi_Li = biaoZhun;
						} else if (cleanSpeed == CleanSpeed.STRONG) {
							img_biaoZhun.setVisibility(View.GONE);
							img_qiangJin.setVisibility(View.VISIBLE);
							xi_Li = qiangJin;
						}
						// The cached speed is updated only when the device module is a DN79SModel;
						// any other module is left alone.
						if (mDevice.getmDeviceModule() instanceof DN79SModel) {
							DN79SModel _DN79SModel = (DN79SModel) mDevice.getmDeviceModule();
							_DN79SModel.setmCleanSpeed(cleanSpeed);
						}
					}

					@Override
					public void onErr(int err, String errInfo) {
						// After a failed read xi_Li keeps its previous value, so Save may send
						// nothing until a row is tapped.
						Toast.makeText(DN79S_clean_XiLi_Activity.this, R.string.random_deebot_load_error, Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 接口：设置吸力方式
	 * 
	 * @param cleanSpeed
	 *            吸力方式
	 */
	public void SetCleanSpeed(final CleanSpeed cleanSpeed) {
		// cleanSpeed is final so that the success callback stores exactly the value that was sent.
		mDevice.getmRobot().SetCleanSpeed(cleanSpeed,
				new EcoRobotResponseListener<Object>() {
					@Override
					public void onErr(int err, String errInfo) {
						Toast.makeText(DN79S_clean_XiLi_Activity.this,
								R.string.random_deebot_set_error,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onResult(Object ret) {
						if (mDevice.getmDeviceModule() instanceof DN79SModel) {
							DN79SModel dn79sModel = (DN79SModel) mDevice.getmDeviceModule();
							dn79sModel.setmCleanSpeed(cleanSpeed);
						}
						// The page closes only on success; on error it stays open so the user can
						// press Save again.
						finish();
					}
				});
	}

	/**
	 * @className tv_save_listener
	 * @description 保存
	 */
	class tv_save_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Maps the local choice to a device value; with xi_Li still empty, no request is sent.
			if (xi_Li.equals(biaoZhun)) {
				SetCleanSpeed(CleanSpeed.STANDARD);
			} else if (xi_Li.equals(qiangJin)) {
				SetCleanSpeed(CleanSpeed.STRONG);
			}
		}
	}

	/**
	 * @className rll_biaoZhun_listener
	 * @description 标准
	 */
	class rll_biaoZhun_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The selection is local only, and nothing reaches the device until Save.
			xi_Li = biaoZhun;
			img_biaoZhun.setVisibility(View.VISIBLE);
			img_qiangJin.setVisibility(View.GONE);
		}
	}

	/**
	 * @className rll_qiangJin_listener
	 * @description 强劲
	 */
	class rll_qiangJin_listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			xi_Li = qiangJin;
			img_biaoZhun.setVisibility(View.GONE);
			img_qiangJin.setVisibility(View.VISIBLE);
		}
	}
}
