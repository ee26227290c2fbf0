package com.elnolor.ecosphere.netconfig;

import static com.elnolor.ecosphere.xianbot.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.elnolor.ecosphere.xianbot.ui.DistributionNetwork2Activity;
import com.elnolor.ecosphere.xianbot.ui.WifiSuccessActivity;
import com.elnolor.lib_iot_client.IOTClient;
import com.elnolor.lib_iot_client.IOTDeviceInfo;
import com.elnolor.lib_iot_client.IOTDeviceType;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
        // the next test is a new app process: the IoT client drops the smart-config context built on this one
        IOTClient.getInstance(RuntimeEnvironment.getApplication()).StopSmartConfig(null);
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
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());   // the set-up's binding to Wi-Fi ends with it
        wizard.findViewById(R.id.wifisuccess_button).performClick();
        Intent next = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setupNet", false));
        waitForListed("E0000125000009");   // the account has it now, as the wizard added it
    }

    /** a DR95 set-up where no DR95 answers: the only new robot on the LAN, a DM88, is not the chosen model, so the
        wizard ends on the fail page, and retry goes back to the network page */
    @Test
    public void noRobotOfTheModelAnswersSoTheWizardFailsAndRetryReturnsToTheNetworkPage() throws Exception {
        MainNetConfigActivity wizard = dr95WizardOnTheScanPage();
        waitFor(() -> wizard.findViewById(R.id.tv_peiWangShiBai) != null, 60000);
        wizard.findViewById(R.id.distribution_network_nextstep1).performClick();   // retry
        waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
        assertEquals("home", ((TextView) wizard.findViewById(R.id.edt_wifiname)).getText().toString());
    }

    /** a DR95 set-up left on the scan page goes back to the network page; from there the wizard steps to its first guide
        and back, and on again to that guide, not to the fail page */
    @Test
    public void cancelledScanStartsTheWizardOverFromTheNetworkPage() throws Exception {
        MainNetConfigActivity wizard = dr95WizardOnTheScanPage();
        wizard.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();   // leave the scan
        shadowOf(android.os.Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.distribution_network_nextstep1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        wizard.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(wizard.findViewById(R.id.edt_password) != null);
        wizard.findViewById(R.id.distribution_network_nextstep1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(wizard.findViewById(R.id.pic_tip) != null && wizard.findViewById(R.id.tv_peiWangShiBai) == null);
    }

    /** the network page remembers each network's password: saving the office's keeps the home's */
    @Test
    public void savedNetworksKeepTheirOtherEntries() throws Exception {
        MainNetConfigActivity wizard = smartWizard("DEEBOT DM80i", IOTDeviceType.ECO_DEVICE_DM80i.getCls());
        for (String[] passwordThenNetwork : new String[][] {{"secret99", "office"}, {"office77", "home"}}) {
            ((TextView) wizard.findViewById(R.id.edt_password)).setText(passwordThenNetwork[0]);
            wizard.findViewById(R.id.distribution_network_nextstep1).performClick();   // saved, on to the guide
            shadowOf(android.os.Looper.getMainLooper()).idle();
            onWifi(passwordThenNetwork[1]);
            wizard.onBackPressed();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(passwordThenNetwork[1], ((TextView) wizard.findViewById(R.id.edt_wifiname)).getText().toString());
        }
        assertEquals("secret99", ((TextView) wizard.findViewById(R.id.edt_password)).getText().toString());
    }

    /** a DR95 smart set-up with the network's password, stepped through the network page and guides to the scan */
    private static MainNetConfigActivity dr95WizardOnTheScanPage() throws Exception {
        MainNetConfigActivity wizard = smartWizard(RuntimeEnvironment.getApplication().getString(R.string.DR95),
                IOTDeviceType.ECO_DEVICE_DR95_International.getCls());
        ((TextView) wizard.findViewById(R.id.edt_password)).setText("secret99");
        while (wizard.findViewById(R.id.roundProgressBar) == null) {   // network page, guides, then the scan
            wizard.findViewById(R.id.distribution_network_nextstep1).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return wizard;
    }

    private static MainNetConfigActivity smartWizard(String name, String cls) throws Exception {
        MainNetConfigActivity wizard = Robolectric.buildActivity(MainNetConfigActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainNetConfigActivity.class)
                        .putExtra("DeviceName", name).putExtra("DeviceClass", cls)).setup().get();
        waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
        return wizard;
    }

    private static void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(2437);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** DE5G: with a wrong Wi-Fi password the robot waiting in set-up mode cannot join, PollSCResult keeps failing and
        the wizard ends on its fail page; retried with the network's password, the robot joins and the account has it */
    @Test
    public void apModeRobotJoinsOnlyWithTheNetworksPassword() throws Exception {
        ApConfigMainActivity wizard = apWizardOnTheScanPage("DEEBOT DE5G", IOTDeviceType.ECO_DEVICE_DE5G_International.getCls(), "wrongpass");
        waitFor(() -> wizard.findViewById(R.id.tv_peiWangShiBai) != null, 150000);
        wizard.findViewById(R.id.distribution_network_nextstep1).performClick();   // retry
        waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
        toTheScanPage(wizard, "secret99");
        waitFor(() -> wizard.findViewById(R.id.wifisuccess_button) != null, 60000);
        waitForListed("E0000LS1OK30008");
    }

    /** the DE5G in set-up mode near the office network is a second-hand one still bound to another account: the cloud
        refuses the set-up with errno 5, the wizard says another user has the robot and goes back to the network page */
    @Test
    public void apModeRobotOfAnotherUserShowsTheBoundDialog() throws Exception {
        onWifi("office");
        ApConfigMainActivity wizard = apWizardOnTheScanPage("DEEBOT DE5G", IOTDeviceType.ECO_DEVICE_DE5G_International.getCls(), "office77");
        String bound = wizard.getString(R.string.robot_by_other);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && bound.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()), 60000);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
        waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
    }

    /** DR930: the new robot's AP peer gets the home network through the smartconfig library's stand-in, answers with
        its device data and comes onto the cloud; the wizard pings it, the account adds it and the wizard ends on success */
    @Test
    public void dr930ApModeRobotJoinsAndTheAccountGetsIt() throws Exception {
        ApConfigMainActivity wizard = apWizardOnTheScanPage(RuntimeEnvironment.getApplication().getString(R.string.dr930),
                IOTDeviceType.ECO_DEVICE_DR930.getCls(), "secret99");
        waitFor(() -> wizard.findViewById(R.id.wifisuccess_button) != null, 60000);
        waitForListed("E0000115000009");
    }

    /** guides, then (no scan results) the join-by-hand page, whose robot AP peer takes the home network */
    private static ApConfigMainActivity apWizardOnTheScanPage(String name, String cls, String password) throws Exception {
        ApConfigMainActivity wizard = Robolectric.buildActivity(ApConfigMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApConfigMainActivity.class)
                        .putExtra("DeviceName", name).putExtra("DeviceClass", cls))
                .setup().get();
        StandIn.waitFor(() -> wizard.findViewById(R.id.edt_password) != null, 5000);
        toTheScanPage(wizard, password);
        return wizard;
    }

    private static void toTheScanPage(ApConfigMainActivity wizard, String password) {
        ((TextView) wizard.findViewById(R.id.edt_password)).setText(password);
        for (int page = 0; page < 3; page++) {   // network page, guide 1, guide 2
            wizard.findViewById(R.id.distribution_network_nextstep1).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** the older wizard as the DM88's settings open it: the stand-in's new DM88 decodes the smart-config datagrams,
        answers the LAN scan with their key and takes the account as its user */
    @Test
    public void olderWizardFindsTheNewRobotAndTheAccountGetsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(DistributionNetwork2Activity.class, new Intent(app, DistributionNetwork2Activity.class)
                .putExtra("DeviceName", app.getString(R.string.DM88))).setup().get();
        page.findViewById(R.id.distribution_network_nextstep1).performClick();
        Activity network = next(page);
        assertEquals("home", ((TextView) network.findViewById(R.id.edt_wifiname)).getText().toString());
        ((TextView) network.findViewById(R.id.edt_password)).setText("secret99");
        network.findViewById(R.id.distribution_network_nextstep1).performClick();
        Activity scan = next(network);
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null, 60000);
        assertEquals(WifiSuccessActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        waitForListed("E0000107000009");
    }

    private static void waitForListed(String sn) throws Exception {
        final List<String> listed = new ArrayList<>();
        IOTClient.getInstance(RuntimeEnvironment.getApplication()).GetDeviceList(new EcoRobotResponseListener<ArrayList<IOTDeviceInfo>>() {
            @Override
            public void onResult(ArrayList<IOTDeviceInfo> devices) {
                for (IOTDeviceInfo d : devices) listed.add(d.sn);
            }

            @Override
            public void onErr(int errno, String error) {
            }
        });
        waitFor(() -> listed.contains(sn), 10000);
    }

    @SuppressWarnings("unchecked")
    private static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }
}
