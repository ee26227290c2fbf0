// Stand-in helper: small XML parse/serialize for the ctl payloads of the simulated robots (no whitespace output).
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class Xml {
    private Xml() {
    }

    /** parse one element, e.g. "<ctl td='Clean'><clean type='auto'/></ctl>"; null when not well formed */
    public static Element parse(String xml) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return d.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    public static Element newDocumentElement(String name) {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e = d.createElement(name);
            d.appendChild(e);
            return e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** first child element with this name, or null */
    public static Element child(Element e, String name) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) return (Element) n;
        return null;
    }

    public static String toString(Node n) {
        StringBuilder sb = new StringBuilder();
        write(n, sb);
        return sb.toString();
    }

    private static void write(Node n, StringBuilder sb) {
        if (n instanceof Element) {
            Element e = (Element) n;
            sb.append('<').append(e.getTagName());
            NamedNodeMap a = e.getAttributes();
            for (int i = 0; i < a.getLength(); i++)
                sb.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(a.item(i).getNodeValue())).append('"');
            if (e.getFirstChild() == null) {
                sb.append("/>");
                return;
            }
            sb.append('>');
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) write(c, sb);
            sb.append("</").append(e.getTagName()).append('>');
        } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
            sb.append(esc(n.getNodeValue()));
        }
    }

    public static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
