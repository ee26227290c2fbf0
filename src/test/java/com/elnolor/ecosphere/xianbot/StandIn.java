package com.elnolor.ecosphere.xianbot;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elnolor.ecosphere.common.GlobalApplication;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.config.NetworkConfig;
import com.elnolor.ecosphere.engine.CommunicationEngineService;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTClientStatus;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.lib_iot_client.util.XmppTool;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.security.MD5Util;
import com.elnolor.utils.security.RSAUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A new account signed in to the stand-in cloud (stubs/cloud, started first as the README's test command does)
 * the way the app does it, with the engine relay running, and the extras MainPageActivity passes.
 */
public final class StandIn {
    private StandIn() {
    }

    /** the login, the engine relay it starts and the wait until the IoT client is connected */
    public static ServiceController<CommunicationEngineService> signIn() throws Exception {
        return startRelay(login());
    }

    /** registers a new account and signs it in as the app does; answers the service the login started */
    public static Intent login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // each test is a new Application (a new app process), but the IoT library's singletons keep the one they were
        // made with: its HTTP helper would point the client back at that one, whose settings would get this login
        com.elnolor.lib_iot_client.StandInSession.resetLibrary();
        UserLogin login = Network.getApiService("v1")
                .directRegister(RSAUtil.encryptByCertificate("netx" + System.nanoTime() + "@mail.example", APIConfig.getPublicKey()),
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
                NetworkConfig.webUrl = DataParseUtil.getUsersUrl(app);
            }

            @Override
            public void onLoginFail(int errno, String erro) {
            }
        });
        waitFor(() -> account.getUserId() != null, 20000);
        ((GlobalApplication) app).setAccountInfo(account);
        GlobalInfo.getInstance().setAccountInfo(account);
        return shadowOf(app).getNextStartedService();
    }

    /** runs the service the login started (null: none) and waits until the IoT client is connected as this account */
    public static ServiceController<CommunicationEngineService> startRelay(Intent start) throws Exception {
        ServiceController<CommunicationEngineService> service = start == null ? null
                : Robolectric.buildService(CommunicationEngineService.class, start).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> {
            XMPPConnection con = XmppTool.getInstance().getCon();
            return IOTClient.getInstance(app).GetClientStatus() == IOTClientStatus.CONNECTED && con != null
                    && String.valueOf(con.getUser()).startsWith(ParamKey.getParam(app, ParamKey.USERIDKEY) + "@");
        }, 20000);
        return service;
    }

    /** logs the IoT client out and waits for the disconnects it runs on threads of its own: a late one would close
        the next sign-in's links */
    public static void signOut() {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        IOTLoginManager.getInstance().logoutIOTClient();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            try {
                if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** the "data" extra of MainPageActivity for a listed robot */
    public static Device device(String jid, String cls) {
        PrivateData data = new PrivateData();
        data.setJid(jid);
        data.setDeviceClass(cls);
        data.setNickName(jid.substring(0, jid.indexOf('@')));
        data.setOnline(true);
        DeviceInfo info = new DeviceInfo();
        info.setJid(jid);
        return new Device(info, data);
    }

    /** runs the main looper with real time until done answers true */
    public static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        for (long t = 0; t < ms && !done.call(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.call());
    }
}
