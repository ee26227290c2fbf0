/*
 * Lets the user create purify work points, either by tapping them on the map (type 0) or by
 * walking the robot to a spot and saving its current pose (any other type). The mode is fixed at
 * construction and restored from the arguments in onAttach, which also starts walk-dog mode for
 * non-zero types. In map mode a tapped point is sent and stored locally under a pending pid while
 * the robot travels there. Robot notifications then switch between automatic travel, manual
 * control after a bump, and arrival, when the set-worknode button is enabled to save the robot's
 * current position for that point. quitNeedTip tracks unsaved points, and isQuitNeedTip turns it
 * into a confirm-to-discard dialog.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.view.EcoControlView;
import com.elnolor.ecosphere.anbot.unibot.view.EcoPurifyHumiMap;
import com.elnolor.ecosphere.anbot.unibot.view.EcoUnibotMap;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.log.Logger;

public class PurifyModeSetPointFragment extends BasePurifyModeFragment {

  // 0: points are set on the map; otherwise the robot is walked to them (walk-dog mode)
  private int type = 0;
  /**
   * 1 while the user steers by hand after a bump in map mode, 0 otherwise. It decides what the
   * middle control button does.
   */
  private int manualControl = 0;
  ViewGroup ly_set_worknode;
  TextView tip;

  public PurifyModeSetPointFragment() {
  }

  /**
   * The type is kept in the arguments too, so a fragment the system recreates keeps its mode.
   */
  public PurifyModeSetPointFragment(int type) {
    this();
    this.type = type;
    Bundle args = new Bundle();
    args.putInt("type", type);
    setArguments(args);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Arguments win over the constructor value, so a recreated fragment built with the empty
    // constructor still gets its mode. With no arguments, type stays 0.
    if (getArguments() != null)
      type = getArguments().getInt("type");
    if (type == 0) {
      showDialogTip(getString(R.string.unibot_set_purify_point), getString(R.string.i_see));
    } else {
      showDialogTip(getString(R.string.unibot_set_purify_point2), getString(R.string.i_see));
      sendMessage("<ctl id='%s' td='startWalkDog'/>", UnibotApi.getRequestId());
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    FrameLayout mDeebotMapLayout = (FrameLayout) findViewById(R.id.deebot_map_layout);
    mDeebotMap = new EcoPurifyHumiMap(getActivity());
    mDeebotMap.setMapData(data);
    mDeebotMapLayout.addView(mDeebotMap, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    findViewById(R.id.btn_cancel).setOnClickListener(this);
    findViewById(R.id.btn_confirm).setOnClickListener(this);

    ly_set_worknode = (ViewGroup) findViewById(R.id.set_worknode_layout);
    ly_set_worknode.setOnClickListener(this);
    controlView = (EcoControlView) findViewById(R.id.control_button_layout);
    findViewById(R.id.wifi_area_layout).setOnClickListener(this);
    controlView.setmOnMessageSendImp(this);
    // Acts only in map mode during manual control. A true value sets the middle button to not
    // paused. A false value hands control back: it asks the robot to resume the automatic point
    // check for AirClean and hides the pad.
    controlView.setOnMiddleClickListener(new EcoControlView.OnMiddleClickListener() {

      @Override
      public void onMiddleClickListener(boolean is) {
        if (type == 0) {
          if (is) {
            if (manualControl == 1) {
              controlView.setMidBtnPause(false);
            }
          } else {
            if (manualControl == 1) {
              manualControl = 0;
              sendMessage("<ctl id='%s' td ='AutoCheckPoint' type='%s'/>", UnibotApi.getRequestId(), "AirClean");
              controlView.setVisibility(View.GONE);
            }
          }
        }

      }
    });


    tip = (TextView) findViewById(R.id.deebot_statues_large);

    if (type == 0) {
      mDeebotMap.openSetPath(true);
      // The pad stays hidden unless manual control is already on.
      if (manualControl != 1) {
        controlView.setVisibility(View.INVISIBLE);
      }
      mDeebotMap.setmOnMapChangeListener(new EcoUnibotMap.OnMapChangeListener() {

        @Override
        public void onWorkNodeSelecterListener(Point point) {
          // Each tapped point marks unsaved work. The pid is the request id with a leading minus,
          // and the same pid is both sent and stored with the point. Map path setting is turned
          // off until the set-worknode click reopens it.
          quitNeedTip = true;
          final String pid = "-" + UnibotApi.getRequestId();
          sendMessage(
              "<ctl td='SaveAirCleanPoints2' id='%s' type='Add'><Ap><Pose>%s</Pose></Ap></ctl>",
              pid, point.getPointString());
          mDeebotMap.openSetPath(false);
          data.addWorkPoint(pid, point);
        }
      });
      // The save button stays disabled until the robot reports CheckPathOver.
      setEnable(ly_set_worknode, false);
    }

  }

  @Override
  public void onReceiveData(final ResponseXmlData data) {
    // Position updates are left out of the log, and every other reply is logged as XML.
    if (!data.isMatching("td", "Pos"))
      Logger.i("PurifyModeSetPointFragment", "receive doc=" +
          XmlUtil.Xml2String(data.document));
    if (data.isMatching("td", "AirCleanPoints2")) {
      if (data.isMatching("type", "Add")) {
        quitNeedTip = true;
        if (type == 0) {
          controlView.setVisibility(View.INVISIBLE);
          showTip(getString(R.string.leavefor));
        }
      }
    } else if (data.isMatching("td", "PushRobotNotify")) {
      // This local type shadows the mode field, which is why the bump branch reads this.type. The
      // reply's type and act are joined before matching, so for example type CheckPath with act
      // Over matches CheckPathOver.
      String act = data.getAttrString("act");
      String type = data.getAttrString("type");
      if ("CheckPathOver".equals(type + act)) {
        // Arrival: the save button becomes usable, manual control ends and the status tip is
        // hidden.
        ly_set_worknode.setClickable(true);
        setEnable(ly_set_worknode, true);
        manualControl = 0;
        showDialogTip(getString(R.string.arrived_insertion_point), getString(R.string.i_see), null, null, null);
        showTip(null);
      } else if ("WarningBump".equals(type + act)) {
        if (this.type == 0) {
          // After a bump in map mode the user drives by hand, so the pad is shown with its middle
          // button set to not paused.
          manualControl = 1;
          controlView.setVisibility(View.VISIBLE);
          controlView.setMidBtnPause(false);
          showTip(getString(R.string.manualgear));
        }
      } else if ("CheckPathAuto".equals(type + act)) {
        showTip(getString(R.string.leavefor));
      }
    }
    // The base class gets the reply after this screen's own handling.
    super.onReceiveData(data);
  }


  private void showTip(String str) {
    // Null or empty text hides the tip instead of showing a blank line.
    if (TextUtils.isEmpty(str)) {
      tip.setVisibility(View.GONE);
    } else {
      tip.setVisibility(View.VISIBLE);
      tip.setText(str);
    }
  }


  /**
   * Enables or disables the group and every descendant. Nested groups are reached through the
   * recursive call, which also sets the nested group's own state.
   */
  public void setEnable(ViewGroup linearLayout, boolean isEnable) {
    if (linearLayout != null) {
      linearLayout.setEnabled(isEnable);
      int c = linearLayout.getChildCount();
      for (int i = 0; i < c; i++) {
        View v = linearLayout.getChildAt(i);
        if (v != null) {
          if (v instanceof ViewGroup) {
            this.setEnable((ViewGroup) v, isEnable);
          } else {
            v.setEnabled(isEnable);
          }
        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.set_worknode_layout) {
      if (type == 0) {
        // Saves the robot's current pose for the point still awaiting confirmation. With no such
        // pid, nothing is sent and no dialog shows. The command id is the pid with a leading
        // minus. Path setting then reopens for the next point, and the clicked button disables
        // itself.
        String pid = this.data.getConfimPid();
        if (TextUtils.isEmpty(pid))
          return;
        String body =
            "<ctl td='SaveAirCleanPoints2' id='%s' type='Mod'><Ap pid='%s'><Pose ps='Current'/></Ap></ctl>";
        sendMessage(body, "-" + pid, pid);
        mDeebotMap.openSetPath(true);
        setEnable((ViewGroup) v, false);
      } else {
        String body = "<ctl td='SaveAirCleanPoints2' id='%s' type='Add'><Ap><Pose ps='Current'/></Ap></ctl>";
        sendMessage(body, UnibotApi.getRequestId());
        quitNeedTip = true;
      }
      showDialogTip(getString(R.string.set_aircleanpoint_success), getString(R.string.i_see),
          null, null, null);
      // Returns before super.onClick, so the base class never sees this click, while the other
      // branches fall through to it.
      return;
    } else if (id == R.id.btn_cancel) {
      getBaseActivity().onBackPressed();
    } else if (id == R.id.btn_confirm) {
      // Confirm needs at least one work point and no point still awaiting confirmation. Only then
      // is the unsaved flag cleared, so leaving skips the discard dialog.
      if (!data.hasWorkPoint()) {
        showDialogTip(getString(R.string.operating_job_no), getString(R.string.i_see), null, null, null);
        return;
      }
      if (data.getConfimPid() != null) {
        showToast(getString(R.string.unconfirmed_workpoint));
        return;
      }
      quitNeedTip = false;
      getBaseActivity().onBackPressed();
    } else if (id == R.id.wifi_area_layout) {
      if (data.isWifiAreaEmpty()) {
        showToast(R.string.unibot_no_wifimap_tip);
        return;
      }
      // Toggles the selected state and mirrors it onto the map's wifi overlay. The tip toast shows
      // only when turning the overlay on.
      v.setSelected(!v.isSelected());
      mDeebotMap.setShowWifiArea(v.isSelected());
      if (v.isSelected()) {
        showToast(R.string.unibot_show_wifimap_tip);
      }
    }
    super.onClick(v);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (controlView != null) {
      controlView.stopAll();
    }
  }

  @Override
  public boolean isQuitNeedTip() {
    // With unsaved work, the dialog is shown and true is returned to hold the screen. Confirming
    // pauses cleaning, sends a delete of the air clean points, clears the flag and goes back
    // again, so a repeat call takes the path below.
    if (quitNeedTip) {
      showDialogTip(getString(R.string.unsaved_tips),
          getString(R.string.unibot_affirm), getString(R.string.cancel),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              sendCommands("<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>",
                  UnibotApi.getRequestId(), "pause");
              sendMessage(
                  "<ctl td='DelAirCleanPoints' id='%s' IsDelPath ='No'/>",
                  UnibotApi.getRequestId());
              quitNeedTip = false;
              getBaseActivity().onBackPressed();
            }
          }, null);
      return quitNeedTip;
    }
    // Walk-dog mode is ended only when leaving without the discard dialog.
    if (type != 0) {
      sendMessage("<ctl id='%s' td='endWalkDog'/>", UnibotApi.getRequestId());
    }
    return super.isQuitNeedTip();
  }


  protected int getLayoutId() {
    return R.layout.unibot_purifymode_setpoint;
  }

}
