package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.view.ViewDialog;
import com.elnolor.ecosphere.xianbot.entity.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs in its own Robolectric sandbox (native graphics): lib_iot_client keeps the first Application of a
 * sandbox in its singletons, so only the first IoT session of a sandbox gets the device list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPageActivityTest {
    private MainPageActivity page;
    private ListView list;

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
        Intent main = ShellTestSupport.registerNewUser();
        page = Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
        list = page.findViewById(R.id.listView_device);
        // a new user is asked for each updated agreement first; then the robots show online
        Set<Object> accepted = new HashSet<>();
        ShellTestSupport.waitFor("agreements accepted", () -> {
            Fragment f = page.getFragmentManager().findFragmentByTag("");
            if (f instanceof ViewDialog && ((ViewDialog) f).getDialog() != null && ((ViewDialog) f).getDialog().isShowing()
                    && accepted.add(f)) {
                ((ViewDialog) f).getDialog().findViewById(R.id.tv_positive).performClick();
            }
            return accepted.size() == 2 && !(f instanceof ViewDialog && ((ViewDialog) f).getDialog().isShowing());
        });
    }

    /** list position (header row is 0) of the device of the class once it shows online */
    private int online(String cls) {
        ShellTestSupport.waitFor(cls + " online", () -> indexOfOnline(cls) > 0);
        return indexOfOnline(cls);
    }

    private boolean listed(String jid) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Device && ((Device) o).getPrivateData() != null && jid.equals(((Device) o).getPrivateData().getJid())) return true;
        }
        return false;
    }

    private int indexOfOnline(String cls) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (!(o instanceof Device) || ((Device) o).getPrivateData() == null) continue;
            Device d = (Device) o;
            if (d.getPrivateData().isOnline() && (cls == null || cls.equals(d.getPrivateData().getDeviceClass()))) return i;
        }
        return -1;
    }

    @Test
    public void deviceListOpensDeletesAndExits() {
        // the campaign of a listed robot class pops up once; its close button takes it away
        int dn622 = online("126");
        ShellTestSupport.waitFor("campaign pop-up", () -> shadowOf(page.getApplication()).getLatestPopupWindow() != null
                && shadowOf(page.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow campaign = shadowOf(page.getApplication()).getLatestPopupWindow();
        campaign.getContentView().findViewById(R.id.img_yamaxun_delete).performClick();
        assertFalse(campaign.isShowing());

        // the pull-to-refresh header takes no room at rest; pulled and let go it refreshes and tells when
        android.widget.TextView header = (android.widget.TextView) list.getChildAt(0);
        assertEquals(0, header.getHeight());
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 400, 0));
        ShellTestSupport.waitFor("refreshed", () -> header.getText().toString().startsWith("Last updated: 20"));
        assertEquals(0, header.getHeight());

        // tapping an online robot opens its family's screen with the device as "data"
        shadowOf(list).performItemClick(dn622);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(com.elnolor.ecosphere.randomdeebot.ui.DN622ControllerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("126", ((Device) opened.getSerializableExtra("data")).getPrivateData().getDeviceClass());

        // a long press deletes a robot from the account
        int row = online("130");
        int count = list.getAdapter().getCount();
        String jid = ((Device) list.getAdapter().getItem(row)).getPrivateData().getJid();
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShellTestSupport.waitFor("device removed", () -> list.getAdapter().getCount() == count - 1 && !listed(jid));

        // Back twice leaves the app
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(page.getString(R.string.quit_sure), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // losing the network is told (once: from then on the app keeps its prompts quiet)
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.net_not_conned), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
    }
}
