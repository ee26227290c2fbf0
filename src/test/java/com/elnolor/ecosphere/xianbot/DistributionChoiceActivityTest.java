/*
 * Robolectric tests of the robot-model chooser: each builds DistributionChoiceActivity through its
 * whole lifecycle, triggers a list entry or a link in its text as a tap would, and reads the
 * Intent the chooser started from the shadow's queue of started activities. The first two tests
 * grant both location permissions and enable the GPS provider before building the activity; the
 * third does neither. The second test then builds the started wizard from that Intent and
 * recreates it. The third builds the support-list page and fetches the address its WebView loaded
 * over the network, so it needs network access.
 */
package com.elnolor.ecosphere.xianbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnolor.ecosphere.anbot.ui.confignet.UnibotDistributionNetActivity;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.MainNetConfigActivity;
import com.elnolor.ecosphere.xianbot.entity.ConnDevice;
import com.elnolor.ecosphere.xianbot.ui.DistributionChoiceActivity;
import com.elnolor.ecosphere.xianbot.ui.RobotSupportListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Adding a robot: the model chooser that the device list's add button opens. */
@RunWith(RobolectricTestRunner.class)
public class DistributionChoiceActivityTest {
    @Test
    public void modelsAreSortedAndAChosenModelOpensItsWizard() {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions and the GPS provider are set before the activity is built, because setup()
        // runs onCreate through onResume in one go.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DistributionChoiceActivity chooser = Robolectric.buildActivity(DistributionChoiceActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.listView_conn_device);
        // Keeps the index of the last entry whose name equals the model's string resource; -1
        // means no entry matched.
        int dm80i = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String name = ((ConnDevice) list.getAdapter().getItem(i)).getDeviceName();
            // Checks ascending order pair by pair: names A, B, B pass, while B, A fails at i = 1.
            // String.compareTo compares UTF-16 code units and is case-sensitive, so this is not a
            // locale collation.
            if (i > 0) assertTrue(name, ((ConnDevice) list.getAdapter().getItem(i - 1)).getDeviceName().compareTo(name) <= 0);
            if (name.equals(chooser.getString(R.string.random_deebot_dm80i_name))) dm80i = i;
        }
        // performItemClick calls the list's item-click listener for that position as a tap would;
        // nothing is launched, and the chooser's reaction is read back below.
        list.performItemClick(list, dm80i, dm80i);
        Intent wizard = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainNetConfigActivity.class.getName(), wizard.getComponent().getClassName());
        // The extra is read as a String, so an int stored under "DeviceClass" would read as null
        // and fail this check.
        assertEquals("125", wizard.getStringExtra("DeviceClass"));
    }

    @Test
    public void theUnibotGroupChoiceSurvivesARotation() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DistributionChoiceActivity chooser = Robolectric.buildActivity(DistributionChoiceActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.listView_conn_device);
        int unibot = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Takes the last entry named like the group string; unibot stays -1 if none matches.
            if (((ConnDevice) list.getAdapter().getItem(i)).getDeviceName().equals(chooser.getString(R.string.unibot_group))) unibot = i;
        }
        list.performItemClick(list, unibot, unibot);
        Intent wizard = shadowOf(chooser).getNextStartedActivity();
        assertEquals(UnibotDistributionNetActivity.class.getName(), wizard.getComponent().getClassName());
        // The wizard is built from the exact Intent the chooser produced, so its extras reach the
        // new activity as in a real launch.
        ActivityController<UnibotDistributionNetActivity> group = Robolectric.buildActivity(UnibotDistributionNetActivity.class, wizard).setup();
        // Idling the main looper runs the work posted during setup before the recreation starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        group.recreate(); // the fragment manager re-creates the shown fragment
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView parts = group.get().findViewById(R.id.listView_conn_device);
        // The count is read from the recreated activity, so it checks what survived the
        // configuration change, not the first instance.
        assertEquals(2, parts.getAdapter().getCount());
    }

    @Test
    public void robotsOfOtherAppsAreShownFromThePortal() throws Exception {
        // No location permission or GPS setup is made here; the link text is reached without them.
        DistributionChoiceActivity chooser = Robolectric.buildActivity(DistributionChoiceActivity.class).setup().get();
        TextView other = chooser.findViewById(R.id.tv_other_app);
        ((Spanned) other.getText()).getSpans(0, other.length(), ClickableSpan.class)[0].onClick(other);
        // The first ClickableSpan of the text was invoked directly, as a tap on the linked words
        // would; its started Intent is read here.
        Intent open = shadowOf(chooser).getNextStartedActivity();
        assertEquals(RobotSupportListActivity.class.getName(), open.getComponent().getClassName());
        RobotSupportListActivity page = Robolectric.buildActivity(RobotSupportListActivity.class, open).setup().get();
        // Robolectric's WebView shadow records the last URL passed to loadUrl instead of
        // rendering, so the test can read the address back.
        String url = shadowOf((WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl();
        // Only the scheme, the path and the apptype parameter are fixed; the host and the country
        // value may vary.
        assertTrue(url, url.startsWith("https://") && url.contains("/api/pim/moredevices.html?apptype=ecosphere&country="));
        // the portal serves the page: a list of the robots this app supports
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // readAllBytes needs Java 9 or later; the body is decoded as UTF-8 and searched as
            // plain text for one list item.
            String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<li>DEEBOT DR930</li>"));
        }
    }
}
