package com.elnolor.ecosphere.dg726;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.StringUtil;
import com.elnolor.utils.security.RSAUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the robot screens against the stand-in (stubs/cloud, started before the tests): signs the
 * stand-in's demo account in as LoginActivity does (account API login, then the IoT login through
 * IOTLoginManager), builds the Device MainPageActivity passes in "data", and follows the screens a click starts.
 */
public final class StandInSession {
    private StandInSession() {
    }

    /** the IoT client's stored sign-in of the first test; later tests of this JVM restore it as a restarted app would */
    private static Map<String, ?> iotConfig;

    public static void signIn(Application app) throws Exception {
        // the robot screens run endless animations: a frame each 16 ms keeps idling the looper affordable
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        if (iotConfig != null) {
            SharedPreferences.Editor e = app.getSharedPreferences(IOT_CONFIG, Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, ?> entry : iotConfig.entrySet()) {
                Object v = entry.getValue();
                if (v instanceof Integer) e.putInt(entry.getKey(), (Integer) v);
                else if (v instanceof Long) e.putLong(entry.getKey(), (Long) v);
                else if (v instanceof Boolean) e.putBoolean(entry.getKey(), (Boolean) v);
                else e.putString(entry.getKey(), String.valueOf(v));
            }
            e.commit();
            IOTClient.getInstance(app);
            if (deviceList(app) == null) return;
        }
        String pubKey = APIConfig.getPublicKey();
        UserLogin user = Network.getApiService("v1").login(RSAUtil.encryptByCertificate("user@example.com", pubKey),
                RSAUtil.encryptByCertificate(StringUtil.createSign("12345678"), pubKey), new HashMap<String, Object>())
                .map(new HttpResultFunc<UserLogin>()).toBlocking().first();
        GlobalInfo.getInstance().setUserInfo(user);
        final AtomicReference<String> result = new AtomicReference<>();
        IOTLoginManager.getInstance().initIOTClient(app, new LoginStatusListener() {
            @Override
            public void onLoginSuccess(String userName, String userId, String token, String resource) {
                result.set("ok");
            }

            @Override
            public void onLoginFail(int errno, String error) {
                result.set("fail " + errno + " " + error);
            }
        });
        waitFor(20000, () -> result.get() != null);
        if (!"ok".equals(result.get())) throw new IllegalStateException("IoT login: " + result.get());
        IOTLoginManager.getInstance().updateLoginStatusListener();
        // as MainPageActivity does next: the device list, after which the cloud reports the robots to this user
        String err = deviceList(app);
        if (err != null) throw new IllegalStateException("no device list: " + err);
        iotConfig = new HashMap<>(app.getSharedPreferences(IOT_CONFIG, Context.MODE_PRIVATE).getAll());
    }

    private static final String IOT_CONFIG = "iot_client_config";

    /** null when the device list came, else the error */
    private static String deviceList(Application app) throws InterruptedException {
        final AtomicReference<String> result = new AtomicReference<>();
        IOTClient.getInstance(app).GetDeviceList(new EcoRobotResponseListener<ArrayList<IOTDeviceInfo>>() {
            @Override
            public void onResult(ArrayList<IOTDeviceInfo> devices) {
                result.set(devices.isEmpty() ? "empty" : "");
            }

            @Override
            public void onErr(int errno, String error) {
                result.set(errno + " " + error);
            }
        });
        waitFor(10000, () -> result.get() != null);
        return "".equals(result.get()) ? null : String.valueOf(result.get());
    }

    /** a device of the stand-in's list (jid sn@cls(.ecorobot.net)/atom, name sn), chosen as MainPageActivity does */
    public static Device device(String sn, String cls, String nick) {
        String jid = sn + "@" + (cls.matches("\\d+") ? cls + ".ecorobot.net" : cls) + "/atom";
        DeviceInfo info = new DeviceInfo();
        info.setJid(jid);
        PrivateData data = new PrivateData();
        data.setJid(jid);
        data.setDeviceClass(cls);
        data.setName(sn);
        data.setNickName(nick);
        data.setOnline(true);
        Device device = new Device(info, data);
        MyDeebotManager.getInstance().setJid(jid);
        MyDeebotManager.getInstance().setDeviceInfo(info);
        MyDeebotManager.getInstance().setDevice(device);
        return device;
    }

    public static <T extends Activity> T open(Class<T> cls, Intent extras) {
        T a = Robolectric.buildActivity(cls, new Intent(extras).setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls))
                .setup().get();
        idle();
        return a;
    }

    /** the screen the last click of this activity started */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper (and its delayed posts) until the condition holds or the time is up */
    public static boolean waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        idle();
        return done.getAsBoolean();
    }

    public static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
