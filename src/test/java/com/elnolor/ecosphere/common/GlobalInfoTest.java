/*
 * Checks that the signed-in state held by the GlobalInfo singleton outlives the singleton object
 * itself. The test stores an AccountInfo and a UserLogin parsed from JSON, drops the instance by
 * reflection, and reads every value back from a newly built one. After reset and another drop, the
 * account and login user id come back null, so reset clears what a new instance reads and not only
 * the object in memory.
 */
package com.elnolor.ecosphere.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.google.gson.Gson;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalInfoTest {

    /** what a process restart does to the singleton: the next getInstance starts from the stored state */
    private static void restart() throws Exception {
        // Clearing the private static field by reflection makes the next getInstance call build a
        // new object instead of returning the one the test filled.
        Field instance = GlobalInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void signedInStateSurvivesARestartUntilReset() throws Exception {
        AccountInfo account = new AccountInfo();
        account.setUserId("iot-uid");
        account.setResourceId("res1");
        account.setToken("iot-token");
        GlobalInfo.getInstance().setAccountInfo(account);
        GlobalInfo.getInstance().setUserInfo(new Gson().fromJson(
                "{\"uid\":\"u1\",\"email\":\"a@mail.example\",\"accessToken\":\"T1\"}", UserLogin.class));

        restart();
        GlobalInfo info = GlobalInfo.getInstance();
        assertEquals("iot-uid", info.getIOTUserId());
        assertEquals("res1", info.getAccountInfo().getResourceId());
        assertEquals("iot-token", info.getAccountInfo().getToken());
        assertEquals("u1", info.getLoginUserId());
        assertEquals("T1", info.getToken());
        assertEquals("a@mail.example", info.getEmail());

        // Reset runs on the rebuilt instance, so what it clears is the state that instance was
        // built from.
        info.reset();
        restart();
        assertNull(GlobalInfo.getInstance().getAccountInfo());
        assertNull(GlobalInfo.getInstance().getLoginUserId());
    }
}
