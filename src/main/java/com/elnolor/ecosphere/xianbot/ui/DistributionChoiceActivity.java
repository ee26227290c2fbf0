/*
 * Shows a name-sorted list of supported robot models. A tap runs the network-configuration
 * permission check, then, where PermissionUtil.versionCodeLargetO() is true, a location-service
 * check. It then starts the setup screen picked by matching the tapped name against string
 * resources. The tapped index is kept in mPosition because the location check can resume later
 * from onActivityResult, where the index is no longer at hand. Every setup screen is started with
 * request code 10010, and a RESULT_OK back from it closes this screen. A hint text below the list
 * becomes three tappable links: its bracket markers are stripped and click spans are attached at
 * adjusted offsets.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrinex.permissions.dialog.PermissionDialog;
import com.obrinex.permissions.dialog.PermissionHelper;
import com.obrinex.permissions.dialog.PermissionListener;
import com.obrinex.permissions.utils.PermissionConstants;
import com.obrinex.permissions.utils.PermissionUtil;
import com.elnolor.ecosphere.anbot.ui.confignet.UnibotDistributionNetActivity;
import com.elnolor.ecosphere.common.IOTRequestHelper;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.MainNetConfigActivity;
import com.elnolor.ecosphere.netconfig.apconfig.ApConfigMainActivity;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.BaseFragmentActivity;
import com.elnolor.ecosphere.xianbot.adapter.ConnDeviceAdapter;
import com.elnolor.ecosphere.xianbot.entity.ConnDevice;
import com.elnolor.lib_iot_client.HostType;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 配网设备选择页面
 *
 */
