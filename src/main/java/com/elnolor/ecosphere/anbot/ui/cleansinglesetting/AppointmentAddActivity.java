/*
 * Lets the user create, edit or delete a timed cleaning schedule for the device named by jid, and
 * returns the outcome to the calling screen through setResult. An "appointment" extra in the
 * starting intent selects edit mode (id ≥ 0, delete button shown); without it the screen is in add
 * mode. Repeat days and cleaning areas are picked in two child activities, and onActivityResult
 * feeds their results back into repeatTime, areaStrId and the labels. title_right turns these into
 * a seven-character day mask and passes an add or modify command to sendCommand, using air
 * purifier commands when groupType is set. While the screen is visible, a timer sends a device
 * query every five seconds.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.anbot.model.AreaPoint;
import com.elnolor.ecosphere.combinrobot.AirPurifierCommand;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.kankan.WheelView;
import com.elnolor.ecosphere.view.kankan.adapters.AbstractWheelTextAdapter;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * @Description: 预约添加删除修改 界面
 */

public class AppointmentAddActivity extends CommonActivity implements View.OnClickListener {

    private final String LOG_TAG = "AppointmentAddActivity";
    private TextView delete_appointment_tv;
    private CommonTitleView commonTitleView;
    private ArrayList<Appointment> appointmentdata;//存放 从上级界面获取的   预约数据集 合
    private TextView tvStartTime;
    private LinearLayout llTimePicker;
    private LinearLayout llArearChoose;
    private TextView tvSelectArea;
    private TextView tvAreaAll;
    private TextView tvAreaSingle;
    /**
     * Day labels loaded from R.array.weeks and indexed by day number 0..6, where 0 is the value
     * title_right maps to Sunday; repeatTime uses these labels to build the display text.
     */
    private String[] arrWeek;
    /**
     * Device class of the group device, if one exists; a non-empty value sends schedule commands
     * through AirPurifierCommand instead of DeviceInfoDocument.
     */
    private String groupType;

    /**
     * The layout is set directly in onCreate with setContentView, not through this value.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    public void onContextCastException(Exception ex) {

    }

    @Override
    public void onReceiveMessage(String type, Document doc) {
    }

    /**
     * Incoming documents are only logged here; the schedule commands sent by this screen get no
     * reply handling in this class.
     */
    @Override
    public void onReceiveMessage(Document doc) {
        LogUtil.i(LOG_TAG, "onReceiveMessage" + toStringFromDoc(doc));
    }

    private View rootView;
    private TextView repeatText;
    /**
     * Static copy of jid, refreshed in each onCreate.
     */
    static String JID;
    /**
     * Schedule being edited, read from the "appointment" extra; null means add mode.
     */
    private Appointment appointmentModify;
    private int curHour = 0;
    private int curminute = 0;
    /**
     * Comma-separated day numbers last chosen, e.g. "1,3,5"; it is handed to the repeat screen so
     * that screen can preselect those days.
     */
    private String curcheckedStr = "";

    Bundle bundle;
    /**
     * Schedule name sent with commands: in edit mode it comes from the "ScheName" extra, and in
     * add mode title_right replaces it with a newly generated name.
     */
    String passSchename;

    private Timer setTimer;
    TimerTask isOnlinetask;

