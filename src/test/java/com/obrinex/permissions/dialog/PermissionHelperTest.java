/*
 * Drives PermissionHelper in a Robolectric activity whose must-have permissions all start denied,
 * checking both the dialog that lists missing permissions and which listener callback a request
 * ends in. answer plays the system permission prompt: it waits for the request to start the prompt
 * activity, sets the granted state and delivers a result in the platform's request-permissions
 * format. Each callback appends its name to calls, so the final string shows which callbacks ran
 * and in what order.
 */
package com.obrinex.permissions.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinex.permissions.R;
import com.obrinex.permissions.utils.PermissionConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private Activity activity;
    /**
     * Callback names are appended with no separator, so "grant" means exactly one onGrant and
     * nothing else.
     */
    private final StringBuilder calls = new StringBuilder();
    private final PermissionListener listener = new PermissionListener() {
        @Override public void onGrant() { calls.append("grant"); }
        @Override public void onDenyAsk() { calls.append("denyAsk"); }
        @Override public void onDenyNotAsk() { calls.append("denyNotAsk"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // Every test starts with all must-have permissions denied; a test grants from that state.
        shadowOf(activity.getApplication()).denyPermissions(PermissionConstants.PERMISSION_MUST_HAVE);
    }

    @Test
    public void dialogListsOnlyMissingPermissions() {
        // With the phone permission granted, the dialog should leave it out.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionDialog dialog = PermissionHelper.showPermissionNextDialog(activity,
                PermissionConstants.PERMISSION_MUST_HAVE, false, null);
        LinearLayout rows = dialog.findViewById(R.id.ll_content);
        // read and write storage give one row, the granted phone permission none, then the divider
        assertEquals(2, rows.getChildCount());
        // The first row's title must be the phone_amount string.
        assertEquals(activity.getString(R.string.phone_amount),
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void grantCallsOnGrant() {
        // The request only posts work; answer runs it and completes the prompt.
        PermissionHelper.dynamicRequestPermission(activity, PermissionConstants.PERMISSION_MUST_HAVE, listener);
        answer(PermissionConstants.PERMISSION_MUST_HAVE, true);
        assertEquals("grant", calls.toString());
    }

    @Test
    public void refusalReportsWhetherItMayAskAgain() {
        PermissionHelper.dynamicRequestPermission(activity, PermissionConstants.PERMISSION_MUST_HAVE, listener);
        // Denied with no rationale flag set reports denyNotAsk.
        answer(PermissionConstants.PERMISSION_MUST_HAVE, false);
        assertEquals("denyNotAsk", calls.toString());

        // Reset the record so the second request's callback is checked alone.
        calls.setLength(0);
        // Setting the rationale flag for one refused permission is enough here to turn the result
        // into denyAsk.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        PermissionHelper.dynamicRequestPermission(activity, PermissionConstants.PERMISSION_MUST_HAVE, listener);
        answer(PermissionConstants.PERMISSION_MUST_HAVE, false);
        assertEquals("denyAsk", calls.toString());
    }

    /** Answers the system permission prompt the app started, as a user would. */
    private void answer(String[] permissions, boolean grant) {
        // Runs pending main-looper work so the request has started the prompt before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(prompt != null);
        // Granting in the app's permission state too keeps later permission checks consistent with
        // the answer.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        // One result per permission name, all granted or all denied.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Extras carry the names and results under the platform's request-permissions keys, the
        // form the activity result handler reads.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, data);
        // Idling again lets the result reach the listener before the test checks calls.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
