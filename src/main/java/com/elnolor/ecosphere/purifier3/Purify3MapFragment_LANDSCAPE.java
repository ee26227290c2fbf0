/*
 * Shows the purifier robot's map in landscape and lets the user steer the robot, add purify points
 * at its current position, delete points, reset the map and leave the screen. The fragment and its
 * hosting activity share one data manager, which holds the point list, charge state and mode flags
 * and sends every command that AirPurifierCommand builds. Replies come back as broadcasts:
 * MapDataReceiver reads the new state from the data manager, then updates the buttons, the top
 * text and the map view. The flags isAddPurifyPoint, isChooseResetMap and isAlreadySetChargeSlot
 * tie a user action to the broadcast that answers it. The receiver and the polling scheduler are
 * started when the fragment is created and stopped in onDestroy.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for every button on the screen and as the map view's callback, so a
 * tap on a drawn point reaches onDeletePurifyPoint.
 */
public class Purify3MapFragment_LANDSCAPE extends Purify3BaseFragment implements OnClickListener, Purify3MapViewCallback {
    private final String TAG = getClass().getName();
    private LinearLayout linearDeletePurifyPoint;
    private LinearLayout linearDeletePurifyPointComplete;
    private LinearLayout linearResetPurifyPoint;
    private MoveController mMoveController;
    private Purify3MapView P3MView;
    private ImageButton ibControllerSmall;
    private RelativeLayout rlControllerBig;
    private ImageButton ibAddPoint;
    private ImageButton ibBack;
    private TextView tvAddPoint;
    private ImageButton ibMoveUp;
    private ImageButton ibMoveDown;
    private ImageButton ibMoveLeft;
    private ImageButton ibMoveRight;
    private TextView tvTopNotification;
    private Purify3DataManager mDataManager;
    private AirPurifierCommand air;
    /**
     * Set when the add button sends a point list and cleared by the next points broadcast, so the
     * "added" text appears once for each add.
     */
    private boolean isAddPurifyPoint;
    /**
     * Set when the user confirms a map reset. A points broadcast with an empty list treats that
     * reply as the end of the reset, and setSlotAndBuildMap clears the flag when it restarts map
     * building.
     */
    private boolean isChooseResetMap;
    /**
     * Follows the extra in the slot-state broadcast. While it is false, each CHARGING broadcast
     * sends the cradle position again.
     */
    private boolean isAlreadySetChargeSlot;
    /**
     * The checks compare against this value + 1, so with 6 the add button is disabled once the
     * list holds 7 entries. The extra entry is the last one, which addPurifyPoint keeps at the
     * end.
     */
    private final int MAX_NUM_PURIFY_POINT = 6;
    /**
     * 60 * 1000 = 60000 ms, the period between LoopTask runs.
     */
    private final int LOOP_DATA_TIME = 60 * 1000;
    /**
     * A battery value parsed to 5 or lower opens the low-battery dialog. For example, "5" opens it
     * and "6" does not.
     */
    private final int LOW_BATTERY = 5;
    /**
     * A cached copy of the data manager's charge state. It is read in onActivityCreated and again
     * on each charge-state broadcast, and checkPurifyPointNum, checkAddPurifyPointValid and the
     * reset handling branch on it.
     */
    Purify3DataManager.ChargeState mChargeState;
    /**
     * Replaced with the data manager's list at startup and on each points broadcast.
     * addPurifyPoint and removePurifyPoint change it in place and then send the whole list.
     */
    private ArrayList<Point> purifyPointArray = new ArrayList<Point>();
    /**
     * Created in onActivityCreated and shut down in onDestroy.
     */
    private ScheduledExecutorService LoopPool;

    /**
     * Runs on the scheduler's worker thread, not the UI thread, and only sends two requests: air
     * quality and battery.
     */
    private class LoopTask implements Runnable {

