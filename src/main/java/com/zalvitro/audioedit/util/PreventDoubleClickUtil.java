package com.zalvitro.audioedit.util;

/**
 * Drops a second tap that comes within a second of the last allowed one.
 */
public class PreventDoubleClickUtil {

    public static final long MIN_CLICK_INTERVAL = 1000;
    public static long lastClickTime;

    public static boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
