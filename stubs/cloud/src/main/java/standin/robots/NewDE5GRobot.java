// Stand-in for a new DE5G in AP set-up mode: in no account's list and off the cloud, it waits near one Wi-Fi network
// (robots.txt wifi=<ssid>, else home). Its AP peer (rcp.do SetApConfig, standin.IotApi) takes the network and password
// the app sends: with that network's password (stubs/cloud wifi.txt) it joins the cloud with the app's key, else it
// stays off it, and PollSCResult keeps failing. Once an account holds it, it is no longer in set-up mode.
package standin.robots;

import standin.Cloud;

public class NewDE5GRobot extends DE5GRobot implements Cloud.Unlisted, Cloud.ApPeer {
    protected String network = "home";
    protected boolean waiting = true;

    public NewDE5GRobot(String sn, String cls) {
        super(sn, cls);
        online = false;
    }

    @Override
    public void set(String key, String value) {
        if ("wifi".equals(key)) network = value;
        else super.set(key, value);
    }

    @Override
    public synchronized boolean joins(String ssid, String password) {
        if (!waiting || !network.equals(ssid)) return false;
        if (!Cloud.wifi(ssid, password)) {
            System.out.println("[standin] " + sn + " cannot join network " + ssid + ": wrong password");
            return false;
        }
        waiting = owner() != null;   // a robot still bound to its former owner stays in set-up mode
        online = true;
        System.out.println("[standin] " + sn + " joins network " + ssid);
        return true;
    }
}
