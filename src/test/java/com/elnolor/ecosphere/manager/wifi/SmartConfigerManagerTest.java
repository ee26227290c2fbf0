/*
 * Starts smart config for an open network named "home" with an empty password and the ANBOT type,
 * then stops it; nothing is asserted, so the test passes as long as neither call throws.
 */
package com.elnolor.ecosphere.manager.wifi;

import com.elnolor.ecosphere.manager.user.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Smart config of a robot onto the phone's Wi-Fi network. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigerManagerTest {
    @Test
    public void anOpenNetworkWithNoPasswordStartsTheSearch() {
        SmartConfigerManager manager = new SmartConfigerManager(RuntimeEnvironment.getApplication(), new AccountInfo());
        manager.startSmartConfig("home", "", SmartConfigerManager.TYPE_SMART_CONFIG_ANBOT);
        manager.stopSmartConfig();
    }
}
