// Stand-in: the simulated DG726 / OZMO601 robot (classes 130, 159) with a mop water tank, over XMPP.
// All behaviour is the common ctl set of EcoCtlRobot.
package standin.robots;

public class DG726Robot extends EcoCtlRobot {
    public DG726Robot(String sn, String cls) {
        super(sn, cls);
    }
}
