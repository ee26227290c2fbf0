/*
 * Screen for the robot's do-not-disturb switch and its start and end times. On creation it shows
 * the switch as off, then getSwitchStatus asks the robot for the switch state and, if it is on,
 * for the block time, and fills the two time labels. Each label keeps the committed hour and
 * minute as view tags, while four int fields hold the working values the time picker edits.
 * Closing the picker copies the tags back into those fields, so only saved values survive.
 * Toggling the switch writes it to the robot and reloads the state, and the back button returns
 * the current switch state as the activity result.
 */
package com.elnolor.ecosphere.debot930.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.PublicMethodUtil;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.BlockTime;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.SwitchType;

/**
 * 防打扰模式    勿扰模式开关操作   界面演示， 业务逻辑。
 */
public class AaronLiPatternActivity extends Deebot930BaseActivity implements View.OnClickListener {
    /**
     * Used by the inner listeners and callbacks as the Context for dialogs, toasts and the
     * progress indicator.
     */
    private Context context = this;
    private ECOActionBar mECOActionBar;

    private RelativeLayout startTimeLayout, endTimeLayout;
    private LinearLayout timeSetingLayout; // 时间设置
    private LinearLayout switchLayout; // 开关设置

    private TextView tv_start, tv_end;// 勿扰时间段显示

    private ImageView img_kaiGuan;// 勿扰模式开关控制图标
    private boolean is_img_kaiGuan;// 勿扰模式开关状态，true=开

    // 禁止打扰-时间选择器相关
    private static int HOUR_KEY = R.id.tag_hour;
    /**
     * Both keys are resource ids, as View.setTag(int, Object) requires. Under these keys, tv_start
     * and tv_end hold the last committed hour and minute as Integer objects.
     */
    private static int MINUTE_KEY = R.id.tag_minute;

    /**
     * Working values that the time picker edits and saveBlockTime sends. They can differ from the
     * labels while a picker is open and are reset from the label tags when it closes.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    private LinearLayout disturbTipsLayout;

    private String tag = "AaronLiPatternActivity";

    /**
     * Shown when the robot reports no block time; getSwitchStatus sets matching tags and working
     * fields of 22/0 and 8/0.
     */
    private final String defaultStartTime = "22:00";
    private final String defaultEndTime = "08:00";

    /**
     * Last block time received from the robot; it is set only in getSwitchStatus and read there
     * right after.
     */
    private BlockTime blockTime_server = null;

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        switchLayout = (LinearLayout) findViewById(R.id.lly_kaiGuan);// 开关显示框
        mECOActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        mECOActionBar.setTitle(getString(R.string.not_disturb_mode));
        mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
        mECOActionBar.setTitleColor(getResources().getColor(R.color.titleColor));
        mECOActionBar.setTitleStyleBold(true);

        timeSetingLayout = (LinearLayout) findViewById(R.id.time_seting_layout);// 左右时间设置

        startTimeLayout = (RelativeLayout) findViewById(R.id.rly_start);// 开始时间布局
        endTimeLayout = (RelativeLayout) findViewById(R.id.rly_end);// 结束时间布局

        tv_start = (TextView) findViewById(R.id.tv_start);// 开始时间显示控件
        tv_end = (TextView) findViewById(R.id.tv_end);// 结束时间显示控件

        img_kaiGuan = (ImageView) findViewById(R.id.img_kaiGuan);// 开关显示图片

        disturbTipsLayout = (LinearLayout) findViewById(R.id.disturb_tips);

        /**
         * 开关默认状态，控件默认显示
         */
        img_kaiGuan.setImageResource(R.drawable.guan);// 设置防打扰模式的开关状态，据此进行相应控件的显示与隐藏
        is_img_kaiGuan = false;// 防打扰模式开关的默认状态为关
        timeSetingLayout.setVisibility(View.GONE);// 左右时间布局   默认全部隐藏

        /**
         * 时间设置点击事件
         */
        startTimeLayout.setOnClickListener(new TimeClickListener(true));// 当点击事件触发后，创建一个TimeClickListener，并设置标志位为开始时间
        endTimeLayout.setOnClickListener(new TimeClickListener(false));

