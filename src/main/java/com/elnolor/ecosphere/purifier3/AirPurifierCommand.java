/*
 * Builds XML command documents for an air purifier, each a new DOM tree. Every tree's root is a
 * ctl element whose td attribute names the command, and some commands add one nested element that
 * carries parameters. The constructors store the jid in the inherited JID field and pick one
 * builder, either by a numeric type code or by argument signature, and that builder's result
 * becomes the inherited doc field. Each builder can also be called on its own: it returns its new
 * Document in a local variable and leaves doc alone. If the XML parser cannot be configured, the
 * builder prints the stack trace and returns null, so doc can end up null.
 */
package com.elnolor.ecosphere.purifier3;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.elnolor.ecosphere.anbot.ui.singlepurification.XmlUtil;

/**
 * JID and doc come from DeviceInfoDocument, as do getLog, clearMap, getFirmwareVersion and
 * setTimeClean, which this class overrides. The constructors only fill JID and doc, so a caller
 * reads the command from doc once construction is done.
 */
public class AirPurifierCommand extends DeviceInfoDocument {
    /**
     * Tag for the info log written by the five-argument schedule constructor. Because it is an
     * instance field, each object builds the same string again from the fixed prefix and the
     * class's simple name.
     */
    private final String LOG_TAG = "hjy-" + AirPurifierCommand.class.getSimpleName();

    /**
     * Leaves JID and doc unassigned. This form suits callers that only use the public builders,
     * since those return their Document directly.
     */
    public AirPurifierCommand() {
    }

    public AirPurifierCommand(String jid) {//开始自动净化
        // Needs no parameters: every object made this way carries the same auto-mode AirClean
        // document.
        JID = jid;
        doc = startAirPurifier();
    }

    /**
     * Maps a numeric code to a builder that takes no parameters. Codes 0 to 2 all go to
     * setWindPower with the code itself as the level, so type 1 gives an AirClean spot element
     * with power 60. Codes not listed here, such as 10, 12, 13, 21, 22 or 28, fall to default and
     * leave doc unassigned, so an unknown code produces no command and raises no error.
     */
    public AirPurifierCommand(String jid, int type) {//type决定命令功能
        JID = jid;
        switch (type) {
            // The first three cases differ only in the level they pass on; setWindPower turns 0, 1
            // and 2 into the power strings 0, 60 and 100.
            case 0:
                doc = setWindPower(type);
                return;
            case 1:
                doc = setWindPower(type);
                return;
            case 2:
                doc = setWindPower(type);
                return;
            case 3:
                doc = autoHumidify();
                return;
            case 4:
                doc = airQuality();
                return;
            case 5:
                doc = temperature();
                return;
            case 6:
                doc = humidity();
                return;
            case 7:
                doc = batteryInfo();
                return;
            case 8:
                doc = wateryield();
                return;
            case 9:
                doc = filterlifespan();
                return;
            // Code 11 sends GetAirCleanPoints, the query counterpart of the SaveAirCleanPoints
            // document that the ArrayList constructor builds.
            case 11:
                doc = getairCleanPoints();
                return;
            case 14:
                doc = giveUpBuildPurifyPath();
                return;
            case 15:
                doc = resetPurifyFilter();
                return;
            case 16:
                doc = resetHumidifyFilter();
                return;
            case 17:
                doc = getHumidyStat();
                return;
            case 18:
                doc = getAirCleanStat();
                return;
            case 19:
                doc = stopAutoPurify();//停止净化
                return;
            case 20:
                doc = getAirQualityHistory();//获取空气质量历史
                return;
            case 23:
                doc = recoveryMap();//恢复地图
                return;
            case 24:
                doc = startBuildMap();//开始建图
                return;
            case 25:
                doc = stopBuildMap();//停止建图
                return;
            case 26:
                doc = getMapState();
                return;
            // The string-taking constructor also handles code 27, so both forms produce the
            // GetAirSpeed query.
            case 27:
                doc = getMaxAirSpeed();
                return;
            case 29:
                doc = stopBackToSlot();
                return;
            // Nothing is assigned here, so doc keeps whatever value it held before this
            // constructor ran.
            default:
                return;
        }
    }

