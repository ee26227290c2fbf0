/*
 * Integration tests that run the IoT client library against a live cloud service: @Before signs in
 * through StandInSession and keeps the IOTClient singleton, and @After signs out. Each test drives
 * one job: device lists and edits, share notifications, cleaning, purifying, firmware updates or
 * offline handling. Asynchronous listener callbacks are captured in fields or one-element arrays
 * and polled with StandInSession.waitFor. The Answer class, device() and await() chain these
 * steps: device() fetches the list and picks one serial number, and await() waits and then asserts
 * that no error number arrived. Robots created through EcoRobotFactory are destroyed at the end of
 * each test that creates one.
 */
package com.elnolor.lib_iot_client;

import static com.elnolor.lib_iot_client.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.elnolor.lib_iot_client.ApiHandle.AliWifiConfigHandle;
import com.elnolor.lib_iot_client.interfaces_private.IOTCommonListener;
import com.elnolor.lib_iot_client.robot.AirQuality;
import com.elnolor.lib_iot_client.robot.CleanAction;
import com.elnolor.lib_iot_client.robot.CleanDataUtil;
import com.elnolor.lib_iot_client.robot.CleanSpeed;
import com.elnolor.lib_iot_client.robot.CleanState;
import com.elnolor.lib_iot_client.robot.CleanStatus;
import com.elnolor.lib_iot_client.robot.CleanSum;
import com.elnolor.lib_iot_client.robot.CleanType;
import com.elnolor.lib_iot_client.robot.EcoAllRobot;
import com.elnolor.lib_iot_client.robot.EcoAllRobotListener;
import com.elnolor.lib_iot_client.robot.EcoRobotFactory;
import com.elnolor.lib_iot_client.robot.EcoRobotResponseListener;
import com.elnolor.lib_iot_client.robot.NewVersionInfo;
import com.elnolor.lib_iot_client.robot.UpdateStatus;
import com.elnolor.lib_iot_client.robot.UpgradeStatus;
import com.elnolor.lib_iot_client.util.ErrCode;
import com.elnolor.lib_iot_client.util.MqttTool;
import com.elnolor.lib_iot_client.api.ParamKey;
import com.elnolor.lib_iot_client.util.XmppTool;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The library's jobs against the cloud stand-in (stubs/cloud/start.sh must have run). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IOTClientTest {
    /**
     * Serial numbers looked up in the signed-in account's device list; the tests expect XMPP_ROBOT
     * to be of vendor legacy and MQ_ROBOT of vendor ng.
     */
    static final String XMPP_ROBOT = "E0000126000001";
    static final String MQ_ROBOT = "E0000LS1OK30001";
    static final String PURIFIER = "E0000OXANDQ0001";

    private Context context;
    private StandInSession session;
    private IOTClient client;

    /** What a listener got: the result or the error number. */
    static class Answer<T> implements EcoRobotResponseListener<T> {
        /**
         * The fields are volatile because callbacks can run on library threads while the test
         * thread polls them.
         */
        volatile T result;
        volatile Integer errno;
        volatile boolean answered;

        @Override
        public void onResult(T r) {
            result = r;
            answered = true;
        }

        @Override
        public void onErr(int errno, String err) {
            // Sets only errno and leaves answered false; done() treats either as the end of the
            // wait.
            this.errno = errno;
        }

        /**
         * Keys on the flag, not on result, so a call answered with a null result still ends the
         * wait.
         */
        boolean done() {
            return answered || errno != null;
        }
    }

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each test gets a freshly signed-in session; the uid, connection flags and counters the
        // tests read come from this object.
        session = StandInSession.signIn(context);
        client = IOTClient.getInstance(context);
    }

    /** Sign-out: the logout answers once, and the XMPP link closes. */
    @After
    public void signOut() throws Exception {
        // client is null only if signIn threw before assigning it, and then there is no session to
        // end.
        if (client != null) {
            StandInSession.signOut(context);
        }
    }

    /**
     * Returns the first listed device whose sn equals the given one, or null; it fails if the list
     * call reports an error. Each call fetches the list anew, so deletions and renames show up.
     */
    private IOTDeviceInfo device(String sn) throws Exception {
        Answer<ArrayList<IOTDeviceInfo>> list = new Answer<>();
        client.GetDeviceList(list);
        waitFor(list::done, 15000);
        assertEquals("device list error", null, list.errno);
        for (IOTDeviceInfo info : list.result) {
            if (sn.equals(info.sn)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Waits up to ms, asserts that no error number arrived, and returns the captured result.
     */
    private <T> T await(Answer<T> a, long ms) throws Exception {
        waitFor(a::done, ms);
        assertEquals("no error", null, a.errno);
        return a.result;
    }

    @Test
    public void signInByAuthCodeConnectsXmpp() {
        // The uid the account was registered with must equal the uid the login reported.
        assertEquals(session.uid, session.loginUid);
        assertTrue(session.connected);
        assertTrue(XmppTool.getInstance().isLine());
    }

    /** the sign-in reports no failed reconnection, and the link the cloud closes (a new session takes its place) is noticed */
    @Test
    public void linkClosedByTheCloudIsNoticed() throws Exception {
        assertFalse(session.reconnectFailed);
        // The counter is read before the second login, so the wait below needs only an increase,
        // whatever the start value.
        int connecting = session.connecting;
        String resource = ParamKey.getParam(context, ParamKey.RESOURCEKEY);
        XMPPConnection other = new XMPPConnection(new ConnectionConfiguration(XmppTool.HOST, XmppTool.PORT, IotService.realm));
        other.connect();
        // A second connection logs in as the same user and resource, with the password built as
        // "0/" + resource + "/" + token; the cloud then closes the first session.
        other.login(session.uid, "0/" + resource + "/" + ParamKey.getParam(context, ParamKey.USERTOKENKEY), resource);
        waitFor(() -> session.connecting > connecting, 10000);
        assertFalse(XmppTool.getInstance().isLine());
        // Closes the second link so it does not outlive the test.
        other.disconnect();
    }

    @Test
    public void deviceListShowsRobotsAndWhetherTheyAreOnline() throws Exception {
        IOTDeviceInfo xmpp = device(XMPP_ROBOT);
        IOTDeviceInfo mq = device(MQ_ROBOT);
        assertEquals(Vendor.legacy, xmpp.vendor);
        assertEquals(Vendor.ng, mq.vendor);
        // Boxed Booleans start as null, so null means no answer yet, and the wait can tell a false
        // answer from a missing one.
        final Boolean[] online = new Boolean[3];
        client.CheckDeviceIsOnLine(xmpp, 5000, v -> online[0] = v);
        client.CheckDeviceIsOnLine(mq, 5000, v -> online[1] = v);
        // A serial number that is not in the list, with the listed robot's type and vendor, so the
        // serial alone decides the answer.
        IOTDeviceInfo gone = new IOTDeviceInfo();
        gone.sn = "E0000126999999";
        gone.iotDeviceType = xmpp.iotDeviceType;
        gone.vendor = Vendor.legacy;
        client.CheckDeviceIsOnLine(gone, 5000, v -> online[2] = v);
        waitFor(() -> online[0] != null && online[1] != null && online[2] != null, 10000);
        assertTrue(online[0]);
        assertTrue(online[1]);
        assertEquals(false, online[2]);
    }

    @Test
    public void deviceIsDeletedAddedBackAndRenamed() throws Exception {
        IOTDeviceInfo xmpp = device(XMPP_ROBOT);
        // The original nickname is kept so the test can set it back at the end.
        String nick = xmpp.nickName;
        Answer<Object> del = new Answer<>();
        client.DeleteOneDevice(xmpp.sn, xmpp.mid, xmpp.resource, del);
        await(del, 10000);
        // After the deletion device() returns null, because the list no longer holds the serial.
        assertNull(device(XMPP_ROBOT));
        xmpp.nickName = "Renamed robot";
        Answer<Object> add = new Answer<>();
        // Adds the device back with the edited nickName, so the name read afterwards shows that
        // the add used the object's fields.
        client.AddOneDevice(xmpp, true, add);
        await(add, 10000);
        assertEquals("Renamed robot", device(XMPP_ROBOT).nickName);
        Answer<Object> rename = new Answer<>();
        // Sets the original name back and checks that the list shows it.
        client.SetDeviceNick(xmpp.sn, xmpp.mid, nick, rename);
        await(rename, 10000);
        assertEquals(nick, device(XMPP_ROBOT).nickName);
    }

    @Test
    public void newestFirmwareIsFoundForTheRobotsVersion() throws Exception {
        EcoAllRobot robot = EcoRobotFactory.createEcoRobot(device(MQ_ROBOT), context);
        Answer<String> version = new Answer<>();
        // The current firmware version is read first because the newest version's changelog is
        // expected to quote it as "(you have X)".
        robot.GetVersion("FW", version);
        String current = await(version, 15000);
        Answer<NewVersionInfo> newest = new Answer<>();
        robot.GetNewestFwVersion(IOTLanguage.IOTCLIENT_LANG_ENGLISH, newest);
        NewVersionInfo info = await(newest, 15000);
        assertNotNull(info.version);
        assertTrue(info.changeLog, info.changeLog.contains("(you have " + current + ")"));
        robot.Destroy();
    }

    /**
     * Returns the unread share count, or -1 if the request failed; the one-element array lets the
     * anonymous listener hand a value back to the polling code.
     */
    private int unread() throws Exception {
        final Integer[] count = new Integer[1];
        client.NotifyGetUnReadedCount(IOTNotifyType.SHARE, new NotifyGetUnReadedCountListener() {
            @Override
            public void onUnReadCount(int c) {
                count[0] = c;
            }

            @Override
            public void onErr(int errId, String err) {
                count[0] = -1;
            }
        });
        waitFor(() -> count[0] != null, 10000);
        return count[0];
    }

    /** A share answer sent to this user shows as unread, is in the history (and passes whole as an extra) and reads as read once marked. */
    @Test
    public void shareAnswerNotificationIsUnreadUntilMarked() throws Exception {
        Answer<Object> reject = new Answer<>();
        // Rejects a share addressed to the signed-in user's own uid, which is expected to send
        // this user a share-answer notification.
        client.AcceptDeviceShare(false, session.uid, XMPP_ROBOT, "126", reject);
        await(reject, 10000);
        // unread() is called inside the wait, so each check sends a new count request until the
        // count reads 1.
        waitFor(() -> unread() == 1, 10000);
        final List<IOTNotify> history = new ArrayList<>();
        client.NotifyGetHistory("", "", 0, 0, IOTNotifyType.SHARE, 10, new NotifyGetHistoryListener() {
            @Override
            public void onResponseOK(List<IOTNotify> notifys) {
                history.addAll(notifys);
                // The trailing null marks that the callback ran, so the wait checks contains(null)
                // and still ends on an empty page.
                history.add(null);
            }

            @Override
            public void onResponseErr(int errId, String err) {
                history.add(null);
            }
        });
        waitFor(() -> history.contains(null), 10000);
        assertEquals("share_device_reject", history.get(0).templateName);
        assertEquals(false, history.get(0).readed);
        // passed whole as a serializable extra
        Parcel parcel = Parcel.obtain();
        // Writing the Intent to a Parcel and reading it back forces the extra through real Java
        // serialization, so every field of IOTNotify and its payload must be serializable.
        new Intent().putExtra("notify", history.get(0)).writeToParcel(parcel, 0);
        // The read position must go back to 0 before unmarshalling, or createFromParcel would
        // start at the end of the written data.
        parcel.setDataPosition(0);
        IOTNotify passed = (IOTNotify) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("notify");
        // The payload's SN is read from the copy that came back from the Parcel, not from the
        // original.
        assertEquals(XMPP_ROBOT, passed.payLoad.getString("SN"));
        final boolean[] marked = new boolean[1];
        client.NotifyMarkAsReaded(history.get(0).id, new NotifyMarkAsReadedListener() {
            @Override
            public void onMarkOK() {
                marked[0] = true;
            }

            @Override
            public void onMarkErr(int errId, String err) {
            }
        });
        waitFor(() -> marked[0], 10000);
        // The count is read once, right after the mark callback, and must already be 0.
        assertEquals(0, unread());
    }

    /** A provisioning that fails (no device center answers here) reaches the caller as a failure. */
    @Test
    public void failedAliProvisioningIsReportedAsAFailure() {
        final List<String> got = new ArrayList<>();
        // got is read right after the call with no wait, so the failure must reach the listener
        // before startAddDevice returns.
        new AliWifiConfigHandle(context).startAddDevice("pk", "home", "12345678", new IOTCommonListener<String>() {
            @Override
            public void onSuccess(String s) {
                got.add("success " + s);
            }

            @Override
            public void onFail(int errno, String error) {
                got.add("failure " + error);
            }
        });
        // Exactly one callback must come: no success first, and no second failure.
        assertEquals(1, got.size());
        assertTrue(got.get(0), got.get(0).startsWith("failure "));
    }

    /** Clean starts: the reply comes, the pushed CleanReport says cleaning, the next GetCleanState shows the auto clean. */
    private void cleanThenState(String sn) throws Exception {
        EcoAllRobot robot = EcoRobotFactory.createEcoRobot(device(sn), context);
        final CleanState[] report = new CleanState[1];
        robot.setListener(new EcoAllRobotListener() {
            @Override
            public void onCleanReport(CleanState state) {
                // Only reports with status CLEANNING are kept, so earlier reports of any other
                // status cannot end the wait.
                if (state.status == CleanStatus.CLEANNING) {
                    report[0] = state;
                }
            }
        });
        // For an ng-vendor robot the MQTT link must be up before the command, so the pushed report
        // has a connected link to arrive on.
        if (robot.getIotDeviceInfo().vendor == Vendor.ng) {
            waitFor(() -> MqttTool.getInstance().isConnected(), 10000);
        }
        Answer<Object> clean = new Answer<>();
        // The order is fixed: the start reply, then a pushed cleaning report, then the state
        // query, so GetCleanState sees the run that was started.
        robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, clean);
        await(clean, 15000);
        waitFor(() -> report[0] != null, 10000);
        Answer<CleanState> state = new Answer<>();
        robot.GetCleanState(state);
        CleanState s = await(state, 15000);
        assertEquals(CleanType.AUTO, s.type);
        Answer<Object> stop = new Answer<>();
        // Stops the run so the robot is idle again when the helper returns.
        robot.Clean(CleanType.STOP, CleanSpeed.STANDARD, CleanAction.STOP, stop);
        await(stop, 15000);
        robot.Destroy();
    }

    @Test
    public void xmppRobotCleansAndReportsCleaning() throws Exception {
        // The robot named XMPP_ROBOT (vendor legacy) skips the MQTT wait in the helper.
        cleanThenState(XMPP_ROBOT);
    }

    @Test
    public void mqRobotCleansAndReportsCleaning() throws Exception {
        // MQ_ROBOT is of vendor ng, so the helper first waits for the MQTT link.
        cleanThenState(MQ_ROBOT);
    }

    /** A finished cleaning is in the cloud's clean logs (log.do), adds to the clean sum and has its cleaned map. */
    @Test
    public void finishedCleaningIsLoggedSummedAndMapped() throws Exception {
        EcoAllRobot robot = EcoRobotFactory.createEcoRobot(device(MQ_ROBOT), context);
        Answer<CleanSum> sum = new Answer<>();
        robot.GetCleanSum(sum);
        // The clean count before the run is the baseline; one full start and stop must add exactly
        // one.
        int count = await(sum, 15000).count;
        Answer<Object> clean = new Answer<>();
        robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, clean);
        await(clean, 15000);
        // At least 1.5 s of wall time pass with the looper running, so the logged run lasts long
        // enough for LastSeconds >= 1.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until, 5000);
        Answer<Object> stop = new Answer<>();
        robot.Clean(CleanType.STOP, CleanSpeed.STANDARD, CleanAction.STOP, stop);
        await(stop, 15000);
        Answer<CleanSum> sumAfter = new Answer<>();
        robot.GetCleanSum(sumAfter);
        assertEquals(count + 1, await(sumAfter, 15000).count);
        final ArrayList<CleanLog> logs = new ArrayList<>();
        // Logs are fetched after the stop, and the first entry is taken as the run just finished.
        new CleanDataUtil(context).GetCleanedLogs(MQ_ROBOT, robot.getIotDeviceInfo().iotDeviceType, 0, 0, false, 5, new CleanedLogsListener() {
            @Override
            public void onResponse(ArrayList<CleanLog> cleanLogs) {
                logs.addAll(cleanLogs);
                // The trailing null marks that the callback ran, so the wait below can end.
                logs.add(null);
            }

            @Override
            public void onErr(int errCode, String message) {
                logs.add(null);
            }
        });
        waitFor(() -> logs.contains(null), 10000);
        CleanLog last = logs.get(0);
        assertEquals(CleanType.AUTO, last.cleanLogDetail.CleanType);
        assertTrue(last.cleanLogDetail.LastSeconds >= 1);
        final CleanedMap[] map = new CleanedMap[1];
        robot.GetCleanedMap(last.ts, new CleanedMapListener() {
            @Override
            public void onResponse(CleanedMap cleanedMap) {
                map[0] = cleanedMap;
            }

            @Override
            public void onErr(int errCode, String message) {
                // An error stores an empty CleanedMap so the wait ends on failure too.
                map[0] = new CleanedMap();
            }
        });
        waitFor(() -> map[0] != null, 10000);
        // The cell at [350][350] must read 2, the value the assertion message names as the wall of
        // the robot's flat.
        assertEquals("the wall of the robot's flat", 2, map[0].mapInfo.buffer[350][350]);
        assertTrue(map[0].traceInfo.points.size() > 0);
        robot.Destroy();
    }

    /** Purifying lowers the room's PM2.5 (air.do) and leaves a start and a finished purify log (log.do). */
    @Test
    public void purifierLowersPm25AndLogsThePurifying() throws Exception {
        EcoAllRobot robot = EcoRobotFactory.createEcoRobot(device(PURIFIER), context);
        IOTDeviceType type = robot.getIotDeviceInfo().iotDeviceType;
        Answer<Object> idle = new Answer<>();
        // Stopping first puts the purifier in a known idle state, so the PM2.5 baseline is not
        // taken in the middle of a run.
        robot.AirClean(CleanType.STOP, CleanSpeed.STANDARD, CleanAction.STOP, null, null, idle);
        await(idle, 15000);
        Answer<AirQuality> before = new Answer<>();
        robot.GetPM25(null, null, before);
        // The reading arrives as a String in PM and is parsed as a decimal int.
        int pmBefore = Integer.parseInt(await(before, 10000).PM);
        // Taken before the start command; the start-log query begins 1000 ms before it and the
        // finished-log query at it.
        long started = System.currentTimeMillis();
        Answer<Object> start = new Answer<>();
        robot.AirClean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, null, null, start);
        await(start, 15000);
        // At least 2.5 s of purifying pass before the second reading, which also lets the finished
        // log's LastSeconds reach 2.
        waitFor(() -> System.currentTimeMillis() > started + 2500, 5000);
        Answer<AirQuality> after = new Answer<>();
        robot.GetPM25(null, null, after);
        int pmAfter = Integer.parseInt(await(after, 10000).PM);
        // Either PM2.5 fell or it reads exactly 10: 35 -> 20 and 10 -> 10 pass, 35 -> 35 fails.
        assertTrue(pmBefore + " -> " + pmAfter, pmAfter < pmBefore || pmAfter == 10);
        Answer<Object> stop = new Answer<>();
        robot.AirClean(CleanType.STOP, CleanSpeed.STANDARD, CleanAction.STOP, null, null, stop);
        await(stop, 15000);
        final List<PurifyLog> logs = new ArrayList<>();
        PurifyLogsListener listener = new PurifyLogsListener() {
            @Override
            public void onResponse(ArrayList<PurifyLog> purifyLogs) {
                // Each callback adds exactly one entry (an empty PurifyLog for an empty page or an
                // error), so the size checks count answers.
                logs.add(purifyLogs.isEmpty() ? new PurifyLog() : purifyLogs.get(0));
            }

            @Override
            public void onErr(int errNO, String errStr) {
                logs.add(new PurifyLog());
            }
        };
        robot.GetPurifyStartLogs(PURIFIER, type, started - 1000, 0, false, 1, listener);
        waitFor(() -> logs.size() == 1, 10000);
        // The second query starts only after the first one has answered, so index 0 holds the
        // start log and index 1 the finished log.
        robot.GetPurifyFinishedLogs(PURIFIER, type, started, 0, false, 1, listener);
        waitFor(() -> logs.size() == 2, 10000);
        assertEquals("StartPurify", logs.get(0).key);
        assertEquals("PurifyFinished", logs.get(1).key);
        assertTrue(logs.get(1).purifyLogDetail.LastSeconds >= 2);
        robot.Destroy();
    }

    /** A started firmware update reads as downloading; when it ends the robot's listener gets the new version. */
    @Test
    public void firmwareUpdateStatusFollowsTheUpdate() throws Exception {
        EcoAllRobot robot = EcoRobotFactory.createEcoRobot(device(MQ_ROBOT), context);
        final String[] newVersion = new String[1];
        robot.setListener(new EcoAllRobotListener() {
            @Override
            public void onUpdateResult(int value, String oldVersion, String version) {
                // Callbacks with value 0 and an empty version are skipped; the first with a
                // nonzero value or a version is kept as "value version".
                if (value != 0 || !version.isEmpty()) {
                    newVersion[0] = value + " " + version;
                }
            }
        });
        // The MQTT link must be connected before the update starts, so the final update result has
        // a link to arrive on.
        waitFor(() -> MqttTool.getInstance().isConnected(), 10000);
        Answer<Object> update = new Answer<>();
        robot.StartFirmwareUpdate(update);
        await(update, 15000);
        Answer<UpdateStatus> status = new Answer<>();
        robot.GetUpdateStatus(status);
        // Read right after the start reply, the status must already be DOWNLOADING.
        assertEquals(UpgradeStatus.DOWNLOADING, await(status, 15000).upgradeStatus);
        // Gives the update up to 40 s to finish and reach the listener.
        waitFor(() -> newVersion[0] != null, 40000);
        assertEquals("the version the cloud offers", "0 1.1.0", newVersion[0]);
        robot.Destroy();
    }

    @Test
    public void commandToOfflineRobotTimesOut() throws Exception {
        // Keeps a real robot's info and changes only the serial, so type and vendor stay valid
        // while no robot answers.
        IOTDeviceInfo gone = device(XMPP_ROBOT);
        gone.sn = "E0000126999999";
        EcoAllRobot robot = EcoRobotFactory.createEcoRobot(gone, context);
        assertNotNull(robot);
        // The current connection object is kept so a restarted link can be told apart by identity.
        Object link = XmppTool.getInstance().getCon();
        Answer<Object> clean = new Answer<>();
        robot.Clean(CleanType.AUTO, CleanSpeed.STANDARD, CleanAction.START, clean);
        waitFor(clean::done, 20000);
        // The error number must be exactly ErrCode.ctlSendTimeout, not any other failure.
        assertEquals(Integer.valueOf(ErrCode.ctlSendTimeout), clean.errno);
        // the timeout to a robot not online restarts the XMPP link (IotService.startConn on a thread): it is up again
        waitFor(() -> XmppTool.getInstance().getCon() != link && XmppTool.getInstance().isLine(), 15000);
        robot.Destroy();
    }

    /** a robot heard from before the first ping (the screen's first queries answered) that then answers no ping is
        offline at the next ping */
    @Test
    public void robotThatFallsSilentAfterReportingIsOffline() throws Exception {
        IOTDeviceInfo gone = device(XMPP_ROBOT);
        gone.sn = "E0000126999999";
        IQ report = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns=\"com:ctl\"><ctl td=\"BatteryInfo\"><battery power=\"80\"/></ctl></query>";
            }
        };
        // Type SET routes the packet through onSetMsg, like a report the robot pushes.
        report.setType(IQ.Type.SET);
        IOTXmppDevice device = new IOTXmppDevice(client, gone, context);
        // The sender is the device's own id, so the report counts as coming from this robot.
        report.setFrom(device.getDeviceId());
        // Handing the IQ straight to the device's receive listener makes the robot count as heard
        // from before any ping.
        device.getRmsgRecevieListener().onSetMsg(report.getPacketID(), report);
        final boolean[] offline = new boolean[1];
        // The listener is set after the report, so only the later offline event reaches it.
        device.SetListener(new DeviceListener() {
            @Override
            public void offLine() {
                offline[0] = true;
            }
        });
        // the first tick, 50 ms on, clears the mark and pings; the stand-in answers 404, and the next tick runs now
        waitFor(() -> !device.GetDeviceStatus(), 100000);
        // run() is called on the test thread instead of waiting for the timer's next tick.
        device.pingTimerTask.run();
        waitFor(() -> offline[0], 5000);
        device.Destroy();
    }
}
