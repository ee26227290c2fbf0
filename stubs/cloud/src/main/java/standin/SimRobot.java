// Stand-in for a robot (cleaner or purifier) on the IoT cloud: base class of the simulated robots.
// Each robot keeps its own state, answers the ctl commands the cloud routes to it and pushes reports.
package standin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.w3c.dom.Element;

public abstract class SimRobot {
    public final String sn, cls;            // jid <sn>@<realm>/atom, the realm the app gives the class (see jid())
    public volatile boolean online = true;

    protected SimRobot(String sn, String cls) {
        this.sn = sn;
        this.cls = cls;
    }

    /** A ctl command arrived (XMPP <query xmlns="com:ctl"><ctl td=".." .../>, or devmanager.do payload x where
        the server sets td from cmdName). Return the reply "<ctl ret=\"ok\" ...>...</ctl>" (no id: the server
        adds the request's id), or null for no reply. Replies have no whitespace between elements. */
    public abstract String onCtl(Element ctl);

    /** devmanager.do payload j; default null = unsupported */
    public String onJson(String cmdName, String jsonBody) {
        return null;
    }

    /** cloud-side data the robot supplies (air.do todo GetPM25, log.do td GetCleanedMap): a JSON object of the reply's
        fields (the server adds result/ret ok), or null = none */
    public String onCloud(String todo, String jsonBody) {
        return null;
    }

    /** MQ robots: commands over devmanager.do, reports over MQTT. Default false (XMPP). */
    public boolean isMq() {
        return false;
    }

    /** a robots.txt setting key=value of the robot's starting state; subclasses take theirs and hand on the rest.
        offline=N: its Wi-Fi comes and goes, N s in reach of the cloud, then N s out of it, in turn */
    public void set(String key, String value) {
        if (!"offline".equals(key)) throw new IllegalArgumentException(getClass().getSimpleName() + " " + sn + ": no setting " + key);
        long secs = Long.parseLong(value);
        clock("wifi-" + sn).scheduleAtFixedRate(() -> online = !online, secs, secs, TimeUnit.SECONDS);
    }

    /** push a report ctl (XMPP IQ set to the owner's sessions, or MQTT iot/atr/<td>/<sn>/<cls>/atom/x) */
    protected final void push(String ctlXml) {
        Cloud.push(this, ctlXml);
    }

    /** record a log line the cloud serves from log.do (k: e.g. "db.CleanF", "StartPurify"; p: the log's text);
        returns its time stamp (ms) */
    protected final long log(String k, String p) {
        return Cloud.addLog(this, k, p);
    }

    /** a clock: one daemon thread, named name, that runs the ticks of the robots given to it */
    protected static ScheduledExecutorService clock(String name) {
        return Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /** runs tick under the robot's lock every secs seconds on clock; a fault is printed and the clock goes on */
    protected final void tickEvery(ScheduledExecutorService clock, int secs, Runnable tick) {
        clock.scheduleAtFixedRate(() -> {
            try {
                synchronized (this) {
                    tick.run();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, secs, secs, TimeUnit.SECONDS);
    }

    /** the named classes whose realm is not the class itself (numeric classes: <cls>.ecorobot.net; the rest: cls) */
    private static final java.util.Map<String, String> REALMS = java.util.Map.of("Deepo9", "gcb9", "Atmobot3", "acb1",
            "CoM", "com", "CoP", "cop", "CoW", "cow", "CoC", "coc", "XianBao", "xb", "MV1", "mv1", "MV2", "mv2");

    public String jid() {
        String realm = REALMS.containsKey(cls) ? REALMS.get(cls) + ".ecorobot.net" : cls.matches("\\d+") ? cls + ".ecorobot.net" : cls;
        return sn + "@" + realm + "/atom";
    }
}