    /**
     * Covers the commands that need a power value as a string. Codes 10 and 21 both write the
     * string into the power attribute with last fixed at 10; they differ only in type, MultiPoint
     * or spot. Code 22 puts the string on the root as a SetAirSpeed attribute. Code 27 ignores the
     * string. Any other code leaves doc unassigned, including 0 to 9, which only the two-argument
     * form handles.
     */
    public AirPurifierCommand(String jid, int type, String deviceRollNumber) {//MultiPurifier:多点净，setPointPurify:指点净,setPowerPurify:调整风速
        JID = jid;
        switch (type) {
            case 10:
                doc = MultiPurifier(deviceRollNumber);
                return;
            case 21:
                doc = setPointPurify(deviceRollNumber);
                return;
            case 22:
                doc = setPowerPurify(deviceRollNumber);
                return;
            case 27:
                doc = getMaxAirSpeed();
                return;
            default:
                return;
        }
    }

    /**
     * The two ints become the power and humidity attributes of a spot Humidy command. For example,
     * (jid, 40, 55) gives power="40" humidity="55" last="10". Java picks this constructor by its
     * argument types alone, so no type code is involved.
     */
    public AirPurifierCommand(String jid, int power, int humidity) {
        JID = jid;
        doc = startSetPointHumidify(power, humidity);
    }

    /**
     * Registers the Cradle point on the map at the position given by wide and width, through
     * setCradle.
     */
    public AirPurifierCommand(String jid, int wide, int width, int part) {
        JID = jid;
        doc = setCradle(wide, width);
    }

    /**
     * Arguments pass through in order: get_Date becomes the repeat attribute and get_scheduleName
     * becomes the sched name.
     */
    public AirPurifierCommand(String jid, int get_Hour, int get_Minute, String get_Date, String get_scheduleName) {
        JID = jid;
        doc = setTimeClean(get_Hour, get_Minute, get_Date, get_scheduleName);
        // XmlUtil.Xml2String turns the new document into text for the info log, so the scheduled
        // XML can be checked at runtime.
        Log.i(LOG_TAG, "clean Time doc=" + XmlUtil.Xml2String(doc));
    }

    /**
     * Changes a schedule through ModSchedTimeClean. get_Date becomes repeat, get_modeName names
     * the ModSched wrapper, get_scheduleName names the sched element, and get_schedule supplies
     * its on attribute.
     */
    public AirPurifierCommand(String jid, int get_Hour, int get_Minute, String get_Date, String get_modeName, String get_scheduleName, String get_scheduleValue, String get_schedule) {
        JID = jid;
        doc = ModSchedTimeClean(get_Hour, get_Minute, get_Date, get_modeName, get_scheduleName, get_schedule);
    }

    /**
     * Spot purification at a given point: power fills the power attribute and [wide,width] becomes
     * the text of the AirClean element.
     */
    public AirPurifierCommand(String jid, String power, int wide, int width) {
        JID = jid;
        doc = setPointPurify(power, wide, width);
    }

    /**
     * Same as the constructor above, plus the caf flag, which is written as 1 or 0.
     */
    public AirPurifierCommand(String jid, String power, int wide, int width, boolean caf) {
        JID = jid;
        doc = setPointPurify(power, wide, width, caf);
    }

    /**
     * Sends the whole point list as one SaveAirCleanPoints command; setPurifyPoint describes the
     * text format.
     */
    public AirPurifierCommand(String jid, int type, ArrayList<Point> pax) {
        JID = jid;
        doc = setPurifyPoint(pax);
    }

