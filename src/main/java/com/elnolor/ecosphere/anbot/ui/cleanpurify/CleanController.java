/*
 * Holds the latest state of a cleaning robot, parsed from incoming XML replies. initCleanInfo
 * checks the td attribute of each document and updates only the fields for that reply type, so
 * each field keeps its last value until a reply of its kind arrives. Clean and charge reports are
 * mapped onto the DeebotStatus enum. toStringFromDoc renders documents for the log.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import com.elnolor.ecosphere.anbot.model.DeebotPoint;
import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.util.LogUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class CleanController {

    private static final String LOG_TAG = "CleanController";

    public String power;//电量
    public List<ResponseXmlData> list;//空间图信息
    public String map2_seq;//区域信息reqseq
    public List<Point> map2_points;//线信息
    public int map3_mid;//房间信息
    public List<Point> map3_points;
    public int mapinfo_p;//百分比
    public String mapinfo_mid;
    public DeebotPoint deebotPoint;
    public int errorno;
    public String error;

    /**
     * 初始化扫地机状态信息
     *
     * @param doc
     */
    public void initCleanInfo(Document doc) {
        // Each call handles one reply type; a td value not listed here changes nothing.
        ResponseXmlData data = new ResponseXmlData(doc);
        if (!data.isMatching("td", "Pos"))
            LogUtil.i(LOG_TAG, "receive doc=" + toStringFromDoc(doc));
        if (data.isMatching("td", "MapInfo")) {
            // The percentage p is stored together with the map id from mid.
            mapinfo_p = data.getAttrInt("p");
            mapinfo_mid = data.getAttrString("mid");
        } else if (data.isMatching("td", "Map2")) {
            // The m attribute is parsed into a point list by Point.createByPoints, and the seq
            // from the same reply is stored with it.
            map2_points = Point.createByPoints(data.getAttrString("m"));
            map2_seq = data.getAttrString("seq");
        } else if (data.isMatching("td", "Map3")) {
            map3_points = Point.createByPoints(data.getAttrString("m"));
            map3_mid = data.getAttrInt("mid");
        } else if (data.isMatching("td", "CleanReport")) {
            String type = data.getChildAttrString("clean", "type");
            // Both stop and pause map to WAITING; a type not listed here leaves the previous
            // status.
            if ("auto".equals(type)) {
                setDeebotStatus(DeebotStatus.AUTOCLEAN);
            } else if ("explore".equals(type)) {
                setDeebotStatus(DeebotStatus.BUILDMAP);
            } else if ("stop".equals(type)) {
                setDeebotStatus(DeebotStatus.WAITING);
            } else if ("going".equals(type)) {
                setDeebotStatus(DeebotStatus.MOVING);
            } else if ("spot".equals(type)) {
                setDeebotStatus(DeebotStatus.SPOTCLEAN);
            } else if ("SpotArea".equals(type)) {
                setDeebotStatus(DeebotStatus.AREACLEAN);
            } else if ("pause".equals(type)) {
                setDeebotStatus(DeebotStatus.WAITING);
            }
        } else if (data.isMatching("td", "Pos")) {
            ResponseXmlData posData = data.getElementData("pos");
            // Only pv positions are used, and a position string that createByXy cannot parse keeps
            // the old deebotPoint.
            if (posData != null && posData.isMatching("type", "pv")) {
                Point spoint = Point.createByXy(posData.getAttrString("pos"));
                if (spoint != null) {
                    deebotPoint = new DeebotPoint(spoint, posData.getAttrInt("angle"));
                }
            }
        } else if (data.isMatching("td", "BatteryInfo")) {
            // Stored as text with a percent sign added, so a battery power of 80 becomes 80%.
            power = data.getChildAttrString("battery", "power") + "%";
        } else if (data.isMatching("td", "error")) {
            errorno = data.getAttrInt("errno");
            error = data.getAttrString("error");
        } else if (data.isMatching("td", "MapSet")) {
            // Only the sa map set replaces list; other tp values are ignored.
            if (data.isMatching("tp", "sa")) {
                list = data.getElementList("m");
            }
        } else if (data.isMatching("td", "ChargeState")) {
            String type = data.getChildAttrString("charge", "type");
            // An idle charge report returns without changing the status, so the robot keeps
            // whatever state was last reported.
            if ("idle".equals(type))
                return;
            else if ("Going".equals(type)) {
                setDeebotStatus(DeebotStatus.GOCHARGING);
            } else if ("SlotCharging".equals(type)) {
                setDeebotStatus(DeebotStatus.CHARGING);
            }
        }
    }


    /**
     * Serializes the root element as UTF-8 XML with a four-space indent. A null document gives
     * null. If the transform fails, the error is printed and whatever was written so far, possibly
     * an empty string, is returned.
     */
    protected String toStringFromDoc(Document doc) {
        String result = null;

        if (doc != null) {
            StringWriter strWtr = new StringWriter();
            StreamResult strResult = new StreamResult(strWtr);
            TransformerFactory tfac = TransformerFactory.newInstance();
            try {
                Transformer t = tfac.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty(OutputKeys.METHOD, "xml");
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                        "4");
                t.transform(new DOMSource(doc.getDocumentElement()), strResult);
            } catch (Exception e) {
                System.err.println("XML.toString(Document): " + e);
            }
            result = strResult.getWriter().toString();
            try {
                strWtr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public enum DeebotStatus {
        WAITING, AUTOCLEAN, AREACLEAN, CHARGING, GOCHARGING, BUILDMAP, MOVING, SPOTCLEAN
    }

    /**
     * Null until a clean or charge report sets it.
     */
    private DeebotStatus deebotStatus;

    public void setDeebotStatus(DeebotStatus deebotStatus) {
        this.deebotStatus = deebotStatus;
    }

    public DeebotStatus getDeebotStatus() {
        return deebotStatus;
    }
}
