// Stand-in for the Tencent cloud speech SDK's PcmAudioDataSource: where the client reads 16 kHz mono 16-bit PCM from.
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

public interface PcmAudioDataSource {
    void start() throws ClientException;

    void stop();

    /** Fills up to length samples from index 0; returns the count, or a negative error code. */
    int read(short[] audioBuffer, int length);

    boolean isSetSaveAudioRecordFiles();
}
