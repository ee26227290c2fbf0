// Stand-in for the IoT cloud's HTTPS JSON portal (user.do, devmanager.do, notify_engine.do, log.do, appsvr, pim, ota),
// its LB lookup on 8006, the outdoor weather service purifier3 reads, and the robot's AP-mode HTTP peer (rcp.do).
// State comes from standin.Cloud and the simulated robots; every answer follows from the request.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.w3c.dom.Element;

/**
 * Reads each request body whole, parses it as a JSON object when it starts with a brace (otherwise
 * as URL-encoded form fields), and dispatches on the path in route to one handler per service.
 * Handlers read fields through s, which turns absent or null keys into empty strings, check the
 * session with authUid, and reply through ok or fail under "result" or "ret". Shared state is in
 * Cloud, Accounts and the privateData map, which is keyed by uid/appid and locked on itself. An
 * exception while routing becomes an errno 1 fail; every reply is logged and sent with status 200.
 */
public final class IotApi implements HttpHandler {
    static final long TOKEN_LAST = 7L * 24 * 3600 * 1000;
    private static final Map<String, String> privateData = new HashMap<>();   // uid/appid -> private data

    public static void mount(HttpServer s) {
        IotApi h = new IotApi();
        for (String p : new String[]{"/api/", "/client.do", "/lookup.do", "/ESTIntEd/ESTCloud_Weather", "/ESTIntEd/ESTCloud_FirmwareVersion", "/rcp.do"}) s.createContext(p, h);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object reply;
        try {
            reply = route(path, ex.getRequestURI().getRawQuery(), body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = fail("result", 1, e.toString());
        }
        System.out.println("[https] " + path + " " + oneLine(body) + " -> " + oneLine(String.valueOf(reply)));
        byte[] out = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (path.endsWith(".html") ? "text/html" : "application/json") + ";charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Object route(String path, String query, String body) {
        JsonObject req = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : form(body);
        Map<String, String> q = params(query);
        if (path.endsWith("/users/user.do")) return users(req);
        if (path.endsWith("/iot/devmanager.do")) return devmanager(req);
        if (path.endsWith("/ne/notify_engine.do") || path.equals("/client.do")) return notifyEngine(req);
        if (path.endsWith("/lg/log.do")) return logs(req);
        if (path.endsWith("/appsvr/app.do")) return appsvr(req);
        if (path.endsWith("/appsvr/air.do")) return robotCloudData(req, "result");
        if (path.endsWith("/firmware/latest.json")) return firmware(path, q);
        if (path.endsWith("/pim/moredevices.html")) return moreDevices(q);
        if (path.contains("/api/pim/")) return pim(path, req);
        if (path.equals("/lookup.do")) return lookup(req);
        if (path.equals("/ESTIntEd/ESTCloud_Weather")) return weather(req);
        if (path.equals("/ESTIntEd/ESTCloud_FirmwareVersion")) return firmwareVersion(req);
        if (path.equals("/rcp.do")) return apConfig(req);
        return fail("result", 404, "no such service " + path);
    }

    // ---- user.do

    private Object users(JsonObject r) {
        String todo = s(r, "todo");
        if ("loginByItToken".equals(todo)) {
            Accounts.Account a = Accounts.byAuthCode(s(r, "token"));
            if (a == null || !a.uid.equals(s(r, "userId"))) return fail("result", 1005, "auth code not valid");
            String[] sess = Cloud.newSession(a.uid, s(r, "resource"));
            JsonObject o = ok("result");
            o.addProperty("userId", a.uid);
            o.addProperty("token", sess[2]);
            o.addProperty("resource", sess[1]);
            o.addProperty("last", TOKEN_LAST);
            return o;
        }
        if ("get_private_data".equals(todo) || "set_private_data".equals(todo)) return privateData(r, todo);
        String uid = authUid(r);
        if (uid == null) return fail("result", 1004, "token not valid");
        switch (todo) {
            case "logout":
                Cloud.endSession(r.has("auth") ? s(r.getAsJsonObject("auth"), "token") : s(r, "token"));
                return ok("result");
            case "GetDeviceList": {
                JsonObject o = ok("result");
                JsonArray a = new JsonArray();
                for (SimRobot robot : Cloud.devicesOf(uid)) a.add(device(robot));
                o.add("devices", a);
                return o;
            }
            case "AddOneDevice": {
                SimRobot robot = Cloud.robot(s(r, "did"));
                if (robot == null) return fail("result", 1003, "no such device");
                Cloud.devices(uid).add(robot.sn.toLowerCase());
                if (!s(r, "nick").isEmpty()) Cloud.setNick(robot.sn, s(r, "nick"));
                return ok("result");
            }
            case "DeleteOneDevice":
                if (!Cloud.devices(uid).remove(s(r, "did").toLowerCase())) return fail("result", 1003, "no such device");
                return ok("result");
            case "SetDeviceNick":
                if (!Cloud.devices(uid).contains(s(r, "did").toLowerCase())) return fail("result", 1003, "no such device");
                Cloud.setNick(s(r, "did"), s(r, "nick"));
                return ok("result");
            case "GetAuthCode": {
                Accounts.Account a = Accounts.byUid(uid);
                if (a == null) return fail("result", 1005, "no account");
                JsonObject o = ok("result");
                o.addProperty("code", Accounts.newAuthCode(a));
                return o;
            }
            case "GetIotIdFromEcosphereId": {
                Accounts.Account a = Accounts.byUid(s(r, "ecosphereId"));
                if (a == null) return fail("result", 1005, "no account");
                JsonObject o = ok("result");
                o.addProperty("iotId", a.uid);
                return o;
            }
            default:
                return fail("result", 1, "unsupported todo " + todo);
        }
    }

    static JsonObject device(SimRobot robot) {
        JsonObject d = new JsonObject();
        d.addProperty("did", robot.sn);
        d.addProperty("name", robot.sn);
        d.addProperty("class", robot.cls);
        d.addProperty("nick", Cloud.nick(robot));
        d.addProperty("resource", "atom");
        d.addProperty("company", robot.isMq() ? "ng" : "legacy");
        return d;
    }

    /** engine HttpsJsonClient: the user's device list as XML private data (meId/token are the IoT session's) */
    private Object privateData(JsonObject r, String todo) {
        String[] sess = Cloud.session(s(r, "token"));
        if (sess == null || !sess[0].equals(s(r, "meId"))) return fail("result", 1004, "token not valid");
        JsonObject p = r.getAsJsonObject(todo);
        String key = sess[0] + "/" + s(p, "appid");
        synchronized (privateData) {
            if ("set_private_data".equals(todo)) {
                privateData.put(key, s(p, "private_data"));
                for (SimRobot robot : Cloud.robots.values())   // the robots the account added are in its list
                    if (s(p, "private_data").contains("jid=\"" + robot.sn + "@")) Cloud.devices(sess[0]).add(robot.sn.toLowerCase());
                return ok("result");
            }
            String data = privateData.get(key);
            if (data == null) {
                StringBuilder sb = new StringBuilder("<cloudevice xmlns=\"device:cloud\">");
                for (SimRobot robot : Cloud.devicesOf(sess[0]))
                    if (!robot.isMq()) sb.append("<device jid=\"").append(robot.jid()).append("\" class=\"").append(robot.cls)
                            .append("\"><nickname>").append(Xml.esc(Cloud.nick(robot))).append("</nickname></device>");
                data = sb.append("</cloudevice>").toString();
            }
            JsonObject o = ok("result");
            o.addProperty("private_data", data);
            return o;
        }
    }

    // ---- devmanager.do: commands to MQ robots, and the cloud side of adding one

    private Object devmanager(JsonObject r) {
        String uid = authUid(r);
        if (uid == null) return fail("ret", 1004, "token not valid");
        String td = s(r, "td");
        if ("PreWifiConfig".equals(td)) return ok("ret");
        if ("PollSCResult".equals(td)) {
            SimRobot robot = Cloud.pollJoined(s(r, "sck"), uid);
            if (robot == null) return fail("ret", 600, "waiting for the robot");
            if (!Cloud.devices(uid).contains(robot.sn.toLowerCase())) return fail("ret", 5, "the robot is bound to another user");
            JsonObject o = ok("ret");
            o.addProperty("did", robot.sn);
            o.addProperty("name", robot.sn);
            o.addProperty("type", robot.cls);
            o.addProperty("resource", "atom");
            return o;
        }
        SimRobot robot = Cloud.robot(s(r, "toId"));
        if (robot == null || !robot.online) return fail("ret", 500, "device offline");
        String cmd = s(r, "cmdName");
        String resp;
        JsonElement payload = r.get("payload");
        if ("j".equals(s(r, "payloadType"))) {
            resp = Cloud.json(robot, cmd, payload == null ? "{}" : payload.toString());
            if (resp == null) return fail("ret", 500, "device did not answer");
            JsonObject o = ok("ret");
            o.add("resp", JsonParser.parseString(resp));
            return o;
        }
        Element ctl = Xml.parse(payload == null ? "<ctl/>" : payload.getAsString());
        if (ctl == null) return fail("ret", 3, "payload is not XML");
        ctl.setAttribute("td", cmd);
        String[] got = new String[1];
        Cloud.ctl(robot, ctl, reply -> got[0] = reply);
        resp = got[0];
        if ("m".equals(td)) return ok("ret");
        if (resp == null) return fail("ret", 500, "device did not answer");
        JsonObject o = ok("ret");
        o.addProperty("resp", resp);
        return o;
    }

    /** the robot in AP mode got the Wi-Fi settings: with the right password it joins the cloud with key
        md5(ssid+password+sc) */
    private Object apConfig(JsonObject r) {
        if (!"SetApConfig".equals(s(r, "td"))) return fail("ret", 1, "unsupported td");
        Cloud.robotJoins(s(r, "s"), s(r, "p"), Accounts.md5(s(r, "s") + s(r, "p") + s(r, "sc")), s(r, "u"));
        return ok("ret");
    }

    // ---- notify_engine.do (and /client.do MarkAsReaded)

    private Object notifyEngine(JsonObject r) {
        String td = s(r, "td");
        String uid = authUid(r);
        if (uid == null) return fail("result", 1004, "token not valid");
        List<JsonObject> notes = Cloud.notes(uid);
        synchronized (Cloud.class) {
            switch (td) {
                case "Bind":
                case "UnBind":
                    return ok("result");
                case "Notify": {     // a user's notification to another user (e.g. a share answer)
                    String to = s(r, "to").split("@")[0];
                    JsonObject n = new JsonObject();
                    n.addProperty("id", Cloud.nextId());
                    for (String k : new String[]{"app", "f", "to", "c", "tt"}) n.addProperty(k, s(r, k));
                    n.addProperty("ts", String.valueOf(System.currentTimeMillis()));
                    n.addProperty("r", false);
                    if (r.has("p")) n.add("p", r.get("p"));
                    Cloud.addNote(to, n);
                    JsonObject o = ok("result");
                    o.addProperty("id", s(n, "id"));
                    return o;
                }
                case "Comment":
                    for (List<JsonObject> l : Cloud.allNotes())
                        for (JsonObject n : l)
                            if (s(n, "id").equals(s(r, "id"))) {
                                n.add("m", r.has("m") ? r.get("m") : r.get("comment"));
                                return ok("result");
                            }
                    return fail("result", 1003, "no such message");
                case "Pull": {
                    long mnts = r.has("mnts") ? r.get("mnts").getAsLong() : 0, mxts = r.has("mxts") ? r.get("mxts").getAsLong() : 0;
                    int limit = r.has("limit") ? r.get("limit").getAsInt() : 0;
                    JsonArray a = new JsonArray();
                    for (int i = notes.size() - 1; i >= 0 && (limit <= 0 || a.size() < limit); i--) {
                        JsonObject n = notes.get(i);
                        long ts = Long.parseLong(n.get("ts").getAsString());
                        if ((mnts > 0 && ts < mnts) || (mxts > 0 && ts > mxts)) continue;
                        if (!s(r, "c").isEmpty() && !s(r, "c").equals(s(n, "c"))) continue;
                        a.add(n);
                    }
                    JsonObject o = ok("result");
                    o.add("nms", a);
                    return o;
                }
                case "getUnRead": {
                    int c = 0;
                    for (JsonObject n : notes)
                        if (!n.get("r").getAsBoolean() && (s(r, "c").isEmpty() || s(r, "c").equals(s(n, "c")))) c++;
                    JsonObject o = ok("result");
                    o.addProperty("unReadNum", String.valueOf(c));
                    return o;
                }
                case "MarkAsReaded":
                    for (JsonObject n : notes)
                        if (s(n, "id").equals(s(r, "id"))) {
                            n.addProperty("r", true);
                            return ok("result");
                        }
                    return fail("result", 1003, "no such message");
                default:
                    return fail("result", 1, "unsupported td " + td);
            }
        }
    }

    // ---- log.do: what the robots recorded

    private Object logs(JsonObject r) {
        if (authUid(r) == null) return fail("ret", 1004, "token not valid");
        String td = s(r, "td");
        String did = s(r, "did").split("@")[0];
        if ("Pull".equals(td)) {
            List<JsonObject> l = Cloud.logs(did, s(r, "k"));
            long mnts = r.has("mnts") ? r.get("mnts").getAsLong() : 0, mxts = r.has("mxts") ? r.get("mxts").getAsLong() : 0;
            int limit = r.has("limit") ? r.get("limit").getAsInt() : 0;
            if (r.has("asc") && r.get("asc").getAsBoolean()) java.util.Collections.reverse(l);
            JsonArray a = new JsonArray();
            for (JsonObject o : l) {
                long ts = o.get("ts").getAsLong();
                if ((mnts > 0 && ts < mnts) || (mxts > 0 && ts > mxts)) continue;
                if (limit > 0 && a.size() >= limit) break;
                a.add(o);
            }
            JsonObject o = ok("ret");
            o.add("logs", a);
            return o;
        }
        List<JsonObject> clean = Cloud.logs(did, "db.CleanF");
        switch (td) {
            case "GetCleanLogs": {
                JsonArray a = new JsonArray();
                for (JsonObject l : clean) a.add(cleanLog(l));
                JsonObject o = ok("ret");
                o.add("logs", a);
                return o;
            }
            case "GetLastCleanLog": {
                if (clean.isEmpty()) return fail("ret", 1003, "no clean log");
                JsonObject o = ok("ret");
                o.add("log", cleanLog(clean.get(0)));
                return o;
            }
            case "GetCleanStatistics": {
                long last = 0, area = 0;
                for (JsonObject l : clean) {
                    String[] p = l.get("p").getAsString().split(",");
                    last += Long.parseLong(p[2]);
                    area += Long.parseLong(p[3]);
                }
                JsonObject st = new JsonObject();
                st.addProperty("last", last);
                st.addProperty("area", area);
                st.addProperty("count", clean.size());
                JsonObject o = ok("ret");
                o.add("statistics", st);
                return o;
            }
            case "GetCleanedMap":
                return robotCloudData(r, "ret");
            default:
                return fail("ret", 1, "unsupported td " + td);
        }
    }

    /** a db.CleanF log (p = reason,type,secs,area,dist,startPower,stopPower,startTs) as a GetCleanLogs entry */
    private static JsonObject cleanLog(JsonObject l) {
        String[] p = l.get("p").getAsString().split(",");
        JsonObject o = new JsonObject();
        o.addProperty("id", l.get("id").getAsString());
        o.addProperty("ts", String.valueOf(Long.parseLong(p[7])));
        o.addProperty("last", p[2]);
        o.addProperty("area", p[3]);
        o.addProperty("type", p[1]);
        return o;
    }

    /** cloud data a robot supplies itself (air.do GetPM25, log.do GetCleanedMap): SimRobot.onCloud */
    private Object robotCloudData(JsonObject r, String key) {
        if (authUid(r) == null) return fail(key, 1004, "token not valid");
        SimRobot robot = Cloud.robot(s(r, "did").split("@")[0]);
        String todo = r.has("todo") ? s(r, "todo") : s(r, "td");
        String data = null;
        if (robot != null) synchronized (robot) {
            data = robot.onCloud(todo, r.toString());
        }
        if (data == null) return fail(key, 1003, "no data for " + todo);
        JsonObject o = JsonParser.parseString(data).getAsJsonObject();
        o.addProperty(key, "ok");
        return o;
    }

    // ---- appsvr app.do

    private Object appsvr(JsonObject r) {
        String uid = authUid(r);
        if (uid == null) return fail("result", 2014, "token not valid");
        String todo = s(r, "todo");
        switch (todo) {
            case "GetGlobalDeviceList": {
                JsonArray a = new JsonArray();
                for (SimRobot robot : Cloud.devicesOf(uid)) {
                    JsonObject d = device(robot);
                    d.addProperty("UILogicId", robot.cls);
                    d.addProperty("deviceName", robot.getClass().getSimpleName());
                    d.addProperty("icon", "");
                    d.addProperty("ota", true);
                    a.add(d);
                }
                JsonObject o = ok("result");
                o.add("devices", a);
                return o;
            }
            case "ShareDevice": {
                Accounts.Account to = Accounts.byEmail(s(r, "username"));
                if (to == null) to = Accounts.byUid(s(r, "username"));
                if (to == null || !Cloud.devices(uid).contains(s(r, "did").toLowerCase())) return fail("result", 1003, "no such user or device");
                Cloud.devices(to.uid).add(s(r, "did").toLowerCase());
                return ok("result");
            }
            case "GetShareDeviceList": {
                JsonArray a = new JsonArray();
                for (SimRobot robot : Cloud.devicesOf(uid)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("did", robot.sn);
                    d.addProperty("deviceName", Cloud.nick(robot));
                    d.addProperty("mid", robot.cls);
                    d.addProperty("resource", "atom");
                    JsonArray users = new JsonArray();
                    for (String owner : Cloud.owners(robot)) {
                        Accounts.Account a2 = Accounts.byUid(owner);
                        JsonObject u = new JsonObject();
                        u.addProperty("user", a2 == null ? owner : a2.email);
                        u.addProperty("isMe", owner.equals(uid));
                        u.addProperty("status", "accepted");
                        users.add(u);
                    }
                    d.add("shareUsers", users);
                    a.add(d);
                }
                JsonObject o = ok("result");
                o.add("devices", a);
                return o;
            }
            default:
                return fail("result", 1, "unsupported todo " + todo);
        }
    }

    // ---- pim: product data

    private Object pim(String path, JsonObject r) {
        JsonObject o = new JsonObject();
        if (path.endsWith("/product/getProductIotMap")) {
            JsonArray a = new JsonArray();
            for (SimRobot robot : Cloud.robots.values()) {
                JsonObject e = new JsonObject(), p = new JsonObject();
                e.addProperty("classid", robot.cls);
                p.addProperty("_id", robot.cls);
                p.addProperty("name", robot.getClass().getSimpleName());
                p.addProperty("icon", "");
                p.addProperty("UILogicId", robot.cls);
                p.addProperty("materialNo", robot.cls);
                p.addProperty("ota", true);
                e.add("product", p);
                a.add(e);
            }
            o.addProperty("code", 0);
            o.add("data", a);
        } else if (path.endsWith("/dictionary/getBetaUser")) {
            // the stand-in's beta programme runs in these countries
            String country = r.has("country") ? r.get("country").getAsString() : "";
            boolean beta = java.util.Arrays.asList("US", "DE", "GB").contains(country.toUpperCase());
            o.addProperty("code", beta ? 0 : 1);
            if (beta) o.addProperty("betaUserUrl", "https://beta.vendor.example/join?country=" + country);
            else o.addProperty("msg", "not a beta user");
        } else if (path.endsWith("/consumable/getPurchaseUrl")) {
            // the shop's parts for the robot class asked for (cid)
            String cid = r.has("cid") ? r.get("cid").getAsString() : "";
            JsonArray a = new JsonArray();
            for (String part : new String[]{"side_brush", "main_brush", "filter"}) {
                if (Cloud.robots.values().stream().noneMatch(robot -> robot.cls.equals(cid))) break;
                JsonObject e = new JsonObject();
                e.addProperty("id", cid + "-" + part);
                e.addProperty("name", part.replace('_', ' '));
                e.addProperty("icon", "");
                e.addProperty("url", "https://shop.vendor.example/" + cid + "/" + part);
                a.add(e);
            }
            o.addProperty("code", 0);
            o.add("data", a);
        } else {
            o.addProperty("code", 0);
            o.add("data", new JsonArray());
        }
        return o;
    }

    /** the page of robots an app supports (current=true: this app, else the other app), from moredevices.txt */
    private Object moreDevices(Map<String, String> q) {
        String app = "true".equals(q.get("current")) ? "ecosphere" : "home";
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>Robots " + ("home".equals(app) ? "Elnolor Home" : "this app")
                + " supports (" + Xml.esc(q.getOrDefault("country", "")) + ")</h1><ul>");
        try {
            for (String line : AccountApi.resource("/moredevices.txt").split("\n"))
                if (line.startsWith(app + " ")) html.append("<li>").append(Xml.esc(line.substring(app.length() + 1).trim())).append("</li>");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return html.append("</ul></body></html>").toString();
    }

    // ---- ota: newest firmware per class (the robots report 1.0.x; the cloud offers 1.1.0, which an update brings)
    public static final String NEWEST_FW = "1.1.0";

    private Object firmware(String path, Map<String, String> q) {
        String[] p = path.split("/");
        String cls = p[p.length - 3];
        String newest = NEWEST_FW;
        JsonObject o = new JsonObject(), fw = new JsonObject();
        o.addProperty("version", newest);
        fw.addProperty("changeLog", Base64.getEncoder().encodeToString(("Firmware " + newest + " for class " + cls
                + (q.containsKey("ver") ? " (you have " + q.get("ver") + ")" : "")).getBytes(StandardCharsets.UTF_8)));
        o.add("fw0", fw);
        o.addProperty("force", false);
        return o;
    }

    private Object lookup(JsonObject r) {
        JsonObject o = ok("result");
        String service = s(r, "service");
        o.addProperty("ip", service.contains("Msg") ? "msg-ww.iot-vendor.example" : "portal-ww.iot-cloud.example");
        o.addProperty("port", service.contains("Msg") ? 5223 : 443);
        return o;
    }

    /** outdoor PM2.5 of the last five days at the robot's place (derived from the robot number and the day) */
    private Object weather(JsonObject r) {
        String robotNo = s(r, "RobotNo");
        if (Cloud.robot(robotNo) == null) return estFail("no such robot " + robotNo);
        JsonArray ds = new JsonArray();
        for (int i = 4; i >= 0; i--) {
            LocalDate day = LocalDate.now().minusDays(i);
            JsonObject d = new JsonObject();
            d.addProperty("parent_id", robotNo);
            d.addProperty("data", day.toString());
            d.addProperty("pm25", String.valueOf(20 + Math.floorMod((robotNo + day).hashCode() * 1103515245 + 12345, 80)));
            ds.add(d);
        }
        JsonObject o = new JsonObject();
        o.add("ds", ds);
        return est(o);
    }

    /** app-server firmware check: the newest robot firmware, IsUpdate "1" when it is newer than the VersionName sent */
    private Object firmwareVersion(JsonObject r) {
        if (s(r, "VersionName").isEmpty()) return estFail("no VersionName");
        JsonObject v = new JsonObject(), o = new JsonObject();
        v.addProperty("AppType", s(r, "appType"));
        v.addProperty("VersionName", NEWEST_FW);
        v.addProperty("IsUpdate", NEWEST_FW.compareTo(s(r, "VersionName")) > 0 ? "1" : "0");
        v.addProperty("VersionUrl", "https://app-server.example/firmware/" + NEWEST_FW);
        JsonArray ds = new JsonArray();
        ds.add(v);
        o.add("ds", ds);
        return est(o);
    }

    /** ESTIntEd replies: errorcode "1" and the payload JSON as the string data, else errorcode/errordesc */
    private static JsonObject est(JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", "1");
        o.addProperty("data", data.toString());
        return o;
    }

    private static JsonObject estFail(String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", "0");
        o.addProperty("errordesc", desc);
        return o;
    }

    // ---- helpers

    /** uid of the request's valid IoT session (auth object or meId/token), else null */
    static String authUid(JsonObject r) {
        JsonObject auth = r.has("auth") && r.get("auth").isJsonObject() ? r.getAsJsonObject("auth") : null;
        String token = auth != null ? s(auth, "token") : s(r, "token");
        String[] sess = Cloud.session(token);
        if (sess == null) return null;
        String uid = auth != null ? s(auth, "userid") : s(r, "userId");
        return uid.isEmpty() || uid.equals(sess[0]) ? sess[0] : null;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject ok(String key) {
        JsonObject o = new JsonObject();
        o.addProperty(key, "ok");
        return o;
    }

    static JsonObject fail(String key, int errno, String error) {
        JsonObject o = new JsonObject();
        o.addProperty(key, "fail");
        o.addProperty("errno", errno);
        o.addProperty("error", error);
        return o;
    }

    private static JsonObject form(String body) {
        JsonObject o = new JsonObject();
        params(body).forEach(o::addProperty);
        return o;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String oneLine(String s) {
        s = s.replace('\n', ' ');
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