    /**
     * The window feature is requested before setContentView, because Android rejects feature
     * requests after content is set. The intent extras at the end are read only on later clicks,
     * so reading them after initComponent is in time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appointment_add_internation);
        JID = jid;

        // groupType stays null unless the whole chain from jid to the group device is present,
        // which keeps the default robot command path.
        if (!TextUtils.isEmpty(jid) && device != null && device.getPrivateData() != null
                && device.getPrivateData().getGroupDevice() != null) {
            groupType = device.getPrivateData().getGroupDevice().getDeviceClass();
        }

        // Unchecked cast of the serializable "list" extra; it is null if the caller sent no list.
        appointmentdata = (ArrayList<Appointment>) getIntent().getSerializableExtra("list");
        initComponent();

        Intent intent = getIntent();
        mapInfoType = intent.getIntExtra("mapInfoType", 0);
        pathNum = intent.getIntExtra("pathNum", 0);
        hasData = intent.getBooleanExtra("hasData", false);
        cleanTypeNum = intent.getIntExtra("cleanTypeNum", 0);
    }

    /**
     * Polling starts in onStart and is torn down in onStop, so the device is queried only while
     * the screen is visible; a new Timer is made each time because a cancelled Timer cannot be
     * reused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setTimer = new Timer();
        isOnlinetask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0;
                // pingTimeoutCount counts down once per tick; when it reaches zero the tick sends
                // message 1 instead of a query and the counter restarts at 10.
                pingTimeoutCount--;
                if (pingTimeoutCount == 0) {
                    msg.what = 1;
                    pingTimeoutCount = 10;
                }
                handler.sendMessage(msg);
            }
        };
        // The first run is immediate (delay 0) and later runs follow every 5000 ms on the Timer's
        // background thread.
        setTimer.schedule(isOnlinetask, 0, 5 * 1000);
    }

    /**
     * The TimerTask and its Timer are both cancelled, and purge drops cancelled tasks from the
     * queue, so no message is posted after the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isOnlinetask.cancel();
        setTimer.cancel();
        setTimer.purge();
    }

    /**
     * The Handler is built on the main thread during field setup, so messages posted from the
     * Timer thread are handled on the UI thread, where sendCommand is called.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A fresh query document for jid is built on each tick; any failure while
                    // sending is printed and polling continues.
                    final DeviceInfoDocument doc = new DeviceInfoDocument(jid, 37);
                    try {
                        sendCommand(doc.doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 1:
                    // Message 1 only clears the hasShowToast flag.
                    if (hasShowToast) {
                        hasShowToast = false;
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    //小时
    private int hourTemp;
    //分钟
    private int minuteTemp;
    private WheelView hour;
    private WheelView minute;
    private ArrayList<Integer> hourListData;
    private ArrayList<Integer> minuteListData;
    /**
     * Fills the wheel data: hours 0..23 (24 items) and minutes 0..59 (60 items). The lists are
     * cleared first, so calling it again does not add duplicates.
     */
    private void initTimeData() {
        if (hourListData == null) {
            hourListData = new ArrayList<Integer>();
        }

        if (minuteListData == null) {
            minuteListData = new ArrayList<Integer>();
        }
        minuteListData.clear();
        hourListData.clear();

        for (int i = 0; i <= 23; i++) {
            hourListData.add(i);
        }
        for (int i = 0; i <= 59; i++) {
            minuteListData.add(i);
        }
    }

