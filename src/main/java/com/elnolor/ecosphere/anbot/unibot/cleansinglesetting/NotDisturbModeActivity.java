/*
 * Edits a robot's do-not-disturb cleaning window, made of an on/off switch plus a start and end
 * time, exchanged with the device as small XML commands. The launch extra 'OnOff' picks the first
 * step: 0 shows the switch off, 1 shows it on and requests the stored times, and 2 (the default)
 * asks the device for the switch state. Replies in onReceiveMessage update the switch, the time
 * panel and the strings sh, sm, eh, em. Two wheels edit whichever time isStartTime selects, and
 * leaving sends the window unless start equals end.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.content.Context;
import android.content.Intent;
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
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.view.kankan.OnWheelChangedListener;
import com.elnolor.ecosphere.view.kankan.WheelView;
import com.elnolor.ecosphere.view.kankan.adapters.AbstractWheelTextAdapter;

import org.w3c.dom.Document;

/**
 * 描述 :  请勿打扰模式
 */
public class NotDisturbModeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView alarmOpenToggle;
    private LinearLayout linearLayout;
    private RelativeLayout rl_start_time;
    private RelativeLayout rr_disturb_end_time;
    private TextView disturb_start_time;
    private TextView disturb_end_time;
    private LinearLayout ll_time_select;
    private WheelView time_hour, time_minute;
    private TimeWheelAdapter hourAdapter, minuteAdapter;
    /**
     * Scratch index that TimeWheelAdapter.getItem writes before each use to pick the highlighted
     * row; both adapters share it.
     */
    int select = 0;
    /**
     * Filled by initData with two-digit labels, and wheel positions index straight into them.
     */
    String[] hourAry = new String[24];
    String[] minuteAry = new String[60];
    /**
     * Current wheel positions, updated by the change listeners and read by the adapters to colour
     * the selected row.
     */
    private int hourSelect = 0;
    private int minuteSelect = 0;
    /**
     * 0 off, 1 on, or 2 when the launch intent lacks 'OnOff'. finish passes the current value back
     * to the caller.
     */
    private int notDisturbModeOnOff;
    /**
     * Start and end hour and minute as two-digit strings, defaulting to 22:00 to 08:00. onClick
     * parses them back to wheel positions, and SetBlockTime sends them as they are.
     */
    private String sh = "22";
    private String sm = "00";
    private String eh = "08";
    private String em = "00";
    private ProgressBar disturb_start_time_progressBar;
    private ProgressBar disturb_end_time_progressBar;
    /**
     * Chooses which pair the wheels edit: true writes sh and sm, false writes eh and em.
     */
    private boolean isStartTime = true;

    private String resId;

    /**
     * 设置布局
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_not_disturb_mode;
    }


    @Override
    protected void onAfterActivityCreate() {
        // initView must run first, because the branches below touch alarmOpenToggle and
        // linearLayout.
        initView();

        // Without an 'OnOff' extra the value is 2, so the switch state is asked of the device and
        // the views wait for the reply.
        notDisturbModeOnOff = getIntent().getIntExtra("OnOff", 2);
        if (notDisturbModeOnOff == 0) {
            alarmOpenToggle.setSelected(false);
            linearLayout.setVisibility(View.GONE);
        } else if (notDisturbModeOnOff == 1) {
            alarmOpenToggle.setSelected(true);
            linearLayout.setVisibility(View.VISIBLE);
            resId = UnibotApi.getRequestId();
            sendCommands("<ctl id='%s' td='GetBlockTime' type='%s'/>", resId, "Clean");
        } else if (notDisturbModeOnOff == 2) {
            sendCommands("<ctl id='%s' td='GetOnOff' t='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime");
        }
    }

    @Override
    public void onContextCastException(Exception e) {

    }

    private void initView() {
        ll_time_select = (LinearLayout) this.findViewById(R.id.ll_time_select);
        rl_start_time = (RelativeLayout) this.findViewById(R.id.rl_start_time);
        rl_start_time.setOnClickListener(this);
        rr_disturb_end_time = (RelativeLayout) this.findViewById(R.id.rr_disturb_end_time);
        rr_disturb_end_time.setOnClickListener(this);
        alarmOpenToggle = (ImageView) this.findViewById(R.id.alarmOpenToggle);
        alarmOpenToggle.setOnClickListener(this);
        linearLayout = (LinearLayout) this.findViewById(R.id.ll_selete_time);

        disturb_start_time_progressBar = (ProgressBar) this.findViewById(R.id.disturb_start_time_progressBar);
        disturb_end_time_progressBar = (ProgressBar) this.findViewById(R.id.disturb_end_time_progressBar);
        disturb_start_time = (TextView) this.findViewById(R.id.disturb_start_time);
        disturb_end_time = (TextView) this.findViewById(R.id.disturb_end_time);

        // Runs before the adapters are built, so the labels exist before any wheel asks for them.
        initData();
        time_hour = (WheelView) this.findViewById(R.id.Time_hour);
        hourAdapter = new TimeWheelAdapter(this, "hour");
        time_hour.setCyclic(true);
        time_hour.setShadowColor(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
        time_hour.setViewAdapter(hourAdapter);
        time_hour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Writes the new hour into the start or end time, depending on which row opened
                // the picker, and updates that label at once. Refreshing the adapter recolours the
                // rows so the new position is highlighted. For example, moving to position 7 while
                // editing the end time sets eh to '07'.
                hourSelect = wheel.getCurrentItem();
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

        time_minute = (WheelView) this.findViewById(R.id.Time_minute);
        time_minute.setShadowColor(0xFFFFFF, 0xFFFFFF, 0xFFFFFF);
        time_minute.setCyclic(true);
        minuteAdapter = new TimeWheelAdapter(this, "minute");
        time_minute.setViewAdapter(minuteAdapter);
        time_minute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Works like the hour wheel but for minutes, so position 5 gives '05' in sm or em.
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
     * 初始化小时和分钟
     */
    private void initData() {
        // Hour index i holds hour i, so the list reads "00" to "23". For example, index 22 is
        // "22". Minute index i holds minute i, so it reads "00" to "59".
        for (int i = 0; i < hourAry.length; i++) {
            if (i < 10) {
                hourAry[i] = "0" + i;
            } else {
                hourAry[i] = "" + i;
            }
        }
        for (int i = 0; i < minuteAry.length; i++) {
            if (i < 10) {
                minuteAry[i] = "0" + i;
            } else {
                minuteAry[i] = "" + i;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a time row opens the shared picker for that row, or closes it if it is open.
        // While it is open the other row is disabled, so isStartTime cannot switch to the other
        // time mid-edit; closing enables that row again.
        switch (v.getId()) {
            case R.id.rl_start_time:
                // The row's loading spinner is hidden on the first tap, whether or not the times
                // have arrived.
                disturb_start_time_progressBar.setVisibility(View.GONE);
                if (ll_time_select.getVisibility() == View.VISIBLE) {
                    ll_time_select.setVisibility(View.GONE);
                    rr_disturb_end_time.setEnabled(true);
                } else {
                    isStartTime = true;
                    // The hour is its own index, so "22" becomes index 22.
                    // If sh is not numeric, parseInt throws.
                    time_hour.setCurrentItem(Integer.parseInt(sh));
                    time_minute.setCurrentItem(Integer.parseInt(sm));
                    rr_disturb_end_time.setEnabled(false);
                    ll_time_select.setVisibility(View.VISIBLE);
                    hourAdapter.refresh();
                    minuteAdapter.refresh();
                }
                break;
            case R.id.rr_disturb_end_time:
                disturb_end_time_progressBar.setVisibility(View.GONE);
                if (ll_time_select.getVisibility() == View.VISIBLE) {
                    ll_time_select.setVisibility(View.GONE);
                    rl_start_time.setEnabled(true);
                } else {
                    isStartTime = false;
                    time_hour.setCurrentItem(Integer.parseInt(eh));
                    time_minute.setCurrentItem(Integer.parseInt(em));
                    rl_start_time.setEnabled(false);
                    ll_time_select.setVisibility(View.VISIBLE);
                    hourAdapter.refresh();
                    minuteAdapter.refresh();
                }
                break;
            case R.id.alarmOpenToggle:
                // The switch is not flipped here. The command asks for the opposite state, and the
                // selection and panel change only when a CleanBlockTime reply with ret 'ok'
                // reaches onReceiveMessage.
                if (alarmOpenToggle.isSelected()) {
                    sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime", "0");
                } else {
                    sendCommands("<ctl id='%s' td='SetOnOff' t='%s' on='%s'/>", UnibotApi.getRequestId(), "CleanBlockTime", "1");
                    setModeTime();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveMessage(Document document) {
        ResponseXmlData responseXmlData = new ResponseXmlData(document);
        // Every reply except td 'Pos' is logged as XML text.
        if (!responseXmlData.isMatching("td", "Pos")) {

            Logger.i("NotDisturbModeActivity", "eiveMessage: " + XmlUtil.Xml2String(responseXmlData.document));
        }
        // A successful CleanBlockTime reply carries the switch state in 'on', and a value of 1
        // also requests the times. A missing or non-numeric 'on' is caught and printed, leaving
        // the views unchanged. Values other than 0 and 1 are stored but change nothing on screen.
        if (responseXmlData.isMatching("t", "CleanBlockTime") && responseXmlData.isMatching("ret", "ok")) {
            try {
                notDisturbModeOnOff = Integer.parseInt(responseXmlData.getAttrString("on"));
                if (notDisturbModeOnOff == 0) {
                    alarmOpenToggle.setSelected(false);
                    linearLayout.setVisibility(View.GONE);
                } else if (notDisturbModeOnOff == 1) {
                    resId = UnibotApi.getRequestId();
                    sendCommands("<ctl id='%s' td='GetBlockTime' type='%s'/>", resId, "Clean");
                    alarmOpenToggle.setSelected(true);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((responseXmlData.isMatching("td", "SetBlockTime") || responseXmlData.isMatching("td", "GetBlockTime")) && responseXmlData.isMatching("type", "Clean")) {
            // GetBlockTime and SetBlockTime replies of type Clean both carry the times in a 'bt'
            // child, and the spinners are hidden once they arrive.
            disturb_start_time_progressBar.setVisibility(View.GONE);
            disturb_end_time_progressBar.setVisibility(View.GONE);
            sh = responseXmlData.getChildAttrString("bt", "sh");
            sm = responseXmlData.getChildAttrString("bt", "sm");
            eh = responseXmlData.getChildAttrString("bt", "eh");
            em = responseXmlData.getChildAttrString("bt", "em");
            try {
                // Pads single-digit values to match the wheel labels, so '8' becomes '08'. If one
                // value is not numeric, the exception stops the padding there and the later values
                // stay as received.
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
            // The labels are set even if padding stopped part way.
            disturb_start_time.setText(sh + ":" + sm);
            disturb_end_time.setText(eh + ":" + em);
        }
    }

    /**
     * 返回按钮点击
     */
    public void back(View v) {
        // A window whose start equals its end is not sent; the supplied dialog listener closes the
        // screen without saving. Otherwise SetBlockTime carries the four strings and the screen
        // closes. For example, 22:00 to 08:00 is sent, while 07:30 to 07:30 only raises the hint.
        if (sh.equals(eh) && sm.equals(em)) {
            showDialogTip(getString(R.string.unibot_time_same_hint), getString(R.string.i_see),
                    getString(R.string.purrify_share_cancel), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotDisturbModeActivity.this.finish();
                        }
                    });
        } else {
            sendCommands("<ctl id='%s' td='SetBlockTime' type='%s'><bt sh='%s' sm='%s' eh='%s' em='%s'/></ctl>",
                    UnibotApi.getRequestId(), "Clean", sh, sm, eh, em);
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Applies the same rule as back, so the system back key also saves the window.
        // super.onBackPressed closes the screen through finish.
        if (sh.equals(eh) && sm.equals(em)) {
            showDialogTip(getString(R.string.unibot_time_same_hint), getString(R.string.i_see),
                    getString(R.string.purrify_share_cancel), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NotDisturbModeActivity.this.finish();
                        }
                    });
        } else {
            sendCommands("<ctl id='%s' td='SetBlockTime' type='%s'><bt sh='%s' sm='%s' eh='%s' em='%s'/></ctl>",
                    UnibotApi.getRequestId(), "Clean", sh, sm, eh, em);
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Reuses the launch intent to return 'notDisturbModeOnOff' with RESULT_OK on each close,
        // including the dialog path. A screen opened with OnOff 2 whose reply never arrived
        // returns 2.
        Intent intent = getIntent();
        intent.putExtra("notDisturbModeOnOff", notDisturbModeOnOff);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void showTimeSameHint() {
        showDialogTip(getString(R.string.unibot_time_same_hint), getString(R.string.i_see));
    }

    private void setModeTime() {
    }

    /**
     * 时间控件适配器
     */
    class TimeWheelAdapter extends AbstractWheelTextAdapter {
        /**
         * Either 'hour' or 'minute', which picks the array behind the wheel. Any other value gives
         * zero items and empty text.
         */
        private String type;

        protected TimeWheelAdapter(Context context, String type) {
            super(context);
            this.type = type;
        }

        protected TimeWheelAdapter(Context context, int itemResource) {
            super(context, itemResource);
        }

        protected TimeWheelAdapter(Context context, int itemResource, int itemTextResource) {
            super(context, itemResource, itemTextResource);
        }

        @Override
        protected CharSequence getItemText(int index) {
            String text = "";
            if (type.equals("hour")) {
                text = hourAry[index];
            } else if (type.equals("minute")) {
                text = minuteAry[index];
            }
            return text;
        }

        /**
         * Sends both notifications so the wheel redraws its rows with the new highlight.
         */
        public void refresh() {
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        @Override
        public int getItemsCount() {
            int count = 0;
            if (type.equals("hour")) {
                count = hourAry.length;
            } else if (type.equals("minute")) {
                count = minuteAry.length;
            }
            return count;
        }

        /**
         * Reuses convertView through the ViewHold tag and inflates wheel_item only when none is
         * given. The row at the current selection is drawn dark and all others light grey; for
         * example, with hourSelect 22 only the '22' row is dark.
         */
        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHold hold;
            if (view == null) {
                hold = new ViewHold();
                LayoutInflater inflater = LayoutInflater.from(NotDisturbModeActivity.this);
                view = inflater.inflate(R.layout.wheel_item, null);
                hold.tv = (TextView) view.findViewById(R.id.textView);
                view.setTag(hold);
            } else {
                hold = (ViewHold) view.getTag();
            }
            hold.tv.setTextSize(25);
            if (type.equals("hour")) {
                select = hourSelect;
            } else if (type.equals("minute")) {
                select = minuteSelect;
            }
            if (index == select) {
                hold.tv.setTextColor(Color.parseColor("#333333"));
            } else {
                hold.tv.setTextColor(Color.parseColor("#A4A4A4"));
            }
            if (type.equals("hour")) {
                hold.tv.setText(hourAry[index]);
            } else if (type.equals("minute")) {
                hold.tv.setText(minuteAry[index]);
            }
            return view;
        }

        /**
         * Keeps the row's TextView so recycled rows skip findViewById.
         */
        class ViewHold {
            TextView tv;
        }
    }
}