public class DistributionChoiceActivity extends BaseFragmentActivity implements
        OnClickListener {
    private ConnDeviceAdapter adapter;
    /**
     * The adapter is built on this same list instance, so a ListView position doubles as an index
     * into listConnDevice in distributionDevice.
     */
    private List<ConnDevice> listConnDevice;
    private Context mContext;
    private ListView connDevice;

    /**
     * Request code for the app-details settings screen; onActivityResult has no branch for it, so
     * after returning from there the user has to tap a device again.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Request code for the system location settings; its result reruns checkGpsPermission whatever
     * resultCode is, so the location state is read again directly.
     */
    private static final int GPS_REQUEST_CODE = 10;

    /**
     * Holds the go-to-settings dialog from the item-click path so the grant callback, or a later
     * click once permission is granted, can dismiss it if still showing.
     */
    private PermissionDialog permissionDialog;

    /**
     * Set on every item click before any permission work, because the grant callback and the
     * return from location settings both reach distributionDevice without the click's position.
     */
    private int mPosition;

    /**
     * Page opened by the third link in the hint text through a view intent.
     */
    private String ELNOLOR_HOME = "https://play.google.com/store/apps/details?id=com.obrinex.global.app";
    private TextView addOtherAppTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distribution_choice);
        // setSpan writes to addOtherAppTv, so the views must be looked up here first.
        initializes_Ccomponent();
        setSpan();
    }

    void initializes_Ccomponent() {
        mContext = DistributionChoiceActivity.this;
        // The list is built and sorted before the adapter exists, so the adapter shows it already
        // in name order.
        listConnDevice = getData();
        connDevice = (ListView) findViewById(R.id.listView_conn_device);
        adapter = new ConnDeviceAdapter(mContext, listConnDevice);
        connDevice.setAdapter(adapter);
        connDevice.setOnItemClickListener(myOnItemClickListener);
        addOtherAppTv = (TextView) findViewById(R.id.tv_other_app);
        // Plain resource text first; setSpan replaces it with the linked version only when all six
        // markers are found, so this raw text stays on screen otherwise.
        addOtherAppTv.setText(R.string.add_other_app);
    }

    /**
     * Asks the system for the network-configuration permission group and routes the three possible
     * outcomes; setup itself continues from mPosition, not from the position argument.
     */
    private void requestLocationPermission(final int position) {
        PermissionHelper.dynamicRequestPermission(this, PermissionConstants.PERMISSION_NETCONFIG, new PermissionListener() {
            @Override
            public void onGrant() {
                // On grant the go-to-settings dialog may still be open from the click path, so it
                // is closed before the location check shows anything else.
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                checkGpsPermission();
            }

            @Override
            public void onDenyNotAsk() {
                // Denied with "don't ask again": only the app details screen can change it now, so
                // that screen is opened for this package.
                Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                permissionIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(permissionIntent, REQUEST_PERMISSION);
            }

            @Override
            public void onDenyAsk() {
                // Denied while the system may still ask later: this screen simply closes.
                finish();
            }
        });
    }

    /**
     * 是否开启GPS
     *
     */
    private void checkGpsPermission() {
        // Where versionCodeLargetO() is false, the location service state is not checked at all
        // and setup starts at once for mPosition.
        if (!PermissionUtil.versionCodeLargetO()) {
            distributionDevice(mPosition);
        } else {
            // 跳转系统设置之前判断GPS是否开启，开启直接进行配网，未开启提示用户开启
            // 跳转到系统开启GPS界面
            if (PermissionUtil.checkGPSIsOpen(this)) {
                distributionDevice(mPosition);
            } else {
                // Location service off: a dialog offers the system location settings, and the
                // return from there lands in onActivityResult, which calls this method again, so
                // the dialog reappears until the service is on or the user leaves.
                PermissionHelper.showGpsDialog(this, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, GPS_REQUEST_CODE);
                    }
                });
            }
        }
    }

    /**
     * Entry point for a tap on a device row; the permission check must pass before
     * checkGpsPermission, which leads to distributionDevice.
     */
    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Stored first so every later path, including ones resumed from other screens, uses
            // this tap's index.
            mPosition = position;
            if (!PermissionUtil.isPermissionGranted(DistributionChoiceActivity.this, PermissionConstants.PERMISSION_NETCONFIG)) {
                // Permission missing: the dialog's confirm action dismisses it and starts the
                // system request, and this click handling stops here.
                permissionDialog = PermissionHelper.showGoSettingDialog(DistributionChoiceActivity.this, PermissionConstants.PERMISSION_NETCONFIG, null, dialog -> {
                    dialog.dismiss();
                    requestLocationPermission(position);
                });
                return;
            } else {
                // Permission already granted: any dialog left from an earlier tap is closed before
                // continuing.
                if (null != permissionDialog && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            }
            // Reached only when the permission is granted.
            checkGpsPermission();
        }
    };

    /**
     * 按设备名称分发到对应的配网页面
     *
     * @param position
     */
    private void distributionDevice(int position) {
        // Stamps a fresh operation serial number, the current time in milliseconds as a decimal
        // string, before any setup screen starts.
        BigdataManager.getInstance().setOperateSeriaNo(String.valueOf(System.currentTimeMillis()));
        // Compares the tapped name with each string resource in turn, and the first equal one
        // decides the target screen and DeviceClass extra. For example, the entry built from
        // R.string.DM88 fails the first nine comparisons, matches on the tenth and opens
        // MainNetConfigActivity with ECO_DEVICE_DM88's class. Because getData builds names from
        // these same resources, the match holds in any locale; if two resources resolve to equal
        // text, the earlier branch wins.
        if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.ATMOBOT3_A650))) {
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_A650.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.random_deebot_dm80i_name))) {
            // deebot_dm80i
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DM80i.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.random_deebot_slim_name))) {
            // deebot_slim
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_SLIM.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.random_deebot_slimneo_name))) {
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_SLIM_Neo.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.random_deebot_dm81i_name))) {
            // deebot_dm81
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DM81_Pro.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.random_deebot_mini2_name))) {
            // deebot_mini2
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_Mini2.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DR95))) {
            // deebot_dr95
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DR95_International.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DR96))) {
            // deebot_dr96
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DR96_International.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DR98))) {
            // deebot_dr98
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DR98_International.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DM88))) {
            // deebot_dm88
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DM88.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DM87))) {
            // deebot_dm87
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DM87.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.dn622))) {
            // 零壹小兔子622
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DN622.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DN79S))) {
            // 零壹小兔子79s
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DN79T.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.DN79T))) {
            // 零壹小兔子79t
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DN79T.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.dr930))) {
            // dr930ap
            Intent intent = new Intent(mContext, ApConfigMainActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DR930.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.deebot_de5g))) {
            Intent intent = new Intent(mContext, ApConfigMainActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DE5G_International.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.unibot_group))) {
            // The unibot group gets only the DeviceName extra and its own configuration screen,
            // with no DeviceClass.
            Intent intent = new Intent(mContext, UnibotDistributionNetActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.dn720_name))) {
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DN720.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.dn720_other_name))) {
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DEEBOT_OZMO_600.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.dg726_name))) {
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DG726.getCls());
            startActivityForResult(intent, 10010);
        } else if (listConnDevice.get(position).getDeviceName().equals(getResources().getString(R.string.dg726_name_601))) {
            Intent intent = new Intent(mContext, MainNetConfigActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            intent.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_OZMO601.getCls());
            startActivityForResult(intent, 10010);
        } else {
            // Names that match none of the resources above go to DistributionNetworkActivity with
            // only the DeviceName extra.
            Intent intent = new Intent(mContext, DistributionNetworkActivity.class);
            intent.putExtra("DeviceName", listConnDevice.get(position).getDeviceName());
            startActivityForResult(intent, 10010);
        }
    }

    /**
     * Builds the 21 selectable entries, each a drawable plus a localized name, and sorts them;
     * some entries share one drawable.
     */
    private List<ConnDevice> getData() {
        List<ConnDevice> list = new ArrayList<ConnDevice>();
        list.add(new ConnDevice(R.drawable.dg710, getResources().getString(R.string.DM87)));
        list.add(new ConnDevice(R.drawable.dg710, getResources().getString(R.string.DM88)));
        list.add(new ConnDevice(R.drawable.dr95, getResources().getString(R.string.DR95)));
        list.add(new ConnDevice(R.drawable.dr96_intl, getResources().getString(R.string.DR96)));
        list.add(new ConnDevice(R.drawable.dr98_intl, getResources().getString(R.string.DR98)));
        list.add(new ConnDevice(R.drawable.atmobot3_a650, getResources().getString(R.string.ATMOBOT3_A650)));
        list.add(new ConnDevice(R.drawable.dm86, getResources().getString(R.string.dn720_name)));
        list.add(new ConnDevice(R.drawable.dm86, getResources().getString(R.string.dn720_other_name)));
        list.add(new ConnDevice(R.drawable.dg726, getResources().getString(R.string.dg726_name)));
        list.add(new ConnDevice(R.drawable.dm601, getResources().getString(R.string.dg726_name_601)));
        list.add(new ConnDevice(R.drawable.dm80i, getResources().getString(R.string.random_deebot_dm80i_name)));
        list.add(new ConnDevice(R.drawable.dm81pro, getResources().getString(R.string.random_deebot_dm81i_name)));
        list.add(new ConnDevice(R.drawable.slim, getResources().getString(R.string.random_deebot_slim_name)));
        list.add(new ConnDevice(R.drawable.slimneo, getResources().getString(R.string.random_deebot_slimneo_name)));
        list.add(new ConnDevice(R.drawable.dn79t_liebiao_xiaotu, getResources().getString(R.string.DN79S)));
        list.add(new ConnDevice(R.drawable.unibot_deebot, getResources().getString(R.string.unibot_group)));
        list.add(new ConnDevice(R.drawable.mini2, getResources().getString(R.string.random_deebot_mini2_name)));
        list.add(new ConnDevice(R.drawable.dn622_liebiao_xiaotu, getResources().getString(R.string.dn622)));
        list.add(new ConnDevice(R.drawable.dn79t_liebiao_xiaotu, getResources().getString(R.string.DN79T)));
        list.add(new ConnDevice(R.drawable.deebot_dr930, getResources().getString(R.string.dr930)));
        list.add(new ConnDevice(R.drawable.deebot_de5g, getResources().getString(R.string.deebot_de5g)));
        // Sorting after the adds means display order follows the localized names, not the order
        // written here, so positions change with the language.
        Collections.sort(list, new SortByName());
        return list;
    }

    public class SortByName implements Comparator<ConnDevice> {
        @Override
        public int compare(ConnDevice obj1, ConnDevice obj2) {
            // Plain String.compareTo: case-sensitive ordering by UTF-16 code unit, so "Z..." sorts
            // before "a..." and no locale collation is applied.
            return obj1.getDeviceName().compareTo(obj2.getDeviceName());
        }
    }

    /**
     * Closes the screen with no enter animation and the platform slide-out-right exit animation.
     */
    public void back(View view) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A setup screen started with 10010 that reports RESULT_OK ends this chooser too; any
        // other result code from it leaves the list open.
        if(requestCode == 10010 && resultCode == RESULT_OK){
            finish();
        } else if (requestCode == GPS_REQUEST_CODE) {
            // Returning from location settings re-checks the service and, if it is now on,
            // continues setup for mPosition.
            checkGpsPermission();
        }
    }

    /**
     * 为提示文字中的链接设置点击事件
     */
    private void setSpan() {
        // Turns the hint text into three links. Each link is marked in the resource as
        // [urlN]...[/urlN] for N of 1 to 3, in that order. The markers are removed and the span
        // offsets are shifted by the marker lengths that precede each link.
        String result = getResources().getString(R.string.add_other_app);
        // An empty resource leaves the plain text set in initializes_Ccomponent.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // The "XXX" placeholder is filled with a fixed app name before any index is taken, so all
        // offsets are measured on the replaced text.
        if (result.contains("XXX")) {
            result = result.replace("XXX", "Elnolor Home");
        }
        int i1 = result.indexOf("[url1]");
        int i2 = result.indexOf("[/url1]");
        int i3 = result.indexOf("[url2]");
        int i4 = result.indexOf("[/url2]");
        int i5 = result.indexOf("[url3]");
        int i6 = result.indexOf("[/url3]");
        // Only when [url1] comes before [/url1] are the offsets rebased to the stripped text;
        // otherwise at least one raw index is -1 and the check below returns.
        if (i1 < i2) {
            i1 = result.indexOf("[url1]");
            // Each offset subtracts the lengths of all markers before it. Tracing "[url1]ab[/url1]
            // [url2]cd[/url2] [url3]ef[/url3]": i1=0, i2=8-6=2, i3=16-6-7=3, i4=24-6-6-7=5,
            // i5=32-6-6-7-7=6, i6=40-6-6-6-7-7=8, which cover "ab", "cd" and "ef" in "ab cd ef".
            // The closing markers use lastIndexOf.
            i2 = result.lastIndexOf("[/url1]") - "[url1]".length();
            i3 = result.indexOf("[url2]") - "[url1]".length() - "[/url1]".length();
            i4 = result.lastIndexOf("[/url2]") - "[url1]".length() - "[url2]".length() - "[/url1]".length();
            i5 = result.indexOf("[url3]") - "[url1]".length() - "[url2]".length() - "[/url1]".length() - "[/url2]".length();
            i6 = result.lastIndexOf("[/url3]") - "[url1]".length() - "[url2]".length() - "[url3]".length() - "[/url1]".length() - "[/url2]".length();
        }
        // Any marker missing leaves the plain text in place and attaches no links.
        if (i1 < 0 || i2 < 0 || i3 < 0 || i4 < 0 || i5 < 0 || i6 < 0) {
            return;
        }
        // Each marker is removed wherever it occurs; the offsets computed above match this text
        // only when every marker occurs once and in the order url1, url2, url3.
        SpannableString s1 = new SpannableString(result.replace("[url1]", "").
                replace("[/url1]", "").replace("[url2]", "")
                .replace("[/url2]", "").replace("[url3]", "")
                .replace("[/url3]", ""));
        // First link opens the support list for the current app, the second for the other app, and
        // the third opens the store page.
        s1.setSpan(new Clickable(current), i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new Clickable(other), i3, i4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s1.setSpan(new Clickable(download), i5, i6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        addOtherAppTv.setText(s1);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan
        // objects.
        addOtherAppTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * First link: logs an analytics event and opens RobotSupportListActivity with the portal URL
     * built for current=true.
     */
    OnClickListener current = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DistributionChoiceActivity.this, RobotSupportListActivity.class);
            BigdataManager.getInstance().send("ROBOT_WIFI_ADD_ELNOLOR");
            String url = getJumpUrl(true);
            intent.putExtra("INTENT_OTHER_APP_URL", url);
            startActivity(intent);
        }
    };

    /**
     * Second link: same target screen as the first, with a different event name and the URL built
     * for current=false.
     */
    OnClickListener other = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DistributionChoiceActivity.this, RobotSupportListActivity.class);
            BigdataManager.getInstance().send("ROBOT_WIFI_ADD_ELNOLOR_HOME");
            String url = getJumpUrl(false);
            intent.putExtra("INTENT_OTHER_APP_URL", url);
            startActivity(intent);
        }
    };

    /**
     * Third link: hands ELNOLOR_HOME to whatever app handles a view intent for that URI.
     */
    OnClickListener download = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(ELNOLOR_HOME));
            // The new-task flag starts the handling app in its own task, not stacked inside this
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    };

    /**
     * Adapts a View.OnClickListener to a ClickableSpan so the three listeners can be attached as
     * text spans.
     */
    class Clickable extends ClickableSpan {
        private final OnClickListener mListener;

        public Clickable(OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            // Forces underline and a fixed color from R.color.color_005eb8 over the default link
            // look, on every redraw of the span.
            paint.setUnderlineText(true);
            paint.setColor(getResources().getColor(R.color.color_005eb8));
        }
    }

    /**
     * The host comes from the portal entry of IOTClient. The country and language values are
     * appended as they are returned, without URL encoding. For current=true the query ends with
     * "&current=true&lang=" followed by the language.
     */
    private String getJumpUrl(boolean current) {
        StringBuffer stringBuffer = new StringBuffer();
        // The query ends with a defaultLang parameter after lang, and current is the literal text
        // true or false.
        stringBuffer.append("https://")
                .append(IOTClient.getInstance(this).GetHost(HostType.PORTAL))
                .append("/api/pim/moredevices.html?apptype=ecosphere&")
                .append("country=")
                .append(IOTRequestHelper.getCountry())
                .append("&current=")
                .append(current ? "true" : "false")
                .append("&lang=")
                .append(IOTRequestHelper.getLang())
                .append("&defaultLang=")
                .append(IOTRequestHelper.getDefaultLang());
        return stringBuffer.toString();
    }
}
