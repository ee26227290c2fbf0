// Stand-in for an MQ robot cleaner (e.g. class ls1ok3): commands come over devmanager.do (ctl XML payload x, or
// WuKong JSON payload j), reports go out on MQTT iot/atr/<td>/<sn>/<cls>/atom/x. Same state as XmppCleanerRobot.
package standin.robots;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MqCleanerRobot extends XmppCleanerRobot {
    protected String tzName = "";

    public MqCleanerRobot(String sn, String cls) {
        super(sn, cls);
    }

    @Override
    public boolean isMq() {
        return true;
    }

    @Override
    public String onJson(String cmdName, String jsonBody) {
        JsonObject req = JsonParser.parseString(jsonBody).getAsJsonObject();
        JsonObject o = new JsonObject();
        o.addProperty("ret", "ok");
        switch (cmdName) {
            case "GetWKVer":
                o.addProperty("ver", "1.0");
                break;
            case "GetNetInfo":
                o.addProperty("s", "standin-wifi");
                o.addProperty("p", "");
                o.addProperty("wi", "127.0.0.1");
                o.addProperty("wm", "00:00:00:00:00:00");
                o.addProperty("st", "-50");
                break;
            case "GetSysInfo":
                o.addProperty("am", "65536");
                o.addProperty("lm", "32768");
                o.addProperty("t", String.valueOf(System.currentTimeMillis() / 1000 + timeOffsetSec));
                break;
            case "GetDeviceInfo":
                o.addProperty("sn", sn);
                o.addProperty("class", cls);
                o.addProperty("fw", fw);
                o.addProperty("tz", tzName);
                break;
            case "SetTZ":
                if (!req.has("offset")) return "{\"ret\":\"fail\",\"errno\":\"3\",\"error\":\"offset missing\"}";
                if (!(req.has("NotOverwrite") && req.get("NotOverwrite").getAsBoolean()))
                    tzName = req.has("TZ") ? req.get("TZ").getAsString() : req.get("offset").getAsString();
                break;
            default:
                return "{\"ret\":\"fail\",\"errno\":\"5\",\"error\":\"unknown command\"}";
        }
        return o.toString();
    }
}
