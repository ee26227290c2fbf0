// Stand-in for the IoT cloud's XMPP message server (msg*.iot-vendor.example:5223, domain iot-vendor.example):
// SASL PLAIN with the IoT session token, bind, session, roster, ping; IQs to <sn>@<realm>/atom go to the simulated
// robot, whose ctl reply comes back as IQ set echoing the ctl id; robots' reports and notifications are pushed.
// A new session bound to a full JID ends the one bound to it before with a conflict stream error.
package standin;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class XmppServer implements Runnable {
    private static final List<XmppServer> conns = new CopyOnWriteArrayList<>();
    private final Socket socket;
    private final Writer out;
    private volatile String uid, jid;
    private boolean authed;

    private XmppServer(Socket socket) throws Exception {
        this.socket = socket;
        this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    static void start(int port) throws Exception {
        ServerSocket ss = new ServerSocket(port);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = ss.accept();
                    s.setTcpNoDelay(true);
                    Thread c = new Thread(new XmppServer(s), "xmpp-" + s.getPort());
                    c.setDaemon(true);
                    c.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "xmpp-accept");
        t.setDaemon(true);
        t.start();
    }

    /** sends an IQ to every bound session of the user */
    static void sendToUser(String uid, String iq) {
        for (XmppServer c : conns)
            if (uid.equals(c.uid) && c.jid != null) c.send(iq.replaceFirst("^<iq ", "<iq to=\"" + c.jid + "\" "));
    }

    @Override
    public void run() {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            XMLInputFactory f = XMLInputFactory.newInstance();
            f.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
            f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader x = f.createXMLStreamReader(in, "UTF-8");
            int depth = 0, stanzaDepth = -1;
            Element cur = null;
            while (x.hasNext()) {
                int ev = x.next();
                if (ev == XMLStreamConstants.START_ELEMENT) {
                    String name = qname(x);
                    depth++;
                    if (name.equals("stream:stream")) {
                        stanzaDepth = depth + 1;
                        openStream();
                        continue;
                    }
                    Element e = cur == null ? Xml.newDocumentElement(name) : cur.getOwnerDocument().createElement(name);
                    for (int i = 0; i < x.getAttributeCount(); i++) e.setAttribute(attrName(x, i), x.getAttributeValue(i));
                    for (int i = 0; i < x.getNamespaceCount(); i++)
                        e.setAttribute(x.getNamespacePrefix(i) == null ? "xmlns" : "xmlns:" + x.getNamespacePrefix(i), x.getNamespaceURI(i));
                    if (cur != null) cur.appendChild(e);
                    cur = e;
                } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                    if (cur != null) cur.appendChild(cur.getOwnerDocument().createTextNode(x.getText()));
                } else if (ev == XMLStreamConstants.END_ELEMENT) {
                    if (qname(x).equals("stream:stream")) break;
                    if (cur != null) {
                        Node parent = cur.getParentNode();
                        if (depth == stanzaDepth) {
                            Element stanza = cur;
                            cur = null;
                            try {
                                stanza(stanza);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            cur = (Element) parent;
                        }
                    }
                    depth--;
                }
            }
            send("</stream:stream>");
        } catch (Exception e) {
            if (!socket.isClosed()) System.out.println("[xmpp] " + jid + " closed: " + e);
        } finally {
            conns.remove(this);
        }
    }

    private static String qname(XMLStreamReader x) {
        String p = x.getPrefix();
        return p == null || p.isEmpty() ? x.getLocalName() : p + ":" + x.getLocalName();
    }

    private static String attrName(XMLStreamReader x, int i) {
        String p = x.getAttributePrefix(i);
        return p == null || p.isEmpty() ? x.getAttributeLocalName(i) : p + ":" + x.getAttributeLocalName(i);
    }

    private void openStream() {
        String head = "<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" id=\""
                + Cloud.nextId() + "\" from=\"" + Cloud.DOMAIN + "\" version=\"1.0\">";
        // The stream runs over the plain socket from start() and its features offer only SASL
        // PLAIN, with no STARTTLS, unlike a standard XMPP server, which must support TLS.
        if (!authed) send(head + "<stream:features><mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms></stream:features>");
        else send(head + "<stream:features><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></stream:features>");
    }

    private void stanza(Element st) {
        System.out.println("[xmpp] <- " + (jid == null ? "?" : jid) + " " + Xml.toString(st));
        String name = st.getTagName();
        if (name.equals("auth")) {
            auth(st.getTextContent().trim());
            return;
        }
        // Presence and message stanzas are dropped here, while a standard XMPP server routes
        // messages and handles presence.
        if (!name.equals("iq") || !authed) return;   // presence, message: nothing to do
        st.setAttribute("from", jid);                  // as a server does: the sender is the session
        String type = st.getAttribute("type"), id = st.getAttribute("id"), to = st.getAttribute("to");
        if (!type.equals("get") && !type.equals("set")) return;
        Element q = Xml.child(st, null);
        String qn = q == null ? "" : q.getTagName(), ns = q == null ? "" : q.getAttribute("xmlns");
        if (qn.equals("bind")) {
            Element r = Xml.child(q, "resource");
            jid = uid + "@" + Cloud.DOMAIN + "/" + (r == null ? Cloud.nextId() : r.getTextContent().trim());
            for (XmppServer c : conns) if (c != this && jid.equals(c.jid)) c.replaced();
            Cloud.devices(uid);
            send("<iq type=\"result\" id=\"" + id + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + Xml.esc(jid) + "</jid></bind></iq>");
            return;
        }
        String from = to.isEmpty() ? Cloud.DOMAIN : to;
        if (to.indexOf('@') > 0) {
            SimRobot robot = Cloud.robot(to.substring(0, to.indexOf('@')));
            if (robot != null && !to.contains("/")) from = to + "/atom";
            if (robot == null || !robot.online) {
                send("<iq type=\"error\" id=\"" + id + "\" from=\"" + Xml.esc(from) + "\" to=\"" + Xml.esc(jid) + "\">"
                        + (q == null ? "" : Xml.toString(q)) + "<error code=\"404\" type=\"cancel\"><item-not-found xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                return;
            }
            if (ns.equals("com:ctl") && Xml.child(q, "ctl") != null) {
                final String robotJid = from;
                Cloud.ctl(robot, Xml.child(q, "ctl"), reply ->
                    send("<iq type=\"set\" id=\"" + Xml.esc(id) + "\" from=\"" + Xml.esc(robotJid) + "\" to=\"" + Xml.esc(jid)
                            + "\"><query xmlns=\"com:ctl\">" + reply + "</query></iq>"));
                return;
            }
            if (qn.equals("ping")) {
                send("<iq type=\"result\" id=\"" + id + "\" from=\"" + Xml.esc(from) + "\" to=\"" + Xml.esc(jid) + "\"/>");
                return;
            }
            send("<iq type=\"error\" id=\"" + id + "\" from=\"" + Xml.esc(from) + "\" to=\"" + Xml.esc(jid)
                    + "\"><error code=\"501\" type=\"cancel\"><feature-not-implemented xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
            return;
        }
        // addressed to the server: session, roster, ping, com:sf bind and the like
        String child = ns.equals("jabber:iq:roster") ? "<query xmlns=\"jabber:iq:roster\"/>" : "";
        // Every get or set addressed to the server gets an empty result, and the roster is always
        // empty. A standard XMPP server instead answers a child namespace it does not support with
        // a service-unavailable error.
        send("<iq type=\"result\" id=\"" + id + "\" from=\"" + Xml.esc(from) + "\" to=\"" + Xml.esc(jid) + "\">" + child + "</iq>");
    }

    /** SASL PLAIN: authzid \0 uid \0 "0/<resource>/<token>" with a token that user.do issued to uid */
    private void auth(String b64) {
        String[] p = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8).split("\0", -1);
        String user = p.length == 3 ? p[1] : "", pw = p.length == 3 ? p[2] : "";
        String[] pwParts = pw.split("/", 3);
        String[] sess = pwParts.length == 3 ? Cloud.session(pwParts[2]) : null;
        if (sess != null && sess[0].equals(user.split("@")[0])) {
            uid = sess[0];
            authed = true;
            conns.add(this);
            send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
        } else {
            send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
        }
    }

    /** the session a newer one of its full JID replaced: a conflict stream error, then the link closes */
    private void replaced() {
        send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }

    private synchronized void send(String s) {
        try {
            System.out.println("[xmpp] -> " + (jid == null ? "?" : jid) + " " + s);
            out.write(s);
            out.flush();
        } catch (Exception e) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
