// Stand-in for a new DR930 in AP set-up mode: in no account's list and off the cloud until the app gives it the home
// network. Its AP peer reads, on UDP port 9876 (the port SmartConfigerManagerV3 passes to the smartconfig library;
// stubs/robolectric/standin/smartconfig), datagrams of JSON {"ssid","password","flag","cmd","data"} whose data is the
// app's base64 config buffer (0x42 0xa4 0x59, CRC-8 of the payload, then <ctl td='SetSlkParam' user=.. lb=..>). A valid
// one brings the robot onto the cloud (it answers GetWKVer, the app's ping, and its DR930 ctl set) and the peer answers
// with the device JSON {SN, DEV_TYPE, DEV_ID, DEV_CLASS, SET_SLK_RET {result, err_code, error}}; the app then adds it.
// With another password than the network's (wifi.txt) the robot cannot join it and stays off the cloud.
package standin.robots;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.w3c.dom.Element;
import standin.Cloud;
import standin.Xml;

public class ApDR930Robot extends DR930Robot implements Cloud.Unlisted {
    static final int AP_PORT = 9876;

    public ApDR930Robot(String sn, String cls) {
        super(sn, cls);
        online = false;
        Thread peer = new Thread(this::serveAp, "dr930-ap-peer");
        peer.setDaemon(true);
        peer.start();
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        if ("GetWKVer".equals(ctl.getAttribute("td"))) return "<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"wk\">1.0</ver></ctl>";
        return super.onCtl(ctl);
    }

    void serveAp() {
        try (DatagramSocket socket = new DatagramSocket(AP_PORT)) {
            byte[] buf = new byte[4096];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                byte[] answer = apConfig(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** the app's settings: with a network and a valid SetSlkParam for a user the robot joins the cloud */
    String apConfig(String message) {
        JsonObject ret = new JsonObject();
        try {
            JsonObject m = JsonParser.parseString(message).getAsJsonObject();
            byte[] data = Base64.getDecoder().decode(m.get("data").getAsString());
            Element ctl = data.length > 4 && data[0] == 0x42 && data[1] == (byte) 0xa4 && data[2] == 0x59 && data[3] == crc8(data, 4)
                    ? Xml.parse(new String(data, 4, data.length - 4, StandardCharsets.UTF_8)) : null;
            if (ctl == null || !"SetSlkParam".equals(ctl.getAttribute("td")) || ctl.getAttribute("user").isEmpty()
                    || m.get("ssid").getAsString().isEmpty()) throw new IllegalArgumentException("bad settings");
            online = Cloud.wifi(m.get("ssid").getAsString(), m.get("password").getAsString());   // else it cannot join the network
            ret.addProperty("result", "ok");
        } catch (Exception e) {
            ret.addProperty("result", "fail");
            ret.addProperty("err_code", 3);
            ret.addProperty("error", e.getMessage());
        }
        JsonObject o = new JsonObject();
        o.addProperty("SN", sn);
        o.addProperty("DEV_TYPE", cls + ".ecorobot.net");
        o.addProperty("DEV_ID", "atom");
        o.addProperty("DEV_CLASS", cls);
        o.add("SET_SLK_RET", ret);
        return o.toString();
    }

    /** CRC-8, polynomial 0x07, of data[from..] */
    static byte crc8(byte[] data, int from) {
        int crc = 0;
        for (int i = from; i < data.length; i++) {
            crc ^= data[i] & 0xff;
            for (int b = 0; b < 8; b++) crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xff : crc << 1 & 0xff;
        }
        return (byte) crc;
    }
}
