/*
 * Shows the remaining life of one robot component at a time (SIDEBRUSH, BRUSH or DUSTCASEHEAP) for
 * the device whose "jid" comes in the intent, with one tab per component the device reports.
 * Selecting a tab zeroes the display, recolours the tabs and asks the robot for that component's
 * lifespan. The reply is turned into a percent, animated into the progress bar and number, and
 * used to file the component in the device module's timeout or due lists. mType is the shared
 * state: it picks the tab, the component that reset acts on and the buy-page type, and it lets
 * late replies for other components be dropped. The buy button stays hidden until ConsumeHelper
 * returns a non-empty list.
 */
package com.elnolor.ecosphere.dg726.ui;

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

import com.elnolor.ecosphere.dg726.DeviceManager;
import com.elnolor.ecosphere.dg726.Utils;
import com.elnolor.ecosphere.dg726.device.CommonDevice;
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

public class Consumables_dg726Activity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "Consumables_dg726Activity";
    public static final String ARG_PAGE = "page";

    /**
     * Progress bar for the current percent; onCreate and resetProgress set it with setData(100, 0,
     * 7), and the animator then feeds it single values.
     */
    private SuppliesProgressBar spb_consumbleTime;

    private TextView tvRemain,tvPercentSign;
    private Button btnReset;
    /**
     * Last percent shown for mType; setPercentValue animates from 0 up to this value, and
     * getConsumableStatue reads it to choose the timeout or due list.
     */
    private int mPercent = 0;
    private CommonDevice mDevice;
    /**
     * Component of the selected tab. It is read again inside async callbacks, so it may have
     * changed since the request was sent.
     */
    private ComponentType mType;

    /**
     * 边刷
     */
    private LinearLayout lly_bianShua;
    /**
     * 滚刷
     */
    private LinearLayout lly_gunShua;
    /**
     * 集尘盒
     */
    private LinearLayout lly_HEPA;
    private Button btn_bianShua;
    private Button btn_gunShua;
    private Button btn_HEPA;
    private View view_bianShua;
    private View view_gunShua;
    private View view_HEPA;

    private View verticalLine;
    private Button btnBuy;
    /**
     * List from ConsumeHelper; null until that call succeeds, and the buy page is opened only when
     * it is non-empty.
     */
    private ArrayList<Consumable> mConsumables;
    /**
     * Running count-up animation, kept so that setPercentValue can stop it before starting a new
     * one.
     */
    private ValueAnimator mAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random_deebot_activity_consumables_dg726);
        // Without a known device nothing else here can work, so the activity closes, and the
        // return stops the lines below from dereferencing a null mDevice.
        mDevice = DeviceManager.getDevice(getIntent().getStringExtra("jid"));
        if (mDevice == null) {
            finish();
            return;
        }
        tvRemain = (TextView) findViewById(R.id.tv_remain);
        tvPercentSign = (TextView) findViewById(R.id.tv_percent_sign);
        btnReset = (Button) findViewById(R.id.btn_reset);
        spb_consumbleTime = (SuppliesProgressBar) findViewById(R.id.spb_consumbleTime);
        spb_consumbleTime.setColor(getResources().getColor(R.color.blue_005eb8));
        spb_consumbleTime.setData(100, 0, 7);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        verticalLine = findViewById(R.id.view_vertical_line);
        // 默认隐藏，根据接口返回数据来判断展示
        verticalLine.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);

        // The "page" extra picks the first tab; a missing or unknown value falls back to
        // SIDEBRUSH.
        mType = ComponentType.getEnum(getIntent().getStringExtra(ARG_PAGE));
        if (mType == null) {
            mType = ComponentType.SIDEBRUSH;
        }

        // initTabs must run before refreshTabStatue, because it fills in the tab fields that
        // refreshTabStatue colours.
        initTabs();
        refreshTabStatue();
        getConsumableStatue(mType);
        btnReset.setOnClickListener(new ResetListener());
        btnBuy.setOnClickListener(new BuyConsumableClickListener());

        showBuyConsume();
    }

    /**
     * Requests the buy list for this device class and, only when it comes back non-empty, shows
     * the buy button and its separator. Failure leaves both hidden.
     */
    private void showBuyConsume(){
        ConsumeHelper.showBuyConsume(this, mDevice.getDeviceClass(), new ConsumeHelper.ConsumableInterface() {
            @Override
            public void onConsumableSuccess(ArrayList<Consumable> data) {
                mConsumables = data;
                if ((mConsumables != null) && !mConsumables.isEmpty()){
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
     * Looks up the three tab groups and hides each group (layout, button and indicator) whose
     * component the device does not contain. Hidden buttons keep their listener, but a GONE view
     * gets no clicks.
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
     * 重置耗材的进度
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
     * Colours the tab for mType as selected. If mType is none of the three types, the colours are
     * left as they are.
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
     * The first button and view get the selected blue. Both other pairs get the normal text colour
     * and a white indicator.
     */
    private void btn_view_background(final Button btn_current, final View view_current, final Button btn_other1, final View view_other1, final Button btn_other2, final View view_other2) {
        btn_current.setTextColor(Color.parseColor("#005EB8"));
        view_current.setBackgroundColor(Color.parseColor("#005EB8"));
        btn_other1.setTextColor(Color.parseColor("#253746"));
        view_other1.setBackgroundColor(Color.parseColor("#FFFFFF"));
        btn_other2.setTextColor(Color.parseColor("#253746"));
        view_other2.setBackgroundColor(Color.parseColor("#FFFFFF"));

    }

    /**
     * Closes the screen and slides it out to the right.
     */
    public void back(View v) {
        finish();
        overridePendingTransition(0, android.R.anim.slide_out_right);
    }

    /**
     * Asks for confirmation with a message for the current component. Only the OK button resets,
     * and it uses mType as it is when OK is pressed.
     */
    class ResetListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String msg = initConsumeResetString(Consumables_dg726Activity.this, mType);
            showDialogMsg("", msg, getResources().getString(R.string.random_deebot_btn_ok), getResources().getString(R.string.random_deebot_btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetConsumable(mType);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Stops the previous animation, sets the colours for the new mPercent, and counts the number
     * and bar up from 0 to mPercent.
     */
    private void setPercentValue(){
        if (mAnim != null) {
            mAnim.cancel();
            mAnim.end();
            mAnim = null;
        }
        spb_consumbleTime.setCurrentTotal(mPercent);
        // 5 percent or less turns the number red while the percent sign stays black. For example,
        // 5 gives red and 6 gives black.
        if (mPercent <= 5) {
            tvRemain.setTextColor(Color.parseColor("#E40046"));
            tvPercentSign.setTextColor(Color.parseColor("#000000"));
        } else {
            tvRemain.setTextColor(Color.parseColor("#000000"));
            tvPercentSign.setTextColor(Color.parseColor("#000000"));
        }
        tvRemain.setText("0");
        // Linear integer interpolation. For a target of 40 at fraction 0.5, it gives (int)(0 + 0.5
        // * 40) = 20.
        mAnim = ValueAnimator.ofObject(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                int begin = (Integer) startValue;
                int end = (Integer) endValue;
                return (int) (begin + (fraction * (end - begin)));
            }
        }, 0, mPercent);
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spb_consumbleTime.setData((Integer) mAnim.getAnimatedValue());
                spb_consumbleTime.invalidate();
                tvRemain.setText(((Integer) mAnim.getAnimatedValue()) + "");
            }
        });
        // A target of 0 has nothing to count, so it ends after 10 ms instead of the 1.5 s
        // count-up.
        mAnim.setDuration(mPercent == 0 ? 10 : 1500);
        mAnim.start();
    }

    /**
     * Picks a prompt from mPercent: exactly 5 gives the due text with check/ignore buttons,
     * exactly 0 gives the timeout text, and any other value shows nothing.
     */
    private void checkConsumeIsDue(ComponentLifespan lifespan) {
        initConsumeTypeString(this, lifespan.type);
        if (mPercent == 5) {
            showDialogMsg("", initConsumeDueString(this, lifespan.type), getResources().getString(R.string.random_deebot_btn_check), getResources().getString(R.string.random_deebot_btn_ignore), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else if (mPercent == 0) {
            showDialogMsg("", initConsumeTimeoutString(this, lifespan.type), getResources().getString(R.string.determine), getResources().getString(R.string.cancel), new View.OnClickListener() {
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
     * Sends the reset for the given component. type is final so that the callback can compare it
     * with the tab that is shown when the reply arrives.
     */
    public void resetConsumable(final ComponentType type) {
        LogUtil.i(TAG, "===> ResetLifeSpan----->" + type);
        mDevice.getmRobot().ResetLifeSpan(type, new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object retObj) {
                LogUtil.i(TAG, "===> ResetLifeSpan----->" + retObj.toString());
                // Asks again for the lifespan of whatever tab is shown now. That reply only
                // updates the screen if it still matches mType.
                getConsumableStatue(mType);
                // When the reply carries a lifespan and its component is still the shown tab, its
                // percent is shown at once instead of waiting for the re-read.
                if (retObj instanceof ComponentLifespan && type == mType) {
                    ComponentLifespan lifespan = (ComponentLifespan) retObj;
                    mPercent = Utils.getPercent(lifespan.left, lifespan.total);
                    setPercentValue();
                }
                // Called on every successful reply, whether or not the component is still the
                // shown tab.
                mDevice.resetConsumablesDialogLog(type);
            }

            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "===> ResetLifeSpan错误 i-------->" + i + "s-------->" + s);
                // On failure only a toast is shown, and the display keeps its previous value.
                Toast.makeText(Consumables_dg726Activity.this, getString(R.string.random_deebot_set_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests the lifespan of type and, on reply, updates both the display and the device
     * module's lists of components that are due or timed out.
     */
    public void getConsumableStatue(final ComponentType type) {
        LogUtil.i(TAG, "===> GetLifeSpan----->" + type);
        mDevice.getmRobot().GetLifeSpan(type, new EcoRobotResponseListener<ComponentLifespan>() {
            @Override
            public void onResult(ComponentLifespan retObj) {
                LogUtil.i(TAG, "===> GetLifeSpan----->" + String.valueOf(type) + " " + retObj.left + retObj.total);
                // Drops replies for a component that is no longer selected, so a slow answer
                // cannot overwrite the tab the user switched to.
                if (retObj.type != mType)
                    return;
                // A zero total is shown as 0 percent without calling Utils.getPercent.
                if (retObj.total != 0) {
                    mPercent = Utils.getPercent(retObj.left, retObj.total);
                } else {

                    mPercent = 0;
                }
                setPercentValue();
                // 0 or less puts the component in the timeout list only; 1 to 5 puts it in the due
                // list only; above 5 removes it from both. For example, 3 goes into the due list
                // and is removed from the timeout list.
                if (mPercent <= 0) {
                    mDevice.getmDeviceModule().addConsmable(mDevice.getmDeviceModule().getmConsumableTimeOut(), retObj.type);
                    mDevice.getmDeviceModule().getmConsumableDue().remove(retObj.type);
                } else if (mPercent <= 5) {
                    mDevice.getmDeviceModule().addConsmable(mDevice.getmDeviceModule().getmConsumableDue(), retObj.type);
                    mDevice.getmDeviceModule().getmConsumableTimeOut().remove(retObj.type);
                } else {
                    mDevice.getmDeviceModule().getmConsumableTimeOut().remove(retObj.type);
                    mDevice.getmDeviceModule().getmConsumableDue().remove(retObj.type);
                }
            }
            @Override
            public void onErr(int i, String s) {
                LogUtil.i(TAG, "===> GetLifeSpan错误 " + String.valueOf(type) + " i-------->" + i + "s-------->" + s);
                Toast.makeText(Consumables_dg726Activity.this, getString(R.string.random_deebot_load_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the display name resource for the component, or an empty string for any other type.
     * The five static helpers below follow the same pattern.
     */
    public static String initConsumeTypeString(Context con, ComponentType type) {
        String s = "";
        if (type == ComponentType.SIDEBRUSH) {
            s = con.getResources().getString(R.string.random_deebot_Side_brush_consumables);
        } else if (type == ComponentType.BRUSH) {
            s = con.getResources().getString(R.string.random_deebot_ROLLER_consumables);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            s = con.getResources().getString(R.string.dg726_lvXin);
        }
        return s;
    }

    /**
     * First line of the low-life hint for the component.
     */
    public static String initConsumeDueString(Context con, ComponentType type) {
        String s = "";
        if (type == ComponentType.SIDEBRUSH) {
            s = con.getResources().getString(R.string.random_deebot_sidebrush_low_hint1);
        } else if (type == ComponentType.BRUSH) {
            s = con.getResources().getString(R.string.random_deebot_mainbrush_low_hint1);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            s = con.getResources().getString(R.string.random_deebot_filter_low_hint1);
        }
        return s;
    }

    /**
     * Second line of the low-life hint for the component.
     */
    public static String initConsumeDueString2(Context con, ComponentType type) {
        String s = "";
        if (type == ComponentType.SIDEBRUSH) {
            s = con.getResources().getString(R.string.random_deebot_sidebrush_low_hint2);
        } else if (type == ComponentType.BRUSH) {
            s = con.getResources().getString(R.string.random_deebot_mainbrush_low_hint2);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            s = con.getResources().getString(R.string.random_deebot_filter_low_hint2);
        }
        return s;
    }

    /**
     * First line of the expired hint for the component.
     */
    public static String initConsumeTimeoutString(Context con, ComponentType type) {
        String s = "";
        if (type == ComponentType.SIDEBRUSH) {
            s = con.getResources().getString(R.string.random_deebot_sidebrush_due_hint1);
        } else if (type == ComponentType.BRUSH) {
            s = con.getResources().getString(R.string.random_deebot_mainbrush_due_hint1);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            s = con.getResources().getString(R.string.random_deebot_filter_due_hint1);
        }
        return s;
    }

    /**
     * Second line of the expired hint for the component.
     */
    public static String initConsumeTimeoutString2(Context con, ComponentType type) {
        String s = "";
        if (type == ComponentType.SIDEBRUSH) {
            s = con.getResources().getString(R.string.random_deebot_sidebrush_due_hint2);
        } else if (type == ComponentType.BRUSH) {
            s = con.getResources().getString(R.string.random_deebot_mainbrush_due_hint2);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            s = con.getResources().getString(R.string.random_deebot_filter_due_hint2);
        }
        return s;
    }

    /**
     * Confirmation text shown by ResetListener before a reset.
     */
    public static String initConsumeResetString(Context con, ComponentType type) {
        String s = "";
        if (type == ComponentType.SIDEBRUSH) {
            s = con.getResources().getString(R.string.random_deebot_consumable_reset_hint_side_brush);
        } else if (type == ComponentType.BRUSH) {
            s = con.getResources().getString(R.string.random_deebot_consumable_reset_hint_main_brush);
        } else if (type == ComponentType.DUSTCASEHEAP) {
            s = con.getResources().getString(R.string.random_deebot_consumable_reset_hint_filter);
        }
        return s;
    }

    /**
     * Sends the buy-now operate event with the current component value on every click, but opens
     * the buy list only when the list is present and non-empty.
     */
    private class BuyConsumableClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String type = mType.getValue();
            BigdataManager.getInstance().sendOperate("ROBOT_SUPPLY_BUY_NOW", type);
            if (mConsumables != null && !mConsumables.isEmpty()){
                ConsumablesBuylistActivity.jumpConsumableBuylist(Consumables_dg726Activity.this, mConsumables, type);
            }
        }
    }

}
