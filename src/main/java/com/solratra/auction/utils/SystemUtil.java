/*
 * Switches status-bar icons between dark and light through vendor fields and methods reached by
 * reflection. Any exception while finding or calling them is caught and returned as false, so a
 * caller can try one method after the other.
 */
package com.solratra.auction.utils;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Dark status-bar icons on Flyme and MIUI, whose windows carry vendor flags for it. Each method
 * returns false on other systems.
 */
public class SystemUtil {

    public static boolean flymeSetStatusBarLightMode(Window window, boolean dark) {
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, so it is read with a null target. The window's flag word
            // then has that bit set for dark icons or cleared otherwise, and setAttributes applies
            // the changed parameters.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
            // The second argument is always the flag, and the first is the flag for dark icons or
            // 0 otherwise.
            window.getClass().getMethod("setExtraFlags", int.class, int.class)
                    .invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
