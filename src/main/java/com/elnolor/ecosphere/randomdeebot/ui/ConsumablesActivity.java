/*
 * Shows the remaining life of a robot's side brush, main brush and filter as an animated gauge,
 * with one tab per component. onCreate finds the device from the "jid" extra and picks the
 * starting tab from the "page" extra. It hides tabs for components the device lacks and requests
 * the selected component's life span. A tab click or a reset answer can update the gauge, and
 * mType is the shared state that every life-span callback checks so answers for a tab the user has
 * left are dropped. The buy button stays hidden until ConsumeHelper returns a non-empty list of
 * purchasable consumables; tapping it then opens the purchase list.
 */
package com.elnolor.ecosphere.randomdeebot.ui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.randomdeebot.DeviceManager;
import com.elnolor.ecosphere.randomdeebot.device.CommonDevice;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.bean.Consumable;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumablesBuylistActivity;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumeHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.SuppliesProgressBar;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

public class ConsumablesActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ConsumablesActivity.class.getSimpleName();

    private CommonDevice mDevice;
    /**
     * Component of the selected tab. Both life-span callbacks compare against it, and the reset
     * and buy listeners act on it, so it must be set before any request for a new tab is sent.
     */
    private ComponentType mType;
    /**
     * Intent extra key for the starting tab. onCreate reads the same "page" key as a literal, so
     * the two must change together.
     */
    public static final String ARG_PAGE = "page";

    private LinearLayout lly_bianShua, lly_gunShua, lly_HEPA;
    private Button btn_bianShua, btn_gunShua, btn_HEPA;
    private View view_bianShua, view_gunShua, view_HEPA;
    private SuppliesProgressBar spb_consumbleTime;
    private Button btnReset;
    /**
     * Holds at most one gauge animation; setPercentValue stops and drops the previous one before
     * it starts another.
     */
    private ValueAnimator mAnim;
    private View verticalLine;
    private Button btnBuy;
    private TextView tvRemain;
    private TextView tvPercentSign;
    /**
     * Remaining life shown on the gauge. Values of 5 or less turn the number and percent sign red
     * in setPercentValue.
     */
    private int mPercent = 0;

    /**
     * Stays null until ConsumeHelper answers with a list, and the buy listener checks for null or
     * empty before using it.
     */
    private ArrayList<Consumable> mConsumables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_consumables);

        // Without a matching device the screen closes at once, because every later step reads
        // mDevice.
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        tvRemain = (TextView) findViewById(R.id.tv_remain);
        tvPercentSign = (TextView) findViewById(R.id.tv_percent_sign);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        verticalLine = findViewById(R.id.view_vertical_line);
        // The divider and buy button start hidden, and only showBuyConsume makes them visible.
        verticalLine.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);

        spb_consumbleTime = (SuppliesProgressBar) findViewById(R.id.spb_consumbleTime);
        spb_consumbleTime.setColor(getResources().getColor(R.color.blue_005eb8));
        // The gauge starts empty; resetProgress applies the same setup whenever the tab changes.
        spb_consumbleTime.setData(100, 0, 7);
        mType = ComponentType.getEnum(getIntent().getStringExtra("page"));

        // When getEnum yields null, the side brush tab is shown.
        if (mType == null) {
            mType = ComponentType.SIDEBRUSH;
        }
        // initTabs must run before refreshTabStatue, because it looks up the tab views that
        // refreshTabStatue recolours.
        initTabs();
        refreshTabStatue();
        getConsumableStatue(mType);
        btnReset.setOnClickListener(new ResetListener());
        btnBuy.setOnClickListener(new BuyConsumableClickListener());

        showBuyConsume();
    }

    private void showBuyConsume() {
        // Asks ConsumeHelper for consumables sold for this device class. A non-empty answer
        // reveals the buy button, while failure, null or an empty list leaves it hidden.
        ConsumeHelper.showBuyConsume(this, mDevice.getDeviceClass(), new ConsumeHelper.ConsumableInterface() {
            @Override
            public void onConsumableSuccess(ArrayList<Consumable> consumables) {
                mConsumables = consumables;

                if (mConsumables != null && !mConsumables.isEmpty()) {
                    verticalLine.setVisibility(View.VISIBLE);
                    btnBuy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onConsumableFailure() {

            }
        });
    }

    /**
     * Each component has a container, a button and an underline view, and all three are hidden
     * when the device lacks that component. Click listeners are attached to the buttons whether or
     * not they are visible.
     */
    public void initTabs() {
        lly_bianShua = (LinearLayout) findViewById(R.id.lly_bianShua);
        lly_gunShua = (LinearLayout) findViewById(R.id.lly_gunShua);
        lly_HEPA = (LinearLayout) findViewById(R.id.lly_HEPA);

        btn_bianShua = (Button) findViewById(R.id.btn_bianShua);
        btn_gunShua = (Button) findViewById(R.id.btn_gunShua);
        btn_HEPA = (Button) findViewById(R.id.btn_HEPA);

        view_bianShua = findViewById(R.id.view_bianShua);
        view_gunShua = findViewById(R.id.view_gunShua);
        view_HEPA = findViewById(R.id.view_HEPA);

        if (!mDevice.contains(ComponentType.DUSTCASEHEAP)) {
            lly_HEPA.setVisibility(View.GONE);
            btn_HEPA.setVisibility(View.GONE);
            view_HEPA.setVisibility(View.GONE);
        }
        if (!mDevice.contains(ComponentType.SIDEBRUSH)) {
            lly_bianShua.setVisibility(View.GONE);
            btn_bianShua.setVisibility(View.GONE);
            view_bianShua.setVisibility(View.GONE);
        }
        if (!mDevice.contains(ComponentType.BRUSH)) {
            lly_gunShua.setVisibility(View.GONE);
            btn_gunShua.setVisibility(View.GONE);
            view_gunShua.setVisibility(View.GONE);
        }

        btn_bianShua.setOnClickListener(this);
        btn_gunShua.setOnClickListener(this);
        btn_HEPA.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch sets mType before fetching, so a late answer for the previous tab fails the
        // type check in getConsumableStatue. It then zeroes the gauge, recolours the tabs and
        // requests the new component's life span.
        if (v.getId() == R.id.btn_bianShua) {
            mType = ComponentType.SIDEBRUSH;
            resetProgress();
            refreshTabStatue();
            getConsumableStatue(ComponentType.SIDEBRUSH);
        } else if (v.getId() == R.id.btn_gunShua) {
            mType = ComponentType.BRUSH;
            resetProgress();
            refreshTabStatue();
            getConsumableStatue(ComponentType.BRUSH);
        } else if (v.getId() == R.id.btn_HEPA) {
            mType = ComponentType.DUSTCASEHEAP;
            resetProgress();
            refreshTabStatue();
            getConsumableStatue(ComponentType.DUSTCASEHEAP);
        }
    }

    /**
     * Sets mPercent to 0 and calls setPercentValue, which starts a 10 ms animation to 0 and paints
     * the text red because 0 is at most 5. The two lines at the end then repaint it black, so a
     * tab switch shows a black 0 until the answer arrives.
     */
    public void resetProgress() {
        mPercent = 0;
        setPercentValue();
        spb_consumbleTime.setData(100, 0, 7);
        spb_consumbleTime.invalidate();
        tvRemain.setText("0");
        tvRemain.setTextColor(Color.parseColor("#000000"));
        tvPercentSign.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Highlights the tab that matches mType; for any other type the tab colours stay as they were.
     */
    public void refreshTabStatue() {
        if (mType == ComponentType.BRUSH) {
            btn_view_background(btn_gunShua, view_gunShua, btn_bianShua, view_bianShua, btn_HEPA, view_HEPA);
        } else if (mType == ComponentType.SIDEBRUSH) {
            btn_view_background(btn_bianShua, view_bianShua, btn_gunShua, view_gunShua, btn_HEPA, view_HEPA);
        } else if (mType == ComponentType.DUSTCASEHEAP) {
            btn_view_background(btn_HEPA, view_HEPA, btn_gunShua, view_gunShua, btn_bianShua, view_bianShua);
        }
    }

    /**
     * The selected button gets blue text and a blue underline. The other two get dark text and a
     * white underline, which hides their underline against the background.
     */
    private void btn_view_background(Button selectedBtn, View selectedView, Button otherBtnA, View otherViewA, Button otherBtnB, View otherViewB) {
        selectedBtn.setTextColor(Color.parseColor("#005EB8"));
        selectedView.setBackgroundColor(Color.parseColor("#005EB8"));
        otherBtnA.setTextColor(Color.parseColor("#253746"));
        otherViewA.setBackgroundColor(Color.parseColor("#FFFFFF"));
        otherBtnB.setTextColor(Color.parseColor("#253746"));
        otherViewB.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    public void back(View view) {
        finish();
        this.overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Sets the gauge total to mPercent, then animates the number and gauge fill from 0 up to
     * mPercent.
     */
    private void setPercentValue() {
        if (mAnim != null) {
            mAnim.cancel();
            mAnim.end();
            mAnim = null;
        }

        spb_consumbleTime.setCurrentTotal(mPercent);
        // The red threshold of 5 matches the limit at which getConsumableStatue puts a component
        // into the due set.
        if (mPercent <= 5) {
            tvRemain.setTextColor(Color.parseColor("#E40046"));
            tvPercentSign.setTextColor(Color.parseColor("#E40046"));
        } else {
            tvRemain.setTextColor(Color.parseColor("#000000"));
            tvPercentSign.setTextColor(Color.parseColor("#000000"));
        }

        tvRemain.setText("0");
        // The evaluator interpolates whole numbers: with an end value of 40 and a fraction of 0.5
        // it returns 0 + 0.5 × 40 = 20, truncated to an int.
        mAnim = ValueAnimator.ofObject(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                int startInt = (int) startValue;
                return (int) (startInt + fraction * ((int) endValue - startInt));
            }
        }, 0, mPercent);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is always the Integer produced by the evaluator, so the cast
                // holds.
                spb_consumbleTime.setData((int) mAnim.getAnimatedValue());
                spb_consumbleTime.invalidate();
                tvRemain.setText(mAnim.getAnimatedValue() + "");
            }
        });
        // A zero value finishes in 10 ms so the gauge settles almost at once; any other value
        // takes 1.5 s.
        mAnim.setDuration(mPercent == 0 ? 10l : 1500l);
        mAnim.start();
    }

    private void checkConsumeIsDue(ComponentLifespan componentLifespan) {
        initConsumeTypeString(this, componentLifespan.type);
        // A dialog appears only when mPercent is exactly 5 (the low-life text) or exactly 0 (the
        // expired text).
        if (mPercent == 5) {
            showDialogMsg("", initConsumeDueString(this, componentLifespan.type), getResources().getString(R.string.random_deebot_btn_check), getResources().getString(R.string.random_deebot_btn_ignore), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (mPercent == 0) {
            showDialogMsg("", initConsumeTimeoutString(this, componentLifespan.type), getResources().getString(R.string.determine), getResources().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * After a successful reset the component leaves both the timeout and the due sets, and its
     * dialog log is reset. The gauge changes only when the result is a ComponentLifespan and its
     * tab is still shown. An error shows a toast and leaves both sets as they were.
     */
    public void resetConsumable(final ComponentType type) {
        LogUtil.i(TAG, "===> ResetLifeSpan" + "----->" + type);
        mDevice.getmRobot().ResetLifeSpan(type, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                LogUtil.i(TAG, "===> ResetLifeSpan" + "----->" + result.toString());
                if (result instanceof ComponentLifespan && type == mType) {
                    mPercent = ((ComponentLifespan) result).left;
                    setPercentValue();
                }
                mDevice.getmDeviceModule().getmConsumableTimeOut().remove(type);
                mDevice.getmDeviceModule().getmConsumableDue().remove(type);
                mDevice.resetConsumablesDialogLog(type);
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "===> ResetLifeSpan" + "错误" + " i-------->" + i + "s-------->" + s);
                Toast.makeText(ConsumablesActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the life span of the given type from the robot and, if the answer is still for the
     * selected tab, shows it and sorts the component into the device module's timeout or due set.
     */
    public void getConsumableStatue(final ComponentType type) {
        LogUtil.i(TAG, "===> GetLifeSpan" + "----->" + type);
        mDevice.getmRobot().GetLifeSpan(type, new EcoRobotResponseListener<ComponentLifespan>() {
            @Override
            public void onResult(ComponentLifespan result) {
                LogUtil.i(TAG, "===> GetLifeSpan" + "----->" + type + " " + result.left + result.total);
                // Ignore answers for a tab that is no longer selected
                if (!(result.type == mType)) {
                    return;
                }
                // A total of 0 shows 0 whatever left holds.
                if (!(result.total == 0)) {
                    mPercent = result.left;
                } else {
                    mPercent = 0;
                }
                setPercentValue();

                // The sets are sorted by left, not by the shown value, so after each answer the
                // component sits in at most one set. For example, left 3 goes to due and is
                // removed from timeout, left 0 goes to timeout, and left 10 with total 0 shows 0
                // but is removed from both sets.
                if (result.left <= 0) {
                    mDevice.getmDeviceModule().addConsmable(mDevice.getmDeviceModule().getmConsumableTimeOut(), result.type);
                    mDevice.getmDeviceModule().getmConsumableDue().remove(result.type);
                } else if (result.left <= 5) {
                    mDevice.getmDeviceModule().addConsmable(mDevice.getmDeviceModule().getmConsumableDue(), result.type);
                    mDevice.getmDeviceModule().getmConsumableTimeOut().remove(result.type);
                } else {
                    mDevice.getmDeviceModule().getmConsumableTimeOut().remove(result.type);
                    mDevice.getmDeviceModule().getmConsumableDue().remove(result.type);
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "===> GetLifeSpan" + "错误" + " " + type + " i-------->" + i + "s-------->" + s);
                // On error the gauge keeps the 0 that the tab switch set, and both sets stay
                // unchanged.
                Toast.makeText(ConsumablesActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps a component to its display name and returns an empty string for any other type; being
     * static, it can be used with any Context.
     */
    public static String initConsumeTypeString(Context context, ComponentType type) {
        String content = "";
        if (type == ComponentType.SIDEBRUSH) {
            content = context.getResources().getString(R.string.random_deebot_Side_brush_consumables);
        } else if (type == ComponentType.BRUSH) {
            content = context.getResources().getString(R.string.random_deebot_ROLLER_consumables);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            content = context.getResources().getString(R.string.random_deebot_HEPA_consumables);
        }
        return content;
    }

    /**
     * First part of the low-life hint for the component, or an empty string for any other type.
     */
    public static String initConsumeDueString(Context context, ComponentType type) {
        String content = "";
        if (type == ComponentType.SIDEBRUSH) {
            content = context.getResources().getString(R.string.random_deebot_sidebrush_low_hint1);
        } else if (type == ComponentType.BRUSH) {
            content = context.getResources().getString(R.string.random_deebot_mainbrush_low_hint1);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            content = context.getResources().getString(R.string.random_deebot_filter_low_hint1);
        }
        return content;
    }

    /**
     * Second part of the low-life hint, paired with initConsumeDueString.
     */
    public static String initConsumeDueString2(Context context, ComponentType type) {
        String content = "";
        if (type == ComponentType.SIDEBRUSH) {
            content = context.getResources().getString(R.string.random_deebot_sidebrush_low_hint2);
        } else if (type == ComponentType.BRUSH) {
            content = context.getResources().getString(R.string.random_deebot_mainbrush_low_hint2);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            content = context.getResources().getString(R.string.random_deebot_filter_low_hint2);
        }
        return content;
    }

    /**
     * First part of the expired hint for the component, or an empty string for any other type.
     */
    public static String initConsumeTimeoutString(Context context, ComponentType type) {
        String content = "";
        if (type == ComponentType.SIDEBRUSH) {
            content = context.getResources().getString(R.string.random_deebot_sidebrush_due_hint1);
        } else if (type == ComponentType.BRUSH) {
            content = context.getResources().getString(R.string.random_deebot_mainbrush_due_hint1);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            content = context.getResources().getString(R.string.random_deebot_filter_due_hint1);
        }
        return content;
    }

    /**
     * Second part of the expired hint, paired with initConsumeTimeoutString.
     */
    public static String initConsumeTimeoutString2(Context context, ComponentType type) {
        String content = "";
        if (type == ComponentType.SIDEBRUSH) {
            content = context.getResources().getString(R.string.random_deebot_sidebrush_due_hint2);
        } else if (type == ComponentType.BRUSH) {
            content = context.getResources().getString(R.string.random_deebot_mainbrush_due_hint2);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            content = context.getResources().getString(R.string.random_deebot_filter_due_hint2);
        }
        return content;
    }

    /**
     * Confirmation text for resetting the component, or an empty string for any other type. It is
     * an instance method because it reads mDevice.
     */
    public String initConsumeResetString(Context context, ComponentType type) {
        String content = "";
        if (type == ComponentType.SIDEBRUSH) {
            content = mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls()) ? context.getResources().getString(R.string.random_deebot_consumable_reset_hint_side_brush) :
                    context.getResources().getString(R.string.random_deebot_consumable_reset_hint_side_brush);
        } else if (type == ComponentType.BRUSH) {
            content = mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls()) ? context.getResources().getString(R.string.random_deebot_consumable_reset_hint_main_brush) :
                    context.getResources().getString(R.string.random_deebot_consumable_reset_hint_main_brush);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            content = mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls()) ? context.getResources().getString(R.string.random_deebot_consumable_reset_hint_filter) :
                    context.getResources().getString(R.string.random_deebot_consumable_reset_hint_filter);
        }
        return content;
    }


    /**
     * Asks for confirmation before a reset. OK sends the reset for mType, and for three device
     * classes it also requests the life span again straight away, without waiting for the reset
     * answer.
     */
    class ResetListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String resetContent = initConsumeResetString(ConsumablesActivity.this, mType);
            showDialogMsg("", resetContent, getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetConsumable(mType);
                    if (mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN622.getCls()) || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79S.getCls())
                            || mDevice.getmDeviceType().getCls().equals(IOTDeviceType.ECO_DEVICE_DN79T.getCls())) {
                        getConsumableStatue(mType);
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    private class BuyConsumableClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tap is reported under the selected component's value even when there is no list
            // to open, and the same value is passed to the purchase list.
            String devicePageSupport = mType.getValue();
            BigdataManager.getInstance().sendOperate("ROBOT_SUPPLY_BUY_NOW", devicePageSupport);

            if (mConsumables != null && !mConsumables.isEmpty()) {
                ConsumablesBuylistActivity.jumpConsumableBuylist(ConsumablesActivity.this, mConsumables, devicePageSupport);
            }
        }
    }
}
