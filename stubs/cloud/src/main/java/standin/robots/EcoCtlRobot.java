// Stand-in: the common behaviour of the simulated robots that speak the ctl set of lib_iot_client's
// EcoRobotProtocol (DG726, DG720, DR930, DE5G): battery and charging, cleaning, manual moves, schedules,
// consumables, do-not-disturb, switches, errors, clean logs, water level, suction, voice language, firmware.
// While one session drives it by hand (Move, repeated every 3 s by the app), it refuses other sessions (errno 103);
// a move halts a running clean.
// The state changes with the commands and with a 3 s clock (cleaning drains the battery and counts time and
// area, going to the dock arrives, the dock charges), and each change is pushed as the robot's own reports. A finished
// clean is also logged on the cloud (log.do db.CleanF).
package standin.robots;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import org.w3c.dom.Element;
import standin.IotApi;
import standin.SimRobot;
import standin.Xml;

public abstract class EcoCtlRobot extends SimRobot {
    static final ScheduledExecutorService CLOCK = clock("sim-robot-clock");
    protected static final int TICK = 3;

    protected int battery = 80;
    protected String charge = "SlotCharging";       // Idle, Going, SlotCharging
    protected int goingTicks;
    protected String cleanType = "auto", speed = "standard", cleanSt = "h", mids = "", points = "";
    protected int deep, cleanSecs, ticks, startPower;
    protected long cleanStart, loggedAt;   // loggedAt: time stamp (ms) of the last finished clean's log.do entry
    protected String workMode = "R";
    protected boolean waterBox = true;
    protected int water = 2;
    protected String errs = "100";
    protected String version = "1.0.0";
    protected String fwStatus = "idle";
    protected int fwProgress;
    protected String language = "en";
    protected String[] languages = {"en", "de", "fr", "es", "it"};
    protected long timeOffset;
    protected final Map<String, Boolean> switches = new LinkedHashMap<>();
    protected int[] block = {22, 0, 8, 0};
    protected final Map<String, int[]> life = new LinkedHashMap<>();   // type -> {left, total} in minutes
    protected final List<Element> scheds = new ArrayList<>();          // the <s> elements as sent
    protected final List<String> cleanLogs = new ArrayList<>();        // CleanSt elements, newest first
    protected int sumCount, sumArea, sumSecs;
    protected String lastMove = "stop";
    /** the session (full jid) driving the robot by hand, and when its last move came: while it drives, the
        commands of other sessions are refused with errno 103 (occupied) */
    protected String driver = "";
    protected long drivenAt;

    protected EcoCtlRobot(String sn, String cls) {
        super(sn, cls);
        switches.put("b", false);
        switches.put("s", false);
        switches.put("g", true);
        life.put("SideBrush", new int[]{360, 9000});
        life.put("Brush", new int[]{12600, 18000});
        life.put("DustCaseHeap", new int[]{5800, 7200});
        addLog(System.currentTimeMillis() / 1000 - 86400, 1800, 24);
        tickEvery(CLOCK, TICK, this::tick);
    }

