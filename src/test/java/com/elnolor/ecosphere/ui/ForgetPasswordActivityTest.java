package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
    }

    @Test
    public void resetMailThenHintPageWithTheAddress() {
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.edt_email)).setText(ShellTestSupport.DEMO_EMAIL);
        forget.findViewById(R.id.btn_send_email).performClick();
        Intent hint = ShellTestSupport.waitForStart(forget, ForgetPasswordHintActivity.class);
        assertEquals(ShellTestSupport.DEMO_EMAIL, hint.getStringExtra("edt_email"));

        ForgetPasswordHintActivity page = Robolectric.buildActivity(ForgetPasswordHintActivity.class, hint).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.tv_wangJiMimaInfo)).getText().toString().contains("feedback@support.elnolor.com"));
    }

    @Test
    public void unknownAddressIsReported() {
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.edt_email)).setText("nobody@example.com");
        forget.findViewById(R.id.btn_send_email).performClick();
        ShellTestSupport.waitFor("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(forget.getString(R.string.email_no_exist), ShadowToast.getTextOfLatestToast());
    }
}
