// Stand-in for the Tencent cloud speech SDK's AudioRecognizeStateListener. Called on the client's worker thread.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {
    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    /** A fresh array per chunk, so it may be kept. */
    void onNextAudioData(short[] audioData, int readLength);

    /** Level 0..100 of the latest audio. */
    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    void onSilentDetectTimeOut();
}
