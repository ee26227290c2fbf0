// Stand-in: the simulated DR930 robot (class 115, XMPP) with a map. On top of the common ctl set of EcoCtlRobot it
// holds an 800 x 800 cell map (50 mm cells, centre cell 400) of a two-room flat, served as GetMapM/PullMP pieces
// (LZMA, base64, CRC32 per piece as DR930's RefreshMap reads them), the rooms and virtual walls (GetMapSet/PullM,
// AddM, DelM, RenameM), the charger and robot positions, the trace of the current clean (GetTrM/GetTr and "trace"
// pushes), the map build state (ClearMap empties the map, the next clean builds it again) and a Wi-Fi signal map.
// A clean moves the robot lane by lane over the whole flat, the chosen rooms or the drawn rectangle. Schedule changes
// show in the next GetSched: this robot pushes no Sched list (that report carries no clean type or rooms). The cloud's
// GetCleanedMap (log.do) gives a logged clean's map and trace.
package standin.robots;

import SevenZip.Compression.LZMA.Encoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DR930Robot extends EcoCtlRobot {
    static final int SIZE = 800, PIECE = 100, CELL = 50;
    static final int[] CHARGER = {-2800, 0};

    byte[][] grid = new byte[SIZE][SIZE];
    int mapId = 1, trid = 1;
    String mapSt = "built";
    int buildTicks;
    final Map<Integer, String[]> rooms = new LinkedHashMap<>();    // mid -> {name, "x,y;x,y;..."}
    final Map<Integer, String> walls = new LinkedHashMap<>();      // mid -> "[x,y,x,y]"
    int nextWall;
    int x = CHARGER[0], y = CHARGER[1], angle;
    final List<int[]> path = new ArrayList<>();
    int pathAt;
    final List<int[]> trace = new ArrayList<>();                   // {x cm, y cm, 1 = not joined}

    public DR930Robot(String sn, String cls) {
        super(sn, cls);
        buildMap();
    }

    void buildMap() {
        grid = new byte[SIZE][SIZE];
        for (int i = 340; i < 460; i++)
            for (int j = 350; j < 450; j++)
                grid[i][j] = (byte) (i == 340 || i == 459 || j == 350 || j == 449 || (i == 400 && (j < 390 || j > 410)) ? 2 : 1);
        rooms.clear();
        rooms.put(0, new String[]{"Living room", "-3000,-2500;0,-2500;0,2500;-3000,2500"});
        rooms.put(1, new String[]{"Bedroom", "0,-2500;3000,-2500;3000,2500;0,2500"});
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String tp = ctl.getAttribute("tp");
        switch (ctl.getAttribute("td")) {
            case "GetMapSt":
                return ok(" st=\"" + mapSt + "\" method=\"auto\"", "");
            case "GetMapM": {
                byte[][] g = "st".equals(tp) ? wifiGrid() : grid;
                StringBuilder crc = new StringBuilder();
                for (int k = 0; k < 64; k++) crc.append(k == 0 ? "" : ",").append(crc(piece(g, k)));
                return ok(" i=\"" + ("st".equals(tp) ? 1000 + mapId : mapId) + "\" w=\"" + PIECE + "\" h=\"" + PIECE + "\" c=\"8\" r=\"8\" p=\""
                        + CELL + "\" m=\"" + crc + "\" o=\"-3000,-2500,3000,2500\"", "");
            }
            case "PullMP":
                return ok(" p=\"" + lzma(piece("st".equals(tp) ? wifiGrid() : grid, Integer.parseInt(ctl.getAttribute("pid")))) + "\"", "");
            case "SetMapAutoReport":
                return null;
            case "ClearMap":
                grid = new byte[SIZE][SIZE];
                rooms.clear();
                walls.clear();
                trace.clear();
                mapId++;
                setMapSt("none");
                return ok("", "");
            case "IfHaveMap":
                return "built".equals(mapSt) ? ok("", "") : fail(3);
            case "RecoverMap":
                return ok("", "");
            case "GetMapSet": {
                StringBuilder sb = new StringBuilder();
                if ("sa".equals(tp)) for (Map.Entry<Integer, String[]> r : rooms.entrySet())
                    sb.append("<m mid=\"").append(r.getKey()).append("\" n=\"").append(standin.Xml.esc(r.getValue()[0])).append("\" p=\"1\"/>");
                if ("vw".equals(tp)) for (Integer mid : walls.keySet()) sb.append("<m mid=\"").append(mid).append("\" n=\"\" p=\"1\"/>");
                return ok(" tp=\"" + tp + "\" msid=\"" + mapId + "\"", sb.toString());
            }
            case "PullM": {
                int mid = Integer.parseInt(ctl.getAttribute("mid"));
                String m = "vw".equals(tp) ? walls.get(mid) : rooms.containsKey(mid) ? rooms.get(mid)[1] : null;
                return m == null ? fail(2) : ok(" m=\"" + m + "\"", "");
            }
            case "AddM":
                if (!"vw".equals(tp) || walls.size() >= 50) return fail(2);
                walls.put(++nextWall, ctl.getAttribute("m"));
                return ok(" mid=\"" + nextWall + "\"", "");
            case "DelM":
                return walls.remove(Integer.parseInt(ctl.getAttribute("mid"))) == null ? fail(2) : ok("", "");
            case "RenameM":
                for (Node n = ctl.getFirstChild(); n != null; n = n.getNextSibling()) {
                    String[] room = rooms.get(Integer.parseInt(((Element) n).getAttribute("mid")));
                    if (room != null) room[0] = ((Element) n).getAttribute("n");
                }
                return ok("", "");
            case "GetPos":
                return ok(" p=\"" + x + "," + y + "\" a=\"" + angle + "\" valid=\"1\"", "");
            case "GetChargerPos":
                return ok(" p=\"" + CHARGER[0] + "," + CHARGER[1] + "\" a=\"0\"", "");
            case "GetTrM":
                return ok(" trid=\"" + trid + "\" c=\"" + trace.size() + "\"", "");
            case "GetTr": {
                int from = Integer.parseInt(ctl.getAttribute("tf")), to = Math.min(Integer.parseInt(ctl.getAttribute("tt")), trace.size() - 1);
                return ok(" tr=\"" + tracePoints(from, to) + "\"", "");
            }
            default:
                return super.onCtl(ctl);
        }
    }

    @Override
    protected void pushSched() {
    }

    final Map<Long, String> cleanedTraces = new LinkedHashMap<>();   // log.do time stamp (s) of a clean -> its trace

    @Override
    protected void stopClean() {
        if ("h".equals(cleanSt)) return;
        String tr = tracePoints(0, trace.size() - 1);
        super.stopClean();
        cleanedTraces.put(loggedAt / 1000, tr);
    }

    /** log.do GetCleanedMap: the map's pieces that hold cells and the trace of the clean logged at ets */
    @Override
    public String onCloud(String todo, String jsonBody) {
        if (!"GetCleanedMap".equals(todo)) return null;
        String tr = cleanedTraces.get(com.google.gson.JsonParser.parseString(jsonBody).getAsJsonObject().get("ets").getAsLong() / 1000);
        if (tr == null) return null;
        StringBuilder map = new StringBuilder();
        for (int k = 0; k < 64; k++)
            if (crc(piece(grid, k)) != crc(new byte[PIECE * PIECE])) map.append(map.length() == 0 ? "" : ",").append("\"").append(k).append("\":\"")
                    .append(lzma(piece(grid, k))).append("\"");
        return "{\"map\":{" + map + "},\"trace\":{\"0\":\"" + tr + "\"}}";
    }

    void setMapSt(String st) {
        mapSt = st;
        push("<ctl td=\"MapSt\" st=\"" + st + "\" method=\"auto\"/>");
    }

    @Override
    protected void startClean() {
        int[] box = {-2900, -2400, 2900, 2400};
        if (!mids.isEmpty()) {
            box = null;
            for (String mid : mids.split(",")) {
                String[] room = mid.isEmpty() ? null : rooms.get(Integer.parseInt(mid));
                if (room == null) continue;
                for (String p : room[1].split(";")) {
                    int px = Integer.parseInt(p.split(",")[0]), py = Integer.parseInt(p.split(",")[1]);
                    box = box == null ? new int[]{px, py, px, py}
                            : new int[]{Math.min(box[0], px), Math.min(box[1], py), Math.max(box[2], px), Math.max(box[3], py)};
                }
            }
            if (box == null) box = new int[]{-2900, -2400, 2900, 2400};
            else box = new int[]{box[0] + 100, box[1] + 100, box[2] - 100, box[3] - 100};
        } else if (!points.isEmpty()) {
            String[] p = points.split(",");
            if (p.length >= 4) box = new int[]{(int) Math.min(f(p[0]), f(p[2])), (int) Math.min(f(p[1]), f(p[3])),
                    (int) Math.max(f(p[0]), f(p[2])), (int) Math.max(f(p[1]), f(p[3]))};
        }
        path.clear();
        pathAt = 0;
        for (int pass = 0; pass < Math.max(1, deep); pass++)
            for (int lane = box[1], n = 0; lane <= box[3]; lane += 300, n++)
                for (int i = 0; i <= 10; i++)
                    path.add(new int[]{n % 2 == 0 ? box[0] + (box[2] - box[0]) * i / 10 : box[2] - (box[2] - box[0]) * i / 10, lane});
        trid++;
        trace.clear();
        trace.add(new int[]{x / 10, y / 10, 1});   // the trace starts where the robot stands
        if ("none".equals(mapSt)) {
            buildTicks = 3;
            setMapSt("building");
        }
    }

    static float f(String s) {
        return Float.parseFloat(s.trim());
    }

    @Override
    protected void tick() {
        super.tick();
        if ("s".equals(cleanSt)) {
            if ("building".equals(mapSt) && --buildTicks <= 0) {
                buildMap();
                mapId++;
                setMapSt("built");
            }
            int from = trace.size();
            for (int i = 0; i < 4 && pathAt < path.size(); i++, pathAt++) moveTo(path.get(pathAt)[0], path.get(pathAt)[1], from == 0 && i == 0);
            if (trace.size() > from)
                push("<ctl td=\"trace\" trid=\"" + trid + "\" tf=\"" + from + "\" tt=\"" + (trace.size() - 1) + "\" tr=\"" + tracePoints(from, trace.size() - 1) + "\"/>");
            if (pathAt >= path.size()) {
                stopClean();
                pushCleanReport();
                goCharge(true);
            }
        } else if ("Going".equals(charge)) {
            goingTicks = 2;
            int dx = CHARGER[0] - x, dy = CHARGER[1] - y;
            double d = Math.hypot(dx, dy);
            if (d <= 1000) {
                moveTo(CHARGER[0], CHARGER[1], false);
                setCharge("SlotCharging");
            } else {
                moveTo(x + (int) (dx * 1000 / d), y + (int) (dy * 1000 / d), false);
            }
        }
    }

    void moveTo(int nx, int ny, boolean newLine) {
        if (nx != x || ny != y) angle = (int) Math.toDegrees(Math.atan2(ny - y, nx - x));
        x = nx;
        y = ny;
        if ("s".equals(cleanSt)) trace.add(new int[]{x / 10, y / 10, newLine ? 1 : 0});
        push("<ctl td=\"Pos\" t=\"p\" p=\"" + x + "," + y + "\" a=\"" + angle + "\" valid=\"1\"/>");
    }

    String tracePoints(int from, int to) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = Math.max(0, from); i <= to && i < trace.size(); i++) {
            int[] p = trace.get(i);
            out.write(p[1] & 0xFF);
            out.write(p[1] >> 8 & 0xFF);
            out.write(p[0] & 0xFF);
            out.write(p[0] >> 8 & 0xFF);
            out.write(p[2] == 1 ? 0x80 : 0);
        }
        return lzma(out.toByteArray());
    }

    /** Wi-Fi signal map: every floor cell holds a signal value above 3, weaker away from the router by the charger */
    byte[][] wifiGrid() {
        byte[][] g = new byte[SIZE][SIZE];
        for (int i = 0; i < SIZE; i++)
            for (int j = 0; j < SIZE; j++)
                if (grid[i][j] != 0) g[i][j] = (byte) Math.max(40, 95 - (int) Math.hypot(i - 344, j - 400) / 2);
        return g;
    }

    static byte[] piece(byte[][] g, int k) {
        byte[] b = new byte[PIECE * PIECE];
        int pr = k / 8, pc = k % 8;
        for (int i = 0; i < PIECE; i++)
            for (int j = 0; j < PIECE; j++) b[i * PIECE + j] = g[pr * PIECE + i][pc * PIECE + j];
        return b;
    }

    static long crc(byte[] b) {
        CRC32 c = new CRC32();
        c.update(b);
        return c.getValue();
    }

    /** LZMA as DataParseUtil.decode7zData reads it: properties 5D 00 00 04 00, 4-byte little-endian size, stream */
    static String lzma(byte[] data) {
        try {
            Encoder enc = new Encoder();
            enc.SetDictionarySize(1 << 18);
            enc.SetLcLpPb(3, 0, 2);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            enc.WriteCoderProperties(out);
            for (int i = 0; i < 4; i++) out.write(data.length >> (8 * i) & 0xFF);
            enc.Code(new ByteArrayInputStream(data), out, -1, -1, null);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
