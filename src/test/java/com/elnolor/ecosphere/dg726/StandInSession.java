package com.elnolor.ecosphere.dg726;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.MyDeebotManager;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IotService;
import com.elnolor.lib_iot_client.LoginStatusListener;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.util.XmppTool;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.StringUtil;
import com.elnolor.utils.security.RSAUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** a device of the stand-in's list (name sn), chosen as MainPageActivity does: the jid the IoT client builds for it */
    public static Device device(String sn, String cls, String nick) {
        String jid = IOTClient.getInstance(RuntimeEnvironment.getApplication()).GetJid(sn, cls, "atom");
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

    /** no progress dialog shows: the screens show it while they load or send and close it with the answer */
    public static boolean progressClosed() {
        return AnimationDialog.myDislog == null || !AnimationDialog.myDislog.getDialog().isShowing();
    }

    public static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** the title bar's right button, whose android:onClick each screen writes as its own title_right */
    public static void titleRight(Activity a) throws Exception {
        a.getClass().getMethod("title_right", View.class).invoke(a, (Object) null);
    }

    /** opens the robot's controller screen as MainPageActivity does and waits until it shows a status */
    public static <T extends Activity> T openController(Class<T> cls, Device device) throws InterruptedException {
        T controller = open(cls, new Intent().putExtra("data", device));
        assertTrue(waitFor(10000, () -> !"- -".equals(text(controller, R.id.current_statue))));
        return controller;
    }

    public static boolean statusBecomes(Activity controller, int res) throws InterruptedException {
        return waitFor(8000, () -> RuntimeEnvironment.getApplication().getString(res).equals(text(controller, R.id.current_statue)));
    }

    /** the robot's answer to a query within ms, or null */
    public static <T> T ask(long ms, Consumer<EcoRobotResponseListener<T>> query) {
        final AtomicReference<T> answer = new AtomicReference<>();
        query.accept(new EcoRobotResponseListener<T>() {
            @Override
            public void onResult(T t) {
                answer.set(t);
            }

            @Override
            public void onErr(int code, String msg) {
            }
        });
        try {
            waitFor(ms, () -> answer.get() != null);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return answer.get();
    }

    /** the showing dialog with this message, or null */
    public static Dialog dialogWith(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && message.equals(content(d))) return d;
        return null;
    }

    public static String content(Dialog d) {
        TextView content = d.findViewById(R.id.content);
        return content == null ? null : content.getText().toString();
    }

    /** how many dialogs with this message were shown so far */
    public static int shown(String message) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (message.equals(content(d))) n++;
        return n;
    }

    /** the worn side brush pops up once per part and level and is listed in the warnings */
    public static void wornSideBrushIsWarnedOnceAndListed(Class<? extends Activity> controllerClass, Device device) throws Exception {
        String worn = RuntimeEnvironment.getApplication().getString(R.string.random_deebot_sidebrush_low_hint1);
        assertTrue(waitFor(5000, () -> shown(worn) == 1));
        Activity again = open(controllerClass, new Intent().putExtra("data", device));
        waitFor(3000, () -> false);
        assertEquals(1, shown(worn));
        again.findViewById(R.id.warn_tip).performClick();
        Activity warnings = next(again);
        assertTrue(waitFor(3000, () -> ((ListView) warnings.findViewById(R.id.warn_listview)).getCount() == 1));
    }

    /** the same account on a second phone: its own session sends the robot a move, again every second until it disconnects,
        so the robot refuses this phone (103) */
    public static XMPPConnection secondPhoneDrives(Application app, String jid) throws Exception {
        XMPPConnection phone2 = new XMPPConnection(new ConnectionConfiguration(XmppTool.HOST, XmppTool.PORT, IotService.realm));
        phone2.connect();
        phone2.login(ParamKey.getParam(app, ParamKey.USERIDKEY), "0/phone2/" + ParamKey.getParam(app, ParamKey.USERTOKENKEY), "phone2");
        IQ move = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"com:ctl\"><ctl td=\"Move\"><move action=\"forward\"/></ctl></query>";
            }
        };
        move.setType(IQ.Type.SET);
        move.setTo(jid);
        phone2.sendPacket(move);
        // the pad is held: the move goes again every second while the phone stays connected
        Thread holding = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(1000);
                    if (!phone2.isConnected()) return;
                    phone2.sendPacket(move);
                }
            } catch (Exception e) {
                // the phone went away
            }
        });
        holding.setDaemon(true);
        holding.start();
        return phone2;
    }

    /** settings show do-not-disturb; find the robot; five taps on the title show the firmware: its screen */
    public static Activity settingsFindRobotAndHiddenFirmware(Activity controller) throws Exception {
        titleRight(controller);
        Activity more = next(controller);
        assertTrue(waitFor(5000, () -> !text(more, R.id.tv_block_status).isEmpty()));
        more.findViewById(R.id.locate_robot).performClick();
        assertTrue(waitFor(5000, () -> RuntimeEnvironment.getApplication().getString(R.string.random_deebot_find_robot_hint)
                .equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, more.findViewById(R.id.firmware_version).getVisibility());
        for (int i = 0; i < 6; i++) more.findViewById(R.id.titleContent).performClick();
        assertEquals(View.VISIBLE, more.findViewById(R.id.firmware_version).getVisibility());
        more.findViewById(R.id.firmware_version).performClick();
        return next(more);
    }

    /** the work log totals; a consumable is reset; do-not-disturb is switched on with its window; rename to name */
    public static void workLogConsumablesDoNotDisturbAndRename(Activity controller, String name) throws Exception {
        titleRight(controller);
        Activity more = next(controller);
        more.findViewById(R.id.work_log).performClick();
        Activity log = next(more);
        assertTrue(waitFor(5000, () -> !text(log, R.id.tv_totalmin).isEmpty()));
        assertTrue(((ListView) log.findViewById(R.id.lv_log)).getCount() > 0);

        more.findViewById(R.id.consumable_timing).performClick();
        Activity parts = next(more);
        // the main brush: the worn side brush stays for the warning tests of later runs against the same stand-in
        parts.findViewById(R.id.btn_gunShua).performClick();
        parts.findViewById(R.id.btn_reset).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        assertTrue(waitFor(8000, () -> "100".equals(text(parts, R.id.tv_remain))));

        more.findViewById(R.id.do_not_disturb).performClick();
        Activity dnd = next(more);
        // the switch flips the state the screen has read
        assertTrue(waitFor(5000, StandInSession::progressClosed));
        dnd.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> dnd.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE));
        dnd.onBackPressed();
        assertTrue(waitFor(5000, dnd::isFinishing));
        more.findViewById(R.id.do_not_disturb).performClick();
        Activity again = next(more);
        assertTrue(waitFor(5000, () -> "22:00".equals(text(again, R.id.tv_start))));
        again.findViewById(R.id.lly_kaiGuan).performClick();
        assertTrue(waitFor(5000, () -> again.findViewById(R.id.ll_content).getVisibility() == View.GONE));

        more.findViewById(R.id.rename).performClick();
        Activity rename = next(more);
        ((EditText) rename.findViewById(R.id.edit_nickname)).setText(name);
        titleRight(rename);
        assertTrue(waitFor(5000, rename::isFinishing));
    }

    /** the first visit's guide dialog: its detail button pages through the guide; the second page's title */
    public static String guideSecondTitle() {
        Dialog guide = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.detail) != null) guide = d;
        assertTrue(guide != null);
        guide.findViewById(R.id.detail).performClick();
        idle();
        Dialog pages = ShadowDialog.getLatestDialog();
        ((ViewPager) pages.findViewById(R.id.viewpager_guide)).setCurrentItem(1);
        return ((TextView) pages.findViewById(R.id.txt_guide_title)).getText().toString();
    }
}
