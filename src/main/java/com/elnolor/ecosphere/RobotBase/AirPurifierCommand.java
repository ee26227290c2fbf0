/*
 * Builds small XML command documents, each a fresh DOM Document whose single root is a ctl element
 * with a td attribute naming the command, sometimes holding one nested element that carries type,
 * power, coordinate or schedule data. Every builder method makes its own Document through
 * DocumentBuilderFactory, fills it and returns it; if the parser cannot be configured, it prints
 * the stack trace and returns null. The constructors are the other entry point: each stores the
 * target JID and calls at most one builder, chosen by its argument list or by an int code, and
 * keeps the result in the inherited doc field. The builders read no instance state, so they can
 * also be called on an instance made with the empty constructor.
 */
package com.elnolor.ecosphere.RobotBase;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The JID and doc fields written by the constructors come from DeviceInfoDocument. Each builder
 * declares its own local doc, which shadows the inherited field, so calling a builder directly
 * never changes this.doc.
 */
public class AirPurifierCommand extends DeviceInfoDocument {

    private final String LOG_TAG = "dev-AirPurifierCommand";


    /**
     * Sets neither JID nor doc. The public builders still work on such an instance, because each
     * one only returns a new Document.
     */
    public AirPurifierCommand() {

    }

    /**
     * The two-argument form always produces the automatic air-clean command from startAirPurifier,
     * which has type auto and no power attribute.
     */
    public AirPurifierCommand(String JID) {
        this.JID = JID;
        this.doc = this.startAirPurifier();
    }

    /**
     * Maps an int code to one builder. Codes 0, 1 and 2 all go to setWindPower with the same
     * value, which turns them into power 0, 50 and 100; for example, type 1 yields an AirClean
     * element with type spot and power 50. Any code without a case here, such as 10, 12, 13, 21,
     * 22, 28 or a negative value, matches nothing and leaves doc unassigned by this constructor.
     * Codes 10, 21 and 22 belong to the (String, int, String) constructor instead.
     */
    public AirPurifierCommand(String JID, int type) {
        this.JID = JID;

        switch (type) {
            case 0:
                this.doc = this.setWindPower(type);
                break;
            case 1:
                this.doc = this.setWindPower(type);
                break;
            case 2:
                this.doc = this.setWindPower(type);
                break;
            case 3:
                this.doc = this.autoHumidify();
                break;
            case 4:
                this.doc = this.airQuality();
                break;
            case 5:
                this.doc = this.temperature();
                break;
            case 6:
                this.doc = this.humidity();
                break;
            case 7:
                this.doc = this.batteryInfo();
                break;
            case 8:
                this.doc = this.wateryield();
                break;
            case 9:
                this.doc = this.filterlifespan();
                break;
            case 11:
                this.doc = this.getaircleanpoints();
                break;
            case 14:
                this.doc = this.giveUpBuildPurifyPath();
                break;
            case 15:
                this.doc = this.resetPurifyFilter();
                break;
            case 16:
                this.doc = this.resetHumidifyFilter();
                break;
            case 17:
                this.doc = getHumidyStat();
                break;
            case 18:
                this.doc = getAirCleanStat();
                break;
            case 19:
                this.doc = stopAutoPurify();
                break;
            case 20:
                this.doc = getAirQualityHistory();
                break;
            case 23:
                this.doc = recoveryMap();
                break;
            case 24:
                this.doc = startBuildMap();
                break;
            case 25:
                this.doc = stopBuildMap();
                break;
            case 26:
                this.doc = getMapState();
                break;
            case 27:
                this.doc = getMaxAirSpeed();
                break;
            case 29:
                this.doc = stopBackToSlot();
                break;
        }
    }

    /**
     * The point list alone shapes the document, which is built by setPurifyPoint; see that method
     * for the order of coordinates in the text.
     */
    public AirPurifierCommand(String JID, int type, ArrayList<Point> item) {
        this.JID = JID;
        this.doc = setPurifyPoint(item);
    }

