/*
 * Exercises the sign-in screen: local field checks, a server rejection, and a full sign-in that
 * starts the main page. Each test gets a fresh app and a newly set up LoginActivity. Signing out
 * after each test keeps the global session from leaking into the next one. The last test also
 * reads the logged requests to see where the password travels.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.common.BigDataConstants;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Recreated before every test by setUp, so no test sees another's typed values.
     */
    private LoginActivity login;

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Fills both fields and presses the login button, the path a user takes. Results are read from
     * the message view, a toast or a started activity.
     */
    private void signIn(String email, String password) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_pass)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void fieldChecksStopBeforeTheServer() {
        TextView message = login.findViewById(R.id.tv_message);
        // The three cases run in order on the same screen. They are an empty email, an address of
        // the form user@example, then a valid address with a three-character password. Each is
        // expected to leave its own string in tv_message.
        signIn("", "whatever");
        assertEquals(login.getString(R.string.email_empty), message.getText().toString());
        signIn("user@example", "whatever");
        assertEquals(login.getString(R.string.email_format_error), message.getText().toString());
        signIn(ShellTestSupport.DEMO_EMAIL, "123");
        assertEquals(login.getString(R.string.email_pass_8_20), message.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorText() {
        signIn(ShellTestSupport.DEMO_EMAIL, "wrong-password");
        // The server's rejection arrives asynchronously as a toast, so the test waits until one
        // exists before comparing its text.
        ShellTestSupport.waitFor("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.LOGIN_WRONG_PASSWORD), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInThenIotSignInOpensTheDeviceList() {
        signIn(ShellTestSupport.DEMO_EMAIL, ShellTestSupport.DEMO_PASSWORD);
        // waitForStart returns the intent the login screen started for MainPageActivity; the
        // account travels in it as a serializable extra.
        Intent main = ShellTestSupport.waitForStart(login, MainPageActivity.class);
        assertNotNull(main.getSerializableExtra("account"));
        assertEquals(ShellTestSupport.DEMO_EMAIL, GlobalInfo.getInstance().getEmail());
        // After a successful sign-in, GlobalInfo holds both the email and an IoT user id.
        assertNotNull(GlobalInfo.getInstance().getIOTUserId());
        // usage events go to the analytics domain the forward API named
        ShellTestSupport.waitFor("analytics domain", () -> !BigDataConstants.getDomain().isEmpty());
        assertEquals("https://bigdata.vendor.example", BigDataConstants.getDomain());
        // the password goes in the request body, never in a URL that logs and caches keep
        assertTrue(ShadowLog.getLogsForTag("Request").stream().anyMatch(l -> l.msg.contains("/user/login?")));
        // Every Request log line is checked, and the line itself is the failure message, so the
        // offending request shows in the report.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request")) assertFalse(l.msg, l.msg.contains("password="));
    }
}
