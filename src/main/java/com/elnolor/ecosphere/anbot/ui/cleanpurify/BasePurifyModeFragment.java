/*
 * Base for the purifier control fragments: it reads the shared MovingPurifyMapData from the host
 * activity, turns button taps into XML control commands, and tracks which speed and work-status
 * button is shown as selected. The host activity passes each parsed reply to onReceiveData, and
 * subclasses override its one-argument form. Every command goes out through sendMessage, which
 * hands it to sendCommands. Each use of mDeebotMap and controlView is null-guarded, so a subclass
 * may leave them unset. data has no such guard and must be set before any click or dialog reads
 * its purify controller.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.base.UnibotBaseMapActivity;
import com.elnolor.ecosphere.anbot.unibot.model.MovingPurifyMapData;
import com.elnolor.ecosphere.anbot.unibot.model.OnMessageSendImp;
import com.elnolor.ecosphere.anbot.unibot.view.EcoControlView;
import com.elnolor.ecosphere.anbot.unibot.view.EcoPurifyHumiMap;
import com.elnolor.ecosphere.intl.R;

public abstract class BasePurifyModeFragment extends BaseFragment implements View.OnClickListener, OnMessageSendImp {

    /**
     * Shared with the host activity and its other fragments; it is null until onActivityCreated
     * runs.
     */
    protected MovingPurifyMapData data;

    protected EcoControlView controlView;
    protected EcoPurifyHumiMap mDeebotMap;

    protected View ibtMiddle;
    protected View ibtStartOrStop;
    protected View ibtReturnChargeOrNot;
    protected View ibtQuiet;
    protected View ibtStrong;

    /**
     * Each field holds the one view currently shown as selected in its group, so the next change
     * can clear it.
     */
    View lastSpeed;
    View lastWorkStatus;

    protected LinearLayout ly_set_point;
    protected Button tv_set_point;
    protected Button tv_set_by_telecontrol;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a UnibotBaseMapActivity host whose map data is a MovingPurifyMapData;
        // any other host throws ClassCastException here.
        data = (MovingPurifyMapData) ((UnibotBaseMapActivity) getActivity()).getMapData();
    }


    /**
     * Drops the sender id and forwards, so subclasses only override the single-argument form.
     */
    public void onReceiveData(String fromJid, ResponseXmlData data) {
        onReceiveData(data);
    }

    /**
     * Empty default for fragments that do not react to replies.
     */
    public void onReceiveData(ResponseXmlData data) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_set_point) {
            // If the screen is not yet landscape, the orientation is switched and the landscape
            // fragment is committed first, with the set-point fragment on top of it; in landscape
            // only the set-point fragment is committed.
            if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getBaseActivity().commitFragment(new PurifyModeLandFragment());
            }
            // Argument 0 selects the set-point variant; the remote-control branch below passes 1.
            getBaseActivity().commitFragment(new PurifyModeSetPointFragment(0));
        } else if (id == R.id.tv_set_by_telecontrol) {
            if (getBaseActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getBaseActivity().commitFragment(new PurifyModeLandFragment());
            }
            getBaseActivity().commitFragment(new PurifyModeSetPointFragment(1));

        } else if (id == R.id.ibt_auto_layout) {
            // Point selection and the control animation are cleared before the mode changes.
            if (mDeebotMap != null) {
                mDeebotMap.closeSelectpoint();
            }
            if (controlView != null) {
                controlView.stopAnim();
            }
            // Outside AUTO and CHARGINGAUTO this starts auto purifying and includes the current
            // speed when it is known; in those two states the same button sends pause, so it works
            // as a toggle.
            if (data.getPurifyController().getPuffifyStatus() != PurifyController.PuffifyStatus.AUTO && data.getPurifyController().getPuffifyStatus() != PurifyController.PuffifyStatus.CHARGINGAUTO) {
                String power = data.getPurifyController().getSpeed();
                if (power != null) {
                    sendMessage("<ctl id='%s' td='AirClean'><AirClean type='auto' power='%s'/></ctl>", UnibotApi.getRequestId(),power);
                } else {

                    sendMessage("<ctl id='%s' td='AirClean'><AirClean type='auto'/></ctl>", UnibotApi.getRequestId());
                }
            } else {
                sendMessage("<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>", UnibotApi.getRequestId(), "pause");
            }
        } else if (id == R.id.deebot_return_layout) {
            showSwitchDialog(data.getPurifyController().getPuffifyStatus());
        } else if (id == R.id.ibt_speed_quiet_layout) {
            // Tapping the speed that is already selected sends nothing; the selection itself
            // changes only through changeLastSelectSpeed.
            if (v.isSelected()) {
                return;
            }
            // Quiet sends power 30, middle 60 and strong 90.
            sendMessage("<ctl id='%s' td='SetAirSpeed' power='%s'/>", UnibotApi.getRequestId(), "30");
        } else if (id == R.id.ibt_speed_middle_layout) {
            if (v.isSelected()) {
                return;
            }
            sendMessage("<ctl id='%s' td='SetAirSpeed' power='%s'/>", UnibotApi.getRequestId(), "60");

        } else if (id == R.id.ibt_speed_strong_layout) {
            if (v.isSelected()) {
                return;
            }
            sendMessage("<ctl id='%s' td='SetAirSpeed' power='%s'/>", UnibotApi.getRequestId(), "90");

        }
    }

    /**
     * At most one speed view stays selected: the previous one is cleared before the new one is
     * marked, and passing null only clears.
     */
    protected void changeLastSelectSpeed(View v) {
        if (lastSpeed != null)
            lastSpeed.setSelected(false);
        lastSpeed = v;
        if (lastSpeed != null)
            lastSpeed.setSelected(true);
    }

    /**
     * Same single-selection rule as changeLastSelectSpeed, applied to the work-status buttons.
     */
    protected void changeWorkStatus(View v) {
        if (lastWorkStatus != null)
            lastWorkStatus.setSelected(false);
        lastWorkStatus = v;
        if (lastWorkStatus != null)
            lastWorkStatus.setSelected(true);
    }


    /**
     * Only AUTO and SPOT get a label, so only those states ask for confirmation before returning
     * to charge; every other status leaves current null.
     */
    private void showSwitchDialog(PurifyController.PuffifyStatus status) {
        String current = null;
        switch (status) {
            case AUTO:
                current = getString(R.string.auto_purifying);
                break;
            case SPOT:
                current = getString(R.string.spot_purifying);
                break;

        }
        // Not purifying: go back to charge (or pause if already on the way) without asking
        if (current == null) {
            // When already charging, plain or after auto, only a toast is shown and no command is
            // sent.
            if (data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.CHARGING || data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.CHARGINGAUTO) {
                showToast(R.string.deebot_charging_toast);
            } else {
                if (mDeebotMap != null) {
                    mDeebotMap.closeSelectpoint();
                }
                if (controlView != null) {
                    controlView.stopAnim();
                }
                // GOCHARGING means a return is already under way, so the same action pauses it
                // instead of sending another go-to-charge command.
                if(data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.GOCHARGING){
                    sendMessage("<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>", UnibotApi.getRequestId(), "pause");
                }else {
                    sendMessage("<ctl td=\"Charge\"><charge type=\"go\"/></ctl>");
                }
            }
        } else {
            // The message fills the state-hint template with the current activity label and the
            // back-to-charge text; cancel does nothing.
            new AlertDialog.Builder(getBaseActivity()).setTitle(R.string.tips)
                    .setMessage(String.format(getString(R.string.unibot_state_hint), current, getString(R.string.deeebot_deebot_backing_charge_desc)))
                    .setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.unibot_affirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The status is read again at confirmation, so a change reported while the
                    // dialog is open decides which command is sent.
                    if (data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.CHARGING || data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.CHARGINGAUTO) {
                        showToast(R.string.deebot_charging_toast);
                    } else {
                        if (mDeebotMap != null) {
                            mDeebotMap.closeSelectpoint();
                        }
                        if (controlView != null) {
                            controlView.stopAnim();
                        }
                        if(data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.GOCHARGING){
                            sendMessage("<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>", UnibotApi.getRequestId(), "pause");
                        }else {
                            sendMessage("<ctl td=\"Charge\"><charge type=\"go\"/></ctl>");
                        }

                    }

                }
            }).create().show();
        }
    }

    @Override
    public void onPause() {
        if (controlView != null)
            controlView.stopAnim();
        super.onPause();
    }

    @Override
    public void sendMessage(String format, Object... args) {
        // Arguments pass through unchanged, so callers give the placeholders and their values in
        // order.
        sendCommands(format, args);
    }
}
