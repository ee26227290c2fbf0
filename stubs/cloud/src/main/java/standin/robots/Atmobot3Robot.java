// Stand-in: the Atmobot3 purifier robot (class "Atmobot3") that purifier3.Purify3Activity drives with ctl XML.
// It holds battery and charge state, air quality (PM2.5, level and a daily min/max history), filter life,
// the map it has driven (lines), purify points, bookings, do-not-disturb and a work log. A 3 s clock moves it:
// purifying lowers PM2.5 and drains the battery, the dock charges it, multi-point purifying visits the points,
// going to the dock arrives; every change is pushed as the robot's own report.
package standin.robots;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledExecutorService;
import org.w3c.dom.Element;
import standin.SimRobot;
import standin.Xml;

public class Atmobot3Robot extends SimRobot {
    private static final ScheduledExecutorService CLOCK = clock("atmobot3-clock");
    private int battery = 60;
    private String charge = "slotCharging";          // going, idle, slotCharging, wireCharging
    private String air = "stop";                     // stop, spot, MultiPoint, remote
    private int power = 45;
    private int pm = 85, pushedPm = 85;
    private int filterDays = 300;
    private int x, y, angle;                         // position; the dock is at [0,0]
    private int target;                              // index of the next purify point while MultiPoint
    private boolean building;
    private final List<int[]> points = new ArrayList<>();   // purify points, the dock last
    private final List<int[]> path = new ArrayList<>();
    private final Map<String, String[]> scheds = new LinkedHashMap<>(); // name -> on, "h:m", repeat
    private boolean blockOn;
    private String[] block = {"22", "00", "08", "00"};
    private final TreeMap<LocalDate, int[]> history = new TreeMap<>();  // day -> min, max
    private final List<String[]> logs = new ArrayList<>();             // time, evt (newest first)

    public Atmobot3Robot(String sn, String cls) {
        super(sn, cls);
        LocalDate today = LocalDate.now();
        for (int d = 4; d >= 1; d--) history.put(today.minusDays(d), new int[]{20 + d * 7, 70 + d * 5});
        history.put(today, new int[]{pm, pm});
        addLog(11, LocalDateTime.now().minusHours(5));
        addLog(12, LocalDateTime.now().minusHours(4));
        tickEvery(CLOCK, 3, this::tick);
    }

    /** robots.txt settings: battery=N (%), charge=going|idle|slotCharging|wireCharging */
    @Override
    public void set(String key, String value) {
        if ("battery".equals(key)) battery = Integer.parseInt(value);
        else if ("charge".equals(key)) charge = value;
        else super.set(key, value);
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        switch (td) {
            case "GetBatteryInfo":
                return batteryXml();
            case "GetChargeState":
                return chargeXml();
            case "GetAirCleanStat":
                return airXml();
            case "GetAirQuality":
                return qualityXml();
            case "GetAirQualityHistory":
                return historyXml();
            case "GetAirFilterLifespan":
                return filterXml();
            case "SetAirFilterLifespan":
                filterDays = Integer.parseInt(c.getAttribute("val"));
                return filterXml();
            case "GetAirCleanPoints":
                return pointsXml();
            case "SaveAirCleanPoints":
                points.clear();
                points.addAll(parsePoints(ctl.getTextContent()));
                return pointsXml();
            case "ClearMap":
                points.clear();
                path.clear();
                push(linesXml());
                return pointsXml();
            case "GetMapAvai":
                return linesXml();
            case "Map":
                return map(ctl, c);
            case "SetTime":
                return "<ctl td=\"SetTime\" ret=\"ok\"/>";
            case "AirClean":
                return airClean(c.getAttribute("type"), c.getAttribute("power"));
            case "SetAirSpeed":
                power = Integer.parseInt(ctl.getAttribute("power"));
                push(airXml());
                return "<ctl td=\"SetAirSpeed\" ret=\"ok\"/>";
            case "Charge":
                return charge(c.getAttribute("type"));
            case "Move":
                return move(c.getAttribute("action"));
            case "GetSched":
            case "GetSchedInfo":
                return schedXml();
            case "AddSched":
                return addSched(c, null);
            case "ModSched":
                return addSched(Xml.child(c, "sched"), c.getAttribute("name"));
            case "DelSched":
                scheds.remove(c.getAttribute("name"));
                push(schedXml());
                return "<ctl td=\"DelSchedResult\"><DelSched name=\"" + Xml.esc(c.getAttribute("name")) + "\"/></ctl>";
            case "GetBlockTimeState":
            case "SetBlockTimeState":
                if (td.startsWith("Set")) blockOn = "1".equals(ctl.getAttribute("on"));
                return "<ctl td=\"BlockTimeState\" on=\"" + (blockOn ? 1 : 0) + "\"/>";
            case "GetBlockTime":
            case "SetBlockTime":
                if (td.startsWith("Set")) {
                    Element s = Xml.child(ctl, "StartTime"), e = Xml.child(ctl, "EndTime");
                    block = new String[]{s.getAttribute("h"), s.getAttribute("m"), e.getAttribute("h"), e.getAttribute("m")};
                }
                return "<ctl td=\"BlockTime\"><StartTime h=\"" + block[0] + "\" m=\"" + block[1] + "\"/><EndTime h=\"" + block[2] + "\" m=\"" + block[3] + "\"/></ctl>";
            case "GetLog":
                for (int i = 1; i < logs.size(); i++) push(logXml(logs.get(i)));
                return logs.isEmpty() ? "<ctl td=\"Log\" ret=\"ok\"/>" : logXml(logs.get(0));
            case "GetVersion":
                return "<ctl td=\"version\"><ver name=\"FW\">1.3.2</ver></ctl>";
            default:
                return "<ctl ret=\"ok\"/>";
        }
    }

