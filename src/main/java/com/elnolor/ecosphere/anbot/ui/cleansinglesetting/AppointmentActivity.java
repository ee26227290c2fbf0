/*
 * Shows a robot's cleaning schedules in a swipe-to-delete list and keeps that list in step with
 * the device. On start a timer posts message 0 to the main-thread handler, which sends schedule
 * and map queries. Replies come back through onReceiveMessage: a "Sched2" reply rebuilds the
 * appointment list, and a "MapSet" reply of type "sa" rebuilds the area dictionary. Each reply
 * sets its finish flag and posts MSG_FILL_AREA_NAMES, so area names are filled in only once both
 * have arrived, in either order. Deleting sends a device command at once, and edits come back
 * through onActivityResult. A 10-second watchdog resends the queries once.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.RobotBase.AirPurifierCommand;
import com.elnolor.ecosphere.anbot.model.MapBaseBean;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenu;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuCreator;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuItem;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.ecosphere.common.ActivityTrans;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.DensityUtil;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds two schedule collections: appointmentdata backs the list adapter and is rebuilt on every
 * "Sched2" reply, while cleanTimeList keeps growing across replies, because the shown code never
 * clears it.
 */
public class AppointmentActivity extends CommonActivity implements View.OnClickListener {
    private SharedPreferences mSharedPreferences;
    private AppointmentAdapter appointmentAdapter;
    private SwipeMenuListView listView_share;
    private Button btnAddAppointment;
    private CommonTitleView commonTitleView;
    /**
     * The adapter is built on this exact list instance, so changes to it only need
     * notifyDataSetChanged; replacing the reference would need initListView again.
     */
    private ArrayList<Appointment> appointmentdata;
    private LinearLayout usernone;
    /**
     * Request codes for startActivityForResult; only the edit code does work in onActivityResult.
     */
    private static final int RESULT_CODE_ADD = 0;
    private static final int RESULT_CODE_EDIT = 1;
    Timer timer;
    /**
     * Set by showTheCleanTime to the last entry of cleanTimeList.
     */
    protected CleanTimeClass tempCleanTime;
    TimerTask sendGetCleanTime;
    /**
     * Id/name pairs from the latest "MapSet" reply of type "sa"; it stays null until the first
     * such reply arrives.
     */
    private ArrayList<MapBaseBean> mapDictionary;
    /**
     * Each flag is reset to false while its reply is parsed and set to true after it. The
     * area-name pass runs only when both are true, which also guarantees mapDictionary is non-null
     * there.
     */
    private boolean finishDictionaryFlag, finishScheduleFlag;
    /**
     * Row index of the appointment last opened for editing.
     */
    private int modifiedIndex;
    private int mapInfoType;

    private int pathNum;
    private int cleanTypeNum;
    private boolean hasData;
    private Context mContext;
    private static final int MSG_FILL_AREA_NAMES = 100;
    /**
     * Running counter handed out as deleteWitch to each parsed schedule; the shown code never
     * resets it.
     */
    int DeleteCleanTimeClass = 0;
    private String groupType;
    public String ScheName;

    private final String LOG_TAG = AppointmentActivity.class.getSimpleName();
    /**
     * Becomes true once a "Sched2" reply arrives, which stops the watchdog from retrying or
     * showing its error toast.
     */
    private boolean isShowToast = false;
    private MyDialog myDislog;

    protected boolean isCleanScheduleExist = false;

