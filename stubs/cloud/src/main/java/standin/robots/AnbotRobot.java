// Stand-in: the common behaviour of the simulated robots that speak the anbot ctl dialect over XMPP (the DR95 family,
// the Unibot cleaner and its purifier): replies carry the td the app routes on (MapInfo, BatteryInfo, PushRobotNotify,
// Sched2, ...) and state changes are pushed as PushRobotNotify/ChargeState/Pos reports. The robot holds a two-room
// flat (outline, rooms, charger, virtual walls), its position, battery and charging, the running task, schedules,
// consumables, sensor sensitivity, switches, do-not-disturb, voice and language, versions and a work log.
// A 3 s clock moves it: cleaning drains the battery and walks the robot over the rooms, going home arrives and charges.
package standin.robots;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import standin.SimRobot;
import standin.Xml;

public class AnbotRobot extends SimRobot {
    static final ScheduledExecutorService CLOCK = clock("anbot-robot-clock");
    static final int[] CHARGER = {-2800, 0};

    protected int battery = 70;
    protected String charge = "SlotCharging";           // SlotCharging, Idle, Going
    protected String task = "idle";                      // idle, auto, area, spot, explore
    protected boolean paused;
    protected String areaMids = "";
    protected int x = CHARGER[0], y = CHARGER[1], angle;
    protected final List<int[]> route = new ArrayList<>();
    protected int routeAt;
    protected boolean hasMap = true;
    protected int mapId = 1;
    protected final Map<Integer, String[]> rooms = new LinkedHashMap<>();   // id -> name, "x,y;x,y;..." (mm)
    protected final Map<Integer, String> walls = new LinkedHashMap<>();     // vid -> "x1,y1,x2,y2"
    protected int nextWall = 1;
    protected final List<Element> scheds = new ArrayList<>();
    protected int schedGap = 1;   // minutes that two schedules on a shared day lie apart at least (errno 11)
    protected final Map<String, Integer> life = new LinkedHashMap<>();      // component -> % left
    protected final Map<String, String> onOff = new LinkedHashMap<>();      // SetOnOff t -> on
    protected final Map<String, String[]> blockTimes = new LinkedHashMap<>(); // type -> sh, sm, eh, em
    protected boolean blockOn, silent;
    protected final int[] sensitivity = {2, 1};          // floor (group 0), wall (group 1)
    protected String language = "en";
    protected final List<String[]> logs = new ArrayList<>();  // time "yyyy-MM-dd HH:mm", evt
    protected int workSecs = 5400;
    protected String fw = "1.0.1";

    public AnbotRobot(String sn, String cls) {
        super(sn, cls);
        resetRooms();
        life.put("SideBrush", 62);
        life.put("Brush", 80);
        life.put("DustCaseHeap", 9);
        addLog(0, LocalDateTime.now().minusDays(1));
        addLog(1, LocalDateTime.now().minusDays(1).plusMinutes(45));
        tickEvery(CLOCK, 3, this::tick);
    }

    protected void resetRooms() {
        rooms.clear();
        rooms.put(0, new String[]{"", "-3000,-2500;0,-2500;0,2500;-3000,2500"});
        rooms.put(1, new String[]{"", "0,-2500;3000,-2500;3000,2500;0,2500"});
    }

    /** map points as the app reads them: outline robots send y first, grid robots x first */
    protected String xy(int px, int py) {
        return grid() ? px + "," + py : py + "," + px;
    }

