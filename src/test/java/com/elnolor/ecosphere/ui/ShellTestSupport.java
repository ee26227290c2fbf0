package com.elnolor.ecosphere.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elnolor.ecosphere.common.AnimationDialog;
import com.elnolor.ecosphere.common.CountrySelectHelper;
import com.elnolor.ecosphere.common.GlobalInfo;
import com.elnolor.ecosphere.common.IOTLoginManager;
import com.elnolor.ecosphere.network.Constants;
import com.obrinex.permissions.utils.PermissionConstants;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the shell tests: these run against the stand-in of stubs/cloud (README test command). */
final class ShellTestSupport {
    static final String DEMO_EMAIL = "user@example.com";
    static final String DEMO_PASSWORD = "12345678";
    static final String NEW_PASSWORD = "secret12";

    private ShellTestSupport() {
    }

    /** a signed-out app in the United States with the must-have permissions granted */
    static void freshApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.PERMISSION_MUST_HAVE);
        AnimationDialog.myDislog = null;
        GlobalInfo.getInstance().reset();
        CountrySelectHelper.saveCountrySelectedCode("US");
        CountrySelectHelper.saveCountrySelectedName("United States of America");
        Constants.updateCountry();
    }

    /** signs the demo user in through the login screen; returns the intent it opens the device list with */
    static Intent signIn(String email, String password) {
        LoginActivity login = org.robolectric.Robolectric.setupActivity(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(com.elnolor.ecosphere.intl.R.id.edt_email)).setText(email);
        ((android.widget.EditText) login.findViewById(com.elnolor.ecosphere.intl.R.id.edt_pass)).setText(password);
        login.findViewById(com.elnolor.ecosphere.intl.R.id.btn_login).performClick();
        return waitForStart(login, MainPageActivity.class);
    }

    /** registers a new user through the register screen; returns the intent it opens the device list with */
    static Intent registerNewUser() {
        RegisterActivity register = org.robolectric.Robolectric.setupActivity(RegisterActivity.class);
        ((android.widget.CheckBox) register.findViewById(com.elnolor.ecosphere.intl.R.id.cb_agree)).setChecked(true);
        ((android.widget.EditText) register.findViewById(com.elnolor.ecosphere.intl.R.id.edt_email)).setText("u" + System.nanoTime() + "@example.com");
        ((android.widget.EditText) register.findViewById(com.elnolor.ecosphere.intl.R.id.edt_pass)).setText(NEW_PASSWORD);
        ((android.widget.EditText) register.findViewById(com.elnolor.ecosphere.intl.R.id.edt_pass_repeat)).setText(NEW_PASSWORD);
        register.findViewById(com.elnolor.ecosphere.intl.R.id.btn_register).performClick();
        AnimationDialog.myDislog.getDialog().findViewById(com.elnolor.ecosphere.intl.R.id.sure).performClick();
        return waitForStart(register, MainPageActivity.class);
    }

    /** the app's own sign-out of the IoT cloud, so the next test signs in afresh */
    static void signOut() {
        IOTLoginManager.getInstance().logoutIOTClient();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper in step with real time until the condition holds (replies arrive from other threads) */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** waits for the activity to start another one and returns that intent */
    static Intent waitForStart(Activity activity, Class<?> target) {
        final Intent[] found = new Intent[1];
        waitFor(target.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
