/*
 * Fragment that gives the isc_alarm_frame_layout layout to GroupBaseFragment through getLayoutId.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

import com.elnolor.ecosphere.anbot.ui.anbotgroup.GroupBaseFragment;
import com.elnolor.ecosphere.intl.R;

public class IscAlarmFrameLayout extends GroupBaseFragment {
  @Override
  protected int getLayoutId() {
    return R.layout.isc_alarm_frame_layout;
  }
}
