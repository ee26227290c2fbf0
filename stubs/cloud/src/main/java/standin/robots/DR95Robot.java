// Stand-in: a simulated robot of the DR95 family (classes 113, 117, 118) in the anbot ctl dialect of AnbotRobot.
// The outline variant answers GetMapInfo with its outline map (PullMap); the grid variant answers errno 1 and
// serves its 800 x 800 cell grid (50 mm cells, centre cell 400) the way lib_iot_client's DR95a reads it:
// GetMapM/PullMP pieces (LZMA, base64, CRC32 per piece), the clean trace (GetTrM/GetTr and "trace" pushes) and
// "MapP" pushes when exploring builds the map.
package standin.robots;

import java.util.ArrayList;
import java.util.List;
import org.w3c.dom.Element;

public class DR95Robot extends AnbotRobot {
    static final int SIZE = 800, PIECE = 100;
    private final boolean gridMap;
    private byte[][] cells = new byte[SIZE][SIZE];
    private int trid = 1;
    private final List<int[]> trace = new ArrayList<>();   // x cm, y cm, 1 = starts a line

    public DR95Robot(String sn, String cls) {
        super(sn, cls);
        gridMap = !"113".equals(cls);
        schedGap = 7 * 60;   // the DR95 screens read errno 11 as schedules less than 7 hours apart
        buildCells();
    }

    @Override
    protected boolean grid() {
        return gridMap;
    }

    private void buildCells() {
        cells = new byte[SIZE][SIZE];
        if (!hasMap) return;
        for (int i = 340; i < 460; i++)
            for (int j = 350; j < 450; j++)
                cells[i][j] = (byte) (i == 340 || i == 459 || j == 350 || j == 449 || (i == 400 && (j < 390 || j > 410)) ? 2 : 1);
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        switch (ctl.getAttribute("td")) {
            case "GetMapM": {
                StringBuilder crc = new StringBuilder();
                for (int k = 0; k < 64; k++) crc.append(k == 0 ? "" : ",").append(DR930Robot.crc(DR930Robot.piece(cells, k)));
                return "<ctl ret=\"ok\" i=\"" + mapId + "\" w=\"" + PIECE + "\" h=\"" + PIECE + "\" c=\"8\" r=\"8\" p=\"50\" m=\"" + crc
                        + "\" o=\"-3000,-2500,3000,2500\"/>";
            }
            case "PullMP":
                return "<ctl ret=\"ok\" p=\"" + DR930Robot.lzma(DR930Robot.piece(cells, Integer.parseInt(ctl.getAttribute("pid")))) + "\"/>";
            case "GetTrM":
                return "<ctl ret=\"ok\" trid=\"" + trid + "\" c=\"" + trace.size() + "\"/>";
            case "GetTr": {
                int from = Integer.parseInt(ctl.getAttribute("tf")), to = Math.min(Integer.parseInt(ctl.getAttribute("tt")), trace.size() - 1);
                return "<ctl ret=\"ok\" tr=\"" + tracePoints(from, to) + "\"/>";
            }
            case "ClearMap":
                String r = super.onCtl(ctl);
                buildCells();
                trace.clear();
                return r;
            default:
                return super.onCtl(ctl);
        }
    }

    @Override
    protected String clean(Element c) {
        boolean start = !"pause".equals(c.getAttribute("type")) && !"resume".equals(c.getAttribute("type")) && !"stop".equals(c.getAttribute("type"));
        if (start) {
            trid++;
            trace.clear();
        }
        return super.clean(c);
    }

    @Override
    protected void moved() {
        if (!gridMap || "idle".equals(task)) return;
        int from = trace.size();
        trace.add(new int[]{x / 10, y / 10, from == 0 ? 1 : 0});
        push("<ctl td=\"trace\" trid=\"" + trid + "\" tf=\"" + from + "\" tt=\"" + from + "\" tr=\"" + tracePoints(from, from) + "\"/>");
    }

    @Override
    protected void tick() {
        boolean exploring = "explore".equals(task);
        super.tick();
        if (exploring && hasMap && gridMap) {
            buildCells();
            for (int k = 0; k < 64; k++) {
                byte[] p = DR930Robot.piece(cells, k);
                if (DR930Robot.crc(p) != DR930Robot.crc(new byte[PIECE * PIECE]))
                    push("<ctl td=\"MapP\" i=\"" + mapId + "\" pid=\"" + k + "\" p=\"" + DR930Robot.lzma(p) + "\"/>");
            }
        }
    }

    private String tracePoints(int from, int to) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = Math.max(0, from); i <= to && i < trace.size(); i++) {
            int[] p = trace.get(i);
            out.write(p[1] & 0xFF);
            out.write(p[1] >> 8 & 0xFF);
            out.write(p[0] & 0xFF);
            out.write(p[0] >> 8 & 0xFF);
            out.write(p[2] == 1 ? 0x80 : 0);
        }
        return DR930Robot.lzma(out.toByteArray());
    }
}