    /**
     * Binds the views and click listeners, then picks the mode. In edit mode it copies time,
     * repeat days, area ids and name from the passed Appointment and shows the delete button. In
     * add mode it defaults to today's weekday and the current time.
     */
    @Override
    public void initComponent() {
        rootView = findViewById(R.id.rootView);
        llArearChoose = (LinearLayout) findViewById(R.id.llArearChoose);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        llTimePicker = (LinearLayout) findViewById(R.id.llTimePicker);
        tvSelectArea = (TextView) findViewById(R.id.tvSelectArea);
        tvAreaAll = (TextView) findViewById(R.id.tvAreaAll);
        tvAreaSingle = (TextView) findViewById(R.id.tvAreaSingle);

        commonTitleView = (CommonTitleView) findViewById(R.id.commomTitleView);

        repeatText = (TextView) findViewById(R.id.repeatText);

        findViewById(R.id.repeatClick).setOnClickListener(this);
        findViewById(R.id.llStartTime).setOnClickListener(this);
        tvSelectArea.setOnClickListener(this);
        tvAreaAll.setOnClickListener(this);
        tvAreaSingle.setOnClickListener(this);
        arrWeek = getResources().getStringArray(R.array.weeks);
        // Whether this extra exists decides edit versus add mode for the rest of the screen,
        // through both appointmentModify and id.
        appointmentModify = (Appointment) getIntent().getSerializableExtra("appointment");
        if (appointmentModify != null) {

            LogUtil.d("tracy","appointmentModify = " + appointmentModify.toString());

            // Setting id to a value of 0 or more makes title_right send a modify command, and it
            // lets showTimePicker seed the picker from the shown time.
            id = appointmentModify.getId();
            curHour = appointmentModify.getHour();
            curminute = appointmentModify.getMinute();
            curcheckedStr = appointmentModify.getRepeatTime();

            passSchename = getIntent().getStringExtra("ScheName");
            LogUtil.d("tracy","passSchename = " + passSchename);
            LogUtil.d("tracy","passSchename curHour = " + curHour);
            LogUtil.d("tracy","passSchename curminute = " + curminute);
            LogUtil.d("tracy","passSchename curcheckedStr = " + curcheckedStr);

            //添加修改-删除按钮
            findViewById(R.id.delete_appointment).setVisibility(View.VISIBLE);
            delete_appointment_tv = (TextView) findViewById(R.id.delete_appointment_tv);
            delete_appointment_tv.setOnClickListener(this);
            commonTitleView.setTitle(getResources().getString(R.string.Time_to_edit));

            LogUtil.d("tracy","appointmentModify.getRepeatTime() = " + appointmentModify.getRepeatTime());
            LogUtil.d("tracy","appointmentModify.getTime() = " + appointmentModify.time);
            LogUtil.d("tracy","appointmentModify.getAreaName() = " + appointmentModify.areaName);

            // Parses the stored repeat days into repeatTime and repeatText, so an edit that leaves
            // the days untouched resends the same mask.
            repeatTime(appointmentModify.getRepeatTime());
            // Keeping the stored area ids means an unchanged edit modifies the schedule for the
            // same areas; an empty value is sent as whole-area cleaning.
            areaStrId = appointmentModify.mid;
            this.hourTemp = appointmentModify.hour;
            this.minuteTemp = appointmentModify.minute;
            // Pads to two digits, so 9 and 5 become "09:05"; title_right sends this text as
            // startTime.
            String h = hourTemp < 10 ? "0" + hourTemp : "" + hourTemp;
            String m = minuteTemp < 10 ? "0" + minuteTemp : "" + minuteTemp;
            tvStartTime.setText(h + ":" + m);
            tvSelectArea.setText(appointmentModify.areaName);
        } else {
            Calendar c = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives
            // this screen's 0..6 numbering; on a Wednesday it yields "3".
            curcheckedStr = String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
            repeatTime(curcheckedStr);
            this.hourTemp = c.get(Calendar.HOUR_OF_DAY);
            this.minuteTemp = c.get(Calendar.MINUTE);
            String h = hourTemp < 10 ? "0" + hourTemp : "" + hourTemp;
            String m = minuteTemp < 10 ? "0" + minuteTemp : "" + minuteTemp;
            tvStartTime.setText(h + ":" + m);
        }

    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }

    /**
     * Normalized day list built by repeatTime(String). Several days carry a trailing comma, e.g.
     * "1,3,", and split drops the empty last piece. A single day has no comma, e.g. "4", and every
     * day is "0,1,2,3,4,5,6".
     */
    private StringBuffer repeatTime = new StringBuffer();
    /**
     * -1 in add mode; otherwise the edited schedule's id, which is also returned as "removeId" on
     * delete.
     */
    private int id = -1;// 修改选择的id
    /**
     * Comma-separated map ids of the chosen areas, e.g. "3,7"; empty means whole-area cleaning.
     */
    private String areaStrId = "";// 当前已有的区域ID

