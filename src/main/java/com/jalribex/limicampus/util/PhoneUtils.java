package com.jalribex.limicampus.util;

import android.view.Window;
import android.view.WindowManager;

import com.jalribex.limicampus.application.LiMiCampusApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PhoneUtils {

    /**
     * Sets MIUI's dark status bar text (dark = true) through its window extra flags. Returns false
     * on any other system, where the MIUI class is missing.
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets Flyme's dark status bar text (dark = true) through its WindowManager.LayoutParams
     * fields. Returns false on any other system, where those fields are missing.
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        if (window == null) {
            return false;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getScreenWidthPixels() {
        return LiMiCampusApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Pixels per dp, e.g. 2.0 on an xhdpi screen.
     */
    public static float getScreenDensity() {
        return LiMiCampusApplication.getInstance().getResources().getDisplayMetrics().density;
    }
}
