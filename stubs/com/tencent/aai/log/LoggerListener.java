// Stand-in for the Tencent cloud speech SDK's LoggerListener: receives the SDK's log lines.
package com.tencent.aai.log;

public interface LoggerListener {
    void onLogInfo(String log);
}