    protected boolean grid() {
        return false;
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        switch (td) {
            case "GetMapInfo":
                return grid() ? "<ctl td=\"error\" errno=\"1\"/>"
                        : "<ctl td=\"MapInfo\" ret=\"ok\"><m tp=\"lm\" mid=\"" + mapId + "\" p=\"" + (hasMap ? 2 : 0) + "\"/></ctl>";
            case "PullMap":
                return pullMap(ctl.getAttribute("seq"));
            case "GetMapSet":
                return mapSet(ctl.getAttribute("tp"));
            case "PullMap3": {
                String[] room = rooms.get(Integer.parseInt(ctl.getAttribute("mid")));
                return room == null ? "<ctl td=\"Map3\" ret=\"fail\"/>" : "<ctl td=\"Map3\" ret=\"ok\" tp=\"sa\" mid=\"" + ctl.getAttribute("mid")
                        + "\" msid=\"" + mapId + "\" m=\"" + points(room[1]) + "\"/>";
            }
            case "GetMapAvai":
                return mapAvai(ctl.getAttribute("type"));
            case "Map":
                return map(ctl, c);
            case "RenameMap3": {
                String[] room = rooms.get(Integer.parseInt(ctl.getAttribute("mid")));
                if (room != null) room[0] = ctl.getAttribute("n");
                return "<ctl td=\"RenameMap3\" ret=\"" + (room == null ? "fail" : "ok") + "\"/>";
            }
            case "RenameM":
            case "SetMapSet":
                for (Node n = ctl.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (!(n instanceof Element)) continue;
                    Element m = (Element) n;
                    String id = m.hasAttribute("id") ? m.getAttribute("id") : m.getAttribute("mid");
                    String[] room = id.isEmpty() ? null : rooms.get(Integer.parseInt(id));
                    if (room != null) room[0] = m.getAttribute("n");
                }
                return "<ctl td=\"" + td + "\" ret=\"ok\"/>";
            case "GetBatteryInfo":
                return batteryXml();
            case "GetChargeState":
                return chargeXml();
            case "GetWorkState":
                return notifyXml(state()[0], state()[1], "");
            case "GetCleanType":
                return "<ctl td=\"CleanType\" tp=\"" + (hasMap ? 2 : 0) + "\"/>";
            case "GetCleanState":
                return "<ctl td=\"CleanReport\"><clean type=\"" + (task.equals("idle") ? "stop" : paused ? "pause" : "auto") + "\"/></ctl>";
            case "Clean":
                return clean(c);
            case "Charge":
                return chargeCmd(c.getAttribute("type"));
            case "Move":
                return move(c == null ? ctl.getAttribute("action") : c.getAttribute("action"));
            case "IfHaveMap":
                return "<ctl td=\"IfHaveMap\" ret=\"" + (hasMap ? "ok" : "fail") + "\"/>";
            case "RecoverMap":
                push(notifyXml("RecoverMap", hasMap ? "ok" : "fail", ""));
                return "<ctl td=\"RecoverMap\" ret=\"" + (hasMap ? "ok" : "fail") + "\"/>";
            case "ClearMap":
                hasMap = false;
                walls.clear();
                mapId++;
                return "<ctl td=\"ClearMap\" ret=\"ok\"/>";
            case "GetSched":
                return schedXml();
            case "AddSched":
            case "AddSched2":
                return addSched(c, null, ctl);
            case "ModSched":
            case "ModSched2":
                return addSched(Xml.child(c, "sched") != null ? Xml.child(c, "sched") : Xml.child(c, "s") != null ? Xml.child(c, "s") : c,
                        c.getAttribute("name").isEmpty() ? c.getAttribute("n") : c.getAttribute("name"), ctl);
            case "DelSched":
            case "DelSched2":
                return delSched(c.getAttribute("name").isEmpty() ? c.getAttribute("n") : c.getAttribute("name"));
            case "GetLog":
                for (int i = 1; i < logs.size(); i++) push(logXml(logs.get(i)));
                return logs.isEmpty() ? "<ctl td=\"Log\" ret=\"ok\"/>" : logXml(logs.get(0));
            case "GetRobotWorkTime":
                return "<ctl td=\"RobotWorkTime\" ret=\"ok\" val=\"" + workSecs / 60 + "\"/>";   // minutes
            case "GetVersion":
                return "<ctl td=\"version\" ret=\"ok\"><ver name=\"" + (ctl.getAttribute("name").isEmpty() ? "FW" : Xml.esc(ctl.getAttribute("name"))) + "\">" + fw + "</ver></ctl>";
            case "GetWKVer":
                return "<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"FW\">2.1.0</ver></ctl>";
            case "GetLifeSpan":
                return lifeXml(ctl.getAttribute("type"));
            case "SetLifeSpan":
                life.put(ctl.getAttribute("type"), 100);
                return lifeXml(ctl.getAttribute("type"));
            case "GetSensitivity":
                push(sensitivityXml(1));
                return sensitivityXml(0);
            case "SetSensitivity":
                sensitivity[Integer.parseInt(ctl.getAttribute("group"))] = Integer.parseInt(ctl.getAttribute("v"));
                return sensitivityXml(Integer.parseInt(ctl.getAttribute("group")));
            case "GetSilentModeState":
            case "SetSilentModeState":
                if (td.startsWith("Set")) silent = !"1".equals(ctl.getAttribute("on"));
                return "<ctl td=\"SilentModeState\" ret=\"ok\" on=\"" + (silent ? 0 : 1) + "\"/>";
            case "GetLanguages":
            case "SetActiveLanguage":
                if (td.startsWith("Set")) language = ctl.getAttribute("l").toLowerCase();
                return languagesXml();
            case "GetBlockTimeState":
            case "SetBlockTimeState":
                if (td.startsWith("Set")) blockOn = "1".equals(ctl.getAttribute("on"));
                return "<ctl td=\"BlockTimeState\" ret=\"ok\" on=\"" + (blockOn ? 1 : 0) + "\"/>";
            case "GetOnOff":
            case "SetOnOff": {
                String t = ctl.getAttribute("t");
                if (td.startsWith("Set")) onOff.put(t, ctl.getAttribute("on"));
                return "<ctl td=\"" + td + "\" ret=\"ok\" t=\"" + Xml.esc(t) + "\" on=\"" + onOff.getOrDefault(t, "0") + "\"/>";
            }
            case "GetBlockTime":
            case "SetBlockTime": {
                String type = ctl.getAttribute("type");
                if (!ctl.hasAttribute("type")) return quietWindow(ctl);
                if (td.startsWith("Set")) {
                    Element bt = Xml.child(ctl, "bt");
                    Element src = bt != null ? bt : ctl;
                    // kept as numbers, as a robot holds them: "08" is reported back as 8
                    blockTimes.put(type, java.util.stream.Stream.of("sh", "sm", "eh", "em")
                            .map(k -> String.valueOf(Integer.parseInt(src.getAttribute(k)))).toArray(String[]::new));
                }
                String[] b = blockTimes.getOrDefault(type, new String[]{"22", "0", "8", "0"});
                return "<ctl td=\"" + td + "\" ret=\"ok\" type=\"" + Xml.esc(type) + "\"><bt sh=\"" + b[0] + "\" sm=\"" + b[1] + "\" eh=\"" + b[2] + "\" em=\"" + b[3] + "\"/></ctl>";
            }
            case "DelCleanSpot":
                if ("spot".equals(task)) stop();
                return "<ctl td=\"DelCleanSpot\" ret=\"ok\"/>";
            case "SetTime":
            case "ping":
            default:
                return "<ctl ret=\"ok\"/>";
        }
    }