    TimerTask isOnlinetask;
    TimerTask loadingFail;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
     * the activity exists.
     */
    private UpdateReceiver receiver = new UpdateReceiver();
    ArrayList<CleanTimeClass> cleanTimeList = new ArrayList<CleanTimeClass>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appointment_event);
        appointmentdata = new ArrayList<>();

        mContext = this;
        // The progress dialog is closed either by the first "Sched2" reply or by the watchdog when
        // it fires.
        AnimationDialog.getInstance().showProgress(mContext);
        initComponent();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnolor.anbot.clean_switch");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The group device class decides the command path: the value "128" selects
        // AirPurifierCommand in the handler and the receiver, and any other value uses
        // DeviceInfoDocument.
        if (null != device && !TextUtils.isEmpty(jid)) {
            if (null != device.getPrivateData() && null != device.getPrivateData().getGroupDevice()) {
                groupType = device.getPrivateData().getGroupDevice().getDeviceClass();
            }
        }
        // These extras are not used here; they are only forwarded to AppointmentAddActivity on add
        // and edit.
        Intent intent = getIntent();
        mapInfoType = intent.getIntExtra("mapInfoType", 0);
        pathNum = intent.getIntExtra("pathNum", 0);
        cleanTypeNum = intent.getIntExtra("cleanTypeNum", 0);
        hasData = intent.getBooleanExtra("hasData", false);
    }

    @Override
    protected int getLayoutId() {
        // The layout comes from setContentView in onCreate; this returns 0.
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    public void onContextCastException(Exception e) {

    }

    /**
     * Shown for error number 11 on an add or modify schedule reply.
     */
    private void onSchduleTooNearBy() {
        Toast.makeText(this, getString(R.string.TIME_INTEERVAL_TOO_SHORT), Toast.LENGTH_LONG).show();
    }

    /**
     * Shown for error number 13 on an add or modify schedule reply.
     */
    private void onSchduleTooMany() {
        Toast.makeText(this, getString(R.string.appoint_limit_count), Toast.LENGTH_LONG).show();
    }

    /**
     * Shown for error number 12 on an add or modify schedule reply.
     */
    private void onSchduleTooManyOneDay() {
        Toast.makeText(this, getString(R.string.schdule_is_more_than2_1day), Toast.LENGTH_LONG).show();

    }

    /**
     * 初始化组件
     */
    public void initComponent() {
        usernone = (LinearLayout) findViewById(R.id.usernone);
        // The empty-state view stays hidden until a "Sched2" reply with no schedules arrives, or
        // until the last row is deleted.
        usernone.setVisibility(View.GONE);
        // 10 秒内未收到预约列表时重试一次，仍失败则提示
        Runnable run = new Runnable() {

            @Override
            public void run() {
                // Closes the progress dialog every time the watchdog fires, even if the list has
                // already loaded.
                AnimationDialog.getInstance().cancle(AppointmentActivity.this);
                if (!isShowToast) {
                    // repetCount starts at 0. At 10 s the watchdog resends both queries, raises
                    // the count to 1 and re-posts itself. At 20 s, if still no reply has come, it
                    // shows the error toast and stops.
                    if (repetCount < 1) {
                        DeviceInfoDocument doc = new DeviceInfoDocument(jid, 13);
                        try {
                            sendCommand(new DeviceInfoDocument(jid, 53, "sa").doc);
                            sendCommand(jid, doc.doc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        repetCount++;
                        usernone.postDelayed(this, 10000);
                    } else {
                        AppointmentActivity.this.showToast(R.string.remote_error_hind);
                    }
                }

            }
        };
        // The first watchdog check runs 10000 ms after the views are set up.
        usernone.postDelayed(run, 10000);
        commonTitleView = (CommonTitleView) findViewById(R.id.commomTitleView);
        btnAddAppointment = (Button) findViewById(R.id.add_appointment);
        btnAddAppointment.setOnClickListener(this);
        // This must come after commonTitleView is found, because initListView calls setEditVisible
        // on it.
        toogleDefault();
    }


    private void initListView() {
        // Runs once from onCreate through toogleDefault. It runs again only if freshdata finds the
        // list null.
        listView_share.setVisibility(View.VISIBLE);
        appointmentAdapter = new AppointmentAdapter(this, appointmentdata);
        LogUtil.d("tracy", "initListView appointmentdata size = " + appointmentdata.size());
        commonTitleView.setEditVisible(View.GONE);
        LogUtil.d("tracy", "toogleEdit appointmentdata size = " + appointmentdata.size());
        // Each row gets a single red delete action, 65 dp wide, so the menu index is always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem delItem = new SwipeMenuItem(
                        AppointmentActivity.this);
                delItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                delItem.setWidth(DensityUtil.dip2px(getApplicationContext(), 65));
                delItem.setTitle(getString(R.string.delete));
                delItem.setTitleColor(getResources().getColor(R.color.white_common));
                delItem.setTitleSize(14);
                menu.addMenuItem(delItem);
            }
        };
        listView_share.setMenuCreator(creator);
        listView_share.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Deleting needs confirmation: only the positive button calls
                        // freshdataRemove, which sends the device delete and removes the row.
                        showTip(getResources().getString(R.string.tips),R.style.tip_title_text_style,R.color.black ,getResources().getString(R.string.del_tips),getResources().getString(R.string.cancel),R.color.blue_005eb8,getResources().getString(R.string.determine),R.color.blue_005eb8,AppointmentActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                freshdataRemove(position);
                            }
                        }, null);
                        break;
                }
                return false;
            }
        });
        // Tapping a row opens the editor with that Appointment and the device. The edit result is
        // matched back by id in onActivityResult.
        listView_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("tracy", "setOnItemClickListener");
                modifiedIndex = position;
                Intent intent = new Intent(mContext, AppointmentAddActivity.class);
                intent.putExtra("mapInfoType", mapInfoType);
                intent.putExtra("hasData", hasData);
                intent.putExtra("pathNum", pathNum);
                intent.putExtra("cleanTypeNum", cleanTypeNum);
                intent.putExtra("appointment", appointmentdata.get(position));
                intent.putExtra("ScheName",appointmentdata.get(position).ScheName);
                intent.putExtra("data", device);
                LogUtil.d("tracy", appointmentdata.get(position).toString());
                startActivityForResult(intent, RESULT_CODE_EDIT);
            }
        });
        listView_share.setAdapter(appointmentAdapter);
    }

    public void back(View view) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after the default back handling finishes the
        // activity.
        super.onBackPressed();
        ActivityTrans.rightOutAnimation(this);
    }

    /**
     * 添加预约后刷新列表
     */
    private void freshdata(Appointment data) {
        // Appends one appointment. If the list is null it creates a new one and rebuilds the list
        // view, so the adapter binds to the new instance.
        usernone.setVisibility(View.GONE);
        listView_share.setVisibility(View.VISIBLE);
        if (appointmentdata != null) {
            appointmentdata.add(data);
            appointmentAdapter.notifyDataSetChanged();
        } else {
            appointmentdata = new ArrayList<Appointment>();
            appointmentdata.add(data);
            initListView();
        }
    }

    /**
     * Called after area names are filled in. It relies on appointmentAdapter, which initListView
     * created during onCreate.
     */
    private void freshListdata() {
        usernone.setVisibility(View.GONE);
        listView_share.setVisibility(View.VISIBLE);
        appointmentAdapter.notifyDataSetChanged();
    }

    /**
     * 删除预约
     */
    private void freshdataRemove(int i) {
        // Turns the row's comma list of weekdays (0 or 7 is Sunday, 1 to 6 are Monday to Saturday)
        // into a seven-digit flag string that starts with Sunday. For example, "1,3,5" gives
        // "0101010" and "0,6" gives "1000001". Each piece must be numeric or Integer.parseInt
        // throws.
        if (appointmentdata == null) {
            return;
        }
        //1.获取列表里面listview的item的当前tag(i)，
        int hours = appointmentdata.get(i).hour;
        int minutes = appointmentdata.get(i).minute;
        String ScheName = appointmentdata.get(i).ScheName;
        String repeatTime1 = appointmentdata.get(i).repeatTime.toString();
        String[] strArray = repeatTime1.split(",");
        String stringDay = "";
        if (!appointmentdata.get(i).repeatTime.toString().equalsIgnoreCase("")) {

            int Monday = 0;
            int Tue = 0;
            int Wed = 0;
            int Thu = 0;
            int Fri = 0;
            int Sat = 0;
            int Sunday = 0;
            for (int j = 0; j < strArray.length; j++) {
                if (Integer.parseInt(strArray[j]) == 1) {
                    Monday = 1;
                } else if (Integer.parseInt(strArray[j]) == 2) {
                    Tue = 1;
                } else if (Integer.parseInt(strArray[j]) == 3) {
                    Wed = 1;
                } else if (Integer.parseInt(strArray[j]) == 4) {
                    Thu = 1;
                } else if (Integer.parseInt(strArray[j]) == 5) {
                    Fri = 1;
                } else if (Integer.parseInt(strArray[j]) == 6) {
                    Sat = 1;
                } else if (Integer.parseInt(strArray[j]) == 0 || Integer.parseInt(strArray[j]) == 7) {
                    Sunday = 1;
                }
            }

            stringDay = String.valueOf(Sunday) + String.valueOf(Monday) + String.valueOf(Tue)
                    + String.valueOf(Wed) + String.valueOf(Thu) + String.valueOf(Fri) + String.valueOf(Sat);
        } else {
            // An appointment with no repeat days is sent with seven zero flags.
            stringDay = "0000000";
        }

        // The device delete is sent before the local row is removed, and no reply is awaited
        // before the list changes.
        deleteSechedule(hours, minutes, stringDay, ScheName);

        // Removing the only row also shows the empty-state view and hides the list.
        if (i == 0 && i + 1 == appointmentdata.size()) {
            appointmentdata.remove(i);
            appointmentAdapter.notifyDataSetChanged();
            usernone.setVisibility(View.VISIBLE);
            listView_share.setVisibility(View.GONE);
            commonTitleView.setEditVisible(View.GONE);
        } else if (i + 1 <= appointmentdata.size()) {
            appointmentdata.remove(i);
            appointmentAdapter.notifyDataSetChanged();

        } else {
            return;
        }

    }

    private void deleteSechedule(int hours, int minutes, String stringDay, String ScheName) {

        // The device class and the part of jid before "@" are sent as an analytics event. jid must
        // contain "@", otherwise substring gets -1 and throws.
        String modelName = device.getPrivateData().getDeviceClass();
        String cuid = jid.substring(0, jid.indexOf("@"));
        BigdataManager.getInstance().send("APPOINTMENT_DEL", modelName, cuid);
        DeviceInfoDocument modSchedule = new DeviceInfoDocument(jid,
                "delete", hours, minutes, stringDay, ScheName);
        sendCommand(modSchedule.doc);


    }

    /**
     * 遍历已保存的清扫时间，记录最后一项
     */
    public void showTheCleanTime() {
        // After the loop, tempCleanTime and ScheName hold the last entry; an empty list leaves
        // them unchanged.
        for (int j = 0; j < cleanTimeList.size(); j++) {
            tempCleanTime = cleanTimeList.get(j);
            ScheName = cleanTimeList.get(j).ScheName;
            tempCleanTime.deleteWitch = cleanTimeList.get(j).deleteWitch;
        }
    }

    /**
     * Opens the editor to add a schedule and passes the current appointment list as "list", with
     * the same extras as the add button.
     */
    public void title_right(View view) {
        Intent intent = new Intent(this, AppointmentAddActivity.class);
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        intent.putExtra("list", appointmentdata);
        intent.putExtra("mapInfoType", mapInfoType);
        intent.putExtra("hasData", hasData);
        intent.putExtra("pathNum", pathNum);
        intent.putExtra("cleanTypeNum", cleanTypeNum);
        startActivityForResult(intent, RESULT_CODE_ADD);
    }

    private List<Appointment> getData() {
        return null;
    }

    private void toogleDefault() {
        // Must run before initListView, which uses listView_share.
        listView_share = (SwipeMenuListView) findViewById(R.id.listView_share);
        initListView();
    }

    @Override
    public void onReceiveMessage(String arg0, Document doc) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and an add result changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_CODE_ADD:
                    break;
                case RESULT_CODE_EDIT:
                    //修改Appointmen，刷新列表
                    try {
                        // If data is null, the NullPointerException is caught and the list is left
                        // as it was.
                        Appointment appoint = (Appointment) data.getSerializableExtra("appointment");
                        if (appoint != null) {
                            int id = appoint.getId();
                            for (int i = 0; i < appointmentdata.size(); i++) {
                                if (id == appointmentdata.get(i).getId()) {
                                    // The matched element is swapped for the returned one, and the
                                    // loop stops at the first id match.
                                    Collections.replaceAll(appointmentdata, appointmentdata.get(i), appoint);
                                    appointmentAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }

                    try {
                        //列表删除预约后，刷新列表
                        int removeId = data.getIntExtra("removeId", -1);
                        if (removeId > 0) {
                            for (int i = 0; i < appointmentdata.size(); i++) {
                                if (removeId == appointmentdata.get(i).getId()) {
                                    appointmentdata.remove(i);
                                    appointmentAdapter.notifyDataSetChanged();
                                    // When the last row goes, the empty-state view replaces the
                                    // list.
                                    if (appointmentAdapter.getCount() == 0) {
                                        usernone.setVisibility(View.VISIBLE);
                                        listView_share.setVisibility(View.GONE);
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    private void reSearchSchdule() {
        // Sends a local broadcast carrying research=true after a schedule change has been sent to
        // the device.
        Intent intent =  new Intent();
        intent.setAction("com.elnolor.ecosphere.intl.schdule.size.channge");
        intent.putExtra("research", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Number of retries the watchdog has made.
     */
    private int repetCount=0;
    /**
     * Created during activity construction, so it is bound to the main looper. Timer tasks post
     * here so that the commands and UI updates run on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The air purifier group ("128") uses its own clean-time query, and failures
                    // show the remote error toast. Other devices get the same two
                    // DeviceInfoDocument requests the watchdog sends.
                    if(!TextUtils.isEmpty(groupType) && "128".equalsIgnoreCase(groupType)){
                        try {
                            sendCommand(new AirPurifierCommand().getAirCleanTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppointmentActivity.this.showToast(R.string.remote_error_hind);
                        }
                    }else{
                        DeviceInfoDocument doc = new DeviceInfoDocument(jid, 13);
                        try {
                            sendCommand(new DeviceInfoDocument(jid, 53, "sa").doc);
                            sendCommand(jid, doc.doc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                    break;
                case MSG_FILL_AREA_NAMES:
                    // Runs only after both the schedule and the dictionary replies have been
                    // parsed, whichever arrived last.
                    if (finishScheduleFlag && finishDictionaryFlag) {
                        for (int i = 0; i < appointmentdata.size(); i++) {
                            final Appointment appointment = appointmentdata.get(i);
                            String clearType = appointment.clearType;
                            String mid = appointment.mid;

                            String[] pieceList = null;
                            String spotArea = mid;

                            // "auto" schedules show the all-areas label. "SpotArea" schedules map
                            // each id in mid to its area name. Any other type keeps its current
                            // areaName.
                            if ("auto".equals(clearType)) {
                                appointment.areaName = getResources().getString(R.string.area_all_choose);
                            } else if ("SpotArea".equals(clearType)) {
                                if (!TextUtils.isEmpty(spotArea)) {
                                    if (spotArea.contains(",")) {
                                        pieceList = spotArea.split(",");
                                    } else {
                                        pieceList = new String[]{spotArea};
                                    }
                                }

                                // A SpotArea schedule with no mid is skipped and keeps its old
                                // areaName.
                                if (pieceList == null) {
                                    continue;
                                }
                                StringBuilder builder = new StringBuilder();
                                // For example, mid "2,5" with area 2 named "Kitchen" and area 5
                                // unnamed builds "Kitchen F ". Ids missing from the dictionary add
                                // nothing, and the trailing space is kept.
                                for (int j = 0; j < pieceList.length; j++) {
                                    String piece = pieceList[j];
                                    for (int k = 0; k < mapDictionary.size(); k++) {
                                        if (piece.equals(mapDictionary.get(k).id)) {
                                            String mapName = mapDictionary.get(k).name;
                                            if (!TextUtils.isEmpty(mapName)) {
                                                builder.append(mapName);
                                                builder.append(" ");
                                            } else {
                                                // 区域无名称时按编号显示为字母
                                                String AreaName = ""
                                                        + (char) ('A' + Integer
                                                        .valueOf(mapDictionary
                                                                .get(k).id));
                                                // Unnamed areas become 'A' plus the numeric id, so
                                                // id 0 gives "A" and id 3 gives "D". A non-numeric
                                                // id throws NumberFormatException.
                                                builder.append(AreaName);
                                                builder.append(" ");
                                            }
                                            break;
                                        }
                                    }
                                }
                                appointment.areaName = builder.toString();
                            }
                        }

                        freshListdata();
                    }
                    break;
                case 16:
                    DeviceInfoDocument doc = new DeviceInfoDocument(jid, 37);
                    try {
                        sendCommand(doc.doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // A fresh Timer is made on each start because onStop cancels the previous one, and a
        // cancelled Timer cannot schedule again. Each return to the foreground therefore
        // re-queries the device 100 ms later.
        timer = new Timer();
        sendGetCleanTime = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);

            }
        };
        timer.schedule(sendGetCleanTime, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling drops the query if it has not fired yet.
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

    }

    @Override
    public void onReceiveMessage(Document doc) {
        // Dispatches on the root "td" attribute. Position ("Pos") messages are the only ones not
        // logged.
        Element root = doc.getDocumentElement();
        if (!root.getAttribute("td").equals("Pos"))
            LogUtil.i(LOG_TAG, "receive doc=" + toStringFromDoc(doc));
        if (root.getAttribute("td").equals("Sched2")) {
            // Marks the list as loaded, so the watchdog neither retries nor shows its toast.
            isShowToast = true;
            finishScheduleFlag = false;
            AnimationDialog.getInstance().cancle(AppointmentActivity.this);
            NodeList sList = root.getElementsByTagName("s");
            // An empty reply shows the empty-state view but keeps the old rows and leaves
            // finishScheduleFlag false, so no area-name pass follows.
            if (sList.getLength() == 0) {
                usernone.setVisibility(View.VISIBLE);
                return;
            } else {
                if (appointmentdata != null) {
                    appointmentdata.clear();
                }
                Element sElement = null;
                CleanTimeClass realTimeComeOnCleanTime;
                LogUtil.d("Sched2", "Sched2");
                for (int i = 0; i < sList.getLength(); i++) {
                    sElement = (Element) sList.item(i);
                    realTimeComeOnCleanTime = null;
                    String clearType = "auto";
                    String mid = null;

                    // Clean type and area ids come from a "clean" element that is the first child
                    // of "ctl". Otherwise the type defaults to "auto" and mid stays null.
                    NodeList clearTypeNode = sElement.getElementsByTagName("ctl");
                    Element ctl = (Element) clearTypeNode.item(0);
                    if (ctl != null && ctl.getFirstChild() != null && "clean".equals(ctl.getFirstChild().getNodeName())) {
                        Element clean = (Element) ctl.getFirstChild();
                        clearType = clean.getAttribute("type");
                        mid = clean.getAttribute("mid");
                    }
                    String ScheName = sElement.getAttribute("n");
                    String ScheTime = sElement.getAttribute("t");
                    String openAlarm = sElement.getAttribute("o");
                    LogUtil.d("Sched2","openAlarm = "+Integer.parseInt(openAlarm));
                    // The regex splits on a space or a colon, so "8:30" gives hour 8 and minute
                    // 30. Non-numeric parts throw NumberFormatException.
                    String[] timeData = ScheTime.split(" |:| ");
                    boolean isOpen = false;
                    // The "o" attribute must be numeric, and only 1 marks the schedule as enabled.
                    if (Integer.parseInt(openAlarm) == 1) {
                        isOpen = true;
                    } else {
                        isOpen = false;
                    }
                    int intHour = Integer.parseInt(timeData[0]);
                    int intMin = Integer.parseInt(timeData[1]);
                    int A1 = 0;
                    int A2 = 0;
                    int A3 = 0;
                    int A4 = 0;
                    int A5 = 0;
                    int A6 = 0;
                    int A7 = 0;
                    String repetStr = sElement.getAttribute("r");//七位数字，第一位为星期日，比如“0101010”表示星期一星期三星期五清扫
                    StringBuffer repeatTime = new StringBuffer();
                    // "r" must have at least seven characters or indexing throws. A7 is Sunday and
                    // A1 to A6 are Monday to Saturday. Index 0 adds "0," and index 6 adds "6" with
                    // no comma, so "0101010" gives "1,3,5,".
                    char[] repeatcle = repetStr.toCharArray();
                    if (repeatcle[0] == '1') {
                        A7 = 1;
                        repeatTime.append(String.valueOf(0) + ",");
                    }
                    if (repeatcle[1] == '1') {
                        A1 = 1;
                        repeatTime.append(String.valueOf(1) + ",");
                    }
                    if (repeatcle[2] == '1') {
                        A2 = 1;
                        repeatTime.append(String.valueOf(2) + ",");

                    }
                    if (repeatcle[3] == '1') {
                        A3 = 1;
                        repeatTime.append(String.valueOf(3) + ",");

                    }
                    if (repeatcle[4] == '1') {
                        A4 = 1;
                        repeatTime.append(String.valueOf(4) + ",");

                    }
                    if (repeatcle[5] == '1') {
                        A5 = 1;
                        repeatTime.append(String.valueOf(5) + ",");

                    }
                    if (repeatcle[6] == '1') {
                        A6 = 1;
                        repeatTime.append(String.valueOf(6));

                    }

                    isCleanScheduleExist = false;
                    //遍历所有设置的时间，如果时间存在则只是更改时间
                    for (int j = 0; j < cleanTimeList.size(); j++) {
                        if ((intHour == cleanTimeList.get(j).hour)
                                && (intMin == cleanTimeList.get(j).minute)) {
                            if ((repetStr.equals(cleanTimeList.get(j).stringDay))) {
                                isCleanScheduleExist = true;
                                break;
                            }

                        }

                    }

                    realTimeComeOnCleanTime = new CleanTimeClass();
                    // Each parsed schedule takes the next counter value as its index.
                    realTimeComeOnCleanTime.deleteWitch = DeleteCleanTimeClass++;//给这个对象分配索引
                    //当收到设置了的时间，给实例化对象的属性赋值
                    realTimeComeOnCleanTime.setDate(A1, A2, A3, A4, A5, A6, A7, intHour, intMin, repetStr, ScheName);
                    if (isCleanScheduleExist) {
                        cleanTimeList.remove(realTimeComeOnCleanTime);
                        cleanTimeList.add(realTimeComeOnCleanTime);
                    } else {
                        cleanTimeList.add(realTimeComeOnCleanTime);
                    }

                    LogUtil.d(LOG_TAG, "isOpen = " + isOpen);

                    String repeatTimeStr = repeatTime.toString();
                    // Strips the trailing comma, so "1,3,5," becomes "1,3,5".
                    if (repeatTimeStr != null && repeatTimeStr.endsWith(",")) {
                        repeatTimeStr = repeatTimeStr.substring(0, repeatTimeStr.length() - 1);
                    }
                    // The first argument is minutes since midnight, so 8:30 gives 510.
                    Appointment appoint = new Appointment(intHour * 60 + intMin,
                            intHour, intMin, repeatTimeStr, isOpen, ScheName);
                    // Weekend means exactly Saturday and Sunday ("1000001"), and workday means
                    // exactly Monday to Friday ("0111110"). Every other pattern clears both flags.
                    if ((A1 == 0 && A2 == 0 && A3 == 0 && A4 == 0
                            && A5 == 0 && A6 == 1 && A7 == 1)) {
                        appoint.isWeekEnd = true;
                        appoint.isWorkDay = false;
                    } else if (A1 == 1 && A2 == 1 && A3 == 1 && A4 == 1
                            && A5 == 1 && A6 == 0 && A7 == 0) {
                        appoint.isWorkDay = true;
                        appoint.isWeekEnd = false;
                    } else {
                        appoint.isWeekEnd = false;
                        appoint.isWorkDay = false;
                    }

                    appoint.time = ScheTime;
                    appoint.clearType = clearType;
                    appoint.mid = mid;
                    LogUtil.d("tracy", "repeatTime = " + repeatTime);
                    appointmentdata.add(appoint);
                }
                LogUtil.d("tracy", "freshListdata appointmentdata size = " + appointmentdata.size());
                // Posting the fill message after each reply lets the area names resolve no matter
                // which of the two replies arrives first.
                finishScheduleFlag = true;
                handler.sendEmptyMessage(MSG_FILL_AREA_NAMES);
            }
        } else if (root.getAttribute("td").equals("MapSet")) {
            if (root.getAttribute("tp").equals("sa")) {
                finishDictionaryFlag = false;
                if (mapDictionary == null) {
                    mapDictionary = new ArrayList<MapBaseBean>();
                }
                // Clearing first means an area that disappears from the map no longer resolves to
                // a name.
                mapDictionary.clear();

                NodeList mList = root.getElementsByTagName("m");
                if (mList != null) {
                    if (mList.getLength() != 0) {
                        Element mElement = null;
                        for (int i = 0; i < mList.getLength(); i++) {
                            mElement = (Element) mList.item(i);
                            String id = mElement.getAttribute("id");
                            String name = mElement.getAttribute("n");
                            mapDictionary.add(new MapBaseBean(id, name));
                        }
                    }
                }
                finishDictionaryFlag = true;
                handler.sendEmptyMessage(MSG_FILL_AREA_NAMES);
            }
        } else if (root.getAttribute("td").equals("Map")) {
            if (root.getAttribute("type").equals("MapSt")) {
                final String st = root.getAttribute("st");
                // Adding is allowed only when the map state is "built". "none" and "building"
                // disable both add controls and explain why in a tip dialog.
                if ("built".equals(st)) {
                    commonTitleView.setRightBtnEnable(true);
                    btnAddAppointment.setEnabled(true);
                } else if ("none".equals(st)) {
                    commonTitleView.setRightBtnEnable(false);
                    btnAddAppointment.setEnabled(false);
                    AnimationDialog.getInstance().errTip(null, getString(R.string.map_none), getString(R.string.I_KONW), this, null);
                } else if ("building".equals(st)) {
                    commonTitleView.setRightBtnEnable(false);
                    btnAddAppointment.setEnabled(false);
                    AnimationDialog.getInstance().errTip(null, getString(R.string.map_buiding), getString(R.string.I_KONW), this, null);



                }
            }
        } else if (root.getAttribute("td").equals("Sched")) {
            // Any "Sched" reply triggers a full reload of the map set and the schedule list.
            DeviceInfoDocument doc2 = new DeviceInfoDocument(jid, 13);
            sendCommand(new DeviceInfoDocument(jid, 53, "sa").doc);
            sendCommand(jid, doc2.doc);
        }

        // Checked apart from the branches above. Error numbers 11, 12 and 13 on AddSched or
        // ModSched map to the too-close, too-many-per-day and too-many-overall toasts; other
        // errors are only logged.
        if (root.getAttribute("td").equals("error")) {
            LogUtil.d("Sched2","error");
            if (root.getAttribute("action").equals("AddSched") && root.getAttribute("errno").equals("11")) {
                LogUtil.i(LOG_TAG, "^^^^^^rec AddSched errno11");
                onSchduleTooNearBy();
            } else if (root.getAttribute("action").equals("AddSched") && root.getAttribute("errno").equals("12")) {
                LogUtil.i(LOG_TAG, "^^^^^^rec AddSched errno12");
                onSchduleTooManyOneDay();
            } else if (root.getAttribute("action").equals("AddSched") && root.getAttribute("errno").equals("13")) {
                LogUtil.i(LOG_TAG, "^^^^^^rec AddSched errno13");
                onSchduleTooMany();
            } else if (root.getAttribute("action").equals("ModSched") && root.getAttribute("errno").equals("11")) {
                LogUtil.i(LOG_TAG, "^^^^^^rec AddSched errno11");
                onSchduleTooNearBy();
            } else if (root.getAttribute("action").equals("ModSched") && root.getAttribute("errno").equals("12")) {
                LogUtil.i(LOG_TAG, "^^^^^^rec AddSched errno12");
                onSchduleTooManyOneDay();
            } else if (root.getAttribute("action").equals("ModSched") && root.getAttribute("errno").equals("13")) {
                LogUtil.i(LOG_TAG, "^^^^^^rec AddSched errno13");
                onSchduleTooMany();
            }
        }
    }

    public void showTip(String title, @StyleRes int titleAppearance, @ColorRes int titleTextColor, String tipContent, String negetiveButtonName,@ColorRes int negativeColor, String positiveButtonName,@ColorRes int positiveColor,Context context, final View.OnClickListener btnOkListener, final View.OnClickListener btnCancelListener) {
        // Does nothing if the context is not a live Activity, or if a dialog from this method is
        // still showing, so repeated taps cannot stack dialogs.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (myDislog != null) {
            if (myDislog.getDialog() != null && myDislog.getDialog().isShowing()) {
                return;
            }
        }

        myDislog = new MyDialog(context);

        View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        if (!StringUtils.isEmpty(title)) {
            TextView titleTextView = (TextView) dialog.findViewById(R.id.title);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
            titleTextView.setTextAppearance(context, titleAppearance);
            titleTextView.setTextColor(context.getResources().getColor(titleTextColor));
        }
        // The cancel button and its divider appear only when a negative label is given. Its
        // listener runs before the dialog is dismissed.
        if (!StringUtils.isEmpty(negetiveButtonName)) {
            dialog.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.cancel);
                tv_cancel.setVisibility(View.VISIBLE);
                tv_cancel.setText(negetiveButtonName);
                tv_cancel.setTextColor(context.getResources().getColor(negativeColor));
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btnCancelListener != null)
                            btnCancelListener.onClick(v);
                        if (myDislog != null) {
                            myDislog.getDialog().dismiss();
                        }
                    }
                });
                
        }

        TextView content = (TextView) dialog.findViewById(R.id.content);
        content.setText(tipContent);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.sure);
        tv_sure.setText(positiveButtonName);
        tv_sure.setTextColor(context.getResources().getColor(positiveColor));
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button dismisses first and then calls its listener, so
                // freshdataRemove runs with the dialog already closed.
                if (myDislog != null) {
                    myDislog.getDialog().dismiss();
                }
                if (btnOkListener != null) {
                    btnOkListener.onClick(v);
                }
            }
        });
        // The back key can cancel the dialog, but a touch outside cannot.
        myDislog.builderDialog(dialog, true).setCancelable(true).setCanceledOnTouchOutside(false).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Starts the add editor with the same extras and list that title_right passes.
            case R.id.add_appointment:
                Intent intent = new Intent(this, AppointmentAddActivity.class);
                intent.putExtra("mapInfoType", mapInfoType);
                intent.putExtra("hasData", hasData);
                intent.putExtra("pathNum", pathNum);
                intent.putExtra("cleanTypeNum", cleanTypeNum);
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                intent.putExtra("list", appointmentdata);
                startActivityForResult(intent, RESULT_CODE_ADD);
                break;
        }
    }

    /**
     * Turns an edit broadcast into a device command and then asks for a list refresh.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.elnolor.anbot.clean_switch")) {
                LogUtil.d("tracy", "com.elnolor.anbot.clean_switch");
                // The array needs at least eight entries. Index 0 is not read, and indices 1 to 7
                // are hour, minute, clean type, area ids, clean mode, water level and schedule
                // name; non-numeric hour or minute throws.
                String[] clean_info = intent.getStringArrayExtra("deviceinfo");
                int hour = Integer.parseInt(clean_info[1]);
                int minute = Integer.parseInt(clean_info[2]);
                String clean_type = clean_info[3];
                String mid = clean_info[4];
                String cleanMode = clean_info[5];
                String waterLevel = clean_info[6];
                String ScheName = clean_info[7];
                if(!TextUtils.isEmpty(groupType) && "128".equalsIgnoreCase(groupType)){
                    try {
                        sendCommand(new AirPurifierCommand().ModSchedAirClean(hour, minute, clean_type, mid, mid, waterLevel));
                    } catch (Exception e) {
                    }
                }else{
                    try{
                        // The time is not zero-padded, so 8 h 5 min gives "8:5".
                        String time=hour+":"+minute;
                        boolean emptyScheName=TextUtils.isEmpty(ScheName);
                            sendCommand(new DeviceInfoDocument().modifyTimeClean(jid, time, clean_type , mid ,waterLevel,ScheName,emptyScheName));
                        
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                // Sent after the command whether or not sending it threw.
                reSearchSchdule();
            }
        }
    }
    
}
