// Stand-in: the simulated DE5G International robot (class ls1ok3). It behaves as the DR930 (same ctl set and map),
// but is an MQ robot: commands come over devmanager.do and reports go out over MQTT. Its JSON command SetTZ (sent
// before each schedule change) sets the robot's time zone offset; GetWKVer (the cloud's online check) answers its
// Wi-Fi module version.
package standin.robots;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DE5GRobot extends DR930Robot {
    int tzMinutes;

    public DE5GRobot(String sn, String cls) {
        super(sn, cls);
    }

    @Override
    public boolean isMq() {
        return true;
    }

    @Override
    public synchronized String onJson(String cmdName, String jsonBody) {
        if ("GetWKVer".equals(cmdName)) return "{\"ret\":\"ok\",\"ver\":\"" + version + "\"}";
        if (!"SetTZ".equals(cmdName)) return null;
        JsonObject body = JsonParser.parseString(jsonBody).getAsJsonObject();
        if (body.has("body") && body.get("body").isJsonObject()) body = body.getAsJsonObject("body");
        if (body.has("offset")) tzMinutes = body.get("offset").getAsInt();
        return "{\"ret\":\"ok\"}";
    }
}
