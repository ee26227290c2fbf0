// Stand-in for the random-path cleaners of the randomdeebot screens (classes 123 Slim, 125 DM80i, 140 Slim Neo,
// 141 DM81Pro, 142 Mini2, 126 DN622, 155 DN79S, 165 DN79T) on XMPP. They speak the ctl set of lib_iot_client's
// EcoRobotProtocol2 / DN79SProtocol, which XmppCleanerRobot answers; this robot adds manual driving (Move) and
// its event log (GetLog / GetLogs): a move interrupts a cleaning and shows in the next clean report. At 20 % battery
// it does not start a clean, and a running clean ends with a trip to the dock for the low battery.
package standin.robots;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import org.w3c.dom.Element;
import standin.Xml;

public class RandomPathRobot extends XmppCleanerRobot {
    protected String move = "stop";
    protected final List<long[]> events = new ArrayList<>();   // LogEvent value, time (s)

    public RandomPathRobot(String sn, String cls) {
        super(sn, cls);
        timer.scheduleAtFixedRate(() -> {      // it reports its battery as it changes; at 20 % it ends its clean and heads for the dock
            synchronized (this) {
                updateBattery();
                if ((int) battery != reported) push("<ctl td=\"BatteryInfo\"><battery power=\"" + (reported = (int) battery) + "\"/></ctl>");
                if ("s".equals(st) && (int) battery <= LOW_BATTERY) lowBatteryToDock();
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    private int reported = -1;

    static final int LOW_BATTERY = 20;

    /** a clean is not started at 20 % or less: off the dock the robot heads for it */
    @Override
    protected String clean(Element c) {
        String act = c.getAttribute("act");
        boolean start = !"stop".equals(c.getAttribute("type")) && !"h".equals(act) && !"p".equals(act) && !"r".equals(act);
        if (!start || (int) battery > LOW_BATTERY) return super.clean(c);
        if (!"SlotCharging".equals(charge) && !"Going".equals(charge)) lowBatteryToDock();
        return fail(1);
    }

    /** the trip to the dock for a low battery (ChargeState reason r), from wherever the robot ran low: 20 s */
    protected void lowBatteryToDock() {
        stopCleaning("a");
        push("<ctl td=\"CleanReport\">" + cleanXml() + "</ctl>");
        charge = "Going";
        push("<ctl td=\"ChargeState\"><charge type=\"Going\" r=\"r\"/></ctl>");
        timer.schedule(() -> {
            synchronized (this) {
                if ("Going".equals(charge)) setCharge("SlotCharging");
            }
        }, 20, TimeUnit.SECONDS);
    }

    /** a set-up peer of a new robot on the loopback UDP port (thread name + sn + port): each datagram's length and its
        XML after the 4-byte header ("" when shorter) go to onPacket, whose reply XML, if any, goes back after 4 bytes */
    protected void lanPeer(int port, String name, BiFunction<Integer, String, String> onPacket) {
        Thread t = new Thread(() -> {
            try (DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))) {
                byte[] buf = new byte[2048];
                while (true) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    String reply = onPacket.apply(p.getLength(), p.getLength() > 4 ? new String(buf, 4, p.getLength() - 4, StandardCharsets.UTF_8) : "");
                    if (reply == null) continue;
                    byte[] out = ("    " + reply).getBytes(StandardCharsets.UTF_8);
                    s.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
                }
            } catch (Exception e) {
                System.out.println("[standin] " + sn + " LAN peer on " + port + " stopped: " + e);
            }
        }, name + sn + "-" + port);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        switch (td) {
            case "Move": {
                Element m = Xml.child(ctl, "move");
                move = m == null ? "stop" : m.getAttribute("action");
                if (!"stop".equals(move) && ("s".equals(st) || "p".equals(st))) {
                    stopCleaning("a");
                    push("<ctl td=\"CleanReport\">" + cleanXml() + "</ctl>");
                }
                if (!"stop".equals(move) && !"Idle".equals(charge)) setCharge("Idle");
                return ok();
            }
            case "GetLog":
            case "GetLogs": {
                int count = ctl.hasAttribute("count") ? Integer.parseInt(ctl.getAttribute("count")) : events.size();
                StringBuilder sb = new StringBuilder("<ctl ret=\"ok\">");
                for (int i = events.size() - 1; i >= 0 && count-- > 0; i--)
                    sb.append("<l evt=\"").append(events.get(i)[0]).append("\" t=\"").append(events.get(i)[1]).append("\"/>");
                return sb.append("</ctl>").toString();
            }
            default: {
                String before = st;
                String reply = super.onCtl(ctl);
                if (!before.equals(st)) events.add(new long[]{"s".equals(st) ? 7 : 8, System.currentTimeMillis() / 1000});
                return reply;
            }
        }
    }
}
