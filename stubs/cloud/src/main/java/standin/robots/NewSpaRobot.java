// Stand-in for a new random-path robot in pairing mode, the robot's side of lib_iot_client's smart config SPA
// (SmartConfigerManagerV2, e.g. DM80i, Slim, DN622): it answers the LAN discovery GetDeviceInfo (UDP 1900) with its jid
// and verify key "1" while unpaired, takes SetSlkParam (UDP 3232) with the user and cloud address, reboots onto the
// home network and then answers that account's GetDeviceInfo with key "0", now online on the cloud (another account
// still finds it unpaired). The app reaches these peers only through the iot.lan.host setting (127.0.0.1);
// datagrams are a 4-byte header and the XML. Until paired the robot is offline.
package standin.robots;

public class NewSpaRobot extends RandomPathRobot {
    protected volatile String user;     // the account that paired it (SetSlkParam user)

    public NewSpaRobot(String sn, String cls) {
        super(sn, cls);
        online = false;
        lanPeer(1900, "pairing-", (len, xml) -> onLan(xml));
        lanPeer(3232, "pairing-", (len, xml) -> onLan(xml));
    }

    /** one LAN request (the XML after the header), the reply XML or null */
    protected synchronized String onLan(String xml) {
        if (xml.contains("GetDeviceInfo")) {
            boolean paired = online && user != null && xml.contains("from='" + user + "'");   // paired to the asking account
            return "<ctl td=\"DeviceInfo\" c=\"s\"><wd>" + (paired ? "0" : "1") + "</wd><MID>" + jid() + "</MID><class>" + cls + "</class></ctl>";
        }
        if (xml.contains("SetSlkParam")) {
            int i = xml.indexOf("user='");
            if (i < 0) return "<ctl td=\"SetSlkParamFail\" errno=\"3\"/>";
            user = xml.substring(i + 6, xml.indexOf('\'', i + 6));
            online = true;      // it reboots onto the home network and the cloud (SlkRbt only hurries that)
            System.out.println("[standin] " + sn + " paired by " + user);
            return "<ctl td=\"SetSlkParamOK\"/>";
        }
        return null;
    }
}