    private String map(Element ctl, Element c) {
        String type = ctl.getAttribute("type");
        if ("StartBuildMap".equals(type)) {
            building = true;
            path.clear();
            path.add(new int[]{x, y});
        } else if ("FinishBuildMap".equals(type)) {
            building = false;
        } else if ("Point".equals(type)) {
            if (c != null && "add".equals(c.getAttribute("action"))) {   // the dock is the last purify point
                int[] dock = parsePoints(c.getTextContent()).get(0);
                if (points.isEmpty()) points.add(dock);
                else points.set(points.size() - 1, dock);
                push(pointsXml());
            }
            int[] dock = points.isEmpty() ? null : points.get(points.size() - 1);
            return "<ctl td=\"Map\" type=\"Point\"><Point type=\"ChageSlot\">" + (dock == null ? "" : "[" + dock[0] + "," + dock[1] + "]") + "</Point></ctl>";
        }
        return "<ctl td=\"Map\" type=\"" + Xml.esc(type) + "\" ret=\"ok\"/>";
    }

    private String airClean(String type, String p) {
        if (!p.isEmpty()) power = Integer.parseInt(p);
        if (("MultiPoint".equals(type) || "spot".equals(type)) && "wireCharging".equals(charge))
            return "<ctl td=\"error\" action=\"AirClean\" errno=\"21\"/>";
        if (!air.equals(type) && !"stop".equals(air)) addLog(12, LocalDateTime.now());
        if (!air.equals(type) && !"stop".equals(type)) addLog(11, LocalDateTime.now());
        air = type;
        target = 0;
        if (!"stop".equals(type) && !"idle".equals(charge)) setCharge("idle");
        push(airXml());
        return "<ctl ret=\"ok\"/>";
    }

    private String charge(String type) {
        if ("go".equals(type)) {
            if (!"stop".equals(air)) {
                addLog(12, LocalDateTime.now());
                air = "stop";
                push(airXml());
            }
            setCharge(x == 0 && y == 0 ? "slotCharging" : "going");
        } else if ("stopGo".equals(type) && "going".equals(charge)) {
            setCharge("idle");
        }
        return "<ctl ret=\"ok\"/>";
    }

    private String move(String action) {
        if ("wireCharging".equals(charge)) return "<ctl td=\"error\" action=\"Move\" errno=\"21\"/>";
        if ("stop".equals(action)) {
            if ("remote".equals(air)) {
                air = "stop";
                push(airXml());
            }
            return "<ctl ret=\"ok\"/>";
        }
        if (!"remote".equals(air)) {
            air = "remote";
            push(airXml());
        }
        if (!"idle".equals(charge)) setCharge("idle");
        switch (action) {
            case "SpinLeft":
                angle = (angle + 270) % 360;
                break;
            case "SpinRight":
                angle = (angle + 90) % 360;
                break;
            default:
                int step = "backward".equals(action) ? -100 : 100;
                x += step * (angle == 90 ? 1 : angle == 270 ? -1 : 0);
                y += step * (angle == 180 ? 1 : angle == 0 ? -1 : 0);
                moved();
        }
        push(posXml());
        return "<ctl ret=\"ok\"/>";
    }

    private String addSched(Element s, String oldName) {
        String name = s.getAttribute("name");
        boolean isNew = oldName == null;
        String action = isNew ? "AddSched" : "ModSched";
        if (isNew && scheds.size() >= 8) return "<ctl td=\"error\" action=\"" + action + "\" errno=\"13\"/>";
        for (Map.Entry<String, String[]> e : scheds.entrySet())
            if (!e.getKey().equals(oldName) && e.getValue()[1].equals(s.getAttribute("time")) && e.getValue()[2].equals(s.getAttribute("repeat")))
                return "<ctl td=\"error\" action=\"" + action + "\" errno=\"11\"/>";
        if (!isNew) scheds.remove(oldName);
        scheds.put(name, new String[]{s.getAttribute("on").isEmpty() ? "1" : s.getAttribute("on"), s.getAttribute("time"), s.getAttribute("repeat")});
        return isNew ? "<ctl td=\"Sched\" ret=\"ok\"/>" : "<ctl td=\"ModSchedResult\" ret=\"ok\"/>";
    }

    private void setCharge(String type) {
        charge = type;
        push(chargeXml());
    }

    private void moved() {
        if (building || !"stop".equals(air)) path.add(new int[]{x, y});
    }

