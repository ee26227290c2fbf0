/*
 * Screen that shows and edits the robot's block-time setting: an on/off switch plus a start and
 * end time, all sent to the device as commands. On creation it queries the current window with
 * sendCommand and restores the switch from a saved preference. Replies arrive in onReceiveMessage,
 * which either fills the four hour/minute string fields and the two time labels, or sets the
 * switch and stores its state in the preference. Tapping a time row opens one TimePicker preset
 * from those fields, the picker listeners write edits back into the same fields, and the confirm
 * button sends them. The hasResponse flag lets the switch send only one state command at a time,
 * until the device answers.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.util.LogUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 断点续扫页面
 */
public class DuanDianXuSaoActivity extends BaseActivity {
    private String TAG = DuanDianXuSaoActivity.class.getSimpleName();
    /**
     * Kept for building the Toast in the confirm listener.
     */
    private Context context = this;
    private TimePicker timeP_start;
    private TimePicker timeP_end;
    private RelativeLayout rll_start;
    private RelativeLayout rll_end;
    private RelativeLayout rll_data;
    private RelativeLayout rll_bark;
    private TextView tv_is_start_end;
    private RelativeLayout rll_tou;
    private TextView tv_zhongJian;
    private ImageView img_select; // 选择按钮
    private LinearLayout lly_select;
    private LinearLayout lly_mianDaRao;
    
    private TextView tv_yinCang;
    private TextView tv_xuanze;
    private TextView tv_kaishi_date;
    private TextView tv_jieshu_date;
    
    /**
     * Zero-padded two-digit strings such as "07", null until the device's BlockTime reply arrives.
     * They are shared by the reply handler, the picker listeners, the row listeners that preset
     * the pickers, and the confirm button that sends them.
     */
    private String timeP_start_hour;
    private String timeP_start_minute;
    private String timeP_end_hour;
    private String timeP_end_minute;
    
    /**
     * Mirrors the switch. It is set from the preference in onCreate and from BlockTimeState
     * replies, and is flipped by the switch click before the device confirms.
     */
    private boolean isOpen; //是否打开
    