        @Override
        public void run() {
            mDataManager.sendCommand(air.airQuality());
            mDataManager.sendCommand(air.batteryInfo());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onActivityCreated, because LoopTask and every handler build their
        // commands with it.
        air = new AirPurifierCommand();

        // Lists the eight actions that MapDataReceiver branches on. Registering here is paired
        // with the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVE_MAP_LINE");
        intentFilter.addAction("BROADCAST_RECEIVE_POSITION");
        intentFilter.addAction("BROADCAST_RECEIVE_CHARGE_STATE");
        intentFilter.addAction("BROADCAST_RECEIVE_CHARGE_SLOT_STATE");
        intentFilter.addAction("BROADCAST_CONTROLLER_ERROR_IN_PREPARING");
        intentFilter.addAction("BROADCAST_RECEIVE_AIR_ClEAN_REPORT");
        intentFilter.addAction("BROADCAST_RECEIVE_BATTERY");
        intentFilter.addAction("BROADCAST_RECEIVE_AIR_CLEAN_POINTS");
        getActivity().registerReceiver(MapDataReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root takes no layout parameters from a container.
        return inflater.inflate(R.layout.fragment_purify3_map_landscape, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, not through getView(), so these ids must be unique
        // in the activity's whole view tree.
        P3MView = (Purify3MapView) getActivity().findViewById(R.id.map_view);
        P3MView.setOnTouchListener(P3MVListener);
        // The data manager, the move controller and the map view's wiring are set up only when the
        // activity implements Purify3Callback. The cast, however, is to Purify3Activity.
        if (getActivity() instanceof Purify3Callback) {
            mDataManager = ((Purify3Activity) getActivity()).getDataManager();
            mMoveController = MoveController.getInstance(mDataManager);

            // Gives the map view its data source and this fragment as its callback, so deletes in
            // delete mode come back here.
            P3MView.setDrawState(true);
            P3MView.setPurify3DataManager(mDataManager);
            P3MView.setCallback(this);
        }
        linearDeletePurifyPoint = (LinearLayout) getActivity().findViewById(R.id.linear_delete_purify_point);
        linearResetPurifyPoint = (LinearLayout) getActivity().findViewById(R.id.linear_reset_purify_point);
        linearDeletePurifyPointComplete = (LinearLayout) getActivity().findViewById(R.id.linear_delete_purify_point_complete);
        ibControllerSmall = (ImageButton) getActivity().findViewById(R.id.controller_small);
        rlControllerBig = (RelativeLayout) getActivity().findViewById(R.id.controller_big);
        ibAddPoint = (ImageButton) getActivity().findViewById(R.id.add_purify_point);
        tvAddPoint = (TextView) getActivity().findViewById(R.id.add_point);
        tvTopNotification = (TextView) getActivity().findViewById(R.id.top_notification);
        // The back button's id comes from a different R class than the other views.
        ibBack = (ImageButton) getActivity().findViewById(com.example.ecosphere.R.id.back);

        // The four direction buttons and the pause button all go to onClick, which highlights the
        // pressed arrow and calls the move controller.
        ibMoveUp = (ImageButton) getActivity().findViewById(R.id.air_purifier_control_direction_up);
        ibMoveUp.setOnClickListener(this);
        ibMoveLeft = (ImageButton) getActivity().findViewById(R.id.air_purifier_control_direction_left);
        ibMoveLeft.setOnClickListener(this);
        ibMoveRight = (ImageButton) getActivity().findViewById(R.id.air_purifier_control_direction_right);
        ibMoveRight.setOnClickListener(this);
        ibMoveDown = (ImageButton) getActivity().findViewById(R.id.air_purifier_control_direction_down);
        ibMoveDown.setOnClickListener(this);
        getActivity().findViewById(R.id.air_purifier_controller_direction_pause).setOnClickListener(this);

        getActivity().findViewById(com.example.ecosphere.R.id.back).setOnClickListener(this);
        getActivity().findViewById(R.id.reset_purify_point).setOnClickListener(this);
        getActivity().findViewById(R.id.delete_purify_point).setOnClickListener(this);
        getActivity().findViewById(R.id.delete_purify_point_complete).setOnClickListener(this);
        ibControllerSmall.setOnClickListener(this);
        ibAddPoint.setOnClickListener(this);

        /*初始化时收到的数据*/
        purifyPointArray = mDataManager.getPurifyPointArray();
        // Read before checkPurifyPointNum, because that method branches on the charge state.
        mChargeState = mDataManager.getChargeState();
        // Sets the delete/reset rows and the add button to match the initial list size and charge
        // state.
        checkPurifyPointNum();
        /*判断第一次创建地图是否在充电座*/
        if (mDataManager.getAddPurifyPointState()) {
            //第一次创建地图的状态
            if (mChargeState == Purify3DataManager.ChargeState.CHARGING) {
                // First map build while the robot is on the charging base: sends the cradle
                // position, disables the add button and shows the top hint. Off the base, the same
                // hint appears only after the user dismisses the first-time dialog.
                setSlot();
                ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
                tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
                ibAddPoint.setClickable(false);
                makeToast(getString(R.string.tip_map_top_add_point));
            } else {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_first_add_purify_point), getResources().getString(R.string.i_know), null, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        makeToast(getString(R.string.tip_map_top_add_point));
                    }
                }, null);
            }
        } else {
            // Not a first build, so the screen opens in point-management mode with its own hint.
            makeToast(getString(R.string.tip_manager_purify_point));
        }
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP, so one press sends one stopBuildMap. The listener
                // returns true for both the down and the up event of the back key, which consumes
                // the key. This path exits directly and skips the confirm dialog in onBackClicked.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    mDataManager.sendCommand(air.stopBuildMap());
                    Exit();
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // A single worker thread. The first run starts immediately (delay 0) and later runs follow
        // every 60000 ms.
        LoopPool = Executors.newScheduledThreadPool(1);
        LoopPool.scheduleAtFixedRate(new LoopTask(), 0, LOOP_DATA_TIME, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        // Stops manual motion when the fragment pauses while the robot is in the CONTROLLING
        // state.
        if (mDataManager.getPurifyState() == Purify3DataManager.PurifyState.CONTROLLING) {
            mMoveController.Pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // shutdown() prevents future LoopTask runs but lets a run already in progress finish.
        LoopPool.shutdown();
        getActivity().unregisterReceiver(MapDataReceiver);
        // Clears delete mode so that the next time the map opens, checkPurifyPointNum does not
        // return early.
        mDataManager.setDeletePurifyPointState(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. Each direction branch lights the pressed arrow, dims the
        // other three and then sends the matching move.
        final int id = view.getId();
        if (id == R.id.air_purifier_control_direction_up) {
            ibMoveUp.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_blue));
            ibMoveDown.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveLeft.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveRight.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            mMoveController.Forward();
        } else if (id == R.id.air_purifier_control_direction_down) {
            ibMoveDown.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_blue));
            ibMoveUp.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveLeft.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveRight.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            mMoveController.Back();
        } else if (id == R.id.air_purifier_control_direction_left) {
            ibMoveLeft.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_blue));
            ibMoveDown.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveUp.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveRight.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            mMoveController.Left();
        } else if (id == R.id.air_purifier_control_direction_right) {
            ibMoveRight.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_blue));
            ibMoveDown.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveLeft.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveUp.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            mMoveController.Right();
        } else if (id == R.id.air_purifier_controller_direction_pause) {
            ibMoveUp.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveDown.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveLeft.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            ibMoveRight.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
            mMoveController.Pause();
            // Pause dims all four arrows, since no direction is active.
            makeToast(getString(R.string.purify3_map_pause_tip));
        } else if (id == com.example.ecosphere.R.id.back) {
            onBackClicked();
        } else if (id == R.id.reset_purify_point) {
            // Opens a confirm dialog. Only the confirm button runs mResetMap, and the top text is
            // hidden while the dialog is open.
            Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_reset_map), getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), mResetMap, null);
            hideToast();
        } else if (id == R.id.delete_purify_point) {
            // Enters delete mode. It shows only the "complete" row and collapses the big
            // controller. It also disables the add, controller and back buttons, so the user can
            // only delete points or finish. The data manager flag it sets is what makes
            // checkPurifyPointNum return early.
            linearDeletePurifyPoint.setVisibility(View.GONE);
            linearResetPurifyPoint.setVisibility(View.GONE);
            linearDeletePurifyPointComplete.setVisibility(View.VISIBLE);
            ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
            tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
            ibAddPoint.setClickable(false);
            rlControllerBig.setVisibility(View.GONE);
            ibControllerSmall.setVisibility(View.VISIBLE);
            ibControllerSmall.setImageDrawable(getResources().getDrawable(R.drawable.purify3_remote_control_focus));
            ibControllerSmall.setClickable(false);
            ibBack.setImageDrawable(getResources().getDrawable(R.drawable.purify3_map_back_focus));
            ibBack.setClickable(false);
            mDataManager.setDeletePurifyPointState(true);
            P3MView.invalidate();
            hideToast();
        } else if (id == R.id.delete_purify_point_complete) {
            linearDeletePurifyPoint.setVisibility(View.VISIBLE);
            linearResetPurifyPoint.setVisibility(View.VISIBLE);
            linearDeletePurifyPointComplete.setVisibility(View.GONE);
            ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point));
            tvAddPoint.setTextColor(getResources().getColor(R.color.black_233745));
            ibAddPoint.setClickable(true);
            ibControllerSmall.setImageDrawable(getResources().getDrawable(R.drawable.purify3_remote_control));
            ibControllerSmall.setClickable(true);
            ibBack.setImageDrawable(getResources().getDrawable(R.drawable.purify3_map_back));
            ibBack.setClickable(true);
            mDataManager.setDeletePurifyPointState(false);
            checkPurifyPointNum();
            P3MView.invalidate();
            makeToast(getString(R.string.tip_map_top_already_delete_point));
        } else if (id == R.id.add_purify_point) {
            // The new point takes the robot's current location as stored in the data manager.
            DeebootLocation deebootlocation = mDataManager.getDeebootlocation();
            addPurifyPoint(purifyPointArray, deebootlocation);
            isAddPurifyPoint = true;
        } else if (id == R.id.controller_small) {
            // Expands the compact controller. Touching the map outside the expanded panel
            // collapses it again.
            ibControllerSmall.setVisibility(View.GONE);
            rlControllerBig.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeletePurifyPoint(final int index) {
        Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_delete_purify_point), getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), new OnClickListener() {
            @Override
            public void onClick(View view) {
                removePurifyPoint(purifyPointArray, index);
            }
        }, null);
    }

    /**
     * The touch x/y are relative to the map view, and the rectangle uses the panel's bounds in its
     * parent. For a panel at (100,50)-(300,250), a touch at (120,60) keeps it open and a touch at
     * (20,60) collapses it. Returning false leaves the event to the map view's own handling.
     */
    View.OnTouchListener P3MVListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float x = motionEvent.getX();
            float y = motionEvent.getY();
            Rect rectBig = new Rect(rlControllerBig.getLeft(), rlControllerBig.getTop(), rlControllerBig.getRight(), rlControllerBig.getBottom());
            if (!rectBig.contains((int) x, (int) y)) {
                rlControllerBig.setVisibility(View.GONE);
                ibControllerSmall.setVisibility(View.VISIBLE);
            }
            return false;
        }
    };

    /**
     * Always sends the cradle position. Map building restarts only when a reset is pending, and
     * the pending flag is cleared first so it happens once. Callers are the CHARGING broadcast
     * while no slot is set, and the reset reply when the robot is already charging.
     */
    private void setSlotAndBuildMap() {
        setSlot();
        if (isChooseResetMap) {
            isChooseResetMap = false;
            mDataManager.sendCommand(air.startBuildMap());
            makeToast(getString(R.string.tip_map_top_add_point));
        }
    }

    private void setSlot() {
        // Sends the cradle position as (0, 0).
        mDataManager.sendCommand(air.setCradle(0, 0));
    }


    /**
     * Used by the hardware back key. It returns to the previous screen in portrait and clears the
     * first-build state.
     */
    private void Exit() {
        getActivity().getSupportFragmentManager().popBackStack();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mDataManager.setAddPurifyPointState(false);
    }

    /**
     * The confirm dialog appears only during a first build whose list has more than one entry.
     * Confirming sends stop-build and then the charge command. In every other case the fragment
     * sends stop-build and leaves at once, without the charge command.
     */
    private void onBackClicked() {
        if (mDataManager.getAddPurifyPointState() && purifyPointArray.size() > 1) {

            Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.map_exit), getResources().getString(R.string.purify3_confirm), getResources().getString(R.string.purify3_cancel), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean controlling = false;
                    if (mDataManager.getPurifyState() == Purify3DataManager.PurifyState.CONTROLLING) {
                        mMoveController.Pause();
                        controlling = true;
                    }
                    if (controlling) {
                        // The Handler is created on the UI thread, so the Runnable runs there too.
                        // The pause command goes out 1000 ms before stop-build and charge.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                /*停止创建地图*/
                                mDataManager.setAddPurifyPointState(false);
                                mDataManager.sendCommand(air.stopBuildMap());
                                mDataManager.sendCommand(air.controlCharge());
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }, 1000);
                    } else {
                        /*停止创建地图*/
                        mDataManager.setAddPurifyPointState(false);
                        mDataManager.sendCommand(air.stopBuildMap());
                        mDataManager.sendCommand(air.controlCharge());
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }, null);
        } else {
            // Nothing to confirm here, so the fragment stops building and leaves without sending
            // the robot to charge.
            mDataManager.setAddPurifyPointState(false);
            mDataManager.sendCommand(air.stopBuildMap());
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The clear command is sent first and the flag is set right after. The reply is a broadcast
     * handled later on the main thread, so it always sees the flag already set.
     */
    private OnClickListener mResetMap = new OnClickListener() {
        @Override
        public void onClick(View view) {
            resetMap();
            isChooseResetMap = true;

        }
    };

    private void resetMap() {
        // Asks the robot to clear the whole map using the argument "all".
        mDataManager.sendCommand(air.clearMap("all"));
    }

    /**
     * Does nothing in delete mode. The delete and reset rows appear only with more than one entry.
     * The add button is disabled while charging on either source, when the list is empty, or when
     * the list is full (7 or more entries). For example, 3 entries off the base enable it, and 7
     * disable it and open the max-points tip. The tip opens on every call with a full list,
     * including each points broadcast.
     */
    private void checkPurifyPointNum() {
        /**点位数量显示*/
        if (mDataManager.getDeletePurifyPointState()) {
            return;
        } else if (purifyPointArray.size() > 1) {
            linearDeletePurifyPoint.setVisibility(View.VISIBLE);
            linearResetPurifyPoint.setVisibility(View.VISIBLE);
        } else {
            linearDeletePurifyPoint.setVisibility(View.GONE);
            linearResetPurifyPoint.setVisibility(View.GONE);
        }
        /**添加点位按钮可否点击显示*/
        if (mChargeState == Purify3DataManager.ChargeState.CHARGING || mChargeState == Purify3DataManager.ChargeState.WIRE_CHARGING) {
            //在充电座上或者adapter状态
            ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
            tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
            ibAddPoint.setClickable(false);
            if (purifyPointArray.size() >= MAX_NUM_PURIFY_POINT + 1) {
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_max_purify_point), getResources().getString(R.string.i_know), null, null, null);
            }
        } else {
            if (purifyPointArray.size() >= MAX_NUM_PURIFY_POINT + 1) {
                ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
                tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
                ibAddPoint.setClickable(false);
                Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_max_purify_point), getResources().getString(R.string.i_know), null, null, null);
            } else {
                if (purifyPointArray.size() == 0) {
                    ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
                    tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
                    ibAddPoint.setClickable(false);
                } else {
                    ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point));
                    tvAddPoint.setTextColor(getResources().getColor(R.color.black_233745));
                    ibAddPoint.setClickable(true);
                }
            }
        }
    }

    /**
     * Applies the same more-than-one-entry rule for the delete and reset rows, but without the
     * delete-mode check in checkPurifyPointNum.
     */
    private void onReceivedSlotChargeState() {
        if (purifyPointArray.size() > 1) {
            linearDeletePurifyPoint.setVisibility(View.VISIBLE);
            linearResetPurifyPoint.setVisibility(View.VISIBLE);
        } else {
            linearDeletePurifyPoint.setVisibility(View.GONE);
            linearResetPurifyPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on each charge-state broadcast. Wire charging collapses the big controller and disables
     * both the controller and add buttons. Charging on the base disables only the add button. Any
     * other state applies the list-size rules without the max-points tip and re-enables the
     * controller, so a controller disabled by wire charging stays disabled until that happens.
     */
    private void checkAddPurifyPointValid() {
        if (mChargeState == Purify3DataManager.ChargeState.WIRE_CHARGING) {
            if (rlControllerBig.getVisibility() == View.VISIBLE) {
                ibControllerSmall.setVisibility(View.VISIBLE);
                rlControllerBig.setVisibility(View.GONE);
            }
            /*adapter状态禁用添加点位和遥控器按钮*/
            ibControllerSmall.setImageDrawable(getResources().getDrawable(R.drawable.purify3_remote_control_focus));
            ibControllerSmall.setClickable(false);
            ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
            tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
            ibAddPoint.setClickable(false);
        } else if (mChargeState == Purify3DataManager.ChargeState.CHARGING) {
            /**在充电座上禁用添加点位按钮*/
            ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
            tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
            ibAddPoint.setClickable(false);
        } else {
            /**添加点位按钮可否点击显示*/
            if (purifyPointArray.size() >= MAX_NUM_PURIFY_POINT + 1) {
                ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
                tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
                ibAddPoint.setClickable(false);
            } else {
                if (purifyPointArray.size() == 0) {
                    ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point_focus));
                    tvAddPoint.setTextColor(getResources().getColor(R.color.gray_item_checked));
                    ibAddPoint.setClickable(false);
                } else {
                    ibAddPoint.setImageDrawable(getResources().getDrawable(R.drawable.purify3_add_point));
                    tvAddPoint.setTextColor(getResources().getColor(R.color.black_233745));
                    ibAddPoint.setClickable(true);
                }
            }
            /**遥控器按钮可否点击显示*/
            ibControllerSmall.setImageDrawable(getResources().getDrawable(R.drawable.purify3_map_controller_small_selector));
            ibControllerSmall.setClickable(true);
        }
    }

    /**
     * The coordinates are truncated by the (int) casts, so 12.7 becomes 12. Insertion trace:
     * [A,B,S] grows to [A,B,S,p], slot 3 becomes S, then slot 2 becomes the new point N, giving
     * [A,B,N,S]. The whole list is then sent to the robot.
     */
    private void addPurifyPoint(ArrayList<Point> pointArray, DeebootLocation location) {
        if (pointArray == null || location == null) {
            return;
        }

        if (pointArray.size() == 0) {
            pointArray.add(new Point((int) location.deebootX, (int) location.deebootY));
        } else {
            // the new point goes before the last one, which stays last
            int size = pointArray.size();
            pointArray.add(new Point());
            pointArray.set(size, pointArray.get(size - 1));
            pointArray.set(size - 1, new Point((int) location.deebootX, (int) location.deebootY));
        }
        mDataManager.sendCommand(air.setPurifyPoint(pointArray));
    }

    /**
     * The index must be below the list size, or ArrayList.remove throws. After the removal, the
     * whole remaining list is sent.
     */
    private void removePurifyPoint(ArrayList<Point> pointArray, int index) {
        if (pointArray == null || index < 0) {
            return;
        }
        pointArray.remove(index);
        mDataManager.sendCommand(air.setPurifyPoint(pointArray));
    }

    /**
     * Not a system toast: it shows text in the top bar that stays until hideToast runs or new text
     * replaces it. A null tip is ignored.
     */
    private void makeToast(String tips) {
        if (tips == null) {
            return;
        }
        tvTopNotification.setVisibility(View.VISIBLE);
        tvTopNotification.setText(tips);
    }

    private void hideToast() {
        tvTopNotification.setVisibility(View.GONE);
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and can update views
     * directly.
     */
    private BroadcastReceiver MapDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("BROADCAST_RECEIVE_MAP_LINE")) {
                // New map lines only need a redraw. A position update goes through drawRobot
                // instead.
                P3MView.invalidate();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_POSITION")) {
                P3MView.drawRobot();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_CLEAN_POINTS")) {
                // Shows the "added" text only when this reply answers an add made on this screen.
                if (isAddPurifyPoint) {
                    makeToast(getResources().getString(R.string.tip_add_purify_point_complete));
                    isAddPurifyPoint = false;
                }
                purifyPointArray = mDataManager.getPurifyPointArray();
                /*重置地图后的回调中清空所有数据*/
                if (isChooseResetMap && purifyPointArray.size() == 0) {
                    // The reset has finished: the slot flag and the stored path are cleared. If
                    // the robot is already charging, the slot and build start now. Otherwise the
                    // next CHARGING broadcast sees the slot as unset and calls setSlotAndBuildMap
                    // while isChooseResetMap is still true.
                    isAlreadySetChargeSlot = false;
                    mDataManager.setPurifyPath(new ArrayList<Point>());
                    makeToast(getString(R.string.purify3_map_already_reset_tip));
                    if (mChargeState == Purify3DataManager.ChargeState.CHARGING) {
                        setSlotAndBuildMap();
                    }
                }
                // Recomputes the buttons from the new list and redraws the points.
                checkPurifyPointNum();
                P3MView.invalidate();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_BATTERY")) {
                // A missing or empty extra is ignored. Otherwise a value at or below the limit
                // opens a dialog that, once dismissed, runs the same pause, stop-build, charge and
                // exit sequence as the back confirm.
                final String battery = intent.getStringExtra("EXTRA_BATTERY_POWER");
                if (TextUtils.isEmpty(battery)) {
                    return;
                } else if (Integer.parseInt(battery) <= LOW_BATTERY) {
                    Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_manager_purify_point_low_battery), getResources().getString(R.string.i_know), null, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean controlling = false;
                            if (mDataManager.getPurifyState() == Purify3DataManager.PurifyState.CONTROLLING) {
                                mMoveController.Pause();
                                controlling = true;
                            }
                            if (controlling) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*停止创建地图*/
                                        mDataManager.setAddPurifyPointState(false);
                                        mDataManager.sendCommand(air.stopBuildMap());
                                        mDataManager.sendCommand(air.controlCharge());
                                        getActivity().getSupportFragmentManager().popBackStack();
                                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                }, 1000);
                            } else {
                                /*停止创建地图*/
                                mDataManager.setAddPurifyPointState(false);
                                mDataManager.sendCommand(air.stopBuildMap());
                                mDataManager.sendCommand(air.controlCharge());
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }, null);
                }
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_CHARGE_STATE")) {
                // The cache is updated first, because checkAddPurifyPointValid reads it. The
                // states handled below are wire charging, which opens a tip chosen by first-build
                // state and sets top text, and charging, which sets the slot once. Other states
                // only update the buttons.
                mChargeState = mDataManager.getChargeState();
                checkAddPurifyPointValid();
                switch (mChargeState) {
                    case WIRE_CHARGING:
                        if (mDataManager.getAddPurifyPointState()) {
                            Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_new_purify_point_adapter), getResources().getString(R.string.i_know), null, null, null);
                        } else {
                            Purify3Utils.showDialogTip(getActivity(), getResources().getString(R.string.tip_manager_purify_point_adapter), getResources().getString(R.string.i_know), null, null, null);
                        }
                        makeToast(getResources().getString(R.string.tip_map_adapter));
                        break;
                    case CHARGING:
                        if (!isAlreadySetChargeSlot) {
                            setSlotAndBuildMap();
                        }
                        break;
                }
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_CHARGE_SLOT_STATE")) {
                // Defaults to false when the extra is missing, so the next CHARGING broadcast
                // sends the cradle position again.
                isAlreadySetChargeSlot = intent.getBooleanExtra("EXTRA_CHARGE_SLOT_STATE", false);
                P3MView.invalidate();
                onReceivedSlotChargeState();
            } else if (intent.getAction().equals("BROADCAST_CONTROLLER_ERROR_IN_PREPARING")) {
                /**还原按钮背景*/
                ibMoveUp.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
                // The controller reported an error, so all arrows are dimmed and a pause is sent
                // to match.
                ibMoveDown.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
                ibMoveLeft.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
                ibMoveRight.setImageDrawable(getResources().getDrawable(R.drawable.purify3_direction_light));
                mMoveController.Pause();
            } else if (intent.getAction().equals("BROADCAST_RECEIVE_AIR_ClEAN_REPORT")) {
                switch (mDataManager.getPurifyState()) {
                    case CONTROLLING:
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
