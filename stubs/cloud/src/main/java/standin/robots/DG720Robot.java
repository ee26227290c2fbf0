// Stand-in: the simulated DN720 / OZMO600 robot (lib_iot_client DG720, classes 129, 152) over XMPP: no water
// tank; a manual move ends a running clean; all other behaviour is the common ctl set of EcoCtlRobot.
package standin.robots;

import org.w3c.dom.Element;
import standin.Xml;

public class DG720Robot extends EcoCtlRobot {
    public DG720Robot(String sn, String cls) {
        super(sn, cls);
        waterBox = false;
    }

    @Override
    public synchronized String onCtl(Element ctl) {
        Element move = Xml.child(ctl, null);
        String reply = super.onCtl(ctl);
        if ("Move".equals(ctl.getAttribute("td")) && reply == null && move != null && !"stop".equals(move.getAttribute("action"))
                && !"h".equals(cleanSt)) {
            // the robot is driven by hand now (the move was not refused): the clean halts and the robot reports it
            stopClean();
            pushCleanReport();
        }
        return reply;
    }
}
