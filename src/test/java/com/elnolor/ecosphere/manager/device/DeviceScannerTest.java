package com.elnolor.ecosphere.manager.device;

import static org.junit.Assert.assertEquals;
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
import com.elnolor.ecosphere.manager.device.info.DeviceBrief;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTClientStatus;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.util.DataParseUtil;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.security.MD5Util;
import com.elnolor.utils.security.RSAUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** A Unibot's group (class 127 with its purifier 128) as DeviceScanner finds it. Needs the stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScannerTest {

    private static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        for (long t = 0; t < ms && !done.call(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void remoteListFindsTheUnibotsGroupChild() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = "group" + System.nanoTime() + "@mail.example";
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
        ServiceController<CommunicationEngineService> service =
                Robolectric.buildService(CommunicationEngineService.class, start).create().startCommand(0, 1);
        waitFor(() -> IOTClient.getInstance(app).GetClientStatus() == IOTClientStatus.CONNECTED, 20000);

        NetworkConfig.webUrl = DataParseUtil.getUsersUrl(app);   // as LoginActivity sets it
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
                if (devices.get(0).getJid().startsWith("E0000127000002@")) groups.add(devices);
            }
        });
        scanner.getRemoteDeviceList();
        waitFor(() -> !groups.isEmpty(), 20000);
        List<PrivateData> group = groups.get(0);
        assertEquals(2, group.size());
        assertEquals("128", group.get(1).getDeviceClass());
        assertTrue(group.get(1).getJid().startsWith("E0000128000002@128."));

        scanner.close();
        service.destroy();
        IOTLoginManager.getInstance().logoutIOTClient();
    }
}
