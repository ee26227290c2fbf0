/*
 * Covers the screens reached from the personal centre for a newly registered, signed-in user.
 * These are the account name and sign-out, password change, update check, contact list, help
 * centre and beta invitation. setUp registers a fresh user and records its email, and tearDown
 * signs out so the session does not carry over. Several tests capture the intent an activity
 * starts and build the next activity from it, so each step sees the extras the app would pass. Two
 * tests save the country DE and call Constants.updateCountry first, and their expected URLs carry
 * that country.
 */
package com.elnolor.ecosphere.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {
    /**
     * Email of the user registered in setUp, read back from GlobalInfo because the address differs
     * on every run.
     */
    private String email;

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    @Before
    public void setUp() {
        ShellTestSupport.freshApp();
        ShellTestSupport.registerNewUser();
        email = GlobalInfo.getInstance().getEmail();
    }

    @Test
    public void showsTheAccountAndSignsOut() {
        PersonalCenterActivity center = Robolectric.setupActivity(PersonalCenterActivity.class);
        assertEquals(email, ((TextView) center.findViewById(R.id.tv_userName)).getText().toString());
        // Sign-out needs two steps: the exit button, then the positive button of the confirm
        // dialog it opens.
        center.findViewById(R.id.btn_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the confirm, so the result code and the
        // cleared user info can be checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
        // A null user info shows the session was cleared.
        assertNull(GlobalInfo.getInstance().getUserInfo());
    }

    @Test
    public void changedPasswordSignsOutAndTheNewOneWorks() {
        // The old password typed is ShellTestSupport.NEW_PASSWORD. The new password and its repeat
        // match, so the server's answer decides the outcome.
        ModifyPasswordActivity modify = Robolectric.setupActivity(ModifyPasswordActivity.class);
        ((EditText) modify.findViewById(R.id.edt_pass_old)).setText(ShellTestSupport.NEW_PASSWORD);
        ((EditText) modify.findViewById(R.id.edt_pass_new)).setText("changed12");
        ((EditText) modify.findViewById(R.id.edt_pass_new_queRen)).setText("changed12");
        modify.findViewById(R.id.btn_pass_update).performClick();
        // The activity finishes once the change is accepted, so waiting on isFinishing covers the
        // asynchronous round trip.
        ShellTestSupport.waitFor("password changed", modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        assertNull(GlobalInfo.getInstance().getUserInfo());
        // Signing in with the changed password proves the server stored it.
        ShellTestSupport.signIn(email, "changed12");
        // The substring assword= matches password= as well as names such as oldPassword= or
        // newPassword=, so no password field may appear in any logged request.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Request")) assertFalse(l.msg, l.msg.contains("assword="));
    }

    @Test
    public void aboutChecksForUpdates() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The version row starts the update check, and its answer comes back as a toast.
        about.findViewById(R.id.lly_version).performClick();
        ShellTestSupport.waitFor("update answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // The expected answer is the meiYou_xin_banBen string.
        assertEquals(about.getString(R.string.meiYou_xin_banBen), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsListsRegionsThenAnArea() {
        ContactUsListActivity list = Robolectric.setupActivity(ContactUsListActivity.class);
        android.widget.ExpandableListView view = list.findViewById(R.id.elvTheatre);
        // The regions are loaded asynchronously, so the adapter is null until they arrive.
        ShellTestSupport.waitFor("regions", () -> view.getExpandableListAdapter() != null);
        assertEquals("Europe", ((com.elnolor.ecosphere.network.bean.common.ContactUsRegion) view.getExpandableListAdapter().getGroup(0)).getRegion());
        // Group 0, child 0 is the first area under Europe. The click starts ContactUsActivity, and
        // its intent is captured next.
        list.onChildClick(view, null, 0, 0, 0);
        Intent area = shadowOf(list).getNextStartedActivity();
        ContactUsActivity page = Robolectric.buildActivity(ContactUsActivity.class, area).setup().get();
        assertEquals("service.de@support.elnolor.com", ((TextView) page.findViewById(R.id.tv_email)).getText().toString());
        // Tapping the address starts an activity whose data is a mailto: URI made from the same
        // address.
        page.findViewById(R.id.tv_email).performClick();
        assertEquals("mailto:service.de@support.elnolor.com", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpCentreOutsideTheUsOpensTheInAppPage() {
        // Saving the code alone is not enough: updateCountry is called next so Constants follows
        // it before the screen reads it.
        com.elnolor.ecosphere.common.CountrySelectHelper.saveCountrySelectedCode("DE");
        com.elnolor.ecosphere.network.Constants.updateCountry();
        PersonalCenterActivity center = Robolectric.setupActivity(PersonalCenterActivity.class);
        center.findViewById(R.id.lly_help_center).performClick();
        Intent help = shadowOf(center).getNextStartedActivity();
        // The help-centre row passes type 3 to CommonWebViewActivity.
        assertEquals(3, help.getIntExtra("type", 0));
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, help).setup().get();
        android.webkit.WebView view = web.findViewById(R.id.main_webview);
        // The web view loads its URL after setup, so the test waits until a URL has been loaded.
        ShellTestSupport.waitFor("help url", () -> shadowOf(view).getLastLoadedUrl() != null);
        // The country goes in lower case and the language as en; for example, DE becomes
        // country=de.
        assertEquals("https://account.vendor.example/v1/pages/help.html?country=de&lang=en", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void betaInvitationInABetaCountryOpensItsPage() {
        com.elnolor.ecosphere.common.CountrySelectHelper.saveCountrySelectedCode("DE");
        com.elnolor.ecosphere.network.Constants.updateCountry();
        PersonalCenterActivity center = Robolectric.setupActivity(PersonalCenterActivity.class);
        android.view.View row = center.findViewById(R.id.lly_beta_user);
        // The beta row becomes visible only after setup, so clicking it earlier would not open the
        // dialog.
        ShellTestSupport.waitFor("beta row", () -> row.getVisibility() == android.view.View.VISIBLE);
        row.performClick();
        // The request button lives in the dialog's window, not in the activity's own views.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_betauser_request).performClick();
        // Here the country stays upper case, unlike the help-centre URL.
        assertEquals("https://beta.vendor.example/join?country=DE", shadowOf(center).getNextStartedActivity().getDataString());
    }
}