        /**
         * 防打扰模式开关点击事件
         */
        switchLayout.setOnClickListener(new lly_kaiGuan_Listener());

        // Runs after the listeners are attached; until the robot answers, the switch shows off and
        // the time rows stay hidden.
        getSwitchStatus();

    }

    /**
     * Shows a progress dialog and asks the robot whether the block switch is on. Each result and
     * error path cancels that dialog, including the nested GetBlockTime callbacks when the switch
     * is on. An error from either request shows a network error dialog whose button closes the
     * activity.
     */
    private void getSwitchStatus() {
        AnimationDialog.getInstance().showProgress(this);

        robot.GetOnOff(SwitchType.BLOCK, new EcoRobotResponseListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {
                LogUtil.i(tag, "AAA     aBoolean------>" + aBoolean);
                // Syncs the flag with the robot, so an earlier optimistic toggle is replaced by
                // the real state.
                is_img_kaiGuan = aBoolean;

                if (aBoolean) {
                    img_kaiGuan.setImageResource(R.drawable.kai);
                    timeSetingLayout.setVisibility(View.VISIBLE);
                    disturbTipsLayout.setVisibility(View.VISIBLE);

                    // The progress dialog stays up until this second request answers.
                    robot.GetBlockTime(new EcoRobotResponseListener<BlockTime>() {
                        @Override
                        public void onResult(BlockTime blockTime) {
                            AnimationDialog.getInstance().cancle(context);
                            /*
                             * 处理获取的服务器数据(1)开始时间：hour,min   结束时间:hour,min
                             * 设置时间(start/end 两个textView)
                             */
                            if (blockTime == null) {
                                // No saved block time, so fall back to 22:00–08:00. The same
                                // numbers are stored as tags and working fields, so the picker
                                // opens at them.
                                tv_start.setText(defaultStartTime);
                                tv_start.setTag(HOUR_KEY, 22);
                                tv_start.setTag(MINUTE_KEY, 0);

                                tv_end.setText(defaultEndTime);
                                tv_end.setTag(HOUR_KEY, 8);
                                tv_end.setTag(MINUTE_KEY, 0);

                                startHour = 22;
                                startMinute = 0;
                                endHour = 8;
                                endMinute = 0;
                            }
                            else {
                                blockTime_server = blockTime;
                                LogUtil.i(tag, "NNN------start---blockTime_server---->" + blockTime_server.startHour + "："
                                        + blockTime_server.startMinute);
                                LogUtil.i(tag, "NNN------end---blockTime_server---->" + blockTime_server.endHour + "："
                                        + blockTime_server.endMinute);
                                // The tags and working fields get the raw ints from the robot, so
                                // the picker and any later save start from the server values.
                                tv_start.setText(PublicMethodUtil.time_geShiHua("" + blockTime_server.startHour, "" + blockTime_server.startMinute));

                                tv_start.setTag(HOUR_KEY, blockTime_server.startHour);
                                tv_start.setTag(MINUTE_KEY, blockTime_server.startMinute);

                                tv_end.setText(PublicMethodUtil.time_geShiHua("" + blockTime_server.endHour, "" + blockTime_server.endMinute));
                                tv_end.setTag(HOUR_KEY, blockTime_server.endHour);
                                tv_end.setTag(MINUTE_KEY, blockTime_server.endMinute);

                                startHour = blockTime_server.startHour;
                                startMinute = blockTime_server.startMinute;
                                endHour = blockTime_server.endHour;
                                endMinute = blockTime_server.endMinute;
                            }
                        }

                        @Override
                        public void onErr(int i, String s) {
                            LogUtil.i(tag, "获取勿扰模式时间----失败--------" + PublicMethodUtil.server_code(i));
                            AnimationDialog.getInstance().cancle(context);
                            showDialogTip(getString(R.string.network_error),
                                    getString(R.string.determine),
                                    null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }, null);
                        }
                    });

                }
                else {
                    // Switch off: the time rows and tips are hidden, so no time picker can be
                    // opened.
                    AnimationDialog.getInstance().cancle(context);

                    img_kaiGuan.setImageResource(R.drawable.guan);
                    timeSetingLayout.setVisibility(View.GONE);
                    disturbTipsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErr(int i, String s) {
                AnimationDialog.getInstance().cancle(context);
                showDialogTip(getString(R.string.network_error),
                        getString(R.string.determine),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled here. It returns the switch state under isOpenDisturb,
        // with DISTURB_REQUEST_CODE used as the result code.
        if (v.getId() == com.example.ecosphere.R.id.back) {
            Intent intent = new Intent();
            intent.putExtra("isOpenDisturb", is_img_kaiGuan);
            setResult(MoreActivity.DISTURB_REQUEST_CODE, intent);
            finish();
        }

    }

    /**
     * One instance exists per time row; isStartTime picks which pair of working fields the picker
     * reads and writes.
     */
    private class TimeClickListener implements View.OnClickListener {
        private boolean isStartTime = false;// true=start事件，false=end事件

        public TimeClickListener(boolean isStartTime) {
            this.isStartTime = isStartTime;
        }

        @Override
        public void onClick(View v) {
            // A new bottom dialog is built on every click.
            final Dialog dialog = new Dialog(context, R.style.UnibotDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_picker_data, null);
            TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);

            timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);// 禁止弹出软键盘
            timePicker.setIs24HourView(true);// 设置24小时
            // The picker starts at the working values, which equal the committed tag values
            // because each earlier dismiss restored them.
            if (isStartTime) {
                // 防打扰开始定时
                timePicker.setCurrentHour(startHour);
                timePicker.setCurrentMinute(startMinute);
            }
            else {
                // 防打扰结束时间
                timePicker.setCurrentHour(endHour);
                timePicker.setCurrentMinute(endMinute);
            }
            // Each scroll writes straight into the working fields; nothing reaches the robot until
            // OK is pressed.
            timePicker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener() {

                @Override
                public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute) {

                    if (isStartTime) {
                        startHour = hourOfDay;
                        startMinute = minute;
                    }
                    else {
                        endHour = hourOfDay;
                        endMinute = minute;
                    }
                }
            });

            ImageView imgClose = (ImageView) view.findViewById(R.id.picker_closed);
            ImageView imgOk = (ImageView) view.findViewById(R.id.picker_ok);

            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // OK leaves the dialog open; saveBlockTime dismisses it only after the robot accepts
            // the time.
            imgOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shown here and cancelled by saveBlockTime on each of its paths.
                    AnimationDialog.getInstance().showProgress(context);
                    saveBlockTime(dialog);// 确定按钮时，设置防打扰模式开始-结束时间，并保存
                }
            });

            Window window = dialog.getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(params);
            window.setGravity(Gravity.BOTTOM);// 可设置dialog的位置
            window.setWindowAnimations(R.style.Animation_Bottom_Rising); // 添加动画

            dialog.setContentView(view);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);/* 点击对话框以外的区域时关闭Dialog */
            dialog.setCancelable(true);/* 允许取消Dialog */

            // 关闭时将未保存的选择恢复为当前显示的时间
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                // Runs on every close, whether from the close icon, an outside tap, back, or a
                // successful save. Copying the tags back discards unsaved picker changes, and
                // after a save the tags already hold the new values. The Integer unboxing relies
                // on the tags having been set by getSwitchStatus or saveBlockTime.
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isStartTime) {
                        startHour = (Integer) tv_start.getTag(HOUR_KEY);
                        startMinute = (Integer) tv_start.getTag(MINUTE_KEY);
                    }
                    else {
                        endHour = (Integer) tv_end.getTag(HOUR_KEY);
                        endMinute = (Integer) tv_end.getTag(MINUTE_KEY);
                    }
                }

            });

        }
    }

    /**
     * Flips the flag before the robot answers and reports the new state to BigdataManager. The
     * icon and rows change only when getSwitchStatus reloads after success.
     */
    class lly_kaiGuan_Listener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 防打扰模式开关点击事件响应
            is_img_kaiGuan = !is_img_kaiGuan;
            String action = is_img_kaiGuan ? "ROBOT_DISTURB_OPEN" : "ROBOT_DISTURB_CLOSE";
            BigdataManager.getInstance().sendOperate(action);// 大数据

            AnimationDialog.getInstance().showProgress(context);
            robot.SetOnOff(SwitchType.BLOCK, is_img_kaiGuan, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object o) {
                    AnimationDialog.getInstance().cancle(context);
                    getSwitchStatus();// 成功后，重新获取防打扰开关状态

                }

                @Override
                public void onErr(int i, String s) {
                    AnimationDialog.getInstance().cancle(context);
                    LogUtil.i(tag, "错误信息--------" + PublicMethodUtil.server_code(i));
                    // On failure the flag flips back; the icon was not changed, so nothing else
                    // needs undoing.
                    is_img_kaiGuan = !is_img_kaiGuan;
                }
            });

        }
    }

    /**
     * 设置防打扰模式开始-结束时间
     */
    private void saveBlockTime(final Dialog dialog) {
        // Builds the request from the working fields of both ends, so editing one end sends the
        // other end's committed value unchanged.
        BigdataManager.getInstance().sendOperate("ROBOT_DISTURB_TIME_SET");//大数据

        BlockTime blockTime = new BlockTime();
        blockTime.startHour = startHour;
        blockTime.startMinute = startMinute;
        blockTime.endHour = endHour;
        blockTime.endMinute = endMinute;

        LogUtil.i(tag, "开始时间----->" + startHour + "：" + startMinute);
        LogUtil.i(tag, "结束时间----->" + endHour + "：" + endMinute);

        // Equal start and end, such as 22:00 to 22:00, is refused with a tip and the picker stays
        // open. An end earlier than the start, such as 22:00 to 08:00, is sent as is.
        if ((blockTime.startHour == blockTime.endHour) && blockTime.startMinute == blockTime.endMinute) {
            AnimationDialog.getInstance().cancle(context);
            showDialogTip(getString(R.string.ending_time_error),
                    getString(R.string.i_know_tips),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    },
                    null);

        }

        else {
            robot.SetBlockTime(blockTime, new EcoRobotResponseListener<Object>() {
                @Override
                public void onResult(Object o) {
                    // Labels and tags are updated before dialog.dismiss(), so the dismiss listener
                    // copies back the saved values rather than the old ones. For example, hour 8
                    // and minute 5 are shown as "08:05".
                    AnimationDialog.getInstance().cancle(context);
                    /*
                     * 开始时间：hour,min   结束时间:hour,min
                     * 设置时间(start/end 两个textView)
                     */
                    String hour = timeFormat(("" + startHour).trim());
                    String minute = timeFormat(("" + startMinute).trim());
                    tv_start.setText(hour + ":" + minute);
                    tv_start.setTag(HOUR_KEY, startHour);
                    tv_start.setTag(MINUTE_KEY, startMinute);

                    String hour_1 = timeFormat(("" + endHour).trim());
                    String minute_1 = timeFormat(("" + endMinute).trim());
                    tv_end.setText(hour_1 + ":" + minute_1);
                    tv_end.setTag(HOUR_KEY, endHour);
                    tv_end.setTag(MINUTE_KEY, endMinute);

                    LogUtil.i(tag, "设置防打扰时间  成功 --------->" + o.toString());

                    dialog.dismiss();
                }

                @Override
                public void onErr(int i, String s) {
                    // Failure leaves the picker open with the chosen values, so OK can be pressed
                    // again.
                    AnimationDialog.getInstance().cancle(context);
                    Toast.makeText(context, getString(R.string.data_commit_error), Toast.LENGTH_LONG).show();
                    LogUtil.i(tag, "防打扰设置开启    失败--------" + PublicMethodUtil.server_code(i));
                }
            });
        }
    }

    /**
     * 判断小时、分钟是1位数字或2位数字     相应返回00，01.....
     */
    private String timeFormat(String min) {
        // Pads a one-character number string with a leading zero, so "7" becomes "07" while "30"
        // stays "30".
        if (min.length() == 1) {
            min = "0" + min;
        }
        return min;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aaron_li_pattern;
    }

}
