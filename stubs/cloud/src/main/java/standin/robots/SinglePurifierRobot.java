// Stand-in: the simulated stand-alone purifier (class 128) that anbot's PurrifyMainActivity drives with ctl XML:
// air quality (level, PM2.5), purifying state and fan power, sleep mode, filter life, charge state and a timed
// power-off. A 3 s clock lowers PM2.5 while it purifies and counts the timer down; each start and finish of
// purifying is recorded as the log the cloud serves over log.do (keys StartPurify / PurifyFinished).
package standin.robots;

import org.w3c.dom.Element;
import standin.SimRobot;
import standin.Xml;

public class SinglePurifierRobot extends SimRobot {
    private String air = "stop";          // stop, auto, spot, SleepMode
    private int power = 60, pm = 70, filter = 80, offOn, offHours, offTicks, startPm, purifySecs;
    private String charge = "SlotCharging";

    public SinglePurifierRobot(String sn, String cls) {
        super(sn, cls);
        tickEvery(AnbotRobot.CLOCK, 3, this::tick);
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        String td = ctl.getAttribute("td");
        Element c = Xml.child(ctl, null);
        switch (td) {
            case "GetAirQuality":
                return qualityXml();
            case "GetAirCleanStat":
                return reportXml();
            case "GetAirFilterLifespan":
                return filterXml();
            case "SetAirFilterLifespan":
                filter = 100;
                return filterXml();
            case "GetChargeState":
                return "<ctl td=\"ChargeState\" ret=\"ok\"><charge type=\"" + charge + "\"/></ctl>";
            case "GetBatteryInfo":
                return "<ctl td=\"BatteryInfo\" ret=\"ok\"><battery power=\"100\"/></ctl>";
            case "AirClean":
                return airClean(c.getAttribute("type"), c.getAttribute("power"));
            case "SetAirSpeed":
                power = Integer.parseInt(ctl.getAttribute("power"));
                push(reportXml());
                return "<ctl ret=\"ok\"/>";
            case "AirCleanOffTime":
                if ("Set".equals(ctl.getAttribute("act"))) {
                    offOn = Integer.parseInt(ctl.getAttribute("on"));
                    offHours = ctl.getAttribute("t").isEmpty() ? 0 : Integer.parseInt(ctl.getAttribute("t"));
                    offTicks = offHours * 1200;
                }
                return "<ctl td=\"AirCleanOffTime\" ret=\"ok\" act=\"" + Xml.esc(ctl.getAttribute("act")) + "\" on=\"" + offOn + "\" t=\"" + offHours + "\"/>";
            case "GetVersion":
                return "<ctl td=\"version\" ret=\"ok\"><ver name=\"FW\">1.2.0</ver></ctl>";
            case "GetWKVer":
                return "<ctl td=\"WKVer\" ret=\"ok\"><ver name=\"FW\">2.0.3</ver></ctl>";
            default:
                return "<ctl ret=\"ok\"/>";
        }
    }

    private String airClean(String type, String p) {
        if (!p.isEmpty()) power = Integer.parseInt(p);
        if ("stop".equals(type)) {
            if (!"stop".equals(air)) finished();
        } else if ("stop".equals(air)) {
            startPm = pm;
            purifySecs = 0;
            log("StartPurify", "0," + ("spot".equals(type) ? "s" : "a") + "," + pm + ",0");
        }
        air = type;
        push(reportXml());
        return "<ctl ret=\"ok\"/>";
    }

    private void finished() {
        log("PurifyFinished", "0," + ("spot".equals(air) ? "s" : "a") + "," + pm + "," + purifySecs);
    }

    private void tick() {
        if ("stop".equals(air)) {
            pm = Math.min(120, pm + 1);
        } else {
            purifySecs += 3;
            pm = Math.max(5, pm - ("SleepMode".equals(air) ? 1 : 1 + power / 30));
            if (purifySecs % 300 == 0 && filter > 0) filter--;
        }
        if (offOn == 1 && !"stop".equals(air) && --offTicks <= 0) {
            offOn = 0;
            finished();
            air = "stop";
            push(reportXml());
        }
        if (purifySecs % 15 == 0) push(qualityXml());
    }

    private String qualityXml() {
        return "<ctl td=\"AirQuality\" ret=\"ok\"><AirQuality val=\"" + pm + "\" USEPM=\"1\" PM=\"" + pm + "\"/></ctl>";
    }

    private String reportXml() {
        return "<ctl td=\"AirCleanReport\" ret=\"ok\"><AirClean type=\"" + air + "\" power=\"" + power + "\"/></ctl>";
    }

    private String filterXml() {
        return "<ctl td=\"AirFilterLifespan\" ret=\"ok\"><AirFilterLifespan val=\"" + filter + "\"/></ctl>";
    }
}
