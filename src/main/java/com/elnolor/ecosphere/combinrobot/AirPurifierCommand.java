/*
 * Builds small XML command documents for an air-purifier device through the standard DOM builder,
 * one `ctl` root per document whose `td` attribute names the command. Each constructor stores the
 * target in the inherited `JID` field and picks one builder method to fill the inherited `doc`
 * field. The integer or argument-shape overloads decide which builder runs. Builder methods can
 * also be called directly, and each one returns a fresh Document with no state shared between
 * calls. If the DOM parser cannot be configured, a builder prints the stack trace and returns
 * null, so `doc` can end up null.
 */
package com.elnolor.ecosphere.combinrobot;

import com.elnolor.ecosphere.anbot.model.Point;
import com.elnolor.ecosphere.manager.DeviceInfoDocument;

import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 转为空气净化器制作的Document
 */
public class AirPurifierCommand extends DeviceInfoDocument{
    //日志标记符
    private final String LOG_TAG = "abc-" + AirPurifierCommand.class.getSimpleName();

    /**
     * Only runs the superclass constructor, so neither `JID` nor `doc` is assigned by this class.
     */
    public AirPurifierCommand() {
        super();
    }

    /**
     * Defaults to the automatic-purify command when only a target is given.
     */
    public AirPurifierCommand(String to) {
        super();
        JID = to;
        doc = startAirPurifier();
    }

