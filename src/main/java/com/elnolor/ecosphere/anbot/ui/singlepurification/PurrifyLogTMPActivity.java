/*
 * Shows one air purifier's work history in two forms: a list of start and finish log entries with
 * the newest first, and above it a curve with one air-quality point per day. onCreate works out
 * the device jid, builds the views, and then requests the first page of start logs and of finished
 * logs. Each response appends its entries to its own source list and to the shared list behind the
 * adapter. It then reduces the source list to one point per day, recomputes the span of days and
 * the chart width, and passes both point lists to the chart view to redraw. Scrolling to the
 * bottom asks for more pages, starting from the last timestamps received.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.PurifyLog;
import com.elnolor.lib_iot_client.PurifyLogsListener;
import com.elnolor.lib_iot_client.robot.PurifyDataUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 空气净化器使用记录
 */
public class PurrifyLogTMPActivity extends SinglepurificationBaseActivity implements AbsListView.OnScrollListener {

    private final String LOG_TAG = "hjy-PurrifyMainActivity";
    /**
     * Empty-state view. The responses, the error callbacks and the adapter's setData all toggle
     * it.
     */
    RelativeLayout relativeLayout;

    /**
     * Device address. The requests pass only the part before '@', so by then it must be non-null
     * and contain '@'.
     */
    String jid;
    Device device;

    /**
     * Raw entries for each kind, appended page after page and never cleared. Each per-day rebuild
     * therefore walks every page loaded so far.
     */
    private List<PurifyListDataPo> startPurifyListData, purifyFinishedListData;
    /**
     * One point per day for finished logs, holding the lowest air-quality value of that day. It is
     * handed to the chart by reference, and the chart trims it to 30 entries.
     */
    private List<PurifyListDataPoint> purifyFinishedPointListData;
    /**
     * Whichever point list is longer; CalculateView takes the day range from it.
     */
    private List<PurifyListDataPoint> list;

    /**
     * One point per day for start logs, holding the highest air-quality value of that day.
     */
    private List<PurifyListDataPoint> startPurifyPointListDatas;
    /**
     * Days on the chart's x-axis, one column per day. CalculateView recomputes it and onDraw reads
     * it.
     */
    List<Date> listDate = new ArrayList<Date>();

    private RelativeLayout layout, rl_coordinate_axis;
    AirQualityCurve curve;

    /**
     * The yyyy/MM/dd day being aggregated: 1 for start logs and 2 for finished logs.
     */
    String recordPoint1, recordPoint2;

    ListView lv_records;
    View footerView;

    /**
     * Batch that the finished-log listener builds from one response before merging it into data.
     * The start-log listener keeps its own field with the same name.
     */
    private List<PurifyListDataPo> tmp;
    ProgressBar progressBar;

    boolean isonDestroy = false;

    myListViewAdapter adapter;
    /**
     * Orders entries by timestamp, largest first, so the list shows the newest entry at the top.
     */
    Comparator<PurifyListDataPo> comparator;  // 比较器

    /**
     * Set by onScroll when the last row is in view. onScrollStateChanged reads it to decide
     * whether to load more.
     */
    boolean isBottom;
    /**
     * Start and finished entries merged and sorted newest first. After setData the adapter holds
     * this same list, so later additions reach it.
     */
    private List<PurifyListDataPo> data;

    private PurifyDataUtil unibotPurify;
    /**
     * Scratch values for the day being aggregated. Both kinds share it, which is why
     * purifyPointListConduct locks the activity and clears it on entry.
     */
    private List<Integer> pointList = new ArrayList<>();

    private ExecutorService fixedThreadPool;

    //dpi
    private int density;
    ThinnerDeebotTilteView thinnerDeebotTilteView;
    /**
     * Stays true until a response or error arrives or the activity is destroyed. The 30-second
     * timer in initView shows the failure dialog only while it is still true.
     */
    private boolean isShowHint = true;
    /**
     * Timestamp of the last request of each kind. Both start at 111 so that the first request,
     * made with ts 0, is not dropped by the equality guards.
     */
    private long startTs = 111L,endTs = 111L;


