// Stand-in for the robots' side of smart config on the LAN (SPA/SCM/APM types): a robot waiting to be set up answers
// GetDeviceInfo on UDP 1900 and takes SetSlkParam/SlkRbt on UDP 3232, then joins the user's cloud account.
// Packets are a 4-byte header ('B', 0xA4, 'Y', crc8) and the XML text. The app reaches it through -Diot.lan.host.
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Element;

final class LanPeer {
    private static final Map<String, String[]> pairing = new HashMap<>();   // uid -> {sn, "1" waiting | "0" joined}

    private LanPeer() {
    }

    static void start() throws Exception {
        serve(new DatagramSocket(1900));
        serve(new DatagramSocket(3232));
    }

    private static void serve(DatagramSocket s) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (true) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    if (p.getLength() <= 4) continue;
                    String text = new String(buf, 4, p.getLength() - 4, StandardCharsets.UTF_8);
                    String reply = answer(s.getLocalPort(), text);
                    System.out.println("[lan] " + s.getLocalPort() + " " + text + " -> " + reply);
                    if (reply == null) continue;
                    byte[] data = reply.getBytes(StandardCharsets.UTF_8), out = new byte[data.length + 4];
                    out[0] = 'B';
                    out[1] = (byte) 0xA4;
                    out[2] = 'Y';
                    System.arraycopy(data, 0, out, 4, data.length);
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "lan-" + s.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private static synchronized String answer(int port, String text) {
        Element root = Xml.parse(text);
        if (root == null) return null;
        Element ctl = "ctl".equals(root.getTagName()) ? root : Xml.child(root, "ctl");
        if (ctl == null) return null;
        String td = ctl.getAttribute("td");
        if (port == 1900 && "GetDeviceInfo".equals(td)) {
            String uid = root.getAttribute("from").split("@")[0];
            String[] p = pairing.get(uid);
            SimRobot r = p == null ? candidate(uid) : Cloud.robot(p[0]);
            if (r == null) return null;
            if (p == null) pairing.put(uid, p = new String[]{r.sn, "1"});
            return "<ctl td=\"DeviceInfo\" c=\"s\"><MID>" + r.jid() + "</MID><class>" + r.cls + "</class><wd>" + p[1] + "</wd></ctl>";
        }
        String uid = ctl.getAttribute("user").split("@")[0];
        if ("SetSlkParam".equals(td)) {
            if (!pairing.containsKey(uid)) return "<ctl td=\"SetSlkParamFail\" errno=\"3\"/>";
            pairing.get(uid)[1] = "s";     // settings taken; joins the router at SlkRbt
            return "<ctl td=\"SetSlkParamOK\"/>";
        }
        if ("SlkRbt".equals(td)) {
            for (String[] p : pairing.values()) if ("s".equals(p[1])) p[1] = "0";
            return "<ctl td=\"SlkRbtOK\"/>";
        }
        return null;
    }

    /** the robot waiting to be set up: an XMPP robot the user does not have yet, else the first XMPP robot */
    private static SimRobot candidate(String uid) {
        SimRobot first = null;
        for (SimRobot r : Cloud.robots.values()) {
            if (r.isMq()) continue;
            if (first == null) first = r;
            if (!Cloud.devices(uid).contains(r.sn.toLowerCase())) return r;
        }
        return first;
    }
}