    /**
     * The two ints are passed on as the AirSpeed and humidity of a spot humidify command.
     */
    public AirPurifierCommand(String JID, int AirSpeed, int humidity) {
        this.JID = JID;
        this.doc = startSetPointHumidify(AirSpeed, humidity);
    }

    /**
     * Interval and Duration become the time text "Interval:Duration" in setTimeClean, Point
     * becomes its repeat attribute and Text becomes the schedule name.
     */
    public AirPurifierCommand(String JID, int Interval, int Duration, String Point, String Text) {
        this.JID = JID;

        this.doc = setTimeClean(Interval, Duration, Point, Text);
    }


    /**
     * The last argument, id, is what reaches ModSchedAirClean in its pID slot, where it ends up as
     * the o attribute of the s element. The arguments h, m, R, Text and NText pass through in
     * order.
     */
    public AirPurifierCommand(String JID, int h, int m, String R, String Text, String NText, String pID, String id) {
        this.JID = JID;
        this.doc = ModSchedAirClean(h, m, R, Text, NText, id);
    }

    /**
     * For codes 21, 22 and 10, the string is used as the power value of the command. Code 27
     * builds the GetAirSpeed query without using the string. Any other code leaves doc unassigned.
     */
    public AirPurifierCommand(String jid, int command, String string) {
        this.JID = jid;
        switch (command) {
            case 21:
                this.doc = setPointPurify(string);
                break;
            case 22:
                this.doc = setPowerPurify(string);
                break;
            case 27:
                this.doc = this.getMaxAirSpeed();
                break;
            case 10:
                this.doc = this.MultiPurifier(string);
                break;
        }
    }


    /**
     * The boolean is passed on as the caf flag, which the four-argument setPointPurify writes as
     * "1" or "0".
     */
    public AirPurifierCommand(String jid, String mouth, int x, int y, boolean cafen) {
        this.JID = jid;
        this.doc = setPointPurify(mouth, x, y, cafen);
    }

    /**
     * Same spot command as the five-argument constructor, but without a caf attribute.
     */
    public AirPurifierCommand(String jid, String mouth, int x, int y) {
        this.JID = jid;
        this.doc = setPointPurify(mouth, x, y);
    }

    /**
     * Only x and y reach the document, through setCradle.
     */
    public AirPurifierCommand(String jid, int type, int x, int y) {
        this.JID = jid;
        this.doc = setCradle(x, y);
    }

    /**
     * The three ifs test separate values, so at most one of them sets power. A type other than 0,
     * 1 or 2 leaves the AirClean element with type spot and no power attribute at all. For
     * example, type 2 gives a ctl with td AirClean holding AirClean type spot with power 100.
     */
    public Document setWindPower(int type) {
        Document doc = null;
        try {

            // A new factory and builder are made on every call, so the returned Document shares no
            // nodes with any other command built by this class.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");

            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "spot");

            if (type == 2) {
                base.setAttribute("power", "100");
            }
            if (type == 1) {
                base.setAttribute("power", "50");
            }
            if (type == 0) {
                base.setAttribute("power", "0");
            }


            // The child is attached to ctl before ctl becomes the document root. A DOM Document
            // accepts only one root element, so each builder appends exactly one ctl to doc.
            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            // Only ParserConfigurationException is caught. When it happens, doc is still null and
            // is returned as null, so any code that stores or sends the result must allow for a
            // null Document. The same pattern repeats in every builder below.
            e.printStackTrace();
        }

