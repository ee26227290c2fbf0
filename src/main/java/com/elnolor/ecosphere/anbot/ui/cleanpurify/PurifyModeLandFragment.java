/*
 * Drives the landscape purify screen: it builds the map view, wires the control pad and buttons,
 * and keeps their highlighted state in step with the purify controller held in data. The setup in
 * onActivityCreated must run before onReceiveData, because the refresh helpers use the views and
 * map it creates. Robot replies arrive through onReceiveData, which first lets the base class
 * handle them and then refreshes only the part each reply touches. Clicks on the spot, reset and
 * back views are handled here, and every other click goes to the base class.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.anbot.unibot.api.UnibotApi;
import com.elnolor.ecosphere.anbot.unibot.view.EcoControlView;
import com.elnolor.ecosphere.anbot.unibot.view.EcoPurifyHumiMap;
import com.elnolor.ecosphere.anbot.unibot.view.EcoUnibotMap;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.util.SPUtils;

public class PurifyModeLandFragment extends BasePurifyModeFragment {

  private View spotClean;
  TextView tv_status;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    controlView = (EcoControlView) findViewById(R.id.control_button_layout);

    findViewById(R.id.back_to_small).setOnClickListener(this);

    controlView.setmOnMessageSendImp(this);
    FrameLayout mDeebotMapLayout = (FrameLayout) findViewById(R.id.deebot_map_layout);
    mDeebotMap = new EcoPurifyHumiMap(getActivity());
    mDeebotMap.setMapData(data);
    // Picking a point on the map starts spot purifying there. When the controller has no speed,
    // the power attribute is left out of the command rather than sent empty.
    mDeebotMap.setmOnMapChangeListener(new EcoUnibotMap.OnMapChangeListener() {

      @Override
      public void onWorkNodeSelecterListener(Point point) {
        String speed = data.getPurifyController().getSpeed();
        if (speed == null) {
          sendMessage("<ctl id='%s' td='AirClean'><AirClean type='spot'>%s</AirClean></ctl>",
              UnibotApi.getRequestId(), point.getPointString());
        } else {
          sendMessage("<ctl id='%s' td='AirClean'><AirClean type='spot' power='%s'>%s</AirClean></ctl>",
              UnibotApi.getRequestId(), speed, point.getPointString());
        }
      }
    });
    mDeebotMapLayout.addView(mDeebotMap, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    ibtStartOrStop = findViewById(R.id.ibt_auto_layout);
    findViewById(R.id.deebot_resetworknode_layout).setOnClickListener(this);
    ibtReturnChargeOrNot = findViewById(R.id.deebot_return_layout);
    ibtQuiet = findViewById(R.id.ibt_speed_quiet_layout);
    ibtMiddle = findViewById(R.id.ibt_speed_middle_layout);
    ibtStrong = findViewById(R.id.ibt_speed_strong_layout);
    tv_status = (TextView) findViewById(R.id.deebot_statues_large);
    spotClean = findViewById(R.id.ly_spotPoint);
    spotClean.setOnClickListener(this);
    ibtStartOrStop.setOnClickListener(this);
    ibtReturnChargeOrNot.setOnClickListener(this);
    ibtQuiet.setOnClickListener(this);
    ibtMiddle.setOnClickListener(this);
    ibtStrong.setOnClickListener(this);
    ly_set_point = (LinearLayout) findViewById(R.id.ly_set_point);
    tv_set_point = (Button) findViewById(R.id.tv_set_point);
    tv_set_by_telecontrol = (Button) findViewById(R.id.tv_set_by_telecontrol);
    tv_set_point.setOnClickListener(this);
    tv_set_by_telecontrol.setOnClickListener(this);
    // These three run last because they read the fields assigned above, and showSetPoint also
    // needs data's work points.
    showSetPoint();
    initSpeed();
    initStatus();
  }

  /**
   * Highlights the button matching the current speed. Any other speed value leaves the previous
   * highlight as it is.
   */
  private void initSpeed() {
    if (data.getPurifyController().getPuffifySpeed() == PurifyController.PuffifySpeed.QUIET) {
      changeLastSelectSpeed(ibtQuiet);
    } else if (data.getPurifyController().getPuffifySpeed() == PurifyController.PuffifySpeed.MIDDLE) {
      changeLastSelectSpeed(ibtMiddle);
    } else if (data.getPurifyController().getPuffifySpeed() == PurifyController.PuffifySpeed.STRONG) {
      changeLastSelectSpeed(ibtStrong);
    }
  }

  private void initStatus() {
    // AUTO and CHARGINGAUTO both mark the start/stop button, and any other status passes null so
    // no work button is marked. The status text is refreshed after the switch in every case.
    switch (data.getPurifyController().getPuffifyStatus()) {
      case AUTO:
        changeWorkStatus(ibtStartOrStop);
        break;
      case GOCHARGING:
        changeWorkStatus(ibtReturnChargeOrNot);
        break;
      case SPOT:
        changeWorkStatus(spotClean);
        break;
      case CHARGINGAUTO:
        changeWorkStatus(ibtStartOrStop);
        break;
      default:
        changeWorkStatus(null);
        break;
    }
    data.getPurifyController().initStatus(tv_status);
  }

  @Override
  public void onReceiveData(ResponseXmlData data) {
    super.onReceiveData(data);
    // Point lists and a successful point delete both re-check whether the set-point prompt is
    // needed. Robot notifications refresh the work status, and air reports refresh the speed
    // highlight.
    if (data.isMatching("td", "AirCleanPoints")) {
      showSetPoint();
    } else if (data.isMatching("td", "PushRobotNotify")) {
      initStatus();
    } else if (data.isMatching("td", "DelAirCleanPoints") && data.isMatching("ret", "ok")) {
      showSetPoint();
    } else if (data.isMatchingOr("td", "AirCleanReport", "AirQuality")) {
      initSpeed();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the control pad whenever the screen leaves the foreground. controlView is null until
    // onActivityCreated has run.
    if (controlView != null) {
      controlView.stopAll();
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.deebot_resetworknode_layout) {
      showDialogTip(getString(R.string.unibot_reset_worknode), getString(R.string.unibot_affirm), getString(R.string.cancel),
          new View.OnClickListener() {
            public void onClick(View v) {
              if (mDeebotMap != null) {
                mDeebotMap.closeSelectpoint();
              }
              // Checked after the dialog is confirmed, not when it opens, so the point list is
              // current. A null or empty list only shows a toast and sends nothing.
              if (data.getWorkPoints() == null || data.getWorkPoints().isEmpty()) {
                showToast(getString(R.string.no_point2reset));
              } else {
                sendMessage("<ctl td='DelAirCleanPoints' id='%s' IsDelPath ='No'/>",
                    UnibotApi.getRequestId());
              }
            }
          }, null);
    } else if (id == R.id.ly_spotPoint) {
      // While spot purifying is running, this view acts as a stop: point selection closes and a
      // pause clean command is sent instead of opening the dialog.
      if (data.getPurifyController().getPuffifyStatus() == PurifyController.PuffifyStatus.SPOT) {
        mDeebotMap.closeSelectpoint();
        sendMessage("<ctl id=\"%s\" td=\"Clean\"><clean type=\"%s\"></clean></ctl>",
            UnibotApi.getRequestId(), "pause");
      } else {
        showDialogTip(getString(R.string.set_spotpoint_tip), getString(R.string.do_set_spotpoint),
            getString(R.string.purrify_share_cancel), new View.OnClickListener() {
              @Override
              public void onClick(View arg0) {
                mDeebotMap.openSelectPoint();
                // Stores showSetPointTip as false in preferences once the user opts to pick a
                // point.
                SPUtils.put(getBaseActivity(), "showSetPointTip", false);
              }
            }, null);
      }
    } else if (id == R.id.back_to_small) {
      getActivity().onBackPressed();
    } else {
      super.onClick(v);
    }
  }

  private void showSetPoint() {
    // The set-point prompt shows only while there are no work points, and a null list counts as
    // empty.
    if (data.getWorkPoints() != null && !data.getWorkPoints().isEmpty()) {
      ly_set_point.setVisibility(View.GONE);
    } else {
      ly_set_point.setVisibility(View.VISIBLE);
    }
  }

  public boolean isQuitNeedTip() {
    // Switches to portrait before the base class decides whether leaving needs a prompt, so the
    // orientation changes whatever that answer is.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    return super.isQuitNeedTip();
  }

  protected int getLayoutId() {
    return R.layout.unibot_purifymode_landscape;
  }

}
