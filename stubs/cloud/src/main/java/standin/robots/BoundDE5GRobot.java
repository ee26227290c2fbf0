// Stand-in for a second-hand DE5G in AP set-up mode that is still bound to its former owner, the stand-in's demo
// account: it is in that account's list only, and another account's AP-mode set-up of it fails at PollSCResult with
// errno 5 ("bound to another user").
package standin.robots;

public class BoundDE5GRobot extends NewDE5GRobot {
    public BoundDE5GRobot(String sn, String cls) {
        super(sn, cls);
    }

    @Override
    public String owner() {
        return "user@example.com";
    }
}
