/*
 * Shows the remaining life of one robot consumable at a time (side brush, main brush or filter)
 * and lets the user reset it or open a buy list. onCreate looks up the device from the "jid"
 * extra, picks the starting type from the page extra, builds the tabs and requests that type's
 * lifespan; each tab click sets mType, clears the display and requests again. The GetLifeSpan and
 * ResetLifeSpan listeners drop answers for a type that is no longer selected, turn left/total into
 * mPercent, and animate it through setPercentValue. The GetLifeSpan listener also files the type
 * into the device module's due or time-out list. The static helpers map a component type to its
 * title and hint strings.
 */
package com.elnolor.ecosphere.dn720.ui;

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

import com.elnolor.ecosphere.dn720.DeviceManager;
import com.elnolor.ecosphere.dn720.Utils;
import com.elnolor.ecosphere.dn720.device.CommonDevice;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.ui.bean.Consumable;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumablesBuylistActivity;
import com.elnolor.ecosphere.ui.buyconsumable.ConsumeHelper;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.view.SuppliesProgressBar;
import com.elnolor.lib_iot_client.robot.ComponentLifespan;
import com.elnolor.lib_iot_client.robot.ComponentType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;

public class ConsumablesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding the ComponentType value string of the tab to open; an unknown or
     * missing value falls back to SIDEBRUSH in onCreate.
     */
    public static final String ARG_PAGE = "page";
    private static final String TAG = "ConsumablesActivity";
    private ComponentType mType;
    private Button btnReset;
    private Button btnBuy;
    private TextView tvRemain;
    private TextView tvPercentSign;
    private LinearLayout lly_bianShua;
    private LinearLayout lly_gunShua;
    private LinearLayout lly_HEPA;
    private Button btn_bianShua;
    private Button btn_gunShua;
    private Button btn_HEPA;
    private View view_bianShua;
    private View view_gunShua;
    private View view_HEPA;
    private SuppliesProgressBar spb_consumbleTime;
    /**
     * Remaining percent of the selected consumable, shared by the lifespan listeners,
     * setPercentValue and checkConsumeIsDue.
     */
    private int mPercent = 0;
    private CommonDevice mDevice;
    private View verticalLine;
    /**
     * Filled by the showBuyConsume callback; it controls whether the buy button is shown and is
     * what the buy click passes on.
     */
    private ArrayList<Consumable> mConsumables;
    /**
     * The running count-up animation; setPercentValue stops and replaces it so two animators never
     * write to the bar and text at once.
     */
    private ValueAnimator mAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.random_deebot_activity_consumables);

        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        // Without a device every later step would dereference null, so the screen closes and the
        // rest of setup is skipped.
        if (mDevice == null) {
            this.finish();
            return;
        }
        tvRemain = (TextView) findViewById(R.id.tv_remain);
        tvPercentSign = (TextView) findViewById(R.id.tv_percent_sign);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        verticalLine = findViewById(R.id.view_vertical_line);
        // The buy entry and its divider stay hidden until showBuyConsume returns a non-empty list.
        verticalLine.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);
        spb_consumbleTime = (SuppliesProgressBar) findViewById(R.id.spb_consumbleTime);
        spb_consumbleTime.setColor(getResources().getColor(R.color.blue_005eb8));
        // Same bar state that resetProgress restores before each new request.
        spb_consumbleTime.setData(100, 0, 7);

        mType = ComponentType.getEnum(getIntent().getStringExtra(ARG_PAGE));
        if (mType == null) {
            mType = ComponentType.SIDEBRUSH;
        }
        // initTabs must run before refreshTabStatue, which colours the tab views that initTabs
        // looks up.
        initTabs();
        refreshTabStatue();
        getConsumableStatue(mType);
        btnReset.setOnClickListener(new ResetListener());
        btnBuy.setOnClickListener(new BuyConsumableClickListener());
        showBuyConsume();
    }

    /**
     * 显示购买耗材入口
     */
    private void showBuyConsume() {
        // The result arrives through the callback; on failure nothing changes and the buy entry
        // stays hidden.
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
     * 初始化整体对应的标签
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

        // Each component the device lacks has its layout, tab button and underline hidden; the
        // listeners are still attached afterwards.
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
    public void onClick(View view) {
        // Each tab sets mType before requesting, because the GetLifeSpan listener discards any
        // answer whose type differs from mType.
        if (view.getId() == R.id.btn_bianShua) {
            // 边刷
            mType = ComponentType.SIDEBRUSH;
            resetProgress();
            refreshTabStatue();
            getConsumableStatue(ComponentType.SIDEBRUSH);
        } else if (view.getId() == R.id.btn_gunShua) {
            // 主刷
            mType = ComponentType.BRUSH;
            resetProgress();
            refreshTabStatue();
            getConsumableStatue(ComponentType.BRUSH);
        } else if (view.getId() == R.id.btn_HEPA) {
            // 滤芯
            mType = ComponentType.DUSTCASEHEAP;
            resetProgress();
            refreshTabStatue();
            getConsumableStatue(ComponentType.DUSTCASEHEAP);
        }
    }

    public void resetProgress(){
        // Setting mPercent to 0 first makes setPercentValue show red text and a near-instant
        // animation to 0; the colours are then set to black right after.
        mPercent=0;
        setPercentValue();
        spb_consumbleTime.setData(100, 0, 7);
        spb_consumbleTime.invalidate();
        tvRemain.setText("0");
        tvRemain.setTextColor(Color.parseColor("#000000"));
        tvPercentSign.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * 刷新button状态
     */
    public void refreshTabStatue() {
        // For any other type none of the tabs is restyled.
        if (mType == ComponentType.BRUSH) {
            btn_view_background(btn_gunShua, view_gunShua, btn_bianShua, view_bianShua, btn_HEPA, view_HEPA);
        } else if (mType == ComponentType.SIDEBRUSH) {
            btn_view_background(btn_bianShua, view_bianShua, btn_gunShua, view_gunShua, btn_HEPA, view_HEPA);
        } else if (mType == ComponentType.DUSTCASEHEAP) {
            btn_view_background(btn_HEPA, view_HEPA, btn_gunShua, view_gunShua, btn_bianShua, view_bianShua);
        }
    }

    /**
     * The first button/underline pair is drawn as selected (blue text and underline); the other
     * two get dark text and a white underline.
     */
    private void btn_view_background(Button btn_1, View v_1, Button btn_2, View v_2, Button btn_3, View v_3) {
        btn_1.setTextColor(Color.parseColor("#005EB8"));
        v_1.setBackgroundColor(Color.parseColor("#005EB8"));
        btn_2.setTextColor(Color.parseColor("#253746"));
        v_2.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btn_3.setTextColor(Color.parseColor("#253746"));
        v_3.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * 返回上一页面
     */
    public void back(View view) {
        this.finish();
        this.overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * 显示剩余百分比
     */
    private void setPercentValue() {

        // cancel() stops the animator and end() is then called on it as well, after which the
        // field is cleared so a new animator can replace it.
        if (mAnim != null) {
            mAnim.cancel();
            mAnim.end();
            mAnim = null;
        }
        spb_consumbleTime.setCurrentTotal(mPercent);
        // 5 percent or less colours the number red; the percent sign stays black in both cases.
        if (mPercent <= 5) {
            tvRemain.setTextColor(Color.parseColor("#E40046"));
            tvPercentSign.setTextColor(Color.parseColor("#000000"));
        } else {
            tvRemain.setTextColor(Color.parseColor("#000000"));
            tvPercentSign.setTextColor(Color.parseColor("#000000"));
        }
        tvRemain.setText("0");
        // Integer linear interpolation: animating from 0 to 80, fraction 0.5 gives 0 + 0.5 * 80 =
        // 40, cast down to an int.
        mAnim = ValueAnimator.ofObject(new TypeEvaluator() {

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                int startInt = (Integer) startValue;
                return (int) (startInt + fraction * ((Integer) endValue - startInt));
            }
        }, 0, mPercent);

        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reads the value through the mAnim field rather than the animation argument, so
                // it relies on mAnim still pointing at this animator.
                spb_consumbleTime.setData((Integer) mAnim.getAnimatedValue());
                spb_consumbleTime.invalidate();
                tvRemain.setText("" + (Integer) mAnim.getAnimatedValue());
            }
        });
        // A 0 percent target finishes in 10 ms instead of counting up for 1.5 s.
        mAnim.setDuration(mPercent == 0 ? 10 : 1500);
        mAnim.start();
    }

    /**
     * 判断消耗品的寿命是否将到期
     */
    private void checkConsumeIsDue(ComponentLifespan componentLifespan) {
        initConsumeTypeString(this, componentLifespan.type);
        // Only exactly 5 or exactly 0 opens a dialog; 1 to 4 show nothing, and both dialogs'
        // buttons have empty handlers.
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
     * 重置机器人寿命寿命到初始状态（通常指更换后）
     */
    public void resetConsumable(final ComponentType type) {
        LogUtil.i(TAG, "===> ResetLifeSpan----->" + type);
        // Asks the robot to restore this component's lifespan; on error only a toast is shown and
        // the display is left as it was.
        mDevice.getmRobot().ResetLifeSpan(type, new EcoRobotResponseListener<Object>() {

            @Override
            public void onResult(Object result) {
                LogUtil.i(TAG, "===> ResetLifeSpan----->" + result.toString());
                // Always re-requests the selected type, so the display ends up with a fresh
                // reading even when the reset result is not a ComponentLifespan.
                getConsumableStatue(mType);
                // The reset result is applied only if it is a ComponentLifespan and the reset type
                // is still the selected tab.
                if (result instanceof ComponentLifespan && type == mType) {
                    ComponentLifespan consumables = (ComponentLifespan) result;
                    mPercent = Utils.getPercent(consumables.left, consumables.total);
                    setPercentValue();
                }
                // Runs for every successful reset, whatever the result type.
                mDevice.resetConsumablesDialogLog(type);
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "===> ResetLifeSpan错误 i-------->" + i + "s-------->" + s);
                Toast.makeText(ConsumablesActivity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取机器人的寿命
     */
    public void getConsumableStatue(final ComponentType type) {
        LogUtil.i(TAG, "===> GetLifeSpan----->" + type);
        // The answer can arrive after the user has switched tabs, which the type check below
        // handles.
        mDevice.getmRobot().GetLifeSpan(type, new EcoRobotResponseListener<ComponentLifespan>() {

            @Override
            public void onResult(ComponentLifespan componentLifespan) {
                LogUtil.i(TAG, "===> GetLifeSpan----->" + type + " " + componentLifespan.left + componentLifespan.total);
                // Drops stale answers from an earlier tab so they cannot overwrite the current
                // display or lists.
                if (componentLifespan.type != mType) {
                    return;
                }
                // A total of 0 would make the percentage undefined, so it is shown as 0 and the
                // type lands in the time-out list.
                if (componentLifespan.total != 0) {
                    mPercent = Utils.getPercent(componentLifespan.left, componentLifespan.total);
                } else {
                    mPercent = 0;
                }
                setPercentValue();
                // Percent 0 or less goes to the time-out list, 1 to 5 to the due list, and higher
                // to neither; each branch also removes the type from the other list, so a type is
                // never in both.
                if (mPercent <= 0) {
                    mDevice.getmDeviceModule().addConsmable(mDevice.getmDeviceModule().getmConsumableTimeOut(), componentLifespan.type);
                    mDevice.getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                } else if (mPercent <= 5) {
                    mDevice.getmDeviceModule().addConsmable(mDevice.getmDeviceModule().getmConsumableDue(), componentLifespan.type);
                    mDevice.getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                } else {
                    mDevice.getmDeviceModule().getmConsumableTimeOut().remove(componentLifespan.type);
                    mDevice.getmDeviceModule().getmConsumableDue().remove(componentLifespan.type);
                }
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "===> GetLifeSpan错误 " + type + " i-------->" + i + "s-------->" + s);
                Toast.makeText(ConsumablesActivity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 不同消耗品状态对应的消息提示
     */
    // 消耗品类型
    public static String initConsumeTypeString(Context context, ComponentType component) {
        // Any type other than the three brushes/filter gives an empty string; the other helpers
        // below fall back the same way.
        String title = "";
        if (component == ComponentType.SIDEBRUSH) {
            title = context.getResources().getString(R.string.random_deebot_Side_brush_consumables);
        } else if (component == ComponentType.BRUSH) {
            title = context.getResources().getString(R.string.random_deebot_ROLLER_consumables);
        } else if (component == ComponentType.DUSTCASEHEAP) {
            title = context.getResources().getString(R.string.random_deebot_HEPA_consumables);
        }
        return title;
    }

    // 状态消息 接近寿命
    public static String initConsumeDueString(Context context, ComponentType component) {
        // First line of the "nearly worn out" message for the given component.
        String title = "";
        if (component == ComponentType.SIDEBRUSH) {
            title = context.getResources().getString(R.string.random_deebot_sidebrush_low_hint1);
        } else if (component == ComponentType.BRUSH) {
            title = context.getResources().getString(R.string.random_deebot_mainbrush_low_hint1);
        } else if (component == ComponentType.DUSTCASEHEAP) {
            title = context.getResources().getString(R.string.random_deebot_filter_low_hint1);
        }
        return title;
    }

    /**
     * Second line of the "nearly worn out" message, paired with initConsumeDueString.
     */
    public static String initConsumeDueString2(Context context, ComponentType component) {
        String title = "";
        if (component == ComponentType.SIDEBRUSH) {
            title = context.getResources().getString(R.string.random_deebot_sidebrush_low_hint2);
        } else if (component == ComponentType.BRUSH) {
            title = context.getResources().getString(R.string.random_deebot_mainbrush_low_hint2);
        } else if (component == ComponentType.DUSTCASEHEAP) {
            title = context.getResources().getString(R.string.random_deebot_filter_low_hint2);
        }
        return title;
    }

    // 状态消息 超过寿命
    public static String initConsumeTimeoutString(Context context, ComponentType component) {
        // First line of the "worn out" message for the given component.
        String title = "";
        if (component == ComponentType.SIDEBRUSH) {
            title = context.getResources().getString(R.string.random_deebot_sidebrush_due_hint1);
        } else if (component == ComponentType.BRUSH) {
            title = context.getResources().getString(R.string.random_deebot_mainbrush_due_hint1);
        } else if (component == ComponentType.DUSTCASEHEAP) {
            title = context.getResources().getString(R.string.random_deebot_filter_due_hint1);
        }
        return title;
    }

    /**
     * Second line of the "worn out" message, paired with initConsumeTimeoutString.
     */
    public static String initConsumeTimeoutString2(Context context, ComponentType component) {
        String title = "";
        if (component == ComponentType.SIDEBRUSH) {
            title = context.getResources().getString(R.string.random_deebot_sidebrush_due_hint2);
        } else if (component == ComponentType.BRUSH) {
            title = context.getResources().getString(R.string.random_deebot_mainbrush_due_hint2);
        } else if (component == ComponentType.DUSTCASEHEAP) {
            title = context.getResources().getString(R.string.random_deebot_filter_due_hint2);
        }
        return title;
    }

    // 是否重置消耗品
    public static String initConsumeResetString(Context context, ComponentType component) {
        // Confirmation text shown before a reset of the given component.
        String title = "";
        if (component == ComponentType.SIDEBRUSH) {
            title = context.getResources().getString(R.string.random_deebot_consumable_reset_hint_side_brush);
        } else if (component == ComponentType.BRUSH) {
            title = context.getResources().getString(R.string.random_deebot_consumable_reset_hint_main_brush);
        } else if (component == ComponentType.DUSTCASEHEAP) {
            title = context.getResources().getString(R.string.random_deebot_consumable_reset_hint_filter);
        }
        return title;
    }

    /**
     * Opens a confirm dialog for the selected consumable; only the OK button starts a reset.
     */
    class ResetListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String dialog_msg = initConsumeResetString(ConsumablesActivity.this, mType);
            showDialogMsg("", dialog_msg, getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mType is read when OK is pressed, not when the dialog opened.
                    resetConsumable(mType);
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
            String type = mType.getValue();
            // The buy operation is recorded before the emptiness check, so it is logged even when
            // no buy list is opened.
            BigdataManager.getInstance().sendOperate("ROBOT_SUPPLY_BUY_NOW", type);
            if (mConsumables == null || mConsumables.isEmpty()) {
                return;
            }
            // Passes the full consumables list together with the selected type's value string.
            ConsumablesBuylistActivity.jumpConsumableBuylist(ConsumablesActivity.this, mConsumables, type);
        }
    }

}
