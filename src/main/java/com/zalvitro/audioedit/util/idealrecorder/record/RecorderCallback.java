/*
 * Hooks that Recorder calls: permission checks before starting, each audio chunk, error codes and
 * completion.
 */
package com.zalvitro.audioedit.util.idealrecorder.record;

public interface RecorderCallback {
    public void onAudioData(short[] resultBuffers);

    public void onError(int errorCode);

    boolean checkStartAllowed();

    void onRecordingFinished();

    boolean checkRecordAllowed();
}
