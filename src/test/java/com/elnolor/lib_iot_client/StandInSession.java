package com.elnolor.lib_iot_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.network.RetroNetwork;
import com.elnolor.network.base.APIConfig;
import com.elnolor.utils.security.RSAUtil;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Signs a new account in to the IoT cloud stand-in (stubs/cloud, started by stubs/cloud/start.sh) the
 * way the app does: account API register and auth code, then IOTClient's AuthListener login.
 */
final class StandInSession {
    interface AccountApi {
        @GET("user/directRegister")
        Call<JsonObject> directRegister(@Query("email") String email, @Query("password") String password);

        @GET("user/getAuthCode")
        Call<JsonObject> getAuthCode(@Query("uid") String uid, @Query("accessToken") String accessToken);
    }

    boolean connected;
    String loginUid;
    int loginErr;
    final String uid;
    private final String accessToken;
    private final AccountApi api;

    private StandInSession(Context context) throws Exception {
        RetroNetwork.init(context, null, "CHANNEL", "i_eco_e", "debug");
        api = RetroNetwork.getService(AccountApi.class, "v1", "DE", "en");
        String key = APIConfig.getPublicKey();
        JsonObject user = api.directRegister(RSAUtil.encryptByCertificate(UUID.randomUUID() + "@mail.example", key),
                RSAUtil.encryptByCertificate("0123456789abcdef0123456789abcdef", key)).execute().body();
        assertEquals("0000", user.get("code").getAsString());
        uid = user.getAsJsonObject("data").get("uid").getAsString();
        accessToken = user.getAsJsonObject("data").get("accessToken").getAsString();
    }

    /** The login the app's IOTLoginManager makes: getInstance with the region, SetAuthListener, SetClientStatusListener. */
    static StandInSession signIn(Context context) throws Exception {
        final StandInSession s = new StandInSession(context);
        // Each test has a new Application: the library's singletons made for an earlier one go.
        clear(IOTClient.class, "iotClient", "netRequestUtil");
        clear(NetRequestUtil.class, "netRequestUtil", "requestQueue_static");
        final IOTClient client = IOTClient.getInstance(context, IOTLB.LB_WW_DE);
        client.SetAuthListener(new AuthListener() {
            @Override
            public void onNeedItAuthCode(NeedAuthCallBack cb) {
                cb.onAuthCode(s.uid, s.authCode(), IOTLanguage.IOTCLIENT_LANG_ENGLISH);
            }

            @Override
            public void onNeedInternationalAuth(NeedInternationalAuthCallBack cb) {
                cb.onAuthCode(s.uid, s.authCode(), IOTLanguage.IOTCLIENT_LANG_ENGLISH);
            }
        }, new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String userName, String userId, String token, String resource) {
                s.loginUid = userId;
            }

            @Override
            public void onLoginFail(int errno, String err) {
                s.loginErr = errno;
            }
        });
        client.SetClientStatusListener(new IOTClientStatusListener() {
            @Override
            public void connecting() {
            }

            @Override
            public void connected() {
                s.connected = true;
            }

            @Override
            public void unLogin(UnLoginType type) {
            }
        });
        waitFor(() -> s.connected && s.loginUid != null && client.GetClientStatus() == IOTClientStatus.CONNECTED, 20000);
        return s;
    }

    private static void clear(Class<?> c, String... fields) throws Exception {
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private String authCode() {
        try {
            return api.getAuthCode(uid, accessToken).execute().body().getAsJsonObject("data").get("authCode").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock kept with real time, until done answers true. */
    static void waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
