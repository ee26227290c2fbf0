/*
 * Callback that TaskDialog invokes when its countdown ends before cancel is called.
 */
package com.elnolor.ecosphere.anbot.ui.anbotgroupsetting;

public interface TaskDialogListener {
  void onTimeOut();
}
