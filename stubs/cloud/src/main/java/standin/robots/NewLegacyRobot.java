// Stand-in for a new older XMPP cleaner (DM88) in set-up mode, the robot's side of the older smart config
// (manager.wifi.SmartConfigerManager over smartconfiger.SmartConfiger; the IoT library's SCM0 is the same protocol).
// It reads the zero-filled UDP datagrams the app sends to port 3323, whose lengths carry the data: a group is framed
// by the lengths 376,377,379,382 and 382,379,377,376, each byte b is the length 0x78 + b, then comes one length for the
// CRC-8 (polynomial 7) of the bytes, and a group's bytes end in the group count and its index. The groups joined are
// "ssid\npassword\n" and the 2-byte verify key. With them the robot joins the home network and the cloud, and answers
// the LAN scan (UDP 2375, GetDeviceInfo) with its jid, class and the key in hex. The first account that sends AddUser
// after a set-up becomes its user; another account's AddUser gets errno 5. The app reaches these ports only through
// the iot.lan.host setting (127.0.0.1); datagrams of the scan are a 4-byte header and the XML. The robot is in no
// account's list until an account adds it (set_private_data). It joins a network only with its password (wifi.txt).
package standin.robots;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import standin.Cloud;

public class NewLegacyRobot extends LegacyDeebotRobot implements Cloud.Unlisted {
    private static final int[] HEAD = {376, 377, 379, 382};
    private final List<Integer> frame = new ArrayList<>();
    private boolean inFrame;
    private int head;                   // lengths of HEAD seen in a row
    private byte[][] groups = new byte[0][];
    private volatile String key;        // verify key of the last set-up, hex
    private String user;                // jid of the account that added it

    public NewLegacyRobot(String sn, String cls) {
        super(sn, cls);
        online = false;
        lanPeer(3323, "setup-", (len, xml) -> {
            onLength(len);
            return null;
        });
        lanPeer(2375, "setup-", (len, xml) -> !xml.contains("GetDeviceInfo") || key == null ? null   // not on the home network yet
                : "<ctl td=\"DeviceInfo\"><wd>" + key + "</wd><MID>" + jid() + "</MID><class>" + cls + "</class></ctl>");
    }

    private synchronized void onLength(int len) {
        head = len == HEAD[head] ? head + 1 : len == HEAD[0] ? 1 : 0;
        if (head == HEAD.length) {
            head = 0;
            inFrame = true;
            frame.clear();
        } else if (inFrame && len > 375) {
            inFrame = false;
            if (len == 382) onGroup();
        } else if (inFrame) {
            frame.add(len);
        }
    }

    /** one framed group: its bytes, then its CRC */
    private void onGroup() {
        int n = frame.size() - 1;
        if (n < 3) return;
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (frame.get(i) - 0x78);
        if (ApDR930Robot.crc8(b, 0) != (byte) (frame.get(n) - 0x78)) return;
        int count = b[n - 2] & 0xff, index = b[n - 1] & 0xff;
        if (index >= count) return;
        if (groups.length != count) groups = new byte[count][];
        groups[index] = java.util.Arrays.copyOf(b, n - 2);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] g : groups) {
            if (g == null) return;
            all.write(g, 0, g.length);
        }
        groups = new byte[0][];
        byte[] m = all.toByteArray();
        String text = new String(m, 0, Math.max(0, m.length - 2), StandardCharsets.UTF_8);
        int nl = text.indexOf('\n');
        if (m.length < 4 || nl < 1 || !text.endsWith("\n")) return;
        String k = String.format("%02x%02x", m[m.length - 2] & 0xff, m[m.length - 1] & 0xff);
        String[] network = text.split("\n", -1);
        if (!Cloud.wifi(network[0], network[1])) {
            System.out.println("[standin] " + sn + " cannot join network " + network[0] + ": wrong password");
            return;
        }
        if (!k.equals(key)) {
            user = null;   // set up anew: the next account to add it becomes its user
            System.out.println("[standin] " + sn + " joins network " + text.substring(0, nl) + " (key " + k + ")");
        }
        key = k;
        online = true;
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        switch (ctl.getAttribute("td")) {
            case "AddUser":
                if (user != null && !user.equals(ctl.getAttribute("jid"))) return "<ctl td=\"error\" errno=\"5\"/>";
                user = ctl.getAttribute("jid");
                return ok();
            case "SetAC":
            case "SetAccessControl":
                return user == null || (ctl.hasAttribute("jid") && !user.equals(ctl.getAttribute("jid"))) ? fail(5) : ok();
            default:
                return super.onCtl(ctl);
        }
    }
}
