/*
 * Shows a robot's working time and its work log, both fetched from the device each time the screen
 * starts. onStart clears the list and schedules two delayed timer tasks that post messages 34 and
 * 32 to the handler, which then sends device commands 216 and 31 on the main thread. Replies
 * arrive in onReceiveMessage(Document). A "RobotWorkTime" reply stores the minute count and posts
 * message 35 to redraw the time. Each "Log" reply adds one formatted line to logdata, which the
 * adapter reads, and posts 33 to switch between the list tip and the empty-log text.
 */
package com.elnolor.ecosphere.anbot.ui.cleansinglesetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.manager.device.CleanRecord;
import com.elnolor.ecosphere.util.LogUtil;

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

/**
 * @ClassName: WorkLogActivity
 * @Description:
 *               工作日志
 */
public class WorkLogActivity extends CommonActivity {
    
    private TextView tvTimeTips;
    /**
     * Worked time in minutes as reported by the device; it stays 0 until the first reply, so
     * onCreate first shows the zero value.
     */
    private int countTime;
    private TextView tv_countTime;
    private TextView tips;
    private ListView listView_log;
    private ListAdapter mAdapter;
    private Context mContext;
    private TextView usernone;
    /**
     * Lines shown by the list, each in the form "yyyy-MM-dd HH:mm <event text>", kept sorted
     * newest first.
     */
    private List<String> logdata;
    private Timer timer;
    private SharedPreferences mSharedPreferences;
    private TimerTask getLogTask;
    private TimerTask getLogTimer;
    private Set<String> records = new HashSet<String>();
    private ArrayList<CleanRecord> cleanRecords = new ArrayList<CleanRecord>();
    private final String LOG_TAG = "WorkLog_dg726Activity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.the_log02);
        initComponent();
        initListView();
        tvTimeTips.setText(getString(R.string.worked_time));
        tv_countTime.setText(getEasyReadTime(countTime), TextView.BufferType.SPANNABLE);
    }
    
    /**
     * Splits a minute count into years, months, days, hours and minutes using fixed sizes of 60,
     * 1440 (one day), 43200 (30 days) and 518400 (12 such months), and shows units only from the
     * largest needed down. For example, 1500 gives 1500 / 1440 = 1 day, and the 60 left over give
     * 1 hour and 0 minutes. A negative value falls into the first branch and shows as plain
     * minutes.
     */
    private SpannableString getEasyReadTime(int timer){
        String tips = "";
        if(timer < 60){
            tips = timer + " " + getString(R.string.minute);
        }
        else if(timer >= 60 && timer < 1440) {
            tips = timer / 60 + getString(R.string.hour)  + timer % 60 + " " + getString(R.string.minute);
            
        }else if(timer >= 1440 && timer < 43200){
        	tips = timer / 1440 + getString(R.string.day) + 
        			(timer % 1440) / 60 + getString(R.string.hour) +
        			((timer % 1440) % 60) + " " + getString(R.string.minute);
            
        } else if(timer >= 43200 && timer < 518400){
        	tips = timer / 43200 + getString(R.string.month) + 
        			(timer % 43200) / 1440 + getString(R.string.day) +
        			((timer % 43200) % 1440) / 60 + getString(R.string.hour)  + 
        			((timer % 43200) % 1440) % 60 + " " + getString(R.string.minute);
            
        }else if(timer >= 518400){
        	tips = timer / 518400 + getString(R.string.year) + 
        			(timer % 518400) / 43200 + getString(R.string.month) + 
        			((timer % 518400) % 43200) / 1440 + getString(R.string.day) +
        			(((timer % 518400) % 43200) % 1440) / 60 + getString(R.string.hour) +
        			(((timer % 518400) % 43200) % 1440) % 60 + " " + getString(R.string.minute);
            
        }
        // Each character gets its own span, digits the large style and every other character the
        // normal style, so the numbers stand out from the unit words.
        SpannableString ss = new SpannableString(tips);
        for(int i = 0; i < ss.length(); i++){
            char c = ss.charAt(i);
            if(Character.isDigit(c)){ // 判断字符是否是数字
                ss.setSpan(new TextAppearanceSpan(this, R.style.style_font_large), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体样式
            } else{
                ss.setSpan(new TextAppearanceSpan(this, R.style.style_font_normal), i, i + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体样式
            }
        }
        return ss;
    }
    
    @Override
    protected int getLayoutId(){
        return 0;
    }
    
    @Override
    protected void onAfterActivityCreate(){};
    
    @Override
    public void onContextCastException(Exception e){
        
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        // Entries from an earlier visit are dropped because the whole log is requested from the
        // device again below.
        logdata.clear();
        mAdapter.notifyDataSetChanged();
        // A new Timer is needed on each start because onStop cancels the old one, and a cancelled
        // Timer cannot schedule again.
        timer = new Timer();
        // Timer tasks run on the timer thread, so they only post a message, and the command itself
        // is sent from the handler on the main thread.
        getLogTask = new TimerTask() {
            @Override
            public void run(){
                Message msg = new Message();
                msg.what = 32;
                handler.sendMessage(msg);
            }
        };
        getLogTimer = new TimerTask() {
            @Override
            public void run(){
                Message msg = new Message();
                msg.what = 34;
                handler.sendMessage(msg);
            }
        };
        // The task posting 34 fires at 200 ms and the one posting 32 at 300 ms, so the command
        // with code 216 goes out before the one with 31.
        timer.schedule(getLogTask, 300);
        timer.schedule(getLogTimer, 200);
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        if(atombotManager == null) getLogTask.cancel();
        if(getLogTimer != null){
            getLogTimer.cancel();
        }
        // Cancelling the timer drops any task that has not run yet, and purge removes them from
        // its queue.
        timer.cancel();
        timer.purge();
    }
    
    @Override
    public void initComponent(){
        mContext = this;
        tvTimeTips = (TextView)findViewById(R.id.tvTimeTips);
        tips = (TextView)findViewById(R.id.tips);
        listView_log = (ListView)findViewById(R.id.listView);
        usernone = (TextView)findViewById(R.id.usernone);
        logdata = new ArrayList<String>();
        tv_countTime = (TextView)findViewById(R.id.tv_counttiem);
    }
    
    private void initListView(){
        listView_log.setVisibility(View.VISIBLE);
        mAdapter = new ListAdapter();
        listView_log.setAdapter(mAdapter);
    }
    
    /**
     * Adapter with one text row per logdata entry; it reads the list directly, so every change to
     * logdata must be followed by notifyDataSetChanged.
     */
    class ListAdapter extends BaseAdapter {
        
        @Override
        public int getCount(){
            // Returns 0 for a null or empty list, which leaves the list blank.
            if(logdata != null && logdata.size() > 0) return logdata.size();
            return 0;
        }
        
        @Override
        public Object getItem(int position){
            return logdata.get(position);
        }
        
        @Override
        public long getItemId(int position){
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHold viewHold = null;
            // A recycled row carries its ViewHold in the tag, so the text view lookup runs only
            // when a row is first inflated.
            if(convertView == null){
                convertView = LinearLayout.inflate(WorkLogActivity.this, R.layout.marvel_item_log, null);
                viewHold = new ViewHold();
                viewHold.textView = (TextView)convertView.findViewById(R.id.logtext);
                convertView.setTag(viewHold);
            } else{
                viewHold = (ViewHold)convertView.getTag();
            }
            viewHold.textView.setText(logdata.get(position));
            return convertView;
        }
        
        class ViewHold {
            TextView textView;// 日志
        }
    }
    
    /**
     * Closes the screen with no enter animation while the log slides out to the right; the View
     * parameter lets it be bound as a click handler.
     */
    public void back(View v){
        finish();
        overridePendingTransition(0x0, android.R.anim.slide_out_right);
    }
    
    /**
     * Runs on the main thread; every view change and device command of this screen passes through
     * it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 32:
                    // Builds the command with code 31 and an empty first argument; a send failure
                    // is only printed, and no retry is made.
                    DeviceInfoDocument doc = new DeviceInfoDocument("", 31);
                    try{
                        sendCommand(doc.doc);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                
                case 33:
                    mAdapter.notifyDataSetChanged();
                    // A non-empty log shows the tips text; otherwise the empty-log text is shown
                    // in its place.
                    if(logdata != null && logdata.size() > 0){
                        tips.setVisibility(View.VISIBLE);
                        usernone.setVisibility(View.GONE);
                    } else{
                        usernone.setVisibility(View.VISIBLE);
                        tips.setVisibility(View.GONE);
                    }
                    break;
                
                case 34:
                    // Sends the command with code 216 in the same way, and failures are likewise
                    // only printed.
                    DeviceInfoDocument doc2 = new DeviceInfoDocument("", 216);
                    try{
                        sendCommand(doc2.doc);
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                
                case 35:
                	// Redraws the time from countTime, which onReceiveMessage set before posting
                	// this message.
                	tvTimeTips.setText(getString(R.string.worked_time));
                    tv_countTime.setText(getEasyReadTime(countTime), TextView.BufferType.SPANNABLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    @Override
    public void onReceiveMessage(String type, Document curdoc){
        
    }
    
    /**
     * The list is told of a new entry at once; the other UI changes from a reply are posted to the
     * handler.
     */
    @Override
    public void onReceiveMessage(Document curdoc){
    	LogUtil.i("WorkLogActivityonReceiveMessage",toStringFromDoc(curdoc));
        Element rootElement = curdoc.getDocumentElement();
        // The td attribute names the kind of reply; any reply other than the two handled below is
        // only logged.
        String getKey = rootElement.getAttribute("td");// 接受返回key 值
        if(getKey.equals("RobotWorkTime")){
            // A val that is not an integer makes valueOf throw, and the time display is then not
            // refreshed.
            countTime = Integer.valueOf(rootElement.getAttribute("val"));
            Message msg = handler.obtainMessage();
            msg.what = 35;
            handler.sendMessage(msg);
        }
        if(getKey.equals("Log")){
            String event = rootElement.getAttribute("evt");
            String time = rootElement.getAttribute("time");
            String date = dateToTime(time);
            String atime = formateTime(time);
            // evt is an index into the work_log string array; a value that is not a number or is
            // out of range throws before the entry is added.
            String cycleModel = getResources().getStringArray(R.array.work_log)[Integer
                    .parseInt(event)];
            String alltime = date + " " + atime;
            logdata.add(alltime + " " + cycleModel);
            // Reverse string order puts the newest entry first because month, day, hour and minute
            // are zero-padded, so "2016-03-05 09:07" sorts above "2016-03-04 23:59". This holds
            // while all years have the same number of digits.
            Collections.sort(logdata, new Comparator<String>() {
                
                @Override
                public int compare(String lhs, String rhs){
                    return rhs.compareTo(lhs);
                }
                
            });
            mAdapter.notifyDataSetChanged();
            Message msg = handler.obtainMessage();
            msg.what = 33;
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Takes the date part before the first space and zero-pads a single-digit month and day, so
     * "2016-3-5 9:7" gives "2016-03-05". A date with fewer than three dash-separated parts throws.
     */
    private String dateToTime(String dates){
        String[] date = dates.split(" ")[0].split("-");
        String year = date[0];
        String month = date[1];
        String day = date[2];
        
        if(month != null && !TextUtils.isEmpty(month) && month.length() < 2) month = "0" + month;
        if(day != null && !TextUtils.isEmpty(day) && day.length() < 2) day = "0" + day;
        return year + "-" + month + "-" + day;
    }
    
    /**
     * Takes the part after the first space and keeps its first two colon-separated fields, each
     * zero-padded, so "2016-3-5 9:7" gives "09:07". A string with no space or no colon there
     * throws.
     */
    private String formateTime(String dates){
        String[] time = dates.split(" ")[1].split(":");
        String hour = time[0];
        String second = time[1];
        if(1 == hour.length()){
            hour = "0" + hour;
        }
        if(1 == second.length()){
            second = "0" + second;
        }
        return hour + ":" + second;
    }
    
    private List<String> getData(){
        return null;
    }
}
