// Stand-in for the native library "smartconfig" (lib_iot_client.smartconfigv3.jni.SmartConfigUtil), which cannot be
// had: a Robolectric shadow, registered in src/test/resources/robolectric.properties, that does the library's AP-mode
// work in Java. ScpaJavaInit takes the robot's address in its AP (ip, port); ScpaJavaSartSend sends the Wi-Fi
// settings and the app's data there as one UDP datagram of JSON {"ssid","password","flag","cmd","data"}, again every
// second until the robot answers or the time runs out. The robot's answer (its device JSON) goes to ScpaJavaOnResult
// base64-coded with code SUCCESSFUL, no answer in time with TIMEOUT, a cancel with CANCELED, a socket error with
// INVALID; ScpaJavaExit stops the sending and calls ScpaJavaOnExit. Results come with type MLT_STATUS for MLT_CMD and
// AP_STATUS for AP_CMD.
package standin.smartconfig;

import com.elnolor.lib_iot_client.smartconfigv3.jni.SmartConfigUtil;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SmartConfigUtil.class)
public class ShadowSmartConfigUtil {
    @RealObject
    private SmartConfigUtil real;
    private InetSocketAddress robot;
    private volatile Thread sender;
    private int type;

    @Implementation
    protected int ScpaJavaInit(String ip, int port) {
        robot = new InetSocketAddress(ip, port);
        return 0;
    }

    @Implementation
    protected int ScpaJavaSartSend(String ssid, String password, int ssidLen, int passwordLen, boolean encrypted,
                                   int flag, int seconds, int cmd, String data) {
        if (robot == null || sender != null) return -1;
        type = cmd == real.AP_CMD ? real.AP_STATUS : real.MLT_STATUS;
        final byte[] message;
        try {
            message = new JSONObject().put("ssid", ssid).put("password", password == null ? "" : password)
                    .put("flag", flag).put("cmd", cmd).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return -1;
        }
        final long end = System.currentTimeMillis() + seconds * 1000L;
        sender = new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(1000);
                byte[] buf = new byte[4096];
                while (Thread.currentThread() == sender) {
                    if (System.currentTimeMillis() > end) {
                        sender = null;
                        real.ScpaJavaOnResult(type, real.TIMEOUT, "");
                        return;
                    }
                    socket.send(new DatagramPacket(message, message.length, robot));
                    DatagramPacket answer = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(answer);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    if (Thread.currentThread() != sender) return;
                    sender = null;
                    real.ScpaJavaOnResult(type, real.SUCCESSFUL, Base64.getEncoder().encodeToString(
                            Arrays.copyOf(answer.getData(), answer.getLength())));
                }
            } catch (Exception e) {
                if (Thread.currentThread() != sender) return;
                sender = null;
                real.ScpaJavaOnResult(type, real.INVALID, "");
            }
        }, "smartconfig-send");
        sender.setDaemon(true);
        sender.start();
        return 0;
    }

    @Implementation
    protected int ScpaJavaCancelSend() {
        if (sender == null) return -1;
        sender = null;
        real.ScpaJavaOnResult(type, real.CANCELED, "");
        return 0;
    }

    @Implementation
    protected int ScpaJavaExit() {
        sender = null;
        real.ScpaJavaOnExit();
        return 0;
    }
}