    /** robots.txt settings: battery=N (%), charge=Idle|SlotCharging, worn=<part>:<% left> (SideBrush, Brush,
        DustCaseHeap), error=<code> (a standing error: reported by GetError, and pushed when it stops a clean) */
    @Override
    public void set(String key, String value) {
        switch (key) {
            case "battery":
                battery = Integer.parseInt(value);
                break;
            case "charge":
                charge = value;
                break;
            case "worn": {
                int[] l = life.get(value.split(":")[0]);
                l[0] = l[1] * Integer.parseInt(value.split(":")[1]) / 100;
                break;
            }
            case "error":
                errs = value;
                break;
            default:
                super.set(key, value);
        }
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        org.w3c.dom.Node iq = ctl.getParentNode() == null ? null : ctl.getParentNode().getParentNode();
        String from = iq instanceof Element ? ((Element) iq).getAttribute("from") : "";
        if (!driver.isEmpty() && !driver.equals(from) && System.currentTimeMillis() - drivenAt < 5000) return fail(103);
        switch (td) {
            case "GetBatteryInfo":
                return ok("", "<battery power=\"" + battery + "\"/>");
            case "GetChargeState":
                return ok("", "<charge type=\"" + charge + "\" g=\"" + (on("g") ? 1 : 0) + "\"/>");
            case "Charge":
                goCharge("go".equals(c.getAttribute("type")));
                return ok("", "");
            case "Clean":
                return clean(c);
            case "GetCleanState":
                return ok("", "<clean" + cleanAttrs() + "/>");
            case "Move":
                lastMove = c.getAttribute("action");
                driver = "stop".equals(lastMove) ? "" : from;
                drivenAt = System.currentTimeMillis();
                if (!"stop".equals(lastMove) && "SlotCharging".equals(charge)) setCharge("Idle");
                if (!"stop".equals(lastMove) && !"h".equals(cleanSt)) {
                    // driven by hand now: the clean halts and the robot reports it
                    stopClean();
                    pushCleanReport();
                }
                return null;
            case "GetSched":
                StringBuilder sb = new StringBuilder();
                for (Element s : scheds) sb.append(Xml.toString(s));
                return ok("", sb.toString());
            case "AddSched":
                return addSched(c, null);
            case "ModSched":
                return addSched(Xml.child(c, "s"), c.getAttribute("n"));
            case "DelSched":
                scheds.removeIf(s -> s.getAttribute("n").equals(c.getAttribute("n")));
                pushSched();
                return ok("", "");
            case "GetLifeSpan": {
                int[] l = life.get(ctl.getAttribute("type"));
                return l == null ? fail(2) : ok(" type=\"" + ctl.getAttribute("type") + "\" left=\"" + l[0] + "\" total=\"" + l[1] + "\"", "");
            }
            case "ResetLifeSpan": {
                int[] l = life.get(ctl.getAttribute("type"));
                if (l == null) return fail(2);
                l[0] = l[1];
                push("<ctl td=\"LifeSpan\" type=\"" + ctl.getAttribute("type") + "\" left=\"" + l[0] + "\" total=\"" + l[1] + "\"/>");
                return ok("", "");
            }
            case "GetBlockTime":
                return ok("", "<bt sh=\"" + block[0] + "\" sm=\"" + block[1] + "\" eh=\"" + block[2] + "\" em=\"" + block[3] + "\"/>");
            case "SetBlockTime":
                block = new int[]{num(c, "sh"), num(c, "sm"), num(c, "eh"), num(c, "em")};
                return ok("", "");
            case "GetOnOff":
                return ok(" on=\"" + (on(ctl.getAttribute("t")) ? 1 : 0) + "\"", "");
            case "SetOnOff":
                switches.put(ctl.getAttribute("t"), "1".equals(ctl.getAttribute("on")));
                return ok("", "");
            case "GetError":
                return ok(" errs=\"" + ("100".equals(errs) ? "" : errs) + "\"", "");   // none: an empty list
            case "GetVersion":
                return ok("", "<ver name=\"" + (ctl.getAttribute("name").isEmpty() ? "FW" : ctl.getAttribute("name")) + "\">" + version + "</ver>");
            case "GetCleanLogs": {
                StringBuilder logs = new StringBuilder();
                int count = ctl.getAttribute("count").isEmpty() ? 10 : Integer.parseInt(ctl.getAttribute("count"));
                for (int i = 0; i < cleanLogs.size() && i < count; i++) logs.append(cleanLogs.get(i));
                return ok("", logs.toString());
            }
            case "GetCleanSum":
                return ok(" c=\"" + sumCount + "\" a=\"" + sumArea + "\" l=\"" + sumSecs + "\"", "");
            case "GetWorkMode":
                return ok(" WorkMode=\"" + workMode + "\"", "");
            case "SetWorkMode":
                workMode = c.getAttribute("Mode");
                return ok("", "");
            case "GetWaterBoxInfo":
                return ok(" on=\"" + (waterBox ? 1 : 0) + "\"", "");
            case "GetWaterPermeability":
                return ok(" v=\"" + water + "\"", "");
            case "SetWaterPermeability":
                water = Integer.parseInt(ctl.getAttribute("v"));
                push("<ctl td=\"WaterPermeability\" v=\"" + water + "\"/>");
                return ok("", "");
            case "GetCleanSpeed":
                return ok(" speed=\"" + speed + "\"", "");
            case "SetCleanSpeed":
                speed = ctl.getAttribute("speed");
                return ok("", "");
            case "GetLanguages": {
                StringBuilder l = new StringBuilder();
                for (String code : languages) l.append("<l n=\"").append(code).append("\" ac=\"").append(code.equals(language) ? 1 : 0).append("\"/>");
                return ok("", l.toString());
            }
            case "GetActiveLanguage":
                return ok(" l=\"" + language + "\"", "");
            case "SetActiveLanguage":
                language = ctl.getAttribute("l");
                return ok("", "");
            case "SetTime":
                if (c != null && !c.getAttribute("t").isEmpty())
                    timeOffset = Long.parseLong(c.getAttribute("t")) - System.currentTimeMillis() / 1000;
                return ok("", "");
            case "GetTime":
                return ok(" t=\"" + (System.currentTimeMillis() / 1000 + timeOffset) + "\" tz=\"0\"", "");
            case "PlaySound":
            case "FactoryReset":
                return ok("", "");
            case "GetSleepStatus":
                return ok(" st=\"0\"", "");
            case "fw":
                if ("QuickUpgrade".equals(ctl.getAttribute("act"))) {
                    fwStatus = "downloading";
                    fwProgress = 0;
                    return ok("", "");
                }
                return ok(" status=\"" + fwStatus + "\" progress=\"" + fwProgress + "\"", "");
            default:
                return fail(4);
        }
    }

