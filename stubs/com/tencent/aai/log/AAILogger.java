// Stand-in for the Tencent cloud speech SDK's AAILogger: writes to the Android log and to a listener.
package com.tencent.aai.log;

import android.util.Log;

public class AAILogger {
    private static volatile LoggerListener loggerListener;

    public static void setLoggerListener(LoggerListener listener) {
        loggerListener = listener;
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        tell(tag + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
        tell(tag + ": " + message);
    }

    private static void tell(String line) {
        LoggerListener listener = loggerListener;
        if (listener != null) listener.onLogInfo(line);
    }
}
