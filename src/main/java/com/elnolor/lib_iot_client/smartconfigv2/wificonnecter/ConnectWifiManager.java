/*
 * Scans for a Wi-Fi access point whose name starts with a given prefix and has a given length,
 * joins the strongest match, and reports success or failure to a listener. startConnWifi registers
 * a broadcast receiver and starts a scan. Each scan-result or Wi-Fi-state broadcast sorts the
 * results by signal. On a match, open starts a background thread that sends connection requests
 * and polls until the connected SSID equals the chosen network. The receiver and the thread share
 * one deadline measured from startTime, and isConnApRun tells the receiver that the thread has
 * taken over. stopConnWifi unregisters the receiver and interrupts the thread; it ends each
 * finished attempt and runs before each new one.
 */
package com.elnolor.lib_iot_client.smartconfigv2.wificonnecter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * getInstance hands out one lazily created instance, though the public constructor allows others.
 * The fields hold the state of the attempt in progress.
 */
public class ConnectWifiManager {
    private static ConnectWifiManager connectWifiManager;

    private static Context _context;

    private static String TAG = "ConnectWifiManager";

    private WifiManager mWifiManager;

    /**
     * Exact SSID length a scan result must have to match; it is -1 until startConnWifi sets it.
     */
    int ssidlength = -1;

    /**
     * ssid is a name prefix, not a full name. password is used only when the network has no saved
     * configuration and is not open.
     */
    String ssid, password;

    IOTCommonListener<Object> commonListener;

    //检查wifi连接状态使用
    ConnectivityManager connectivityManager;
    IntentFilter filter = new IntentFilter();

    //判断扫描次数
    int scanTimes = 0;

    private BroadcastReceiver mReceiver = null;

    /**
     * Deadline in milliseconds, measured from startTime; -1 disables it. Each startConnWifi call
     * replaces the 60000 default.
     */
    private long timeout = 60000;
    private long startTime = 0;

    /**
     * Set by open when a match is found and cleared by stopConnWifi. It is volatile because the
     * receiver and the connect thread both read it.
     */
    volatile boolean isConnApRun = false;

    /**
     * Last connected SSID the connect thread saw, so an unchanged SSID gets a short poll instead
     * of a new connect request. It is cleared whenever Wi-Fi is disconnected.
     */
    String currentSSID = "";
    Thread connThread = null;

    /**
     * Counts one-second waits while disconnected; every fifth wait sends the connect request
     * again. It is not reset between attempts.
     */
    int sleepCount = 0;

