// Stand-in: the simulated DN720 / OZMO600 robot (lib_iot_client DG720, classes 129, 152) over XMPP: no water
// tank; all other behaviour is the common ctl set of EcoCtlRobot.
package standin.robots;

public class DG720Robot extends EcoCtlRobot {
    public DG720Robot(String sn, String cls) {
        super(sn, cls);
        waterBox = false;
    }
}
