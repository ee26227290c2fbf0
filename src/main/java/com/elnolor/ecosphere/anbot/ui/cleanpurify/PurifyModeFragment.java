/*
 * Builds the purifier control screen and keeps it in step with device messages, reading all device
 * state from data and its PurifyController. onActivityCreated looks up views and inflates two
 * pager pages holding the work and fan-speed buttons. It then places a map view, wires click
 * listeners, asks the device for its schedule and quiet-time switch, and draws map, air, battery
 * and status. onReceiveData logs each message except position updates and, by its td attribute,
 * reruns the matching init method. The animation and isAutoCharger fields carry state between
 * battery and status redraws, and ishowFilterLife keeps the low-filter dialog to one showing.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.PeriPagerAdapter;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.view.EcoPurifyHumiMap;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.view.ECOActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers the two pager pages inflated with a null parent in
 * onActivityCreated.
 */
@SuppressLint("InflateParams")
public class PurifyModeFragment extends BasePurifyModeFragment {
    private String TAG = "PurifyModeFragment";
    private ViewPager view_pager;
    private LinearLayout ly_smarthome;
    private ImageView img_smarthome;

    private RadioGroup checkedLL;
    private List<View> listViews;
    private FrameLayout deebot_map_layout;
    private ImageView goto_full_screen;
    private ImageButton ibtn_alarm, ibtn_notdisturb;
    TextView tv_title_filerlife, tv_airinroom, tv_status, tv_battery_left;
    private ImageView iv_kwh;
    View bottom;
    TextView pmInroom, pmInroom2;
    LinearLayout top_view;
    private Drawable drawable, drawable02;
    private ECOActionBar mActionBar;
    /**
     * Two-frame blinking battery shown while charging. initBattery creates it on first need and
     * drops it at full charge; initStatus stops it when not charging.
     */
    private AnimationDrawable animation;//充电动画immg
    private ImageView iv_battery;
    /**
     * True only while the latest PushRobotNotify has type airCleanOnCharger and act Auto. Any
     * other initBattery call, including with null, clears it.
     */
    private boolean isAutoCharger = false;
    /**
     * Set once the low-filter dialog has appeared, so later air-quality updates on this fragment
     * instance do not show it again.
     */
    private boolean ishowFilterLife = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mutate gives this drawable its own state, so setAlpha(40) of 255 dims only this copy,
        // which serves as the faint frame of the charging blink.
        drawable = getResources().getDrawable(
                R.drawable.battery).mutate();
        drawable.setAlpha(40);
        drawable02 = getResources().getDrawable(
                R.drawable.battery02);

        ly_smarthome = (LinearLayout) findViewById(R.id.ly_smarthome);
        img_smarthome = (ImageView) findViewById(R.id.img_smarthome);
        deebot_map_layout = (FrameLayout) findViewById(R.id.deebot_map_layout); // 地图覆盖区

        goto_full_screen = (ImageView) findViewById(R.id.goto_full_screen);// 屏幕翻转
        view_pager = (ViewPager) findViewById(R.id.view_pager); // 控制面板翻页
        checkedLL = (RadioGroup) findViewById(R.id.checkedLL); // 翻页底部指示
        ibtn_alarm = (ImageButton) findViewById(R.id.ibtn_alarm);
        ibtn_notdisturb = (ImageButton) findViewById(R.id.ibtn_notdisturb);

        ly_set_point = (LinearLayout) findViewById(R.id.ly_set_point);
        tv_set_point = (Button) findViewById(R.id.tv_set_point);
        tv_set_by_telecontrol = (Button) findViewById(R.id.tv_set_by_telecontrol);
        tv_title_filerlife = (TextView) findViewById(R.id.tv_title_filerlife);

        tv_airinroom = (TextView) findViewById(R.id.tv_airinroom);
        top_view = (LinearLayout) findViewById(R.id.top_view);
        tv_status = (TextView) findViewById(R.id.tv_status);

        bottom = findViewById(R.id.rl_down);
        tv_battery_left = (TextView) findViewById(R.id.tv_battery_left);
        pmInroom = (TextView) findViewById(R.id.pm_inroom);
        pmInroom2 = (TextView) findViewById(R.id.pm_inroom_i);
        // set eco_actionbar content and more
        mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mActionBar.setTitle(getString(R.string.clean_purify_title));
        mActionBar.setLeftImage(
                R.drawable.ecorobotsdk_list_common, this);
        mActionBar.addRightButton(R.drawable.gengduo,
                R.id.eco_action_more, this);

        // Page 0 holds the start/stop and return-to-charge buttons, and page 1 the three speed
        // buttons. The get(0) and get(1) lookups below and MyOnPageChangeListener rely on this
        // order.
        listViews = new ArrayList<View>();
        // 添加view
        listViews.add(LayoutInflater.from(getActivity()).inflate(
                R.layout.clean_purify_bottom_controller_tab1, null));
        listViews.add(LayoutInflater.from(getActivity()).inflate(
                R.layout.clean_purify_bottom_controller_tab2, null));