    /**
     * Formats a millisecond timestamp as a date, using the pattern held in the date string
     * resource.
     */
    private String getDate(long ts) {
        Date date = new Date(ts);
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.date));
        return format.format(date);
    }

    /**
     * Formats a timestamp as 24-hour hours and minutes, such as 14:05.
     */
    private String getTime(long ts) {
        Date date = new Date(ts);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.combinerobot_activity_purrify_log_tmp);
        // The device arrives as a serializable extra under the key data. Without it, jid stays
        // null.
        device = (Device) getIntent().getSerializableExtra("data");
        unibotPurify = new PurifyDataUtil(this);
        // Takes the inner device's jid first and falls back to the private data's jid when that
        // one is empty.
        if (device != null){
            if (device.getDevice() != null){
                jid = device.getDevice().getJid();
            }
            if (TextUtils.isEmpty(jid) && device.getPrivateData() != null){
                jid = device.getPrivateData().getJid();
            }
        }
        // A group device, when present, replaces the jid. This happens only if one of the lookups
        // above already found a non-empty jid.
        if (device != null && !TextUtils.isEmpty(jid) && device.getPrivateData() != null && device.getPrivateData().getGroupDevice() != null){
            jid = device.getPrivateData().getGroupDevice().getJid();
            jid = device.getPrivateData().getGroupDevice().getJid();
        }
        thinnerDeebotTilteView = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
        //获取dpi
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // densityDpi scales the chart size. For example, 480 dpi gives a chart height of 240 * 480
        // / 160 = 720 px.
        density = dm.densityDpi;
        // The views must exist before the first requests, because the callbacks touch the progress
        // bar, the empty view, the adapter and the chart.
        initView();
        // ts 0 requests the first page of each kind. Both requests run side by side and their
        // responses can arrive in either order.
        this.getStartLogData(0);
        this.getEndLogData(0);
        fixedThreadPool = Executors. newFixedThreadPool(2);
    }


    /**
     * Creates the data lists and the list view with its loading footer and scroll listener. It
     * also sets up the empty view, a 30-second timeout for the progress bar, and the chart view,
     * added to its layout at an initial width of 30 day columns.
     */
    private void initView() {
        startPurifyListData = new ArrayList<PurifyListDataPo>();
        purifyFinishedListData = new ArrayList<PurifyListDataPo>();
        purifyFinishedPointListData = new ArrayList<PurifyListDataPoint>();
        startPurifyPointListDatas = new ArrayList<PurifyListDataPoint>();
        data = new ArrayList<PurifyListDataPo>();
        /**
         * 比较器
         */
        comparator = new Comparator<PurifyListDataPo>() {
            @Override
            public int compare(PurifyListDataPo lhs, PurifyListDataPo rhs) {
                // Returns 1 when lhs is older, so larger timestamps sort first. Equal timestamps
                // keep their current relative order, because Collections.sort is stable.
                if (lhs.getTs() < rhs.getTs()) {
                    return 1;
                } else if (lhs.getTs() == rhs.getTs()) {
                    return 0;
                } else if (lhs.getTs() > rhs.getTs()) {
                    return -1;
                }
                return 0;
            }
        };


        lv_records = (ListView) findViewById(R.id.lv_records);
        /*ListView底部布局*/
        footerView = LayoutInflater.from(PurrifyLogTMPActivity.this).inflate(R.layout.listview_footer, null);
        // Stays attached until a finished-log response comes back with no entries; that response
        // removes it.
        lv_records.addFooterView(footerView);
        lv_records.setOnScrollListener(this);
        lv_records.setFooterDividersEnabled(false);
        rl_coordinate_axis = (RelativeLayout) findViewById(R.id.rl_coordinate_axis);
        adapter = new myListViewAdapter();
        lv_records.setAdapter(adapter);
        progressBar = ((ProgressBar) findViewById(R.id.progressBar4));
        // After 30 seconds the spinner is hidden no matter what. The failure dialog appears only
        // if no callback has cleared isShowHint by then.
        lv_records.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                if (isShowHint){
                    showDialogTip(getString(R.string.get_list_failed), getString(R.string.i_see));
                }
            }
        }, 30 * 1000);
        relativeLayout = (RelativeLayout) findViewById(R.id.rl_no_record);
        layout = (RelativeLayout) findViewById(R.id.Air_quality_situation_curve_layout);
        curve = new AirQualityCurve(this);
        // Integer arithmetic gives the width of one day column, then multiplies by 30 days. At 480
        // dpi: 2480 * 480 / 320 = 3720, then / 30 = 124 px per day, so 3720 px in all.
        // CalculateView later replaces 30 with the real number of days.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2480 * density / 320 / 30 * 30, 240 * density / 160);

        layout.addView(curve, params);
    }

    /**
     * 获取开始工作日志
     */
    private void getStartLogData(long ts){
        // Drops a request with the same timestamp as the previous start-log request, so repeated
        // bottom-of-list scroll events do not fetch the same page twice.
        if (this.startTs == ts){
            return;
        }
        this.startTs = ts;
       // The part of jid before '@' identifies the device. ts is 0 for the first page and
       // otherwise the timestamp of the last start entry received.
       unibotPurify.GetPurifyStartLogs(jid.substring(0,jid.indexOf("@")), IOTDeviceType.ECO_DEVICE_unibot_purify_x1, 0, ts, false, 50, new PurifyLogsListener() {
           // Starts out null on every call, because each call creates a new listener.
           private List<PurifyListDataPo> tmp;
            @Override
            public void onResponse(ArrayList<PurifyLog> logs) {
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }

                // Any answer, even an empty one, stops the pending timeout dialog.
                isShowHint = false;
                if (tmp == null){
                    tmp = new ArrayList<PurifyListDataPo>();
                }else {
                    tmp.clear();
                }
                // The empty view follows only this page's size here; adapter.setData below resets
                // it from the merged list.
                if (logs.size() > 0){
                    relativeLayout.setVisibility(View.GONE);
                }else {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < logs.size(); i++) {
                    PurifyListDataPo purifyListDataPo = new PurifyListDataPo();
                    purifyListDataPo.setK(logs.get(i).key);
                    purifyListDataPo.setTs(logs.get(i).ts);
                    // Values are stored as a comma string: index 2 is air quality and index 3 is
                    // the duration in seconds. The day aggregation and the list rows split the
                    // string at those indexes.
                    purifyListDataPo.setV("0,0," + logs.get(i).purifyLogDetail.airQuality + "," + logs.get(i).purifyLogDetail.LastSeconds);
                    // Appended to the full start list, so the per-day points are rebuilt over
                    // every page loaded so far.
                    startPurifyListData.add(purifyListDataPo);
                    tmp.add(purifyListDataPo);
                }
                // Order matters. The points are rebuilt first, CalculateView then derives the days
                // from them, and the chart redraws; only then is the batch merged and sorted into
                // the list. An exception in any step skips the steps after it.
                try {
                    purifyPointListConduct("StartPurifyListData");
                    CalculateView();
                    curve.startOnDraw(startPurifyPointListDatas, purifyFinishedPointListData);
                    data.addAll(tmp);
                    Collections.sort(data, comparator);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onErr(int ret, String msg) {
                // On error the empty view appears only if nothing has been loaded yet.
                if (data.isEmpty()) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }
                isShowHint = false;
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }


            }
        });

    }

    /**
     * 获取净化完成日志
     */
    public void getEndLogData(long ts){
        // Same guard as for start logs, but tracked separately through endTs.
        if (this.endTs == ts){
            return;
        }
        this.endTs = ts;


         // Same request as for start logs, but for finished logs. ts is the timestamp of the last
         // finished entry received, or 0.
         unibotPurify.GetPurifyFinishedLogs(jid.substring(0,jid.indexOf("@")), IOTDeviceType.ECO_DEVICE_unibot_purify_x1, 0, ts, false, 50, new PurifyLogsListener() {
            @Override
            public void onResponse(ArrayList<PurifyLog> logs) {
                isShowHint = false;
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
                if (tmp == null){
                    tmp = new ArrayList<PurifyListDataPo>();
                }else {
                    tmp.clear();
                }
                // An empty page removes and hides the loading footer.
                if (logs.size() == 0) {
                    lv_records.removeFooterView(footerView);
                    footerView.setVisibility(View.GONE);
                }
                if (logs.size() > 0){
                    relativeLayout.setVisibility(View.GONE);
                }else {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < logs.size(); i++) {
                    PurifyListDataPo purifyListDataPo = new PurifyListDataPo();
                    purifyListDataPo.setK(logs.get(i).key);
                    purifyListDataPo.setTs(logs.get(i).ts);
                    purifyListDataPo.setV("0,0," + logs.get(i).purifyLogDetail.airQuality + "," + logs.get(i).purifyLogDetail.LastSeconds);
                    // Appended to the full finished list, which is aggregated again in full just
                    // below.
                    purifyFinishedListData.add(purifyListDataPo);
                    tmp.add(purifyListDataPo);
                }
                try {
                    // Only the finished points are rebuilt here. The start points keep their last
                    // state, and both sets are redrawn together.
                    purifyPointListConduct("PurifyFinished");

                    CalculateView();
                    curve.startOnDraw(startPurifyPointListDatas, purifyFinishedPointListData);

                    // Every response adds only its own batch, so the merged list grows by exactly
                    // one page per answer before it is sorted again.
                    data.addAll(tmp);
                    Collections.sort(data, comparator);
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onErr(int ret, String msg) {
                if (data.isEmpty()) {
                    relativeLayout.setVisibility(View.VISIBLE);
                }

                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
                isShowHint = false;

            }
        });


    }


    /**
     * 把从服务器拿到的数据处理成可展示的性质（净化完成取一天中的最小值，开始工作取一天中的最大值）
     */
    private void purifyPointListConduct(String plantPurify) {
        // Locks the activity because pointList and the day markers are shared state. Each branch
        // walks its whole source list in order and emits one point per run of entries with the
        // same yyyy/MM/dd day, so a day's entries must be adjacent. A branch does nothing when its
        // source list is empty. Each point keeps the key of its day's last entry.
        synchronized (PurrifyLogTMPActivity.this) {
            pointList.clear();
            String date;

            // Finished logs keep the lowest air-quality value per day. Example with A 40, A 30, B
            // 50: x=0 adds a provisional point A 40. x=1 removes it and collects 40 and 30. x=2
            // changes day and emits A 30, then, being the last entry, also emits B 50.
            if ("PurifyFinished".equals(plantPurify)) {
                if (purifyFinishedListData == null || purifyFinishedListData.size() <= 0) {} else {
                    purifyFinishedPointListData.clear();
                    for (int x = 0; x < purifyFinishedListData.size(); x++) {
                        PurifyListDataPo purifyFinishedListDataPoTemp = purifyFinishedListData.get(x);
                        Date date1 = new Date(purifyFinishedListDataPoTemp.getTs());
                        date = new SimpleDateFormat("yyyy/MM/dd").format(date1);
                        PurifyListDataPoint purifyListDataPoint = new PurifyListDataPoint();
                        // The first entry is added at once as a provisional point, so a list with
                        // one entry still yields a point.
                        if (x == 0) {
                            recordPoint2 = date;
                            purifyListDataPoint.setDate(date);
                            purifyListDataPoint.setK(purifyFinishedListDataPoTemp.getK());
                            pointList.add(Integer.parseInt(purifyFinishedListDataPoTemp.getV().split(",")[2]));
                            int min = Collections.min(pointList);
                            purifyListDataPoint.setPoint(min);
                            purifyFinishedPointListData.add(purifyListDataPoint);
                        } else if (recordPoint2.equals(date)) {
                            if (x == 1) {
                                purifyFinishedPointListData.remove(0);
                            }
                            pointList.add(Integer.parseInt(purifyFinishedListDataPoTemp.getV().split(",")[2]));
                            if (x == purifyFinishedListData.size() - 1) {
                                purifyListDataPoint.setDate(recordPoint2);
                                // Despite its name, max holds the lowest value of the day.
                                int max = Collections.min(pointList);
                                purifyListDataPoint.setPoint(max);
                                purifyListDataPoint.setK(purifyFinishedListData.get(x).getK());
                                purifyFinishedPointListData.add(purifyListDataPoint);
                                pointList.clear();
                            }
                        } else { // 换日
                            // A day change after the first two entries emits the finished day,
                            // using the previous entry's key. Collection then restarts from this
                            // entry, which is emitted at once if it is the last one.
                            if (x != 1) {
                                purifyListDataPoint.setDate(recordPoint2);
                                int max = Collections.min(pointList);
                                purifyListDataPoint.setPoint(max);
                                purifyListDataPoint.setK(purifyFinishedListData.get(x - 1).getK());
                                purifyFinishedPointListData.add(purifyListDataPoint);
                                pointList.clear(); // 清数据
                                pointList.add(Integer.parseInt(purifyFinishedListData.get(x).getV().split(
                                        ",")[2]));
                                recordPoint2 = date;
                                if (x == purifyFinishedListData.size() - 1) {
                                    PurifyListDataPoint purifyListDataPoint1 = new PurifyListDataPoint();
                                    purifyListDataPoint1.setDate(recordPoint2);
                                    int max1 = Collections.min(pointList);
                                    purifyListDataPoint1.setPoint(max1);
                                    purifyListDataPoint1.setK(purifyFinishedListData.get(x).getK());
                                    purifyFinishedPointListData.add(purifyListDataPoint1);
                                    pointList.clear(); // 清数据
                                }

                            } else {
                                // A day change at x=1 leaves the first day's provisional point as
                                // it is and restarts collection with this entry.
                                recordPoint2 = date;
                                pointList.clear();
                                pointList.add(Integer.parseInt(purifyFinishedListDataPoTemp.getV().split(",")[2]));
                                if (x == purifyFinishedListData.size() - 1) {
                                    purifyListDataPoint.setDate(recordPoint2);
                                    purifyListDataPoint.setPoint(Collections.min(pointList));
                                    purifyListDataPoint.setK(purifyFinishedListDataPoTemp.getK());
                                    purifyFinishedPointListData.add(purifyListDataPoint);
                                    pointList.clear();
                                }
                            }
                        }
                    }
                }
            } else {
                // Start logs follow the same walk but keep the highest air-quality value per day.
                // With A 40, A 30, B 50 the result is A 40 and B 50.
                if (startPurifyListData == null || startPurifyListData.size() <= 0) {} else {
                    startPurifyPointListDatas.clear();
                    for (int x = 0; x < startPurifyListData.size(); x++) {
                        PurifyListDataPo temp = startPurifyListData.get(x);
                        Date date1 = new Date(temp.getTs());
                        date = new SimpleDateFormat("yyyy/MM/dd").format(date1);
                        PurifyListDataPoint purifyListDataPoint = new PurifyListDataPoint();
                        if (x == 0) {
                            recordPoint1 = date;
                            purifyListDataPoint.setDate(date);
                            purifyListDataPoint.setK(temp.getK());
                            pointList.add(Integer.parseInt(temp.getV().split(",")[2]));
                            int max = Collections.max(pointList);
                            purifyListDataPoint.setPoint(max);
                            startPurifyPointListDatas.add(purifyListDataPoint);
                        } else if (recordPoint1.equals(date)) {
                            if (x == 1) {
                                startPurifyPointListDatas.remove(0);
                            }
                            pointList.add(Integer.parseInt(temp.getV().split(",")[2]));
                            if (x == startPurifyListData.size() - 1) {
                                purifyListDataPoint.setDate(recordPoint1);
                                int max = Collections.max(pointList);
                                purifyListDataPoint.setPoint(max);
                                purifyListDataPoint.setK(startPurifyListData.get(x).getK());
                                startPurifyPointListDatas.add(purifyListDataPoint);
                                pointList.clear();
                            }
                        } else { // 换日
                            // When the day already changes at x == 1, the single point from x=0
                            // stays in the list and a new collection starts with this entry.
                            if (x != 1) {
                                // Emits the finished day with the previous entry's key, then
                                // begins the new day from this entry.
                                purifyListDataPoint.setDate(recordPoint1);
                                int max = Collections.max(pointList);
                                purifyListDataPoint.setPoint(max);
                                purifyListDataPoint.setK(startPurifyListData.get(x - 1).getK());
                                startPurifyPointListDatas.add(purifyListDataPoint);
                                pointList.clear(); // 清数据
                                pointList.add(Integer.parseInt(startPurifyListData.get(x).getV().split(",")[2]));
                                recordPoint1 = date;
                                if (x == startPurifyListData.size() - 1) {
                                    PurifyListDataPoint purifyListDataPoint1 = new PurifyListDataPoint();
                                    purifyListDataPoint1.setDate(recordPoint1);
                                    int max2 = Collections.max(pointList);
                                    purifyListDataPoint1.setPoint(max2);
                                    purifyListDataPoint1.setK(startPurifyListData.get(x).getK());
                                    startPurifyPointListDatas.add(purifyListDataPoint1);
                                }
                            } else {
                                recordPoint1 = date;
                                pointList.clear();
                                pointList.add(Integer.parseInt(temp.getV().split(",")[2]));
                                if (x == startPurifyListData.size() - 1) {
                                    purifyListDataPoint.setDate(recordPoint1);
                                    purifyListDataPoint.setPoint(Collections.max(pointList));
                                    purifyListDataPoint.setK(temp.getK());
                                    startPurifyPointListDatas.add(purifyListDataPoint);
                                    pointList.clear();
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Closes the screen with no enter animation and a slide-to-the-right exit.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Shows the merged entries, one row per entry. Row views are reused through a holder stored in
     * each view's tag.
     */
    class myListViewAdapter extends BaseAdapter { //实现自定义adapter
        List<PurifyListDataPo> datas = new ArrayList<PurifyListDataPo>();

        /**
         * Keeps the given list by reference, so later additions show after notifyDataSetChanged.
         * It also shows the empty view when the list is empty and hides it otherwise.
         */
        public void setData(List<PurifyListDataPo> datas){
            this.datas = datas;
            if (datas.size() > 0){
                relativeLayout.setVisibility(View.GONE);
            }else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {

            if (datas != null) {
                return datas.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) { //获取view的方法
            final ViewHold viewHold;
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(PurrifyLogTMPActivity.this).inflate(R.layout.purrify_listview_item, null);
                viewHold.textDate = (TextView) convertView.findViewById(R.id.tv_data);
                viewHold.textContent = (TextView) convertView.findViewById(com.elnolor.utils.R.id.tv_content);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // Rows whose key is StartPurify show the start time. Every other key is shown as a
            // finished entry with its duration.
            if ("StartPurify".equals(datas.get(i).getK())) {
                viewHold.textDate.setText(getDate(datas.get(i).getTs()));
                viewHold.textContent.setText(getTime(datas.get(i).getTs()) + getString(R.string.start_work));
            } else {
                // The duration in seconds, taken from index 3, is rounded up to whole minutes: 125
                // s gives 125 / 60 ≈ 2.08, shown as 3.
                String duration = datas.get(i).getV().split(",")[3];
                double durationInt = Double.parseDouble(duration) / 60;
                viewHold.textDate.setText(getDate(datas.get(i).getTs()));
                viewHold.textContent.setText(getTime(datas.get(i).getTs()) + getString(R.string.end_work) + (int) Math.ceil(durationInt) + " " + getString(R.string.minute));
            }
            return convertView;
        }

        class ViewHold {
            TextView textContent, textDate;
        }

    }


    /* PM2.5变化曲线*/
    class AirQualityCurve extends View {
        Paint paintText;
        Paint paintBeforPurify;
        Paint PaintAfterPurify;
        Paint paintBeforLine;
        Paint paintAfterLine;
        Path pathBeforLine;
        Path pathAfterLine;
        PathEffect effects;

        /**
         * Series to draw. Until startOnDraw swaps in the activity's lists they are empty, so
         * onDraw can run before any data arrives.
         */
        private List<PurifyListDataPoint> purifyFinishedPointListData, startPurifyPointListDatas;

        public AirQualityCurve(Context context) {
            this(context, null);
        }

        public AirQualityCurve(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AirQualityCurve(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            if (purifyFinishedPointListData == null) {
                purifyFinishedPointListData = new ArrayList<PurifyListDataPoint>();
            }
            if (startPurifyPointListDatas == null) {
                startPurifyPointListDatas = new ArrayList<PurifyListDataPoint>();
            }
            initData();
        }

        /**
         * Both listeners call this after CalculateView, so listDate already covers the points'
         * days when the redraw runs.
         */
        public void startOnDraw(List<PurifyListDataPoint> list, List<PurifyListDataPoint> list1) {
            startPurifyPointListDatas = list;
            purifyFinishedPointListData = list1;
            invalidate(); // 请求重绘
        }

        /**
         * 初始化Layout所需要的数据
         */
        private void initData() {
            paintText = new Paint();
            paintText.setTextSize(30);
            paintText.setColor(Color.WHITE);
            paintText.setAntiAlias(true);
            paintBeforPurify = new Paint();
            paintBeforPurify.setAntiAlias(true);
            PaintAfterPurify = new Paint();
            PaintAfterPurify.setAntiAlias(true);
            paintBeforLine = new Paint();
            paintBeforLine.setColor(Color.WHITE);
            paintBeforLine.setStyle(Paint.Style.STROKE);
            paintBeforLine.setAntiAlias(true);
            pathBeforLine = new Path();
            paintAfterLine = new Paint();
            paintAfterLine.setColor(Color.rgb(51, 204, 255));
            paintAfterLine.setStyle(Paint.Style.STROKE);
            paintAfterLine.setAntiAlias(true);
            pathAfterLine = new Path();
            // Dash pattern of 5 px on and 5 px off, used for lines that span missing days.
            effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
        }


        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The vertical layout follows the axis view's height. For 390 px, DrawableY = 390 * 37
            // / 195 = 74 px is the bottom band where the labels sit, and maxY = 390 * 158 / 195 =
            // 316 px is the plotting height.
            int height = rl_coordinate_axis.getHeight();
            int DrawableY = height * 37 / 195;
            int maxY = height * 158 / 195;
            int widthDistance = 0;
            if (listDate.size() > 0) {
                // One equal column per day. With no days the width stays 0, so every point
                // collapses to the left edge.
                widthDistance = getWidth() / listDate.size();
            }
            Bitmap bitmapBeforePurify = BitmapFactory.decodeResource(getResources(), R.drawable.combinerobot_small_white_point);
            int dx = bitmapBeforePurify.getWidth();
            int dy = bitmapBeforePurify.getHeight();
            Bitmap bitmapAfterPurify = BitmapFactory.decodeResource(getResources(), R.drawable.combinerobot_small_blue_point);
            // Only the first 30 points of each series are kept. Because these are the activity's
            // own lists, the extra points are removed there too, until the next rebuild.
            if (startPurifyPointListDatas.size() > 30) {
                for (int x = startPurifyPointListDatas.size(); x > 30; x--) {
                    startPurifyPointListDatas.remove(x - 1);
                }
            }
            if (purifyFinishedPointListData.size() > 30) {
                for (int x = purifyFinishedPointListData.size(); x > 30; x--) {
                    purifyFinishedPointListData.remove(x - 1);
                }
            }

            // Column i shows the element of listDate at size-1-i, so the list is shown in reverse.
            // The first column reads today when that date matches the current date under
            // TimeUtils.DateToStrings.
            for (int i = 0; i < listDate.size(); i++) {
                if (i == 0) {
                    if (TimeUtils.DateToStrings((listDate.get(listDate.size() - 1))).equals(TimeUtils.DateToStrings(new Date()))) {
                        canvas.drawText(getString(R.string.today), i * widthDistance, getBottom() - DrawableY / 2, paintText);
                    } else {
                        canvas.drawText(TimeUtils.DateToString((listDate.get(listDate.size() - 1 - i))), i * widthDistance, getBottom() - DrawableY / 2, paintText);
                    }
                } else {
                    canvas.drawText(TimeUtils.DateToString((listDate.get(listDate.size() - 1 - i))), i * widthDistance, getBottom() - DrawableY / 2, paintText);
                }
            }

            for (int i = 0; i < startPurifyPointListDatas.size(); i++) {
                // A point's column is the mirrored index of its day in listDate, which matches the
                // label order. A day missing from listDate gives index -1 and therefore column
                // size, one past the last label.
                int x = listDate.size() - 1 - listDate.indexOf(TimeUtils.stringToDate(startPurifyPointListDatas.get(i).getDate()));
                int y;
                if (startPurifyPointListDatas.get(i).getPoint() > 115) {
                    // Values above 115 are clamped. The scale maxY / 115 uses integer division:
                    // with maxY 316 it is 2 px per unit, so a value of 50 sits at getHeight() - 74
                    // - 100.
                    y = getHeight() - DrawableY - maxY / 115 * 115;
                } else {
                    y = getHeight() - DrawableY - maxY / 115 * startPurifyPointListDatas.get(i).getPoint();
                }
                // The dot is placed half the width of the day's month/day text past the column
                // start, centred on that spot, and raised by 30 px.
                canvas.drawBitmap(bitmapBeforePurify, x * widthDistance + paintText.measureText(stringCutOut(startPurifyPointListDatas.get(i).getDate())) / 2 - dx / 2,
                        y - 30 - dy / 2, paintBeforPurify);
            }
            for (int i = 0; i < purifyFinishedPointListData.size(); i++) {
                int x = listDate.size() - 1 - listDate.indexOf(TimeUtils.stringToDate(purifyFinishedPointListData.get(i).getDate()));
                int y;
                if (purifyFinishedPointListData.get(i).getPoint() > 115) {
                    y = getHeight() - DrawableY - maxY / 115 * 115;
                } else {
                    y = getHeight() - DrawableY - maxY / 115 * purifyFinishedPointListData.get(i).getPoint();
                }
                canvas.drawBitmap(bitmapAfterPurify, x * widthDistance + paintText.measureText(stringCutOut(purifyFinishedPointListData.get(i).getDate())) / 2 - dx / 2,
                        y - 30 - dy / 2, paintAfterLine);
            }
            // Joins each start point to the previous one. The line is solid when the two columns
            // are neighbours and dashed when days lie between them; the first point only opens the
            // chain.
            for (int i = 0; i < startPurifyPointListDatas.size(); i++) {
                int x1 = listDate.size() - 1 - listDate.indexOf(TimeUtils.stringToDate(startPurifyPointListDatas.get(i).getDate()));
                int x0 = 0;
                if (i - 1 != -1) {
                    x0 = listDate.size() - 1 - listDate.indexOf(TimeUtils.stringToDate(startPurifyPointListDatas.get(i - 1).getDate()));
                }


                if (i >= 1) {
                    int y1;
                    if (startPurifyPointListDatas.get(i).getPoint() > 115) {
                        y1 = getHeight() - DrawableY - maxY / 115 * 115;
                    } else {
                        y1 = getHeight() - DrawableY - maxY / 115 * startPurifyPointListDatas.get(i).getPoint();
                    }

                    float start_x1 = x1 * widthDistance + paintText.measureText(stringCutOut(startPurifyPointListDatas.get(i).getDate())) / 2;
                    float start_y1 = y1 - 30;
                    float stop_x1 = x0 * widthDistance + paintText.measureText(stringCutOut(startPurifyPointListDatas.get(i - 1).getDate())) / 2;
                    int y0;

                    if (startPurifyPointListDatas.get(i - 1).getPoint() > 115) {
                        y0 = getHeight() - DrawableY - maxY / 115 * 115;
                    } else {
                        y0 = getHeight() - DrawableY - maxY / 115 * startPurifyPointListDatas.get(i - 1).getPoint();
                    }

                    float stop_y1 = y0 - 30;


                    if ((x1 - x0 == 1)) {
                        pathBeforLine.reset();
                        pathBeforLine.moveTo(stop_x1, stop_y1);
                        pathBeforLine.lineTo(start_x1, start_y1);
                        paintBeforLine.setPathEffect(null);
                        canvas.drawPath(pathBeforLine, paintBeforLine);
                    } else {
                        pathBeforLine.reset();
                        pathBeforLine.moveTo(stop_x1, stop_y1);
                        pathBeforLine.lineTo(start_x1, start_y1);
                        paintBeforLine.setPathEffect(effects);
                        canvas.drawPath(pathBeforLine, paintBeforLine);
                    }


                }
            }
            // Same joining for the finished series, using the second line paint.
            for (int i = 0; i < purifyFinishedPointListData.size(); i++) {
                int x1 = listDate.size() - 1 - listDate.indexOf(TimeUtils.stringToDate(purifyFinishedPointListData.get(i).getDate()));
                int x0 = 0;
                if (i - 1 != -1) {
                    x0 = listDate.size() - 1 - listDate.indexOf(TimeUtils.stringToDate(purifyFinishedPointListData.get(i - 1).getDate()));
                }
                if (i >= 1) {

                    int y1;
                    if (purifyFinishedPointListData.get(i).getPoint() > 115) {
                        y1 = getHeight() - DrawableY - maxY / 115 * 115;
                    } else {
                        y1 = getHeight() - DrawableY - maxY / 115 * purifyFinishedPointListData.get(i).getPoint();
                    }

                    float start_x1 = x1 * widthDistance + paintText.measureText(stringCutOut(purifyFinishedPointListData.get(i).getDate())) / 2;
                    float start_y1 = y1 - 30;
                    float stop_x1 = x0 * widthDistance + paintText.measureText(stringCutOut(purifyFinishedPointListData.get(i - 1).getDate())) / 2;

                    int y0;
                    if (purifyFinishedPointListData.get(i - 1).getPoint() > 115) {
                        y0 = getHeight() - DrawableY - maxY / 115 * 115;
                    } else {
                        y0 = getHeight() - DrawableY - maxY / 115 * purifyFinishedPointListData.get(i - 1).getPoint();
                    }
                    float stop_y1 = y0 - 30;

                    if (x1 - x0 == 1) {
                        pathAfterLine.reset();
                        pathAfterLine.moveTo(stop_x1, stop_y1);
                        pathAfterLine.lineTo(start_x1, start_y1);
                        paintAfterLine.setPathEffect(null);
                        canvas.drawPath(pathAfterLine, paintAfterLine);
                    } else {
                        pathAfterLine.reset();
                        pathAfterLine.moveTo(stop_x1, stop_y1);
                        pathAfterLine.lineTo(start_x1, start_y1);
                        paintAfterLine.setPathEffect(effects);
                        canvas.drawPath(pathAfterLine, paintAfterLine);
                    }

                }
            }
        }

    }

    /**
     * listView 列表滑动到底部的监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops with the last row, the footer included, in view.
        // Both kinds continue from the timestamp of the last entry received. The guards in the
        // loaders drop a request that repeats the previous timestamp.
        if (scrollState == SCROLL_STATE_IDLE && isBottom) {
            // 判断滚动到底部
            if (lv_records.getLastVisiblePosition() == (lv_records.getCount() - 1)) {
                /* 从最后一条记录的时间继续加载 */
                if (purifyFinishedListData.size() > 0) {
                    getEndLogData(purifyFinishedListData.get(purifyFinishedListData.size() - 1).getTs());
                }
                if (startPurifyListData.size() > 0) {
                    getStartLogData(startPurifyListData.get(startPurifyListData.size() - 1).getTs());
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible position reaches the item count, footer included.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);

        if (footerView != null) {
            // Hides the footer when every row fits on screen, so the loading row shows only for a
            // list that scrolls.
            if (visibleItemCount == totalItemCount) {
                footerView.setVisibility(View.GONE);
            } else {
                footerView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isShowHint keeps the 30-second timer from showing its dialog after the screen
        // is gone.
        isonDestroy = true;
        isShowHint = false;
        curve = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen closes whenever it stops being visible, so it never resumes from the
        // background and a later visit loads from scratch.
        finish();
    }


    /**
     * 计算从第一点到最后一点之间的所有日期
     */
    public void CalculateView() {
        // Rebuilds listDate and resizes the chart. It needs both point lists to exist and
        // otherwise does nothing.
        if (startPurifyPointListDatas == null || purifyFinishedPointListData == null) {
            return;
        }

        // The longer point list sets the range, and the finished list wins ties. The days of its
        // last and first points go to TimeUtils.getDatesBetweenTwoDate.
        if (startPurifyPointListDatas.size() > purifyFinishedPointListData.size()) {
            list = startPurifyPointListDatas;
        } else {
            list = purifyFinishedPointListData;
        }

        if (list.size() > 0) {
            // When the first and last points fall on the same day, the first date of the result is
            // dropped.
            if (list.get(list.size() - 1).getDate().equals(list.get(0).getDate())) {
                Date date = TimeUtils.stringToDate(list.get(list.size() - 1).getDate());
                Date date1 = TimeUtils.stringToDate(list.get(0).getDate());
                listDate = TimeUtils.getDatesBetweenTwoDate(date, date1);
                listDate.remove(0);
            } else {
                try {
                    Date date = TimeUtils.stringToDate(list.get(list.size() - 1).getDate());
                    Date date1 = TimeUtils.stringToDate(list.get(0).getDate());
                    listDate = TimeUtils.getDatesBetweenTwoDate(date, date1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        // Re-adds the chart with one column per day. At 320 dpi a column is 2480 * 320 / 320 / 30
        // = 82 px, so 5 days give 410 px. With no days the width is 0, and an earlier listDate
        // stays in use if the chosen list is empty.
        try {
            layout.removeView(curve);
            int viewWidth = 0;
            if (listDate.size() > 0) {
                viewWidth = listDate.size();
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(2480 * density / 320 / 30 * viewWidth, 240 * density / 160);
            layout.addView(curve, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*去除年份*/
    private String stringCutOut(String dateString) {
        // Drops everything up to and including the first '/', so yyyy/MM/dd becomes MM/dd. With no
        // slash, indexOf gives -1 and the whole string is kept.
        int subscript = dateString.indexOf("/");
        dateString = dateString.substring(subscript + 1, dateString.length());
        return dateString;

    }
}
