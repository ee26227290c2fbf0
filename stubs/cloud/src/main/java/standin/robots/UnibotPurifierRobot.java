// Stand-in: a Unibot (class 127) carrying a purifier module (class 128) as its group child. The module is the robot
// registered under this robot's serial with class 128 in place of 127 (E0000127000002 -> E0000128000002).
// The Unibot keeps the purify work points (set on the map and checked by driving there, or set where it stands),
// the route through them (Lines AirCleanRoute), and the purify schedules (class 127.128). Auto purify tours the
// points and spot purify goes to one place, each with the module purifying (AirClean and SetAirSpeed are handed
// on to it, so its own reports show the speed and its log.do the purify log); the tour ends at the charger.
package standin.robots;

import java.util.LinkedHashMap;
import java.util.Map;
import org.w3c.dom.Element;
import standin.Cloud;
import standin.SimRobot;
import standin.Xml;

public class UnibotPurifierRobot extends UnibotRobot {
    private final Map<Integer, int[]> points = new LinkedHashMap<>();   // pid -> x, y (mm)
    private int nextPid = 1, pendingPid, dwell;

    public UnibotPurifierRobot(String sn, String cls) {
        super(sn, cls);
        points.put(nextPid++, new int[]{-1500, 1000});
        points.put(nextPid++, new int[]{1500, -1000});
    }

    @Override
    protected SimRobot groupChild() {
        return Cloud.robot(sn.replace("127", "128"));
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        switch (td) {
            case "GetMapAvai":
                if (!"Lines".equals(ctl.getAttribute("type"))) break;
                return routeXml();
            case "GetAirCleanPoints": {
                StringBuilder sb = new StringBuilder("<ctl td=\"AirCleanPoints\" ret=\"ok\">");
                for (Map.Entry<Integer, int[]> p : points.entrySet())
                    if (p.getKey() != pendingPid)
                        sb.append("<Ap pid=\"").append(p.getKey()).append("\"><Pose>[").append(xy(p.getValue()[0], p.getValue()[1])).append("]</Pose></Ap>");
                return sb.append("</ctl>").toString();
            }
            case "SaveAirCleanPoints2":
                return savePoint(ctl.getAttribute("type"), ctl);
            case "AutoCheckPoint":
                if (pendingPid == 0) return "<ctl ret=\"fail\"/>";
                goCheck(points.get(pendingPid));
                return "<ctl ret=\"ok\"/>";
            case "DelAirCleanPoints":
                if (task.startsWith("air")) {
                    push("<ctl td=\"PushRobotNotify\" type=\"DeletePoint\" act=\"ForbiddenPointInUse\"/>");
                    return "<ctl td=\"DelAirCleanPoints\" ret=\"fail\"/>";
                }
                points.clear();
                pendingPid = 0;
                if ("check".equals(task)) stop();
                return "<ctl td=\"DelAirCleanPoints\" ret=\"ok\"/>";
            case "AirClean":
                return airClean(c);
            case "SetAirSpeed":
                child("<ctl td=\"SetAirSpeed\" power=\"" + Xml.esc(ctl.getAttribute("power")) + "\"/>");
                return "<ctl ret=\"ok\"/>";
            case "GetWorkState":
                if ("airspot".equals(task)) return spotXml();
                break;
            case "ClearMap":
                if (task.startsWith("air")) stop();
                points.clear();
                pendingPid = 0;
                break;
            default:
        }
        return super.onCtl(ctl);
    }

    private String savePoint(String type, Element ctl) {
        Element ap = Xml.child(ctl, "Ap");
        Element pose = Xml.child(ap, "Pose");
        if ("Mod".equals(type)) {
            int pid = Integer.parseInt(ap.getAttribute("pid"));
            if (!points.containsKey(pid)) return "<ctl td=\"AirCleanPoints2\" ret=\"fail\" type=\"Mod\"/>";
            points.put(pid, new int[]{x, y});
            if (pid == pendingPid) pendingPid = 0;
            push(routeXml());
            return "<ctl td=\"AirCleanPoints2\" ret=\"ok\" type=\"Mod\"><Ap pid=\"" + pid + "\">[" + xy(x, y) + "]</Ap></ctl>";
        }
        int pid = nextPid++;
        if ("Current".equals(pose.getAttribute("ps"))) {   // set where the robot stands (driven there by hand)
            points.put(pid, new int[]{x, y});
            push(routeXml());
            return "<ctl td=\"AirCleanPoints2\" ret=\"ok\" type=\"Add\"><Ap pid=\"" + pid + "\">[" + xy(x, y) + "]</Ap></ctl>";
        }
        int[] p = pt(pose.getTextContent());   // set on the map: the robot drives there to check the way
        points.put(pid, p);
        pendingPid = pid;
        goCheck(p);
        return "<ctl td=\"AirCleanPoints2\" ret=\"ok\" type=\"Add\"><Ap pid=\"" + pid + "\"/></ctl>";
    }

