// Stand-in: a Unibot (class 127) carrying a purifier module (class 128) as its group child. The module is the robot
// registered under this robot's serial with class 128 in place of 127 (E0000127000002 -> E0000128000002).
package standin.robots;

import standin.Cloud;
import standin.SimRobot;

public class UnibotPurifierRobot extends UnibotRobot {
    public UnibotPurifierRobot(String sn, String cls) {
        super(sn, cls);
    }

    @Override
    protected SimRobot groupChild() {
        return Cloud.robot(sn.replace("127", "128"));
    }
}