        return doc;

    }

    /**
     * Unlike the one-argument overload further down, this form sets type auto and adds no power
     * attribute.
     */
    public Document startAirPurifier() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");

            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "auto");

            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    //自动加湿
    public Document autoHumidify() {
        // The td attribute and the child element share the same name, Humidy, following the
        // AirClean pattern used by startAirPurifier.
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Humidy");

            Element base = doc.createElement("Humidy");
            base.setAttribute("type", "auto");

            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * A query command: the ctl element carries only its td attribute and has no children. The next
     * several getters follow the same shape with a different td value.
     */
    public Document airQuality() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetAirQuality");
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Bare query whose only content is td GetTemperature.
     */
    public Document temperature() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetTemperature");
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Bare query whose only content is td GetHumidity.
     */
    public Document humidity() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetHumidity");
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    //获取电池信息
    public Document batteryInfo() {
        // Bare query with td GetBatteryInfo and nothing nested.
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetBatteryInfo");
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Bare query with td GetWaterYield.
     */
    public Document wateryield() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetWaterYield");
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Bare query with td GetAirFilterLifespan.
     */
    public Document filterlifespan() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetAirFilterLifespan");
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * AirSpeed is copied into the power attribute exactly as given, with no range or number check,
     * so the caller must pass the text form the device expects, such as "50". The last attribute
     * is fixed at "10".
     */
    public Document MultiPurifier(String AirSpeed) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "MultiPoint");

            base.setAttribute("power", AirSpeed);
            base.setAttribute("last", "10");

            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }


    /**
     * Same spot command as setWindPower, but here power comes from the caller's string and last is
     * fixed at "10". No coordinates are added; the overloads taking x and y add them.
     */
    public Document setPointPurify(String AirSpeed) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "spot");

            base.setAttribute("power", AirSpeed);
            base.setAttribute("last", "10");
            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Unlike the AirClean builders, power is set on the ctl element itself, and no child element
     * is created.
     */
    public Document setPowerPurify(String AirSpeed) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SetAirSpeed");

            ctl.setAttribute("power", AirSpeed);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Shares the td AirClean and AirClean child of the start commands; only type stop differs.
     */
    public Document stopAutoPurify() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "stop");

            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The td value is Charge, but the child element name is lowercase charge. XML names are
     * case-sensitive, so the two spellings are not interchangeable.
     */
    public Document stopBackToSlot() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Charge");
            Element base = doc.createElement("charge");
            base.setAttribute("type", "stopGo");

            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Bare query with td GetAirQualityHistory.
     */
    public Document getAirQualityHistory() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetAirQualityHistory");

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Bare command with td RestoreMap and no arguments.
     */
    public Document recoveryMap() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "RestoreMap");

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The map commands put their sub-command in a type attribute on ctl instead of in a child
     * element. The method attribute is a fixed value shared with stopBuildMap.
     */
    public Document startBuildMap() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Map");
            ctl.setAttribute("type", "StartBuildMap");
            ctl.setAttribute("method", "liugou");
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Identical to startBuildMap except that type is FinishBuildMap.
     */
    public Document stopBuildMap() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Map");
            ctl.setAttribute("type", "FinishBuildMap");
            ctl.setAttribute("method", "liugou");

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Map query using type GetMapSt, with no method attribute.
     */
    public Document getMapState() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Map");
            ctl.setAttribute("type", "GetMapSt");

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Bare query with td GetAirSpeed. Both int-code constructors reach it through code 27.
     */
    public Document getMaxAirSpeed() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetAirSpeed");

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Bare query with td GetAirCleanPoints, reached through code 11.
     */
    public Document getaircleanpoints() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetAirCleanPoints");

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * ClearMap with type CruiseRoute; reached through constructor code 14.
     */
    public Document giveUpBuildPurifyPath() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "ClearMap");
            ctl.setAttribute("type", "CruiseRoute");
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The lifespan is always written as val "100". There is no parameter, so a reset cannot set
     * any other value.
     */
    public Document resetPurifyFilter() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SetAirFilterLifespan");

            Element AirFilterLifespan = doc.createElement("AirFilterLifespan");
            AirFilterLifespan.setAttribute("val", "100");

            ctl.appendChild(AirFilterLifespan);

            doc.appendChild(ctl);


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The local variable is named AirFilterLifespan, but the element it creates is
     * HumidyFilterLifespan, matching the td value SetHumidyFilterLifespan.
     */
    public Document resetHumidifyFilter() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SetHumidyFilterLifespan");

            Element AirFilterLifespan = doc.createElement("HumidyFilterLifespan");
            AirFilterLifespan.setAttribute("val", "100");

            ctl.appendChild(AirFilterLifespan);

            doc.appendChild(ctl);


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Bare query with td GetHumidyStat, reached through code 17.
     */
    public Document getHumidyStat() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetHumidyStat");

            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Bare query with td GetAirCleanStat, reached through code 18.
     */
    public Document getAirCleanStat() {
        Document doc = null;

        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetAirCleanStat");

            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Both ints are turned into decimal text with no range check. For example, AirSpeed 50 and
     * humidity 60 give power "50", humidity "60" and the fixed last "10" on a Humidy element of
     * type spot.
     */
    public Document startSetPointHumidify(int AirSpeed, int humidity) {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Humidy");

            Element base = doc.createElement("Humidy");
            base.setAttribute("type", "spot");

            base.setAttribute("power", String.valueOf(AirSpeed));
            base.setAttribute("humidity", String.valueOf(humidity));
            base.setAttribute("last", "10");


            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    //定点净化
    public Document setPointPurify(String AirSpeed, int x, int y) {
        // The coordinates become bracketed text with no spaces. For example, x 12 and y -3 give
        // "[12,-3]", which is then added as the text content of the AirClean element.
        String cz = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "spot");

            base.setAttribute("power", AirSpeed);
            base.setAttribute("last", "10");
            base.appendChild(doc.createTextNode(cz));
            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document setPointPurify(String AirSpeed, int x, int y, boolean caf) {
        // Same coordinate text as the three-argument overload. The only addition is the caf
        // attribute, so the two overloads differ only in that attribute.
        String cz = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "spot");

            base.setAttribute("power", AirSpeed);
            base.setAttribute("last", "10");
            // A boolean is always written as "1" or "0", so the caf attribute is present whichever
            // way the flag is set.
            if (caf) {
                base.setAttribute("caf", "1");
            } else {
                base.setAttribute("caf", "0");
            }
            base.appendChild(doc.createTextNode(cz));
            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Builds the same "[x,y]" text as setPointPurify, but places it inside a Point element under a
     * ctl with td Map and type Point. The element's name attribute is fixed as Cradle.
     */
    public Document setCradle(int x, int y) {
        String cz = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Map");
            ctl.setAttribute("type", "Point");

            Element base = doc.createElement("Point");
            base.setAttribute("type", "ChageSlot");

            base.setAttribute("action", "add");
            base.setAttribute("action", "add");
            base.setAttribute("name", "Cradle");

            base.appendChild(doc.createTextNode(cz));
            ctl.appendChild(base);

            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    public Document setPurifyPoint(ArrayList<Point> points) {
        String IDstr = "";
        // Each point contributes "[Y,X]", with Y first. For example, points (x 3, y 7) and (x 5, y
        // 1) give "[7,3][1,5]". An empty list leaves the Pose element with empty text. A null list
        // throws NullPointerException here, before the try block, and that exception is not
        // caught.
        for (int i = 0; i < points.size(); i++) {
            IDstr += "[" + String.valueOf(points.get(i).getY()) + "," + String.valueOf(points.get(i).getX()) + "]";
        }
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SaveAirCleanPoints");
            // The pose text sits two levels below ctl, inside Pose within Acp.
            Element base = doc.createElement("Acp");
            Element Pose = doc.createElement("Pose");
            Pose.appendChild(doc.createTextNode(IDstr));
            base.appendChild(Pose);
            ctl.appendChild(base);

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The argument serves both as the id attribute on ctl and as the text of Pose. For example,
     * "10001" gives id "10001" and Pose text "10001".
     */
    public Document addPurifyPoint(String type) {
        Document doc = null;
        try {
            //          <ctl td="SaveAirCleanPoints2" type="Add" id="10001"><Ap><Pose /></Ap></ctl>
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SaveAirCleanPoints2");
            ctl.setAttribute("type", "Add");
            ctl.setAttribute("id", type);
            Element base = doc.createElement("Ap");
            Element Pose = doc.createElement("Pose");
            // When the argument is null, no text node is added and Pose stays empty.
            if (type != null)
                Pose.appendChild(doc.createTextNode(type));
            base.appendChild(Pose);
            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    //<ctl td="SaveAirCleanPoints2" type="Mod"><Ap pid="10001"><Pose ps="Current"/></Ap></ctl>
    public Document confirmPurifyPoint(String type) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SaveAirCleanPoints2");
            ctl.setAttribute("type", "Mod");
            Element base = doc.createElement("Ap");
            base.setAttribute("pid", type);
            Element Pose = doc.createElement("Pose");
            Pose.setAttribute("ps", "Current");
            base.appendChild(Pose);
            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    //    <ctl td="SaveAirCleanPoints2" type="Add" id="10001"><Ap><Pose ps="Current" /></Ap></ctl>
    public Document setPurifyPointByTelecontrol(String type) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "SaveAirCleanPoints2");
            ctl.setAttribute("type", "Add");
            ctl.setAttribute("id", type);
            Element base = doc.createElement("Ap");
            Element Pose = doc.createElement("Pose");
            Pose.setAttribute("ps", "Current");
            base.appendChild(Pose);
            ctl.appendChild(base);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Overrides a superclass method. The time text joins the two ints without zero padding, so
     * Interval 8 and Duration 5 give "8:5". The schedule nests a full command: ctl AddSched holds
     * sched, which holds an inner ctl with td AirClean, which holds an AirClean element with type
     * MultiPoint and power fixed at "50". on is always "1".
     */
    @Override
    public Document setTimeClean(int Interval, int Duration, String Point, String Text) {
        String date = String.valueOf(Interval) + ":" + String.valueOf(Duration);
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            Element sched = doc.createElement("sched");
            Element base = doc.createElement("ctl");
            Element airclean = doc.createElement("AirClean");

            ctl.setAttribute("td", "AddSched");
            sched.setAttribute("name", Text);
            sched.setAttribute("on", "1");
            sched.setAttribute("time", date);
            sched.setAttribute("repeat", Point);
            base.setAttribute("td", "AirClean");
            airclean.setAttribute("type", "MultiPoint");
            airclean.setAttribute("power", "50");
            // Appends go from the innermost element outward. All four elements come from the same
            // doc, which DOM requires before nodes can be linked.
            base.appendChild(airclean);
            sched.appendChild(base);
            ctl.appendChild(sched);

            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    //    ModSched2
    public Document ModSchedAirClean(int h, int m, String R, String Text, String NText, String pID) {
        // Uses the same unpadded "h:m" form as setTimeClean; h 7 and m 5 give "7:5".
        String str = String.valueOf(h) + ":" + String.valueOf(m);
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctlModSched = doc.createElement("ctl");
            ctlModSched.setAttribute("td", "ModSched2");
            // The class attribute is the same constant text that getAirCleanTime and
            // setAirCleanTime set.
            ctlModSched.setAttribute("class", "CoC" + "." + "CoP");

            Element mod = doc.createElement("Mod");
            // Text goes on Mod's name attribute, while the s element below carries NText, pID, the
            // time and R under the short names n, o, t and r.
            mod.setAttribute("name", Text);

            Element sc = doc.createElement("s");
            sc.setAttribute("n", NText);
            sc.setAttribute("o", pID);
            sc.setAttribute("t", str);
            sc.setAttribute("r", R);

            // The nested command is the same ScheAirClean with AirClean type auto that
            // setAirCleanTime embeds.
            Element clean = doc.createElement("ctl");
            clean.setAttribute("td", "ScheAirClean");

            Element ScheAirClean = doc.createElement("AirClean");
            ScheAirClean.setAttribute("type", "auto");

            clean.appendChild(ScheAirClean);
            sc.appendChild(clean);
            mod.appendChild(sc);
            ctlModSched.appendChild(mod);

            doc.appendChild(ctlModSched);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    ///   <ctl td="GetMapAvai" type="Lines" linesType="AirCleanRoute" />
    public Document getLines() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetMapAvai");
            ctl.setAttribute("type", "Lines");
            ctl.setAttribute("linesType", "AirCleanRoute");
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    ///   <ctl td="GetMapAvai" type="Point" pointType="AirCleanPoint" />
    public Document getPoints() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetMapAvai");
            ctl.setAttribute("type", "Point");
            ctl.setAttribute("pointType", "AirCleanPoint");
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * pos goes into the Lines element unchanged, so the caller supplies the whole coordinate text.
     * Unlike setPurifyPoint, this writes a Map command whose Lines child has type AirCleanRoute
     * and action add.
     */
    public Document saveAirCleanPoints(String pos) {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "Map");
            ctl.setAttribute("type", "Lines");
            Element Lines = doc.createElement("Lines");
            Lines.setAttribute("type", "AirCleanRoute");
            Lines.setAttribute("action", "add");
            Lines.appendChild(doc.createTextNode(pos));
            ctl.appendChild(Lines);
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    //按照地图编号删除点
    //<ctl td="DelAirCleanPoints" pid="10001" id="10001" />
    public Document deleteAirCleanPoint(String no) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "DelAirCleanPoints");
            if (no != null) {
                ctl.setAttribute("pid", no);
                ctl.setAttribute("id", no);
            }

            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The string becomes the AirClean type, and power is fixed at "60". For example, "auto" gives
     * type auto with power 60, whereas the no-argument overload gives type auto with no power.
     */
    public Document startAirPurifier(String no) {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", no);
            base.setAttribute("power", "60");


            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * xy is added as text unchanged, with no power or last attribute. A value such as "[12,-3]"
     * matches the coordinate text that setPointPurify builds.
     */
    public Document spot2Purifier(String xy) {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "AirClean");
            Element base = doc.createElement("AirClean");
            base.setAttribute("type", "spot");
            base.appendChild(doc.createTextNode(xy));
            ctl.appendChild(base);
            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The flag only chooses the td value; true gives startWalkDog and false gives endWalkDog. The
     * ctl element has no children.
     */
    public Document walkDog(boolean moudle) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            if (moudle) {
//                <ctl td="startWalkDog" />
                ctl.setAttribute("td", "startWalkDog");
            } else {
//                <ctl td="endWalkDog" />
                ctl.setAttribute("td", "endWalkDog");
            }
            doc.appendChild(ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getAirCleanTime() {
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            ctl.setAttribute("td", "GetSched");

            // A new Random supplies any int, including negatives such as "-42" as decimal text.
            // Repeated calls are not guaranteed to produce different ids.
            ctl.setAttribute("id", String.valueOf(new Random().nextInt()));

            ctl.setAttribute("class", "CoC" + "." + "CoP");


            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        return doc;
    }

    /**
     * Differs from setTimeClean in several ways: it uses td AddSched2, short attribute names n, o,
     * t and r on an s element, o fixed at "1", and a nested ScheAirClean command of type auto with
     * no power attribute. The time text uses the same unpadded "Interval:Duration" form.
     */
    public Document setAirCleanTime(int Interval, int Duration, String Point, String Text) {
        String date = String.valueOf(Interval) + ":" + String.valueOf(Duration);
        Document doc = null;
        try {

            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element ctl = doc.createElement("ctl");
            Random random = new Random();
            ctl.setAttribute("td", "AddSched2");
            ctl.setAttribute("class", "CoC" + "." + "CoP");
            Element sched = doc.createElement("s");
            Element base = doc.createElement("ctl");
            Element airclean = doc.createElement("AirClean");
            sched.setAttribute("n", Text);
            sched.setAttribute("o", "1");
            sched.setAttribute("t", date);
            sched.setAttribute("r", Point);
            base.setAttribute("td", "ScheAirClean");
            airclean.setAttribute("type", "auto");
            base.appendChild(airclean);
            sched.appendChild(base);
            ctl.appendChild(sched);

            doc.appendChild(ctl);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }
}
