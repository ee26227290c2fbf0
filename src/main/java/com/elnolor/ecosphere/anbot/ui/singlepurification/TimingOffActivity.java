/*
 * Lets the user switch a timed power-off for the air cleaner on or off and choose the delay from a
 * wheel of even hour values, 2 through 12. The caller passes OnoffStart and time extras, which set
 * the toggle, the panel's visibility and the wheel position; if the timer is on but no time is
 * given, a Get command asks the device for it. A toggle tap or the end of a wheel scroll sends an
 * AirCleanOffTime Set command, and onReceiveMessage applies the device's reply to the same views.
 * onoffStart is the shared state that finish hands back to the caller.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.view.kankan.OnWheelChangedListener;
import com.elnolor.ecosphere.view.kankan.OnWheelScrollListener;
import com.elnolor.ecosphere.view.kankan.WheelView;
import com.elnolor.ecosphere.view.kankan.adapters.AbstractWheelTextAdapter;

import org.w3c.dom.Document;

public class TimingOffActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout linearLayout;
    private WheelView time_hour;
    private WheelView time_minute;
    private TimeWheelAdapter hourAdapter;
    private TimeWheelAdapter minuteAdapter;
    /**
     * Six hour labels filled by initData, where index i shows (i + 1) * 2 hours: index 0 is "2"
     * and index 5 is "12".
     */
    private String[] hourArry = new String[6];
    /**
     * Holds one entry, the unit label "H", which the second wheel shows as a fixed suffix.
     */
    private String[] minuteArry = new String[1];
    /**
     * Index of the current hour item; the adapter draws that item dark and the rest grey.
     */
    private int hourSelect;
    private TextView tv_set_time;
    /**
     * Hour label last chosen on the wheel, sent as the t attribute; it defaults to "2", the label
     * at index 0.
     */
    private String offTime = "2";
    private int hourTime = 0;
    private ImageView alarmOpenToggle;
    /**
     * 1 means the timer is on, while 0 and 2 both mean off; finish returns it as the OnoffStart
     * extra.
     */
    private int onoffStart;
    private int time;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_timing_off;
    }

    @Override
    protected void onAfterActivityCreate() {
        alarmOpenToggle = (ImageView) findViewById(R.id.alarmOpenToggle);
        alarmOpenToggle.setOnClickListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        tv_set_time = (TextView)findViewById(R.id.tv_set_time);
        // Fills the label arrays before the adapters are attached, because the adapters read them
        // for item counts and text.
        initData();
        time_hour = (WheelView) findViewById(R.id.Time_hour);
        hourAdapter = new TimeWheelAdapter(this, "hour");
        time_hour.setCyclic(true);
        time_hour.setDrawShadows(true);
        // fully transparent white
        time_hour.setShadowColor(0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        time_hour.setViewAdapter(hourAdapter);
        time_hour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Store the new index first, then refresh so getItem recolours the items against
                // it.
                hourSelect = wheel.getCurrentItem();
                hourAdapter.refresh();
            }
        });
        time_hour.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Sending here rather than in onChanged gives one Set per gesture instead of one
                // per item passed; stopping on index 3 sends t='8'.
                offTime =  hourArry[wheel.getCurrentItem()];
                tv_set_time.setText(offTime+"H");
                sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' on='%s' t='%s'/>", UnibotApi.getRequestId(), "Set", "1", offTime);

            }
        });
        time_minute = (WheelView) findViewById(R.id.Time_minute);
        time_minute.setShadowColor(0x00FFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        minuteAdapter = new TimeWheelAdapter(this, "minute");
        time_minute.setViewAdapter(minuteAdapter);

        //获取数据
        onoffStart = getIntent().getIntExtra("OnoffStart", 0);
        // 0 and 2 are handled the same way: toggle off and hour panel hidden.
        if (onoffStart == 0) {
            alarmOpenToggle.setSelected(false);
            linearLayout.setVisibility(View.GONE);
        } else if (onoffStart == 1) {
            alarmOpenToggle.setSelected(true);
            linearLayout.setVisibility(View.VISIBLE);
            time = getIntent().getIntExtra("time",0);
            if(time != 0){
                // Inverse of the initData mapping: time 8 gives index 8 / 2 - 1 = 3, which is the
                // "8" label.
                time_hour.setCurrentItem((time / 2) - 1);
                tv_set_time.setText(time + "H");
            }else{
                // With no stored time, ask the device; onReceiveMessage then positions the wheel
                // from its reply.
                sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' />", UnibotApi.getRequestId(), "Get");
            }
        } else if (onoffStart == 2) {
            alarmOpenToggle.setSelected(false);
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Serves either the hour or the minute labels, chosen by the type string; only the
     * two-argument constructor used in this class sets type.
     */
    class TimeWheelAdapter extends AbstractWheelTextAdapter {
        private String type;
        private int select;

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
            if (type.equals("hour")) {
                return hourArry[index];
            } else if (type.equals("minute")) {
                return minuteArry[index];
            }

            return "";
        }

        public void refresh() {
            // Fires both events so the wheel rebuilds its item views, and getItem applies the
            // colours again.
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        @Override
        public int getItemsCount() {
            if (type.equals("hour")) {
                return hourArry.length;
            } else if (type.equals("minute")) {
                return minuteArry.length;
            }
            return 0;
        }

        @Override
        public View getItem(int position, View convertView, ViewGroup parent) {
            // The holder is cached in the view's tag, so a reused convertView skips findViewById.
            ViewHold hold = null;
            if (convertView == null) {
                hold = new ViewHold();
                convertView = LayoutInflater.from(TimingOffActivity.this).inflate(R.layout.wheel_item, null);
                hold.tv = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(hold);
            } else {
                hold = (ViewHold) convertView.getTag();
            }
            hold.tv.setTextSize(25);
            // For the minute wheel select stays 0, its only index, so "H" is always drawn dark.
            if (type.equals("hour")) {
                select = hourSelect;
            }
            if (position == select) {
                hold.tv.setTextColor(Color.parseColor("#333333"));
            } else {
                hold.tv.setTextColor(Color.parseColor("#A4A4A4"));
            }

            if(type.equals("hour")){
                hold.tv.setText(hourArry[position]);
            }else if(type.equals("minute")){
                hold.tv.setText(minuteArry[position]);
            }
            return convertView;
        }

        class ViewHold {
            TextView tv;
        }

    }

    private void initData() {
        // i runs from 1 to 6, producing "2", "4", "6", "8", "10", "12".
        for (int i = 1; i < 7; i++) {
            this.hourArry[i - 1] = i*2 + "";
        }
        minuteArry[0] = "H";
    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void onReceiveMessage(Document doc) {
        ResponseXmlData data = new ResponseXmlData(doc);
        Logger.i("alex.smith", "onReceiveMessage: " + XmlUtil.Xml2String(doc));
        if (data.isMatching("td", "AirCleanOffTime")) {
            // on="0" means the device reports the timer as off, so the hour panel is hidden.
            if("0".equals(data.getAttrString("on"))){
                alarmOpenToggle.setSelected(false);
                linearLayout.setVisibility(View.GONE);
                // Passed back to the caller as OnoffStart through the result set in finish.
                onoffStart = 2;
            }else if("1".equals(data.getAttrString("on"))){
                // The t attribute carries the delay in hours. onoffStart is set to 1 before
                // parsing, so it stays 1 even when parsing fails and the views are left unchanged.
                String on = data.getAttrString("t");
                onoffStart = 1;
                try {
                    time = Integer.parseInt(on);
                    alarmOpenToggle.setSelected(true);
                    linearLayout.setVisibility(View.VISIBLE);
                    // Same mapping as in onAfterActivityCreate: t="12" selects index 5.
                    time_hour.setCurrentItem((time / 2) - 1);
                    tv_set_time.setText(time + "H");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.alarmOpenToggle: //定时关机的开关
                // The toggle's selected state is not changed here; it changes only when
                // onReceiveMessage handles the device's reply.
                if(alarmOpenToggle.isSelected()){
                    //发取消定时的命令
                    sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' on='%s' t='%s'/>", UnibotApi.getRequestId(), "Set", "0", "0");
                }else{
                    //发开启定时命令
                    tv_set_time.setText(offTime+"H");
                    // Turning the timer on sends a fixed 2-hour value in t.
                    sendCommands("<ctl id='%s' td='AirCleanOffTime' act='%s' on='%s' t='%s'/>", UnibotApi.getRequestId(), "Set", "1", "2");
                }
                break;
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void finish() {
        // Reuses the launching intent as the result, so its original extras go back along with the
        // updated OnoffStart.
        Intent intent = getIntent();
        intent.putExtra("OnoffStart", onoffStart);
        setResult(RESULT_OK, intent);
        super.finish();
    }


}
