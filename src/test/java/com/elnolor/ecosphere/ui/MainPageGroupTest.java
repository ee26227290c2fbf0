package com.elnolor.ecosphere.ui;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.xianbot.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** A Unibot's group (class 127 with its purifier 128) as DeviceScanner finds it. Needs the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class MainPageGroupTest {

    @Test
    public void remoteListFindsTheUnibotsGroupChild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned controller owns the communication service, which is destroyed at the end of
        // the test.
        ServiceController<CommunicationEngineService> service = StandIn.signIn();
        final AccountInfo account = GlobalInfo.getInstance().getAccountInfo();

        org.robolectric.android.controller.ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class,
                new Intent(app, MainPageActivity.class).putExtra("account", account)).setup();
        final MainPageActivity a = c.get();
        // The device list is private, so reflection is the only way this test reaches the same
        // objects the adapter shows.
        java.lang.reflect.Field f = MainPageActivity.class.getDeclaredField("list");
        f.setAccessible(true);
        final List<com.elnolor.ecosphere.xianbot.entity.Device> list = (List<com.elnolor.ecosphere.xianbot.entity.Device>) f.get(a);
        // A one-element array lets the lambda record the index, since locals captured by a lambda
        // must be effectively final.
        final int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.size(); i++) {
                PrivateData p = list.get(i).getPrivateData();
                // All four conditions must hold, so a row that is online but not yet given its
                // group device is skipped. The loop keeps the last match.
                if (p != null && p.getJid() != null && p.getJid().startsWith("E0000127000002@") && p.isOnline() && p.getGroupDevice() != null) pos[0] = i;
            }
            return pos[0] >= 0;
        }, 40000);
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(com.elnolor.ecosphere.intl.R.id.listView_device);
        // View positions are one more than list indexes because row 0 of the ListView is the
        // header; for example, list index 2 is view position 3.
        lv.performItemClick(null, pos[0] + 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("GROUPTEST next=" + next);
        assertEquals("com.elnolor.ecosphere.anbot.ui.cleanpurify.CleanPurifyMainActivity", next.getComponent().getClassName());
        // The service is destroyed before the IoT client logs out.
        service.destroy();
        IOTLoginManager.getInstance().logoutIOTClient();
    }
}
