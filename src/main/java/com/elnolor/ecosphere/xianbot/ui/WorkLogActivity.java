/*
 * Shows the robot's cleaning records as a list sorted newest first. onResume calls
 * initXmppControl, which creates the manager with absListener, shows a progress dialog and
 * requests the records. Each onGetRecord call appends one record, re-sorts the list with
 * ComparatorDate and refreshes the screen through showView. showView chooses between the list and
 * the empty text only by whether logdata is null. Each row shows the date and the event text that
 * getContent maps from the record's code. The manager is closed in onPause and again in onDestroy.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.FileToSD;
import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.TimeoutTimer;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.CleanRecord;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.network.NetworkThread;
import com.elnolor.ecosphere.ui.CommonActivity;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.view.joanzapata.QuickAdapter;
import com.elnolor.ecosphere.view.swipemenulistview.SwipeMenuListView;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkLogActivity extends CommonActivity {
    private Context mContext;
    private RequestQueue mQueue;
    private QuickAdapter<CleanRecord> mAdapter;
    private View view;
    private SwipeMenuListView listView_log;
    /**
     * Stays null until the first non-null record arrives; showView checks for null, not for an
     * empty list.
     */
    private List<CleanRecord> logdata;
    private DeebotManager deebotManager;
    /**
     * Set when records are requested and cleared by the first reply of either kind.
     */
    private boolean getAction = false;
    private TextView usernone;
    private LinearLayout recordListLayout;


    /**
     * Closes the progress dialog after a fixed delay even if the robot never answers.
     */
    private TimeoutTimer timeutTimer = new TimeoutTimer();
    private boolean trapToastShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializes_Ccomponent();
    }


    /**
     * Turns an event code into text. One leading "0" is removed first, so "03" and "3" both give
     * the trapped warning. Codes 1 to 8 and 13 map to string resources. Any other code is returned
     * as it stands after that strip, so "09" gives "9". Input that StringUtils.isEmpty accepts
     * gives "".
     */
    private String getContent(String orginContent) {
        StringBuilder event = new StringBuilder();
        if (StringUtils.isEmpty(orginContent)) {
            return "";
        }else {
            // Only one zero is removed: "003" becomes "03", matches no case, and is returned as
            // "03".
            if(orginContent.startsWith("0")){
                orginContent = orginContent.substring(1);
            }
        }

        if (orginContent.equals("1")){
            event.append(getString(R.string.xuan_kong));
        }else if(orginContent.equals("2")){
            event.append(getString(R.string.wheelabnormal));
        }else if(orginContent.equals("3")){
            event.append(getString(R.string.warning_host_traped));
            // The toast is shown at most once while this screen exists, not on each row bind.
            if (!trapToastShown) {
                trapToastShown = true;
                Toast.makeText(mContext, getString(R.string.warning_host_traped), Toast.LENGTH_LONG).show();
            }
        }else if(orginContent.equals("4")){
            event.append(getString(R.string.warning_complex_environment));
        }else if(orginContent.equals("5")){
            event.append(getString(R.string.warning_LDS_working_suspended));
        }else if(orginContent.equals("6")){
            event.append(getString(R.string.warning_down_sensors_exception));
        }else if(orginContent.equals("7")){
            event.append(getString(R.string.warning_cleaning_start));
        }else if(orginContent.equals("8")){
            event.append(getString(R.string.warning_cleaning_stopped));
        }else if(orginContent.equals("13")){
            event.append(getString(R.string.nodustbox));
        }else{
            // No text was added in this branch, so an unknown code is always returned unchanged.
            if(event == null || event.length() == 0){
                return orginContent;
            }
        }
        return event.toString();
    }

    @Override
    public void initializes_Ccomponent() {
        mContext = this;
        mQueue = ((GlobalApplication) getApplication()).getmQueue();
        // The_log is the default layout. MANWEI1 and MANWEI2 devices use marvel_work_log, which
        // also has recordListLayout. Other devices leave that field null, and showView then skips
        // it.
        view = View.inflate(mContext, R.layout.the_log, null);
        //110漫威外壳=====
        if (MyDeebotManager.DeviceType.MANWEI1 == MyDeebotManager.getInstance().getDeviceType() || MyDeebotManager.DeviceType.MANWEI2 == MyDeebotManager.getInstance().getDeviceType()){
            view = View.inflate(mContext, R.layout.marvel_work_log, null);
            recordListLayout = view.findViewById(R.id.recordListLayout);
        }

        setContentView(view);
        // Both layouts must contain listView and usernone, because these lookups run for either
        // one.
        listView_log = findViewById(R.id.listView);
        usernone = findViewById(R.id.usernone);
        // logdata is still null at this point, so the screen first shows the empty text.
        showView();
    }

    private void showView() {
        if (logdata != null) {
//110漫威外壳=====
            if (recordListLayout!=null){recordListLayout.setVisibility(View.VISIBLE);}
            // Builds a new adapter over the same list on each call, so every arriving record
            // re-creates the adapter.
            initListView();
            usernone.setVisibility(View.GONE);
        } else {
//110漫威外壳=====
            if (recordListLayout!=null){recordListLayout.setVisibility(View.GONE);}
            listView_log.setVisibility(View.GONE);
            usernone.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        listView_log.setVisibility(View.VISIBLE);
        mAdapter = new QuickAdapter<CleanRecord>(mContext, R.layout.item_log,
                logdata) {
            @Override
            protected void convert(BaseAdapterHelper helper, CleanRecord model) {
                // getContent runs on every row bind, which is why its trap toast needs the
                // one-time guard.
                String event = getContent(model.getEvent());
                helper.setText(R.id.logtext, model.getDate() + "," +event);
            }
        };
        listView_log.setAdapter(mAdapter);
    }

    private void getCleanContinuedTime(){
        JSONObject jsonObject = new JSONObject();
        try {
            String who = MyDeebotManager.getMyDeebotManager().getJid();
            if (StringUtils.isEmpty(who)){
                return;
            }
            jsonObject.put("RobotNo", who);
            NetworkThread.getInstance().commitjsonObject(mContext, mQueue, Request.Method.POST, "http://cloud-app.example:8082/ESTCloud/ESTCloud_RobotCleanContinuedTime", jsonObject.toString(), true, new NetworkThread.ReqCallBack() {
                @Override
                public void success(String result) {
                    StringUtils.isEmpty(result);
                }

                @Override
                public void fail(String reason) {
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void back(View view) {// 返回
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }
    }

    AbstractDeebotListener absListener = new AbstractDeebotListener() {

        @Override
        public void onGetWorkMode(String mode) {

        }

        @Override
        public void onGetRecord(CleanRecord record) {
            getAction = false;
            // Any reply closes the progress dialog, whether a record came back or not.
            AnimationDialog.getInstance().cancle(mContext);
            // A null reply changes nothing once records exist; it only shows the empty text while
            // none have arrived.
            if (record == null) {
                if (logdata == null) {
                    showView();
                }

            } else {
                if (logdata == null) {
                    logdata = new ArrayList<>();
                }
                logdata.add(record);
                ComparatorDate comparator = new ComparatorDate();
                // The whole list is re-sorted after each add, so the list order never depends on
                // the order of arrival.
                Collections.sort(logdata, comparator);
                showView();
            }

        }
    };

    public void initXmppControl() {

        // deebotManager is never cleared on pause, so records are requested only once per
        // instance, unless initDeebotManager returned null.
        if (deebotManager == null) {

            deebotManager = MyDeebotManager.getInstance()
                    .initDeebotManager(mContext, absListener);
            if (deebotManager == null) {
                // On a null manager there is no dialog and no request, and the field stays null,
                // so the next resume tries again.
                return;
            }
            AnimationDialog.getInstance().showProgress(mContext);
            deebotManager.getCleanRecords();
            FileToSD.writeToSdcard(mContext + "发送操作指令" + "=" + "getCleanRecords");
            getAction = true;
            // After 2000 ms the dialog is closed whether or not onGetRecord has been called.
            timeutTimer.startTimer(new TimerTask() {

                @Override
                public void run() {
                    AnimationDialog.getInstance().cancle(mContext);

                }
            }, 2000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initXmppControl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MyDeebotManager.getInstance() != null) {
            MyDeebotManager.getInstance().close();
        }

    }

    /**
     * Parses dates as "yyyy-MM-dd HH:mm" and puts the later one first: a record at 10:05 sorts
     * before one at 09:30 on the same day. Equal times give 0.
     */
    class ComparatorDate implements Comparator<CleanRecord> {

        @Override
        public int compare(CleanRecord arg0, CleanRecord arg1) {
            boolean after = false;
            try {
                DateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                Date date0 = formatter.parse(arg0.getDate());

                Date date1 = formatter.parse(arg1.getDate());
                if (date0.equals(date1)) {
                    return 0;
                }
                after = date0.after(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                // A date that cannot be parsed counts as equal to anything, so Collections.sort,
                // which is stable, leaves such records in their insertion order relative to the
                // records they are compared with.
                return 0;
            }
            if (after) {
                return -1;
            } else {
                return 1;
            }
        }

    }
}