    private void goCheck(int[] p) {
        if (!task.equals("idle")) stop();
        task = "check";
        paused = false;
        route.clear();
        route.add(p);
        routeAt = 0;
        if (!"Idle".equals(charge)) setCharge("Idle");
        push("<ctl td=\"PushRobotNotify\" type=\"CheckPath\" act=\"Auto\"/>");
    }

    private String airClean(Element c) {
        String type = c.getAttribute("type");
        if (battery <= 15) return "<ctl td=\"error\" action=\"AirClean\" errno=\"3\"/>";
        if (!task.equals("idle")) stop();
        route.clear();
        routeAt = 0;
        dwell = 0;
        if ("spot".equals(type)) {
            route.add(pt(c.getTextContent()));
            task = "airspot";
        } else {
            for (Map.Entry<Integer, int[]> p : points.entrySet()) if (p.getKey() != pendingPid) route.add(p.getValue());
            task = "airauto";
        }
        paused = false;
        if (!"Idle".equals(charge)) setCharge("Idle");
        child("<ctl td=\"AirClean\"><AirClean type=\"" + ("spot".equals(type) ? "spot" : "auto") + "\" power=\"" + Xml.esc(c.getAttribute("power")) + "\"/></ctl>");
        push("airspot".equals(task) ? spotXml() : notifyXml("AirClean", "Auto", ""));
        return "<ctl ret=\"ok\"/>";
    }

    @Override
    protected String clean(Element c) {
        if (task.startsWith("air") && "pause".equals(c.getAttribute("type"))) {
            stop();
            return "<ctl ret=\"ok\"/>";
        }
        return super.clean(c);
    }

    @Override
    protected void stop() {
        if (task.startsWith("air")) child("<ctl td=\"AirClean\"><AirClean type=\"stop\"/></ctl>");
        super.stop();
    }

    @Override
    protected String[] state() {
        if ("airauto".equals(task) && !"Going".equals(charge)) return new String[]{"AirClean", "Auto"};
        return super.state();
    }

    @Override
    protected void tick() {
        if (!(task.startsWith("air") || "check".equals(task)) || paused || "Going".equals(charge)) {
            super.tick();
            return;
        }
        if (routeAt < route.size()) {
            int[] t = route.get(routeAt);
            if (x != t[0] || y != t[1]) {
                stepTo(t[0], t[1], 1200);
            } else if ("check".equals(task)) {
                task = "idle";
                route.clear();
                push("<ctl td=\"PushRobotNotify\" type=\"CheckPath\" act=\"Over\"/>");
            } else if ("airauto".equals(task) && ++dwell >= 5) {   // purifies a while at each point
                dwell = 0;
                routeAt++;
            }
        } else if ("airauto".equals(task)) {   // the tour is done: home to the charger
            stop();
            setCharge("Going");
            notifyState("");
        }
        if (task.startsWith("air")) {
            battery = Math.max(0, battery - 1);
            push(batteryXml());
            if (battery <= 15) {
                push(notifyXml("Warning", "LowBattery", ""));
                stop();
                setCharge("Going");
                notifyState("");
            }
        }
    }

    @Override
    protected String schedXml() {   // the group's purify schedules, class 127.128
        return super.schedXml().replaceFirst("td=\"Sched2\"", "td=\"Sched2\" class=\"127.128\"");
    }

    private String routeXml() {
        StringBuilder sb = new StringBuilder("{" + xy(CHARGER[0], CHARGER[1]));
        for (Map.Entry<Integer, int[]> p : points.entrySet())
            if (p.getKey() != pendingPid) sb.append(';').append(xy(p.getValue()[0], p.getValue()[1]));
        return "<ctl td=\"Map\" ret=\"ok\" type=\"Lines\"><Lines type=\"AirCleanRoute\" goon=\"N\">" + sb.append('}') + "</Lines></ctl>";
    }

    private String spotXml() {
        int[] t = route.isEmpty() ? new int[]{x, y} : route.get(0);
        return "<ctl td=\"PushRobotNotify\" type=\"SpotAirClean\" act=\"Auto\"><pose>[" + xy(t[0], t[1]) + "]</pose></ctl>";
    }

    /** x, y (mm) of a map point as the app sends it, "[y,x,0]" */
    private static int[] pt(String text) {
        String[] v = text.replace("[", "").replace("]", "").split(",");
        return new int[]{Integer.parseInt(v[1].trim()), Integer.parseInt(v[0].trim())};
    }

    /** a command to the purifier module; its reports go out from its own jid */
    private void child(String ctl) {
        SimRobot m = groupChild();
        if (m != null && m.online) m.onCtl(Xml.parse(ctl));
    }
}