    protected String pullMap(String seq) {
        String[] outline = {"-3000,-2500;3000,-2500;3000,2500", "3000,2500;-3000,2500;-3000,-2500"};
        if (!hasMap) return "<ctl td=\"Map2\" ret=\"fail\"/>";
        if (seq.isEmpty()) {
            push(map2(1, outline[1]));
            return map2(0, outline[0]);
        }
        int s = Integer.parseInt(seq);
        return s < outline.length ? map2(s, outline[s]) : "<ctl td=\"Map2\" ret=\"fail\"/>";
    }

    private String map2(int seq, String pts) {
        return "<ctl td=\"Map2\" ret=\"ok\" mid=\"" + mapId + "\" seq=\"" + seq + "\" m=\"" + points(pts) + "\"/>";
    }

    /** "x,y;x,y" (mm) in the order the app reads */
    protected String points(String pts) {
        StringBuilder sb = new StringBuilder();
        for (String p : pts.split(";")) {
            String[] v = p.split(",");
            sb.append(sb.length() == 0 ? "" : ";").append(xy(Integer.parseInt(v[0]), Integer.parseInt(v[1])));
        }
        return sb.toString();
    }

    protected String mapSet(String tp) {
        StringBuilder sb = new StringBuilder("<ctl td=\"MapSet\" ret=\"ok\" tp=\"" + Xml.esc(tp) + "\" msid=\"" + mapId + "\">");
        if (hasMap && "sa".equals(tp))
            for (Map.Entry<Integer, String[]> r : rooms.entrySet())
                sb.append("<m id=\"").append(r.getKey()).append("\" n=\"").append(Xml.esc(r.getValue()[0])).append("\" msid=\"").append(mapId)
                        .append("\" cleaned=\"0\"/>");
        return sb.append("</ctl>").toString();
    }

