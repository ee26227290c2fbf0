/*
 * Holds shared device state behind one static instance: the current jid, Device, DeviceInfo,
 * DeviceType and a DeebotManager connection. getInstance creates that instance on its first call.
 * getMyDeebotManager only returns what is stored, so it yields null until getInstance or
 * setMyDeebotManager has run. A jid must be set before initDeebotManager can build a
 * DeebotManager, and close releases it.
 */
package com.elnolor.ecosphere.xianbot.ui;

import android.content.Context;

import com.elnolor.ecosphere.common.FileToSD;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.manager.device.DeebotManager;
import com.elnolor.ecosphere.manager.device.DeviceInfo;
import com.elnolor.ecosphere.xianbot.entity.Device;

public class MyDeebotManager {
    private static MyDeebotManager myDeebotManager;
    /**
     * Defaults to XIANBOT, so getRobotType gives R.string.DG710 until setDeviceType changes it.
     */
    private DeviceType deviceType = DeviceType.XIANBOT;
    private DeebotManager deebotManager;

    private Device device;
    private DeviceInfo deviceInfo;
    private String jid;

    private MyDeebotManager() {

    }

    /**
     * Creates the instance on the first call. Later calls return that same object, or the one
     * stored by setMyDeebotManager.
     */
    public static MyDeebotManager getInstance() {
        if (myDeebotManager == null) {
            myDeebotManager = new MyDeebotManager();
        }
        return myDeebotManager;
    }

    /**
     * 初始化设备管理
     */
    public DeebotManager initDeebotManager(Context context,
            DeebotManager.DeebotListener deebotListener) {
        // A non-null jid always builds a new DeebotManager, replacing the field's previous value.
        // With a null jid, the stored manager, if any, is reused.
        if (jid != null) {
            deebotManager = new DeebotManager(context, jid);
            FileToSD.writeToSdcard("initDeebotManager jid="+jid);
        }
        // The listener is registered only when a manager exists. The result is null if jid is null
        // and no manager was created before.
        if (deebotManager != null) {
            deebotManager.registerDeebotListener(deebotListener);
        }

        return deebotManager;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void close() {
        // Nulling the field means a later initDeebotManager needs a jid to return a manager again.
        if (deebotManager != null) {
            deebotManager.close();
            deebotManager = null;
        }
    }

    /**
     * Maps the type to a string resource id. A type with no branch, such as DG711, gives 0.
     */
    public int getRobotType() {
        int typeName = 0;
        if (deviceType == DeviceType.MANWEI1 || deviceType == DeviceType.MANWEI2) {
            typeName = R.string.DA611;
        } else if (deviceType == DeviceType.XIANBOT) {
            typeName = R.string.DG710;
        } else if (deviceType == DeviceType.TUOJI) {
            typeName = R.string.DW700;
        } else if (deviceType == DeviceType.DM86G) {
            typeName = R.string.DM86G;
        } else if (deviceType == DeviceType.CEN555) {
            typeName = R.string.CEN555;
        }else if (deviceType == DeviceType.Deepo9) {
            typeName = R.string.DR95;
        }else if (deviceType == DeviceType.DM88) {
            typeName = R.string.DM88;
        }else if (deviceType == DeviceType.DR96) {
            typeName = R.string.DR96;
        }else if (deviceType == DeviceType.DR98) {
            typeName = R.string.DR98;
        }else if (deviceType == DeviceType.DM87) {
            typeName = R.string.DM87;
        }

        return typeName;
    }

    /**
     * Unlike getInstance, this never creates the instance.
     */
    public static MyDeebotManager getMyDeebotManager() {
        return myDeebotManager;
    }

    public static void setMyDeebotManager(MyDeebotManager myDeebotManager) {
        MyDeebotManager.myDeebotManager = myDeebotManager;
    }

    public DeebotManager getDeebotManager() {
        return deebotManager;
    }

    public void setDeebotManager(DeebotManager deebotManager) {
        this.deebotManager = deebotManager;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public enum DeviceType {
        MANWEI1,
        MANWEI2,

        XIANBOT,//DG710
        TUOJI,
        DM86G,
        DG711,
        CEN555,
        Deepo9,//DR95
        DM88,
        DR96,
        DR98,
        DM87,
    }
}
