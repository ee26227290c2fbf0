package com.elnolor.ecosphere.ui;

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
public class MainPageGroupTest {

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

        NetworkConfig.webUrl = DataParseUtil.getUsersUrl(app);
        GlobalInfo.getInstance().setAccountInfo(account);
        org.robolectric.android.controller.ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class,
                new Intent(app, MainPageActivity.class).putExtra("account", account)).setup();
        final MainPageActivity a = c.get();
        java.lang.reflect.Field f = MainPageActivity.class.getDeclaredField("list");
        f.setAccessible(true);
        final List<com.elnolor.ecosphere.xianbot.entity.Device> list = (List<com.elnolor.ecosphere.xianbot.entity.Device>) f.get(a);
        final int[] pos = {-1};
        waitFor(() -> {
            for (int i = 0; i < list.size(); i++) {
                PrivateData p = list.get(i).getPrivateData();
                if (p != null && p.getJid() != null && p.getJid().startsWith("E0000127000002@") && p.isOnline() && p.getGroupDevice() != null) pos[0] = i;
            }
            return pos[0] >= 0;
        }, 40000);
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(com.elnolor.ecosphere.intl.R.id.listView_device);
        lv.performItemClick(null, pos[0] + 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("GROUPTEST next=" + next);
        assertEquals("com.elnolor.ecosphere.anbot.ui.cleanpurify.CleanPurifyMainActivity", next.getComponent().getClassName());
        service.destroy();
        IOTLoginManager.getInstance().logoutIOTClient();
    }
}
