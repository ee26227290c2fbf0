/*
 * Fetches the user's devices through the private-data API. It signs in with StandInSession and
 * builds an HttpsJsonClient on the users URL from DataParseUtil. It then sends get_private_data
 * with the session uid and the token and resource stored under ParamKey. The listener writes its
 * result into a one-slot array, and the test waits up to 15000 for that slot to fill. It then
 * parses private_data and looks for the class 126 robot. The @After method signs the session out
 * after each test.
 */
package com.elnolor.ecosphere.engine.http;

import static com.elnolor.lib_iot_client.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.engine.http.privatedata.PrivateDataUtil;
import com.elnolor.lib_iot_client.StandInSession;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.util.DataParseUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The user's devices as private data (user.do get_private_data), as DeviceScanner asks for them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpsJsonClientTest {
    private Context context;

    @After
    public void signOut() throws Exception {
        StandInSession.signOut(context);
    }

    @Test
    public void privateDataListsTheUsersXmppRobots() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StandInSession session = StandInSession.signIn(context);
        // A one-element array lets the anonymous listener store the reply, since captured locals
        // must be effectively final.
        final JSONObject[] reply = new JSONObject[1];
        HttpsJsonClient client = new HttpsJsonClient(DataParseUtil.getUsersUrl(context));
        client.registerCilentListener(new HttpsJsonClientListener() {
            @Override
            public void onResponse(JSONObject resultData) {
                // A null response becomes an empty object, so the wait still ends and the result
                // check fails on the empty optString instead of timing out.
                reply[0] = resultData == null ? new JSONObject() : resultData;
            }

            @Override
            public void onGetPrivateDataFail() {
            }

            @Override
            public void onSetPrivateDataFail() {
            }

            @Override
            public void onRequestTimeOut() {
                // A timeout or a failed request stores an empty object, so the wait ends at once
                // and the result assertion reports the failure.
                reply[0] = new JSONObject();
            }

            @Override
            public void onRequestFail(int requestCode, String message) {
                reply[0] = new JSONObject();
            }
        });
        // The inner get_private_data object names whose data to read (userId, realm, appid). The
        // outer request carries the caller's identity, token and resource.
        JSONObject get = new JSONObject().put("userId", session.uid).put("realm", "ecouser.net").put("appid", "EcoRobot");
        // requestPrivateData must return true for the request to count as sent; the reply itself
        // comes later through the listener.
        assertTrue(client.requestPrivateData(new JSONObject().put("todo", "get_private_data").put("meId", session.uid)
                .put("realm", "ecouser.net").put("token", ParamKey.getParam(context, ParamKey.USERTOKENKEY))
                .put("resource", ParamKey.getParam(context, ParamKey.RESOURCEKEY)).put("get_private_data", get)));
        waitFor(() -> reply[0] != null, 15000);
        assertEquals("ok", reply[0].optString("result"));
        ArrayList<PrivateData> devices = PrivateDataUtil.parserPrivateData(reply[0].getString("private_data"));
        boolean found = false;
        // Matches the jid by prefix, so any resource passes, and also requires class "126". OR-ing
        // across every entry makes the list order irrelevant.
        for (PrivateData d : devices) {
            found |= d.getJid().startsWith("E0000126000001@126.ecorobot.net") && "126".equals(d.getDeviceClass());
        }
        assertTrue(found);
    }
}
