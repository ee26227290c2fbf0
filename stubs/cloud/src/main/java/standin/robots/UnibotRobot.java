// Stand-in: the simulated Unibot cleaner (class 127) in the anbot ctl dialect of AnbotRobot. Its map info comes as
// attributes (MapInfo mid, p) and it also serves the Wi-Fi signal zones of the flat (GetMapSet/PullMap3 tp "wf").
package standin.robots;

import java.util.Map;
import org.w3c.dom.Element;
import standin.SimRobot;
import standin.Xml;

public class UnibotRobot extends AnbotRobot {
    private static final int[] WIFI_QUALITY = {1, 3};

    public UnibotRobot(String sn, String cls) {
        super(sn, cls);
        onOff.put("GoOnClean", "1");
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        if ("GetDeviceInfo".equals(td))
            return "<ctl td=\"DeviceInfo\" ret=\"ok\"><MID>" + jid() + "</MID><class>" + cls + "</class></ctl>";
        if ("GetMIDs".equals(td)) {     // the group's members: this robot and the module it carries, if any
            SimRobot child = groupChild();
            return "<ctl td=\"MIDs\" ret=\"ok\"><MID type=\"" + cls + "\">" + jid() + "</MID>"
                    + (child == null ? "" : "<MID type=\"" + child.cls + "\">" + child.jid() + "</MID>") + "</ctl>";
        }
        if ("GetMapInfo".equals(td))
            return "<ctl td=\"MapInfo\" ret=\"ok\" mid=\"" + mapId + "\" p=\"" + (hasMap ? 2 : 0) + "\"/>";
        if ("PullMap3".equals(td) && "wf".equals(ctl.getAttribute("tp"))) {
            String[] room = rooms.get(Integer.parseInt(ctl.getAttribute("mid")));
            return room == null ? "<ctl td=\"Map3\" ret=\"fail\"/>" : "<ctl td=\"Map3\" ret=\"ok\" tp=\"wf\" mid=\"" + ctl.getAttribute("mid")
                    + "\" m=\"" + points(room[1]) + "\"/>";
        }
        if ("ModSched2".equals(td)) {   // the reply carries the schedule as it now stands, which the list shows
            String name = Xml.child(ctl, null).getAttribute("name"), reply = super.onCtl(ctl);
            for (Element s : scheds)
                if (s.getAttribute("n").equals(name) && reply.endsWith("/>"))
                    return reply.substring(0, reply.length() - 2) + ">" + Xml.toString(s) + "</ctl>";
            return reply;
        }
        return super.onCtl(ctl);
    }

    /** the purifier module this Unibot carries as its group child; a plain Unibot carries none */
    protected SimRobot groupChild() {
        return null;
    }

    @Override
    protected String mapSet(String tp) {
        if (!"wf".equals(tp)) return super.mapSet(tp);
        StringBuilder sb = new StringBuilder("<ctl td=\"MapSet\" ret=\"ok\" tp=\"wf\" msid=\"" + mapId + "\">");
        if (hasMap)
            for (Map.Entry<Integer, String[]> r : rooms.entrySet())
                sb.append("<m id=\"").append(r.getKey()).append("\" msid=\"").append(mapId).append("\" quality=\"")
                        .append(WIFI_QUALITY[r.getKey() % WIFI_QUALITY.length]).append("\"/>");
        return sb.append("</ctl>").toString();
    }
}