    /**
     * 根据命令码生成对应的Document
     * @param to
     * @param cmd
     */
    public AirPurifierCommand(String to, int cmd) {
        // The command code selects a builder through the switch below, and only codes listed there
        // assign `doc`.
        super();
        JID = to;
        // Codes 10, 21 and 22 are not listed here; they reach their builders only through the
        // constructor that also takes a power string.
        switch (cmd) {
            // Codes 0, 1 and 2 share one builder, which turns the code itself into a power level,
            // so the case value must be passed through unchanged.
            case 0:
                doc = setWindPower(cmd);
                break;
            case 1:
                doc = setWindPower(cmd);
                break;
            case 2:
                doc = setWindPower(cmd);
                break;
            case 3:
                doc = autoHumidify();
                break;
            case 4:
                doc = airQuality();
                break;
            case 5:
                doc = temperature();
                break;
            case 6:
                doc = humidity();
                break;
            case 7:
                doc = batteryInfo();
                break;
            case 8:
                doc = wateryield();
                break;
            case 9:
                doc = filterlifespan();
                break;
            case 11:
                doc = getaircleanpoints();
                break;
            case 14:
                doc = giveUpBuildPurifyPath();
                break;
            case 15:
                doc = resetPurifyFilter();
                break;
            case 16:
                doc = resetHumidifyFilter();
                break;
            case 17:
                doc = getHumidyStat();
                break;
            case 18:
                doc = getAirCleanStat();
                break;
            case 19:
                doc = stopAutoPurify();
                break;
            case 20:
                doc = getAirQualityHistory();
                break;
            case 23:
                doc = recoveryMap();
                break;
            case 24:
                doc = startBuildMap();
                break;
            case 25:
                doc = stopBuildMap();
                break;
            case 26:
                doc = getMapState();
                break;
            case 27:
                doc = getMaxAirSpeed();
                break;
            case 29:
                doc = stopBackToSlot();
                break;
            // An unlisted code, such as 12, leaves `doc` unassigned by this constructor.
            default:
                break;
        }
    }
    /**
     * 根据命令码设置净化风速
     * @param to
     * @param cmd
     * @param power
     */
    public AirPurifierCommand(String to, int cmd, String power) {
        // In this overload the third argument is a power string that the selected builder copies
        // into the XML without checking it.
        super();
        JID = to;
        switch (cmd) {
            // Code 21 produces a spot purify at the given power with no position text, unlike the
            // coordinate overloads further down.
            case 21:
                doc = setPointPurify(power);
                break;
            case 10:
                doc = MultiPurifier(power);
                break;
            case 22:
                doc = setPowerPurify(power);
                break;
            // Code 27 ignores the power string and builds the same speed query as code 27 in the
            // integer-only constructor.
            case 27:
                doc = getMaxAirSpeed();
                break;
            default:
                break;
        }
    }
    /**
     * 定点加湿
     * @param to
     * @param power
     * @param humidity
     */
    public AirPurifierCommand(String to, int power, int humidity) {
        // Both integers are written as decimal attribute strings by the builder, so 40 and 60
        // become "40" and "60".
        super();
        JID = to;
        doc = startSetPointHumidify(power, humidity);
    }
    /**
     * 设置充电座位置
     * @param to
     * @param cmd
     * @param x
     * @param y
     */
    public AirPurifierCommand(String to, int cmd, int x , int y) {
        // Only x and y reach the builder, which writes them as a "[x,y]" pose, for example x=12,
        // y=-3 gives "[12,-3]".
        super();
        JID = to;
        doc = setCradle(x, y);
    }
    /**
     * 添加定时净化
     * @param to
     * @param hour
     * @param minute
     * @param repeat
     * @param name
     */
    public AirPurifierCommand(String to, int hour, int minute, String repeat, String name) {
        // Builds a new schedule entry that runs a multi-point purify at a fixed power of 50.
        super();
        JID = to;
        doc = setTimeClean(hour, minute, repeat, name);
    }
    /**
     * 修改定时净化
     * @param to
     * @param hour
     * @param minute
     * @param repeat
     * @param modname
     * @param schedname
     * @param type
     * @param schedtype
     */
    public AirPurifierCommand(String to, int hour, int minute, String repeat, String modname, String schedname, String type, String schedtype) {
        // The hour and minute are joined as "h:m", and `schedtype` becomes the entry's "o"
        // attribute in the modified schedule.
        super();
        JID = to;
        doc = ModSchedAirClean(hour, minute, repeat, modname, schedname, schedtype);
    }
    /**
     * 定点净化
     * @param to
     * @param power
     * @param x
     * @param y
     * @param isCafEnabled  isCafEnabled:0/1 不启用褶皱滤网/启用褶皱滤网
     */
    public AirPurifierCommand(String to, String power, int x, int y, boolean isCafEnabled) {
        // The boolean becomes a "caf" attribute of "1" or "0" on the spot purify element.
        super();
        JID = to;
        doc = setPointPurify(power,x,y,isCafEnabled);
    }
    /**
     * 定点净化
     * @param to
     * @param power
     * @param x
     * @param y
     */
    public AirPurifierCommand(String to, String power, int x, int y) {
        // Same spot purify as the boolean overload, but the element gets no "caf" attribute.
        super();
        JID = to;
        doc = setPointPurify(power,x,y);
    }

    /**
     * 设置净化器巡航点
     * @param to
     * @param cmd
     * @param list  巡航集合
     */
    public AirPurifierCommand(String to, int cmd, ArrayList<Point> list) {
        // The list is flattened into one text string of bracketed pairs before it is put in the
        // document.
        super();
        JID = to;
        doc = setPurifyPoint(list);
    }
    /**
     * 设置风速
     * */

