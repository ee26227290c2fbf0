package com.elnolor.ecosphere.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.xianbot.deebotmanager.AbstractDeebotListener;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTClientStatus;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.security.MD5Util;
import com.elnolor.utils.security.RSAUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Needs the stand-in (stubs/cloud) running, as the README's test command starts it. */
@RunWith(RobolectricTestRunner.class)
public class CommunicationEngineServiceTest {
    private static final String ROBOT = "E0000126000001@126.ecorobot.net/atom";

    private static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        for (long t = 0; t < ms && !done.call(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void managerCommandReachesTheXmppRobotAndItsReplyComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // sign in as the app does: account API (RegisterActivity), then the IoT client
        String email = "relay" + System.nanoTime() + "@mail.example";
        UserLogin login = Network.getApiService("v1")
                .directRegister(RSAUtil.encryptByCertificate(email, APIConfig.getPublicKey()),
                        RSAUtil.encryptByCertificate(MD5Util.md5("secret123"), APIConfig.getPublicKey()),
                        new HashMap<String, Object>())
                .map(new HttpResultFunc<UserLogin>()).toBlocking().first();
        GlobalInfo.getInstance().setUserInfo(login);
        final AccountInfo account = new AccountInfo();
        IOTLoginManager.getInstance().initIOTClient(app, new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String userName, String userId, String token, String resource) {
                account.setUserId(userId);
                account.setResourceId(resource);
                account.setToken(token);
            }

            @Override
            public void onLoginFail(int errno, String erro) {
            }
        });
        waitFor(() -> account.getUserId() != null, 20000);
        ((GlobalApplication) app).setAccountInfo(account);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CommunicationEngineService.class.getName(), start.getComponent().getClassName());
        ServiceController<CommunicationEngineService> service =
                Robolectric.buildService(CommunicationEngineService.class, start).create().startCommand(0, 1);

        final List<String> replies = new ArrayList<>();
        final List<DeebotManager.CleanType> reports = new ArrayList<>();
        DeebotManager manager = new DeebotManager(app, ROBOT);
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
        // the XMPP link comes up after the login; a command sent earlier would be lost
        waitFor(() -> IOTClient.getInstance(app).GetClientStatus() == IOTClientStatus.CONNECTED, 20000);
        manager.doClean();
        waitFor(() -> reports.contains(DeebotManager.CleanType.AUTO), 20000);
        String reply = null;
        for (String r : replies) {
            if (r.contains("ret=\"ok\"")) reply = r;
        }
        assertNotNull("no ok reply from " + ROBOT + " in " + replies, reply);
        assertTrue(reply, reply.contains(ROBOT));

        manager.close();
        service.destroy();
        IOTLoginManager.getInstance().logoutIOTClient();
    }
}
