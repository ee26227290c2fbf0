/*
 * Drives WelcomeActivity from a launcher start through its branches: first start with no saved
 * country, a saved account that signs in on its own, a saved account with a stale token, the
 * must-have permission gate, and the forced-update dialog. setUp puts the app into a signed-out US
 * state with permissions granted. Each test launches through start() and then observes started
 * activities, dialogs and the visibility of the register/login button row btn_ll.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.user.AccountInfo;
import com.elnolor.ecosphere.network.bean.common.CheckVersion;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.google.gson.Gson;
import com.obrinex.permissions.utils.PermissionConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
    }

    private WelcomeActivity start() {
        // The MAIN action and LAUNCHER category give the activity the same intent a home-screen
        // launch would; setup() runs create, start and resume before the instance is returned.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void firstStartTakesCountryFromLocaleAndOffersRegisterAndLogin() {
        // Clearing the country saved by freshApp forces the first-start path, where the country
        // comes from the device locale; the de-rDE qualifier makes that locale Germany, hence the
        // DE code and name.
        CountrySelectHelper.saveCountrySelectedCode(null);
        WelcomeActivity welcome = start();
        assertEquals("DE", CountrySelectHelper.getCountrySelectedCode());
        assertEquals("Germany", CountrySelectHelper.getCountrySelectedName());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_ll).getVisibility());
        welcome.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAccountSignsInAutomatically() {
        // A real sign-in through the login screen comes first, so that saved account data exists
        // for the welcome screen to reuse.
        ShellTestSupport.signIn(ShellTestSupport.DEMO_EMAIL, ShellTestSupport.DEMO_PASSWORD);
        // a new start: the saved account is kept, the IoT session is not
        ShellTestSupport.signOut();
        WelcomeActivity welcome = start();
        Intent main = ShellTestSupport.waitForStart(welcome, MainPageActivity.class);
        // The account handed to the main page must carry the same IoT user id that the automatic
        // sign-in put into GlobalInfo.
        assertEquals(GlobalInfo.getInstance().getIOTUserId(), ((AccountInfo) main.getSerializableExtra("account")).getUserId());
        ShellTestSupport.signOut();
    }

    @Test
    public void savedAccountWithExpiredTokenGoesToLogin() {
        AccountInfo account = new AccountInfo();
        account.setUserId("iot-user");
        GlobalInfo.getInstance().setAccountInfo(account);
        // With a stale token stored, the automatic sign-in is expected to fail: the test requires
        // hidden buttons, a started login screen and a finishing welcome screen.
        GlobalInfo.getInstance().setUserInfo(new Gson().fromJson("{\"uid\":\"nobody\",\"accessToken\":\"stale\"}", UserLogin.class));
        WelcomeActivity welcome = start();
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.btn_ll).getVisibility());
        ShellTestSupport.waitForStart(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void permissionGateExplainsThenAsks() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PermissionConstants.PERMISSION_MUST_HAVE);
        WelcomeActivity welcome = start();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.btn_ll).getVisibility());
        explain.findViewById(com.obrinex.permissions.R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the system prompt: the user allows
        ShadowActivity.IntentForResult prompt = shadowOf(welcome).getNextStartedActivityForResult();
        // The permission request leaves as an intent whose names extra lists what was asked.
        // Granting exactly those names and answering with a results array of zeros, which is
        // PERMISSION_GRANTED, lets the gate pass and show the button row.
        String[] asked = prompt.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
        shadowOf(welcome).receiveResult(prompt.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_ll).getVisibility());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        WelcomeActivity welcome = start();
        // The version reply is built from JSON with r set to 2. This test pairs that reply with a
        // dialog that cannot be cancelled and has no visible negative button.
        welcome.showUpdateTip(new Gson().fromJson("{\"r\":2,\"v\":\"2.0.0\",\"c\":\"notes\"}", CheckVersion.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // A dialog with no negative button at all returns null here, which also passes.
        assertTrue(cancel == null || cancel.getVisibility() != View.VISIBLE);
    }
}
