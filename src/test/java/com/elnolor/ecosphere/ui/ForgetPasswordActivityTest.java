/*
 * Drives the password-reset screen against the live service. One test registers a fresh account
 * directly through the API and asks for a reset mail for it; the other asks for an address with no
 * account. Both press the send button and then wait for the asynchronous answer: either the hint
 * activity is started or a toast appears.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.network.Network;
import com.elnolor.ecosphere.network.bean.user.UserLogin;
import com.elnolor.network.base.APIConfig;
import com.elnolor.network.http.HttpResultFunc;
import com.elnolor.utils.security.MD5Util;
import com.elnolor.utils.security.RSAUtil;

import java.util.HashMap;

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
    public void resetMailThenHintPageWithTheAddress() throws Exception {
        // a new account: the cloud sends an address one reset mail in 10 minutes, so the demo user's would fail on a rerun
        String email = "reset" + System.nanoTime() + "@example.com";
        // The email and the MD5 of the password are each RSA-encrypted with the API's public key.
        // toBlocking().first() holds the test until the account exists, so the reset request that
        // follows can find it.
        Network.getApiService("v1").directRegister(RSAUtil.encryptByCertificate(email, APIConfig.getPublicKey()),
                RSAUtil.encryptByCertificate(MD5Util.md5(ShellTestSupport.NEW_PASSWORD), APIConfig.getPublicKey()),
                new HashMap<String, Object>()).map(new HttpResultFunc<UserLogin>()).toBlocking().first();
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.edt_email)).setText(email);
        forget.findViewById(R.id.btn_send_email).performClick();
        // The hint screen receives the address under the extra key edt_email.
        Intent hint = ShellTestSupport.waitForStart(forget, ForgetPasswordHintActivity.class);
        assertEquals(email, hint.getStringExtra("edt_email"));

        // Building the hint activity from the captured intent gives it the same extras it would
        // get in the app.
        ForgetPasswordHintActivity page = Robolectric.buildActivity(ForgetPasswordHintActivity.class, hint).setup().get();
        assertTrue(((TextView) page.findViewById(R.id.tv_wangJiMimaInfo)).getText().toString().contains("feedback@support.elnolor.com"));
    }

    @Test
    public void unknownAddressIsReported() {
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);
        ((EditText) forget.findViewById(R.id.edt_email)).setText("nobody@example.com");
        forget.findViewById(R.id.btn_send_email).performClick();
        // The toast appears only after the server answers, so the check must wait for it.
        ShellTestSupport.waitFor("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(forget.getString(R.string.email_no_exist), ShadowToast.getTextOfLatestToast());
    }
}
