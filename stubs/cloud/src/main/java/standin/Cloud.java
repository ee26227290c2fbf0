// Stand-in for the IoT cloud's state: the registered simulated robots, each user's device list and nicknames,
// IoT sign-in sessions, the robots' logs and the users' notifications, and the routing of commands and reports.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.w3c.dom.Element;

public final class Cloud {
    public static final String DOMAIN = "iot-vendor.example";

    static final Map<String, SimRobot> robots = new LinkedHashMap<>();      // lower-case sn -> robot
    private static final Map<String, String> nicks = new HashMap<>();          // lower-case sn -> nick
    private static final Map<String, Set<String>> devices = new HashMap<>();   // uid -> lower-case sns
    private static final Map<String, String[]> sessions = new HashMap<>();     // IoT token -> {uid, resource}
    private static final List<JsonObject> logs = new ArrayList<>();
    private static final Map<String, List<JsonObject>> notes = new HashMap<>(); // uid -> notifications
    private static final Map<String, String[]> joined = new HashMap<>();       // smart-config key -> {uid, sn}
    private static long seq = System.currentTimeMillis();

    private Cloud() {
    }

    /** reads robots.txt: "<class name> <sn> <class> [<key>=<value> ...] <nick>" per line; each key=value goes to
        SimRobot.set (e.g. battery=18, worn=SideBrush:3, error=103, offline=100) */
    static void loadRobots() throws Exception {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Cloud.class.getResourceAsStream("/robots.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] p = line.split("\\s+", 4);
                SimRobot robot = (SimRobot) Class.forName(p[0]).getConstructor(String.class, String.class).newInstance(p[1], p[2]);
                String nick = p.length > 3 ? p[3] : p[1];
                for (String[] kv; (kv = nick.split("\\s+", 2)).length > 1 && kv[0].matches("\\w+=\\S*"); nick = kv[1])
                    robot.set(kv[0].substring(0, kv[0].indexOf('=')), kv[0].substring(kv[0].indexOf('=') + 1));
                robots.put(p[1].toLowerCase(), robot);
                nicks.put(p[1].toLowerCase(), nick);
            }
        }
    }

    public static synchronized SimRobot robot(String sn) {
        return sn == null ? null : robots.get(sn.toLowerCase());
    }

    // ---- sign-in sessions

    static synchronized String[] newSession(String uid, String resource) {
        String token = Accounts.newId();
        String[] s = {uid, resource, token};
        sessions.put(token, s);
        return s;
    }

    /** {uid, resource, token} of a valid IoT token, else null */
    static synchronized String[] session(String token) {
        return token == null ? null : sessions.get(token);
    }

    static synchronized void endSession(String token) {
        sessions.remove(token);
    }

    // ---- device lists

    /** a robot in set-up mode: in no account's list until the account adds it, but that of the account it is still
        bound to (owner(), an e-mail address, if any) */
    public interface Unlisted {
        default String owner() {
            return null;
        }
    }

    static synchronized Set<String> devices(String uid) {
        return devices.computeIfAbsent(uid, k -> {
            Set<String> s = new LinkedHashSet<>(robots.keySet());
            Accounts.Account a = Accounts.byUid(uid);
            s.removeIf(sn -> robots.get(sn) instanceof Unlisted && (a == null || !a.email.equals(((Unlisted) robots.get(sn)).owner())));
            return s;
        });
    }

    static synchronized List<SimRobot> devicesOf(String uid) {
        List<SimRobot> l = new ArrayList<>();
        for (String sn : devices(uid)) if (robots.containsKey(sn)) l.add(robots.get(sn));
        return l;
    }

    static synchronized String nick(SimRobot r) {
        return nicks.get(r.sn.toLowerCase());
    }

    static synchronized void setNick(String sn, String nick) {
        nicks.put(sn.toLowerCase(), nick);
    }

    static synchronized List<String> owners(SimRobot r) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : devices.entrySet()) if (e.getValue().contains(r.sn.toLowerCase())) l.add(e.getKey());
        return l;
    }

    // ---- commands and reports

    private static final ThreadLocal<List<Runnable>> deferred = new ThreadLocal<>();

    /** hands a ctl to the robot and its reply (with the request's id) to onReply; the reports the robot pushed
        meanwhile go out after the reply. Offline robots do not answer. */
    static void ctl(SimRobot r, Element ctl, java.util.function.Consumer<String> onReply) {
        if (!r.online) return;
        String reply;
        List<Runnable> pushes = new ArrayList<>();
        deferred.set(pushes);
        try {
            synchronized (r) {
                reply = r.onCtl(ctl);
            }
        } finally {
            deferred.remove();
        }
        String id = ctl.getAttribute("id");
        if (reply != null && !id.isEmpty()) {
            Element e = Xml.parse(reply);
            if (e != null) {
                e.setAttribute("id", id);
                reply = Xml.toString(e);
            }
        }
        if (reply != null) onReply.accept(reply);
        for (Runnable p : pushes) p.run();
    }

    static String json(SimRobot r, String cmdName, String body) {
        if (!r.online) return null;
        synchronized (r) {
            return r.onJson(cmdName, body);
        }
    }

    static void push(SimRobot r, String ctlXml) {
        if (!r.online) return;   // off the cloud, its reports reach no one
        List<Runnable> d = deferred.get();
        if (d != null) {
            d.add(() -> push(r, ctlXml));
            return;
        }
        if (r.isMq()) {
            Element e = Xml.parse(ctlXml);
            String td = e == null ? "" : e.getAttribute("td");
            MqBroker.publish("iot/atr/" + td + "/" + r.sn + "/" + r.cls + "/atom/x", ctlXml);
        } else {
            for (String uid : owners(r))
                XmppServer.sendToUser(uid, "<iq type=\"set\" id=\"" + nextId() + "\" from=\"" + r.jid() + "\"><query xmlns=\"com:ctl\">" + ctlXml + "</query></iq>");
        }
        Element e = Xml.parse(ctlXml);
        if (e != null && "error".equalsIgnoreCase(e.getAttribute("td")) && !e.getAttribute("errs").isEmpty()
                && !"100".equals(e.getAttribute("errs")))
            notifyOwners(r, e.getAttribute("errs"));
    }

    static synchronized String nextId() {
        return String.valueOf(++seq % 100000000L);
    }

    // ---- logs (log.do)

    static synchronized long addLog(SimRobot r, String k, String p) {
        long ts = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("did", r.sn);
        o.addProperty("id", nextId());
        o.addProperty("k", k);
        o.addProperty("p", p);
        o.addProperty("ts", ts);
        logs.add(o);
        return ts;
    }

    /** logs of a robot with key k, newest first */
    static synchronized List<JsonObject> logs(String sn, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : logs)
            if (o.get("did").getAsString().equalsIgnoreCase(sn) && o.get("k").getAsString().equals(k)) l.add(0, o);
        return l;
    }

    // ---- notifications (notify_engine.do)

    static void notifyOwners(SimRobot r, String errs) {
        for (String uid : owners(r)) {
            JsonObject n = new JsonObject();
            n.addProperty("id", nextId());
            n.addProperty("app", "EcoRobot");
            n.addProperty("f", r.jid());
            n.addProperty("to", uid + "@ecouser.net");
            n.addProperty("tt", "DeviceError");
            n.addProperty("ts", String.valueOf(System.currentTimeMillis()));
            n.addProperty("c", "Device");
            n.addProperty("r", false);
            JsonObject alert = new JsonObject();
            alert.addProperty("did", r.sn);
            alert.addProperty("errs", errs);
            alert.addProperty("nick", nick(r));
            n.add("alert", alert);
            addNote(uid, n);
        }
    }

    /** stores a notification for the user and sends it to the user's XMPP sessions */
    static void addNote(String uid, JsonObject n) {
        synchronized (Cloud.class) {
            notes.computeIfAbsent(uid, k -> new ArrayList<>()).add(n);
        }
        XmppServer.sendToUser(uid, "<iq type=\"set\" id=\"" + nextId() + "\" from=\"" + DOMAIN + "\"><query xmlns=\"nms\"><nms>"
                + Xml.esc(n.toString()) + "</nms></query></iq>");
    }

    static synchronized List<List<JsonObject>> allNotes() {
        return new ArrayList<>(notes.values());
    }

    static synchronized List<JsonObject> notes(String uid) {
        return notes.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    // ---- adding a robot (smart config): the robot got key sck in AP mode and joins the user's cloud account

    /** a robot in AP set-up mode whose peer (rcp.do) takes the home network: true when it joined the cloud with it */
    public interface ApPeer {
        boolean joins(String ssid, String password);
    }

    private static Map<String, String> wifi;   // ssid -> password, from wifi.txt

    /** whether password is that of the Wi-Fi network ssid (wifi.txt: "<ssid> <password>" per line) */
    public static synchronized boolean wifi(String ssid, String password) {
        if (wifi == null) {
            wifi = new HashMap<>();
            try {
                for (String line : AccountApi.resource("/wifi.txt").split("\n")) {
                    String[] p = line.trim().split("\\s+", 2);
                    if (!line.startsWith("#") && p.length == 2) wifi.put(p[0], p[1]);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return password != null && password.equals(wifi.get(ssid));
    }

    /** the AP-mode settings reach the robot waiting near network ssid, which joins with the right password */
    static synchronized void robotJoins(String ssid, String password, String sck, String uid) {
        for (SimRobot r : robots.values())
            if (r instanceof ApPeer && ((ApPeer) r).joins(ssid, password)) {
                joined.put(sck, new String[]{uid, r.sn});
                return;
            }
    }

    /** the robot that joined with key sck (and now is in the user's list), or null while waiting; a robot in set-up
        mode that is bound to another account stays out of the list */
    static synchronized SimRobot pollJoined(String sck, String uid) {
        String[] j = joined.get(sck);
        if (j == null || !j[0].equals(uid)) return null;
        SimRobot r = robot(j[1]);
        boolean boundToOther = r instanceof Unlisted && (((Unlisted) r).owner() != null || !owners(r).isEmpty());
        if (!boundToOther) devices(uid).add(j[1].toLowerCase());
        return r;
    }

    static JsonArray array(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }
}
