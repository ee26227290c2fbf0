/*
 * Maps a device class string to the resources the network-configuration screens show for that
 * device: a name, a small icon, and one or two guide steps, each an image plus a hint text.
 * getDeviceConfigInfo compares the string case-insensitively against each IOTDeviceType's class,
 * in a fixed order, and builds a new instance for the first match. The int fields hold Android
 * resource ids from R, where 0 stands for a step the device does not have. isSingleGuidePage
 * answers a layout question from the device type alone.
 */
package com.elnolor.ecosphere.netconfig;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.lib_iot_client.IOTDeviceType;

/**
 * Plain holder of resource ids with public mutable fields; each call to getDeviceConfigInfo builds
 * a fresh instance, so callers do not share one.
 */
public class NetConfigDeviceInfo {
    /**
     * String resource id for the device's display name, not the text itself.
     */
    public int deviceName;
    /**
     * Drawable resource id of the device picture.
     */
    public int smallIcon;
    /**
     * Drawable id of the first guide step's image; it pairs with guide1hint, which holds that
     * step's text.
     */
    public int guide1;
    public int guide1hint;

    /**
     * Drawable id of the second guide step's image, or 0 when the device has a single step, as for
     * DM80i, DN720 and A650.
     */
    public int guide2;
    public int guide2hint;

    /**
     * The type the resources describe; for a DN79S class this holds ECO_DEVICE_DN79T, because both
     * classes share one entry.
     */
    public IOTDeviceType deviceType;

    /**
     * Leaves guide1hint and guide2hint at Java's default 0, so a caller reading them gets no valid
     * resource id.
     */
    public NetConfigDeviceInfo(int deviceName, int smallicon, int guide1, int guide2, IOTDeviceType type) {
        this.deviceName = deviceName;
        this.smallIcon = smallicon;
        this.guide1 = guide1;
        this.guide2 = guide2;
        this.deviceType = type;
    }

    /**
     * Used by every entry in getDeviceConfigInfo; a one-step device passes 0 for both guide2 and
     * guide2hint.
     */
    public NetConfigDeviceInfo(int deviceName,
                        int smallicon,
                        int guide1,
                        int guide1hint,
                        int guide2,
                        int guide2hint,
                        IOTDeviceType type) {
        this.deviceName = deviceName;
        this.smallIcon = smallicon;
        this.guide1 = guide1;
        this.guide1hint = guide1hint;
        this.guide2 = guide2;
        this.guide2hint = guide2hint;
        this.deviceType = type;
    }


    /**
     * Returns null when no class matches, including a null deviceClass, since
     * String.equalsIgnoreCase(null) is false. Matching ignores case, so "abc" and "ABC" select the
     * same entry. The checks run top to bottom and the first hit returns, so if two types ever
     * shared a class string, only the earlier block would be reached.
     */
    public static NetConfigDeviceInfo getDeviceConfigInfo(String deviceClass) {
        // Single-step entry: the zeros for guide2 and guide2hint mark the missing second page.
        if (IOTDeviceType.ECO_DEVICE_DM80i.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.random_deebot_dm80i_name,
                    R.drawable.dm80i,
                    R.drawable.netconfig_dm80i_hint,
                    R.string.config_net_dm80i_hint,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_DM80i);
        }

