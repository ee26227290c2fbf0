/*
 * Keeps the latest air-purifier state read from device XML replies and turns it into enums,
 * strings and a status label. onReceiveMessage picks a setter by the message's td attribute:
 * filter life, fan power, or air quality with its PM values. resetStatus maps a work-type string
 * to a status. The getters hand these values to the screen, getSpeed turns the speed back into a
 * percentage string, and initStatus writes the text for the current status into a TextView. Until
 * a matching message arrives, each field keeps its UNKNOWN, null, zero or false start value.
 */
package com.elnolor.ecosphere.anbot.ui.cleanpurify;

import android.widget.TextView;

import com.elnolor.ecosphere.anbot.model.ResponseXmlData;
import com.elnolor.ecosphere.intl.R;

public class PurifyController {
    public enum PuffifySpeed { // 风速
        UNKNOWN, // 未知
        QUIET, // 静音
        MIDDLE, // 中速
        STRONG
    }// 强力

    public PuffifySpeed getPuffifySpeed() {
        return puffifySpeed;
    }

    /**
     * Sorts a power percentage into three bands: 1–30 is QUIET, 31–60 is MIDDLE and 61–100 is
     * STRONG, so 45 gives MIDDLE. Zero, a negative value or anything above 100 matches no band and
     * keeps the previous speed, not UNKNOWN.
     */
    public void initSpeed(int speed) {
        System.out.println("=====speed====" + speed);
        if (speed > 0 && speed <= 30) {
            puffifySpeed = PuffifySpeed.QUIET;
        }
        if (30 < speed && speed <= 60) {
            puffifySpeed = PuffifySpeed.MIDDLE;
        }
        if (60 < speed && speed <= 100) {
            puffifySpeed = PuffifySpeed.STRONG;
        }
    }

    public void setPuffifySpeed(PuffifySpeed puffifySpeed) {
        this.puffifySpeed = puffifySpeed;
    }

    public AirQuality getAirQuality() {
        return airQuality;
    }

    /**
     * Anything outside 0–66 falls to BAD, negatives and values above 100 included. So 50 gives
     * FINE, while 70 or -1 give BAD. This method never sets UNKNOW.
     */
    public void setAirQuality(int value) {
        if (0 <= value && value <= 33) {
            airQuality = AirQuality.GOOD;
        } else if (33 < value && value <= 66) {
            airQuality = AirQuality.FINE;
        } else {
            airQuality = AirQuality.BAD;
        }
    }

    public String getFilterLife() {
        return filterLife;
    }

    public int getPm() {
        return pm;
    }

    /**
     * At most one branch runs per message, and other td values change nothing. For AirQuality, a
     * USEPM of exactly "1" turns the PM flag on, and any other value turns it off.
     */
    public void onReceiveMessage(ResponseXmlData data) {
        if (data.isMatching("td", "AirFilterLifespan")) {
            filterLife = data.getChildAttrString("AirFilterLifespan", "val");//滤芯剩余寿命
        } else if (data.isMatching("td", "AirCleanReport")) {
            initSpeed(data.getChildAttrInt("AirClean", "power")); //风量power
        } else if (data.isMatching("td", "AirQuality")) {
            setAirQuality(data.getChildAttrInt("AirQuality", "val"));
            userPm = "1".equals(data.getChildAttrString("AirQuality", "USEPM"));
            pm = data.getChildAttrInt("AirQuality", "PM"); //pm
        }
    }

    public enum PuffifyStatus { // 空气净化的状态
        UNKNOWN, // 未知
        GOCHARGING, // 返充
        CHARGING, // 充电
        AUTO, // 自动
        SPOT, // 黑点
        PREPARE, // 出坞
        CHARGINGAUTO  //充电时定时运行
    }

    public PuffifyStatus getPuffifyStatus() {
        return mPuffifyStatus;
    }

    /**
     * Any string not listed here, null included, resets the status to UNKNOWN, because each
     * comparison calls equals on the literal.
     */
    public void resetStatus(String type) {
        if ("AirCleanAuto".equals(type)) {
            mPuffifyStatus = PuffifyStatus.AUTO; // 空气净化状态

        } else if ("GoBackChargeGo".equals(type)) {
            mPuffifyStatus = PuffifyStatus.GOCHARGING;

        } else if ("GoBackChargeCharging".equals(type)) { // 充电中
            mPuffifyStatus = PuffifyStatus.CHARGING;

        } else if ("SpotAirCleanAuto".equals(type)) {
            mPuffifyStatus = PuffifyStatus.SPOT;

        } else if ("WaitrunBackFromCharger".equals(type)) { // 准备出坞
            mPuffifyStatus = PuffifyStatus.PREPARE;
        } else if ("AirCleanAutoOnCharger".equals(type)){
            mPuffifyStatus = PuffifyStatus.CHARGINGAUTO;
        } else {
            mPuffifyStatus = PuffifyStatus.UNKNOWN;
        }
    }

    public enum AirQuality { // 空气质量
        GOOD, // 0~33
        FINE, // 34~66
        BAD, // 其余
        UNKNOW;
    }

    /**
     * QUIET gives "30", MIDDLE "60" and STRONG "90". UNKNOWN gives null, so a caller must handle
     * null before the first AirCleanReport.
     */
    public String getSpeed() {
        switch (puffifySpeed) {
            case QUIET:
                return "30";
            case MIDDLE:
                return "60";
            case STRONG:
                return "90";
            case UNKNOWN:
                return null;
            default:
                return "60";
        }
    }

    public boolean isUsePm() {
        return userPm;
    }

    /**
     * CHARGING and every unlisted status, UNKNOWN included, share the "await" text. CHARGINGAUTO
     * reuses the AUTO text.
     */
    public void initStatus(TextView tv_status) {
        switch (mPuffifyStatus) {
            case AUTO:
                tv_status.setText(R.string.auto_purify);
                break;

            case SPOT:
                tv_status.setText(R.string.spot_purifying);
                break;
            case CHARGING: // 充电中
                tv_status.setText(R.string.await);
                break;
            case PREPARE: // 准备出坞
                tv_status.setText(R.string.deeebot_prepare_work);
                break;
            case GOCHARGING: // 返充
                tv_status.setText(R.string.deeebot_deebot_backing_charge_desc);
                break;
            case CHARGINGAUTO: //充电时定时运行
                tv_status.setText(R.string.auto_purify);
                break;
            default:
                tv_status.setText(R.string.await);
                break;
        }
    }

    /**
     * Stays UNKNOWN until initSpeed gets a power value from 1 to 100.
     */
    private PuffifySpeed puffifySpeed = PuffifySpeed.UNKNOWN; // 默认风速
    private PuffifyStatus mPuffifyStatus = PuffifyStatus.UNKNOWN;
    /**
     * Only this start value is UNKNOW, because setAirQuality always picks one of the other three.
     */
    private AirQuality airQuality = AirQuality.UNKNOW;
    private String filterLife;  //滤芯寿命
    private int pm = 0;  //pm值
    /**
     * Set only by AirQuality messages. The fragment reads it to choose between showing a numeric
     * PM value and a quality grade.
     */
    private boolean userPm = false;  //pm是否可用
}
