// Stand-in for the IoT cloud's MQTT broker (mq*.iot-cloud.example:8883, TLS): Moquette, accepting the app's
// IoT session token as password; only the stand-in publishes (the MQ robots' reports).
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

final class MqBroker {
    private static Server server;

    private MqBroker() {
    }

    static void start(int sslPort, String jks, String password) throws Exception {
        Properties p = new Properties();
        p.setProperty("port", "disabled");
        p.setProperty("host", "0.0.0.0");
        p.setProperty("ssl_port", String.valueOf(sslPort));
        p.setProperty("jks_path", jks);
        p.setProperty("key_store_password", password);
        p.setProperty("key_manager_password", password);
        p.setProperty("allow_anonymous", "false");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        server = new Server();
        server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "standin-log";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage m) {
                System.out.println("[mqtt] " + m.getClientID() + " subscribes " + m.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }
        }), null, MqBroker::checkValid, new PermitAllAuthorizatorPolicy());
    }

    /** user name "<uid>@ecouser", password: an IoT token issued to that uid */
    private static boolean checkValid(String clientId, String username, byte[] pw) {
        String[] sess = pw == null ? null : Cloud.session(new String(pw, StandardCharsets.UTF_8));
        boolean ok = sess != null && username != null && sess[0].equals(username.split("@")[0]);
        System.out.println("[mqtt] connect " + clientId + " user " + username + (ok ? " accepted" : " refused"));
        return ok;
    }

    static void publish(String topic, String payload) {
        System.out.println("[mqtt] " + topic + " " + payload);
        if (server == null) return;
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "standin");
    }
}