    public Document setWindPower(int cmd) {//power 50 100 0
        // Stays null and is returned as null if the parser configuration fails.
        Document document = null;
        try {
            // A new factory and builder are created for each call, so concurrent calls share no
            // builder.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            // The `ctl` root names the command in `td`, and the child element of the same name
            // holds the parameters.
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "spot");
            // Maps 2 to "100", 1 to "50" and 0 to "0"; any other code leaves the element without a
            // power attribute.
            if (cmd == 2) {
                elementF.setAttribute("power", "100");
            }
            if (cmd == 1) {
                elementF.setAttribute("power", "50");
            }
            if (cmd == 0) {
                elementF.setAttribute("power", "0");
            }

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * 启动空净器自动净化
     */
    public Document startAirPurifier() {
        // Same `ctl`/`AirClean` shape as the spot command, but with type "auto" and no power
        // attribute.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "auto");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Mirrors the automatic purify command but uses the "Humidy" name for both `td` and the child
     * element.
     */
    public Document autoHumidify() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Humidy");

            Element elementF = document.createElement("Humidy");
            elementF.setAttribute("type", "auto");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Query commands like this one carry only the `td` name on an empty `ctl` element, with no
     * child.
     */
    public Document airQuality() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetAirQuality");

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document whose only content is the temperature command name.
     */
    public Document temperature() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetTemperature");

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for humidity, built the same way as the other getters.
     */
    public Document humidity() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetHumidity");

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for battery information.
     */
    public Document batteryInfo() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetBatteryInfo");

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for the water yield value.
     */
    public Document wateryield() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetWaterYield");

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for the air filter lifespan.
     */
    public Document filterlifespan() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetAirFilterLifespan");

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Automatic purify with a caller-supplied power string and a fixed "last" value of "10"; the
     * power text is copied as given.
     */
    public Document MultiPurifier(String power) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "auto");
            elementF.setAttribute("power", power);
            elementF.setAttribute("last", "10");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Spot purify at the given power with "last" fixed at "10" and no position text, so the
     * element stays empty.
     */
    public Document setPointPurify(String power) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "spot");
            elementF.setAttribute("power", power);
            elementF.setAttribute("last", "10");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Unlike the other power commands, the power goes on the `ctl` root itself and there is no
     * child element.
     */
    public Document setPowerPurify(String power) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SetAirSpeed");
            elementI.setAttribute("power", power);

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Sends type "stop" on the same `AirClean` element that the start commands use.
     */
    public Document stopAutoPurify() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "stop");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * The root `td` is "Charge" while the child element name is lowercase "charge", and both names
     * are written exactly as shown.
     */
    public Document stopBackToSlot() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Charge");

            Element elementF = document.createElement("charge");
            elementF.setAttribute("type", "stopGo");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for the air quality history.
     */
    public Document getAirQualityHistory() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetAirQualityHistory");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Single-element command with td "RestoreMap" and no parameters.
     */
    public Document recoveryMap() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "RestoreMap");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Map commands share td "Map" and use the `type` attribute to pick the operation; "method" is
     * sent as the literal shown.
     */
    public Document startBuildMap() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Map");
            elementI.setAttribute("type", "StartBuildMap");
            elementI.setAttribute("method", "liugou");
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Same root shape as the start-build command, with type "FinishBuildMap" and the same method
     * value.
     */
    public Document stopBuildMap() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Map");
            elementI.setAttribute("type", "FinishBuildMap");
            elementI.setAttribute("method", "liugou");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Map state query that carries only td and type, with no method attribute.
     */
    public Document getMapState() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Map");
            elementI.setAttribute("type", "GetMapSt");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Query with no parameters; both constructors route code 27 here.
     */
    public Document getMaxAirSpeed() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetAirSpeed");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Query for the stored purify points, with no child element.
     */
    public Document getaircleanpoints() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();

            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetAirCleanPoints");
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Clears the cruise route layer through a "ClearMap" command typed "CruiseRoute".
     */
    public Document giveUpBuildPurifyPath() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "ClearMap");
            elementI.setAttribute("type", "CruiseRoute");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Always writes "100" as the new filter lifespan, so it resets the value instead of taking one
     * from the caller.
     */
    public Document resetPurifyFilter() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SetAirFilterLifespan");

            Element elementF = document.createElement("AirFilterLifespan");
            elementF.setAttribute("val","100" );

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Same reset pattern as the purify filter, with the "100" value on the humidifier filter
     * element.
     */
    public Document resetHumidifyFilter() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SetHumidyFilterLifespan");

            Element elementF = document.createElement("HumidyFilterLifespan");
            elementF.setAttribute("val", "100");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for the humidifier status.
     */
    public Document getHumidyStat() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetHumidyStat");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    /**
     * Empty query document asking for the purifier status.
     */
    public Document getAirCleanStat() {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetAirCleanStat");
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Spot humidify with "last" fixed at "10"; both integers pass through String.valueOf, so
     * negative values keep their minus sign.
     */
    public Document startSetPointHumidify(int power, int humidity) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Humidy");

            Element elementF = document.createElement("Humidy");
            elementF.setAttribute("type", "spot");
            elementF.setAttribute("power", String.valueOf(power));
            elementF.setAttribute("humidity", String.valueOf(humidity));
            elementF.setAttribute("last", "10");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
    public Document setPointPurify(String power, int x, int y) {
        // The position is built before the document; x=5, y=-2 gives "[5,-2]" with no spaces.
        String strPose = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "spot");
            elementF.setAttribute("power", power);
            elementF.setAttribute("last", "10");
            // The pose is a text node inside `AirClean`, so it sits alongside the attributes
            // rather than being one of them.
            elementF.appendChild(document.createTextNode(strPose));

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    public Document setPointPurify(String power, int x, int y ,boolean isCafEnabled) {
        // Same pose format as the three-argument overload, written as x before y.
        String strPose = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";

        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "spot");
            elementF.setAttribute("power", power);
            elementF.setAttribute("last", "10");
            // Exactly one of "1" or "0" is written, so the "caf" attribute is always present in
            // this overload.
            if (isCafEnabled) {
                elementF.setAttribute("caf", "1");

            }else {
                elementF.setAttribute("caf", "0");

            }
            elementF.appendChild(document.createTextNode(strPose));


            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }


    public Document setCradle(int x, int y) {
        // The cradle position uses the same "[x,y]" text as the spot commands, with x first.
        String strPose = "[" + String.valueOf(x) + "," + String.valueOf(y) + "]";
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            // Map edits use td "Map" with a type that matches the child element name, here
            // "Point".
            elementI.setAttribute("td", "Map");
            elementI.setAttribute("type", "Point");

            Element elementF = document.createElement("Point");
            elementF.setAttribute("type", "ChageSlot");
            // The attribute is set twice with the same value; DOM setAttribute replaces it, so the
            // element ends up with one "action" attribute.
            elementF.setAttribute("action", "add");
            elementF.setAttribute("action", "add");
            elementF.setAttribute("name", "Cradle");
            elementF.appendChild(document.createTextNode(strPose));

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * A null list throws NullPointerException at `list.size()` before any document is built.
     */
    public Document setPurifyPoint(ArrayList<Point> list) {
        String strPose = "";
        for (int i=0; i<list.size(); i++) {
            // Each point is written as Y before X, so points (x=1, y=2) and (x=3, y=4) give
            // "[2,1][4,3]"; an empty list gives an empty string.
            strPose = strPose + "[" + String.valueOf(list.get(i).getY()) + "," + String.valueOf(list.get(i).getX()) + "]";
        }
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SaveAirCleanPoints");

            Element elementF = document.createElement("Acp");
            Element elementS = document.createElement("Pose");
            // The whole concatenated string goes into a single Pose text node under `Acp`.
            elementS.appendChild(document.createTextNode(strPose));
            elementF.appendChild(elementS);
            elementI.appendChild(elementF);

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * 遥控模式下设置巡航点
     * @param id  点id
     * @return Document
     */
    public Document addPurifyPoint(String id) {
        // The id appears twice: as the root's "id" attribute and, when not null, as the Pose text.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SaveAirCleanPoints2");
            elementI.setAttribute("type", "Add");
            elementI.setAttribute("id", id);

            Element elementF = document.createElement("Ap");
            Element elementS = document.createElement("Pose");
            // With a null id the Pose element is still added, but it has no text.
            if (null != id) {
                elementS.appendChild(document.createTextNode(id));
            }
            elementF.appendChild(elementS);
            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * 空气净化点确认修改
     * @param id
     * @return Document
     */
    public Document confirmPurifyPoint(String id) {
        // The id is written as "pid" on the `Ap` element, not on the root, and the Pose carries
        // ps="Current" instead of coordinates.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SaveAirCleanPoints2");
            elementI.setAttribute("type", "Mod");

            Element elementF = document.createElement("Ap");
            elementF.setAttribute("pid",id);

            Element elementS = document.createElement("Pose");
            elementS.setAttribute("ps", "Current");

            elementF.appendChild(elementS);
            elementI.appendChild(elementF);
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * 遥控模式移动到点后设置巡航点
     * @param id  点id
     * @return Document
     */
    public Document setPurifyPointByTelecontrol(String id) {
        // Differs from addPurifyPoint in that the Pose holds ps="Current" rather than the id as
        // text.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();

            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "SaveAirCleanPoints2");
            elementI.setAttribute("type", "Add");
            elementI.setAttribute("id",id);

            Element elementF = document.createElement("Ap");
            Element elementS = document.createElement("Pose");
            elementS.setAttribute("ps", "Current");
            elementF.appendChild(elementS);
            elementI.appendChild(elementF);
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }


    /**
     * Overrides the superclass schedule builder, nesting a complete `ctl` command inside the
     * `sched` entry that it adds.
     */
    @Override
    public Document setTimeClean(int hour, int minute, String repeat, String name) {
        // The parts are not zero-padded, so hour 8 and minute 5 give "8:5" and 14:30 gives
        // "14:30".
        String strTime = String.valueOf(hour) + ":" + String.valueOf(minute);
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AddSched");

            //添加定时
            Element elementS = document.createElement("sched");
            // The new entry is always created switched on ("on" is "1").
            elementS.setAttribute("name", name);
            elementS.setAttribute("on", "1");
            elementS.setAttribute("time", strTime);
            elementS.setAttribute("repeat", repeat);

            Element elementT = document.createElement("ctl");
            elementT.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            // The scheduled action is a multi-point purify at power "50", independent of any
            // argument.
            elementF.setAttribute("type", "MultiPoint");
            elementF.setAttribute("power", "50");
            elementT.appendChild(elementF);
            elementS.appendChild(elementT);
            elementI.appendChild(elementS);

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * 修改时间计划
     * @return Document
     */
    public Document ModSchedAirClean(int hour, int minute, String repeat, String modname, String schedname, String schedtype) {
        // Uses the same unpadded "h:m" time format as the other schedule builders.
        String strTime = String.valueOf(hour) + ":" + String.valueOf(minute);
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();

            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "ModSched2");
            // The "class" value is sent as the literal shown, as in the other second-version
            // schedule commands.
            elementI.setAttribute("class", "CoC.CoP");

            // The `Mod` element's name picks the entry to change, and the nested `s` element holds
            // its replacement values.
            Element elementK = document.createElement("Mod");
            elementK.setAttribute("name",modname);

            //修改后的定时
            Element elementS = document.createElement("s");
            // This format uses one-letter attribute names: n is the name, o the state from
            // `schedtype`, t the time and r the repeat.
            elementS.setAttribute("n", schedname);
            elementS.setAttribute("o", schedtype);
            elementS.setAttribute("t", strTime);
            elementS.setAttribute("r", repeat);

            // The scheduled action is an automatic purify under td "ScheAirClean", the same inner
            // command that setAirCleanTime builds.
            Element elementT = document.createElement("ctl");
            elementT.setAttribute("td", "ScheAirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "auto");

            elementT.appendChild(elementF);
            elementS.appendChild(elementT);
            elementK.appendChild(elementS);
            elementI.appendChild(elementK);

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * get线条数据-空气净化路线
     * @return Document
     */
    public Document getLines() {
        // Query for map line data, narrowed by "linesType" to the purify route.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetMapAvai");
            elementI.setAttribute("type", "Lines");
            elementI.setAttribute("linesType", "AirCleanRoute");

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * get点数据-空气净化点
     * @return Document
     */
    public Document getPoints() {
        // Query for map point data, narrowed by "pointType" to purify points.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetMapAvai");
            elementI.setAttribute("type", "Point");
            elementI.setAttribute("pointType", "AirCleanPoint");

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * 存储净化路线
     * @param text 内容 [[0,-3]][[0,-8]]
     * @return Document
     */
    public Document saveAirCleanPoints(String text) {
        // The route text is copied as-is into the `Lines` element, with no parsing or checking of
        // the bracket format.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "Map");
            elementI.setAttribute("type", "Lines");


            Element elementS = document.createElement("Lines");
            elementS.setAttribute("type", "AirCleanRoute");
            elementS.setAttribute("action", "add");
            // A null text would be passed straight to createTextNode; how the DOM library handles
            // that is up to the library.
            elementS.appendChild(document.createTextNode(text));

            elementI.appendChild(elementS);
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     *  删除空气净化点
     * @param id 点id
     */
    public Document deleteAirCleanPoint(String id) {
        // A null id leaves a bare delete command carrying only td.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "DelAirCleanPoints");

            if (null != id) {
                // The same id is written twice, as both "pid" and "id".
                elementI.setAttribute("pid", id);
                elementI.setAttribute("id", id);
            }
            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }


    /**
     * The type string is passed straight through, and the power is fixed at "60", unlike the
     * no-argument overload, which sets no power.
     */
    public Document startAirPurifier(String strAirpurifier) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");

            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", strAirpurifier);
            elementF.setAttribute("power", "60");

            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * Spot purify whose position text comes ready-made from the caller, with no power or "last"
     * attribute.
     */
    public Document spot2Purifier(String strPositive) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "AirClean");
            Element elementF = document.createElement("AirClean");
            elementF.setAttribute("type", "spot");
            elementF.appendChild(document.createTextNode(strPositive));
            elementI.appendChild(elementF);
            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }


    //<ctl td="startWalkDog"/> 或 <ctl td="endWalkDog"/>
    public Document walkDog(boolean flag) {
        // The flag only chooses which of two td names goes on an otherwise empty `ctl` element.
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            if (flag) {
                elementI.setAttribute("td", "startWalkDog");
            }else {
                elementI.setAttribute("td", "endWalkDog");
            }

            document.appendChild(elementI);

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * get空气净化时间
     * @return 返回Document
     */
    public Document getAirCleanTime() {
        // Schedule query tagged with a random request id.
        Document document = null;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            elementI.setAttribute("td", "GetSched");
            // nextInt covers the full int range, so the id can be negative, for example
            // "-123456789"; uniqueness is not guaranteed.
            int r = new Random().nextInt();
            elementI.setAttribute("id", r + "");
            elementI.setAttribute("class", "CoC.CoP");

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }

    /**
     * set空气净化时间
     * @param strAirpurifier
     * @return Document
     */
    public Document setAirCleanTime(int hour, int minute, String repeat, String strAirpurifier) {
        // Hour and minute are joined without padding, as in the other schedule builders.
        String strTime = String.valueOf(hour) + ":" + String.valueOf(minute);
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
            Element elementI = document.createElement("ctl");
            // Adds an entry in the same one-letter format that ModSchedAirClean edits, but as a
            // new entry.
            elementI.setAttribute("td", "AddSched2");
            new Random();
            elementI.setAttribute("class", "CoC.CoP");


            // The caller's string becomes the entry name "n", and "o" is fixed at "1".
            Element elementS = document.createElement("s");
            elementS.setAttribute("n", strAirpurifier);
            elementS.setAttribute("o", "1");
            elementS.setAttribute("t", strTime);
            elementS.setAttribute("r", repeat);

            // The inner `ctl` element gets its td only after the `AirClean` child is created; the
            // order does not matter until both are attached.
            Element elementT = document.createElement("ctl");
            Element elementF = document.createElement("AirClean");
            elementT.setAttribute("td", "ScheAirClean");
            elementF.setAttribute("type", "auto");
            elementT.appendChild(elementF);
            elementS.appendChild(elementT);


            elementI.appendChild(elementS);

            document.appendChild(elementI);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return document;
    }
}
