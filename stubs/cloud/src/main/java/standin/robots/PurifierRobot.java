// Stand-in for an MQ air-purifier robot (AA30/A680 family, e.g. class oxandq) speaking EcoRobotAirCleanProtocol:
// AirClean starts/stops purifying, the room's PM2.5 falls while it purifies and rises slowly while it idles;
// purify sessions go to log.do (StartPurify / PurifyFinished) and the reading to air.do GetPM25.
package standin.robots;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;
import standin.Xml;

public class PurifierRobot extends MqCleanerRobot {
    protected double pm = 85;
    protected long pmAt = System.currentTimeMillis();
    protected final List<long[]> pmHistory = new ArrayList<>();   // time (s), pm

    public PurifierRobot(String sn, String cls) {
        super(sn, cls);
        lifeSpan.clear();
        lifeSpan.put("AirFilter", 100);
    }

    @Override
    public String onCtl(Element ctl) {
        updatePm();
        String td = ctl.getAttribute("td");
        switch (td) {
            case "AirClean": {
                boolean was = "s".equals(st);
                String reply = clean(Xml.child(ctl, null) == null ? ctl : Xml.child(ctl, null));
                boolean now = "s".equals(st);
                if (!was && now) log("StartPurify", "a,a," + level() + ",0");
                return reply;
            }
            case "GetAirCleanState":
                return "<ctl ret=\"ok\">" + cleanXml().replace("<clean ", "<airClean ") + "</ctl>";
            case "GetAirQuality":
                return "<ctl ret=\"ok\">" + quality() + "</ctl>";
            case "GetAirQualityLogs": {
                int c = ctl.hasAttribute("c") ? Integer.parseInt(ctl.getAttribute("c")) : pmHistory.size();
                StringBuilder sb = new StringBuilder("<ctl ret=\"ok\">");
                for (int i = pmHistory.size() - 1; i >= 0 && c-- > 0; i--) {
                    long v = pmHistory.get(i)[1];
                    sb.append("<aq t=\"").append(pmHistory.get(i)[0]).append("\" val=\"").append(level(v)).append("\" PM=\"").append(v).append("\" gas=\"0\"/>");
                }
                return sb.append("</ctl>").toString();
            }
            case "GetAirCleanSpeed":
                return "<ctl ret=\"ok\" speed=\"" + speed + "\"/>";
            case "SetAirCleanSpeed":
                speed = ctl.getAttribute("speed");
                return ok();
            case "GetAirCleanSum":
                ctl.setAttribute("td", "GetCleanSum");
                return super.onCtl(ctl);
            case "GetAirCleanLogs":
                ctl.setAttribute("td", "GetCleanLogs");
                return super.onCtl(ctl);
            default:
                return super.onCtl(ctl);
        }
    }

    @Override
    protected void stopCleaning(String reason) {
        if ("s".equals(st) || "p".equals(st)) {
            long secs = cleanedSecs();
            log("PurifyFinished", reason + ",a," + level() + "," + secs);
            push("<ctl td=\"AirCleanSt\" a=\"" + secs / 60 + "\" s=\"" + (cleanStartMs / 1000) + "\" l=\"" + secs + "\" t=\"a\"/>");
        }
        super.stopCleaning(reason);
    }

    /** air.do GetPM25: the room's reading */
    @Override
    public String onCloud(String todo, String jsonBody) {
        if (!"GetPM25".equals(todo)) return null;
        updatePm();
        return "{\"level\":\"" + level() + "\",\"gas\":\"0\",\"pm25\":\"" + (int) pm + "\"}";
    }

    protected String quality() {
        return "<aq val=\"" + level() + "\" PM=\"" + (int) pm + "\" gas=\"0\"/>";
    }

    /** 0 good, 1 fine, 2 poor */
    protected int level() {
        return level((long) pm);
    }

    protected static int level(long v) {
        return v <= 35 ? 0 : v <= 75 ? 1 : 2;
    }

    /** PM2.5 -1 per 2 s while purifying (down to 10), +1 per 20 s otherwise (up to 85); one reading a minute kept */
    protected void updatePm() {
        long now = System.currentTimeMillis();
        double secs = (now - pmAt) / 1000.0;
        pmAt = now;
        pm = "s".equals(st) ? Math.max(10, pm - secs / 2) : Math.min(85, pm + secs / 20);
        if (pmHistory.isEmpty() || now / 1000 - pmHistory.get(pmHistory.size() - 1)[0] >= 60) pmHistory.add(new long[]{now / 1000, (long) pm});
    }
}
