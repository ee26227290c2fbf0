/*
 * Shows the remaining air filter lifespan and lets the user reset it. onStart sends a lifespan
 * query. onReceiveMessage reads the AirFilterLifespan value, colors it and starts a counter
 * thread. That thread posts steps to handler, which animates the number and progress bar from
 * count up to the value on the UI thread. isContinue and count are shared between the thread and
 * handler. The reset button rearms them and sends the reset command after confirmation.
 */
package com.elnolor.ecosphere.anbot.ui.singlepurification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.combinrobot.AirPurifierCommand;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.SuppliesProgressBar;
import com.elnolor.ecosphere.view.ThinnerDeebotTilteView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PurrifySpanLifeActivity extends BaseActivity implements View.OnClickListener {
    private final String LOG_TAG = "hjy-PurrifyMainActivity";
    private Button btnReset, btnGotoExchange;
    private ImageButton ibtBack;
    private TextView tvSpanLife, tvReplaceHelp;
    private SuppliesProgressBar suppliesProgressBar;
    ThinnerDeebotTilteView thinnerDeebotTilteView;
    /**
     * The group device is used only when its class is "128". In that case jid is swapped to the
     * group device's jid, so every later command from this screen goes to that device.
     */
    private String currentJid;
    private String groupType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.combinerobot_activity_spanlife);
        thinnerDeebotTilteView = (ThinnerDeebotTilteView) findViewById(R.id.thinnerDeebotTilteView);
        if (device != null && !TextUtils.isEmpty(jid) && device.getPrivateData() != null && device.getPrivateData().getGroupDevice() != null) {// 副jid
            groupType = device.getPrivateData().getGroupDevice().getDeviceClass();// 副jid的类型
        }
        if (!TextUtils.isEmpty(groupType) && "128".equalsIgnoreCase(groupType)) {// 副jid
            jid = device.getPrivateData().getGroupDevice().getJid();// 转为副jid
        }
        tvSpanLife = (TextView) findViewById(R.id.tv_spanlife_value);
        tvReplaceHelp = (TextView) findViewById(R.id.tv_replace_help);
        btnReset = (Button) findViewById(R.id.btn_reset_consumables);
        suppliesProgressBar = (SuppliesProgressBar) findViewById(R.id.suppliesProgressBar);
        // The bar starts with zero progress until a lifespan reply arrives.
        suppliesProgressBar.setData(365, 0, 7);
        tvReplaceHelp.setOnClickListener(this);
        btnReset.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset_consumables) {
            showResetToast();
            // Rearming the counter means the next lifespan reply animates again from 0 rather than
            // skipping straight to the value.
            isContinue = true;
            count = 0;
        }
    }

    private void resetSpan() {
        AirPurifierCommand command = new AirPurifierCommand(jid, 15);
        try {
            sendCommand(command.doc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AirPurifierCommand command = new AirPurifierCommand(jid, 9);
        // Sent on every onStart, so the value is refreshed each time the screen becomes visible.
        sendCommand(command.doc);
    }

    @Override
    public void onReceiveMessage(Document response) {
        Logger.i(LOG_TAG, XmlUtil.Xml2String(response));

        Element cmEle = response.getDocumentElement();
        NodeList AirFilterLifespan = cmEle.getElementsByTagName("AirFilterLifespan");
        if (AirFilterLifespan.getLength() != 0) {
            LogUtil.i(LOG_TAG, "......get AirFilterLifespan success");
            Element sterilizeLifeSpanElement = (Element) (AirFilterLifespan.item(0));
            String sterilizeLifeSpan = sterilizeLifeSpanElement.getAttribute("val");
            int percent = 0;
            // val is read as a whole number, and 10 or less is drawn in red.
            percent = Integer.parseInt(sterilizeLifeSpan);
            if (percent <= 10) {// 剩余点
                tvSpanLife.setTextColor(0xffec3e3e);
            } else {
                tvSpanLife.setTextColor(getResources().getColor(R.color.titlecolor));
            }
            // spanLifeCount is stored before the thread starts because both the thread and handler
            // read it as the animation target.
            spanLifeCount = percent;
            startThrend(percent);
            Message message = handler.obtainMessage();
            message.what = 2;
            // Message 2 sets the final number and bar color immediately, while the counter
            // thread's messages 1 animate up to it.
            handler.sendMessage(message);
        }

    }

    @Override
    public void onContextCastException(Exception e) {

    }

    private int spanLifeCount;

    private Thread countThread;

    private synchronized void startThrend(final int percent) {
        // A running counter already reads the latest spanLifeCount, so it is left to finish.
        if (countThread != null && countThread.isAlive()) {
            return;
        }
        countThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass adds 2 to count and posts it with the target, then sleeps 20 ms. The
                // loop ends only when handler clears isContinue. Example: for a target of 50,
                // counts 2, 4 … 52 are posted, and 52 is the first above 50, so about 26 steps or
                // roughly half a second.
                while (isContinue) {
                    count = count + 2;
                    Message message = handler.obtainMessage();
                    message.arg1 = count;
                    message.arg2 = spanLifeCount;
                    message.what = 1;
                    handler.sendMessage(message);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        countThread.start();
    }

    private boolean isContinue = true;
    /**
     * Created without an explicit Looper during construction, so it runs on the activity's thread.
     * The counter thread's updates to the views therefore happen there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    suppliesProgressBar.setCurrentTotal(spanLifeCount);
                    suppliesProgressBar.setData(365, msg.arg1, 7);
                    suppliesProgressBar.invalidate();
                    tvSpanLife.setText(String.valueOf(msg.arg1));
                    // Once the step passes the target, the bar and text snap back to spanLifeCount
                    // and the loop is told to stop, so an odd target is never overshot on screen.
                    if (msg.arg1 > msg.arg2) {
                        suppliesProgressBar.setData(365, spanLifeCount, 7);
                        tvSpanLife.setText(String.valueOf(spanLifeCount));
                        isContinue = false;
                    }
                    break;
                case 2:
                    tvSpanLife.setText(spanLifeCount + "");
                    suppliesProgressBar.setCurrentTotal(spanLifeCount);
                    suppliesProgressBar.setColor(Color.rgb(37, 55, 70)); // 底色
                    break;
                default:
                    break;
            }
        }
    };
    protected int count = 0;

    private void showResetToast() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PurrifySpanLifeActivity.this);
        builder.setMessage(R.string.spanlife_dialog_reset_msg).setTitle(R.string.remote_fragment_hind);

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends the reset command. Cancel just closes the dialog,
                // and setCancelable(false) blocks the back key from closing it.
                resetSpan();
            }
        });

        builder.setNegativeButton(R.string.cancel, null);

        builder.setCancelable(false); // 不能用手机返回
        builder.show();
    }
}
