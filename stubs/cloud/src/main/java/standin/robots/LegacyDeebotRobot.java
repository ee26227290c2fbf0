// Stand-in for the older XMPP cleaners (class 107 DM88, 121 DM87) driven by the app's manager.device.DeebotManager.
// Same state as XmppCleanerRobot, but in that manager's dialect: queries are answered by their report td without
// ret (BatteryInfo, CleanReport, ChargeState, version, Sched2, Log, LifeSpan), commands by ret="ok"/"fail" plus the
// report they cause; GetMapInfo2 pushes the cleaned cells of the robot's random path as 16 Map2 tiles (60x60 cells,
// 2 bits each, hex, in two halves) and the work time and area as ClearMiddleOk (two digits at least, as the app
// drops one leading zero).
package standin.robots;

import java.util.Random;
import org.w3c.dom.Element;
import standin.Xml;

public class LegacyDeebotRobot extends RandomPathRobot {
    protected final boolean[][] cleaned = new boolean[240][240];
    protected int px = 120, py = 120, pathSteps;
    protected final Random rnd = new Random(7);
    protected String workMode = "S";

    public LegacyDeebotRobot(String sn, String cls) {
        super(sn, cls);
        fw = "0.0.15";
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        updateBattery();
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        switch (td) {
            case "GetBatteryInfo":
                return "<ctl td=\"BatteryInfo\"><battery power=\"" + (int) battery + "\"/></ctl>";
            case "GetCleanState":
                return "<ctl td=\"CleanReport\">" + legacyClean() + "</ctl>";
            case "GetChargeState":
                return "<ctl td=\"ChargeState\"><charge type=\"" + charge + "\"/></ctl>";
            case "GetVersion":
                return "<ctl td=\"version\"><ver name=\"FW\">" + fw + "</ver></ctl>";
            case "GetSched":
                return schedXml().replace("<ctl ret=\"ok\">", "<ctl td=\"Sched2\">");
            case "GetLifeSpan": {
                String type = ctl.getAttribute("type").trim();
                Integer left = lifeSpan.get(type);
                return left == null ? fail(3) : "<ctl td=\"LifeSpan\" type=\"" + type + "\" val=\"" + left + "\" total=\"100\"/>";
            }
            case "GetLog": {
                if (events.isEmpty()) return "<ctl td=\"Log\"/>";
                for (int i = events.size() - 2; i >= 0; i--) push(logXml(events.get(i)));
                return logXml(events.get(events.size() - 1));
            }
            case "GetWorkMode":
                return "<ctl ret=\"ok\" WorkMode=\"" + workMode + "\"/>";
            case "SetWorkMode":
                if (c == null || c.getAttribute("Mode").isEmpty()) return fail(3);
                workMode = c.getAttribute("Mode");
                return ok();
            case "ModSched2": {
                Element s = c == null ? null : Xml.child(c, "s");
                if (s == null || !scheds.containsKey(c.getAttribute("name"))) return fail(3);
                String[] hm = s.getAttribute("t").split(":");
                scheds.remove(c.getAttribute("name"));
                scheds.put(s.getAttribute("n"), new String[]{s.getAttribute("o"), String.valueOf(Integer.parseInt(hm[0])),
                        String.valueOf(Integer.parseInt(hm[1])), s.getAttribute("r"), "auto"});
                return ok();
            }
            case "GetMapInfo2":
                pushMap();
                return null;
            case "Map":
            case "SetLbSvr":
            case "LbSvr":
                return ok();
            case "Clean":
            case "Charge": {
                String reply = super.onCtl(ctl);   // RandomPathRobot logs the start or stop (events 7, 8)
                if (reply.contains("ret=\"fail\"")) return reply;
                push("Clean".equals(td) ? "<ctl td=\"CleanReport\">" + legacyClean() + "</ctl>" : "<ctl td=\"ChargeState\"><charge type=\"" + charge + "\"/></ctl>");
                return ok();
            }
            default:
                return super.onCtl(ctl);
        }
    }

    protected String legacyClean() {
        return "<clean type=\"" + ("s".equals(st) ? cleanType : "stop") + "\" speed=\"" + speed + "\"/>";
    }

    protected String logXml(long[] e) {
        return "<ctl td=\"Log\" time=\"" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(e[1] * 1000)) + "\" evt=\"" + e[0] + "\"/>";
    }

    /** walks the random path for the time cleaned so far, then pushes the map and the work time and area */
    protected void pushMap() {
        long secs = cleanedSecs();
        for (; pathSteps < secs * 4; pathSteps++) {
            int d = rnd.nextInt(4);
            px = Math.max(60, Math.min(179, px + (d == 0 ? 1 : d == 1 ? -1 : 0)));
            py = Math.max(60, Math.min(179, py + (d == 2 ? 1 : d == 3 ? -1 : 0)));
            cleaned[py][px] = true;
        }
        int area = 0;
        for (int seq = 0; seq < 16; seq++) {
            StringBuilder bits = new StringBuilder();
            for (int i = 0; i < 60; i++)
                for (int j = 0; j < 60; j++) {
                    boolean on = cleaned[(seq / 4) * 60 + i][(seq % 4) * 60 + j];
                    if (on) area++;
                    bits.append(on ? "01" : "00");
                }
            StringBuilder hex = new StringBuilder();
            for (int k = 0; k < bits.length(); k += 4) hex.append(Integer.toHexString(Integer.parseInt(bits.substring(k, k + 4), 2)));
            push("<ctl td=\"Map2\" seq=\"" + seq + "\" indxe=\"01\" m=\"" + hex.substring(0, hex.length() / 2) + "\"/>");
            push("<ctl td=\"Map2\" seq=\"" + seq + "\" indxe=\"02\" m=\"" + hex.substring(hex.length() / 2) + "\"/>");
        }
        push("<ctl td=\"ClearMiddleOk\" worktime=\"" + String.format("%02d", secs / 60) + "\" Area=\"" + String.format("%02d", area / 100) + "\"/>");
    }
}