    protected String mapAvai(String type) {
        if ("Point".equals(type))
            return "<ctl td=\"Map\" ret=\"ok\" type=\"Point\">" + (hasMap ? "<Point type=\"ChargeSlot\">[" + xy(CHARGER[0], CHARGER[1]) + "]</Point>" : "") + "</ctl>";
        if ("VWall".equals(type)) {
            StringBuilder sb = new StringBuilder("<ctl td=\"Map\" ret=\"ok\" type=\"VWall\">");
            for (Map.Entry<Integer, String> w : walls.entrySet()) sb.append("<m vid=\"").append(w.getKey()).append("\">[").append(w.getValue()).append("]</m>");
            return sb.append("</ctl>").toString();
        }
        return "<ctl td=\"Map\" ret=\"ok\" type=\"" + Xml.esc(type) + "\"/>";
    }

    protected String map(Element ctl, Element c) {
        String type = ctl.getAttribute("type");
        if ("MVWall".equals(type) && c != null) {
            if ("del".equals(c.getAttribute("action"))) {
                String vid = c.getAttribute("vid");
                String ok = walls.remove(Integer.parseInt(vid)) != null ? "ok" : "fail";
                return "<ctl td=\"Map\" type=\"MVWallResult\"><MVWallResult action=\"DelResult\" result=\"" + ok + "\" vid=\"" + vid + "\"/></ctl>";
            }
            int vid = nextWall++;
            walls.put(vid, c.getTextContent().replace("[", "").replace("]", "").replace(";", ","));
            return "<ctl td=\"Map\" type=\"MVWallResult\"><MVWallResult action=\"AddResult\" result=\"ok\" vid=\"" + vid + "\"/></ctl>";
        }
        return "<ctl td=\"Map\" ret=\"ok\" type=\"" + Xml.esc(type) + "\"/>";
    }

    /** type and act of the PushRobotNotify describing the running task */
    protected String[] state() {
        if ("Going".equals(charge)) return new String[]{"GoBackCharge", paused ? "Pause" : "Go"};
        switch (task) {
            case "auto":
                return new String[]{"Clean", paused ? "Pause" : "Auto"};
            case "area":
                return new String[]{"AreaClean", paused ? "Pause" : "Auto"};
            case "spot":
                return new String[]{"SpotClean", paused ? "Pause" : "Auto"};
            case "explore":
                return new String[]{"Explore", paused ? "Pause" : "Auto"};
            default:
                return "SlotCharging".equals(charge) ? new String[]{"GoBackCharge", "Charging"} : new String[]{"Stop", "Stop"};
        }
    }

    protected void notifyState(String content) {
        String[] s = state();
        push(notifyXml(s[0], s[1], content));
    }

