/*
 * Shows the robot's firmware version, checks for a newer one and runs the update flow.
 * onAfterActivityCreate reads the intent extras. If an update is already running or is forced, it
 * first shows a blocking update dialog. It then gets the current version, unless one was passed
 * in, and then the newest version, and compares the two strings. The update button leads either to
 * a store dialog or through a battery check (at least 40) and a charging check to startUpdateFilm.
 * The outcome arrives in onUpdateResult, which closes updateDialog and shows either the new
 * version or an error dialog.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.common.LanguageSelectHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.purifier3.AnimationDialog;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.ChargeState;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.NewVersionInfo;

public class FirmwareVersionActivity extends Deebot930BaseActivity implements OnClickListener{
	private ECOActionBar mECOActionBar;
	private Button updateBtn;
	private TextView newVersinText,serialNumText,hasNewVersionNum,versionContent;
	private LinearLayout loadingLayout;
	private LinearLayout updateLayout,hasNewVersionLayout;
	private NewVersionInfo newVerInfo;
	/**
	 * Log tag used by getNewVersion.
	 */
	private String tag=" ";
	private String newVersion;
	private boolean isforceupdate=false;
	private boolean isupdating=false;
	private ProgressBar progressBar;
	private int battery;
	private String currentVersion;
	/**
	 * updateDialog is created by showUpdateLoading and closed by onUpdateResult or by the button
	 * of the error dialog.
	 */
	Dialog updateDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.firmware_versions_930;
	}

	@Override
	protected void onAfterActivityCreate() {
		super.onAfterActivityCreate();
		progressBar=(ProgressBar) findViewById(R.id.progress_bar);
		mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
		mECOActionBar.setTitle(getString(R.string.The_host_Settings));
		mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
		
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
		loadingLayout=(LinearLayout) findViewById(R.id.ll_loging);
		newVersinText=(TextView) findViewById(R.id.new_version_text);
		updateLayout=(LinearLayout) findViewById(R.id.update_layout);
		updateBtn=(Button) findViewById(R.id.update_btn);
		serialNumText=(TextView) findViewById(R.id.serial_num_text);
		serialNumText.setText(getString(R.string.searse_number)+": "+getSerialNum());

		hasNewVersionLayout=(LinearLayout) findViewById(R.id.has_newversion_content);
		currentVersion= getIntent().getStringExtra("version");
		newVersion=getIntent().getStringExtra("new_version");
		hasNewVersionNum=(TextView) findViewById(R.id.version_number);
		versionContent=(TextView) findViewById(R.id.version_content);
		updateBtn.setOnClickListener(this);
		isupdating=getIntent().getBooleanExtra("isupdating", false);
		isforceupdate=getIntent().getBooleanExtra("isforceupdate", false);
		// When the screen opens in the middle of an update, the loading layout is hidden and the
		// blocking dialog goes up before the version lookups run.
		if(isupdating||isforceupdate){
			loadingLayout.setVisibility(View.GONE);
			startUpdateFilm();
		}
		// getNewVersion compares against currentVersion, so when no "version" extra is given it
		// must be fetched first. getCurrentVersion then calls getNewVersion itself.
		if(TextUtils.isEmpty(currentVersion)){
			getCurrentVersion();
		}else{
			getNewVersion();
		}
	}

	private String getSerialNum() {
		// The value shown as the serial number is the current device info's name.
		return dr930DeviceManager.getCurrentDeviceInfo().name;
	}

	private void getCurrentVersion() {
		dr930DeviceManager.robot.GetVersion("", new EcoRobotResponseListener<String>() {
			@Override
			public void onResult(String responseData) {
				currentVersion=responseData;
				getNewVersion();
			}
			@Override
			public void onErr(int code, String error) {
				// While an update dialog is up, no error dialog is shown here, because that
				// dialog's button would finish the screen.
				if(!isupdating&&!isforceupdate){
					showDialogTip(getString(R.string.network_error), getString(R.string.determine), null, new OnClickListener(){
								@Override
								public void onClick(View v) {
									finish();
								}
							}, null);
				}
			}
		});
	}

	private void showUpdateLoading(){
		// This dialog cannot be cancelled by touch or by the back key. It stays until
		// onUpdateResult or the error dialog's button dismisses it.
		updateDialog=new Dialog(this, R.style.transtuentDialog);  
		updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.fireware_update_layout);
		updateDialog.show();
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setCancelable(false);
	}

	private void getNewVersion() {
		dr930DeviceManager.robot.GetNewestFwVersion(LanguageSelectHelper.getIOTLanguage(), new EcoRobotResponseListener<NewVersionInfo>() {
			@Override
			public void onResult(NewVersionInfo responseData) {
				loadingLayout.setVisibility(View.GONE);
				NewVersionInfo newVersionInfo = responseData;
				newVerInfo=newVersionInfo;
				LogUtil.i(tag, "newVersionInfo success"+newVersionInfo.version+"changelog="+newVersionInfo.changeLog);
				// Any difference between the two strings counts as a new version. For example,
				// "1.2.0" against "1.1.9" shows the update view, while equal strings show the
				// "current is latest" text.
				if(!currentVersion.equals(newVersionInfo.version)){
					//有新版本
					showHasNewVersionView(newVersionInfo);
				}else{
					//无新版本
					newVersinText.setVisibility(View.VISIBLE);
					serialNumText.setVisibility(View.VISIBLE);
					newVersinText.setText(getString(R.string.current_is_last,currentVersion));
				}
			}

			@Override
			public void onErr(int code, String error) {
				// When the lookup fails, the screen falls back to showing currentVersion as the
				// latest version.
				loadingLayout.setVisibility(View.GONE);
				newVersinText.setVisibility(View.VISIBLE);
				serialNumText.setVisibility(View.VISIBLE);
				newVersinText.setText(getString(R.string.current_is_last,currentVersion));
				LogUtil.i(tag, "newVersionInfo failedi="+code+"s="+error);
			}
		});
	}

	private void showHasNewVersionView(NewVersionInfo newVersionInfo) {
		hasNewVersionLayout.setVisibility(View.VISIBLE);
		updateLayout.setVisibility(View.VISIBLE);
		String firewareContent=getString(R.string.current_firebare_version)+currentVersion
				+"\n"+getString(R.string.last_firebare_version)+newVerInfo.version;
		hasNewVersionNum.setText(firewareContent);
		if(!TextUtils.isEmpty(newVersionInfo.changeLog)){
			String content=newVersionInfo.changeLog;
			// Turns literal backslash-n sequences in the changelog into real line breaks. For
			// example, "a\\nb" is shown on two lines.
			content=content.replace("\\n", "\n");
			versionContent.setText(content);
		}
	}
	
	private void showGotoGlobalAPPDialog(){
		// The dialog offers a store link or an ignore option and cannot be dismissed in any other
		// way.
		final Dialog golbalTipsDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		golbalTipsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(
				R.layout.global_app_download_layout, null);
		View titleView=view.findViewById(R.id.dialog_title);
		titleView.setVisibility(View.GONE);
		Button gotoStoreBtn=(Button) view.findViewById(R.id.go_to_global);
		TextView ignorText=(TextView) view.findViewById(R.id.ignore_global);
		gotoStoreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				golbalTipsDialog.dismiss();
				Intent intent = new Intent();
				intent.setData(Uri
						.parse("https://play.google.com/store/apps/details?id=com.obrinex.global.app"));
				// NEW_TASK lets the store page open as a separate task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				startActivity(intent);
			}
		});
		ignorText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				golbalTipsDialog.dismiss();
			}
		});
		golbalTipsDialog.setContentView(view);
		golbalTipsDialog.show();
		golbalTipsDialog.setCanceledOnTouchOutside(false);
		golbalTipsDialog.setCancelable(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.example.ecosphere.R.id.back:
			setResult(MoreActivity.VERSION_REQUEST_CODE);
			finish();
			break;
		case R.id.update_btn:
			// The version strings are compared lexicographically with String.compareTo. "2.0.0"
			// and "2.1.3" give a result of 0 or more and open the store dialog, while "1.9.9"
			// continues to the battery check. The update button is shown only after newVerInfo is
			// set.
			if (newVerInfo.version.compareTo("2.0.0") >= 0){
				showGotoGlobalAPPDialog();
			}else{
				BigdataManager.getInstance().sendOperate("ROBOT_DEVICE_VERSION_UPDATE");
				AnimationDialog.getInstance().showProgress(FirmwareVersionActivity.this);
				dr930DeviceManager.robot.GetBatteryInfo(new EcoRobotResponseListener<String>() {
					@Override
					public void onResult(String responseData) {
						try{
							// A response that is not a number ends the flow with the timeout toast
							// and closes the progress dialog.
							battery = Integer.parseInt(responseData);
						}catch (Exception e){
							Toast.makeText(FirmwareVersionActivity.this, getString(R.string.get_data_timeout),Toast.LENGTH_LONG).show();
							AnimationDialog.getInstance().cancle(FirmwareVersionActivity.this);
							return;
						}
						// At 40 or above the flow goes on to the charging check. At 39 or below it
						// shows the low-battery dialog with code 10.
						if (battery >= 40) {
							getChargeState();
						}else {
							AnimationDialog.getInstance().cancle(FirmwareVersionActivity.this);
							showUpdateErrorDialog(10);
						}
					}
					@Override
					public void onErr(int code, String error) {
						AnimationDialog.getInstance().cancle(FirmwareVersionActivity.this);
						Toast.makeText(FirmwareVersionActivity.this, getString(R.string.get_data_timeout),Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	private void getChargeState() {
		dr930DeviceManager.robot.GetChargeState(new EcoRobotResponseListener<ChargeState>() {
			@Override
			public void onResult(ChargeState chargeState) {
				AnimationDialog.getInstance().cancle(FirmwareVersionActivity.this);
				// Only slot or wire charging allows the update. Any other state leads to the same
				// code-10 dialog.
				if(chargeState == ChargeState.SLOT_CHARGING
						|| chargeState == ChargeState.WIRE_CHARGING ){
					startUpdateFilm();
				}else {
					//当前未在充电，不能升级。
					showUpdateErrorDialog(10);
				}
			}

			@Override
			public void onErr(int code, String error) {
				Toast.makeText(FirmwareVersionActivity.this, getString(R.string.get_data_timeout),Toast.LENGTH_LONG).show();
				AnimationDialog.getInstance().cancle(FirmwareVersionActivity.this);
			}
		});
	}

	/**
	 * 提示前往应用商店更新应用
	 */
	private void showUpdateAppDialog(){
		showDialogTip(getString(R.string.cannot_update), 
				getString(R.string.update_), 
				getString(R.string.cancel), 
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent updateIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=com.elnolor.ecosphere.intl"));
						startActivity(updateIntent);
					}
				},null);
	}
	/**
	 * Shows the blocking dialog, then asks the robot to start the update unless one is already
	 * running.
	 */
	private void startUpdateFilm(){
		showUpdateLoading();
		// When isupdating is true, only the dialog is shown and no second start request is sent.
		// The result still arrives through onUpdateResult.
		if(!isupdating){
			dr930DeviceManager.robot.StartFirmwareUpdate(new EcoRobotResponseListener<Object>() {
				@Override
				public void onErr(int code, String error) {
					// Code 1000 makes showUpdateErrorDialog show the timeout text.
					showUpdateErrorDialog(1000);
				}
				@Override
				public void onResult(Object responseData) {}
			});
		}
	}

	@Override
	public void onUpdateResult(int resultCode) {
		LogUtil.i("firewareupdate", "onUpdateResult resultcode="+resultCode);
		if(updateDialog!=null){
			updateDialog.dismiss();
		}
		if(resultCode==0){
			Toast.makeText(this, getString(R.string.update_finished), Toast.LENGTH_LONG).show();
			if(hasNewVersionLayout!=null){
				hasNewVersionLayout.setVisibility(View.GONE);
			}
			if(updateLayout!=null){
				updateLayout.setVisibility(View.GONE);
			}
			if(newVersinText!=null){
				newVersinText.setVisibility(View.VISIBLE);
				serialNumText.setVisibility(View.VISIBLE);
				// The new version shown is taken from the "new_version" extra first, then from
				// newVerInfo. If neither is available, the text is left unchanged.
				if(!TextUtils.isEmpty(newVersion)){
					newVersinText.setText(getString(R.string.current_is_last,newVersion));
				}else{
					if(newVerInfo!=null){
						newVersinText.setText(getString(R.string.current_is_last,newVerInfo.version));
					}
				}
			}
		}else{
			showUpdateErrorDialog(resultCode);
		}
	}
	private void showUpdateErrorDialog(int resultcode) {
		LogUtil.i(" ", ""+resultcode);
			// Codes 10 and 11 take the low-battery path. The robot is asked to play sound "64",
			// and the dialog's button does nothing, so the screen stays open.
			if(resultcode == 10 || resultcode == 11 ){
				dr930DeviceManager.robot.PlaySound("64", new EcoRobotResponseListener<Object>() {
					@Override
					public void onResult(Object responseData) {
					
					}

					@Override
					public void onErr(int code, String error) {
					
					}
				});
				showDialogTip(getString(R.string.uodate_error_lowbattery),getString(R.string.i_know_tips),null,new OnClickListener(){
					@Override
					public void onClick(View v) {
					
					}
				},null);
			}else{
				// Code 1000 shows the timeout text, and any other code shows the download error.
				// Confirming closes the update dialog, finishes this screen and broadcasts
				// "FINISH_ACTIVITY".
				String content= (resultcode==1000?getString(R.string.get_data_timeout):getString(R.string.update_error_dowloaderror));
				showDialogTip(content,getString(R.string.i_know_tips),null,new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(updateDialog!=null)
							updateDialog.dismiss();
						finish();
						sendBroadcast(new Intent("FINISH_ACTIVITY"));
					}
				},null);
			}
	}
}
