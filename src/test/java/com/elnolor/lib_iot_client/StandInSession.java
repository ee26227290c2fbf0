package com.elnolor.lib_iot_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.MqttTool;
import com.elnolor.lib_iot_client.util.NetRequestUtil;
import com.elnolor.lib_iot_client.util.XmppTool;
import com.elnolor.network.RetroNetwork;
import com.elnolor.network.base.APIConfig;
import com.elnolor.utils.security.RSAUtil;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Signs a new account in to the IoT cloud stand-in (stubs/cloud, started by stubs/cloud/start.sh) the
 * way the app does: account API register and auth code, then IOTClient's AuthListener login.
 */
public final class StandInSession {
    interface AccountApi {
        @GET("user/directRegister")
        Call<JsonObject> directRegister(@Query("email") String email, @Query("password") String password);

        @GET("user/getAuthCode")
        Call<JsonObject> getAuthCode(@Query("uid") String uid, @Query("accessToken") String accessToken);
    }

    public boolean connected;
    public int connecting;
    public boolean reconnectFailed;
    public String loginUid;
    public int loginErr;
    public final String uid;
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
    public static StandInSession signIn(Context context) throws Exception {
        final StandInSession s = new StandInSession(context);
        resetLibrary();
        final IOTClient client = IOTClient.getInstance(context, IOTLB.LB_WW_DE);
        client.SetAuthListener(new AuthListener() {
            @Override
            public void onNeedItAuthCode(NeedAuthCallBack cb) {
                String code = s.authCode();
                if (code == null) cb.onFail(-1, "no auth code");
                else cb.onAuthCode(s.uid, code, IOTLanguage.IOTCLIENT_LANG_ENGLISH);
            }

            @Override
            public void onNeedInternationalAuth(NeedInternationalAuthCallBack cb) {
                String code = s.authCode();
                if (code == null) cb.onFail(-1, "no auth code");
                else cb.onAuthCode(s.uid, code, IOTLanguage.IOTCLIENT_LANG_ENGLISH);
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
                s.connecting++;
            }

            @Override
            public void connected() {
                s.connected = true;
            }

            @Override
            public void unLogin(UnLoginType type) {
                s.reconnectFailed |= type == UnLoginType.RECONNECT_FAIL;
            }
        });
        waitFor(() -> s.connected && s.loginUid != null && client.GetClientStatus() == IOTClientStatus.CONNECTED, 20000);
        return s;
    }

    /** Signs out (IOTClient.LogOut) and waits until the cloud answered and the XMPP and MQTT links are closed. */
    public static void signOut(Context context) throws Exception {
        IOTClient client = IOTClient.getInstance(context);
        final int[] answers = new int[1];
        client.LogOut(new EcoRobotResponseListener<Object>() {
            @Override
            public void onResult(Object result) {
                answers[0]++;
            }

            @Override
            public void onErr(int errno, String err) {
                answers[0]++;
            }
        });
        // LogOut closes XMPP and MQTT on threads of its own: a late one would close the next sign-in's links
        Field mqtt = MqttTool.class.getDeclaredField("client");
        mqtt.setAccessible(true);
        // and its unbind, whose answer no listener hears, must be in before the library is dropped
        RequestQueue queue = NetRequestUtil.getInstance(context).getRequestQueue();
        Field inFlight = RequestQueue.class.getDeclaredField("mCurrentRequests");
        inFlight.setAccessible(true);
        waitFor(() -> answers[0] == 1 && ((Set<?>) inFlight.get(queue)).isEmpty() && !XmppTool.getInstance().isLine() && mqtt.get(MqttTool.getInstance()) == null, 10000);
        assertEquals(IOTClientStatus.UNLOGIN, client.GetClientStatus());
        resetLibrary();
    }

    /**
     * Each test has a new Application, but the library's singletons keep the one they were made
     * with (as they should in an app); a test that signs in drops them first and after.
     */
    public static void resetLibrary() throws Exception {
        clear(IOTClient.class, "iotClient", "netRequestUtil");
        clear(NetRequestUtil.class, "netRequestUtil", "requestQueue_static");
    }

    private static void clear(Class<?> c, String... fields) throws Exception {
        for (String name : fields) {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A new auth code of the signed-in account, or null when the account API gives none. */
    private String authCode() {
        try {
            return api.getAuthCode(uid, accessToken).execute().body().getAsJsonObject("data").get("authCode").getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the main looper, its clock kept with real time, until done answers true. */
    public static void waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        long idled = System.currentTimeMillis();
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // by the real time gone by, idling included: the app's own timers (its 5 s XMPP re-login) keep pace with the wait
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - idled));
            idled = now;
        }
    }
}