    protected String clean(Element c) {
        String type = c.getAttribute("type");
        switch (type) {
            case "pause":
                if (!task.equals("idle") || "Going".equals(charge)) paused = true;
                break;
            case "resume":
                paused = false;
                break;
            case "stop":
                stop();
                return "<ctl ret=\"ok\"/>";
            default:
                if (battery <= 5) return "<ctl td=\"error\" action=\"Clean\" errno=\"3\"/>";
                task = "SpotArea".equals(type) ? "area" : "spot".equals(type) ? "spot" : hasMap ? "auto" : "explore";
                areaMids = c.getAttribute("mid");
                paused = false;
                planRoute(type, c.getTextContent());
                addLog(0, LocalDateTime.now());
                if (!"Idle".equals(charge)) setCharge("Idle");
        }
        String[] s = state();
        push(notifyXml(s[0], s[1], "spot".equals(task) ? "[" + c.getTextContent().replace("[", "").replace("]", "") + "]" : ""));
        return "<ctl ret=\"ok\"/>";
    }

    protected void planRoute(String type, String spot) {
        route.clear();
        routeAt = 0;
        if ("spot".equals(type)) {
            String[] v = spot.replace("[", "").replace("]", "").split(",");
            int sx = Integer.parseInt(v[0].trim()), sy = Integer.parseInt(v[1].trim());
            route.add(grid() ? new int[]{sx, sy} : new int[]{sy, sx});
            return;
        }
        int[] box = {-2900, -2400, 2900, 2400};
        if ("SpotArea".equals(type) && !areaMids.isEmpty()) {
            box = null;
            for (String mid : areaMids.split(",")) {
                String[] room = mid.isEmpty() ? null : rooms.get(Integer.parseInt(mid.trim()));
                if (room == null) continue;
                for (String p : room[1].split(";")) {
                    int px = Integer.parseInt(p.split(",")[0]), py = Integer.parseInt(p.split(",")[1]);
                    box = box == null ? new int[]{px, py, px, py} : new int[]{Math.min(box[0], px), Math.min(box[1], py), Math.max(box[2], px), Math.max(box[3], py)};
                }
            }
            if (box == null) box = new int[]{-2900, -2400, 2900, 2400};
            else box = new int[]{box[0] + 100, box[1] + 100, box[2] - 100, box[3] - 100};
        }
        for (int lane = box[1], n = 0; lane <= box[3]; lane += 600, n++)
            for (int i = 0; i <= 4; i++)
                route.add(new int[]{n % 2 == 0 ? box[0] + (box[2] - box[0]) * i / 4 : box[2] - (box[2] - box[0]) * i / 4, lane});
    }

    protected void stop() {
        if (!task.equals("idle")) addLog(1, LocalDateTime.now());
        task = "idle";
        paused = false;
        route.clear();
        push(notifyXml("Stop", "Stop", ""));
    }

    protected String chargeCmd(String type) {
        if ("go".equals(type)) {
            if ("SlotCharging".equals(charge)) return "<ctl td=\"error\" action=\"Charge\" errno=\"21\"/>";
            if (!task.equals("idle")) stop();
            paused = false;
            setCharge("Going");
            notifyState("");
        }
        return "<ctl ret=\"ok\"/>";
    }

    protected String move(String action) {
        if (!task.equals("idle")) stop();
        if ("SlotCharging".equals(charge) && !"stop".equals(action)) setCharge("Idle");
        switch (action) {
            case "SpinLeft":
                angle = (angle + 270) % 360;
                break;
            case "SpinRight":
                angle = (angle + 90) % 360;
                break;
            case "forward":
            case "backward":
                int step = "backward".equals(action) ? -200 : 200;
                x += (int) Math.round(step * Math.cos(Math.toRadians(angle)));
                y += (int) Math.round(step * Math.sin(Math.toRadians(angle)));
                break;
            default:
        }
        push(posXml());
        return "<ctl ret=\"ok\"/>";
    }

