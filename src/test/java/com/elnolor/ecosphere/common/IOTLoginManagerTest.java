/*
 * Starts the IoT client for a login whose uid and access token belong to no account, and expects
 * the status listener to be called exactly once, with a failure. Each callback appends a word to a
 * list. The test polls that list while advancing the main looper, so work posted to it can run.
 */
package com.elnolor.ecosphere.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs the stand-in (stubs/cloud) running, as the README's test command starts it. */
@RunWith(RobolectricTestRunner.class)
public class IOTLoginManagerTest {

    @Test
    public void loginFailsWhenTheAccountApiGivesNoAuthCode() throws Exception {
        GlobalInfo.getInstance().setUserInfo(new Gson().fromJson(
                "{\"uid\":\"nobody\",\"accessToken\":\"not-a-token\"}", UserLogin.class));
        final List<String> answers = new ArrayList<>();
        IOTLoginManager.getInstance().initIOTClient(RuntimeEnvironment.getApplication(), new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String userName, String userId, String token, String resource) {
                answers.add("success");
            }

            @Override
            public void onLoginFail(int errno, String erro) {
                answers.add("fail");
            }
        });
        // Up to 200 rounds of 50 ms. Each round sleeps the test thread for the background work,
        // then advances the main looper by 50 ms. The loop stops at the first answer.
        for (int t = 0; t < 10000 && answers.isEmpty(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Comparing the whole list rules out both a success and a second callback.
        assertEquals("[fail]", answers.toString());
        IOTLoginManager.getInstance().onLoginFail();
    }
}