        view_pager.setAdapter(new PeriPagerAdapter(listViews));
        view_pager.setCurrentItem(0);
        view_pager.setOnPageChangeListener(new MyOnPageChangeListener());

        // findViewById
        ibtStartOrStop = listViews.get(0).findViewById(R.id.ibt_auto_layout);
        ibtReturnChargeOrNot = listViews.get(0).findViewById(
                R.id.deebot_return_layout);
        ibtQuiet = listViews.get(1).findViewById(R.id.ibt_speed_quiet_layout);
        ibtMiddle = listViews.get(1)
                .findViewById(R.id.ibt_speed_middle_layout);
        ibtStrong = listViews.get(1)
                .findViewById(R.id.ibt_speed_strong_layout);

        iv_kwh = (ImageView) findViewById(R.id.iv_kwh);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);

        // The map receives the shared data first and then goes in at child index 0, so it is drawn
        // beneath the layout's other children.
        mDeebotMap = new EcoPurifyHumiMap(getActivity());
        mDeebotMap.setMapData(data);
        deebot_map_layout.addView(mDeebotMap, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ibtStartOrStop.setOnClickListener(this);
        ibtReturnChargeOrNot.setOnClickListener(this);
        ibtQuiet.setOnClickListener(this);
        ibtMiddle.setOnClickListener(this);
        ibtStrong.setOnClickListener(this);

        tv_set_point.setOnClickListener(this);
        tv_set_by_telecontrol.setOnClickListener(this);

        goto_full_screen.setOnClickListener(this);

        // The schedule reply comes back as Sched2 and decides the alarm icon. The
        // AirCleanBlockTime reply comes back as GetOnOff and decides the do-not-disturb icon.
        sendMessage("<ctl td='GetSched' id='%s' class='127.128'/>", UnibotApi.getRequestId());
        sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "AirCleanBlockTime");

        // These run only after every view field above is bound, since each reads or writes those
        // views. initBattery(null) clears isAutoCharger before initStatus tests it.
        initMap();
        initAirClean();
        initBattery(null);
        initStatus();
    }

    /**
     * 初始化状态栏
     */
    private void initStatus() {
        // Stops the blink and hides the battery icon unless one of the three conditions holds that
        // initBattery uses to show it: CHARGING, an auto run on the charger from the latest
        // notification, or CHARGINGAUTO.
        if (data.getPurifyController().getPuffifyStatus() != PurifyController.PuffifyStatus.CHARGING
                && !isAutoCharger
                && data.getPurifyController().getPuffifyStatus() != PurifyController.PuffifyStatus.CHARGINGAUTO) {
            if (animation != null && animation.isRunning()) {
                animation.stop();
                iv_battery.clearAnimation();
            }
            iv_battery.setVisibility(View.GONE);
        }
        // AUTO and CHARGINGAUTO both mark the start/stop button and GOCHARGING marks the return
        // button. Every other status passes null to changeWorkStatus.
        switch (data.getPurifyController().getPuffifyStatus()) {
            case AUTO:
                changeWorkStatus(ibtStartOrStop);
                break;
            case GOCHARGING: // 返充
                changeWorkStatus(ibtReturnChargeOrNot);
                break;
            case CHARGINGAUTO: //充电中定时运行
                changeWorkStatus(ibtStartOrStop);
                break;
            default:
                changeWorkStatus(null);
                break;
        }

        data.getPurifyController().initStatus(tv_status);
    }

    /**
     * 初始化净化状态
     */
    private void initAirClean() {
        // An UNKNOW quality matches no branch, so the air text and background keep whatever they
        // showed before.
        if (data.getPurifyController().getAirQuality() == PurifyController.AirQuality.GOOD) {
            initAirView(R.string.purrifylog_air_quality_good, R.drawable.combinerobot_main_bg_airgood);
        } else if (data.getPurifyController().getAirQuality() == PurifyController.AirQuality.FINE) { // 一般
            initAirView(R.string.purrifylog_air_quality_middle, R.drawable.combinerobot_main_bg_airnormal);
        } else if (data.getPurifyController().getAirQuality() == PurifyController.AirQuality.BAD) { // 差
            initAirView(R.string.purrifylog_air_quality_bad, R.drawable.combinerobot_main_bg_airbad);
        }

        // Likewise an UNKNOWN speed leaves the speed buttons as they were.
        if (data.getPurifyController().getPuffifySpeed() == PurifyController.PuffifySpeed.QUIET) {
            changeLastSelectSpeed(ibtQuiet);
        } else if (data.getPurifyController().getPuffifySpeed() == PurifyController.PuffifySpeed.MIDDLE) {
            changeLastSelectSpeed(ibtMiddle);
        } else if (data.getPurifyController().getPuffifySpeed() == PurifyController.PuffifySpeed.STRONG) {
            changeLastSelectSpeed(ibtStrong);
        }

        // The raw string is shown first and then parsed. A non-numeric value logs the error and
        // returns here, which also skips the PM step at the end.
        if (!TextUtils.isEmpty(data.getPurifyController().getFilterLife())) {
            tv_title_filerlife.setText(getString(R.string.filter_life, data.getPurifyController().getFilterLife()));
            int filterU;
            try {
                filterU = Integer.parseInt(data.getPurifyController().getFilterLife());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // A life of 8 is within 1–10 and shows the three-line filter warning once. Values of 0
            // or 11 show nothing.
            if (10 >= filterU && filterU > 0 && !ishowFilterLife) {
                showDialogTip(getString(R.string.purrif_dialog_hint1) + "\n" + getString(R.string.purrif_dialog_hint2) + "\n" + getString(R.string.purrif_dialog_hint3),
                        getString(R.string.i_see));
                ishowFilterLife = true;
            }
        }
        // This only ever makes the PM line visible; no step in this class hides it again.
        if (data.getPurifyController().isUsePm()) {
            pmInroom2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化电池相关
     */
    private void initBattery(ResponseXmlData datas) {
        // Both attributes must match, so a notification with type airCleanOnCharger but any other
        // act leaves isAutoCharger false.
        if (datas != null && datas.isMatching("type", "airCleanOnCharger") && datas.isMatching("act", "Auto")) {
            isAutoCharger = true;
        } else {
            isAutoCharger = false;
        }
        // An empty battery string skips the whole block. Otherwise it is parsed as a percentage,
        // and a non-numeric value throws. For example "35" picks kwh_20_40.
        if (!TextUtils.isEmpty(data.getBatteryInfo())) {
            tv_battery_left.setVisibility(View.INVISIBLE);
            iv_kwh.setVisibility(View.VISIBLE);
            iv_kwh.setImageResource(getKWHImageView(Integer.parseInt(data.getBatteryInfo())));
            if (data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.CHARGING || //充电中
                    isAutoCharger ||
                    data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.CHARGINGAUTO) {
                // Below 100 the blink is created once, or restarted if initStatus stopped it. At
                // 100 the static image replaces it and the animation is dropped, so a later drop
                // below 100 builds a new one.
                if (Integer.parseInt(data.getBatteryInfo()) < 100) {
                    if (animation == null) {
                        iv_battery.setVisibility(View.VISIBLE);
                        animation = new AnimationDrawable();
                        animation.addFrame(drawable, 500);
                        animation.addFrame(drawable02, 500);
                        animation.setOneShot(false);
                        iv_battery.setImageDrawable(animation);
                        animation.start();
                    } else if (!animation.isRunning()) {
                        iv_battery.setVisibility(View.VISIBLE);
                        iv_battery.setImageDrawable(animation);
                        animation.start();
                    }

                } else {
                    iv_battery.setVisibility(View.VISIBLE);
                    iv_battery.setImageResource(R.drawable.battery);
                    iv_battery.clearAnimation();
                    animation = null;
                }

            }
        }
    }

    /**
     * 初始化空气状态
     */
    private void initAirView(int res, int bg) {
        // Does nothing if either view is missing. With PM enabled, the main text shows the PM
        // number and the grade moves to pmInroom behind a prefix. Without PM, the grade text goes
        // in the main text.
        if (tv_airinroom != null && top_view != null) {
            if (!data.getPurifyController().isUsePm()) { //使用等级显示
                tv_airinroom.setText(res);
            } else { //使用PM2.5显示
                tv_airinroom.setText(String.valueOf(data.getPurifyController().getPm()));
                pmInroom.setText(getString(R.string.main_title_room_air_pm)
                        + getString(res));
            }
            top_view.setBackgroundResource(bg);
        }
    }

    private void initMap() {
        // A null list shows the loading animation and hides the controls, which requires the image
        // background to be an AnimationDrawable or the cast fails. An empty list shows the
        // set-point prompt, and a non-empty one hides it.
        if (data.getWorkPoints() == null) {
            ((AnimationDrawable) img_smarthome.getBackground()).start();
            bottom.setVisibility(View.GONE);
            ly_smarthome.setVisibility(View.VISIBLE);
        } else {
            img_smarthome.clearAnimation();
            ly_smarthome.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            if (data.getWorkPoints().isEmpty()) {
                ly_set_point.setVisibility(View.VISIBLE);
            } else {
                ly_set_point.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onReceiveData(ResponseXmlData data) {
        // Position updates are left out of the log, and every other message is logged as its XML
        // text.
        if (!data.isMatching("td", "Pos")) {
            Logger.i(TAG, XmlUtil.Xml2String(data.document));
        }
        // Checked apart from the chain below, so a MapInfo with p equal to 0 always shows the
        // build-map tip. Its button closes the activity.
        if (data.isMatching("td", "MapInfo") && data.getAttrInt("p") == 0) {
            showDialogTip(getString(R.string.build_map_tip),
                    getString(R.string.i_see), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getBaseActivity().finish();
                        }
                    }, null);
        }
        if (data.isMatching("td", "AirCleanPoints")) {
            initMap();
        } else if (data.isMatching("td", "BatteryInfo")) {
            initBattery(null);
        } else if (data.isMatching("td", "PushRobotNotify")) {
            // Battery runs first so isAutoCharger is set from this notification before initStatus
            // reads it; warning dialogs come last.
            initBattery(data);
            initStatus();
            initWarning(data);
        } else if (data.isMatching("td", "DelAirCleanPoints") && data.isMatching("ret", "ok")) {
            initMap();
        } else if (data.isMatching("td", "Sched2")) {
            // The alarm icon depends only on whether child s carries a t attribute.
            if (data.getChildAttrString("s", "t") != null) { //子节点s的t属性
                ibtn_alarm.setVisibility(View.VISIBLE);
            } else {
                ibtn_alarm.setVisibility(View.GONE);
            }
        } else if (data.isMatching("td", "GetOnOff") && data.isMatching("t", "AirCleanBlockTime")) {
            String on = data.getAttrString("on");
            // An on value other than "1" or "0", null included, leaves the icon unchanged.
            if ("1".equals(on)) {
                ibtn_notdisturb.setVisibility(View.VISIBLE);
            } else if ("0".equals(on)) {
                ibtn_notdisturb.setVisibility(View.GONE);
            }
        } else if (data.isMatchingOr("td", "AirFilterLifespan", "AirCleanReport", "AirQuality")) {
            // These are the same three td values that PurifyController.onReceiveMessage parses;
            // this redraws air quality, speed and filter life from the controller's current state.
            initAirClean();
        }
    }

    /**
     * Only the types Warning and Sche are checked, and each known act shows one dialog. Other
     * types and acts show nothing.
     */
    private void initWarning(ResponseXmlData data) {
        if (data.isMatching("type", "Warning")) {
            String type = data.getAttrString("act");
            if ("NoAirCleanHepa".equals(type)) {
                showDialogTip(getString(R.string.hepa_no_install),
                        getString(R.string.i_see));
            } else if ("AirCleanHepaLifeSpanLess".equals(type)) {
                showDialogTip(getString(R.string.spanless_expire),
                        getString(R.string.i_see));
            } else if ("AirCleanHepaLifeSpanNo".equals(type)) {
                showDialogTip(getString(R.string.unibot_hepa_lifespan_hint),
                        getString(R.string.i_see));
            }
        } else if (data.isMatching("type", "Sche")) {
            String na_data = data.getAttrString("act");
            if ("InBatteryLow".equals(na_data)) {
                showDialogTip(getString(R.string.inbatterylow),
                        getString(R.string.i_see));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Swaps in the landscape fragment, and requests landscape only if another orientation is
        // currently requested.
        if (id == R.id.goto_full_screen) { // 进入全屏
            getBaseActivity().commitFragment(new PurifyModeLandFragment());
            if (getBaseActivity().getRequestedOrientation() != // 切换横屏
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getBaseActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (id == com.example.ecosphere.R.id.back) {
            getBaseActivity().finish();
        } else if (id == R.id.eco_action_more) {
            getBaseActivity().commitFragment(new PurifyModeSettingFragment());
        } else {
            // All other ids, such as the work, speed and set-point buttons wired with this
            // listener, go to the base class.
            super.onClick(v);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // There are only two pages, so position 0 checks the left dot and any other position
            // checks the right one.
            switch (position) {
                case 0:
                    checkedLL.check(R.id.rb_left);
                    break;
                default:
                    checkedLL.check(R.id.rb_right);
                    break;
            }
        }
    }

    /**
     * 电量图片
     */
    public int getKWHImageView(int power) {
        // Each band covers 20 points with an exclusive upper bound. So 59 picks kwh_40_60, 100 or
        // more picks kwh_80_100, and a negative value picks kwh_0_20.
        if (power < 20) {
            return R.drawable.kwh_0_20;
        } else if (power < 40) {
            return R.drawable.kwh_20_40;
        } else if (power < 60) {
            return R.drawable.kwh_40_60;
        } else if (power < 80) {
            return R.drawable.kwh_60_80;
        } else {
            return R.drawable.kwh_80_100;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_purifymode_fragment;
    }
}
