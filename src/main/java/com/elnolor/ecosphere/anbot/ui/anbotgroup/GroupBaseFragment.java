/*
 * Provides the shared base for the fragments in this group. After the activity is created it looks
 * up the action bar view and takes the AtombotManager from the hosting base activity, so
 * subclasses can rely on both only from onActivityCreated onward. Subclasses override the empty
 * onReceiveData and onMapChange hooks to react to device data and map updates, and they use
 * commitFragment to swap child fragments into a container. getCurrentStatusWorking turns the
 * manager's current status into a label for switch prompts. showTip builds one tip dialog at a
 * time and keeps it in a field, so a second call while it is showing does nothing.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.common.MyDialog;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.AtombotManager;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.lib_iot_client.robot.MapInfo;

public abstract class GroupBaseFragment extends BaseFragment {

    /**
     * Set in onActivityCreated and null before that, so getCurrentStatusWorking and the
     * subclasses' status checks must run after it.
     */
    protected AtombotManager atombotManager;
    /**
     * Holds the dialog last built by showTip. It is checked to block a second dialog, and both
     * button handlers use it to dismiss.
     */
    private MyDialog myDislog;

    /**
     * ActionBar
     */
    protected ECOActionBar mActionBar;

    /**
     * Empty hook that subclasses override to react to parsed device responses.
     */
    public void onReceiveData(ResponseXmlData responseData) {


    }

    /**
     * Empty hook that subclasses override to react to a new map.
     */
    public void onMapChange(MapInfo mi) {

    }

    public boolean isLandscape() {
        return false;
    }

    @Override
    public boolean isQuitNeedTip() {
        return super.isQuitNeedTip();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
        atombotManager = getBaseActivity().getAtombotManager();
    }

    public void commitFragment(int viewId, Fragment mFragment) {
        commitFragment(viewId, mFragment, false);
    }

    /**
     * Replaces whatever child occupies viewId. With isAddBackStack true, a back-stack entry lets
     * popBackStack restore the previous child. commitAllowingStateLoss lets the commit run even
     * after the host has saved its state, but then the change may be lost when the host is
     * restored.
     */
    public void commitFragment(int viewId, Fragment mFragment, boolean isAddBackStack) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(viewId, mFragment);
        if (isAddBackStack) {
            tran.addToBackStack(null);
        } else {
            tran.disallowAddToBackStack();
        }
        tran.commitAllowingStateLoss();
    }

    /**
     * Returns null when the robot is already in status s, so the caller sees no conflict.
     * Otherwise it returns the label of the current status: asking for AREACLEAN while the robot
     * is in PATROL returns the deebot_patrol string. A current status with no case here, such as
     * CHARGING, also yields null.
     */
    public String getCurrentStatusWorking(AtombotManager.Status s) {
        if (s == atombotManager.getCurrentStatus()) {
            return null;
        } else {
            String old = null;
            switch (atombotManager.getCurrentStatus()) {
                case IR:
                    old = getString(R.string.deebot_infrared);
                    break;
                case PATROL:
                    old = getString(R.string.deebot_patrol);
                    break;
                case NOTIFY:
                    old = getString(R.string.deebot_reminding);
                    break;
                case GOCHARGING:
                    old = getString(R.string.GO_CHARGING);
                    break;
                case AREACLEAN:
                    old = getString(R.string.quYu_qingSao);
                    break;
                case AUTOCLEAN:
                    old = getString(R.string.deebot_auto);
                    break;
                case SPOTCLEAN:
                    old = getString(R.string.SPOT_CLEAN);
                    break;
                case BUILDMAP:
                    old = getString(R.string.BUILDING);
                    break;
                default:
                    old = null;
                    break;
            }
            return old;
        }
    }

    /**
     * @param title           标题
     * @param titleAppearance 标题样式
     * @param titleColor      标题 R.color.xxx
     * @param content         内容
     * @param cancellText     取消
     * @param cancellColor    取消 R.color.xxx
     * @param okText          确认
     * @param okColor         确认颜色，未使用
     * @param context         必须是未结束的 Activity
     * @param btnOk           确认回调
     * @param btnCancel       取消回调
     */
    public void showTip(String title, int titleAppearance, int titleColor,
                        String content, String cancellText, int cancellColor, String okText,
                        int okColor, Context context, final View.OnClickListener btnOk,
                        final View.OnClickListener btnCancel) {
        // Only an Activity that is not finishing can host the dialog; any other context makes the
        // call return without showing anything.
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Only one tip can show at a time: a call made while the previous dialog is still showing
        // is dropped, not queued.
        if (myDislog != null && myDislog.getDialog() != null && myDislog.getDialog().isShowing()) {
            return;
        }
        myDislog = new MyDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        // The title row stays hidden unless a non-empty title is given. titleAppearance is applied
        // before titleColor, so the colour overrides any colour set in that style.
        if (!StringUtils.isEmpty(title)) {
            TextView tiTv = (TextView) view.findViewById(R.id.title);
            tiTv.setVisibility(View.VISIBLE);
            tiTv.setText(title);
            tiTv.setTextAppearance(context, titleAppearance);
            tiTv.setTextColor(context.getResources().getColor(titleColor));
        }
        // The cancel button and its divider appear only when cancel text is non-empty. Its handler
        // runs btnCancel before dismissing the dialog.
        if (!StringUtils.isEmpty(cancellText)) {
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            TextView cancelTV = (TextView) view.findViewById(R.id.cancel);
            cancelTV.setVisibility(View.VISIBLE);
            cancelTV.setText(cancellText);
            cancelTV.setTextColor(context.getResources().getColor(cancellColor));
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnCancel != null) {
                        btnCancel.onClick(v);
                    }
                    if (myDislog != null) {
                        myDislog.getDialog().dismiss();
                    }
                }
            });
        }

        TextView tv = (TextView) view.findViewById(R.id.content);
        tv.setText(content);

        // The confirm button is always shown and okColor is applied to its text. Its handler
        // dismisses the dialog first and then runs btnOk, the reverse of the cancel order.
        tv = (TextView) view.findViewById(R.id.sure);
        tv.setText(okText);
        tv.setTextColor(context.getResources().getColor(okColor));
        final View btnSure = view.findViewById(R.id.sure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myDislog != null) {
                    myDislog.getDialog().dismiss();
                }
                if (btnOk != null) {
                    btnOk.onClick(v);
                }
            }
        });
        // The Back key cancels the dialog, but a touch outside it does not.
        myDislog.builderDialog(view, true)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .show();
    }
}
