package com.elnolor.ecosphere.netconfig;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.apconfig.ApConfigMainActivity;
import com.elnolor.ecosphere.ui.MainPageActivity;
import com.elnolor.ecosphere.xianbot.StandIn;
import com.elnolor.lib_iot_client.IOTDeviceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The smart-config wizard for a DM80i, against the stand-in's new robot in pairing mode (its LAN peers on iot.lan.host). */
@RunWith(RobolectricTestRunner.class)
public class MainNetConfigActivityTest {
    @Before
    public void signInOnHomeWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(2437);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        StandIn.signIn();
    }

    @After
    public void signOut() {
        StandIn.signOut();
    }

    @Test
    public void newRobotJoinsAndTheWizardReturnsToTheDeviceList() throws Exception {
        MainNetConfigActivity wizard = Robolectric.buildActivity(MainNetConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainNetConfigActivity.class)
                        .putExtra("DeviceName", "DEEBOT DM80i").putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DM80i.getCls()))
                .setup().get();
        StandIn.waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
        assertEquals("home", ((TextView) wizard.findViewById(R.id.edt_wifiname)).getText().toString());
        ((TextView) wizard.findViewById(R.id.edt_password)).setText("secret99");
        wizard.findViewById(R.id.distribution_network_nextstep1).performClick();   // network page
        while (wizard.findViewById(R.id.roundProgressBar) == null) {   // the model's guide pages, then the scan
            StandIn.waitFor(() -> wizard.findViewById(R.id.pic_tip) != null, 5000);
            wizard.findViewById(R.id.distribution_network_nextstep1).performClick();
            StandIn.waitFor(() -> wizard.findViewById(R.id.pic_tip) == null || wizard.findViewById(R.id.roundProgressBar) != null, 1000);
        }
        waitFor(() -> wizard.findViewById(R.id.wifisuccess_button) != null, 60000);
        wizard.findViewById(R.id.wifisuccess_button).performClick();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setupNet", false));
    }

    /** DE5G: guides, then (no scan results) the join-by-hand page; the robot's AP peer takes the network and it joins the cloud */
    @Test
    public void apModeRobotTakesTheHomeNetworkAndTheWizardEndsOnSuccess() throws Exception {
        ApConfigMainActivity wizard = Robolectric.buildActivity(ApConfigMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApConfigMainActivity.class)
                        .putExtra("DeviceName", "DEEBOT DE5G").putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_DE5G_International.getCls()))
                .setup().get();
        StandIn.waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
        ((TextView) wizard.findViewById(R.id.edt_password)).setText("secret99");
        for (int page = 0; page < 3; page++) {   // network page, guide 1, guide 2
            wizard.findViewById(R.id.distribution_network_nextstep1).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        waitFor(() -> wizard.findViewById(R.id.wifisuccess_button) != null, 60000);
        wizard.findViewById(R.id.wifisuccess_button).performClick();
        assertEquals(MainPageActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
