/*
 * Shows the remaining life of three consumables (side brush, dust-box HEPA, roll brush) on one
 * SuppliesProgressBar and lets the user reset the selected one. onStart schedules three one-shot
 * timer tasks whose messages make the main-thread handler send one DeviceInfoDocument command per
 * consumable. onReceiveMessage parses replies typed SideBrush, DustCaseHeap or Brush into the
 * three stored values. Tapping a consumable's frame swaps the checked state through displayChecked
 * and restarts the bar animation, which a repeating timer task drives by posting a rising count to
 * the same handler. The timerTask field holds the animation in flight, and callers cancel it
 * before starting another.
 */
package com.elnolor.ecosphere.anbot.unibot.cleansinglesetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;
import com.elnolor.ecosphere.view.SuppliesProgressBar;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 消耗品的更换
 *
 */
public class ConsumablesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values stored in currentConsumableType; the reset dialog treats any value other than
     * SIDE_BRUSH and ROLL as HEPA.
     */
    interface ConsumableName {
        /** 边刷 */
        int SIDE_BRUSH = 0;
        /** 集尘盒hepa */
        int HEPA = 1;
        /** 滚刷 */
        int ROLL = 2;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onAfterActivityCreate() {
    }

    /** 当前开启的是那种消耗品 0 边刷，1 HAPA盒，2滚刷 */
    private int currentConsumableType = 0;
    /** 边刷寿命 */
    private int side_brush_Value = 0;
    /** 滚刷 滚刷寿命 */
    private int roll_brush_Value = 0;
    /** hepa 集尘盒寿命 */
    private int hepaValue = 0;
    /**
     * Created once in initComponent and shared by the animation task and the three lifetime tasks;
     * only onDestroy cancels it.
     */
    private Timer timer;
    /**
     * The bar animation currently running; the handler cancels and clears it once the count
     * reaches the target, and each new animation replaces it.
     */
    private TimerTask timerTask;
    private final int TOTLE = 100;
    /**
     * Message what codes: TIMERTASK marks an animation tick, and the other three each select the
     * command sent for one consumable, so they must stay distinct for handleMessage to tell them
     * apart.
     */
    private final int TIMERTASK = 1;
    private final int TIMERSIDEBRUSHLIFE = 768;
    private final int TIMERHEPALIFE = 769;
    private final int TIMEROLL = 770;
    private FrameLayout side_brush_consumables;
    private FrameLayout hepa_consumables;
    private FrameLayout roll_brush_consumables;
    private TextView tv_fh;
    private TextView tv_Residue_Day;
    private static final int FULLVALUE = 100;
    private AlertDialog.Builder aBuilder;
    private SuppliesProgressBar ConsumablesProgressBar;
    private TimerTask timerHepaLife;
    private TimerTask timerSideBrushLife;
    private TimerTask timerRoll;
    private final String LOG_TAG = "ConsumablesActivity";
    /**
     * True until the first SideBrush reply, which alone restarts the bar animation.
     */
    private boolean isOne = true;

    /**
     * Cleared by the first SideBrush reply so the 5-second fallback in initComponent does not
     * dismiss the loading dialog again.
     */
    private boolean showProgress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unibot_consumables02);
        showProgress(getString(R.string.loade_data));
        initComponent();
    }

    /**
     * 初始化组件
     */
    public void initComponent() {
        timer = new Timer();
        aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(R.string.tips);
        aBuilder.setMessage(R.string.consumables_hind);
        currentConsumableType = ConsumableName.SIDE_BRUSH;
        side_brush_consumables = (FrameLayout) findViewById(R.id.side_brush_consumables);
        hepa_consumables = (FrameLayout) findViewById(R.id.hepa_consumables);
        roll_brush_consumables = (FrameLayout) findViewById(R.id.roll_brush_consumables);
        tv_fh = (TextView) findViewById(R.id.tv_fh);
        // Matches the default SIDE_BRUSH selection, so onStop restores the side brush value even
        // before any tap.
        fragmentId = side_brush_consumables.getId();
        tv_Residue_Day = (TextView) findViewById(R.id.tv_Residue_Day);
        roll_brush_consumables.setOnClickListener(this);
        side_brush_consumables.setOnClickListener(this);
        hepa_consumables.setOnClickListener(this);
        findViewById(R.id.reset_consumables).setOnClickListener(this);
        ConsumablesProgressBar = (SuppliesProgressBar) findViewById(R.id.consumables);
        // Draws the side brush bar while its value is still 0: the first tick has count 2, 0 > 2
        // is false, so it shows 0 and cancels itself.
        setprogress(FULLVALUE, side_brush_Value, R.color.side_brush_consumables_color);
        // Fallback: if no SideBrush reply has arrived within 5000 ms, the loading dialog is
        // dismissed anyway; postDelayed runs the Runnable on the main thread.
        tv_Residue_Day.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showProgress) {
                    dismissProgress();
                }
            }
        }, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 进度条滚动事件
     *
     * @param total 总大小
     * @param current 当前大小
     * @param color
     *            进度条颜色
     */
    private void setprogress(final int total, final int current, final int color) {
        // Turns the color resource id into a color value before handing it to the bar.
        int mcolor = getResources().getColor(color);
        ConsumablesProgressBar.setData(total, current, 7);
        ConsumablesProgressBar.setColor(mcolor);
        ConsumablesProgressBar.setCurrentTotal(current);
        timerTask = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = TIMERTASK;
                message.arg1 = current;
                count += 2;
                message.arg2 = count;
                handler.sendMessage(message);
            }
        };
        // Ticks every 50 ms starting at once; each tick adds 2 to count, so the number climbs 2,
        // 4, 6 until it meets current. For current 7, ticks show 2, 4, 6, and the fourth (count 8)
        // shows 7 and stops the task.
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * Reset variant: keeps the bar's existing total and color and only replays the climb to
     * current, so it relies on the three-argument version having set them for the selected
     * consumable.
     */
    private void setprogress(final int current) {
        ConsumablesProgressBar.setCurrentTotal(current);
        timerTask = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.what = TIMERTASK;
                message.arg1 = current;
                count += 2;
                message.arg2 = count;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 0, 50);
    }

    /**
     * Created on the main thread with the activity, so Timer threads post here and all view
     * changes and commands happen on the main thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Drops every message, animation ticks included, while jid is an empty string.
            if ("".equals(jid)) {
                Log.e(LOG_TAG, "######## invalid currentJid");
                return;
            }
            if (msg.what == TIMERTASK) {
                if (msg.arg1 > msg.arg2) {
                    /** 进度条 */
                    ConsumablesProgressBar.setData(msg.arg2);
                    ConsumablesProgressBar.invalidate();
                    tv_Residue_Day.setText(msg.arg2 + "");
                } else {
                    /** 进度条 */
                    ConsumablesProgressBar.setData(msg.arg1);
                    tv_Residue_Day.setText(msg.arg1 + "");
                    ConsumablesProgressBar.invalidate();
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                }
            } else {
                DeviceInfoDocument deviceDocument = null;
                // Each one-shot lifetime message builds a command for jid with its own numeric
                // code and sends it; any other what code sends nothing.
                if (msg.what == TIMERSIDEBRUSHLIFE) {
                    deviceDocument = new DeviceInfoDocument(jid, 201);
                } else if (msg.what == TIMERHEPALIFE) {
                    deviceDocument = new DeviceInfoDocument(jid, 207);
                } else if (msg.what == TIMEROLL) {
                    deviceDocument = new DeviceInfoDocument(jid, 203);
                }
                if (deviceDocument != null) {
                    sendCommand(deviceDocument.doc);
                }
            }
        }
    };

    /**
     * 显示或隐藏各组件
     */
    private void displayChecked(FrameLayout layout1, FrameLayout layout2, FrameLayout layout3) {
        // Precondition: each frame holds exactly two children, a CheckBox at index 0 and an icon
        // at index 1; otherwise nothing changes.
        if (layout1 != null && layout1.getChildCount() == 2 && layout2 != null && layout2.getChildCount() == 2
                && layout3 != null && layout3.getChildCount() == 2) {
            CheckBox cb = (CheckBox) layout1.getChildAt(0);
            // A frame that is already checked is left alone, so repeated taps change neither the
            // other frames nor fragmentId.
            if (!cb.isChecked()) {
                cb.setChecked(true);
                View icon1 = layout1.getChildAt(1);
                icon1.setVisibility(View.VISIBLE);
                CheckBox cb2 = (CheckBox) layout2.getChildAt(0);
                cb2.setChecked(false);
                View icon2 = layout2.getChildAt(1);
                icon2.setVisibility(View.GONE);
                CheckBox cb3 = (CheckBox) layout3.getChildAt(0);
                cb3.setChecked(false);
                View icon3 = layout3.getChildAt(1);
                icon3.setVisibility(View.GONE);
                fragmentId = layout1.getId();
            }
        } else {
            return;
        }
    }

    /**
     * Id of the frame last selected by displayChecked; onStop compares it against the three frame
     * ids.
     */
    private long fragmentId = 0;

    public void back(View v) {
        this.finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch switches the selection, cancels the running animation so only one task
        // ticks, and replays the bar from 0 up to that consumable's stored value in its own color.
        if (id == R.id.side_brush_consumables) {
            currentConsumableType = ConsumableName.SIDE_BRUSH;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            displayChecked(side_brush_consumables, hepa_consumables, roll_brush_consumables);
            setprogress(FULLVALUE, side_brush_Value, R.color.side_brush_consumables_color);
        } else if (id == R.id.roll_brush_consumables) {
            /** 滚刷 */
            currentConsumableType = ConsumableName.ROLL;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            displayChecked(roll_brush_consumables, side_brush_consumables, hepa_consumables);
            setprogress(FULLVALUE, roll_brush_Value, R.color.roll_brush_consumables_color);
        } else if (id == R.id.hepa_consumables) {
            currentConsumableType = ConsumableName.HEPA;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            displayChecked(hepa_consumables, side_brush_consumables, roll_brush_consumables);
            setprogress(FULLVALUE, hepaValue, R.color.hepa_consumables_color);
        } else if (id == R.id.reset_consumables) {
            /** 重置 */
            aBuilder.setPositiveButton(R.string.unibot_affirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeviceInfoDocument deviceDocument = null;
                    // On confirm, the selected consumable's value becomes FULLVALUE (100) and its
                    // reset command is built, and the bar climbs to 100 in 50 ticks of 2.
                    if (currentConsumableType == ConsumableName.SIDE_BRUSH) {
                        // 边刷
                        side_brush_Value = FULLVALUE;
                        deviceDocument = new DeviceInfoDocument(jid, 202);
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        setprogress(side_brush_Value);
                    } else if (currentConsumableType == ConsumableName.ROLL) {
                        roll_brush_Value = FULLVALUE;
                        deviceDocument = new DeviceInfoDocument(jid, 208);
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        setprogress(roll_brush_Value);
                    } else {
                        hepaValue = FULLVALUE;
                        deviceDocument = new DeviceInfoDocument(jid, 204);
                        if (timerTask != null) {
                            timerTask.cancel();
                            timerTask = null;
                        }
                        setprogress(hepaValue);
                    }
                    if (deviceDocument != null) {
                        sendCommand(deviceDocument.doc);
                    } else {
                        Log.e(LOG_TAG, "deviceDocument is null");
                    }
                }
            });
            // A null listener on the cancel button just dismisses the dialog.
            aBuilder.setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Three one-shot tasks, each posting one message so the handler sends one consumable's
        // command.
        timerSideBrushLife = new TimerTask() {
            @Override
            public void run() {
                Message message1 = handler.obtainMessage();
                message1.what = TIMERSIDEBRUSHLIFE;
                handler.sendMessage(message1);
            }
        };

        timerHepaLife = new TimerTask() {
            @Override
            public void run() {
                Message message1 = handler.obtainMessage();
                message1.what = TIMERHEPALIFE;
                handler.sendMessage(message1);
            }
        };

        timerRoll = new TimerTask() {
            @Override
            public void run() {
                Message message1 = handler.obtainMessage();
                message1.what = TIMEROLL;
                handler.sendMessage(message1);
            }
        };
        // Staggered by 10 ms so the commands go out as HEPA, roll brush, then side brush. The
        // tasks are rebuilt on each onStart because a TimerTask that has run or been cancelled
        // cannot be scheduled again.
        timer.schedule(timerHepaLife, 0);
        timer.schedule(timerRoll, 10);
        timer.schedule(timerSideBrushLife, 20);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // The Timer is cancelled only here, ending its thread; onStop leaves it alive for the
            // next onStart.
            timer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Snaps the bar and number to the selected consumable's stored value, ending any partial
        // climb.
        if (fragmentId == side_brush_consumables.getId()) {
            ConsumablesProgressBar.setData(side_brush_Value);
            tv_Residue_Day.setText(side_brush_Value + "");
        } else if (fragmentId == roll_brush_consumables.getId()) {
            ConsumablesProgressBar.setData(roll_brush_Value);
            tv_Residue_Day.setText(roll_brush_Value + "");
        } else if (fragmentId == hepa_consumables.getId()) {
            ConsumablesProgressBar.setData(hepaValue);
            tv_Residue_Day.setText(hepaValue + "");
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timerHepaLife != null) {
            timerHepaLife.cancel();
        }
        if (timerSideBrushLife != null) {
            timerSideBrushLife.cancel();
        }
        if (timerRoll != null) {
            timerRoll.cancel();
        }
        // purge only drops cancelled tasks from the queue; the Timer stays usable because a
        // cancelled Timer would reject the schedule calls in onStart.
        if (timer != null) {
            timer.purge();
        }

    }

    @Override
    public void onContextCastException(Exception e) {

    }

    @Override
    public void onReceiveMessage(Document doc) {
        // DOM returns an empty string for a missing attribute, so a reply without val leaves the
        // stored value unchanged.
        Element root = doc.getDocumentElement();
        String value = root.getAttribute("val");
        String type = root.getAttribute("type");
        if ("SideBrush".equals(type)) {
            // A SideBrush reply ends loading and disables the 5-second fallback.
            dismissProgress();
            showProgress = false;
            if (!"".equals(value)) {
                // Integer.parseInt throws NumberFormatException for a non-numeric val.
                side_brush_Value = Integer.parseInt(value);
                // At 10 or below the two text views turn red, and above 10 they return to
                // titlecolor; for example, 10 is red and 11 is not.
                if (side_brush_Value <= 10) {
                    // 字体显示红色
                    tv_fh.setTextColor(0xffec3e3e);
                    tv_Residue_Day.setTextColor(0xffec3e3e);
                } else {
                    tv_fh.setTextColor(getResources().getColor(R.color.titlecolor));
                    tv_Residue_Day.setTextColor(getResources().getColor(R.color.titlecolor));
                }
                // Only the first SideBrush reply animates the bar, which shows the side brush by
                // default; later replies update the stored value only.
                if (isOne) {
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    setprogress(FULLVALUE, side_brush_Value, R.color.side_brush_consumables_color);
                    isOne = false;
                }
            }
        }
        type = root.getAttribute("type");
        // DustCaseHeap and Brush replies update their stored values, which are shown on the next
        // tap, and recolor the same two text views the side brush uses.
        if ("DustCaseHeap".equals(type)) {
            if (!"".equals(value)) {
                hepaValue = Integer.parseInt(value);
                if (hepaValue <= 10) {
                    // 字体显示红色
                    tv_fh.setTextColor(0xffec3e3e);
                    tv_Residue_Day.setTextColor(0xffec3e3e);
                } else {
                    tv_fh.setTextColor(getResources().getColor(R.color.titlecolor));
                    tv_Residue_Day.setTextColor(getResources().getColor(R.color.titlecolor));
                }
            }
        }
        type = root.getAttribute("type");
        if ("Brush".equals(type)) {
            if (!"".equals(value)) {
                roll_brush_Value = Integer.parseInt(value);
                if (roll_brush_Value <= 10) {
                    // 字体显示红色
                    tv_fh.setTextColor(0xffec3e3e);
                    tv_Residue_Day.setTextColor(0xffec3e3e);
                } else {
                    tv_fh.setTextColor(getResources().getColor(R.color.titlecolor));
                    tv_Residue_Day.setTextColor(getResources().getColor(R.color.titlecolor));
                }
            }
        }
    }

}
