// Stand-in for the Tencent cloud speech SDK's ClientExceptionType: kinds of local failure.
package com.tencent.aai.exception;

public enum ClientExceptionType {
    AUDIO_RECORD_MULTIPLE_START,
    AUDIO_RECORD_INIT_FAILED,
    AUDIO_RECORD_START_FAILED
}