        // Two-step entry; SLIM, SLIM_Neo and Mini2 reuse the config_net_slim_hint1 text for step
        // one with different images.
        if (IOTDeviceType.ECO_DEVICE_SLIM.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.random_deebot_slim_name,
                    R.drawable.slim,
                    R.drawable.netconfig_slim_hint1,
                    R.string.config_net_slim_hint1,
                    R.drawable.netconfig_slim_hint2,
                    R.string.config_net_slim_hint2,
                    IOTDeviceType.ECO_DEVICE_SLIM);
        }
        if (IOTDeviceType.ECO_DEVICE_SLIM_Neo.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.random_deebot_slimneo_name,
                    R.drawable.slimneo,
                    R.drawable.netconfig_slim_neo_hint1,
                    R.string.config_net_slim_hint1,
                    R.drawable.netconfig_slim_neo_hint2,
                    R.string.config_net_slim_hint2,
                    IOTDeviceType.ECO_DEVICE_SLIM_Neo);
        }
        // DM81_Pro reuses the DM80i hint text with its own image.
        if (IOTDeviceType.ECO_DEVICE_DM81_Pro.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.random_deebot_dm81i_name,
                    R.drawable.dm81pro,
                    R.drawable.netconfig_dm81pro,
                    R.string.config_net_dm80i_hint,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_DM81_Pro);
        }
        if (IOTDeviceType.ECO_DEVICE_Mini2.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.random_deebot_mini2_name,
                    R.drawable.mini2,
                    R.drawable.netconfig_mini2_hint1,
                    R.string.config_net_slim_hint1,
                    R.drawable.netconfig_mini2_hint2,
                    R.string.config_net_mini_hint2,
                    IOTDeviceType.ECO_DEVICE_Mini2);
        }
        if (IOTDeviceType.ECO_DEVICE_DN622.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.dn622,
                    R.drawable.dn622_liebiao,
                    R.drawable.dn622_yi,
                    R.string.dn622_Open_the_bottom_power,
                    R.drawable.dn622_er,
                    R.string.dn622_config_net_dm80i_hint,
                    IOTDeviceType.ECO_DEVICE_DN622);
        }

        // Both DN79S and DN79T classes land here and receive the DN79T name, images and device
        // type. The hint texts are shared with DN622.
        if (IOTDeviceType.ECO_DEVICE_DN79S.getCls().equalsIgnoreCase(deviceClass) || IOTDeviceType.ECO_DEVICE_DN79T.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.DN79T,
                    R.drawable.dn79t_liebiao,
                    R.drawable.dn79t_yi,
                    R.string.dn622_Open_the_bottom_power,
                    R.drawable.dn79t_er,
                    R.string.dn622_config_net_dm80i_hint,
                    IOTDeviceType.ECO_DEVICE_DN79T);
        }


        // DR930 and DE5G_International below use the same two guide images and tips and differ
        // only in name and icon.
        if (IOTDeviceType.ECO_DEVICE_DR930.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.dr930,
                    R.drawable.deebot_dr930,
                    R.drawable.dr930_guide1_tips,
                    R.string.dr930_netconfiging_tips1,
                    R.drawable.dr930_guide2_tips,
                    R.string.dr930_netconfiging_tips2,
                    IOTDeviceType.ECO_DEVICE_DR930);
        }
        if (IOTDeviceType.ECO_DEVICE_DE5G_International.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.deebot_de5g,
                    R.drawable.deebot_de5g,
                    R.drawable.dr930_guide1_tips,
                    R.string.dr930_netconfiging_tips1,
                    R.drawable.dr930_guide2_tips,
                    R.string.dr930_netconfiging_tips2,
                    IOTDeviceType.ECO_DEVICE_DE5G_International);
        }
        // DN720 and DEEBOT_OZMO_600 share the dm86 icon, step image and tip, and differ only in
        // the name string.
        if (IOTDeviceType.ECO_DEVICE_DN720.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.dn720_name,
                    R.drawable.dm86,
                    R.drawable.dm86_netconfig_first_step,
                    R.string.dn720_net_config_tip,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_DN720);
        }
        if (IOTDeviceType.ECO_DEVICE_A650.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.ATMOBOT3_A650,
                    R.drawable.atmobot3_a650,
                    R.drawable.atmobot3_guide,
                    R.string.tip_guide_net_configure,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_A650);
        }
        if (IOTDeviceType.ECO_DEVICE_DG726.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.dg726_name,
                    R.drawable.dg726,
                    R.drawable.dg726_netconfig_first_step,
                    R.string.dg726_net_config_tip,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_DG726);
        }
        // OZMO601 reuses the dm86 first-step image with the DG726 tip text.
        if (IOTDeviceType.ECO_DEVICE_OZMO601.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.dg726_name_601,
                    R.drawable.dm601,
                    R.drawable.dm86_netconfig_first_step,
                    R.string.dg726_net_config_tip,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_OZMO601);
        }
        if (IOTDeviceType.ECO_DEVICE_unibot_clean_x1.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.unibot_clean,
                    R.drawable.unibot_deebot,
                    R.drawable.unibot_config_deebot,
                    R.string.unibot_config_net_tip,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_unibot_clean_x1);
        }
        // DR95, DR96 and DR98 share the dr95 step images and texts. For example, a DR96 class
        // string fails every earlier check, matches here, and gets the DR96 name and dr96_intl
        // icon with the dr95 guide pages.
        if (IOTDeviceType.ECO_DEVICE_DR95_International.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.DR95,
                    R.drawable.dr95,
                    R.drawable.dr95_yi,
                    R.string.open_power_supply,
                    R.drawable.dr95_er,
                    R.string.dr95_next_step,
                    IOTDeviceType.ECO_DEVICE_DR95_International);
        }

        if (IOTDeviceType.ECO_DEVICE_DR96_International.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.DR96,
                    R.drawable.dr96_intl,
                    R.drawable.dr95_yi,
                    R.string.open_power_supply,
                    R.drawable.dr95_er,
                    R.string.dr95_next_step,
                    IOTDeviceType.ECO_DEVICE_DR96_International);
        }

        if (IOTDeviceType.ECO_DEVICE_DR98_International.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.DR98,
                    R.drawable.dr98_intl,
                    R.drawable.dr95_yi,
                    R.string.open_power_supply,
                    R.drawable.dr95_er,
                    R.string.dr95_next_step,
                    IOTDeviceType.ECO_DEVICE_DR98_International);
        }
        // DM88 and DM87 share the dg710 icon and both webconfig step images, and differ only in
        // name and device type.
        if (IOTDeviceType.ECO_DEVICE_DM88.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.DM88,
                    R.drawable.dg710,
                    R.drawable.webconfig_xianbo01,
                    R.string.open_power_supply,
                    R.drawable.webconfig_xianbo02,
                    R.string.Hold_remote_control_key_distribution_network,
                    IOTDeviceType.ECO_DEVICE_DM88);
        }
        if (IOTDeviceType.ECO_DEVICE_DM87.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.DM87,
                    R.drawable.dg710,
                    R.drawable.webconfig_xianbo01,
                    R.string.open_power_supply,
                    R.drawable.webconfig_xianbo02,
                    R.string.Hold_remote_control_key_distribution_network,
                    IOTDeviceType.ECO_DEVICE_DM87);
        }

        if (IOTDeviceType.ECO_DEVICE_DEEBOT_OZMO_600.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.dn720_other_name,
                    R.drawable.dm86,
                    R.drawable.dm86_netconfig_first_step,
                    R.string.dn720_net_config_tip,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_DEEBOT_OZMO_600);
        }
        // This entry's icon is R.drawable.a650, not the atmobot3_a650 icon the A650 entry uses.
        if (IOTDeviceType.ECO_DEVICE_unibot_purify_x1.getCls().equalsIgnoreCase(deviceClass)) {
            return new NetConfigDeviceInfo(R.string.unibot_purrify,
                    R.drawable.a650,
                    R.drawable.unibot_config_purrify,
                    R.string.unibot_config_net_tip,
                    0,
                    0,
                    IOTDeviceType.ECO_DEVICE_unibot_purify_x1);
        }
        // Reached for unknown, empty or null class strings; callers must check for null before
        // reading fields.
        return null;
    }


    /**
     * Every branch, including the DR930 and DE5G_International checks, returns false, so the
     * result does not depend on type and a null type also yields false.
     */
    public static boolean isSingleGuidePage(IOTDeviceType type) {
        if (type == IOTDeviceType.ECO_DEVICE_DR930) {
            return false;
        } else if (type == IOTDeviceType.ECO_DEVICE_DE5G_International) {
            return false;
        }
        return false;
    }


}
