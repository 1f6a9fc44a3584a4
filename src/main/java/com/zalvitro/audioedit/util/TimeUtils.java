package com.zalvitro.audioedit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts.
 */
public class TimeUtils {

    /** Seconds as HH:MM:SS, e.g. 95 -> "00:01:35". */
    public static String formatHourMinuteSecond(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Seconds as MM:SS, e.g. 95 -> "01:35". */
    public static String formatMinuteSecond(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Milliseconds as HH:MM:SS. */
    public static String formatDuration(long millis) {
        return formatHourMinuteSecond(millis / 1000);
    }

    /**
     * A time in epoch milliseconds with the pattern (null: "yyyy-MM-dd HH:mm:ss"); any other text
     * is returned as it is.
     */
    public static String formatTime(String time, String pattern) {
        try {
            long millis = Long.parseLong(time.trim());
            return new SimpleDateFormat(pattern != null ? pattern : "yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
        } catch (Exception e) {
            return time;
        }
    }
}