    /**
     * Stays 0 until the user picks a target; add mode refuses to save while it is 0.
     */
    private int mAreaSelectIndex = 0;//  （1=全屋清扫，2=区域清扫）
    /**
     * Save action. It builds the day mask and, in add mode, requires a chosen area type and at
     * least one day. It then sends an add or modify command and returns the resulting Appointment
     * with RESULT_OK. The statistics event is sent before any check, so a refused save is still
     * counted.
     */
    public void title_right(View v) {
        System.out.println("-----title_right-----");
        // 大数据统计
        String deviceClass = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
        final String text = MyDeebotManager.getInstance().getJid();
        // The serial is the part of the jid before '@'.
        String sn = text.substring(0, text.indexOf("@"));
        BigdataManager.getInstance().send("APPOINTMENT_ADD", deviceClass, sn);
        Intent intent = new Intent();
        LogUtil.d("tracy","curminute = " + curminute);
        LogUtil.d("tracy","curHour = " + curHour);
        LogUtil.d("tracy","repeatTime.toString() = " + repeatTime.toString());
        // Each day number sets one flag; any value outside 0..6 sets no flag.
        String[] splits = repeatTime.toString().split(",");
        int Sunday = 0;
        int Monday =0;
        int Tuesday =0;
        int Wednesday =0;
        int Thurday =0;
        int Friday =0;
        int Saturday =0;
        // The empty check is needed because "".split(",") yields one empty string, and
        // Integer.parseInt("") would throw.
        if (!"".equalsIgnoreCase(repeatTime.toString())){
            for (int i =0;i<splits.length;i++) {
                if (Integer.parseInt(splits[i]) == 0){
                    Sunday = 1;
                }else if (Integer.parseInt(splits[i]) == 1){
                    Monday = 1;
                }else if (Integer.parseInt(splits[i]) == 2){
                    Tuesday = 1;
                }else if (Integer.parseInt(splits[i]) == 3){
                    Wednesday = 1;
                }else if (Integer.parseInt(splits[i]) == 4){
                    Thurday = 1;
                }else if (Integer.parseInt(splits[i]) == 5){
                    Friday = 1;
                }else if (Integer.parseInt(splits[i]) == 6){
                    Saturday = 1;
                }
            }
        }
        // Mask order is Sunday first, so repeatTime "1,3,5," gives "0101010"; no days gives
        // "0000000", which both branches reject.
        String day = "";
        if (!"".equalsIgnoreCase(repeatTime.toString())){
            day = String.valueOf(Sunday) + String.valueOf(Monday)+String.valueOf(Tuesday)+String.valueOf(Wednesday)+String.valueOf(Thurday)+String.valueOf(Friday)+String.valueOf(Saturday);
        }else {
            day = "0000000";
        }
        LogUtil.d("tracy","day = " + day);
        String startTime = tvStartTime.getText().toString().trim();
        // Add mode: the mAreaSelectIndex check comes first, so a user who picked neither a target
        // nor days sees only the task_null tip.
        if (id < 0) {
            if 
            (mAreaSelectIndex==0)
            {
                AnimationDialog.getInstance().errTip("", getResources().getString(R.string.task_null), getResources().getString(R.string.I_KONW), this, null);
                return;
            }

            if ("0000000".equals(day)) {
                AnimationDialog.getInstance().errTip("", getResources().getString(R.string.choice_repeat), getResources().getString(R.string.I_KONW), this, null);
                return;
            }
            // New schedule name "sched" plus a random number from 0 to 1000; it is kept in
            // passSchename so the returned Appointment carries the same name.
            String ranschename = "sched"+(new Random().nextInt(1001));
            passSchename = ranschename;
            // The air purifier command takes the numeric hour and minute, while the robot command
            // takes the "HH:mm" text; ok_btn updates both together, so they match.
            if (!TextUtils.isEmpty(groupType)) {
                try {
                    sendCommand(new AirPurifierCommand().setAirCleanTime(hourTemp, minuteTemp, day, ranschename));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    LogUtil.d("tracy","addTimeClean = ");
                    boolean isareaall = false;
                    // An empty area id list is sent with the whole-area flag set to true.
                    if (TextUtils.isEmpty(areaStrId)) {
                        isareaall = true;
                    }
                    sendCommand(new DeviceInfoDocument().addTimeClean(jid, startTime, day,ranschename, areaStrId, true, isareaall));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Edit mode skips the area check, since an edited schedule keeps its stored areas or
            // switches to all areas.
            if ("0000000".equals(day)) {
                AnimationDialog.getInstance().errTip("", getResources().getString(R.string.choice_repeat), getResources().getString(R.string.I_KONW), this, null);
                return;
            }
            if (!TextUtils.isEmpty(groupType)) {
                try {
                    // Modify passes passSchename in both name positions, so the schedule keeps its
                    // current name.
                    sendCommand(new AirPurifierCommand().ModSchedAirClean(hourTemp, minuteTemp, day,passSchename,passSchename,"1"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The modify command keeps the schedule's current on/off state as "1" or "0".
                    String openFlag = appointmentModify.isOpenAlarm() ? "1" : "0";
                    boolean isareaall = false;
                    if (TextUtils.isEmpty(areaStrId)) {
                        isareaall = true;
                    }
                    sendCommand(new DeviceInfoDocument().modifyTimeClean(jid, startTime, day,passSchename, openFlag, areaStrId, isareaall));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // The returned Appointment carries the possibly trailing-comma repeatTime string, not the
        // mask; only edit mode also sets areaName from the label.
        Appointment Curappointment;
        if (id < 0) {
            // In add mode the result uses passSchename, which holds the newly generated name.
            Curappointment = new Appointment(id, hourTemp, minuteTemp, repeatTime.toString(), true,passSchename);
        } else {
            // The null check lets this line run even when appointmentModify is absent, in which
            // case the alarm is reported off.
            boolean openAlarm = appointmentModify != null && appointmentModify.isOpenAlarm();
            Curappointment = new Appointment(id, hourTemp, minuteTemp, repeatTime.toString(), openAlarm,passSchename);
            Curappointment.areaName = tvSelectArea.getText().toString().trim();
        }
        // Caller reads the "appointment" extra after RESULT_OK.
        intent.putExtra("appointment", Curappointment);
        setResult(RESULT_OK, intent);
        finish();
        ActivityTrans.rightOutAnimation(this);
    }

    /**
     * 拿到重复的时间
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    private void repeatTime(String data) {
        // Rebuilds repeatTime from a comma-separated day string and picks a label for repeatText.
        // All days shows the everyday label, days 1..5 show the workday label, and days 0 and 6 in
        // either order show the weekday label; otherwise the day names are joined with commas.
        // Null or empty input shows the "never" label and leaves repeatTime empty. Any parse or
        // index failure is printed and leaves repeatText as it was.
        try {
            repeatTime = new StringBuffer();
            if (data != null && !"".equals(data)) {
                // A trailing comma is stripped so that "1,3," and "1,3" parse the same.
                if (data.endsWith(",")) {
                    data = data.substring(0, data.length() - 1);
                }
                StringBuffer show = new StringBuffer();
                String[] repeats = data.split(",");
                // Comparing against arrWeek.length, seven entries for the days 0..6, treats a full
                // list as every day and normalizes the stored form to "0,1,2,3,4,5,6".
                if (repeats.length == arrWeek.length) {
                    show = new StringBuffer();
                    show.append(getString(R.string.everyday));
                    repeatTime = new StringBuffer("0,1,2,3,4,5,6");
                } else if (1 == repeats.length) {
                    show.append(arrWeek[Integer.valueOf(repeats[0])]);
                    repeatTime.append(Integer.valueOf(repeats[0]));
                } else {
                    // Each day label is looked up by number, and repeatTime gets "n," per day,
                    // e.g. "1,3" becomes "1,3,".
                    for (int i = 0; i < repeats.length; i++) {
                        show.append(arrWeek[Integer.valueOf(repeats[i])]);
                        if (i != repeats.length - 1) {
                            show.append(",");
                        }
                        repeatTime.append(Integer.valueOf(repeats[i]) + ",");
                    }
                    // The workday label needs exactly five days and the substring "1,2,3,4,5", so
                    // the input must list them in that order.
                    if (repeats.length == 5) {// 周一至周五
                        if (data.contains("1,2,3,4,5")) {// 周一至周五
                            show.setLength(0);
                            show.append(getString(R.string.workday));
                        }
                    }
                }
                // Builds both orders of the labels at indexes 0 and 6 joined by a comma; a shown
                // text of either one is replaced by the weekday string.
                String weekMonFriS = getResources().getStringArray(R.array.weeks)[0].trim() + ","
                        + getResources().getStringArray(R.array.weeks)[6].trim();
                String weekMonFriE = getResources().getStringArray(R.array.weeks)[6].trim() + ","
                        + getResources().getStringArray(R.array.weeks)[0].trim();
                if (show.toString().trim().equals(weekMonFriS) || show.toString().trim().equals(weekMonFriE)) {
                    repeatText.setText(getString(R.string.weekday));
                } else {
                    repeatText.setText(show);
                }
            } else {
                repeatText.setText(getString(R.string.appointment_frequency_never));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Map state passed in by the caller. tvAreaSingle reads all four to decide whether area
     * selection may open, and mapInfoType is also forwarded to the area screen.
     */
    private int cleanTypeNum;
    private boolean hasData;
    private int pathNum;
    private int mapInfoType;

    /**
     * Request 0 is the repeat-day screen and returns a day string under "data". Request 1 is the
     * area screen and returns a list of AreaPoint under "data". Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The new day string becomes curcheckedStr, so reopening the repeat screen
                    // preselects it, and it is parsed into repeatTime and the label.
                    curcheckedStr = (String) data.getExtras().get("data");
                    repeatTime(curcheckedStr);
                    break;

                case 1:
                    StringBuilder areaName = new StringBuilder();
                    ArrayList<AreaPoint> areaBeans = data.<AreaPoint>getParcelableArrayListExtra("data");
                    // An empty area result clears the areas only in add mode; in edit mode the
                    // stored areas and label stay. mAreaSelectIndex is not changed here, so an add
                    // still needs a target.
                    if (areaBeans == null || areaBeans.size() <= 0) {
                        if (id < 0) {
                            areaStrId = "";
                            tvSelectArea.setText(getString(R.string.choose_no_area));
                        }
                        llArearChoose.setVisibility(View.GONE);
                        break;
                    }
                    //选择了区域
                    mAreaSelectIndex = 2;
                    // Map ids are joined with commas and names with spaces, so areas 3 "Hall" and
                    // 7 "Bed" give "3,7" and "Hall Bed".
                    String selectedAreaId = "";
                    for (int i = 0; i < areaBeans.size(); i++) {
                        AreaPoint areaBean = areaBeans.get(i);
                        selectedAreaId += areaBean.getMapId() + ",";

                        areaName.append(areaBean.getName());
                        if (i != areaBeans.size() - 1) {
                            areaName.append(" ");
                        }
                    }
                    // Drops the last comma that the loop adds after the final id.
                    if(!TextUtils.isEmpty(selectedAreaId)&&selectedAreaId.endsWith(",")){
                        selectedAreaId = selectedAreaId.substring(0,selectedAreaId.length()-1);
                    }
                    areaStrId = selectedAreaId;

                    String areaNames = areaName.toString();
                    if (!TextUtils.isEmpty(areaNames)) {
                        tvSelectArea.setText(areaNames);
                    }
                    llArearChoose.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Last dialog shown by errTip; it is kept so a new tip is skipped while one is still showing.
     */
    private MyDialog myDislog;

    /**
     * Shows a one-button tip dialog. It does nothing for a null context, a non-Activity context, a
     * finishing Activity, or while a previous tip is still visible, so repeated taps don't stack
     * dialogs. The button dismisses the dialog and then runs the optional listener.
     */
    private void errTip(String title, String content, String btnStr, Context context,
                        final View.OnClickListener onClickListener) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }

        if (myDislog != null && myDislog.getDialog() != null && myDislog.getDialog().isShowing()) {
            return;
        }
        myDislog = new MyDialog(context);
        View vi = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        if (!StringUtils.isEmpty(title)) {
            vi.findViewById(com.airbnb.lottie.R.id.title).setVisibility(View.VISIBLE);
            ((TextView) vi.findViewById(com.airbnb.lottie.R.id.title)).setText(title);
        }
        ((TextView) vi.findViewById(R.id.content)).setText(content);
        ((TextView) vi.findViewById(R.id.sure)).setText(btnStr);
        vi.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDislog != null) {
                    myDislog.getDialog().dismiss();
                }
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        // The back key can cancel the dialog, but touching outside it cannot.
        myDislog.builderDialog(vi, true).setCancelable(true).setCanceledOnTouchOutside(false).show();

    }

    private PopupWindow popupWindow;
    private TimePicker timePicker;

    /**
     * Builds the time-picker popup once and reuses it. Each call toggles it: a visible popup is
     * dismissed, otherwise it is shown at the bottom of rootView. The picker's ok_btn and
     * cancel_btn go to this Activity's onClick.
     */
    private void showTimePicker() {
        // The picker first shows the current hour in 24-hour format; blocking focus on its
        // children stops the soft keyboard from opening on its fields.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.appointment_timepicker, null);
            timePicker = (TimePicker) view.findViewById(R.id.timepicker);
            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                }
            });
            view.findViewById(R.id.cancel_btn).setOnClickListener(this);
            view.findViewById(R.id.ok_btn).setOnClickListener(this);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A background drawable is set so that outside touches, enabled next, can dismiss the
            // popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // In edit mode the picker is seeded from the "HH:mm" text shown, so it opens on the
            // saved or last chosen time; a badly formed text is printed and leaves the picker as
            // it was.
            if (id != -1) {
                try {
                    String[] times = tvStartTime.getText().toString().split(":");
                    timePicker.setCurrentHour(Integer.valueOf(times[0]));
                    timePicker.setCurrentMinute(Integer.valueOf(times[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Single click handler for the screen's views and for the popup's buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_appointment_tv:
                // 大数据统计
                String deviceClass = MyDeebotManager.getInstance().getDevice().getPrivateData().getDeviceClass();
                final String texts = MyDeebotManager.getInstance().getJid();
                String sn = texts.substring(0, texts.indexOf("@"));
                BigdataManager.getInstance().send("APPOINTMENT_DEL", deviceClass, sn);

                // Nothing is deleted until the user confirms in this dialog; the cancel side has
                // no listener.
                AnimationDialog.getInstance().showTip(getResources().getString(R.string.tips), R.style.tip_title_text_style,
                        R.color.black, getResources().getString(R.string.del_tips), getResources().getString(R.string.cancel), R.color.blue_005eb8, getResources().getString(R.string.determine), R.color.blue_005eb8, AppointmentAddActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm path works from the stored appointment, not the
                                // edited fields, so the delete names the schedule as it was saved.
                                if (appointmentModify == null) return;
                                int hour = appointmentModify.hour;
                                int minute = appointmentModify.minute;
                                String ScheName = appointmentModify.ScheName;

                                // Builds the same Sunday-first seven-character mask as
                                // title_right, e.g. "0,6" gives "1000001".
                                String[] splits = appointmentModify.repeatTime.toString().split(",");
                                int Sunday = 0;
                                int Monday =0;
                                int Tuesday =0;
                                int Wednesday =0;
                                int Thurday =0;
                                int Friday =0;
                                int Saturday =0;
                                if (!appointmentModify.repeatTime.toString().equalsIgnoreCase("")){
                                    for (int i =0;i<splits.length;i++) {
                                        if (Integer.parseInt(splits[i]) == 0){
                                            Sunday = 1;
                                        }else if (Integer.parseInt(splits[i]) == 1){
                                            Monday = 1;
                                        }else if (Integer.parseInt(splits[i]) == 2){
                                            Tuesday = 1;
                                        }else if (Integer.parseInt(splits[i]) == 3){
                                            Wednesday = 1;
                                        }else if (Integer.parseInt(splits[i]) == 4){
                                            Thurday = 1;
                                        }else if (Integer.parseInt(splits[i]) == 5){
                                            Friday = 1;
                                        }else if (Integer.parseInt(splits[i]) == 6){
                                            Saturday = 1;
                                        }
                                    }
                                }
                                String day = "";
                                if (!appointmentModify.repeatTime.toString().equalsIgnoreCase("")){
                                    day = String.valueOf(Sunday) + String.valueOf(Monday)+String.valueOf(Tuesday)+String.valueOf(Wednesday)+String.valueOf(Thurday)+String.valueOf(Friday)+String.valueOf(Saturday);
                                }else {
                                    day = "0000000";
                                }
                                // Sends the delete command, then returns the schedule id as
                                // "removeId" so the caller can drop that entry.
                                deleteSechedule(hour, minute,day,ScheName);
                                Intent intent = new Intent();
                                intent.putExtra("removeId", id);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }, null);

                break;
            case R.id.llStartTime:
                showTimePicker();
                break;
            case R.id.ok_btn:
                // Confirmed time from the picker updates both the numeric fields and the padded
                // "HH:mm" text, which title_right uses for the two command paths.
                hourTemp = timePicker.getCurrentHour();
                minuteTemp = timePicker.getCurrentMinute();
                String h = hourTemp < 10 ? "0" + hourTemp : "" + hourTemp;
                String m = minuteTemp < 10 ? "0" + minuteTemp : "" + minuteTemp;
                tvStartTime.setText(h + ":" + m);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.cancel_btn:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            // The repeat screen gets the current day string only when one exists; its reply
            // arrives as request 0.
            case R.id.repeatClick:
                Intent repeatIntent = new Intent(this, AppointmentRepeatActivity.class);
                if (curcheckedStr != null && !curcheckedStr.equals("")) {
                    repeatIntent.putExtra("appointment", curcheckedStr);
                }
                startActivityForResult(repeatIntent, 0);
                break;
            // Toggles the small menu that offers whole-area or chosen-area cleaning.
            case R.id.tvSelectArea:
                if (llArearChoose.getVisibility() != View.VISIBLE) {
                    llArearChoose.setVisibility(View.VISIBLE);
                } else {
                    llArearChoose.setVisibility(View.GONE);
                }
                break;
            // Whole-area choice: mAreaSelectIndex 1 allows saving, and an empty areaStrId sends
            // the whole-area flag.
            case R.id.tvAreaAll:
                mAreaSelectIndex = 1;
                areaStrId = "";
                tvSelectArea.setText(tvAreaAll.getText());
                llArearChoose.setVisibility(View.GONE);
                break;
            // Opens area selection only when a usable map exists. For mapInfoType 2 it refuses
            // while exploring or when cleanTypeNum is not 2 or hasData is false; for mapInfoType 1
            // it refuses while building a map, while exploring is paused, or when pathNum is 0 or
            // less. Any other mapInfoType does nothing.
            case R.id.tvAreaSingle:
                //首先判断地图类型
                if (mapInfoType == 2) {
                  //LDS
                    if ("ExploreAuto".equals(atombotManager.getCurrentType())) {
                        errTip("", getResources().getString(R.string.map_buiding), getResources().getString(R.string.I_KONW), this, null);
                        break;
                    } else if (cleanTypeNum != 2 || !hasData) {
                        errTip("", getResources().getString(R.string.no_map_for_schedle), getResources().getString(R.string.I_KONW), this, null);
                        break;
                    }
                } else if (mapInfoType == 1) {
                    if (atombotManager.getCurrentStatus() == AtombotManager.Status.BUILDMAP
                            || "ExplorePause".equals(atombotManager.getCurrentType())) {
                        errTip("", getResources().getString(R.string.map_buiding), getResources().getString(R.string.I_KONW), this, null);
                        break;
                    } else if (pathNum <= 0) {
                        errTip("", getResources().getString(R.string.no_map_for_schedle), getResources().getString(R.string.I_KONW), this, null);
                        break;
                    }
                } else {
                    break;
                }

                // The area screen gets a Device wrapping only the jid, plus the map type.
                Intent intent = new Intent(AppointmentAddActivity.this, AppointAreaSelectActivity.class);
                PrivateData data = new PrivateData();
                data.setJid(jid);
                intent.putExtra("data", new Device(null, data));
                intent.putExtra("mapInfoType", mapInfoType);
                // Current area ids are passed back as integers so the area screen can preselect
                // them; "3,7" becomes [3, 7].
                ArrayList<Integer> areavalues = new ArrayList<>();
                if (!TextUtils.isEmpty(areaStrId)) {
                    String[] temp = areaStrId.split(",");
                    if (temp != null) {
                        for (int i = 0; i < temp.length; i++) {
                            areavalues.add(Integer.valueOf(temp[i]));
                        }
                    }
                }
                intent.putIntegerArrayListExtra("areas", areavalues);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 删除定时设置
     */
    private void deleteSechedule(int hour, int minutes,String day,String schename) {
        // Builds the delete command from the schedule's time, day mask and name and passes it to
        // sendCommand.
        DeviceInfoDocument document = new DeviceInfoDocument(jid, "delete", hour, minutes,day,schename);
        sendCommand(document.doc);
    }

    /**
     * Wheel adapter whose type "hour" or "minute" chooses hourListData or minuteListData; it
     * relies on initTimeData having filled those lists.
     */
    class TimeWheelAdapter extends AbstractWheelTextAdapter {
        public TimeWheelAdapter(Context context, int itemResource, int itemTextResource) {
            super(context, itemResource, itemTextResource);
        }

        public TimeWheelAdapter(Context context, int itemResource) {
            super(context, itemResource);
        }

        /**
         * Any other type yields zero items and empty text.
         */
        private String type;

        public TimeWheelAdapter(Context context, String type) {
            super(context);
            this.type = type;
        }

        @Override
        public int getItemsCount() {
            if (type.equals("hour")) {
                return hourListData.size();
            }
            if (type.equals("minute")) {
                return minuteListData.size();
            }
            return 0;
        }

        /**
         * Sends both the data-changed and data-invalidated events to the wheel's observers.
         */
        public void refresh() {
            notifyDataChangedEvent();
            notifyDataInvalidatedEvent();
        }

        /**
         * Items are shown as plain numbers without padding, e.g. "5", not "05".
         */
        @Override
        protected CharSequence getItemText(int index) {
            if (type.equals("hour")) {
                return String.valueOf(hourListData.get(index));
            }
            if (type.equals("minute")) {
                return String.valueOf(minuteListData.get(index));
            }
            return "";
        }
    }
}