    protected boolean on(String t) {
        return Boolean.TRUE.equals(switches.get(t));
    }

    protected static int num(Element e, String name) {
        String v = e == null ? "" : e.getAttribute(name);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    protected static String ok(String attrs, String children) {
        return children.isEmpty() ? "<ctl ret=\"ok\"" + attrs + "/>" : "<ctl ret=\"ok\"" + attrs + ">" + children + "</ctl>";
    }

    protected static String fail(int errno) {
        return "<ctl ret=\"fail\" errno=\"" + errno + "\"/>";
    }

    protected int area() {
        return cleanSecs / 15;
    }

    protected String cleanAttrs() {
        StringBuilder sb = new StringBuilder(" type=\"" + cleanType + "\" speed=\"" + speed + "\" st=\"" + cleanSt + "\" t=\""
                + cleanSecs + "\" a=\"" + area() + "\" s=\"" + cleanStart + "\"");
        if (!mids.isEmpty()) sb.append(" mid=\"").append(mids).append("\"");
        if (!points.isEmpty()) sb.append(" p=\"").append(points).append("\"");
        if (deep > 0) sb.append(" deep=\"").append(deep).append("\"");
        return sb.toString();
    }

    protected String clean(Element c) {
        String act = c.getAttribute("act");
        if ("stop".equals(c.getAttribute("type")) || "h".equals(act)) {
            stopClean();
        } else if ("p".equals(act)) {
            if (!"s".equals(cleanSt)) return fail(3);
            cleanSt = "p";
        } else if ("r".equals(act)) {
            if (!"p".equals(cleanSt)) return fail(3);
            cleanSt = "s";
        } else {
            if (battery < 10) return fail(5);
            if (!"100".equals(errs)) {
                push("<ctl td=\"error\" errs=\"" + errs + "\"/>");
                return fail(1);
            }
            if (!"h".equals(cleanSt)) stopClean();
            cleanType = c.getAttribute("type");
            if (!c.getAttribute("speed").isEmpty()) speed = c.getAttribute("speed");
            mids = c.getAttribute("mid");
            points = c.getAttribute("p");
            deep = num(c, "deep");
            cleanSecs = 0;
            cleanStart = System.currentTimeMillis() / 1000;
            startPower = battery;
            cleanSt = "s";
            if (!"Idle".equals(charge)) setCharge("Idle");
            startClean();
        }
        pushCleanReport();
        return ok("", "");
    }

    /** a clean job began (cleanType, mids, points are set) */
    protected void startClean() {
    }

    protected void stopClean() {
        if ("h".equals(cleanSt)) return;
        cleanSt = "h";
        addLog(cleanStart, cleanSecs, area());
        long secs = System.currentTimeMillis() / 1000 - cleanStart;   // the cloud's log (log.do): reason,type,secs,area,...
        loggedAt = log("db.CleanF", "a," + cleanType + "," + secs + "," + area() + "," + secs * 3 + "," + startPower + "," + battery + "," + cleanStart);
        push("<ctl td=\"CleanSt\" a=\"" + area() + "\" s=\"" + cleanStart + "\" l=\"" + cleanSecs + "\" t=\"a\" type=\"" + cleanType + "\"/>");
    }

    protected void addLog(long start, int secs, int area) {
        cleanLogs.add(0, "<CleanSt a=\"" + area + "\" s=\"" + start + "\" l=\"" + secs + "\" t=\"a\" f=\"s\"/>");
        sumCount++;
        sumArea += area;
        sumSecs += secs;
    }

    protected void pushCleanReport() {
        String extra = "h".equals(cleanSt) ? " l=\"" + cleanSecs + "\" sts=\"" + cleanStart + "\"" : "";
        push("<ctl td=\"CleanReport\"><clean" + cleanAttrs() + extra + "/></ctl>");
    }

    protected void goCharge(boolean go) {
        if (go) {
            // the trip to the dock ends a clean: the robot reports the halted clean, then the trip (ChargeState)
            if (!"h".equals(cleanSt)) {
                stopClean();
                pushCleanReport();
            }
            if (!"SlotCharging".equals(charge)) {
                goingTicks = 4;
                setCharge("Going");
            }
        } else if ("Going".equals(charge)) {
            setCharge("Idle");
        }
    }

    protected void setCharge(String type) {
        charge = type;
        push("<ctl td=\"ChargeState\"><charge type=\"" + type + "\"/></ctl>");
    }

    protected String addSched(Element s, String oldName) {
        if (s == null) return fail(2);
        for (Element o : scheds) {
            if (o.getAttribute("n").equals(oldName)) continue;
            if (o.getAttribute("h").equals(s.getAttribute("h")) && o.getAttribute("m").equals(s.getAttribute("m"))
                    && overlap(o.getAttribute("r"), s.getAttribute("r"))) return fail(1);
        }
        if (oldName == null && scheds.size() >= 10) return fail(2);
        Element copy = Xml.parse(Xml.toString(s));
        if (copy.getAttribute("f").isEmpty()) copy.setAttribute("f", "p");
        int at = -1;
        for (int i = 0; i < scheds.size(); i++) if (scheds.get(i).getAttribute("n").equals(oldName)) at = i;
        if (oldName != null && at < 0) return fail(2);
        if (at >= 0) scheds.set(at, copy);
        else scheds.add(copy);
        pushSched();
        return ok("", "");
    }

    private static boolean overlap(String a, String b) {
        if (!a.contains("1") || !b.contains("1")) return true;
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) if (a.charAt(i) == '1' && b.charAt(i) == '1') return true;
        return false;
    }

