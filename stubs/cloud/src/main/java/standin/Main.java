// Stand-in server program for every outside server the app talks to: the IoT cloud (HTTPS on 443 and 8443, LB lookup
// on 8006, XMPP on 5223, MQTT over TLS on 8883), the account API (standin.AccountApi) and the simulated robots
// (robots.txt). Started by stubs/cloud/start.sh; -Dstandin.home points at stubs/cloud (for certs/).
package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Main {
    static final String STORE_PASSWORD = "standin";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String home = System.getProperty("standin.home", ".");
        String jks = home + "/certs/keystore.jks";
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(jks)) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Cloud.loadRobots();
        HttpsServer s443 = https(443, ssl);
        IotApi.mount(s443);
        AccountApi.mount(s443);
        IotApi.mount(https(8443, ssl));
        IotApi.mount(https(8006, ssl));
        HttpServer ap = HttpServer.create(new InetSocketAddress(8888), 0);   // the robot's AP-mode peer (rcp.do)
        ap.setExecutor(Executors.newCachedThreadPool());
        IotApi.mount(ap);
        ap.start();
        XmppServer.start(5223);
        MqBroker.start(8883, jks, STORE_PASSWORD);
        System.out.println("[standin] up: https 443 8443 8006, http 8888, xmpp 5223, mqtts 8883; robots " + Cloud.robots.keySet());
    }

    private static HttpsServer https(int port, SSLContext ssl) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.setExecutor(Executors.newCachedThreadPool());
        s.start();
        return s;
    }
}