    /**
     * A fresh receiver is needed after each stopConnWifi, because that sets mReceiver to null. The
     * rescan at the end of onReceive only runs while mReceiver is set.
     */
    private void initRev() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context,final Intent intent) {
                SLog.i(TAG, "=============广播收到");
                String action = intent.getAction();
                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)||action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    SLog.i(TAG, "============="+action);
                    // A timeout of -1 disables the deadline. Both this receiver and the connect
                    // thread measure from startTime. While a connect thread runs, it checks the deadline.
                    if(-1!=timeout&&!isConnApRun){
                        if(System.currentTimeMillis()-startTime>timeout){
                            if(commonListener!=null)
                                commonListener.onFail(ErrCode.comErr,"connect ap timeout");
                            commonListener=null;
                            stopConnWifi();
                            return;
                        }
                    }

                    if (mWifiManager == null)
                        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    List<ScanResult> list = mWifiManager.getScanResults();
                    if(list==null)
                        list=new ArrayList<ScanResult>();

                    // Android may return no scan results while location is unavailable, so the
                    // second empty scan of this attempt triggers checkLocation.
                    if(list==null||list.size()==0){//扫描结果为空，可能未开启定位权限
                        scanTimes++;
                        //扫描两次未发现则判断定位权限
                        if(scanTimes==2)
                            checkLocation(context);
                    }

                    // Sorts the strongest signal first. Level is in dBm: compare(-70, -40) returns
                    // -40 - (-70) = 30, so -40 sorts ahead.
                    Collections.sort(list, new Comparator<ScanResult>() {

                        @Override
                        public int compare(ScanResult first, ScanResult second) {
                            return second.level - first.level;
                        }

                    });
                    for (final ScanResult result : list) {

                        // Matches a result whose SSID starts with the prefix and has exactly
                        // ssidlength characters. For example, prefix "dev_" with length 8 matches
                        // "dev_1A2B" but not "dev_1A2B3". Only the first, strongest match is used.
                        if (!isConnApRun&&(result.SSID.startsWith(ssid)&&ssidlength==result.SSID.length())) {
                            open(result, result.SSID, password,commonListener);
                            break;
                        }
                    }
                    // With no match yet, it rescans after one second. The results come back
                    // through this receiver, so scanning repeats until a match, the deadline or
                    // stopConnWifi.
                    if(!isConnApRun&&mReceiver!=null)
                        IOTClient.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWifiManager.startScan();
                            }
                        },1000);
                }
            }
        };
    }

    /**
     * The stored application context is refreshed on every call, but the instance is created only
     * on the first.
     */
    public static ConnectWifiManager getInstance(Context context) {
        _context=context.getApplicationContext();
        if (connectWifiManager == null) {
            connectWifiManager = new ConnectWifiManager(_context);
        }
        return connectWifiManager;
    }

    public ConnectWifiManager(Context context) {
        _context=context.getApplicationContext();
        initRev();
    }

    /**
     * If Wi-Fi is off, the listener fails right away. Otherwise it hears later from the receiver
     * or the connect thread.
     */
    public void startConnWifi(long timeout, String ssid, int ssidlength, String password, IOTCommonListener<Object> commonListener) {
        this.timeout=timeout;
        this.ssid = ssid;
        this.ssidlength=ssidlength;

        this.password=password;
        this.commonListener=commonListener;
        scanTimes=0;
        if(!isWifiOpened()){
            commonListener.onFail(ErrCode.comErr, "wifi not open");
            return;
        }
        // The deadline starts before scanning, so scan time counts against the timeout.
        startTime=System.currentTimeMillis();
        filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Must run before initRev and registerReceiver. It tears down the previous receiver and
        // thread; run afterwards, it would unregister the new receiver.
        stopConnWifi();
        initRev();
        _context.registerReceiver(mReceiver, filter);
        mWifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        SLog.i(TAG,"============开始扫描");
        mWifiManager.startScan();
    }

    /**
     * The connect thread also calls this on success or timeout, interrupting itself; it then
     * breaks or returns straight away.
     */
    public void stopConnWifi() {
        if (mReceiver != null) {
            try {
                _context.unregisterReceiver(mReceiver);
                SLog.i(TAG, "=============unregisterReceiver ok");
            } catch (Exception e) {
                SLog.i(TAG, "============ unregisterReceiver fail "+e.getMessage());
                e.printStackTrace();
            } finally {
                mReceiver = null;
            }
        }
        // The connect loop checks this flag on every pass, so clearing it ends the loop as well.
        isConnApRun=false;
        if(connThread!=null)
            connThread.interrupt();
        connThread=null;

    }

    /**
     * Here ssid is the full scanned SSID, which shadows the prefix field, so success requires the
     * exact network that was chosen.
     */
    private void open(final ScanResult scanResult, final String ssid, final String password, final IOTCommonListener<Object> commonListener) {
        SLog.i(TAG, "=============scan result"+scanResult.SSID);
        isConnApRun=true;
        currentSSID="";
        if(connThread!=null)
            connThread=null;
        connThread=new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                //未连接则先发起连接

                if(!connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
                    SLog.i(TAG,"=============当前断网");
                    connectToAp(scanResult,password);
                }
                while(isConnApRun&&!Thread.currentThread().isInterrupted()){
                    // Example: with timeout 60000 and startTime at 0, this fires at 60001 ms
                    // elapsed and reports "connect wifi timeout".
                    if(-1!=timeout){
                        if(System.currentTimeMillis()-startTime>timeout){
                            if(commonListener!=null)
                                commonListener.onFail(ErrCode.comErr,"connect wifi timeout");
                            stopConnWifi();
                            return;
                        }
                    }
                    boolean isConn=false;
                    // From Android M, it scans all networks for a connected Wi-Fi one; older
                    // versions query the Wi-Fi network type directly.
                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        Network[] networkInfos = connectivityManager.getAllNetworks();
                        if (networkInfos != null)
                            for (Network info : networkInfos) {
                                if(info==null)continue;
                                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(info);
                                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                        isConn=true;
                                        break;
                                    }
                                }
                            }
                    }else{
                        isConn=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
                    }
                    if(!isConn){
                        SLog.i(TAG,"===========sleep");
                        currentSSID="";
                        sleepCount++;
                        // With one-second sleeps, this sends the connect request again about every
                        // five seconds: on the 5th, 10th and 15th wait.
                        if(sleepCount%5==0)
                            connectToAp(scanResult,password);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        continue;
                    }
                    WifiInfo info = mWifiManager.getConnectionInfo();
                    String ssid2 = info.getSSID();
                    // The SSID is the same as on the last pass, so nothing has changed; poll again
                    // in 200 ms rather than sending another connect request.
                    if(currentSSID.equals(ssid2)){
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        continue;
                    }else{
                        currentSSID=ssid2;
                    }


                    // getSSID wraps a UTF-8 name in double quotes, so the scanned name is quoted
                    // before comparing.
                    if(("\""+ssid+"\"").equals(ssid2)){
                        if(commonListener!=null)
                            commonListener.onSuccess("");
                        stopConnWifi();
                        break;
                    }else{
                        SLog.i(TAG,"==========="+ssid2);
                        // Connected to some other network, so the target is requested again.
                        // currentSSID now holds that other name, so this repeats only after the
                        // SSID changes or Wi-Fi drops.
                        connectToAp(scanResult,password);
                    }
                }
            }
        });
        connThread.start();
    }

    /**
     * Reuses a saved configuration when Wi-Fi already has one, otherwise adds a new network. Open
     * networks get a null password.
     */
    private void connectToAp(ScanResult scanResult,String pwd){
        String security = Wifi.ConfigSec.getScanResultSecurity(scanResult);
        ContentResolver cr = _context.getContentResolver();
        // System setting for how many open networks to keep saved, default 10 when unset; it is
        // passed on when a new network is added.
        int maxNumOpenNetworksToKeep = Settings.Secure.getInt(cr, Settings.Secure.WIFI_NUM_OPEN_NETWORKS_KEPT, 10);
        boolean isOpen=Wifi.ConfigSec.isOpenNetwork(security);
        SLog.i(TAG, "==========="+"执行连接"+scanResult.SSID+"::"+isOpen+"::"+maxNumOpenNetworksToKeep);
        WifiConfiguration config = Wifi.getWifiConfiguration(mWifiManager, scanResult, security);
        boolean changeNetwork = false;

        if (config != null) {
            Wifi.connectToConfiguredNetwork(_context, mWifiManager, config, changeNetwork);
        } else if (isOpen) {
            Wifi.connectToNewNetwork(_context, mWifiManager, scanResult, null, maxNumOpenNetworksToKeep);
        } else {
            Wifi.connectToNewNetwork(_context, mWifiManager, scanResult, pwd, maxNumOpenNetworksToKeep);
        }
    }

    /**
     * startConnWifi fails early when this reports the Wi-Fi radio as disabled.
     */
    private boolean isWifiOpened() {
        WifiManager wifiManager = (WifiManager) _context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Uses the same security test as connectToAp to tell whether a scan result needs no password.
     */
    private boolean isOpenWifi(ScanResult scanResult) {
        String security = Wifi.ConfigSec.getScanResultSecurity(scanResult);
        return Wifi.ConfigSec.isOpenNetwork(security);
    }

    //检查定位状态
    private void checkLocation(Context context){
        // Prefers the GPS provider, then the network provider, counting only providers that are
        // enabled.
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> accessibleProviders = lm.getProviders(true);
        String locationProvider="";
        if(accessibleProviders.contains(LocationManager.GPS_PROVIDER)){
            locationProvider=LocationManager.GPS_PROVIDER;
        }else if(accessibleProviders.contains(LocationManager.NETWORK_PROVIDER)){
            locationProvider=LocationManager.NETWORK_PROVIDER;
        }else{
            // With neither provider enabled, it resets the empty-scan count without failing, so
            // the check runs again after two more empty scans.
            scanTimes=0;
            return;
        }
        Location location=lm.getLastKnownLocation(locationProvider);
        // A provider is enabled but has no last known location, so the empty scans are reported as
        // a location permission problem and the attempt stops.
        if(location==null){
            if(commonListener!=null)
                commonListener.onFail(ErrCode.SmartConfigNet_Scan_Wifi_FAIL,"scan wifi failed,please check your location permision before start ap");
            stopConnWifi();
        }
    }

}
