/*
 * Shows the firmware and Wi-Fi module versions of a device and, when it has a group device, of
 * that second device too. onAfterActivityCreate finds the second device's jid, fills the
 * serial-number labels and sends each device a GetWKVer request plus a DeviceInfoDocument query.
 * Replies reach onReceiveMessage, which tells the devices apart by sender jid and stores each
 * version part in its own string field. Each label always shows the latest firmware and Wi-Fi
 * values together as a pair.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

import java.util.Random;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CleanPurifyVersionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each device's version comes in two parts from separate replies; both start at "0", so the
     * first reply alone shows, for example, "1.2—0" until the other part arrives.
     */
    private String cleanVer = "0";
    private String cleanWifi = "0";

    private String purifyVer = "0";
    private String purifyWifi = "0";
    /**
     * Jid of the group device; it stays null when there is none, and every use checks for null
     * first.
     */
    private String subJid;
    private TextView tvAirCleanVersion;
    private TextView tvCleanVersion;
    private TextView tv_clean_sn;
    private TextView tv_purify_sn;
    private ProgressBar progressBar1;
    private ProgressBar progressBar2;

    private String Purifyid;
    private String Cleanid;

    @Override
    public void onContextCastException(Exception exception) {
    }

    @Override
    public void onReceiveMessage(Document document) {
        // A message without a sender is handled as if it came from the main device jid.
        onReceiveMessage(jid, document);
    }

    @Override
    public void onReceiveMessage(String from, Document document) {
        Element root = document.getDocumentElement();
        String td = root.getAttribute("td");
        if ("version".equals(td)) {
            // Only the first ver element is read; a version reply whose name is not FW still
            // overwrites the stored firmware part with an empty string.
            Element ver = (Element) root.getElementsByTagName("ver").item(0);
            String name = ver.getAttribute("name");
            String version = "";
            if ("FW".equals(name)) {
                // 固件
                version = ver.getFirstChild().getNodeValue();
            }
            // The sender picks the row: the main jid (case ignored) fills the first label, the
            // group jid the second, and any other sender changes nothing. Either kind of reply
            // hides that row's progress bar.
            if (jid.equalsIgnoreCase(from)) {
                cleanVer = version;
                progressBar1.setVisibility(View.GONE);
                tvCleanVersion.setText(cleanVer + "—" + cleanWifi);
            } else if (subJid != null && subJid.equalsIgnoreCase(from)) {
                purifyVer = version;
                progressBar2.setVisibility(View.GONE);
                tvAirCleanVersion.setText(purifyVer + "—" + purifyWifi);
            }
        } else if ("WKVer".equals(td)) {
            Element ver = (Element) root.getElementsByTagName("ver").item(0);
            String name = ver.getAttribute("name");
            String wifi = "";
            // Unlike the version branch, a WKVer reply whose name is not FW leaves the stored
            // Wi-Fi part and the label untouched.
            if ("FW".equals(name)) {
                // WIFI
                wifi = ver.getFirstChild().getNodeValue();
                if (jid.equalsIgnoreCase(from)) {
                    cleanWifi = wifi;
                    progressBar1.setVisibility(View.GONE);
                    tvCleanVersion.setText(cleanVer + "—" + cleanWifi);
                } else if (subJid != null && subJid.equalsIgnoreCase(from)) {
                    purifyWifi = wifi;
                    progressBar2.setVisibility(View.GONE);
                    tvAirCleanVersion.setText(purifyVer + "—" + purifyWifi);
                }
            }
        }
    }

    @Override
    protected void onAfterActivityCreate() {
        // The group device is looked up only when a main jid exists and the device's private data
        // has a group entry.
        if (!TextUtils.isEmpty(jid) && device.getPrivateData() != null && device.getPrivateData().getGroupDevice() != null) {
            subJid = device.getPrivateData().getGroupDevice().getJid();
        }
        mActionBar.setLeftImage(R.drawable.caidanfanhui, this);
        mActionBar.setTitle(R.string.firmware_vewsion);
        tvAirCleanVersion = (TextView) findViewById(R.id.tv_airclean_version);
        tvCleanVersion = (TextView) findViewById(R.id.tv_clean_version);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        tv_purify_sn = (TextView) findViewById(R.id.tv_purify_sn);
        if (subJid != null) {
            // Shows the jid up to its '@', so "abc@host" shows "SN:abc"; the jid must contain '@'.
            tv_purify_sn.setText("SN:"+subJid.substring(0,subJid.indexOf("@")));
        }
        tv_clean_sn = (TextView) findViewById(R.id.tv_clean_sn);
        tv_clean_sn.setText("SN:"+jid.substring(0,jid.indexOf("@")));
        // Each device gets two requests, one answered with td WKVer and one with td version; the
        // replies may come in either order, since each replaces only its own field.
        sendCommandsWithJid(jid, "<ctl td=\"GetWKVer\" id=\"%s\"/>", UnibotApi.getRequestId());
        {
            //发送请求，获取版本
            Cleanid = new Random().nextInt() + "";
            DeviceInfoDocument deviceInfo = new DeviceInfoDocument(jid, 59);
            sendCommand(jid, deviceInfo.doc);
        }
        if (subJid != null) {
            sendCommandsWithJid(subJid, "<ctl td=\"GetWKVer\" id=\"%s\"/>", UnibotApi.getRequestId());
            Purifyid = new Random().nextInt() + "";
            DeviceInfoDocument deviceInfo = new DeviceInfoDocument(subJid, 59);
            sendCommand(subJid, deviceInfo.doc);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.example.ecosphere.R.id.back) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.unibot_clean_purify_version;
    }
}