    protected String addSched(Element s, String oldName, Element ctl) {
        String action = oldName == null ? "AddSched" : "ModSched";
        String name = s.hasAttribute("name") ? s.getAttribute("name") : s.getAttribute("n");
        String time = s.hasAttribute("time") ? s.getAttribute("time") : s.getAttribute("t");
        String repeat = s.hasAttribute("repeat") ? s.getAttribute("repeat") : s.getAttribute("r");
        String on = s.hasAttribute("on") ? s.getAttribute("on") : s.getAttribute("o");
        if (oldName == null && scheds.size() >= 10) return "<ctl td=\"error\" action=\"" + action + "\" errno=\"13\"/>";
        int perDay = 0;
        for (Element e : scheds) {
            if (e.getAttribute("n").equals(oldName)) continue;
            if (Math.abs(minutes(e.getAttribute("t")) - minutes(time)) < schedGap && overlap(e.getAttribute("r"), repeat))
                return "<ctl td=\"error\" action=\"" + action + "\" errno=\"11\"/>";
            if (overlap(e.getAttribute("r"), repeat)) perDay++;
        }
        if (perDay >= 2 && oldName == null) return "<ctl td=\"error\" action=\"" + action + "\" errno=\"12\"/>";
        Element e = Xml.newDocumentElement("s");
        e.setAttribute("n", name.isEmpty() ? oldName : name);
        e.setAttribute("o", on.isEmpty() ? "1" : on);
        e.setAttribute("t", time);
        e.setAttribute("r", repeat);
        Element inner = Xml.child(s, "ctl");
        if (inner != null) e.appendChild(e.getOwnerDocument().importNode(inner, true));
        for (int i = 0; i < scheds.size(); i++)
            if (scheds.get(i).getAttribute("n").equals(oldName)) {
                if (inner == null && Xml.child(scheds.get(i), "ctl") != null)
                    e.appendChild(e.getOwnerDocument().importNode(Xml.child(scheds.get(i), "ctl"), true));
                scheds.set(i, e);
                return "<ctl td=\"ModSchedResult\" ret=\"ok\"/>";
            }
        scheds.add(e);
        push(schedXml());
        return "<ctl td=\"Sched\" ret=\"ok\"/>";
    }

    protected String delSched(String name) {
        scheds.removeIf(e -> e.getAttribute("n").equals(name));
        return "<ctl td=\"DelSchedResult\" ret=\"ok\"><DelSched name=\"" + Xml.esc(name) + "\"/></ctl>";
    }

    static int minutes(String t) {
        String[] hm = t.split(":");
        return hm.length < 2 ? -1 : Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
    }

