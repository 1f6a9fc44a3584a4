/*
 * Supplies microphone PCM to a consumer through the PcmAudioDataSource interface. start() builds
 * and starts an AudioRecord from the public config fields, read() pulls shorts from it and passes
 * each read to the optional listener, and stop() releases it. The config fields are read only
 * inside start(), so they must be set before it. The started flag is static, so every instance
 * shares it, and a second start() anywhere fails until stop() runs.
 */
package com.zalvitro.audioedit.util.idealrecorder.record;

import android.media.AudioRecord;
import android.os.Build;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ClientExceptionType;

public class DemoAudioRecordDataSource implements PcmAudioDataSource {

    public int sampleRate;

    public int channelConfig;

    public int audioFormat;

    // 缓冲区字节大小
    public int bufferSize;

    /**
     * Ignored on API level Q, where start() passes the literal 7 as the source instead.
     */
    public int audioSource;

    /**
     * Holds the last value returned by AudioRecord.read, which may be a negative error code or
     * fewer samples than requested.
     */
    public int readCount;

    public static boolean started = false, ready = false;

    public OnAudioStatusUpdateListener statusListener;

    public AudioRecord audioRecord;

    /**
     * short数组形式传递数据
     *
     * @param audioData 音频数据
     * @param size      数据大小
     * @return 实际读取的数据长度
     */
    @Override
    public int read(short[] audioData, int size) {
        // Before start(), after stop() or after a failed start the recorder is null, so the caller
        // gets -1.
        if (audioRecord == null) {
            return -1;
        }

        readCount = audioRecord.read(audioData, 0, size);

        if (null != statusListener) {
            // The listener sees every read, including short or negative ones, and receives the
            // requested size as its bufferSize argument.
            statusListener.onAudioData(readCount, audioData, size);
        }

        return readCount;
    }

    /**
     * 启动数据源数据采集
     */
    @Override
    public void start() throws ClientException {
        if (started) {
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_MULTIPLE_START);
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            audioRecord = new AudioRecord(7, sampleRate,
                    channelConfig, audioFormat, bufferSize);
        } else {
            audioRecord = new AudioRecord(
                    audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        }

        // Releasing and nulling the failed recorder leaves started false, so a later start() can
        // try again.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_INIT_FAILED);
        }

        if (started || null == audioRecord || AudioRecord.STATE_INITIALIZED != audioRecord.getState()) {
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_START_FAILED);
        }

        // This is set before startRecording(); it is cleared again if that call throws, or by stop().
        started = true;

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            started = false;
            audioRecord.release();
            audioRecord = null;
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_START_FAILED);
        }

        if (null != statusListener) {
            statusListener.onRecordingStarted();
        }
    }

    /**
     * 停止数据源数据采集
     */
    @Override
    public void stop() {
        // With no recorder this only clears the flag, and onRecordingStopped still fires.
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        audioRecord = null;
        started = false;
        if (null != statusListener) {
            statusListener.onRecordingStopped();
        }
    }

    /**
     * 音频是否准备好
     */
    @Override
    public boolean isSetSaveAudioRecordFiles() {
        return ready;
    }

    /**
     * 音频状态更新接口
     */
    public interface OnAudioStatusUpdateListener {
        void onRecordingStopped();

        void onRecordingStarted();

        void onAudioData(int readCount, short[] audioData, int bufferSize);
    }
}