    /**
     * Starts true so the first switch tap sends a command. A tap clears it and only a
     * BlockTimeState reply sets it back, so taps in between are ignored.
     */
    private boolean hasResponse = true; // 发送命令后是否有回应
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duan_dian_xu_sao);
        // init must run first because it finds every view the rest of onCreate touches.
        init();
        // The answer comes back later through onReceiveMessage as a BlockTime message. Until then
        // the time fields are null and tapping a time row does nothing.
        sendCommand(DeviceInfoDocument.getBlockTime()); // 向机器查询时间段
        
        // The preference is written only in the BlockTimeState branch of onReceiveMessage, so this
        // restores the last state the device reported. init has already drawn the off state, so
        // the else branch repeats it and isOpen keeps its default of false.
        if ("Open".equals(GlobalApplication.instance().getPreference("SP_SELECT_DUANDIANXUSAO"))) {
            img_select.setImageResource(R.drawable.kai); // 显示开
            lly_mianDaRao.setVisibility(View.VISIBLE);
            isOpen = true;
        } else {
            img_select.setImageResource(R.drawable.guan); // 显示关
            lly_mianDaRao.setVisibility(View.GONE);
            timeP_start.setVisibility(View.GONE);
            timeP_end.setVisibility(View.GONE);
            rll_data.setVisibility(View.GONE);
        }        
    }
    
         
    private void init() {
        MyDeebotManager myDeebotManager = MyDeebotManager.getMyDeebotManager();
        // jid is not declared here; it comes from the shared MyDeebotManager. That instance must
        // already exist, because getMyDeebotManager does not create it.
        jid = myDeebotManager.getJid();
        
        rll_tou = (RelativeLayout) findViewById(R.id.rll_tou);
        rll_tou.setBackgroundColor(Color.parseColor("#EFEFF4"));
        
        timeP_start = (TimePicker) findViewById(R.id.timeP_start); // 开始时间
        timeP_end = (TimePicker) findViewById(R.id.timeP_end); // 结束时间
        // The picker's child views cannot take focus, so its number fields are not edited by
        // typing.
        timeP_start.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timeP_end.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        // In 24-hour mode hourOfDay runs from 0 to 23 and is stored as the hour string unchanged.
        timeP_start.setIs24HourView(true);
        timeP_end.setIs24HourView(true);
        
        rll_start = (RelativeLayout) findViewById(R.id.rll_start); // 开始时间
        rll_end = (RelativeLayout) findViewById(R.id.rll_end); // 结束时间
        rll_start.setOnClickListener(new rll_start_listener());
        rll_end.setOnClickListener(new rll_end_listener());

        rll_data = (RelativeLayout) findViewById(R.id.rll_data); // 时间
        // The listeners are attached while the pickers are hidden, and each ignores changes unless
        // its own picker is visible.
        timeP_start.setOnTimeChangedListener(new timeP_start_Listener());
        timeP_end.setOnTimeChangedListener(new timeP_end_Listener());

        tv_is_start_end = (TextView) findViewById(R.id.tv_is_start_end);
        rll_bark = (RelativeLayout) findViewById(R.id.rll_bark);

        tv_zhongJian = (TextView) findViewById(R.id.tv_zhongJian);
        tv_zhongJian.setText(getString(R.string.duanDianXuSao));
        tv_zhongJian.setTextColor(Color.parseColor("#023746"));

        img_select = (ImageView) findViewById(R.id.img_select); // 开关
        lly_select = (LinearLayout) findViewById(R.id.lly_select);
        lly_mianDaRao = (LinearLayout) findViewById(R.id.lly_mianDaRao);
        lly_select.setOnClickListener(new lly_select_Listener());

        tv_yinCang = (TextView) findViewById(R.id.tv_yinCang);
        tv_xuanze = (TextView) findViewById(R.id.tv_xuanze);
        tv_yinCang.setOnClickListener(new tv_yinCang_listener());
        tv_xuanze.setOnClickListener(new tv_xuanze_listener());
        
        tv_kaishi_date = (TextView) findViewById(R.id.tv_kaishi_date);
        tv_jieshu_date = (TextView) findViewById(R.id.tv_jieshu_date);

        // This is the default off state until onCreate checks the preference.
        img_select.setImageResource(R.drawable.guan); // 显示关
        lly_mianDaRao.setVisibility(View.GONE);
        timeP_start.setVisibility(View.GONE);
        timeP_end.setVisibility(View.GONE);
        rll_data.setVisibility(View.GONE);
        
        rll_bark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DuanDianXuSaoActivity.this.finish();
            }
        });
    }

    @Override
    public void onReceiveMessage(Document msg) {
        // Called for each incoming device message. Only root elements whose td is BlockTime or
        // BlockTimeState are acted on; any other message changes nothing.
        Element order = msg.getDocumentElement();
        if (order == null)
            return;

        // DOM getAttribute returns an empty string, not null, when the attribute is missing, so
        // the equals checks below simply fail.
        String todo = order.getAttribute("td");
        if ("BlockTime".equals(todo)) {
            // getElementsByTagName searches all descendants and only the first StartTime is used.
            // If there is none, handling ends with nothing changed.
            NodeList startTimeNodeList = order.getElementsByTagName("StartTime");
            Element startTime = null;
            if(startTimeNodeList.getLength() != 0) {
                startTime = (Element) startTimeNodeList.item(0);
            } 
            
            if (startTime == null)
                return;
            timeP_start_hour = startTime.getAttribute("h");
            timeP_start_minute = startTime.getAttribute("m");
            LogUtil.i(TAG, "开始时间小时---->" + timeP_start_hour + "----开始时间分钟---->"
                    + timeP_start_minute);
            
            NodeList endTimeNodeList = order.getElementsByTagName("EndTime");
            Element endTime = null;
            if(endTimeNodeList.getLength() != 0) {
                endTime = (Element) endTimeNodeList.item(0);
            }
            // If EndTime is absent, handling stops after the start fields have already been
            // overwritten with the unpadded values just read, and neither label changes.
            if (endTime == null)
                return;
            timeP_end_hour = endTime.getAttribute("h");
            timeP_end_minute = endTime.getAttribute("m");
            LogUtil.i(TAG, "结束时间小时---->" + timeP_end_hour + "----结束时间分钟---->"
                    + timeP_end_minute);

            // Pads single digits so the labels and the picker presets both see two digits. For
            // example, h="7" m="5" becomes "07" and "05", shown as "07：05". An empty attribute
            // stays empty, which makes the row click listeners return early.
            if (timeP_start_hour.length() == 1) {
                timeP_start_hour = "0" + timeP_start_hour;
            }
            if (timeP_start_minute.length() == 1) {
                timeP_start_minute = "0" + timeP_start_minute;
            }
            
            if (timeP_end_hour.length() == 1) {
                timeP_end_hour = "0" + timeP_end_hour;
            }
            if (timeP_end_minute.length() == 1) {
                timeP_end_minute = "0" + timeP_end_minute;
            }

            // These labels are set only here, so a time chosen with the pickers appears only after
            // the device sends a new BlockTime reply.
            tv_kaishi_date.setText(timeP_start_hour + "：" + timeP_start_minute);
            tv_jieshu_date.setText(timeP_end_hour + "：" + timeP_end_minute);

        } else if ("BlockTimeState".equals(todo)) { // td="BlockTimeState" on="1" 或 td="BlockTimeState" on="0"，是否开启
            String on = order.getAttribute("on");
            // Any value other than "1", including a missing attribute, is treated as off.
            if ("1".equals(on)) { // 开启
                img_select.setImageResource(R.drawable.kai);
                lly_mianDaRao.setVisibility(View.VISIBLE);
                // Saving the state here rather than on tap means the preference follows what the
                // device reported.
                GlobalApplication.instance().setPreference("SP_SELECT_DUANDIANXUSAO", "Open");
                isOpen = true;
            } else {
                img_select.setImageResource(R.drawable.guan);
                lly_mianDaRao.setVisibility(View.GONE);
                timeP_start.setVisibility(View.GONE);
                timeP_end.setVisibility(View.GONE);
                rll_data.setVisibility(View.GONE);
                
                GlobalApplication.instance().setPreference("SP_SELECT_DUANDIANXUSAO", "Close");
                isOpen = false;
            }
            
            // Releases the gate set by the switch click, whatever state was reported.
            hasResponse = true;
        }
    }

    /**
     * TimePicker的开始时间的监听
     */
    class timeP_start_Listener implements TimePicker.OnTimeChangedListener {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // The visibility check skips callbacks while the picker is hidden, including any
            // triggered when rll_start_listener presets it before showing it.
            if (timeP_start.getVisibility() == View.VISIBLE) {
                // For example, 9 and 5 become "9" and "5" and are then padded to "09" and "05"; 14
                // and 30 are kept as they are.
                timeP_start_hour = hourOfDay + "";
                timeP_start_minute = minute + "";

                LogUtil.i(TAG, "开始时间----->" + timeP_start_hour + "："
                        + timeP_start_minute);

                if (timeP_start_hour.length() == 1) {
                    timeP_start_hour = "0" + timeP_start_hour;
                }
                if (timeP_start_minute.length() == 1) {
                    timeP_start_minute = "0" + timeP_start_minute;
                }
            }
        }
    }

    /**
     * TimePicker的结束时间的监听
     */
    class timeP_end_Listener implements TimePicker.OnTimeChangedListener {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Same rule as the start listener: only a visible end picker updates the end fields.
            if (timeP_end.getVisibility() == View.VISIBLE) {
                timeP_end_hour = hourOfDay + "";
                timeP_end_minute = minute + "";

                LogUtil.i(TAG, "结束时间----->" + timeP_end_hour + "："
                        + timeP_end_minute);

                if (timeP_end_hour.length() == 1) {
                    timeP_end_hour = "0" + timeP_end_hour;
                }
                if (timeP_end_minute.length() == 1) {
                    timeP_end_minute = "0" + timeP_end_minute;
                }
                
            }
        }
    }

    /**
     * 开始时间
     */
    class rll_start_listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing opens until a BlockTime reply has filled both fields with non-empty text.
            if (TextUtils.isEmpty(timeP_start_hour)
                    || TextUtils.isEmpty(timeP_start_minute))
                return;
            tv_is_start_end.setText(getString(R.string.time_start));
            rll_data.setVisibility(View.VISIBLE);
            // Only one picker is shown at a time, so only one listener records changes.
            timeP_end.setVisibility(View.GONE);
            // The values are set while the picker is still GONE. If it were visible, the change
            // callback from setting the hour could store the old minute before setCurrentMinute
            // runs.
            timeP_start.setCurrentHour(Integer.parseInt(timeP_start_hour));
            timeP_start.setCurrentMinute(Integer.parseInt(timeP_start_minute));
            timeP_start.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 结束时间
     */
    class rll_end_listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(timeP_end_hour)
                    || TextUtils.isEmpty(timeP_end_minute))
                return;
            tv_is_start_end.setText(getString(R.string.time_end));
            rll_data.setVisibility(View.VISIBLE);
            timeP_start.setVisibility(View.GONE);
            // The picker is preset before it is shown, for the same reason as on the start row.
            timeP_end.setCurrentHour(Integer.parseInt(timeP_end_hour));
            timeP_end.setCurrentMinute(Integer.parseInt(timeP_end_minute));
            timeP_end.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * 选择开关
     */
    class lly_select_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Ignores the tap while an earlier state command is still unanswered.
            if (hasResponse) { // 有返回值
                hasResponse = false; // 无返回值
                // The switch flips at once. A later BlockTimeState reply redraws it from the
                // device's value, turning it off if on is not "1".
                if (!isOpen) { // 如果选择开
                    isOpen = true;
                    sendCommand(DeviceInfoDocument.setBlockTimeState("1")); // 打开断点续扫
                    img_select.setImageResource(R.drawable.kai); // 显示开
                    lly_mianDaRao.setVisibility(View.VISIBLE);
                } else {
                    isOpen = false;
                    sendCommand(DeviceInfoDocument.setBlockTimeState("0"));
                    img_select.setImageResource(R.drawable.guan); // 显示关
                    lly_mianDaRao.setVisibility(View.GONE);
                    // The pickers are hidden too, so neither listener records changes while the
                    // switch is off.
                    timeP_start.setVisibility(View.GONE);
                    timeP_end.setVisibility(View.GONE);
                    rll_data.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 选择时间的隐藏按钮
     */
    class tv_yinCang_listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This only hides the panel. The picker listeners have already written any edits into
            // the fields, so those values are kept and used by the next confirm or row tap.
            rll_data.setVisibility(View.GONE);
        }
    }

    /**
     * 选择时间的选择断点续扫时间
     */
    class tv_xuanze_listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            rll_data.setVisibility(View.GONE);
            // The values are compared as integers, so "07" and "7" are equal. An equal start and
            // end, such as 22:00 to 22:00, shows a toast and sends nothing.
            if (Integer.parseInt(timeP_start_hour) == Integer
                    .parseInt(timeP_end_hour)
                    && Integer.parseInt(timeP_start_minute) == Integer
                            .parseInt(timeP_end_minute)) {
                Toast.makeText(context,
                        context.getString(R.string.startDate_endDate),
                        Toast.LENGTH_LONG).show();
            } else {
                // Sends the two-digit strings as held, for example start "22","00" and end
                // "08","00".
                sendCommand(DeviceInfoDocument.setBlockTime(timeP_start_hour,
                        timeP_start_minute, timeP_end_hour, timeP_end_minute));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout is set in onCreate with setContentView, and this returns 0 rather than a
        // layout resource.
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    public void onContextCastException(Exception e) {

    }
}
