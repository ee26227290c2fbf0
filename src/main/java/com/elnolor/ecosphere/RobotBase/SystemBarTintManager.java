/*
 * Adds two switches for dark status-bar icons to the systembartint manager, each reaching a hidden
 * platform member by reflection. The Flyme switch flips one bit in a hidden int field of the
 * window's layout params and writes the params back to the window. The MIUI switch calls a hidden
 * setExtraFlags(value, mask) method on the window. Both return false for a null window or when any
 * lookup or call throws, and true once the change is applied.
 */
package com.elnolor.ecosphere.RobotBase;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The status-bar tint of systembartint plus the dark status-bar icons of Flyme and MIUI, which
 * those systems set through their own window flags. Each call returns false on other systems.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

    public SystemBarTintManager(Activity activity) {
        super(activity);
    }

    public boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads the static constant holding the bit, while meizuFlags below is
            // read from the lp instance.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            // Only the one bit changes and the other flags stay as they were: with value 0b0100
            // and bit 0b0010, dark gives 0b0110 and light gives 0b0100.
            meizuFlags.setInt(lp, dark ? (value | bit) : (value & ~bit));
            // lp is changed through reflection, so it has to be set back on the window before the
            // window applies it.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // For a static field getInt ignores its argument, so passing the class object works.
            int darkMode = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask, so only the dark-mode bit changes: passing darkMode
            // sets it, and passing 0 clears it.
            setExtraFlags.invoke(window, dark ? darkMode : 0, darkMode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
