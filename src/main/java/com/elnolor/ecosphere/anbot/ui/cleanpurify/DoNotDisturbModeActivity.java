/*
 * Lets the user switch a device's AirClean do-not-disturb window on or off and pick its start and
 * end times. An intent extra chooses the starting state and the first request. Replies in
 * onReceiveMessage then set the toggle, show or hide the time rows and load the four time strings
 * sh, sm, eh and em. Two wheel views edit either the start pair or the end pair, chosen by
 * isStartTime, and write text taken from hourAry and minuteAry. Leaving by the back key or the
 * back button sends SetBlockTime with the current times, unless start equals end, in which case a
 * dialog is shown instead.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.view.kankan.OnWheelChangedListener;
import com.elnolor.ecosphere.view.kankan.WheelView;
import com.elnolor.ecosphere.view.kankan.adapters.AbstractWheelTextAdapter;

import org.w3c.dom.Document;

public class DoNotDisturbModeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView alarmOpenToggle;
    private LinearLayout ll_time_select;
    private RelativeLayout rl_start_time;
    /**
     * Scratch field shared by both adapters: each getItem call writes its wheel's selection here
     * before comparing indices, so it holds whichever selection was read last.
     */
    int select = 0;
    private TimeWheelAdapter hourAdapter;
    private TimeWheelAdapter minuteAdapter;
    private WheelView time_hour;
    private WheelView time_minute;
    /**
     * Filled by initData; index i holds the two-digit text for i, and both the adapters and the
     * wheel listeners look entries up by wheel index.
     */
    String[] hourAry = new String[24];
    String[] minuteAry = new String[60];
    private int hourSelect = 0;
    private int minuteSelect = 0;
    private LinearLayout ll_selete_time;
    private RelativeLayout rr_disturb_end_time;
    //开始：22 : 00 结束：08：00
    private String sh = "22";
    private String sm = "00";
    private String eh = "08";
    private String em = "00";
    private TextView disturb_start_time;
    private TextView disturb_end_time;
    /**
     * True while the wheels edit the start time and false for the end time; only the two row
     * clicks change it.
     */
    private boolean isStartTime = true;
    private ProgressBar disturb_end_time_progressBar;
    private ProgressBar disturb_start_time_progressBar;
    private LinearLayout linearLayout;

    @Override
    protected void onAfterActivityCreate() {
        ECOActionBar mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mActionBar.setLeftImage(R.drawable.caidanfanhui, this);
        mActionBar.setTitle(R.string.not_disturb_mode_text);
        //请求服务器是否打开运行勿扰模式
        alarmOpenToggle = (ImageView) findViewById(R.id.alarmOpenToggle);
        alarmOpenToggle.setOnClickListener(this);
        ll_time_select = (LinearLayout) findViewById(R.id.ll_time_select);
        ll_time_select.setOnClickListener(this);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_start_time.setOnClickListener(this);
        ll_selete_time = (LinearLayout) findViewById(R.id.ll_selete_time);
        ll_selete_time.setOnClickListener(this);

        rr_disturb_end_time = (RelativeLayout) findViewById(R.id.rr_disturb_end_time);
        rr_disturb_end_time.setOnClickListener(this);

        // Has the same view id as ll_selete_time, so both fields point to the one time-rows
        // container that the mode and the on/off replies show or hide.
        linearLayout = (LinearLayout) findViewById(R.id.ll_selete_time);
        disturb_start_time_progressBar = (ProgressBar) findViewById(R.id.disturb_start_time_progressBar);
        disturb_end_time_progressBar = (ProgressBar) findViewById(R.id.disturb_end_time_progressBar);
        disturb_start_time = (TextView) findViewById(R.id.disturb_start_time);
        disturb_end_time = (TextView) findViewById(R.id.disturb_end_time);
        // Mode 0 shows the feature off and asks the device for its on/off state. Mode 1 shows it
        // on and asks for the times. Mode 2 shows it off and sends no request. Any other value
        // sends nothing and leaves the layout as inflated.
        int mode = getIntent().getIntExtra("doNotDisturbMOde", 0);
        if (mode == 0) {
            alarmOpenToggle.setSelected(false);
            linearLayout.setVisibility(View.GONE);
            sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "AirCleanBlockTime");
        } else if (mode == 1) {
            alarmOpenToggle.setSelected(true);
            linearLayout.setVisibility(View.VISIBLE);
            sendCommands("<ctl id='%s' td='GetBlockTime' type='%s'/>", UnibotApi.getRequestId(), "AirClean");
        } else if (mode == 2) {
            alarmOpenToggle.setSelected(false);
            linearLayout.setVisibility(View.GONE);
        }
        // The arrays must be filled before the adapters and listeners below read them, or their
        // entries would still be null.
        initData();
        time_hour = (WheelView) findViewById(R.id.Time_hour);
        hourAdapter = new TimeWheelAdapter(this, "hour");
        time_hour.setCyclic(true);
        time_hour.setShadowColor(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
        time_hour.setViewAdapter(hourAdapter);
        // 添加change事件
        time_hour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // hourSelect also drives the highlight in getItem, so the refresh below redraws
                // the wheel with the newly chosen item shown dark.
                hourSelect = wheel.getCurrentItem();

                // isStartTime picks which pair of fields the wheels edit. The hour index maps
                // through hourAry, so item 22 writes "22".
                if (isStartTime) {
                    sh = hourAry[hourSelect];
                    disturb_start_time.setText(sh + ":" + sm);
                } else {
                    eh = hourAry[hourSelect];
                    disturb_end_time.setText(eh + ":" + em);
                }
                hourAdapter.refresh();
            }
        });
        time_minute = (WheelView) findViewById(R.id.Time_minute);
        time_minute.setShadowColor(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
        time_minute.setCyclic(true);
        minuteAdapter = new TimeWheelAdapter(this, "minute");
        time_minute.setViewAdapter(minuteAdapter);
        // 添加change事件
        time_minute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same pattern as the hour wheel: item 5 writes "05" into sm or em, depending on
                // isStartTime.
                minuteSelect = wheel.getCurrentItem();
                if (isStartTime) {
                    sm = minuteAry[minuteSelect];
                    disturb_start_time.setText(sh + ":" + sm);
                } else {
                    em = minuteAry[minuteSelect];
                    disturb_end_time.setText(eh + ":" + em);
                }
                minuteAdapter.refresh();
            }
        });
    }

    /**
     * Hour item i holds hour i, zero-padded: 0 gives "00", 9 gives "09", 10 gives "10" and 23
     * gives "23". Minute item i holds i itself, so 5 gives "05".
     */
    private void initData() {
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourAry[i] = "0" + i;
            } else {
                hourAry[i] = "" + i;
            }
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteAry[i] = "0" + i;
            } else {
                minuteAry[i] = "" + i;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Equal start and end, for example 22:00 and 22:00, block the save, and the dialog's last
        // listener finishes without sending. Otherwise the current times are sent on every exit,
        // even when unchanged, and then the screen closes.
        if (sh.equals(eh) && sm.equals(em)) {
            //提示时间不能相同
            showDialogTip(
                    getString(R.string.unibot_time_same_hint),
                    getString(R.string.i_see),
                    getString(R.string.purrify_share_cancel),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();

                        }
                    });
        } else {
            //发命令
            sendCommands("<ctl id='%s' td='SetBlockTime' type='%s'><bt sh='%s' sm='%s' eh='%s' em='%s'/></ctl>", UnibotApi.getRequestId(), "AirClean", sh, sm, eh, em);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action bar's back image repeats the back-key logic of onBackPressed.
        if (id == com.example.ecosphere.R.id.back) {
            //发命令
            if (sh.equals(eh) && sm.equals(em)) {
                //提示时间不能相同
                showDialogTip(
                        getString(R.string.unibot_time_same_hint),
                        getString(R.string.i_see),
                        getString(R.string.purrify_share_cancel),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();

                            }
                        });
            } else {
                //发命令
                sendCommands("<ctl id='%s' td='SetBlockTime' type='%s'><bt sh='%s' sm='%s' eh='%s' em='%s'/></ctl>", UnibotApi.getRequestId(), "AirClean", sh, sm, eh, em);
                finish();
            }
        } else if (id == R.id.alarmOpenToggle) {
            // The toggle is not flipped here; its state and the time rows change only when the
            // SetOnOff reply reaches onReceiveMessage.
            if (alarmOpenToggle.isSelected()) {
                //发命令 关闭免灭菌
                sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "AirCleanBlockTime", "0");
            } else {
                //开
                sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "AirCleanBlockTime", "1");
            }
        } else if (id == R.id.rl_start_time) {
            //开始时间
            disturb_start_time_progressBar.setVisibility(View.GONE);
            // A second tap on the start row closes the open wheels and re-enables the end row.
            // While the wheels are open the end row stays disabled, so isStartTime cannot switch
            // mid-edit.
            if (ll_time_select.getVisibility() == View.VISIBLE) {
                ll_time_select.setVisibility(View.GONE);
                rr_disturb_end_time.setEnabled(true);
            } else {
                // Opening the wheels positions them on the current start time, so sh and sm must
                // hold numeric text for parseInt.
                isStartTime = true;
                // The hour wheel index is the hour, matching hourAry, so "22" selects
                // item 22. The minute index equals the minute.
                time_hour.setCurrentItem(Integer.parseInt(sh));
                time_minute.setCurrentItem(Integer.parseInt(sm));
                ll_time_select.setVisibility(View.VISIBLE);
                rr_disturb_end_time.setEnabled(false);
                hourAdapter.refresh();
                minuteAdapter.refresh();
            }
        } else if (id == R.id.rr_disturb_end_time) {
            //结束时间
            disturb_end_time_progressBar.setVisibility(View.GONE);
            if (ll_time_select.getVisibility() == View.VISIBLE) {
                ll_time_select.setVisibility(View.GONE);
                rl_start_time.setEnabled(true);
            } else {
                // Mirrors the start row using the end fields, and disables the start row while the
                // wheels are open.
                isStartTime = false;
                time_hour.setCurrentItem(Integer.parseInt(eh));
                time_minute.setCurrentItem(Integer.parseInt(em));
                ll_time_select.setVisibility(View.VISIBLE);
                rl_start_time.setEnabled(false);
                hourAdapter.refresh();
                minuteAdapter.refresh();
            }
        }
    }

    @Override
    public void onReceiveMessage(Document doc) {
        ResponseXmlData resp = new ResponseXmlData(doc);
        // Replies to the query and to the set carry the same attributes, so both update the view
        // in the same way.
        if (resp.isMatching("td", "GetOnOff") || resp.isMatching("td", "SetOnOff")) {
            if (resp.isMatching("t", "AirCleanBlockTime")) {
                String on = resp.getAttrString("on");
                // On "1" the times are requested as well; any value other than "1" or "0" leaves
                // the toggle and the rows as they are.
                if ("1".equals(on)) {
                    sendCommands("<ctl id='%s' td='GetBlockTime' type='%s'/>", UnibotApi.getRequestId(), "AirClean");
                    alarmOpenToggle.setSelected(true);
                    ll_selete_time.setVisibility(View.VISIBLE);
                } else if ("0".equals(on)) {
                    alarmOpenToggle.setSelected(false);
                    ll_selete_time.setVisibility(View.GONE);
                }
            }
        } else if (resp.isMatching("td", "SetBlockTime") || resp.isMatching("td", "GetBlockTime")) {
            //免灭菌时间
            if (resp.isMatching("type", "AirClean")) {
                disturb_start_time_progressBar.setVisibility(View.GONE);
                disturb_end_time_progressBar.setVisibility(View.GONE);
                // Reply values may arrive unpadded; "8" becomes "08" so the text matches the
                // format of hourAry and minuteAry, which the wheel rows use.
                sh = resp.getChildAttrString("bt", "sh");
                sm = resp.getChildAttrString("bt", "sm");
                eh = resp.getChildAttrString("bt", "eh");
                em = resp.getChildAttrString("bt", "em");
                // All four checks share one try, so a non-numeric value stops the padding at that
                // field, leaving it and the later fields as received.
                try {
                    if (Integer.parseInt(sh) < 10) {
                        sh = "0" + sh;
                    }
                    if (Integer.parseInt(sm) < 10) {
                        sm = "0" + sm;
                    }
                    if (Integer.parseInt(eh) < 10) {
                        eh = "0" + eh;
                    }
                    if (Integer.parseInt(em) < 10) {
                        em = "0" + em;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disturb_start_time.setText(sh + ":" + sm);
                disturb_end_time.setText(eh + ":" + em);
            }
        }
    }

    @Override
    public void onContextCastException(Exception exception) {


    }

    private void showTimeSameHint() {
        //提示时间不能相同
        showDialogTip(
                getString(R.string.unibot_time_same_hint),
                getString(R.string.i_see));
    }

    /**
     * Serves either the hour wheel or the minute wheel, chosen by type; any other type gives zero
     * items and empty text. Both kinds read the outer class's arrays and selection fields.
     */
    class TimeWheelAdapter extends AbstractWheelTextAdapter {
        private String type;

        protected TimeWheelAdapter(Context context, String type) {
            super(context);
            this.type = type;
        }

        protected TimeWheelAdapter(Context context, int resource) {
            super(context, resource);
        }

        protected TimeWheelAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (type.equals("hour")) {
                return hourAry[index];
            }
            if (type.equals("minute")) {
                return minuteAry[index];
            }
            return "";
        }

        /**
         * Fires both the change and the invalidate events so the wheel rebuilds its item views and
         * the highlight follows the new selection.
         */
        public void refresh() {
            this.notifyDataChangedEvent();
            this.notifyDataInvalidatedEvent();
        }

        @Override
        public int getItemsCount() {
            // Gives 24 hour items and 60 minute items, matching the array sizes.
            if (type.equals("hour")) {
                return hourAry.length;
            }
            if (type.equals("minute")) {
                return minuteAry.length;
            }
            return 0;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            ViewHold viewHold = null;
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(DoNotDisturbModeActivity.this).inflate(R.layout.wheel_item, null);
                viewHold.tv = (TextView) convertView
                        .findViewById(R.id.textView);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.tv.setTextSize(25);
            if (type.equals("hour")) {
                select = hourSelect;

            } else if (type.equals("minute")) {
                select = minuteSelect;
            }

            if (index == select) {
                viewHold.tv.setTextColor(Color.parseColor("#333333"));
            } else {
                viewHold.tv.setTextColor(Color.parseColor("#A4A4A4"));
            }
            if (type.equals("hour")) {
                viewHold.tv.setText(hourAry[index]);
            } else if (type.equals("minute")) {
                viewHold.tv.setText(minuteAry[index]);
            }
            return convertView;
        }

        class ViewHold {
            TextView tv;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_do_not_disturb_mode;
    }
}