    static boolean overlap(String a, String b) {
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) if (a.charAt(i) == '1' && b.charAt(i) == '1') return true;
        return false;
    }

    protected String schedXml() {
        StringBuilder sb = new StringBuilder("<ctl td=\"Sched2\" ret=\"ok\">");
        for (Element e : scheds) {
            Element copy = (Element) e.cloneNode(true);
            String[] hm = e.getAttribute("t").split(":");
            if (hm.length == 2) copy.setAttribute("t", String.format("%02d:%02d", Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim())));
            sb.append(Xml.toString(copy));
        }
        return sb.append("</ctl>").toString();
    }

    protected void setCharge(String type) {
        charge = type;
        push(chargeXml());
    }

    protected void tick() {
        int before = battery;
        if ("SlotCharging".equals(charge)) {
            battery = Math.min(100, battery + 2);
        } else if ("Going".equals(charge)) {
            if (!paused) {
                stepTo(CHARGER[0], CHARGER[1], 1500);
                if (x == CHARGER[0] && y == CHARGER[1]) {
                    setCharge("SlotCharging");
                    push(notifyXml("GoBackCharge", "Charging", ""));
                }
            }
        } else if (!task.equals("idle") && !paused) {
            battery = Math.max(0, battery - 1);
            workSecs += 3;
            if (routeAt < route.size()) {
                int[] t = route.get(routeAt);
                stepTo(t[0], t[1], 1200);
                if (x == t[0] && y == t[1]) routeAt++;
            } else {
                String done = task;
                task = "idle";
                addLog(1, LocalDateTime.now());
                if ("explore".equals(done)) {
                    hasMap = true;
                    mapId++;
                    resetRooms();
                    push(notifyXml("Explore", "Complete", ""));
                } else {
                    push(notifyXml("Clean", "Complete", ""));
                }
                setCharge("Going");
                notifyState("");
            }
            if (battery <= 15 && !"Going".equals(charge)) {
                push(notifyXml("Warning", "LowBattery", ""));
                task = "idle";
                setCharge("Going");
                push(notifyXml("GoBackCharge", "Go", ""));
            }
        }
        if (battery != before) push(batteryXml());
        for (Map.Entry<String, Integer> l : life.entrySet())
            if (!task.equals("idle") && !paused && l.getValue() > 0 && workSecs % 300 == 0) l.setValue(l.getValue() - 1);
    }

    protected void stepTo(int tx, int ty, int max) {
        int dx = tx - x, dy = ty - y;
        double d = Math.hypot(dx, dy);
        if (d <= max) {
            x = tx;
            y = ty;
        } else {
            x += (int) (dx * max / d);
            y += (int) (dy * max / d);
        }
        if (d > 0) angle = ((int) Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        moved();
        push(posXml());
    }

    /** a step of the robot while a task runs (grid robots record their trace) */
    protected void moved() {
    }

    protected void addLog(int evt, LocalDateTime t) {
        logs.add(0, new String[]{String.format("%04d-%02d-%02d %02d:%02d", t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute()),
                String.valueOf(evt)});
    }

    protected String notifyXml(String type, String act, String content) {
        return "<ctl td=\"PushRobotNotify\" type=\"" + type + "\" act=\"" + act + "\"" + ("area".equals(task) ? " mid=\"" + Xml.esc(areaMids) + "\"" : "")
                + (content.isEmpty() ? "/>" : ">" + Xml.esc(content) + "</ctl>");
    }

    protected String batteryXml() {
        return "<ctl td=\"BatteryInfo\" ret=\"ok\"><battery power=\"" + battery + "\"/></ctl>";
    }

    protected String chargeXml() {
        return "<ctl td=\"ChargeState\" ret=\"ok\"><charge type=\"" + charge + "\"/></ctl>";
    }

    protected String posXml() {
        return "<ctl td=\"Pos\"><pos type=\"pv\" pos=\"" + xy(x, y) + "\" angle=\"" + angle + "\"/></ctl>";
    }

    protected String lifeXml(String type) {
        return "<ctl td=\"LifeSpan\" ret=\"ok\" type=\"" + Xml.esc(type) + "\" val=\"" + life.getOrDefault(type, 100) + "\"/>";
    }

    protected String sensitivityXml(int group) {
        return "<ctl td=\"Sensitivity\" ret=\"ok\" group=\"" + group + "\" sid=\"0\" v=\"" + sensitivity[group] + "\"/>";
    }

    protected String languagesXml() {
        StringBuilder sb = new StringBuilder("<ctl td=\"Languages\" ret=\"ok\">");
        for (String l : new String[]{"en", "de", "fr", "es", "it", "jp"})
            sb.append("<l n=\"").append(l).append("\" ac=\"").append(l.equals(language) ? 1 : 0).append("\"/>");
        return sb.append("</ctl>").toString();
    }

    /** the DR95's quiet window of breakpoint resume (xianbot DuanDianXuSaoActivity): Get/SetBlockTime without a type,
        the window as StartTime and EndTime h, m; both answer with td BlockTime */
    protected String quietWindow(Element ctl) {
        Element start = Xml.child(ctl, "StartTime"), end = Xml.child(ctl, "EndTime");
        if (start != null && end != null)
            blockTimes.put("", new String[]{start.getAttribute("h"), start.getAttribute("m"), end.getAttribute("h"), end.getAttribute("m")});
        String[] b = blockTimes.getOrDefault("", new String[]{"22", "0", "8", "0"});
        return "<ctl td=\"BlockTime\" ret=\"ok\"><StartTime h=\"" + Xml.esc(b[0]) + "\" m=\"" + Xml.esc(b[1]) + "\"/><EndTime h=\""
                + Xml.esc(b[2]) + "\" m=\"" + Xml.esc(b[3]) + "\"/></ctl>";
    }

    protected static String logXml(String[] log) {
        return "<ctl td=\"Log\" ret=\"ok\" time=\"" + log[0] + "\" evt=\"" + log[1] + "\"/>";
    }
}
