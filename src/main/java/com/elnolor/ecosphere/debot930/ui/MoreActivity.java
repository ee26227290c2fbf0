/*
 * Shows a "more settings" screen for the robot that reads several device settings on open,
 * displays them, and opens sub-screens to change them. onAfterActivityCreate binds the rows, wires
 * click listeners, registers a receiver for nickname changes, then calls init, which sends five
 * robot queries whose callbacks hide each row's progress bar and fill in its text. Sub-screens
 * started for a result report back through onActivityResult, which updates the matching row from
 * the returned extras instead of asking the robot again; the firmware row is the exception and
 * re-queries. The receiver keeps the inherited device field current so later pages get the renamed
 * device, and it is unregistered in onDestroy.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

public class MoreActivity extends Deebot930BaseActivity implements OnClickListener {
    /**
     * Holds the activity itself so the anonymous callbacks below can pass it to toasts and
     * AnimationDialog without qualifying this.
     */
    private Context context = this;
    private ECOActionBar mECOActionBar;
    private final String tag = MoreActivity.class.getSimpleName();
    private RelativeLayout notDisturbLayout;
    private RelativeLayout cleanLogLayout;
    private RelativeLayout breakPointLayout;
    private RelativeLayout schelueTaskLayout;
    private RelativeLayout materalLeftLayout;
    private RelativeLayout firmwareVersionLayout;
    private RelativeLayout findDeebotLayout;
    private RelativeLayout deebotVoiceLayout;
    private RelativeLayout wifiMapLayout;
    private RelativeLayout waterLevelLayout;
    private RelativeLayout rlRobotNickName;

    private TextView waterLevelText;
    private TextView isDisturbText;
    private TextView isOpenVoiceText;
    private TextView isDuandianText;
    private TextView versionText;
    private ProgressBar notDisturbBar;
    private ProgressBar deebotVoiceBar;
    private ProgressBar duandianBar;
    private ProgressBar versionBar;
    private ProgressBar waterLevelBar;

    /**
     * Request codes handed to startActivityForResult by the row listeners; onActivityResult picks
     * its branch by comparing against them, so each value must stay distinct.
     */
    public static int DISTURB_REQUEST_CODE = 2;
    public static int VOICE_REQUEST_CODE = 1;
    public static int VERSION_REQUEST_CODE = 3;
    public static int WATER_REQUEST_CODE = 4;
    public static int DUANDIAN_REQUEST_CODE =5;
    /**
     * Last firmware version reported by GetVersion; it is empty until a successful reply, and
     * gotoFilmwarePage adds the version extra only when it is non-empty.
     */
    private String version = "";

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getString(R.string.load_more));
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        // Passing this as the listener sends the back image's click to this class's onClick, which
        // finishes the activity when the clicked id is back.
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleStyleBold(true);
        //免打扰
        notDisturbLayout = (RelativeLayout) findViewById(R.id.rly_nodisturb);
        //清洁日志
        cleanLogLayout = (RelativeLayout) findViewById(R.id.rly_log_layout);
        //预约任务
        schelueTaskLayout = (RelativeLayout) findViewById(R.id.rly_schlue);
        //耗材寿命
        materalLeftLayout = (RelativeLayout) findViewById(R.id.rly_materal_left);
        //固件版本
        firmwareVersionLayout = (RelativeLayout) findViewById(R.id.rly_FirmwareVersion);
        //寻找扫拖机器人
        findDeebotLayout = (RelativeLayout) findViewById(R.id.rly_xunZhaoZhuJi);
        //扫拖机器人语音
        deebotVoiceLayout = (RelativeLayout) findViewById(R.id.rly_debot_voice);
        //断点续扫
        breakPointLayout = (RelativeLayout) findViewById(R.id.rly_breakpoint);
        //拖地水量
        waterLevelLayout = (RelativeLayout) findViewById(R.id.rly_tuodi);
        // wifi 地图
        wifiMapLayout = (RelativeLayout)findViewById(R.id.wifi_map);
        //拖地布水量消息
        waterLevelText = (TextView)findViewById(R.id.tv_is_tuodi);
        //免打扰结果
        isDisturbText = (TextView) findViewById(R.id.tv_is_disturb);
        //语音结果
        isOpenVoiceText = (TextView) findViewById(R.id.tv_is_openvoice);
        //断点续扫
        isDuandianText = (TextView)findViewById(R.id.tv_is_duandian);
        //版本
        versionText = (TextView)findViewById(R.id.app_version);
        rlRobotNickName = findViewById(R.id.rly_robot_nickname);
        //进度条等待界面
        notDisturbBar = (ProgressBar)findViewById(R.id.progressBar_disturb);
        deebotVoiceBar = (ProgressBar)findViewById(R.id.progress_openvoice);
        versionBar = (ProgressBar)findViewById(R.id.progress_appversion);
        duandianBar = (ProgressBar)findViewById(R.id.progressBar_duandian);
        waterLevelBar = (ProgressBar) findViewById(R.id.progressBar_tuodi);

        // Rows whose sub-screens return a value (do-not-disturb, voice, resume cleaning, water
        // level, firmware) are started for a result; clean log, schedule, consumables, Wi-Fi map
        // and nickname just open a screen.
        cleanLogLayout.setOnClickListener(new cleanLogLayout_Listener());
        deebotVoiceLayout.setOnClickListener(new deebotVoiceLayout_listener());
        schelueTaskLayout.setOnClickListener(new schelueTaskLayout_Listener());
        notDisturbLayout.setOnClickListener(new notDisturbLayout_Listener());
        materalLeftLayout.setOnClickListener(new materalLeftLayout_Listener());
        firmwareVersionLayout.setOnClickListener(new firmwareVersionLayout_Listener());
        findDeebotLayout.setOnClickListener(new findDeebotListener());
        // The nickname row is started without a result; a successful rename comes back as a
        // broadcast to mReceiver rather than through onActivityResult.
        rlRobotNickName.setOnClickListener(robotNickNameClickListener);
        breakPointLayout.setOnClickListener(new BreakPointLayout_Listener());
        waterLevelLayout.setOnClickListener(new WaterLevelListener());
        wifiMapLayout.setOnClickListener(new WifiClickListener());
        // The nickname screen reports a rename by broadcasting this action with the updated
        // Device, so the receiver is registered before the user can open that screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_FROM_NICKNAMECHANGE");
        // From Android 13 (TIRAMISU) a runtime receiver must state whether other apps can reach
        // it; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, and older versions lack
        // that overload, hence the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver,intentFilter);
        }
        // The queries are sent only after every view is bound, because their callbacks write
        // straight into the text views and progress bars.
        init();
        // Callers can open straight onto the firmware page with the goto_filmware extra; unless
        // GetVersion has already replied by this point, version is still empty and the page opens
        // without the version extra.
        if(getIntent().getBooleanExtra("goto_filmware",false)){
            gotoFilmwarePage();
        }
    }

    /**
     * Sends the five reads one after another without waiting; each callback touches only its own
     * row, so the order of the replies does not matter.
     */
    private void init() {
        //获取主机是否免打扰模式
        GetBlockTimeState();
        //获取主机语音反馈
        getDeebotVoice();
        //获取主机版本信息
        getDeviceVersion();
        //获取续扫模式
        getBreakenPoint();
        //获取拖地布水量
        getWaterLevel();
    }

    /**
     * Maps the robot's water level code to a label: 1 low, 2 middle, 3 high, 4 super high, and any
     * other value leaves the text as laid out. Both outcomes swap the spinner for the text, and a
     * failure only logs, with no toast.
     */
    private void getWaterLevel() {
        dr930DeviceManager.robot.GetWaterPermeability(new EcoRobotResponseListener<Integer>() {
            @Override
            public void onResult(Integer waterLevel) {
                LogUtil.i("MoreActivity", "获取拖地水量" + "    waterLevel----->" + waterLevel);
                waterLevelBar.setVisibility(View.GONE);
                waterLevelText.setVisibility(View.VISIBLE);
                if (waterLevel == 1) {
                    waterLevelText.setText(getString(R.string.water_low));
                } else if (waterLevel == 2) {
                    waterLevelText.setText(getString(R.string.water_middle));
                } else if (waterLevel == 3) {
                    waterLevelText.setText(getString(R.string.water_high));
                } else if (waterLevel == 4) {
                    waterLevelText.setText(getString(R.string.water_super_high));
                }
            }

            @Override
            public void onErr(int errCode, String errMsg) {
                LogUtil.i("MoreActivity", "获取拖地水量" + "    failed----->" + errMsg);
                waterLevelBar.setVisibility(View.GONE);
                waterLevelText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 获取主机免打扰模式
     */
    private void GetBlockTimeState(){
        // Reads the BLOCK switch shown as the do-not-disturb row: true shows switch_on, false
        // shows dr930_closed. On error the spinner is still replaced so the row never stays
        // loading, and a timeout toast appears.
        dr930DeviceManager.robot.GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                isDisturbText.setVisibility(View.VISIBLE);
                notDisturbBar.setVisibility(View.GONE);
                LogUtil.i(tag,"获取勿扰模式开关"+"    aBoolean----->"+aBoolean);
                if(aBoolean){
                    //打开
                    isDisturbText.setText(getString(R.string.switch_on));
                }else {
                    //关闭
                    isDisturbText.setText(getString(R.string.dr930_closed));
                }
            }
            @Override
            public void onErr(int i, String s) {
                isDisturbText.setVisibility(View.VISIBLE);
                notDisturbBar.setVisibility(View.GONE);
                PublicMethodUtil.Toast(context,context.getString(R.string.get_data_timeout));
            }

        });
    }

    /**
     * 获取主机版本信息
     */
    private void getDeviceVersion(){
        // GetVersion is called with null as its first argument; on success the string is both
        // shown and cached in version for the firmware page, and on error the code is logged
        // through server_code.
        dr930DeviceManager.robot.GetVersion(null, new EcoRobotResponseListener<String>() {
            @Override
            public void onResult(String versionName) {
                versionText.setVisibility(View.VISIBLE);
                versionBar.setVisibility(View.GONE);
                versionText.setText(versionName);
                version = versionName;
            }
            @Override
            public void onErr(int i, String s) {
                versionText.setVisibility(View.VISIBLE);
                versionBar.setVisibility(View.GONE);
                PublicMethodUtil.Toast(context,context.getString(R.string.get_data_timeout));
                LogUtil.i(tag,"getDeviceVersion----失败--------"+PublicMethodUtil.server_code(i));
            }
        });

    }

    /**
     * 获取主机语音
     */
    private void getDeebotVoice(){
        // Reads the SILENT switch, so the mapping is inverted: true means muted and shows
        // dr930_closed, false shows switch_on. Both callbacks also cancel the AnimationDialog
        // progress dialog.
        dr930DeviceManager.robot.GetOnOff(SwitchType.SILENT, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                isOpenVoiceText.setVisibility(View.VISIBLE);
                deebotVoiceBar.setVisibility(View.GONE);
                AnimationDialog.getInstance().cancle(context);
                LogUtil.i(tag,"获取主机语音反馈"+"    aBoolean------>"+aBoolean);
                if(aBoolean){
                    //静音开启，即语音关闭
                    isOpenVoiceText.setText(getString(R.string.dr930_closed));
                }else {
                    //静音关闭，即语音开启
                    isOpenVoiceText.setText(getString(R.string.switch_on));
                }
            }
            @Override
            public void onErr(int i, String s) {
                isOpenVoiceText.setVisibility(View.VISIBLE);
                deebotVoiceBar.setVisibility(View.GONE);
                AnimationDialog.getInstance().cancle(context);
                PublicMethodUtil.Toast(context,context.getString(R.string.get_data_timeout));
                LogUtil.i(tag,PublicMethodUtil.server_code(i));
            }
        });
    }

    /**
     * 获取断点续扫模式
     */
    private void getBreakenPoint(){
        // Reads BREAKPOINT_CONTINUE with the same on/off mapping as the do-not-disturb row; both
        // callbacks also cancel the AnimationDialog progress dialog.
        dr930DeviceManager.robot.GetOnOff(SwitchType.BREAKPOINT_CONTINUE, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                isDuandianText.setVisibility(View.VISIBLE);
                duandianBar.setVisibility(View.GONE);
                AnimationDialog.getInstance().cancle(context);
                LogUtil.i(tag,"获取断点续扫"+"    aBoolean------>"+aBoolean);
                if(aBoolean){
                    //打开
                    isDuandianText.setText(getString(R.string.switch_on));
                }else {
                    //关闭
                    isDuandianText.setText(getString(R.string.dr930_closed));
                }
            }

            @Override
            public void onErr(int i, String s) {
                isDuandianText.setVisibility(View.VISIBLE);
                duandianBar.setVisibility(View.GONE);
                AnimationDialog.getInstance().cancle(context);
                PublicMethodUtil.Toast(context,context.getString(R.string.get_data_timeout));
                LogUtil.i(tag,PublicMethodUtil.server_code(i));
            }
        });
    }



    //--------------------------------------------- 接口返回值 --------------------------------------------//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch trusts the sub-screen's extras instead of reading the robot again; when data
        // is null the row keeps its previous text, and the branches act on any resultCode. The
        // firmware branch ignores data and simply re-queries the version.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == DISTURB_REQUEST_CODE){
            if(data != null ){
                // A result without this extra counts as false and shows the closed label.
                boolean isOpenDisturb = data.getBooleanExtra("isOpenDisturb",false);
                if(isOpenDisturb){
                    isDisturbText.setText(getString(R.string.switch_on));
                }else {
                    isDisturbText.setText(getString(R.string.dr930_closed));
                }
            }
        }else if(requestCode == VOICE_REQUEST_CODE){
            if(data != null ){
                // Here true means voice on and shows switch_on, the opposite sense of the SILENT
                // value read at startup.
                boolean isOpenVoice = data.getBooleanExtra("isOpenVoice",false);
                if(isOpenVoice){
                    isOpenVoiceText.setText(getString(R.string.switch_on));
                }else {
                    isOpenVoiceText.setText(getString(R.string.dr930_closed));
                }
            }
        }else if(requestCode == DUANDIAN_REQUEST_CODE){
            if(data != null ){
                boolean isDuandian = data.getBooleanExtra("isopenduandian",false);
                if(isDuandian){
                    isDuandianText.setText(getString(R.string.random_deebot_open));
                }else {
                    isDuandianText.setText(getString(R.string.dr930_closed));
                }
            }
        }else if(requestCode == VERSION_REQUEST_CODE){
            //获取主机版本信息
            getDeviceVersion();
        }else if(requestCode == WATER_REQUEST_CODE){
            if(data != null ){
                // A missing water_level extra defaults to 2, so the middle label is shown; codes
                // outside 1 to 4 leave the text unchanged but are still broadcast.
                int level = data.getIntExtra("water_level", 2);
                if (level == 1) {
                    waterLevelText.setText(getString(R.string.water_low));
                } else if (level == 2) {
                    waterLevelText.setText(getString(R.string.water_middle));
                } else if (level == 3) {
                    waterLevelText.setText(getString(R.string.water_high));
                } else if (level == 4) {
                    waterLevelText.setText(getString(R.string.water_super_high));
                }
                // Broadcasts the chosen level under the water_changed action so receivers
                // elsewhere can follow the change without querying the robot.
                Intent intent = new Intent("water_changed");
                intent.putExtra("water_level",level);
                sendBroadcast(intent);
            }
        }
    }

    //-------------------------------- new Listener()相关 ---------------------------//
    //免打扰
    private class notDisturbLayout_Listener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Its answer arrives in onActivityResult under DISTURB_REQUEST_CODE and is read from
            // the isOpenDisturb extra.
            PublicMethodUtil.startIntentForResultActivity(MoreActivity.this, AaronLiPatternActivity.class,DISTURB_REQUEST_CODE);
        }
    }
    //断点续扫
    private class BreakPointLayout_Listener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Its answer comes back under DUANDIAN_REQUEST_CODE with the isopenduandian extra.
            PublicMethodUtil.startIntentForResultActivity(MoreActivity.this, DuandianCLeanActivity.class,DUANDIAN_REQUEST_CODE);
        }
    }
    //拖地水量设置
    private class WaterLevelListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The water screen's reply must carry water_level; if that extra is absent, the middle
            // level is shown and broadcast.
            PublicMethodUtil.startIntentForResultActivity(MoreActivity.this, Deebot930WaterActivity.class,WATER_REQUEST_CODE);
        }
    }

    //wifi地图
    private class WifiClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Opened without a result, so nothing on this screen refreshes when the map screen
            // closes.
            PublicMethodUtil.startIntentActivity(MoreActivity.this,WifiMapActivity.class);
        }
    }

    //清洁日志
    private class cleanLogLayout_Listener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Reports the ROBOT_CLEAN_LOG operation to BigdataManager before the log screen opens.
            BigdataManager.getInstance().sendOperate("ROBOT_CLEAN_LOG");
            PublicMethodUtil.startIntentActivity(MoreActivity.this,CleanLogActivity.class);
        }
    }

    //语音设置
    private class deebotVoiceLayout_listener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The voice screen's answer is read from the isOpenVoice extra in onActivityResult.
            PublicMethodUtil.startIntentForResultActivity(MoreActivity.this,Deebot930VoiceActivity.class,VOICE_REQUEST_CODE);
        }
    }

    //定时清洁
    private class schelueTaskLayout_Listener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Schedule and consumables screens are opened plainly; their changes are not reflected
            // back here.
            PublicMethodUtil.startIntentActivity(MoreActivity.this,CleanAppointmentActivity.class);
        }
    }
    //耗材寿命
    private class materalLeftLayout_Listener implements OnClickListener {
        @Override
        public void onClick(View view) {
            PublicMethodUtil.startIntentActivity(MoreActivity.this,ConsumableTimeActivity.class);
        }
    }
    /**
     * Shared by the firmware row and the goto_filmware launch path: logs the operation, passes the
     * current device under data and the cached version when known, and starts
     * FirmwareVersionActivity for VERSION_REQUEST_CODE so closing it triggers a fresh version
     * read.
     */
    private void gotoFilmwarePage(){
    	BigdataManager.getInstance().sendOperate("ROBOT_DEVICE_VERSION_SN");
        Intent intent = new Intent();
        // device is the inherited field, which mReceiver may already have replaced with the
        // renamed copy.
        intent.putExtra("data",device);
        if(!TextUtils.isEmpty(version)){
            intent.putExtra("version",version);
        }
        intent.setClass(MoreActivity.this, FirmwareVersionActivity.class);
        startActivityForResult(intent,VERSION_REQUEST_CODE);
    }
    //固件版本
    private class firmwareVersionLayout_Listener implements OnClickListener {
        @Override
        public void onClick(View view) {
           gotoFilmwarePage();
        }
    }
    //寻找扫拖机器人
    private class findDeebotListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	BigdataManager.getInstance().sendOperate("ROBOT_FIND_DEVICE");
            // LocateMe asks the robot to reveal itself; success only shows the deebot_responding
            // toast, and failure is logged without telling the user.
            dr930DeviceManager.robot.LocateMe(new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object o) {
                    PublicMethodUtil.Toast(MoreActivity.this,getString(R.string.deebot_responding));
                    LogUtil.i(tag,"主机响应中");
                }
                @Override
                public void onErr(int i, String s) {
                    LogUtil.i(tag,PublicMethodUtil.server_code(i));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled here; the left image of the action bar is the view wired to
        // this listener.
        if(v.getId() ==  com.example.ecosphere.R.id.back){
            finish();
        }
    }

    private View.OnClickListener robotNickNameClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PublicMethodUtil.startIntentActivity(MoreActivity.this, RobotNickNameActivity.class);
        }
    };
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the inherited device with the serialized copy sent by
            // RobotNickNameActivity, which carries the new nickname; nothing on this screen is
            // redrawn, and the copy matters for pages opened later, such as the firmware page.
            if(intent.getAction().equals("ACTION_FROM_NICKNAMECHANGE")){
                LogUtil.i("Deebot930CleanFragment","receive nicknamechange");
                device = (Device) intent.getSerializableExtra("device");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAfterActivityCreate so the receiver stops getting
        // broadcasts once the screen is destroyed.
        if(mReceiver!=null){
            unregisterReceiver(mReceiver);
        }
    }
    @Override
    protected int getLayoutId() {
        // Layout resource id handed to the base class; the view ids looked up in
        // onAfterActivityCreate are expected in it.
        return R.layout.more_930_activity;
    }
}
