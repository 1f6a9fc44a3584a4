/*
 * Supplies 16 kHz mono 16-bit PCM samples from the microphone to the speech SDK through
 * PcmAudioDataSource. The constructor only works out the minimum buffer size. start() creates and
 * starts the AudioRecord, read() copies samples into the caller's buffer, and stop() releases the
 * recorder and clears the recording flag. recording and debugMode are static, so they are shared
 * by every instance: once one instance has started, any start() call is refused until stop() runs.
 * An optional listener is told about start, stop and each read.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ClientExceptionType;
import com.tencent.aai.log.AAILogger;

/**
 * 从麦克风采集 16k 单声道 16 位 PCM 数据的录音数据源
 */
public class DemoAudioRecordDataSource implements PcmAudioDataSource {
    /**
     * Static, so it is shared across instances. It is set just before startRecording, cleared in
     * stop(), and checked first in start() to refuse a second start.
     */
    public static boolean recording;
    public AudioRecord audioRecord;
    /**
     * Minimum buffer size from getMinBufferSize, or 0 when that call reports an error.
     */
    public int bufferSize;
    public String tag = DemoAudioRecordDataSource.class.getName();
    /*
     * 录音比特率固定为16
     */
    private static final int ENCODING_PCM_BIT = AudioFormat.ENCODING_PCM_16BIT;
    /*
     * 声道数固定为1，即单声道
     */
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_RATE_16K = 16000;
    /**
     * Static: each new instance overwrites it with its constructor argument, and
     * isSetSaveAudioRecordFiles returns whatever was written last.
     */
    public static boolean debugMode;
    /**
     * Value returned by the last AudioRecord.read, which is negative when the platform reports an
     * error.
     */
    public int readCount;
    public int sampleRate;
    public int channelConfig;
    public int audioSource;
    public int audioFormat;
    public OnAudioStatusUpdateListener statusListener;

    public DemoAudioRecordDataSource(boolean saveAudio) {
        debugMode = saveAudio;
        audioSource = MediaRecorder.AudioSource.MIC;
        sampleRate = AUDIO_RATE_16K;
        channelConfig = CHANNEL;
        audioFormat = ENCODING_PCM_BIT;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // A negative result is an error code from the platform. It is clamped to 0 and logged
        // instead of thrown, so the constructor always completes.
        if (bufferSize < 0) {
            bufferSize = 0;
            AAILogger.error(tag, "AudioRecord.getMinBufferSize error");
        }
    }

    @Override
    public boolean isSetSaveAudioRecordFiles() {
        return debugMode;
    }

    @Override
    public int read(short[] shortBuffer, int readSize) {
        // audioRecord is null before start(), after stop() and after a failed initialisation, so
        // every one of these cases returns -1.
        if (null == audioRecord) {
            return -1;
        }
        // Fills shortBuffer from index 0 with at most readSize samples. The listener gets both the
        // actual count and the requested size, so it can spot a short read, e.g. 320 of 640.
        readCount = audioRecord.read(shortBuffer, 0, readSize);
        if (statusListener != null) {
            statusListener.onAudioData(readCount, shortBuffer, readSize);
        }
        return readCount;
    }

    public void setStatusListener(OnAudioStatusUpdateListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void start() throws ClientException {
        if (recording) {
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_MULTIPLE_START);
        }

        // On API level 29 the voice-communication source replaces audioSource; every other level
        // records from the plain microphone source set in the constructor.
        if (Build.VERSION.SDK_INT == 29) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufferSize);
        } else {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        }


        // A recorder that did not initialise is released and dropped, so audioRecord never holds
        // an unusable instance after start() throws.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_INIT_FAILED);
        }


        if (recording || null == audioRecord || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_START_FAILED);
        }
        // The flag is set before startRecording, so if that call throws, it stays set until stop()
        // runs.
        recording = true;
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException ex) {
            throw new ClientException(ClientExceptionType.AUDIO_RECORD_START_FAILED);
        }

        if (statusListener != null) {
            statusListener.onRecordStarted();
        }
    }

    @Override
    public void stop() {
        // Only an initialised recorder is stopped, but any existing one is released. stop() also
        // runs cleanly when start() never ran, and it still notifies the listener.
        if (audioRecord != null) {
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
        audioRecord = null;
        recording = false;
        if (statusListener != null) {
            statusListener.onRecordStopped();
        }
    }

    /**
     * 录音状态监听器
     */
    public interface OnAudioStatusUpdateListener {

        /**
         * 录音停止
         */
        void onRecordStopped();

        /**
         * 录音开始
         */
        void onRecordStarted();

        /**
         * 当前录音数据返回
         *
         * @param dataLength 读取到的数据长度
         * @param buffer     数据buffer
         * @param readSize   请求读取的长度
         */
        void onAudioData(int dataLength, short[] buffer, int readSize);
    }
}
