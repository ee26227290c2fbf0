// Stand-in for a new random-path robot in pairing mode, the robot's side of lib_iot_client's smart config SPA
// (SmartConfigerManagerV2, e.g. DM80i, Slim, DN622): it answers the LAN discovery GetDeviceInfo (UDP 1900) with its jid
// and verify key "1" while unpaired, takes SetSlkParam (UDP 3232) with the user and cloud address, reboots onto the
// home network and then answers that account's GetDeviceInfo with key "0", now online on the cloud (another account
// still finds it unpaired). The app reaches these peers only through the iot.lan.host setting (127.0.0.1);
// datagrams are a 4-byte header and the XML. Until paired the robot is offline, and in no account's list until an
// account adds it (AddOneDevice). It is on the home network (and answers
// the discovery) once the app's touch-style smart config (EsptouchTask: UDP datagram lengths to port 7001) gave it a
// network and that network's password (wifi.txt), or SetSlkParam did (ssid, psk).
package standin.robots;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import standin.Cloud;

public class NewSpaRobot extends RandomPathRobot implements Cloud.Unlisted {
    protected volatile String user;     // the account that paired it (SetSlkParam user)
    protected volatile boolean onHome;  // joined the home network
    private final int[] lengths = new int[2];
    private byte[] touch = new byte[0];   // the smart-config data bytes heard so far, by index
    private boolean[] heard = new boolean[0];

    public NewSpaRobot(String sn, String cls) {
        super(sn, cls);
        online = false;
        lanPeer(1900, "pairing-", (len, xml) -> onLan(xml));
        lanPeer(3232, "pairing-", (len, xml) -> onLan(xml));
        lanPeer(7001, "touch-", (len, xml) -> {
            onTouchLength(len);
            return null;
        });
    }

    /** a datagram length of the touch-style smart config: byte i of the data comes as the lengths 40 + (crcHigh, dataHigh),
        40 + 0x100 + i, 40 + (crcLow, dataLow); the data is its length, the password's, the ssid's, password, ssid, bssid */
    protected synchronized void onTouchLength(int len) {
        int a = lengths[0] - 40, i = lengths[1] - 40 - 0x100, c = len - 40;
        lengths[0] = lengths[1];
        lengths[1] = len;
        if (i < 0 || i > 0xff || a < 0 || a > 0xff || c < 0 || c > 0xff) return;
        int value = (a & 0xf) << 4 | (c & 0xf);
        if ((a & 0xf0 | c >> 4) != crc8(value, i)) return;
        if (i >= touch.length) {
            touch = Arrays.copyOf(touch, i + 1);
            heard = Arrays.copyOf(heard, i + 1);
        }
        touch[i] = (byte) value;
        heard[i] = true;
        int total = touch[0] & 0xff;
        if (!heard[0] || touch.length < total || total < 3) return;
        for (int k = 0; k < total; k++) if (!heard[k]) return;
        int pwdLen = touch[1] & 0xff, ssidLen = touch[2] & 0xff;
        if (3 + pwdLen + ssidLen > total) return;
        String pwd = new String(touch, 3, pwdLen, StandardCharsets.UTF_8), ssid = new String(touch, 3 + pwdLen, ssidLen, StandardCharsets.UTF_8);
        touch = new byte[0];
        heard = new boolean[0];
        joinNetwork(ssid, pwd);
    }

    private void joinNetwork(String ssid, String pwd) {
        boolean joins = Cloud.wifi(ssid, pwd);
        if (joins != onHome) System.out.println("[standin] " + sn + (joins ? " joins network " : " cannot join network ") + ssid);
        onHome = joins;
    }

    static int crc8(int value, int index) {
        int crc = 0;
        for (int v : new int[]{value, index}) {
            crc ^= v;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xff : crc << 1 & 0xff;
        }
        return crc;
    }

    /** one LAN request (the XML after the header), the reply XML or null */
    protected synchronized String onLan(String xml) {
        if (xml.contains("SetSlkParam") && xml.contains("psk='")) joinNetwork(attr(xml, "ssid"), attr(xml, "psk"));
        if (!onHome) return null;
        if (xml.contains("GetDeviceInfo")) {
            boolean paired = online && user != null && xml.contains("from='" + user + "'");   // paired to the asking account
            return "<ctl td=\"DeviceInfo\" c=\"s\"><wd>" + (paired ? "0" : "1") + "</wd><MID>" + jid() + "</MID><class>" + cls + "</class></ctl>";
        }
        if (xml.contains("SetSlkParam")) {
            int i = xml.indexOf("user='");
            if (i < 0) return "<ctl td=\"SetSlkParamFail\" errno=\"3\"/>";
            user = attr(xml, "user");
            online = true;      // it reboots onto the home network and the cloud (SlkRbt only hurries that)
            System.out.println("[standin] " + sn + " paired by " + user);
            return "<ctl td=\"SetSlkParamOK\"/>";
        }
        return null;
    }

    private static String attr(String xml, String name) {
        int i = xml.indexOf(name + "='") + name.length() + 2;
        return xml.substring(i, xml.indexOf('\'', i));
    }
}
