/*
 * Displays the robot's work log and its total working time, both fetched from the device. onCreate
 * schedules two one-shot Timer tasks that post messages 34 and 32 to the handler, which then sends
 * device commands 216 and 31. Replies arrive in onReceiveMessage: a "RobotWorkTime" reply stores
 * the value and posts message 35 to show it, and a "Log" reply appends an entry, re-sorts the list
 * and refreshes the adapter and the empty-state label. The adapter renders each entry as a
 * localized date, a zero-padded hour and minute, and an event title looked up in a string array.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.manager.device.CleanRecord;
import com.elnolor.ecosphere.anbot.ui.cleansinglesetting.CommonActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WorkLogActivity extends CommonActivity {

    // 定义变量
    private Context mContext;
    private ListView listView_log;
    private TextView usernone;

    private TextView tv_countTime;

    /**
     * Shared by onReceiveMessage, which appends to it, and the adapter, which reads it by
     * position; it is re-sorted with comparator after each change, so adapter positions follow
     * time order, not arrival order.
     */
    private List<WorkLogPo> logdata;
    private SharedPreferences mSharedPreferences;

    private final String LOG_TAG = "WorkLog_dg726Activity";

    private Set<String> records = new HashSet<String>();
    private ArrayList<CleanRecord> cleanRecords = new ArrayList<CleanRecord>();

    private ListAdapter mAdapter;
    /**
     * Last value from a "RobotWorkTime" reply; message 35 copies it into tv_countTime.
     */
    private int countTime;
    private Timer timer;
    private TimerTask getLogTask;
    private TimerTask getLogTimer;
    /**
     * The timer tasks run on the Timer's own thread, so they only post a what code here and this
     * handler does the sending and view updates: 32 requests the log with command 31, 33 re-sorts
     * and refreshes the list, 34 sends command 216, and 35 shows countTime.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 32:
                    // 发送获取log指令
                    DeviceInfoDocument document = new DeviceInfoDocument("", 31);
                    try {
                        sendCommand(document.doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 33:
                    Collections.sort(logdata, comparator);
                    mAdapter.notifyDataSetChanged();
                    if (logdata != null && logdata.size() > 0) {
                        usernone.setVisibility(View.GONE);
                    } else {
                        usernone.setVisibility(View.VISIBLE);
                    }
                    break;
                case 34:
                    DeviceInfoDocument docs = new DeviceInfoDocument("", 216);
                    try {
                        sendCommand(docs.doc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 35:
                    tv_countTime.setText(countTime + "");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
        setContentView(R.layout.unibot_the_log02);
        // 调用 init
        initComponent();
        // listview adapter适配
        initListView();

        // One Timer thread runs both one-shot tasks; delays count from scheduling, so command 216
        // goes out at about 200 ms and the log request at about 500 ms.
        timer = new Timer();
        getLogTask = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 32;
                handler.sendMessage(message);
            }
        };
        getLogTimer = new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 34;
                handler.sendMessage(message);
            }
        };
        // 定时发送指令
        timer.schedule(getLogTask, 500);
        timer.schedule(getLogTimer, 200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (atombotManager == null) {
            getLogTask.cancel();
        }
        // Requests are scheduled only in onCreate, so once the timer is cancelled here no further
        // requests are sent until the activity is created again.
        if (getLogTimer != null) {
            getLogTimer.cancel();
        }
        timer.cancel();
        timer.purge();
    }

    @Override
    protected void onAfterActivityCreate() {
    }

    @Override
    public void initComponent() {
        mContext = this;
        listView_log = (ListView) findViewById(R.id.listView);
        usernone = (TextView) findViewById(R.id.usernone);

        logdata = new ArrayList<WorkLogPo>();
        tv_countTime = (TextView) findViewById(R.id.tv_counttiem);
    }

    /**
     * Must run after initComponent, which looks up listView_log; the adapter reads logdata at each
     * call, so entries added later appear once notifyDataSetChanged runs.
     */
    private void initListView() {
        listView_log.setVisibility(View.VISIBLE);
        mAdapter = new ListAdapter();
        listView_log.setAdapter(mAdapter);
    }

    @Override
    public void onContextCastException(Exception e) {
    }

    public void back(View v) {
        finish();
        // Passing 0 as the enter animation leaves the returning screen without an animation while
        // this one slides out to the right.
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    protected void toast() {
        Toast.makeText(this, R.string.network_signal_bad, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceiveMessage(Document message) {
        Element root = message.getDocumentElement();

        // The td attribute of the root element selects the reply kind; values other than the two
        // handled here are ignored.
        String todo = root.getAttribute("td");
        if (todo.equals("RobotWorkTime")) {
            // val must be a decimal integer, or Integer.valueOf throws NumberFormatException,
            // which this method does not catch.
            countTime = Integer.valueOf(root.getAttribute("val"));
            Message message1 = handler.obtainMessage();
            message1.what = 35;
            handler.sendMessage(message1);
        }
        if (todo.equals("Log")) {
            WorkLogPo po = new WorkLogPo();
            String logEvt = root.getAttribute("evt");
            String date = root.getAttribute("time");
            po.setDate(date);
            // date2TimeStamp returns "" when time does not match the pattern, and parseInt then
            // throws, so the entry is not added.
            String time = date2TimeStamp(date, "yyyy-MM-dd HH:mm");
            po.setEvt(logEvt);
            po.setTime(Integer.parseInt(time));
            logdata.add(po);

            Collections.sort(logdata, comparator);
            mAdapter.notifyDataSetChanged();
            if (logdata != null && logdata.size() > 0) {
                usernone.setVisibility(View.GONE);
            } else {
                usernone.setVisibility(View.VISIBLE);
            }
        }
    }

    // newest entries first
    Comparator<WorkLogPo> comparator = new Comparator<WorkLogPo>() {

        @Override
        public int compare(WorkLogPo lhs, WorkLogPo rhs) {
            // Larger timestamps sort first; ties return 0, and because Collections.sort is stable,
            // entries with the same minute keep the order in which they arrived.
            if (lhs.getTime() > rhs.getTime()) {
                return -1;
            } else if (lhs.getTime() == rhs.getTime()) {
                return 0;
            }
            return 1;
        }
    };

    class ListAdapter extends BaseAdapter {
        class ViewHold {
            TextView textView;
        }

        @Override
        public int getCount() {
            // Returns 0 for an empty or null list, so getView is never asked for a row.
            if (logdata != null && logdata.size() > 0)
                return logdata.size();
            return 0;

        }

        @Override
        public Object getItem(int position) {
            return logdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold holder;
            if (convertView == null) {
                // 刚载入初始化
                convertView = LinearLayout.inflate(WorkLogActivity.this, R.layout.unibot_marvel_item_log, null);
                holder = new ViewHold();

                holder.textView = (TextView) convertView.findViewById(R.id.logtext);

                convertView.setTag(holder);
            } else {
                // 重复使用View，取得绑定的Holder，切免除初始化资源
                holder = (ViewHold) convertView.getTag();
            }
            String s = "";

            WorkLogPo logipo = logdata.get(position);
            // This runs before the try block below, so a date without a space, or with fewer than
            // three date parts or two time parts, throws out of getView instead of falling back to
            // the time-only text.
            String time = dateToTime(logipo.getDate()) + " " + formateTime(logipo.getDate());
            try {
                // evt indexes the unibot_work_log array. A non-numeric or out-of-range value is
                // caught here, and the row then shows only the time.
                String[] work_title = mContext.getResources().getStringArray(R.array.unibot_work_log);
                s = work_title[Integer.parseInt(logipo.getEvt())];
                holder.textView.setText(time + " " + s);
            } catch (Exception e) {
                e.printStackTrace();
                holder.textView.setText(time);
            }

            return convertView;
        }
    }

    /**
     * Parses with SimpleDateFormat in the default locale and time zone and divides epoch
     * milliseconds by 1000, so 90,061,500 ms gives "90061"; any failure, including null input, is
     * caught and "" is returned.
     */
    public static String date2TimeStamp(String date_str, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return String.valueOf(sdf.parse(date_str).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the part before the first space, splits it on "-" and appends the localized year,
     * month and day suffixes to the three parts as they are; unlike formateTime, no zero padding
     * is added.
     */
    private String dateToTime(String dateTamp) {
        String date = dateTamp.split(" ")[0];
        String[] dateNum = date.split("-");
        String dateY = dateNum[0];
        String dateMonth = dateNum[1];
        String dateD = dateNum[2];
        return dateY + getString(R.string.str_year) + dateMonth + getString(R.string.str_month) + dateD + getString(R.string.str_day);
    }

    /**
     * Takes the part after the first space, splits it on ":" and pads a single-digit hour or
     * minute, so "9:5" becomes "09:05"; any seconds part is dropped.
     */
    private String formateTime(String dateTamp) {
        String time = dateTamp.split(" ")[1];
        String[] timeNum = time.split(":");
        String h = timeNum[0];
        String m = timeNum[1];
        if (1 == h.length()) h = "0" + h;
        if (1 == m.length()) m = "0" + m;
        return h + ":" + m;
    }


    private List<String> getData() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
