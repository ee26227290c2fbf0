// Stand-in for a robot cleaner on XMPP (e.g. class 126): a simulated robot speaking the td-style ctl XML of
// EcoRobotProtocol / EcoRobotProtocol2. Cleaning, charging, battery, schedules, consumables, do-not-disturb,
// settings and firmware upgrade change with the commands; reports are pushed, finished cleanings logged.
package standin.robots;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.w3c.dom.Element;
import standin.SimRobot;
import standin.Xml;

public class XmppCleanerRobot extends SimRobot {
    protected static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "robot-timer");
        t.setDaemon(true);
        return t;
    });

    protected String cleanType = "stop", speed = "standard", st = "h", charge = "SlotCharging", errs = "100", fw = "1.0.0", tz = "8";
    protected long cleanStartMs, cleanedMs;     // start of the running cleaning; time cleaned before a pause
    protected int startPower, waterLevel = 2;
    protected double battery = 100;
    protected long batteryAt = System.currentTimeMillis();
    protected long fwStartMs;                   // firmware upgrade started (0 = idle)
    protected long timeOffsetSec;
    protected boolean blockOn = true;
    protected java.util.concurrent.ScheduledFuture<?> autoReport;
    protected final List<int[]> blockTimes = new ArrayList<>();             // sh, sm, eh, em
    protected final Map<String, String[]> scheds = new LinkedHashMap<>();  // name -> o, h, m, r, clean type
    protected final Map<String, Integer> lifeSpan = new LinkedHashMap<>(); // component -> left (of 100)
    protected final Map<String, String> onOff = new LinkedHashMap<>();     // switch type -> 0/1
    protected final List<long[]> cleanLogs = new ArrayList<>();             // area, start sec, seconds, log time ms

    public XmppCleanerRobot(String sn, String cls) {
        super(sn, cls);
        for (String c : new String[]{"Brush", "SideBrush", "DustCaseHeap"}) lifeSpan.put(c, 100);
        blockTimes.add(new int[]{22, 0, 8, 0});
    }

    /** robots.txt settings: battery=N (%), charge=Idle|SlotCharging */
    @Override
    public void set(String key, String value) {
        if ("battery".equals(key)) battery = Integer.parseInt(value);
        else if ("charge".equals(key)) charge = value;
        else super.set(key, value);
    }

    @Override
    public String onCtl(Element ctl) {
        updateBattery();
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        switch (td) {
            case "Clean":
                return clean(c == null ? ctl : c);
            case "GetCleanState":
                return "<ctl td=\"CleanReport\" ret=\"ok\">" + cleanXml() + "</ctl>";
            case "Charge":
                if (c != null && "go".equals(c.getAttribute("type"))) goCharge();
                else if ("Going".equals(charge)) setCharge("Idle");
                return "<ctl td=\"ChargeState\" ret=\"ok\"><charge type=\"" + charge + "\"/></ctl>";
            case "GetChargeState":
                return "<ctl td=\"ChargeState\" ret=\"ok\"><charge type=\"" + charge + "\" g=\"0\"/></ctl>";
            case "GetBatteryInfo":
                return "<ctl td=\"BatteryInfo\" ret=\"ok\"><battery power=\"" + (int) battery + "\"/></ctl>";
            case "GetLifeSpan":
                return lifeSpanCtl(ctl.getAttribute("type"));
            case "SetLifeSpan":
            case "ResetLifeSpan": {
                String type = ctl.getAttribute("type");
                if (!lifeSpan.containsKey(type)) return fail(3);
                lifeSpan.put(type, ctl.hasAttribute("val") ? Integer.parseInt(ctl.getAttribute("val")) : 100);
                checkConsumables();
                push("<ctl td=\"LifeSpan\" type=\"" + type + "\" val=\"" + lifeSpan.get(type) + "\" left=\"" + lifeSpan.get(type) + "\" total=\"100\"/>");
                return lifeSpanCtl(type);
            }
            case "GetMoreLifeSpan": {
                StringBuilder sb = new StringBuilder("<ctl ret=\"ok\">");
                for (String type : ctl.getAttribute("type").split(","))
                    if (lifeSpan.containsKey(type)) sb.append("<l type=\"").append(type).append("\" left=\"").append(lifeSpan.get(type)).append("\" total=\"100\"/>");
                return sb.append("</ctl>").toString();
            }
            case "GetSched":
                return schedXml();
            case "AddSched":
            case "ModSched": {
                Element s = c;
                String oldName = null;
                if (c != null && "ModSched".equals(c.getTagName())) {
                    oldName = c.hasAttribute("n") ? c.getAttribute("n") : c.getAttribute("name");
                    s = Xml.child(c, null);
                }
                if (s == null || (oldName != null && !scheds.containsKey(oldName))) return fail(3);
                if (oldName != null) scheds.remove(oldName);
                putSched(s);
                push(schedXml().replace("<ctl ret=\"ok\"", "<ctl td=\"Sched\""));
                return ok();
            }
            case "DelSched": {
                String name = c == null ? "" : c.hasAttribute("n") ? c.getAttribute("n") : c.getAttribute("name");
                if (scheds.remove(name) == null) return fail(3);
                return ok();
            }
            case "GetBlockTime": {
                StringBuilder sb = new StringBuilder("<ctl ret=\"ok\">");
                for (int[] b : blockTimes) sb.append("<bt sh=\"").append(b[0]).append("\" sm=\"").append(b[1]).append("\" eh=\"").append(b[2]).append("\" em=\"").append(b[3]).append("\"/>");
                return sb.append("</ctl>").toString();
            }
            case "SetBlockTime":
                blockTimes.clear();
                for (Element b = c; b != null; b = next(b))
                    blockTimes.add(new int[]{num(b, "sh"), num(b, "sm"), num(b, "eh"), num(b, "em")});
                return ok();
            case "GetBlockTimeState":
                return "<ctl ret=\"ok\" on=\"" + (blockOn ? 1 : 0) + "\"/>";
            case "SetBlockTimeState":
                blockOn = "1".equals(ctl.getAttribute("on"));
                return ok();
            case "GetCleanSum": {
                long area = 0, secs = 0;
                for (long[] l : cleanLogs) {
                    area += l[0];
                    secs += l[2];
                }
                return "<ctl ret=\"ok\" c=\"" + cleanLogs.size() + "\" a=\"" + area + "\" l=\"" + secs + "\"/>";
            }
            case "GetCleanLogs": {
                int count = ctl.hasAttribute("count") ? Integer.parseInt(ctl.getAttribute("count")) : cleanLogs.size();
                StringBuilder sb = new StringBuilder("<ctl ret=\"ok\">");
                for (int i = cleanLogs.size() - 1; i >= 0 && count-- > 0; i--) {
                    long[] l = cleanLogs.get(i);
                    sb.append("<CleanSt a=\"").append(l[0]).append("\" s=\"").append(l[1]).append("\" l=\"").append(l[2]).append("\" t=\"a\" f=\"a\"/>");
                }
                return sb.append("</ctl>").toString();
            }
            case "GetError":
                return "<ctl ret=\"ok\" errs=\"" + errs + "\"/>";
            case "GetVersion":
                return "<ctl td=\"version\" ret=\"ok\"><ver name=\"" + (ctl.getAttribute("name").isEmpty() ? "FW" : ctl.getAttribute("name")) + "\">" + fw + "</ver></ctl>";
            case "GetWKVer":
                return "<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"wk\">1.0</ver></ctl>";
            case "GetTime":
                return "<ctl ret=\"ok\" t=\"" + (System.currentTimeMillis() / 1000 + timeOffsetSec) + "\" tz=\"" + tz + "\"/>";
            case "SetTime": {
                Element t = c != null ? c : ctl;
                if (!t.getAttribute("tz").isEmpty()) tz = t.getAttribute("tz");
                long set;
                if (t.hasAttribute("t")) set = Long.parseLong(t.getAttribute("t"));
                else if (t.hasAttribute("year"))
                    set = java.time.LocalDateTime.of(num(t, "year"), num(t, "month"), num(t, "date"), num(t, "hour"), num(t, "minute"))
                            .toEpochSecond(java.time.ZoneOffset.ofHours(Integer.parseInt(tz)));
                else return fail(3);
                timeOffsetSec = set - System.currentTimeMillis() / 1000;
                return ok();
            }
            case "GetOnOff":
                return "<ctl ret=\"ok\" on=\"" + onOff.getOrDefault(ctl.getAttribute("t"), "1") + "\"/>";
            case "SetOnOff":
                onOff.put(ctl.getAttribute("t"), ctl.getAttribute("on"));
                return ok();
            case "GetCleanSpeed":
                return "<ctl ret=\"ok\" speed=\"" + speed + "\"/>";
            case "SetCleanSpeed":
                speed = ctl.getAttribute("speed");
                return ok();
            case "GetWaterPermeability":
                return "<ctl ret=\"ok\" v=\"" + waterLevel + "\"/>";
            case "SetWaterPermeability":
                waterLevel = Integer.parseInt(ctl.getAttribute("v"));
                return ok();
            case "GetWaterBoxInfo":
                return "<ctl ret=\"ok\" on=\"1\"/>";
            case "PlaySound":
                return ok();
            case "Map":     // the older managers: type="SetAutoReport" on="1" last="30"
                if (!"SetAutoReport".equals(ctl.getAttribute("type"))) return fail(5);
                if (autoReport != null) autoReport.cancel(false);
                autoReport = null;
                if ("1".equals(ctl.getAttribute("on"))) {     // while cleaning, report state and battery every `last` s
                    long every = Math.max(1, ctl.getAttribute("last").isEmpty() ? 30 : Long.parseLong(ctl.getAttribute("last")));
                    autoReport = timer.scheduleAtFixedRate(() -> {
                        synchronized (this) {
                            updateBattery();
                            if ("s".equals(st)) {
                                push("<ctl td=\"CleanReport\">" + cleanXml() + "</ctl>");
                                push("<ctl td=\"BatteryInfo\"><battery power=\"" + (int) battery + "\"/></ctl>");
                            }
                        }
                    }, every, every, TimeUnit.SECONDS);
                }
                return ok();
            case "EmptyLog":
                cleanLogs.clear();
                return ok();
            case "fw":
                return firmware(ctl.getAttribute("act"));
            default:
                return fail(5);   // unknown command
        }
    }

    // ---- cleaning and charging

    protected String clean(Element c) {
        String type = c.getAttribute("type"), act = c.getAttribute("act");
        if (!c.getAttribute("speed").isEmpty()) speed = c.getAttribute("speed");
        if ("stop".equals(type) || "h".equals(act)) {
            stopCleaning("a");
        } else if ("p".equals(act)) {
            if (!"s".equals(st)) return fail(3);
            cleanedMs += System.currentTimeMillis() - cleanStartMs;
            st = "p";
        } else if ("r".equals(act)) {
            if (!"p".equals(st)) return fail(3);
            cleanStartMs = System.currentTimeMillis();
            st = "s";
        } else {
            if ((int) battery < 5) return fail(1);
            if (!"s".equals(st) && !"p".equals(st)) {
                cleanedMs = 0;
                startPower = (int) battery;
            }
            cleanType = type.isEmpty() ? "auto" : type;
            cleanStartMs = System.currentTimeMillis();
            st = "s";
            if (!"Idle".equals(charge)) setCharge("Idle");
            checkConsumables();
        }
        push("<ctl td=\"CleanReport\">" + cleanXml() + "</ctl>");
        return "<ctl td=\"CleanReport\" ret=\"ok\">" + cleanXml() + "</ctl>";
    }

    protected String cleanXml() {
        long secs = cleanedSecs();
        return "<clean type=\"" + cleanType + "\" speed=\"" + speed + "\" st=\"" + st + "\" t=\"" + secs + "\" a=\"" + secs / 60
                + "\" s=\"" + (cleanStartMs / 1000) + "\" tr=\"a\"/>";
    }

    protected long cleanedSecs() {
        return ("s".equals(st) ? cleanedMs + System.currentTimeMillis() - cleanStartMs : "p".equals(st) ? cleanedMs : 0) / 1000;
    }

    /** ends a running or paused cleaning, logging it with the reason (CleanStopReason value) */
    protected void stopCleaning(String reason) {
        if ("s".equals(st) || "p".equals(st)) {
            long secs = cleanedSecs(), start = cleanStartMs / 1000 - cleanedMs / 1000;
            for (Map.Entry<String, Integer> e : lifeSpan.entrySet()) e.setValue(Math.max(0, e.getValue() - (int) Math.max(1, secs / 600)));
            long ts = log("db.CleanF", reason + "," + cleanType + "," + secs + "," + secs / 60 + "," + secs * 3 + "," + startPower + "," + (int) battery + "," + start);
            cleanLogs.add(new long[]{secs / 60, start, secs, ts});
        }
        cleanType = "stop";
        st = "h";
        cleanedMs = 0;
    }

    protected void goCharge() {
        if ("SlotCharging".equals(charge)) return;
        stopCleaning("a");
        push("<ctl td=\"CleanReport\">" + cleanXml() + "</ctl>");
        setCharge("Going");
        timer.schedule(() -> {      // the robot reaches its dock a little later
            synchronized (this) {
                if ("Going".equals(charge)) setCharge("SlotCharging");
            }
        }, 3, TimeUnit.SECONDS);
    }

    protected void setCharge(String state) {
        updateBattery();
        charge = state;
        push("<ctl td=\"ChargeState\"><charge type=\"" + state + "\"/></ctl>");
    }

    /** battery: -1 % per 30 s cleaning, +1 % per 5 s on the dock */
    protected void updateBattery() {
        long now = System.currentTimeMillis();
        double secs = (now - batteryAt) / 1000.0;
        batteryAt = now;
        if ("s".equals(st)) battery = Math.max(0, battery - secs / 30);
        else if ("SlotCharging".equals(charge)) battery = Math.min(100, battery + secs / 5);
    }

    /** an exhausted consumable is reported as an error (DeviceErr 113/106/107); a replaced one clears it (100) */
    protected void checkConsumables() {
        String now = "100";
        for (Map.Entry<String, Integer> e : lifeSpan.entrySet())
            if (e.getValue() <= 0) now = "Brush".equals(e.getKey()) ? "113" : "SideBrush".equals(e.getKey()) ? "106" : "107";
        if (now.equals(errs)) return;
        errs = now;
        push("<ctl td=\"error\" errs=\"" + errs + "\"/>");
    }

    /** log.do GetCleanedMap: the map and trace of the cleaning that ended at ets (its db.CleanF log's time) */
    @Override
    public String onCloud(String todo, String jsonBody) {
        if (!"GetCleanedMap".equals(todo)) return null;
        long ets = com.google.gson.JsonParser.parseString(jsonBody).getAsJsonObject().get("ets").getAsLong() / 1000;
        for (long[] l : cleanLogs) {
            if (l[3] / 1000 != ets) continue;
            // piece 27 (of 8 x 8 pieces of 100 x 100 cells): the cleaned square, sized by the area, walled around
            int side = (int) Math.max(6, Math.min(100, Math.sqrt(l[0] + 1) * 20));
            byte[] piece = new byte[100 * 100];
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++) piece[y * 100 + x] = (byte) (x == 0 || y == 0 || x == side - 1 || y == side - 1 ? 2 : 1);
            java.io.ByteArrayOutputStream trace = new java.io.ByteArrayOutputStream();
            for (int y = 1, i = 0; y < side - 1; y += 4, i++)   // back and forth across the square
                for (int x : i % 2 == 0 ? new int[]{1, side - 2} : new int[]{side - 2, 1})
                    trace.write(new byte[]{(byte) y, (byte) (y >> 8), (byte) x, (byte) (x >> 8), 0}, 0, 5);   // y, x, flags
            return "{\"map\":{\"27\":\"" + lzma(piece) + "\"},\"trace\":{\"0\":\"" + lzma(trace.toByteArray()) + "\"}}";
        }
        return null;
    }

    /** LZMA as the app's DataParseUtil.decode7zData reads it: properties 5D 00 00 04 00, 4-byte size (LE), stream */
    protected static String lzma(byte[] data) {
        try {
            SevenZip.Compression.LZMA.Encoder enc = new SevenZip.Compression.LZMA.Encoder();
            enc.SetDictionarySize(1 << 18);
            enc.SetLcLpPb(3, 0, 2);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            enc.WriteCoderProperties(out);
            for (int i = 0; i < 4; i++) out.write(data.length >> (8 * i) & 0xFF);
            enc.Code(new java.io.ByteArrayInputStream(data), out, -1, -1, null);
            return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers

    protected String lifeSpanCtl(String type) {
        if (!lifeSpan.containsKey(type)) return fail(3);
        int left = lifeSpan.get(type);
        return "<ctl td=\"LifeSpan\" ret=\"ok\" type=\"" + type + "\" val=\"" + left + "\" left=\"" + left + "\" total=\"100\"/>";
    }

    /** a schedule as sent by EcoRobotProtocol (<s n o h m r>) or EcoRobotProtocol2 (<sched name on time repeat>) */
    protected void putSched(Element s) {
        String name = s.hasAttribute("n") ? s.getAttribute("n") : s.getAttribute("name");
        String o = s.hasAttribute("o") ? s.getAttribute("o") : s.getAttribute("on");
        String h = s.getAttribute("h"), m = s.getAttribute("m");
        if (s.hasAttribute("time")) {
            h = String.valueOf(Integer.parseInt(s.getAttribute("time").split(":")[0]));
            m = String.valueOf(Integer.parseInt(s.getAttribute("time").split(":")[1]));
        }
        String r = s.hasAttribute("r") ? s.getAttribute("r") : s.getAttribute("repeat");
        Element clean = Xml.child(Xml.child(s, "ctl"), "clean");
        scheds.put(name, new String[]{o, h, m, r, clean == null ? "auto" : clean.getAttribute("type")});
    }

    protected String schedXml() {
        StringBuilder sb = new StringBuilder("<ctl ret=\"ok\">");
        for (Map.Entry<String, String[]> e : scheds.entrySet()) {
            String[] v = e.getValue();
            sb.append("<s n=\"").append(Xml.esc(e.getKey())).append("\" o=\"").append(v[0]).append("\" h=\"").append(v[1]).append("\" m=\"").append(v[2])
                    .append("\" t=\"").append(String.format("%02d:%02d", Integer.parseInt(v[1]), Integer.parseInt(v[2]))).append("\" r=\"").append(v[3])
                    .append("\" f=\"p\"><ctl td=\"Clean\"><clean type=\"").append(v[4]).append("\"/></ctl></s>");
        }
        return sb.append("</ctl>").toString();
    }

    /** fw act=QuickUpgrade starts an upgrade to the cloud's newest firmware; GetStatus reports its progress */
    protected String firmware(String act) {
        long secs = fwStartMs == 0 ? -1 : (System.currentTimeMillis() - fwStartMs) / 1000;
        if ("QuickUpgrade".equals(act)) {
            if (secs >= 0 && secs < 8) return fail(3);
            fwStartMs = System.currentTimeMillis();
            timer.schedule(() -> {      // done: the new version runs and the robot reports the result
                synchronized (this) {
                    fw = standin.IotApi.NEWEST_FW;
                    push("<ctl td=\"UpdateResult\" ret=\"ok\"/>");
                }
            }, 8, TimeUnit.SECONDS);
            return ok();
        }
        String status = secs < 0 ? "idle" : secs < 5 ? "downloading" : secs < 8 ? "upgrading" : "success";
        return "<ctl ret=\"ok\" status=\"" + status + "\" progress=\"" + (secs < 0 ? 0 : Math.min(100, secs * 100 / 8)) + "\" isforce=\"0\"/>";
    }

    protected static Element next(Element e) {
        for (org.w3c.dom.Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        return null;
    }

    protected static int num(Element e, String a) {
        return e.getAttribute(a).isEmpty() ? 0 : Integer.parseInt(e.getAttribute(a));
    }

    protected static String ok() {
        return "<ctl ret=\"ok\"/>";
    }

    protected static String fail(int errno) {
        return "<ctl ret=\"fail\" errno=\"" + errno + "\"/>";
    }
}