    protected void pushSched() {
        StringBuilder sb = new StringBuilder("<ctl td=\"Sched\">");
        for (Element s : scheds) sb.append(Xml.toString(s));
        push(sb.append("</ctl>").toString());
    }

    protected void setBattery(int value) {
        value = Math.max(0, Math.min(100, value));
        if (value != battery) {
            battery = value;
            push("<ctl td=\"BatteryInfo\"><battery power=\"" + battery + "\"/></ctl>");
        }
    }

    /** one clock step of TICK seconds */
    protected void tick() {
        ticks++;
        if ("s".equals(cleanSt)) {
            cleanSecs += TICK;
            if (ticks % 2 == 0) setBattery(battery - 1);
            if (ticks % 20 == 0) for (int[] l : life.values()) l[0] = Math.max(0, l[0] - 1);
            if (battery < 15) goCharge(true);
        } else if ("Going".equals(charge) && --goingTicks <= 0) {
            setCharge("SlotCharging");
        } else if ("SlotCharging".equals(charge) && battery < 100) {
            setBattery(battery + 1);
        }
        if ("downloading".equals(fwStatus) || "upgrading".equals(fwStatus)) {
            fwProgress = Math.min(100, fwProgress + 25);
            push("<ctl td=\"Progress\" act=\"fw\" progress=\"" + fwProgress + "\" status=\"" + fwStatus + "\"/>");
            if (fwProgress >= 100 && "downloading".equals(fwStatus)) {
                fwStatus = "upgrading";
                fwProgress = 0;
            } else if (fwProgress >= 100) {
                fwStatus = "idle";
                version = IotApi.NEWEST_FW;
                push("<ctl td=\"UpdateResult\" ret=\"ok\"/>");
            }
        }
    }
}
