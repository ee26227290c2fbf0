/*
 * Pages a device's list of photos and videos in from native code and downloads items one at a time
 * into a local folder. loadMore asks the native layer on a new thread for up to 15 entries up to
 * endTime and passes itself as the callback. addAnbotArchice collects entries into tmp, and
 * finishLoadData merges them, sorts the list, marks the first item of each day for a date header
 * and moves endTime back for the next page. downLoadArchice queues items, and a single
 * DownLoadTask polls native progress, renames the temporary file on success and starts the next
 * queued item when it ends.
 */
package com.elnolor.ecosphere.anbot.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.elnolor.ecosphere.anbot.jniutil.AnbotArchicesImp;
import com.elnolor.ecosphere.anbot.jniutil.AnbotJniUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class AnbotArchices implements AnbotArchicesImp {

    private String mDownLoadPath; /* 文件下载路径 */
    private List<Archice> mArchices; /* 档案列表数据 */
    /**
     * Entries of the page being loaded; loadMore clears it and finishLoadData merges it into
     * mArchices.
     */
    private List<Archice> tmp;
    private List<Archice> downLoadList; /* 下载列表 */
    private OnLoadDataListener mOnLoadDataListener;
    private String mMacAddress;
    /**
     * Archive times and endTime are read and written in this compact form.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat formatdata = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Upper bound of the next page request; it starts at the current time and steps back past the
     * last loaded entry.
     */
    private String endTime;
    private boolean hasNext = true; /* 是否还有更多数据 */
    private boolean isLoading = false; /* 是否在加载数据中 */
    private boolean isDownLoading = false; /* 下载任务是否在运行 */
    private Context context;
    private int type;

    public AnbotArchices(String macAddress, String path,
                         OnLoadDataListener onLoadDataListener) {
        this(macAddress, path, onLoadDataListener, 0);
    }

    public AnbotArchices(String macAddress, String path,
                         OnLoadDataListener onLoadDataListener, int type) {
        mMacAddress = macAddress;
        mDownLoadPath = path;
        File file = new File(mDownLoadPath);
        if (!file.exists())
            file.mkdirs();
        mOnLoadDataListener = onLoadDataListener;
        mArchices = new ArrayList<Archice>();
        tmp = new ArrayList<Archice>();
        downLoadList = new ArrayList<Archice>();
        endTime = format.format(new Date());
        this.type = type;
        // Construction starts loading the first page at once.
        loadMore();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when a new load was started, and false while a load runs or after a short
     * page set hasNext to false. The lower bound is fixed at the earliest time of the format, so
     * each page is limited only by endTime and the count of 15.
     */
    public boolean loadMore() {
        if (!isLoading && hasNext) {
            isLoading = true;
            tmp.clear();
            new Thread(new Runnable() {
                public void run() {
                    AnbotJniUtil.getAnbotArchives(mMacAddress,
                            "19700101000000", endTime, 15, AnbotArchices.this,
                            type);
                }
            }).start();
            return hasNext;
        }
        return false;
    }

    public void addAnbotArchice(int id, String url, String time) {
        Archice archice = new Archice();
        archice.setId(id);
        archice.setName(url);
        archice.setTime(time);
        // An entry whose final file already exists is marked downloaded on arrival, with its file
        // path set.
        String newName = getFilePath(archice);
        File file = new File(newName);
        if (file.exists()) {
            archice.setStatus(Archice.Status.DOWNLOADED);
            archice.setFilePath(newName);
        }
        tmp.add(archice);
    }

    public void finishLoadData() {
        System.out.println("=========finishLoadData");
        // A page smaller than the requested 15 is taken as the last one, so 9 entries make later
        // loadMore calls return false.
        if (tmp.size() < 15) {
            hasNext = false;
        }
        mArchices.addAll(tmp);
        Collections.sort(mArchices);
        String oldData = null;
        // The loop keeps the last day seen: with two entries on one day followed by one on
        // another, the first and third show the date and the second does not. An entry whose time
        // fails to parse keeps its old flag and does not change the day compared.
        for (Archice archice : mArchices) {
            try {
                String newData = formatdata.format(format.parse(archice
                        .getTime()));
                if (newData != null && newData.equals(oldData)) {
                    archice.setShowData(false);
                } else {
                    archice.setShowData(true);
                    oldData = newData;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (mArchices.size() > 0) {
            // The next page ends one second before the last entry's time, so an entry at 12:00:00
            // gives 11:59:59 and that entry is not fetched again.
            Archice archice = mArchices.get(mArchices.size() - 1);
            try {
                Date date = format.parse(archice.getTime());
                long last = date.getTime();
                date = new Date(last - 1000);
                endTime = format.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Cleared only after merging, so a loadMore called before this point is ignored.
        isLoading = false;
        if (mOnLoadDataListener != null) {
            mOnLoadDataListener.onFinishLoadDataListener();
        }
    }

    public List<Archice> getmArchices() {
        return mArchices;
    }

    public void downLoadArchice(Archice archice) {
        downLoadList.add(archice);
        archice.setStatus(Archice.Status.DOWNLOADING);
        downLoadArchice();
    }

    DownLoadTask downLoadTask;

    private void downLoadArchice() {
        // Only one download runs at a time; the ending task clears the flag and calls this again
        // to start the next queued item in order.
        if (isDownLoading) {
            return;
        } else {
            if (downLoadList.size() > 0) {
                isDownLoading = true;
                Archice archice = downLoadList.remove(0);
                downLoadTask = new DownLoadTask(archice);
                downLoadTask.execute();
            }
        }
    }

    /**
     * A running task with that id is cancelled; otherwise the first queued entry with that id is
     * removed before it starts.
     */
    public void cancleDownload(int downLoadId) {
        if (downLoadTask != null && downLoadTask.getId() == downLoadId) {
            downLoadTask.cancel(true);
        } else {
            for (Archice archice : downLoadList) {
                if (archice.getId() == downLoadId) {
                    downLoadList.remove(archice);
                    break;
                }
            }
        }
    }

    class DownLoadTask extends AsyncTask<Void, Integer, Boolean> {

        private int downLoadId;
        private String tmpPath;
        private String savePath;

        private long startTime;
        private Archice downloadItem;

        public DownLoadTask(Archice downloadItem) {
            downLoadId = downloadItem.getId();
            tmpPath = getDownLoadPath(downloadItem);
            savePath = getFilePath(downloadItem);
            this.downloadItem = downloadItem;
        }

        public int getId() {
            return downLoadId;
        }

        /**
         * AsyncTask's onCancelled(result) calls this no-argument version through super, so on
         * cancel the native download call is repeated with flag 1 instead of the 0 used to start
         * it.
         */
        protected void onCancelled() {
            super.onCancelled();
            AnbotJniUtil.downLoadArchive(mMacAddress, downLoadId, tmpPath, 1);
        }

        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            downloadItem.setStatus(Archice.Status.UNDOWNLOAD);
            if (mOnLoadDataListener != null) {
                mOnLoadDataListener.onDownLoadCancle(downLoadId);
            }
            // Clearing the flag before calling downLoadArchice lets the next queued item start.
            isDownLoading = false;
            downLoadArchice();
            File file = new File(tmpPath);
            if (file.exists())
                file.delete();
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            isDownLoading = false;
            downLoadArchice();
            File file = new File(tmpPath);
            // Success moves the temporary file to its final name and asks the media scanner to
            // index it; a success with no temporary file still counts as failed.
            if (result) {
                if (file.exists()) {
                    file.renameTo(new File(savePath));
                    downloadItem.setStatus(Archice.Status.DOWNLOADED);
                    downloadItem.setFilePath(savePath);
                    if (context != null)
                        context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://" + savePath)));
                    if (mOnLoadDataListener != null)
                        mOnLoadDataListener.onDownLoadListener(downLoadId, 100);
                } else {
                    downloadItem.setStatus(Archice.Status.DOWNLOADFAILED);
                    if (mOnLoadDataListener != null) {
                        mOnLoadDataListener.onDownLoadFailedListener(downLoadId);
                    }
                }
            } else {
                if (file.exists()) {
                    file.delete();
                }
                downloadItem.setStatus(Archice.Status.DOWNLOADFAILED);
                if (mOnLoadDataListener != null) {
                    mOnLoadDataListener.onDownLoadFailedListener(downLoadId);
                }
            }
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mOnLoadDataListener != null && values.length == 1)
                mOnLoadDataListener.onDownLoadListener(downLoadId, values[0]);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Start time feeds the 15-second timeout applied while the native side reports state
            // 0.
            startTime = System.currentTimeMillis();
            boolean bool = AnbotJniUtil.downLoadArchive(mMacAddress,
                    downLoadId, tmpPath, 0);
            if (bool) {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Progress is polled once per second, and cancel is checked after each sleep,
                    // so it takes effect within about a second.
                    if (isCancelled())
                        return false;
                    // progress: [0] done, [1] total, [2] state
                    int[] values = AnbotJniUtil.getDownLoadProcess(new int[3]);
                    // State -1 fails at once, and state 0 fails once 15 seconds have passed since
                    // the start. State 1 reports progress until done is non-zero and equals total:
                    // 512 of 2048 gives 25, published only when it differs from the last percent,
                    // and a total of 0 gives 0.
                    if (values[2] == -1) {
                        bool = false;
                        break;
                    } else if (values[2] == 1) {
                        if (values[0] == 0 || values[0] != values[1]) {
                            int percent = values[1] == 0 ? 0 : (values[0] * 100)
                                    / values[1];
                            if (downloadItem.getPercent() != percent) {
                                downloadItem.setPercent(percent);
                                publishProgress(percent);
                            }
                        } else {
                            bool = true;
                            break;
                        }
                    } else if (values[2] == 0) {
                        long offset = System.currentTimeMillis() - startTime;
                        if (offset >= 15 * 1000) {
                            bool = false;
                            break;
                        }
                    }
                }
            }
            return bool;
        }

    }

    /**
     * The temporary path is the folder path followed directly by the id in hex with no extension,
     * e.g. id 255 gives ff, so the folder path needs its own trailing separator.
     */
    private String getDownLoadPath(Archice archice) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mDownLoadPath);
        buffer.append(Integer.toHexString(archice.getId()));
        return buffer.toString();
    }

    /**
     * The final name adds .png for photos and .mp4 for every other type, so id 255 as a photo
     * becomes ff.png.
     */
    private String getFilePath(Archice archice) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mDownLoadPath);
        buffer.append(Integer.toHexString(archice.getId()));
        if (archice.getType() == Archice.Type.PHOTO)
            buffer.append(".png");
        else
            buffer.append(".mp4");
        return buffer.toString();
    }

    public static interface OnLoadDataListener {
        public void onFinishLoadDataListener();

        public void onDownLoadListener(int id, int percent);

        public void onDownLoadCancle(int id);

        public void onDownLoadFailedListener(int id);
    }
}
