/*
 * Checks that DeviceScanner reports a Unibot group. It signs in through StandIn.signIn, which
 * returns the engine service controller, and takes the account from GlobalInfo. It then asks the
 * scanner for the remote device list. Only onCheckIsGroup records anything, keeping lists whose
 * first entry is the class 127 robot. The test waits for such a group and checks its size and its
 * second member. Cleanup closes the scanner, destroys the service and logs the IoT client out.
 */
package com.elnolor.ecosphere.manager.device;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.xianbot.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** A Unibot's group (class 127 with its purifier 128) as DeviceScanner finds it. Needs the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {

    @Test
    public void remoteListFindsTheUnibotsGroupChild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<CommunicationEngineService> service = StandIn.signIn();
        // Read after signIn, which must already have stored the signed-in account in GlobalInfo.
        final AccountInfo account = GlobalInfo.getInstance().getAccountInfo();

        final List<List<PrivateData>> groups = new ArrayList<>();
        DeviceScanner scanner = new DeviceScanner(app, account, new DeviceScanner.DeviceScanListener() {
            public void onLocalGetDeviceInfo(DeviceInfo deviceInfo) {
            }

            public void onReceiveRemoteDeviceList(ArrayList<PrivateData> deviceList) {
            }

            public void onReceiveRemoteDeviceOnline(DeviceBrief deviceInfo) {
            }

            public void onDevicehasExist() {
            }

            public void onAddOrRemoveRemoteSuccess() {
            }

            public void onAddOrRemoveRemoteFailed() {
            }

            public void onCheckIsGroup(List<PrivateData> devices) {
                // Filters on the first entry's jid prefix, so other groups reported during the
                // scan are ignored; get(0) assumes the list is not empty.
                if (devices.get(0).getJid().startsWith("E0000127000002@")) groups.add(devices);
            }
        });
        scanner.getRemoteDeviceList();
        // Waits up to 20000 for the first matching group.
        waitFor(() -> !groups.isEmpty(), 20000);
        List<PrivateData> group = groups.get(0);
        // Exactly two entries: the Unibot at index 0 and its purifier at index 1.
        assertEquals(2, group.size());
        assertEquals("128", group.get(1).getDeviceClass());
        // The prefix includes the "128." host part, so both the serial and the domain must carry
        // class 128.
        assertTrue(group.get(1).getJid().startsWith("E0000128000002@128."));

        scanner.close();
        service.destroy();
        IOTLoginManager.getInstance().logoutIOTClient();
    }
}