    private void tick() {
        LocalDate today = LocalDate.now();
        int[] h = history.computeIfAbsent(today, d -> new int[]{pm, pm});
        if (!"stop".equals(air) && !"remote".equals(air)) {
            pm = Math.max(8, pm - 2 - power / 30);
            filterDays = Math.max(0, filterDays - 1);
            if ("MultiPoint".equals(air) && points.size() > 1) {
                int[] t = points.get(target % (points.size() - 1));
                x += Integer.signum(t[0] - x) * Math.min(200, Math.abs(t[0] - x));
                y += Integer.signum(t[1] - y) * Math.min(200, Math.abs(t[1] - y));
                if (x == t[0] && y == t[1]) target++;
                moved();
                push(posXml());
            }
        } else {
            pm = Math.min(120, pm + 1);
        }
        h[0] = Math.min(h[0], pm);
        h[1] = Math.max(h[1], pm);
        int before = battery;
        if ("slotCharging".equals(charge) || "wireCharging".equals(charge)) {
            battery = Math.min(100, battery + 2);
        } else if ("going".equals(charge)) {
            x -= Integer.signum(x) * Math.min(200, Math.abs(x));
            y -= Integer.signum(y) * Math.min(200, Math.abs(y));
            push(posXml());
            if (x == 0 && y == 0) setCharge("slotCharging");
        } else if (!"stop".equals(air)) {
            battery = Math.max(0, battery - 1);
            if (battery <= 5) {
                air = "stop";
                addLog(12, LocalDateTime.now());
                push(airXml());
                setCharge("going");
            }
        }
        if (battery != before) push(batteryXml());
        if (Math.abs(pm - pushedPm) >= 5) {
            pushedPm = pm;
            push(qualityXml());
        }
    }

    private void addLog(int evt, LocalDateTime t) {
        logs.add(0, new String[]{t.toLocalDate() + " " + t.getHour() + ":" + t.getMinute(), String.valueOf(evt)});
    }

    private static List<int[]> parsePoints(String text) {
        List<int[]> list = new ArrayList<>();
        for (String p : text.split("\\]")) {
            String[] xy = p.replace("[", "").trim().split(",");
            if (xy.length == 2) list.add(new int[]{Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())});
        }
        return list;
    }

    private String batteryXml() {
        return "<ctl td=\"BatteryInfo\"><battery power=\"" + battery + "\"/></ctl>";
    }

    private String chargeXml() {
        return "<ctl td=\"ChargeState\"><charge type=\"" + charge + "\"/></ctl>";
    }

    private String airXml() {
        return "<ctl td=\"AirCleanReport\"><AirClean type=\"" + air + "\" power=\"" + power + "\"/></ctl>";
    }

    private String qualityXml() {
        return "<ctl td=\"AirQuality\"><AirQuality val=\"" + pm + "\" PM=\"" + pm + "\"/></ctl>";
    }

    private String filterXml() {
        return "<ctl td=\"AirFilterLifespan\"><AirFilterLifespan val=\"" + filterDays + "\"/></ctl>";
    }

    private String historyXml() {
        StringBuilder sb = new StringBuilder("<ctl td=\"AirQualityHistory\">");
        for (Map.Entry<LocalDate, int[]> e : history.entrySet())
            sb.append("<aq date=\"").append(e.getKey()).append("\" min=\"").append(e.getValue()[0]).append("\" max=\"").append(e.getValue()[1]).append("\"/>");
        return sb.append("</ctl>").toString();
    }

    private String pointsXml() {
        StringBuilder sb = new StringBuilder("<ctl td=\"AirCleanPoints\">");
        for (int[] p : points) sb.append('[').append(p[0]).append(',').append(p[1]).append(']');
        return sb.append("</ctl>").toString();
    }

    private String linesXml() {
        StringBuilder sb = new StringBuilder("<ctl td=\"Map\" type=\"Lines\"><Lines goon=\"N\">{");
        for (int[] p : path) sb.append('[').append(p[0]).append(',').append(p[1]).append(']');
        return sb.append("}</Lines></ctl>").toString();
    }

    private String posXml() {
        return "<ctl td=\"Pos\"><pos pos=\"" + x + "," + y + "\" angle=\"" + angle + "\"/></ctl>";
    }

    private String schedXml() {
        StringBuilder sb = new StringBuilder("<ctl td=\"Sched2\">");
        for (Map.Entry<String, String[]> e : scheds.entrySet()) {
            String[] hm = e.getValue()[1].split(":");
            sb.append("<s n=\"").append(Xml.esc(e.getKey())).append("\" o=\"").append(e.getValue()[0])
                    .append("\" t=\"").append(String.format("%02d:%02d", Integer.parseInt(hm[0]), Integer.parseInt(hm[1])))
                    .append("\" r=\"").append(e.getValue()[2]).append("\"/>");
        }
        return sb.append("</ctl>").toString();
    }

    private static String logXml(String[] log) {
        return "<ctl td=\"Log\" time=\"" + log[0] + "\" evt=\"" + log[1] + "\"/>";
    }
}
