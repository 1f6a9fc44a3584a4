package com.zalvitro.audioedit.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size, for sizing dialogs.
 */
public class ScreenUtil {

    public static int screenWidth;
    public static int screenHeight;

    public static void initScreenMetrics(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Dialog width: 80% of the screen width (call initScreenMetrics first). */
    public static int computeScaledSize() {
        return (int) (screenWidth * 0.8f);
    }
}
