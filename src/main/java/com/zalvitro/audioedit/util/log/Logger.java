package com.zalvitro.audioedit.util.log;

import android.util.Log;

import com.zalvitro.audioedit.ZZApplication;

/**
 * Debug log, printed only while ZZApplication.enableLogs is on.
 */
public class Logger {

    public static void logMessage(String tag, String msg) {
        if (ZZApplication.enableLogs) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
