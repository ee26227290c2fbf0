package com.elnolor.ecosphere.dn720;

import static com.elnolor.ecosphere.dg726.StandInSession.next;
import static com.elnolor.ecosphere.dg726.StandInSession.text;
import static com.elnolor.ecosphere.dg726.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnolor.ecosphere.dg726.StandInSession;
import com.elnolor.ecosphere.dn720.ui.AppointmentActivity;
import com.elnolor.ecosphere.dn720.ui.AppointmentAddActivity;
import com.elnolor.ecosphere.dn720.ui.AppointmentRepeatActivity;
import com.elnolor.ecosphere.dn720.ui.ControllerActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 9 for the DN720 (class 129): its own schedule screens with the repeat picker. */
@RunWith(RobolectricTestRunner.class)
public class Dn720ControllerTest {
    private Application app;
    private Device device;
    private ControllerActivity controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInSession.signIn(app);
        device = StandInSession.device("E0000129000001", "129", "DEEBOT DN720");
        controller = StandInSession.open(ControllerActivity.class, new Intent().putExtra("data", device));
        assertTrue(waitFor(10000, () -> !"- -".equals(text(controller, R.id.current_statue))));
        DeviceManager.getDevice(device.getPrivateData().getJid()).getmRobot().Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.STOP, null);
        waitFor(3000, () -> app.getString(R.string.random_deebot_state_standby).equals(text(controller, R.id.current_statue)));
    }


    /** job 7: a schedule with repeat days picked on the repeat screen is added, listed, then deleted */
    @Test
    public void scheduleWithRepeatDaysIsAddedAndDeleted() throws Exception {
        String jid = device.getPrivateData().getJid();
        AppointmentActivity list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
        list.title_right(null);
        AppointmentAddActivity add = next(list);
        waitFor(2000, () -> false);
        add.findViewById(R.id.repeatClick).performClick();
        AppointmentRepeatActivity repeat = next(add);
        LinearLayout weeks = repeat.findViewById(R.id.weeks);
        weeks.getChildAt(1).performClick();
        weeks.getChildAt(5).performClick();
        StringBuilder picked = new StringBuilder();
        String[] names = app.getResources().getStringArray(R.array.random_deebot_weeks);
        for (int i = 0; i < 7; i++) {
            if (((LinearLayout) weeks.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE) picked.append(" ").append(names[i]);
        }
        repeat.onBackPressed();
        shadowOf(add).receiveResult(repeat.getIntent(), shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        assertEquals(picked.toString().trim(), text(add, R.id.repeatText).trim());
        int minute = (int) (System.currentTimeMillis() / 60000 % 60);
        ((TimePicker) add.findViewById(R.id.tp_appointment_start)).setCurrentHour(6);
        ((TimePicker) add.findViewById(R.id.tp_appointment_start)).setCurrentMinute(minute);
        add.title_right(null);
        assertTrue(waitFor(5000, add::isFinishing));

        list = StandInSession.open(AppointmentActivity.class, new Intent().putExtra("jid", jid));
        ListView rows = list.findViewById(R.id.listView);
        assertTrue(waitFor(5000, () -> rows.getCount() > 0));
        String time = String.format("6:%02d", minute);
        int at = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            rows.setSelection(i);
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (time.equals(((TextView) row.findViewById(R.id.tv_time)).getText().toString())) at = i;
        }
        assertTrue(at >= 0);
        rows.performItemClick(null, at, at);
        AppointmentAddActivity edit = next(list);
        edit.findViewById(R.id.btn_delete).performClick();
        assertTrue(waitFor(5000, edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }
}