    /**
     * Builds a spot AirClean command whose power string comes from a three-level table: 2 gives
     * 100, 1 gives 60 and 0 gives 0. Any other value adds no power attribute, so the element holds
     * only type="spot".
     */
    public Document setWindPower(int power) {
        Document doc = null;
        try {
            // Each call needs a new Document because DOM allows only one document element, so a
            // reused tree would refuse a second ctl root.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "spot");
            if (power == 2)
                e_ChlorineDisinfector.setAttribute("power", "100");
            if (power == 1)
                e_ChlorineDisinfector.setAttribute("power", "60");
            if (power == 0)
                e_ChlorineDisinfector.setAttribute("power", "0");
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Uses the same AirClean wrapper as setWindPower, with type auto and no power attribute; the
     * single-argument constructor calls it.
     */
    public Document startAirPurifier() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "auto");
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The humidifier counterpart of startAirPurifier: both the td value and the child element are
     * named Humidy, with type auto.
     */
    public Document autoHumidify() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Humidy");

            Element e_ChlorineDisinfector = doc.createElement("Humidy");
            e_ChlorineDisinfector.setAttribute("type", "auto");
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * A query has no child element; the root ctl with only its td attribute is the whole command.
     * temperature, humidity, batteryInfo and the other Get builders below follow the same pattern.
     */
    public Document airQuality() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirQuality");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document temperature() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetTemperature");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * 获取禁用时间
     */
    public Document getBlockTime() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetBlockTime");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * 设置禁用时间
     */
    public Document setBlockTime(String startHour, String starMinute, String endHour, String endMinute) {
        // The four strings are copied as given into the h and m attributes of sibling StartTime
        // and EndTime elements under ctl. No range check or padding is applied, so "7" and "07" go
        // out as different values.
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "SetBlockTime");
            Element e_BlockTime = doc.createElement("StartTime");
            e_BlockTime.setAttribute("h", startHour);
            e_BlockTime.setAttribute("m", starMinute);
            e_ctl.appendChild(e_BlockTime);
            Element e_endTime = doc.createElement("EndTime");
            e_endTime.setAttribute("h", endHour);
            e_endTime.setAttribute("m", endMinute);
            e_ctl.appendChild(e_endTime);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * 获取禁用状态
     */
    public Document getBlockTimeState() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetBlockTimeState");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * 设置禁用状态
     */
    public Document setBlockTimeState(String on) {
        // The on string is written as an attribute of the root itself, not of a child element.
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "SetBlockTimeState");
            e_ctl.setAttribute("on", on);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document humidity() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetHumidity");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document batteryInfo() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetBatteryInfo");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document wateryield() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetWaterYield");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document filterlifespan() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirFilterLifespan");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The caller's string is written as the power value exactly as given, and last is fixed at 10.
     */
    public Document MultiPurifier(String deviceRollNumber) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "MultiPoint");
            e_ChlorineDisinfector.setAttribute("power", deviceRollNumber);
            e_ChlorineDisinfector.setAttribute("last", "10");
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The spot version of MultiPurifier, with no target point; the overloads below add a caf flag,
     * a [x,y] point text, or both.
     */
    public Document setPointPurify(String deviceRollNumber) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "spot");
            e_ChlorineDisinfector.setAttribute("power", deviceRollNumber);
            e_ChlorineDisinfector.setAttribute("last", "10");
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * caf true writes caf="1" and false writes "0", so this overload always includes the
     * attribute.
     */
    public Document setPointPurify(String deviceRollNumber, boolean caf) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "spot");
            e_ChlorineDisinfector.setAttribute("power", deviceRollNumber);
            e_ChlorineDisinfector.setAttribute("last", "10");
            if (caf) {
                e_ChlorineDisinfector.setAttribute("caf", "1");
            } else {
                e_ChlorineDisinfector.setAttribute("caf", "0");
            }
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Unlike the AirClean commands, this one puts the speed on the root ctl next to td=SetAirSpeed
     * and has no child element.
     */
    public Document setPowerPurify(String power) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "SetAirSpeed");
            e_ctl.setAttribute("power", power);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Stops purification by reusing the AirClean wrapper with type stop, so the same td value
     * serves the auto, spot, multi-point and stop commands.
     */
    public Document stopAutoPurify() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");
            Element e_airClean = doc.createElement("AirClean");
            e_airClean.setAttribute("type", "stop");
            e_ctl.appendChild(e_airClean);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Builds a Charge command whose child element is the lowercase charge, with type stopGo.
     */
    public Document stopBackToSlot() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Charge");
            Element e_charge = doc.createElement("charge");
            e_charge.setAttribute("type", "stopGo");
            e_ctl.appendChild(e_charge);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getAirQualityHistory() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirQualityHistory");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document recoveryMap() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "RestoreMap");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Overrides of the parent's builders. Each returns a new document and, like the other
     * builders, leaves doc unchanged.
     */
    @Override
    public Document getLog() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetLog");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    @Override
    public Document clearMap(String type) {
        // The type string goes into the attribute as given; giveUpBuildPurifyPath is this same
        // document with CruiseRoute fixed.
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "ClearMap");
            e_ctl.setAttribute("type", type);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    @Override
    public Document getFirmwareVersion() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetVersion");
            e_ctl.setAttribute("name", "FW");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Every map command shares td Map and differs in type. StartBuildMap and FinishBuildMap also
     * carry the fixed method attribute, which GetMapSt leaves out.
     */
    public Document startBuildMap() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Map");
            e_ctl.setAttribute("type", "StartBuildMap");
            e_ctl.setAttribute("method", "liugou");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document stopBuildMap() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Map");
            e_ctl.setAttribute("type", "FinishBuildMap");
            e_ctl.setAttribute("method", "liugou");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getMapState() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Map");
            e_ctl.setAttribute("type", "GetMapSt");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getMaxAirSpeed() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirSpeed");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getairCleanPoints() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirCleanPoints");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Differs from getairCleanPoints only in its td value, GetAirCleanPointState.
     */
    public Document getairCleanPointsState() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirCleanPointState");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Writes one point as [x,y] text inside the root; for example, Point(12, -3) gives "[12,-3]".
     * A null point throws NullPointerException before any document is created.
     */
    public Document addAirCleanPoint(Point pax) {
        String point = "[" + String.valueOf(pax.x) + "," + String.valueOf(pax.y) + "]";
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AddAirCleanPoint");
            e_ctl.appendChild(doc.createTextNode(point));
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Produces the same document as clearMap("CruiseRoute"); the two-argument constructor reaches
     * it with code 14.
     */
    public Document giveUpBuildPurifyPath() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "ClearMap");
            e_ctl.setAttribute("type", "CruiseRoute");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Writes the fixed value 365 into the val attribute of AirFilterLifespan; the humidifier reset
     * below uses 100 in the same place.
     */
    public Document resetPurifyFilter() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "SetAirFilterLifespan");
            Element e_AirFilterLifespan = doc.createElement("AirFilterLifespan");
            e_AirFilterLifespan.setAttribute("val", "365");
            e_ctl.appendChild(e_AirFilterLifespan);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document resetHumidifyFilter() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "SetHumidyFilterLifespan");
            Element e_HumidyFilterLifespan = doc.createElement("HumidyFilterLifespan");
            e_HumidyFilterLifespan.setAttribute("val", "100");
            e_ctl.appendChild(e_HumidyFilterLifespan);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getHumidyStat() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetHumidyStat");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    public Document getAirCleanStat() {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "GetAirCleanStat");
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * String.valueOf converts power and humidity with no range check, so a negative value is sent
     * as, say, "-5".
     */
    public Document startSetPointHumidify(int power, int humidity) {
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Humidy");

            Element e_ChlorineDisinfector = doc.createElement("Humidy");
            e_ChlorineDisinfector.setAttribute("type", "spot");
            e_ChlorineDisinfector.setAttribute("power", String.valueOf(power));
            e_ChlorineDisinfector.setAttribute("humidity", String.valueOf(humidity));
            e_ChlorineDisinfector.setAttribute("last", "10");
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Here the [wide,width] text is a child of AirClean itself, not of ctl as in addAirCleanPoint.
     * For example, power "80" with (4, 9) gives an AirClean element with type spot, power 80, last
     * 10 and text [4,9].
     */
    public Document setPointPurify(String deviceRollNumber, int wide, int width) {
        String point = "[" + String.valueOf(wide) + "," + String.valueOf(width) + "]";
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "spot");
            e_ChlorineDisinfector.setAttribute("power", deviceRollNumber);
            e_ChlorineDisinfector.setAttribute("last", "10");
            e_ChlorineDisinfector.appendChild(doc.createTextNode(point));
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Combines the caf flag of the two-argument overload with the point text of the three-argument
     * one.
     */
    public Document setPointPurify(String deviceRollNumber, int wide, int width, boolean caf) {
        String point = "[" + String.valueOf(wide) + "," + String.valueOf(width) + "]";
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AirClean");

            Element e_ChlorineDisinfector = doc.createElement("AirClean");
            e_ChlorineDisinfector.setAttribute("type", "spot");
            e_ChlorineDisinfector.setAttribute("power", deviceRollNumber);
            e_ChlorineDisinfector.setAttribute("last", "10");
            if (caf) {
                e_ChlorineDisinfector.setAttribute("caf", "1");
            } else {
                e_ChlorineDisinfector.setAttribute("caf", "0");
            }
            e_ChlorineDisinfector.appendChild(doc.createTextNode(point));
            e_ctl.appendChild(e_ChlorineDisinfector);

            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * The outer ctl carries td Map and type Point. The Point child carries type ChageSlot, action
     * add, name Cradle and [wide,width] as its text, so the result is always an add of that one
     * named point.
     */
    public Document setCradle(int wide, int width) {
        String point = "[" + String.valueOf(wide) + "," + String.valueOf(width) + "]";
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "Map");
            e_ctl.setAttribute("type", "Point");
            Element e_Point = doc.createElement("Point");
            e_Point.setAttribute("type", "ChageSlot");
            e_Point.setAttribute("action", "add");
            e_Point.setAttribute("name", "Cradle");
            e_Point.appendChild(doc.createTextNode(point));
            e_ctl.appendChild(e_Point);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Joins every point as [x,y] with no separator, so (1,2) and (3,4) give "[1,2][3,4]". An empty
     * list leaves an empty text node under SaveAirCleanPoints. A null list, or a null element in
     * it, throws NullPointerException before the document is built.
     */
    public Document setPurifyPoint(ArrayList<Point> pax) {
        String point = "";
        for (int i = 0; i < pax.size(); i++) {
            point = point + "[" + String.valueOf(pax.get(i).x) + "," + String.valueOf(pax.get(i).y) + "]";
        }
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "SaveAirCleanPoints");
            e_ctl.appendChild(doc.createTextNode(point));
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Builds a four-level tree: ctl AddSched, then sched, then an inner ctl with td AirClean, then
     * AirClean. The time is hour and minute joined by a colon with no zero padding, so 7 and 5
     * become "7:5". The outer id is a fixed value that no argument changes.
     */
    @Override
    public Document setTimeClean(int get_Hour, int get_Minute, String repeat, String scheduleName) {
        String point = String.valueOf(get_Hour) + ":" + String.valueOf(get_Minute);
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            //主ctl
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "AddSched");
            e_ctl.setAttribute("id", "3333");

            //第二层sched
            Element e_sched = doc.createElement("sched");
            e_sched.setAttribute("name", scheduleName);
            // on is fixed at 1, so a schedule created here is always switched on;
            // ModSchedTimeClean lets the caller choose this value.
            e_sched.setAttribute("on", "1");
            e_sched.setAttribute("time", point);
            e_sched.setAttribute("repeat", repeat);

            //第三层ctl
            Element e_control1 = doc.createElement("ctl");
            e_control1.setAttribute("td", "AirClean");

            //第四层AirClean
            Element e_AirClean = doc.createElement("AirClean");
            e_AirClean.setAttribute("type", "MultiPoint");
            e_AirClean.setAttribute("power", "50");

            e_control1.appendChild(e_AirClean);
            e_sched.appendChild(e_control1);
            e_ctl.appendChild(e_sched);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Uses the same sched subtree as setTimeClean, wrapped in a ModSched element named by
     * get_modeName. on comes from get_schedule instead of being fixed at 1, there is no outer id,
     * and the inner AirClean has no power. With 21 and 30 the time attribute is "21:30".
     */
    public Document ModSchedTimeClean(int get_Hour, int get_Minute, String repeat, String get_modeName, String get_scheduleName, String get_schedule) {
        String point = String.valueOf(get_Hour) + ":" + String.valueOf(get_Minute);
        Document doc = null;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            //主ctl
            Element e_ctl = doc.createElement("ctl");
            e_ctl.setAttribute("td", "ModSched");

            Element e_ModSched = doc.createElement("ModSched");
            e_ModSched.setAttribute("name", get_modeName);

            //第二层sched
            Element e_sched = doc.createElement("sched");
            e_sched.setAttribute("name", get_scheduleName);
            e_sched.setAttribute("on", get_schedule);
            e_sched.setAttribute("time", point);
            e_sched.setAttribute("repeat", repeat);

            //第三层ctl
            Element e_control1 = doc.createElement("ctl");
            e_control1.setAttribute("td", "AirClean");

            //第四层AirClean
            Element e_AirClean = doc.createElement("AirClean");
            e_AirClean.setAttribute("type", "MultiPoint");

            e_control1.appendChild(e_AirClean);
            e_sched.appendChild(e_control1);
            e_ModSched.appendChild(e_sched);
            e_ctl.appendChild(e_ModSched);
            doc.appendChild(e_ctl);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return doc;
    }
}
