/*
 * Runs one command round trip through the engine relay. It signs in with StandIn.login, checks
 * that the returned intent names CommunicationEngineService, and starts the relay from that same
 * intent. A DeebotManager bound to the robot's jid then sends a clean command, and the test waits
 * for an AUTO clean report. After that it looks through the raw replies for an ok reply that names
 * the robot. Cleanup closes the manager, destroys the service and logs the IoT client out, in that
 * order.
 */
package com.elnolor.ecosphere.engine;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.xianbot.StandIn;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Needs the stand-in (stubs/cloud) running, as the README's test command starts it. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationEngineServiceTest {
    /**
     * A full jid with its resource after the slash; the final assertion needs the whole string,
     * resource included, inside the reply.
     */
    private static final String ROBOT = "E0000126000001@126.ecorobot.net/atom";

    @Test
    public void managerCommandReachesTheXmppRobotAndItsReplyComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // sign in as the app does: account API (RegisterActivity), then the IoT client
        Intent start = StandIn.login();
        // startRelay is handed this same intent, so the intent has to target the engine service.
        assertEquals(CommunicationEngineService.class.getName(), start.getComponent().getClassName());
        // the XMPP link comes up after the login; a command sent earlier would be lost
        ServiceController<CommunicationEngineService> service = StandIn.startRelay(start);

        // Both lists are filled only by the listener callbacks and read by the wait condition and
        // the loop below.
        final List<String> replies = new ArrayList<>();
        final List<DeebotManager.CleanType> reports = new ArrayList<>();
        DeebotManager manager = new DeebotManager(app, ROBOT);
        // Only two callbacks record anything; onGetWorkMode is overridden with an empty body.
        manager.registerDeebotListener(new AbstractDeebotListener() {
            @Override
            public void onReceiveMessage(String message) {
                replies.add(message);
            }

            @Override
            public void onGetCleanReport(DeebotManager.CleanType type, DeebotManager.CleanSpeed speed) {
                reports.add(type);
            }

            @Override
            public void onGetWorkMode(String workMode) {
            }
        });
        manager.doClean();
        // The wait ends on the AUTO clean report, not on a reply, so replies are only checked
        // after the report has come in, with 20000 as the limit.
        waitFor(() -> reports.contains(DeebotManager.CleanType.AUTO), 20000);
        String reply = null;
        // Keeps the last reply that contains ret="ok", so when there are several, the latest one
        // is asserted on.
        for (String r : replies) {
            if (r.contains("ret=\"ok\"")) reply = r;
        }
        // The failure message lists every reply collected, which shows what did arrive.
        assertNotNull("no ok reply from " + ROBOT + " in " + replies, reply);
        assertTrue(reply, reply.contains(ROBOT));

        manager.close();
        service.destroy();
        IOTLoginManager.getInstance().logoutIOTClient();
    }
}
