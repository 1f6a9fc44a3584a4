package com.zalvitro.audioedit.util.idealrecorder;

/**
 * Recording events from IdealRecorder, all delivered on the UI thread. onFileSaveSuccess or
 * onFileSaveFailed comes before onStopRecording.
 */
public interface StatusListener {
    void onStartRecording();

    void onRecordData(short[] data, int length);

    void onVoiceVolume(int volume);

    void onRecordError(int code, String msg);

    void onFileSaveSuccess(String fileUri);

    void onFileSaveFailed(String error);

    void onStopRecording();
}
