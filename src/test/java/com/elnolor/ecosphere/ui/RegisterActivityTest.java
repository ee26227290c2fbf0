/*
 * Checks the registration screen. The agreement box gates the register button, mismatched
 * passwords are reported in the message view, and a confirmed registration signs the new user in
 * and opens the main page. setUp gives each test a fresh app and activity. tearDown signs out so
 * the new session ends with the test.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.intl.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Recreated for every test by setUp.
     */
    private RegisterActivity register;

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
        register = Robolectric.setupActivity(RegisterActivity.class);
    }

    /**
     * Sets all three fields, overwriting any earlier values, as the first test does when it fills
     * the form a second time.
     */
    private void fill(String email, String password, String repeat) {
        ((EditText) register.findViewById(R.id.edt_email)).setText(email);
        ((EditText) register.findViewById(R.id.edt_pass)).setText(password);
        ((EditText) register.findViewById(R.id.edt_pass_repeat)).setText(repeat);
    }

    @Test
    public void nothingHappensUntilTheAgreementIsTicked() {
        fill("new@example.com", "secret12", "secret12");
        register.findViewById(R.id.btn_register).performClick();
        // With the box unticked, pressing register shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        // secret12 and secret13 differ only in their last character, so only the repeat check can
        // stop them.
        fill("new@example.com", "secret12", "secret13");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.password_two_no),
                ((android.widget.TextView) register.findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void confirmedRegistrationSignsTheNewUserIn() {
        // nanoTime makes a new address on every run, so the registration never meets an account
        // left by an earlier run.
        String email = "new" + System.nanoTime() + "@example.com";
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        fill(email, "secret12", "secret12");
        register.findViewById(R.id.btn_register).performClick();
        // The confirm dialog is reached through the static AnimationDialog.myDislog. Its sure
        // button must be pressed before the main page is started.
        AnimationDialog.myDislog.getDialog().findViewById(R.id.sure).performClick();
        ShellTestSupport.waitForStart(register, MainPageActivity.class);
        assertEquals(email, GlobalInfo.getInstance().getEmail());
        // No Request log line may carry a password= parameter; the line is the failure message.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request")) assertFalse(l.msg, l.msg.contains("password="));
    }
}
